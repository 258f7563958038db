package ielts.vocabulary.app

import b.v.c_2
import com.google.android.gms.ads.MobileAds

class MyApplication : c_2() {
    override fun onCreate() {
        super.onCreate()
        // Starts the Mobile Ads SDK once per process, before any activity requests an
        // interstitial.
        MobileAds.initialize(this)
    }
}

/*
 * Application subclass that starts the Mobile Ads SDK once, when the app process starts.
 */
package ielts.vocabulary.app

import androidx.multidex.MultiDexApplication
import com.google.android.gms.ads.MobileAds

class MyApplication : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this)
    }
}

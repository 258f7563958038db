/*
 * Runs the start screen: it resets the stored click count, opens the database on a background
 * thread, and tries to show an app open ad before moving to MainActivity. Three paths can lead to
 * MainActivity: the ad callbacks, the branch taken with no network or for premium users, and a
 * five second fallback timer that acts only if no ad has loaded. postNavigateToMain and its
 * navigated flag let only the first of these start MainActivity, and onDestroy cancels the timer.
 */
package ielts.vocabulary.function.splash

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.crashlytics.FirebaseCrashlytics
import ielts.vocabulary.MainActivity
import ielts.vocabulary.advanced.R
import ielts.vocabulary.database.DatabaseHelper
import ielts.vocabulary.support.AdRequestFactory
import ielts.vocabulary.support.AppPreferences
import ielts.vocabulary.support.AppUtilsHolder
import ielts.vocabulary.translate.LoadingDialog
import java.util.concurrent.Executors

class SplashActivity : AppCompatActivity() {
    var countDownTimer: CountDownTimer? = null
    /**
     * Set once an ad loads; from then on the fallback timer leaves navigation to the ad's dismiss
     * or show-failure callbacks.
     */
    var adLoaded = false
    private var navigated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val appPreference = AppPreferences(this)
        appPreference.resetNumberClick()
        // The single thread runs only the database opening; shutdown lets that task finish but
        // accepts no new ones.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val databaseHelper = DatabaseHelper(applicationContext)
            databaseHelper.openDatabase()
        }
        executor.shutdown()

        runOnUiThread { loadAppOpenAd() }
        // Fallback timer: it ignores ticks and, after 5000 ms, navigates only if no ad has loaded.
        // For example, an ad load failure at 2 s navigates at 2.5 s, and at 5 s the timer's call
        // returns early because navigated is already true.
        countDownTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                if (!adLoaded) {
                    postNavigateToMain(100)
                }
            }
        }
        // Start the countdown timer
        countDownTimer?.start()
    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }

    private fun loadAppOpenAd() {
        val appPreferences = AppPreferences(this)

        // Ads are requested only when a network is available and the user is not premium;
        // otherwise the app goes straight to the main screen after the default 1000 ms.
        if (AppUtilsHolder.isNetworkAvailable(this) && !appPreferences.isPremium) {
            try {
                LoadingDialog.showLoading(this)

                AppOpenAd.load(
                    this,
                    getString(R.string.ads_open_app),
                    AdRequestFactory.createAdRequest(),
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    object : AppOpenAd.AppOpenAdLoadCallback() {
                        override fun onAdLoaded(ad: AppOpenAd) {
                            adLoaded = true
                            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    postNavigateToMain(500)
                                }

                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    postNavigateToMain(500)
                                }
                            }
                            // The ad is shown only while this activity is not finishing.
                            if (!isFinishing) {
                                LoadingDialog.hideLoading()
                                ad.show(this@SplashActivity)
                            }
                        }

                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            super.onAdFailedToLoad(adError)
                            LoadingDialog.hideLoading()
                            postNavigateToMain(500)
                        }
                    })
            } catch (ex: Exception) {
                // Exceptions that carry a message are logged to Crashlytics, then the app moves on
                // just as it does after a load failure.
                ex.message?.let {
                    FirebaseCrashlytics.getInstance().log(it)
                }
                postNavigateToMain(500)
            }
        } else {
            postNavigateToMain()
        }
    }

    private fun postNavigateToMain(timeCount: Long = 1000) {
        // The loading dialog is hidden on every call, even on a call that returns early below.
        LoadingDialog.hideLoading()
        // Only the first path that gets here (the fallback timer or an ad callback) opens the
        // main screen.
        if (navigated) return
        navigated = true
        // Navigation is posted to the main looper and runs after timeCount milliseconds, then this
        // splash screen finishes.
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, timeCount)
    }
}

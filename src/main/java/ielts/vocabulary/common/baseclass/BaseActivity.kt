/*
 * Shared activity base that picks a theme from stored preferences, inflates the subclass layout,
 * plays an enter animation and may show a full-screen interstitial ad. onCreate runs these steps
 * in order: the theme is set before setContentView, then the ad check, then the click counter
 * increment, then onNewIntent with the launch intent. That last step lets a word passed in the
 * extras open the detail sheet. showAdsFull reads and bumps the same stored counter, so screen
 * openings and explicit calls share one cadence. Back navigation, including the toolbar home
 * button, plays a closing animation.
 */
package ielts.vocabulary.common.baseclass

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import ielts.vocabulary.MainActivity
import ielts.vocabulary.advanced.R
import ielts.vocabulary.model.Word
import ielts.vocabulary.support.AdRequestFactory
import ielts.vocabulary.support.AppPreferences
import ielts.vocabulary.support.LogHelper
import ielts.vocabulary.worddetail.WordDetailFragment

abstract class BaseActivity : AppCompatActivity() {
   /**
    * Assigned first thing in onCreate; reading it earlier throws
    * UninitializedPropertyAccessException.
    */
   lateinit var preferences: AppPreferences
    protected var logTag: String = this.javaClass.simpleName

    /**
     * Layout inflated by onCreate, after the theme has been applied.
     */
    abstract fun getLayoutResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = AppPreferences(this)
        LogHelper.logWithTag(
            "onCreate ",
            logTag
        )
        // setTheme has to come before setContentView, because views take theme attributes when
        // they are inflated; MainActivity uses different styles from every other screen.
        if (preferences.isDarkModeEnabled) {
            if (this is MainActivity) {

                setTheme(R.style.THEME_DART_MODE)
            } else {
                setTheme(R.style.THEME_DART_MAIN)
            }
        } else {
            if (this is MainActivity) {

                setTheme(R.style.THEME_LIGHT)
            } else {
                setTheme(R.style.THEME_LIGHT_MAIN)
            }
        }
        setContentView(getLayoutResId())
        // The new screen enters with animation_left while the one underneath stays in place.
        overridePendingTransition(
            R.anim.animation_left,
            R.anim.stay
        )
        // Every 10th counted screen opening shows an interstitial for non-premium users
        if (!preferences.isPremium) {
            // With a stored count of 20 the ad loads, while counts 21 to 29 skip it; the counter
            // is compared before it is incremented below.
            if (preferences.getNumberClick() % 10 == 0) {
                InterstitialAd.load(
                    this,
                    getStringById(R.string.ads_full),
                    AdRequestFactory.createAdRequest(),
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            // Loading finishes asynchronously, so premium status is checked again
                            // before the ad is shown.
                            if (!preferences.isPremium) interstitialAd.show(this@BaseActivity)
                        }

                    })
            }
        }
        // Runs even for premium users, so the counter advances on every screen opening.
        preferences.incrementNumberClick()
        // Sends the launch intent through the same path as later intents, so a NEW_WORD extra is
        // handled on first launch too.
        onNewIntent(this.intent)
    }

    override fun onStop() {
        LogHelper.logWithTag("onStop ", logTag)
        super.onStop()
    }

    override fun onResume() {
        LogHelper.logWithTag("onResume", logTag)
        super.onResume()
    }

    override fun onDestroy() {
        LogHelper.logWithTag(
            "onDestroy ",
            logTag
        )
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(
            R.anim.stay,
            R.anim.animation_close
        )
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that handleNewWordIntent, which reads this.intent, sees
        // the newest one.
        setIntent(intent)
        handleNewWordIntent()
    }

    // Opens the word detail sheet when the intent carries a word, then consumes the extra
    private fun handleNewWordIntent() {
        val arguments = this.intent?.extras
        if (arguments != null && arguments.containsKey("NEW_WORD")) {
            try {
                val word = arguments.getSerializable(
                    "NEW_WORD"
                ) as Word
                val fragment =
                    WordDetailFragment.newInstance(
                        word._id
                    )
                // show commits a fragment transaction, which throws IllegalStateException once the
                // activity state is saved; that case is caught and only printed.
                fragment.show(this.supportFragmentManager, "wordFragment")
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
            // Removing the extra stops a later pass over the same intent from opening the sheet
            // again.
            this.intent.removeExtra("NEW_WORD")
        }
    }

    fun getStringById(id: Int): String {
        return this.getString(id)
    }

    // Shows an interstitial on every numberClick-th call unless the user is premium
    fun showAdsFull(numberClick: Int = 10) {
        if (this.preferences.isPremium) {
            return
        }
        // With numberClick = 5, a count of 15 loads an ad and 16 does not; premium users return
        // above before the increment, so unlike onCreate they do not advance the counter here.
        if (this.preferences.getNumberClick() % numberClick == 0) {
            InterstitialAd.load(
                this,
                this.getStringById(R.string.ads_full),
                AdRequestFactory.createAdRequest(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        interstitialAd.show(this@BaseActivity)
                    }

                    // A failed load is ignored; the counter still advances, so the next ad waits
                    // for the following multiple.
                    override fun onAdFailedToLoad(error: LoadAdError) {
                    }
                })
        }
        this.preferences.incrementNumberClick()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar Up button is treated as back so it gets the same closing animation.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


}

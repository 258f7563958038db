/*
 * Shows and edits the user's settings: speech accent, dark mode, push reminder interval and target
 * translation language, all read from and written to the inherited preferences object. onCreate
 * first restores each control from preferences and only then attaches the change listeners, so
 * each listener runs on user changes and writes the new value straight back. Push choices also
 * start or cancel background scheduling. The dark mode choice restarts the app from MainActivity.
 * The language row opens a dialog whose callback stores the picked language and refreshes the row.
 */
package ielts.vocabulary.function.setting

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.ads.AdView
import ielts.vocabulary.MainActivity
import ielts.vocabulary.advanced.R
import ielts.vocabulary.common.baseclass.BaseActivity
import ielts.vocabulary.support.AppUtilsHolder
import ielts.vocabulary.support.LogHelper
import ielts.vocabulary.function.firebase.MyBroadcastReceiver
import ielts.vocabulary.function.firebase.SyncJobScheduler
import ielts.vocabulary.model.Language
import ielts.vocabulary.translate.LanguageChangeListener
import ielts.vocabulary.translate.LanguageDialog

class SettingActivity : BaseActivity() {
    /**
     * Language shown in the language row; updateLanguageUi sets it on create and the dialog
     * callback replaces it on each pick.
     */
    private lateinit var currentLanguage: Language

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.nav_setting)
        // advertising
        AppUtilsHolder.loadBannerAd(this, findViewById<AdView>(R.id.adView))

        // Controls are restored before any listener is attached below; otherwise checking
        // rb_dark_on here would fire the dark mode listener and restart the app during onCreate.
        findViewById<RadioButton>(R.id.rb_speak_on).isChecked = preferences.isUkAccent
        findViewById<RadioButton>(R.id.rb_dark_on).isChecked = preferences.isDarkModeEnabled
        // pushTime holds 0 for off or an hour count from 1 to 4; any other stored value leaves no
        // push button checked.
        when (preferences.pushTime) {
            0 -> findViewById<RadioButton>(R.id.push_turnOff).isChecked = true
            1 -> findViewById<RadioButton>(R.id.push_1h).isChecked = true
            2 -> findViewById<RadioButton>(R.id.push_2h).isChecked = true
            3 -> findViewById<RadioButton>(R.id.push_3h).isChecked = true
            4 -> findViewById<RadioButton>(R.id.push_4h).isChecked = true
        }
        findViewById<RadioGroup>(R.id.rg_speak).setOnCheckedChangeListener { group, checkedId ->
            LogHelper.log("Group 1: $checkedId")
            // The accent flag comes from rb_speak_on's checked state rather than from checkedId,
            // so checking any other button in the group stores false.
            preferences.isUkAccent = findViewById<RadioButton>(R.id.rb_speak_on).isChecked
            Toast.makeText(applicationContext, "Text To Speech Updated!", Toast.LENGTH_SHORT).show()
        }
        findViewById<RadioGroup>(R.id.rg_dark).setOnCheckedChangeListener { group, checkedId ->
            LogHelper.log("Group 3 $checkedId")
            if (findViewById<RadioButton>(R.id.rb_dark_on).isChecked) {
                Toast.makeText(applicationContext, "Dark Mode : Enable!", Toast.LENGTH_SHORT)
                    .show()
            } else {
                Toast.makeText(applicationContext, "Dark Mode : Disable!", Toast.LENGTH_SHORT)
                    .show()
            }
            preferences.isDarkModeEnabled = findViewById<RadioButton>(R.id.rb_dark_on).isChecked
            // Clearing the task and starting MainActivity fresh recreates the screens after the
            // new flag is stored, and finish closes this one.
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
        findViewById<RadioGroup>(R.id.rg_push).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.push_1h -> {
                    LogHelper.log("Push 1h")
                    preferences.pushTime = 1
                    schedulePushReminder()
                    Toast.makeText(applicationContext, "Push 1h Enable!", Toast.LENGTH_SHORT)
                        .show()
                }

                R.id.push_2h -> {
                    LogHelper.log("Push 2h")
                    preferences.pushTime = 2
                    Toast.makeText(applicationContext, "Push 2h Enable!", Toast.LENGTH_SHORT)
                        .show()
                    schedulePushReminder()
                }

                R.id.push_3h -> {
                    LogHelper.log("Push 3h")
                    preferences.pushTime = 3
                    Toast.makeText(applicationContext, "Push 3h Enable!", Toast.LENGTH_SHORT)
                        .show()
                    schedulePushReminder()
                }

                R.id.push_4h -> {
                    LogHelper.log("Push 4h")
                    preferences.pushTime = 4
                    Toast.makeText(applicationContext, "Push 4h Enable!", Toast.LENGTH_SHORT)
                        .show()
                    schedulePushReminder()
                }

                R.id.push_turnOff -> {
                    LogHelper.log("Push Off")
                    preferences.pushTime = 0
                    SyncJobScheduler.cancel(this)
                    Toast.makeText(applicationContext, "Push Turn Off!", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
        updateLanguageUi()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_setting
    }

    /**
     * Picks the scheduling path by platform level: SyncJobScheduler on Lollipop (API 21) and
     * above, and MyBroadcastReceiver below it.
     */
    private fun schedulePushReminder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SyncJobScheduler.schedule(this)
        } else {
            MyBroadcastReceiver().schedule(this)
        }
    }

    private fun updateLanguageUi() {
        currentLanguage = preferences.targetLanguage
        findViewById<TextView>(R.id.tv_language).text = currentLanguage.name

        val img = findViewById<ImageView>(R.id.img_language)
        // Finds the flag drawable by a name built from the language code, so a language with code
        // fr needs a drawable named flag_fr.
        val resId = resources.getIdentifier(
            "flag_${currentLanguage.code}", "drawable", packageName
        )
        img.setImageResource(resId)
        // The row's click handler is attached only here; the dialog callback refreshes the text
        // and flag but does not attach it again.
        findViewById<LinearLayout>(R.id.layout_language).setOnClickListener {
            showLanguageDialog(it)
        }
    }

    private fun showLanguageDialog(view: View) {
        val dialog = LanguageDialog()
        // After saving the chosen language, the callback repeats updateLanguageUi's display steps
        // for it, so the row changes without reloading the activity.
        dialog.setLanguageChangeListener(object : LanguageChangeListener {
            override fun onLanguageSelected(language: Language) {
                currentLanguage = language
                preferences.targetLanguage = language
                findViewById<TextView>(R.id.tv_language).text = currentLanguage.name

                val img = findViewById<ImageView>(R.id.img_language)
                val resId = resources.getIdentifier(
                    "flag_${language.code}", "drawable", packageName
                )
                img.setImageResource(resId)
            }

        })
        dialog.show(
            supportFragmentManager, ""
        )
    }
}

/*
 * Robolectric tests cover SettingActivity and the reminder services. They check that saved
 * preferences come back into the radio buttons and language row, that the accent pick reaches
 * TextToSpeechManager, and that dark mode restarts MainActivity themed. They also cover reminder
 * jobs in JobScheduler, the language dialog, and notifications posted by MyJobService and
 * FirebaseMsgService. `notifications` and `jobs` are getters, so each read asks the shadow system
 * services again rather than keeping a snapshot. Clicks go through a helper that idles the main
 * looper afterwards, so work posted by listeners has run before anything is asserted.
 */
package ielts.vocabulary

import android.app.Application
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.speech.tts.TextToSpeech
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.firebase.messaging.RemoteMessage
import ielts.vocabulary.advanced.R
import ielts.vocabulary.function.firebase.FirebaseMsgService
import ielts.vocabulary.function.firebase.MyJobService
import ielts.vocabulary.function.setting.SettingActivity
import ielts.vocabulary.model.Language
import ielts.vocabulary.support.AppPreferences
import ielts.vocabulary.translate.LanguageDialog
import ielts.vocabulary.worddetail.WordDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingsReminderTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs = AppPreferences(app)
    /**
     * A property getter, so every use returns the notifications posted up to that moment.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private val jobs get() = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs

    private fun idle() = shadowOf(getMainLooper()).idle()

    private fun settings(): SettingActivity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    private fun SettingActivity.click(id: Int) {
        requireViewById<android.view.View>(id).performClick()
        idle()
    }

    private fun SettingActivity.assertLanguageShown(name: String, code: String) {
        assertEquals(name, requireViewById<TextView>(R.id.tv_language).text.toString())
        // Looks up the flag by name, so code "ja" expects drawable flag_ja. The shadow drawable
        // records the resource id it was created from.
        val flag = resources.getIdentifier("flag_$code", "drawable", packageName)
        assertEquals(flag, shadowOf(requireViewById<ImageView>(R.id.img_language).drawable).createdFromResId)
    }

    @Test
    fun settingsScreenShowsTheSavedChoices() {
        prefs.isUkAccent = true
        prefs.isDarkModeEnabled = true
        // pushTime holds the hours between reminders. 3 must check push_3h and leave push_2h
        // unchecked; 0 means off, as the reminder test shows.
        prefs.pushTime = 3
        prefs.targetLanguage = Language("ja", "Japanese", "ja")
        val screen = settings()
        for (id in listOf(R.id.rb_speak_on, R.id.rb_dark_on, R.id.push_3h)) {
            assertTrue(screen.requireViewById<RadioButton>(id).isChecked)
        }
        assertFalse(screen.requireViewById<RadioButton>(R.id.push_2h).isChecked)
        screen.assertLanguageShown("Japanese", "ja")
        // Restoring the saved state must not count as a change: no restart, no toast.
        assertEquals(null, shadowOf(screen).nextStartedActivity)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun speechAccentPickedInSettingsIsUsedByTextToSpeech() {
        val screen = settings()
        // The manager is fetched before the accent changes, so the same instance must follow later
        // changes rather than fix the accent when created.
        val speech = TextToSpeechManager.getInstance(screen)
        screen.click(R.id.rb_speak_on)
        assertTrue(prefs.isUkAccent)
        speech.speak("academic")
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Initialisation is completed by hand. The word passed to speak before this must still end
        // up spoken once init reports SUCCESS.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("academic", tts.lastSpokenText)
        assertEquals(Locale.UK, tts.currentLanguage)

        screen.click(R.id.rb_speak_off)
        assertFalse(prefs.isUkAccent)
        // The second word reuses the same engine with no new onInit, and the language must switch
        // to US.
        speech.speak("climate")
        assertEquals("climate", tts.lastSpokenText)
        assertEquals(Locale.US, tts.currentLanguage)

        // After a shutdown the next word gets a new engine.
        speech.shutdown()
        speech.speak("drought")
        val next = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        next.onInitListener.onInit(TextToSpeech.SUCCESS)
        // The engine created after shutdown must be a new one and must not itself be shut down.
        assertFalse(next.isShutdown)
        assertEquals("drought", next.lastSpokenText)
    }

    @Test
    fun darkModeOnIsSavedAndRestartsMainActivityInTheDarkTheme() {
        prefs.setFirstSetupDone()
        val screen = settings()
        screen.click(R.id.rb_dark_on)
        assertTrue(prefs.isDarkModeEnabled)
        // Turning dark mode on finishes the settings screen as well as saving the choice.
        assertTrue(screen.isFinishing)
        val restart = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // Masks the flags so only the two task flags are compared, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            restart.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        // Starts MainActivity from the restart intent; it must pick THEME_DART_MODE from the
        // stored preference.
        val main = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        assertEquals(R.style.THEME_DART_MODE, shadowOf(main).callGetThemeResId())
    }

    @Test
    fun reminderEveryTwoHoursIsScheduledAndOffCancelsIt() {
        prefs.pushTime = 0
        val screen = settings()
        assertTrue(jobs.isEmpty())
        screen.click(R.id.push_2h)
        assertEquals(2, prefs.pushTime)
        val job = jobs.single()
        assertEquals(MyJobService::class.java.name, job.service.className)
        // 2 × 60 × 60 × 1000 = 7,200,000 ms. The reminder is a job with a two-hour minimum
        // latency.
        assertEquals(2 * 60 * 60 * 1000L, job.minLatencyMillis)

        screen.click(R.id.push_turnOff)
        assertEquals(0, prefs.pushTime)
        // Choosing off sets pushTime to 0 and must leave no pending job.
        assertTrue(jobs.isEmpty())
    }

    @Test
    fun languagePickedInTheDialogIsSavedAndShownWithItsFlag() {
        val screen = settings()
        screen.assertLanguageShown("Vietnamese", "vi")
        screen.click(R.id.layout_language)
        val dialog = screen.supportFragmentManager.fragments.single { it is LanguageDialog } as DialogFragment
        val list = dialog.requireView().requireViewById<ListView>(R.id.lv_language)
        // Finds the row by its visible name; single fails if no row, or more than one row, reads
        // French.
        val row = (0 until list.childCount).single {
            list.getChildAt(it).requireViewById<TextView>(R.id.tv_language_name).text == "French"
        }
        // performItemClick with the row's view, position and id acts like a tap on that row.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row))
        idle()
        assertEquals("fr", prefs.targetLanguage.code)
        screen.assertLanguageShown("French", "fr")
        // The dialog must be gone once a language is picked.
        assertFalse(screen.supportFragmentManager.fragments.any { it is LanguageDialog })
    }

    @Test
    fun reminderJobPostsAWordWhoseTapOpensItsSheet() {
        prefs.setFirstSetupDone()
        val service = Robolectric.buildService(MyJobService::class.java).create().get()
        // onStartJob gets null parameters here. Returning false tells JobScheduler the work
        // finished inside the call.
        assertFalse(service.onStartJob(null))
        val posted = shadowOf(notifications.single())
        val word = posted.contentTitle.toString()
        // The word is the failure message, and it must be one of the 24 packaged words.
        assertTrue(word, word in WORDS)
        // The job schedules the next reminder (default: every 2 hours).
        assertEquals(2 * 60 * 60 * 1000L, jobs.single().minLatencyMillis)

        // savedIntent is the intent the notification's PendingIntent would start.
        val tap = shadowOf(notifications.single().contentIntent).savedIntent
        val main = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        idle()
        // The word sheet is looked up by the "wordFragment" tag; the cast fails if another
        // fragment holds that tag.
        val sheet = main.supportFragmentManager.findFragmentByTag("wordFragment") as WordDetailFragment
        val view = sheet.requireView()
        assertEquals(word, view.requireViewById<TextView>(R.id.tvWord).text.toString())
        assertEquals(posted.contentText.toString(), view.requireViewById<TextView>(R.id.tvMeaning).text.toString())
        // The activity must remove the NEW_WORD extra once it has shown the sheet.
        assertFalse(main.intent.hasExtra("NEW_WORD"))
    }

    @Test
    fun pushMessageWithANotificationPartIsPostedOthersAreIgnored() {
        val service = Robolectric.buildService(FirebaseMsgService::class.java).create().get()
        // Without gcm.notification keys the message has no notification part, so nothing is
        // posted.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("from", "data-only") }))
        assertTrue(notifications.isEmpty())

        // RemoteMessage builds its notification part from the gcm.notification.title and
        // gcm.notification.body keys.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.notification.title", "New words")
            putString("gcm.notification.body", "Learn five words today")
        }))
        val posted = notifications.single()
        assertEquals("New words", shadowOf(posted).contentTitle.toString())
        assertEquals("Learn five words today", shadowOf(posted).contentText.toString())
        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
    }

    private companion object {
        /**
         * The 24 words in the packaged database, also listed in VocabularyTest.
         */
        val WORDS = ("academic bachelor curriculum diploma enrol faculty graduate lecture biodiversity climate " +
            "drought ecosystem habitat pollution recycle sustainable applicant benefit colleague deadline " +
            "income negotiate overtime wage").split(" ")
    }
}

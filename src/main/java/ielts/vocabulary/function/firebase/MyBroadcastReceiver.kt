/*
 * Posts word reminders through AlarmManager. schedule reads the interval in hours from
 * AppPreferences and sets a repeating wake-up alarm. The alarm's broadcast returns to onReceive,
 * which posts a notification. cancelAlarm rebuilds the same PendingIntent, with request code 0 and
 * this receiver as target, so the system matches and removes the alarm that schedule set.
 * showWordNotification sits in the companion so MyJobService can call it without a receiver
 * instance.
 */
package ielts.vocabulary.function.firebase

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import ielts.vocabulary.MainActivity
import ielts.vocabulary.advanced.R
import ielts.vocabulary.database.VocabularyDao
import ielts.vocabulary.settings.Settings
import ielts.vocabulary.support.AppPreferences

// The word reminder through a repeating alarm (used below API 21, where there is no JobScheduler).
class MyBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        showWordNotification(context)
    }

    fun schedule(context: Context) {
        val hours = AppPreferences(context).pushTime
        // A push time of 0 or less means reminders are off, so nothing is scheduled.
        if (hours <= 0) return
        // Example: a push time of 2 gives 2 × 3,600,000 = 7,200,000 ms between alarms, and the
        // first alarm fires one interval from now.
        val interval = hours * AlarmManager.INTERVAL_HOUR
        alarmManager(context).setRepeating(
            AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, alarmIntent(context)
        )
    }

    fun cancelAlarm(context: Context) {
        alarmManager(context).cancel(alarmIntent(context))
    }

    private fun alarmManager(context: Context) =
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * FLAG_UPDATE_CURRENT reuses one PendingIntent for this receiver, so calling schedule again
     * replaces the earlier alarm instead of adding a second one.
     */
    private fun alarmIntent(context: Context): PendingIntent = PendingIntent.getBroadcast(
        context, 0, Intent(context, MyBroadcastReceiver::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    companion object {
        private const val NOTIFICATION_ID = 1001

        // Posts a random word; tapping it opens MainActivity with the word as "NEW_WORD".
        fun showWordNotification(context: Context) {
            // If the DAO returns no word, nothing is posted.
            val word = VocabularyDao(context).getRandomWord() ?: return
            val intent = Intent(context, MainActivity::class.java)
                .putExtra("NEW_WORD", word)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Request code 0 with FLAG_UPDATE_CURRENT overwrites the extras of the earlier
            // PendingIntent, so a tap opens the latest word.
            val contentIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val notification = NotificationCompat.Builder(context, Settings.channelId)
                .setSmallIcon(R.drawable.ic_book)
                .setContentTitle(word.word)
                .setContentText(word.meaning)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build()
            // The fixed id makes each reminder replace the previous one instead of stacking.
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
        }
    }
}

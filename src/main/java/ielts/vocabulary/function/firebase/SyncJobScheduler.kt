/*
 * Schedules and cancels one deferred job that runs MyJobService, using a job id that both methods
 * share. schedule reads the push interval from AppPreferences and does nothing when it is zero or
 * less. Otherwise it asks JobScheduler to run the job once the interval has passed and no later
 * than one sixtieth past it. cancel removes that job on Lollipop and later, and on older versions
 * calls cancelAlarm on MyBroadcastReceiver instead.
 */
package ielts.vocabulary.function.firebase

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build

import androidx.annotation.RequiresApi

import ielts.vocabulary.support.AppPreferences
import ielts.vocabulary.support.LogHelper

object SyncJobScheduler {

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun schedule(context: Context) {
        val time: Int = AppPreferences(context).pushTime
        if (time > 0) {
            val serviceComponent = ComponentName(context, MyJobService::class.java)
            // Job id 10 is shared with cancel; scheduling again with the same id replaces the
            // pending job.
            val builder = JobInfo.Builder(10, serviceComponent)
            // The latency is pushTime hours in milliseconds and the deadline is 61/60 of that. For
            // example, pushTime 2 gives a 7,200,000 ms minimum and a 7,320,000 ms deadline. The
            // product is taken as Long once time*60 has been computed as an Int.
            builder.setMinimumLatency(60 * 1000 * (time * 60).toLong())
            builder.setOverrideDeadline(61 * 1000 * (time * 60).toLong())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setRequiresBatteryNotLow(true)
            }
            builder.setRequiresCharging(false)
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val resultCode = jobScheduler.schedule(builder.build())
            if (resultCode == JobScheduler.RESULT_SUCCESS) {
                LogHelper.log("onStartJob : Created...")
            } else {
                LogHelper.log("onStartJob : Failure...")
            }
        }
    }

    fun cancel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val jobScheduler =
                context.applicationContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.cancel(10)
        } else {
            val myAlarmManager = MyBroadcastReceiver()
            myAlarmManager.cancelAlarm(context)
        }
    }
}

package ielts.vocabulary.function.firebase

import android.app.job.JobParameters
import android.app.job.JobService

// The reminder job: posts a word, then schedules the next one.
class MyJobService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        MyBroadcastReceiver.showWordNotification(this)
        SyncJobScheduler.schedule(this)
        // false: the work is done synchronously, so jobFinished is never needed. The repeat comes
        // from scheduling the next job just above.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean = false
}

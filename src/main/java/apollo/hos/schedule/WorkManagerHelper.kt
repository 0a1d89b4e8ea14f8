package apollo.hos.schedule

import android.content.Context

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

/**
 * Schedules the app's background work with WorkManager.
 */
object WorkManagerHelper {

    private const val ONE_DAY_CHECK_WORK = "oneDayCheckWorker"

    /**
     * Runs OneDayCheckWorker once a day. An already scheduled run is kept, so calling this on
     * every start does not move the next run.
     */
    fun scheduleOneDayCheck(context: Context) {
        val request = PeriodicWorkRequest.Builder(OneDayCheckWorker::class.java, 1, TimeUnit.DAYS).build()
        WorkManager.getInstance(context.applicationContext)
            .enqueueUniquePeriodicWork(ONE_DAY_CHECK_WORK, ExistingPeriodicWorkPolicy.KEEP, request)
    }
}

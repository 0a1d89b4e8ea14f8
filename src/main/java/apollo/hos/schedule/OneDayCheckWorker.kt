/*
 * A WorkManager worker that tracks failed data transfers, deletes old unidentified events and, for
 * Canadian rule sets, either sends a scheduled compliance email or raises a data-transfer
 * malfunction. On each run doWork first updates a shared counter from
 * ELDDataFileCreatorTaskController.dataTransferFailed. It then reads the active driver and, for
 * Canadian rule sets, calls handleEmailForCCMTA. That method checks the elapsed time from
 * EmailChecker before it checks the counter. A missing driver or any exception makes the run ask
 * WorkManager for a retry.
 */
package apollo.hos.schedule

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.work.Worker
import androidx.work.WorkerParameters

import bussinessLogic.EventBL

import services.ApolloLogger

import tasks.ELDDataFileCreatorTaskController

import utils.MySingleton
import utils.StatusBroadcastUtils
import utils.Utils
import utils.getTAG

class OneDayCheckWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    private val emailChecker = EmailChecker(SharedPrefsEmailStorage(context))

    private fun handleEmailForCCMTA(): Result {
        // Dividing by 86,400, the number of seconds in a day, treats the checker's value as
        // seconds elapsed; with integer division 604,799 gives 6, so no email is sent yet.
        val lastExportTimeInDays = emailChecker.lastExportTimeStamp() / 86400
        ApolloLogger.getInstance().d(getTAG(this), "Number of days elapsed since last email: $lastExportTimeInDays")

        return when {
            // The email branch is checked first, so when an email is due, no malfunction broadcast
            // happens on that run even if the counter is 3 or more. The timestamp is saved before
            // sending, so a send that fails is not tried again for another 7 days.
            lastExportTimeInDays >= 7 -> {
                ApolloLogger.getInstance().d(getTAG(this), "Conditions met for email")
                emailChecker.saveEmailTimestamp()
                sendComplianceEmail()
                ApolloLogger.getInstance().d(getTAG(this), "Returning success after email")
                Result.success()
            }
            // A value of 3 or more means dataTransferFailed was true on at least three doWork
            // calls in a row; each false value resets the count to zero.
            numberOfDaysSinceError >= 3 -> {
                ApolloLogger.getInstance().d(getTAG(this), "Data Transfer Compliance Malfunction generated as three consecutive monitoring checks failed.")
                StatusBroadcastUtils.sendMalfunctionBroadcast("dataTransferComplianceMalfunction", true)
                Result.success()
            }
            else -> {
                ApolloLogger.getInstance().d(getTAG(this), "No action needed, returning success")
                Result.success()
            }
        }
    }

    private fun sendComplianceEmail() {
        // The send is posted to the main thread and runs later, so this method returns before the
        // file is built, and the worker's success says nothing about whether the send worked.
        Handler(Looper.getMainLooper()).post {
            val myJob = EmailSender()
            myJob.execute(context, "7 Day Scheduled Transfer")
        }
    }

    companion object {
        /**
         * Kept in the companion object, so every worker instance in the process shares it; it
         * lives only in memory and starts again from 0 when the process restarts.
         */
        private var numberOfDaysSinceError = 0

        fun get(): Int = numberOfDaysSinceError
    }

    override fun doWork(): Result {
        ApolloLogger.getInstance().d(getTAG(this), "oneDayCheckWorker: started")

        // The counter changes before the driver check, so runs that end in a retry still advance
        // or reset it.
        if (ELDDataFileCreatorTaskController.dataTransferFailed) {
            numberOfDaysSinceError++
        } else {
            numberOfDaysSinceError = 0
        }

        return try {
            val driver = MySingleton.getInstance().activeDriver
            if (driver == null) {
                ApolloLogger.getInstance().d(getTAG(this), "oneDayCheckWorker: Driver is null, retrying...")
                return Result.retry()
            }

            // Deletion happens for every rule set, before the Canada check.
            EventBL.DeleteUnidentifiedEventsOlderThanRuleSetRegulations(driver.ruleSet)
            ApolloLogger.getInstance().i(getTAG(this), "oneDayCheckWorker: Deleted unidentified events for ruleSet: ${driver.ruleSet}")

            if (!Utils.isCanada(driver.ruleSet)) {
                ApolloLogger.getInstance().d(getTAG(this), "oneDayCheckWorker: Rule set is not Canada, skipping CCMTA email transfer.")
                return Result.success()
            }

            // The result of handleEmailForCCMTA is not used; this run reports success either way.
            handleEmailForCCMTA()
            ApolloLogger.getInstance().d(getTAG(this), "oneDayCheckWorker: Completed CCMTA email transfer.")

            Result.success()
        } catch (e: Exception) {
            ApolloLogger.getInstance().e(getTAG(this), "Error in doWork", e)
            Result.retry()
        }
    }
}

/*
 * Tracks whether the ECM is connected from RPM and speed events, and raises and clears the engine
 * synchronisation and power diagnostics and the engine synchronisation malfunction. Each RPM
 * reading cancels and re-arms a 60-second watchdog. If the watchdog expires, or speed is above
 * zero while RPM is zero, the disconnection path runs. It broadcasts the lost connection, triggers
 * the diagnostic, stores the disconnection time in seconds and may schedule a malfunction. On
 * reconnect, the time spent disconnected is added to a stored aggregate. At 1800 s the malfunction
 * is raised, subject to a 24-hour cooldown keyed on the last malfunction time. Diagnostics clear
 * either at once or after a 2-minute hold.
 */
package apollo.hos.malfunctions

import android.os.Handler
import android.os.Looper

import apollo.hos.diagnostics.Diagnostics
import apollo.hos.malfunctions.interfaces.Broadcaster
import apollo.hos.malfunctions.interfaces.Malfunction
import apollo.hos.malfunctions.interfaces.OSHandler
import apollo.hos.malfunctions.interfaces.StorageService
import apollo.hos.malfunctions.interfaces.TimeProvider

import ecm.connection.BluetoothConnectionManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import services.ApolloLogger

import utils.TAG
import utils.Utils

class EcmDisconnectionHandler(
    private val storageService: StorageService,
    private val malfunction: Malfunction,
    private val diagnostics: Diagnostics,
    private val handler: OSHandler,
    private val timeProvider: TimeProvider,
    private val broadcaster: Broadcaster
) {

    /**
     * Watchdog posted 60 s after each RPM reading and cancelled by the next one, so it only runs
     * after a full minute without RPM.
     */
    private val ecmDisconnectionRunnableFor60Seconds = Runnable {
        triggerEcmDisconnection()
    }

    /**
     * Posted by handleOnStartEngine and cancelled by any RPM reading or engine stop, so the power
     * diagnostic fires only if no RPM arrives within 60 s of engine start.
     */
    private val powerDiagnosticRunnable = Runnable {
        triggerPowerDiagnostic()
    }

    /**
     * True at start and after every disconnection, so only the first RPM reading afterwards logs
     * the reconnect and sets the three capture flags.
     */
    private var isFirstRPMAfterReconnect = true

    // Time of the reconnect that scheduled the delayed engine sync clearance, in seconds.
    private var ecmReconnectTime: Long? = null

    // Power diagnostic fields
    private var isPowerDiagnosticClearScheduled = false
    /**
     * The flag stops repeated RPM readings from posting a second 2-minute power clearance while
     * one is pending. The runnable and flag are reset together when it runs.
     */
    private var powerDiagnosticClearRunnable: Runnable? = null

    // Engine sync diagnostic fields
    private var isEngineSyncDiagnosticClearScheduled = false
    /**
     * Same guard for the engine sync clearance. While it is true, handleOnRPMReceived also skips
     * handleClearingOfEngineSyncMalfunction.
     */
    private var engineSyncDiagnosticClearRunnable: Runnable? = null

    /**
     * Pending malfunction check posted on the injected handler. Any RPM reading cancels and nulls
     * it, and it is replaced whenever a new one is scheduled.
     */
    private var engineSyncMalfunctionRunnable: Runnable? = null

    /**
     * Integer split of seconds for log text. For example, 125 becomes "2 minutes 5 seconds".
     */
    private  fun formatDurationInMinutes(seconds: Long): String
    {
        val minutes = seconds / 60
        val remainingSeconds = seconds % 60
        return "$minutes minutes $remainingSeconds seconds"
    }

    /**
     * Resets the reconnect state and copies the current odometer snapshot to a separate key. It
     * then schedules the malfunction unless the cooldown is still running. It does not store the
     * disconnection time; triggerEcmDisconnection does that after this returns.
     */
    fun handleOnECMDisconnected()
    {
        ApolloLogger.getInstance().i(TAG, "ECM disconnected", "ENGINE_SYNC_DISCONNECT_TRACKER")
        isFirstRPMAfterReconnect = true
        ecmReconnectTime = null

        // When the ECM disconnects, we store the last read odometer value.
        val odometerSnapshot = Utils.GetValue("odometerSnapshot")
        ApolloLogger.getInstance().i("ECM_STATUS", "ECM DISCONNECTED. Last read odometer: $odometerSnapshot")
        Utils.SaveKey("odometerSnapshotJustBeforeDisconnection", odometerSnapshot)

        val currentTime = timeProvider.getCurrentTime()
        val lastMalfunctionTimeStr = storageService.getValue("lastEngineSynchronisationMalfunctionTime")   // Get last time of malfunction trigger

        val lastMalfunctionTime = lastMalfunctionTimeStr?.toLongOrNull()

        // Times are in seconds. With a last malfunction at 1000, any time up to 87400 skips, and
        // 87401 proceeds. A missing or non-numeric stored value never skips.
        if (lastMalfunctionTime != null && currentTime - lastMalfunctionTime <= 86400L) {
            // If a malfunction occurred in the last 24 hours, skip scheduling
            ApolloLogger.getInstance().i(TAG, "Malfunction already triggered in the last 24 hours. Skipping scheduling.", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER")
            return
        }
        ApolloLogger.getInstance().i(TAG, "24-hour cooldown passed. Proceeding to schedule malfunction.", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER")
        scheduleEngineSyncMalfunctionIfRequired()

    }

    /**
     * Null when the key is missing or not a whole number. The caller then adds nothing to the
     * aggregate.
     */
    private fun getLastEcmDisconnectionTime(): Long?
    {
        return storageService.getValue("lastECMDisconnectedTime")?.toLongOrNull()
    }


    /**
     * Adds one disconnection episode to the aggregate and raises the malfunction if the total
     * reaches 30 minutes and the cooldown allows it. It runs on reconnect, either immediately or
     * when the 2-minute clearance runs.
     */
    private fun handleAggregatedEcmDisconnectionTime()
    {
        val lastDisconnectedTimeStr = getLastEcmDisconnectionTime()

        if (lastDisconnectedTimeStr != null ) {
            val lastDisconnectedTime = lastDisconnectedTimeStr
            // Using the stored reconnect time keeps the 2-minute hold out of the sum. For example,
            // a reconnect at 1900 measured by a runnable firing at 2020 still uses 1900.
            val currentTime = ecmReconnectTime ?: timeProvider.getCurrentTime()
            // For example, a stored time of 1000 and a reconnect or current time of 1900 add 900 s
            // to the aggregate.
            val disconnectedDuration = currentTime - lastDisconnectedTime

            ApolloLogger.getInstance().i(TAG,"Engine Synchronization: Disconnected duration: ${formatDurationInMinutes(disconnectedDuration)}", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER")
            ApolloLogger.getInstance().i(TAG,"Adding ${formatDurationInMinutes(disconnectedDuration)} to aggregated disconnection time", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER")

            storageService.addAggregatedDrivingTimeForEngineSyncMalfunction(
                disconnectedDuration
            )
            // Re-read after the add, so the threshold check includes this episode.
            val totalDisconnectedTime = storageService.getAggregatedEcmDisconnectionTimeForEngineSyncMalfunction(timeProvider)
            ApolloLogger.getInstance().i(TAG, "Total aggregated ECM disconnection time: ${formatDurationInMinutes(totalDisconnectedTime)}","ENGINE_SYNC_DISCONNECT_TRACKER")

            if( totalDisconnectedTime >= 1800L) {
                ApolloLogger.getInstance().i(TAG, "Total disconnection time exceeded 30 minutes  threshold", "ENGINE_SYNC_DISCONNECT_TRACKER")

                val lastMalfunctionTime = storageService.getValue("lastEngineSynchronisationMalfunctionTime")?.toLongOrNull()
                // Uses a strict comparison, matching handleOnECMDisconnected: exactly 86400 s
                // after the last malfunction still counts as within the cooldown.
                if (lastMalfunctionTime == null || (currentTime - lastMalfunctionTime > 86400L)) {
                    // 24 hours have passed since last trigger
                    ApolloLogger.getInstance().i(TAG,"24-hour cooldown passed. Proceeding to schedule malfunction.", "ENGINE_SYNC_DISCONNECT_TRACKER")
                    triggerEngineSyncMalfunction()
                }
            }
        }
    }

    /**
     * Reached from the 60-second watchdog or from handleOnSpeed. handleOnECMDisconnected runs
     * first, so its scheduling sees the aggregate before this episode is added. The stored
     * disconnection time is written last, and handleAggregatedEcmDisconnectionTime later reads it
     * back.
     */
    private fun triggerEcmDisconnection() {
        handleOnECMDisconnected()

        broadcaster.broadcastEcmConnectionState(false)
        diagnostics.triggerEngineSynchronisationDiagnostic(
            timeProvider.getCurrentTime()
        )

        ApolloLogger.getInstance().i(TAG,"Storing disconnection time: ${formatReadableTime(timeProvider.getCurrentTime())}", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER")
        storageService.saveValue("lastECMDisconnectedTime", timeProvider.getCurrentTime().toString())
    }


    /**
     * Seconds are multiplied by 1000 for Date. The result is a 12-hour clock time in a fixed time
     * zone rather than the device's, used only in log text.
     */
    private fun formatReadableTime(timestampInSeconds: Long): String
    {
        val sdf = SimpleDateFormat("hh:mm a", Locale.ENGLISH).apply {
            timeZone = TimeZone.getTimeZone("Asia/Kolkata")
        }
        return sdf.format(Date(timestampInSeconds * 1000))
    }

    /**
     * Called for every RPM reading. The steps run in this order: mark connected, cancel the
     * timers, handle the first reading after a reconnect, settle both diagnostics, try to clear
     * the malfunction, re-arm the watchdog, and drop any pending malfunction check.
     */
    fun handleOnRPMReceived(rpm: Int) {
        broadcaster.broadcastEcmConnectionState(true)
        // Removing before the re-post at the end keeps at most one watchdog pending, pushing its
        // deadline 60 s past this reading.
        removeRunnableCallbacks()
        if (isFirstRPMAfterReconnect) {
            ApolloLogger.getInstance().i(TAG, "ECM reconnected", "ENGINE_SYNC_DISCONNECT_TRACKER")
            isFirstRPMAfterReconnect = false

            Utils.SaveKey("shouldCaptureFirstOdometerValueJustAfterConnection", "true")
            Utils.SaveKey("shouldCaptureFirstEngineHoursValueJustAfterConnection", "true")
            Utils.SaveKey("isMalfunctionCheckActive", "true")
        }

        if (diagnostics.isEngineSynchronisationDiagnosticActive()) {
            // String?.toBoolean() is true only for "true" in any case, so a missing key means no
            // hold.
            val holdDiagnostic = storageService.getValue("holdEngineSyncDiagnostic").toBoolean()
            if (holdDiagnostic) {
                if (!isEngineSyncDiagnosticClearScheduled) {
                    engineSyncDiagnosticClearRunnable = Runnable {
                        ApolloLogger.getInstance().i(
                            TAG, "2-minute delay completed for scheduled engine sync diagnostic " +
                                    "clearance", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER"
                        )
                        // Connection is checked again when the delay ends. If it dropped in the
                        // meantime, the aggregate is not updated and the diagnostic stays active.
                        if (BluetoothConnectionManager.getInstance().isDeviceConnected())
                        {
                            ApolloLogger.getInstance().i(
                                TAG,
                                "ECM is connected at scheduled time — clearing engine sync diagnostic",
                                "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER"
                            )

                            handleAggregatedEcmDisconnectionTime()
                            // Checked again because the diagnostic may no longer be active when
                            // the delay ends.
                            if (diagnostics.isEngineSynchronisationDiagnosticActive())
                            {
                                diagnostics.clearEngineSynchronisationDiagnostic(timeProvider.getCurrentTime())
                            }
                        }
                        else {
                            ApolloLogger.getInstance().i(
                                TAG,
                                "ECM is not connected at scheduled time — skipping engine sync diagnostic clearance",
                                "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER"
                            )
                        }
                        // These resets run on both branches. Setting the hold to "false" means the
                        // next RPM reading with the diagnostic active takes the immediate-clear
                        // path instead of another delay.
                        isEngineSyncDiagnosticClearScheduled = false
                        engineSyncDiagnosticClearRunnable = null
                        ecmReconnectTime = null
                        storageService.saveValue("holdEngineSyncDiagnostic", "false")
                    }
                    // A fresh main-looper Handler, not the injected one, so
                    // removeRunnableCallbacks and handleOnStopEngine do not cancel this clearance.
                    val mainHandler = Handler(Looper.getMainLooper())
                    // Recorded before posting so the aggregation measures up to this reconnect,
                    // not up to when the delay ends.
                    ecmReconnectTime = timeProvider.getCurrentTime()
                    // 2 × 60 × 1000 = 120000 ms.
                    mainHandler.postDelayed(engineSyncDiagnosticClearRunnable!!, 2 * 60 * 1000L)
                    isEngineSyncDiagnosticClearScheduled = true
                }
            } else {
                // For example, speed 40 with rpm 0 keeps the diagnostic active, while speed 0 with
                // rpm 0 or speed 40 with rpm 900 clears it.
                val speed = Utils.GetLastSpeed()
                // Check for abnormal conditions: speed > 0 but RPM == 0.
                if (speed > 0 && rpm == 0) {
                    ApolloLogger.getInstance().i(
                        TAG, "ECM reconnected and engine sync diagnostic is active. " +
                                "Data indicates a malfunction condition (speed=$speed, rpm=$rpm), so NOT clearing.",
                        "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER"
                    )
                    // Do not schedule a clearance.
                } else {
                    ApolloLogger.getInstance().i(TAG, "ECM reconnected and engine sync diagnostic is active. Data is valid " +
                            "(not a malfunction condition), so clearing immediately.", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER")
                    // The aggregate is updated before clearing, while the stored disconnection
                    // time still marks this episode.
                    handleAggregatedEcmDisconnectionTime()
                    diagnostics.clearEngineSynchronisationDiagnostic(timeProvider.getCurrentTime())
                }
            }
        }

        // Both conditions must hold. An active but non-compliant power diagnostic is left
        // untouched on this reading.
        if (diagnostics.isPowerDiagnosticActive() && diagnostics.isPowerCompliant()) {
            val holdDiagnostic = storageService.getValue("holdPowerDiagnostic").toBoolean()
            if (holdDiagnostic) {
                if (!isPowerDiagnosticClearScheduled) {
                    // Unlike the engine sync clearance, this one records no reconnect time and
                    // does no aggregation.
                    powerDiagnosticClearRunnable = Runnable {
                        ApolloLogger.getInstance().i(TAG, "2-minute delay completed for " +
                                "scheduled power data diagnostic clearance", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER")
                        if (BluetoothConnectionManager.getInstance().isDeviceConnected())
                        {
                            ApolloLogger.getInstance().i(
                                TAG,
                                "ECM is connected at scheduled time — clearing power data " +
                                        "diagnostic", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER"
                            )
                            diagnostics.clearPowerDiagnostic(timeProvider.getCurrentTime())
                        } else {
                            ApolloLogger.getInstance().i(
                                TAG,
                                "ECM is not connected at scheduled time — skipping power data diagnostic clearance",
                                "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER"
                            )
                        }
                        isPowerDiagnosticClearScheduled = false
                        powerDiagnosticClearRunnable = null
                        storageService.saveValue("holdPowerDiagnostic", "false")
                    }
                    // Also posted on a local main-looper Handler, outside the injected handler's
                    // removeCallbacks calls.
                    val mainHandler = Handler(Looper.getMainLooper())
                    mainHandler.postDelayed(powerDiagnosticClearRunnable!!, 2 * 60 * 1000L)
                    isPowerDiagnosticClearScheduled = true
                }
            } else {
                ApolloLogger.getInstance().i(TAG, "ECM reconnected and power diagnostic " +
                        "is active. No delay is scheduled, so clearing immediately.", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER")
                diagnostics.clearPowerDiagnostic(timeProvider.getCurrentTime())
            }
        }

        // This runs on every RPM while no delayed clearance is pending, so a malfunction clears as
        // soon as the aggregate is below the threshold.
        if (!isEngineSyncDiagnosticClearScheduled) {
            handleClearingOfEngineSyncMalfunction()
        }
        // Re-armed on every reading after removeRunnableCallbacks, so exactly one watchdog is
        // pending while RPM keeps arriving.
        startEcmDisconnectionTimer()

        // An RPM reading shows the ECM is present, so the pending malfunction check is dropped. A
        // new one is only scheduled by the next disconnection.
        engineSyncMalfunctionRunnable?.let {
            handler.removeCallbacks(it)
            engineSyncMalfunctionRunnable = null
        }
    }

    /**
     * Clears the malfunction only when one is recorded and the aggregate is under 1800 s. Removing
     * the stored time also ends the 24-hour cooldown, and the aggregate is reset.
     */
    private fun handleClearingOfEngineSyncMalfunction() {
        val lastMalfunctionTime = storageService.getValue("lastEngineSynchronisationMalfunctionTime")
        // Returns for null, empty or whitespace-only values, meaning no malfunction is recorded.
        if (lastMalfunctionTime.isNullOrEmpty() || lastMalfunctionTime.isBlank()) return

        if (storageService.getAggregatedEcmDisconnectionTimeForEngineSyncMalfunction(
                timeProvider
            ) < 1800L
        ) {
            malfunction.clearEngineSynchronisationMalfunction(
                timeProvider.getCurrentTime()
            )
            storageService.removeValue("lastEngineSynchronisationMalfunctionTime")
            storageService.clearAggregatedECMDisconnectionForEngineSynMalfunction()
        }
    }

    /**
     * Uses the last RPM value held by BluetoothService, and does nothing when none is stored or
     * the engine sync diagnostic is already active.
     */
    fun handleOnSpeed(speed: Int) {
        val lastRpmValue = services.BluetoothService.getLastRPMValue()
        if (lastRpmValue != null && !diagnostics.isEngineSynchronisationDiagnosticActive()) {
            val rpm = lastRpmValue.value.toInt()

            // If speed > 0 but RPM == 0, treat it as a disconnection
            if (speed > 0 && rpm == 0) {
                ApolloLogger.getInstance().i(TAG, "Invalid data (speed > 0, rpm == 0) " +
                        "detected. Treating as ECM disconnection for malfunction aggregation.", "ENGINE_SYNC_DISCONNECT_TRACKER")

                // Run the normal ECM disconnection flow
                handler.removeCallbacks(ecmDisconnectionRunnableFor60Seconds)
                // The watchdog is removed first, so this same disconnection is not run a second
                // time when the 60 s expire.
                triggerEcmDisconnection()
            }
        }
    }

    /**
     * Waits out the time left to the 30-minute threshold. For example, an aggregate of 600 leaves
     * 1200 s, posted as 1200000 ms. A non-positive remainder raises the malfunction at once.
     */
    private fun scheduleEngineSyncMalfunctionIfRequired() {
        val remainingTime = 1800L - storageService.getAggregatedEcmDisconnectionTimeForEngineSyncMalfunction(timeProvider)
        if (remainingTime <= 0) {
            ApolloLogger.getInstance().i(TAG, "Threshold already passed, triggering malfunction immediately.", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER")
            triggerEngineSyncMalfunction()
            return
        }

        ApolloLogger.getInstance().i(TAG, "Scheduling malfunction in ${formatDurationInMinutes(remainingTime)}", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER")
        // Cancels any earlier check so only one is pending.
        engineSyncMalfunctionRunnable?.let { handler.removeCallbacks(it) }
        engineSyncMalfunctionRunnable = Runnable {
            if (BluetoothConnectionManager.getInstance().isDeviceConnected())
            {
                ApolloLogger.getInstance().i(TAG,
                    "ECM is connected at scheduled time — skipping engine sync malfunction",
                    "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER")
                return@Runnable
            }
            val aggregatedTime = storageService.getAggregatedEcmDisconnectionTimeForEngineSyncMalfunction(timeProvider)
            // The remaining time stands in for the still-open disconnection, which is not yet in
            // the aggregate. An unchanged aggregate of 600 gives 600 + 1200 = 1800, which
            // triggers. If the aggregate was reset to 0 meanwhile, 0 + 1200 skips.
            val totalDisconnectedTime = aggregatedTime + remainingTime

            if (totalDisconnectedTime >= 1800L) {
                ApolloLogger.getInstance().i(TAG, "Threshold reached during delay. Triggering malfunction.", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER")
                triggerEngineSyncMalfunction()
            } else {
                ApolloLogger.getInstance().i(TAG, "Malfunction skipped: threshold not reached after delay.", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER")
            }
        }
        handler.postDelayed(engineSyncMalfunctionRunnable!!, remainingTime * 1_000L)
    }


    private fun triggerEngineSyncMalfunction() {
        malfunction.triggerEngineSynchronisationMalfunction(timeProvider.getCurrentTime())
    }

    /**
     * Cancels only the watchdog and the power timer. The 2-minute clearances and the pending
     * malfunction check are left as they are.
     */
    private fun removeRunnableCallbacks() {
        handler.removeCallbacks(ecmDisconnectionRunnableFor60Seconds)
        handler.removeCallbacks(powerDiagnosticRunnable)
    }

    /**
     * 60 × 1000 = 60000 ms on the injected handler.
     */
    private fun startEcmDisconnectionTimer() {
        handler.postDelayed(ecmDisconnectionRunnableFor60Seconds, 60 * 1000L)
    }

    private fun triggerPowerDiagnostic() {
        diagnostics.triggerPowerDiagnostic(timeProvider.getCurrentTime())
    }

    /**
     * Each call posts another copy. Handler.removeCallbacks removes every pending copy, so one RPM
     * reading or engine stop cancels them all.
     */
    fun handleOnStartEngine() {
        handler.postDelayed(powerDiagnosticRunnable, 60 * 1000L)
    }

    /**
     * Cancels the power timer and the watchdog, but not the pending malfunction check or the
     * 2-minute clearances.
     */
    fun handleOnStopEngine() {
        handler.removeCallbacks(powerDiagnosticRunnable)
        handler.removeCallbacks(ecmDisconnectionRunnableFor60Seconds)
    }
}

package apollo.hos.malfunctions

import apollo.hos.malfunctions.interfaces.DriverService
import apollo.hos.malfunctions.interfaces.Logger
import apollo.hos.malfunctions.interfaces.Malfunction
import apollo.hos.malfunctions.interfaces.StorageService
import apollo.hos.malfunctions.interfaces.TimeProvider
import apollo.hos.malfunctions.interfaces.VehicleService

import services.ApolloLogger

import utils.getTAG
import utils.logDisconnectionDurationInLast24Hrs

/**
 * Detector for power compliance malfunctions through ECM disconnection.
 *
 * This class handles power compliance malfunction detection that occurs when the ECM (Engine Control Module)
 * is disconnected and reconnected. When the ECM disconnects, the system calculates the disconnection
 * duration and checks if driving occurred during that time.
 *
 * @see PowerMalfunctionThroughRestart for the restart-based detection method
 */
class PowerMalfunctionThroughECMDisconnection(
    private val malfunction: Malfunction,
    private val driverService: DriverService,
    private val vehicleService: VehicleService,
    private val timeProvider: TimeProvider,
    private val storage: StorageService,
    private val logger: Logger
) : PowerMalfunctionDetectorBase() {
    
    // Logging state - tracks last logged disconnection duration to avoid flooding logs
    private var lastLoggedMinutes: Long? = null


    /**
     * Driving is only checked when both odometer readings exist and the reading after connection
     * is positive. Otherwise this returns early with the check still active, so the next execute
     * retries it.
     */
    private fun checkForDrivingDuringDisconnection(disconnectionDuration: Long) {
        vehicleService.getOdometerValueJustAfterConnection()?.let { afterValue: Double ->
            if (afterValue <= 0) {
                return
            }
            vehicleService.getOdometerValueJustBeforeDisconnection()?.let { beforeValue: Double ->
                val diff = afterValue - beforeValue
                ApolloLogger.getInstance().i(getTAG(this), "Odometer before: $beforeValue, after: $afterValue, diff: $diff", "POWER_MALFUNCTION_TRACKER")

                // Any positive increase counts, and the whole gap is added, not a share of it. For
                // example, before 1000.0 and after 1000.4 give a diff of 0.4, so a 900 s
                // disconnection adds 900 s.
                if (diff > 0) {
                    ApolloLogger.getInstance().i(getTAG(this), "Driving detected during disconnection. Duration added: ${formatDurationInMinutes(disconnectionDuration)}", "POWER_MALFUNCTION_TRACKER")
                    storage.addAggregatedDrivingTimeForPowerMalfunction(disconnectionDuration)
                }
                // This deactivates even when the diff is zero or negative, so the same
                // disconnect/reconnect pair is not added again on later runs.
                storage.setPowerMalfunctionCheckInactiveThroughECMDisconnection()
            }
        }
    }

    private fun checkForMalfunctionTrigger(lastECMDisconnectedTime: Long, lastPowerMalfunctionTime: Long?) {
        // Check if enough time has passed since last malfunction
        val timeSinceLastMalfunction = if (lastPowerMalfunctionTime != null) {
            // The result is compared against 86400 (one day), so the current time and the stored
            // malfunction time are used as seconds.
            timeProvider.getCurrentTime() - lastPowerMalfunctionTime
        } else {
            // With no previous malfunction, the one-day gap is treated as already met.
            Long.MAX_VALUE
        }
        ApolloLogger.getInstance().i(getTAG(this), "Time since last malfunction: ${formatDurationInMinutes(timeSinceLastMalfunction)}", "POWER_MALFUNCTION_TRACKER")
        // More than 30 minutes of disconnection and more than one day since the last malfunction
        if (storage.getAggregatedEcmDisconnectionTimeForPowerMalfunction(timeProvider) > 1800L && timeSinceLastMalfunction > 86400L) {
            // Both limits are strict: the aggregate must exceed 1800 s and the gap must exceed
            // 86400 s. The malfunction is stamped with the disconnect time, not the current time.
            malfunction.triggerPowerMalfunction(lastECMDisconnectedTime)
        }
    }

    private fun formatDurationInMinutes(seconds: Long): String {
        // For example, 3725 gives "62 minutes 5 seconds". Kotlin division truncates toward zero,
        // so a negative input gives negative parts.
        return "${seconds / 60} minutes ${seconds % 60} seconds"
    }
    
    /**
     * Main execution method for detecting power compliance malfunctions through ECM disconnection.
     * 
     * This method handles several scenarios:
     * 1. Clearing malfunctions if total disconnection time is less than 30 minutes
     * 2. Checking if ECM disconnection detection is active
     * 3. Calculating disconnection duration from last ECM disconnect to reconnect
     * 4. Checking for driving during disconnection when duration > 0
     * 5. Triggering malfunctions when cumulative disconnection time exceeds 30 minutes
     *    and more than one day has passed since the last malfunction
     * 
     * The aggregated disconnection time is logged only when its whole-minute value changes to avoid log flooding.
     */
    override fun execute() {
        val lastPowerMalfunctionTime = malfunction.getLastPowerMalfunctionTime()
        val totalDisconnectionTime = storage.getAggregatedEcmDisconnectionTimeForPowerMalfunction(timeProvider)

        val totalDisconnectionMinutes = totalDisconnectionTime / 60

        // lastLoggedMinutes starts null, so the first run always logs. After that it logs only
        // when the whole-minute value changes; for example, 61 s and 119 s both map to 1 and log
        // once.
        if (lastLoggedMinutes == null || totalDisconnectionMinutes != lastLoggedMinutes) {
            logDisconnectionDurationInLast24Hrs(totalDisconnectionTime, "PowerMalfunction through ECM disconnection")
            ApolloLogger.getInstance().i(getTAG(this), "Total ECM disconnection duration for Power malfunction: ${formatDurationInMinutes(totalDisconnectionTime)}", "POWER_MALFUNCTION_TRACKER")
            lastLoggedMinutes = totalDisconnectionMinutes
        }

        // Clearing runs before the active check, so an existing malfunction is cleared even while
        // detection is inactive. Clearing needs < 1800 and triggering needs > 1800, so exactly
        // 1800 does neither.
        if (lastPowerMalfunctionTime != null) {
            val totalDisconnectionTime = storage.getAggregatedEcmDisconnectionTimeForPowerMalfunction(timeProvider)
            if (totalDisconnectionTime < 1800L) {
                ApolloLogger.getInstance().i(getTAG(this), "Clearing power malfunction. Total disconnection < 30 mins", "POWER_MALFUNCTION_TRACKER")
                malfunction.clearPowerMalfunction(timeProvider.getCurrentTime())
                storage.setPowerMalfunctionCheckInactiveThroughECMDisconnection()
                storage.resetLastPowerMalfunctionTime()
                return
            }
        }
        if (!storage.isPowerMalfunctionCheckActiveThroughECMDisconnection()) {
            ApolloLogger.getInstance().i(getTAG(this), "Power malfunction check inactive", "POWER_MALFUNCTION_TRACKER")
            return
        }

        val lastECMDisconnectedTime = vehicleService.getLastEcmDisconnectedTimeInSeconds()
        if (lastECMDisconnectedTime == null) {
            ApolloLogger.getInstance().i(getTAG(this), "Can't get last ECM disconnected time", "POWER_MALFUNCTION_TRACKER")
            return
        }

        val lastECMConnectedTime = vehicleService.getLastEcmConnectedTimeInSeconds()
        if (lastECMConnectedTime == null) {
            ApolloLogger.getInstance().i(getTAG(this), "Can't get last ECM connected time", "POWER_MALFUNCTION_TRACKER")
            return
        }

        // A connect time older than the disconnect time means the ECM has not reconnected yet.
        // After deactivating, later runs stop at the active check until storage marks it active
        // again.
        if (lastECMConnectedTime < lastECMDisconnectedTime) {
            ApolloLogger.getInstance().i(getTAG(this), "ECM Disconnected, but not yet connected", "POWER_MALFUNCTION_TRACKER")
            storage.setPowerMalfunctionCheckInactiveThroughECMDisconnection()
            return
        }

        // Equal timestamps give 0, which skips the odometer check but still reaches the trigger
        // check.
        val disconnectionDuration = lastECMConnectedTime - lastECMDisconnectedTime
        ApolloLogger.getInstance().i(getTAG(this), "Power malfunction: ECM Disconnected duration: ${formatDurationInMinutes(disconnectionDuration)}s", "POWER_MALFUNCTION_TRACKER")

        if (disconnectionDuration > 0) {
            checkForDrivingDuringDisconnection(disconnectionDuration)
        }
        // This runs whether or not driving was found, because it reads the stored aggregate rather
        // than this one disconnection.
        checkForMalfunctionTrigger(lastECMDisconnectedTime, lastPowerMalfunctionTime)
    }
}

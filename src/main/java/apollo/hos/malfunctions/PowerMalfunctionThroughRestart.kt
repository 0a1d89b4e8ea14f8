package apollo.hos.malfunctions

import apollo.hos.malfunctions.interfaces.DriverService
import apollo.hos.malfunctions.interfaces.Logger
import apollo.hos.malfunctions.interfaces.Malfunction
import apollo.hos.malfunctions.interfaces.StorageService
import apollo.hos.malfunctions.interfaces.TimeProvider
import apollo.hos.malfunctions.interfaces.VehicleService

import com.google.gson.JsonSyntaxException

import modelClasses.Driver

import utils.MySingleton
import utils.Utils
import utils.getGson
import utils.toJson

/**
 * Detector for power compliance malfunctions through device/app restart detection.
 *
 * This class is responsible for detecting power compliance malfunctions that occur when the 
 * device or app is shut down and restarted. When a restart is detected between log entries 
 * and driving occurred during the restart period, the restart duration is added to the
 * malfunction counter and a power compliance malfunction may be triggered.
 *
 */
class PowerMalfunctionThroughRestart(
    private val timeProvider: TimeProvider,
    private val storage: StorageService,
    private val vehicleService: VehicleService,
    private val driverService: DriverService,
    private val malfunction: Malfunction,
    private val logger: Logger
) : PowerMalfunctionDetectorBase() {
    
    private fun checkForMalfunctions() {
        val malfunctionTime = storage.getAggregatedEcmDisconnectionTimeForPowerMalfunction(timeProvider)
        // More than 1800 s is required. execute clears only below 1800, so exactly 1800 neither
        // clears nor triggers.
        if (malfunctionTime <= 1800L) {
            return  // Not enough disconnection time (30 minutes) to trigger malfunction
        }

        val lastPowerMalfunctionTime: Long? = malfunction.getLastPowerMalfunctionTime()
        val now: Long = timeProvider.getCurrentTime()
        
        // Check if shutdown event occurred before current driver login
        // This prevents static shutdown logs from previous sessions causing false malfunctions
        val activeDriverLoginTimestamp = MySingleton.getInstance().getActiveDriverLoginTimestamp()
        val lastShutdownEntry = getLastShutDownLogEntry()
        
        if (activeDriverLoginTimestamp != null && lastShutdownEntry != null) {
            // A shutdown entry older than the current login is deleted as well as deactivating, so
            // the next cycle cannot match it again.
            if (lastShutdownEntry.getTimestamp() < activeDriverLoginTimestamp) {
                logger.info("Skipping power malfunction - shutdown event (${lastShutdownEntry.getTimestamp()}) occurred before current driver login ($activeDriverLoginTimestamp)")
                storage.setPowerMalfunctionCheckInactiveThroughDeviceRestart()
                // Clear the historical shutdown log entry to prevent it from interfering with future drivers
                storage.saveValue("lastShutDownLogEntry", null)
                return
            }
        }
        
        // Check if malfunction was recently triggered (within last 24 hours)
        val oneDayInSeconds = 86400L
        // A stored time of zero or less counts as no malfunction. For example, now 200000 and last
        // 120000 differ by 80000, which is ≤ 86400, so it is recent and not re-triggered.
        val isRecentMalfunction = (
            lastPowerMalfunctionTime != null &&
            lastPowerMalfunctionTime > 0 &&
            (now - lastPowerMalfunctionTime) <= oneDayInSeconds
        )
        
        if (!isRecentMalfunction) {
            // Unlike the ECM detector, this stamps the malfunction with the current time.
            malfunction.triggerPowerMalfunction(now)
        }
    }
    
    /**
     * Gets the last saved log entry containing location (odometer) and timestamp data.
     * 
     * @return LogEntry object containing timestamp, odometer, and driver ID, or null if none exists
     */
    private fun getLastLogEntry(): LogEntry? {
        val json = Utils.GetValue("logEntry") ?: return null
        // An empty stored string is treated the same as no entry.
        if (json.isEmpty()) return null
        
        return try {
            // Only JsonSyntaxException is caught. The bad value is removed so the same parse error
            // is not logged on every run.
            getGson().fromJson(json, LogEntry::class.java)
        } catch (e: JsonSyntaxException) {
            logger.error("Failed to parse LogEntry. Clearing corrupted data.", e)
            // Clear corrupted data to prevent future parsing attempts
            storage.saveValue("logEntry", null)
            // If we can't parse it, return null
            null
        }
    }
    
    /**
     * Gets the timestamp when the device was last shut down.
     * 
     * @return Timestamp in seconds when shutdown occurred, or null if not recorded
     */
    private fun getLastPowerOffTime(): Long? =
        Utils.GetValue("lastShutdownTime")?.toLongOrNull()

    /**
     * Gets the timestamp when the device was powered on (boot completed).
     * 
     * @return Timestamp in seconds when power-on occurred, or null if not recorded
     */
    private fun getLastPowerOnTime(): Long? {
        val powerOnTimeMs = Utils.GetValue("lastPowerOnTime")?.toLongOrNull()
        // Power-on is stored in milliseconds while the other times are seconds. For example,
        // 5000123 ms becomes 5000 s, with the fraction dropped.
        return powerOnTimeMs?.let { it / 1000 } // Convert milliseconds to seconds
    }

    /**
     * Gets the last shutdown event log entry.
     * 
     * @return LogEntry object for the shutdown event, or null if none exists
     */
    private fun getLastShutDownLogEntry(): LogEntry? {
        val json = Utils.GetValue("lastShutDownLogEntry") ?: return null
        if (json.isEmpty()) return null
        
        return try {
            getGson().fromJson(json, LogEntry::class.java)
        } catch (e: JsonSyntaxException) {
            logger.error("Failed to parse last shutdown LogEntry. Clearing corrupted data.", e)
            // Clear corrupted data to prevent future parsing attempts
            storage.saveValue("lastShutDownLogEntry", null)
            // If we can't parse it, return null
            null
        }
    }

    /**
     * Gets the time from which the system was fully functional again.
     * 
     * This is the later of the device power-on time and the last ECM connection time.
     * 
     * @return The timestamp when system was last fully operational, or null if no data
     */
    private fun getPowerOnAndFullyFunctionalTime(): Long? {
        val lastDevicePowerOnTime = getLastPowerOnTime() ?: return null
        val lastECMConnectedTime = vehicleService.getLastEcmConnectedTimeInSeconds() ?: return null
        // Both times must exist, and the later one wins, since the system needs both device power
        // and an ECM connection. For example, power-on 5000 and ECM 5120 give 5120.
        return listOf(lastDevicePowerOnTime, lastECMConnectedTime).maxOrNull()
    }

    /**
     * Checks if a device restart has occurred between the last log entry and current time.
     * 
     * This method compares the timestamp of the shutdown log entry with the device power-off time
     * to determine if a restart has happened since the last data logging occurred.
     * 
     * @return true if a restart has occurred, false otherwise
     */
    private fun hasDeviceRestartedSinceLastLog(): Boolean {
        val shutDownLog = getLastShutDownLogEntry() ?: return false
        // The power-off time must fall in [shutdown entry timestamp, now). A power-off before the
        // entry belongs to an earlier cycle.
        val lastPowerOffTime = getLastPowerOffTime() ?: return false
        
        // Check if power-off time is between last log and now
        return lastPowerOffTime >= shutDownLog.getTimestamp() && 
               lastPowerOffTime < timeProvider.getCurrentTime()
    }

    /**
     * Saves the current state including timestamp, odometer reading, and driver ID.
     * 
     * This method is called while the restart check is inactive to establish a baseline
     * for detecting restarts and driving during those restart periods.
     */
    private fun saveCurrentState() {
        // The baseline is saved only when an odometer reading and an active driver exist;
        // otherwise the previous entry is kept.
        val odometer = vehicleService.getOdometerValueJustAfterConnection() ?: return
        val driver = driverService.getActiveDriver() ?: return
        
        val entry = LogEntry(
            timeProvider.getCurrentTime(),
            odometer,
            driver.getHosDriverId()
        )
        
        // This is overwritten on every inactive run, so logEntry always holds the latest reading
        // taken while inactive.
        storage.saveValue("logEntry", entry.toJson())
    }
    
    /**
     * Main execution method for detecting power compliance malfunctions through device restart.
     * 
     * This method handles the core logic for detecting when a device restart has occurred
     * and determining if driving happened during the restart period. It includes several
     * safeguards to prevent false positives:
     * 
     * 1. Validates that shutdown events occurred after current driver login to prevent static
     *    shutdown logs from previous sessions from causing false malfunctions
     * 2. Ensures the shutdown log driver ID matches the current active driver/co-driver to
     *    prevent false malfunctions when switching between drivers
     * 
     * Timing checks:
     * - 30 minutes minimum disconnection time to trigger malfunction
     * - 24 hours rest period between malfunctions
     */
    override fun execute() {
        // Check 1: Is the aggregated disconnection time under 30 minutes? If so, clear an existing malfunction
        if (malfunction.getLastPowerMalfunctionTime() != null) {
            // As in the ECM detector, clearing runs before the active check, and exactly 1800 does
            // not clear.
            val malfunctionTime = storage.getAggregatedEcmDisconnectionTimeForPowerMalfunction(timeProvider)
            if (malfunctionTime < 1800L) {
                malfunction.clearPowerMalfunction(timeProvider.getCurrentTime())
                storage.setPowerMalfunctionCheckInactiveThroughDeviceRestart()
                storage.resetLastPowerMalfunctionTime()
                return
            }
        }
        
        // Check 2: Returns here while the restart check is inactive
        if (!storage.isPowerMalfunctionCheckActiveThroughDeviceRestart()) {
            // Save state for future checks
            saveCurrentState()
            // While inactive, each run only refreshes the baseline.
            return
        }

        // Check 3: Get time ECM was connected and device set to power on
        val powerOnAndFullyFunctionalTime = getPowerOnAndFullyFunctionalTime() ?: return

        // Check 4: Determine which log entry to use for restart detection
        // Priority: shutdown entry (if exists) > regular log entry
        val lastLogEntry = getLastLogEntry()
        val lastShutDownLogEntry = getLastShutDownLogEntry()
        // The shutdown entry wins when both exist. With neither, there is nothing to measure the
        // restart from.
        val lastLogToUse = lastShutDownLogEntry ?: lastLogEntry ?: return

        // Check 5: Is there a restart between last log time and current time?
        if (!hasDeviceRestartedSinceLastLog()) {
            // The restart test reads only the shutdown entry, so when just the regular log entry
            // exists, the run stops here.
            return
        }
        logger.info("Device restart detected between last log and current time!")
        
        // Check 6: Validate that the shutdown log entry belongs to the current driver/co-driver
        val activeDriver = MySingleton.getInstance().getActiveDriver()
        val coDriver = MySingleton.getInstance().getCoDriver()
        
        // If the shutdown log's driver ID doesn't match either driver or co-driver, skip power malfunction
        if ((activeDriver == null || lastLogToUse.getDriverID() != activeDriver.getHosDriverId()) &&
            (coDriver == null || lastLogToUse.getDriverID() != coDriver.getHosDriverId())) {
            // The run skips only when the ID matches neither the driver nor the co-driver; a null
            // driver or co-driver counts as a mismatch for that slot.
            logger.info("Skipping power malfunction - shutdown log driver ID (${lastLogToUse.getDriverID()}) does not match current driver (${activeDriver?.getHosDriverId()}) or co-driver (${coDriver?.getHosDriverId()})")
            // Clear this historical shutdown log entry to prevent future false malfunctions
            logger.info("Clearing historical shutdown log entry to prevent future false malfunctions")
            storage.saveValue("lastShutDownLogEntry", null)
            storage.setPowerMalfunctionCheckInactiveThroughDeviceRestart()
            return
        }
        
        // Check 7: Carry out Power Malfunction through restart code
        val lastECMConnectedTime = vehicleService.getLastEcmConnectedTimeInSeconds() ?: run {
            logger.info("Can't get last ECM connected time")
            return
        }
        logger.info("lastECMConnectedTime: $lastECMConnectedTime and lastLogToUse.timestamp ${lastLogToUse.getTimestamp()}")

        // An ECM connection older than the log entry means the ECM has not reconnected since that
        // entry.
        if (lastECMConnectedTime < lastLogToUse.getTimestamp()) {
            logger.info("ECM Disconnected before restart, but not yet connected")
            storage.setPowerMalfunctionCheckInactiveThroughECMDisconnection()
            return
        }

        // For example, a log at 10000 and fully functional at 10900 give 900 s.
        val restartDuration: Long = powerOnAndFullyFunctionalTime - lastLogToUse.getTimestamp()
        
        // Check if driver was moving by comparing odometer values
        val odometerJustAfterThePowerOn = vehicleService.getOdometerValueJustAfterConnection() ?: return
        // A zero or negative reading ends the run with the check still active, so it is retried
        // next time.
        if (odometerJustAfterThePowerOn <= 0) {
            return
        }
        // toInt truncates, so an increase under one unit (for example 0.8) gives 0 and counts as
        // not moving.
        val odometerDiff = (odometerJustAfterThePowerOn - lastLogToUse.getOdometer()).toInt()
        if (odometerDiff > 0) {
            // Driver was moving during restart - add time to malfunction counter
            storage.addAggregatedDrivingTimeForPowerMalfunction(restartDuration)
            storage.setPowerMalfunctionCheckInactiveThroughDeviceRestart()
        } else {
            storage.setPowerMalfunctionCheckInactiveThroughDeviceRestart()
        }
        // This runs whether or not time was added, using the stored aggregate.
        checkForMalfunctions()
    }
}

package apollo.hos.malfunctions

import android.os.SystemClock

import utils.Utils

/**
 * Builds the power compliance malfunction detectors (ECM disconnection first, then device restart)
 * over the app's own services, and records when the device was last powered on
 * ("lastPowerOnTime", epoch milliseconds), which the restart detector reads.
 */
class PowerMalfunctionSetup {

    fun createCoordinator(): PowerMalfunctionCoordinator {
        Utils.SaveKey("lastPowerOnTime", (System.currentTimeMillis() - SystemClock.elapsedRealtime()).toString())
        val timeProvider = DependencyProvider.getTimeInstance()
        val storage = DependencyProvider.getStorageInstance()
        val malfunction = DependencyProvider.getMalfunctionInstance()
        val vehicleService = DependencyProvider.getVehicleInstance()
        val driverService = DependencyProvider.getDriverInstance()
        val logger = DependencyProvider.getLoggerInstance()
        return PowerMalfunctionCoordinator(
            listOf(
                PowerMalfunctionThroughECMDisconnection(malfunction, driverService, vehicleService, timeProvider, storage, logger),
                PowerMalfunctionThroughRestart(timeProvider, storage, vehicleService, driverService, malfunction, logger)
            )
        )
    }
}

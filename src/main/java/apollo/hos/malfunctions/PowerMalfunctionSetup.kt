package apollo.hos.malfunctions

/**
 * Builds the power compliance malfunction detectors (ECM disconnection first, then device restart)
 * over the app's own services.
 */
class PowerMalfunctionSetup {

    fun createCoordinator(): PowerMalfunctionCoordinator {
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

package apollo.hos.malfunctions

/**
 * Holds the one EcmDisconnectionHandler of the app, so the ECM data path and the event logic
 * share its timers.
 */
object EcmDisconnectionHandlerProvider {
    private var handler: EcmDisconnectionHandler? = null

    @Synchronized
    fun getInstance(): EcmDisconnectionHandler {
        return handler ?: EcmDisconnectionHandler(
            DependencyProvider.getStorageInstance(),
            DependencyProvider.getMalfunctionInstance(),
            DependencyProvider.getDiagnosticInstance(),
            DependencyProvider.getHandlerInstance(),
            DependencyProvider.getTimeInstance(),
            DependencyProvider.getBroadcasterInstance()
        ).also { handler = it }
    }
}

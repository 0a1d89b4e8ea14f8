package apollo.hos.malfunctions.interfaces

/** Tells the screens whether the ECM link is up. */
interface Broadcaster {
    fun broadcastEcmConnectionState(isConnected: Boolean)
}

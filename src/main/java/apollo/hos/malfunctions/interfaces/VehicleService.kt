package apollo.hos.malfunctions.interfaces

/** ECM readings kept around connection changes. Times are epoch seconds. */
interface VehicleService {
    fun getOdometerValueJustAfterConnection(): Double?
    fun getOdometerValueJustBeforeDisconnection(): Double?
    fun getLastEcmDisconnectedTimeInSeconds(): Long?
    fun getLastEcmConnectedTimeInSeconds(): Long?
}

package apollo.hos.malfunctions.interfaces

/**
 * Key/value store of the malfunction state, with the disconnection time aggregated over the last
 * 24 hours for the power and the engine synchronisation malfunctions (seconds).
 */
interface StorageService {
    fun getValue(key: String): String?
    fun saveValue(key: String, value: String?)
    fun removeValue(key: String)

    fun addAggregatedDrivingTimeForPowerMalfunction(duration: Long)
    fun getAggregatedEcmDisconnectionTimeForPowerMalfunction(timeProvider: TimeProvider): Long
    fun resetLastPowerMalfunctionTime()

    fun addAggregatedDrivingTimeForEngineSyncMalfunction(duration: Long)
    fun getAggregatedEcmDisconnectionTimeForEngineSyncMalfunction(timeProvider: TimeProvider): Long
    fun clearAggregatedECMDisconnectionForEngineSynMalfunction()

    fun isPowerMalfunctionCheckActiveThroughECMDisconnection(): Boolean
    fun setPowerMalfunctionCheckInactiveThroughECMDisconnection()
    fun isPowerMalfunctionCheckActiveThroughDeviceRestart(): Boolean
    fun setPowerMalfunctionCheckInactiveThroughDeviceRestart()
}

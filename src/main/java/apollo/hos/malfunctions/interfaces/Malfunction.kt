package apollo.hos.malfunctions.interfaces

/** ELD malfunctions (power compliance, positioning, engine synchronisation). Times are epoch seconds. */
interface Malfunction {
    fun getLastPowerMalfunctionTime(): Long?
    fun triggerPowerMalfunction(time: Long)
    fun clearPowerMalfunction(time: Long)
    fun triggerPositioningMalfunction(time: Long)
    fun clearPositioningMalfunction(time: Long)
    fun triggerEngineSynchronisationMalfunction(time: Long)
    fun clearEngineSynchronisationMalfunction(time: Long)
}

package apollo.hos.diagnostics

/**
 * Power data and engine synchronisation diagnostics (ELD data diagnostic events). Times are epoch
 * seconds. DiagnosticsImpl records them as events.
 */
interface Diagnostics {
    fun triggerPowerDiagnostic(time: Long)
    fun clearPowerDiagnostic(time: Long)
    fun triggerEngineSynchronisationDiagnostic(time: Long)
    fun clearEngineSynchronisationDiagnostic(time: Long)
    fun isPowerDiagnosticActive(): Boolean
    fun isEngineSynchronisationDiagnosticActive(): Boolean
    fun isPowerCompliant(): Boolean
    fun isPowerNonCompliant(): Boolean
}

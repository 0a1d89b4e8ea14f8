package apollo.hos.malfunctions

import apollo.hos.diagnostics.Diagnostics

/**
 * Watches RPM against speed. Engine data that says the vehicle moves (speed above 0) while the
 * engine reports 0 RPM is not synchronised: after CONSECUTIVE_SAMPLES such readings in a row the
 * engine synchronisation diagnostic is triggered. After as many consistent readings in a row an
 * active diagnostic is cleared. Timestamps passed on are epoch seconds.
 */
class ConsecutiveEngineSyncChecker(
    private val diagnostics: Diagnostics,
    private val onTrigger: (Long) -> Unit,
    private val onClear: (Long) -> Unit
) {
    private var lastSpeed = 0
    private var invalidCount = 0
    private var validCount = 0

    fun onSpeed(speed: Int) {
        lastSpeed = speed
    }

    fun onRpm(rpm: Int, timestampMillis: Long) {
        val timestamp = timestampMillis / 1000
        if (lastSpeed > 0 && rpm == 0) {
            validCount = 0
            invalidCount++
            if (invalidCount >= CONSECUTIVE_SAMPLES && !diagnostics.isEngineSynchronisationDiagnosticActive()) {
                onTrigger(timestamp)
                invalidCount = 0
            }
        } else {
            invalidCount = 0
            validCount++
            if (validCount >= CONSECUTIVE_SAMPLES && diagnostics.isEngineSynchronisationDiagnosticActive()) {
                onClear(timestamp)
                validCount = 0
            }
        }
    }

    companion object {
        private const val CONSECUTIVE_SAMPLES = 3
    }
}

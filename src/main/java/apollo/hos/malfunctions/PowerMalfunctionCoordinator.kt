package apollo.hos.malfunctions

import services.ApolloLogger

/**
 * Runs the power compliance malfunction detectors one after the other. A detector that throws is
 * logged and does not stop the others.
 */
class PowerMalfunctionCoordinator(private val detectors: List<PowerMalfunctionDetectorBase>) {

    fun executeChecks() {
        for (detector in detectors) {
            try {
                detector.execute()
            } catch (e: Exception) {
                ApolloLogger.getInstance().e("PowerMalfunctionCoordinator", "Exception in ${detector.javaClass.simpleName}", e)
            }
        }
    }
}

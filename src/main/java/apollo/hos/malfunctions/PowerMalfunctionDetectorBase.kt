package apollo.hos.malfunctions

/**
 * A power compliance malfunction detector. PowerMalfunctionCoordinator runs every detector in turn.
 */
abstract class PowerMalfunctionDetectorBase {
    abstract fun execute()
}

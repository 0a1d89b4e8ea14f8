package apollo.hos.malfunctions.interfaces

/** Source of the current time in epoch seconds. */
interface TimeProvider {
    fun getCurrentTime(): Long
}

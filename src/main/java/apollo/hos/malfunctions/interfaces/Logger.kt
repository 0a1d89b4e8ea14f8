package apollo.hos.malfunctions.interfaces

/** Log sink for the malfunction detectors. */
interface Logger {
    fun info(message: String)
    fun error(message: String, throwable: Throwable)
}

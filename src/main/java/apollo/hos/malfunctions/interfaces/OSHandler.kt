package apollo.hos.malfunctions.interfaces

/** Delayed execution of runnables (an Android Handler in the app). */
interface OSHandler {
    fun postDelayed(runnable: Runnable, delayMillis: Long): Boolean
    fun removeCallbacks(runnable: Runnable)
}

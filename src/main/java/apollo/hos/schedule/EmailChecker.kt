package apollo.hos.schedule

/**
 * Tells how long ago the scheduled ELD data email was sent, and records a new send.
 */
class EmailChecker(private val storage: SharedPrefsEmailStorage) {

    /**
     * Seconds since the last scheduled email; since the epoch when none was ever sent, so the
     * first check always finds it due.
     */
    fun lastExportTimeStamp(): Long = now() - storage.getLastEmailTimestamp()

    fun saveEmailTimestamp() {
        storage.saveLastEmailTimestamp(now())
    }

    private fun now(): Long = System.currentTimeMillis() / 1000
}

package apollo.hos.schedule

import android.content.Context

/**
 * Keeps the time (epoch seconds) the scheduled ELD data email was last sent, in the app's
 * preferences, so it survives restarts.
 */
class SharedPrefsEmailStorage(context: Context) {

    private val preferences = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** 0 when no email was ever sent. */
    fun getLastEmailTimestamp(): Long = preferences.getLong(KEY_LAST_EMAIL_TIMESTAMP, 0L)

    fun saveLastEmailTimestamp(timestamp: Long) {
        preferences.edit().putLong(KEY_LAST_EMAIL_TIMESTAMP, timestamp).apply()
    }

    private companion object {
        const val PREFERENCES_NAME = "scheduled_email"
        const val KEY_LAST_EMAIL_TIMESTAMP = "lastEmailTimestamp"
    }
}

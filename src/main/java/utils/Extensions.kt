package utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import modelClasses.UnidentifiedLog

import services.ApolloLogger

/** Dates are written and read in ISO 8601 form, e.g. 2024-05-01T13:45:10.250-05:00. */
private val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create()

/** Log tag of any object: its class's simple name. */
val Any.TAG: String
    @JvmName("tagOf")
    get() = javaClass.simpleName

/** Log tag of the given object, as TAG. */
fun getTAG(any: Any): String = any.TAG

fun getGson(): Gson = gson

fun Any.toJson(): String = gson.toJson(this)

/** Logs the ECM disconnection time summed over the last 24 hours, for the named check. */
fun logDisconnectionDurationInLast24Hrs(totalDisconnectionSeconds: Long, source: String) {
    val hours = totalDisconnectionSeconds / 3600
    val minutes = (totalDisconnectionSeconds % 3600) / 60
    val seconds = totalDisconnectionSeconds % 60
    ApolloLogger.getInstance().i(
        "Extensions",
        "$source: ECM disconnected ${hours}h ${minutes}m ${seconds}s in the last 24 hours",
        "POWER_MALFUNCTION_TRACKER"
    )
}

/**
 * The unidentified driving records that fall in the period the driver must be shown at login:
 * the current 24 hours and the 7 days before them.
 */
fun filterListWithOnlyLegallyRequiredData(logs: List<UnidentifiedLog>): List<UnidentifiedLog> {
    val oldestSeconds = System.currentTimeMillis() / 1000 - 8L * 24 * 3600
    return logs.filter { log ->
        val drivingEvent = log.drivingEvent
        drivingEvent != null && drivingEvent.timestamp >= oldestSeconds
    }
}

/** True when any unidentified driving record falls in that period. */
fun hasLegallyRequiredUnidentifiedDrivingEvents(logs: List<UnidentifiedLog>): Boolean =
    filterListWithOnlyLegallyRequiredData(logs).isNotEmpty()

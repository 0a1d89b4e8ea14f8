/*
 * Exposes one lazily built instance of each malfunction and diagnostic interface, created on the
 * first call of its getter. The storage instance is shared: the malfunction implementation, the
 * ECM state broadcaster and the vehicle service all read and write the same stored keys through
 * it. The broadcaster also stamps times with the shared time provider. Times from the time
 * provider and in the stored keys are epoch seconds. The broadcaster keeps the last ECM state in
 * memory, so only its one instance sees each change.
 */
package apollo.hos.malfunctions

import android.content.Intent
import android.os.Handler
import android.os.Looper

import apollo.hos.diagnostics.Diagnostics
import apollo.hos.diagnostics.DiagnosticsImpl
import apollo.hos.malfunctions.interfaces.Broadcaster
import apollo.hos.malfunctions.interfaces.DriverService
import apollo.hos.malfunctions.interfaces.Logger
import apollo.hos.malfunctions.interfaces.Malfunction
import apollo.hos.malfunctions.interfaces.OSHandler
import apollo.hos.malfunctions.interfaces.StorageService
import apollo.hos.malfunctions.interfaces.TimeProvider
import apollo.hos.malfunctions.interfaces.VehicleService

import ecm.data.ECMDoubleValue

import modelClasses.Driver

import org.json.JSONArray
import org.json.JSONObject

import services.ApolloLogger

import utils.MyApplication
import utils.MySingleton
import utils.Utils

/**
 * Builds the real implementations of the malfunction and diagnostic interfaces over the app:
 * stored keys (Utils.GetValue/SaveKey), the main-thread Handler, broadcasts, MySingleton and
 * ApolloLogger. Each one is created once.
 */
object DependencyProvider {
    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls still build a single
     * instance.
     */
    private val time: TimeProvider by lazy { SystemTimeProvider() }
    private val storage: StorageService by lazy { KeyStorageService() }
    private val diagnostics: Diagnostics by lazy { DiagnosticsImpl() }
    /**
     * Takes the shared storage instance, which is built first if needed.
     */
    private val malfunction: Malfunction by lazy { MalfunctionImpl(storage) }
    private val osHandler: OSHandler by lazy { MainLooperHandler() }
    private val broadcaster: Broadcaster by lazy { EcmStateBroadcaster(storage, time) }
    private val vehicle: VehicleService by lazy { StoredVehicleService(storage) }
    private val driver: DriverService by lazy { SingletonDriverService() }
    private val logger: Logger by lazy { ApolloLoggerAdapter() }

    fun getTimeInstance(): TimeProvider = time
    fun getStorageInstance(): StorageService = storage
    fun getDiagnosticInstance(): Diagnostics = diagnostics
    fun getMalfunctionInstance(): Malfunction = malfunction
    fun getHandlerInstance(): OSHandler = osHandler
    fun getBroadcasterInstance(): Broadcaster = broadcaster
    fun getVehicleInstance(): VehicleService = vehicle
    fun getDriverInstance(): DriverService = driver
    fun getLoggerInstance(): Logger = logger
}

private class SystemTimeProvider : TimeProvider {
    /**
     * Milliseconds divided by 1000, truncated to whole seconds.
     */
    override fun getCurrentTime(): Long = System.currentTimeMillis() / 1000
}

/**
 * Values live in the app's stored keys; an empty value counts as missing. The aggregated
 * disconnection times are kept as a JSON list of {t: end time, d: duration} entries and only the
 * entries of the last 24 hours are summed (older ones are dropped).
 */
private class KeyStorageService : StorageService {

    override fun getValue(key: String): String? {
        val value = Utils.GetValue(key)
        return if (value.isNullOrEmpty()) null else value
    }

    override fun saveValue(key: String, value: String?) {
        // Null is stored as empty, so it reads back as null through getValue; removeValue works
        // the same way.
        Utils.SaveKey(key, value ?: "")
    }

    override fun removeValue(key: String) {
        Utils.SaveKey(key, "")
    }

    private fun addEntry(key: String, duration: Long) {
        // Zero or negative durations are not recorded.
        if (duration <= 0) return
        val entries = readEntries(key)
        // The end time comes from the system clock directly, not from a TimeProvider, while
        // sumLast24Hours measures age with the one it is given.
        entries.put(JSONObject().put("t", System.currentTimeMillis() / 1000).put("d", duration))
        // The whole list is rewritten each time.
        saveValue(key, entries.toString())
    }

    private fun sumLast24Hours(key: String, timeProvider: TimeProvider): Long {
        val now = timeProvider.getCurrentTime()
        val entries = readEntries(key)
        val kept = JSONArray()
        var total = 0L
        for (i in 0 until entries.length()) {
            val entry = entries.getJSONObject(i)
            // An entry exactly 86400 seconds old is still kept; for example, with now at 100000,
            // an entry at 20000 (80000 old) is summed and one at 10000 (90000 old) is dropped.
            if (now - entry.getLong("t") <= DAY_SECONDS) {
                total += entry.getLong("d")
                kept.put(entry)
            }
        }
        // Writes back only when something was dropped.
        if (kept.length() != entries.length()) {
            saveValue(key, kept.toString())
        }
        return total
    }

    /**
     * A missing value or one that is not a JSON array reads as an empty list, and the next
     * addEntry then replaces it.
     */
    private fun readEntries(key: String): JSONArray {
        val json = getValue(key) ?: return JSONArray()
        return try {
            JSONArray(json)
        } catch (e: Exception) {
            JSONArray()
        }
    }

    override fun addAggregatedDrivingTimeForPowerMalfunction(duration: Long) =
        addEntry(POWER_AGGREGATE, duration)

    override fun getAggregatedEcmDisconnectionTimeForPowerMalfunction(timeProvider: TimeProvider): Long =
        sumLast24Hours(POWER_AGGREGATE, timeProvider)

    /**
     * Emptying the key makes it read as missing.
     */
    override fun resetLastPowerMalfunctionTime() = removeValue("lastPowerMalfunctionTime")

    override fun addAggregatedDrivingTimeForEngineSyncMalfunction(duration: Long) =
        addEntry(ENGINE_SYNC_AGGREGATE, duration)

    override fun getAggregatedEcmDisconnectionTimeForEngineSyncMalfunction(timeProvider: TimeProvider): Long =
        sumLast24Hours(ENGINE_SYNC_AGGREGATE, timeProvider)

    override fun clearAggregatedECMDisconnectionForEngineSynMalfunction() = removeValue(ENGINE_SYNC_AGGREGATE)

    // EcmDisconnectionHandler sets "isMalfunctionCheckActive" when the ECM is back after a
    // disconnection; the ECM disconnection detector then runs once and sets it inactive.
    override fun isPowerMalfunctionCheckActiveThroughECMDisconnection(): Boolean =
        getValue("isMalfunctionCheckActive") == "true"

    /**
     * Any value other than "true", a missing one included, reads as inactive.
     */
    override fun setPowerMalfunctionCheckInactiveThroughECMDisconnection() =
        saveValue("isMalfunctionCheckActive", "false")

    override fun isPowerMalfunctionCheckActiveThroughDeviceRestart(): Boolean =
        getValue("isRestartMalfunctionCheckActive") == "true"

    override fun setPowerMalfunctionCheckInactiveThroughDeviceRestart() =
        saveValue("isRestartMalfunctionCheckActive", "false")

    companion object {
        private const val DAY_SECONDS = 86400L
        private const val POWER_AGGREGATE = "aggregatedDisconnectionForPowerMalfunction"
        private const val ENGINE_SYNC_AGGREGATE = "aggregatedDisconnectionForEngineSyncMalfunction"
    }
}

private class MainLooperHandler : OSHandler {
    /**
     * Runnables run on the main thread whatever thread posts them.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Returns Handler.postDelayed's result, which is false when the main looper is quitting.
     */
    override fun postDelayed(runnable: Runnable, delayMillis: Long): Boolean = handler.postDelayed(runnable, delayMillis)

    override fun removeCallbacks(runnable: Runnable) = handler.removeCallbacks(runnable)
}

/**
 * Sends the ECM state the way the screens listen for it, and records when the ECM came back
 * ("lastECMConnectedTime", epoch seconds) on each change from disconnected to connected.
 */
private class EcmStateBroadcaster(private val storage: StorageService, private val time: TimeProvider) : Broadcaster {
    /**
     * Null until the first broadcast, so a first connected state counts as a change and saves the
     * time.
     */
    private var lastState: Boolean? = null

    override fun broadcastEcmConnectionState(isConnected: Boolean) {
        // For states false, true, true the time is saved on the second call only.
        if (isConnected && lastState != true) {
            storage.saveValue("lastECMConnectedTime", time.getCurrentTime().toString())
        }
        // Updated before the context check, so the tracking and the saved time hold even when no
        // broadcast can be sent.
        lastState = isConnected
        val context = MyApplication.GetAppContext() ?: return
        val intent = Intent("actionBluetoothECMConnectionStateChanged")
        // Limits delivery to receivers in this app's package.
        intent.setPackage(context.packageName)
        intent.putExtra("connectionType", "ecmConnection")
        intent.putExtra("ecmConnection", isConnected)
        context.sendBroadcast(intent)
    }
}

/** Odometer snapshots saved by ECMDataManager and EcmDisconnectionHandler, and the link times. */
private class StoredVehicleService(private val storage: StorageService) : VehicleService {
    // The snapshots are ECMDoubleValue JSON (ECMDoubleValue.toString).
    override fun getOdometerValueJustAfterConnection(): Double? =
        storage.getValue("odometerSnapshotJustAfterConnection")?.let { ECMDoubleValue.fromJson(it)?.value }

    /**
     * Null when no snapshot is stored or fromJson returns null.
     */
    override fun getOdometerValueJustBeforeDisconnection(): Double? =
        storage.getValue("odometerSnapshotJustBeforeDisconnection")?.let { ECMDoubleValue.fromJson(it)?.value }

    /**
     * A stored value that is not a whole number reads as null.
     */
    override fun getLastEcmDisconnectedTimeInSeconds(): Long? =
        storage.getValue("lastECMDisconnectedTime")?.toLongOrNull()

    override fun getLastEcmConnectedTimeInSeconds(): Long? =
        storage.getValue("lastECMConnectedTime")?.toLongOrNull()
}

private class SingletonDriverService : DriverService {
    /**
     * Null while no driver is active.
     */
    override fun getActiveDriver(): Driver? = MySingleton.getInstance().getActiveDriver()
}

private class ApolloLoggerAdapter : Logger {
    /**
     * Both levels log under the tag PowerMalfunction.
     */
    override fun info(message: String) {
        ApolloLogger.getInstance().i("PowerMalfunction", message)
    }

    override fun error(message: String, throwable: Throwable) {
        ApolloLogger.getInstance().e("PowerMalfunction", message, throwable)
    }
}

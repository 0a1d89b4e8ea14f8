/*
 * Records the power-data and engine-synchronisation diagnostics as HOS events, and reports whether
 * the device currently meets the power conditions. Each of the four record methods follows the
 * same path. It reads the driver, co-driver, client, mobile id, odometer and engine hours from
 * shared singletons and utilities, sends a status broadcast, and fills a fresh Event. It then
 * assigns a sequence id, stores the event, and queues it for transfer only when storing returns a
 * positive result. The power pair also passes the event to EventBL.CheckDiagnosticForEvent before
 * sequencing, while the engine-sync pair skips that step. The active-state queries delegate to
 * EventBL, and the compliance checks sample RPM, battery, storage and GPS at call time.
 */
package apollo.hos.diagnostics

import bussinessLogic.EventBL

import com.google.gson.Gson

import ecm.data.ECMDoubleValue

import java.util.Calendar

import modelClasses.Driver
import modelClasses.HosClient
import modelClasses.event.Event
import modelClasses.event.EventCode
import modelClasses.event.EventOrigin
import modelClasses.event.EventStatus
import modelClasses.event.EventType

import services.ApolloLogger
import services.BluetoothService

import utils.Core
import utils.TAG
import utils.MySingleton
import utils.StatusBroadcastUtils
import utils.Utils

class DiagnosticsImpl : Diagnostics {

    /**
     * Builds and stores a diagnostic-logged event with diagnostic code "1"; the time argument
     * becomes the event timestamp unchanged. The driver and other context values are read once
     * into locals, so every field of this one event comes from the same snapshot even if the
     * singleton changes mid-call.
     */
    override fun triggerPowerDiagnostic(time: Long) {
        ApolloLogger.getInstance().i(TAG, "Power Diagnostic triggered at: $time", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER")
        val event = Event()
        val driver: Driver? = activeDriver
        val client: HosClient? = hosAppClient
        val mobileId = deviceMobileId
        val coDriver = currentCoDriver
        val odometer: Double = lastReadOdometer
        val engHours: Double = Utils.GetElapsedEngineHours()
        // Uses the active driver's client id, falls back to the app client's, and uses 0 when
        // neither exists.
        val clientId: Int = getHosClientId(driver, client)

        // The broadcast goes out before the event is built or stored, so listeners see the state
        // change even if AddEvent later returns a non-positive result.
        StatusBroadcastUtils.sendDiagnosticBroadcast("powerDataDiagnostic", true)

        event.apply {
            this.mobileId = mobileId
            hosClientId = clientId
            this.timestamp = time
            // With no active driver, the driver id, rule set and jurisdiction all fall back to 0;
            // the co-driver id falls back to 0 on its own.
            hosDriverId = driver?.hosDriverId ?: 0
            hosCoDriverId = coDriver?.hosDriverId ?: 0
            hosRuleSetId = driver?.ruleSet ?: 0
            jurisdictionCode = driver?.jurisdictionCode ?: 0
            // This receives the same event object mid-fill, so if it writes a field that is also
            // assigned further down this block, the later assignment wins.
            EventBL.SetVehicleProfileInfo(event, true)
            // No position is recorded: location strings are empty and the distance is zero.
            city = ""
            state = ""
            latitude = ""
            longitude = ""
            distanceLastCoordinates = 0
            vehicleMiles = odometer
            elapsedEngineHours = engHours
            type = Core.HeaderType.EVENT.ordinal
            oldDriverStatus = ""
            newDriverStatus = "DIAG"
            verifiedTime = 0L
            clientData0 = 0
            clientData1 = 0
            eventStatus = EventStatus.ACTIVE.ordinal
            eventOrigin = EventOrigin.AUTOMATICALLY_RECORDED.ordinal
            eventType = EventType.DIAGNOSTIC.ordinal
            eventCode = EventCode.DIAGNOSTIC_LOGGED.code
            driverLocationDesc = ""
            drivenMiles = 0.0
            // Identifies which diagnostic this is; the logged and cleared events for power both
            // carry "1" and differ only in eventCode.
            malFunctionDiagnosticCode = "1"
            // The check value is computed from the event as filled up to here. Exemption and
            // eventSequenceId are assigned afterwards, and any field moved below this line would
            // no longer be covered by it.
            dataCheckValue = Utils.CalculateDataCheckValue(event, driver)
            exemption = Utils.getDriverExemption(driver)
        }

        ApolloLogger.getInstance().d(TAG, "EventBL.CheckDiagnosticForEvent called 1 Event : ${Gson().toJson(event)}")
        // Receives the fully built event and both drivers before a sequence id is assigned; the
        // engine-sync methods do not make this call.
        EventBL.CheckDiagnosticForEvent(event, driver, coDriver)
        event.eventSequenceId = EventBL.GetEventSequenceId(mobileId)
        event.apply {
            // A result of zero or less from AddEvent means nothing is queued for transfer.
            if (EventBL.AddEvent(event) > 0) {
                EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal)
            }
        }
    }

    /**
     * Same steps as triggerPowerDiagnostic, but the broadcast flag is false and the event code is
     * DIAGNOSTIC_CLEARED.
     */
    override fun clearPowerDiagnostic(time: Long) {
        ApolloLogger.getInstance().i(TAG, "Power Diagnostic cleared at: $time", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER")
        val event = Event()
        val driver: Driver? = activeDriver
        val client: HosClient? = hosAppClient
        val mobileId = deviceMobileId
        val coDriver = currentCoDriver
        val odometer: Double = lastReadOdometer
        val engHours: Double = Utils.GetElapsedEngineHours()
        val clientId: Int = getHosClientId(driver, client)

        StatusBroadcastUtils.sendDiagnosticBroadcast("powerDataDiagnostic", false)

        event.apply {
            this.mobileId = mobileId
            hosClientId = clientId
            this.timestamp = time
            hosDriverId = driver?.hosDriverId ?: 0
            hosCoDriverId = coDriver?.hosDriverId ?: 0
            hosRuleSetId = driver?.ruleSet ?: 0
            jurisdictionCode = driver?.jurisdictionCode ?: 0
            EventBL.SetVehicleProfileInfo(event, true)
            city = ""
            state = ""
            latitude = ""
            longitude = ""
            distanceLastCoordinates = 0
            vehicleMiles = odometer
            elapsedEngineHours = engHours
            type = Core.HeaderType.EVENT.ordinal
            oldDriverStatus = ""
            newDriverStatus = "DIAG"
            verifiedTime = 0L
            clientData0 = 0
            clientData1 = 0
            eventStatus = EventStatus.ACTIVE.ordinal
            eventOrigin = EventOrigin.AUTOMATICALLY_RECORDED.ordinal
            eventType = EventType.DIAGNOSTIC.ordinal
            // This is the only event field that differs from the trigger path; the shared
            // diagnostic code "1" ties the clear event to the power diagnostic.
            eventCode = EventCode.DIAGNOSTIC_CLEARED.code
            driverLocationDesc = ""
            drivenMiles = 0.0
            malFunctionDiagnosticCode = "1"
            dataCheckValue = Utils.CalculateDataCheckValue(event, driver)
            exemption = Utils.getDriverExemption(driver)
        }

        ApolloLogger.getInstance().d(TAG, "EventBL.CheckDiagnosticForEvent called 2 Event : ${Gson().toJson(event)}")
        EventBL.CheckDiagnosticForEvent(event, driver, coDriver)
        event.eventSequenceId = EventBL.GetEventSequenceId(mobileId)
        event.apply {
            if (EventBL.AddEvent(event) > 0) {
                EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal)
            }
        }
    }

    /**
     * Same construction as the power trigger, except it uses diagnostic code "2" and stores the
     * event without calling EventBL.CheckDiagnosticForEvent.
     */
    override fun triggerEngineSynchronisationDiagnostic(time: Long) {
        ApolloLogger.getInstance().i(TAG, "Engine Synchronisation Diagnostic triggered at: $time", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER")
        val event = Event()
        val driver: Driver? = activeDriver
        val client: HosClient? = hosAppClient
        val mobileId = deviceMobileId
        val timestamp = time
        val coDriver = currentCoDriver
        val odometer: Double = lastReadOdometer
        val engHours: Double = Utils.GetElapsedEngineHours()
        val clientId: Int = getHosClientId(driver, client)

        StatusBroadcastUtils.sendDiagnosticBroadcast("engineSynchronizationDataDiagnostic", true)

        event.apply {
            this.mobileId = mobileId
            hosClientId = clientId
            this.timestamp = timestamp
            hosDriverId = driver?.hosDriverId ?: 0
            hosCoDriverId = coDriver?.hosDriverId ?: 0
            hosRuleSetId = driver?.ruleSet ?: 0
            jurisdictionCode = driver?.jurisdictionCode ?: 0
            EventBL.SetVehicleProfileInfo(event, true)
            city = ""
            state = ""
            latitude = ""
            longitude = ""
            distanceLastCoordinates = 0
            vehicleMiles = odometer
            elapsedEngineHours = engHours
            type = Core.HeaderType.EVENT.ordinal
            oldDriverStatus = ""
            newDriverStatus = "DIAG"
            verifiedTime = 0L
            clientData0 = 0
            clientData1 = 0
            eventStatus = EventStatus.ACTIVE.ordinal
            eventOrigin = EventOrigin.AUTOMATICALLY_RECORDED.ordinal
            eventType = EventType.DIAGNOSTIC.ordinal
            eventCode = EventCode.DIAGNOSTIC_LOGGED.code
            driverLocationDesc = ""
            drivenMiles = 0.0
            // "2" marks engine synchronisation; the matching clear event uses the same code.
            malFunctionDiagnosticCode = "2"
            dataCheckValue = Utils.CalculateDataCheckValue(event, driver)
            exemption = Utils.getDriverExemption(driver)
        }

        // The sequence id is assigned after dataCheckValue, so it is not part of that computed
        // value.
        event.eventSequenceId = EventBL.GetEventSequenceId(mobileId)
        event.apply {
            if (EventBL.AddEvent(event) > 0) {
                EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal)
            }
        }
    }

    /**
     * Mirrors triggerEngineSynchronisationDiagnostic with a false broadcast flag and
     * DIAGNOSTIC_CLEARED as the event code.
     */
    override fun clearEngineSynchronisationDiagnostic(time: Long) {
        ApolloLogger.getInstance().i(TAG, "Engine Synchronisation Diagnostic cleared at: $time", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER")
        val event = Event()
        val driver: Driver? = activeDriver
        val client: HosClient? = hosAppClient
        val mobileId = deviceMobileId
        val coDriver = currentCoDriver
        val odometer: Double = lastReadOdometer
        val engHours: Double = Utils.GetElapsedEngineHours()
        val clientId: Int = getHosClientId(driver, client)

        StatusBroadcastUtils.sendDiagnosticBroadcast("engineSynchronizationDataDiagnostic", false)

        event.apply {
            this.mobileId = mobileId
            hosClientId = clientId
            this.timestamp = time
            hosDriverId = driver?.hosDriverId ?: 0
            hosCoDriverId = coDriver?.hosDriverId ?: 0
            hosRuleSetId = driver?.ruleSet ?: 0
            jurisdictionCode = driver?.jurisdictionCode ?: 0
            EventBL.SetVehicleProfileInfo(event, true)
            city = ""
            state = ""
            latitude = ""
            longitude = ""
            distanceLastCoordinates = 0
            vehicleMiles = odometer
            elapsedEngineHours = engHours
            type = Core.HeaderType.EVENT.ordinal
            oldDriverStatus = ""
            newDriverStatus = "DIAG"
            verifiedTime = 0L
            clientData0 = 0
            clientData1 = 0
            eventStatus = EventStatus.ACTIVE.ordinal
            eventOrigin = EventOrigin.AUTOMATICALLY_RECORDED.ordinal
            eventType = EventType.DIAGNOSTIC.ordinal
            eventCode = EventCode.DIAGNOSTIC_CLEARED.code
            driverLocationDesc = ""
            drivenMiles = 0.0
            malFunctionDiagnosticCode = "2"
            dataCheckValue = Utils.CalculateDataCheckValue(event, driver)
            exemption = Utils.getDriverExemption(driver)
        }

        event.eventSequenceId = EventBL.GetEventSequenceId(mobileId)
        event.apply {
            if (EventBL.AddEvent(event) > 0) {
                EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal)
            }
        }
    }

    /**
     * Keeps no local state; every call asks EventBL, so the answer reflects whatever events it
     * currently holds.
     */
    override fun isPowerDiagnosticActive(): Boolean {
        return EventBL.isDiagnosticActive(Core.DiagnosticCode.POWER)
    }

    override fun isEngineSynchronisationDiagnosticActive(): Boolean {
        return EventBL.isDiagnosticActive(Core.DiagnosticCode.ENGINE_SYNC)
    }

    /**
     * All five conditions must hold, and evaluation stops at the first failure, so a missing RPM
     * reading returns false without sampling the battery, storage or GPS.
     */
    override fun isPowerCompliant(): Boolean {
        val rpmVal: ECMDoubleValue? = BluetoothService.getLastRPMValue()
        val rpmTimestamp = rpmVal?.timestamp
        // The last RPM reading must be less than a minute old
        return rpmTimestamp != null
                && (currentTimestamp - (rpmTimestamp.time / 1000) < 60)
                && Utils.BatteryLevel() > 15
                && Utils.StorageAvailable() > 512000L
                && Utils.IsGPSProviderEnabled()
    }

    /**
     * This is not the negation of isPowerCompliant because it ignores RPM. With battery at 16,
     * enough storage, GPS on and a stale RPM reading, both methods return false; with battery at
     * 15, this returns true.
     */
    override fun isPowerNonCompliant(): Boolean {
        return Utils.BatteryLevel() <= 15
                || Utils.StorageAvailable() <= 512000L
                || !Utils.IsGPSProviderEnabled()
    }

    /**
     * The driver's client id takes precedence even when an app client is also present.
     */
    private fun getHosClientId(activeDriver: Driver?, hosAppClient: HosClient?): Int {
        return if (activeDriver != null) {
            activeDriver.hosClientId
        } else if (hosAppClient != null) {
            hosAppClient.hosClientId
        } else {
            0
        }
    }

    /**
     * Each of these getters reads the singleton on every access rather than caching, which is why
     * the record methods copy the values into locals first.
     */
    private val currentCoDriver: Driver?
        get() = MySingleton.getInstance().coDriver

    private val activeDriver: Driver?
        get() = MySingleton.getInstance().activeDriver

    private val hosAppClient: HosClient?
        get() = MySingleton.getInstance().hosAppClient

    private val deviceMobileId: String
        get() = MySingleton.getInstance().mobileId

    /**
     * Whatever numeric type GetLastReadOdometer returns is widened to Double to match
     * vehicleMiles.
     */
    private val lastReadOdometer: Double
        get() = Utils.GetLastReadOdometer().toDouble()

    // Current time in seconds
    private val currentTimestamp: Long
        get() = Calendar.getInstance().time.time / 1000

}

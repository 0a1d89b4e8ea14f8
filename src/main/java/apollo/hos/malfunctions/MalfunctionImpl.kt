/*
 * Records compliance malfunctions (power, positioning and engine synchronisation) as diagnostic
 * events, each with a trigger and a clear method. Each method reads the active driver, co-driver,
 * client and mobile id from MySingleton, then builds an Event with blank location, the last
 * odometer reading and elapsed engine hours. It sends a status broadcast and stores the event
 * through EventBL, queueing it for transfer only when the insert returns a positive id.
 * StorageService holds the state shared between calls: active flags and last trigger times, which
 * getLastPowerMalfunctionTime reads back.
 */
package apollo.hos.malfunctions

import apollo.hos.malfunctions.interfaces.Malfunction
import apollo.hos.malfunctions.interfaces.StorageService

import bussinessLogic.EventBL

import com.google.gson.Gson

import modelClasses.event.Event
import modelClasses.event.EventCode
import modelClasses.event.EventOrigin
import modelClasses.event.EventStatus
import modelClasses.event.EventType

import services.ApolloLogger

import utils.Core
import utils.MySingleton
import utils.StatusBroadcastUtils
import utils.Utils
import utils.TAG

/**
 * The injected StorageService is the only per-instance state; everything else comes from
 * process-wide singletons and static helpers, so two instances sharing one storage see the same
 * flags.
 */
class MalfunctionImpl(private  val storage: StorageService): Malfunction {
    /**
     * Gives back the value saved by triggerPowerMalfunction, for example a trigger at 5000 saves
     * "5000" and this returns 5000L; it is null when the key is absent or the stored text is not a
     * whole number. clearPowerMalfunction does not remove the key, so the last trigger time is
     * still returned after a clear.
     */
    override fun getLastPowerMalfunctionTime(): Long? {
         return storage.getValue("lastPowerMalfunctionTime")?.toLongOrNull()
    }

    /**
     * Marks positioning as faulty in storage before any event work, so the flag is already true
     * even if building or saving the event below fails.
     */
    override fun triggerPositioningMalfunction(time: Long) {
        ApolloLogger.getInstance().i(TAG,"Positioning malfunction triggered at: $time")
        storage.saveValue("isPositioningMalfunctionActive", "true")
        val driver = MySingleton.getInstance().activeDriver
        val mobileId = MySingleton.getInstance().mobileId
        val coDriver = MySingleton.getInstance().coDriver
        val engineHours = Utils.GetElapsedEngineHours()
        val client = MySingleton.getInstance().hosAppClient
        // The client id comes from the driver first, then from the app client, then 0. For
        // example, with no active driver and a client whose id is 7, the event gets 7.
        val clientId = driver?.hosClientId ?: (client?.hosClientId ?: 0)

        // The broadcast goes out before the event is stored, so listeners see the malfunction even
        // when AddEvent later fails.
        StatusBroadcastUtils.sendMalfunctionBroadcast("positioningComplianceMalfunction", true)
        val data = Event()
        data.setMobileId(mobileId)
        data.setHosClientId(clientId)
        data.setTimestamp(time)
        // Missing driver or co-driver values become 0 instead of null, so the event can still be
        // built with nobody logged in.
        data.setHosDriverId(driver?.hosDriverId ?: 0)
        data.setHosCoDriverId(coDriver?.hosDriverId ?: 0)
        data.setHosRuleSetId(driver?.ruleSet ?: 0)
        data.setJurisdictionCode(driver?.jurisdictionCode ?: 0)
        // Runs before the explicit setters below, so any field it also fills is overwritten by
        // them.
        EventBL.SetVehicleProfileInfo(data, true)
        data.setCity("")
        data.setState("")
        // Location is left blank and the distance is 0, because this event records that
        // positioning is unavailable rather than a position.
        data.setLatitude("")
        data.setLongitude("")
        data.setDistanceLastCoordinates(0)
        data.setVehicleMiles(Utils.GetLastReadOdometer())
        data.setElapsedEngineHours(engineHours)
        data.setType(Core.HeaderType.EVENT.ordinal)
        data.setOldDriverStatus("")
        data.setNewDriverStatus("DIAG")
        data.setVerifiedTime(0)
        data.setClientData0(0)
        data.setClientData1(0)
        data.setEventStatus(EventStatus.ACTIVE.ordinal)
        data.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal)
        data.setEventType(EventType.DIAGNOSTIC.ordinal)
        data.setEventCode(EventCode.MALFUNCTION_LOGGED.code)
        data.setDriverLocationDesc("")
        data.setDrivenMiles(0.0)
        // The letter marks which malfunction the event belongs to; clearPositioningMalfunction
        // uses the same "L", so a logged event and its clear carry matching codes.
        data.setMalFunctionDiagnosticCode("L")

        // The check value is computed from the event as it stands at this point. Exemption,
        // diagnostic checks and the sequence id are applied afterwards and are not part of the
        // value computed here.
        data.setDataCheckValue(Utils.CalculateDataCheckValue(data, driver))
        data.setExemption(Utils.getDriverExemption(driver))

        ApolloLogger.getInstance().d(TAG, "Position malfunction generated 1")
        ApolloLogger.getInstance().d(TAG, "EventBL.CheckDiagnosticForEvent called 3 Event : ${Gson().toJson(data)}")
        // The diagnostic check runs after the fields are filled but before the sequence id is
        // assigned and the event is inserted.
        EventBL.CheckDiagnosticForEvent(data, driver, coDriver)
        // The sequence id is fetched right before the insert so it follows any event stored
        // earlier for this mobile id.
        data.setEventSequenceId( EventBL.GetEventSequenceId(mobileId) )

        // Only a positive id queues the event for transfer. On zero or a negative id, the storage
        // flag and the broadcast already sent stay as they are, and nothing is retried.
        val eventId = EventBL.AddEvent(data)
        if (eventId > 0) {
            EventBL.AddEventToTransfer(data, Core.TransferMotive.ADD_EVENT.ordinal)
        }
    }

    /**
     * All storage writes and the broadcast happen before the event is built: the trigger time, the
     * active flag, and clearing the last shutdown log entry.
     */
    override fun triggerPowerMalfunction(time: Long) {
        ApolloLogger.getInstance().i(TAG,"Power malfunction triggered at: $time","POWER_MALFUNCTION_TRACKER")
        ApolloLogger.getInstance().i(TAG,"last power malfunction time: $time")
        // This is the key getLastPowerMalfunctionTime parses, so the value must stay a plain
        // decimal number string.
        storage.saveValue("lastPowerMalfunctionTime", time.toString())
        ApolloLogger.getInstance().i(TAG,"power malfunction set to true")
        storage.saveValue("powerComplianceMalfunction", "true")
        ApolloLogger.getInstance().i(TAG,"resetting last shutdown log entry to null as power malfunction is triggered")
        // The saved shutdown entry is discarded whenever a power malfunction is raised, so later
        // reads of that key see null until something saves it again.
        storage.saveValue("lastShutDownLogEntry", null)
        StatusBroadcastUtils.sendMalfunctionBroadcast("powerComplianceMalfunction", true)

        val driver = MySingleton.getInstance().activeDriver
        val mobileId = MySingleton.getInstance().mobileId
        val coDriver = MySingleton.getInstance().coDriver
        val engineHours = Utils.GetElapsedEngineHours()
        val client = MySingleton.getInstance().hosAppClient
        val clientId = driver?.hosClientId ?: (client?.hosClientId ?: 0)

        val events = Event()
        events.setMobileId(mobileId)
        events.setHosClientId(clientId)
        events.setTimestamp(time)
        events.setHosDriverId(driver?.hosDriverId ?: 0)
        events.setHosCoDriverId(coDriver?.hosDriverId ?: 0)
        events.setHosRuleSetId(driver?.ruleSet ?: 0)
        events.setJurisdictionCode(driver?.jurisdictionCode ?: 0)
        EventBL.SetVehicleProfileInfo(events, true)
        events.setCity("")
        events.setState("")
        events.setLatitude("")
        events.setLongitude("")
        events.setDistanceLastCoordinates(0)
        events.setVehicleMiles(Utils.GetLastReadOdometer())
        events.setElapsedEngineHours(engineHours)
        events.setType(Core.HeaderType.EVENT.ordinal)
        events.setOldDriverStatus("")
        events.setNewDriverStatus("DIAG")
        events.setVerifiedTime(0)
        events.setClientData0(0)
        events.setClientData1(0)
        events.setEventStatus(EventStatus.ACTIVE.ordinal)
        events.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal)
        events.setEventType(EventType.DIAGNOSTIC.ordinal)
        events.setEventCode(EventCode.MALFUNCTION_LOGGED.code)
        events.setDriverLocationDesc("")
        events.setDrivenMiles(0.0)
        // "P" ties this event to the power malfunction; clearPowerMalfunction writes the same
        // letter with MALFUNCTION_CLEARED.
        events.setMalFunctionDiagnosticCode("P")

        events.setDataCheckValue(Utils.CalculateDataCheckValue(events, driver))
        events.setExemption(Utils.getDriverExemption(driver))

        // Here the diagnostic check runs before the event is logged, so the logged JSON shows the
        // event after any changes the check makes.
        EventBL.CheckDiagnosticForEvent(events, driver, coDriver)
        ApolloLogger.getInstance().d(TAG, "EventBL.CheckDiagnosticForEvent called 1 Event : ${Gson().toJson(events)}")
        events.setEventSequenceId( EventBL.GetEventSequenceId(mobileId) )

        val eventId = EventBL.AddEvent(events)
        if (eventId > 0) {
            EventBL.AddEventToTransfer(events, Core.TransferMotive.ADD_EVENT.ordinal)
        }
    }

    /**
     * Writes the inactive state to two places: the "powerMalfunction" key through Utils.SaveKey
     * and "powerComplianceMalfunction" in the injected storage. Code reading either key sees false
     * after this call.
     */
    override fun clearPowerMalfunction(time: Long) {
        ApolloLogger.getInstance().i(TAG,"Power malfunction cleared at: $time","POWER_MALFUNCTION_TRACKER")

        Utils.SaveKey("powerMalfunction", "false");
        storage.saveValue("powerComplianceMalfunction", "false")
        StatusBroadcastUtils.sendMalfunctionBroadcast("powerComplianceMalfunction", false);
        val driver = MySingleton.getInstance().activeDriver
        val mobileId = MySingleton.getInstance().mobileId
        val coDriver = MySingleton.getInstance().coDriver
        val engineHours = Utils.GetElapsedEngineHours()
        val client = MySingleton.getInstance().hosAppClient
        val clientId = driver?.hosClientId ?: (client?.hosClientId ?: 0)

        val events = Event()
        events.setMobileId(mobileId)
        events.setHosClientId(clientId)
        events.setTimestamp(time)
        events.setHosDriverId(driver?.hosDriverId ?: 0)
        events.setHosCoDriverId(coDriver?.hosDriverId ?: 0)
        events.setHosRuleSetId(driver?.ruleSet ?: 0)
        events.setJurisdictionCode(driver?.jurisdictionCode ?: 0)
        EventBL.SetVehicleProfileInfo(events, true)
        events.setCity("")
        events.setState("")
        events.setLatitude("")
        events.setLongitude("")
        events.setDistanceLastCoordinates(0)
        events.setVehicleMiles(Utils.GetLastReadOdometer())
        events.setElapsedEngineHours(engineHours)
        events.setType(Core.HeaderType.EVENT.ordinal)
        events.setOldDriverStatus("")
        events.setNewDriverStatus("DIAG")
        events.setVerifiedTime(0)
        events.setClientData0(0)
        events.setClientData1(0)
        events.setEventStatus(EventStatus.ACTIVE.ordinal)
        events.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal)
        events.setEventType(EventType.DIAGNOSTIC.ordinal)
        // The event differs from the trigger event only in this code; the "P" diagnostic code and
        // the ACTIVE status are the same.
        events.setEventCode(EventCode.MALFUNCTION_CLEARED.code)
        events.setDriverLocationDesc("")
        events.setDrivenMiles(0.0)
        events.setMalFunctionDiagnosticCode("P")

        events.setDataCheckValue(Utils.CalculateDataCheckValue(events, driver))
        events.setExemption(Utils.getDriverExemption(driver))

        ApolloLogger.getInstance().d(TAG, "EventBL.CheckDiagnosticForEvent called 2 Event : ${Gson().toJson(events)}" );
        EventBL.CheckDiagnosticForEvent(events, driver, coDriver)
        events.setEventSequenceId( EventBL.GetEventSequenceId(mobileId) )

        val eventId = EventBL.AddEvent(events)
        if (eventId > 0) {
            EventBL.AddEventToTransfer(events, Core.TransferMotive.ADD_EVENT.ordinal)
        }
    }

    /**
     * Unlike the trigger, this sets the stored flag to false only at the end, after the event is
     * saved. If anything before that throws, the flag stays true.
     */
    override fun clearPositioningMalfunction(time: Long) {
       ApolloLogger.getInstance().i(TAG,"Positioning malfunction cleared at: $time")
        val driver = MySingleton.getInstance().activeDriver
        val mobileId = MySingleton.getInstance().mobileId
        val coDriver = MySingleton.getInstance().coDriver
        val engineHours = Utils.GetElapsedEngineHours()
        val client = MySingleton.getInstance().hosAppClient
        val clientId = driver?.hosClientId ?: (client?.hosClientId ?: 0)

        // Listeners learn of the clear before the event is stored, matching the trigger's order.
        StatusBroadcastUtils.sendMalfunctionBroadcast("positioningComplianceMalfunction", false)
        val data = Event()
        data.setMobileId(mobileId)
        data.setHosClientId(clientId)
        data.setTimestamp(time)
        data.setHosDriverId(driver?.hosDriverId ?: 0)
        data.setHosCoDriverId(coDriver?.hosDriverId ?: 0)
        data.setHosRuleSetId(driver?.ruleSet ?: 0)
        data.setJurisdictionCode(driver?.jurisdictionCode ?: 0)
        EventBL.SetVehicleProfileInfo(data, true)
        data.setCity("")
        data.setState("")
        data.setLatitude("")
        data.setLongitude("")
        data.setDistanceLastCoordinates(0)
        data.setVehicleMiles(Utils.GetLastReadOdometer())
        data.setElapsedEngineHours(engineHours)
        data.setType(Core.HeaderType.EVENT.ordinal)
        data.setOldDriverStatus("")
        data.setNewDriverStatus("DIAG")
        data.setVerifiedTime(0)
        data.setClientData0(0)
        data.setClientData1(0)
        data.setEventStatus(EventStatus.ACTIVE.ordinal)
        data.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal)
        data.setEventType(EventType.DIAGNOSTIC.ordinal)
        data.setEventCode(EventCode.MALFUNCTION_CLEARED.code)
        data.setDriverLocationDesc("")
        data.setDrivenMiles(0.0)
        // Uses the same "L" code as triggerPositioningMalfunction, so the clear pairs with the
        // logged event.
        data.setMalFunctionDiagnosticCode("L")

        data.setDataCheckValue(Utils.CalculateDataCheckValue(data, driver))
        data.setExemption(Utils.getDriverExemption(driver))

        ApolloLogger.getInstance().d(TAG, "Position malfunction generated 2" )
        ApolloLogger.getInstance().d(TAG, "EventBL.CheckDiagnosticForEvent called 4 Event : ${Gson().toJson(data)}")
        EventBL.CheckDiagnosticForEvent(data, driver, coDriver)
        data.setEventSequenceId( EventBL.GetEventSequenceId(mobileId) )

        val eventId = EventBL.AddEvent(data)
        if (eventId > 0) {
            EventBL.AddEventToTransfer(data, Core.TransferMotive.ADD_EVENT.ordinal)
        }
        // Runs whether or not AddEvent returned a positive id, so a failed insert still leaves
        // positioning marked inactive.
        storage.saveValue("isPositioningMalfunctionActive", "false")
    }

    /**
     * Saves the trigger time under its own key but sets no active flag. Unlike the power and
     * positioning methods, it does not call EventBL.CheckDiagnosticForEvent before inserting.
     */
    override fun triggerEngineSynchronisationMalfunction(time: Long) {
        ApolloLogger.getInstance().i(TAG, "Engine synchronisation malfunction triggered at: $time", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER")
        storage.saveValue("lastEngineSynchronisationMalfunctionTime", time.toString())

        val driver = MySingleton.getInstance().activeDriver
        val mobileId = MySingleton.getInstance().mobileId
        val coDriver = MySingleton.getInstance().coDriver
        val engineHours = Utils.GetElapsedEngineHours()
        val client = MySingleton.getInstance().hosAppClient
        val clientId = driver?.hosClientId ?: (client?.hosClientId ?: 0)

        // Broadcast with true before the event is stored; clearEngineSynchronisationMalfunction
        // sends the same name with false.
        StatusBroadcastUtils.sendMalfunctionBroadcast("engineSynchronizationComplianceMalfunction", true);
        val data = Event()
        data.setMobileId(mobileId)
        data.setHosClientId(clientId)
        data.setTimestamp(time)
        data.setHosDriverId(driver?.hosDriverId ?: 0)
        data.setHosCoDriverId(coDriver?.hosDriverId ?: 0)
        data.setHosRuleSetId(driver?.ruleSet ?: 0)
        data.setJurisdictionCode(driver?.jurisdictionCode ?: 0)
        EventBL.SetVehicleProfileInfo(data, true)
        data.setCity("")
        data.setState("")
        data.setLatitude("")
        data.setLongitude("")
        data.setDistanceLastCoordinates(0)
        data.setVehicleMiles(Utils.GetLastReadOdometer())
        data.setElapsedEngineHours(engineHours)
        data.setType(Core.HeaderType.EVENT.ordinal)
        data.setOldDriverStatus("")
        data.setNewDriverStatus("DIAG")
        data.setVerifiedTime(0)
        data.setClientData0(0)
        data.setClientData1(0)
        data.setEventStatus(EventStatus.ACTIVE.ordinal)
        data.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal)
        data.setEventType(EventType.DIAGNOSTIC.ordinal)
        data.setEventCode(EventCode.MALFUNCTION_LOGGED.code)
        data.setDriverLocationDesc("")
        data.setDrivenMiles(0.0)

        // "E" marks the engine synchronisation malfunction and is reused by the clear method. It
        // is set before the check value is computed, so it is included in that value.
        data.setMalFunctionDiagnosticCode("E")
        data.setDataCheckValue(Utils.CalculateDataCheckValue(data, driver))
        data.setExemption(Utils.getDriverExemption(driver));
        // The sequence id is assigned after the check value, as in the other methods, right before
        // the insert.
        data.setEventSequenceId( EventBL.GetEventSequenceId(mobileId) )

        // As elsewhere, only a positive id leads to queueing for transfer.
        val eventId = EventBL.AddEvent(data)
        if (eventId > 0) {
            EventBL.AddEventToTransfer(data, Core.TransferMotive.ADD_EVENT.ordinal)
        }
    }

    /**
     * Writes nothing to storage, so the saved lastEngineSynchronisationMalfunctionTime keeps the
     * last trigger time after a clear.
     */
    override fun clearEngineSynchronisationMalfunction(time: Long) {
        ApolloLogger.getInstance().i(TAG, "Engine synchronisation malfunction cleared at: $time", "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER")
        val driver = MySingleton.getInstance().activeDriver
        val mobileId = MySingleton.getInstance().mobileId
        val coDriver = MySingleton.getInstance().coDriver
        val engineHours = Utils.GetElapsedEngineHours()
        val client = MySingleton.getInstance().hosAppClient
        val clientId = driver?.hosClientId ?: (client?.hosClientId ?: 0)

        StatusBroadcastUtils.sendMalfunctionBroadcast("engineSynchronizationComplianceMalfunction", false);
        val data = Event()
        data.setMobileId(mobileId)
        data.setHosClientId(clientId)
        data.setTimestamp(time)
        data.setHosDriverId(driver?.hosDriverId ?: 0)
        data.setHosCoDriverId(coDriver?.hosDriverId ?: 0)
        data.setHosRuleSetId(driver?.ruleSet ?: 0)
        data.setJurisdictionCode(driver?.jurisdictionCode ?: 0)
        EventBL.SetVehicleProfileInfo(data, true)
        data.setCity("")
        data.setState("")
        data.setLatitude("")
        data.setLongitude("")
        data.setDistanceLastCoordinates(0)
        data.setVehicleMiles(Utils.GetLastReadOdometer())
        data.setElapsedEngineHours(engineHours)
        data.setType(Core.HeaderType.EVENT.ordinal)
        data.setOldDriverStatus("")
        data.setNewDriverStatus("DIAG")
        data.setVerifiedTime(0)
        data.setClientData0(0)
        data.setClientData1(0)
        data.setEventStatus(EventStatus.ACTIVE.ordinal)
        data.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal)
        data.setEventType(EventType.DIAGNOSTIC.ordinal)
        data.setEventCode(EventCode.MALFUNCTION_CLEARED.code)
        data.setDriverLocationDesc("")
        data.setDrivenMiles(0.0)

        // Shares the "E" code with the trigger so the cleared event can be matched to the logged
        // one.
        data.setMalFunctionDiagnosticCode("E")
        data.setDataCheckValue(Utils.CalculateDataCheckValue(data, driver))
        data.setExemption(Utils.getDriverExemption(driver));
        data.setEventSequenceId( EventBL.GetEventSequenceId(mobileId) )

        // Stored without a prior diagnostic check, and queued for transfer only when the insert
        // returns a positive id.
        val eventId = EventBL.AddEvent(data)
        if (eventId > 0) {
            EventBL.AddEventToTransfer(data, Core.TransferMotive.ADD_EVENT.ordinal)
        }
    }
}

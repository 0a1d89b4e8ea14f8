package bussinessLogic;
import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;
import ecm.data.ECMDoubleValue;
import java.util.ArrayList;
import java.util.List;
import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.Schedule;
import modelClasses.UnidentifiedLog;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;

import services.AlarmService;
import services.ApolloLogger;
import services.BluetoothService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.StatusBroadcastUtils;
import utils.Utils;

public class EventBL {
    
    /**
     * Set while buildToDrivingAutomatic runs, so a second call returns early instead of building a
     * second driving event. It is cleared only in that method's finally block.
     */
    private static boolean isCreatingDrivingEvent;

    public static void buildToDrivingAutomatic(Driver activeDriver, Driver coDriver, Event lastDutyEvent, int origin, EventInformation informationBD) {
	    // The early return comes before the try block, so it leaves both flags alone; the call
	    // already running still owns them and resets them.
	    if (isCreatingDrivingEvent) {
	        ApolloLogger.getInstance().d("EventBL", "buildToDrivingAutomatic: Another driving event created from onStartEngine().");
	        return;
        }
	    
	    isCreatingDrivingEvent = true;
        
        try {
            ApolloLogger.getInstance().d("EventBL", 
            		                         "In buildToDrivingAutomatic driver: " + new Gson().toJson(activeDriver) 
					                                       + " coDriver: " + new Gson().toJson(coDriver) 
					                                       + " lastDuty: " + new Gson().toJson(lastDutyEvent)
            		                                   + " eventOrigin: " + origin + " eventInformation: " 
					                                       + new Gson().toJson(informationBD) + " " 
					                                       + MySingleton.getInstance().isFlagCreateDrivingAutomatic());
            Event currentDuty = GetLastActiveDutyStatus(activeDriver, true);
            MySingleton.getInstance().setFlagCreateOnDutyAutomatic(true);
            if (MySingleton.getInstance().isFlagCreateDrivingAutomatic()) {
                // A new event is built only when the current status is not already "D". Otherwise
                // only the INT log schedule is refreshed, in the else branch.
                if (!"D".equals(GetNewDutyStatus(currentDuty))) {
                    ApolloLogger.getInstance().d("EventBL", "In if part - currentDuty: " + new Gson().toJson(currentDuty));
                    MySingleton.getInstance().setFlagCreateDrivingAutomatic(false);
                    VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                    HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = 0;
                    if (activeDriver != null) {
                        hosClientId = activeDriver.getHosClientId();
                    } else if (hosAppClient != null) {
                        hosClientId = hosAppClient.getHosClientId();
                    }
                    
                    int jurisdiction = 0;
                    if (activeDriver == null) {
                        Core.JurisdictionCoordinates jurisdictionCoordinates = JurisdictionDataManager.getInstance().getLastJurisdiction();
                        // Without a driver, the last known jurisdiction code is used, or 1 when
                        // none has been recorded.
                        jurisdiction = jurisdictionCoordinates != null ? jurisdictionCoordinates.getCode() : 1;
                    } else {
                        jurisdiction = activeDriver.getJurisdictionCode();
                    }
                    
                    if (vehicleProfile != null) {
                        String mobileId = MySingleton.getInstance().getMobileId();
                        Event event = new Event();
                        event.setMobileId(mobileId);
                        event.setHosClientId(hosClientId);
                        long evetTimeStamp;
                        // firstInMotion is in milliseconds and the event timestamp is in seconds.
                        // Integer division truncates, so 1234567 ms becomes 1234 s. A value of
                        // zero or less falls back to the current time.
                        if (informationBD != null && informationBD.getFirstInMotion() > 0) {
                            evetTimeStamp = informationBD.getFirstInMotion() / 1000;
                        } else {
                            evetTimeStamp = System.currentTimeMillis() / 1000;
                        }
                        event.setTimestamp(evetTimeStamp);

                        int driverId = activeDriver != null ? activeDriver.getHosDriverId() : 0;
                        int coDriverId = coDriver != null ? coDriver.getHosDriverId() : 0;
                        event.setHosDriverId(driverId);
                        event.setHosCoDriverId(coDriverId);
                        event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                        event.setJurisdictionCode(jurisdiction);
                        SetVehicleProfileInfo(event, Boolean.TRUE);
                        GPSLocation gpsLocation = Utils.GetGPSLocation();
                        SetLocationInfoAutomatic(event, mobileId, gpsLocation, Core.GPSPrecision.NORMAL.ordinal());
                        event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
                        event.setVehicleMiles(Utils.GetLastReadOdometer());
                        if (event.getVehicleMiles() == 0) {
                            event.setAdditionalData(setManualOdometer(event, 1));
                        }
                        event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
                        event.setType(Core.HeaderType.EVENT.ordinal());
                        event.setOldDriverStatus(lastDutyEvent == null ? "OFF" : lastDutyEvent.getNewDriverStatus());
                        event.setNewDriverStatus("D");
                        ApolloLogger.getInstance().d("EventBL", "Set the driver status to D");
                        event.setVerifiedTime(0L);
                        // clientData0 carries the previous event's clientData1 only when there is
                        // both a driver and a previous duty event. Otherwise it is 0.
                        event.setClientData0(activeDriver == null || lastDutyEvent == null ? 0 : lastDutyEvent.getClientData1());
                        event.setClientData1(0);
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventOrigin(origin);
                        event.setEventType(EventType.DUTY_STATUS.ordinal());
                        event.setEventCode(3);
                        event.setDrivenMiles(0.0);
                        // This runs before the sequence id, the diagnostic and malfunction
                        // indicators, the remark and the additional data are set. Those values are
                        // not yet on the event when the check value is computed.
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                        event.setExemption(Utils.isDriverUnderExemption(activeDriver));

                        // With a driver present, getHomeBase() must not return null, or this line
                        // throws and no event is built.
                        int homeBaseId = activeDriver == null ? 0 : activeDriver.getHomeBase().getHomeBaseId();
                        event.setHOSHomeBaseId(homeBaseId);

                        CheckDiagnosticForEvent(event, activeDriver, coDriver);
                        int eventSequenceId = GetEventSequenceId(event.getMobileId());

                        event.setEventSequenceId(eventSequenceId);
                        int diagnostic = (IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
                        event.setDiagnosticIndicator(diagnostic);
                        int malfunction = (IsMalFunction(mobileId) ? 1 : 0);
                        event.setMalFunctionIndicator(malfunction);

                        String adverseConditionRemark = "";
                        if (activeDriver != null && activeDriver.getAdverseConditions() >= 1) {
                            adverseConditionRemark = adverseConditionRemark + MyApplication.GetAppContext().getString(R.string.text_adverse_conditions);
                        }
                        event.setRemark(adverseConditionRemark);
                        
                        String additionalData = "";
                        // Update the driver acum.
                        DriverAcum driverAcum = null;
                        // With a driver and a nonzero driver id, the event goes through
                        // UpdateValuesForDutyStatusChange along with the accumulators. Otherwise
                        // it is added directly and queued for transfer.
                        if (activeDriver != null && event.getHosDriverId() != 0) {
                            driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                            if (driverAcum != null) {
                                additionalData = GetAdditionalData(activeDriver, driverAcum, event, lastDutyEvent);
                                event.setAdditionalData(additionalData);
                            }
                            
                            driverAcum = EventManagerUtil.UpdateValuesForDutyStatusChange(event, lastDutyEvent, activeDriver, new ArrayList<>(), informationBD != null ? informationBD.getMotive() : Core.TransferMotive.ADD_EVENT.ordinal(), informationBD);
                            
                            ScheduleBL.UpdateChangeStatusSchedule(event, activeDriver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(activeDriver.getRuleSet(), event.getAdverseConditions()));
                            String newDutyStatus = GetNewDutyStatus(event);
                            Dashboard dashboardData = new Dashboard(activeDriver.getHosDriverId(), 
                                                                    driverAcum.getOnShiftAcum(), 
                                                                    driverAcum.getDrvShiftAcum(), 
                                                                    driverAcum.getOnCycleAcum(), 
                                                                    driverAcum.getLastBreakTimestamp(), 
                                                                    newDutyStatus, event.getTimestamp(), event.getLocation(), activeDriver);
                            
                            // 28800 s is 8 h, so the next 30-minute break is due 8 h after the
                            // last break. A last break at 1000 gives 29800.
                            dashboardData.setNext30Break(driverAcum.getLastBreakTimestamp() + 28800L);
                            if (lastDutyEvent == null || lastDutyEvent.getHosHeaderId() == 0 || lastDutyEvent.getResetType() == 2) {
                                // Without a saved previous duty event, or after a reset, the cycle start timestamp is set here.
                                DriverBL.SetCycleStartTimestampByStarting24hTime(activeDriver, driverAcum, event.getTimestamp());
                            }
                            
                            DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcum, dashboardData);
                            DriverCMV driverCMV = new DriverCMV();
                            driverCMV.setFirstName(activeDriver.getFirstName());
                            driverCMV.setLastName(activeDriver.getLastName());
                            driverCMV.setHosDriverId(activeDriver.getHosDriverId());
                            driverCMV.setLastDrivingTime(evetTimeStamp);
                            DriverCMVBL.AddDriver(driverCMV);
                        } else {
                            // The event is queued for transfer only when the insert returns a
                            // positive id.
                            int id = AddEvent(event);
                            if (id > 0) {
                                int motive = informationBD != null ? informationBD.getMotive() : Core.TransferMotive.ADD_EVENT.ordinal();
                                AddEventToTransfer(event, motive);
                            }
                            
                            // This toggles: any existing unidentified-driving diagnostic schedules
                            // are all deleted, and when there are none, one is created at the
                            // event time.
                            List<Schedule> tempEvents = ScheduleBL.GetSchedulesByType(Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal());
                            if (tempEvents != null && tempEvents.size() > 0) {
                                for (Schedule item : tempEvents) {
                                    ScheduleBL.DeleteSchedule(item.getId());
                                }
                            } else {
                                // Update the schedule.
                                Schedule schedule = new Schedule(Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal(), 0, evetTimeStamp, 0L, "", "");
                                ScheduleBL.AddSchedule(schedule);
                            }
                            
                            List<Schedule> tempEventsINT = ScheduleBL.GetSchedulesByType(Core.ScheduleType.INTERMDIATE_LOG.ordinal());
                            if (tempEventsINT != null && tempEventsINT.size() > 0) {
                                for (Schedule schedule : tempEventsINT) {
                                    ScheduleBL.DeleteSchedule(schedule.getId());
                                }
                            }
			            }

                        ApolloLogger.getInstance().d("EventBL", "Trying to set INT/MOV log schedule. Performing mandatory checks.");

                        ECMDoubleValue lastSpeed = BluetoothService.getLastSpeed();
                        double speedThreshold = SpeedThresholdManager.getDrivingThresholdMPH();
                        // The INT schedule is only set when a speed reading exists, is valid and
                        // is at or above the driving threshold.
                        if (lastSpeed != null && SpeedThresholdManager.isValidSpeed(lastSpeed.getValue()) && lastSpeed.getValue() >= speedThreshold) {
                            // Existing INT schedules are removed first, so this branch leaves
                            // exactly one.
                            List<Schedule> tempEventsINT = ScheduleBL.GetSchedulesByType(Core.ScheduleType.INTERMDIATE_LOG.ordinal());
                            if (tempEventsINT != null && !tempEventsINT.isEmpty()) {
                                for (Schedule schedule : tempEventsINT) {
                                    ApolloLogger.getInstance().d("EventBL", "Deleting the existing scheduler for INT events and scheduling a new one.");
                                    ScheduleBL.DeleteSchedule(schedule.getId());
                                }
                            }
                            // The schedule fires one hour after the event, so an event at 1000 s
                            // gives 4600 s. A missing driver gets id 0.
                            Schedule schedule = new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(),
                                                             activeDriver == null ? 0 : activeDriver.getHosDriverId(),
                                                             evetTimeStamp + 3600L,
                                                             evetTimeStamp,
                                                             "", "");
                            ScheduleBL.AddSchedule(schedule);
                            ApolloLogger.getInstance().d("EventBL", "Adding a schedule for INT log now: item: " + new Gson().toJson(schedule));
                        }

                        // Reset the movement process/snapshots.
                        MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                        
                        AlarmService.lockedDriver = null;

                        if (activeDriver != null) {
                            refreshPrincipalView(activeDriver.getHosDriverId(), "D");
                        }
                        
                        if (activeDriver != null) {
                            HOSNotificationBL.ValidateDrivingDVIRNotification(activeDriver, event, driverAcum, vehicleProfile);
                        }
                    }
                } else {
                    ApolloLogger.getInstance().d("EventBL", "In else part - currentDuty: " + new Gson().toJson(currentDuty));
                    ApolloLogger.getInstance().d("EventBL", "Trying to set INT/MOV log schedule. Performing mandatory checks.");

                    ECMDoubleValue lastSpeed = BluetoothService.getLastSpeed();
                    double speedThreshold = SpeedThresholdManager.getDrivingThresholdMPH();
                    if (lastSpeed != null && SpeedThresholdManager.isValidSpeed(lastSpeed.getValue()) && lastSpeed.getValue() >= speedThreshold) {
                        // This uses the current time rather than firstInMotion, because no new
                        // event was built in this branch.
                        long evetTimeStamp = System.currentTimeMillis() / 1000;
                        Schedule schedule = new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(),
                                                         activeDriver == null ? 0 : activeDriver.getHosDriverId(),
                                                         evetTimeStamp + 3600L,
                                                         evetTimeStamp,
                                                         "", "");
                        ScheduleBL.AddSchedule(schedule);
                        ApolloLogger.getInstance().d("EventBL", "Adding a schedule for INT log now: item: " + new Gson().toJson(schedule));
                    }
			}
            }
        } catch (Exception e) {
            // Any exception ends the build with no rethrow. The finally block still resets both
            // flags.
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildToDrivingAutomatic: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        } finally {
		    // Both flags are restored even when the build throws, so the next engine start can
		    // create a driving event again.
		    isCreatingDrivingEvent = false;
		    MySingleton.getInstance().setFlagCreateDrivingAutomatic(true);
        }
    }

    /**
     * Returns the absolute gap in seconds between the on-duty event and the driving event; 1000
     * and 1600 give 600. It returns 0 if either event or the log is null, or on any other
     * exception.
     */
    private static long calculateLogTimeDifference(UnidentifiedLog unidentifiedLog) {
        try {
            return Math.abs(unidentifiedLog.getOnDutyEvent().getTimestamp() - unidentifiedLog.getDrivingEvent().getTimestamp());
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Rules are checked in order. The all-permission flavor always allows removal. Under the
     * all-fleet config a "D" event never can be removed. ON-WT and ON pairs block removal. D or PU
     * matching the on-duty event with origin 1 or 4 blocks removal. Finally, an automatic active
     * driving event or the all-fleet config blocks removal. Any exception falls through to true.
     */
    public static boolean canRemoveEvent(Event event, Event activeDutyEvent, Event onDutyEvent) {
        try {
            boolean isFlavorAllowToUseAllPermission = Utils.isFlavorAllowToUseAllPermission();
            boolean isAllFleetillaConfig = Utils.isAllFleetillaConfig();
            // This is evaluated before the flavor check, so it runs even when removal is allowed
            // unconditionally.
            boolean isDrivingAutomaticEvent = isEventDrivingAutomatic(activeDutyEvent);
	        
		    if (isFlavorAllowToUseAllPermission) {
		    	return true;
		    }

            if (event != null) {
                String eventDutyStatus = GetNewDutyStatus(event);
			
                if (isAllFleetillaConfig && "D".equals(eventDutyStatus)) {
                    return false;
                }

                if (onDutyEvent != null) {
                    String activeDutyStatus = GetNewDutyStatus(activeDutyEvent);
                    String onDutyStatus = GetNewDutyStatus(onDutyEvent);

                    // Removal is blocked for ON-WT when the on-duty event is ON, and for ON when
                    // the active event is ON-WT.
                    if (("ON-WT".equals(eventDutyStatus) && "ON".equals(onDutyStatus)) ||
                        (("ON".equals(eventDutyStatus) && "ON-WT".equals(activeDutyStatus)))) {
                        return false;
                    }

                    boolean isDriving = "D".equals(eventDutyStatus);
                    boolean isPersonalUse = "PU".equals(eventDutyStatus);

                    if (isDriving) {
                        if ("D".equals(GetNewDutyStatus(onDutyEvent))
                                && (onDutyEvent.getEventOrigin() == 1 || onDutyEvent.getEventOrigin() == 4)) {
                            return false;
                        }
                    } else if (isPersonalUse && "PU".equals(GetNewDutyStatus(onDutyEvent))
                            && (onDutyEvent.getEventOrigin() == 1 || onDutyEvent.getEventOrigin() == 4)) {
                        return false;
                    }
                }
            }

            // This is also reached when event or onDutyEvent is null, so these two checks still
            // apply then.
            if (isDrivingAutomaticEvent || isAllFleetillaConfig) {
                return false;
            }
        } catch (Exception error) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.canRemoveEvent: ", error.getMessage());
            ApolloLogger.getInstance().e("", "Exception", error);
        }
        return true;
    }

    /**
     * Validates the primary driver's duty status on engine start, only when both drivers are present.
     */
    private static void checkAndValidateDutyStatusOnEngineStart(Driver primaryDriver, Driver coDriver) {
        // Validation runs only in team driving; with either driver missing it does nothing.
        if (primaryDriver == null || coDriver == null) {
            return;
        }

        try {
	        // A failure here is logged and reported but not propagated to the engine-start caller.
	        validateDutyStatusForDriver(primaryDriver, true);
        } catch (Exception e) {
            ApolloLogger.getInstance().e("EventBL", "Error validating duty status on engine start", e);
            Utils.SendErrorToFirebaseCrashlytics("EventBL.checkAndValidateDutyStatusOnEngineStart: ", e.getMessage());
        }
    }

    /**
     * A diagnostic event is written only on a state change. It becomes active when there is no
     * earlier one or the last one was cleared, and it is cleared only when the last one was
     * logged. Repeated calls in the same state write nothing. Nothing runs without a vehicle
     * profile, and any exception is dropped silently.
     */
    public static void checkDataTransferDiagnostic(long eventTimestamp, boolean diagnosticActive) {
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                String mobileId = MySingleton.getInstance().getMobileId();
                Core.DiagnosticCode code = Core.DiagnosticCode.DATA_TRANSFER;
                // The code is passed wrapped in single quotes.
                Event lastDiagnostic = GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + code.getCode() + "'");

                // Event code 3 logs the diagnostic, event code 4 clears it.
                int eventCode = 0;
                if (diagnosticActive) {
                    if (lastDiagnostic == null || lastDiagnostic.getEventCode() == 4) {
                        eventCode = 3;
                    }
                } else if (lastDiagnostic != null && lastDiagnostic.getEventCode() == 3) {
                    eventCode = 4;
                }

                if (eventCode != 0) {
                    Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                    Driver coDriver = MySingleton.getInstance().getCoDriver();
                    HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                    double odometer = Utils.GetLastReadOdometer();
                    double engineHours = Utils.GetElapsedEngineHours();
                    int hosClientId = 0;
                    if (activeDriver != null) {
                        hosClientId = activeDriver.getHosClientId();
                    } else if (hosAppClient != null) {
                        hosClientId = hosAppClient.getHosClientId();
                    }

                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(eventTimestamp);
                    event.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                    event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                    SetVehicleProfileInfo(event, Boolean.TRUE);
                    // Diagnostic events carry blank location fields and zero distance.
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(odometer);
                    event.setElapsedEngineHours(engineHours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0L);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(eventCode);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0.0);
                    event.setMalFunctionDiagnosticCode(code.getCode());
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                    event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                    CheckDiagnosticForEvent(event, activeDriver, coDriver);
                    event.setEventSequenceId(GetEventSequenceId(mobileId));
                    // The broadcast and the transfer happen only after a successful insert. The
                    // broadcast flag is true for the logged state, code 3, and false for the
                    // cleared state, code 4.
                    if (AddEvent(event) > 0) {
                        StatusBroadcastUtils.INSTANCE.sendDiagnosticBroadcast("dataTransferDataDiagnostic", eventCode == 3);
                        AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                }
                // The malfunction check runs on every call that has a vehicle profile, whether or
                // not a diagnostic event was written.
                checkDataTransferMalfunction(eventTimestamp);
            }
        } catch (Exception e) {

        }
    }
}

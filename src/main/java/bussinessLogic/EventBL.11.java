package bussinessLogic;
import android.content.Intent;
import android.os.Build;
import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.MovementProcess;
import modelClasses.Schedule;
import modelClasses.Shipment;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;

import services.AlarmService;
import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    public static synchronized void buildOnDutyAutomatic(Driver driver, Driver codriver, Event lastDuty, int motive, EventInformation eventInformation) {

        try {
            ApolloLogger.getInstance().d("EventBL", "In buildOnDutyAutomatic driver: " + (driver == null ? "null" : new Gson().toJson(driver)) + " coDriver: " + (codriver == null ? "null" : new Gson().toJson(codriver)) + " lastDuty: " + (lastDuty == null ? "null" : new Gson().toJson(lastDuty)) + " MySingleton.getInstance().isFlagCreateOnDutyAutomatic(): " + MySingleton.getInstance().isFlagCreateOnDutyAutomatic());

            Event lastActiveDutyStatus = EventBL.GetLastActiveDutyStatus(driver, true);

            // This return exits before the flag handling, so an early return leaves the flag
            // exactly as it was.
            if ((driver != null || codriver != null) && lastActiveDutyStatus != null && lastActiveDutyStatus.getNewDriverStatus().equalsIgnoreCase("ON")) {
                ApolloLogger.getInstance().d("EventBL", "Driver is already on duty. Hence returning from here.");
                return;
            }

            ApolloLogger.getInstance().d("EventBL", "In buildOnDutyAutomatic value of MySingleton.getInstance().isFlagCreateOnDutyAutomatic(): " + MySingleton.getInstance().isFlagCreateOnDutyAutomatic());

            if (MySingleton.getInstance().isFlagCreateOnDutyAutomatic()) {
                ApolloLogger.getInstance().d("EventBL", "In buildOnDutyAutomatic MySingleton.getInstance().isFlagCreateOnDutyAutomatic() is true");
                // The flag is cleared before anything is built, so a second call cannot create
                // another automatic ON while this one runs. It is set back at the end only when a
                // driver or co-driver was given. With both null it stays false.
                MySingleton.getInstance().setFlagCreateOnDutyAutomatic(false);
                String mobileId = MySingleton.getInstance().getMobileId();
                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                // The client id comes from the driver first, then the app client, then 0.
                int hosClientId = driver != null ? driver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;
                int jurisdictionCode;
                if (driver == null) {
                    Core.JurisdictionCoordinates lastJurisdiction = JurisdictionDataManager.getInstance().getLastJurisdiction();
                    // Jurisdiction 1 is used when no driver is given and no last jurisdiction is
                    // known.
                    jurisdictionCode = lastJurisdiction != null ? lastJurisdiction.getCode() : 1;
                } else {
                    jurisdictionCode = driver.getJurisdictionCode();
                }

                ApolloLogger.getInstance().d("EventBL", "In buildOnDutyAutomatic vehicleProfile: " + new Gson().toJson(vehicleProfile));

                // Without a vehicle profile or a previous duty event, nothing is built, but the
                // flag has already been cleared above.
                if (vehicleProfile != null && lastDuty != null) {

                    Event event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    long timestamp = System.currentTimeMillis() / 1000L;

                    /*
                     * Movement process
                     * */
                    MovementProcess movementProcess = MySingleton.getInstance().getMovementProcess();
                    double odometer = 0, engineHours = 0;
                    long processTimeStamp = 0L;
                    if (movementProcess != null) {
                        // The first-stopped snapshot is preferred over the last idle point. Both
                        // timestamps are in milliseconds and are converted to seconds to match the
                        // event timestamps.
                        if (movementProcess.getFirstStopped() != null && movementProcess.getFirstStopped().getTimestamp() > 0L) {
                            processTimeStamp = movementProcess.getFirstStopped().getTimestamp() / 1000L;
                            odometer = movementProcess.getFirstStopped().getOdometer();
                            engineHours = movementProcess.getFirstStopped().getEngineHours();
                        } else {
                            if (movementProcess.getLastIdleKnownLocation() != null && movementProcess.getLastIdleKnownTimestamp() > 0L) {
                                processTimeStamp = movementProcess.getLastIdleKnownTimestamp() / 1000L;
                                odometer = movementProcess.getLastIdleOdometer();
                                engineHours = movementProcess.getLastIdleEngineHours();
                            }
                        }
                    }

                    /*
                     * Timestamps configuration section
                     * */
                    if (shouldAutomaticOnDutyTimestampBeInThePast()) {
                        // The event is backdated to the stop snapshot only if that time falls
                        // between the previous duty event and now. For example, with the last duty
                        // at 1000, the stop at 1200 and now at 1500, the event gets 1200. A
                        // snapshot time of 0 falls below any positive last-duty time, so it uses
                        // now.
                        if (processTimeStamp >= lastDuty.getTimestamp() && processTimeStamp <= timestamp) {
                            event.setTimestamp(processTimeStamp);
                        } else {
                            event.setTimestamp(timestamp);
                        }
                    } else {
                        event.setTimestamp(timestamp);
                    }

                    /*
                     * Driver configuration section
                     * */
                    if (driver != null) {
                        int hosDriverId = driver.getHosDriverId();
                        int hosCoDriverId = codriver != null ? codriver.getHosDriverId() : 0;
                        event.setHosDriverId(hosDriverId);
                        event.setHosCoDriverId(hosCoDriverId);
                    }
                    //Get location
                    SetVehicleProfileInfo(event, true);
                    GPSLocation gpsLocation = Utils.GetGPSLocation();
                    SetLocationInfoAutomatic(event, mobileId, gpsLocation, Core.GPSPrecision.NORMAL.ordinal());
                    event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());

                    //Calculate miles
                    double lastReadOdometer = Utils.GetLastReadOdometer();
                    if (lastReadOdometer == 0) {
                        event.setVehicleMiles(odometer);
                        if (odometer == 0) {
                            String additionalData = setManualOdometer(event, 1);
                            event.setAdditionalData(additionalData);
                        }
                    } else {
                        event.setVehicleMiles(lastReadOdometer);
                    }

                    //Calculate engine hours
                    double elapsedEngineHours = Utils.GetElapsedEngineHours();
                    // A non-zero elapsed reading wins over the snapshot engine hours.
                    if (elapsedEngineHours != 0) {
                        event.setElapsedEngineHours(elapsedEngineHours);
                    } else {
                        event.setElapsedEngineHours(engineHours);
                    }
                    //Calculations
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    ApolloLogger.getInstance().d("EventBL", "In buildOnDutyAutomatic About to setNewDriverStatus to ON");
                    event.setOldDriverStatus(lastDuty.getNewDriverStatus());
                    event.setNewDriverStatus("ON");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(jurisdictionCode);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(motive);
                    event.setEventType(EventType.DUTY_STATUS.ordinal());
                    event.setEventCode(4);
                    event.setDurationTime(processTimeStamp - (lastDuty.getTimestamp() / 3600.0));
                    event.setDrivenMiles(0);
                    // Driven miles are only set when both readings are positive and the odometer
                    // went up. For example, 1250 against 1200 gives 50; a lower reading leaves 0.
                    if (event.getVehicleMiles() > 0 && lastDuty.getVehicleMiles() > 0 && event.getVehicleMiles() > lastDuty.getVehicleMiles()) {
                        event.setDrivenMiles(event.getVehicleMiles() - lastDuty.getVehicleMiles());
                    }
                    // The check value is computed from the event as filled so far. Fields set
                    // after this line are not yet on the event when it runs.
                    String dataCheckValue = Utils.CalculateDataCheckValue(event, driver);
                    event.setDataCheckValue(dataCheckValue);
                    event.setExemption(Utils.isDriverUnderExemption(driver));
                    event.setHOSHomeBaseId(driver == null ? 0 : driver.getHomeBase().getHomeBaseId());
                    //Diagnostic and malfunction
                    EventBL.CheckDiagnosticForEvent(event, driver, codriver);
                    event.setDiagnosticIndicator(EventBL.IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
                    event.setMalFunctionIndicator(EventBL.IsMalFunction(mobileId) ? 1 : 0);
                    event.setEventSequenceId(EventBL.GetEventSequenceId(event.getMobileId()));
                    String remark = driver != null && driver.getAdverseConditions() >= 1 ? "" + MyApplication.GetAppContext().getString(R.string.text_adverse_conditions) : "";
                    event.setRemark(remark);

                    //Call the functions that take acum
                    if (driver != null && event.getHosDriverId() != 0) {
                        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
                        if (driverAcum != null) {
                            String additionalData = GetAdditionalData(driver, driverAcum, event, lastDuty);
                            event.setAdditionalData(additionalData);
                        }

                        DriverAcum driverAcumEvent = EventManagerUtil.UpdateValuesForDutyStatusChange(event, lastDuty, driver, new ArrayList<>(), eventInformation != null ? eventInformation.getMotive() : Core.TransferMotive.ADD_EVENT.ordinal(), eventInformation);

                        ScheduleBL.UpdateChangeStatusSchedule(event, driver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), event.getAdverseConditions()));

                        //Add to transfer
                        Dashboard dashboard = new Dashboard(driver.getHosDriverId(), driverAcumEvent.getOnShiftAcum(), driverAcumEvent.getDrvShiftAcum(), driverAcumEvent.getOnCycleAcum(), driverAcumEvent.getLastBreakTimestamp(), "ON", event.getTimestamp(), gpsLocation.getCity() + "," + gpsLocation.getState(), driver);
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcumEvent, dashboard);
                    } else {
                        long id = AddEvent(event);
                        if (id > 0) {
                            AddEventToTransfer(event, eventInformation != null ? eventInformation.getMotive() : Core.TransferMotive.ADD_EVENT.ordinal());
                        }
                    }
                    /*
                     * Reset movement process
                     * */
                    MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                    AlarmService.lockedDriver = null;
                    if (driver != null) {
                        refreshPrincipalView(driver.getHosDriverId(), "ON");
                    }
                    //DELETE ALL INTERMDIATE_LOG schedules
                    List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.INTERMDIATE_LOG.ordinal());
                    if (schedules != null && schedules.size() > 0) {
                        for (Schedule schedule : schedules) {
                            ScheduleBL.DeleteSchedule(schedule.getId());
                        }
                    }
                }
            }

            // This shipment check runs whether or not an event was built above, including when the
            // flag was already false.
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            if (activeDriver != null) {

                Event lastActiveDutyStatusChange = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                List<Shipment> shipments = ShipmentBL.GetShipments(activeDriver.getHosDriverId(), "DESC");

                boolean hasPositionShipment = false;

                // Streams need API level 24, so older devices use the plain loop. Both branches
                // give the same result.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    for (Shipment shipment : shipments) {
                        if ("Position".equals(shipment.getShipmentDeliveryStatus())) {
                            hasPositionShipment = true;
                            break;
                        }
                    }
                } else {
                    hasPositionShipment = shipments.stream().anyMatch(shipment -> "Position".equals(shipment.getShipmentDeliveryStatus()));
                }

                // The popup needs three things: a shipment with status "Position", a last duty of
                // "D", and a latest active status of OFF or ON.
                if (!hasPositionShipment) {
                    return;
                }

                lastDuty.getOldDriverStatus();
                String newStatus = lastActiveDutyStatusChange.getNewDriverStatus();
                if (newStatus == null) {
                    return;
                }
                String finalStatus = lastDuty.getNewDriverStatus();
                if (!finalStatus.equals("D")) {
                    return;
                }
                if (newStatus.equals("OFF") || newStatus.equals("ON")) {
                    Intent intent = new Intent("SHIPMENT_DELIVERY_POP_UP");
                    // Setting the package limits delivery of this broadcast to this app.
                    intent.setPackage(MyApplication.GetAppContext().getPackageName());
                    MyApplication.GetAppContext().sendBroadcast(intent);
                }
            }
        } catch (Exception ex) {
            // Exceptions are only logged and reported. The flag restore after the try block still
            // runs.
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildOnDutyAutomatic: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        // This re-arms automatic ON creation for the next call.
        if (driver != null || codriver != null) {
            MySingleton.getInstance().setFlagCreateOnDutyAutomatic(true);
        }
    }

}

/*
 * Records one duty status change under the oilfield Canada rules. UpdateValuesForDutyStatusChange
 * loads or creates the driver accumulator, rolls the day start forward and dispatches on the
 * previous status to onDutyTime, drivingDutyTime, offDutyTime or sbDutyTime. Those helpers fill
 * the new event's totals, the off duty and sleeper helpers may reset the shift, and each then
 * calls DayEventManagerCanada. When driving starts or ends, shift limits are checked and
 * violations collected; the event, accumulator and deduplicated violations are then stored and
 * queued for transfer. Static fields carry state between steps: lastShiftStartTimestamp and
 * lastPSEvent are set at the start of each change before the helpers read them, and
 * UpdateAllowedValues fills the limits just before they are compared.
 */
package bussinessLogic.rulesets.oilfieldCanada;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventEndPoint;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventTypeInfo;
import modelClasses.event.EventInformation;
import modelClasses.event.Header;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventManagerOilfieldCanada {

    private static final String TAG = "EventManagerOilfieldCanada";
    /**
     * Shift start in force before the current change; it is the lower bound when looking up
     * lastPSEvent, and ResetShift overwrites it with the outgoing shift start.
     */
    private static long lastShiftStartTimestamp;
    /**
     * These limits are in hours, written only by UpdateAllowedValues and read by
     * checkViolationsShift; being static, a failed refresh leaves the previous call's values in
     * place.
     */
    private static int allowedShiftDriving;
    private static int allowedShiftOnDuty;
    private static int allowedShiftFrame;
    private static int allowedCycleOnDuty;
    /**
     * Latest PS event found between lastShiftStartTimestamp and the previous event;
     * UpdateAcumOfEvents re-walks from it after a reset, and each status helper passes it to
     * DayEventManagerCanada.
     */
    private static Event lastPSEvent;

    /**
     * Clears the bit with value 2; the mask 0xfd also drops every bit above the low eight, so 7
     * becomes 5 and 0x102 becomes 0.
     */
    public static int DisableAdverseCondition(int adverseConditions)
    {
        return (adverseConditions & 0xfd);
    }

    /**
     * Sets the bit with value 2 and keeps the rest, so 5 becomes 7.
     */
    public static int EnableAdverseCondition(int adverseConditions)
    {
        return (adverseConditions | 0x2);
    }

    /**
     * Advances the day start by the whole number of 24-hour days elapsed up to the change, with
     * the int cast truncating toward zero. Example: start 0 and change at 100000 s give 1.157
     * days, so 86400. A change less than one day earlier than the start leaves it unchanged, and
     * one 90000 s earlier moves it back one day.
     */
    public static long GetDayStartTime(long currentDayStartTimestamp, long currentChangeTimestamp) {
        return (long) (currentDayStartTimestamp + (int) ((currentChangeTimestamp - currentDayStartTimestamp) / 3600.0 / 24.0) * 24 * 3600.0);
    }

    /**
     * Returns the day start only when it lies strictly after the last change and strictly before
     * the recap time, so a day boundary falls inside the status; otherwise 0. Example: change 100,
     * day start 200, recap 300 gives 200; a day start equal to 100 gives 0.
     */
    public static long GetStartDayInsideStatus(long dayStartTimestamp,long lastChangeTimestamp,long recapTimestamp) {
        if (lastChangeTimestamp < dayStartTimestamp && dayStartTimestamp < recapTimestamp)
            return dayStartTimestamp;
        else
            return 0;
    }

    /**
     * True when the bit with value 2 is set, whatever the other bits hold.
     */
    public static boolean IsAdverseConditionEnable(int adverseConditions)
    {
        if ((adverseConditions & 0x2) == 0x2)
            return true;
        return false;
    }

    /**
     * A team is present when the co-driver id is positive and differs from the driver id; any
     * exception is reported and counts as not a team.
     */
    public static boolean IsTeamDriver(Event item)
    {
        try {
            return (item.getHosCoDriverId() > 0 && item.getHosDriverId() != item.getHosCoDriverId());
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".IsTeamDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return false;
        }
}

    //Re validate if Deferral exist for the day today
    private static void LoadDeferralInformation(DriverAcum daAcum, Driver activeDriver)
    {
        try {
            // The window covers the whole 86400-second day from the accumulator's day start;
            // exceptions from the lookup are swallowed so the duty status change goes on without
            // deferral data.
            long dayEndTimestamp = daAcum.getDayStartTimestamp() + 3600 * 24 - 1; //last second of the day

            //**** LOAD DEFERRAL ELEMENTS
            EventBL.existDeferralEventForCanada(activeDriver.getHosDriverId(), daAcum.getDayStartTimestamp(), dayEndTimestamp);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Restarts the cycle at the cycle start computed for the event's time and zeroes the cycle
     * on-duty total and its violation flags; the day start and the off-24h mark move to the same
     * instant. The reset mark moves from the earlier event to this one with type 2, where
     * ResetShift uses type 1.
     */
    private static void ResetCycle(Driver activeDriver, DriverAcum  driverAcum, Event eventRef, Event beforeRef)
    {
        /**
         * Cycle reviews
          */
        driverAcum.setCycleStartTimestamp(EventManagerUtil.GetStartingCycleTimestamp(activeDriver, eventRef.getTimestamp()));
        driverAcum.setDayStartTimestamp(driverAcum.getCycleStartTimestamp());        //When Cycle change shift start change also, because change cycle before

        driverAcum.setOff24HTimestamp(driverAcum.getCycleStartTimestamp());
        driverAcum.setOnCycleAcum(0);
        driverAcum.setVio24HCycle2(0);
        driverAcum.setVio24Off(0);
        driverAcum.setVioOnCycle(0);

        //remove "after reset" event and add it to "Transfer Table"
        if (beforeRef.getResetType() != 0)
        {
            // Only the latest event keeps a reset mark, so the earlier one is cleared, saved and
            // queued again in the transfer table to send its new state.
            beforeRef.setResetType(0);
            EventBL.UpdateEvent(beforeRef);
            //Transfer
            EventBL.AddEventToTransfer(beforeRef, Core.TransferMotive.ADD_EVENT.ordinal());
        }
        eventRef.setResetType(2);
    }

    /**
     * Starts a new shift at the current event: zeroes the shift driving and on-duty totals, their
     * violation flags and the split sleeper state, and makes the event's own on-duty and driving
     * totals start from zero. The reset mark type 1 moves from the previous event to this one.
     */
    private static void ResetShift(DriverAcum driverAcum, Event currEvent, Event lastEvent)
       {
           /**
            * Re Init Accumulator values
             */
           driverAcum.setDrvShiftAcum(0.0);
           driverAcum.setOnShiftAcum(0.0);

           // Must run before the next line overwrites the shift start, so lastShiftStartTimestamp
           // keeps the shift that just ended.
           setLastShiftStartTimestamp(driverAcum.getShiftStartTimestamp());
           driverAcum.setShiftStartTimestamp(currEvent.getTimestamp());
           driverAcum.setVioDrvShift(0);
           driverAcum.setVioOnShift(0);
           driverAcum.setVioShift(0);

           driverAcum.setSbSplitDuration(0.0);
           driverAcum.setSbSplitTimestamp(0);

           //Set Start Shift Values
           currEvent.setOnAcum(0.0);
           currEvent.setdAcum(0.0);

           //remove "after reset" event and add it to "Transfer Table"
           if (lastEvent.getResetType() == 1)
           {
               lastEvent.setResetType(0);
               EventBL.UpdateEvent(lastEvent);
               //Transfer
               EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal());
           }
           currEvent.setResetType(1);
      }

    /**
     * After a shift reset, re-walks stored events from lastPSEvent up to the first argument's
     * time, recomputing each one's totals from its predecessor in the walk according to that
     * predecessor's status, then saves and queues every changed event. The callers pass the new
     * event first and the previous event second, so the second argument takes the last walked
     * values and the first adds timeOff on top. Nothing happens when no PS event was found or the
     * range is empty, and errors are swallowed.
     */
    private static void UpdateAcumOfEvents(Event beforeRef, Event currRef, DriverAcum  driverAcum, Driver activeDriver, double timeOff)
    {
        try {
            Event evePS = lastPSEvent;
            if (evePS != null) {
                List<Event> lst = EventBL.GetEventsByTimestamps(activeDriver.getHosDriverId(), evePS.getTimestamp(), beforeRef.getTimestamp());
                if (!lst.isEmpty()) {
                    // The first event returned is dropped so the walk starts from the one after
                    // it, with the PS event as the starting predecessor.
                    lst.remove(0);

                    for (Event eventLoop : lst) {
                        String dutyIni = EventBL.GetNewDutyStatus(evePS);
                        // The duration is the gap to the previous event in the walk, in hours; PS
                        // at 1000 s and the next event at 8200 s give 2.0.
                        long duration = eventLoop.getTimestamp() - evePS.getTimestamp();
                        double cDuration = (double) duration / 3600.0;
                        switch (dutyIni) {
                            // Time following a PS event is recounted as off duty, so it is also
                            // taken back out of the daily and cycle on-duty totals when the event
                            // lies after the day or cycle start.
                            case "PS":
                                eventLoop.setOnDuty(0);
                                eventLoop.setOffDuty(cDuration);
                                eventLoop.setOffAcum(evePS.getOffAcum() + cDuration);
                                eventLoop.setOnAcum(evePS.getOnAcum());

                                //Recovery of On Duty Information
                                if ("PS".equals(dutyIni)) {
                                    if (eventLoop.getTimestamp() > driverAcum.getDayStartTimestamp())
                                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() - cDuration);
                                    if (eventLoop.getTimestamp() > driverAcum.getCycleStartTimestamp())
                                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - cDuration);


                                }

                                break;

                            case "OFF":
                            case "ON-WT":
                            case "PU":
                            case "SB":
                                eventLoop.setOnDuty(0);
                                eventLoop.setOffDuty(cDuration);
                                eventLoop.setOffAcum(evePS.getOffAcum() + cDuration);
                                eventLoop.setOnAcum(evePS.getOnAcum());
                                break;

                            // On-duty statuses add the gap to the event's on-duty total and to the
                            // shift on-duty total.
                            case "ON":
                            case "YM":
                            case "D":
                                eventLoop.setOnDuty(cDuration);
                                eventLoop.setOnAcum(evePS.getOnAcum() + cDuration);
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + cDuration);
                                break;
                        }
                        EventBL.UpdateEvent(eventLoop);
                        EventBL.AddEventToTransfer(eventLoop, Core.TransferMotive.ADD_EVENT.ordinal());
                        // The accumulator is saved on each step so its totals stay in step with
                        // every rewritten event.
                        DriverAcumBL.UpdateDriverAcum(driverAcum, TAG+" 3");
                        // Each rewritten event becomes the predecessor for the next, so totals
                        // chain through the range.
                        evePS = eventLoop;
                    }
                    //recalculate original event
                    currRef.setOffDuty(evePS.getOffDuty());
                    currRef.setOffAcum(evePS.getOffAcum());
                    currRef.setOnDuty(evePS.getOnDuty());
                    currRef.setOnAcum(evePS.getOnAcum());

                    //Copy current to After Reset
                    beforeRef.setOffDuty(timeOff);
                    beforeRef.setOffAcum(currRef.getOffAcum() + timeOff);
                    //Copy current to After Reset
                    beforeRef.setOnAcum(currRef.getOnAcum());
                }
            }
        }
        catch (Exception ex) {
        }

    }

    /**
     * Fills the four static limits from the driver's rule set and jurisdiction, with the adverse
     * conditions flag taken from the event and short haul from the driver. Any exception,
     * including one from a null event, is reported and leaves the limits from the previous call
     * unchanged.
     */
    private static void UpdateAllowedValues(Event eventAfter, DriverAcum daAcum, Driver activeDriver)
   {
      try {
          if (Utils.isCanada(activeDriver.getRuleSet())) {
              GPSLocation gps = Utils.GetGPSLocation();
              if (gps != null && gps.getLatitude() != 0) {
                  String latitude = String.valueOf(gps.getLatitude());
              } else {
                  try {
                      if (eventAfter != null) {
                          Double dLatitude = Double.parseDouble(eventAfter.getLatitude());
                          String latitude = eventAfter.getLatitude();
                      }
                  } catch (Exception ex2) {
                  }
              }
          }


          //Review Adverse Condition
          boolean isAdverseEnable = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(activeDriver.getRuleSet(), eventAfter.getAdverseConditions());


          //Shift Driving exemption
          allowedShiftDriving = EventManagerUtil.getDrivingShiftHoursAmount(activeDriver.getRuleSet(), activeDriver.getJurisdictionCode(), isAdverseEnable);

          //Shift onDuty exemption
          allowedShiftOnDuty = EventManagerUtil.getOnDutyShiftHoursAmount(activeDriver.getRuleSet(), activeDriver.getJurisdictionCode(), isAdverseEnable, activeDriver.getShortHaulEnabled() == 1 ? true : false);

          //Shift frame exemption
          allowedShiftFrame = EventManagerUtil.getShiftHoursAmount(activeDriver.getRuleSet(), activeDriver.getJurisdictionCode());

          //Cycle exemption
          allowedCycleOnDuty = EventManagerUtil.getOnDutyCycleHoursAmount(activeDriver.getRuleSet(), activeDriver.getJurisdictionCode());
      }
      catch(Exception ex) {
          Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAllowedValues: ", ex.getMessage());
          ApolloLogger.getInstance().e("", "Exception", ex);
      }
   }

   /**
    * Entry point for one status change: prepares the accumulator, accounts the elapsed time of the
    * previous status, checks shift limits when driving starts or ends, then stores the event and
    * its violations. Returns the accumulator, which can be null only when loading failed before
    * one was created.
    */
   public static DriverAcum UpdateValuesForDutyStatusChange(Event eventAfter, Event eventBefore, Driver activeDriver, List<Violation> violationsList, int transferMotive, EventInformation eventInfo) {

      // A fresh list lets the helpers add violations freely; the caller does not receive this
      // list.
      if (violationsList == null)
          violationsList = new ArrayList<>();

      DriverAcum daAcum = null;
      try {
          //Variable initialization
          daAcum = DriverAcumBL.GetDriverAcum(eventAfter.getHosDriverId());
          long cycleDriverHosId = EventManagerUtil.GetStartingCycleTimestamp(activeDriver, eventAfter.getTimestamp());
          // With no stored accumulator, one is created with zero totals, the shift and day
          // starting at this event, and the cycle starting at the computed cycle start.
          if (daAcum == null) {
              daAcum = new DriverAcum(eventAfter.getHosDriverId(), 0.0, 0.0, 0.0, eventAfter.getTimestamp(), cycleDriverHosId, 0, 0, 0, 0
                      , 0.0, eventAfter.getTimestamp(), 0, eventAfter.getTimestamp(), 0, eventAfter.getTimestamp(), 0
                      , eventAfter.getTimestamp(), 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0,cycleDriverHosId, cycleDriverHosId, 0, 0, 0
                      , 0, 0, 0, 0.0, 0, 0.0, 0L);
              DriverAcumBL.AddDriverAcum(daAcum);
          } else {
              // With no previous event, the stored accumulator is replaced by the same fresh
              // values, so the first event starts every total anew.
              if (eventBefore == null) {
                  daAcum = new DriverAcum(eventAfter.getHosDriverId(), 0.0, 0.0, 0.0, eventAfter.getTimestamp(), cycleDriverHosId, 0, 0, 0, 0
                          , 0.0, eventAfter.getTimestamp(), 0, eventAfter.getTimestamp(), 0, eventAfter.getTimestamp(), 0
                          , eventAfter.getTimestamp(), 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0,cycleDriverHosId, cycleDriverHosId, 0, 0, 0
                          , 0, 0, 0, 0.0, 0, 0.0, 0L);
                  DriverAcumBL.UpdateDriverAcum(daAcum, TAG+" 1");
              }
          }
      } catch (Exception ex) {
          Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
          ApolloLogger.getInstance().e("", "Exception", ex);
          // On a failure here the event is neither accounted nor stored.
          return daAcum;
      }

      String lastDutyStatus;
      String currentDutyStatus;
      double duration;

      /**
       * Rules check begin
       */
      try {
          //Load Deferral information
          LoadDeferralInformation(daAcum, activeDriver);

          //Update Day Start Date
          daAcum.setDayStartTimestamp(GetDayStartTime(daAcum.getDayStartTimestamp(), eventAfter.getTimestamp()));
          // Snapshots the shift start before any reset below, so lastPSEvent is looked up within
          // the shift that was running.
          setLastShiftStartTimestamp(daAcum.getShiftStartTimestamp());

          if (eventBefore != null) {
              lastDutyStatus = EventBL.GetNewDutyStatus(eventBefore);
              currentDutyStatus = EventBL.GetNewDutyStatus(eventAfter);

              // Elapsed time of the previous status in hours; 5400 s gives 1.5. It is stored on
              // the new event and read back later by the off duty and sleeper berth helpers.
              duration = (double) (eventAfter.getTimestamp() - eventBefore.getTimestamp()) / 3600.0;
              eventAfter.setDurationTime(duration);

              // Must be loaded before the dispatch, since every status helper passes it on and
              // UpdateAcumOfEvents walks from it.
              lastPSEvent = EventBL.GetEventPS(activeDriver.getHosDriverId(), lastShiftStartTimestamp, eventBefore.getTimestamp());


              //Automatic Driving Detection
              if (EventBL.isEventDrivingAutomatic(eventBefore)) {
                  // A flagged automatic driving event is accounted as the status before it. That
                  // event's status is used, or OFF when there is none or it is itself flagged
                  // automatic driving; only one step back is taken.
                  if (eventBefore.getClientData1() == 1) {
                      Event eventBeforeDrive = EventBL.GetBefore(eventBefore.getHosDriverId(), eventBefore.getTimestamp());
                      if (eventBeforeDrive == null || (EventBL.isEventDrivingAutomatic(eventBeforeDrive) && eventBeforeDrive.getClientData1() == 1)) {
                          eventBeforeDrive = new Event();
                          eventBeforeDrive.setNewDriverStatus("OFF");
                          eventBeforeDrive.setEventType(EventTypeInfo.DUTY_STATUS_OFF.getEventType());
                          eventBeforeDrive.setEventCode(EventTypeInfo.DUTY_STATUS_OFF.getEventCode());
                          eventBeforeDrive.setTimestamp(eventBefore.getTimestamp());
                      }
                      lastDutyStatus = EventBL.GetNewDutyStatus(eventBeforeDrive);
                  }
              }

              // PS is accounted as on-duty time here; it becomes off time only when a later reset
              // re-walks the events in UpdateAcumOfEvents.
              switch (lastDutyStatus) {
                  case "ON":
                  case "YM":
                  case "PS":
                      onDutyTime(eventAfter, eventBefore, activeDriver, daAcum, violationsList, duration);

                      break;
                  case "D":
                      // When the substituted earlier status is D, the flagged event itself adds
                      // nothing to the driving totals.
                      if (!EventBL.isEventDrivingAutomatic(eventBefore) || eventBefore.getClientData1() != 1) {
                          drivingDutyTime(eventAfter, eventBefore, activeDriver, daAcum, violationsList, transferMotive, duration);
                      }
                      break;
                  case "OFF":
                  case "ON-WT":
                  case "PU":
                      //Off Duty Timekeeping
                      offDutyTime(eventAfter, eventBefore, eventAfter.getDurationTime() ,activeDriver, daAcum, violationsList, lastDutyStatus);
                      break;
                  case "SB":
                      sbDutyTime(eventAfter, eventBefore, eventAfter.getDurationTime(), activeDriver, daAcum, violationsList);
                      break;
              }

              //CANADA VIOLATIONS
              if (currentDutyStatus.equals("D") || lastDutyStatus.equals("D"))
                  checkViolations(eventAfter, eventBefore, daAcum, activeDriver, violationsList);

          }


          // Additional data is built from the singleton's active driver, not from the activeDriver
          // argument, together with the updated accumulator.
          eventAfter.setAdditionalData(EventBL.GetAdditionalData(MySingleton.getInstance().getActiveDriver(), daAcum, eventAfter, eventBefore));
          // The event is stored only after its totals are computed; the returned row id becomes
          // its header id before the transfer entry is queued.
          int eventHeaderID = EventBL.AddEvent(eventAfter);
          eventAfter.setHosHeaderId(eventHeaderID);
          EventBL.AddEventToTransfer(eventAfter, transferMotive);

          //Re validate if Deferral exist for the day today
          LoadDeferralInformation(daAcum, activeDriver);
          // Saved after the second deferral check so the stored accumulator reflects every change
          // made above.
          DriverAcumBL.UpdateDriverAcum(daAcum, TAG+" 2");

          //Add violations
          List<Violation> newViolations = ViolationBL.RemoveRepeatedViolations(violationsList);

          // Each deduplicated violation is stored, takes its local id and is queued for transfer.
          for (Violation violation : newViolations) {
              int vioID = ViolationBL.AddViolation(violation);
              violation.setLocalViolationId(vioID);
              //add to transfer
              ViolationBL.AddViolationToTransfer(violation);
          }
          // End point processing sees the final event and accumulator state.
          EventEndPoint.ProcessEndPoint(eventAfter, eventBefore, activeDriver, daAcum);
      }
      catch (Exception ex) {
          // A failure after preparation is reported, and the partly updated accumulator is still
          // returned.
          Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
          ApolloLogger.getInstance().e("", "Exception", ex);
      }
      return daAcum;
   }

    /**
     * Guards against null inputs and reports, without rethrowing, any failure of the shift checks.
     */
    private static void checkViolations(Event eventAfter, Event eventBefore, DriverAcum daAcum, Driver activeDriver, List<Violation> violationsList)
    {
        if (eventAfter == null || eventBefore == null || daAcum == null || activeDriver == null || violationsList == null)
            return;

        try {
            checkViolationsShift(eventAfter, eventBefore, daAcum, activeDriver, violationsList);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolations: ", ex.getMessage());
        }
    }

    /**
     * Checks the shift driving, shift on-duty and shift frame limits. Each limit has a flag on the
     * accumulator, cleared by ResetShift, so once it has been reported, later calls in the same
     * shift skip it. Starting to drive at or past a limit is reported at the new event's time;
     * having driven past it is reported at the moment the limit was crossed.
     */
    private static void checkViolationsShift(Event eventAfter, Event eventBefore, DriverAcum daAcum, Driver activeDriver, List<Violation> violationsList)
    {
        if (eventAfter == null || eventBefore == null || daAcum == null || activeDriver == null || violationsList == null)
            return;

        try {
            String lastDutyStatus = EventBL.GetNewDutyStatus(eventBefore);
            String currentDutyStatus = EventBL.GetNewDutyStatus(eventAfter);
            int vioCode;

            // Must run first so the limits compared below belong to this driver and event rather
            // than to an earlier call.
            UpdateAllowedValues(eventAfter, daAcum, activeDriver);

            //Driving Accumulator Shift
            vioCode = EventManagerUtil.getDrivingShiftViolationCode(activeDriver.getRuleSet());
            // A violation code of 0 or a limit of 0 turns this check off for the rule set.
            if (vioCode > 0 && allowedShiftDriving > 0 && daAcum.getVioDrvShift() == 0) {
                if (currentDutyStatus.equals("D") && daAcum.getDrvShiftAcum() >= allowedShiftDriving) {
                    Violation violation = new Violation(eventAfter.getHosDriverId(), eventBefore.getTimestamp(), eventAfter.getTimestamp(), vioCode,
                            MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving));
                    ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 1 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving) + " :: " + new Gson().toJson(violation));
                    daAcum.setVioDrvShift(1);
                    violationsList.add(violation);
                }
                if (lastDutyStatus.equals("D") && daAcum.getDrvShiftAcum() > allowedShiftDriving) {
                    // Backdates to when driving crossed the limit: 13.5 hours driven against 13
                    // allowed, with the change at T, gives T minus 1800 s.
                    long violationTs = (long) (eventAfter.getTimestamp() - ((daAcum.getDrvShiftAcum() - allowedShiftDriving) * 3600));
                    Violation violation = new Violation(eventAfter.getHosDriverId(), eventBefore.getTimestamp(), violationTs, vioCode,
                            MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving));
                    ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 2 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving) + " :: " + new Gson().toJson(violation));
                    daAcum.setVioDrvShift(1);
                    violationsList.add(violation);
                }
            }

            //On Duty Accumulator
            vioCode = EventManagerUtil.getOnDutyShiftViolationCode(activeDriver.getRuleSet());
            if (vioCode > 0 && allowedShiftOnDuty > 0 && daAcum.getVioOnShift() == 0) {
                if (currentDutyStatus.equals("D") && daAcum.getOnShiftAcum() >= allowedShiftOnDuty) {
                    Violation violation = new Violation(eventAfter.getHosDriverId(), eventBefore.getTimestamp(), eventAfter.getTimestamp(), vioCode,
                            MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty));
                    ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 3 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty) + " :: " + new Gson().toJson(violation));
                    daAcum.setVioOnShift(1);
                    violationsList.add(violation);
                }
                if (lastDutyStatus.equals("D") && daAcum.getOnShiftAcum() > allowedShiftOnDuty) {
                    // The same backdating applies to on-duty time: 14.25 hours against 14 allowed
                    // gives T minus 900 s.
                    long violationTs = (long) (eventAfter.getTimestamp() - ((daAcum.getOnShiftAcum() - allowedShiftOnDuty) * 3600));
                    Violation violation = new Violation(eventAfter.getHosDriverId(), eventBefore.getTimestamp(), violationTs, vioCode,
                            MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty));
                    ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 4 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty) + " :: " + new Gson().toJson(violation));
                    daAcum.setVioOnShift(1);
                    violationsList.add(violation);
                }
            }



            vioCode = EventManagerUtil.getShiftViolationCode(activeDriver.getRuleSet());

            //Off time since the shift start is added to allowedShiftFrame
            List<Event> lstEvts = EventBL.GetEventsByTimestamps(activeDriver.getHosDriverId(), daAcum.getShiftStartTimestamp(), eventAfter.getTimestamp());
            double offTime = EventBL.GetOffTimeFromStartShift(activeDriver, daAcum, eventAfter, lstEvts);

            //Shift Frame Accumulator
            if (vioCode > 0 && allowedShiftFrame > 0 && daAcum.getVioShift() == 0) {
                // Example: shift start S, 16 hours allowed and 2 hours off give a limit of S plus
                // 64800 s; driving that begins at or after it is a violation.
                if (currentDutyStatus.equals("D") && (daAcum.getShiftStartTimestamp() + ((double) allowedShiftFrame + offTime) * 3600 <= eventAfter.getTimestamp())) {
                    Violation violation = new Violation(eventAfter.getHosDriverId(), eventBefore.getTimestamp(), eventAfter.getTimestamp(), vioCode,
                            MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame));
                    ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 5 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame) + " :: " + new Gson().toJson(violation));
                    daAcum.setVioShift(1);
                    violationsList.add(violation);
                }
                if (lastDutyStatus.equals("D") && (daAcum.getShiftStartTimestamp() + ((double) allowedShiftFrame + offTime) * 3600 < eventAfter.getTimestamp())) {
                    // The violation is placed at that limit, S plus 64800 s in the example above,
                    // rather than at the change.
                    long violationTs = (long) (daAcum.getShiftStartTimestamp() + ((double) allowedShiftFrame + offTime) * 3600);
                    Violation violation = new Violation(eventAfter.getHosDriverId(), eventBefore.getTimestamp(), violationTs, vioCode,
                            MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame));
                    ApolloLogger.getInstance().d(TAG, "In checkViolationsShift 6 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame) + " :: " + new Gson().toJson(violation));
                    daAcum.setVioShift(1);
                    violationsList.add(violation);
                }
            }

        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkViolationsShift: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);

        }
    }




    /**
     * Sums off time backward from an event. Starting from offTime, each earlier off-type event
     * within the event's own off total adds the gap to the next later event, and the walk stops at
     * the first waiting time event or reset mark. When the event itself is waiting time, offTime
     * is returned unchanged; on an exception the sum so far is returned.
     */
    public static double countOffAcumWithoutWaitingTime(Event ev, double offTime, Driver activeDriver) {
        try {
            if (EventBL.GetNewDutyStatus(ev).equals("ON-WT")){
                return offTime;
            }
            // The window spans the event's off total in seconds and ends one second before it, so
            // the event itself is excluded.
            long startTs = ev.getTimestamp() - (long) (ev.getOffAcum() * 3600);
            long finishTs = ev.getTimestamp()-1 ;
            List<Event> lst = EventBL.GetEventsByTimestamps(activeDriver.getHosDriverId(), startTs, finishTs);
            // Walks newest first so the stop condition cuts off everything older than the nearest
            // waiting time or reset.
            for (int i = lst.size()-1 ; i >= 0 ; i--) {
                Event eLoop = lst.get(i);
                Header eAfter = null;
                // The newest event in the window is measured up to the given event itself.
                if (i == lst.size()-1){
                    eAfter = ev;
                } else if ((i + 1) <= lst.size()-1){
                    eAfter = lst.get(i+1);
                }
                //if the status is ON Waiting time or the event is a reset => stop counting
                if ("ON-WT".equals( EventBL.GetNewDutyStatus(eLoop)) || eLoop.getResetType()>= 1 ){
                    break;
                }
                if (EventBL.newStatusIsOffTime(eLoop) && eAfter != null ){
                    // Example: an offTime of 3.0 and an OFF event four hours before the given
                    // event give 7.0.
                    offTime += (eAfter.getTimestamp() - eLoop.getTimestamp()) / 3600.0;
                }
            }


        } catch (Exception e) {
        }
        return offTime;
    }

    /**
     * Subtracts the exemption time from the driving period, takes the absolute value and adds the
     * result to both the on-duty and driving totals of the event and the shift; 3.0 hours with 0.5
     * exempt gives 2.5. Unlike the other helpers, it passes the caller's transfer motive on.
     */
    private static void drivingDutyTime(Event eventAfter, Event eventBefore, Driver activeDriver, DriverAcum daAcum, List<Violation> violationsList, int transferMotive, double duration) {
        double durVal;
        try {
            durVal = Math.abs(duration - EventBL.GetAmountExemption(eventBefore, eventAfter, activeDriver));
            eventAfter.setOnDuty(durVal);
            eventAfter.setDriving(durVal);
            eventAfter.setOnAcum(eventBefore.getOnAcum() + durVal);
            eventAfter.setdAcum(eventBefore.getdAcum() + durVal);

            daAcum.setOnShiftAcum(daAcum.getOnShiftAcum() + durVal);
            daAcum.setDrvShiftAcum(daAcum.getDrvShiftAcum() + durVal);

            DayEventManagerCanada.UpdateValuesForDutyStatusChange(eventAfter, eventBefore, activeDriver, daAcum, violationsList, transferMotive, lastPSEvent);
        } catch (Exception ex) {
        }
    }

    public static long getLastShiftStartTimestamp() {
        return lastShiftStartTimestamp;
    }

    /**
     * Moves the cycle start forward to the start of the rule set's days cycle when that is later,
     * and recomputes the cycle on-duty time from there (EventManagerUtil calls it for every rule
     * set).
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
        if (driverAcum == null || driver == null)
            return;
        try {
            long cycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
            // The cycle start only moves forward; an equal or earlier days cycle timestamp leaves
            // it alone.
            if (cycleTimestamp > driverAcum.getCycleStartTimestamp()) {
                // Uses an open end, so on-duty time is counted from the new start up to the latest
                // stored event, and it is computed before the start moves.
                driverAcum.setOnCycleAcum(getOnDutyCycle(driver.getHosDriverId(), cycleTimestamp, 0));
                driverAcum.setCycleStartTimestamp(cycleTimestamp);
                DriverAcumBL.UpdateDriverAcum(driverAcum, TAG + " checkAdjustCycle");
            }
        } catch (Exception ignored) {
        }
    }

    /*Calculate on Duty Hours*/
    public static double getOnDutyCycle(int driverHosId, long dayStartTimestamp, long currentTimes) {
        double onDutyAcum = 0;

        // A zero currentTimes leaves the range open at the end; a zero start, or one at or after
        // the end, yields 0.
        if (dayStartTimestamp > 0 && (currentTimes == 0 || dayStartTimestamp < currentTimes)) {
            try {
                List<Event> eventsOnCycle = EventBL.GetEventsByTimestamps(driverHosId, dayStartTimestamp, currentTimes);
                Event eventBefore = null;

                for (Event eventLoop : eventsOnCycle) {
                    // An event at exactly the start closes no counted period but still becomes the
                    // predecessor.
                    if (eventLoop.getTimestamp() > dayStartTimestamp) {
                        if (eventBefore == null) {
                            //Get Last Event before current event
                            eventBefore = EventBL.GetBefore(driverHosId, eventLoop.getTimestamp());
                        }
                        if (eventBefore == null) {
                            // With no predecessor at all, the period before the first event counts
                            // as OFF.
                            eventBefore = new Event();
                            eventBefore.setNewDriverStatus("OFF");
                        }

                        String lastDutyStatus = EventBL.GetNewDutyStatus(eventBefore);
                        // Only ON, D and YM count, and automatic driving marked as an error is
                        // skipped. Example: an ON event one hour before the start followed by one
                        // two hours after it adds 2.0, the part inside the range.
                        if (("ON".equals(lastDutyStatus) || "D".equals(lastDutyStatus) || "YM".equals(lastDutyStatus)) && !EventBL.isAutomaticDrivingEventMarkedAsError(eventBefore)) {
                            if (eventBefore.getTimestamp() >= dayStartTimestamp)
                                onDutyAcum += (eventLoop.getTimestamp() - eventBefore.getTimestamp()) / 3600.0;
                            else if (eventBefore.getTimestamp() < dayStartTimestamp) {
                                //Only the part inside the range is counted
                                onDutyAcum += (eventLoop.getTimestamp() - dayStartTimestamp) / 3600.0;
                            }
                        }
                    }
                    eventBefore = eventLoop;
                }
            } catch (Exception ex) {
            }
        }
        return onDutyAcum;
    }

    /**
     * Accounts the period just ended as off time and decides whether it ends the shift. A previous
     * status of waiting time never resets. Otherwise, off time is summed back to the last waiting
     * time or reset; 8 hours or more resets the shift, and 24 or more also records the off-24h
     * values.
     */
    private static void offDutyTime(Event eventAfter, Event eventBefore, double duration, Driver activeDriver, DriverAcum driverAcum, List<Violation> violationsList, String lastDutyStatus) {
        try {
            eventAfter.setOffDuty(duration);
            eventAfter.setOffAcum(eventBefore.getOffAcum() + duration);
            eventAfter.setOnAcum(eventBefore.getOnAcum());
            eventAfter.setdAcum(eventBefore.getdAcum());

            //Waiting time ("ON-WT") does not reset the shift
            if (!"ON-WT".equals(lastDutyStatus)){
                //Calculate the OFF ACUM up to the last "ON-WT" status or reset
                double offTimeWithoutWaitingTime = countOffAcumWithoutWaitingTime(eventBefore, duration, activeDriver);

                // A single period of 8 hours or more replaces the sum, so the 24-hour check then
                // looks at this period alone; 3 hours after 5 hours of earlier off time sum to 8
                // and still reset.
                if (duration >= 8)
                    offTimeWithoutWaitingTime = duration;
                //Reset Shift
                if (offTimeWithoutWaitingTime >= 8) {
                    ResetShift(driverAcum, eventAfter, eventBefore);
                    //Reset off24h
                    if (offTimeWithoutWaitingTime >= 24)
                        driverAcum.setValuesForOff24H(eventAfter.getTimestamp(), offTimeWithoutWaitingTime);
                }
            }
            // Once the event carries reset type 1, the events since the last PS event are
            // re-walked so their totals follow the new shift.
            if (eventAfter.getResetType() == 1) {
                UpdateAcumOfEvents(eventAfter, eventBefore, driverAcum, activeDriver, duration);
            }

            // DayEventManagerCanada runs last with transfer motive -1, after the totals above are
            // set.
            DayEventManagerCanada.UpdateValuesForDutyStatusChange(eventAfter, eventBefore, activeDriver, driverAcum, violationsList, -1, lastPSEvent);
        } catch (Exception ex) {
        }
    }

    /**
     * Adds the period less any exemption to the on-duty totals of the event and the shift. Driving
     * is carried over unchanged, and the event's off total restarts at 0, so a later off period
     * sums from zero.
     */
    private static void onDutyTime(Event eventAfter, Event eventBefore, Driver activeDriver, DriverAcum daAcum, List<Violation> violationsList, double duration) {
        double durVal;
        try {
            durVal = Math.abs(duration - EventBL.GetAmountExemption(eventBefore, eventAfter, activeDriver));
            eventAfter.setOnDuty(durVal);
            eventAfter.setOnAcum(eventBefore.getOnAcum() + durVal);
            eventAfter.setdAcum(eventBefore.getdAcum());

            daAcum.setOnShiftAcum(daAcum.getOnShiftAcum() + durVal);
            eventAfter.setOffAcum(0);

            DayEventManagerCanada.UpdateValuesForDutyStatusChange(eventAfter, eventBefore, activeDriver, daAcum, violationsList, -1, lastPSEvent);
        } catch (Exception ex) {
        }
    }

    /**
     * Sleeper berth follows the off duty reset rules but without the waiting time exception, then
     * handles split sleeper periods when no reset occurred.
     */
    private static void sbDutyTime(Event eventAfter, Event eventBefore, double duration, Driver activeDriver, DriverAcum driverAcum, List<Violation> violationsList) {
        try {
            double durationOff = duration;

            boolean isTeamDriving = IsTeamDriver(eventAfter);
            eventAfter.setOffDuty(durationOff);
            eventAfter.setOffAcum(eventBefore.getOffAcum() + durationOff);
            eventAfter.setOnAcum(eventBefore.getOnAcum());
            eventAfter.setdAcum(eventBefore.getdAcum());

            //Calculate the off Time
            double offTimeWithoutWaitingTime = countOffAcumWithoutWaitingTime(eventBefore, duration, activeDriver);

            if (duration >= 8)
                offTimeWithoutWaitingTime = duration;
            if (offTimeWithoutWaitingTime >= 8) {
                ResetShift(driverAcum, eventAfter, eventBefore);
                if (offTimeWithoutWaitingTime >= 24)
                    driverAcum.setValuesForOff24H(eventAfter.getTimestamp(), offTimeWithoutWaitingTime);
            }

            //Check for Split Setting
            if (eventAfter.getResetType() == 0) {

                // A split qualifies at 4 hours for a team and at 2 hours for a single driver; a
                // shorter period clears any stored split.
                if ((eventAfter.getDurationTime() >= 4 && isTeamDriving) || (eventAfter.getDurationTime() >= 2 && !isTeamDriving)) {
                    // The limit is 8 hours, raised to 10 for a single driver in the southern
                    // Canada jurisdiction.
                    double splitHourLimit = 8;
                    //South Canada jurisdiction uses a 10 hours split limit for single drivers
                    if (eventAfter.getDurationTime() >= 2 && !isTeamDriving && activeDriver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode())
                        splitHourLimit = 10;

                    // Example: a stored 3-hour split followed by 5 hours reaches 8 and resets the
                    // shift; otherwise this period replaces the stored one rather than adding to
                    // it.
                    if (driverAcum.getSbSplitDuration() + eventAfter.getDurationTime() >= splitHourLimit) {
                        ResetShift(driverAcum, eventAfter, eventBefore);
                    } else {
                        driverAcum.setSbSplitDuration(eventAfter.getDurationTime());
                        driverAcum.setSbSplitTimestamp(eventAfter.getTimestamp());
                    }
                } else {
                    //Reset Split Settings
                    driverAcum.setSbSplitDuration(0);
                    driverAcum.setSbSplitTimestamp(0);
                }
            }

            // Re-walks events since the last PS event when either reset above marked this event.
            if (eventAfter.getResetType() == 1) {
                UpdateAcumOfEvents(eventAfter, eventBefore, driverAcum, activeDriver, duration);
            }

            DayEventManagerCanada.UpdateValuesForDutyStatusChange(eventAfter, eventBefore, activeDriver, driverAcum, violationsList, -1, lastPSEvent);
        } catch (Exception ex) {
        }
    }

    public static void setLastShiftStartTimestamp(long lastShiftStartTimestamp) {
        EventManagerOilfieldCanada.lastShiftStartTimestamp = lastShiftStartTimestamp;
    }
}

/*
 * Keeps a driver's daily and cycle hours of driving, on-duty, off-duty and sleeper-berth time up
 * to date, one status change at a time, and raises daily-limit violations as days close.
 * UpdateValuesForDutyStatusChange measures the segment between the previous and current event and
 * routes it, by the status that was in effect, to drivingDutyTime, onDutyTime, offDutyTime or
 * sbDutyTime. When a segment crosses the stored day start, those methods split its hours at the
 * boundary. They credit the earlier part to the closing day, run checkViolationsDaily on it, clear
 * it with ResetDay, and credit the later part to the new day. All running totals live in the
 * caller's DriverAcum, and violations are appended to the caller's list. Four static fields hold
 * the limits and flags, so each call builds on what earlier calls left behind.
 */
package bussinessLogic.rulesets.ontario;

import apollo.hos.R;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.Violation;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class DayEventDynamicManagerOntario {

    /**
     * Prefix for debug logs; the accumulator traces append GetAcum to it, which keeps them apart
     * from the violation traces that use the bare tag.
     */
    private static final String TAG = "DayEventDynamicManagerOntario";
    /**
     * Class-wide copy of the caller's adverse-conditions flag. It is written at the start of every
     * UpdateValuesForDutyStatusChange call and cleared by offDutyTime and sbDutyTime when a rest
     * segment spans the day start. Being static, it is shared by every driver processed in the
     * same process.
     */
    private static boolean isAdverseConditionsStarted;
    /**
     * Daily on-duty and driving limits in whole hours, written by UpdateAllowedValues each time
     * checkViolationsDaily runs. Between calls they keep the last values computed, and
     * drivingDutyTime reads allowedDailyDriving directly after its checks. If UpdateAllowedValues
     * throws, the older values stay in effect.
     */
    private static int allowedDailyOnDuty;
    private static int allowedDailyDriving;
    /**
     * Latest PS event handed in by the caller. It is read only by the endsDay test in
     * UpdateValuesForDutyStatusChange, where null lets any status change end the day.
     */
    private static Event lastPSEvent;


    /**
     * Treats the event as a team log when it names a co-driver id above zero that differs from the
     * driver id. A null event or any failure in the getters is reported to Crashlytics and the log
     * and counts as solo. The answer selects the sleeper-berth thresholds used by
     * updateSBVariables.
     */
    private static boolean IsTeamDriver(Event dutyStatusEvent) {
        try {
            return dutyStatusEvent.getHosCoDriverId() > 0 &&
                    dutyStatusEvent.getHosDriverId() != dutyStatusEvent.getHosCoDriverId();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DayEventDynamicManagerOntario.IsTeamDriver: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return false;
        }
    }

    /**
     * Maintains sbDailyAcum, the day's sleeper-berth credit, from one sleeper period of duration
     * hours. Solo drivers need periods of at least 2 hours and team drivers at least 4. The stored
     * value is either the longest qualifying period so far or a full 10 once the combined total
     * reaches the threshold. Examples: solo 3 h then 7 h gives 10; solo 3 h then 5 h gives 5; a
     * solo 1.5 h period is ignored.
     */
    private static void updateSBVariables(DriverAcum driverAcum, double duration, boolean isTeamDriver) {

        // Sleeper credit accrues only on a normal day; on deferral days 1 and 2 sbDailyAcum is
        // left as it is.
        if (driverAcum.getDeferralDay() == 0) {

            // Used only to test whether this period, together with the stored credit, reaches the
            // threshold. The stored credit itself is not a plain running sum.
            double sbAcumTemp = driverAcum.getSbDailyAcum() + duration;

            if (!isTeamDriver) {

                if (duration >= (double) 2) {

                    if (sbAcumTemp >= (double) 10) {

                        // Reaching 10 hours pins the credit at exactly 10, the value
                        // checkViolations10HOffDaily and resetDeferralDay compare against, even
                        // when the sum is larger.
                        driverAcum.setSbDailyAcum((double) 10);
                    } else {

                        // Below the threshold, the longest single qualifying period is kept rather
                        // than added, so 3 h and then 5 h leaves 5, not 8.
                        if (duration > driverAcum.getSbDailyAcum()) {

                            driverAcum.setSbDailyAcum(duration);
                        }
                    }
                }

            } else {

                // Team logs need 4-hour periods but only an 8-hour combined total, and they still
                // store 10 so the same 10-hour comparisons pass. Example: 4 h then 4.5 h sums to
                // 8.5 and is stored as 10.
                if (duration >= 4.0) {

                    if (sbAcumTemp >= 8.0) {

                        driverAcum.setSbDailyAcum((double) 10);
                    } else {

                        if (duration > driverAcum.getSbDailyAcum()) {

                            driverAcum.setSbDailyAcum(duration);
                        }
                    }
                }
            }
        }
    }

    /**
     * Credits the part of a sleeper segment that falls before the day start to the closing day;
     * sbDutyTime passes that pre-boundary part as dayOff. offDailyAcum receives the credited
     * hours, off8HDailyAcum is pinned to 8 once an 8-hour block exists, and off2HDailyAcum
     * receives the hours beyond that block. A piece under 0.5 h is credited only when, joined to
     * the previous event's off run (eventPrevious.getOffAcum()), it reaches 0.5 h.
     */
    public static void updateOffVariablesInsideEndDay(Event eventInside, Event eventPrevious, DriverAcum driverAcum, double dayOff) {

        // Snapshot taken before any update below. If an 8-hour block was already credited earlier
        // in the day, every further credited hour also counts toward off2HDailyAcum; otherwise
        // only the excess of this stretch over 8 does.
        boolean was8HOffComplete = (driverAcum.getOff8HDailyAcum() == 8.0D);
        if (driverAcum.getDeferralDay() == 0) {
            // A stretch of 10 hours on its own completes the block. Example: dayOff 11 with no
            // earlier block adds 11 to offDailyAcum and 3 to off2HDailyAcum; with an earlier block
            // it adds 11 to both.
            if (dayOff >= (double) 10) {

                driverAcum.setOff8HDailyAcum(8.0D);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);

                if (!was8HOffComplete) {
                    double additionalHours = dayOff - 8.0D;
                    if (additionalHours >= 0.5D) {
                        // Each change to off2HDailyAcum, here and throughout, is bracketed by
                        // before and after debug traces under the GetAcum tag.
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }

            } else if (eventInside.getOffAcum() >= 8.0D) {

                // The event's off run has reached 8 hours even though the pre-boundary part is
                // under 10, so the closing day's 8-hour block is marked complete.
                driverAcum.setOff8HDailyAcum(8.0D);


                if (dayOff >= (double) 8) {

                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                    if (!was8HOffComplete) {
                        double additionalHours = dayOff - 8.0D;
                        // An excess under half an hour is dropped. Example: an 8.3-hour stretch
                        // with no earlier block adds 8.3 to offDailyAcum and nothing to
                        // off2HDailyAcum.
                        if (additionalHours >= 0.5D) {
                            ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                            ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    } else {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {

                    // Short pieces count when they join a run from the previous event: 0.2 h here
                    // after 0.4 h already in the run gives 0.6 and is credited.
                    if (dayOff >= 0.5D || eventPrevious.getOffAcum() + dayOff >= 0.5D) {

                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);

                        if (!was8HOffComplete) {
                            // Here the excess is measured on the whole run,
                            // eventInside.getOffAcum(), because the run reaching 8 hours is what
                            // completed the block. Example: a 9-hour run of which 2 h fall before
                            // the boundary adds 2 to offDailyAcum and 1 to off2HDailyAcum.
                            double additionalHours = eventInside.getOffAcum() - 8.0D;
                            if (additionalHours >= 0.5D) {
                                ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                                driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                                ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            }
                        } else {
                            ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                            ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    }
                }
            } else {
                // With no 8-hour run, the credited hours count toward offDailyAcum and
                // off2HDailyAcum alike.
                if (dayOff >= 0.5D || eventPrevious.getOffAcum() + dayOff >= 0.5D) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }
        } else if (driverAcum.getDeferralDay() == 1) {
            // On deferral day 1 the 8-hour block is not marked by this method. The hours go to
            // offDailyAcum, with the same off2HDailyAcum split as above.
            if (dayOff >= (double) 8) {
                if (dayOff >= 0.5D) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                }
                if (!was8HOffComplete) {
                    double additionalHours = dayOff - 8.0D;
                    if (additionalHours >= 0.5D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (dayOff >= 0.5D || eventPrevious.getOffAcum() + dayOff >= 0.5D) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                if (!was8HOffComplete) {
                    double additionalHours = eventInside.getOffAcum() - 8.0D;
                    if (additionalHours >= 0.5D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }
            // off10HDaily is cleared after crediting. checkViolations10HOffDaily does not read
            // this flag on deferral day 1, while on deferral day 2 a value of 0 raises code 17.
            driverAcum.setOff10HDaily(0);
        } else {
            // On deferral day 2, or any value other than 0 and 1, the flag is set when the run up
            // to this point reaches the deferred minutes plus 8 hours. Example:
            // getOffDutyTimeDeferred() 120 gives a 10-hour threshold, so 3 h from the previous
            // event plus 7.5 h here sets it.
            if (eventPrevious.getOffAcum() + dayOff >= driverAcum.getOffDutyTimeDeferred() / 60.0D + 8.0D) {
                driverAcum.setOff10HDaily(1);
            }

            // The crediting below matches deferral day 1 and likewise leaves off8HDailyAcum
            // unmarked.
            if (dayOff >= (double) 8) {

                if (dayOff >= 0.5D) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                }
                if (!was8HOffComplete) {
                    double additionalHours = dayOff - 8.0D;
                    if (additionalHours >= 0.5D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }

            } else {

                if (dayOff >= 0.5D || eventPrevious.getOffAcum() + dayOff >= 0.5D) {

                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);

                    if (!was8HOffComplete) {
                        double additionalHours = eventInside.getOffAcum() - 8.0D;
                        if (additionalHours >= 0.5D) {

                            ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                            ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    } else {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            }
        }
    }


    /**
     * Starts a fresh day by zeroing the daily driving, on-duty, off-duty, 8-hour, 2-hour and
     * sleeper totals and the daily driving and on-duty violation flags, so those flags can fire
     * again. The day start, deferral day, cycle total, 24-hour-off timestamp and vio24Off are not
     * touched here, so callers move the day start themselves.
     */
    private static void ResetDay(DriverAcum driverAcum, Driver driver) {
        driverAcum.setDrvDailyAcum((double) 0);
        driverAcum.setOff10HDaily(0);
        driverAcum.setOff8HDailyAcum((double) 0);
        driverAcum.setOffDailyAcum((double) 0);
        driverAcum.setOnDailyAcum((double) 0);
        driverAcum.setSb10HDaily(0);
        driverAcum.setSb8H(0);
        driverAcum.setVioDrvDaily(0);
        driverAcum.setVioOnDaily(0);
        driverAcum.setSb8HDaily(0);
        driverAcum.setSbDailyAcum(0.0);
        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
        driverAcum.setOff2HDailyAcum(0.0D);
        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());


        // A null driver is allowed. A set adverse-conditions value is cleared and written back
        // through DriverBL.UpdateDriver; the write is skipped when the value is already below 1.
        if (driver != null && driver.getAdverseConditions() >= 1) {
            driver.setAdverseConditions(0);
            DriverBL.UpdateDriver(driver);
        }
    }

    /**
     * Updates the allowed daily driving and on-duty hours for the driver's rule set.
     *
     * @param eventInside
     * @param driverAcum
     * @param driver
     */
    private static void UpdateAllowedValues(Event eventInside, DriverAcum driverAcum, Driver driver) {
        try {

            double latitude = 1.0D;
            boolean adverseConditions = false;

            // For Canadian rule sets, latitude comes from the current GPS fix when it is nonzero,
            // otherwise from the event's latitude string; a failed parse leaves 1.0.
            if (Utils.isCanada(driver.getRuleSet())) {

                GPSLocation gpsLocation = Utils.GetGPSLocation();

                if (gpsLocation != null && gpsLocation.getLatitude() != 0) {

                    latitude = gpsLocation.getLatitude();
                } else if (eventInside != null) {


                    try {
                        latitude = Double.parseDouble(eventInside.getLatitude());
                    } catch (Exception e) {

                    }

                }
            }


            // While the new status is D, the driver record's adverse flag decides. For any other
            // status, the rule-set helper decides from the event's own flag.
            if ("D".equals(EventBL.GetNewDutyStatus(eventInside))) {
                if (driver.getAdverseConditions() < 1) {
                    adverseConditions = false;
                } else {
                    adverseConditions = true;
                }
            } else {
                adverseConditions = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), eventInside.getAdverseConditions());
            }

            // Both limits go into the static fields rather than being returned, so
            // checkViolationsDaily calls this before comparing. The driving limit also depends on
            // the deferral day; the on-duty limit does not.
            allowedDailyDriving = EventManagerUtil.getDrivingDailyHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), driverAcum.getDeferralDay(), adverseConditions);

            allowedDailyOnDuty = EventManagerUtil.getOnDutyDailyHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), adverseConditions);


        } catch (Exception e) {


            // On any failure the previous limits remain in effect, and the error is only reported.
            Utils.SendErrorToFirebaseCrashlytics("DayEventDynamicManagerOntario.UpdateAllowedValues: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Entry point for one status change. The segment from eventPrevious to eventInside is charged
     * to the status in effect at eventPrevious, the given driverAcum is mutated and returned, and
     * violations are appended to ioViolations. A null eventPrevious returns driverAcum untouched.
     * An exception is reported and the partly updated accumulator is still returned. Each call
     * builds on the totals left by the previous one, so events are processed pairwise in time
     * order.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(
            Event eventInside,
            Event eventPrevious,
            Driver driver,
            DriverAcum driverAcum,
            List<Event> eventsInside,
            List<Event> eventsPrevious,
            List<Violation> ioViolations,
            Event lastPsEvent,
            boolean isAdverseConditionsStarted, boolean skip14HDayViolations) {
        try {
            if (eventPrevious != null) {

                // The statics are refreshed first because the endsDay test below reads
                // lastPSEvent, and offDutyTime and sbDutyTime read isAdverseConditionsStarted.
                setLastPSEvent(lastPsEvent);

                setIsAdverseConditionsStarted(isAdverseConditionsStarted);

                // Latest boundary at or before eventInside, counted in whole 24-hour steps from
                // the stored day start; see GetDayStartTime for a worked value.
                long dayStartTimestamp = GetDayStartTime(driverAcum.getDayStartTimestamp(), eventInside.getTimestamp());

                String oldStatus = EventBL.GetNewDutyStatus(eventPrevious);
                String newStatus = EventBL.GetNewDutyStatus(eventInside);


                // Tested against the stored day start, not the computed one. It is true only when
                // that instant lies strictly between the two events, that is, when this segment
                // crosses it.
                boolean isStartDayInside = isStartDayInsideStatus(driverAcum.getDayStartTimestamp(), eventPrevious.getTimestamp(), eventInside.getTimestamp());

                // endsDay is false only when neither status is D, a PS event is known and the
                // reset type is not 1. It is passed down as the flag that enables the 10-hour off
                // checks when the closing day is evaluated.
                boolean endsDay = ((!"D".equals(newStatus) && !oldStatus.equals("D")) &&
                        (lastPSEvent != null) && (eventInside.getResetType() != 1)) ? false : true;

                // A day whose computed start equals the cycle start never enables the 10-hour
                // checks here.
                if (dayStartTimestamp == driverAcum.getCycleStartTimestamp()) {

                    endsDay = false;
                }

                // Hours from timestamps in seconds, used only by the driving and on-duty paths;
                // the OFF, PU and SB paths take eventInside.getDurationTime() instead. Example:
                // events 5400 s apart give 1.5.
                double duration = (eventInside.getTimestamp() - eventPrevious.getTimestamp()) / 3600.0;

                // A null status makes the switch throw into the catch. A status with no case below
                // leaves the accumulator as it is.
                switch (oldStatus) {
                    case "D":

                        // Automatic driving events marked with client data 1 are not processed here.
                        if (EventBL.isEventDrivingAutomatic(eventPrevious) &&
                                eventPrevious.getClientData1() == 1) {
                            break;
                        }

                        drivingDutyTime(eventInside, eventPrevious, driver, driverAcum, eventsInside,
                                ioViolations, dayStartTimestamp, isStartDayInside, duration, endsDay);
                        break;
                    case "OFF":
                    // OFF and PU are both credited as off-duty time.
                    case "PU":
                        offDutyTime(eventInside, eventPrevious, eventInside.getDurationTime(), driver, driverAcum,
                                eventsInside, ioViolations, isStartDayInside, endsDay);
                        break;
                    case "SB":
                        sbDutyTime(eventInside, eventPrevious, eventInside.getDurationTime(), driver, driverAcum,
                                eventsInside, ioViolations, isStartDayInside, endsDay);
                        break;
                    case "YM":
                    // YM is charged to on-duty time, not to driving.
                    case "ON":
                        onDutyTime(eventInside, eventPrevious, driver, driverAcum, eventsInside,
                                ioViolations, dayStartTimestamp, isStartDayInside, duration, endsDay);
                        break;
                    case "PS":


                        // PS counts as rest when skip14HDayViolations is set, and as on-duty work
                        // otherwise.
                        if (skip14HDayViolations) {
                            offDutyTime(eventInside, eventPrevious, eventInside.getDurationTime(), driver, driverAcum,
                                    eventsInside, ioViolations, isStartDayInside, endsDay);
                        } else {


                            onDutyTime(eventInside, eventPrevious, driver, driverAcum, eventsInside,
                                    ioViolations, dayStartTimestamp, isStartDayInside, duration, endsDay);
                        }
                        break;
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DayEventDynamicManagerOntario.UpdateValuesForDutyStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return driverAcum;
    }

    /**
     * Judges the closing day's rest totals, adding at most one Violation per call, and does
     * nothing unless insideDay is true. Deferral day 1 needs 8 off hours (code 16), deferral day 2
     * needs the deferral flag and 20 off hours (code 17), and a normal day uses code 15 through
     * the branches below. The third Violation argument is the day start minus 1 to 4 seconds, a
     * different offset for each branch.
     */
    private static void checkViolations10HOffDaily(
            Event eventInside,
            Event eventOutside,
            DriverAcum driverAcum,
            Driver driver,
            List<Violation> ioViolations,
            boolean insideDay) {

        if (insideDay) {
            try {
                if (driverAcum.getDeferralDay() != 0) {
                    if (driverAcum.getDeferralDay() == 1) {
                        // Deferral day 1 only needs 8 off hours; the sleeper credit and the 2-hour
                        // total are not consulted.
                        if (driverAcum.getOffDailyAcum() < 8.0D) {
                            Violation violation = new Violation(eventInside.getHosDriverId(), eventOutside.getTimestamp(),
                                    driverAcum.getDayStartTimestamp() - 1L, 16,
                                    MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_1));
                            ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 5 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_1) + " :: " + new Gson().toJson(violation));
                            ioViolations.add(violation);
                        }
                    } else if (driverAcum.getDeferralDay() == 2 && (driverAcum.getOff10HDaily() == 0 || driverAcum.getOffDailyAcum() < 20.0D)) {
                        // Day 2 fails when the deferred stretch never set off10HDaily or fewer
                        // than 20 off hours were credited. A deferral value above 2 matches
                        // neither branch and raises nothing.
                        Violation violation = new Violation(eventInside.getHosDriverId(), eventOutside.getTimestamp(),
                                driverAcum.getDayStartTimestamp() - 1L, 17,
                                MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_2));
                        ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 6 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_2) + " :: " + new Gson().toJson(violation));
                        ioViolations.add(violation);
                    }
                } else {
                    try {
                        // The northern jurisdiction passes with a completed 8-hour block or a
                        // 10-hour sleeper credit; this branch does not look at off2HDailyAcum.
                        if (driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
                            if (driverAcum.getOff8HDailyAcum() < 8.0D &&
                                    driverAcum.getSbDailyAcum() < 10.0D) {
                                Violation violation = new Violation(eventInside.getHosDriverId(), eventOutside.getTimestamp(), driverAcum.getDayStartTimestamp() - 4L, 15, MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time));
                                ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 1 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time) + " :: " + new Gson().toJson(violation));
                                ioViolations.add(violation);
                            }
                        } else if (EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), eventOutside.getAdverseConditions())) {
                            // When the previous event carries adverse conditions, only the 8-hour
                            // block is required.
                            if (driverAcum.getOff8HDailyAcum() < 8.0D) {
                                Violation violation = new Violation(eventInside.getHosDriverId(), eventOutside.getTimestamp(), driverAcum.getDayStartTimestamp() - 3L, 15, MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time));
                                ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 2 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time) + " :: " + new Gson().toJson(violation));
                                ioViolations.add(violation);
                            }
                        } else if (driverAcum.getOffDailyAcum() < 10.0D &&
                                driverAcum.getSbDailyAcum() < 10.0D) {
                            // Otherwise the day needs 10 off hours or a full sleeper credit; once
                            // that holds, the next branch still demands 2 hours in off2HDailyAcum.
                            // Example: an 8.2-hour run plus 1.8 scattered hours reaches 10 off
                            // hours, but off2HDailyAcum is only 1.8 because the 0.2 excess was
                            // dropped, so the last branch fires.
                            Violation violation = new Violation(eventInside.getHosDriverId(), eventOutside.getTimestamp(), driverAcum.getDayStartTimestamp() - 1L, 15, MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time));
                            ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 3 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time) + " :: " + new Gson().toJson(violation));
                            ioViolations.add(violation);
                        } else if (driverAcum.getOff2HDailyAcum() < 2.0D) {
                            Violation violation = new Violation(eventInside.getHosDriverId(), eventOutside.getTimestamp(), driverAcum.getDayStartTimestamp() - 2L, 15, MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time));
                            ApolloLogger.getInstance().d(TAG, "In checkViolations10HOffDaily 4 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time) + " :: " + new Gson().toJson(violation));
                            ioViolations.add(violation);
                        }
                    } catch (Exception exception) {
                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("DayEventDynamicManagerOntario.checkViolations10HOffDaily: ", ex.getMessage());
                ApolloLogger.getInstance().e("", "Exception", ex);
            }
        }
    }

    /**
     * Evaluates the limits of the day now held in driverAcum and appends violations to
     * ioViolations. insideDay picks the base time for backdated violations, check14hViolations
     * enables the driving, on-duty and 24-hour-off checks, and check10hViolations forwards to
     * checkViolations10HOffDaily. Each daily limit fires at most once per day because it sets
     * vioDrvDaily or vioOnDaily, which within this class only ResetDay clears.
     */
    private static void checkViolationsDaily(
            Event eventInside,
            Event eventOutside,
            DriverAcum driverAcum,
            Driver driver,
            List<Violation> ioViolations,
            boolean insideDay,
            boolean check14hViolations,
            boolean check10hViolations) {
        try {

            // An exempt previous event suppresses every check, including the 10-hour ones.
            if (Utils.IsEventUnderExemptionOntarioEnabled(eventOutside)) {
                return;
            }

            String oldStatus, newStatus;
            // Any null argument ends the check without a violation.
            if (eventInside != null && eventOutside != null && driverAcum != null && driver != null && ioViolations != null) {
                oldStatus = EventBL.GetNewDutyStatus(eventOutside);
                newStatus = EventBL.GetNewDutyStatus(eventInside);
            } else {
                return;
            }

            // Refreshes the static limits for this driver and event immediately before they are
            // compared below.
            UpdateAllowedValues(eventInside, driverAcum, driver);

            if (check14hViolations) {

                //DriverDailyHoursAmount
                int violationCode = EventManagerUtil.getDrivingDailyViolationCode(driver.getRuleSet(), driverAcum.getDeferralDay(), driver.getJurisdictionCode());
                // A zero code or zero limit means the rule set defines no such limit, so nothing
                // is raised.
                if (violationCode > 0 && allowedDailyDriving > 0 && driverAcum.getVioDrvDaily() == 0) {
                    // Starting to drive with the total already at or over the limit records the
                    // violation at the moment driving starts. Deferral day 1 is excluded from both
                    // driving cases.
                    if (newStatus.equals("D") && driverAcum.getDeferralDay() != 1 &&
                            driverAcum.getDrvDailyAcum() >= (double) allowedDailyDriving) {

                        Violation violation = new Violation(eventInside.getHosDriverId(), eventOutside.getTimestamp(), eventInside.getTimestamp(), violationCode,
                                MyApplication.GetAppContext().getString(R.string.x_hrs_daily_driving_limit, allowedDailyDriving));
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsDaily 1 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_daily_driving_limit, allowedDailyDriving) + " :: " + new Gson().toJson(violation));
                        driverAcum.setVioDrvDaily(1);
                        ioViolations.add(violation);
                    }
                    // A driving segment that overran is backdated by the excess hours from the
                    // base instant, which is the day start when insideDay and eventInside
                    // otherwise. Example: limit 13, total 14.5 and base 1 000 000 s give 1 000 000
                    // − 5400 = 994 600.
                    if (oldStatus.equals("D") && driverAcum.getDeferralDay() != 1 &&
                            driverAcum.getDrvDailyAcum() > (double) allowedDailyDriving) {

                        long timestamp = (long) ((insideDay ? (double) driverAcum.getDayStartTimestamp() : (double) eventInside.getTimestamp()) -
                                (driverAcum.getDrvDailyAcum() - (double) allowedDailyDriving) * 3600.0);
                        Violation violation = new Violation(eventInside.getHosDriverId(), eventOutside.getTimestamp(), timestamp, violationCode,
                                MyApplication.GetAppContext().getString(R.string.x_hrs_daily_driving_limit, allowedDailyDriving));
                        ApolloLogger.getInstance().d(TAG, "In checkViolationsDaily 2 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_daily_driving_limit, allowedDailyDriving) + " :: " + new Gson().toJson(violation));
                        driverAcum.setVioDrvDaily(1);
                        ioViolations.add(violation);
                    }
                }

                //OnDutyDailyHoursAmount
                violationCode = EventManagerUtil.getOnDutyDailyViolationCode(driver.getRuleSet());


                // The on-duty limit uses the same two cases but only on normal days. Both cases
                // hinge on driving, so on-duty time that grows without driving raises nothing
                // here.
                if (violationCode > 0 && allowedDailyOnDuty > 0 && driverAcum.getVioOnDaily() == 0) {
                    if (newStatus.equals("D") && driverAcum.getOnDailyAcum() >= (double) allowedDailyOnDuty) {
                        if (driverAcum.getDeferralDay() == 0) {

                            Violation violation = new Violation(eventInside.getHosDriverId(), eventOutside.getTimestamp(), eventInside.getTimestamp(), violationCode,
                                    MyApplication.GetAppContext().getString(R.string.x_hrs_daily_on_duty_limit, allowedDailyOnDuty));
                            ApolloLogger.getInstance().d(TAG, "In checkViolationsDaily 3 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_daily_on_duty_limit, allowedDailyOnDuty) + " :: " + new Gson().toJson(violation));
                            driverAcum.setVioOnDaily(1);
                            ioViolations.add(violation);
                        }
                    }

                    if (oldStatus.equals("D") && driverAcum.getOnDailyAcum() > (double) allowedDailyOnDuty) {
                        if (driverAcum.getDeferralDay() == 0) {

                            long timestamp = (long) ((insideDay ? (double) driverAcum.getDayStartTimestamp() : (double) eventInside.getTimestamp()) -
                                    (driverAcum.getOnDailyAcum() - (double) allowedDailyOnDuty) * 3600.0);
                            Violation violation = new Violation(eventInside.getHosDriverId(), eventOutside.getTimestamp(), timestamp, violationCode,
                                    MyApplication.GetAppContext().getString(R.string.x_hrs_daily_on_duty_limit, allowedDailyOnDuty));
                            ApolloLogger.getInstance().d(TAG, "In checkViolationsDaily 4 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.x_hrs_daily_on_duty_limit, allowedDailyOnDuty) + " :: " + new Gson().toJson(violation));
                            driverAcum.setVioOnDaily(1);
                            ioViolations.add(violation);
                        }
                    }
                }

                //24Hrs Off Duty
                if (driverAcum.getVio24Off() == 0 && driverAcum.getOff24HTimestamp() > 0L) {

                    long timestampBeforeCycleStarts = (long) ((double) driverAcum.getDayStartTimestamp() - 86400.0 * 14.0);
                    if ((newStatus.equals("D")) || oldStatus.equals("D")) {
                        // Fires when the mark minus one day lies before the point 14 days ahead of
                        // the day start, that is, when the mark is more than 13 days old. Example:
                        // a mark 13.5 days before the day start gives 14.5 days and fires.
                        if (driverAcum.getOff24HTimestamp() - 86400.0D < timestampBeforeCycleStarts) {

                            // The violation is dated at eventInside when driving begins, and at
                            // the day start when a driving segment has just ended.
                            if (newStatus.equals("D")) {

                                Violation violation = new Violation(eventInside.getHosDriverId(), eventOutside.getTimestamp(), eventInside.getTimestamp(), 11,
                                        MyApplication.GetAppContext().getString(R.string.h24_hrs_off_in_14_days));
                                ApolloLogger.getInstance().d(TAG, "In checkViolationsDaily 5 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.h24_hrs_off_in_14_days) + " :: " + new Gson().toJson(violation));
                                driverAcum.setVio24Off(1);
                                ioViolations.add(violation);
                            } else {

                                Violation violation = new Violation(eventInside.getHosDriverId(), eventOutside.getTimestamp(), driverAcum.getDayStartTimestamp(), 11,
                                        MyApplication.GetAppContext().getString(R.string.h24_hrs_off_in_14_days));
                                ApolloLogger.getInstance().d(TAG, "In checkViolationsDaily 6 Triggered violation: " + MyApplication.GetAppContext().getString(R.string.h24_hrs_off_in_14_days) + " :: " + new Gson().toJson(violation));
                                driverAcum.setVio24Off(1);
                                ioViolations.add(violation);
                            }
                        }
                    }
                }
            }

            // Runs even when check14hViolations is false; the 10-hour rules still need insideDay
            // to be true.
            if (check10hViolations) {
                checkViolations10HOffDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, insideDay);
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DayEventDynamicManagerOntario.checkViolationsDaily: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }


    /**
     * Sums on-duty hours of the listed events timestamped from the cycle start through
     * upToTimestamp, in list order. It returns 0 when there is no cycle start (zero or negative),
     * and a failure midway returns the sum reached so far.
     */
    private static double getOnDutyCycle(long cycleStartTimestamp, long upToTimestamp, List<Event> eventsInside) {
        double onDuty = 0.0;

        if (cycleStartTimestamp > 0) {
            try {
                int noEvents = 0;
                for (Event event : eventsInside) {
                    if (event.getTimestamp() >= cycleStartTimestamp &&
                            event.getTimestamp() <= upToTimestamp) {
                        // The first event inside the window contributes its getOnDuty24H value
                        // when positive instead of its full getOnDuty. drivingDutyTime and
                        // onDutyTime store the hours after a day start in that field.
                        if (noEvents == 0) {
                            if (event.getOnDuty24H() > 0) {
                                onDuty += event.getOnDuty24H();
                            } else {
                                onDuty += event.getOnDuty();
                            }
                        } else {
                            onDuty += event.getOnDuty();
                        }
                        noEvents++;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        return onDuty;
    }

    /**
     * Strict on both ends: a change landing exactly on the day start does not count as crossing
     * it. Example: day start 100, events at 50 and 100 give false; at 50 and 101 give true.
     */
    private static boolean isStartDayInsideStatus(long dayStartTimestamp,
                                                  long eventPreviousTimestamp, long eventInsideTimestamp) {
        if (eventPreviousTimestamp < dayStartTimestamp &&
                dayStartTimestamp < eventInsideTimestamp) {
            return true;
        }
        return false;
    }

    /**
     * Written at the start of each UpdateValuesForDutyStatusChange call; offDutyTime and
     * sbDutyTime clear it again when a rest segment spans the day start.
     */
    public static void setIsAdverseConditionsStarted(boolean isAdverseConditionsStarted) {
        DayEventDynamicManagerOntario.isAdverseConditionsStarted = isAdverseConditionsStarted;
    }

    public static void setLastPSEvent(Event psEvent) {
        DayEventDynamicManagerOntario.lastPSEvent = psEvent;
    }

    /**
     * Advances the first timestamp by the whole number of 24-hour steps that fit before the
     * second. Example: 0 and 100 000 give 86 400, since 100 000 / 86 400 ≈ 1.16 truncates to 1.
     * Because the cast truncates toward zero, a second timestamp earlier than the first yields the
     * boundary at or after it: 100 000 and 0 give 13 600.
     */
    public static long GetDayStartTime(long eventPreviousTimestamp, long eventInsideTimestamp) {

        return (long) (eventPreviousTimestamp + (int) ((double) (eventInsideTimestamp - eventPreviousTimestamp) / 3600.0D / 24.0D) * 24 * 3600.0D);
    }

    /**
     * Charges a driving segment to the daily driving and on-duty totals and the cycle total. When
     * the segment crosses the day start, the pre-boundary hours close the old day and any full
     * days in between are closed one by one. The post-boundary hours then start the new day.
     * insideDay carries the caller's endsDay flag and only enables the 10-hour checks, and
     * exceptions are dropped without a report.
     */
    private static void drivingDutyTime(
            Event eventInside,
            Event eventOutside,
            Driver driver,
            DriverAcum driverAcum,
            List<Event> eventsInside,
            List<Violation> ioViolations,
            long dayStartTimestamp,
            boolean isStartDayInside,
            double duration,
            boolean insideDay) {
        try {

            int deltaDays;
            if (isStartDayInside) {
                // Hours driven after the day start, also stored on eventInside as its 24-hour
                // on-duty and driving share for later sums.
                double nextHalfway = (eventInside.getTimestamp() - dayStartTimestamp) / 3600.0D;
                eventInside.setOnDuty24H(nextHalfway);

                // An exempt previous event counts toward on-duty hours but not toward driving
                // hours, here and in every branch below.
                if (!Utils.IsEventUnderExemptionOntarioEnabled(eventOutside)) {
                    eventInside.setDriving24H(nextHalfway);
                }

                // The cycle total is rebuilt from the event list up to eventInside, and then this
                // whole segment is added.
                driverAcum.setOnCycleAcum(getOnDutyCycle(driverAcum.getCycleStartTimestamp(), eventInside.getTimestamp(), eventsInside) + duration);

                // Whole days between the previous event and the day start; 0 means exactly one
                // boundary was crossed.
                deltaDays = (int) ((double) (dayStartTimestamp - eventOutside.getTimestamp()) / 86400.0);

                if (deltaDays == 0) {
                    // On deferral day 1 the day is not closed: the whole segment stays on the
                    // current day and is checked without a reset.
                    if (driverAcum.getDeferralDay() == 1) {

                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + duration);
                        if (!Utils.IsEventUnderExemptionOntarioEnabled(eventOutside)) {
                            driverAcum.setDrvDailyAcum(driverAcum.getDrvDailyAcum() + duration);
                        }
                        checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);
                    } else {
                        // Only the pre-boundary hours go to the closing day before it is checked
                        // and reset. Example: 5 h driven with 2 h after the start adds 3 h to the
                        // old day, and the new day starts at 2 h.
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + (duration - nextHalfway));
                        if (!Utils.IsEventUnderExemptionOntarioEnabled(eventOutside)) {
                            driverAcum.setDrvDailyAcum(driverAcum.getDrvDailyAcum() + (duration - nextHalfway));
                        }

                        checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);

                        //reset the day
                        DayEventDynamicManagerOntario.ResetDay(driverAcum, driver);

                        driverAcum.setOnDailyAcum(nextHalfway);
                        if (!Utils.IsEventUnderExemptionOntarioEnabled(eventOutside)) {
                            driverAcum.setDrvDailyAcum(nextHalfway);
                        }
                        // The new day is checked with insideDay false, so any overrun is dated
                        // from eventInside, and without the 10-hour rules.
                        checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, false, true, false);
                    }
                    return;
                } else {

                    // First boundary after the previous event, deltaDays whole days before the
                    // current day start. Example: a day start 30 h after eventOutside gives
                    // deltaDays 1, a first boundary 6 h after eventOutside, and nextHalfwayTemp 6.
                    long dayStartDeltaTemp = (long) ((double) dayStartTimestamp - (double) deltaDays * 86400.0);
                    double nextHalfwayTemp = (double) (dayStartDeltaTemp - eventOutside.getTimestamp()) / 3600.0D;
                    if (driverAcum.getDeferralDay() == 1) {
                        // Deferral day 1 adds the pre-boundary hours plus one full day and moves
                        // the stored day start to the first boundary without resetting.
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + nextHalfwayTemp + 24.0);
                        if (!Utils.IsEventUnderExemptionOntarioEnabled(eventOutside)) {
                            driverAcum.setDrvDailyAcum(driverAcum.getDrvDailyAcum() + nextHalfwayTemp + 24.0);
                        }
                        driverAcum.setDayStartTimestamp(dayStartDeltaTemp);
                        checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);
                    } else {
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + nextHalfwayTemp);

                        if (!Utils.IsEventUnderExemptionOntarioEnabled(eventOutside)) {
                            driverAcum.setDrvDailyAcum(driverAcum.getDrvDailyAcum() + nextHalfwayTemp);
                        }

                        driverAcum.setDayStartTimestamp(dayStartDeltaTemp);
                        checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);

                        //reset the day
                        DayEventDynamicManagerOntario.ResetDay(driverAcum, driver);

                        // After the first day is closed, the following full day is preloaded with
                        // 24 hours driven.
                        driverAcum.setOnDailyAcum(24.0D);
                        if (!Utils.IsEventUnderExemptionOntarioEnabled(eventOutside)) {
                            driverAcum.setDrvDailyAcum(24.0D);
                        }
                    }

                    // Each pass moves the day start one day forward, checks the day preloaded with
                    // 24 h, resets it, and preloads the next unless it is the last. The body runs
                    // only while the deferral day is not 1. In the 30-hour example, one pass
                    // closes the full day ending at the current day start.
                    for (int i = 0; i < deltaDays; i++) {
                        if (driverAcum.getDeferralDay() != 1) {

                            dayStartDeltaTemp = (long) ((double) dayStartDeltaTemp + 86400.0);
                            driverAcum.setDayStartTimestamp(dayStartDeltaTemp);


                            checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);
                            //reset the day
                            DayEventDynamicManagerOntario.ResetDay(driverAcum, driver);
                            if (i < deltaDays - 1) {
                                driverAcum.setOnDailyAcum(24.0D);
                                if (!Utils.IsEventUnderExemptionOntarioEnabled(eventOutside)) {
                                    driverAcum.setDrvDailyAcum(24.0D);
                                }
                            }
                        }
                    }

                    // Restores the computed current day start and gives the new day only the
                    // post-boundary hours.
                    driverAcum.setDayStartTimestamp(dayStartTimestamp);
                    driverAcum.setOnDailyAcum(nextHalfway);
                    if (!Utils.IsEventUnderExemptionOntarioEnabled(eventOutside)) {
                        driverAcum.setDrvDailyAcum(nextHalfway);
                    }
                    // Reads the driving limit left by the last check above, so the new day is
                    // checked only when its post-boundary hours alone reach that limit.
                    if (nextHalfway >= (double) allowedDailyDriving) {
                        checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, false, true, false);
                    }
                }
            } else {
                // No boundary crossed: the whole segment adds to the daily, driving and cycle
                // totals, and the day is checked with the 10-hour rules off.
                driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + duration);
                if (!Utils.IsEventUnderExemptionOntarioEnabled(eventOutside)) {
                    driverAcum.setDrvDailyAcum(driverAcum.getDrvDailyAcum() + duration);
                }
                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + duration);
                checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, false, true, false);
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Credits an off-duty or personal-use segment whose length is eventInside.getDurationTime(). A
     * segment crossing the day start is split and handed to updateOffVariablesInsideDay, which
     * closes and resets the day. Otherwise, updateOffVariablesNotInsideDay adds to the open day.
     * Exceptions are dropped without a report.
     */
    private static void offDutyTime(
            Event eventInside,
            Event eventOutside,
            double duration,
            Driver driver,
            DriverAcum driverAcum,
            List<Event> eventsInside,
            List<Violation> ioViolations,
            boolean isStartDayInside, boolean insideDay) {
        try {

            double dayOff;
            if (isStartDayInside) {
                // Crossing a day start ends any adverse-conditions period. The static flag is
                // cleared, and the driver's value is zeroed on the object only; ResetDay writes
                // the driver back only when the value is still 1 or more.
                if (isAdverseConditionsStarted) {

                    isAdverseConditionsStarted = false;
                    if (driver.getAdverseConditions() > 0) {
                        driver.setAdverseConditions(0);
                    }
                }

                // dayOff is the part after the day start and nextHalfway the part before it.
                // Example: 10 h off ending 4 h after the start gives 4 and 6.
                dayOff = (eventInside.getTimestamp() - driverAcum.getDayStartTimestamp()) / 3600.0D;
                double nextHalfway = duration - dayOff;
                // The cycle total is rebuilt from the event list alone; off time adds nothing to
                // it.
                driverAcum.setOnCycleAcum(getOnDutyCycle(driverAcum.getCycleStartTimestamp(), eventInside.getTimestamp(), eventsInside));
                resetDeferralDay(eventOutside, driverAcum, nextHalfway);

                // The order of arguments matters: updateOffVariablesInsideDay receives the
                // post-boundary hours in its duration parameter and the pre-boundary hours in its
                // dayOff parameter.
                updateOffVariablesInsideDay(eventInside, eventOutside, driver, ioViolations, driverAcum, dayOff, nextHalfway, insideDay);

                return;
            } else {
                // With no boundary inside, the whole segment feeds the deferral test and the open
                // day's off totals.
                resetDeferralDay(eventOutside, driverAcum, eventInside.getDurationTime());
                updateOffVariablesNotInsideDay(driverAcum, eventInside);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Credits a sleeper-berth segment both to the sleeper credit, through updateSBVariables, and
     * to the off totals. When it crosses the day start, the pre-boundary part is credited and the
     * closing day checked. The day is then reset unless it is deferral day 1, and the
     * post-boundary part starts the new day. Exceptions are dropped without a report.
     */
    private static void sbDutyTime(
            Event eventInside,
            Event eventOutside,
            double duration,
            Driver driver,
            DriverAcum driverAcum,
            List<Event> eventsInside,
            List<Violation> ioViolations,
            boolean isStartDayInside,
            boolean insideDay) {
        try {

            double dayOff;
            // Team status is taken from the current event and decides the sleeper thresholds for
            // every call below.
            boolean isTeamDriver = IsTeamDriver(eventInside);

            if (isStartDayInside) {
                if (isAdverseConditionsStarted) {

                    isAdverseConditionsStarted = false;
                    if (driver.getAdverseConditions() > 0) {
                        driver.setAdverseConditions(0);
                    }
                }

                // dayOff is the post-boundary part and sbBeforeNewDay the pre-boundary part.
                // Example: 9 h of SB ending 3 h after the start gives 3 and 6.
                dayOff = (eventInside.getTimestamp() - driverAcum.getDayStartTimestamp()) / 3600.0D;
                double sbBeforeNewDay = duration - dayOff;
                driverAcum.setOnCycleAcum(getOnDutyCycle(driverAcum.getCycleStartTimestamp(), eventInside.getTimestamp(), eventsInside));
                resetDeferralDay(eventOutside, driverAcum, sbBeforeNewDay);

                // Order matters: the closing day's sleeper and off credits are settled before
                // checkViolationsDaily reads them, and ResetDay must run before the new day is
                // credited.
                updateSBVariables(driverAcum, sbBeforeNewDay, isTeamDriver);
                updateOffVariablesInsideEndDay(eventInside, eventOutside, driverAcum, sbBeforeNewDay);
                checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);

                //reset the day
                if (driverAcum.getDeferralDay() != 1) {

                    // On deferral day 1 the day is not reset, so the new-day credit below adds to
                    // the same totals.
                    DayEventDynamicManagerOntario.ResetDay(driverAcum, driver);
                }

                updateSBVariables(driverAcum, dayOff, isTeamDriver);
                // The new day's sleeper credit uses the post-boundary hours alone, so the 6 + 3
                // split above credits 3 h, which meets the solo 2-hour minimum.
                updateOffVariablesInsideStartDay(eventInside, driverAcum, sbBeforeNewDay, dayOff);

                return;
            } else {

                // No boundary: the whole duration feeds the deferral test, the sleeper credit and
                // the open day's off totals.
                resetDeferralDay(eventOutside, driverAcum, eventInside.getDurationTime());
                updateSBVariables(driverAcum, eventInside.getDurationTime(), isTeamDriver);
                updateOffVariablesNotInsideDay(driverAcum, eventInside);
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Credits the post-boundary hours, dayOff, of a sleeper segment to the new day after
     * sbDutyTime has closed the old one; sbBeforeNewDay is the pre-boundary part. When that
     * earlier part was under 8 hours, the run is treated as continuing into the new day. Its
     * excess over 8, or the pre-boundary hours themselves, then count toward off2HDailyAcum.
     */
    public static void updateOffVariablesInsideStartDay(Event eventInside, DriverAcum driverAcum,
                                                        double sbBeforeNewDay, double dayOff) {
        double offRunAdditionalHours = 0.0D;
        if (driverAcum.getDeferralDay() == 0) {
            // A pre-boundary sleeper stretch of 10 h or more already served the old day, so the
            // new day's hours are credited on their own.
            if (sbBeforeNewDay >= (double) 10) {
                if (dayOff >= (double) 8) {
                    driverAcum.setOff8HDailyAcum(8.0D);
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                    double additionalHours = dayOff - 8.0D;
                    if (additionalHours >= 0.5D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else if (dayOff >= 0.5D) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (eventInside.getOffAcum() >= 8.0D) {
                // The run's excess over 8, used only when the pre-boundary part was short.
                if (sbBeforeNewDay < 8.0D) {
                    offRunAdditionalHours = eventInside.getOffAcum() - 8.0D;
                }
                if (dayOff >= 8.0D) {
                    driverAcum.setOff8HDailyAcum(8.0D);
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                    double additionalHours = dayOff - 8.0D;
                    // Example: 3 h before the start and 9 h after gives additionalHours 1 + 3 = 4
                    // added to off2HDailyAcum.
                    if (sbBeforeNewDay < 8.0D) {
                        additionalHours += sbBeforeNewDay;
                    }
                    if (additionalHours >= 0.5D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else if (dayOff >= 0.5D) {
                    // A short new-day piece credits the run's excess rather than itself to
                    // off2HDailyAcum when the pre-boundary part was under 8.
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                    if (sbBeforeNewDay < 8.0D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + offRunAdditionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    } else {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            } else if (dayOff >= 0.5D) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
            }
        } else if (driverAcum.getDeferralDay() == 1) {
            // On deferral day 1, the deferral flag is set when the post-boundary hours alone reach
            // the deferred minutes plus 8.
            if (dayOff >= driverAcum.getOffDutyTimeDeferred() / 60.0D + 8.0D) {
                driverAcum.setOff10HDaily(1);
            }
            if (sbBeforeNewDay < 8.0D) {
                offRunAdditionalHours = eventInside.getOffAcum() - 8.0D;
            }
            // On deferral days, pre-boundary sleeper hours are not added to the excess, unlike the
            // normal-day branch.
            if (dayOff >= 8.0D) {
                driverAcum.setOff8HDailyAcum(8.0D);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                double additionalHours = dayOff - 8.0D;
                if (additionalHours >= 0.5D) {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (dayOff >= 0.5D) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                if (sbBeforeNewDay < 8.0D) {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + offRunAdditionalHours);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                } else {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }
        } else {
            // Other deferral days use the same crediting as deferral day 1 but leave off10HDaily
            // alone.
            if (sbBeforeNewDay < 8.0D) {
                offRunAdditionalHours = eventInside.getOffAcum() - 8.0D;
            }
            if (dayOff >= 8.0D) {
                driverAcum.setOff8HDailyAcum(8.0D);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                double additionalHours = dayOff - 8.0D;
                if (additionalHours >= 0.5D) {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (dayOff >= 0.5D) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                if (sbBeforeNewDay < 8.0D) {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + offRunAdditionalHours);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                } else {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }
        }
    }

    /**
     * Splits an off-duty segment that crosses the day start. As called from offDutyTime, dayOff
     * holds the pre-boundary hours and duration the post-boundary hours. The pre-boundary part is
     * credited to the closing day, which is then checked and, except on deferral day 1, reset. The
     * post-boundary part is then credited to the new day under the same block, half-hour and off2H
     * rules used elsewhere.
     */
    private static void updateOffVariablesInsideDay(Event eventInside, Event eventOutside,
                                                    Driver driver, List<Violation> ioViolations, DriverAcum driverAcum, double duration, double dayOff, boolean insideDay) {
        boolean was8HOffComplete = (driverAcum.getOff8HDailyAcum() == 8.0);
        if (driverAcum.getDeferralDay() == 0) {
            // A pre-boundary stretch of 10 h or more completes the old day's block by itself
            // before the day is checked.
            if (dayOff >= (double) 10) {
                driverAcum.setOff8HDailyAcum(8.0D);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                if (!was8HOffComplete) {
                    double additionalHours = dayOff - 8.0D;
                    if (additionalHours >= 0.5D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }

                // The closing day is checked with the 10-hour rules enabled only when the caller's
                // day-ending flag is set.
                checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);
                //reset the day
                DayEventDynamicManagerOntario.ResetDay(driverAcum, driver);
                // On the new day, a post-boundary part of 8 h or more completes its block by
                // itself, with the excess going to off2HDailyAcum. Example: 9.5 h gives off 9.5
                // and off2H 1.5.
                if (duration >= (double) 8) {
                    driverAcum.setOff8HDailyAcum(8.0D);
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + duration);
                    double additionalHours = duration - 8.0D;
                    if (additionalHours >= 0.5D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else if (duration >= 0.5D) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + duration);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + duration);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (eventInside.getOffAcum() >= 8.0D) {
                // The run through this event reached 8 hours, so the old day's block is marked
                // even though less than 10 h fell before the boundary.
                driverAcum.setOff8HDailyAcum(8.0D);
                if (dayOff >= (double) 8) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                    if (!was8HOffComplete) {
                        double additionalHours = dayOff - 8.0D;
                        if (additionalHours >= 0.5D) {
                            ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                            ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    } else {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }

                } else if (dayOff >= 0.5D || eventOutside.getOffAcum() + dayOff >= 0.5D) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                    // Here the run's excess counts toward off2HDailyAcum whether or not a block
                    // was already complete.
                    double additionalHours = eventInside.getOffAcum() - 8.0D;
                    if (additionalHours >= 0.5D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }

                checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);
                //reset the day
                DayEventDynamicManagerOntario.ResetDay(driverAcum, driver);
                double offRunAdditionalHours = 0.0D;
                // When the pre-boundary part was short, the run is treated as carrying into the
                // new day. Its excess over 8, or the pre-boundary hours, feed the new day's
                // off2HDailyAcum.
                if (dayOff < 8.0D) {
                    offRunAdditionalHours = eventInside.getOffAcum() - 8.0D;
                }
                if (duration >= 8.0D) {
                    driverAcum.setOff8HDailyAcum(8.0D);
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + duration);
                    double additionalHours = duration - 8.0D;
                    // Example: 2 h before and 8.5 h after gives 0.5 + 2 = 2.5 added to
                    // off2HDailyAcum.
                    if (dayOff < 8.0D) {
                        additionalHours += dayOff;
                    }
                    if (additionalHours >= 0.5D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else if (duration >= 0.5D) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + duration);
                    if (dayOff < 8.0D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + offRunAdditionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    } else {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + duration);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            } else {
                // With no 8-hour run, the pre-boundary hours count toward both off totals when
                // they, or the run they join, reach half an hour.
                if (dayOff >= 0.5D || eventOutside.getOffAcum() + dayOff >= 0.5D) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }

                checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);
                //reset the day
                DayEventDynamicManagerOntario.ResetDay(driverAcum, driver);
                // After the reset, a new-day piece of at least half an hour counts toward both off
                // totals.
                if (duration >= 0.5D) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + duration);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + duration);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }
        } else if (driverAcum.getDeferralDay() == 1) {
            // Deferral day 1 credits the pre-boundary hours without marking the old day's block
            // and without a reset.
            if (dayOff >= (double) 8) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                if (!was8HOffComplete) {
                    double additionalHours = dayOff - 8.0D;
                    if (additionalHours >= 0.5D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }

            } else if (dayOff >= 0.5D || eventOutside.getOffAcum() + dayOff >= 0.5D) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                double additionalHours = eventInside.getOffAcum() - 8.0D;
                if (additionalHours >= 0.5D) {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }

            // Deferral day 1 is checked with off10HDaily cleared. The flag is then set again from
            // the post-boundary hours if they reach the deferred minutes plus 8.
            driverAcum.setOff10HDaily(0);
            checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);
            if (duration >= driverAcum.getOffDutyTimeDeferred() / 60.0D + 8.0D) {
                driverAcum.setOff10HDaily(1);
            }

            double offRunAdditionalHours = 0.0D;
            if (dayOff < 8.0D) {
                offRunAdditionalHours = eventInside.getOffAcum() - 8.0D;
            }

            // The new-day credit on deferral day 1 adds to the same totals, since no reset
            // happened.
            if (duration >= 8.0D) {
                driverAcum.setOff8HDailyAcum(8.0D);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + duration);
                double additionalHours = duration - 8.0D;
                if (additionalHours >= 0.5D) {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (duration >= 0.5D) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + duration);
                if (dayOff < 8.0D) {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + offRunAdditionalHours);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                } else {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + duration);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }
        } else {

            // Other deferral days set the flag from the run before the boundary,
            // eventOutside.getOffAcum() plus the pre-boundary hours, before the closing day is
            // checked.
            if (eventOutside.getOffAcum() + dayOff >= driverAcum.getOffDutyTimeDeferred() / 60.0D + 8.0D) {
                driverAcum.setOff10HDaily(1);
            }
            if (dayOff >= 8.0D) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                if (!was8HOffComplete) {
                    double additionalHours = dayOff - 8.0D;
                    if (additionalHours >= 0.5D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }

            } else {

                if (dayOff >= 0.5D || eventOutside.getOffAcum() + dayOff >= 0.5D) {

                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);

                    if (!was8HOffComplete) {
                        double additionalHours = eventInside.getOffAcum() - 8.0D;
                        if (additionalHours >= 0.5D) {

                            ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                            ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    } else {

                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }

                }
            }

            // Unlike deferral day 1, these days are checked and then reset before the
            // post-boundary part is credited.
            checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);
            //reset the day
            DayEventDynamicManagerOntario.ResetDay(driverAcum, driver);
            double offRunAdditionalHours = 0.0D;
            if (dayOff < 8.0D) {
                offRunAdditionalHours = eventInside.getOffAcum() - 8.0D;
            }

            // A post-boundary part of 8 h or more completes the new day's block, with its excess
            // going to off2HDailyAcum.
            if (duration >= 8.0D) {

                //set off 8 hours
                driverAcum.setOff8HDailyAcum(8.0D);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + duration);

                double additionalHours = duration - 8.0D;
                if (additionalHours >= 0.5D) {

                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }

            } else {

                if (duration >= 0.5D) {

                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + duration);

                    if (dayOff < 8.0D) {

                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + offRunAdditionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    } else {

                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + duration);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            }
        }
    }

    /**
     * Variant of updateOffVariablesInsideDay that also rebuilds the sleeper credit from the event
     * list through chooseSBDurationForUpdate. dayOff is credited before the reset and duration
     * after it. On a normal day, the closing day is credited, checked and reset only when
     * isStartDayInside is true. The post-boundary hours and later sleeper periods are credited
     * either way. Deferral days 1 and 2 leave the sleeper credit alone.
     */
    public static void updateOffAndSBVariablesInsideDay(
            ArrayList<Event> eventsInside,
            Event eventInside,
            Event eventOutside,
            Driver driver,
            List<Violation> ioViolations,
            DriverAcum driverAcum,
            double duration,
            double dayOff,
            boolean isStartDayInside,
            boolean insideDay) {
        boolean was8HOffComplete = (driverAcum.getOff8HDailyAcum() == 8.0);
        if (driverAcum.getDeferralDay() == 0) {
            // Team status affects only the sleeper replays on a normal day.
            boolean isTeamDriver = IsTeamDriver(eventInside);

            // A pre-boundary stretch of 10 h completes the old day on its own; the old day's
            // sleeper periods are not replayed before its check in this branch.
            if (dayOff >= (double) 10) {
                if (isStartDayInside) {
                    driverAcum.setOff8HDailyAcum(8.0D);
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                    if (!was8HOffComplete) {
                        double additionalHours = dayOff - 8.0D;
                        if (additionalHours >= 0.5D) {
                            ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                            ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    } else {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }

                    checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);
                    //reset the day
                    DayEventDynamicManagerOntario.ResetDay(driverAcum, driver);
                }

                // Sleeper periods ending after the day start are replayed for the new day, whether
                // or not the day was closed above.
                chooseSBDurationForUpdate(eventsInside, driverAcum, isTeamDriver, false);
                if (duration >= 8.0D) {
                    driverAcum.setOff8HDailyAcum(8.0D);
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + duration);
                    double additionalHours = duration - 8.0D;
                    if (additionalHours >= 0.5D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else if (duration >= 0.5D) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + duration);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + duration);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (eventInside.getOffAcum() >= 8.0D) {
                // The old day is credited and closed only when the boundary falls inside this
                // segment.
                if (isStartDayInside) {
                    driverAcum.setOff8HDailyAcum(8.0D);
                    if (dayOff >= (double) 8) {
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                        if (!was8HOffComplete) {
                            double additionalHours = dayOff - 8.0D;
                            if (additionalHours >= 0.5D) {
                                ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                                driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                                ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            }
                        } else {
                            ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                            ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    } else if (dayOff >= 0.5D || eventOutside.getOffAcum() + dayOff >= 0.5D) {
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                        if (!was8HOffComplete) {
                            double additionalHours = eventInside.getOffAcum() - 8.0D;
                            if (additionalHours >= 0.5D) {
                                ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                                driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                                ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            }
                        } else {
                            ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                            ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    }

                    // Before the check, sleeper periods before the day start are replayed so the
                    // closing day's sbDailyAcum includes them. After the reset, the periods after
                    // the day start are replayed for the new day.
                    chooseSBDurationForUpdate(eventsInside, driverAcum, isTeamDriver, true);
                    checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);
                    //reset the day
                    DayEventDynamicManagerOntario.ResetDay(driverAcum, driver);
                }

                chooseSBDurationForUpdate(eventsInside, driverAcum, isTeamDriver, false);
                // The run's excess over 8 is kept for the new day when the pre-boundary part was
                // short, as in updateOffVariablesInsideDay.
                double offRunAdditionalHours = 0.0D;
                if (dayOff < 8.0D) {
                    offRunAdditionalHours = eventInside.getOffAcum() - 8.0D;
                }

                if (duration >= 8.0D) {
                    driverAcum.setOff8HDailyAcum(8.0D);
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + duration);
                    double additionalHours = duration - 8.0D;
                    if (dayOff < 8.0D) {
                        additionalHours += dayOff;
                    }
                    if (additionalHours >= 0.5D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else if (duration >= 0.5D) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + duration);
                    if (dayOff < 8.0D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + offRunAdditionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    } else {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + duration);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            } else {
                // With no 8-hour run, the old day still gets its pre-boundary hours and sleeper
                // replay before being checked and reset.
                if (isStartDayInside) {
                    if (dayOff >= 0.5D || eventOutside.getOffAcum() + dayOff >= 0.5D) {
                        driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                    chooseSBDurationForUpdate(eventsInside, driverAcum, isTeamDriver, true);
                    checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);
                    //reset the day
                    DayEventDynamicManagerOntario.ResetDay(driverAcum, driver);
                }

                // The new-day hours are credited before the replay, so the sleeper credit does not
                // depend on them.
                if (duration >= 0.5D) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + duration);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + duration);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
                chooseSBDurationForUpdate(eventsInside, driverAcum, isTeamDriver, false);
            }
        } else if (driverAcum.getDeferralDay() == 1) {
            // Deferral day 1 credits the pre-boundary hours without marking the block, and does no
            // reset and no sleeper replay.
            if (dayOff >= (double) 8) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                if (!was8HOffComplete) {
                    double additionalHours = dayOff - 8.0D;
                    if (additionalHours >= 0.5D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (dayOff >= 0.5D || eventOutside.getOffAcum() + dayOff >= 0.5D) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                if (!was8HOffComplete) {
                    double additionalHours = eventInside.getOffAcum() - 8.0D;
                    if (additionalHours >= 0.5D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }

            // The flag is cleared for the check and then set from the post-boundary hours if they
            // reach the deferred minutes plus 8.
            driverAcum.setOff10HDaily(0);
            checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);

            if (duration >= driverAcum.getOffDutyTimeDeferred() / 60.0D + 8.0D) {
                driverAcum.setOff10HDaily(1);
            }

            double offRunAdditionalHours = 0.0D;
            if (dayOff < 8.0D) {
                offRunAdditionalHours = eventInside.getOffAcum() - 8.0D;
            }

            if (duration >= 8.0D) {
                driverAcum.setOff8HDailyAcum(8.0D);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + duration);

                double additionalHours = duration - 8.0D;
                if (additionalHours >= 0.5D) {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (duration >= 0.5D) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + duration);

                if (dayOff < 8.0D) {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + offRunAdditionalHours);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                } else {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + duration);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }
        } else {

            // Other deferral days set the flag from the run before the boundary before the closing
            // day is checked.
            if (eventOutside.getOffAcum() + dayOff >= driverAcum.getOffDutyTimeDeferred() / 60.0D + 8.0D) {
                driverAcum.setOff10HDaily(1);
            }

            double offRunAdditionalHours = 0.0D;
            if (dayOff < 8.0D) {
                offRunAdditionalHours = eventInside.getOffAcum() - 8.0D;
            }

            // The inner half-hour test always passes once 8 hours are present; the old day's block
            // is not marked in this branch.
            if (dayOff >= 8.0D) {
                if (dayOff >= 0.5D) {
                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                }

                if (!was8HOffComplete) {
                    double additionalHours = dayOff - 8.0D;
                    if (additionalHours >= 0.5D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {

                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else {

                if (dayOff >= 0.5D || eventOutside.getOffAcum() + dayOff >= 0.5D) {

                    driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + dayOff);
                    if (!was8HOffComplete) {
                        double additionalHours = eventInside.getOffAcum() - 8.0D;
                        if (additionalHours >= 0.5D) {

                            ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                            driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                            ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        }
                    } else {

                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + dayOff);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                }
            }

            // These days are checked and reset before the post-boundary part is credited, unlike
            // deferral day 1.
            checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);
            //reset the day
            DayEventDynamicManagerOntario.ResetDay(driverAcum, driver);

            // The new day's block is completed by a post-boundary part of 8 h or more, with its
            // excess going to off2HDailyAcum.
            if (duration >= 8.0D) {
                driverAcum.setOff8HDailyAcum(8.0D);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + duration);
                double additionalHours = duration - 8.0D;
                if (additionalHours >= 0.5D) {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else if (duration >= 0.5D) {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + duration);
                if (dayOff < 8.0D) {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + offRunAdditionalHours);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                } else {

                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + duration);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            }
        }

    }

    /**
     * Replays the sleeper periods recorded in the event list into sbDailyAcum, either those before
     * the stored day start (isBeforeDay) or those after it. An event whose predecessor in the list
     * has status SB marks the end of a sleeper period lasting its getDurationTime() hours.
     */
    private static void chooseSBDurationForUpdate(ArrayList<Event> eventsInside, DriverAcum driverAcum,
                                                  boolean isTeamDriver, boolean isBeforeDay) {
        // A synthetic OFF event stands in as the predecessor of the first list entry, so that
        // entry never counts as ending a sleeper period.
        Event helperPrevious = new Event();
        helperPrevious.setNewDriverStatus("OFF");
        for (Event event : eventsInside) {
            // indexOf finds the first equal element, so with repeated entries every copy takes the
            // predecessor of the first copy.
            int targetIndex = eventsInside.indexOf(event);
            if (targetIndex > 0) {
                helperPrevious = eventsInside.get(targetIndex - 1);
            }
            // Start of the status this event closed, derived from its duration in hours.
            long dutyStatusPreviousTimestamp = event.getTimestamp() - (long) (event.getDurationTime() * 3600.0D);
            boolean isStartDayInside = isStartDayInsideStatus(driverAcum.getDayStartTimestamp(), dutyStatusPreviousTimestamp, event.getTimestamp());
            if ("SB".equals(EventBL.GetNewDutyStatus(helperPrevious))) {
                if (isStartDayInside) {
                    // A sleeper period straddling the day start contributes only its part on the
                    // requested side. Example: SB from 02:00 to 09:00 with the day starting at
                    // 06:00 gives 4 h before and 3 h after.
                    updateSBVariables(driverAcum,
                            (isBeforeDay ? driverAcum.getDayStartTimestamp() - dutyStatusPreviousTimestamp :
                                    event.getTimestamp() - driverAcum.getDayStartTimestamp()) / 3600.0, isTeamDriver);
                } else if ((isBeforeDay && event.getTimestamp() < driverAcum.getDayStartTimestamp()) ||
                        (!isBeforeDay && event.getTimestamp() > driverAcum.getDayStartTimestamp())) {
                    // A period ending wholly on the requested side counts in full; one ending
                    // exactly at the day start counts on neither side.
                    updateSBVariables(driverAcum, event.getDurationTime(), isTeamDriver);
                }
            }
        }
    }

    /**
     * Charges an on-duty or yard-move segment to on-duty totals only. It splits the segment at the
     * day start as drivingDutyTime does, including the loop over full days in between. Unlike
     * driving, a segment that stays inside one day runs no check here. Exceptions are dropped
     * without a report.
     */
    private static void onDutyTime(
            Event eventInside,
            Event eventOutside,
            Driver driver,
            DriverAcum driverAcum,
            List<Event> eventsInside,
            List<Violation> ioViolations,
            long dayStartTimestamp,
            boolean isStartDayInside,
            double duration,
            boolean insideDay) {
        try {

            int deltaDays;
            if (isStartDayInside) {
                // Here dayOff is the on-duty time after the day start, stored on eventInside as
                // its 24-hour on-duty share.
                double dayOff = (eventInside.getTimestamp() - dayStartTimestamp) / 3600.0D;
                EventManagerUtil.getDaysCycle(driver.getRuleSet());
                eventInside.setOnDuty24H(dayOff);
                // The cycle total is rebuilt from the event list and then this whole segment is
                // added.
                driverAcum.setOnCycleAcum(getOnDutyCycle(driverAcum.getCycleStartTimestamp(), eventInside.getTimestamp(), eventsInside) + duration);
                deltaDays = (int) ((double) (dayStartTimestamp - eventOutside.getTimestamp()) / 86400.0);

                if (deltaDays == 0) {
                    // On deferral day 1 the whole segment stays on the current day and is checked
                    // without a reset.
                    if (driverAcum.getDeferralDay() == 1) {
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + duration);
                        checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);
                    } else {
                        // Otherwise, only the pre-boundary hours close the old day. Example: 6 h
                        // on duty with 2 h after the start adds 4 h before the reset and starts
                        // the new day at 2 h.
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + (duration - dayOff));
                        checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);
                        //reset the day
                        DayEventDynamicManagerOntario.ResetDay(driverAcum, driver);
                        driverAcum.setOnDailyAcum(dayOff);
                    }
                    return;
                } else {

                    // First boundary after the previous event; dutyOffTimeBeforeNewDay holds the
                    // on-duty hours from the previous event to that boundary.
                    long dayOnDutyTimestampBefore = (long) ((double) dayStartTimestamp - (double) deltaDays * 86400.0);
                    double dutyOffTimeBeforeNewDay = (double) (dayOnDutyTimestampBefore - eventOutside.getTimestamp()) / 3600.0D;
                    if (driverAcum.getDeferralDay() == 1) {
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + dutyOffTimeBeforeNewDay + 24.0);
                        checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);
                    } else {
                        driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + dutyOffTimeBeforeNewDay);
                        checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);
                        //reset the day
                        DayEventDynamicManagerOntario.ResetDay(driverAcum, driver);
                        driverAcum.setOnDailyAcum(24.0D);
                    }

                    // Closes each following full day preloaded with 24 on-duty hours; skipped on
                    // deferral day 1.
                    for (int i = 0; i < deltaDays; i++) {
                        if (driverAcum.getDeferralDay() != 1) {
                            dayOnDutyTimestampBefore = (long) ((double) dayOnDutyTimestampBefore + 86400.0);
                            driverAcum.setDayStartTimestamp(dayOnDutyTimestampBefore);
                            checkViolationsDaily(eventInside, eventOutside, driverAcum, driver, ioViolations, true, true, insideDay);
                            //reset the day
                            DayEventDynamicManagerOntario.ResetDay(driverAcum, driver);
                            if (i < deltaDays - 1) {
                                driverAcum.setOnDailyAcum(24.0D);
                            }
                        }
                    }

                    driverAcum.setDayStartTimestamp(dayStartTimestamp);
                    // Restores the computed day start and starts the new day with only the
                    // post-boundary hours.
                    driverAcum.setOnDailyAcum(dayOff);
                }
            } else {
                // No boundary: daily and cycle on-duty totals grow by the whole segment.
                driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() + duration);
                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + duration);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Only deferral day 1 is examined. It returns at once when the day already has 10 off hours, a
     * full sleeper credit, or reaches 10 off hours once beforeNewDay is added. Example: 7 off
     * hours plus 3.5 before the boundary gives 10.5 and returns.
     */
    private static void resetDeferralDay(Event eventOutside, DriverAcum driverAcum, double beforeNewDay) {
        if (driverAcum.getDeferralDay() == 1) {
            if (driverAcum.getOffDailyAcum() >= 10.0D ||
                    driverAcum.getSbDailyAcum() >= 10.0D ||
                    (driverAcum.getOffDailyAcum() + beforeNewDay >= 10.0D)) {
                return;
            }

            if ("SB".equals(EventBL.GetNewDutyStatus(eventOutside))) {
                IsTeamDriver(eventOutside);
            }
        }

    }

    /**
     * Credits an off-duty or sleeper segment that does not cross the day start to the open day. It
     * works from the event's off run (getOffAcum) and its own segment (getDurationTime), crediting
     * the whole run when the earlier part was never credited on its own.
     */
    private static void updateOffVariablesNotInsideDay(DriverAcum driverAcum, Event eventInside) {
        // Off hours in the run before this segment.
        double offBeforeSegment = eventInside.getOffAcum() - eventInside.getDurationTime();
        // Start of the whole off run in seconds: the event time minus the run length.
        double inBetweenDeltaDay = -(eventInside.getOffAcum()) * 3600.0D + eventInside.getTimestamp();
        // True when the run began after the stored day start, so it lies entirely in the open day.
        boolean statusChangeStartsInsideDay = inBetweenDeltaDay > driverAcum.getDayStartTimestamp();
        boolean was8HOffComplete = (driverAcum.getOff8HDailyAcum() == 8.0);

        // A run under half an hour changes nothing.
        if (eventInside.getOffAcum() < 0.5D) {
            return;
        }

        if (statusChangeStartsInsideDay) {
            double off8HIncrease = 0.0D;
            // If the earlier part of the run was under 0.5 h, it was never credited on its own, so
            // the whole run is credited now; otherwise only this segment is. Example: a 9 h run
            // with an 8.8 h segment gives offBeforeSegment 0.2 and off8HIncrease 9, so the block is set, 9 h go
            // to off and 1 h to off2HDailyAcum.
            if (offBeforeSegment < 0.5D) {
                off8HIncrease = eventInside.getOffAcum();
            } else {
                off8HIncrease = eventInside.getDurationTime();
            }
            // The block is completed by this credit only when it was not already complete;
            // otherwise all credited hours also go to off2HDailyAcum.
            if (off8HIncrease >= 8.0D && !was8HOffComplete) {
                driverAcum.setOff8HDailyAcum(8.0D);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off8HIncrease);
                double additionalHours = off8HIncrease - 8.0D;
                if (additionalHours >= 0.5D) {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off8HIncrease);
                ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off8HIncrease);
                ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
            }

            // Marks the block when the run as a whole reaches 8 h, even if this segment's credit
            // was smaller.
            if (eventInside.getOffAcum() >= 8.0D || off8HIncrease >= (double) 8) {
                driverAcum.setOff8HDailyAcum(8.0D);
            }

            // The deferral flag is set only on deferral day 2, when the run or the credited hours
            // reach the deferred minutes plus 8.
            if ((eventInside.getOffAcum() >= driverAcum.getOffDutyTimeDeferred() / 60.0D + 8.0D || off8HIncrease >= driverAcum.getOffDutyTimeDeferred() / 60.0D + 8.0D) &&
                    driverAcum.getDeferralDay() == 2) {
                driverAcum.setOff10HDaily(1);
            }
        } else {
            // The run began before the day start, so the hours since the day start decide the
            // credit: under half an hour, only those hours are credited; otherwise the segment's
            // full duration is.
            double dayOff = (eventInside.getTimestamp() - driverAcum.getDayStartTimestamp()) / 3600.0D;
            double off8HIncrease = 0.0D;
            if (dayOff < 0.5D) {
                off8HIncrease = dayOff;
            } else {
                off8HIncrease = eventInside.getDurationTime();
            }

            // Unlike the branch above, any credit of 8 h or more sets the block, and
            // was8HOffComplete only decides whether the excess or the whole amount goes to
            // off2HDailyAcum.
            if (off8HIncrease >= 8.0D) {
                driverAcum.setOff8HDailyAcum(8.0D);
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off8HIncrease);
                if (!was8HOffComplete) {
                    double additionalHours = off8HIncrease - 8.0D;
                    if (additionalHours >= 0.5D) {
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                        driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + additionalHours);
                        ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    }
                } else {
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                    driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off8HIncrease);
                    ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                }
            } else {
                driverAcum.setOffDailyAcum(driverAcum.getOffDailyAcum() + off8HIncrease);
                ApolloLogger.getInstance().d(TAG + "GetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
                driverAcum.setOff2HDailyAcum(driverAcum.getOff2HDailyAcum() + off8HIncrease);
                ApolloLogger.getInstance().d(TAG + "GetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
            }

            // The block is also marked when 8 hours have passed since the day start, whatever was
            // credited.
            if (dayOff >= 8.0D || off8HIncrease >= (double) 8) {
                driverAcum.setOff8HDailyAcum(8.0D);
            }

            // As above, only deferral day 2 sets the deferral flag, here from the hours since the
            // day start or the credited hours.
            if ((dayOff >= driverAcum.getOffDutyTimeDeferred() / 60.0D + 8.0D || off8HIncrease >= driverAcum.getOffDutyTimeDeferred() / 60.0D + 8.0D) &&
                    driverAcum.getDeferralDay() == 2) {
                driverAcum.setOff10HDaily(1);
            }
        }
    }
}

/*
 * Produces reminder schedules for violations, but only while the event's new driver status is
 * something other than "OFF", "PU" or "SB". For each remaining violation, getNextSchedules can add
 * a VIOLATION entry starting 60 s after the violation timestamp. It can also add
 * POSSIBLE_VIOLATION entries starting 3600 s and 1800 s before it, each ending at the violation
 * timestamp. Entries whose start is not later than the current epoch second are dropped.
 * getSchedules concatenates these lists per violation and returns an empty list for a null event.
 */
package bussinessLogic.schedules;

import apollo.hos.R;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Schedule;
import modelClasses.Violation;
import modelClasses.event.Event;

import utils.Core;
import utils.MyApplication;

public class USAScheduleManager implements ScheduleManager{




    /**
     * Reorders its arguments into the Schedule constructor order: type, driver id, start, end,
     * title, description.
     */
    private Schedule buildSchedule(String title, String description, int type, int hosDriverId, long startDate, long endDate){
        return new Schedule(type, hosDriverId, startDate, endDate, title, description);
    }


    private List<Schedule> getNextSchedules(Violation violation, Event event){
        List<Schedule> ret = new ArrayList<>();
        // For OFF, PU and SB this returns no entries for any violation. Because equals is called
        // on the status itself, a null status throws NullPointerException here, and that exception
        // propagates out of getSchedules.
        if(event.getNewDriverStatus().equals( "OFF") || event.getNewDriverStatus().equals( "PU") || event.getNewDriverStatus().equals( "SB")) {
            return ret;
        }
        long currentTime = System.currentTimeMillis() / 1000;
        int driverId = event.getHosDriverId();
        String title = "";

        // The non-"D" branch here only sees statuses that passed the filter above, so neither OFF,
        // PU nor SB reaches it.
        if ("D".equals(event.getNewDriverStatus())) {
            // The violation entry starts 60 s after the violation, so it survives until just past
            // the violation moment.
            long startTime = violation.getViolationTimestamp() + 60;
            if (startTime > currentTime) {
                title = MyApplication.GetAppContext().getString(R.string.violation);
                ret.add((buildSchedule(title,
                        violation.getViolation() + " " + MyApplication.GetAppContext().getString(R.string.next_violation_violated),
                        Core.ScheduleType.VIOLATION.ordinal(),
                        driverId,
                        startTime,
                        violation.getViolationTimestamp())));
            }
        } else {
            long startTime = violation.getViolationTimestamp() + 60;
            if (startTime > currentTime) {
                title = violation.getViolation();
                ret.add((buildSchedule(title,
                        MyApplication.GetAppContext().getString(R.string.next_violation_violated_not_driving),
                        Core.ScheduleType.VIOLATION.ordinal(), driverId,
                        startTime,
                        violation.getViolationTimestamp())));
            }
        }

        long startTime1h = violation.getViolationTimestamp() - 3600;
        // Example: a violation at 50000 with now at 45000 gives 46400, which is kept; the 1800 s
        // entry at 48200 and the violation entry at 50060 are kept too.
        if (startTime1h > currentTime) {
            title = MyApplication.GetAppContext().getString(R.string.possible_violation);
            int type = Core.ScheduleType.POSSIBLE_VIOLATION.ordinal();
            ret.add((buildSchedule(title,
                    violation.getViolation() + " " + MyApplication.GetAppContext().getString(R.string.next_violation_in_1_hour),
                    type,
                    driverId,
                    startTime1h,
                    violation.getViolationTimestamp())));
        }

        // title is set again here, so this entry always carries the possible-violation title.
        long startTime15M = violation.getViolationTimestamp() - 1800;
        if (startTime15M > currentTime) {
            title = MyApplication.GetAppContext().getString(R.string.possible_violation);
            ret.add((buildSchedule(title,
                    violation.getViolation() + " " + MyApplication.GetAppContext().getString(R.string.next_violation_in_30_minutes),
                    Core.ScheduleType.POSSIBLE_VIOLATION.ordinal(),
                    driverId,
                    startTime15M,
                    violation.getViolationTimestamp())));
        }

        return ret;
    }

    @Override
    public List<Schedule> getSchedules(List<Violation> violations, Event event) {
        List<Schedule> ret = new ArrayList<>();
        // The null check must come first, because getNextSchedules reads the status and driver id
        // from the event without checking it.
        if(event == null)
            return ret;
        // Each violation adds zero to three entries, appended in violation order.
        for (Violation violation : violations) {

            ret.addAll(getNextSchedules(violation, event));
        }
        return ret;
    }
}

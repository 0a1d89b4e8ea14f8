package utilsGraph;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import bussinessLogic.EventBL;

import modelClasses.Driver;
import modelClasses.event.Event;
import modelClasses.event.EventCode;

import services.ApolloLogger;

/**
 * The data of one day of a driver's log graph: where the duty-status line runs and why the driver
 * was exempt. Points are in the caller's drawing units: x from 0 at the day's start to the
 * graph width at its end, y at the middle of the status row (rows OFF, SB, D, ON from the top,
 * each rowHeight high).
 */
public class DataManager {
    private static final String TAG = "DataManager";
    private static DataManager instance;

    /** The four rows of the log graph, top to bottom. */
    static final int ROW_OFF = 0;
    static final int ROW_SB = 1;
    static final int ROW_D = 2;
    static final int ROW_ON = 3;

    private final List<float[]> points = new ArrayList<>();
    private final double[] hoursByRow = new double[4];
    private String textReasonExemption = "";

    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * Reads the driver's duty statuses of the day (timestamps in seconds) and builds the line: it
     * starts in the status held before the day (OFF when none), steps at each change, and runs to
     * the end of the day or to now for today.
     */
    public void setData(Driver driver, long startTimestamp, long endTimestamp, TimeZone timeZone, Context context,
                        float graphWidth, float rowHeight) {
        points.clear();
        java.util.Arrays.fill(hoursByRow, 0);
        textReasonExemption = "";
        if (driver == null) {
            return;
        }
        try {
            long lineEnd = Math.min(endTimestamp, System.currentTimeMillis() / 1000);
            Event before = EventBL.GetBefore(driver.getHosDriverId(), startTimestamp);
            int row = before != null ? rowOf(EventBL.GetNewDutyStatus(before)) : ROW_OFF;
            long rowStart = startTimestamp;
            addPoint(startTimestamp, startTimestamp, graphWidth, row, rowHeight);

            for (Event event : EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startTimestamp, endTimestamp)) {
                if (event.getEventCode() == 0 || event.getTimestamp() < startTimestamp || event.getTimestamp() > lineEnd) {
                    continue;
                }
                int newRow = rowOf(EventBL.GetNewDutyStatus(event));
                if (newRow == row) {
                    continue;
                }
                addPoint(event.getTimestamp(), startTimestamp, graphWidth, row, rowHeight);
                hoursByRow[row] += (event.getTimestamp() - rowStart) / 3600.0;
                row = newRow;
                rowStart = event.getTimestamp();
                addPoint(event.getTimestamp(), startTimestamp, graphWidth, row, rowHeight);
            }
            if (lineEnd > rowStart) {
                addPoint(lineEnd, startTimestamp, graphWidth, row, rowHeight);
                hoursByRow[row] += (lineEnd - rowStart) / 3600.0;
            }

            textReasonExemption = exemptionReasons(driver, startTimestamp, endTimestamp);
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "setData", e);
        }
    }

    private void addPoint(long timestamp, long dayStart, float graphWidth, int row, float rowHeight) {
        float x = EventBL.GetXFromTimestamp(timestamp, dayStart, graphWidth);
        points.add(new float[]{x, row * rowHeight + rowHeight / 2f, row});
    }

    /** Row of a duty status: personal conveyance counts as off duty and yard moves as on duty. */
    static int rowOf(String status) {
        if (status == null) {
            return ROW_OFF;
        }
        if (status.startsWith("SB")) {
            return ROW_SB;
        } else if (status.equals("D")) {
            return ROW_D;
        } else if (status.startsWith("ON") || status.startsWith("YM")) {
            return ROW_ON;
        }
        return ROW_OFF;
    }

    /** Remarks of the exemption events of the day, including one still open from before it. */
    private static String exemptionReasons(Driver driver, long startTimestamp, long endTimestamp) {
        List<Event> exemptions = new ArrayList<>();
        List<Event> ofTheDay = EventBL.GetExemptionsEventsByTimestamps(driver.getHosDriverId(), startTimestamp, endTimestamp);
        if (ofTheDay != null) {
            exemptions.addAll(ofTheDay);
        }
        List<Event> previous = EventBL.GetExemptionsEventsByTimestamps(driver.getHosDriverId(), 0, startTimestamp - 1);
        if (previous != null && !previous.isEmpty()
                && previous.get(previous.size() - 1).getEventCode() == EventCode.EXEMPTION.getCode()) {
            exemptions.add(0, previous.get(previous.size() - 1));
        }
        StringBuilder reasons = new StringBuilder();
        for (Event event : exemptions) {
            if (event.getRemark() != null && !event.getRemark().isEmpty()) {
                if (reasons.length() > 0) {
                    reasons.append(", ");
                }
                reasons.append(event.getRemark());
            }
        }
        return reasons.toString();
    }

    /** The line's corners in order, each as {x, y, row}. */
    List<float[]> getPoints() {
        return points;
    }

    /** Hours spent in each row (OFF, SB, D, ON) up to the line's end. */
    double[] getHoursByRow() {
        return hoursByRow;
    }

    public String getTextReasonExemption() {
        return textReasonExemption;
    }
}

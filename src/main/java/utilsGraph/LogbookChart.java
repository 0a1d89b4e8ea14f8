package utilsGraph;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import bussinessLogic.EventBL;

import modelClasses.Driver;

import utils.MyApplication;

/**
 * The 24-hour log graph of one day of a driver: four rows (OFF, SB, D, ON) split into hours, and
 * the duty-status line stepping between them. The x axis counts minutes from the day's midnight
 * in the driver's time zone; each row is one unit high.
 */
public class LogbookChart {
    private static final int MINUTES_PER_DAY = 24 * 60;
    private static final int ROWS = 4;

    private final LineChart graph;
    private final Driver driver;
    private final DataManager dataManager = new DataManager();
    private final long startTimestamp;
    private final long endTimestamp;

    /** The graph of the day holding the date, on a new chart. */
    public LogbookChart(Driver driver, Date date) {
        this(new LineChart(MyApplication.GetAppContext()), driver, date);
    }

    /**
     * The graph of the day holding the date, drawn on the given chart (the exports' chart of the
     * screen, which they draw into a picture for each day).
     */
    public LogbookChart(LineChart chart, Driver driver, Date date) {
        this.graph = chart;
        this.driver = driver;
        TimeZone timeZone = TimeZone.getTimeZone(driver.TimeZone());
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        startTimestamp = calendar.getTimeInMillis() / 1000;
        calendar.add(Calendar.DATE, 1);
        endTimestamp = calendar.getTimeInMillis() / 1000 - 1;

        dataManager.setData(driver, startTimestamp, endTimestamp, timeZone, chart.getContext(), MINUTES_PER_DAY, 1f);
        drawGraph();
    }

    /** Chart y of the middle of a row (rows counted from the top). */
    private static float rowY(int row) {
        return ROWS - row - 0.5f;
    }

    private void drawGraph() {
        List<String> xValues = new ArrayList<>();
        for (int minute = 0; minute <= MINUTES_PER_DAY; minute++) {
            if (minute % 60 != 0) {
                xValues.add("");
            } else if (minute % (12 * 60) == 0) {
                xValues.add(minute == 12 * 60 ? "N" : "M");
            } else {
                xValues.add(String.valueOf((minute / 60) % 12));
            }
        }

        List<LineDataSet> sets = new ArrayList<>();
        // Row borders and hour lines.
        for (int border = 0; border <= ROWS; border++) {
            List<Entry> entries = new ArrayList<>();
            entries.add(new Entry(border, 0));
            entries.add(new Entry(border, MINUTES_PER_DAY));
            sets.add(gridSet(entries));
        }
        for (int hour = 0; hour <= 24; hour++) {
            List<Entry> entries = new ArrayList<>();
            entries.add(new Entry(0, hour * 60));
            entries.add(new Entry(ROWS, hour * 60));
            sets.add(gridSet(entries));
        }

        // The duty-status line; each change has a point in the old row and one in the new.
        List<Entry> line = new ArrayList<>();
        for (float[] point : dataManager.getPoints()) {
            int minute = Math.round(point[0]);
            line.add(new Entry(rowY((int) point[2]), Math.min(minute, MINUTES_PER_DAY)));
        }
        if (!line.isEmpty()) {
            LineDataSet status = new LineDataSet(line, "");
            status.setColor(Color.rgb(0, 70, 160));
            status.setLineWidth(2.5f);
            status.setDrawValues(false);
            sets.add(status);
        }

        graph.setData(new LineData(xValues, sets));
        graph.setDescription("");
        graph.getLegend().setEnabled(false);
        graph.getXAxis().setDrawGridLines(false);
        graph.getAxisLeft().setDrawGridLines(false);
        graph.getAxisRight().setDrawGridLines(false);
        graph.setDrawGridBackground(false);
        graph.invalidate();
    }

    private static LineDataSet gridSet(List<Entry> entries) {
        LineDataSet set = new LineDataSet(entries, "");
        set.setColor(Color.LTGRAY);
        set.setLineWidth(0.5f);
        set.setDrawValues(false);
        return set;
    }

    public LineChart getGraph() {
        return graph;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    /** Miles the driver drove that day. */
    public double getDrivenMiles() {
        return EventBL.CalculateDistanceToday(driver, startTimestamp, endTimestamp);
    }

    /** Hours of the day gone by (all 24 for a past day), as hours and minutes. */
    public String getHours() {
        long now = Math.min(System.currentTimeMillis() / 1000, endTimestamp + 1);
        float hours = Math.max(0f, (now - startTimestamp) / 3600f);
        return new TimeFormatter().getFormattedValue(hours);
    }
}

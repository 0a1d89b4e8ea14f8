/*
 * Shows the active driver's logbook chart for the host activity's last selected date, with the
 * driven distance and hours beneath it. refreshData builds a LogbookChart from the host
 * LogbookTabActivity, replaces the chart view and fills the labels. It runs when the view is
 * created and, being public, can run again later.
 */
package apollo.hos.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import apollo.hos.LogbookTabActivity;
import apollo.hos.R;

import com.github.mikephil.charting.charts.LineChart;

import java.util.Date;

import modelClasses.Driver;

import services.ApolloLogger;

import utils.Utils;

import utilsGraph.LogbookChart;

public class LogBookFragment extends Fragment {
    private static final String TAG = "LogBookFragment";
    private LineChart graph;
    /**
     * Miles as reported by the chart, kept unconverted even when the label shows kilometres.
     */
    private double drivenDistance;
    private LinearLayout lineChart;
    private TextView tvMiles, tvHours, tvDistanceUnit;

    public static LogBookFragment newInstance() {
        LogBookFragment fragment = new LogBookFragment();
        return fragment;
    }


    /**
     * Returns miles from the last refreshData, or 0 before it has run.
     */
    public double getDrivenDistance() {
        return drivenDistance;
    }

    /**
     * Returns the chart from the last refreshData, or null before it has run.
     */
    public LineChart getGraph(){
        return graph;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                    @Nullable ViewGroup container,
                    @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_logbook, container, false);
    }

    @Override
    public void onViewCreated(View view,
                @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lineChart = (LinearLayout) view.findViewById(R.id.chart_layout);
        tvMiles = (TextView) view.findViewById(R.id.tvMiles);
        tvHours = (TextView) view.findViewById(R.id.tvHours);
        tvDistanceUnit = (TextView) view.findViewById(R.id.tvDistanceUnit);
        refreshData();
    }

    /**
     * Rebuilds the chart on each call; removeAllViews keeps charts from stacking in the container.
     * Needs the views bound in onViewCreated and a LogbookTabActivity host. Any exception is
     * reported to Crashlytics and logged instead of thrown.
     */
    public void refreshData(){
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Driver activeDriver = ((LogbookTabActivity) activity).getActiveDriver();
                Date date = ((LogbookTabActivity) activity).getLastDate().getTime();
                LogbookChart g = new LogbookChart(activeDriver, date);
                lineChart.removeAllViews();
                graph = g.getGraph();
                lineChart.addView(graph);
                drivenDistance = g.getDrivenMiles();
                // Unit code 2 shows kilometres; every other code shows miles.
                if (activeDriver.getDistanceUnitCode() == 2) {
                    tvDistanceUnit.setText(getString(R.string.kilometers));
                    // The converted distance is rounded to whole kilometres.
                    long km = Math.round(Utils.ConvertMilesToKm(drivenDistance));
                    tvMiles.setText(String.valueOf(km));
                } else {
                    tvDistanceUnit.setText(getString(R.string.miles));
                    // Rounded to whole miles; for example, 10.6 miles shows as 11.
                    tvMiles.setText(String.valueOf(Math.round(drivenDistance)));
                }
                tvHours.setText(g.getHours());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LogBookFragment.refreshData: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}

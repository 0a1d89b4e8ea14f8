package apollo.hos;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import distance.OnPUComplete;
import distance.ShortHaulComplianceChecker;
import ecm.data.ECMDataManager;
import ecm.data.IECMData;

import interfaces.DriverItemClick;
import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import java.util.ArrayList;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.WidgetStatus;
import modelClasses.event.Event;
import modelClasses.event.EventTypeWidget;
import services.ApolloLogger;

import utils.AlertDialogsUtils;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.TimeFormatter;

@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity implements
        IDelegateLogoutTaskController, OnChartGestureListener,
        OnECMChangeListener, IDelegateAdjusterTaskControl, IUpdateLocationSelected, NavigationView.OnNavigationItemSelectedListener, DriverItemClick, IECMData, OnPUComplete {

    private TextView tvCurrentStatus,
            tvCurrentCounter, tvTotalCurrent, tvDiffCurrentCounter, tvCycleCounter, tvTotalCycle,
            tvShiftCounter, tvTotalShift, tvDriveCounter, tvTotalDrive;
    private ProgressBar progressWheelDrive,
            progressWheelShift, progressWheelCycle, progressWheelCurrent;
    private NavigationView navigationView;
    private DrawerLayout drawer;

    private List<Driver> drivers = null;
    private Driver activeDriver = null;
    private DriverAcum activeDriverAcum = null;
    private Driver coDriver = null;

    private Event lastDuty;
    //When a message from the server is received
    private BroadcastReceiver messageServerViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //If the alert has an action
            if (intent != null) {

                //If the action is to show a server message
                if ("showMessageServer".equals(intent.getAction())) {
                    ShowMessageFromServer();
                }
            }
        }
    };

    /**
     * Any broadcast received here opens the delivery popup. The intent's contents are not read.
     */
    private final BroadcastReceiver shipmentPopupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleMakingDeliveryPopup();
        }
    };

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean doShowMenu = Utils.showMenu();

        ApolloLogger.getInstance().d("PrincipalActivity", "3 Utils.showMenu() returns " + doShowMenu);

        //Checks if the hamburger menu should be enabled
        if (menu != null) {
            int menuSize = menu.size();
            for (int i = 0; i < menuSize; i++) {
                MenuItem item = menu.getItem(i);

                // These four items keep their own visibility and are not changed by the showMenu
                // setting.
                if (item.getItemId() != R.id.BluetoothConnection
                        && item.getItemId() != R.id.ECMConnection
                        && item.getItemId() != R.id.ShowMenu
                        && item.getItemId() != R.id.DashCam) {

                    // CheckEngine visibility is decided by checkCheckEngineIcon, not by showMenu.
                    if (item.getItemId() == R.id.CheckEngine) {
                        checkCheckEngineIcon();
                    } else {
                        item.setVisible(doShowMenu);
                    }
                }
            }
        }
        // Returning true lets the menu be displayed with the visibility set above.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);
            MySingleton.getInstance().setLogoutCancelled(false);
            drivers = DriverBL.GetDrivers();
            activeDriver = MySingleton.getInstance().getActiveDriver();

            // Without an active driver, nothing below can run, because it reads the driver's id
            // and settings. Logout is started and the method returns.
            if (activeDriver == null) {
                onLogout();
                return;
            }

            activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            coDriver = MySingleton.getInstance().getCoDriver();

            // Only the value 1 counts as enabled. Any other value leaves monitoring untouched
            // here.
            if(activeDriver.getShortHaulEnabled()==1)
            {
                ApolloLogger.getInstance().d("PrincipalActivity", "Short haul is enabled for driver on startup, starting monitoring");
                ShortHaulComplianceChecker.getInstance().startMonitoring();
            }

            initUI();
            Intent intent = getIntent();

            if (intent != null && intent.getAction() != null) {
                // The action must be an exact EventTypeWidget constant name. Any other name
                // throws, and the outer catch then skips every remaining step of onResume.
                ChangeStatusByWidget(EventTypeWidget.valueOf(intent.getAction()));
            }

            // Permission prompts are only raised when the vehicle is not in motion.
            if (!Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                askPermissions();
            }

            VerifyCanadaPermission();

            // Counters and drawer items are only refreshed when the drawer is already open.
            if (drawer != null && drawer.isDrawerOpen(navigationView)) {
                LoadCounterValues();
                onPrepareOptionsNavigationDrawer();
            }

            if (MySingleton.getInstance().getVehicleProfile() == null) {
                Intent localIntent = new Intent(PrincipalActivity.this, VehicleProfileActivity.class);
                localIntent.putExtra("origin", "principal");
                startActivity(localIntent);
                // finish() does not end this method, so the steps below still run in this call.
                finish();
            }

            if (Utils.areRTDBListenersInActive()) {
                ApolloLogger.getInstance().i("PrincipalActivity", "RTDB listeners are inactive, so activating");
                Utils.initializeAllRTDBListeners(false);
            }

            //Show remarks changed popup
            if (Utils.GetValue("shouldShowRemarkPopup").equals(String.valueOf(true))) {
                showRemarksChangedPopUp(Utils.GetValue("oldRemark"),
                        Utils.GetValue("newRemark"),
                        Integer.parseInt(Utils.GetValue("eventID")));
            }
            // An empty stored value means no assignment prompt is pending.
            if(!Utils.GetValue("DrivingEventAssignment").isEmpty()) {
                drivingEventAssignmentPrompt(Utils.GetValue("DrivingEventAssignment"));
            }
            Utils.initialiseRTDBForDriverDrivingEventAssignment();
        } catch (Exception ex) {
            String error = "PrincipalActivity.onResume: ";
            Utils.SendErrorToFirebaseCrashlytics(error, ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "onResume", ex);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (Build.VERSION.SDK_INT >= 26) {
            // Every receiver registered here must also be unregistered in onStop.
            // unregisterReceiver throws for a receiver that was never registered, so the two lists
            // have to match exactly. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this
            // app.
            registerReceiver(refreshViewReceiver, new IntentFilter("refreshPrincipalView"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(messageServerViewReceiver, new IntentFilter("showMessageServer"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(engineSyncAlertReceiver, new IntentFilter("ENGINE_SYNC_NOTIFICATION_ACKNOWLEDGED"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(violationsAlertReceiver, new IntentFilter("VIOLATION_ACKNOWLEDGED"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(shipmentPopupReceiver, new IntentFilter("SHIPMENT_DELIVERY_POP_UP"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(malfunctionReceiver, new IntentFilter("malfunctionReceiver"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(diagnosticReceiver, new IntentFilter("diagnosticReceiver"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(ecmConnectionStateChangedReceiver, new IntentFilter("actionBluetoothECMConnectionStateChanged"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(shortHaulDisabledReceiver, new IntentFilter("SHORT_HAUL_DISABLED"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(ruleSetChangedByCarrierReceiver, new IntentFilter("rulesetChangedByCarrier"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(remarksChangedByCarrierReceiver, new IntentFilter("remarksChangedByCarrier"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(DeferralContinuousRestHoursRequired, new IntentFilter("Deferral_Continuous_Rest_Hours_Required"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(DeferralContinuousRestHoursRequiredForAlarmManager, new IntentFilter("Deferral_Continuous_Rest_Hours_Required_for_alarm_manager"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(DriverDrivingEventAssignment, new IntentFilter("DrivingEventAssignmentAction"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // This list is the same as the flagged list above. Keep the two in step.
            registerReceiver(refreshViewReceiver, new IntentFilter("refreshPrincipalView"));
            registerReceiver(messageServerViewReceiver, new IntentFilter("showMessageServer"));
            registerReceiver(engineSyncAlertReceiver, new IntentFilter("ENGINE_SYNC_NOTIFICATION_ACKNOWLEDGED"));
            registerReceiver(violationsAlertReceiver, new IntentFilter("VIOLATION_ACKNOWLEDGED"));
            registerReceiver(shipmentPopupReceiver, new IntentFilter("SHIPMENT_DELIVERY_POP_UP"));
            registerReceiver(malfunctionReceiver, new IntentFilter("malfunctionReceiver"));
            registerReceiver(diagnosticReceiver, new IntentFilter("diagnosticReceiver"));
            registerReceiver(ecmConnectionStateChangedReceiver, new IntentFilter("actionBluetoothECMConnectionStateChanged"));
            registerReceiver(shortHaulDisabledReceiver, new IntentFilter("SHORT_HAUL_DISABLED"));
            registerReceiver(ruleSetChangedByCarrierReceiver, new IntentFilter("rulesetChangedByCarrier"));
            registerReceiver(remarksChangedByCarrierReceiver, new IntentFilter("remarksChangedByCarrier"));
            registerReceiver(DeferralContinuousRestHoursRequired, new IntentFilter("Deferral_Continuous_Rest_Hours_Required"));
            registerReceiver(DeferralContinuousRestHoursRequiredForAlarmManager, new IntentFilter("Deferral_Continuous_Rest_Hours_Required_for_alarm_manager"));
            registerReceiver(DriverDrivingEventAssignment, new IntentFilter("DrivingEventAssignmentAction"));
        }

        ECMDataManager mgr = ECMDataManager.getInstance();
        // The listener is set while the activity is started and cleared in onStop, so ECM changes
        // are not pushed to a stopped activity.
        mgr.setOnECMChangeListener(this);
        // This flag is paired with the false set in onStop and stays true only between onStart and
        // onStop.
        MySingleton.getInstance().getWidgetStatus().setPrincipalActivityShow(true);
        StartUIHandler();
    }

    @Override
    public void onStop() {
        super.onStop();
        AlertDialogsUtils.HideProgressLoadingDialog(this);

        // Unregistration mirrors the registration in onStart, one for one.
        unregisterReceiver(refreshViewReceiver);
        unregisterReceiver(messageServerViewReceiver);
        unregisterReceiver(engineSyncAlertReceiver);
        unregisterReceiver(violationsAlertReceiver);
        unregisterReceiver(shipmentPopupReceiver);
        unregisterReceiver(malfunctionReceiver);
        unregisterReceiver(diagnosticReceiver);
        unregisterReceiver(ecmConnectionStateChangedReceiver);
        unregisterReceiver(shortHaulDisabledReceiver);
        unregisterReceiver(ruleSetChangedByCarrierReceiver);
        unregisterReceiver(remarksChangedByCarrierReceiver);
        unregisterReceiver(DeferralContinuousRestHoursRequired);
        unregisterReceiver(DeferralContinuousRestHoursRequiredForAlarmManager);
        unregisterReceiver(DriverDrivingEventAssignment);

        ECMDataManager mgr = ECMDataManager.getInstance();
        mgr.setOnECMChangeListener(null);
        MySingleton.getInstance().getWidgetStatus().setPrincipalActivityShow(false);
        StopUIHandler();
    }

    /**
     * A null status leaves every counter untouched. One exception stops all the graphs after it,
     * because they share a single try.
     */
    public void updateProgressBar(WidgetStatus widgetStatus) {
        if (widgetStatus != null) {
            try {
                TimeFormatter format = new TimeFormatter();
                //=========================Drive Graph========================================
                String progress = format.getFormattedValue((float) widgetStatus.getCurrentAmountDriving());
                tvDriveCounter.setText(progress);

                //Total driving time
                tvTotalDrive.setText(String.valueOf(widgetStatus.getDrivingShiftHoursAmount()) + "H");

                //Draw the donut chart
                InitGraph(progressWheelDrive, widgetStatus.getCurrentAmountDriving(), widgetStatus.getDrivingShiftHoursAmount(), widgetStatus.getDrivingShiftHoursAmount() - 2, widgetStatus.getDrivingShiftHoursAmount() - 1, false);

                //=========================Shift Graph========================================
                String progress_shift = format.getFormattedValue((float) widgetStatus.getCurrentAmountShift());
                tvShiftCounter.setText(progress_shift);

                //Total on duty time
                tvTotalShift.setText(String.valueOf(widgetStatus.getOnDutyShiftHoursAmount()) + "H");

                //Draw the donut chart
                InitGraph(progressWheelShift, widgetStatus.getCurrentAmountShift(), widgetStatus.getOnDutyShiftHoursAmount(), widgetStatus.getOnDutyShiftHoursAmount() - 2, widgetStatus.getOnDutyShiftHoursAmount() - 1, false);

                //=========================Cycle Graph========================================
                String progress_cycle = format.getFormattedValue((float) widgetStatus.getCurrentAmountCycle());
                tvCycleCounter.setText(progress_cycle);
                tvTotalCycle.setText(String.valueOf(widgetStatus.getCycleHoursAmount()) + "H");

                //Draw the donut chart
                InitGraph(progressWheelCycle, widgetStatus.getCurrentAmountCycle(), widgetStatus.getCycleHoursAmount(), widgetStatus.getCycleHoursAmount() - 12, widgetStatus.getCycleHoursAmount() - 6, false);

                //=========================Current Graph======================================
                //If the current graph shows the driving time
                if (widgetStatus.isD()) {
                    String progress_d = format.getFormattedValue((float) widgetStatus.getCurrentAmountDriving());
                    tvCurrentCounter.setText(progress_d);

                    tvTotalCurrent.setText(String.valueOf(widgetStatus.getDrivingShiftHoursAmount()) + "H");
                    tvCurrentStatus.setText(getString(R.string.text_driven_upper));

                    //Hours left
                    if (widgetStatus.getCurrentAmountDriving() >= widgetStatus.getDrivingShiftHoursAmount()) {
                        tvDiffCurrentCounter.setText(getString(R.string.text_hours_empty));
                    } else {
                        String difference1 = format.getFormattedValue((float) (widgetStatus.getDrivingShiftHoursAmount() - widgetStatus.getCurrentAmountDriving()));
                        tvDiffCurrentCounter.setText(String.valueOf(difference1));
                    }

                    //Draw the donut chart
                    InitGraph(progressWheelCurrent, widgetStatus.getCurrentAmountDriving(), widgetStatus.getDrivingShiftHoursAmount(), widgetStatus.getDrivingShiftHoursAmount() - 2, widgetStatus.getDrivingShiftHoursAmount() - 1, false);
                    //Else it shows the shift time
                } else {
                    String progress_d = format.getFormattedValue((float) widgetStatus.getCurrentAmountShift());
                    tvCurrentCounter.setText(progress_d);

                    tvCurrentStatus.setText(getString(R.string.text_shift_upper));
                    tvTotalCurrent.setText(String.valueOf(widgetStatus.getOnDutyShiftHoursAmount()) + "H");

                    //Hours left
                    if (widgetStatus.getCurrentAmountShift() >= widgetStatus.getOnDutyShiftHoursAmount()) {
                        tvDiffCurrentCounter.setText(getString(R.string.text_hours_empty));
                    } else {
                        String difference1 = format.getFormattedValue((float) (widgetStatus.getOnDutyShiftHoursAmount() - widgetStatus.getCurrentAmountShift()));
                        tvDiffCurrentCounter.setText(String.valueOf(difference1));
                    }

                    //Draw the donut chart
                    InitGraph(progressWheelCurrent, widgetStatus.getCurrentAmountShift(), widgetStatus.getOnDutyShiftHoursAmount(), widgetStatus.getOnDutyShiftHoursAmount() - 2, widgetStatus.getOnDutyShiftHoursAmount() - 1, false);
                }
            } catch (Exception ex) {
                String error = "PrincipalActivity.FloatingSmallViewService: updateProgressBar";
                Utils.SendErrorToFirebaseCrashlytics(error, ex.getMessage());
                ApolloLogger.getInstance().e("PrincipalActivity", "FloatingSmallViewService: updateProgressBar", ex);
            }
        }
    }

    /**
     * Initialize the donut chart graphic
     */
    private void InitGraph(PieChart chart, String message, double currentProgress, double maxProgress, double mediumHours, double minHours, boolean isOffState) {
        // Builds a two-slice donut of progress against maximum. Any failure is logged and leaves
        // the chart as it was.
        try {
            int white = ResourcesCompat.getColor(getResources(), R.color.white, null);

            // The white centre and description colours are only set in night mode. Otherwise the
            // chart keeps its existing colours.
            if (MySingleton.getInstance().isNightModeEnabled()) {
                chart.setCenterTextColor(white);
                chart.setDescriptionColor(white);
            }

            //typeface to be used for all setting of the chart
            Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

            chart.setDescriptionTextSize(14f);

            //Show the raw values instead of percentages
            chart.setUsePercentValues(false);

            // rate of friction.
            chart.setDragDecelerationFrictionCoef(0.95f);

            //Set the center text typeface
            chart.setCenterTextTypeface(Typeface.createFromAsset(getAssets(), "OpenSans-Bold.ttf"));

            //Set the center text value
            chart.setCenterText(message);

            //Set the size for the center text
            chart.setCenterTextSize(20f);

            //Draw the donut hole
            chart.setDrawHoleEnabled(true);

            //Makes the hole transparent
            chart.setHoleColorTransparent(true);

            //Set the color of the transparent circle
            chart.setTransparentCircleColor(Color.WHITE);

            //Set the radius of the inside circle
            chart.setHoleRadius(48f);

            //Set the transparent radius around the inside circle
            chart.setTransparentCircleRadius(51f);

            //Draw the center text
            chart.setDrawCenterText(true);

            //Start drawing the slices at angle 0
            chart.setRotationAngle(0);

            //set false to prevent rotating by touch
            chart.setRotationEnabled(false);

            //========================Set Graphic===========================================
            //set the green color for the Donut chart
            int okColor = ResourcesCompat.getColor(getResources(), R.color.donutOk, null);

            //If it is the Off value
            if (isOffState) {
                // Off state draws a zero slice against a slice of 1, so only the background colour
                // shows.
                currentProgress = 0;
                maxProgress = 1;
            } else {
                //if the progress is between mediumHours and minHours change it to yellow color
                if (currentProgress >= mediumHours && currentProgress < minHours) {

                    //set yellow color for the Donut chart
                    okColor = ResourcesCompat.getColor(getResources(), R.color.donutFirstWarning, null);
                }

                //if the progress reaches minHours change it to red color
                if (currentProgress >= minHours) {

                    //set red color for the Donut chart
                    okColor = ResourcesCompat.getColor(getResources(), R.color.donutSecondWarning, null);
                }
            }

            //========================Set the data in the principal values===================
            ArrayList<Entry> yVals1 = new ArrayList<>();

            // The second slice is the whole maximum, not the remainder, so the coloured share is
            // current / (current + max). For example, 5 of 11 hours fills 5/16 of the ring.
            yVals1.add(new Entry((float) currentProgress, 0));
            yVals1.add(new Entry((float) maxProgress, 1));

            //Set all the x vals string
            ArrayList<String> xVals = new ArrayList<>();

            // Empty labels keep the chart from writing slice names. There must be one label per
            // entry.
            xVals.add("");
            xVals.add("");

            //create a new pie data set
            PieDataSet dataSet = new PieDataSet(yVals1, message);
            dataSet.setSliceSpace(2f);
            dataSet.setSelectionShift(5f);

            //========================Add colors=============================================
            ArrayList<Integer> colors = new ArrayList<>();
            int backgroundColor = ResourcesCompat.getColor(getResources(), R.color.donutBackground, null);

            // Colours are matched to entries by position: the progress colour first, then the
            // background.
            colors.add(okColor);
            colors.add(backgroundColor);
            dataSet.setColors(colors);

            //================================Graph Data=====================================
            //Add the pie data set to the principal chart data
            PieData data = new PieData(xVals, dataSet);
            TimeFormatter formatter = new TimeFormatter();

            //Set the value formatter to the graphic
            data.setValueFormatter(formatter);

            //Set the data value text size
            data.setValueTextSize(14f);

            //Set the data text color
            data.setValueTextColor(Color.BLACK);

            //Set the text typeface
            data.setValueTypeface(tf);

            //If it is OFF state hide the value
            if (isOffState) {
                // In Off state the values are hidden, so the placeholder 0 and 1 are never shown
                // as times.
                data.setDrawValues(false);
            }

            //Set the data
            chart.setData(data);

            // undo all highlights
            chart.highlightValues(null);
            // The chart is redrawn with the new data before the Y animation starts.
            chart.invalidate();
            chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
            chart.getLegend().setEnabled(false);
        } catch (Exception ex) {
            String error = "PrincipalActivity.InitGraph: ";
            Utils.SendErrorToFirebaseCrashlytics(error, ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "InitGraph", ex);
        }
    }

    /**
     * Set the correct image graph based on the current status
     */
    private void InitGraph(ProgressBar currentPBar, double currentProgress, int maxProgress, double mediumHours, double minHours, boolean isOffState) {
        // Colours the bar green, yellow or red from the thresholds and animates its secondary
        // progress from 0. Any exception is logged and the bar keeps whatever drawable it had.
        try {
            Drawable pBDraw = ResourcesCompat.getDrawable(getResources(), R.drawable.circular_progress_bar_green, null);

            // Off state zeroes both values, which makes currentProgress < maxProgress false and
            // sends the animation down the branch that ignores the hours.
            if (isOffState) {
                currentProgress = 0;
                maxProgress = 0;
            } else {

                //If the progress is between mediumHours and minHours change it to yellow color
                if (currentProgress >= mediumHours && currentProgress < minHours) {
                    pBDraw = ResourcesCompat.getDrawable(getResources(), R.drawable.circular_progress_bar_yellow, null);
                }

                // Red stays for any progress at or above minHours, including values past the
                // maximum.
                if (currentProgress >= minHours) {
                    pBDraw = ResourcesCompat.getDrawable(getResources(), R.drawable.circular_progress_bar_red, null);
                }
            }

            currentPBar.setProgressDrawable(pBDraw);

            ObjectAnimator animation;
            // Only a bar that has not reached its maximum gets a computed target. Otherwise the
            // secondary progress animates up to the bar's own current progress, so a bar at or
            // past its limit, or in the Off state, never gets a value from getCurrentProgress.
            if (currentProgress < maxProgress) {
                //Compute the progress to animate to
                int currentProgressFormatted = getCurrentProgress(currentProgress, maxProgress, currentPBar.getProgress(), currentPBar.getMax());

                //Start the animation
                animation = ObjectAnimator.ofInt(currentPBar, "secondaryProgress", 0, currentProgressFormatted);
            } else {
                animation = ObjectAnimator.ofInt(currentPBar, "secondaryProgress", 0, currentPBar.getProgress());
            }

            animation.setDuration(2000);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();

        } catch (Exception ex) {
            String error = "PrincipalActivity.FloatingSmallViewService: InitGraph";
            Utils.SendErrorToFirebaseCrashlytics(error, ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "FloatingSmallViewService: InitGraph", ex);
        }
    }
}

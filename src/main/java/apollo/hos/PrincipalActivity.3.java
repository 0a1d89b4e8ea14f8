package apollo.hos;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Button;

import bussinessLogic.DocumentBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.FuelReceiptBL;
import bussinessLogic.NotificationBL;
import bussinessLogic.ReportBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import distance.OnPUComplete;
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
import modelClasses.GPSLocation;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventType;
import services.ApolloLogger;
import tasks.LogoutTaskController;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.HandlerCompat;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity implements IDelegateLogoutTaskController, OnChartGestureListener,
                                                             OnECMChangeListener,
                                                             IDelegateAdjusterTaskControl, IUpdateLocationSelected,
                                                             NavigationView.OnNavigationItemSelectedListener,
                                                             DriverItemClick, IECMData, OnPUComplete

{

    private Driver activeDriver                 = null;
    private DriverAcum activeDriverAcum         = null;
    private Driver coDriver                     = null;
    private Event newDuty;
    private Event lastDuty;
    private AlertDialog newDutyStatusAlert;
    private LogoutTaskController logoutTaskController;
    private final Handler handlerLogout= HandlerCompat.createMainHandler();
    private Runnable runnable;
    private int violationCount;
    private int shipmentCount;
    private int inspectionsCount;
    private int annotationsCount;
    private int fuelReceiptCount;
    private int notificationCount;
    private int documentCount;
    private int certificationsCount;
    private PieChart chartWeekOnDuty;
    private int annotationCheck = 0;

    private Button btnOff;
    private Button btnPS;
    private Button btnSB;
    private Button btnD;
    private Button btnOn;
    private Button btnPU;
    private Button btnYM;
    private int initialTasks = 0;

    /**
     * Creates the exemption event for the active Driver.
     */
    private void CreateExemptionEvent(){
        Event lastExemptionEvent         = null;
        // Event timestamps here are in seconds, not milliseconds.
        long   timeStampTo               = System.currentTimeMillis() / 1000;
        try{
            //Get Last exemption event if exist
            List<Event> exList = EventBL.GetExemptionsEventsByTimestamps(activeDriver.getHosDriverId(),0,timeStampTo);
            // The final element of the list is taken as the latest exemption event; an empty or
            // null list is treated as no previous exemption.
            if(exList != null && exList.size()>0)lastExemptionEvent = exList.get(exList.size()-1);
            // Because && binds tighter than ||, this reads as two cases: the driver has an
            // exemption (>= 1) and the last exemption event is missing or a clear, or the driver
            // has none (0) and the last one is still an exemption. In any other case nothing is
            // written, so repeated calls never add duplicate exemption events.
            if ((lastExemptionEvent == null || lastExemptionEvent.getEventCode() == EventCode.EXEMPTION_CLEAR.getCode() ) && activeDriver.getExemption() >= 1
                    || ( lastExemptionEvent != null && lastExemptionEvent.getEventCode() == EventCode.EXEMPTION.getCode() ) && activeDriver.getExemption() == 0){

                GPSLocation gpsLocation = Utils.GetGPSLocation();
                String exemptionReason  = activeDriver.getReasonExemption();
                Event lastevent         = EventBL.GetBefore(activeDriver.getHosDriverId(),timeStampTo);
                // With no earlier event, an OFF placeholder at the current time stands in, so the
                // OFF event below is skipped and the exemption event still gets built.
                if (lastevent == null) {
                    lastevent                   = new Event();
                    lastevent.setNewDriverStatus("OFF");
                    lastevent.setHosHeaderId(0);
                    lastevent.setTimestamp(timeStampTo);
                }

                if(activeDriver.getExemption() >= 1) {
                    // Only when an exemption is being switched on and the driver is not already
                    // OFF or PU, an OFF event is added at timeStampTo first.
                    if(!"OFF".equals(lastevent.getNewDriverStatus()) && !"PU".equals(lastevent.getNewDriverStatus())) {
                        Event expEvent = EventBL.buildNewEvent(null, lastevent, timeStampTo,"OFF", false, false, Utils.getGeoLocation(),"");
                        expEvent.setType(Core.HeaderType.EVENT_BEFORE_EXEMPT.ordinal());
                        EventBL.SetLocationInfo(expEvent, MySingleton.getInstance().getMobileId(), gpsLocation, "");
                        EventManagerUtil.UpdateValuesForDutyStatusChange(expEvent, lastevent, activeDriver, new ArrayList<>(), Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                }
                // timeStampTo + 1 puts the exemption event one second after the OFF event written
                // at timeStampTo, so the two never share a timestamp.
                Event exemptEvent = EventBL.buildExemptionEvent(activeDriver.getExemption(), EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), exemptionReason, timeStampTo + 1, Utils.getGeoLocation());
                if (exemptEvent != null) {
                    EventBL.SetLocationInfo(exemptEvent, MySingleton.getInstance().getMobileId(), gpsLocation, "");
                    // The event is queued for transfer before it is stored locally.
                    EventBL.AddEventToTransfer(exemptEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                    EventBL.AddEvent(exemptEvent);
                }
            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.CreateExemptionEvent: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "CreateExemptionEvent", ex);
        }
    }

    /**
     *  Attempts to log out with specific number of tries.
     *
     * @param tries : number of tries.
     */
    private void EndPointLogout(int tries) {
        ApolloLogger.getInstance().i("PrincipalActivity","Logout triggered from PrincipleActivity with number of tries "+tries);
        try {
            // The progress dialog is shown before the task starts, so it is already visible while
            // the logout runs.
            AlertDialogsUtils.ShowProgressLoadingDialog(this, getString(R.string.logging_out),false,initialTasks,0,handlerLogout,runnable);
            logoutTaskController = new LogoutTaskController();
            logoutTaskController.setListener(this);
            logoutTaskController.setNumberTries(tries);
            logoutTaskController.execute(1);
        } catch (Exception ignored) {

        }
    }

    /**
     * Initializes general Chart
     *
     * @param chart : Chart
     * @param max   : Number of max hours
     * @param value : Number of current hours
     * @param label : Label
     */
    private void InitGraph(PieChart chart, double value, int max, String label,boolean animation) {
        try {
            // When the hours exceed the maximum, the remaining slice is clamped to 0 rather than
            // going negative. For example, max 14 with value 15 gives 0, and value 10 gives 4. The
            // two thresholds for max 14 are 12 and 13.
            if (value > max) {
                InitGraph(chart, String.valueOf(max) + "H", value, 0, max - 2, max - 1, animation);
            } else {
                InitGraph(chart, String.valueOf(max) + "H", value, max - value, max - 2, max - 1, animation);
            }
            chart.setDescription(label);
            int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
            // The description position scales with screen density. At 480 dpi it is placed at x
            // 345.6, y 33.6.
            chart.setDescriptionPosition((float) (dpi * 0.72), (float) (dpi * 0.07));
        } catch (Exception ignored) {
        }
    }

    /**
     * Initializes weekly Chart
     *
     * @param value       : Number of current hours
     * @param label       : Label
     */
    private void InitWeeklyGraph(double value, int max, String label,boolean animation) {
        try {
            if (value > max) {
                // The weekly thresholds sit 12 and 6 below the maximum. For max 70 they are 58 and
                // 64, and value 75 gives a remaining slice of 0.
                InitGraph(chartWeekOnDuty, String.valueOf(max) + "H", value, 0, max - 12, max - 6,animation);
            } else {
                InitGraph(chartWeekOnDuty, String.valueOf(max) + "H", value, max - value, max - 12, max - 6, animation);
            }
            chartWeekOnDuty.setDescription(label);
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            int dpi = metrics.densityDpi;
            // At 480 dpi the description is placed at x 576, y 33.6.
            chartWeekOnDuty.setDescriptionPosition((float) (dpi * 1.2), (float) (dpi * 0.07));
        } catch (Exception ignored) {
        }
    }

    /**
     * Disable all button in the top bar.
     */
    private void DisableAllButton(){
        try {
            // If any button is null, the exception stops the loop partway, and the buttons after
            // it keep their previous state.
            btnOff.setEnabled(false);
            btnPS.setEnabled(false);
            btnSB.setEnabled(false);
            btnD.setEnabled(false);
            btnOn.setEnabled(false);
            btnPU.setEnabled(false);
            btnYM.setEnabled(false);
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.DisableAllButton: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "DisableAllButton", ex);
        }
    }

    /**
     * Enable all button in the top bar.
     */
    private void EnableAllButton() {
        try {
            btnOff.setEnabled(true);
            btnPS.setEnabled(true);
            btnSB.setEnabled(true);
            btnD.setEnabled(true);
            btnOn.setEnabled(true);
            //check if the driver's rule set is a Canadian one
            if (activeDriver.getRuleSet() != -1 && Utils.isCanada(activeDriver.getRuleSet())) {
                //check if device is connected to ecm
                if(isECMConnected() && activeDriver.getPersonalUse()==1){
                    btnPU.setEnabled(true);
                }
                else{
                    btnPU.setEnabled(false);
                }
            } else {
                //outside Canada, btnPU does not depend on the ECM connection
                if (activeDriver.getRuleSet() != -1 && activeDriver.getPersonalUse()==1) {
                    btnPU.setEnabled(true);
                } else{
                    btnPU.setEnabled(false);
                }
            }
            btnYM.setEnabled(true);
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.EnableAllButton: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "EnableAllButton", ex);
        }
    }

    /**
     * Do status change to D status
     */
    private void DClickStatusChange(){
        try {
            // Get last duty status (last event)

                String driverStatus = EventBL.GetNewDutyStatus(lastDuty);

                // The empty string stands in when there is no co-driver, so the equals checks
                // below never see null.
                String coDriverStatus = "";
                if (coDriver != null) {
                    coDriverStatus = DriverBL.GetNewDutyStatus(coDriver.getHosDriverId());
                }
                // The prompt appears only when neither the driver nor the co-driver is already in
                // D.
                if (!driverStatus.equals("D") && !coDriverStatus.equals("D")) {
                    // Check if dialog is already shown
                    if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                        newDutyStatusAlert.dismiss();
                    }
                    // Create the new alert dialog.
                    newDutyStatusAlert = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.change_status, "D"))
                            .setCancelable(true)
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Get last duty status (last event)
                                     String driverStatus = EventBL.GetNewDutyStatus(lastDuty);

                                    // The statuses are read again on OK because they may have
                                    // changed while the dialog was open.
                                    String coDriverStatus = "";
                                    if (coDriver != null) {
                                        coDriverStatus = DriverBL.GetNewDutyStatus(coDriver.getHosDriverId());
                                    }
                                    if (!driverStatus.equals("D") && !coDriverStatus.equals("D")) {

                                        // Build the new duty status event.
                                        newDuty = buildNewEvent("D", EventType.DUTY_STATUS.ordinal(), 3);
                                        if (newDuty != null) {
                                            // The flag is set before the annotations dialog opens,
                                            // and only when an event was actually built.
                                            annotationCheck = 1;
                                            showAnnotationsDialog();
                                        }

                                    }
                                }
                            }).create();

                    newDutyStatusAlert.show();

                }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.DClickStatusChange: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "DClickStatusChange", ex);
        }
    }


    /**
     * Load and show counter values
     */
    private void LoadCounterValues() {
        try {
            // If any lookup throws, the counters after it keep their previous values.
            violationCount = ViolationBL.GetViolationsCount(activeDriver.getHosDriverId());
            shipmentCount  = ShipmentBL.GetShipmentsCount(activeDriver.getHosDriverId(), "DESC");
            inspectionsCount = ReportBL.GetReportsCount(activeDriver.getHosDriverId());
            notificationCount = NotificationBL.GetNotificationsCount(activeDriver.getHosDriverId(), "DESC");
            certificationsCount = NotificationBL.GetNotificationsCount(activeDriver.getHosDriverId(), "DESC");
            annotationsCount = EventBL.GetEventsWithRemark(activeDriver.getHosDriverId()).size();
            documentCount = DocumentBL.GetDocumentsByDriver(activeDriver.getHosDriverId()).size();
            fuelReceiptCount = FuelReceiptBL.GetFuelReceiptsByDriver(activeDriver.getHosDriverId()).size();
            // Count the dates still to certify from the active driver's accumulators
            DriverAcum currentAcum = activeDriverAcum;
            // Without an accumulator, the certification count falls back to 0.
            if(currentAcum != null) {
                certificationsCount = EventBL.getDatesForCertifying(currentAcum, activeDriver).size();
            }else{
                certificationsCount = 0;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadCounterValues: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "onNavigationItemSelected", ex);
        }
    }


}

package apollo.hos;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import distance.OnPUComplete;
import distance.PUDistanceDataManager;
import ecm.data.IECMData;

import interfaces.DriverItemClick;
import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.event.Event;
import modelClasses.event.EventTypeWidget;
import services.ApolloLogger;
import services.BluetoothService;
import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Main duty-status screen. Each status button checks motion, speed and the current status before
 * handing the request to checkConfirmationDeferral.
 */
@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity implements IDelegateLogoutTaskController, OnChartGestureListener
        , OnECMChangeListener, IDelegateAdjusterTaskControl, IUpdateLocationSelected, NavigationView.OnNavigationItemSelectedListener, DriverItemClick, IECMData, OnPUComplete {



    private Button btnOn, btnD, btnSB, btnPS, btnOff, btnPU, btnDriver, btnYM;

    private CheckBox cbDeferral;
    private ToggleButton shortHaulExemption;
    private TextView tvMalFunction, tvDiagnostic;
    private FloatingActionButton ibInspection;
    private List<Driver> drivers = null;//list for driver arrayList
    private Driver activeDriver = null;
    private DriverAcum activeDriverAcum = null;
    private Driver coDriver = null;
    /**
     * Last active duty status. Status buttons refresh it from EventBL before their checks; other
     * handlers read the cached value.
     */
    private Event lastDuty;
    /**
     * Start time of the current Canadian OFF/SB rest period, set only by the SB and OFF handlers.
     */
    private long toAddTimeInMillisStart = 0;
    /**
     * Last of SB or OFF pressed; no other handler writes it.
     */
    private EventTypeWidget previousEvent = null;

    /**
     * Builds the UI and then registers every button listener. Everything runs in one try block, so
     * an exception in any step, including a view field still null at registration, skips all
     * listener setup after it.
     */
    private void LoadingEvent() {
        try
        {
            // The view fields must be assigned before the registrations below, because each one
            // dereferences a field directly.
            LoadingUI();
            initUI();
            initializeAutomaticSwitch();//initialize the automatic data control button
            initializeAdverseConditionsSwitch();//initialize the Adverse Conditions button
            initializeDVIR();//initialize the DVIR button


        //region ****** BTN ON *****
        btnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. On Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));

                    // The cached lastDuty is refreshed on every status press, so the log line
                    // above records the previous value. The motion check then runs against the
                    // fresh event.
                    lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                    if (Utils.isVehicleInMotion(activeDriver, lastDuty))
                    {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        return;
                    }
                    double speed = Utils.GetLastSpeed();
                    if ( speed > 0) {
                        // A positive speed blocks the change only if the reading is at most 3000
                        // ms old. For example, a speed of 5 detected 4 s ago is ignored and the
                        // change goes ahead.
                        if (System.currentTimeMillis() - BluetoothService.getLastSpeedDetectedTime() <= 3000) {
                            ApolloLogger.getInstance().d("PrincipalActivity", "Event Transition cancelled as speed > 0 detected, value : " + speed);
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                            return;
                        }
                    }
                    // Personal use is stopped only after both motion checks pass, so a rejected
                    // press leaves the PU session running. It must come before the confirmation
                    // step, so the new status does not start while PU is still active.
                    if(PUDistanceDataManager.getInstance().isInPU()){
                        PUDistanceDataManager.getInstance().stopPU();
                    }
                    // The tag passed here names the requested status. The same string values are
                    // compared against getNewDriverStatus in the PU and YM handlers.
                    checkConfirmationDeferral("ON");
                    if(Utils.isCanada(activeDriver.getRuleSet())){
                        addCanadaOffDutyToOnShift(false);
                    }

                }
                catch(Exception ex)
                {

                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
                }


            }
        });
        //endregion

        //region ********* BTN D ***********************
        btnD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. D Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));
                    lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                    //Verify if the truck is in motion
                    if (Utils.isVehicleInMotion(activeDriver, lastDuty))
                    {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        return;
                    }
                    double speed = Utils.GetLastSpeed();
                    // Unlike the other status buttons, D has no freshness window here. Any
                    // positive last speed blocks the change, however old the reading is.
                    if ( speed > 0) {
                            ApolloLogger.getInstance().d("PrincipalActivity", "Event Transition cancelled as speed > 0 detected, value : " + speed);
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                            return;
                    }
                    checkConfirmationDeferral("D");
                    if(Utils.isCanada(activeDriver.getRuleSet())){
                        addCanadaOffDutyToOnShift(false);
                    }

                }
                catch(Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
                }

            }
        });
        //endregion

        //region ********* BTN SB ***********************
        btnSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. SB Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));
                    lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                    // The fetched event is stamped with the current time before the motion check.
                    // The ON and D handlers pass the event to the check without this stamp.
                    lastDuty.setEventTime(System.currentTimeMillis());

                    if (Utils.isVehicleInMotion(activeDriver, lastDuty))
                    {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        return;
                    }
                    double speed = Utils.GetLastSpeed();
                    if ( speed > 0) {
                        if (System.currentTimeMillis() - BluetoothService.getLastSpeedDetectedTime() <= 3000) {
                            ApolloLogger.getInstance().d("PrincipalActivity", "Event Transition cancelled as speed > 0 detected, value : " + speed);
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                            return;
                        }
                    }
                    if(PUDistanceDataManager.getInstance().isInPU()){
                        PUDistanceDataManager.getInstance().stopPU();
                    }
                    checkConfirmationDeferral("SB");

                    // This is the mirror of the OFF handler. If the last SB/OFF press was OFF, the
                    // rest period already started, so the earlier start time is kept.
                    // previousEvent is written only by the SB and OFF handlers, so an ON or D
                    // press in between does not clear it.
                    if(Utils.isCanada(activeDriver.getRuleSet()) && previousEvent != EventTypeWidget.OFF){
                        toAddTimeInMillisStart = System.currentTimeMillis();
                    }
                    previousEvent = EventTypeWidget.SB;
                }

                catch(Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
                }
            }
        });
        //endregion

        //region ********* BTN PS ***********************
        btnPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. PS Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));
                    lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                    lastDuty.setEventTime(System.currentTimeMillis());

                    if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        return;
                    }
                    double speed = Utils.GetLastSpeed();
                    if (speed > 0) {
                        if (System.currentTimeMillis() - BluetoothService.getLastSpeedDetectedTime() <= 3000) {
                            ApolloLogger.getInstance().d("PrincipalActivity", "Event Transition cancelled as speed > 0 detected, value : " + speed);
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                            return;
                        }
                    }
                    if(PUDistanceDataManager.getInstance().isInPU()){
                        PUDistanceDataManager.getInstance().stopPU();
                    }
                    checkConfirmationDeferral("PS");
                }
                catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: ", ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent", ex);
                }
            }
        });
        //endregion

        //region ********* BTN OFF ***********************
        btnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. Off Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));
                    lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                    lastDuty.setEventTime(System.currentTimeMillis());

                    if (Utils.isVehicleInMotion(activeDriver, lastDuty))
                    {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        return;
                    }
                    double speed = Utils.GetLastSpeed();
                    if ( speed > 0) {
                        if (System.currentTimeMillis() - BluetoothService.getLastSpeedDetectedTime() <= 3000) {
                            ApolloLogger.getInstance().d("PrincipalActivity", "Event Transition cancelled as speed > 0 detected, value : " + speed);
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                            return;
                        }
                    }
                    if(PUDistanceDataManager.getInstance().isInPU()){
                        PUDistanceDataManager.getInstance().stopPU();
                    }
                    checkConfirmationDeferral("OFF");

                    // In the Canadian rule set, OFF and SB count as one continuous rest period, so
                    // the start time is reset only when the previous SB/OFF press was not SB. For
                    // example, SB at 10:00 followed by OFF at 11:00 keeps the 10:00 start.
                    if(Utils.isCanada(activeDriver.getRuleSet()) && previousEvent != EventTypeWidget.SB){
                        toAddTimeInMillisStart = System.currentTimeMillis();
                    }
                    previousEvent = EventTypeWidget.OFF;
                }
                catch(Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
                }
            }
        });
        //endregion

        //region ********* BTN PU ***********************
        btnPU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {

                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. PU Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));
                    lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                    lastDuty.setEventTime(System.currentTimeMillis());

                    // if the last duty status was personal use, do not send another one.
                    if(lastDuty.getNewDriverStatus().equals("PU"))
                    {
                        return;
                    }

                    if (Utils.isVehicleInMotion(activeDriver, lastDuty))
                    {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        return;
                    }

                    // Personal use can start only from OFF. Unlike the other status buttons, there
                    // is no speed check and no PU stop in this handler.
                    if (lastDuty != null && !"OFF".equals(lastDuty.getNewDriverStatus()))
                    {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.text_off_before_personal_use));
                        return;
                    }

                    checkConfirmationDeferral("PU");
                    // OFF stays enabled after PU is requested, so the driver can leave personal
                    // use through the OFF button.
                    btnOff.setEnabled(true);
                }
                catch(Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
                }
            }
        });
        //endregion

        //region ********* BTN YM ***********************
        btnYM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. YM Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));
                    lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                    lastDuty.setEventTime(System.currentTimeMillis());

                    if (Utils.isVehicleInMotion(activeDriver, lastDuty))
                    {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        return;
                    }
                    // One cannot change the driver status to yard movement if the last duty status was not ON
                    if (lastDuty != null && !"ON".equals(lastDuty.getNewDriverStatus()))
                    {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.text_on_duty_before_yard_move));
                        return;
                    }
                    double speed = Utils.GetLastSpeed();
                    if ( speed > 0) {
                        if (System.currentTimeMillis() - BluetoothService.getLastSpeedDetectedTime() <= 3000) {
                            ApolloLogger.getInstance().d("PrincipalActivity", "Event Transition cancelled as speed > 0 detected, value : " + speed);
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                            return;
                        }
                    }
                    if(PUDistanceDataManager.getInstance().isInPU()){
                        PUDistanceDataManager.getInstance().stopPU();
                    }
                    checkConfirmationDeferral("YM");
                }
                catch(Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
                }
            }
        });
        //endregion

        //region ********** TVD *************************
        tvDiagnostic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. TVD Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));
                    // With no active driver, driver id 0 is passed. An empty list shows nothing,
                    // and codes are joined with ", ".
                    List<Core.DiagnosticCode> diagnosticCodes = EventBL.GetDiagnosticsLogged(MySingleton.getInstance().getMobileId(), activeDriver != null ? activeDriver.getHosDriverId(): 0);
                    if (diagnosticCodes.size() > 0)
                    {
                        String message = "";
                        for (Core.DiagnosticCode code : diagnosticCodes)
                        {
                            if (message.length() > 0) message += ", ";
                            message += code.getValue();
                        }
                        Toast toast = Toast.makeText(PrincipalActivity.this, message, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
                catch(Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                }
            }
        });
        //Long click
        tvDiagnostic.setOnLongClickListener((View v) ->
        {
            showDiagnosticsDialog(MySingleton.getInstance().getMobileId());
            // Returning true consumes the long press, so the short-click toast does not also fire.
            return true;
        });
        //endregion

        //region ********** TVM *************************
        tvMalFunction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. TVM Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));
                    List<Core.MalfunctionCode> malfunctionCodes = EventBL.GetMalfunctionsLogged(MySingleton.getInstance().getMobileId());
                    // An empty list shows no toast; otherwise the codes are joined with ", " into
                    // one long toast.
                    if (malfunctionCodes.size() > 0)
                    {
                        String message = "";
                        for (Core.MalfunctionCode code : malfunctionCodes)
                        {
                            if (message.length() > 0) message += ", ";
                            message += code.getValue();
                        }

                        Toast toast = Toast.makeText(PrincipalActivity.this, message, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
                catch(Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
                }
            }
        });
        //Long click
        tvMalFunction.setOnLongClickListener((View v) ->
        {
            showMalfunctionDatesDialog(MySingleton.getInstance().getMobileId());
            return true;
        });
        //endregion

        //region ********* BTN IBI ****************************
        ibInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. IBI Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));

                    // This handler does not refresh lastDuty, so the motion check uses whatever
                    // the last status press or the setup code left in the field.
                    if (Utils.isVehicleInMotion(activeDriver, lastDuty))
                    {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        return;
                    }

                    Intent intent = new Intent(PrincipalActivity.this, RoadInspectionActivity.class);
                    startActivity(intent);
                }
                catch(Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
                }
            }
        });
        //endregion
        btnDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. BTD Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));

                    // Flavors that allow N drivers use the switch view. Otherwise a toggle needs
                    // exactly two drivers; a null list or any other count opens the co-driver
                    // screen instead.
                    if (Utils.isFlavorAllowToUseNDrivers()) {
                        ShowViewSwitchDrivers();
                    } else {
                        if (drivers == null || drivers.size() != 2) {
                            Intent intent = new Intent(PrincipalActivity.this, CoDriverActivity.class);
                            startActivity(intent);
                            return;
                        }

                        //ToggleDrivers the drivers
                        DriverBL.ToggleDriver();
                        // After the toggle, both drivers are re-read from the singleton. The
                        // accumulator is cleared so it is loaded again for the new active driver,
                        // and initUI redraws for that driver.
                        activeDriver = MySingleton.getInstance().getActiveDriver();
                        activeDriverAcum = null;
                        coDriver = MySingleton.getInstance().getCoDriver();
                        Utils.initialiseRTDBForDriverDrivingEventAssignment();
                        initUI();
                    }
                }
                catch(Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
                    ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
                }
            }
        });
        //region ******* CHECK BOX DEFERRAL FOR ONE DAY TO OFF - Deferral of Days Off*******************************
        cbDeferral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    ApolloLogger.getInstance().d("PrincipalActivity",
                            "Event Transition. CBD Clicked. Old event: " + (lastDuty == null ? "Null" : new Gson().toJson(lastDuty)));


                    /*VALIDATE IF SHOW THE VIEW OR SHOW THE DAY OF THE DIALOG*/
                    activeDriverAcum =DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());


                    if (activeDriverAcum != null){
                        // A deferral is offered only when no deferral day is recorded and the
                        // check method returns true. Every other path undoes the click by
                        // unchecking the box and restoring its text and enabled state.
                        if (activeDriverAcum.getDeferralDay() == 0) {
                            if (ShowTheDeferralViewOrShowTheDayOfDeferral()) {
                                ShowOffDutyTimeDeferred(120);
                            }else {
                                cbDeferral.setText(R.string.deferral);
                                cbDeferral.setChecked(false);
                                cbDeferral.setEnabled(true);

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(PrincipalActivity.this)
                                        .setTitle("Deferral Not Available")
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.ok), null);
                                alertDialog.create().show();
                            }
                        } else {
                            cbDeferral.setText(R.string.deferral);
                            cbDeferral.setChecked(false);
                            cbDeferral.setEnabled(true);
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PrincipalActivity.this)
                                    .setTitle("Deferral Not Available")
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok), null);
                            alertDialog.create().show();
                            ApolloLogger.getInstance().d("PrincipalActivity", "Invalid cbDeferral click received 2.");
                        }

                    } else {
                        // A missing accumulator resets the box the same way but shows no dialog.
                        cbDeferral.setText(R.string.deferral);
                        cbDeferral.setEnabled(true);
                        cbDeferral.setChecked(false);
                        ApolloLogger.getInstance().d("PrincipalActivity", "ActiveDriverAcum null for some reason !!");
                    }

                }
                catch(Exception ex)
                {
                    ApolloLogger.getInstance().e("PrincipalActivity", "Exception",ex);
                }
            }
        });
        //endregion

        //region ******* SWITCH SHORT HAUL ALLOWED - Short Haul Exemption *********************
        shortHaulExemption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exemption already on (value 1) opens the dialog with false. Otherwise the
                // seven-day validation decides whether it may be turned on.
                if (activeDriver.getShortHaulEnabled().intValue() == 1) {
                    ShortHaulExemptionDialog(false);
                } else {


                    int i = EventBL.validateShortHaulIn7Days(activeDriver);

                    switch (i) {
                        case 1:

                            {
                                ApolloLogger.getInstance().d("PrincipalActivity", "ShortHaulExemptionDialog");
                                ShortHaulExemptionDialog(true);
                            }

                            break;

                        case 2: {
                            ApolloLogger.getInstance().d("PrincipalActivity", "shortHaulExemption case 2");
                            // Cases 2 and 3 reject the request and uncheck the toggle that the
                            // click had just checked.
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.text_taken_short_haul));
                            shortHaulExemption.setChecked(false);
                        }


                        break;
                        case 3: {

                            ApolloLogger.getInstance().d("PrincipalActivity", "shortHaulExemption case 3");
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.short_haul_home_base_required));
                            shortHaulExemption.setChecked(false);
                        }
                        break;
                        // Any result other than 1, 2 or 3 does nothing, so the toggle keeps the
                        // state the click gave it.
                        default:
                            break;
                    }
                }
            }
        });
        //endregion

        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.LoadingEvent: " , ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "LoadingEvent",ex);
        }

    }

}

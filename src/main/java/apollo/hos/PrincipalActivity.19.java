package apollo.hos;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import apollo.hos.utils.CustomCenteringImageSpan;
import apollo.hos.widget.AppWidget;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.SpeedThresholdManager;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import distance.OnPUComplete;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.data.IECMData;

import interfaces.DriverItemClick;
import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;

import java.util.concurrent.TimeUnit;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.WidgetStatus;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventOrigin;
import modelClasses.geolocation.GeoLocation;
import services.ApolloLogger;
import services.BluetoothService;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.MyActivity;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;
import utils.VINVerificationKt;

@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity implements IDelegateLogoutTaskController, OnChartGestureListener, OnECMChangeListener,
        IDelegateAdjusterTaskControl, IUpdateLocationSelected, NavigationView.OnNavigationItemSelectedListener,
        DriverItemClick, IECMData, OnPUComplete {

    private Driver activeDriver = null;
    private Driver coDriver = null;
    private Event lastDuty;
    private AlertDialog alertDialog;
    private AlertDialog alertDialogLogin, alertDialogOdometer;
    private Button btnD;
    private Button btnOff;
    private Button btnOn;
    private Button btnPS;
    private Button btnPU;
    private Button btnSB;
    private Button btnYM;
    private EditText etLocation;
    private Button postiveButton;
    private boolean viewCreationComplete = false;
    TextView tvDeferralTimeValue;
    TextView tvOffDutyTimeValue;
    TextView tvDeferralDay;
    TextView tvDiffTimeValue;
    TextView tvDiffTimeValueCollapse;
    View viewTimeDeferredCollapse;
    View viewDeferralInfo;
    private long toAddTimeInMillisStart = 0;

    private void updateTimesOfDeferralAlberta(int minutes) {
        try {
            if (activeDriver != null && activeDriverAcum != null) {
                // Seconds since the epoch, compared with lastDuty's timestamp on the same scale.
                long currentTime = System.currentTimeMillis() / 1000;
                double toAddHours = 0;
                // Elapsed time is counted only when the last duty is an off status. Otherwise it
                // stays 0. For example, 5400 s gives 1.5 h, shown as 90 minutes.
                if (lastDuty != null && EventBL.newStatusIsOffTime(lastDuty)) {
                    double onDutyTime = currentTime - lastDuty.getTimestamp();
                    toAddHours = onDutyTime / 3600;
                }
                // Only deferral days 1 and 2 update the views. Any other value leaves them
                // unchanged.
                switch (activeDriverAcum.getDeferralDay()){
                    case 1 :
                        String textOffDuty = getTimeInText(toAddHours*60);
                        tvOffDutyTimeValue.setText(textOffDuty);
                        String timeXmlTextView = getTimeInText(minutes);
                        tvDeferralTimeValue.setText(timeXmlTextView);
                        // Day 1 shows what remains of 480 minutes. For example, 120 deferred
                        // minutes shows 360.
                        String textViewDiff = getTimeInText(480 - minutes);
                        tvDiffTimeValue.setText(textViewDiff);
                        tvDiffTimeValueCollapse.setText(textViewDiff);
                        tvDeferralDay.setText(getString(R.string.deferral_shift_1));
                        break;
                    case 2:
                        String textOffDuty1 = getTimeInText(toAddHours*60);
                        tvOffDutyTimeValue.setText(textOffDuty1);
                        String timeXmlTextView2 = getTimeInText(minutes);
                        tvDeferralTimeValue.setText(timeXmlTextView2);
                        // Day 2 shows the deferred minutes added to 480. For example, 120 shows
                        // 600.
                        String textViewDiff2 = getTimeInText(minutes + 480);
                        tvDiffTimeValue.setText(textViewDiff2);
                        tvDiffTimeValueCollapse.setText(textViewDiff2);
                        tvDeferralDay.setText(getString(R.string.deferral_day_2));
                        break;
                }

            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.updateTimesOfDeferralAlberta: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity","updateTimesOfDeferralAlberta",ex);
        }
    }
    private DriverAcum activeDriverAcum = null;
    private int annotationCheck = 0;
    private Event newDuty;
    private int positionSelectedRuleSet = 0;
    private int positionBackSelectedRuleSet = 0;
    private boolean makeBack = false;

    private void updateVin() {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            // This runs 300 ms later on the main thread and reads the newest VIN at that moment,
            // not when it was posted. A missing VIN is passed on as an empty string.
            handler.postDelayed(() -> {
                String al = BluetoothService.getLastVINValue() == null ? "" :BluetoothService.getLastVINValue().getValue();
                    // Nothing is checked until the views exist.
                    if (viewCreationComplete) {
                        VINVerificationKt.isVINMatches(PrincipalActivity.this, al);
                    }
            }, 300);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.updateVin: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity","updateVin",e);
        }
    }

    /**
     * Updates the widget with the current status of the components
     * First takes the status and then updates the widget with those values
     */
    private void updateWidget() {
        WidgetStatus ws = MySingleton.getInstance().getWidgetStatus();
        ApolloLogger.getInstance().d("PrincipalActivity",
                "btnOn.isSelected(): " + btnOn.isSelected() +
                        " btnD.isSelected(): " + btnD.isSelected() +
                        " btnOff.isSelected(): " + btnOff.isSelected() +
                        " btnSB.isSelected(): " + btnSB.isSelected() +
                        " btnPS.isSelected(): " + btnPS.isSelected() +
                        " btnYM.isSelected(): " + btnYM.isSelected() +
                        " btnPU.isSelected(): " + btnPU.isSelected() +
                        " btnD.isEnabled(): " + btnD.isEnabled() +
                        " btnPS.isEnabled(): " + btnPS.isEnabled() +
                        " btnYM.isEnabled(): " + btnYM.isEnabled() +
                        " btnPU.isEnabled(): " + btnPU.isEnabled());
        // The status is reset before every flag is copied from the buttons, so no stale state
        // survives. All seven buttons must already be bound.
        ws.resetStatus();
        ws.setON(btnOn.isSelected());
        ws.setD(btnD.isSelected());
        ws.setOFF(btnOff.isSelected());
        ws.setSB(btnSB.isSelected());
        ws.setPS(btnPS.isSelected());
        ws.setYM(btnYM.isSelected());
        ws.setPU(btnPU.isSelected());
        ws.setEnableD(btnD.isEnabled());
        ws.setEnablePS(btnPS.isEnabled());
        ws.setEnableYM(btnYM.isEnabled());
        ws.setEnablePU(btnPU.isEnabled());

        MySingleton.getInstance().setWidgetStatus(ws);
        // The home-screen widget is redrawn only when a widget id has been assigned.
        if (MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
            AppWidget.updateButtonsBackground(MyApplication.GetAppContext(), widgetManager, ws);
        }
    }

    ImageView ivSearchLocation;
    private TextView informativeMessageForNoLocation;
    private LinearLayout warningMessage;

    private void warningMessageOnNoLocationSelection() {
            warningMessage.setVisibility(View.VISIBLE);
            Drawable originalDrawable = ivSearchLocation.getDrawable();
            // The icon is scaled to 75% of the text size. For example, 40 px text gives a 30 px
            // icon.
            int newSize = (int) (informativeMessageForNoLocation.getTextSize() * 0.75f);
            // Without a drawable the warning is still shown, but its text is left unchanged.
            if (originalDrawable != null) {
                originalDrawable.setBounds(0, 0, newSize, newSize);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(getString(R.string.xLocationWarningMessage));
                // The one-character placeholder is replaced on screen by the image span covering
                // index 0 to 1.
                SpannableString ss = new SpannableString("i"); // "i" is a placeholder
                ss.setSpan(new CustomCenteringImageSpan(originalDrawable), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.append(ss);
                ssb.append(getString(R.string.xLocationWarningMessage2));
                informativeMessageForNoLocation.setText(ssb);
            }
    }

    //
    // Interface methods
    //

    /**
     * Receives the location chosen in the location dialog
     *
     * @param geoLocation selected location
     */
    @Override
    public void OnLocationSelected(GeoLocation geoLocation) {
        // The loading dialog closes whether or not a location came back. A null location changes
        // nothing.
        CloseGeolocationDialog();
        if (geoLocation != null) {
            if (etLocation != null) {
                etLocation.setText(geoLocation.GetDescription());
                // OK is enabled even for "No Location", which is only flagged with an error and
                // the warning. postiveButton and warningMessage must be bound whenever etLocation
                // is.
                postiveButton.setEnabled(true);
                // The case-insensitive comparison is made against the text just put in the field.
                if(etLocation.getText().toString().equalsIgnoreCase("No Location")){
                    etLocation.setError(getString(R.string.xLocationWarningMessage));
                    warningMessageOnNoLocationSelection();
                }else {
                    etLocation.setError(null);
                    warningMessage.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void CancelLocationSelected() {
        CloseGeolocationDialog();
    }

    public void CloseGeolocationDialog() {
        try {
            AlertDialogsUtils.HideLoadingDialog(this);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.CloseGeolocationDialog: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity","CloseGeolocationDialog",e);
        }
    }

    /**
     * Adds the new duty status change, resets the selection state and refreshes the views
     */
    @Override
    public void onAdjustedTask() {
        // The new duty status is recorded before the selection state is reset, and onResume is
        // called directly so the views reload afterwards.
        AlertDialogsUtils.HideLoadingDialog(this);
        AddNewDutyStatusChange();
        annotationCheck = 0;
        positionSelectedRuleSet = 0;
        positionBackSelectedRuleSet = 0;
        makeBack = false;
        onResume();
    }

    public void ShowDeferralView() {
        viewDeferralInfo.setVisibility(View.VISIBLE);
        // Orientations other than landscape and portrait show the view without animation.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Animation animation1 = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.move_right_to_left);
            viewDeferralInfo.startAnimation(animation1);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Animation animation1 = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.move);
            viewDeferralInfo.startAnimation(animation1);
        }
    }

    public void ShowDialogForLogin() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View addView;
            addView = inflater.inflate(R.layout.custom_information_view, null, false);
            ImageView ivPuCheck = addView.findViewById(R.id.ivPuCheck);
            ImageView ivYmCheck = addView.findViewById(R.id.ivYmCheck);
            ImageView ivExemption = addView.findViewById(R.id.ivExemption);
            LinearLayout llTextReason = addView.findViewById(R.id.llTextReason);
            TextView tvReasonExemption = addView.findViewById(R.id.tvReasonExemption);

            // Exemption counts as on for any value of 1 or more, while personal use and yard move
            // count only when exactly 1. A null activeDriver ends in the catch block, and no
            // dialog is shown.
            if(activeDriver.getExemption() >= 1){
                ivExemption.setImageResource(R.drawable.baseline_done_white);
                llTextReason.setVisibility(View.VISIBLE);
                tvReasonExemption.setText(activeDriver.getReasonExemption());
            }else{
                ivExemption.setVisibility(View.INVISIBLE);
                llTextReason.setVisibility(View.GONE);
            }
            if (activeDriver.getPersonalUse() == 1) {
                ivPuCheck.setImageResource(R.drawable.baseline_done_white);
            } else {
                ivPuCheck.setVisibility(View.INVISIBLE);
            }

            if (activeDriver.getYardMove() == 1) {
                ivYmCheck.setImageResource(R.drawable.baseline_done_white);
            } else {
                ivYmCheck.setVisibility(View.INVISIBLE);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.exemption_mode_title))
                    .setView(addView)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CreateExemptionEvent();
                            if (alertDialogLogin != null && alertDialogLogin.isShowing()) {
                                alertDialogLogin.dismiss();
                            }
                        }
                    })
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CreateExemptionEvent();
                            if (alertDialogLogin != null && alertDialogLogin.isShowing()) {
                                alertDialogLogin.dismiss();
                            }
                        }
                    });
            alertDialogLogin = builder.create();
            alertDialogLogin.show();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.showDialogForLogin: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity","showDialogForLogin",ex);
        }
    }

    public void CloseDeferralViewCollapse() {
        if (viewTimeDeferredCollapse.getVisibility() == View.VISIBLE) {
            viewTimeDeferredCollapse.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code 123: overlay permission request
        if (requestCode == 123) {
            // If overlay permission was not granted, the activity closes.
            if (!Settings.canDrawOverlays(this)) {
                finish();
            }
        } else if (resultCode == 301) {
            CreateExemptionEvent();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Dismiss loading dialogs and refresh the views
     */
    @Override
    public void onAnotherDriverLogged() {
        AlertDialogsUtils.HideLoadingDialog(this);
        AlertDialogsUtils.HideProgressLoadingDialog(this);
        onResume(); // Initialise values in views
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Get the current progress of the circular chart view
     *
     * @param remainingTime
     * @param maxValueChart
     * @param maxProgressValue
     * @param maxRemainingValue
     * @return
     */
    public int getCurrentProgress(double remainingTime, int maxValueChart, int maxProgressValue, int maxRemainingValue) {
        int currentProgress;

        // The remaining time is scaled to the progress range and rounded. For example, 5.5 × 100 /
        // 14 ≈ 39.29 gives 39. The division is done in double, so a zero maxValueChart does not
        // throw.
        currentProgress = (int) Math.round((remainingTime * maxProgressValue) / (maxValueChart));

        return currentProgress;
    }

    @Override
    public void OnVIN(ECMStringValue ecmStringValue) {
        // The VIN value itself is ignored. updateVin reads the latest one from BluetoothService.
        if(ecmStringValue == null)
            return;
        updateVin();
    }

    @Override
    public void OnRPM(ECMDoubleValue ecmDoubleValue, boolean b) {

    }

    @Override
    public void OnOdometer(ECMDoubleValue ecmDoubleValue) {

    }

    @Override
    public void OnTotalEngineHours(ECMDoubleValue ecmDoubleValue) {

    }

    @Override
    public void OnSpeed(ECMDoubleValue ecmDoubleValue) {

    }

    @Override
    public void OnEngineState(boolean b) {

    }

    @Override
    public void OnECMOdometerChange(ECMDoubleValue ecmDoubleValue) {
        if ((alertDialogOdometer == null || !alertDialogOdometer.isShowing())
                && !Utils.isVehicleInMotion(activeDriver, lastDuty) && newDuty == null && ecmDoubleValue != null) {
            ecmDoubleValue.getValue();
        }
    }

    public boolean isAdverseConditionEnabled() {
        // Either the driver's own setting or an adverse-conditions exemption on the last duty
        // turns this on. Null driver or duty simply falls through.
        if(activeDriver != null && activeDriver.getAdverseConditions() >= 1)
            return true;
        if(lastDuty != null && lastDuty.getExemption() == Core.EXEMPTION_ADVERSE_CONDITIONS){
            return true;
        }
        return false;
    }

    public boolean isShortHaul16HEnabled() {
        // Either the driver's setting or a 16-hour short-haul exemption on the last duty turns
        // this on.
        if(activeDriver != null && activeDriver.getShortHaulEnabled() == 1)
            return true;
        if(lastDuty != null && lastDuty.getExemption() == Core.EXEMPTION_SHORT_HAUL_16_HOURS){
            return true;
        }
        return false;
    }

    @Override
    public void OnClickItemDriver(Driver driver) {
        try {
            // Id -1 marks the entry that opens co-driver management. Clicking the driver who is
            // already active does nothing.
            if (driver != null && driver.getHosDriverId() == -1) {
                Intent intent = new Intent(this, CoDriverActivity.class);
                startActivity(intent);
            }else if(driver != null && driver.getHosDriverId() != MySingleton.getInstance().getActiveDriver().getHosDriverId()){
                DriverBL.ToggleDriverNew(driver);
                Utils.initialiseRTDBForDriverDrivingEventAssignment();
                if(alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // The toggle changes which driver is active, so both fields are reloaded from
                // MySingleton before initUI.
                activeDriver = MySingleton.getInstance().getActiveDriver();
                coDriver = MySingleton.getInstance().getCoDriver();
                initUI();
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.OnClickItemDriver: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity","OnClickItemDriver",e);
        }
    }

    @Override
    public void OnLongClickItemDriver(Driver driver) {
        try {
            // Both drivers must be set, and the entry with id -1 is ignored, as are drivers
            // already active or co-driving.
            if (driver != null && driver.getHosDriverId() != -1 && this.activeDriver != null
                    && this.coDriver != null) {
                if(this.activeDriver.getHosDriverId() != driver.getHosDriverId() && this.coDriver.getHosDriverId() != driver.getHosDriverId()) {
                    String newStatus = DriverBL.GetNewDutyStatus(this.coDriver.getHosDriverId());
                    // The co-driver cannot be replaced while their status is D. Only MySingleton
                    // is updated, and the local coDriver field stays as it was.
                    if (newStatus != null && !newStatus.isEmpty() && newStatus.equals("D")) {
                        Toast.makeText(this, getString(R.string.error_co_driver_can_be_change), Toast.LENGTH_LONG).show();
                    } else {
                        MySingleton.getInstance().setCoDriver(driver);
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                }
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.OnLongClickItemDriver: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity","OnLongClickItemDriver",e);
        }
    }

    @Override
    public void PUDistanceCompleteForTheDay() {
        ApolloLogger.getInstance().d("PrincipalActivity","Complete PUDistanceCompleteForTheDay");
        // Each step has its own try block, so a failure in one does not stop the rest.
        try {
            btnPU.setSelected(false);
        }catch (Exception ignore){
        }

        try{
            btnD.setSelected(true);
            updateStatus();
        }catch (Exception ignore){}

        try {
            ECMDoubleValue l_speed = BluetoothService.getLastSpeed();
            // An automatic driving event is built only when the last reported speed passes the
            // driving threshold.
            if (l_speed != null &&
                SpeedThresholdManager.shouldTransitionToDriving(l_speed.getValue(), false)) {

                if (MySingleton.getInstance().getHosAppClient() != null) {
                    // Client id 0 counts as unset. The app's current HOS client is preferred, and
                    // the first stored client is the fallback.
                    if (lastDuty != null && lastDuty.getHosClientId() == 0) {
                        ApolloLogger.getInstance().d("PrincipalActivity","Set lastDuty to the HOSClient value 1 : "+MySingleton.getInstance().getHosAppClient().getHosClientId());
                        lastDuty.setHosClientId(MySingleton.getInstance().getHosAppClient().getHosClientId());
                    }
                } else if (HosClientBL.GetHosClients() != null && HosClientBL.GetHosClients().size() > 0) {
                    if (lastDuty != null && lastDuty.getHosClientId() == 0) {
                        ApolloLogger.getInstance().d("PrincipalActivity","Set lastDuty to the HOSClient value 2 : "+HosClientBL.GetHosClients().get(0).getHosClientId());
                        lastDuty.setHosClientId(HosClientBL.GetHosClients().get(0).getHosClientId());
                    }
                }
                EventBL.buildToDrivingAutomatic(activeDriver, coDriver, lastDuty, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
            }
        } catch (Exception e) {
            ApolloLogger.getInstance().e("PrincipalActivity", "Error in automatic driving transition", e);
        }
    }


    public void addCanadaOffDutyToOnShift(boolean getTimeFromLastDuty) {
        ApolloLogger.getInstance().d("PrincipalActivity","addCanadaOffDutyToOnShift "+ getTimeFromLastDuty);
        // Elapsed time since toAddTimeInMillisStart, where 0 means no start was recorded, so the
        // elapsed time is forced to 0 on the next line.
        long onDutyTimeToTransferInMillis = System.currentTimeMillis() - toAddTimeInMillisStart;
        if(toAddTimeInMillisStart == 0) onDutyTimeToTransferInMillis = 0;
        // When asked, the time since the last duty's event time replaces the value above, even
        // when no start was recorded.
        if(getTimeFromLastDuty){
            if(lastDuty != null) {
                onDutyTimeToTransferInMillis = System.currentTimeMillis() - lastDuty.getEventTime();
            }
        }

        // A negative span or one over 24 hours is discarded, and the recorded start is kept
        // because the reset below is never reached.
        if (onDutyTimeToTransferInMillis < 0 || onDutyTimeToTransferInMillis > TimeUnit.HOURS.toMillis(24)) {
            return;
        }
        // From here on the start is cleared. Spans from 8 to 24 hours are consumed without any
        // transfer.
        toAddTimeInMillisStart = 0;
        // Only a non-zero span under 8 hours moves into the on-shift totals, and only under a
        // Canadian rule set. The active driver must be non-null at this point.
        if (onDutyTimeToTransferInMillis != 0 && onDutyTimeToTransferInMillis < TimeUnit.HOURS.toMillis(8)) {
            if (Utils.isCanada(activeDriver.getRuleSet())) {
                // This expects a last active duty status whose additional data is valid JSON.
                // Setting newDuty here also makes OnECMOdometerChange skip its check.
                newDuty = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                // The driver is reloaded from MySingleton after the acum lookup, so the Dashboard
                // below is built from the singleton's driver.
                this.activeDriver = MySingleton.getInstance().getActiveDriver();
                // Milliseconds become hours. For example, 5,400,000 ms / 3,600,000 = 1.5 h. The
                // daily accumulator becomes the on-shift accumulator plus these hours.
                activeDriverAcum.setOnDailyAcum(activeDriverAcum.getOnShiftAcum() + ((double) onDutyTimeToTransferInMillis / 3600000));
                String additionalData = newDuty.getAdditionalData();
                EventAdditionalData eventAdditionalData = new Gson().fromJson(additionalData, EventAdditionalData.class);
                // The same hours are added to the event's own onAcumShift so the stored event
                // agrees with the accumulator.
                eventAdditionalData.setOnAcumShift(eventAdditionalData.getOnAcumShift() + ((double) onDutyTimeToTransferInMillis / 3600000));
                String newAdditionalData = new Gson().toJson(eventAdditionalData);
                newDuty.setAdditionalData(newAdditionalData);
                // The acum and the event are saved first, then the dashboard snapshot is queued
                // with the updated on-shift value.
                DriverAcumBL.UpdateDriverAcum(activeDriverAcum, "PrincipalActivity 1");
                EventBL.UpdateEvent(newDuty);
                DriverAcumBL.AddDriverAcumDashboardToTransfer(activeDriverAcum, new Dashboard(activeDriver.getHosDriverId(), activeDriverAcum.getOnShiftAcum(),
                        activeDriverAcum.getDrvShiftAcum(), activeDriverAcum.getOnCycleAcum(),
                        activeDriverAcum.getLastBreakTimestamp(), "ON",
                        newDuty.getTimestamp(), newDuty.getLocation(), activeDriver));
                ApolloLogger.getInstance().d("PrincipalActivity","Transfer activeDriverAcum 1 activeDriverAcum: "+ new Gson().toJson(activeDriverAcum));
            }
        }
    }
}

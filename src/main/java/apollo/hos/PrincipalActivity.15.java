package apollo.hos;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.core.content.ContextCompat;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.ReportBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.VehicleProfileBL;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import distance.OnPUComplete;
import distance.PUDistanceDataManager;

import ecm.connection.BluetoothConnectionManager;
import ecm.data.IECMData;

import interfaces.DriverItemClick;
import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELD;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeInfo;
import services.ApolloLogger;
import services.BluetoothService;
import services.ReportTransferService;
import services.TransferService;
import utils.Core;
import utils.MyActivity;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity implements IDelegateLogoutTaskController, OnChartGestureListener, OnECMChangeListener, IDelegateAdjusterTaskControl,
        IUpdateLocationSelected, NavigationView.OnNavigationItemSelectedListener, DriverItemClick, IECMData, OnPUComplete {

    private static final String CLASS_NAME = "PrincipalActivity";
    /**
     * Static field, shared by every instance of this activity.
     */
    private static long startOfDayInCurrentTimeZoneInSecs;
    private Driver activeDriver = null;
    private DriverAcum activeDriverAcum = null;
    private Event lastDuty;
    private Event newDuty;
    private AlertDialog newDutyStatusAlert;
    private EditText etLocation;
    private AlertDialog remarkAlert;
    private ToggleButton automaticLocationButton;
    private ToggleButton adverseConditionsButton;
    private ToggleButton inspectionsButton;
    /**
     * Compared against 3 in handlePositiveCase. When it equals 3, the location and odometer values
     * go into newDuty and the annotations dialog follows.
     */
    private int annotationCheck = 0;
    private AlertDialog alertDialogOdometer;
    private boolean resetShift;
    private CheckBox cbDeferral;
    View viewDeferralInfo,viewTimeDeferredCollapse;

    /**
     * Converts minutes to "HH:mm", dropping the fraction. For example, 135.7 gives "02:15". Values
     * of 24 hours or more skip Calendar, which would wrap past midnight, so 1500 gives "25:00".
     * Returns "00:00" on any exception.
     */
    private String getTimeInText(double minutes) {
        try {
            DateFormat timeFormat = new SimpleDateFormat("HH:mm");
            Calendar calendar = Calendar.getInstance();

            int min = (int) minutes;
            int currentMinutes = min / 60;
            int remainningMin = min % 60;

            // Calendar can only represent hours 0 to 23. Larger values are formatted by hand.
            if (currentMinutes <= 23) {
                calendar.set(Calendar.HOUR_OF_DAY, currentMinutes);
                calendar.set(Calendar.MINUTE, remainningMin);
                return timeFormat.format(calendar.getTime());
            } else {
                return String.format("%02d:%02d", currentMinutes, remainningMin);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.getTimeInText: ", e.getMessage());
            ApolloLogger.getInstance().e(CLASS_NAME, "getTimeInText", e);
            return "00:00";
        }
    }

    private String getShowDay2DeferralConfirmation() {
        return Utils.GetValue("showDay2");
    }

    private long getTotalDutySecsOfTheDay() {
        // Writes the static field, so every instance sees the start of the day from the latest
        // call.
        this.startOfDayInCurrentTimeZoneInSecs = Utils.getStartOfDayUtcMillisInCurrentTimeZone() / 1000;
        List<Event> listEvents = EventBL.getEventsCollectedFromTime(this.startOfDayInCurrentTimeZoneInSecs,
                System.currentTimeMillis() / 1000, MySingleton.getInstance().getDriverID());
        Event previousEvent = EventBL.GetBefore(MySingleton.getInstance().getActiveDriver().getHosDriverId(), this.startOfDayInCurrentTimeZoneInSecs);
        // An event before midnight that left the driver in D, ON, PS or WT means the day opens
        // inside a duty period.
        boolean dutyFlag = previousEvent != null &&
                (previousEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_D.getShortName())
                        || previousEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_ON.getShortName())
                        || previousEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_ON_PS.getShortName())
                        || previousEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_ON_WT.getShortName()));

        ApolloLogger.getInstance().d(CLASS_NAME, "previousEvent before enterting for loop: " + new Gson().toJson(previousEvent));

        long totalDutySeconds = 0;
        // A duty period carried over from the previous day counts from the start of the day
        long dutyTimeStamp = dutyFlag ? this.startOfDayInCurrentTimeZoneInSecs : 0;

        // Statuses other than D, ON, PS, WT, OFF and SB leave the open period untouched. For
        // example, with ON at 3600 s after the start of the day and OFF at 7200 s, the total is
        // 3600 s.
        for (Event storedEvent : listEvents) {

            ApolloLogger.getInstance().d(CLASS_NAME, "storedEvent inside for loop: " + new Gson().toJson(storedEvent));

            if (storedEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_D.getShortName())
                    || storedEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_ON.getShortName())
                    || storedEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_ON_PS.getShortName())
                    || storedEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_ON_WT.getShortName())
            ) {
                // Only a change from off duty starts a new duty period
                if (!dutyFlag) {
                    dutyTimeStamp = storedEvent.getTimestamp();
                }
                dutyFlag = true;
            } else if (storedEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_OFF.getShortName())
                    || storedEvent.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_SB.getShortName())) {
                if (dutyFlag) {
                    totalDutySeconds += storedEvent.getTimestamp() - dutyTimeStamp;
                }
                dutyFlag = false;
                dutyTimeStamp = 0;
            }
        }

        // Closes a duty period still open at the end of the list by counting it up to now. The
        // carried-over case passes the check because dutyTimeStamp then holds the start of the
        // day, which is above zero.
        if (dutyFlag && dutyTimeStamp > 0) {
            totalDutySeconds += (System.currentTimeMillis() / 1000) - dutyTimeStamp;
        }

        return totalDutySeconds;
    }

    /**
     * Pending work shown to the driver: transfers for the active driver plus pending reports.
     */
    private int getTransfers() {
        return TransferBL.GetTransfersFromTransfer(activeDriver.getHosDriverId()).size()
                + ReportBL.GetPendingReports().size();
    }

    private void handleMakingDeliveryPopup() {
        // Showing a dialog on a finishing or destroyed activity throws, so the dialog is skipped.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.making_a_delivery)).setMessage(getString(R.string.duty_change_message))
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog17, id) -> {
                    startActivity(new Intent(this, ShipmentListActivity.class));
                })
                .setNegativeButton(R.string.no, (dialog18, id) -> {

                });

        Dialog alert = dialog.create();
        if (alert != null && alert.getWindow() != null) {
            WindowInsetsHelper.configureDialogWindow(alert.getWindow());
        }
        alert.show();
    }

    /* This method evaluates the answers of the final message to the driver about an update that will happen when accepting.
    It verifies that both values (new odometer and reentered new odometer are the same) and then executes the odometer change.
    Additionally, it fills in the location and odometer data of the new duty status and shows the annotations dialog if needed. */
    private void handlePositiveCase(final EditText etOdometer, final EditText etOdometer2,
                                    final LinearLayout distanceLayout) {
        // Every failure in this method is logged and reported, never rethrown, so the caller
        // cannot see whether the odometer was saved.
        try {
            //Variable validation added to erase the error at the beginning of the validations when we try to fix the error on screen
            etOdometer.setError(null);
            etOdometer2.setError(null);

            if (!etOdometer.getText().toString().trim().equals(etOdometer2.getText().toString().trim())) {
                etOdometer.setError(getString(R.string.error_not_valid_odometer_confirmation));
                etOdometer2.setError(getString(R.string.error_not_valid_odometer_confirmation));
            } else {
                // Both fields are parsed only after they are known to match. Empty or non-numeric
                // text makes parseDouble throw, which the outer catch logs, and the dialog stays
                // open.
                if (distanceLayout.getVisibility() == View.VISIBLE && (Double.parseDouble(etOdometer.getText().toString().trim()) == 0 || Double.parseDouble(etOdometer2.getText().toString().trim()) == 0)) {
                    etOdometer.setError(getString(R.string.error_not_valid_odometer));
                    etOdometer2.setError(getString(R.string.error_not_valid_odometer));
                } else {

                    // The "No Location" text means no place was entered, so GPS coordinates are
                    // filled in automatically.
                    if (etLocation.getText().toString().equalsIgnoreCase("No Location")) {
                        //Location of the new driver
                        double[] driverLocation = Utils.GetGPSLocation();
                        EventBL.SetLocationInfoAutomatic(newDuty, MySingleton.getInstance().getMobileId(), driverLocation, Core.GPSPrecision.NORMAL.ordinal());
                    }

                    if (this.newDuty != null) {
                        // Preserve Home Base information from the last duty status.
                        newDuty.setHOSHomeBaseId(lastDuty == null ? 0 : lastDuty.getHOSHomeBaseId());

                        boolean isDutyStatusChange = newDuty.getEventType() == EventType.DUTY_STATUS.ordinal();
                        boolean isDutyCodeChange = newDuty.getEventCode() == 1 || newDuty.getEventCode() == 4;

                        // Applies only to duty-status events with code 1 or 4 that carry "M"
                        // coordinates. They become "X" when the location text is empty or "No
                        // Location", and stay "M" when the driver typed a place.
                        if (isDutyStatusChange && isDutyCodeChange
                                && ("M".equals(newDuty.getLatitude()) || "M".equals(newDuty.getLongitude()))) {
                            String driverEnteredLocation = etLocation.getText().toString();
                            boolean noLocationEntered = driverEnteredLocation.equalsIgnoreCase("No Location")
                                    || driverEnteredLocation.trim().isEmpty();

                            if (noLocationEntered) {
                                ApolloLogger.getInstance().d(CLASS_NAME,
                                        "Correcting coordinates from 'M' to 'X' - no location entered by driver. " +
                                        "EventType: " + newDuty.getEventType() + ", " +
                                        "EventCode: " + newDuty.getEventCode() + ", " +
                                        "Location text: '" + driverEnteredLocation + "'");

                                newDuty.setLatitude("X");
                                newDuty.setLongitude("X");
                            } else {
                                ApolloLogger.getInstance().d(CLASS_NAME,
                                        "Keeping coordinates as 'M' - location entered by driver: '" + driverEnteredLocation + "'");
                            }
                        }

                    }

                    //ANNOTATIONS
                    if (this.annotationCheck == 3 && (newDuty != null) && newDuty.getCity().isEmpty()
                            && (!etLocation.getText().toString().equalsIgnoreCase("No Location"))) {
                        newDuty.setDriverLocationDesc(etLocation.getText().toString());
                    }

                    //ODOMETER CHANGE SAVE
                    //If the distance layout is visible then we should record the current value and change the odometer offset if it is necessary
                    if (distanceLayout.getVisibility() == View.VISIBLE) {
                        double newDistance = Double.valueOf(etOdometer.getText().toString());
                        double currentOffset = MySingleton.getInstance().getVehicleProfile()
                                .getOffsetVehicleMile();
                        // Distances are kept in miles, so kilometre entries (unit code 2) are
                        // converted before any offset is computed.
                        if (this.activeDriver.getDistanceUnitCode() == 2) {
                            newDistance = Utils.ConvertKmToMiles(newDistance);
                        }
                        // Entered distance minus the profile offset, in miles. For example, 1000
                        // entered with an offset of 50 gives 950, which the manual branch stores
                        // as the vehicle miles and as the last ECM value.
                        double newOffset = newDistance - currentOffset;

                        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

                        double odometerRecordedInLast5Min = Utils.GetLastOdometerByTime();
                        // A recent reading makes the offset relative to that reading instead. For
                        // example, 1000 entered with a last reading of 940 gives an offset of 60
                        // and a visual value of 1000. If either value is not above zero, this
                        // branch saves nothing.
                        if (odometerRecordedInLast5Min > 0) {
                            double lastODValue = Utils.GetLastReadOdometer();
                            if (lastODValue > 0 && newDistance > 0) {
                                double newODOffset = newDistance - lastODValue;
                                vehicleProfile.setEcmVehicleMiles(lastODValue);
                                vehicleProfile.setOffsetVehicleMile(newODOffset);
                                vehicleProfile.setVisualVehicleMile(newDistance);
                                VehicleProfileBL.AddVehicleProfile(vehicleProfile);

                                if (this.annotationCheck == 3) {
                                    newDuty.setVehicleMiles(lastODValue);
                                    newDuty.setOffsetVehicleMiles(newODOffset);
                                    newDuty.setVisualVehicleMiles(newDistance);
                                    newDuty.setIsManualOdometerFromAdditionalData(0); // not manual: based on the latest ECM value
                                }
                            }
                        } else {
                            if (this.annotationCheck == 3) {
                                newDuty.setVehicleMiles(newOffset);
                                newDuty.setVisualVehicleMiles(newDistance);
                                newDuty.setOffsetVehicleMiles(currentOffset);
                                newDuty.setIsManualOdometerFromAdditionalData(1); // manual value from old offset + manual new value, so not from latest ECM reporting
                            }

                            vehicleProfile.setVisualVehicleMile(newDistance);
                            vehicleProfile.getLastEcmVehicleMiles().setValue(newOffset);
                            VehicleProfileBL.AddVehicleProfile(vehicleProfile);
                            // Keeps the running service's cached odometer equal to the value just
                            // stored in the profile.
                            if (BluetoothService.isRunning() && BluetoothService.getLastOdometerValue() != null){
                                BluetoothService.getLastOdometerValue().setValue(newOffset);
                            }
                        }

                    } else {
                        if (this.newDuty != null) {
                            newDuty.setOffsetVehicleMiles(MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile());
                            newDuty.setVisualVehicleMiles(MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile());
                        }
                    }

                    //END ODOMETER SAVE
                    //ANNOTATIONS
                    if (this.annotationCheck == 3) {
                        // Moves annotationCheck past 3 so the annotations dialog opens only once
                        // for this confirmation.
                        this.annotationCheck = annotationCheck+1;
                        showAnnotationsDialog();
                    }

                    // Dismissed only when validation passes. On a mismatch or a zero value the
                    // dialog stays up with the field errors visible.
                    if (alertDialogOdometer.isShowing()) {
                        alertDialogOdometer.dismiss();
                    }

                }
            }

            if ((newDuty != null) && newDuty.getNewDriverStatus().equals("PU")) {
                DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                ApolloLogger.getInstance().d(CLASS_NAME, "PUDistanceDataManager started after receiving final confirmation");
                PUDistanceDataManager.getInstance().setDriver(activeDriver);
                // Throws if no DriverAcum exists for the driver. The outer catch then logs it and
                // the PU tracking does not start.
                PUDistanceDataManager.getInstance().startPU(driverAcum.getPu24HTimestamp(), this);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.handlePositiveCase: ", e.getMessage());
            ApolloLogger.getInstance().e(CLASS_NAME, "handlePositiveCase", e);
        }
    }

    private static void handleReportTransferService(int reportToSend) {
        // Nothing to send when the count is zero or negative.
        if (reportToSend <= 0) {
            ApolloLogger.getInstance().i(CLASS_NAME, "DVIR reports to transfer are empty" + reportToSend);
            return;
        }
        ApolloLogger.getInstance().i(CLASS_NAME, "Reports to transfer: " + reportToSend + " isRunning(): " + ReportTransferService.isRunning()
                + " isIsSendingData(): " + ReportTransferService.isIsSendingData());
        // Skips starting another run when the service reports it is not running but is still
        // sending data.
        if (!ReportTransferService.isRunning() && ReportTransferService.isIsSendingData()) {
            ApolloLogger.getInstance().i(CLASS_NAME, "Report Transfer is not running and data is being sent");
            return;
        }
        // The transfer runs on a new thread, keeping network work off the UI thread.
        new Thread(new Runnable() {
            public void run() {
                ApolloLogger.getInstance().i(CLASS_NAME, "ReportTransferService.runService() is invoked");
                ReportTransferService.runService();
            }
        }).start();
    }

    private static void handleTransferService(int transferToSend) {
        // Same guards as handleReportTransferService, applied to TransferService.
        if (transferToSend <= 0) {
            ApolloLogger.getInstance().i(CLASS_NAME, "Transfer reports to sync are empty " + transferToSend);
            return;
        }
        ApolloLogger.getInstance().i(CLASS_NAME, "Reports to transfer: " + transferToSend + " isRunning(): " + ReportTransferService.isRunning()
                + " isIsSendingData(): " + ReportTransferService.isIsSendingData());
        if (!TransferService.isRunning() && TransferService.isIsSendingData()) {
            ApolloLogger.getInstance().i(CLASS_NAME, "Transfer is not running and data is being sent");
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                ApolloLogger.getInstance().i(CLASS_NAME, "handleTransferService.sendData() is invoked");
                TransferService.sendData();
            }
        }).start();
    }

    /**
     * True when at least one date still needs certifying for the active driver.
     */
    private boolean hasDaysToCertify() {
        return EventBL.getDatesForCertifying(this.activeDriverAcum, this.activeDriver).size() > 0;
    }

    /***************************************************************************
     *                             HOS STATES UI
     **************************************************************************/
    /**
     * Method to initialize the HOS elements
     */
    private void initUI() {
        try {
            // Closes dialogs left from an earlier pass so they do not stack over the refreshed
            // screen.
            if (this.newDutyStatusAlert != null && this.newDutyStatusAlert.isShowing()) {
                this.newDutyStatusAlert.dismiss();
            }
            if (this.remarkAlert != null && this.remarkAlert.isShowing()) {
                this.remarkAlert.dismiss();
            }

            if (this.activeDriver != null) {
                this.adverseConditionsButton.setChecked(this.activeDriver.getAdverseConditions() > 0);

                // The deferral checkbox is shown only for Canadian rule sets that are not oilfield
                // rule sets.
                if (Utils.isCanada(this.activeDriver.getRuleSet()) && !Utils.isOilfieldCanada(this.activeDriver.getRuleSet())) {
                    cbDeferral.setVisibility(View.VISIBLE);
                } else {
                    cbDeferral.setVisibility(View.GONE);
                }

                // lastDuty and activeDriverAcum must be loaded before
                // refreshUIAfterNewDutyStatusChange runs, since they are the values it works from.
                this.lastDuty = EventBL.GetLastActiveDutyStatus(this.activeDriver, true);
                this.lastDuty.setEventTime(System.currentTimeMillis());

                this.activeDriverAcum = DriverAcumBL.GetDriverAcum(this.activeDriver.getHosDriverId());

                refreshUIAfterNewDutyStatusChange();

                // With a deferral day in use, the collapsed deferral view is shown only while the
                // full info view is hidden, so at most one of them is visible.
                if (activeDriverAcum != null && activeDriverAcum.getDeferralDay() >= 1) {
                    if(viewDeferralInfo.getVisibility() == View.VISIBLE){
                        viewTimeDeferredCollapse.setVisibility(View.GONE);
                    } else {
                        viewTimeDeferredCollapse.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Automatic location is always turned off when the screen initializes. The change is
            // persisted only if the setting was on, and the toggle is then unchecked to match.
            if(MySingleton.getInstance().getEld().getAutomaticLocation() == 1){
                MySingleton.getInstance().getEld().setAutomaticLocation(0);
                EldBL.AddEld(MySingleton.getInstance().getEld());
            }
            automaticLocationButton.setChecked(false);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.initUI: ", e.getMessage());
            ApolloLogger.getInstance().e(CLASS_NAME, "initUI", e);
        }
    }

    /**
     * This method initializes the adverse conditions switch and the operation which it is suppose to perform
     */
    private void initializeAdverseConditionsSwitch() {
        try {
            adverseConditionsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ApolloLogger.getInstance().d(CLASS_NAME, "onCheckedChanged : " + isChecked);
                    if (PrincipalActivity.this.activeDriver != null) {
                        // Acts only when the switch disagrees with the stored value, so the
                        // setChecked call in initUI, which fires this listener with the stored
                        // state, writes nothing and leaves remaining times and the schedule alone.
                        if (((PrincipalActivity.this.activeDriver.getAdverseConditions() >= 1) && !isChecked) || ((PrincipalActivity.this.activeDriver.getAdverseConditions() == 0) && isChecked)) {
                            // Changes are ignored while resetShift is set.
                            if (!PrincipalActivity.this.resetShift) {
                                int newStatus = isChecked ? 1 : 0;

                                // The driver is saved before remaining times and the violation
                                // schedule are recomputed, because both read the
                                // adverse-conditions value.
                                PrincipalActivity.this.activeDriver.setAdverseConditions(newStatus);
                                DriverBL.UpdateDriver(PrincipalActivity.this.activeDriver);

                                //Update remaining times for current rule.
                                UpdateRemainingTimes();

                                //Update calendar schedule
                                boolean haveAdverseConditions = PrincipalActivity.this.activeDriver.getAdverseConditions() >= 1;
                                ScheduleBL.UpdateViolationsSchedule(PrincipalActivity.this.lastDuty, PrincipalActivity.this.activeDriver, haveAdverseConditions);
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            ApolloLogger.getInstance().e(CLASS_NAME, "Exception", e);
        }
    }

    /**
     * This method handles the press of the automatic switch button
     */
    private void initializeAutomaticSwitch() {
        try {

            automaticLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApolloLogger.getInstance().d(CLASS_NAME, "initializeAutomaticSwitch");
                    if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        // A ToggleButton has already flipped itself by the time onClick runs, so
                        // it is reset to the stored setting while the vehicle moves.
                        automaticLocationButton.setChecked(MySingleton.getInstance().getEld().getAutomaticLocation() == 1);
                        return;
                    }

                    ELD eld = MySingleton.getInstance().getEld();
                    // Flips the stored setting between 0 and 1 and persists it before showing the
                    // matching tooltip.
                    eld.setAutomaticLocation(eld.getAutomaticLocation() == 1 ? 0 : 1);

                    EldBL.AddEld(eld);

                    if (eld.getAutomaticLocation() == 1) {
                        new SimpleTooltip.Builder(PrincipalActivity.this)
                                .anchorView(automaticLocationButton)
                                .text(getString(R.string.automatic_location_on_info))
                                .gravity(Gravity.TOP)
                                .animated(true)
                                .transparentOverlay(false)
                                .build()
                                .show();
                    } else {
                        new SimpleTooltip.Builder(PrincipalActivity.this)
                                .anchorView(automaticLocationButton)
                                .text(getString(R.string.automatic_location_off_info))
                                .gravity(Gravity.TOP)
                                .animated(true)
                                .transparentOverlay(false)
                                .build()
                                .show();
                    }
                }
            });

        } catch (Exception e) {
            ApolloLogger.getInstance().e(CLASS_NAME, "Exception", e);
        }
    }

    /**
     * Method to initialize count drawer
     */
    private void initializeCountDrawer(TextView textView, int count) {
        if (count > 0) {
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            // Counts from 1 to 10 show as numbers, 11 or more show "+10", and zero or negative
            // hides the badge.
            textView.setText(count >= 11 ? "+10" : String.valueOf(count));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * This method handles the press of the DVIR button, which takes the user to the DVIR module.
     * It is blocked while the vehicle is in motion or when no vehicle is selected.
     */
    private void initializeDVIR() {
        try {

            inspectionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApolloLogger.getInstance().d(CLASS_NAME, "initialize DVIR");
                    if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                        Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        return;
                    }

                    VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

                    // DVIR needs a selected vehicle whose asset id is not Core.ASSET_ID_NOME.
                    // Otherwise only a toast is shown.
                    if (vehicleProfile != null && !vehicleProfile.getHosAssetId().equals(Core.ASSET_ID_NOME)) {
                        Intent intent = new Intent(PrincipalActivity.this, ReportsActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MyApplication.GetAppContext(), R.string.text_not_allow_to_select_trailer, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            ApolloLogger.getInstance().e(CLASS_NAME, "Exception", e);
        }
    }

    private boolean isECMConnected() {
        return BluetoothConnectionManager.getInstance().isDeviceConnected();
    }

}

package apollo.hos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import distance.OnPUComplete;
import distance.PUDistanceDataManager;
import distance.ShortHaulComplianceChecker;
import ecm.data.IECMData;

import interfaces.DriverItemClick;
import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import modelClasses.Driver;
import modelClasses.event.Event;
import modelClasses.event.EventType;
import services.ApolloLogger;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity implements IDelegateLogoutTaskController, OnChartGestureListener, OnECMChangeListener, IDelegateAdjusterTaskControl, IUpdateLocationSelected,  NavigationView.OnNavigationItemSelectedListener, DriverItemClick, IECMData, OnPUComplete {
    private CheckBox cbDeferral;
    private ToggleButton shortHaulExemption;
    private ImageView ivInbox;
    private AlertDialog newDutyStatusAlert;
    private Event lastDuty;
    private Event newDuty;
    private AlertDialog shortHaulDialog;
    private TextView tvUntilHOSViolation, tvMalFunction, tvDiagnostic;
    private Driver activeDriver = null;
    private int annotationCheck = 0;

    /**
     * Offers a switch to ON duty status. It does nothing when the current status is already ON, so
     * no dialog opens. Errors are reported to Crashlytics and the log, not rethrown.
     */
    private void ONClickStatusChange() {
        try {
            String sLast;
            sLast = EventBL.GetNewDutyStatus(lastDuty);
            if (!sLast.equals("ON")) {

                // All status prompts share newDutyStatusAlert, so any open prompt is closed first
                // and only one is ever on screen.
                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }

                newDutyStatusAlert = new AlertDialog.Builder(this).setTitle(getString(R.string.warning)).setMessage(getString(R.string.change_status, "ON")).setCancelable(true).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The status is read again at confirm time because lastDuty may change
                        // while the dialog is open. This keeps a duplicate ON event from being
                        // built.
                        if (!EventBL.GetNewDutyStatus(lastDuty).equals("ON")) {
                            newDuty = buildNewEvent("ON", EventType.DUTY_STATUS.ordinal(), 4);
                            // buildNewEvent may return null. In that case no annotation step
                            // follows and annotationCheck keeps its value.
                            if (newDuty != null) {
                                // Must be set before showAnnotationsDialog so the annotation step
                                // knows a pending status change is waiting.
                                annotationCheck = 1;
                                showAnnotationsDialog();
                            }
                        }
                    }
                }).create();
                newDutyStatusAlert.show();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ONClickStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ONClickStatusChange", e);
        }
    }

    /**
     * Same flow as ONClickStatusChange, for the PS status.
     */
    private void PSClickStatusChange() {
        try {
            String sLast;
            sLast = EventBL.GetNewDutyStatus(lastDuty);

            if (!sLast.equals("PS")) {

                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }

                newDutyStatusAlert = new AlertDialog.Builder(this).setTitle(getString(R.string.warning)).setMessage(getString(R.string.change_status, "PS")).setCancelable(true).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!EventBL.GetNewDutyStatus(lastDuty).equals("PS")) {
                            newDuty = buildNewEvent("PS", EventType.DUTY_STATUS.ordinal(), 4);
                            if (newDuty != null) {
                                annotationCheck = 1;
                                showAnnotationsDialog();
                            }
                        }
                    }
                }).create();
                newDutyStatusAlert.show();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.PSClickStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "PSClickStatusChange", e);
        }

    }

    /**
     * Offers Personal Use (PU). Unlike the other statuses, it is recorded as an ALLOWED_CONDITIONS
     * event with code 1, not a DUTY_STATUS event.
     */
    private void PUClickStatusChange() {
        try {
            if (!EventBL.GetNewDutyStatus(lastDuty).equals("PU")) {

                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }

                newDutyStatusAlert = new AlertDialog.Builder(this).setTitle(getString(R.string.warning)).setMessage(getString(R.string.change_status, "PU")).setCancelable(true).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the Cancel button stops PU distance tracking. Closing the dialog
                        // with back or an outside touch does not call this listener.
                        ApolloLogger.getInstance().d("PrincipalActivity", "Stopping PU on receiving confirmation NO");
                        PUDistanceDataManager.getInstance().stopPU();
                    }
                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (!EventBL.GetNewDutyStatus(lastDuty).equals("PU")) {
                            newDuty = buildNewEvent("PU", EventType.ALLOWED_CONDITIONS.ordinal(), 1);
                            if (newDuty != null) {
                                annotationCheck = 1;
                                showAnnotationsDialog();
                            }
                        }
                    }
                }).create();
                newDutyStatusAlert.show();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.PUClickStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "PUClickStatusChange", e);
        }
    }

    /**
     * Applies exemption mode to the screen. It does nothing when there is no active driver.
     */
    private void ResetAllWhenDriverIsUnderExemption() {
        try {
            if (activeDriver != null) {
                // The exemption banner replaces the remaining-time text only when neither adverse
                // conditions nor the 16-hour short-haul option is on. In that case the short-haul
                // toggle is hidden.
                if (!isAdverseConditionEnabled() && !isShortHaul16HEnabled()) {
                    shortHaulExemption.setVisibility(View.GONE);
                    tvUntilHOSViolation.setText(getString(R.string.text_under_exemption_mode) + "\n (" + activeDriver.getReasonExemption() + ")");
                    tvUntilHOSViolation.setTextColor(Color.RED);
                }
                // Drivers under the Ontario exemption keep deferral, diagnostics, malfunction and
                // inbox usable. All other exempt drivers have them disabled and greyed out.
                if (!Utils.IsExemptionOntario(activeDriver.getExemption())) {
                    cbDeferral.setEnabled(false);
                    tvDiagnostic.setEnabled(false);
                    tvMalFunction.setEnabled(false);
                    int colorDots = Color.rgb(210, 209, 209);
                    tvDiagnostic.setTextColor(colorDots);
                    tvMalFunction.setTextColor(colorDots);
                    ivInbox.setEnabled(false);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ResetAllWhenDriverIsUnderExemption: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ResetAllWhenDriverIsUnderExemption", e);
        }
    }

    /**
     * Re-enables only diagnostics, malfunction and inbox. The deferral checkbox and text colours
     * are left as they are.
     */
    private void RestoreAllWhenDriverIsNotUnderExemption() {
        try {
            tvDiagnostic.setEnabled(true);
            tvMalFunction.setEnabled(true);
            ivInbox.setEnabled(true);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.RestoreAllWhenDriverIsNotUnderExemption: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "RestoreAllWhenDriverIsNotUnderExemption", e);
        }
    }


    /**
     * Same flow as ONClickStatusChange, for the SB status, with code 2.
     */
    private void SBClickStatusChange() {
        try {
            String sLast;
            sLast = EventBL.GetNewDutyStatus(lastDuty);

            if (!sLast.equals("SB")) {

                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }

                newDutyStatusAlert = new AlertDialog.Builder(this).setTitle(getString(R.string.warning)).setMessage(getString(R.string.change_status, "SB")).setCancelable(true).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (!EventBL.GetNewDutyStatus(lastDuty).equals("SB")) {
                            newDuty = buildNewEvent("SB", EventType.DUTY_STATUS.ordinal(), 2);
                            if (newDuty != null) {
                                annotationCheck = 1;
                                showAnnotationsDialog();
                            }
                        }
                    }
                }).create();
                newDutyStatusAlert.show();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.SBClickStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "SBClickStatusChange", e);
        }
    }


    /**
     * Confirms turning short haul on or off. The toggle is set to isChecked only after OK, so
     * Cancel leaves it unchanged.
     */
    private void ShortHaulExemptionDialog(boolean isChecked) {
        try {
            if (shortHaulDialog != null && shortHaulDialog.isShowing()) {
                shortHaulDialog.dismiss();
            }
            shortHaulDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.warning)).setMessage(getString(isChecked ? R.string.text_enabled_short_haul : R.string.text_disable_short_haul)).setCancelable(true).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Stored as 1 or 0, not as a boolean.
                    activeDriver.setShortHaulEnabled(isChecked ? 1 : 0);
                    if (isChecked) {
                        // The timestamp is in seconds. For example, 1,700,000,000,123 ms becomes
                        // 1,700,000,000. Turning short haul off resets it to 0.
                        activeDriver.setShortHaulTimestamp(System.currentTimeMillis() / 1000);
                        // The context must be set before startMonitoring is called.
                        ShortHaulComplianceChecker.getInstance().setContext(getApplicationContext());
                        ShortHaulComplianceChecker.getInstance().startMonitoring();
                    } else {
                        activeDriver.setShortHaulTimestamp(0L);
                        ShortHaulComplianceChecker.getInstance().stopMonitoring();
                    }
                    // The driver is saved and published to MySingleton before
                    // UpdateRemainingTimes, so the times are recalculated from the updated driver.
                    DriverBL.UpdateDriver(activeDriver);
                    MySingleton.getInstance().setActiveDriver(activeDriver);
                    UpdateRemainingTimes();
                    shortHaulExemption.setChecked(isChecked);
                    dialog.dismiss();
                }
            }).create();
            shortHaulDialog.show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.ShortHaulExemptionDialog: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "ShortHaulExemptionDialog", e);
        }
    }
}

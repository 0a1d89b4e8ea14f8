package apollo.hos;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import bussinessLogic.DriverBL;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import distance.OnPUComplete;

import ecm.connection.BluetoothConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.IECMData;

import interfaces.DriverItemClick;
import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import java.util.Calendar;
import java.util.TimeZone;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ECMLinkUpgrade;
import modelClasses.ELD;
import modelClasses.GPSLocation;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeInfo;
import services.ApolloLogger;
import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity implements IDelegateLogoutTaskController, OnChartGestureListener,
        OnECMChangeListener, IDelegateAdjusterTaskControl, IUpdateLocationSelected,
        NavigationView.OnNavigationItemSelectedListener, DriverItemClick, IECMData, OnPUComplete {

    private Driver activeDriver = null;
    private DriverAcum activeDriverAcum = null;
    private Driver coDriver = null;
    private boolean missingAlertNotShown = false;
    private TextView tvDiagnostic;
    private TextView tvMalFunction;

    /**
     * Resets a non-zero operating mode on the ELD, the active driver and the co-driver once a
     * fixed cutoff has passed, then colours the diagnostic and malfunction labels. The locals
     * below shadow the fields of the same name, so the fields are neither read nor changed here.
     */
    private void checkOperatingMode() {
        ELD eld = MySingleton.getInstance().getEld();
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();

        // Any one of the three sources with a non-zero mode is enough to enter the cutoff check.
        if ((eld != null && eld.getOperatingMode() != 0) || (activeDriver != null && activeDriver.getEldOperatingMode() != 0) || (coDriver !=null && coDriver.getEldOperatingMode() != 0)) {
            // The cutoff instant is built in the active driver's time zone, so the switch happens
            // at the same local wall-clock hour for that driver.
            TimeZone tz = TimeZone
                    .getTimeZone(MySingleton.getInstance().getActiveDriver().TimeZone());
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(tz);
            cal.set(Calendar.YEAR, 2019);
            cal.set(Calendar.MONTH, Calendar.DECEMBER);
            cal.set(Calendar.DAY_OF_MONTH, 16);
            cal.set(Calendar.HOUR_OF_DAY, 1);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Before the cutoff nothing changes. From the cutoff on, every non-zero mode is set to
            // 0 and saved, so later runs skip this block.
            if (System.currentTimeMillis() >= cal.getTimeInMillis()) {
                MySingleton.getInstance().getEld().setOperatingMode(0);
                EldBL.AddEld(MySingleton.getInstance().getEld());
                tvDiagnostic.setVisibility(View.VISIBLE);
                tvMalFunction.setVisibility(View.VISIBLE);

                if(activeDriver != null && activeDriver.getEldOperatingMode() != 0) {
                    MySingleton.getInstance().getActiveDriver().setEldOperatingMode(0);
                    DriverBL.UpdateDriver(MySingleton.getInstance().getActiveDriver());
                }

                if(coDriver != null && coDriver.getEldOperatingMode() != 0) {
                    MySingleton.getInstance().getCoDriver().setEldOperatingMode(0);
                    DriverBL.UpdateDriver(MySingleton.getInstance().getCoDriver());
                }
            }
        }

        // This runs after the reset above, so an ELD switched to mode 0 on this call gets its
        // label colours in the same call.
        if (MySingleton.getInstance().getEld() != null) {
            if (MySingleton.getInstance().getEld().getOperatingMode() == 0) {
                // With no active driver, 0 is passed as the driver id.
                boolean isDiag = EventBL.IsDiagnostic(MySingleton.getInstance().getMobileId(), activeDriver != null ? activeDriver.getHosDriverId() : 0);
                int grayColor = Color.rgb(210, 209, 209);
                // -65536 is the colour int for opaque red. A label turns red when its condition
                // holds and stays light gray otherwise.
                int redColor = -65536;
                if (isDiag) {
                    grayColor = redColor;
                }
                if (tvDiagnostic != null) tvDiagnostic.setTextColor(grayColor);
                int malFcolor = Color.rgb(210, 209, 209);
                if (!EventBL.GetMalfunctionsLogged(MySingleton.getInstance().getMobileId()).isEmpty()) {
                    malFcolor = redColor;
                }
                if (tvMalFunction != null) tvMalFunction.setTextColor(malFcolor);
            }
        }
    }

    /**
     * Returns null when there is no accumulator or no deferral day is set. Otherwise it builds a
     * deferral-cleared event and zeroes the deferral fields in memory. Nothing is saved here.
     */
    private Event clearDeferralEvent(String mobileId, int hosClientId) {
        ApolloLogger.getInstance().d("PrincipalActivity", "Inside clearDeferralEvent");
        if (activeDriverAcum == null || activeDriverAcum.getDeferralDay() == 0) {
            ApolloLogger.getInstance().d("PrincipalActivity", "Outside clearDeferralEvent with no event as it is already clear");
            return null;
        }
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        GPSLocation gpsLocation = Utils.GetGPSLocation();
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

        Event event = new Event();
        event.setMobileId(mobileId);
        event.setRemark("");
        event.setHosClientId(hosClientId);
        if (activeDriver != null)
            event.setHosDriverId(activeDriver.getHosDriverId());
        // Milliseconds are divided down to whole seconds, e.g. 1700000000123 becomes 1700000000.
        event.setTimestamp(System.currentTimeMillis() / 1000L);

        // 0 stands for no co-driver. The rule set and jurisdiction below use the same convention
        // for a missing active driver.
        event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
        EventBL.SetVehicleProfileInfo(event, Boolean.TRUE);
        EventBL.SetLocationInfo(event, mobileId, gpsLocation, "");
        if (vehicleProfile != null) {
            event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
            event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
        }

        event.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
        event.setVehicleMiles(Utils.GetLastOdometerByTime());
        event.setElapsedEngineHours(Utils.GetElapsedEngineHours());

        event.setType(Core.HeaderType.EVENT.ordinal());
        event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
        event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());

        event.setOldDriverStatus("");
        event.setNewDriverStatus("DEF");
        event.setVerifiedTime(0L);
        event.setClientData0(0);
        event.setClientData1(0);

        event.setEventStatus(EventStatus.ACTIVE.ordinal());
        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
        event.setEventType(EventType.DEFERRAL.getCode());
        event.setEventCode(EventTypeInfo.DEFERRAL_NONE.getEventCode());

        event.setDrivenMiles(0.0);
        event.setOffDutyTimeDeferred(activeDriverAcum.getOffDutyTimeDeferred());

        // The check value is computed here, before the exemption, the indicators and the sequence
        // id are set. Moving this line changes which field values it sees.
        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));

        if (activeDriver != null) {
            event.setExemption(Utils.isDriverUnderExemption(activeDriver));
        }

        // This runs first, so the diagnostic indicator read next reflects the state after this
        // check.
        EventBL.CheckDiagnosticForEvent(event, activeDriver, coDriver);
        event.setDiagnosticIndicator(EventBL.IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);

        event.setMalFunctionIndicator(EventBL.IsMalFunction(mobileId) ? 1 : 0);
        event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

        // The deferral is cleared on the driver's accumulators once the event is built
        activeDriverAcum.setDeferralDay(0);
        activeDriverAcum.setOffDutyTimeDeferred(0);
        activeDriverAcum.setDeferralTimestamp(0L);

        ApolloLogger.getInstance().d("PrincipalActivity", "Outside clearDeferralEvent with event: " + new Gson().toJson(event));

        return event;
    }

    /**
     * deferralDayCheck must run before the status call. If either throws, the error is logged and
     * swallowed, and a throw from the first skips the status call.
     */
    private void checkConfirmationDeferral(String newStatus) {
        try {
            deferralDayCheck();
            CallByNewStatus(newStatus);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.checkConfirmationDeferral: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "checkConfirmationDeferral", e);
        }
    }

    private void checkFirmwareUpgrade(String newDriverStatus) {
        ApolloLogger.getInstance().d("PrincipalActivity", "checkFirmwareUpgrade");
        if (BluetoothConnectionManager.getInstance().isDeviceUpgradeable() && BluetoothConnectionManager
                .getInstance().isDeviceConnected()) {
            // newDriverStatus must be non-null. The upgrade is offered only when the new status is
            // OFF or SB.
            if (newDriverStatus.equals("OFF") || newDriverStatus.equals("SB")) {
                final ECMLinkUpgrade upgrade = ECMLinkUpgradeBL.GetECMLinkUpgrade();
                if (upgrade != null && upgrade.getUpgradeAvailable() == 1) {
                    // Declines are counted. With counts 0, 1 or 2 the dialog is shown, and at 3 or
                    // more the upgrade screen opens without asking.
                    if (upgrade.getNumberTries() > 2) {
                        startActivity(new Intent(this, FirmwareUpgradeActivity.class));
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // Not cancelable, so the dialog can only close through one of the two
                        // buttons and every decline is counted.
                        builder.setCancelable(false)
                                .setTitle(getString(R.string.ecm_upgrade_available))
                                .setMessage(getString(R.string.want_upgrade_firmware))
                                .setNegativeButton(getString(R.string.not_ready), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Logs the count after this decline, before the stored
                                        // value is incremented.
                                        ApolloLogger.getInstance().d("PrincipalActivity", "Firmware upgrade denied. Try no: " + (upgrade.getNumberTries()+1));
                                        dialog.dismiss();
                                        // Only a decline increments and saves the counter.
                                        // Accepting leaves it unchanged.
                                        upgrade.setNumberTries(upgrade.getNumberTries()+1);
                                        ECMLinkUpgradeBL.UpdateECMLinkUpgrade(upgrade);
                                    }
                                })
                                .setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        ApolloLogger.getInstance().d("PrincipalActivity", "Firmware upgrade accepted. Try no: " + upgrade.getNumberTries() + ". Transitioning to FirmwareUpgradeActivity");
                                        dialog.dismiss();
                                        startActivity(new Intent(PrincipalActivity.this, FirmwareUpgradeActivity.class));
                                    }
                                });
                        Dialog dialog = builder.create();
                        if (dialog.getWindow() != null) {
                            WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
                        }
                        dialog.show();
                    }
                }
            }
        }
    }

    private void checkForMissingDataAlert() {
        // Missing data alert is shown only when a mandatory engine element is missing
        if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
            boolean isSpeedECMConnected = ECMDataManager.getInstance().isSpeedECMConnected();
            boolean isECMConnected = ECMDataManager.getInstance().isECMConnected();
            boolean isOdoECMConnected = ECMDataManager.getInstance().isOdoECMConnected();
            boolean isEHECMConnected = ECMDataManager.getInstance().isEHECMConnected();
            // A single false flag among the four is enough to show the alert.
            boolean isElementMissing = (!isSpeedECMConnected || !isECMConnected || !isOdoECMConnected || !isEHECMConnected);

            if (isElementMissing) {
                Utils.showMandatoryMissingDataAlert(PrincipalActivity.this,
                        getString(R.string.MandatoryMissingDataAlertmessageWhenConnected));
                ApolloLogger.getInstance().d("PrincipalActivity", "showing mandatory missing data alert");
                missingAlertNotShown = false;
            }
            else {
                ApolloLogger.getInstance().d("PrincipalActivity", "Engine data ok");
            }
        } else {
            ApolloLogger.getInstance().d("PrincipalActivity", "Device not connected");
            Utils.showMandatoryMissingDataAlert(PrincipalActivity.this,
                    getString(R.string.MandatoryMissingDataAlertmessage));
            ApolloLogger.getInstance().d("PrincipalActivity", "showing mandatory missing data alert");
            missingAlertNotShown = false;
        }
    }

    /**
     * A failure is logged and not rethrown. Any reset that ran before it stays applied.
     */
    private void clearMessageFromServer() {
        try {
            MySingleton.getInstance().setMessageFromServer("");
            MySingleton.getInstance().setCodeLogin(0);
            Utils.SaveKey("UpdateAppData", "");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.clearMessageFromServer: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "clearMessageFromServer", e);
        }
    }

}

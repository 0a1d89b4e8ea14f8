package apollo.hos;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.adverseConditions.AdverseConditionFactory;
import bussinessLogic.adverseConditions.AdverseConditionsManager;
import bussinessLogic.controllers.PermissionController;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.EventManagerCanada;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import distance.OnPUComplete;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.IECMData;

import interfaces.DriverItemClick;
import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.dtc.DTCReport;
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
public class PrincipalActivity extends MyActivity implements
        IDelegateLogoutTaskController, OnChartGestureListener, OnECMChangeListener,
        IDelegateAdjusterTaskControl, IUpdateLocationSelected,
        NavigationView.OnNavigationItemSelectedListener,
        DriverItemClick, IECMData, OnPUComplete {

    private Button btnPU;
    private Button btnD;
    private Button btnOff;
    private Button btnSB;
    private Button btnYM;
    private Button btnPS;
    private FloatingActionButton ibInspection;

    private List<Driver> drivers = null;

    private Driver activeDriver = null;
    private DriverAcum activeDriverAcum = null;

    private Driver coDriver = null;

    private Event lastDuty;
    private ToggleButton adverseConditionsButton;
    private MenuItem menuCheckEngine;
    private MenuItem menuBluetoothItem;
    private Drawable ecm_enabled_green;
    private Drawable ecm_disabled_red;
    private Drawable bluetooth_connected_green;
    private Drawable bluetooth_disabled_red;
    private MenuItem menuECMItem;
    /**
     * Read by checkAndPrompt. A positive count shows the assignment prompt without retrying.
     */
    private int carrierEditsCount;
    // Number of delayed retries of checkAndPrompt (at most 5, every 10 seconds)
    private int retryAttempts;

    private void activeButton() {
        try {
            // Every button is enabled first and then switched off case by case below. A case that
            // sets nothing leaves its button enabled.
            this.EnableAllButton();

            if (activeDriver != null) {
                Event lastDrivingEvent = EventBL.GetBefore(activeDriver.getHosDriverId(), System.currentTimeMillis() / 1000);
                // A driving event counts as automatic only when EventBL says so and its
                // clientData1 is 1. Such an event disables the D button with or without a
                // co-driver.
                boolean isEventDrivingAutomatic = lastDrivingEvent != null && EventBL.isEventDrivingAutomatic(lastDrivingEvent) && lastDrivingEvent.getClientData1() == 1;

                if (coDriver != null) {
                    // Habilita el evento de conduccion solo si CoDriver no se encuentra en YM, D o PU, ni NOME activo
                    String status = DriverBL.GetNewDutyStatus(coDriver.getHosDriverId());

                    boolean isYM = "YM".equals(status);
                    boolean isDriving = "D".equals(status);
                    boolean isPU = "PU".equals(status);
                    // D is disabled while the co-driver is in YM, D or PU, or on the NOME asset.
                    // This keeps two drivers from driving at once.
                    if (isYM || isDriving || isPU
                            || MySingleton.getInstance().getVehicleProfile().getHosAssetId().equals(Core.ASSET_ID_NOME)
                            || isEventDrivingAutomatic) {
                        btnD.setEnabled(false);
                    } else {
                        btnD.setEnabled(true);
                    }
                } else if (MySingleton.getInstance().getVehicleProfile().getHosAssetId().equals(Core.ASSET_ID_NOME) || isEventDrivingAutomatic) {
                    // Si un Driver esta logueado sin CoDriver, con NOME o con un evento de conduccion automatico
                    btnD.setEnabled(false);
                }
            }

            // Si hay dos drivers logueados, habilitar boton "PS"
            if (drivers != null) {
                // PS needs exactly two logged-in drivers on a non-NOME asset. If drivers is null,
                // PS keeps the state EnableAllButton gave it.
                if (drivers.size() == 2 && !MySingleton.getInstance().getVehicleProfile().getHosAssetId().equals(Core.ASSET_ID_NOME))
                    btnPS.setEnabled(true);
                else
                    btnPS.setEnabled(false);
            }

            // Si un driver esta logueado, habilitar "SB"
            if (MySingleton.getInstance().getVehicleProfile() != null && !MySingleton.getInstance().getVehicleProfile().getHosAssetId().equals(Core.ASSET_ID_NOME))
                btnSB.setEnabled(true);
            else
                btnSB.setEnabled(false);

            // Habilita y deshabilita el botón (Yard Move)
            boolean isEnabled = EventManagerUtil.activateYardMoveButton(activeDriver, coDriver);
            btnYM.setEnabled(isEnabled);

            // Refresh active state based on last persistent status
            if (Utils.isCanada(activeDriver.getRuleSet()) && lastDuty != null
                    && "YM".equals(lastDuty.getNewDriverStatus())
                    && !isEnabled) {
                if (!ConnectionManager.getInstance().isDeviceConnected())
                    DisableAllButton();

                btnYM.setEnabled(true);
            }

            // Habilita y deshabilita el botón (Personal Use)
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            // PU is evaluated only when both the accumulator and lastDuty exist. Otherwise PU
            // keeps the state EnableAllButton gave it.
            if (driverAcum != null) {
                if (lastDuty != null) {
                    boolean isPUEnabled;
                    if (Utils.isCanada(activeDriver.getRuleSet())) {
                        isPUEnabled = EventManagerCanada.ActivatePersonalUse(activeDriver, coDriver, driverAcum, lastDuty);
                    } else {
                        // Outside Canada, PU depends only on the driver's personalUse flag being
                        // non-zero.
                        isPUEnabled = activeDriver.getPersonalUse() != 0;
                    }

                    btnPU.setEnabled(isPUEnabled);

                    // Refresh active state based on last persistent status
                    if (Utils.isCanada(activeDriver.getRuleSet()) && lastDuty != null
                            && "PU".equals(lastDuty.getNewDriverStatus())
                            && !isPUEnabled) {
                        // Same rule as YM above. When disconnected, only PU and OFF remain
                        // enabled, so a persisted PU status can still be ended by going off duty.
                        if (!ConnectionManager.getInstance().isDeviceConnected())
                            DisableAllButton();

                        btnPU.setEnabled(true);
                        btnOff.setEnabled(true);
                    }
                }
            }

            // Selection and colors are reset after all enable states are decided, and updateStatus
            // runs last on that final state.
            this.UnSelectAllButton();
            this.resetTextButtonColors();
            this.updateStatus();

        } catch (Exception ex) {
            // Any exception ends the refresh early. Buttons keep whatever state they had reached
            // at that point.
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.activeButton: ", ex.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "activeButton", ex);
        }
    }

    /**
     * Method to add deferral day one
     *
     * @param mobileId, deviceId and HosUserId
     * @return event
     */
    private Event addDeferralDay1Event(String mobileId, int HosUserId) {
        ApolloLogger.getInstance().d("PrincipalActivity", "Inside addDeferralDay1Event");

        // Object declarations
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        GPSLocation gpsLocation = Utils.GetGPSLocation();
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        Event evt = new Event();

        String StrNewDeviceId = mobileId;
        String remark = "";

        evt.setMobileId(StrNewDeviceId);
        evt.setRemark(remark);
        evt.setHosClientId(HosUserId);

        if (activeDriver != null)
            evt.setHosDriverId(activeDriver.getHosDriverId());

        // Timestamps are epoch seconds, e.g. 1700000000123 ms becomes 1700000000.
        long ts = System.currentTimeMillis() / 1000;

        evt.setTimestamp(ts);
        // 0 marks "no co-driver", as it does for the rule set and jurisdiction below.
        evt.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());

        EventBL.SetVehicleProfileInfo(evt, true);
        EventBL.SetLocationInfo(evt, StrNewDeviceId, gpsLocation, "");

        if (vehicleProfile != null) {
            evt.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
            evt.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
        }

        // gpsLocation is dereferenced without a check.
        evt.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
        evt.setVehicleMiles(Utils.GetLastOdometerByTime());
        evt.setElapsedEngineHours(Utils.GetElapsedEngineHours());
        evt.setType(Core.HeaderType.EVENT.ordinal());
        evt.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
        evt.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
        evt.setOldDriverStatus("");
        evt.setNewDriverStatus("DEF");
        evt.setVerifiedTime(0);
        evt.setClientData0(0);
        evt.setClientData1(0);

        evt.setEventStatus(EventStatus.ACTIVE.ordinal());
        evt.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
        evt.setEventType(EventType.DEFERRAL.getCode());
        evt.setEventCode(EventTypeInfo.DEFERRAL_DAY_1.getEventCode());
        evt.setDrivenMiles(0);
        evt.setOffDutyTimeDeferred(activeDriverAcum.getOffDutyTimeDeferred());

        // The check value is computed from the event as filled so far. Exemption, indicators and
        // sequence id are set after it.
        evt.setDataCheckValue(Utils.CalculateDataCheckValue(evt, activeDriver));
        if (activeDriver != null) evt.setExemption(Utils.isDriverUnderExemption(activeDriver));
        // DDS
        EventBL.CheckDiagnosticForEvent(evt, activeDriver, coDriver);

        evt.setDiagnosticIndicator(EventBL.IsDiagnostic(StrNewDeviceId, evt.getHosDriverId()) ? 1 : 0);
        evt.setMalFunctionIndicator(EventBL.IsMalFunction(StrNewDeviceId) ? 1 : 0);
        // The sequence id is taken last, once the event is fully built. The event is only returned
        // here, not saved.
        evt.setEventSequenceId(EventBL.GetEventSequenceId(StrNewDeviceId));
        ApolloLogger.getInstance().d("PrincipalActivity", "Outside addDeferralDay1Event with event: " + new Gson().toJson(evt));

        return evt;
    }

    /**
     * Method to add deferral day two
     *
     * @param mobileId, deviceId and HosUserId
     * @return event
     */
    private Event addDeferralDay2Event(String mobileId, int HosUserId) {
        ApolloLogger.getInstance().d("PrincipalActivity", "Inside addDeferralDay2Event");

        // Object declarations
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        GPSLocation gpsLocation = Utils.GetGPSLocation();
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        Event evt = new Event();

        String StrNewDeviceId = mobileId;
        String remark = "";

        evt.setMobileId(StrNewDeviceId);
        evt.setRemark(remark);
        evt.setHosClientId(HosUserId);

        if (activeDriver != null)
            evt.setHosDriverId(activeDriver.getHosDriverId());

        long ts = System.currentTimeMillis() / 1000;

        evt.setTimestamp(ts);
        evt.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());

        EventBL.SetVehicleProfileInfo(evt, true);
        EventBL.SetLocationInfo(evt, StrNewDeviceId, gpsLocation, "");

        if (vehicleProfile != null) {
            evt.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
            evt.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
        }

        evt.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
        evt.setVehicleMiles(Utils.GetLastOdometerByTime());
        evt.setElapsedEngineHours(Utils.GetElapsedEngineHours());
        evt.setType(Core.HeaderType.EVENT.ordinal());
        evt.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
        evt.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
        evt.setOldDriverStatus("");
        evt.setNewDriverStatus("DEF");
        evt.setVerifiedTime(0);
        evt.setClientData0(0);
        evt.setClientData1(0);

        evt.setEventStatus(EventStatus.ACTIVE.ordinal());
        evt.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
        evt.setEventType(EventType.DEFERRAL.getCode());
        evt.setEventCode(EventTypeInfo.DEFERRAL_DAY_2.getEventCode());
        evt.setDrivenMiles(0);
        evt.setOffDutyTimeDeferred(activeDriverAcum.getOffDutyTimeDeferred());

        evt.setDataCheckValue(Utils.CalculateDataCheckValue(evt, activeDriver));
        if (activeDriver != null) evt.setExemption(Utils.isDriverUnderExemption(activeDriver));
        // DDS
        EventBL.CheckDiagnosticForEvent(evt, activeDriver, coDriver);

        evt.setDiagnosticIndicator(EventBL.IsDiagnostic(StrNewDeviceId, evt.getHosDriverId()) ? 1 : 0);
        evt.setMalFunctionIndicator(EventBL.IsMalFunction(StrNewDeviceId) ? 1 : 0);
        evt.setEventSequenceId(EventBL.GetEventSequenceId(StrNewDeviceId));
        ApolloLogger.getInstance().d("PrincipalActivity", "Outside addDeferralDay2Event with event: " + new Gson().toJson(evt));

        return evt;
    }

    /**
     * Animates the bottom margin of ibInspection from one dp value to another.
     */
    private void animateIbInspectionBottomMargin(int fromDp, int toDp) {
        // dp are converted to pixels and truncated by the int cast. For example, 16 dp at density
        // 2.0 gives 32 px.
        final int startMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fromDp, ibInspection.getResources().getDisplayMetrics());
        final int endMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toDp, ibInspection.getResources().getDisplayMetrics());
        ValueAnimator animator = ValueAnimator.ofInt(startMargin, endMargin);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();
            // The layout params must be MarginLayoutParams, or this cast throws on every frame.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.ibInspection.getLayoutParams();
            layoutParams.bottomMargin = animatedValue;
            this.ibInspection.setLayoutParams(layoutParams);
        });
        animator.start();
    }

    private void askForSystemOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            // Open settings screen to grant permission
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), 123);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean askPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            String[] permissions = PermissionController.getPermissions();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // On API 34 and up, a missing BLUETOOTH_CONNECT shows a non-cancelable dialog that
                // leads to app settings. Location checks are skipped until it is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setCancelable(false)
                            .setMessage(getString(R.string.text_information_bluetooth))
                            .setTitle("Bluetooth Permission Required")
                            .setIcon(R.drawable.bluetooth_ok)
                            .setPositiveButton("AGREE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                                        PermissionController.GotoAppSettings(PrincipalActivity.this);
                                }
                            });

                    Dialog dialog = dialogBuilder.create();
                    if (dialog.getWindow() != null) {
                        WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
                    }
                    dialog.show();

                    return true;
                }
            }

            // The location explanation is shown only when a value is stored under the
            // background-location key and a permission is still missing.
            if (!Utils.GetValue(Manifest.permission.ACCESS_BACKGROUND_LOCATION).equals("")) {
                if (PermissionController.needPermission(this, permissions)) {
                    String text = getString(R.string.text_information_location);
                    //If is DVIR mode, then the device need the server location.
                    if (Utils.isDVIRConfig()) {
                        text = getString(R.string.text_information_location_dvir);
                    }

                    ShowPermissionView(getString(R.string.text_title_information_location), text);

                    return true;
                }
            }

            return PermissionController.askPermissions(this);
        } else {
            return PermissionController.askPermissions(this);
        }
    }

    /**
     * Funcion para construir un nuevo evento de cambio de estado
     */
    private Event buildNewEvent(String yardMove, int eventType, int eventCode) {
        try {
            Event evt = new Event();
            // Needs lastDuty. Any exception, including a missing lastDuty or home base, makes this
            // return null, so callers must check for null.
            evt.setOldDriverStatus(lastDuty.getNewDriverStatus());
            // clientData0 carries the previous event's clientData1, so the change keeps what the
            // earlier status was flagged as.
            evt.setClientData0(lastDuty.getClientData1());
            evt.setNewDriverStatus(yardMove);

            // PS is not stored as its own status. It becomes ON with clientData1 = 2 and a
            // passenger-seat remark.
            if ("PS".equals(yardMove)) {
                evt.setClientData1(2);
                evt.setNewDriverStatus("ON");
                evt.setRemark(getString(R.string.text_passenger_seat_remark));
            } else {
                evt.setClientData1(0);
            }

            evt.setEventType(eventType);
            evt.setEventCode(eventCode);
            evt.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
            evt.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
            evt.setHOSHomeBaseId(activeDriver == null ? 0 : activeDriver.getHomeBase().getHomeBaseId());

            return evt;
        } catch (Exception ex) {
            return null;
        }
    }

    private void certifyAndLogout() {
        //check if the driver has uncertified days before logout
        if (hasDaysToCertify()) {
            int uncertifiedDaysCount = EventBL.getDatesForCertifying(activeDriverAcum, activeDriver).size();
            ApolloLogger.getInstance().i(
                "PrincipalActivity",
                "[LOGOUT_CERTIFICATION] Driver has " + uncertifiedDaysCount + " uncertified day(s) - showing certification prompt"
            );
            ApolloLogger.getInstance().i(
                "PrincipalActivity",
                "[LOGOUT_CERTIFICATION] Driver can choose: 'Certify Records' or 'Logout Anyway'"
            );
            showCertificationAlert();
        } else {
            ApolloLogger.getInstance().i(
                "PrincipalActivity",
                "[LOGOUT_CERTIFICATION] No uncertified days - proceeding to logout"
            );
            executeLogout();
        }
    }

    /**
     * Syncs the adverse-conditions toggle with the rule set. Returns ENABLE_ADV_COND,
     * DISABLE_ADV_COND or NORMAL_COND, or an empty string when the manager reports something else.
     */
    private String checkAdverseConditionStatus(int ruleSetCode, String status) {
        AdverseConditionsManager adverseConditionsManager = AdverseConditionFactory.MakeAdverseConditionsManager(ruleSetCode, activeDriver, lastDuty);

        if (adverseConditionsManager != null) {
            String adverseConditionStatus = adverseConditionsManager.getAdverseConditionStatus(ruleSetCode, activeDriverAcum,
                    activeDriver.getJurisdictionCode(), lastDuty);

            switch (adverseConditionStatus) {
                case "ENABLE_ADV_COND":
                    if (!adverseConditionsButton.isEnabled()) {
                        // The toggle is enabled only for D or ON. In any other status a checked
                        // toggle is unchecked, and the result is reported as NORMAL_COND.
                        if (status.equals("D") || status.equals("ON")) {
                            adverseConditionsButton.setEnabled(true);
                        } else if (adverseConditionsButton.isChecked()) {
                            adverseConditionsButton.setChecked(false);
                            return "NORMAL_COND";
                        }
                    }
                    return "ENABLE_ADV_COND";
                case "DISABLE_ADV_COND":
                    if (adverseConditionsButton.isEnabled())
                        adverseConditionsButton.setEnabled(false);

                    // A driver whose adverse conditions match this rule set's code sees the toggle
                    // checked, even though it is disabled.
                    if (activeDriver.getAdverseConditions() == AdverseConditionFactory.getRuleSetCode(ruleSetCode) && !adverseConditionsButton.isChecked())
                        adverseConditionsButton.setChecked(true);

                    // The flag is written to lastDuty only when it is missing. That avoids
                    // updating and re-queuing the same event for transfer on every call.
                    if (adverseConditionsButton.isChecked() && !EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(ruleSetCode, lastDuty.getAdverseConditions())) {
                        // Enable the adverse condition of this rule set on the last duty event and sync it
                        lastDuty.setAdverseConditions(EventManagerUtil.enableAdverseCondition(ruleSetCode, lastDuty.getAdverseConditions()));
                        EventBL.UpdateEvent(lastDuty);
                        EventBL.AddEventToTransfer(lastDuty, Core.TransferMotive.ADD_EVENT.ordinal());
                    }
                    return "DISABLE_ADV_COND";
                case "NORMAL_COND":
                    if (adverseConditionsButton.isEnabled())
                        adverseConditionsButton.setEnabled(false);

                    if (adverseConditionsButton.isChecked())
                        adverseConditionsButton.setChecked(false);

                    return "NORMAL_COND";
            }
        } else {
            // Without a manager for this rule set, the toggle is cleared and disabled, and the
            // result is DISABLE_ADV_COND.
            if (adverseConditionsButton.isEnabled())
                adverseConditionsButton.setEnabled(false);

            if (adverseConditionsButton.isChecked())
                adverseConditionsButton.setChecked(false);

            return "DISABLE_ADV_COND";
        }
        return "";
    }

    private void checkAndPrompt(String nomeEvent) {
        refreshInbox();
        // refreshInbox runs first so carrierEditsCount is current when it is read here.
        if (carrierEditsCount > 0) {
            drivingEventAssignmentPrompt(nomeEvent);
        } else if (retryAttempts < 5) {
            retryAttempts += 1;
            // Runs on the main thread after 10 seconds. After five empty checks the prompt is
            // shown anyway, so the driver waits at most about 50 seconds for carrier edits to
            // arrive.
            new Handler(Looper.getMainLooper()).postDelayed(() -> checkAndPrompt(nomeEvent), 10000);
        } else {
            drivingEventAssignmentPrompt(nomeEvent);
        }
    }

    private void checkBluetoothAndECMConnectionIcons() {
        // Widget status is mirrored only when the app was opened from a home-screen widget, i.e.
        // the widget id is valid.
        boolean fromMobileWidget = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID;

        // The Bluetooth icon is updated only while the item is visible. The ECM icon is updated
        // regardless.
        if (menuBluetoothItem != null && menuBluetoothItem.isVisible()) {
            if (ConnectionManager.getInstance().isDeviceConnected()) {
                menuBluetoothItem.setIcon(bluetooth_connected_green);

                if (fromMobileWidget)
                    MySingleton.getInstance().getWidgetStatus().setActiveBluetooth(true);
            } else {
                menuBluetoothItem.setIcon(bluetooth_disabled_red);

                if (fromMobileWidget)
                    MySingleton.getInstance().getWidgetStatus().setActiveBluetooth(false);
            }
        }

        if (menuECMItem != null) {
            if (ECMDataManager.getInstance().isECMConnected()) {
                menuECMItem.setIcon(ecm_enabled_green);

                if (fromMobileWidget)
                    MySingleton.getInstance().getWidgetStatus().setActiveECM(true);
            } else {
                menuECMItem.setIcon(ecm_disabled_red);

                if (fromMobileWidget)
                    MySingleton.getInstance().getWidgetStatus().setActiveECM(false);
            }
        }
    }

    private void checkCheckEngineIcon() {
        if (menuCheckEngine != null) {
            HosClient hosClient = MySingleton.getInstance().getHosAppClient();

            // The check-engine item shows only with Bluetooth config, an active driver, and a
            // client with DTC codes set to 1. It also needs a last DTC report with at least one
            // code.
            if (!Utils.isBluetoothConfig() || activeDriver == null ||
                    hosClient == null || hosClient.getDtcCodes() != 1) {
                menuCheckEngine.setVisible(false);
            } else {
                DTCReport dtcReport = MySingleton.getInstance().getLastDTCReport();
                if (dtcReport == null || dtcReport.getCodes().size() == 0) {
                    menuCheckEngine.setVisible(false);
                } else {
                    menuCheckEngine.setVisible(true);
                }
            }
        }
    }

}

package apollo.hos;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.ReportBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.rulesets.EventManagerUtil;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import distance.OnPUComplete;
import ecm.data.IECMData;

import interfaces.DriverItemClick;
import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.ReportService;
import modelClasses.Shipment;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.viewObjects.RemarkONVO;
import modelClasses.viewObjects.RemarkPUVO;
import modelClasses.viewObjects.RemarkVO;
import modelClasses.viewObjects.RemarkYMVO;
import services.ApolloLogger;

import tasks.AdjusterTaskController;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity implements IDelegateLogoutTaskController, OnChartGestureListener, OnECMChangeListener, IDelegateAdjusterTaskControl, IUpdateLocationSelected, NavigationView.OnNavigationItemSelectedListener, DriverItemClick, IECMData, OnPUComplete {

    private Driver activeDriver = null;
    private DriverAcum activeDriverAcum = null;

    private Event lastDuty;
    private Event newDuty;

    /**
     * 0 means no annotation flow is running; 1 to 4 are the stages handled in
     * showAnnotationsDialog.
     */
    private int annotationCheck = 0;

    private RemarkVO previousDutyRemark = null;
    private RemarkVO currentDutyRemark = null;
    private AdjusterTaskController task = null;

    private int positionSelectedRuleSet = 0;
    private int positionBackSelectedRuleSet = 0;
    private boolean makeBack = false;
    /**
     * Kept across calls, so a Canadian ruleset reuses the last value that was chosen.
     */
    private int newJurisdictionSelected = 0;

    /**
     * newDuty must be set before this call. Without a vehicle profile, the offset and visual miles
     * are left as they were.
     */
    private void setLocationAndOdometer() {
        GPSLocation gpsLocation = Utils.GetGPSLocation();
        newDuty.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
        newDuty.setVehicleMiles(Utils.GetLastOdometerByTime());
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        if (vehicleProfile != null) {
            newDuty.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
            newDuty.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            ApolloLogger.getInstance().d("PrincipalActivity",  "vehicleProfile: " + new Gson().toJson(vehicleProfile));
        }

        String driverTerminal = MySingleton.getInstance().getMobileId();
        EventBL.SetLocationInfo(newDuty, driverTerminal, gpsLocation, "");
        ApolloLogger.getInstance().d("PrincipalActivity", "vehicleProfile: " + new Gson().toJson(newDuty));
    }

    /**
     * Routes the remark by stage: 1 fills the previous duty's remark, 2 the new duty's, and other
     * stages drop it.
     */
    private void setRemark(RemarkVO remark) {
        if (annotationCheck == 1) {
            previousDutyRemark = remark;
        } else if (annotationCheck == 2) {
            currentDutyRemark = remark;
        }
    }

    private void setShowDay2DeferralConfirmation(String deferralConfirmation) {
        Utils.SaveKey("showDay2", deferralConfirmation);
    }

    /**
     * Only rows with wifiOnly equal to 1 are changed and saved; all others are left untouched.
     */
    private static void setWifiOnlyToZeroIfSetToOneAndUpdateDVIRReport(List<ReportService> pendingDvir) {
        for (ReportService reportService : pendingDvir) {
            if (reportService.getWifiOnly() == 1) {
                reportService.setWifiOnly(0);
                ReportBL.updateDVIRReport(reportService);
            }
        }
    }

    /**
     * Any earlier dialog is dismissed before the new one is shown. Failures are reported and
     * logged, not rethrown.
     */
    private void showAlertDialog(AlertDialog.Builder builder, AlertDialog alertDialog) {
        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            utils.Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.showAlertDialog: ", e.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "showAlertDialog", e);
        }
    }

    /**
     * Runs the duty-change flow as a stage machine on annotationCheck: 1 asks about the previous
     * duty's remark, 2 about the new duty's remark, 3 about location and odometer, and 4 commits.
     * The stages are separate ifs, not else-ifs, so a stage that increments falls through to the
     * next one in the same call. A stage that shows a dialog leaves the counter unchanged and
     * stops there.
     */
    private void showAnnotationsDialog() {
        ApolloLogger.getInstance().d("PrincipalActivity", "showAnnotationsDialog");
        if (annotationCheck == 1) {
            previousDutyRemark = null;
            // A previous duty that already has a non-empty remark is not asked about again; the
            // flow moves straight on to stage 2.
            boolean existRemark = (lastDuty.getRemark() != null && lastDuty.getRemark().length() > 0);
            if (lastDuty.getEventType() == 1 && lastDuty.getEventCode() == 4 && lastDuty.getClientData1() < 2) {
                if (existRemark) {
                    annotationCheck++;
                } else {
                    ShowAnnotationForON(lastDuty);
                }
            } else if (lastDuty.getEventType() == 3 && lastDuty.getEventCode() == 1) {
                if (existRemark) {
                    annotationCheck++;
                } else {
                    ShowAnnotationForPU(lastDuty);
                }
            } else if (lastDuty.getEventType() == 3 && lastDuty.getEventCode() == 2) {
                if (existRemark) {
                    annotationCheck++;
                } else {
                    ShowAnnotationForYM(lastDuty);
                }
            } else {
                annotationCheck++;
            }
        }

        if (annotationCheck == 2) {
            currentDutyRemark = null;
            // The new duty is always prompted when it matches one of these kinds, and gets null
            // because it has no stored remark yet.
            if (newDuty.getEventType() == 1 && newDuty.getEventCode() == 4 && newDuty.getClientData1() < 2) {
                ShowAnnotationForON(null);
            } else if (newDuty.getEventType() == 3 && newDuty.getEventCode() == 1) {
                ShowAnnotationForPU(null);
            } else if (newDuty.getEventType() == 3 && newDuty.getEventCode() == 2) {
                ShowAnnotationForYM(null);
            } else {
                annotationCheck++;
            }
        }

        if (annotationCheck == 3) {
            // This runs every time stage 3 is reached, so location and odometer are read fresh
            // before each check. getCity() must not return null here.
            setLocationAndOdometer();
            // A zero odometer or an empty city sends the driver to manual entry instead of
            // committing.
            if (newDuty.getVehicleMiles() == 0 || newDuty.getCity().length() == 0) {
                ShowLocationOdometer();
            } else {
                annotationCheck++;
            }
        }

        if (annotationCheck == 4) {
            int ruleSet = activeDriver.getRuleSet();
            RemarkONVO remarkONVO = null;
            if (previousDutyRemark != null) {
                boolean hasStateChanged = false;
                String remarkText = "";
                if (previousDutyRemark instanceof RemarkPUVO) {
                    remarkText = previousDutyRemark.getRemark();
                } else if (previousDutyRemark instanceof RemarkYMVO) {
                    remarkText = previousDutyRemark.getRemark();
                } else if (previousDutyRemark instanceof RemarkONVO) {
                    remarkONVO = (RemarkONVO) previousDutyRemark;
                    remarkText = previousDutyRemark.getRemark();
                    // WaitingTime is mirrored in two places: lastDuty.clientData1 and
                    // newDuty.clientData0 are set together (1/1 or 0/0). hasStateChanged forces a
                    // save even when the remark text is unchanged.
                    if (remarkONVO.isWaitingTime() && lastDuty.getClientData1() != 1) {
                        lastDuty.setClientData1(1);
                        hasStateChanged = true;
                        newDuty.setClientData0(1);
                    } else if (!remarkONVO.isWaitingTime() && lastDuty.getClientData1() == 1) {
                        // Reset ClientData1 to default value when the WaitingTime checkbox was unselected
                        lastDuty.setClientData1(0);
                        newDuty.setClientData0(0);

                        hasStateChanged = true;
                    }
                    if (remarkONVO.isFueling()) {
                        double fuelGallons = remarkONVO.getFuelGallonsAmount();
                    }
                }
                // lastDuty.getRemark() must not be null here. The previous duty is saved and
                // queued for transfer only when its flags or its text changed.
                if (hasStateChanged || !lastDuty.getRemark().equals(previousDutyRemark.getRemark())) {
                    lastDuty.setRemark(remarkText);
                    EventBL.UpdateEvent(lastDuty);
                    EventBL.AddEventToTransfer(lastDuty, Core.TransferMotive.ADD_EVENT.ordinal());
                }
            }
            if (currentDutyRemark != null) {
                String remark = "";
                if (currentDutyRemark instanceof RemarkPUVO) {
                    remark =currentDutyRemark.getRemark();
                } else if (currentDutyRemark instanceof RemarkYMVO) {
                    remark = currentDutyRemark.getRemark();
                } else if (currentDutyRemark instanceof RemarkONVO) {
                    remarkONVO = (RemarkONVO) currentDutyRemark;
                    remark =currentDutyRemark.getRemark();
                    if(remarkONVO.isWaitingTime()){
                        newDuty.setClientData1(1);
                    }

                }
                // Adverse conditions are appended to any existing text with a ", " separator, e.g.
                // "Loading" becomes "Loading, " plus the adverse text. An empty remark gets the
                // text alone.
                if (activeDriver.getAdverseConditions() >= 1) {
                    String prevRemark = remark;
                    if (prevRemark.length() > 0) {
                        prevRemark = prevRemark + ", ";
                    }
                    remark = prevRemark + getString(R.string.text_adverse_conditions);
                }
                newDuty.setRemark(remark);
            }
            // remarkONVO holds the new duty's ON remark if there is one, or else the previous
            // duty's. Only a ruleset that differs from the driver's current one takes this branch.
            // In this branch the duty change is not added here and the stage state is not reset.
            if (remarkONVO != null && remarkONVO.getRuleSet() != null && remarkONVO.getRuleSet().getRulesetId() != ruleSet) {
                int newRuleSetId = remarkONVO.getRuleSet().getRulesetId();

                // A ruleset outside Canada forces the USA jurisdiction. A Canadian one keeps
                // whatever newJurisdictionSelected already held, which starts at 0.
                if (!Utils.isCanada(newRuleSetId)) {
                    activeDriver.setJurisdictionCode(Core.JurisdictionCode.USA.getCode());
                    newJurisdictionSelected = Core.JurisdictionCode.USA.getCode();
                }

                // A ruleset change always clears any exemption and its reason, and resets adverse
                // conditions.
                if (activeDriver.getExemption() >= 1) {
                    activeDriver.setExemption(0);
                    activeDriver.setReasonExemption("");
                }

                activeDriver.setAdverseConditions(0);
                activeDriver.setRuleSet(newRuleSetId);
                activeDriver.setRuleSetName(RuleSetBL.getRuleSetName(activeDriver.getRuleSet()).getRulesetName());
                // Epoch seconds, matching the other timestamps in this class.
                activeDriver.setRuleSetTimestamp(System.currentTimeMillis() / 1000L);
                activeDriver.setJurisdictionCode(newJurisdictionSelected);

                // Moving onto a Canadian ruleset turns on Canada for both the driver and the HOS
                // client. The client is only transferred and saved when its flag actually goes
                // from 0 to 1.
                if(Utils.isCanada(activeDriver.getRuleSet())){
                    if(activeDriver.getCanadaEnabled() == 0){
                        activeDriver.setCanadaEnabled(1);
                    }

                    HosClient currentHosClient = MySingleton.getInstance().getHosAppClient();

                    if(currentHosClient != null){
                        if(currentHosClient.getCanadaEnabled() == 0){
                            currentHosClient.setCanadaEnabled(1);

                            HosClientBL.AddHosClientToTransfer(currentHosClient, activeDriver);
                            MySingleton.getInstance().setHosAppClient(currentHosClient);
                            HosClientBL.ManageHosClient(currentHosClient);
                        }
                    }
                }

                // The driver is updated in memory first, then in local storage, then queued for
                // transfer.
                MySingleton.getInstance().setActiveDriver(activeDriver);
                DriverBL.UpdateDriver(activeDriver);
                DriverBL.AddDriverToTransfer(activeDriver);

                // A jurisdiction event is recorded when either the old or the new ruleset is
                // Canadian, so switching in either direction is logged.
                if (Utils.isCanada(ruleSet) || Utils.isCanada(newRuleSetId)) {
                    String location = newDuty.getDriverLocationDesc();
                    long loggedTs = System.currentTimeMillis() / 1000L;
                    String notes;
                    notes = getString(R.string.text_remark_jurisdiction, String.valueOf(newJurisdictionSelected));
                    int rulesetId = newRuleSetId;
                    Event jurisdictionEvent = EventBL.buildJurisdictionEvent(newJurisdictionSelected, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), notes, loggedTs, rulesetId, location);
                    // When the builder returns null, no event is stored, but the notifications and
                    // the last jurisdiction are still cleared.
                    if (jurisdictionEvent != null) {
                        EventBL.AddEventToTransfer(jurisdictionEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                        EventBL.AddEvent(jurisdictionEvent);
                    }
                    LocalNotificationManager.getInstance().removeNotifications(7);
                    final JurisdictionDataManager jurisdictionDataManager = JurisdictionDataManager.getInstance();
                    jurisdictionDataManager.setLastJurisdiction(null);
                }

                AlertDialogsUtils.ShowLoadingDialog(PrincipalActivity.this, getString(R.string.updating_logs), false);
                task = new AdjusterTaskController();
                task.setListener(this);
                // Logs are readjusted from the cycle start derived from the driver's accumulators
                // and the new ruleset; the result comes back through this activity as listener.
                AdjusterTaskParams params = new AdjusterTaskParams(activeDriver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet()));

                task.execute(params);
            } else {
                // With no ruleset change the duty change is added at once and every selection
                // field returns to its idle value.
                AddNewDutyStatusChange();
                annotationCheck = 0;
                positionSelectedRuleSet = 0;
                positionBackSelectedRuleSet = 0;
                makeBack = false;
            }
            // This check runs after either branch.
            List<Shipment> shipments = ShipmentBL.GetShipments(activeDriver.getHosDriverId(),"DESC");
            boolean hasDelivered = false;
            // Stream.anyMatch needs API 24, so older devices use the plain loop; both give the
            // same result.
            if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                for(Shipment shipment : shipments){
                    if("Position".equals(shipment.getShipmentDeliveryStatus())){
                        hasDelivered = true;
                        break;
                    }
                }
            }else{
                hasDelivered = shipments.stream().anyMatch(shipment -> "Position".equals(shipment.getShipmentDeliveryStatus()));
            }

            if (hasDelivered) {
                String oldDriverStatus = lastDuty.getOldDriverStatus();
                String newDriverStatus = newDuty.getNewDriverStatus();

                // The delivery popup only appears for a change from status "D" to "OFF" or "ON",
                // and only when a shipment has status "Position".
                if (oldDriverStatus != null && newDriverStatus != null && oldDriverStatus.equals("D")
                        && (newDriverStatus.equals("OFF") || newDriverStatus.equals("ON"))) {
                    handleMakingDeliveryPopup();
                }
            }
        }
    }

    // Method to show the certification alert dialog
    private void showCertificationAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.certify_log_message))
                .setNegativeButton(getString(R.string.certify_log), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApolloLogger.getInstance().i("PrincipalActivity", "[LOGOUT_CERTIFICATION] User clicked 'Certify Records' - navigating to certification screen");
                        ApolloLogger.getInstance().i("PrincipalActivity", "[LOGOUT_CERTIFICATION] Logout deferred until certification complete");

                        // Deferring logout until certification is completed
                        dialog.dismiss();
                        Intent intent = new Intent(PrincipalActivity.this, CertifyRecordListActivity.class);
                        intent.putExtra("origin", "logout");
                        startActivity(intent);
                    }
                })
                .setPositiveButton(getString(R.string.logout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApolloLogger.getInstance().i("PrincipalActivity", "[LOGOUT_CERTIFICATION] User clicked 'Logout Anyway' - proceeding without certification");
                        dialog.dismiss();
                        executeLogout();
                    }
                });
        final AlertDialog dialog = builder.create();
        // The window can be null, so insets are only set up when it exists.
        if (dialog.getWindow() != null) {
            WindowInsetsHelper.configureDialogWindow(dialog.getWindow());
        }
        dialog.show();
        ApolloLogger.getInstance().i("PrincipalActivity", "[LOGOUT_CERTIFICATION] Certification alert dialog displayed");
    }

    private void showDiagnosticsDialog(String hosDriverId) {
        StringBuilder malFunctionList = new StringBuilder();
        try {
            int length = Core.DiagnosticCode.values().length;
            // The loop stops at length - 1, so the last DiagnosticCode constant is never queried.
            for (int i = 0; i < length - 1; i++) {
                // The code is wrapped in single quotes before it is handed to the lookup.
                Event lastMalfunctionDiagnosticEvent = EventBL.GetLastMalFunctionDiagnostic(hosDriverId, "'" + Core.DiagnosticCode.values()[i].getCode() + "'");
                if (lastMalfunctionDiagnosticEvent != null) {
                    // Only logged or cleared events are listed; other event codes for the same
                    // diagnostic are left out.
                    if (lastMalfunctionDiagnosticEvent.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode() || lastMalfunctionDiagnosticEvent.getEventCode() == EventCode.DIAGNOSTIC_CLEARED.getCode()) {
                        String status = (lastMalfunctionDiagnosticEvent.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()) ? "Logged" : "Cleared";
                        String type = "Type: " + lastMalfunctionDiagnosticEvent.getEventType();
                        String timestamp = "Timestamp: " + Utils.formatTime(lastMalfunctionDiagnosticEvent.getTimestamp());
                        String codeValue = lastMalfunctionDiagnosticEvent.getMalFunctionDiagnosticCode();
                        Core.DiagnosticCode diagnosticCode = Core.DiagnosticCode.getDiagnosticCodeByCode(codeValue);
                        String code = "Code: " + (diagnosticCode != null ? diagnosticCode.getValue() : "Unknown (" + codeValue + ")");
                        malFunctionList.append("Status: ").append(status).append("\n")
                                .append(type).append("\n")
                                .append(timestamp).append("\n")
                                .append(code).append("\n\n");
                    }
                }
            }
        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics("EventBL.GetDiagnosticLogged: ", ex.getMessage());
            ApolloLogger.getInstance().e("DiagnosticDialog", "Exception", ex);
            // The error line is appended after whatever entries were already built.
            malFunctionList.append("Error occurred while fetching diagnostics.");

        }
        Dialog diagnosticsDialog = new AlertDialog.Builder(PrincipalActivity.this)
                .setTitle("Diagnostics Info")
                .setMessage(malFunctionList.length() == 0 ?
                        "No diagnostics found." : malFunctionList.toString())
                .setPositiveButton("OK", null)
                .create();
        if (diagnosticsDialog.getWindow() != null) {
            WindowInsetsHelper.configureDialogWindow(diagnosticsDialog.getWindow());
        }
        diagnosticsDialog.show();
    }

    private void showMalfunctionDatesDialog(String hosDriverId) {
        StringBuilder malFunctionList = new StringBuilder();
        int length = Core.MalfunctionCode.values().length;
        // As with diagnostics, the last MalfunctionCode constant is skipped.
        for (int i = 0; i < length - 1; i++) {
            Core.MalfunctionCode malfunctionType = Core.MalfunctionCode.values()[i];
            Event lastMalfunctionDiagnosticEvent = EventBL.GetLastMalFunctionDiagnostic(hosDriverId, "'" + malfunctionType.getCode() + "'");

            if (lastMalfunctionDiagnosticEvent != null) {
                long timestamp = lastMalfunctionDiagnosticEvent.getTimestamp();
                int eventCode = lastMalfunctionDiagnosticEvent.getEventCode();

                if (eventCode == EventCode.MALFUNCTION_LOGGED.getCode() || eventCode == EventCode.MALFUNCTION_CLEARED.getCode()) {
                    String status = (eventCode == EventCode.MALFUNCTION_LOGGED.getCode()) ? "Logged" : "Cleared";
                    String formattedTimestamp = Utils.formatTime(timestamp);
                    String codeValue = lastMalfunctionDiagnosticEvent.getMalFunctionDiagnosticCode();
                    Core.MalfunctionCode malfunctionCode = Core.MalfunctionCode.getMalfunctionCodeByCode(codeValue);
                    String codeName = (malfunctionCode != null) ? malfunctionCode.getValue() : "Unknown";
                    malFunctionList.append("Status: ").append(status).append("\n")
                            .append("Type: ").append(7).append("\n")
                            .append("Timestamp: ").append(formattedTimestamp).append("\n")
                            .append("Code: ").append(codeName)
                            .append(" (").append(codeValue).append(")")
                            .append("\n\n");
                }
            } else {
                // No MalfunctionCode was found. Inform the user accordingly.
                malFunctionList.append("Status: ")
                        .append("Not Found")
                        .append("\n")
                        .append("Code: ")
                        .append(malfunctionType.getValue())
                        .append(" (")
                        .append(malfunctionType.getCode())
                        .append(")")
                        .append("\n\n");
            }
        }

        // If nothing was added for any MalfunctionCode type, provide a default message.
        if (malFunctionList.length() == 0) {
            // Codes with no event still add a "Not Found" entry, so this default only appears when
            // no constant is iterated.
            malFunctionList.append("No malfunction events found.");
        }

        // Create a dialog to display the MalfunctionCode information to the user.
        Dialog malfunctionsDialog = new AlertDialog.Builder(PrincipalActivity.this)
                .setTitle("Malfunctions Info")
                .setMessage(malFunctionList.toString())
                .setPositiveButton("OK", null)
                .create();
        if (malfunctionsDialog.getWindow() != null) {
            WindowInsetsHelper.configureDialogWindow(malfunctionsDialog.getWindow());
        }
        malfunctionsDialog.show();
    }

    /**
     * Any exception is swallowed, and nothing is shown when there are no accumulators.
     */
    private void showRecapInformation(View toolTip) {
        try {
            if (activeDriverAcum != null) {
                if ("OFF".equals(EventBL.GetNewDutyStatus(lastDuty)) || "SB".equals(EventBL.GetNewDutyStatus(lastDuty))) {
                    long currentTimeSeconds = System.currentTimeMillis() / 1000L;
                    long lastDutyTimestamp = lastDuty.getTimestamp();
                    long timeDifference = currentTimeSeconds - lastDutyTimestamp;
                    int restartHours = EventManagerUtil.getCycleResetHours(activeDriver.getRuleSet(), activeDriverAcum);
                    long restartSeconds = restartHours * 3600L; // Convert hours to seconds

                    // A rest since the last OFF or SB event at least as long as the cycle reset
                    // shows the no-recap tip instead. For example, 34 hours gives 122400 seconds.
                    // A reset of 0 turns this shortcut off.
                    if (restartSeconds > 0 && timeDifference >= restartSeconds) {
                        final SimpleTooltip tooltip = new SimpleTooltip.Builder(this)
                                .anchorView(toolTip)
                                .text(getString(R.string.no_recap))
                                .gravity(Gravity.TOP)
                                .animated(true)
                                .transparentOverlay(false)
                                .build();
                        tooltip.show();
                        return;
                    }
                }
                // Cycle length in seconds; an 8-day cycle gives 691200.
                long daysCyle = (EventManagerUtil.getDaysCycle(activeDriver.getRuleSet()) * 86400);
                long recapEnds = activeDriverAcum.getCycleStartTimestamp() + daysCyle;
                double hoursWorked = EventManagerUtil.GetOnDutyCycle(activeDriver, activeDriverAcum.getCycleStartTimestamp(), 0);
                double hoursWorkedAtTheEnd = EventManagerUtil.GetOnDutyCycle(activeDriver, activeDriverAcum.getCycleStartTimestamp() + 86400, 0);
                // The hours that drop out of the cycle after its first day: hours counted from the
                // cycle start minus hours counted from one day later. The result is capped at 24.
                double recapTime = hoursWorked - hoursWorkedAtTheEnd;
                if (recapTime > 24) {
                    recapTime = 24;
                }
                String recapTimeStr = Utils.FormatTimeToString(recapTime);
                // Shown in the driver's own time zone with US formatting; recapEnds is in seconds,
                // so it is multiplied by 1000 for milliseconds.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
                TimeZone tz = TimeZone.getTimeZone(activeDriver.TimeZone());
                sdf.setTimeZone(tz);
                String recapEndsTime = sdf.format(recapEnds * 1000);
                final SimpleTooltip tooltip = new SimpleTooltip.Builder(this)
                        .anchorView(toolTip)
                        .text(getString(R.string.recap, recapTimeStr, recapEndsTime))
                        .gravity(Gravity.TOP)
                        .animated(true)
                        .transparentOverlay(false)
                        .build();
                tooltip.show();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * This only stores the two remarks and a "true" flag; nothing is displayed here.
     */
    private void showRemarksChangedNotificationWhenUserChangesFromDrivingToNonDrivingState(String lastRemark, String newRemark) {
        Utils.SaveKey("oldRemark",lastRemark);
        Utils.SaveKey("newRemark",newRemark);

        Utils.SaveKey("shouldShowRemarkChangedPopUpWhenUserHaltsDriving", String.valueOf(true));
    }
}

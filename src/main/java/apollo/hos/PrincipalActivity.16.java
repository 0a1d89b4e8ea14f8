package apollo.hos;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.RuleSetBL;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import distance.OnPUComplete;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.data.IECMData;

import interfaces.DriverItemClick;
import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.HosClient;
import modelClasses.RuleSet;
import modelClasses.event.Event;
import modelClasses.event.EventTypeAction;
import services.ApolloLogger;
import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.RuleSetSpinner;
import utils.Utils;
import utils.ViewManager;
import utils.WindowInsetsHelper;

/**
 * Main screen activity for the active driver. It holds the driver, co-driver and last duty status,
 * the drawer counters and the duty-status buttons, and receives logout, ECM, location, drawer,
 * driver-list and PU callbacks through the interfaces it implements.
 */
@SuppressLint("InflateParams")
public class PrincipalActivity extends MyActivity implements IDelegateLogoutTaskController, OnChartGestureListener,
        OnECMChangeListener, IDelegateAdjusterTaskControl, IUpdateLocationSelected,
        NavigationView.OnNavigationItemSelectedListener, DriverItemClick, IECMData, OnPUComplete {
    // ***************************************************************
    // GLOBAL VARIABLES
    // ***************************************************************
    // Start of the current day in the device time zone, in seconds
    private static long startOfDayInCurrentTimeZoneInSecs;

    /**
     * Currently active driver.
     */
    private Driver activeDriver = null;

    /**
     * Accumulated times of the active driver.
     */
    private DriverAcum activeDriverAcum = null;

    /**
     * Co-driver, if any.
     */
    private Driver coDriver = null;

    /**
     * Last duty status event.
     */
    private Event lastDuty;

    /**
     * When true, the next rule-set spinner selection opens no dialog. The listener clears it after
     * every selection, so it suppresses only one change.
     */
    private boolean makeBack = false;
    /**
     * positionBackSelectedRuleSet keeps the selection before the current one, so a previous choice
     * can be restored.
     */
    private int positionSelectedRuleSet = 0, positionBackSelectedRuleSet = 0;
    private AlertDialog alertDialogChangeRuleSet;
    /**
     * Checked after each duty status refresh. While true, the missing-data alert check runs again.
     */
    private boolean missingAlertNotShown = false;
    private int carrierEditsCount;
    private int notificationCount;
    private int violationCount;
    private int inspectionsCount;
    private int shipmentCount;
    private int annotationsCount;
    private int certificationsCount;
    private int documentCount;
    private int fuelReceiptCount;

    private ActivityResultLauncher<Intent> carrierEditActivityLauncher;

    private TextView tvUserNameHeader, tvRuleSetNameHeader, tvCertificationsCount, tvInspectionsCount,
            tvShipmentCount, tvViolationCount, tvAnnotationsCount, tvDocumentCount, tvFuelReceiptCount,
            tvNotificationCount, tvCarrierEditsCount;

    private Spinner spCrossingBorderSpinner;

    private ImageView ivInbox;

    private NavigationView navigationView;
    private Button btnOff, btnOn, btnD, btnPS, btnPU, btnYM, btnSB, btnDriver;

    /**
     * Returns true when today's duty seconds plus the seconds left until the next local midnight
     * exceed 14 hours.
     */
    private boolean isTimeAvailableForDeferral() {

        // Take the total duty time of the day plus the time left till the end of the day
        // and return if it exceeds 14 hrs
        Event fakeFutureEvent = new Event();
        // Timestamp is in seconds.
        fakeFutureEvent.setTimestamp(System.currentTimeMillis() / 1000L);
        fakeFutureEvent.setHosHeaderId(0);
        fakeFutureEvent.setNewDriverStatus("OFF");

        // get total duty time
        long timeSpendDutyInSeconds = getTotalDutySecsOfTheDay();

        // A value of 0 means not yet computed. The value is static, so it is computed once and
        // then shared by all instances.
        if (startOfDayInCurrentTimeZoneInSecs == 0) {
            startOfDayInCurrentTimeZoneInSecs = Utils.getStartOfDayUtcMillisInCurrentTimeZone() / 1000;
        }
        // 86400 seconds is one day, so this is the next local midnight in seconds.
        long starNextDay = startOfDayInCurrentTimeZoneInSecs + 86400L;
        long secsTillStartOfNextDay = starNextDay - System.currentTimeMillis() / 1000L;

        // duty limit in secs, 14 hours
        long totalTimeTillEndOfDayDutyTime = timeSpendDutyInSeconds + secsTillStartOfNextDay;
        // 14 h × 3600 = 50400 s. Example: 10 h on duty (36000) with 5 h left in the day (18000)
        // gives 54000, which exceeds 50400, so the method returns true.
        long notAvailtimeForDeferral = 50400L;
        return totalTimeTillEndOfDayDutyTime > notAvailtimeForDeferral;
    }

    /**
     * Check if user is driving or not
     */
    private boolean isUserDriving() {
        // Delegates to Utils using the active driver and the last duty event, either of which may
        // be null.
        return Utils.isVehicleInMotion(activeDriver, lastDuty);
    }

    /**
     * Fills the crossing-border spinner with the rule sets allowed from the driver's current rule
     * set. It requires activeDriver to be non-null.
     */
    private void loadRuleSetForAnnotationON(CheckBox checkBox) {
        ApolloLogger.getInstance().d("PrincipalActivity", "loadRuleSetForAnnotationON");

        // If has more of 1 ruleset then ask
        List<RuleSet> rulesetsForCrossingBorder = RuleSetBL.getRulesetsForCrossingBorder(activeDriver.getRuleSet());

        // With a single rule set there is nothing to choose, so the spinner and checkbox are
        // hidden and no listeners are attached.
        if (rulesetsForCrossingBorder.size() == 1) {
            spCrossingBorderSpinner.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            return;
        }

        ArrayList<RuleSet> items = new ArrayList<>();
        items.addAll(rulesetsForCrossingBorder);
        RuleSetSpinner rsOnApp = new RuleSetSpinner(PrincipalActivity.this, items);
        spCrossingBorderSpinner.setAdapter(rsOnApp);
        spCrossingBorderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position,
                                       long id) {
                // Index 0 opens no dialog. The position bookkeeping below still runs for it.
                if (position == 0) {
                } else {
                    if (!makeBack) {
                        boolean launchAlert = true;
                        RuleSet selected = (RuleSet) spCrossingBorderSpinner.getSelectedItem();
                        if (selected != null && Utils.isCanada(selected.getRulesetId())) {
                            // Ruleset changed to Canada - check for Device Used
                            BluetoothDevice Device = BluetoothConnectionManager.getInstance().getDevice();
                            if (Device != null) {
                                // if canada and device is not valid launch popup to select device
                                Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(Device.getName());
                                // The device check applies only when Canada use is allowed and the
                                // selected id is a Canada rule set. An unsupported device shows
                                // the device validation dialog instead of the change dialog.
                                if (Utils.isAllowToUseCanada() && Utils.isCanada((int) id)) {
                                    if (!Utils.isDeviceAllowToUseCanada(deviceType)) {
                                        launchAlert = false;
                                        ShowDeviceValidation();
                                    }
                                }
                            }
                            // Canada rule sets get the jurisdiction view inside the dialog. Other
                            // rule sets get the dialog without a custom view.
                            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.custom_select_jurisdiction, null, false);
                            CreateAlertDialogForJurisdiction(view);
                            fillJurisdictionView(view);
                        } else
                            CreateAlertDialogForJurisdiction(null);


                        // alertDialogChangeRuleSet is created by CreateAlertDialogForJurisdiction
                        // in both branches above.
                        if (launchAlert) {
                            if (alertDialogChangeRuleSet.getWindow() != null) {
                                WindowInsetsHelper.configureDialogWindow(alertDialogChangeRuleSet.getWindow());
                            }
                            alertDialogChangeRuleSet.show();
                        }
                    }
                }

                // These run for every selection, including index 0 and suppressed ones.
                makeBack = false;
                positionBackSelectedRuleSet = positionSelectedRuleSet;
                positionSelectedRuleSet = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // INVISIBLE keeps the spinner's layout space, unlike GONE, so the row does not
                // shift when it is toggled.
                if (!isChecked)
                    spCrossingBorderSpinner.setVisibility(View.INVISIBLE);
                else
                    spCrossingBorderSpinner.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Updates the navigation drawer items and its header.
     *
     * @return Always true
     */
    private boolean onPrepareOptionsNavigationDrawer() {
        // Returns true in every case. Item visibility mostly follows Utils.showMenu(). A co-driver
        // whose last status is "D" forces Logout and Logbook visible, regardless of the toggle.
        boolean isConnectedByBluetooth = Utils.isBluetoothConfig();

        String coDriverStatus = "";
        boolean toggleState = Utils.showMenu();
        ApolloLogger.getInstance().d("PrincipalActivity", "4 Utils.showMenu() returns " + toggleState);

        // get driver status and update menu
        if (coDriver != null) {
            // get co driver status
            Event lastActiveDriverStatus = EventBL.GetLastActiveDutyStatusChangeWithDriver(coDriver.getHosDriverId());
            // Assumes a co-driver always has a last duty status event. The status may be null, and
            // later checks allow for that.
            coDriverStatus = lastActiveDriverStatus.getNewDriverStatus();
        }

        Menu menu = navigationView.getMenu();
        if (menu != null) {
            int sizeBar = menu.size();
            for (int i = 0; i < sizeBar; i++) {
                MenuItem item = menu.getItem(i);
                item.setChecked(false);
                int menuItemId = item.getItemId();

                // home visibility is left unchanged
                if ((menuItemId == R.id.Home)) {
                    continue;
                }

                if (menuItemId == R.id.ViolationMenu) {
                    item.setVisible(toggleState);
                    initializeCountDrawer(tvViolationCount, violationCount);
                } else if (menuItemId == R.id.ShipmensMenu) {
                    item.setVisible(toggleState);
                    initializeCountDrawer(tvShipmentCount, shipmentCount);
                } else if (menuItemId == R.id.InspectionDVIR) {
                    // hide dvir when the driver has no dvir access
                    if (activeDriver != null && activeDriver.getDvirAccess() != 1) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(toggleState);
                        initializeCountDrawer(tvInspectionsCount, inspectionsCount);
                    }

                } else if (menuItemId == R.id.NotificationsMenu) {
                    item.setVisible(toggleState);
                    initializeCountDrawer(tvNotificationCount, notificationCount);
                } else if (menuItemId == R.id.AnnotationsMenu) {
                    item.setVisible(toggleState);
                    initializeCountDrawer(tvAnnotationsCount, annotationsCount);
                } else if (menuItemId == R.id.CertifyLogMenu) {
                    item.setVisible(toggleState);
                    initializeCountDrawer(tvCertificationsCount, certificationsCount);
                } else if (menuItemId == R.id.Document) {
                    item.setVisible(toggleState);
                    initializeCountDrawer(tvDocumentCount, documentCount);
                } else if (menuItemId == R.id.FuelReceipt) {
                    item.setVisible(toggleState);
                    initializeCountDrawer(tvFuelReceiptCount, fuelReceiptCount);
                } else if (menuItemId == R.id.CarrierEditsMenu) {
                    // The count label is refreshed only when there are edits, and the item is
                    // hidden when the count is 0.
                    if (carrierEditsCount > 0) {
                        initializeCountDrawer(tvCarrierEditsCount, carrierEditsCount);
                    }
                    item.setVisible(toggleState && carrierEditsCount > 0);
                } else if (menuItemId == R.id.Devices_SubMenu) {
                    int size = item.getSubMenu().size();
                    for (int j = 0; j < size; j++) {
                        MenuItem subItem = item.getSubMenu().getItem(j);
                        subItem.setChecked(false);
                        int subItemId = subItem.getItemId();
                        if (subItemId == R.id.DevicesMenu) {
                            // Device settings make sense only for a Bluetooth-configured
                            // connection.
                            if (!isConnectedByBluetooth) {
                                subItem.setVisible(false);
                            } else {
                                subItem.setVisible(toggleState);
                            }


                        } else if (subItemId == R.id.DTCCodeMenu) {
                            HosClient config = MySingleton.getInstance().getHosAppClient();
                            // hide dtc code if dtc codes feature not set to true
                            if (activeDriver != null && config != null && config.getDtcCodes() == 1 && ConnectionManager.getInstance().deviceSupportsDTC()) {
                                subItem.setVisible(toggleState);
                            } else {
                                subItem.setVisible(false);
                            }


                        } else if (subItemId == R.id.FirmwareUpgradeMenu) {
                            // Firmware upgrade needs an upgradeable device that is currently
                            // connected.
                            if (ConnectionManager.getInstance().isDeviceUpgradeable() && ConnectionManager.getInstance().isDeviceConnected()) {
                                subItem.setVisible(toggleState);
                            } else {
                                subItem.setVisible(false);
                            }


                        } else {
                            subItem.setVisible(toggleState);
                        }
                    }
                } else if (menuItemId == R.id.AboutEld_SubMenu) {
                    int size = item.getSubMenu().size();
                    for (int j = 0; j < size; j++) {
                        MenuItem subItem = item.getSubMenu().getItem(j);
                        subItem.setChecked(false);

                        int subItemId = subItem.getItemId();

                        // The co-driver login item's visibility is never changed here.
                        if (subItemId != R.id.coDriverLoginMenu) {
                            if (subItemId == R.id.StorageSetting) {

                                // Storage settings stay hidden outside testing builds, whatever
                                // the toggle says.
                                if (BuildConfig.IS_TESTING_BUILD) {
                                    // showing storage settings for testing builds
                                    subItem.setVisible(toggleState);
                                } else {
                                    subItem.setVisible(false);
                                }
                            } else {
                                subItem.setVisible(toggleState);
                            }
                        }
                        if (coDriver != null && coDriverStatus != null && coDriverStatus.equalsIgnoreCase("D")) {
                            if (subItemId == R.id.LogoutMenu) {
                                // Forced visible while the co-driver is driving, even if the
                                // toggle hides the rest.
                                subItem.setVisible(true);
                            }
                        }

                    }


                } else if (coDriver != null && coDriverStatus != null && coDriverStatus.equalsIgnoreCase("D")) {
                    // Matched by title text rather than by id.
                    if (item.getTitle() != null && item.getTitle().equals("Logbook")) {
                        item.setVisible(true);
                    } else {
                        item.setVisible(toggleState);
                    }
                } else {
                    item.setVisible(toggleState);
                }
            }
        }

        // Header shows "First Last" and the rule set name. Both are blank when there is no driver
        // or the name is unknown.
        if (activeDriver != null) {
            String userName = activeDriver.getFirstName() + " " + activeDriver.getLastName();
            tvUserNameHeader.setText(userName);
            RuleSet rsMessage = RuleSetBL.getRuleSetName(activeDriver.getRuleSet());
            String hosMsgText = (rsMessage != null) ? rsMessage.getRulesetName() : "";
            tvRuleSetNameHeader.setText(hosMsgText);
        } else {
            tvUserNameHeader.setText("");
            tvRuleSetNameHeader.setText("");
        }

        return true;
    }

    private void processLogout() {
        certifyAndLogout();
    }

    /**
     * Logs out only for an intent with extras and action ACTION_LOGOUT_DRIVER. Errors are reported
     * and logged, never rethrown.
     */
    private void processLogoutByReceiver() {
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                String action = intent.getAction();
                if ("ACTION_LOGOUT_DRIVER".equals(action)) {
                    processLogout();
                }
            }
        } catch (Exception ec) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.processLogoutByReceiver: ", ec.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "processLogoutByReceiver", ec);
        }
    }

    /**
     * Recounts carrier edits for the active driver and shows the inbox icon with the count. Errors
     * are reported and logged.
     */
    private void refreshInbox() {
        try {
            // Reset on every refresh so the count never accumulates across calls.
            carrierEditsCount = 0;
            boolean showInboxBtn = false;
            List<Event> eventList;
            if (activeDriver != null) {
                eventList = EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId());
                if (eventList != null && eventList.size() > 0) {
                    for (Event event : eventList) {
                        // Unidentified and co-driver assignment edits count only with event code
                        // 3. Every other carrier edit event counts once.
                        if (event.getEventType() == EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue() ||
                                event.getEventType() == EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue() ||
                                event.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue() ||
                                event.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                            if (event.getEventCode() == 3)
                                carrierEditsCount++;
                        } else carrierEditsCount++;
                    }
                    if (carrierEditsCount > 0) {
                        showInboxBtn = true;
                    }

                    if (showInboxBtn) {
                        ivInbox.setVisibility(View.VISIBLE);
                        ivInbox.setEnabled(true);
                        Drawable unreadMsgIcon = ViewManager.buildCounterDrawable(carrierEditsCount, R.drawable.baseline_email_white, this, R.layout.inbox_layout);
                        ivInbox.setImageDrawable(unreadMsgIcon);
                        ivInbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(PrincipalActivity.this, CarrierEditListActivity.class);
                                carrierEditActivityLauncher.launch(intent);
                            }
                        });
                    } else {
                        ivInbox.setEnabled(false);
                    }
                } else {
                    ivInbox.setEnabled(false);
                }
            } else {
                ivInbox.setEnabled(false);
            }

            // hide inbox when menu is hidden and show it when menu is visible
            boolean toggleState = Utils.showMenu();
            ApolloLogger.getInstance().d("PrincipalActivity", "2 Utils.showMenu() returns " + toggleState);


            // if menu is hidden then hide inbox
            if (!toggleState || !showInboxBtn) {
                ivInbox.setVisibility(View.INVISIBLE);
                ivInbox.setEnabled(false);
            } else {
                ivInbox.setVisibility(View.VISIBLE);
                ivInbox.setEnabled(true);
            }

        } catch (Exception ec) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.refreshInbox: ", ec.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "refreshInbox", ec);
        }
    }

    private void refreshUIAfterNewDutyStatusChange() {
        try {
            // Nothing is refreshed without both an active driver and a last duty event.
            if (activeDriver == null || lastDuty == null) {
                return;
            }

            String userName = activeDriver.getFirstName() + " " + activeDriver.getLastName();
            btnDriver.setText(userName);

            if (activeDriverAcum != null) {
                // This is the first login and we are going to force a certify
                if (activeDriver.getStartedLogin() == 1) {
                    activeDriver.setStartedLogin(0);

                    // Get the current time
                    long nowSecs = Calendar.getInstance().getTimeInMillis() / 1000;
                    Driver activeDriverFirstLogin = activeDriver;
                    DriverAcum activeDriverAcumFirstLogin = activeDriverAcum;
                    // Divided by 1000 to get seconds, matching nowSecs.
                    long lastLoginTime = lastDuty.getTimestamp() / 1000;

                    ShowCertifyingLog(activeDriverFirstLogin, activeDriverAcumFirstLogin, lastLoginTime, nowSecs);
                    ShowDialogForLogin();
                    DriverBL.UpdateDriver(activeDriver);
                }
                ShowMessageFromServer();
            }

            activeButton();
            if (missingAlertNotShown) {
                checkForMissingDataAlert();
            }

            // Update the maximum values in a alternative thread.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    UpdateRemainingTimes();
                }
            });
            t.start();
        } catch (Exception ec) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.refreshUIAfterNewDutyStatusChange: ", ec.getMessage());
            ApolloLogger.getInstance().e("PrincipalActivity", "refreshUIAfterNewDutyStatusChange", ec);
        }
    }

    private void remarksChanged(String sNew, String newDateTime, int mode) {
        // While driving, a notification replaces the popup.
        if (isUserDriving()) {
            showRemarksChangedNotificationWhenUserChangesFromDrivingToNonDrivingState(sNew, newDateTime);
        } else {
            showRemarksChangedPopUp(sNew, newDateTime, mode);
        }
    }

    private void resetTextButtonColors() {
        btnOn.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
        btnD.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
        btnOff.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
        btnPS.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
        btnPU.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
        btnYM.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
        btnSB.setTextColor(ContextCompat.getColor(this, R.color.white_text_button));
    }

    // show change of rule set to the driver
    private void ruleSetChanged(String rsDriverSet, int newMode, String rsCoDriver, int oldMode, int newTransition, int oldTransition) {
        // if the last status is driving or the user is driving, show a notification instead of the popup
        Event lastStatus = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
        String lastActiveStatus = lastStatus.getNewDriverStatus();
        if ("D".equals(lastActiveStatus) || isUserDriving()) {
            showRuleSetChangedNotificationWhenUserChangesFromDrivingToNonDrivingState(rsDriverSet, newMode, rsCoDriver, oldMode);
        } else {
            showRuleSetChangedPopUp(rsDriverSet, newMode, rsCoDriver, oldMode, newTransition, oldTransition);
        }
    }

    /**
     * Restricts input to unsigned decimals with at most 7 integer digits and 2 decimals, and masks
     * the text while the field is unfocused.
     */
    private void setEditTextFilter(final EditText editText) {
        editText.setFilters(new InputFilter[]{
                new  DigitsKeyListener(false,true)
        {
            // Example: "1234567.89" is accepted. "12345678" and "1.234" are rejected.
            int beforeDecimal = 7, afterDecimal = 2;

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend)
            {
                try {
                    String temp = source.toString();
                    Editable text = editText.getText();
                    String orgText = text.toString();
                    // Builds the text as it would look after the insertion at dstart, then checks
                    // both parts. Example: "12.3" plus "4" gives "12.34", which is accepted, but a
                    // further "5" gives "12.345", which is rejected.
                    if (!orgText.equals(source.toString()) && dest.length() != 0) {
                        temp = text.subSequence(0, dstart) + source.toString();
                        temp += text.subSequence(dstart, text.length());
                        String str = temp.toString();
                        String[] words = str.split("\\.");
                        if (words.length >= 1) {
                            if (words[0].length() > beforeDecimal) {
                                // An empty return discards the typed characters and leaves the
                                // field as it was.
                                return "";
                            }
                            if (words.length >= 2) {
                                if (words[1].length() > afterDecimal) {
                                    return "";
                                }
                            }
                        }
                        return super.filter(source, start, end, dest, dstart,
                                dend);

                    } else {
                        // A lone "." is completed to "0." so the value never starts with a bare
                        // point.
                        if (temp.equals("."))
                            return "0.";
                        return temp;
                    }
                } catch (Exception ex)
                {
                    // Any failure rejects the input rather than letting it through.
                    return "";
                }
            }
        }
        });
        editText.getId();
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean onFocus) {
                // Text is masked while the field is unfocused and shown in plain form while
                // editing.
                if (!onFocus) editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                else editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });
    }

}

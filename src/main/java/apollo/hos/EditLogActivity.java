/*
 * Lets the active driver create a new duty-status event or change an existing one, then persists
 * it and recalculates the logs. onCreate loads the driver, vehicle profile and optional intent
 * extras, then builds the form through initEditUI when an event was passed or initAddUI otherwise,
 * and binds the handlers. The confirm button sends new events straight to addEvent, while edits
 * first go through editEvent, which sets the per-field change flags and checks the neighbouring
 * timestamps. addEvent builds the event, validates it locally and through
 * EditLogController.checkFromApp, then routes to createEvent or updateEvent. The form state shared
 * by these steps (startCalendar, before, next, the selected tractor and trailers, and the change
 * flags) is also rewritten by the date and time pickers and the asset selection screens, and
 * AdjusterTaskController callbacks close the screen with a "Recertification" result.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import apollo.hos.utils.BundleHelper;

import bussinessLogic.AssetBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.controllers.EditLogController;
import bussinessLogic.rulesets.EventManagerUtil;

import ecm.connection.BluetoothConnectionManager;

import interfaces.IDelegateAdjusterTaskControlExtended;
import interfaces.IDelegateDatePicker;
import interfaces.IUpdateLocationSelected;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.Header;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;

import services.ApolloLogger;
import services.FloatingSmallViewService;

import tasks.AdjusterTaskController;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.CustomDatePicker;
import utils.CustomTimePicker;
import utils.DialogHandler;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

/**
 * EditLog allows user to add a new event or edit an existing one.
 * <p>
 * Optional input extras:
 * "event" (Serializable): current event to be edited; a new event is created when missing
 * "startTimeStamp" (long): start time for a new event
 * "endTimeStamp" (long)
 */
public class EditLogActivity extends MyActivity
        implements IDelegateDatePicker, IDelegateAdjusterTaskControlExtended, IUpdateLocationSelected {
    private final static String TAG = "EditLogActivity";
    private TextView tvStartDate;
    private TextView tvStartTime;
    private TextView tvEndDate;
    private TextView tvEndTime;
    private EditText etOdometer;
    private EditText etDistanceUnit;
    private TextView tvDrivenMiles;
    private TextView tvDrivenMilesLabel;
    private LinearLayout llDrivenMiles;
    private TextView tvElapsedTime;
    private EditText etLocation;
    private EditText etTextAreaReason;
    /**
     * Formats dates as "yyyy-MM-dd" in the driver's time zone; onCreate creates it after initUI
     * but before initAddUI or initEditUI first use it.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * Built in onCreate from the driver's time zone and applied to the start calendar, the picker
     * seeds and both formatters, so the screen shows the driver's local time rather than the
     * device's.
     */
    private TimeZone timeZone;
    /**
     * Start of the event being built; its value in seconds (millis / 1000) becomes the event
     * timestamp, and the date and time pickers change it only after validateEvent accepts the new
     * value.
     */
    private Calendar startCalendar;
    /**
     * Only assigned in initEditUI, to the next event's time or to now; updateTimeElapsed reads it
     * only while the elapsed-time view is visible, which is hidden in add mode.
     */
    private Calendar endCalendar;
    private SimpleDateFormat timeFormatter;
    /**
     * Null means add mode; setConfirmChangesEvent, fillReasonStatusSpinner and updateAsset all
     * branch on it.
     */
    private Event currentEvent;
    /**
     * Event just before the start time; refreshed after each accepted date or time pick, and
     * replaced by a placeholder OFF event in updateOdometer when no real one exists.
     */
    private Event before;
    /**
     * Event following the edited one, set in initEditUI; editEvent needs it to allow a date
     * change, and confirmUpdateEvent passes it to EventBL.
     */
    private Event next;
    private Driver driver;
    /**
     * Order of this list sets the spinner positions, so initEditUI can select an event's status
     * with indexOf.
     */
    private List<String> statusList;
    private EditText etTractorNumber;
    private EditText etTrailerNumbers;
    private Asset tractorSelected;
    /**
     * Trailers attached to the saved event; rebuilt by GetTrailersByFields,
     * StartSelectTrailerActivity and the trailer selection result.
     */
    private List<Asset> trailersSelected;
    private Spinner statusesSpinner;
    private RelativeLayout startDateRelativeLayout;
    private RelativeLayout startTimeRelativeLayout;
    private Button confirmChangesButton;
    private Button reassignToUnidentifiedButton;
    private LinearLayout endDateTimeLinearLayout;
    private TextView elapsedTimeTitle;

    /**
     * Static, so these values belong to the class rather than to one screen instance; editEvent
     * writes them, and addEvent, updateEvent and confirmUpdateEvent read them.
     */
    private static boolean isStatusUpdated,
            isDateUpdated,
            isLocationUpdated;

    /**
     * Instance change flags written by editEvent; confirmUpdateEvent uses them to choose between
     * an in-place update and a replacement, and to decide whether the logs must be recalculated.
     */
    private boolean isRemarkUpdated;
    private boolean isOdometerUpdated;
    private boolean isTractorUpdated;
    private boolean areTrailersUpdated;
    private boolean isReasonChange;

    private TextView tvOdometerLabel;
    private ImageView ivSearchLocation;
    private ImageView ivSearchTractor;
    private ImageView ivSearchTrailers;
    /**
     * Fallback source for the default tractor and trailers when there is neither a current event
     * nor one before the start time.
     */
    private VehicleProfile vehicleProfile;
    private long startTimestampLogbook = 0; // passed by the caller to preset the start time of a new event

    private long endTimestampLogbook = 0;

    /**
     * Holds two entries with ids 0 (none) and 1 (system or user error); the selected id is what
     * ends up in the event's clientData1.
     */
    private Spinner spReason;
    private LinearLayout llReasonStatus;

    // Track if original event was assumed from an unidentified driver
    private boolean isOriginalEventAssumedFromUnidentified;

    // Track if user only changed location
    private boolean didChangeLocationOnly;

    // Flag to indicate if we should keep the event origin as assumed from an unidentified driver
    private boolean shouldKeepEventSourceAsOriginal = false;

    /**
     * Set to true by initEditUI and updateOdometer; in addEvent it copies the ECM data type from
     * currentEvent and forces the manual odometer flag to 1.
     */
    private boolean ifManualEvent = false;

    /**
     * Look up the selected trailers by their home base, number, vin and plate
     */
    private void GetTrailersByFields(Asset trailer1, Asset trailer2, Asset trailer3) {
        // Rebuilds the list from scratch in the order trailer1, trailer2, trailer3, skipping null
        // arguments, so it ends with zero to three entries resolved by home base, number, vin and
        // plate.
        trailersSelected = new ArrayList<>();
        if (trailer1 != null) {
            trailersSelected.add(AssetBL.GetAssetsByFields(trailer1.getHosHomeBaseId(), trailer1.getNumber(), trailer1.getVin(), trailer1.getPlate(), null));
        }
        if (trailer2 != null) {
            trailersSelected.add(AssetBL.GetAssetsByFields(trailer2.getHosHomeBaseId(), trailer2.getNumber(), trailer2.getVin(), trailer2.getPlate(), null));
        }
        if (trailer3 != null) {
            trailersSelected.add(AssetBL.GetAssetsByFields(trailer3.getHosHomeBaseId(), trailer3.getNumber(), trailer3.getVin(), trailer3.getPlate(), null));
        }
    }

    /**
     * Applies the reason spinner to an automatic driving event's remark; for other events it does
     * nothing. A selected id above 0 puts the reason text in front, joined by ", " (a remark "Fuel
     * stop" becomes "<reason>, Fuel stop") and sets clientData1 to 1; id 0 strips the reason text
     * and sets clientData1 to 0. Exceptions are reported and logged, not rethrown, so saving
     * continues.
     */
    private void UpdateNewEventDrivingWithReason(Event eventToUpdate) {
        try {
            if (currentEvent != null) {
                if (EventBL.isEventDrivingAutomatic(currentEvent)) {
                    KeyValue data = (KeyValue) spReason.getSelectedItem();
                    String reason = getString(R.string.text_system_or_user_error);
                    // Only the "none" entry has id 0, so any other selection counts as a chosen
                    // reason.
                    if (data.getId() > 0) {
                        reason = data.getValue();

                        if (eventToUpdate.getRemark() != null && eventToUpdate.getRemark().length() > 0) {
                            eventToUpdate.setRemark(reason + ", " + eventToUpdate.getRemark());
                        } else {
                            eventToUpdate.setRemark(reason);
                        }
                        eventToUpdate.setClientData1(1);
                    } else {
                        //Remove reason from remark
                        eventToUpdate.setRemark(Utils.RemoveReasonFromRemark(eventToUpdate.getRemark(), reason));
                        eventToUpdate.setClientData1(0);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EditLogActivity.UpdateNewEventDrivingWithReason: ", e.getMessage());
            ApolloLogger.getInstance().e(EditLogActivity.TAG, "Exception", e);
        }
    }

    /**
     * Add new event
     */
    private void addEvent() {
        //build new event
        Event event = EventBL.buildNewEvent(currentEvent, before, startCalendar.getTimeInMillis() / 1000,
                String.valueOf(statusesSpinner.getSelectedItem()), isLocationUpdated, isDateUpdated, etLocation.getText().toString(), etTextAreaReason.getText().toString());

        // Validate odometer
        if (!etOdometer.getText().toString().isEmpty() && !etOdometer.getText().toString().equals(".") && !etOdometer.getText().toString().equals(",")) {
            // The outer check rejects empty text and a lone "." or ","; text that passes it but
            // fails Utils.isNumeric is saved as 0.
            double odometer = 0;
            if (Utils.isNumeric(etOdometer.getText().toString())) {
                odometer = Double.parseDouble(etOdometer.getText().toString());
            }

            if (event.getElapsedEngineHours() > 0) {
                event.setElapsedEngineHours(event.getElapsedEngineHours());
            }

            // For events opened from an existing one, the new event keeps the ECM data type of the
            // event it replaces.
            if (ifManualEvent) {
                if (currentEvent != null) {
                    event.setECMDataType(currentEvent.getECMDataType());
                } else {
                    ApolloLogger.getInstance().d(TAG, "CurrentEvent is null");
                }
            }

            // For distance unit code 2 the field holds kilometres, so the value is converted back
            // so that vehicle miles are stored in miles; initEditUI and updateOdometer do the
            // reverse when filling the field.
            if (driver != null && driver.getDistanceUnitCode() == 2) {
                event.setVehicleMiles(Utils.ConvertKmToMiles(odometer));
            } else {
                event.setVehicleMiles(odometer);
            }

            // Outside edit mode the odometer counts as manual only when no earlier odometer
            // reading is available; in edit mode it is marked manual in every case.
            if (!ifManualEvent) {
                if (Utils.GetLastOdometerByTime() <= 0) {
                    event.setIsManualOdometerFromAdditionalData(1); // no last odometer available, mark as manual
                } else {
                    event.setIsManualOdometerFromAdditionalData(0);
                }
            } else {
                event.setIsManualOdometerFromAdditionalData(1); // manual event, mark odometer as manual
            }

            // Attaches the chosen tractor and trailers just before validation, so selections made
            // after the form opened are included.
            EventBL.UpdateEventTractorAndTrailers(event, tractorSelected, trailersSelected, driver);

            //Validate event
            if (validateEvent(startCalendar.getTimeInMillis() / 1000)) {
                // The controller gets the old timestamp, or 0 for a new event, and returns a code:
                // 200 saves, 502 to 507 show a message or a field error, and any other code leaves
                // the form open with no feedback.
                int validation_result = EditLogController.checkFromApp(event, (currentEvent != null ? currentEvent.getTimestamp() : 0), driver);

                switch (validation_result) {
                    case 200:
                        if (currentEvent == null) {
                            createEvent(event);
                        } else {
                            // Keeps the assumed-from-unidentified origin when editEvent found that
                            // only the location changed on such an event.
                            if (shouldKeepEventSourceAsOriginal) {
                                event.setEventOrigin(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
                            }
                            updateEvent(event);
                            // Diagnostics are checked after saving an edit only; new events go
                            // through createEvent, which does not call this.
                            EventBL.CheckDiagnosticForEvent(event, driver, MySingleton.getInstance().getCoDriver());
                        }
                        break;
                    case 502:
                    case 503:
                        Toast.makeText(this, getString(R.string.error_not_valid_status), Toast.LENGTH_SHORT).show();
                        break;
                    case 504:
                        // The location error message is filled with the bounds 5 and 60.
                        etLocation.setError(getString(R.string.field_between, 5, 60));
                        break;
                    case 505:
                        etTextAreaReason.setError(getString(R.string.remark_validation));
                        break;
                    case 506:
                        Toast.makeText(this, getString(R.string.error_not_valid_date), Toast.LENGTH_SHORT).show();
                        break;
                    case 507:
                        Toast.makeText(this, getString(R.string.error_date_inside_exemption_mode), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        } else {
            // Reached when the odometer text is empty, "." or ","; nothing is saved.
            Toast.makeText(this, getString(R.string.error_odometer_invalid_format), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Check if the driver is kickout
     */
    private void checkLogout() {
        //redirect to login if driver is null
        if (driver == null) {
            // Clearing the task keeps Back from returning to this screen; onCreate then returns
            // early because the driver is null.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Add the event and run the adjuster task
     *
     * @param event Event
     */
    private void confirmAddEvent(Event event) {
        // The event is stored before the adjuster runs, so the recalculation sees it; the
        // non-cancelable loading dialog stays up until onAdjustedTask or onAdjusterTaskFailed
        // hides it.
        EventBL.ConfirmAddEvent(event);

        AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.updating_logs), false);
        AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
        adjusterTaskController.setListener(this);
        // The cycle start from the driver's accumulators and rule set limits how far back the
        // adjuster recalculates.
        adjusterTaskController.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
    }

    /**
     * Update event
     *
     * @param event Event
     */
    private void confirmUpdateEvent(Event event) {
        // Only status, date or reason changes need the adjuster; location, remark, odometer or
        // asset-only edits save and close the screen at once.
        boolean needAdjust = isStatusUpdated || isDateUpdated || isReasonChange;
        // True when the remark or reason changed and nothing else did, which lets an automatic
        // driving event be updated in place.
        boolean isDrivingWithRemarkUpdated = (isRemarkUpdated || isReasonChange) && !isStatusUpdated && !isLocationUpdated && !isDateUpdated && !isOdometerUpdated && !isTractorUpdated && !areTrailersUpdated;
        // Two saving paths: without the full-permission flavor the old event is either updated in
        // place or disabled and replaced; with it the new event takes over the old sequence id and
        // header id and is saved as an update.
        if (!Utils.isFlavorAllowToUseAllPermission()) {
            UpdateNewEventDrivingWithReason(event);
            //Automatic driving with only remark or reason edited is updated in place
            if (EventBL.isAutomaticDrivingEventForRemarkEdit(currentEvent) && isDrivingWithRemarkUpdated) {
                EventBL.updateEventInPlacePreservingIds(event, currentEvent, next);
            } else {
                EventBL.disableEvent(currentEvent);
                EventBL.confirmAddEvent(event, currentEvent, next, before, isStatusUpdated, isLocationUpdated);
            }
        } else {
            UpdateNewEventDrivingWithReason(event);
            event.setEventSequenceId(currentEvent.getEventSequenceId());
            event.setHosHeaderId(currentEvent.getHosHeaderId());
            EventBL.confirmUpdateEvent(event, currentEvent, next, before, isStatusUpdated, isLocationUpdated);
        }

        //task adjuster
        if (needAdjust) {
            AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.updating_logs), false);

            AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
            adjusterTaskController.setListener(this);

            adjusterTaskController.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
        } else {
            // The result reuses the launching intent with "Recertification" set, so the caller
            // sees that the log changed.
            Intent result = getIntent();
            result.putExtra("Recertification", true);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * Create a new event, asking for confirmation when it is a driving event
     *
     * @param event Event
     */
    private void createEvent(final Event event) {
        // A new driving event needs explicit confirmation; any other status is added directly.
        String newStatus = EventBL.GetNewDutyStatus(event);
        if ("D".equals(newStatus)) {
            String elapsedTimeString = getString(R.string.current_status_driving);
            Header after = EventBL.GetAfter(driver.getHosDriverId(), event.getTimestamp());
            if (after != null) {
                // The dialog shows how long the driving would last, up to the next header; with no
                // later header it shows the current-driving text instead.
                elapsedTimeString = Utils.FormatDateToString(event.getTimestamp(), after.getTimestamp(), "h ", "m");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.create_driving_title));
            builder.setMessage(getString(R.string.create_driving_message) + " " + elapsedTimeString);
            // Not cancelable, so only OK or Cancel closes it; Cancel leaves the form as filled in.
            builder.setCancelable(false);
            builder.setPositiveButton(
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            confirmAddEvent(event);
                        }
                    });

            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            WindowInsetsHelper.configureDialogWindow(alert.getWindow());
            alert.show();
        } else {
            confirmAddEvent(event);
        }
    }

    /**
     * Allow searching new tractors or trailers
     */
    private void createSearchAsset() {
        // Both icons show a cancelable loading dialog before starting the selection screen;
        // onActivityResult hides it when the screen returns.
        final EditLogActivity context = this;

        ivSearchTractor.setOnClickListener(v -> {
            AlertDialogsUtils.ShowLoadingDialog(context, context.getString(R.string.loading), true);
            context.StartSelectTractorActivity();
        });

        ivSearchTrailers.setOnClickListener(v -> {
            AlertDialogsUtils.ShowLoadingDialog(context, context.getString(R.string.loading), true);
            context.StartSelectTrailerActivity();
        });
    }

    /**
     * Update selected event
     */
    private void editEvent() {
        // Non-numeric odometer text compares as 0 against the saved event.
        double odometer = 0;

        if (Utils.isNumeric(etOdometer.getText().toString())) {
            odometer = Double.parseDouble(etOdometer.getText().toString());
        }

        String location = etLocation.getText().toString().trim();
        String newStatus = String.valueOf(statusesSpinner.getSelectedItem());
        String remark = etTextAreaReason.getText().toString().trim();
        // Each flag compares one form value against currentEvent through EditLogController, so
        // later steps know exactly which fields the driver changed.
        isLocationUpdated = EditLogController.isLocationUpdated(currentEvent, location);
        isStatusUpdated = EditLogController.isStatusUpdated(currentEvent, newStatus);
        long startTime = startCalendar.getTimeInMillis() / 1000;
        isDateUpdated = EditLogController.isDateUpdated(currentEvent, startTime);
        isRemarkUpdated = EditLogController.isRemarkUpdated(currentEvent, remark);
        // The spinner item ids 0 and 1 are compared directly with the stored clientData1 value.
        isReasonChange = spReason.getSelectedItemId() != currentEvent.getClientData1();
        isOdometerUpdated = EditLogController.isOdometerUpdated(currentEvent, odometer);

        // Asset flags are recomputed only when a selection exists; otherwise they keep their
        // previous value, which starts as false.
        if (tractorSelected != null) {
            isTractorUpdated = EditLogController.isTractorUpdated(currentEvent, tractorSelected);
        }

        if (trailersSelected != null && !trailersSelected.isEmpty()) {
            areTrailersUpdated = EditLogController.areTrailersUpdated(currentEvent, trailersSelected);
        }

        // Determine if user only changed location
        didChangeLocationOnly = isLocationUpdated &&
                !isStatusUpdated &&
                !isDateUpdated &&
                !isOdometerUpdated &&
                !isReasonChange &&
                !isTractorUpdated &&
                !areTrailersUpdated;

        // Determine if original event was assumed from an unidentified driver
        isOriginalEventAssumedFromUnidentified = (currentEvent.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
        // With both true, addEvent keeps the assumed-from-unidentified origin on the rewritten
        // event.
        shouldKeepEventSourceAsOriginal = isOriginalEventAssumedFromUnidentified && didChangeLocationOnly;

        // With no field changed, a message is shown and nothing is saved.
        if ((!isLocationUpdated && !isStatusUpdated && !isDateUpdated && !isRemarkUpdated && !isReasonChange && !isOdometerUpdated
                && !isTractorUpdated && !areTrailersUpdated)) { // No changes
            Toast.makeText(this, getString(R.string.event_no_edited), Toast.LENGTH_SHORT).show();
        } else { // there are changes
            ApolloLogger.getInstance().d(EditLogActivity.TAG, "Need to show recertification popup as log has been modified");
            // A date change needs both neighbours and must stay strictly between them: with before
            // at 1000 and next at 2000, a start of 1500 passes while 1000 or 2000 is rejected.
            if (isDateUpdated) { // date updated
                if (before == null) {
                    Toast.makeText(this, getString(R.string.error_cannot_edit_without_before_event), Toast.LENGTH_SHORT).show();
                } else if (next == null) {
                    Toast.makeText(this, getString(R.string.error_cannot_edit_without_next_event), Toast.LENGTH_SHORT).show();
                } else if ((before.getTimestamp() >= startTime)) {
                    Toast.makeText(this, getString(R.string.error_date_time_lower_before_date), Toast.LENGTH_SHORT).show();
                } else if ((next != null) && (next.getTimestamp() <= startTime)) {
                    Toast.makeText(this, getString(R.string.error_date_time_greater_next_date), Toast.LENGTH_SHORT).show();
                } else {
                    addEvent();
                }
            } else {
                addEvent();
            }
        }
    }

    /**
     * fill the spinner with possible reasons
     */
    private void fillReasonStatusSpinner() {
        //Show or hide reason spinner
        if (currentEvent != null) {
            // The reason row is visible only for an automatic driving event.
            if (EventBL.isEventDrivingAutomatic(currentEvent)) {
                llReasonStatus.setVisibility(View.VISIBLE);
            } else {
                llReasonStatus.setVisibility(View.GONE);
            }
        } else {
            llReasonStatus.setVisibility(View.GONE);
        }

        //Add items to spinner
        ArrayList<KeyValue> items = new ArrayList<>();
        // Ids 0 and 1 match the clientData1 values written by UpdateNewEventDrivingWithReason.
        items.add(new KeyValue(0, getString(R.string.text_remark_none)));
        items.add(new KeyValue(1, getString(R.string.text_system_or_user_error)));

        KeyValueSpinner adapter = new KeyValueSpinner(this, items);

        //Load adapter to spinner
        spReason.setAdapter(adapter);

        //Select previous saved remark
        spReason.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (currentEvent != null && currentEvent.getClientData1() == 1 && EventBL.isEventDrivingAutomatic(currentEvent)) {
                        spReason.setSelection(1);
                    } else {
                        spReason.setSelection(0); //  None
                    }
                } catch (Exception e) {
                    Utils.SendErrorToFirebaseCrashlytics("EditLogActivity.fillReasonStatusSpinner: ", e.getMessage());
                    ApolloLogger.getInstance().e(EditLogActivity.TAG, "Exception", e);
                }
            }
        });
    }

    /**
     * fill the spinner with possible statuses
     */
    private void fillStatusSpinner() {
        // Base statuses in a fixed order; the spinner shows them in this order.
        statusList = new ArrayList<>();
        statusList.add("ON");
        statusList.add("OFF");
        statusList.add("SB");
        statusList.add("PS");
        statusList.add("YM");
        statusList.add("PU");
        statusList.add("D");

        // "ON-WT" is offered only for the asphalt, oversized, oilfield and Canadian oilfield rule
        // sets.
        if (Utils.isAsphalt(driver.getRuleSet()) || Utils.isOversized(driver.getRuleSet()) || Utils.isOilfield(driver.getRuleSet()) || Utils.isOilfieldCanada(driver.getRuleSet())) {
            statusList.add("ON-WT");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, statusList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusesSpinner.setAdapter(adapter);
    }

    /**
     * get a portion of a string
     *
     * @param input     String
     * @param delimiter String
     * @param index     Integer
     * @return String Portion
     */
    public static String getSafeSplitValue(String input, String delimiter, int index) {
        // Null or empty input gives "". The delimiter is used as a regular expression by
        // String.split, and each part is trimmed: ("A & B", "&", 1) gives "B", while index 2 or a
        // negative index gives "".
        if (input == null || input.isEmpty()) {
            return "";
        }

        String[] parts = input.split(delimiter);
        if (index >= 0 && index < parts.length) {
            return parts[index].trim();
        }

        return "";
    }

    /**
     * Prepare UI for adding a new event
     */
    private void initAddUI() {
        // The preceding event is looked up from the current time, not from the requested start
        // time.
        long before_timestamp = System.currentTimeMillis() / 1000;
        before = EventBL.GetBefore(driver.getHosDriverId(), before_timestamp);

        //configure UI
        endDateTimeLinearLayout.setVisibility(View.GONE);
        tvElapsedTime.setVisibility(View.GONE);
        elapsedTimeTitle.setVisibility(View.GONE);
        llDrivenMiles.setVisibility(View.GONE);
        llReasonStatus.setVisibility(View.GONE);

        this.fillStatusSpinner();

        this.createSearchAsset();

        //Calculate time to create Start Date and time
        startCalendar = Calendar.getInstance();
        startCalendar.setTimeZone(timeZone);

        // The caller's start time is in seconds; without it the start defaults to now in the
        // driver's time zone.
        if (startTimestampLogbook > 0) {
            startCalendar.setTimeInMillis(startTimestampLogbook * 1000);
        }

        //Add value to form
        tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
        tvStartTime.setText(timeFormatter.format(startCalendar.getTime()));
        // A new event's location starts from the current geolocation text.
        String gpsLocation = Utils.getGeoLocation();
        etLocation.setText(gpsLocation);

        // initAddUI only runs when currentEvent is null, so this takes the else branch: the
        // location stays editable and the search icon is shown.
        if (currentEvent != null && Utils.isLatLongAutomatic(currentEvent.getLatitude(), currentEvent.getLongitude())) {
            etLocation.setEnabled(false);
            ivSearchLocation.setVisibility(View.GONE);
        } else {
            etLocation.setEnabled(true);
            ivSearchLocation.setVisibility(View.VISIBLE);
        }

        // odometer is always read-only in new events
        tvOdometerLabel.setText(getString(R.string.manual_odometer));
        etOdometer.setEnabled(false);
        etOdometer.setTextColor(ContextCompat.getColor(this, R.color.statusBlueColor));
        // updateAsset runs before updateOdometer, which may replace a null before with a
        // placeholder; in the other order updateAsset would read that placeholder instead of
        // falling back to the vehicle profile.
        this.updateAsset();
        this.updateOdometer();
    }

    /**
     * Edit selected event
     */
    @SuppressLint("ResourceAsColor")
    private void initEditUI() {
        // Neighbours are found by the edited event's timestamp; editEvent and confirmUpdateEvent
        // rely on both.
        before = EventBL.GetBefore(driver.getHosDriverId(), currentEvent.getTimestamp());
        next = EventBL.GetAfter(driver.getHosDriverId(), currentEvent.getTimestamp());

        this.fillStatusSpinner();

        this.fillReasonStatusSpinner();

        this.createSearchAsset();

        // Selects the spinner entry matching the event's status, using the position from
        // statusList.
        statusesSpinner.setSelection(statusList.indexOf(EventBL.GetNewDutyStatus(currentEvent)));

        startCalendar = Calendar.getInstance();
        startCalendar.setTimeZone(timeZone);
        startCalendar.setTimeInMillis(currentEvent.getTimestamp() * 1000);
        tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
        tvStartTime.setText(timeFormatter.format(startCalendar.getTime()));
        etLocation.setText(currentEvent.getLocation());

        if (currentEvent != null && Utils.isLatLongAutomatic(currentEvent.getLatitude(), currentEvent.getLongitude())) {
            etLocation.setEnabled(false);
            ivSearchLocation.setVisibility(View.GONE);
        } else {
            etLocation.setEnabled(true);
            ivSearchLocation.setVisibility(View.VISIBLE);
        }

        // The odometer field is read-only here as well; ifManualEvent = true makes addEvent copy
        // the ECM data type and flag the odometer as manual.
        etOdometer.setEnabled(false);

        ifManualEvent = true;

        // Load odometer value
        if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
            double odometerValue = currentEvent.getVehicleMiles();

            if (driver != null && driver.getDistanceUnitCode() == 2) {
                odometerValue = Utils.ConvertMilesToKm(currentEvent.getVehicleMiles());
            }

            if (odometerValue > 0) {
                etOdometer.setText(String.valueOf(odometerValue));
            }
            tvOdometerLabel.setText(getString(R.string.manual_odometer));
        } else {
            etOdometer.setText(" ");
        }

        String reason = getString(R.string.text_system_or_user_error);

        String remark = currentEvent.getRemark();

        // The reason text is stripped from the shown remark; UpdateNewEventDrivingWithReason puts
        // it back from the spinner when saving, so it is not added twice.
        etTextAreaReason.setText(Utils.RemoveReasonFromRemark(remark, reason));

        boolean isEventDriving = currentEvent.getNewDriverStatus().equalsIgnoreCase("D");
        int eventOrigin = currentEvent.getEventOrigin();
        boolean isEventAutomaticallyRecorded = (eventOrigin == EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
        boolean isEventAssumedFromUnidentified = (eventOrigin == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());

        // Show "Reassign to unidentified driver" button for Canadian drivers with ASSUMED_FROM_UNIDENTIFIED_DRIVER events
        if (isEventAssumedFromUnidentified && Utils.isCanada(driver.getRuleSet())) {
            reassignToUnidentifiedButton.setVisibility(View.VISIBLE);
        } else {
            reassignToUnidentifiedButton.setVisibility(View.GONE);
        }

        // Driving events recorded automatically or assumed from an unidentified driver get their
        // status and start locked; the else branch re-enables only the start fields, so a spinner
        // disabled earlier stays disabled.
        if (isEventDriving && (isEventAutomaticallyRecorded || isEventAssumedFromUnidentified)) {
            ApolloLogger.getInstance().d(TAG, "Disabling Status dropdown and Start Date.");
            statusesSpinner.setEnabled(false);
            startDateRelativeLayout.setEnabled(false);
            startTimeRelativeLayout.setEnabled(false);
        } else {
            ApolloLogger.getInstance().d(TAG, "Enabling Status dropdown and Start Date.");
            startDateRelativeLayout.setEnabled(true);
            startTimeRelativeLayout.setEnabled(true);
        }

        boolean isAllFleetillaConfig = Utils.isAllFleetillaConfig();
        boolean isEventDrivingAutomatic = EventBL.isEventDrivingAutomatic(currentEvent);
        boolean isBeforeExemptionMode = EventBL.isEventBeforeExemptionMode(currentEvent);
        // These locks only disable; the later checks still run, and the flavor override below has
        // the final say.
        if (currentEvent != null && (isEventDrivingAutomatic || isAllFleetillaConfig || isBeforeExemptionMode)) {
            statusesSpinner.setEnabled(false);
            startDateRelativeLayout.setEnabled(false);
            startTimeRelativeLayout.setEnabled(false);
        }

        // Under the all-config setting, an edit directly after a driving event cannot move its
        // start.
        if (before != null) {
            String status = EventBL.GetNewDutyStatus(before);
            if ("D".equals(status) && isAllFleetillaConfig) {
                startDateRelativeLayout.setEnabled(false);
                startTimeRelativeLayout.setEnabled(false);
            }
        }

        // The full-permission flavor unlocks status and start again unless the event lies before
        // exemption mode; because it runs last, it overrides the locks above.
        if (Utils.isFlavorAllowToUseAllPermission() && !isBeforeExemptionMode) {
            statusesSpinner.setEnabled(true);
            startDateRelativeLayout.setEnabled(true);
            startTimeRelativeLayout.setEnabled(true);
        }

        //calculate time to create End Date and time
        endCalendar = Calendar.getInstance();
        if (next != null) {
            endCalendar.setTimeInMillis(next.getTimestamp() * 1000);
            tvEndDate.setText(dateFormatter.format(endCalendar.getTime()));
            tvEndTime.setText(timeFormatter.format(endCalendar.getTime()));

            // The status checked here is the edited event's; driven distance is taken from next
            // and shown only for D, PU or YM with a positive distance.
            String nextEventCurrentStatus = EventBL.GetNewDutyStatus(currentEvent);
            if (("D".equals(nextEventCurrentStatus) || "PU".equals(nextEventCurrentStatus) || "YM".equals(nextEventCurrentStatus)) && next.getDrivenMiles() > 0) {

                double driven_miles = next.getDrivenMiles();
                String driven_miles_label = getString(R.string.miles);

                if (driver != null && driver.getDistanceUnitCode() == 2) {
                    driven_miles_label = getString(R.string.kilometers);
                    driven_miles = Utils.ConvertMilesToKm(driven_miles);
                }


                // Shown as a whole number, e.g. 12.6 becomes 13.
                tvDrivenMiles.setText(String.valueOf(Math.round(driven_miles)));
                tvDrivenMilesLabel.setText(getString(R.string.driven_distance, driven_miles_label));
            } else {
                llDrivenMiles.setVisibility(View.GONE);
            }

            long startDate = currentEvent.getTimestamp();
            long endDate = next.getTimestamp();
            // Elapsed time runs from the event start to the next event's start.
            String elapsedTimeString = Utils.FormatDateToString(startDate, endDate, "h", "m");
            tvElapsedTime.setText(elapsedTimeString);
        } else {
            llDrivenMiles.setVisibility(View.GONE); //save space if no driving status
            tvEndDate.setText(dateFormatter.format(endCalendar.getTime()));
            tvEndTime.setText(timeFormatter.format(endCalendar.getTime()));

            long startDate = currentEvent.getTimestamp();
            // An event with no next event is measured up to now.
            long endDate = endCalendar.getTimeInMillis() / 1000;
            String elapsedTimeString = Utils.FormatDateToString(startDate, endDate, "h", "m");
            tvElapsedTime.setText(elapsedTimeString);
        }
        this.updateAsset();
    }

    /**
     * Bind events
     */
    private void initEvents() {
        // Called after initAddUI or initEditUI, because the picker handlers copy startCalendar.
        setStartDateEvent();
        setStartTimeEvent();
        setConfirmChangesEvent();
        setReassignToUnidentifiedEvent();
    }

    /**
     * Init UI
     */
    private void initUI() {
        // The status listener rewrites the remark: choosing "ON-WT" puts the waiting-time text in
        // front with a "," separator ("Loaded" becomes "<waiting>,Loaded"), and choosing any other
        // status removes it.
        statusesSpinner = (Spinner) findViewById(R.id.spStatus);
        statusesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String newStatus = String.valueOf(statusesSpinner.getSelectedItem());
                String waitingTimeText = getString(R.string.waiting_time);

                String remark = etTextAreaReason.getText().toString();

                if (newStatus.equals("ON-WT")) {
                    if (!remark.contains(waitingTimeText)) {
                        if (remark.length() > 0) {
                            remark = waitingTimeText + "," + remark;
                        } else {
                            remark = waitingTimeText;
                        }
                    }
                } else {
                    if (remark.contains(waitingTimeText)) {
                        remark = Utils.RemoveReasonFromRemark(remark, waitingTimeText);
                    }
                }

                etTextAreaReason.setText(remark);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        startDateRelativeLayout = (RelativeLayout) findViewById(R.id.rl_start_date);
        startTimeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_start_time);
        tvStartDate = (TextView) findViewById(R.id.tvPickStartDate);
        tvStartTime = (TextView) findViewById(R.id.tvPickStartTime);
        tvEndDate = (TextView) findViewById(R.id.tvPickEndDate);
        tvEndTime = (TextView) findViewById(R.id.tvPickEndTime);
        tvElapsedTime = (TextView) findViewById(R.id.tvTimeElapsed);
        tvOdometerLabel = (TextView) findViewById(R.id.tvOdometerLabel);
        etOdometer = (EditText) findViewById(R.id.etOdometer);
        // Starts as a single space; addEvent's checks do not treat that as empty.
        etOdometer.setText(" ");

        etDistanceUnit = (EditText) findViewById(R.id.etDistanceUnit);
        tvDrivenMiles = (TextView) findViewById(R.id.tvDrivenMiles2);
        tvDrivenMilesLabel = (TextView) findViewById(R.id.tvDrivenMilesLabel);
        llDrivenMiles = (LinearLayout) findViewById(R.id.llDrivenMiles);
        etLocation = (EditText) findViewById(R.id.etLocation);
        etTextAreaReason = (EditText) findViewById(R.id.etReasonTextArea);
        confirmChangesButton = (Button) findViewById(R.id.btConfirmChanges);
        reassignToUnidentifiedButton = (Button) findViewById(R.id.btReassignToUnidentified);
        endDateTimeLinearLayout = (LinearLayout) findViewById(R.id.llEndDateTime);
        elapsedTimeTitle = (TextView) findViewById(R.id.tv_time_elapsed_title);

        //Set odometer unit
        etDistanceUnit.setText(getString(driver != null && driver.getDistanceUnitCode() == 1 ? R.string.miles : R.string.kilometers));

        etTractorNumber = (EditText) findViewById(R.id.etTractorNumber);
        etTrailerNumbers = (EditText) findViewById(R.id.etTrailerNumbers);
        ivSearchTractor = (ImageView) findViewById(R.id.ivSearchTractor);
        ivSearchTrailers = (ImageView) findViewById(R.id.ivSearchTrailers);

        // Night mode drops the remark area's background colour.
        if (MySingleton.getInstance().isNightModeEnabled()) {
            etTextAreaReason.setBackgroundColor(Color.TRANSPARENT);
        }

        ivSearchLocation = (ImageView) findViewById(R.id.ivSearchLocation);
        // Opens the location search behind a cancelable loading dialog; the answer comes back
        // through OnLocationSelected or CancelLocationSelected, which hide it.
        ivSearchLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApolloLogger.getInstance().d(TAG, "ivSearchLocation::onClick");
                etLocation.clearFocus();
                AlertDialogsUtils.ShowLoadingDialog(EditLogActivity.this, getString(R.string.text_loading_geolocations), true);
                Utils.ShowLocationAlert(getString(R.string.text_hin_search_location), "", 0, 0, EditLogActivity.this.driver, EditLogActivity.this, EditLogActivity.this);
            }
        });
    }

    /**
     * Undoes an assumption: disables the edited event, reactivates the unidentified-driver event
     * it points to, queues that event for transfer and recalculates the logs. A missing referenced
     * event or any exception hides the loading dialog and shows a failure message with nothing
     * changed beyond what ran before the error.
     */
    private void reassignEventToUnidentified() {
        try {
            AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.updating_logs), false);

            // Get the event in UNIDENTIFIED_DRIVER status using its reference ID
            Event unidentifiedEvent = EventBL.GetEventByHosEventId(currentEvent.getHosEventReferenceId());
            if (unidentifiedEvent != null) {
                // Disable the current event
                EventBL.disableEvent(currentEvent);

                // Reactivate the unidentified event
                unidentifiedEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                EventBL.UpdateEvent(unidentifiedEvent);

                // Add to transfer queue
                EventBL.AddEventToTransfer(unidentifiedEvent, Core.TransferMotive.ADD_EVENT.ordinal());

                // Trigger adjuster task to recalculate logs
                long cycleStartTimestamp = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet());
                AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
                // A separate listener so success shows a confirmation toast, and a failure keeps
                // this screen open instead of closing it the way onAdjusterTaskFailed does.
                adjusterTaskController.setListener(new IDelegateAdjusterTaskControlExtended() {
                    @Override
                    public void onAdjustedTask() {
                        AlertDialogsUtils.HideLoadingDialog(EditLogActivity.this);
                        Toast.makeText(EditLogActivity.this, getString(R.string.reassign_to_unidentified_success), Toast.LENGTH_SHORT).show();
                        Intent result = getIntent();
                        result.putExtra("Recertification", true);
                        setResult(RESULT_OK, result);
                        finish();
                    }

                    @Override
                    public void onAdjusterTaskFailed(String errorMessage) {
                        AlertDialogsUtils.HideLoadingDialog(EditLogActivity.this);
                        String errMsg = errorMessage == null ? getString(R.string.failure) : errorMessage;
                        Toast.makeText(EditLogActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
                adjusterTaskController.execute(new AdjusterTaskParams(driver, cycleStartTimestamp));
            } else {
                AlertDialogsUtils.HideLoadingDialog(this);
                Toast.makeText(this, getString(R.string.failure), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            AlertDialogsUtils.HideLoadingDialog(this);
            Utils.SendErrorToFirebaseCrashlytics("EditLogActivity.reassignEventToUnidentified: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "reassignEventToUnidentified", e);
            Toast.makeText(this, getString(R.string.failure), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bind confirm changes event
     */
    private void setConfirmChangesEvent() {
        confirmChangesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves whether this is an edit as the text "true" or "false" before routing to
                // addEvent or editEvent.
                if (currentEvent == null) {
                    Utils.SaveKey("isEventEdit", "false");
                    addEvent();
                } else {
                    Utils.SaveKey("isEventEdit", "true");
                    editEvent();
                }
            }
        });
    }

    /**
     * Bind reassign to unidentified event
     */
    private void setReassignToUnidentifiedEvent() {
        reassignToUnidentifiedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReassignToUnidentifiedConfirmation();
            }
        });
    }

    /**
     * Bind start date event
     */
    private void setStartDateEvent() {
        startDateRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker works on a copy of startCalendar, so cancelling leaves the start
                // unchanged; the chosen date arrives in eventDatePicked.
                CustomDatePicker datePicker = new CustomDatePicker();
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(startCalendar.getTimeInMillis());
                c.setTimeZone(timeZone);
                datePicker.initValues(c);
                datePicker.setObserver(EditLogActivity.this);
                datePicker.show(getSupportFragmentManager(), "datePicker");
            }
        });
    }

    /**
     * Bind start time event
     */
    private void setStartTimeEvent() {
        startTimeRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same copy-and-observe pattern as the date picker; the choice arrives in
                // eventTimePicked.
                CustomTimePicker timePicker = new CustomTimePicker();
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(startCalendar.getTimeInMillis());
                c.setTimeZone(timeZone);
                timePicker.initValues(c);
                timePicker.setObserver(EditLogActivity.this);
                timePicker.show(getSupportFragmentManager(), "timePicker");
            }
        });
    }

    /**
     * Show dialog for reassign to unidentified driver
     */
    private void showReassignToUnidentifiedConfirmation() {
        // Not cancelable; only OK starts reassignEventToUnidentified.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.reassign_to_unidentified_title));
        builder.setMessage(getString(R.string.reassign_to_unidentified_message));
        builder.setCancelable(false);
        builder.setPositiveButton(
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        reassignEventToUnidentified();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        WindowInsetsHelper.configureDialogWindow(alert.getWindow());
        alert.show();
    }

    /**
     * Fills the tractor and trailer fields from the first available source: the edited event, then
     * the event before the start, then the vehicle profile. Events keep one trailer in the first
     * field and up to two more in the second field, joined by "&"; the vehicle profile has three
     * separate fields and also supplies VINs.
     */
    private void updateAsset() {
        Asset mTrailer1 = null;
        Asset mTrailer2 = null;
        Asset mTrailer3 = null;

        if (currentEvent != null) {
            tractorSelected = AssetBL.GetAssetsById(currentEvent.getHosAssetId());

            // if exists trailer then assign
            if ((currentEvent.getTrailerNumber() != null) && !currentEvent.getTrailerNumber().isEmpty()) {
                mTrailer1 = new Asset();
                mTrailer1.setNumber(currentEvent.getTrailerNumber());
                mTrailer1.setPlate(currentEvent.getTrailerPlate());
                mTrailer1.setHosHomeBaseId(currentEvent.getHOSHomeBaseId());
            }

            // "T2 & T3" becomes trailer 2 "T2" and trailer 3 "T3", with the plates split at the
            // same positions; without "&" the whole value is trailer 2.
            if ((currentEvent.getTrailer2Number() != null) && !currentEvent.getTrailer2Number().isEmpty()) {
                mTrailer2 = new Asset();

                // if exists more trailers
                if (!currentEvent.getTrailer2Number().contains("&")) {
                    mTrailer2.setNumber(currentEvent.getTrailer2Number().trim());
                    mTrailer2.setPlate(getSafeSplitValue(currentEvent.getTrailer2Plate(), "&", 0));
                    mTrailer2.setHosHomeBaseId(currentEvent.getHOSHomeBaseId());
                } else {
                    mTrailer2.setNumber(getSafeSplitValue(currentEvent.getTrailer2Number(), "&", 0));
                    mTrailer2.setPlate(getSafeSplitValue(currentEvent.getTrailer2Plate(), "&", 0));
                    mTrailer2.setHosHomeBaseId(currentEvent.getHOSHomeBaseId());

                    mTrailer3 = new Asset();
                    mTrailer3.setNumber(getSafeSplitValue(currentEvent.getTrailer2Number(), "&", 1));
                    mTrailer3.setPlate(getSafeSplitValue(currentEvent.getTrailer2Plate(), "&", 1));
                    mTrailer3.setHosHomeBaseId(currentEvent.getHOSHomeBaseId());
                }
            }
            // hide or show vin button
            if (Utils.isCanada(currentEvent.getHosRuleSetId())) {
                if (!((currentEvent.getTractorVin() != null) && !currentEvent.getTractorVin().isEmpty() && !currentEvent.getTractorVin().startsWith("-"))) {
                    ivSearchTractor.setVisibility(View.VISIBLE);
                } else {
                    ivSearchTractor.setVisibility(View.GONE);
                }
            }
        } else if (before != null) {
            tractorSelected = AssetBL.GetAssetsById(before.getHosAssetId());

            // if exists trailer then assign
            if ((before.getTrailerNumber() != null) && !before.getTrailerNumber().isEmpty()) {
                mTrailer1 = new Asset();
                mTrailer1.setNumber(before.getTrailerNumber());
                mTrailer1.setPlate(before.getTrailerPlate());
                mTrailer1.setHosHomeBaseId(before.getHOSHomeBaseId());
            }

            if ((before.getTrailer2Number() != null) && !before.getTrailer2Number().isEmpty()) {
                mTrailer2 = new Asset();

                // if exists more trailers
                if (!before.getTrailer2Number().contains("&")) {
                    mTrailer2.setNumber(before.getTrailer2Number().trim());
                    mTrailer2.setPlate(getSafeSplitValue(before.getTrailer2Plate(), "&", 0));
                    mTrailer2.setHosHomeBaseId(before.getHOSHomeBaseId());
                } else {
                    mTrailer2.setNumber(getSafeSplitValue(before.getTrailer2Number(), "&", 0));
                    mTrailer2.setPlate(getSafeSplitValue(before.getTrailer2Plate(), "&", 0));
                    mTrailer2.setHosHomeBaseId(before.getHOSHomeBaseId());

                    mTrailer3 = new Asset();
                    mTrailer3.setNumber(getSafeSplitValue(before.getTrailer2Number(), "&", 1));
                    mTrailer3.setPlate(getSafeSplitValue(before.getTrailer2Plate(), "&", 1));
                    mTrailer3.setHosHomeBaseId(before.getHOSHomeBaseId());
                }
            }
        } else {
            // Without a current or preceding event, the vehicle profile supplies the defaults.
            tractorSelected = AssetBL.GetAssetsById(vehicleProfile.getHosAssetId());

            if ((vehicleProfile.getTrailerNumber() != null) && !vehicleProfile.getTrailerNumber().isEmpty()) {
                mTrailer1 = new Asset();
                mTrailer1.setNumber(vehicleProfile.getTrailerNumber());
                mTrailer1.setVin(vehicleProfile.getTrailerVin());
                mTrailer1.setPlate(vehicleProfile.getTrailerLicensePlate());
                mTrailer1.setHosHomeBaseId(vehicleProfile.getHosHomeBaseId());
            }

            if ((vehicleProfile.getTrailerNumber2() != null) && !vehicleProfile.getTrailerNumber2().isEmpty()) {
                mTrailer2 = new Asset();
                mTrailer2.setNumber(vehicleProfile.getTrailerNumber2());
                mTrailer2.setVin(vehicleProfile.getTrailerVin2());
                mTrailer2.setPlate(vehicleProfile.getTrailerLicensePlate2());
                mTrailer2.setHosHomeBaseId(vehicleProfile.getHosHomeBaseId());
            }

            if ((vehicleProfile.getTrailerNumber3() != null) && !vehicleProfile.getTrailerNumber3().isEmpty()) {
                mTrailer3 = new Asset();
                mTrailer3.setNumber(vehicleProfile.getTrailerNumber3());
                mTrailer3.setVin(vehicleProfile.getTrailerVin3());
                mTrailer3.setPlate(vehicleProfile.getTrailerLicensePlate3());
                mTrailer3.setHosHomeBaseId(vehicleProfile.getHosHomeBaseId());
            }
        }

        if (tractorSelected != null) {
            etTractorNumber.setText(tractorSelected.getNumber());
        } else {
            etTractorNumber.setText("");
        }

        // Resolves the collected trailers to stored assets for saving; the text below shows their
        // numbers joined by " & ", e.g. "T1 & T2 & T3".
        GetTrailersByFields(mTrailer1, mTrailer2, mTrailer3);

        String trailerText = "";
        trailerText += ((mTrailer1 != null) && !mTrailer1.getNumber().isEmpty() ? mTrailer1.getNumber() : "");
        trailerText += ((mTrailer2 != null) && !mTrailer2.getNumber().isEmpty() ? " & " + mTrailer2.getNumber() : "");
        trailerText += ((mTrailer3 != null) && !mTrailer3.getNumber().isEmpty() ? " & " + mTrailer3.getNumber() : "");
        etTrailerNumbers.setText(trailerText);
    }

    /**
     * Update an event
     *
     * @param event Event
     */
    private void updateEvent(final Event event) {
        // Confirmation is asked only when the date changed and either the edited event or the one
        // before it is driving; for example an ON event after a D event with a new start shows the
        // dialog.
        final String newStatus = EventBL.GetNewDutyStatus(currentEvent);

        if (!("D".equals(newStatus) || "D".equals(EventBL.GetNewDutyStatus(before))) || !isDateUpdated) {
            confirmUpdateEvent(event);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditLogActivity.this);
            builder.setTitle(getString(R.string.edit_driving_title));
            builder.setMessage(getString(R.string.edit_driving_message));
            builder.setCancelable(false);
            builder.setPositiveButton(
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            confirmUpdateEvent(event);
                        }
                    });

            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            WindowInsetsHelper.configureDialogWindow(alert.getWindow());
            alert.show();
        }
    }

    /**
     * Update Odometer
     */
    @SuppressLint("ResourceAsColor")
    private void updateOdometer() {
        try {
            // With no preceding event a placeholder OFF event is used and kept in before, so later
            // calls that read before see it.
            if (before == null) {
                before = new Event();
                before.setNewDriverStatus("OFF");
            }

            //Calculate odometer from the events after a driving event
            double odometerTwo = 0;

            if (before != null) {
                ifManualEvent = true;
                String newStatus = before.getNewDriverStatus();

                // Only after a driving event: among events between it and the start for the same
                // tractor, the last one's miles are used if positive and above the driving
                // event's. For example, 1000 before and 1042 last gives 1042, while 990 gives 0.
                if ("D".equalsIgnoreCase(newStatus)) {
                    List<Event> intermediateEvents = EventBL.GetIntermediateEventsByTimestampsAndTractor(driver.getHosDriverId(), before.getTimestamp(), startCalendar.getTimeInMillis() / 1000, before.getTractorNumber(), before.getTractorVin());

                    // Get last odometer value if event has odometer
                    if (intermediateEvents != null && intermediateEvents.size() > 0) {
                        if ((intermediateEvents.get(intermediateEvents.size() - 1).getVehicleMiles() > before.getVehicleMiles()) && (intermediateEvents.get(intermediateEvents.size() - 1).getVehicleMiles() > 0)) {
                            odometerTwo = intermediateEvents.get(intermediateEvents.size() - 1).getVehicleMiles();
                        } else {
                            odometerTwo = 0;
                        }
                    }
                }
            }

            tvOdometerLabel.setText(getString(R.string.manual_odometer));
            etOdometer.setTextColor(ContextCompat.getColor(this, R.color.statusBlueColor));
            // The field stays read-only; the value is shown only while a vehicle device is
            // connected, converted for unit code 2 and left blank at 0.
            etOdometer.setEnabled(false); // always disabled

            // Get Odometer Data from Vehicle Connection Device
            if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
                if (driver != null && driver.getDistanceUnitCode() == 2) {
                    odometerTwo = Utils.ConvertMilesToKm(odometerTwo);
                }

                if (odometerTwo > 0) {
                    etOdometer.setText(String.valueOf(odometerTwo));
                }
            } else {
                etOdometer.setText(" ");
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EditLogActivity.updateOdometer: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Update driving time elapsed
     */
    private void updateTimeElapsed() {
        try {
            // The visibility check keeps this from reading endCalendar in add mode, where the view
            // is hidden and endCalendar is never set.
            if (tvElapsedTime != null && tvElapsedTime.getVisibility() == View.VISIBLE) {
                long startDate = startCalendar.getTimeInMillis() / 1000;
                long endDate = endCalendar.getTimeInMillis() / 1000;
                String elapsedTimeString = Utils.FormatDateToString(startDate, endDate, "h ", "m");
                tvElapsedTime.setText(elapsedTimeString);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EditLogActivity.updateTimeElapsed: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Validate event by before or current status
     */
    private boolean validateEvent(long startDateTimestamp) {
        // Returns false after showing a message for the first rule that fails; an exception is
        // reported and logged, and the method then returns true.
        try {
            //validate current status
            Event beforeEvent = before != null ? before : EventBL.GetBefore(driver.getHosDriverId(), startDateTimestamp);

            if (beforeEvent != null) {

                boolean isEventDriving = EventBL.isEventDrivingAutomatic(beforeEvent);

                // After an automatic driving event, the start may not fall before the event that
                // follows it: with driving at 1000 and the following event at 1600, a start of
                // 1500 is rejected and 1700 passes.
                if (isEventDriving) { // if current status is DRIVING
                    //get the event after the driving event
                    Header afterEvent = EventBL.GetAfterWithOutStatus(driver.getHosDriverId(), beforeEvent.getTimestamp());
                    if (afterEvent != null) {
                        if (afterEvent.getTimestamp() > startDateTimestamp) {
                            Toast.makeText(this, getString(R.string.error_driving_time_altered), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
            }

            if (currentEvent != null) {
                //if current event is on automatic driving, it cannot change date (it can be lower only, not greater)
                if (EventBL.isEventDrivingAutomatic(currentEvent)) {
                    if (currentEvent.getTimestamp() < startDateTimestamp) {
                        Toast.makeText(this, getString(R.string.error_driving_time_altered), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }

            //validate next event
            Event next = EventBL.GetAfter(driver.getHosDriverId(), startDateTimestamp);
            if (next == null) { //if next event doesn't exist
                long today_timestamp = System.currentTimeMillis() / 1000; //timestamp in seconds
                // 14 days is 1,209,600 seconds; when nothing follows the start, a start older than
                // that is rejected, e.g. 15 days ago.
                long timeToAdd = 14 * 86400; //timestamp in seconds
                boolean isWithinDateRange = (today_timestamp - startDateTimestamp) <= timeToAdd; //start date is valid
                if (!isWithinDateRange) { //not allowed to add events more than 14 days older than the current date
                    Toast.makeText(this, getString(R.string.error_valid_not_create_event), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            // Validation on new time event edition
            boolean isDateValidExemptionMode = EventBL.ValidateEventInsideExemptionMode(driver, startDateTimestamp);

            if (isDateValidExemptionMode) {
                Toast.makeText(this, getString(R.string.error_date_inside_exemption_mode), Toast.LENGTH_SHORT).show();
                return false;
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EditLogActivity.validateEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

        return true;
    }

    @Override
    public void CancelLocationSelected() {
        try {
            AlertDialogsUtils.HideLoadingDialog(this);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EditLogActivity.CancelLocationSelected: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    @Override
    public void OnLocationSelected(GeoLocation result) {
        // The loading dialog is hidden first; a null result leaves the location text as it was.
        AlertDialogsUtils.HideLoadingDialog(this);

        if (result != null && this.etLocation != null) {
            this.etLocation.setText(result.GetDescription());
        }
    }

    public void StartSelectTractorActivity() {
        // Passes the current tractor and waits for request code 201; onActivityResult accepts
        // result code 301, or 300 with this action.
        Intent intent = new Intent(this, SelectTractorActivity.class);
        intent.setAction("action_select_tractor");
        Bundle bundle = new Bundle();
        bundle.putSerializable("tractor_selected", tractorSelected);
        intent.putExtras(bundle);
        Utils.hideKeyboard(this);
        this.startActivityForResult(intent, 201);
    }

    public void StartSelectTrailerActivity() {
        // Preselects the current trailers: from the edited event they are looked up by number
        // alone with home base 0, otherwise by the vehicle profile's full fields; lookups that
        // return null are skipped.
        trailersSelected = new ArrayList<>();
        if (currentEvent != null) {
            if (currentEvent.getTrailerNumber() != null && !currentEvent.getTrailerNumber().isEmpty()) {
                Asset trailer1 = AssetBL.GetAssetsByFields(0, currentEvent.getTrailerNumber(), null, null, null);
                if (trailer1 != null) {
                    trailersSelected.add(trailer1);
                }
            }
            if (currentEvent.getTrailer2Number() != null && !currentEvent.getTrailer2Number().isEmpty()) {
                String[] trailers = currentEvent.getTrailer2Number().split("&");
                if (trailers.length > 0) {
                    Asset trailer2 = AssetBL.GetAssetsByFields(0, trailers[0].trim(), null, null, null);
                    if (trailer2 != null) {
                        trailersSelected.add(trailer2);
                    }
                    if (trailers.length > 1) {
                        Asset trailer3 = AssetBL.GetAssetsByFields(0, trailers[1].trim(), null, null, null);
                        if (trailer3 != null) {
                            trailersSelected.add(trailer3);
                        }
                    }
                }
            }
        } else {
            Asset trailer1 = AssetBL.GetAssetsByFields(this.vehicleProfile.getHosHomeBaseId(), this.vehicleProfile.getTrailerNumber(), this.vehicleProfile.getTrailerVin(), this.vehicleProfile.getTrailerLicensePlate(), this.vehicleProfile.getTrailerRegistration());
            if (trailer1 != null) {
                trailersSelected.add(trailer1);
            }
            Asset trailer2 = AssetBL.GetAssetsByFields(this.vehicleProfile.getHosHomeBaseId(), this.vehicleProfile.getTrailerNumber2(), this.vehicleProfile.getTrailerVin2(), this.vehicleProfile.getTrailerLicensePlate2(), this.vehicleProfile.getTrailerRegistration2());
            if (trailer2 != null) {
                trailersSelected.add(trailer2);
            }
            Asset trailer3 = AssetBL.GetAssetsByFields(this.vehicleProfile.getHosHomeBaseId(), this.vehicleProfile.getTrailerNumber3(), this.vehicleProfile.getTrailerVin3(), this.vehicleProfile.getTrailerLicensePlate3(), this.vehicleProfile.getTrailerRegistration3());
            if (trailer3 != null) {
                trailersSelected.add(trailer3);
            }
        }
        Intent intent = new Intent(this, SelectTrailerActivity.class);
        intent.setAction("action_select_trailer");
        Bundle bundle = new Bundle();
        bundle.putSerializable("trailer_selected", (Serializable) trailersSelected);
        intent.putExtras(bundle);
        Utils.hideKeyboard(this);
        this.startActivityForResult(intent, 202);
    }

    /**
     * on date picked
     *
     * @param year       int
     * @param month      int
     * @param dayOfMonth int
     */
    @Override
    public void eventDatePicked(DatePicker view, int year, int month, int dayOfMonth, String mTag) {
        // The candidate keeps the current hour and minute and is validated before startCalendar
        // changes; a rejected date leaves the form as it was.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(timeZone);
        c.set(year, month, dayOfMonth);
        c.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));

        if (validateEvent(c.getTimeInMillis() / 1000)) {
            startCalendar.set(year, month, dayOfMonth);
            tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
            this.updateTimeElapsed();
            // The preceding event and the assets are refreshed for the new start; the odometer is
            // recalculated only for new events.
            before = EventBL.GetBefore(driver.getHosDriverId(), startCalendar.getTimeInMillis() / 1000);
            this.updateAsset();
            if (currentEvent == null) {
                this.updateOdometer();
            }
        }
    }

    /**
     * on time picked
     *
     * @param hourOfDay int
     * @param minute    int
     */
    @Override
    public void eventTimePicked(TimePicker view, int hourOfDay, int minute, String mTag) {
        // Same flow as eventDatePicked: the candidate keeps the current date, and startCalendar
        // changes only after validateEvent passes.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(timeZone);
        c.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE));
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);

        if (validateEvent(c.getTimeInMillis() / 1000)) {
            startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startCalendar.set(Calendar.MINUTE, minute);
            tvStartTime.setText(timeFormatter.format(startCalendar.getTime()));
            this.updateTimeElapsed();
            before = EventBL.GetBefore(driver.getHosDriverId(), startCalendar.getTimeInMillis() / 1000);
            this.updateAsset();
            if (currentEvent == null) {
                this.updateOdometer();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A picked tractor gets its VIN rewritten with a leading "-" and any other dashes
            // removed, so "AB-12" becomes "-AB12".
            if (requestCode == 201 && resultCode == 301) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        tractorSelected = BundleHelper.getSerializable(bundle, "tractor_selected", Asset.class);
                        if (tractorSelected != null) {
                            tractorSelected.setVin("-" + tractorSelected.getVin().replace("-", ""));
                            etTractorNumber.setText(tractorSelected.getNumber());
                        }
                    }
                }
            } else if (requestCode == 202 && resultCode == 302) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        List<Asset> tempList = BundleHelper.getSerializableArrayList(bundle, "trailer_selected");
                        if (tempList != null) {
                            trailersSelected = new ArrayList<>();
                            trailersSelected.addAll(tempList);
                            etTrailerNumbers.setText(Utils.formatTrailerNumbers(trailersSelected));
                        }

                        // Actualizar la lista de remolques seleccionados
                        if (tempList != null) {
                            trailersSelected = new ArrayList<>();
                            trailersSelected.addAll(tempList);
                        }

                        // Update trailerText with all selected trailers
                        String trailerText = (trailersSelected.size() > 0 && trailersSelected.get(0) != null ? trailersSelected.get(0).getNumber() : "");
                        trailerText += (trailersSelected.size() > 1 && trailersSelected.get(1) != null ? " & " + trailersSelected.get(1).getNumber() : "");
                        trailerText += (trailersSelected.size() > 2 && trailersSelected.get(2) != null ? " & " + trailersSelected.get(2).getNumber() : "");

                        etTrailerNumbers.setText(trailerText);
                    }
                }
            } else if (resultCode == 300 && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (data.getAction() != null && data.getAction().equals("action_select_tractor")) {
                        tractorSelected = BundleHelper.getSerializable(bundle, "tractor_selected", Asset.class);

                        if (tractorSelected != null) {
                            tractorSelected.setVin("-" + tractorSelected.getVin().replace("-", ""));
                            etTractorNumber.setText(tractorSelected.getNumber());
                        }
                    } else if (data.getAction() != null && data.getAction().equals("action_select_trailer")) {
                        List<Asset> tempList = BundleHelper.getSerializableArrayList(bundle, "trailer_selected");

                        if (tempList != null) {
                            trailersSelected = new ArrayList<>();
                            trailersSelected.addAll(tempList);

                            etTrailerNumbers.setText(Utils.formatTrailerNumbers(trailersSelected));
                        }
                    }
                }
            }
            // Hides the loading dialog shown by createSearchAsset for every result, including
            // cancelled selections.
            AlertDialogsUtils.HideLoadingDialog(this);
        } catch (Exception e) {
            String message = Objects.toString(e.getMessage(), "");
            Objects.requireNonNull(message);
            Utils.SendErrorToFirebaseCrashlytics("EditLogActivity.onActivityResult: ", message);
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Hide loading and return to the caller on success adjust task
     */
    @Override
    public void onAdjustedTask() {
        // Setting the result and finishing are posted to the UI thread; the caller receives
        // "Recertification" set to true.
        AlertDialogsUtils.HideLoadingDialog(this);
        final Activity activity = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent result = getIntent();
                result.putExtra("Recertification", true);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * Show alert on error and hide loading on error on adjust task
     *
     * @param message String
     */
    @Override
    public void onAdjusterTaskFailed(String message) {
        // Shows a non-cancelable message, using the failure text when none is given; OK closes the
        // screen without setting a result.
        AlertDialogsUtils.HideLoadingDialog(this);
        String errMessage = (message == null) ? getString(R.string.failure) : message;
        DialogHandler.showMessage(this, getString(R.string.error), errMessage, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }, null);
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void onCreate(Bundle savedInstanceState) {
        //set theme
        Utils.setViewAppTheme(this, R.style.AppTheme, R.style.AppThemeDayNight);

        // The theme has to be set before super.onCreate and setContentView for it to apply to the
        // layout.
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        MySingleton.getInstance().setFlagStartActivity(Boolean.TRUE);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        setContentView(R.layout.activity_edit_log);
        this.setTitle(getString(R.string.edit_log_title));

        //set layout as system fit
        ScrollView scrollView = findViewById(R.id.scroll_view_edit_log_activity);
        // Pads the scroll view by the system bar and cutout insets so the form is not drawn under
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(scrollView, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        //Get reference to vehicle profile for getting default tractor and trailers
        this.vehicleProfile = MySingleton.getInstance().getVehicleProfile();

        //Get driver reference and check if he is still active
        this.driver = MySingleton.getInstance().getActiveDriver();
        // With no active driver, checkLogout has already sent the user to login, so setup stops
        // here.
        this.checkLogout();
        if (this.driver == null) {
            return;
        }
        // Everything shown or parsed on this screen uses the driver's time zone.
        this.timeZone = TimeZone.getTimeZone(this.driver.TimeZone());

        // initUI runs after the driver is loaded because it reads the driver's distance unit.
        this.initUI();

        //If event was tapped, edit it, otherwise, create a new one
        if ((getIntent().getExtras() != null) && (getIntent().hasExtra("startTimeStamp"))) {
            startTimestampLogbook = getIntent().getExtras().getLong("startTimeStamp");
        }

        if ((getIntent().getExtras() != null) && (getIntent().hasExtra("endTimeStamp"))) {
            endTimestampLogbook = getIntent().getExtras().getLong("endTimeStamp");
        }

        if ((getIntent().getExtras() != null) && (getIntent().hasExtra("event"))) {
            currentEvent = (Event) getIntent().getExtras().getSerializable("event");
        }

        // The formatters must exist before initAddUI or initEditUI write the start date and time.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatter.setTimeZone(this.timeZone);

        timeFormatter = new SimpleDateFormat("HH:mm");
        timeFormatter.setTimeZone(this.timeZone);

        // The reason views are looked up here, before initEditUI and initAddUI use them.
        this.spReason = findViewById(R.id.spReason);
        this.llReasonStatus = findViewById(R.id.llReasonStatus);

        if (currentEvent != null) {
            initEditUI();
        } else {
            initAddUI();
        }

        // Handlers are bound last, once startCalendar and the rest of the form state exist.
        initEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the start-activity flag that onCreate and onPause set.
        MySingleton.getInstance().setFlagStartActivity(Boolean.FALSE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing sets the start-activity flag again and records this screen as the foreground
        // activity.
        MySingleton.getInstance().setFlagStartActivity(Boolean.TRUE);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops the floating view service whenever this screen comes to the front.
        stopService(new Intent(this, FloatingSmallViewService.class));
    }
}

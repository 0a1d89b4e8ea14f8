/*
 * Lets a driver add a duty-status event at a chosen time, or edit an existing one, with its start
 * time, status, location, odometer, remark, reason, tractor and trailers. onCreate resolves the
 * active driver first. Init then reads the intent extras and looks up the neighbouring events,
 * LoadingUI binds the views, and LoadingEvent fills them and wires every listener, so that order
 * must hold. Saving runs the field checks and then calls addEvent directly, or editEvent, which
 * first computes which fields changed and then calls addEvent. addEvent validates the built event
 * and hands it to createEvent or updateEvent, whose confirm step stores it and starts an adjuster
 * task; onAdjustedTask then returns RESULT_OK and closes the screen.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import apollo.hos.utils.BundleHelper;

import bussinessLogic.AssetBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.GeoLocationBL;
import bussinessLogic.controllers.EditLogController;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IUpdateLocationSelected;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventOrigin;
import modelClasses.event.Header;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;

import services.ApolloLogger;

import tasks.AdjusterTaskController;

import utils.ActivityTransitionHelper;
import utils.Core;
import utils.KeyValue;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

public class VsAddEditStatusActivity extends AppCompatActivity implements IUpdateLocationSelected, IDelegateAdjusterTaskControl {

    private static final String TAG = "VsAddEditStatusActivity";
    /**
     * Change flags shared by editEvent, addEvent and confirmUpdateEvent. editEvent sets them, and
     * confirmUpdateEvent uses the status, date and reason changes to decide whether the adjuster
     * task must run.
     */
    private static boolean isStatusUpdated, isDateUpdated, isLocationUpdated;

    private TextInputLayout tilStartTime, tilEndTime, tilLocation, tilOdometer, tilDistanceUnit, tilReason, tilRemark, tilTractorNumber, tilTrailerNumbers;
    private AutoCompleteTextView actvReason;
    private MaterialTextView mtvDuration;
    private MaterialButton mbCancel, mbSave;
    private LinearLayoutCompat llOffDuty, llOnDuty, llSleeper, llDriving, llPersonalUse, llYardMoves;

    /**
     * Current vehicle profile. In add mode it supplies the default tractor and trailers when there
     * is no previous event.
     */
    private VehicleProfile vehicleProfile;
    private Driver activeDriver;
    /**
     * The driver's time zone. The formatter, the picker calendar and the start-time calendar all
     * use it, so shown times follow the driver's zone rather than the device's.
     */
    private TimeZone timeZone;
    /**
     * Shows start and end times with weekday, date and a 12-hour clock with seconds. Init sets its
     * zone before any formatting happens.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EE, MMM dd, yyyy hh:mm:ss a", new Locale(LocaleManager.getLanguage()));
    /**
     * Start of the new event in epoch milliseconds, taken from the EVENT_DATE extra, or 0 when the
     * extra is absent. It is used only in add mode.
     */
    private long eventDate;
    /**
     * The event being edited, or null in add mode. Null versus non-null picks the add or edit
     * branch throughout the screen.
     */
    private Event currentEvent;
    /**
     * The events just before and just after this one in the driver's log. They are looked up again
     * when the start time changes, and both validation and the date checks in editEvent depend on
     * them.
     */
    private Event before, next;
    /**
     * Trailers chosen for the event. The field text shows at most three of them; the list is built
     * in add mode or returned by the trailer picker.
     */
    private List<Asset> trailersSelected;
    private Asset tractorSelected;
    /**
     * Duty status code: OFF, ON, SB, D, PU or YM. It is set by the status tiles or copied from the
     * edited event.
     */
    private String status;
    /**
     * Start and end of the event as Dates. The end is the next event's start or, when there is
     * none, the moment it was computed. Both the duration text and the end-after-start check use
     * these two values.
     */
    private Date startTimeSelected, endTimeSelected;
    /**
     * Reason picked in the drop-down. Only fillReasonStatusSpinner sets it, and that method runs
     * only in edit mode.
     */
    private KeyValue itemReason;
    /**
     * Per-field change flags that editEvent computes for the current save.
     */
    private boolean isRemarkUpdated, isReasonChange, isOdometerUpdated,
            areTrailersUpdated, isTractorUpdated, didChangeLocationOnly, isOriginalEventAssumedFromUnidentified;
    /**
     * The dialog last shown by ShowLoadingDialog; HideLoadingDialog dismisses it.
     */
    private AlertDialog loadingDialog;
    /**
     * True when the edited event was assumed from an unidentified driver and only its location
     * changed. addEvent then keeps that origin on the replacement event.
     */
    private boolean shouldKeepEventSourceAsOriginal = false;
    /**
     * Tractor picker result. The returned asset's VIN has its dashes removed and a single dash put
     * in front, so AB-12 becomes -AB12. LoadingEvent treats a VIN starting with a dash as one that
     * keeps the tractor picker icon for Canadian rule sets. Only the number is shown in the field.
     */
    ActivityResultLauncher<Intent> manageVehiclesActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    tractorSelected = data != null ?
                            BundleHelper.getSerializableExtra(data, "tractor_selected", Asset.class) :
                            null;
                    if(tractorSelected != null) {
                        tractorSelected.setVin("-" + tractorSelected.getVin().replace("-", ""));

                        Objects.requireNonNull(tilTractorNumber.getEditText()).setText(tractorSelected.getNumber());
                    }
                }
                result.getResultCode();
            });
    /**
     * Trailer picker result. The returned list replaces trailersSelected with a new copy, and the
     * field shows the first three numbers joined by " & ", so T1, T2 and T3 give "T1 & T2 & T3".
     * If no list comes back, the previous selection stays.
     */
    ActivityResultLauncher<Intent> manageTrailersActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    ArrayList<Asset> trailersSelectedList;
                    if (data != null) {
                        trailersSelectedList = BundleHelper.getSerializableArrayListExtra(data, "trailer_selected");
                        if (trailersSelectedList == null) return;

                        trailersSelected = new ArrayList<>();
                        trailersSelected.addAll(trailersSelectedList);

                        String nums = "";
                        if (trailersSelected.size() > 0 && trailersSelected.get(0) != null)
                            nums = trailersSelected.get(0).getNumber();
                        if (trailersSelected.size() > 1 && trailersSelected.get(1) != null)
                            nums += " & " + trailersSelected.get(1).getNumber();
                        if (trailersSelected.size() > 2 && trailersSelected.get(2) != null)
                            nums += " & " + trailersSelected.get(2).getNumber();

                        tilTrailerNumbers.getEditText().setText(nums);
                    }
                }
                result.getResultCode();
            });
    /**
     * Location picker result. The field takes the location's description only when a location came
     * back with a non-empty geographical name; otherwise the text is left unchanged.
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n"})
    ActivityResultLauncher<Intent> GeoLocationActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    GeoLocation geoLocation = BundleHelper.getSerializableExtra(data, "LOCATION", GeoLocation.class);
                    if (geoLocation != null && geoLocation.getGeoGraphicalName().length() > 0) {
                        tilLocation.getEditText().setText(geoLocation.GetDescription());
                    }
                }

                result.getResultCode();
            });

    /**
     * Rebuilds trailersSelected by looking up each given trailer by home base, number, VIN and
     * plate, keeping the given order. A null argument adds nothing; otherwise the lookup result is
     * added as returned.
     */
    private void GetTrailersByFields(Asset trailer1, Asset trailer2, Asset trailer3) {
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
     * Dismisses the dialog only if it is showing, so picker callbacks can call it even when no
     * dialog was opened.
     */
    private void HideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Must run after checkLogout has set activeDriver, and before LoadingUI and LoadingEvent,
     * because it sets the time zone, the event and its neighbours.
     */
    private void Init() {
        // load current vehicle profile
        vehicleProfile = MySingleton.getInstance().getVehicleProfile();

        // The zone has to be set before anything is formatted, so that every shown time is in the
        // driver's zone.
        timeZone = TimeZone.getTimeZone(activeDriver.TimeZone());
        dateTimeFormat.setTimeZone(timeZone);
        eventDate = getIntent().getLongExtra("EVENT_DATE", 0);

        currentEvent = BundleHelper.getSerializableExtra(getIntent(), "EVENT", Event.class);
        if (currentEvent != null) {
            // Edit events
            setTitle(R.string.edit_status);
            before = EventBL.GetBefore(activeDriver.getHosDriverId(), currentEvent.getTimestamp());
            next = EventBL.GetAfter(activeDriver.getHosDriverId(), currentEvent.getTimestamp());

            // Event timestamps are in seconds, while Dates use milliseconds: a timestamp of 90
            // becomes 90,000 ms.
            startTimeSelected = new Date(currentEvent.getTimestamp() * 1000);
            // With no later event, the end is now, so the duration runs up to the present.
            endTimeSelected = next != null ? new Date(next.getTimestamp() * 1000) : new Date(System.currentTimeMillis());
            tractorSelected = AssetBL.GetAssetsById(currentEvent.getHosAssetId());
        } else {
            // Add event
            setTitle(R.string.add_status);
            // eventDate is already in milliseconds, so it is divided by 1000 for the lookup of the
            // previous event.
            startTimeSelected = new Date(eventDate);
            endTimeSelected = new Date(System.currentTimeMillis());
            before = EventBL.GetBefore(activeDriver.getHosDriverId(), eventDate / 1000);

            // use the previous event's tractor, or the vehicle profile's one
            tractorSelected = before != null ?
                    AssetBL.GetAssetsById(before.getHosAssetId()) :
                    AssetBL.GetAssetsById(vehicleProfile.getHosAssetId());
        }
    }

    /**
     * Fills the form from the edited event, or, when adding, from the previous event and the
     * vehicle profile. It then sets up the location picker, distance unit, end time, duration and
     * all click listeners. It needs Init and LoadingUI to have run first.
     */
    @SuppressLint("SetTextI18n")
    private void LoadingEvent() {
        // Calendar in the driver's zone. Only the add branch uses it, to derive the odometer at
        // the chosen start.
        Calendar startTime = new GregorianCalendar(timeZone);

        if (currentEvent != null) {
            // Edit Event

            startTime.setTimeInMillis(currentEvent.getTimestamp() * 1000);

            // Start Time
            tilStartTime.getEditText().setText(dateTimeFormat.format(startTimeSelected));
            tilEndTime.setVisibility(View.VISIBLE);

            // Status
            setEventStatus();

            // location
            tilLocation.getEditText().setText(currentEvent.getLocation());

            // odometer
            tilOdometer.getEditText().setText(String.valueOf((activeDriver != null && activeDriver.getDistanceUnitCode() == 1) ? currentEvent.getVehicleMiles() : Utils.ConvertMilesToKm(currentEvent.getVehicleMiles())));
            // Just above, stored miles are shown as is for unit code 1 and converted to kilometres
            // for any other code. The field is editable only when the event's additional data
            // marks the odometer as manual.
            enableOdometerField();

            // remark
            if (currentEvent.getRemark() != null && !currentEvent.getRemark().isEmpty()) {
                tilRemark.getEditText().setText(currentEvent.getRemark());
            }

            // reason
            String text_system_or_user_error = getString(R.string.text_system_or_user_error);
            String remark = currentEvent.getRemark();

            // This overwrites the remark set just above with the remark minus the reason text; the
            // drop-down shows the reason instead.
            tilRemark.getEditText().setText(Utils.RemoveReasonFromRemark(remark, text_system_or_user_error));
            fillReasonStatusSpinner();

            // tractor number
            if (Utils.isCanada(currentEvent.getHosRuleSetId())) {
                // For Canadian rule sets, the tractor picker icon stays only when the event's VIN
                // is empty or starts with a dash. Other rule sets remove both the tractor and
                // trailer icons, so they can't be changed from this screen.
                if (currentEvent.getTractorVin() == null || currentEvent.getTractorVin().isEmpty() || currentEvent.getTractorVin().startsWith("-"))
                    tilTractorNumber.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
                else
                    tilTractorNumber.setEndIconMode(TextInputLayout.END_ICON_NONE);
            } else {
                tilTractorNumber.setEndIconMode(TextInputLayout.END_ICON_NONE);
                tilTrailerNumbers.setEndIconMode(TextInputLayout.END_ICON_NONE);
            }

            tilTractorNumber.getEditText().setText(currentEvent.getTractorNumber());

            // trailer number
            String trailerNumbers = "";
            if (currentEvent.getTrailerNumber() != null && !currentEvent.getTrailerNumber().isEmpty()) {
                trailerNumbers = currentEvent.getTrailerNumber();
            }
            // Trailer2Number can hold two numbers packed with "&". The spacing is normalised, so
            // trailer "T1" plus "T2&T3" shows as "T1 & T2 & T3".
            if (currentEvent.getTrailer2Number() != null && !currentEvent.getTrailer2Number().isEmpty()) {
                trailerNumbers += " & " + currentEvent.getTrailer2Number().replaceAll("&", " & ");
            }
            tilTrailerNumbers.getEditText().setText(trailerNumbers);
        } else {
            // Add Event

            // Start Time
            tilStartTime.getEditText().setText(dateTimeFormat.format(startTimeSelected));
            tilEndTime.setVisibility(View.GONE);
            startTime.setTimeInMillis(eventDate);

            // location
            String geoLocation = Utils.getGeoLocation();
            tilLocation.getEditText().setText(geoLocation);

            // reason
            tilReason.setVisibility(View.GONE);

            // tractor number
            tilTractorNumber.getEditText().setText(before != null ? (before.getTractorNumber() != null ? before.getTractorNumber() : tractorSelected.getNumber()) : tractorSelected.getNumber());

            // trailer number
            Asset trailer1 = null;
            Asset trailer2 = null;
            Asset trailer3 = null;

            // Trailers come from the previous event when there is one, otherwise from the vehicle
            // profile. The previous event stores trailer 1 on its own and packs trailers 2 and 3
            // into Trailer2Number as "T2&T3".
            if (before != null) {
                if (before.getTrailerNumber() != null && !before.getTrailerNumber().isEmpty()) {
                    trailer1 = new Asset();
                    trailer1.setNumber(before.getTrailerNumber());
                    trailer1.setPlate(before.getTrailerPlate());
                    trailer1.setHosHomeBaseId(before.getHOSHomeBaseId());
                }
                if (before.getTrailer2Number() != null && !before.getTrailer2Number().isEmpty()) {
                    trailer2 = new Asset();
                    // Same "&" packing as trailer 2 and 3. Trailer2Plate is expected to be split
                    // the same way. A missing plate part leaves that trailer's plate null.
                    if (before.getTrailer2Number().contains("&")) {
                        String[] plates = before.getTrailer2Plate() != null ? before.getTrailer2Plate().split("&") : new String[0];
                        // Only the first two "&" parts are used; any further part is ignored.
                        trailer2.setNumber(before.getTrailer2Number().split("&")[0].trim());
                        trailer2.setPlate(plates.length > 0 ? plates[0].trim() : null);
                        trailer2.setHosHomeBaseId(before.getHOSHomeBaseId());

                        trailer3 = new Asset();
                        trailer3.setNumber(before.getTrailer2Number().split("&")[1].trim());
                        trailer3.setPlate(plates.length > 1 ? plates[1].trim() : null);
                        trailer3.setHosHomeBaseId(before.getHOSHomeBaseId());
                    } else {
                        trailer2.setNumber(before.getTrailer2Number().trim());
                        // A null plate becomes an empty string here, whereas the packed case above
                        // leaves the plate null.
                        trailer2.setPlate(Objects.toString(before.getTrailer2Plate(), "").trim());
                        trailer2.setHosHomeBaseId(before.getHOSHomeBaseId());
                    }
                }
            } else {
                // Profile trailers also carry a VIN, which the previous-event path has no source
                // for.
                if (vehicleProfile.getTrailerNumber() != null && !vehicleProfile.getTrailerNumber().isEmpty()) {
                    trailer1 = new Asset();
                    trailer1.setNumber(vehicleProfile.getTrailerNumber());
                    trailer1.setVin(vehicleProfile.getTrailerVin());
                    trailer1.setPlate(vehicleProfile.getTrailerLicensePlate());
                    trailer1.setHosHomeBaseId(vehicleProfile.getHosHomeBaseId());
                }
                if (vehicleProfile.getTrailerNumber2() != null && !vehicleProfile.getTrailerNumber2().isEmpty()) {
                    trailer2 = new Asset();
                    trailer2.setNumber(vehicleProfile.getTrailerNumber2());
                    trailer2.setVin(vehicleProfile.getTrailerVin2());
                    trailer2.setPlate(vehicleProfile.getTrailerLicensePlate2());
                    trailer2.setHosHomeBaseId(vehicleProfile.getHosHomeBaseId());
                }
                if (vehicleProfile.getTrailerNumber3() != null && !vehicleProfile.getTrailerNumber3().isEmpty()) {
                    trailer3 = new Asset();
                    trailer3.setNumber(vehicleProfile.getTrailerNumber3());
                    trailer3.setVin(vehicleProfile.getTrailerVin3());
                    trailer3.setPlate(vehicleProfile.getTrailerLicensePlate3());
                    trailer3.setHosHomeBaseId(vehicleProfile.getHosHomeBaseId());
                }
            }

            // now update trailer numbers
            String trailerNumbers = "";
            // The lookup fills trailersSelected with stored assets, while the text below is still
            // built from the hand-made assets' numbers.
            GetTrailersByFields(trailer1, trailer2, trailer3);
            if (trailer1 != null && !trailer1.getNumber().isEmpty()) {
                trailerNumbers = trailer1.getNumber();
            }
            if (trailer2 != null && !trailer2.getNumber().isEmpty()) {
                trailerNumbers += " & " + trailer2.getNumber();
            }
            if (trailer3 != null && !trailer3.getNumber().isEmpty()) {
                trailerNumbers += " & " + trailer3.getNumber();
            }
            tilTrailerNumbers.getEditText().setText(trailerNumbers);

            // Derives the odometer for the chosen start from the preceding driving event, if there
            // is one.
            updateOdometer(startTime);
        }

        // Show the button to pick a predefined location when locations exist for the driver's country.
        if (GeoLocationBL.ExistAnyLocationByCountryCode(Core.CountryCode.getCountryCodeByRuleSetId(activeDriver.getRuleSet()).getValue())) {
            // With the key listener removed the field can't be typed into, so the location can
            // only come from the picker.
            Objects.requireNonNull(tilLocation.getEditText()).setKeyListener(null);
            tilLocation.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        } else {
            tilLocation.setEndIconMode(TextInputLayout.END_ICON_NONE);
        }

        // The error icon opens the same picker as the end icon, so tapping a location error leads
        // straight to fixing it.
        tilLocation.setErrorIconOnClickListener(view -> {
            tilLocation.setError(null);
            tilLocation.clearFocus();

            ShowLoadingDialog(getString(R.string.text_loading_geolocations));
            openGeoLocationActivityForResult();
        });

        tilLocation.setEndIconOnClickListener(view -> {
            tilLocation.setError(null);
            tilLocation.clearFocus();

            ShowLoadingDialog(getString(R.string.text_loading_geolocations));
            openGeoLocationActivityForResult();
        });

        // distance unit
        if (activeDriver != null && activeDriver.getDistanceUnitCode() == 1) {
            // Unit code 1 shows miles; any other code shows kilometres.
            tilDistanceUnit.getEditText().setText(getString(R.string.miles));
        } else {
            tilDistanceUnit.getEditText().setText(getString(R.string.kilometers));
        }

        // End Time
        tilEndTime.getEditText().setText(dateTimeFormat.format(endTimeSelected));
        // The duration is shown only when the end is strictly after the start. An equal or earlier
        // end hides it but keeps its space, because the view is set to INVISIBLE.
        if (startTimeSelected != null && endTimeSelected != null && startTimeSelected.before(endTimeSelected)) {
            mtvDuration.setText(printDifference(startTimeSelected, endTimeSelected));
            mtvDuration.setVisibility(View.VISIBLE);
        } else {
            mtvDuration.setVisibility(View.INVISIBLE);
        }

        // Only the start time is picked by the user; the end time follows from the next event.
        tilStartTime.getEditText().setOnClickListener(view -> showTimePicker());

        // Each tile clears the others first, so exactly one tile is selected and status matches
        // it.
        llOffDuty.setOnClickListener(v -> {
            ApolloLogger.getInstance().d(TAG, "llOffDuty::onClick");
            resetSelectedStatus();
            llOffDuty.setSelected(true);

            status = "OFF";
        });

        llOnDuty.setOnClickListener(v -> {
            ApolloLogger.getInstance().d(TAG, "llOnDuty::onClick");
            resetSelectedStatus();
            llOnDuty.setSelected(true);

            status = "ON";
        });

        llSleeper.setOnClickListener(v -> {
            ApolloLogger.getInstance().d(TAG, "llSleeper::onClick");
            resetSelectedStatus();
            llSleeper.setSelected(true);

            status = "SB";
        });

        llDriving.setOnClickListener(v -> {
            ApolloLogger.getInstance().d(TAG, "llDriving::onClick");
            resetSelectedStatus();
            llDriving.setSelected(true);

            status = "D";
        });

        llPersonalUse.setOnClickListener(v -> {
            ApolloLogger.getInstance().d(TAG, "llPersonalUse::onClick");
            resetSelectedStatus();
            llPersonalUse.setSelected(true);

            status = "PU";
        });

        llYardMoves.setOnClickListener(v -> {
            ApolloLogger.getInstance().d(TAG, "llYardMoves::onClick");
            resetSelectedStatus();
            llYardMoves.setSelected(true);

            status = "YM";
        });

        mbCancel.setOnClickListener(v -> {
            ApolloLogger.getInstance().d(TAG, "mbCancel::onClick");
            onBackPressed();
        });

        final boolean isAllFleetillaConfig = Utils.isAllFleetillaConfig();
        final boolean isEventDrivingAutomatic = EventBL.isEventDrivingAutomatic(currentEvent);
        final boolean isEventBeforeExemptionMode = EventBL.isEventBeforeExemptionMode(currentEvent);

        // In edit mode, an automatic driving event, the all-config setting or an event before
        // exemption mode locks both the status tiles and the start time.
        if (currentEvent != null
                && (isEventDrivingAutomatic || isAllFleetillaConfig || isEventBeforeExemptionMode)) {
            llOffDuty.setEnabled(false);
            llOnDuty.setEnabled(false);
            llSleeper.setEnabled(false);
            llDriving.setEnabled(false);
            llPersonalUse.setEnabled(false);
            llYardMoves.setEnabled(false);
            tilStartTime.setEnabled(false);
        }

        // Does not allow editing the start time when the previous event is driving.
        if (before != null && "D".equals(EventBL.GetNewDutyStatus(before)) && isAllFleetillaConfig) {
            tilStartTime.setEnabled(false);
        }

        // This block runs last. For this flavor it overrides the earlier start-time lock and
        // enables the start time again. It also locks the status tiles, even in add mode, unless
        // the event is before exemption mode.
        if (Utils.isFlavorAllowToUseAllPermission() && !isEventBeforeExemptionMode) {
            llOffDuty.setEnabled(false);
            llOnDuty.setEnabled(false);
            llSleeper.setEnabled(false);
            llDriving.setEnabled(false);
            llPersonalUse.setEnabled(false);
            llYardMoves.setEnabled(false);
            tilStartTime.setEnabled(true);
        }

        // Add tractor
        tilTractorNumber.setEndIconOnClickListener(view -> openManageVehiclesActivityForResult());

        // Add trailers
        tilTrailerNumbers.setEndIconOnClickListener(view -> openManageTrailersActivityForResult());

        // Save
        mbSave.setOnClickListener(v -> {
            // Errors are cleared first so that only the failure from this attempt shows. The
            // checks stop at the first failure, in this order: missing start, non-numeric
            // odometer, end not after start, no status.
            ApolloLogger.getInstance().d(TAG, "mbSave::onClick");

            tilStartTime.setError(null);
            tilLocation.setError(null);
            tilOdometer.setError(null);
            tilRemark.setError(null);
            tilReason.setError(null);
            tilTractorNumber.setError(null);
            tilTrailerNumbers.setError(null);

            if (startTimeSelected == null) {
                tilStartTime.setError(getString(R.string.field_required));
                return;
            } else if (!utils.Utils.isNumeric(tilOdometer.getEditText().getText().toString())) {
                tilOdometer.setError(getString(R.string.error_odometer_invalid_format));
                return;
            } else if (!endTimeSelected.after(startTimeSelected)) {
                Toast.makeText(VsAddEditStatusActivity.this, R.string.endtime_greater_starttime, Toast.LENGTH_SHORT).show();
                return;
            } else if (status == null || status.isEmpty()) {
                Toast.makeText(VsAddEditStatusActivity.this, R.string.select_status_for_event_please, Toast.LENGTH_SHORT).show();
                return;
            }

            // Edit mode goes through editEvent, which sets the change flags that addEvent and the
            // confirm step rely on.
            if (currentEvent == null) {
                addEvent();
            } else {
                editEvent();
            }
        });
    }

    /**
     * Binds the view fields. It must run before LoadingEvent, which fills and wires them.
     */
    private void LoadingUI() {
        mtvDuration = findViewById(R.id.mtvDuration);

        // Start Time
        tilStartTime = findViewById(R.id.tilStartTime);

        // End Time
        tilEndTime = findViewById(R.id.tilEndTime);

        // Status
        llOffDuty = findViewById(R.id.llOffDuty);
        llOnDuty = findViewById(R.id.llOnDuty);
        llSleeper = findViewById(R.id.llSleeper);
        llDriving = findViewById(R.id.llDriving);
        llPersonalUse = findViewById(R.id.llPersonalUse);
        llYardMoves = findViewById(R.id.llYardMoves);

        // Location
        tilLocation = findViewById(R.id.tilLocation);

        // Odometer
        tilOdometer = findViewById(R.id.tilOdometer);

        // Distance Unit
        tilDistanceUnit = findViewById(R.id.tilDistanceUnit);

        // Reason
        tilReason = findViewById(R.id.tilReason);
        actvReason = findViewById(R.id.actvReason);

        // Remark
        tilRemark = findViewById(R.id.tilRemark);

        // Tractor
        tilTractorNumber = findViewById(R.id.tilTractorNumber);

        // Trailer
        tilTrailerNumbers = findViewById(R.id.tilTrailerNumbers);

        // Buttons
        mbCancel = findViewById(R.id.mbCancel);
        mbSave = findViewById(R.id.mbSave);
    }

    /**
     * Builds a dialog with the given message that can't be cancelled, stores it in loadingDialog
     * and shows it with the window insets configured.
     */
    private void ShowLoadingDialog(final String message) {
        final AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(R.layout.dialog_vs_loading, null);
        adb.setView(dialogLayout);
        adb.setCancelable(false);

        MaterialTextView mtvMessage = dialogLayout.findViewById(R.id.mtvMessage);
        mtvMessage.setText(message);

        loadingDialog = adb.create();
        WindowInsetsHelper.configureDialogWindow(loadingDialog.getWindow());
        loadingDialog.show();
    }

    /**
     * Applies the reason choice to the replacement event, and only when the edited event is
     * automatic driving. A reason id above 0 puts the reason text in front of the remark, so
     * "late" becomes "<reason>, late", and sets ClientData1 to 1. Id 0 strips the reason text and
     * sets ClientData1 to 0. Errors are logged and reported, and the event keeps whatever was
     * applied before the error.
     */
    private void UpdateNewEventDrivingWithReason(Event newEvent) {
        try {
            if (currentEvent != null && EventBL.isEventDrivingAutomatic(currentEvent)) {
                String text_system_or_user_error = getString(R.string.text_system_or_user_error);

                if (itemReason.getId() > 0) {
                    final String text = itemReason.getValue();

                    if (newEvent.getRemark() != null && newEvent.getRemark().length() > 0) {
                        newEvent.setRemark(text + ", " + newEvent.getRemark());
                    } else {
                        newEvent.setRemark(text);
                    }

                    newEvent.setClientData1(1);
                } else {
                    newEvent.setRemark(Utils.RemoveReasonFromRemark(newEvent.getRemark(), text_system_or_user_error));

                    newEvent.setClientData1(0);
                }
            }
        } catch (final Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsAddEditStatusActivityUpdateNewEventDrivingWithReason", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "UpdateNewEventDrivingWithReason", e);
        }
    }

    /**
     * Builds the event from the form, converts the odometer, attaches the tractor and trailers,
     * validates the start time, then asks EditLogController.checkFromApp to accept it. Each code
     * other than 200 shows its message or a field error and saves nothing. Code 200 leads to
     * createEvent in add mode or updateEvent in edit mode.
     */
    private void addEvent() {
        // The start time goes in as seconds, and currentEvent is null in add mode.
        Event newEvent = EventBL.buildNewEvent(currentEvent, before, startTimeSelected.getTime() / 1000, status, isLocationUpdated, isDateUpdated, tilLocation.getEditText().getText().toString(), tilRemark.getEditText().getText().toString());

        // Add odometer miles
        final String str_odometer = tilOdometer.getEditText().getText().toString();
        if (activeDriver != null && activeDriver.getDistanceUnitCode() == 2)
            newEvent.setVehicleMiles(Utils.ConvertKmToMiles(Double.parseDouble(str_odometer)));
        else
            newEvent.setVehicleMiles(Double.parseDouble(str_odometer));

        // The manual-odometer flag is 0 when a last odometer reading exists and 1 otherwise.
        if (Utils.GetLastOdometerByTime() > 0) {
            newEvent.setIsManualOdometerFromAdditionalData(0);
        } else {
            newEvent.setIsManualOdometerFromAdditionalData(1);
        }

        // Add tractor
        EventBL.UpdateEventTractorAndTrailers(newEvent, tractorSelected, trailersSelected, activeDriver);

        // Validate add event
        if (validateEvent(startTimeSelected.getTime() / 1000)) {
            Header parentEvent = currentEvent;
            // The parent timestamp is 0 when adding.
            int result = EditLogController.checkFromApp(newEvent, parentEvent != null ? parentEvent.getTimestamp() : 0, activeDriver);
            if (result == 506) {
                Toast.makeText(VsAddEditStatusActivity.this, getString(R.string.error_not_valid_date), Toast.LENGTH_SHORT).show();
            } else if (result == 507) {
                Toast.makeText(VsAddEditStatusActivity.this, getString(R.string.error_date_inside_exemption_mode), Toast.LENGTH_SHORT).show();
            } else if (result == 504) {
                tilLocation.setError(getString(R.string.field_between, 5, 60));
            } else if (result == 505) {
                tilRemark.setError(getString(R.string.remark_validation));
            } else if (result == 502 || result == 503) {
                Toast.makeText(VsAddEditStatusActivity.this, getString(R.string.error_not_valid_status), Toast.LENGTH_SHORT).show();
            } else if (result == 200) {
                if (currentEvent == null) {
                    createEvent(newEvent);
                } else {
                    // Keeps the assumed-from-unidentified origin when only the location changed,
                    // as worked out in editEvent.
                    if (shouldKeepEventSourceAsOriginal)
                        newEvent.setEventOrigin(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());

                    updateEvent(newEvent);

                    // Re-create the intermediate events with the selected tractor and trailers when the event is driving.
                    if (newEvent.getNewDriverStatus().equals("D")) {
                        // The events between the replacement and the next event are replaced by
                        // clones. Each old event is disabled; its clone gets id 0, a new sequence
                        // id and the selected tractor and trailers, and is then stored and queued
                        // for transfer as an added event.
                        List<Event> intermediateEvents = EventBL.GetIntermediateEventsByTimestamps(activeDriver.getHosDriverId(), newEvent.getTimestamp(), next.getTimestamp());
                        for (Event ie : intermediateEvents) {
                            Event newIntermediateEvent = (Event) ie.clone();
                            EventBL.disableEvent(ie);

                            newIntermediateEvent.setHosEventId(0);
                            newIntermediateEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                            EventBL.UpdateEventTractorAndTrailers(newIntermediateEvent, tractorSelected, trailersSelected, activeDriver);

                            EventBL.AddEvent(newIntermediateEvent);
                            EventBL.AddEventToTransfer(newIntermediateEvent, Core.TransferMotive.ADD_EVENT.ordinal());
                        }
                    }

                    EventBL.CheckDiagnosticForEvent(newEvent, activeDriver, MySingleton.getInstance().getCoDriver());
                }
            }
        }
    }

    /**
     * When no driver is active, activeDriver stays null and the login screen opens in a cleared
     * task; onCreate then stops setting up.
     */
    private void checkLogout() {
        // Loading active driver
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Stores the new event, then runs the adjuster task over the driver's cycle days.
     * onAdjustedTask closes the screen once that task ends.
     */
    private void confirmAddEvent(final Event newEvent) {
        EventBL.ConfirmAddEvent(newEvent);

        AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
        adjusterTaskController.setListener(this);
        adjusterTaskController.execute(new AdjusterTaskParams(activeDriver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet())));
    }

    /**
     * Whether the adjuster task is needed is decided before the reason is applied. The old event
     * is disabled before the replacement is confirmed against its neighbours. If status, date and
     * reason are all unchanged, the screen closes with RESULT_OK straight away.
     */
    private void confirmUpdateEvent(final Event newEvent) {
        final boolean needAdjustedTask = isStatusUpdated || isDateUpdated || isReasonChange;

        UpdateNewEventDrivingWithReason(newEvent);
        EventBL.disableEvent(currentEvent);
        EventBL.confirmAddEvent(newEvent, currentEvent, next, before, isStatusUpdated, isLocationUpdated);

        if (needAdjustedTask) {
            AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
            adjusterTaskController.setListener(this);
            adjusterTaskController.execute(new AdjusterTaskParams(activeDriver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet())));
        } else {
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    /**
     * A driving event needs confirmation first. The dialog shows the span from start to end when a
     * later event exists, otherwise a text saying driving is the current status. Cancel saves
     * nothing.
     */
    private void createEvent(final Event newEvent) {
        if ("D".equals(EventBL.GetNewDutyStatus(newEvent))) {
            String textMessage = getString(R.string.create_driving_message);
            String duration = getString(R.string.current_status_driving);

            Event after = EventBL.GetAfter(activeDriver.getHosDriverId(), newEvent.getTimestamp());
            if (after != null)
                duration = printDifference(startTimeSelected, endTimeSelected);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setTitle(getString(R.string.create_driving_title));
            builder.setMessage(textMessage + " " + duration);
            builder.setCancelable(false);

            builder.setPositiveButton(
                    getString(R.string.ok), (dialog, which) -> confirmAddEvent(newEvent));

            builder.setNegativeButton(
                    getString(R.string.cancel), (dialog, which) -> dialog.cancel());

            builder.show();
        } else {
            confirmAddEvent(newEvent);
        }
    }

    /**
     * Compares the trimmed form values with the edited event and sets the change flags. It then
     * reports that nothing changed, checks a moved start against the neighbours, or calls
     * addEvent.
     */
    private void editEvent() {
        final String location = tilLocation.getEditText().getText().toString().trim();
        final String remark = tilRemark.getEditText().getText().toString().trim();

        isLocationUpdated = EditLogController.isLocationUpdated(currentEvent, location);
        isStatusUpdated = EditLogController.isStatusUpdated(currentEvent, status);
        final long newTimestamp = startTimeSelected.getTime() / 1000;
        isDateUpdated = EditLogController.isDateUpdated(currentEvent, newTimestamp);
        isRemarkUpdated = EditLogController.isRemarkUpdated(currentEvent, remark);
        // The reason counts as changed when the picked id differs from the event's ClientData1,
        // for example picking id 1 on an event whose ClientData1 is 0.
        isReasonChange = itemReason.getId() != currentEvent.getClientData1();
        isOdometerUpdated = EditLogController.isOdometerUpdated(currentEvent, Double.parseDouble(tilOdometer.getEditText().getText().toString()));

        // If a tractor has been selected, check whether it differs from the event's tractor
        if (tractorSelected != null)
            isTractorUpdated = EditLogController.isTractorUpdated(currentEvent, tractorSelected);

        // If trailers have been selected, check whether they differ from the event's trailers
        if (trailersSelected != null && trailersSelected.size() > 0) {
            areTrailersUpdated = EditLogController.areTrailersUpdated(currentEvent, trailersSelected);
        }

        // A remark change is not part of this location-only test. Together with an
        // assumed-from-unidentified origin, it decides shouldKeepEventSourceAsOriginal.
        didChangeLocationOnly = isLocationUpdated && !isStatusUpdated && !isDateUpdated && !isOdometerUpdated && !isReasonChange && !isTractorUpdated && !areTrailersUpdated;
        isOriginalEventAssumedFromUnidentified = currentEvent.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal();
        shouldKeepEventSourceAsOriginal = isOriginalEventAssumedFromUnidentified && didChangeLocationOnly;

        // When nothing changed, the user gets only a message and nothing is saved.
        if (!isLocationUpdated && !isStatusUpdated && !isDateUpdated && !isRemarkUpdated && !isReasonChange && !isOdometerUpdated && !isTractorUpdated && !areTrailersUpdated) {
            Toast.makeText(VsAddEditStatusActivity.this, getString(R.string.event_no_edited), Toast.LENGTH_SHORT).show();
        } else if (isDateUpdated) {
            if (before == null) {
                Toast.makeText(VsAddEditStatusActivity.this, getString(R.string.error_cannot_edit_without_before_event), Toast.LENGTH_SHORT).show();
            } else if (next == null) {
                Toast.makeText(VsAddEditStatusActivity.this, getString(R.string.error_cannot_edit_without_next_event), Toast.LENGTH_SHORT).show();
            } else if (before.getTimestamp() >= newTimestamp) {
                Toast.makeText(VsAddEditStatusActivity.this, getString(R.string.error_date_time_lower_before_date), Toast.LENGTH_SHORT).show();
            } else if (next != null && next.getTimestamp() <= newTimestamp) {
                Toast.makeText(VsAddEditStatusActivity.this, getString(R.string.error_date_time_greater_next_date), Toast.LENGTH_SHORT).show();
            } else {
                addEvent();
            }
        } else {
            addEvent();
        }
    }

    /**
     * Reads the manual-odometer flag from the edited event's JSON additional data with Gson. A
     * value of 1 enables the field in blue; anything else disables it.
     */
    private void enableOdometerField() {
        EventAdditionalData eventAdditionalData = new Gson().fromJson(currentEvent.getAdditionalData(), EventAdditionalData.class);
        if (eventAdditionalData.getIsManualOdometer() == 1) {
            tilOdometer.getEditText().setTextColor(ContextCompat.getColor(this, R.color.statusBlueColor));
            tilOdometer.setEnabled(true);

            return;
        }
        tilOdometer.setEnabled(false);
    }

    private void fillReasonStatusSpinner() {
        // the reason drop down is only shown for automatic driving events
        final int visibility = currentEvent != null && EventBL.isEventDrivingAutomatic(currentEvent) ? View.VISIBLE : View.GONE;

        tilReason.setVisibility(visibility);

        // Id 0 means no reason and id 1 is the system or user error reason. editEvent compares
        // this id with ClientData1, and UpdateNewEventDrivingWithReason tests it.
        List<KeyValue> mReasons = new ArrayList<>();
        mReasons.add(new KeyValue(0, getString(R.string.text_remark_none)));
        mReasons.add(new KeyValue(1, getString(R.string.text_system_or_user_error)));

        ArrayAdapter<KeyValue> adapterReason = new ArrayAdapter<>(VsAddEditStatusActivity.this, android.R.layout.simple_list_item_1, mReasons);
        actvReason.setAdapter(adapterReason);

        // Reason 1 is preselected only when ClientData1 is 1 and the remark still holds the reason
        // text.
        if (currentEvent != null && currentEvent.getClientData1() == 1 && currentEvent.getRemark().length() > 0 && currentEvent.getRemark().contains(getString(R.string.text_system_or_user_error))) {
            itemReason = mReasons.get(1);
            actvReason.setText(mReasons.get(1).getValue(), false);
        } else {
            itemReason = mReasons.get(0);
            actvReason.setText(mReasons.get(0).getValue(), false);
        }

        // Picking no reason hides the remark field; picking the error reason shows it.
        actvReason.setOnItemClickListener((parent, view, position, id) -> {
            itemReason = (KeyValue) parent.getItemAtPosition(position);
            if (itemReason.getId() == 0) {
                tilRemark.setVisibility(View.GONE);
            } else {
                tilRemark.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Clears all six status tiles before one is selected.
     */
    private void resetSelectedStatus() {
        llOffDuty.setSelected(false);
        llOnDuty.setSelected(false);
        llSleeper.setSelected(false);
        llDriving.setSelected(false);
        llPersonalUse.setSelected(false);
        llYardMoves.setSelected(false);
    }

    /**
     * Selects the tile that matches the event's status. An unknown code selects no tile but still
     * sets status.
     */
    private void setEventStatus() {
        status = currentEvent.getNewDriverStatus();
        switch (status) {
            case "OFF":
                llOffDuty.setSelected(true);
                break;
            case "ON":
                llOnDuty.setSelected(true);
                break;
            case "SB":
                llSleeper.setSelected(true);
                break;
            case "D":
                llDriving.setSelected(true);
                break;
            case "PU":
                llPersonalUse.setSelected(true);
                break;
            case "YM":
                llYardMoves.setSelected(true);
                break;
        }
    }

    /**
     * Opens a 12-hour time picker in the driver's zone, seeded with the event's start, or with
     * eventDate when adding. Only the hour and minute change; the day stays that of the seed.
     */
    private void showTimePicker() {
        ApolloLogger.getInstance().d(TAG, "showTimePicker");

        Calendar calendar = new GregorianCalendar(timeZone);

        if (currentEvent != null) {
            calendar.setTimeInMillis(currentEvent.getTimestamp() * 1000);
        } else {
            calendar.setTimeInMillis(eventDate);
        }
        // startTimeSelected is set to the seeded time only when no time is held yet, so an earlier
        // pick stays until a new one passes validation.
        if (startTimeSelected == null) startTimeSelected = calendar.getTime();

        // A pick is kept only if validateEvent accepts it. A rejected pick leaves the start, end
        // and odometer as they were.
        TimePickerDialog.OnTimeSetListener onTimeSetListener = (timePicker, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);

            // In seconds, like event timestamps.
            final long newTimestamp = calendar.getTimeInMillis() / 1000;
            if (validateEvent(newTimestamp)) {
                startTimeSelected = calendar.getTime();
                tilStartTime.getEditText().setText(dateTimeFormat.format(startTimeSelected));

                // next is looked up on every pick when adding, or when none is known yet. While
                // editing a known one is kept, so the end time stays fixed.
                if (next == null || currentEvent == null) {
                    next = EventBL.GetAfter(activeDriver.getHosDriverId(), calendar.getTimeInMillis() / 1000);
                    endTimeSelected = next != null ? new Date(next.getTimestamp() * 1000) : new Date(System.currentTimeMillis());
                }

                // If the end is not after the new start, the duration is hidden and a warning
                // shows; the save button checks this again.
                if (endTimeSelected.after(startTimeSelected)) {
                    mtvDuration.setText(printDifference(startTimeSelected, endTimeSelected));
                    mtvDuration.setVisibility(View.VISIBLE);
                } else {
                    mtvDuration.setText("");
                    mtvDuration.setVisibility(View.INVISIBLE);

                    Toast.makeText(VsAddEditStatusActivity.this, R.string.endtime_greater_starttime, Toast.LENGTH_SHORT).show();
                }

                // update odometer if current event has time upper than the current time picked.
                if (currentEvent != null && currentEvent.getTimestamp() > newTimestamp) {
                    // Moving an edited start earlier restores the event's own stored odometer and
                    // skips looking up a new previous event.
                    tilOdometer.getEditText().setText(String.valueOf(currentEvent.getVehicleMiles()));
                    enableOdometerField();

                    return;
                }

                // Otherwise the previous event is looked up for the new time and the odometer is
                // derived from it.
                before = EventBL.GetBefore(activeDriver.getHosDriverId(), newTimestamp);
                updateOdometer(calendar);
            }
        };

        // The false argument gives a 12-hour clock. setCancelable(false) stops back presses and
        // outside taps from closing the picker.
        TimePickerDialog mTimePicker = new TimePickerDialog(this, onTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        mTimePicker.setCancelable(false);
        mTimePicker.show();
    }

    /**
     * Moving the start of an event that is driving, or that follows a driving event, asks for
     * confirmation first; every other edit is confirmed directly.
     */
    private void updateEvent(Event newEvent) {
        if ("D".equals(EventBL.GetNewDutyStatus(currentEvent)) || "D".equals(EventBL.GetNewDutyStatus(before))) {
            if (isDateUpdated) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VsAddEditStatusActivity.this, R.style.CustomAlertDialog);
                builder.setTitle(getString(R.string.edit_driving_title));
                builder.setMessage(getString(R.string.edit_driving_message));
                builder.setCancelable(false);

                builder.setPositiveButton(
                        getString(R.string.ok), (dialog, which) -> confirmUpdateEvent(newEvent));

                builder.setNegativeButton(
                        getString(R.string.cancel), (dialog, which) -> dialog.cancel());

                builder.show();
            } else {
                confirmUpdateEvent(newEvent);
            }
        } else {
            confirmUpdateEvent(newEvent);
        }
    }

    /**
     * Fills the odometer field for the given time. When the previous event is driving, the last
     * event in between on the same tractor supplies the value if it is above zero and above the
     * previous event's reading; otherwise the value is 0. For example, a previous reading of 1,000
     * and a last intermediate of 1,050 gives 1,050. The field is enabled as manual input in blue
     * and shows kilometres for unit code 2.
     */
    @SuppressLint("ResourceAsColor")
    private void updateOdometer(Calendar calendar) {
        try {
            Event previous = before;
            if (previous == null) {
                // A placeholder OFF event is used locally. The before field itself stays null.
                previous = new Event();
                previous.setNewDriverStatus("OFF");
            }

            double adjustedOdometerVal = 0;
            // The placeholder is OFF, so without a real previous event the value stays 0.
            if (previous != null && "D".equalsIgnoreCase(previous.getNewDriverStatus())) {
                List<Event> events = EventBL.GetIntermediateEventsByTimestampsAndTractor(activeDriver.getHosDriverId(), previous.getTimestamp(), calendar.getTimeInMillis() / 1000, previous.getTractorNumber(), previous.getTractorVin());

                // Use the last intermediate odometer when it is greater than the previous driving event's one.
                if (events != null && events.size() > 0 && events.get(events.size() - 1).getVehicleMiles() > previous.getVehicleMiles() && events.get(events.size() - 1).getVehicleMiles() > 0) {
                    adjustedOdometerVal = events.get(events.size() - 1).getVehicleMiles();
                }
            }

            tilOdometer.setHint(getString(R.string.manual_odometer));
            tilOdometer.getEditText().setTextColor(ContextCompat.getColor(this, R.color.statusBlueColor));
            tilOdometer.setEnabled(true);

            // If the driver uses kilometers, convert the value from miles.
            Double pOdometer = adjustedOdometerVal;
            if (activeDriver != null && activeDriver.getDistanceUnitCode() == 2) {
                pOdometer = Utils.ConvertMilesToKm(adjustedOdometerVal);
            }

            tilOdometer.getEditText().setText(String.valueOf(pOdometer));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsAddEditStatusActivity", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Checks that an event may start at the given seconds. A previous event must exist, and the
     * time can't fall inside automatic driving that the previous event began. An automatic driving
     * event being edited can't move later. A later event must exist, and the time can't fall
     * inside exemption mode. Each failure shows its message and returns false.
     */
    private boolean validateEvent(final long newTimestamp) {
        try {
            // Uses the stored before when it is set, otherwise looks one up for this time.
            Event eventBefore = before == null ? EventBL.GetBefore(activeDriver.getHosDriverId(), newTimestamp) : before;

            if (eventBefore == null) {
                Toast.makeText(VsAddEditStatusActivity.this, getString(R.string.date_time_wrong), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (EventBL.isEventDrivingAutomatic(eventBefore)) {
                Header eventAfter = EventBL.GetAfterWithOutStatus(activeDriver.getHosDriverId(), eventBefore.getTimestamp());
                if (eventAfter != null && eventAfter.getTimestamp() > newTimestamp) {
                    Toast.makeText(VsAddEditStatusActivity.this, getString(R.string.error_driving_time_altered), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            if (currentEvent != null && EventBL.isEventDrivingAutomatic(currentEvent) && currentEvent.getTimestamp() < newTimestamp) {
                Toast.makeText(VsAddEditStatusActivity.this, getString(R.string.error_driving_time_altered), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (EventBL.GetAfter(activeDriver.getHosDriverId(), newTimestamp) == null) {
                Toast.makeText(VsAddEditStatusActivity.this, getString(R.string.error_valid_not_create_event), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (EventBL.ValidateEventInsideExemptionMode(activeDriver, newTimestamp)) {
                Toast.makeText(VsAddEditStatusActivity.this, getString(R.string.error_date_inside_exemption_mode), Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (final Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsAddEditStatusActivityvalidateEvent", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "validateEvent", e);
        }

        return true;
    }

    /**
     * Location picker callbacks only close the loading dialog, and on a selection they also fill
     * the field.
     */
    @Override
    public void CancelLocationSelected() {
        HideLoadingDialog();
    }

    public void CloseGeolocationDialog() {
        HideLoadingDialog();
    }

    @Override
    public void OnLocationSelected(final GeoLocation location) {
        HideLoadingDialog();

        // A null location, or a field that isn't bound yet, leaves the text unchanged.
        if (location != null && tilLocation != null) {
            tilLocation.getEditText().setText(location.GetDescription());
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the context with the app's chosen locale so strings follow it.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    /**
     * Runs when the adjuster task finishes. It returns the original intent with RESULT_OK and
     * closes the screen.
     */
    @Override
    public void onAdjustedTask() {
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Closes with the slide-back animation; the action bar's back arrow also ends up here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters. checkLogout must provide a driver before Init, Init must set state
        // before LoadingEvent, and LoadingUI must bind views before LoadingEvent uses them. With
        // no driver the activity is already finishing, so setup stops.
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");

        setContentView(R.layout.activity_vs_add_edit_status);

        // Back button
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Set global flags for start activity and paused
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        // Initializing variables
        checkLogout();
        if (activeDriver == null) {
            return;
        }
        Init();

        // Loading UI
        LoadingUI();

        // Loading event data
        LoadingEvent();
    }

    @Override
    public void onDestroy() {
        // Clears the start flag this activity holds in the shared singleton.
        super.onDestroy();

        // Set global flags for start activity and paused
        MySingleton.getInstance().clearFlagStartActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Repeats the foreground flags set in onCreate, so the singleton still records this screen
        // as current while it is paused.
        super.onPause();

        // Set global flags activity paused
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The loading dialog shown before this call is dismissed right after the launch, not when the
     * picker returns.
     */
    public void openGeoLocationActivityForResult() {
        GeoLocationActivityResultLauncher.launch(new Intent(this, VsGeolocationActivity.class));
        HideLoadingDialog();
        ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Seeds the trailer picker with the current trailers. In edit mode it looks up the event's
     * numbers by number alone, with home base 0, splitting the packed trailers 2 and 3 on "&". In
     * add mode it looks up the profile's three trailers by all their fields. Lookups that return
     * null are skipped, so the list can hold fewer than three.
     */
    public void openManageTrailersActivityForResult() {
        trailersSelected = new ArrayList<>();
        if (currentEvent != null) {
            // Editing or reading a previous information, getting back the trailers originals
            if (currentEvent.getTrailerNumber() != null && !currentEvent.getTrailerNumber().isEmpty()) {
                Asset trailer1 = AssetBL.GetAssetsByFields(0, currentEvent.getTrailerNumber(), null, null, null);
                if (trailer1 != null)
                    trailersSelected.add(trailer1);
            }

            if (currentEvent.getTrailer2Number() != null && !currentEvent.getTrailer2Number().isEmpty()) {
                String[] trailersNumbers = currentEvent.getTrailer2Number().split("&");
                if (trailersNumbers.length > 0) {
                    Asset trailer2 = AssetBL.GetAssetsByFields(0, trailersNumbers[0].trim(), null, null, null);
                    if (trailer2 != null)
                        trailersSelected.add(trailer2);

                    if (trailersNumbers.length > 1) {
                        Asset trailer3 = AssetBL.GetAssetsByFields(0, trailersNumbers[1].trim(), null, null, null);
                        if (trailer3 != null)
                            trailersSelected.add(trailer3);
                    }
                }
            }
        } else {
            // Adding information, getting back current or default trailers
            Asset trailer1 = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber(), vehicleProfile.getTrailerVin(), vehicleProfile.getTrailerLicensePlate(), vehicleProfile.getTrailerRegistration());
            if (trailer1 != null)
                trailersSelected.add(trailer1);

            Asset trailer2 = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber2(), vehicleProfile.getTrailerVin2(), vehicleProfile.getTrailerLicensePlate2(), vehicleProfile.getTrailerRegistration2());
            if (trailer2 != null)
                trailersSelected.add(trailer2);

            Asset trailer3 = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber3(), vehicleProfile.getTrailerVin3(), vehicleProfile.getTrailerLicensePlate3(), vehicleProfile.getTrailerRegistration3());
            if (trailer3 != null)
                trailersSelected.add(trailer3);
        }

        manageTrailersActivityResultLauncher.launch(new Intent(this, VsManageTrailersActivity.class).putExtra("trailer_selected", (Serializable) trailersSelected));
        ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
    }

    public void openManageVehiclesActivityForResult() {
        // Passes the current tractor to the picker; its result launcher replaces tractorSelected.
        manageVehiclesActivityResultLauncher.launch(new Intent(this, VsManageVehiclesActivity.class).putExtra("tractor_selected", tractorSelected));
        ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Formats the span from start to end as days, hours and minutes using string resources,
     * dropping seconds and any zero part. For 93,900,000 ms: one day (86,400,000) leaves
     * 7,500,000, which is 2 hours and leaves 300,000, which is 5 minutes. A span under one minute
     * returns only the duration label.
     */
    public String printDifference(Date startDate, Date endDate) {
        long different = endDate.getTime() - startDate.getTime();

        System.out.println("startDate : " + startDate);
        System.out.println("endDate : " + endDate);
        System.out.println("different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;

        String text = getString(R.string.duration) + " ";

        if (elapsedDays > 0) text += elapsedDays + " " + getString(R.string.days) + " ";
        if (elapsedHours > 0) text += elapsedHours + " " + getString(R.string.hours) + " ";
        // Minutes are always preceded by the "and" word, so with no days or hours the text after
        // the label starts with it.
        if (elapsedMinutes > 0) {
            final String and = getString(R.string.and);
            text += and + " " + elapsedMinutes + " " + getString(R.string.minutes);
        }
        return text;
    }

}

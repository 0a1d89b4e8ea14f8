package apollo.hos.fragments;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.controllers.EditLogController;
import bussinessLogic.controllers.EditPointLogbookController;
import bussinessLogic.rulesets.EventManagerUtil;
import com.google.gson.Gson;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IDelegateLogEditOnClick;
import interfaces.IDelegateLogListOnclick;
import interfaces.IUpdateLocationSelected;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.PointLogbook;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.Header;
import modelClasses.requests.AdjusterTaskParams;

import services.ApolloLogger;

import tasks.AdjusterTaskController;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class LogBookNewFragment extends Fragment implements
        View.OnTouchListener, View.OnClickListener, IDelegateLogEditOnClick, IUpdateLocationSelected,
        IDelegateDatePicker, IDelegateAdjusterTaskControl, IDelegateLogListOnclick {
    private final String TAG = LogBookNewFragment.class.getSimpleName();

    /**
     * These flags are static, so they are shared by every instance of this fragment and outlive
     * it. editEvent and editPointLogbook set them, and addEvent and confirmUpdateEvent read them
     * later. A flag that an edit path does not assign keeps its value from the previous edit.
     */
    private static boolean isLocationUpdated = false, isRemarkUpdated = false, isStatusUpdated = false,
            isDateUpdated = false, isOdometerUpdated = false, isTractorUpdated = false, areTrailersUpdated = false;
    private EditText etLocation;
    private ImageView ivSearchTractor, ivSearchTrailers;
    private EditText etOdometer;
    private boolean moveAction;
    private EditText etTextAreaReason;
    private Spinner statusesSpinner;
    private List<String> statusList;
    private Calendar startCalendar;
    private Driver driver;
    private PointLogbook pointLogbookTouched;
    List<PointLogbook> pointList;
    private List<Event> duties;
    List<PointLogbook> pointListFilter;
    private Asset tractorSelected;
    private List<Asset> trailersSelected;
    private List<Event> exemptionEvents;
    List<PointLogbook> pointListExemption;
    private boolean loadData;
    private Event eventTouched;
    View viewTouched;
    private Event nextTouched;
    private Event beforeTouched;
    private PointLogbook beforeOfBeforePointLogbook;
    private PointLogbook nextOfNextPointLogbook;
    LogbookTabActivity activity;

    /**
     * Add new Event
     */
    private void addEvent() {

        // Timestamps here are in seconds: 90,000 ms becomes 90.
        Event newEvent = EventBL.buildNewEvent(eventTouched, beforeTouched, startCalendar.getTimeInMillis() / 1000, statusesSpinner.getSelectedItem() + "",
                isLocationUpdated, isDateUpdated, etLocation.getText().toString(), etTextAreaReason.getText().toString());


        // The additional data is round-tripped through Gson so the manual-odometer marker is 0 on
        // every event built here. This happens before the odometer check, so an early return
        // discards the event without storing anything.
        EventAdditionalData eventAdditionalData = new Gson().fromJson(newEvent.getAdditionalData(), EventAdditionalData.class);
        eventAdditionalData.setIsManualOdometer(0); //ALWAYS UPDATED
        newEvent.setAdditionalData(new Gson().toJson(eventAdditionalData));

        // A lone "." or "," is rejected outright. Other non-numeric text is not rejected and is
        // saved as 0 miles.
        if (etOdometer.getText().toString().equals(".") || etOdometer.getText().toString().equals(",")) {
            Toast.makeText(activity, getString(R.string.error_odometer_invalid_format), Toast.LENGTH_SHORT).show();
            return;
        }
        double miles = 0;
        if (Utils.isNumeric(etOdometer.getText().toString())) {
            miles = Double.parseDouble(etOdometer.getText().toString());
        }

        if (newEvent.getElapsedEngineHours() > 0) {
            newEvent.setElapsedEngineHours(newEvent.getElapsedEngineHours());
        }

        if (eventTouched != null) {
            newEvent.setECMDataType(eventTouched.getECMDataType());
        } else {
            ApolloLogger.getInstance().d(TAG, "Event Touched is null");
        }
        // With distance unit code 2 the odometer field is treated as kilometres and converted to
        // miles. Any other unit code, or no driver, stores the number as typed.
        if (driver != null && driver.getDistanceUnitCode() == 2) {
            newEvent.setVehicleMiles(Utils.ConvertKmToMiles(miles));
        } else {
            newEvent.setVehicleMiles(miles);
        }

        // Tractor and trailers are applied before validation and the controller check, so both see
        // the final event.
        EventBL.UpdateEventTractorAndTrailers(newEvent, tractorSelected, trailersSelected, driver);
        if (!validateEvent(startCalendar.getTimeInMillis() / 1000)) {
            return;
        }
        // A new event has no touched event, so 0 is passed as its original timestamp. Only 200
        // goes on to save. Codes 502 to 507 restore the touched point and show a message, and any
        // other code does nothing.
        int result = EditLogController.checkFromApp(newEvent, eventTouched != null ? eventTouched.getTimestamp() : 0, driver);
        switch (result) {
            case 200:
                // A null touched event means creation. The diagnostic check runs only after an
                // update.
                if (eventTouched == null) {
                    createEvent(newEvent);
                } else {
                    updateEvent(newEvent);
                    ApolloLogger.getInstance().d(TAG, "EventBL.CheckDiagnosticForEvent called " + 1 + " Event : " + new Gson().toJson(newEvent));
                    EventBL.CheckDiagnosticForEvent(newEvent, driver, MySingleton.getInstance().getCoDriver());
                }
                break;
            case 506:
                RestoreOldValuesOfPoint(viewTouched);
                Toast.makeText(activity, getString(R.string.error_not_valid_date), Toast.LENGTH_SHORT).show();
                break;
            case 505:
                RestoreOldValuesOfPoint(viewTouched);
                etTextAreaReason.setError(getString(R.string.remark_validation));
                Toast.makeText(activity, getString(R.string.remark_validation), Toast.LENGTH_SHORT).show();
                break;
            case 504:
                RestoreOldValuesOfPoint(viewTouched);
                etLocation.setError(getString(R.string.field_between, 5, 60));
                Toast.makeText(activity, getString(R.string.field_between, 5, 60), Toast.LENGTH_SHORT).show();
                break;
            case 503:
            case 502:
                RestoreOldValuesOfPoint(viewTouched);
                Toast.makeText(activity, getString(R.string.error_not_valid_status), Toast.LENGTH_SHORT).show();
                break;
            case 507:
                RestoreOldValuesOfPoint(viewTouched);
                Toast.makeText(activity, getString(R.string.error_date_inside_exemption_mode), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Confirm create Event
     */
    private void confirmAddEvent(Event newEvent) {
        EventBL.ConfirmAddEvent(newEvent);
        AdjusterTaskController task = new AdjusterTaskController();
        task.setListener(this);
        // The driver must be non-null here. The task recalculates from the driver's days-cycle
        // timestamp and reports back to this fragment.
        task.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
    }

    private void confirmUpdateEvent(Event newEvent) {
        // The edit counts as remark-only when the remark flag is set and every other change flag
        // is false.
        boolean isRemarkUpdateOnly = isRemarkUpdated && !isStatusUpdated &&
                !isLocationUpdated && !isDateUpdated &&
                !isOdometerUpdated && !isTractorUpdated && !areTrailersUpdated;


        boolean updateEventInPlace = EventBL.isAutomaticDrivingEventForRemarkEdit(eventTouched);

        //we will update event in place if it is an automatic driving event and only its remark is updated
        if (updateEventInPlace && isRemarkUpdateOnly) {
            // The in-place path keeps the IDs of the existing events. Every other path disables
            // the touched event and stores a new one.
            EventBL.updateEventInPlacePreservingIds(newEvent, eventTouched, nextTouched);

            if (eventTouched != null) {
                // The cached lists are emptied and loadData is cleared only when an existing event
                // was edited.
                initCollection();
                loadData = false;
            }
        } else {

            // The touched event is disabled before its replacement is stored, on both the
            // status/date path and the plain add path.
            EventBL.disableEvent(eventTouched);
            // A status or date change also passes both neighbours and runs the adjuster task.
            // Other edits only store the new event and queue it for transfer as ADD_EVENT.
            if (isStatusUpdated || isDateUpdated) {
                EventBL.confirmUpdateEvent(newEvent, eventTouched, nextTouched, beforeTouched, isStatusUpdated, isLocationUpdated);
                AdjusterTaskController task = new AdjusterTaskController();
                task.setListener(this);
                task.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
            } else {

                EventBL.AddEvent(newEvent);
                EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal());

                if (eventTouched != null) {
                    initCollection();
                    loadData = false;
                }
            }
        }
        // The recertification alert follows every update path.
        Utils.showAlertForRecertification(requireContext());
    }

    /**
     * Create new Event
     */
    private void createEvent(final Event newEvent) {
        // A new driving event needs confirmation first. The dialog cannot be dismissed by tapping
        // outside, so the user must choose OK or Cancel.
        if ("D".equals(EventBL.GetNewDutyStatus(newEvent))) {

            // current status is driving so message is generic
            String message = getString(R.string.current_status_driving);

            // if we have a point that occurs after the new timestamp
            // then report in message a aprox. driving time. Otherwise keep generic message
            Header on = EventBL.GetAfter(driver.getHosDriverId(), newEvent.getTimestamp());
            // The duration is shown only when a header exists after the new timestamp. Otherwise
            // the generic driving message is kept.
            if (on != null) {
                message = Utils.FormatDateToString(newEvent.getTimestamp(), on.getTimestamp(), "h ", "m");
            }

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.create_driving_title));
            builder.setMessage(getString(R.string.create_driving_message) + " " + message);
            builder.setCancelable(false);

            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            confirmAddEvent(newEvent);
                        }
                    });

            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling puts the dragged point back to its old values, and
                            // nothing is saved.
                            RestoreOldValuesOfPoint(viewTouched);
                            dialog.cancel();
                        }
                    });

            builder.show();
        } else {
            confirmAddEvent(newEvent);
        }
    }

    /**
     * Create Listener to search vehicles
     */
    private void createSearchAsset() {
        ivSearchTractor.setOnClickListener(v -> {
            // The loading dialog is shown before the selection screen starts and is not dismissed
            // here.
            AlertDialogsUtils.ShowLoadingDialog(activity, getString(R.string.loading), false);
            StartSelectTractorActivity();
        });

        ivSearchTrailers.setOnClickListener(v -> {
            AlertDialogsUtils.ShowLoadingDialog(activity, getString(R.string.loading), false);
            StartSelectTrailerActivity();
        });

    }

    /**
     * Editing a duty change event, Check is has change or any validation fail
     */
    private void editEvent(String location, String note, long newDate, String driverName) {
        isLocationUpdated = EditLogController.isLocationUpdated(eventTouched, location);
        isStatusUpdated = EditLogController.isStatusUpdated(eventTouched, note);
        isDateUpdated = EditLogController.isDateUpdated(eventTouched, newDate);
        isRemarkUpdated = EditLogController.isRemarkUpdated(eventTouched, driverName);
        double odometer = 0;
        if (Utils.isNumeric(etOdometer.getText().toString())) {
            odometer = Double.parseDouble(etOdometer.getText().toString());
        }
        isOdometerUpdated = EditLogController.isOdometerUpdated(eventTouched, odometer);

        // The tractor flag is recomputed only when a tractor is selected.
        if (tractorSelected != null) {
            isTractorUpdated = EditLogController.isTractorUpdated(eventTouched, tractorSelected);
        }
        // The trailer flag is recomputed only when at least one trailer is selected.
        if (trailersSelected != null && trailersSelected.size() > 0) {
            areTrailersUpdated = EditLogController.areTrailersUpdated(eventTouched, trailersSelected);
        }


        // If nothing changed, the point is restored and nothing is saved.
        if (!(isLocationUpdated || isStatusUpdated || isDateUpdated || isRemarkUpdated || isOdometerUpdated || isTractorUpdated || areTrailersUpdated)) {
            RestoreOldValuesOfPoint(viewTouched);
            Toast.makeText(activity, getString(R.string.event_no_edited), Toast.LENGTH_SHORT).show();
        } else {
            if (isDateUpdated) {
                //date was changed so we need to check the date time constraints

                if (beforeTouched != null && nextTouched != null) {
                    if (beforeTouched != null && beforeTouched.getTimestamp() >= newDate) {
                        RestoreOldValuesOfPoint(viewTouched);
                        Toast.makeText(activity, getString(R.string.date_time_wrong), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (nextTouched != null && nextTouched.getTimestamp() <= newDate) {
                        RestoreOldValuesOfPoint(viewTouched);
                        Toast.makeText(activity, getString(R.string.date_time_wrong), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    RestoreOldValuesOfPoint(viewTouched);
                    Toast.makeText(activity, getString(R.string.date_time_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            addEvent();
        }
    }

    /**
     * Editing a point log, Check is has change or any validation fail
     */
    private void editPointLogbook(String location, String note, long newDate, String driverName) {

        // This path assigns only the location, status, date and remark flags. The odometer,
        // tractor and trailer flags keep whatever they held before.
        isLocationUpdated = EditPointLogbookController.isLocationUpdated(pointLogbookTouched, location);
        isStatusUpdated = EditPointLogbookController.isStatusUpdated(pointLogbookTouched, note);
        isDateUpdated = EditPointLogbookController.isDateUpdated(pointLogbookTouched, newDate);
        isRemarkUpdated = EditPointLogbookController.isRemarkUpdated(pointLogbookTouched, driverName);

        if (!(isLocationUpdated || isStatusUpdated || isDateUpdated || isRemarkUpdated)) {
            RestoreOldValuesOfPoint(viewTouched);
            Toast.makeText(activity, getString(R.string.event_no_edited), Toast.LENGTH_SHORT).show();
        } else {
            if (isDateUpdated) {
                //date was changed so we need to check the date time constraints
                if (beforeOfBeforePointLogbook != null && beforeOfBeforePointLogbook.getTimestamp() >= newDate) {
                    RestoreOldValuesOfPoint(viewTouched);
                    Toast.makeText(activity, getString(R.string.date_time_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (nextOfNextPointLogbook != null && nextOfNextPointLogbook.getTimestamp() <= newDate) {
                    RestoreOldValuesOfPoint(viewTouched);
                    Toast.makeText(activity, getString(R.string.date_time_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            validatePointLogbook(location, note, newDate, driverName, viewTouched);
        }
    }

    /**
     * Load and show data in Status Spinner
     */
    private void fillStatusSpinner() {
        statusList = new ArrayList<>();
        statusList.add("ON");
        statusList.add("OFF");
        statusList.add("SB");
        statusList.add("PS");
        statusList.add("YM");
        statusList.add("PU");
        statusList.add("D");
        // ON-WT is offered only for the asphalt, oversized, oilfield and oilfield Canada rule
        // sets.
        if (Utils.isAsphalt(driver.getRuleSet()) || Utils.isOversized(driver.getRuleSet()) || Utils.isOilfield(driver.getRuleSet()) || Utils.isOilfieldCanada(driver.getRuleSet())){
            statusList.add("ON-WT");
        }

        ArrayAdapter<String> adp1 = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, statusList);
        adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusesSpinner.setAdapter(adp1);

        // When moveAction is set, the event's own status is not preselected. The point's status,
        // or index 0 ("ON"), is used instead.
        if (eventTouched != null && !moveAction) {
            statusesSpinner.setSelection(statusList.indexOf(EventBL.GetNewDutyStatus(eventTouched)));
        } else if (pointLogbookTouched != null) {
            statusesSpinner.setSelection(statusList.indexOf(pointLogbookTouched.getEventName()));
        } else {
            statusesSpinner.setSelection(0);
        }

        statusesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Add waiting time comment
                String status = String.valueOf(statusesSpinner.getSelectedItem());
                String waitingTimeString = getString(R.string.waiting_time);
                String remark = etTextAreaReason.getText().toString();
                // Choosing ON-WT prepends the waiting-time text once, so a remark "load" becomes
                // that text, a comma, then "load". Choosing another status leaves the text in
                // place.
                if (status.equals("ON-WT")) {
                    if (!remark.contains(waitingTimeString)) {
                        if (remark.length() > 0) {
                            remark = waitingTimeString + "," + remark;
                        } else {
                            remark = waitingTimeString;
                        }
                    }
                }
                etTextAreaReason.setText(remark);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Find Event duty that point log entry represent
     */
    private Event findEventForPointLogbook(PointLogbook point) {
        // The first duty matching all four fields wins. Null is returned when none match.
        for (Event duty : duties) {
            if (duty.getTimestamp() == point.getTimestamp() &&
                    duty.getEventCode() == point.getEventCode() &&
                    duty.getEventType() == point.getEventType() &&
                    duty.getEventStatus() == point.getEventStatus()) {
                return duty;
            }
        }
        return null;
    }

    /**
     * Function that retrieve PointLogbook by point id
     *
     * @param location    - point id to compare
     * @param coordinates - not used
     * @return object
     */
    private PointLogbook findPointLogbook(String location, Coordinates coordinates) {
        // Matching is by point id only, and the first match is returned.
        for (PointLogbook point : pointListFilter) {
            if (point.getIdPoint().equals(location)) {
                return point;
            }
        }
        return null;
    }

    /**
     * Receive a point logbook, look for them in the point array, and return the next logbook with different status
     *
     * @param logbook PointLogbook
     * @return PointLogbook
     */
    private PointLogbook getNextChangeEvent(PointLogbook logbook, int ind) {
        try {
            int i = ind + 1;
            // the last point of the list is never returned
            while (i < (pointList.size() - 1)) {
                PointLogbook log = pointList.get(i);
                if (logbook.getEventCode() != log.getEventCode()
                        && log.getCoordinates().x >= logbook.getCoordinates().x) {
                    return log;
                }
                i += 1;
            }
        } catch (Exception e) {

            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getNextChangeEvent: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);

        }

        return null;
    }

    /**
     * Get PointLogbook  By Id
     *
     * @param id - Id to search
     * @return PointLogbook
     */
    private PointLogbook getPointLogbookById(String id) {

        try {
            // The scan starts at index 1, so the first element of the list is never returned.
            for (int i = 1; i < pointListFilter.size(); i++) {

                PointLogbook logbBook = pointListFilter.get(i);
                if (logbBook.getIdPoint().equals(id)) {
                    return logbBook;
                }
            }
        } catch (Exception e) {

            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getPointLogbookById: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);

        }
        return null;
    }

    private void initCollection() {
        // Fresh lists are assigned rather than the old ones being cleared. Any code still holding
        // the old lists keeps their contents.
        this.duties = new ArrayList<>();
        this.pointList = new ArrayList<>();
        this.pointListFilter = new ArrayList<>();
        this.exemptionEvents = new ArrayList<>();
        this.pointListExemption = new ArrayList<>();
    }

}

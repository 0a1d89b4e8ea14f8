package apollo.hos.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;
import apollo.hos.adapters.LogListAdapterNew;

import bussinessLogic.AssetBL;
import bussinessLogic.EventBL;
import bussinessLogic.controllers.EditPointLogbookController;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IDelegateLogEditOnClick;
import interfaces.IDelegateLogListOnclick;
import interfaces.IUpdateLocationSelected;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.PointLogbook;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.Header;

import services.ApolloLogger;

import utils.AlertDialogsUtils;
import utils.CustomTimePicker;
import utils.Utils;
import utilsGraph.TimeFormatter;

/**
 * Edits one day of a driver's logbook. It shows the day's points on a chart, a list of the day's
 * events, and fields for the touched point.
 */
public class LogBookNewFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, IDelegateLogEditOnClick, IUpdateLocationSelected, IDelegateDatePicker,
        IDelegateAdjusterTaskControl, IDelegateLogListOnclick {

    private Event eventTouched, beforeTouched;
    private PointLogbook pointLogbookTouched, beforeOfBeforePointLogbook, nextOfNextPointLogbook;
    private long startTimestamp, endTimestamp;
    TimeFormatter timeFormatterHour;
    private EditText etOdometer, etLocation, etTractorNumber, etTrailerNumbers, etTextAreaReason;
    private Driver driver;
    TimeZone timeZone;
    private RelativeLayout rlChart, startDateRelativeLayout, startTimeRelativeLayout;
    View viewTouched;
    LogbookTabActivity activity;
    private TextView tvOdometerLabel, tvElapsedTime;
    private GregorianCalendar lastDate;
    private Calendar startCalendar, endCalendar;
    private SimpleDateFormat dateFormatter, timeFormatter;
    private VehicleProfile vehicleProfile;
    private Event beforeOfStarDay, afterEndOfDay;
    private List<Event> duties, allDuties;
    List<PointLogbook> pointList, pointListFilter, pointListExemption;
    private LogListAdapterNew logListAdapterNew;
    float withCanvas, highCanvas, withRow, withColumn;
    /**
     * These flags are static, so every instance of this fragment shares them and they outlive it.
     */
    private static boolean isDateUpdated = false;
    private static boolean isStatusUpdated = false;
    private Asset tractorSelected;
    MotionEvent motionEvent;
    private ImageView ivSearchTractor;
    private final String TAG = LogBookNewFragment.class.getSimpleName();
    private boolean existChange;
    @Override
    public void CancelLocationSelected(){
        CloseGeolocationDialog();
    }

    /**
     * Failures while hiding the dialog are reported and logged, never rethrown.
     */
    public void CloseGeolocationDialog(){
        try {
            AlertDialogsUtils.HideLoadingDialog(activity);
        }catch (Exception ex){
            utils.Utils.SendErrorToFirebaseCrashlytics("CloseGeolocationDialog: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Reloads the day from startTimestamp to endTimestamp, and does nothing when driver is null.
     * Lists and edit state are cleared first, so points from a previous day are never mixed in.
     */
    private void refreshDataCollection(){
        if(driver !=null){
            existChange=false;
            RemoveViewFromCanvas();
            CloseViewEditActions();
            pointList.clear();
            pointListFilter.clear();
            pointListExemption.clear();
            ResetActions();
            // duties and allDuties are fetched separately. The list adapter shows allDuties.
            duties = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startTimestamp, endTimestamp);
            allDuties = EventBL.GetAllEventByTimestamp(driver.getHosDriverId(), startTimestamp, endTimestamp);
            beforeOfStarDay = EventBL.GetBefore(driver.getHosDriverId(), startTimestamp);
            afterEndOfDay = EventBL.GetAfter(driver.getHosDriverId(), endTimestamp);

            // The event before the day is passed as a clone, so building points cannot change the
            // loaded beforeOfStarDay.
            CreatePointListFromEvent(beforeOfStarDay != null ? (Event) beforeOfStarDay.clone(): null);
            logListAdapterNew.setDataNotify(allDuties);
            FillExemptionList();
        }
    }

    /**
     * Returns the trimmed part at index. It returns "" when value is null or empty, or has too few
     * parts. Example: ("T2 & T3", "&", 1) gives "T3". The delimiter is a regular expression, in
     * which "&" has no special meaning.
     */
    private String safeSplit(String value, String delimiter, int index) {
        if(value == null || value.isEmpty())
            return "";

        String[] parts = value.split(delimiter);
        if (index < parts.length) {
            return parts[index].trim();
        } else {
            return "";
        }
    }

    private void setDateAndTime(GregorianCalendar passDate) {
        try{
            if(driver !=null) {
                timeFormatterHour = new TimeFormatter();
                timeZone = TimeZone.getTimeZone(driver.TimeZone());

                dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                dateFormatter.setTimeZone(timeZone);

                timeFormatter = new SimpleDateFormat("HH:mm");
                timeFormatter.setTimeZone(timeZone);

                // With no date given, today is used. The hour fields are zeroed in the driver's
                // time zone, not the device's.
                if (passDate == null) {
                    lastDate = new GregorianCalendar(timeZone);
                    Calendar calendar = Calendar.getInstance();
                    lastDate.setTime(calendar.getTime());
                    lastDate.set(Calendar.HOUR_OF_DAY, 0);
                    lastDate.set(Calendar.MINUTE, 0);
                    lastDate.set(Calendar.SECOND, 0);
                } else {
                    lastDate = passDate;
                }

                Date date = lastDate.getTime();
                GregorianCalendar gregorianCalendar = new GregorianCalendar(timeZone);
                gregorianCalendar.setTime(date);
                gregorianCalendar.set(Calendar.HOUR_OF_DAY, 0);
                gregorianCalendar.set(Calendar.MINUTE, 0);
                gregorianCalendar.set(Calendar.SECOND, 0);
                // startTimestamp is local midnight of the day in the driver's time zone, in
                // seconds, and endTimestamp is one second before the next local midnight. For a
                // 24-hour day, end = start + 86399. Adding one calendar day, rather than 86400
                // seconds, keeps 23- and 25-hour days right.
                startTimestamp = gregorianCalendar.getTimeInMillis() / 1000;
                gregorianCalendar.add(Calendar.DATE, 1);
                endTimestamp = (gregorianCalendar.getTimeInMillis() / 1000) - 1;
            }
        }catch (Exception ex){
            utils.Utils.SendErrorToFirebaseCrashlytics(TAG+".setDateAndTime: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    private void setStartDateEvent()
    {
        if(startDateRelativeLayout != null) {
            startDateRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }

            });
        }
    }

    private void setStartTimeEvent()
    {
        if(startTimeRelativeLayout != null) {
            startTimeRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomTimePicker customTimePicker = new CustomTimePicker();
                    Calendar calendar = Calendar.getInstance();
                    // The picker starts at startCalendar's instant shown in the driver's time
                    // zone. This fragment is the observer that receives the chosen time.
                    calendar.setTimeInMillis(startCalendar.getTimeInMillis());
                    calendar.setTimeZone(timeZone);
                    customTimePicker.initValues(calendar);
                    customTimePicker.setObserver(LogBookNewFragment.this);
                    customTimePicker.show(LogBookNewFragment.this.activity.getSupportFragmentManager(), "timePicker");
                }
            });
        }
    }

    /**
     * Fills the tractor and trailer fields from the touched event, or else the event before it, or
     * else the vehicle profile. Events keep a second and third trailer together in the trailer-2
     * fields, joined by "&". The profile keeps them in separate fields.
     */
    private void updateAsset() {
        Asset trailer = null, trailer2 = null, trailer3 = null;

        if (eventTouched != null) {
            tractorSelected = AssetBL.GetAssetsById(eventTouched.getHosAssetId());
            if (eventTouched.getTrailerNumber() != null && !eventTouched.getTrailerNumber().isEmpty()) {
                trailer = new Asset();
                trailer.setNumber(eventTouched.getTrailerNumber());
                trailer.setPlate(eventTouched.getTrailerPlate());
                trailer.setHosHomeBaseId(eventTouched.getHOSHomeBaseId());
            }

            if (eventTouched.getTrailer2Number() != null && !eventTouched.getTrailer2Number().isEmpty()) {
                trailer2 = new Asset();
                if(!eventTouched.getTrailer2Number().contains("&")) {
                    trailer2.setNumber(eventTouched.getTrailer2Number().trim());
                    trailer2.setPlate(eventTouched.getTrailer2Plate().trim());
                    trailer2.setHosHomeBaseId(eventTouched.getHOSHomeBaseId());
                } else {
                    // Example: number "T2 & T3" gives trailer2 "T2" and trailer3 "T3". A missing
                    // part becomes "".
                    trailer2.setNumber(safeSplit(eventTouched.getTrailer2Number(), "&" , 0));
                    trailer2.setPlate(safeSplit(eventTouched.getTrailer2Plate(), "&" , 0));
                    trailer2.setHosHomeBaseId(eventTouched.getHOSHomeBaseId());

                    trailer3 = new Asset();
                    trailer3.setNumber(safeSplit(eventTouched.getTrailer2Number(), "&" , 1));
                    trailer3.setPlate(safeSplit(eventTouched.getTrailer2Plate(), "&" , 1));
                    trailer3.setHosHomeBaseId(eventTouched.getHOSHomeBaseId());
                }
            }

            // For Canadian rule sets, the tractor search icon is shown only when the VIN is
            // missing, empty or starts with "-".
            if(Utils.isCanada(eventTouched.getHosRuleSetId())) {

                if (eventTouched.getTractorVin() != null && !eventTouched.getTractorVin().isEmpty() &&
                        !eventTouched.getTractorVin().startsWith("-")) {
                    ivSearchTractor.setVisibility(View.GONE);
                } else {
                    ivSearchTractor.setVisibility(View.VISIBLE);
                }
            }
        } else if (beforeTouched != null) {
            tractorSelected = AssetBL.GetAssetsById(beforeTouched.getHosAssetId());
            if (beforeTouched.getTrailerNumber() != null && !beforeTouched.getTrailerNumber().isEmpty()) {
                trailer = new Asset();
                trailer.setNumber(beforeTouched.getTrailerNumber());
                trailer.setPlate(beforeTouched.getTrailerPlate());
                trailer.setHosHomeBaseId(beforeTouched.getHOSHomeBaseId());
            }

            if (beforeTouched.getTrailer2Number() != null && !beforeTouched.getTrailer2Number().isEmpty()) {
                trailer2 = new Asset();
                if(!beforeTouched.getTrailer2Number().contains("&"))
                {
                    trailer2.setNumber(beforeTouched.getTrailer2Number().trim());
                    trailer2.setPlate(beforeTouched.getTrailer2Plate().trim());
                    trailer2.setHosHomeBaseId(beforeTouched.getHOSHomeBaseId());
                } else {
                    trailer2.setNumber(safeSplit(beforeTouched.getTrailer2Number(), "&" , 0));
                    trailer2.setPlate(safeSplit(beforeTouched.getTrailer2Plate(), "&" , 0));
                    trailer2.setHosHomeBaseId(beforeTouched.getHOSHomeBaseId());

                    trailer3 = new Asset();
                    trailer3.setNumber(safeSplit(beforeTouched.getTrailer2Number(), "&" , 1));
                    trailer3.setPlate(safeSplit(beforeTouched.getTrailer2Plate(), "&" , 1));
                    trailer3.setHosHomeBaseId(beforeTouched.getHOSHomeBaseId());
                }

            }
        } else {
            tractorSelected = AssetBL.GetAssetsById(vehicleProfile.getHosAssetId());
            if (vehicleProfile.getTrailerNumber() != null && !vehicleProfile.getTrailerNumber().isEmpty()) {
                trailer = new Asset();
                trailer.setNumber(vehicleProfile.getTrailerNumber());
                trailer.setVin(vehicleProfile.getTrailerVin());
                trailer.setPlate(vehicleProfile.getTrailerLicensePlate());
                trailer.setHosHomeBaseId(vehicleProfile.getHosHomeBaseId());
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

        GetTrailersByFields(trailer, trailer2, trailer3);

        // Shown as "T1 & T2 & T3". Trailers with an empty number are left out.
        String trailerNumbers = "";
        trailerNumbers += trailer != null && !trailer.getNumber().isEmpty() ? trailer.getNumber() : "";
        trailerNumbers += trailer2 != null && !trailer2.getNumber().isEmpty() ? " & "+trailer2.getNumber() : "";
        trailerNumbers += trailer3 != null && !trailer3.getNumber().isEmpty() ? " & "+ trailer3.getNumber() : "";
        etTractorNumber.setText(tractorSelected.getNumber());

        etTrailerNumbers.setText(trailerNumbers);
    }

    private void updateEvent(Event newEvent) {
        // Moving the date of a driving point needs confirmation, and cancel puts the point back.
        // Other statuses, or an unchanged date, update directly.
        if (("D".equals(EventBL.GetNewDutyStatus(eventTouched)) || "D".equals(EventBL.GetNewDutyStatus(beforeTouched))) && isDateUpdated) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.edit_driving_title));
            builder.setMessage(getString(R.string.edit_driving_message));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    confirmUpdateEvent(newEvent);
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RestoreOldValuesOfPoint(viewTouched);
                    dialogInterface.cancel();
                }
            });

            builder.show();
        } else {
            confirmUpdateEvent(newEvent);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void updateOdometer() {
        try{
            double odometer = 0;
            // A missing predecessor is replaced by a new OFF event and kept in the field. After
            // this, later code sees beforeTouched as non-null.
            if (beforeTouched == null) {
                beforeTouched = new Event();
                beforeTouched.setNewDriverStatus("OFF");
            }

            if (beforeTouched != null) {
                odometer = beforeTouched.getVehicleMiles();
                // When the predecessor is driving, the odometer comes from the last intermediate
                // event on the same tractor up to the new start. It is used only if it is positive
                // and higher than the predecessor's value.
                if("D".equalsIgnoreCase(beforeTouched.getNewDriverStatus())){
                    List<Event> eventsIntermediate = EventBL.GetIntermediateEventsByTimestampsAndTractor(driver.getHosDriverId(),beforeTouched.getTimestamp(), (startCalendar.getTimeInMillis() / 1000), beforeTouched.getTractorNumber(), beforeTouched.getTractorVin());
                    if(eventsIntermediate != null && eventsIntermediate.size() > 0 && eventsIntermediate.get(eventsIntermediate.size()-1).getVehicleMiles() > beforeTouched.getVehicleMiles() && eventsIntermediate.get(eventsIntermediate.size()-1).getVehicleMiles() > 0){
                        odometer = eventsIntermediate.get(eventsIntermediate.size()-1).getVehicleMiles();
                    }
                }
            }

            tvOdometerLabel.setText(getString(R.string.manual_odometer));
            etOdometer.setTextColor(ContextCompat.getColor(activity, R.color.statusBlueColor));
            etOdometer.setEnabled(true);
            // Values are held in miles. Distance unit code 2 shows them in kilometres.
            if(driver != null &&  driver.getDistanceUnitCode() == 2) {
                odometer = Utils.ConvertMilesToKm(odometer);
            }

            etOdometer.setText(String.valueOf(odometer));
        }catch (Exception ex){
            utils.Utils.SendErrorToFirebaseCrashlytics(TAG+".updateOdometer:", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Updates every match in pointListFilter only. pointList keeps its old coordinates.
     */
    private void updatePointLogbook(String idPoint, Coordinates newCoordinates) {
        for (PointLogbook pointLogbook : pointListFilter) {
            if (pointLogbook.getIdPoint().equals(idPoint)) {
                pointLogbook.setCoordinates(newCoordinates);
            }
        }
    }

    /**
     * Finds the chart child whose content description equals the point id and moves it to the
     * point's coordinates, shifted by 12 on each axis. Returns null when nothing matches or on
     * error.
     */
    private View updatePositionView(PointLogbook pointLogbook) {
        View view = null;
        try{
            for (int i = 0; i < rlChart.getChildCount(); i++) {
                view = rlChart.getChildAt(i);
                if (view != null && view.getContentDescription() != null && view.getContentDescription().equals(pointLogbook.getIdPoint())) {
                    view.setX(pointLogbook.getCoordinates().x - 12);
                    view.setY(pointLogbook.getCoordinates().y - 12);
                    return view;
                }
            }
        }catch (Exception ex){
            utils.Utils.SendErrorToFirebaseCrashlytics(TAG+".updatePositionView: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return null;
    }

    /**
     * Skipped while the label is hidden. The span runs from startCalendar to endCalendar, in
     * seconds.
     */
    private void updateTimeElapsed() {
        try{
            if (tvElapsedTime != null && tvElapsedTime.getVisibility() == View.VISIBLE) {
                String diffResult = Utils.FormatDateToString((startCalendar.getTimeInMillis() / 1000), (endCalendar.getTimeInMillis() / 1000), "h ", "m");
                tvElapsedTime.setText(diffResult);
            }
        }catch (Exception ex){
            utils.Utils.SendErrorToFirebaseCrashlytics(TAG+".updateTimeElapsed: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    private boolean validateEvent(long newTimestamp) {
        try{
            Event oldHeader= null;
            // Without a touched predecessor, the event before the new time stands in for it. If
            // that event is automatic driving and the next header after it is later than the new
            // time, the new time would fall inside that span and is refused.
            oldHeader = beforeTouched != null ? beforeTouched : EventBL.GetBefore(driver.getHosDriverId(), newTimestamp);
            if (oldHeader != null && EventBL.isEventDrivingAutomatic(oldHeader)) {
                Header header;
                header = EventBL.GetAfterWithOutStatus(driver.getHosDriverId(), oldHeader.getTimestamp());

                if (header != null && header.getTimestamp() > newTimestamp) {
                    Toast.makeText(activity, getString(R.string.error_driving_time_altered), Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            // An automatic driving event can be moved earlier but never later.
            if (eventTouched != null && EventBL.isEventDrivingAutomatic(eventTouched) && eventTouched.getTimestamp() < newTimestamp) {
                Toast.makeText(activity, getString(R.string.error_driving_time_altered), Toast.LENGTH_LONG).show();
                return false;
            }

            // A time more than 14 days before now is refused only when no event follows it. With a
            // later event it passes.
            Event afterEvent = EventBL.GetAfter(driver.getHosDriverId(), newTimestamp);
            long newDate = newTimestamp;
            long oldDate = System.currentTimeMillis() / 1000;
            long distanceDates = ((oldDate - newDate));
            // 1209600 seconds = 14 days
            if (afterEvent == null && distanceDates > 1209600L) {
                int messageID = R.string.error_valid_not_create_event;
                Toast.makeText(activity, getString(messageID), Toast.LENGTH_SHORT).show();
                return false;
            }
        }catch (Exception ex){
            utils.Utils.SendErrorToFirebaseCrashlytics(TAG+".validateEvent: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return true;
    }

    private void validatePointLogbook(String location, String eventStatus,long newTime, String remark, View view) {
        int retCode;
        // These bounds only fill the error message. The length check itself is done in
        // checkFromApp.
        Integer maxChar = 60, minChar = 5;
        // The checks run on a clone, so the touched point keeps its values until checkFromApp
        // returns 200. Every rejection restores the view from the old values.
        PointLogbook pointLogbookAux = pointLogbookTouched.clone(activity);
        pointLogbookAux.setLocation(location);
        pointLogbookAux.setEventName(eventStatus);
        pointLogbookAux.setTimestamp(newTime);
        pointLogbookAux.setRemark(remark);
        float newX= EventBL.GetXFromTimestamp(newTime, startTimestamp, withCanvas);
        float newY= pointLogbookAux.getMiddleY();
        // Y moves only when the status was changed. Otherwise the point stays in its current row.
        if (isStatusUpdated)
        {
            newY = pointLogbookAux.getNewMiddleYFromEventStatus(withRow, eventStatus);
            pointLogbookAux.setMiddleY(newY);
        }

        Coordinates newCoordinates = new Coordinates(newX, newY);
        pointLogbookAux.setCoordinates(newCoordinates);
        pointLogbookAux.setEventInformation(withCanvas,highCanvas,withRow,withColumn, pointLogbookAux.getEventType());
        retCode = EditPointLogbookController.checkFromApp(pointLogbookAux, beforeOfBeforePointLogbook, nextOfNextPointLogbook, newTime, driver);
        // Codes not listed here neither move nor restore the point.
        switch (retCode){
            case 200:
                // motionEvent must already have been set by a touch before this case runs.
                UpdatePointInNewPosition(newCoordinates, view,motionEvent.getAction(), true);
                break;
            case 507:
                RestoreOldValuesOfPoint(view);
                int messageID = R.string.error_date_inside_exemption_mode;
                Toast.makeText(activity, getString(messageID), Toast.LENGTH_SHORT).show();
                break;
            case 506:
                RestoreOldValuesOfPoint(view);
                messageID = R.string.error_not_valid_date;
                Toast.makeText(activity, getString(messageID), Toast.LENGTH_SHORT).show();
                break;
            case 505:
                RestoreOldValuesOfPoint(view);
                etTextAreaReason.setError(getString(R.string.remark_validation));
                messageID = R.string.remark_validation;
                Toast.makeText(activity, getString(messageID), Toast.LENGTH_SHORT).show();
                break;
            case 504:
                RestoreOldValuesOfPoint(view);
                etLocation.setError(getString(R.string.field_between, minChar, maxChar));
                messageID = R.string.field_between;
                Toast.makeText(activity, getString(messageID, minChar, maxChar), Toast.LENGTH_SHORT).show();
                break;
            case 503:
            case 502:
                RestoreOldValuesOfPoint(view);
                messageID = R.string.error_not_valid_status;
                Toast.makeText(activity, getString(messageID), Toast.LENGTH_SHORT).show();
                break;
        }

    }
}

package apollo.hos.fragments;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IDelegateLogEditOnClick;
import interfaces.IDelegateLogListOnclick;
import interfaces.IUpdateLocationSelected;
import java.util.List;
import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.PointLogbook;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.requests.AdjusterTaskParams;

import services.ApolloLogger;

import tasks.AdjusterTaskController;
import utils.Utils;
import utils.WindowInsetsHelper;

public class LogBookNewFragment extends Fragment implements   View.OnTouchListener, View.OnClickListener, IDelegateLogEditOnClick
        , IUpdateLocationSelected, IDelegateDatePicker, IDelegateAdjusterTaskControl,
        IDelegateLogListOnclick {

    private final String TAG = LogBookNewFragment.class.getSimpleName();

    private PointLogbook beforePointLogbook;
    private PointLogbook nextPointLogbook;
    private PointLogbook beforeOfBeforePointLogbook;
    float withCanvas = 0, highCanvas = 0;
    float withRow = 0, withColumn = 0;

    private PointLogbook nextOfNextPointLogbook;


    private long startTimestamp;
    private long endTimestamp;
    private Driver driver;
    private List<Event> duties;
    private List<Event> exemptionEvents;
    private PointLogbook pointLogbookTouched;
    private Event eventTouched;
    private Spinner statusesSpinner;
    private EditText etOdometer, etLocation;

    private ImageView ivSearchLocation;


    private RelativeLayout startDateRelativeLayout;
    private RelativeLayout startTimeRelativeLayout;

    private AlertDialog alertDialogTime;
    private AlertDialog alertDialogEdit;
    LogbookTabActivity activity;
    MotionEvent motionEvent;
    List<PointLogbook> pointListFilter;
    private int indexTouched;

    private void ShowEditView(){
        try {
            // The dialog is built on the UI thread, because this may be reached from a callback on
            // another thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
                    View layoutEdit = inflater.inflate(
                            R.layout.custom_edit_log, null, false
                    );
                    initDialogUI(layoutEdit);

                    alertDialogEdit = new AlertDialog.Builder(activity)
                            .setView(layoutEdit)
                            .setTitle(getString(R.string.edit_log_title))
                            .setCancelable(false)

                            .create();

                    // The odometer is blanked and locked for every event edited here.
                    EditText etOdometer = layoutEdit.findViewById(R.id.etOdometer);
                    etOdometer.setText(" ");
                    etOdometer.setEnabled(false);

                    alertDialogEdit.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
                    EditText etLocation = layoutEdit.findViewById(R.id.etLocation);
                    ImageView ivImage = layoutEdit.findViewById(R.id.ivSearchLocation);

                    if (eventTouched != null){
                        boolean statusDEvent = eventTouched.getNewDriverStatus().equalsIgnoreCase("D");

                        // The stored origin is compared against enum ordinals, so reordering
                        // EventOrigin changes which events match.
                        int wasTaggedEventOriginValue = EventOrigin.AUTOMATICALLY_RECORDED.ordinal();
                        boolean wasTaggedEvent = eventTouched.getEventOrigin() == wasTaggedEventOriginValue;

                        int tagValue = EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal();

                        boolean isTagged = eventTouched.getEventOrigin() == tagValue;


                        // A driving event that was recorded automatically or assumed from an
                        // unidentified driver gets its status, date and time locked. Otherwise
                        // only date and time are re-enabled, and the spinner is left as
                        // initDialogUI set it.
                        if (statusDEvent && (wasTaggedEvent || isTagged)) {
                            ApolloLogger.getInstance().d(TAG, "Disabling Status dropdown and Start Date.");
                            statusesSpinner.setEnabled(false);
                            startDateRelativeLayout.setEnabled(false);
                            startTimeRelativeLayout.setEnabled(false);
                        } else {
                            ApolloLogger.getInstance().d(TAG, "Enabling Status dropdown and Start Date.");
                            startDateRelativeLayout.setEnabled(true);
                            startTimeRelativeLayout.setEnabled(true);
                        }

                        // Automatically captured coordinates make the location read-only and hide
                        // the search button.
                        if (Utils.isLatLongAutomatic(eventTouched.getLatitude(), eventTouched.getLongitude())){
                            ivImage.setVisibility(View.GONE);
                            etLocation.setEnabled (false);
                        }
                        else {
                            ivImage.setVisibility(View.VISIBLE);
                            etLocation.setEnabled (true);
                        }
                    }

                    WindowInsetsHelper.configureDialogWindow(alertDialogEdit.getWindow());

                    alertDialogEdit.show();
                    // The soft keyboard is kept hidden when the dialog opens, even though it has
                    // text fields.
                    alertDialogEdit.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            });
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditView: " , e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }

    }


    /**
     * It shows a dialog when the user tries to remove a log, to confirm that.
     */
    private void ShowRemoveDialog() {
        try {
            final AlertDialog.Builder alert = new AlertDialog.Builder(
                    (activity));
            alert.setTitle(getString(R.string.delete_log));
            alert.setMessage(getString(R.string.delete_log_content));
            alert.setCancelable(false);
            alert.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // A stored event is deleted through EventBL. A point with no event selected
                    // goes to the branch below, which only edits the in-memory lists and views.
                    if (eventTouched != null) {

                        try {
                            // Only after a successful removal does the adjuster run, with this
                            // fragment as listener, over the days of the driver's cycle. A refused
                            // removal shows a toast instead.
                            if (EventBL.RemoveEvent(eventTouched)) {
                                // execute adjuster in a new thread
                                AdjusterTaskController task = new AdjusterTaskController();
                                //assign delegate
                                task.setListener(LogBookNewFragment.this);
                                task.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(
                                        DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
                            } else {
                                Toast.makeText(activity, getString(R.string.text_validate_driving_automatic), Toast.LENGTH_SHORT).show();
                            }
                        } catch (IndexOutOfBoundsException e) {
                        }

                    } else if (pointLogbookTouched != null) {

                        eventTouched = GetEventByIdPoint(pointLogbookTouched.getIdPoint());

                        if (eventTouched != null) {

                            int indexEvent = duties.indexOf(eventTouched);
                            Event previousEvent = null;
                            Event nextEvent = null;

                            if ((indexEvent - 1) >= 0) {
                                previousEvent = duties.get(indexEvent - 1);
                            }

                            if ((indexEvent + 1) < duties.size())
                                nextEvent = duties.get(indexEvent + 1);

                            // With no previous event, the status before the removed one counts as
                            // OFF.
                            String previousDutyStatus = "OFF";

                            if (previousEvent != null) {
                                previousDutyStatus = EventBL
                                        .GetNewDutyStatus(previousEvent);
                            }

                            // If the next event has the same status as the previous one, removing
                            // the middle event merges them, so the next event and its points are
                            // dropped too.
                            if (nextEvent != null) {

                                // If next event has the same duty status as the previous one
                                if (EventBL.GetNewDutyStatus(nextEvent)
                                        .equals(previousDutyStatus)) {

                                    RemoveViewById(nextEvent.getLogBookPointIdForEvent());

                                    duties.remove(nextEvent);
                                    nextOfNextPointLogbook = GetLogbookPointById(nextEvent.getLogBookPointIdForEvent());
                                    if (nextOfNextPointLogbook != null) { // Begin of delete points where the status is equals to previous event.
                                        RemoveViewById(nextOfNextPointLogbook.getIdPoint());
                                        pointListFilter.remove(nextOfNextPointLogbook);
                                        duties.remove(nextEvent);
                                        RemoveViewById(beforePointLogbook.getIdPoint());
                                        pointListFilter.remove(beforePointLogbook);
                                    }
                                } else {
                                    // Get previous point without break point
                                    if (beforePointLogbook != null && nextPointLogbook != null) {

                                        // Otherwise the previous point is moved to the next
                                        // point's x on its own row, which closes the gap left by
                                        // the removed segment. Its timestamp is recomputed from
                                        // that x.
                                        int positionIndex = pointListFilter.indexOf(beforePointLogbook);

                                        Coordinates newCoordinate = new Coordinates();
                                        //set x from the middle point
                                        newCoordinate.set(nextPointLogbook.getCoordinates().x,
                                                beforePointLogbook.getCoordinates().y);
                                        beforePointLogbook.setCoordinates(newCoordinate);

                                        // update the timestamp
                                        long timestamp = GetTimestampFromX(
                                                newCoordinate.x, startTimestamp, endTimestamp, driver.getTimeZone());
                                        beforePointLogbook.setTimestamp(timestamp);
                                        pointListFilter.set(positionIndex, beforePointLogbook);
                                    }
                                }
                            }

                            // The next point and the touched point are removed last, after the
                            // neighbours have been read and adjusted.
                            if (nextPointLogbook != null) {
                                RemoveViewById(nextPointLogbook.getIdPoint());
                                pointListFilter.remove(nextPointLogbook);
                            }


                            RemoveViewById(pointLogbookTouched.getIdPoint());
                            pointListFilter.remove(pointLogbookTouched);
                            duties.remove(eventTouched);

                        } else {
                            Toast.makeText(activity,
                                    getString(R.string.text_validate_driving_automatic),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.show();
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowRemoveDialog: " , e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }

    }

    /**
     * This dialog is shown when is entered a wrong position or time.
     *
     * @param viewTouched {@link View} This let to restore the
     *                    old position in the UI.
     * @param title       {@link String} Shows the proper title for the message.
     * @param message     {@link String} Description that will show in the message.
     */
    private void ShowWrongPositionDialog(final View viewTouched, final String title, final String message) {
        try{
            // Any open wrong-position dialog is closed first, so at most one is showing at a time.
            if (alertDialogTime != null && alertDialogTime.isShowing()) {
                alertDialogTime.dismiss();
            }

            final AlertDialog.Builder alert = new AlertDialog.Builder(
                    (activity));
            alert.setTitle(title);
            alert.setMessage(message);
            // The dialog cannot be cancelled, so OK is the only way out, and OK always restores
            // the point.
            alert.setCancelable(false);
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, int which) {

                    // The point's earlier values are restored before the dialog closes, so the
                    // chart never keeps an invalid position.
                    RestoreOldValuesOfPoint(viewTouched);
                    dialog.cancel();
                }
            });


            alertDialogTime = alert.create();
            alertDialogTime.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
            alertDialogTime.show();
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowWrongPositionDialog: " , e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * This method is in charge of update the position of the points for every event
     *
     * @param newXYPoint   new points after that it moved a point in the UI.
     * @param v            {@link View} previous position of the point that was moved.
     * @param motionAction action of the movement e.g. MotionEvent.ACTION_MOVE,
     *                     MotionEvent.ACTION_UP.
     * @param draggingAllPoints whether to drag all or just current point
     */
    private void UpdatePointInNewPosition(Coordinates newXYPoint, View v, int motionAction,
                                          boolean draggingAllPoints) {
        try{
            Coordinates coordinatesBeforePoint;

            // Y is snapped to the middle of the status row the finger is in, so a point always
            // rests on a row line and never between rows.
            float newMiddleY = pointLogbookTouched.getNewMiddleY(withRow, newXYPoint.y);

            // The view is offset by half its size, 20 * 0.6 = 12 px, so that its centre lands on
            // the touch point. For example, x = 300 gives a left edge of 288.
            v.setX(newXYPoint.x - 20 *     0.6f); // Subtract by point's radius, to match the line position.
            v.setY(newMiddleY - 20 * 0.6f);// Subtract by point's radius, to match the line position.

            //Update the new point to position
            newXYPoint.set(newXYPoint.x, newMiddleY);

            // One timestamp is derived from the new x and shared by the touched point and by any
            // neighbour whose x follows it, so they stay at the same instant.
            long timestamp = GetTimestampFromX(
                    newXYPoint.x, startTimestamp, endTimestamp, driver.getTimeZone());

            // The previous point is only adjusted when it sits on a different row. A neighbour on
            // the same row as the new position is left untouched.
            if (beforePointLogbook != null && beforePointLogbook.getCoordinates().y != newXYPoint.y) {
                coordinatesBeforePoint = beforePointLogbook.getCoordinates();
                // If it is the first in a break
                if (newXYPoint.x != coordinatesBeforePoint.x) {
                    if (beforePointLogbook.getEventCode() != pointLogbookTouched.getEventCode()) {
                        // Just update the x position
                        coordinatesBeforePoint.set(newXYPoint.x, coordinatesBeforePoint.y);
                        beforePointLogbook.setCoordinates(coordinatesBeforePoint);
                        beforePointLogbook.setTimestamp(timestamp);
                    } else {
                        if (beforePointLogbook.getEventCode() == pointLogbookTouched.getEventCode()
                                && beforePointLogbook.getEventType() != pointLogbookTouched.getEventType()) {
                            // Same event code but different event type
                            // Just update the x position
                            coordinatesBeforePoint.set(newXYPoint.x, coordinatesBeforePoint.y);
                            beforePointLogbook.setCoordinates(coordinatesBeforePoint);
                            beforePointLogbook.setTimestamp(timestamp);
                        }
                    }
                }
                if (newXYPoint.y != coordinatesBeforePoint.y) //If it is on the break
                {
                    //Check if there are three points in one
                    if (beforePointLogbook.getEventCode() == pointLogbookTouched.getEventCode()) {

                        // When three consecutive points share one event code, the middle one keeps
                        // the row of the earliest one instead of following the drag.
                        if (beforeOfBeforePointLogbook != null && beforeOfBeforePointLogbook.getEventCode() == beforePointLogbook.getEventCode()
                                && beforePointLogbook.getEventCode() == pointLogbookTouched.getEventCode()) {
                            coordinatesBeforePoint.set(coordinatesBeforePoint.x, beforeOfBeforePointLogbook.getMiddleY());
                        } else {
                            coordinatesBeforePoint.set(coordinatesBeforePoint.x, newXYPoint.y);
                        }
                        beforePointLogbook.setCoordinates(coordinatesBeforePoint);
                        beforePointLogbook.setEventInformation(withCanvas, highCanvas, withRow, withColumn, beforePointLogbook.getEventType());
                    }
                }

                updatePositionView(beforePointLogbook);

                // This assumes the previous point is stored right before the touched one in
                // pointListFilter, and the next point right after it at indexTouched + 1.
                pointListFilter.set(indexTouched - 1, beforePointLogbook);
            }

            if (nextPointLogbook != null) {
                coordinatesBeforePoint = nextPointLogbook.getCoordinates();
                // If it is the first in a break
                if (newXYPoint.x != coordinatesBeforePoint.x) {
                    if (nextPointLogbook.getEventCode() != pointLogbookTouched.getEventCode()) {
                        // Just update the x position
                        coordinatesBeforePoint.set(newXYPoint.x, coordinatesBeforePoint.y);
                        nextPointLogbook.setCoordinates(coordinatesBeforePoint);
                        nextPointLogbook.setTimestamp(timestamp);
                    } else {
                        if (nextPointLogbook.getEventCode() == pointLogbookTouched.getEventCode()
                                && nextPointLogbook.getEventType() != pointLogbookTouched.getEventType()) {
                            // Same event code but different event type
                            // Just update the x position
                            coordinatesBeforePoint.set(newXYPoint.x, coordinatesBeforePoint.y);
                            nextPointLogbook.setCoordinates(coordinatesBeforePoint);
                            nextPointLogbook.setTimestamp(timestamp);
                        }
                    }
                }
                //If it is on the break
                if (newXYPoint.y != coordinatesBeforePoint.y
                        //Don't move on the break for another event
                        && nextPointLogbook.getEventCode() == pointLogbookTouched.getEventCode()) {
                    coordinatesBeforePoint.set(coordinatesBeforePoint.x, newXYPoint.y);

                    nextPointLogbook.setCoordinates(coordinatesBeforePoint);
                    nextPointLogbook.setEventInformation(withCanvas, highCanvas, withRow, withColumn, nextPointLogbook.getEventType());
                }

                updatePositionView(nextPointLogbook);

                pointListFilter.set(indexTouched + 1, nextPointLogbook);
            }

            // The event is looked up before the touched point gets its new coordinates and
            // timestamp. If no event matches, duties is left unchanged.
            int eventIndex = -1;
            Event eventForPoint =  findEventForPointLogbook(pointLogbookTouched);
            if (eventForPoint != null) {
                eventIndex = duties.indexOf(eventForPoint);
            }

            pointLogbookTouched.setCoordinates(newXYPoint);
            pointLogbookTouched.setMotionAction(motionEvent.getAction());
            pointLogbookTouched.setEventInformation(withCanvas, highCanvas, withRow, withColumn, pointLogbookTouched.getEventType());
            pointLogbookTouched.setTimestamp(timestamp);


            pointListFilter.set(indexTouched, pointLogbookTouched);

            if (eventIndex != -1) {
                Event touchedEvent = CreateEventFromPointLogbook(pointLogbookTouched);
                duties.set(eventIndex, touchedEvent);
            }

            // Means it was just one touch, draggingAllPoints == false means we only dragging a single point.
            if (motionAction == MotionEvent.ACTION_UP && !draggingAllPoints) {
                if (pointLogbookTouched != null) {
                    // No restore the original values, just show a dialog with the edit view.
                    long currentTime = System.currentTimeMillis() / 1000;
                    //Limit current position
                    float currentDateEnd = withCanvas;
                    // If the shown day reaches past now, the right limit is the x of the current
                    // time. Otherwise the full canvas width is allowed.
                    if (endTimestamp > currentTime) {
                        currentDateEnd = EventBL
                                .GetXFromTimestamp(currentTime, startTimestamp, withCanvas);
                    }
                    // The exemption-mode check wins over the ordering checks, so a point that is
                    // both inside an exemption and out of order shows only the exemption message.
                    if (EventBL.ValidateEventInsideExemptionMode(timestamp,
                            exemptionEvents)) {
                        ShowWrongPositionDialog(v,
                                getString(R.string.text_title_wrong_position),
                                getString(R.string.error_date_inside_exemption_mode));
                    } else if ((beforeOfBeforePointLogbook != null && pointLogbookTouched.getCoordinates().x <= beforeOfBeforePointLogbook.getCoordinates().x)
                            || (beforePointLogbook != null && pointLogbookTouched.getCoordinates().x < beforePointLogbook.getCoordinates().x)
                            || (nextPointLogbook != null && pointLogbookTouched.getCoordinates().x >= nextPointLogbook.getCoordinates().x)
                            || (pointLogbookTouched.getCoordinates().x > currentDateEnd)) {
                        // A point past the current-time limit gets its own message, separate from
                        // the ordering error.
                        if (pointLogbookTouched.getCoordinates().x > currentDateEnd) {
                            ShowWrongPositionDialog(v,
                                    getString(R.string.text_title_wrong_position),
                                    getString(R.string.error_not_valid_date));
                        } else {
                            ShowWrongPositionDialog(v,
                                    getString(R.string.text_title_wrong_position),
                                    getString(R.string.text_message_wrong_position));
                        }
                    } else {
                        //Show edit view
                        ShowEditView();
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.text_message_wrong_position), Toast.LENGTH_LONG).show();
                }
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdatePointInNewPosition: " , e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }



}

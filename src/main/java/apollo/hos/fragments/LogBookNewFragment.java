/*
 * Draws one day of a driver's duty log as a 24-column, 4-row chart and lets the driver move,
 * remove, annotate or reassign its points through overlay icons and an edit dialog. refreshData
 * empties the lists and clears loadData; the next LogbookView.onDraw reloads events through
 * refreshDataCollection, builds points with CreatePointListFromEvent and exemption bands with
 * FillExemptionList, then paints them. A tap or drag on an icon sets indexTouched, the neighbour
 * points and the touched events, which the dialogs and RestoreOldValuesOfPoint read later. Saved
 * edits go to EventBL, mostly followed by an AdjusterTaskController run whose onAdjustedTask
 * callback clears the collections so the next draw reloads.
 */
package apollo.hos.fragments;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import apollo.hos.LogbookTabActivity;
import apollo.hos.adapters.LogListAdapterNew;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IDelegateLogEditOnClick;
import interfaces.IDelegateLogListOnclick;
import interfaces.IUpdateLocationSelected;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.PointLogbook;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;

import services.ApolloLogger;
import utils.Utils;
import utilsGraph.TimeFormatter;
import bussinessLogic.EventBL;
import modelClasses.Coordinates;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import apollo.hos.R;
import bussinessLogic.AssetBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.rulesets.EventManagerUtil;
import java.util.ArrayList;
import modelClasses.ELD;
import modelClasses.requests.AdjusterTaskParams;
import tasks.AdjusterTaskController;
import utils.MySingleton;
import android.view.WindowManager;
import android.widget.Toast;
import utils.WindowInsetsHelper;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import bussinessLogic.controllers.EditLogController;
import bussinessLogic.controllers.EditPointLogbookController;
import com.google.gson.Gson;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.Header;
import utils.AlertDialogsUtils;
import utils.Core;
import android.content.Intent;
import android.location.Location;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import apollo.hos.EditLogActivity;
import modelClasses.GPSLocation;
import android.annotation.SuppressLint;
import androidx.core.content.ContextCompat;
import java.util.Date;
import utils.CustomTimePicker;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import apollo.hos.SelectTractorActivity;
import apollo.hos.SelectTrailerActivity;
import java.io.Serializable;
import modelClasses.geolocation.GeoLocation;
import android.app.Activity;
import android.widget.TimePicker;
import androidx.annotation.Nullable;
import apollo.hos.CarrierEditListActivity;
import apollo.hos.utils.BundleHelper;
import utilsGraph.DataManager;
import android.graphics.Canvas;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws and edits one day of the logbook chart, between startTimestamp and endTimestamp. It
 * handles touch and click on the chart, and the delegates used by its dialogs and tasks.
 *
 * Fragment that draws the logbook chart, lists the day's duty events and hosts the dialog for
 * editing a touched point or event.
 *
 * Edits one day of a driver's logbook. It shows the day's points on a chart, a list of the day's
 * events, and fields for the touched point.
 */
public class LogBookNewFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, IDelegateLogEditOnClick, IUpdateLocationSelected, IDelegateDatePicker, IDelegateAdjusterTaskControl, IDelegateLogListOnclick {

    private final String TAG = LogBookNewFragment.class.getSimpleName();
    private final int REQUEST_EDIT_LOG_CODE = 33;

    /**
     * List adapter for allDuties, the event list shown under the chart. It is created once in
     * initRecyclerView with this fragment as its click observer, and refreshDataCollection hands
     * it each reloaded list through setDataNotify, so the adapter keeps living across reloads
     * while its data is replaced.
     */
    private LogListAdapterNew logListAdapterNew;

    /**
     * pointList holds raw points: the ones CreatePointListFromEvent builds and, in draw mode, one
     * point per touch sample appended by onTouch. pointListFilter holds the points that are drawn
     * and edited; consecutive entries form the chart's line segments, a status change appears as
     * two entries with the same x in different rows, and indexTouched, the neighbour fields and
     * every icon's content description all refer to entries of this list.
     */
    List<PointLogbook> pointList, pointListFilter;
    /**
     * Start and end points of each exemption band. FillExemptionList always appends them in pairs,
     * so onDraw can step through the list two entries at a time and read each band as entry i and
     * entry i + 1.
     */
    List<PointLogbook> pointListExemption;

    /**
     * Change flags for the current edit, written by editEvent or editPointLogbook and read later
     * by confirmUpdateEvent, updateEvent and validatePointLogbook. Being static, they are shared
     * by every instance of this fragment and keep their values from one dialog to the next until
     * they are reassigned.
     */
    private static boolean isRemarkUpdated, isLocationUpdated, isStatusUpdated, isDateUpdated, isTractorUpdated, areTrailersUpdated, isOdometerUpdated;

    /**
     * startCalendar holds the start time shown and edited in the dialog, set to the driver's time
     * zone; endCalendar holds the end of the touched segment. The date and time picker callbacks
     * change startCalendar, and the confirm button reads both as epoch seconds to check that the
     * end comes after the start.
     */
    private Calendar startCalendar, endCalendar;

    /**
     * Bounds of the day shown, in epoch seconds, set by setDateAndTime: local midnight in the
     * driver's time zone and one second before the next local midnight. Every conversion between x
     * and time and every EventBL query for the day uses them.
     */
    private long startTimestamp, endTimestamp;
    private TextView tvHours;
    private TextView tvMiles;

    private Button btConfirmChanges, btCancelChanges;
    private EditText etTextAreaReason, etDistanceUnit, etOdometer, etLocation, etTractorNumber, etTrailerNumbers;
    private TextView tvTotalD, tvTotalSB, tvTotalOff;
    private TextView tvTotalON;
    private ImageView ivEditPoint, ivSearchLocation, ivSearchTractor, ivSearchTrailers;

    private TextView tvStartDate, tvEndDate, tvStartTime, tvEndTime, tvElapsedTime, tvDrivenMiles, tvDrivenMilesLabel, tvDistanceUnit, tvOdometerLabel;

    private LinearLayout endDateTimeLinearLayout, llDrivenMiles;
    private RelativeLayout startDateRelativeLayout, startTimeRelativeLayout, rlChart;

    /**
     * alertDialogTime is the wrong-position dialog, kept so that a new one can dismiss the
     * previous one first and only one is ever on screen; alertDialogEdit is the edit dialog built
     * in ShowEditView and closed by its buttons or by a new icon click in onClick.
     */
    private AlertDialog alertDialogTime, alertDialogEdit;

    /**
     * Tractor for the event being edited. updateAsset fills it from the touched event, the event
     * before it or the vehicle profile, the tractor picker's result can replace it, and addEvent
     * attaches it to the new event through EventBL.UpdateEventTractorAndTrailers.
     */
    private Asset tractorSelected;
    /**
     * Trailers for the event being edited, at most three in every list built in this class.
     * updateAsset, StartSelectTrailerActivity and the trailer picker result each replace the whole
     * list; editEvent compares it with the stored event and addEvent attaches it to the new one.
     */
    private List<Asset> trailersSelected;

    /**
     * Vehicle profile read from MySingleton in initDialogUI; updateAsset and
     * StartSelectTrailerActivity fall back to its tractor and three trailer slots when no event is
     * known for the touched point.
     */
    private VehicleProfile vehicleProfile;

    private PointLogbook pointLogbookTouched, oldPointLogbook, oldBeforePointLogbook, beforePointLogbook, beforeOfBeforePointLogbook, nextPointLogbook, oldNextPointLogbook, nextOfNextPointLogbook;


    /**
     * Distance driven in the day from EventBL.CalculateDistanceToday, kept in miles; refreshData
     * converts it to kilometres only for display when the driver's unit code is 2.
     */
    private double drivenDistance;
    /**
     * driver is the active driver taken from MySingleton in onViewCreated; most methods use its
     * id, time zone, rule set and distance unit. coDriver only supplies hosCoDriverId.
     */
    private Driver driver, coDriver;
    /**
     * Midnight of the day shown, taken from the activity's last date or built as today's midnight;
     * setDateAndTime derives the day bounds from it.
     */
    private GregorianCalendar lastDate;
    /**
     * allDuties feeds the event list under the chart; duties holds the duty events that are turned
     * into chart points. Local edits such as drags and local removals change duties before
     * anything is stored, and CreateFilterList rebuilds it from the points after a drawn trace.
     */
    private List<Event> allDuties, duties;
    /**
     * Status names offered in the edit dialog's spinner, built by fillStatusSpinner; spinner
     * positions index into this list, so preselection uses indexOf on it.
     */
    private List<String> statusList;

    /**
     * Hours spent per status in the day, summed while onDraw paints horizontal segments and reset
     * to 0 at the start of every draw, so they always reflect the frame just drawn. ON also
     * collects yard-move time.
     */
    private float totalOFF = (float) 0.0, totalSB = (float) 0.0, totalD = (float) 0.0, totalON = (float) 0.0;


    /**
     * Id of the co-driver from MySingleton, or 0 when there is none; every synthetic point
     * receives it so it carries the same co-driver id as the points built from events.
     */
    private int hosCoDriverId = 0;

    /**
     * viewFragment is the fragment's root view, used to look up child views; motionEvent is the
     * last event passed to onTouch, read later by UpdatePointInNewPosition and
     * validatePointLogbook; viewTouched is the icon last tapped or dragged, which the restore
     * paths move back to its old place.
     */
    View viewFragment;
    MotionEvent motionEvent;
    View viewTouched;
    /**
     * beforeOfStarDay: last event before startTimestamp, or null. It decides the status drawn from the left edge up
     * to the first point.
     */
    private Event beforeTouched, eventTouched, nextTouched, beforeOfStarDay, afterEndOfDay;
    /**
     * Edit modes chosen from the actions panel. ResetActions clears all of them except upAction
     * before one mode is set; only drawAction and moveAction make onTouch act, while assign,
     * remove and remark work through icon clicks in onClick. upAction turns true when the finger
     * lifts in draw mode and stops the raw trace loop in onDraw.
     */
    private boolean moveAction, removeAction, assignAction, upAction, drawAction, remarkAction;
    /**
     * Labels drawn inside exemption bands, chosen by language in LoadImageForExemption: onDraw
     * uses the vertical image for bands of two to six hours and the horizontal one for longer
     * bands.
     */
    Bitmap exemptionVertical, exemptionHorizontal;
    /**
     * Shared paint for chart lines and exemption bands. onDraw changes its color, alpha and dash
     * effect for each segment and band, and sets it back to solid red at the end of every draw so
     * each frame starts from the same state.
     */
    Paint brushColorRed;
    /**
     * Destination rectangle for the exemption label bitmap, reused for every band in every frame
     * instead of allocating a new one.
     */
    Rect rectangleExemption;
    /**
     * Custom view that draws the chart. initUI adds it as the first child of rlChart, which is why
     * the icon removal helpers start at child index 1 and never remove it.
     */
    LogbookView logbookView;
    /**
     * Host activity, cast in onViewCreated; it supplies the view pager whose paging is switched
     * off while editing, the app bar used in getPointParent, the last selected date and the
     * fragment manager for the time picker.
     */
    LogbookTabActivity activity;
    /**
     * Text and container listing the remarks of the day's exemption events; FillExemptionList
     * shows the container only when at least one remark exists.
     */
    TextView tvExemptionReason;
    LinearLayout llExemptionReason;
    /**
     * Status spinner inside the edit dialog, bound anew every time initDialogUI inflates a dialog.
     */
    private Spinner statusesSpinner;

    //Take values from Widget
    float withCanvas = 0, highCanvas = 0, withRow = 0, withColumn = (float) 0;

    /**
     * Formats hour counts for the status totals and segment labels; recreated in setDateAndTime
     * and at the start of every draw.
     */
    TimeFormatter timeFormatterHour;
    /**
     * Driver's time zone, set in setDateAndTime and applied to the date and time formatters and to
     * the calendars that the dialog and the pickers use.
     */
    TimeZone timeZone;

    /**
     * Floating menu with the new-log and edit-log actions; hidden while the edit panel is open,
     * shown again when the panel closes or an edit is confirmed.
     */
    private FloatingActionMenu mBtnMenu;
    private FloatingActionButton mFabNewLog, mFabEditLog;
    private ViewGroup space;
    /**
     * Panel with the assign, remove, move and remark actions; ShowViewEditActions wires its
     * buttons every time it opens the panel.
     */
    private View viewEditActions;
    private View viewEditLog;
    /**
     * Container whose drawing cache getChartBitmap saves as the chart image.
     */
    private LinearLayout llParentParentR3;
    private RecyclerView recyclerView;
    /**
     * True when the touched point belongs to a stored event, that is its header id is not -1. The
     * confirm button then routes to editEvent, otherwise to editPointLogbook, and the date and
     * time pickers run validateEvent only in this case.
     */
    private boolean isEventEdit = false;

    /**
     * Formatters for the dialog's date and time texts, both set to the driver's time zone in
     * setDateAndTime.
     */
    private SimpleDateFormat timeFormatter, dateFormatter;
    /**
     * False means the next onDraw must reload the day through refreshDataCollection; onDraw sets
     * it true right after loading, and refreshData, onAdjustedTask and the in-place update paths
     * set it false to force a reload on the next frame.
     */
    private boolean loadData;
    /**
     * Starts at -1, outside any valid list index.
     *
     * Index into pointListFilter of the point being edited.
     */
    private int indexTouched = -1;
    /**
     * Dash pattern of 6 pixels drawn and 2 skipped, used for personal-use and yard-move segments
     * and for exemption lines.
     */
    private DashPathEffect dashPathEffect;
    /**
     * Set when any loaded event is an automatic driving event; CreatePointListFromEvent only ever
     * turns it on, so refreshData clears it before a reload.
     */
    private boolean existAutomaticDriving = false;
    /**
     * Set when a drawn trace finishes in draw mode; refreshDataCollection clears it on every
     * reload.
     */
    private boolean existChange = false;
    /**
     * True when the day has any exemption event, including one carried over from an earlier day,
     * even if no band ends up drawn.
     */
    private boolean exemptionEnable = false;
    /**
     * Exemption and exemption-clear events of the day, with the last earlier start prepended when
     * it is still open; EventBL.ValidateEventInsideExemptionMode reads it to refuse positions
     * inside an exemption.
     */
    private List<Event> exemptionEvents;
    /**
     * Touch positions in chart pixels. onTouchForEdit overwrites downX and downY on every move so
     * they hold the latest finger position; in draw mode each sample's point is built from the
     * previous down position before that position is advanced.
     */
    private float downX = 0.0F, downY = 0.0F, upX = 0.0F, upY = 0.0F;

    /**
     * Copies a point's event type, code, origin, status, timestamp, name, header id, point id,
     * remark, location, duration and driver id into a new Event. CreateFilterList and
     * UpdatePointInNewPosition use it to keep duties in step with the points. On an exception the
     * partly filled event is still returned rather than null, so callers never receive null from
     * here.
     */
    private Event CreateEventFromPointLogbook(PointLogbook pntLog) {
        Event ev = new Event();
        try {
            ev.setEventType(pntLog.getEventType());
            ev.setEventCode(pntLog.getEventCode());
            ev.setEventOrigin(pntLog.getEventOrigin());
            ev.setEventStatus(pntLog.getEventStatus());
            ev.setTimestamp(pntLog.getTimestamp());
            ev.setNewDriverStatus(pntLog.getEventName());
            ev.setHosHeaderId(pntLog.getHosHeaderId());
            ev.setLogBookPointIdForEvent(pntLog.getIdPoint());
            ev.setRemark(pntLog.getRemark());
            ev.setDriverLocationDesc(pntLog.getLocation());
            ev.setDurationTime(pntLog.getDurationTime());
            ev.setHosDriverId(pntLog.getHosDriverId());

            return ev;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateEventFromPointLogbook: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
            return ev;
        }
    }

    /**
     * Turns duties into chart points in pointList and pointListFilter, starting from
     * beforeEndOfDay, the last event before the day, or OFF when it is null. Each status change
     * adds a step point at the new event's x in the previous status row and then the event's own
     * point, so consecutive points draw horizontal runs joined by vertical steps; the last status
     * is extended to now or to the day's end. For example, OFF before the day, ON at 06:00 and D
     * at 08:00 on a past day give OFF at start, OFF at 06:00, ON at 06:00, ON at 08:00, D at 08:00
     * and D at the end.
     */
    private void CreatePointListFromEvent(Event beforeEndOfDay)
    {
        try {
            long startTimestampTemp = startTimestamp;//Get the starting timestamp for filtering
            long endTimestampTemp = endTimestamp;//get the end timestamp
            // End of the drawn line: now for the current day, the day's last second for a past
            // day, since now is clamped to endTimestamp.
            long today = System.currentTimeMillis() / 1000;

            if(endTimestampTemp < today)
                today = endTimestampTemp;

            if(duties != null && duties.size() > 0) {
                Event eventBefore = beforeEndOfDay;

                for(int i = 0; i < duties.size(); i++)
                {
                    Event event = duties.get(i);

                    // Only turns the flag on; a later manual event never clears it within one
                    // build.
                    if(!existAutomaticDriving)
                        existAutomaticDriving = EventBL.isEventDrivingAutomatic(event);

                    // Events with code 0 draw nothing and are skipped before eventBefore is
                    // updated, so the next event is compared with the last status that was
                    // actually drawn.
                    if(event.getEventCode() == 0)
                        continue;

                    PointLogbook point = EventBL.CreatePointLogbookFromEvent(event, driver, activity, startTimestampTemp, endTimestampTemp, withCanvas, withRow);

                    if (i == 0 || eventBefore == null) {//If it's the initial event, or no status is known before it
                            if (eventBefore == null) {//If there is no previous event, then create an OFF segment up to the first event
                                //Create an initial endpoint
                                Coordinates coordinateOff = new Coordinates(0, withRow / 2);
                                // Synthetic start point at x 0 in the OFF row, whose middle is
                                // withRow / 2. Its header id of -1 marks it as not stored, which
                                // FillEventTouched relies on to leave eventTouched null for it.
                                PointLogbook pointOff = new PointLogbook(activity, driver.getHosDriverId(), event.getHosCoDriverId());
                                pointOff.setCoordinates(coordinateOff);
                                pointOff.setMotionAction(MotionEvent.ACTION_DOWN);
                                pointOff.setEventType(EventType.DUTY_STATUS.getCode());
                                pointOff.setEventCode(EventCode.OFF_DUTY.getCode());
                                pointOff.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                                pointOff.setEventStatus(EventStatus.ACTIVE.ordinal());
                                pointOff.setEventName("OFF");
                                pointOff.setMiddleY(withRow / 2);
                                pointOff.setTimestamp(startTimestampTemp);
                                pointOff.setHosHeaderId(-1);
                                pointOff.setIsMiddlePoint(true);

                                // x of the first event, where the initial OFF run ends and the
                                // step into the event's row begins.
                                float x = EventBL.GetXFromTimestamp(event.getTimestamp(), startTimestampTemp, withCanvas);

                                //Create the end point of the initial OFF segment at the first event's time
                                Coordinates coordinateOff2 = new Coordinates(x, (withRow / 2));
                                PointLogbook pointOff2 = new PointLogbook(activity, driver.getHosDriverId(), event.getHosCoDriverId());
                                pointOff2.setCoordinates(coordinateOff2);
                                pointOff2.setMotionAction(MotionEvent.ACTION_DOWN);
                                pointOff2.setEventType(EventType.DUTY_STATUS.getCode());
                                pointOff2.setEventCode(EventCode.OFF_DUTY.getCode());
                                pointOff2.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                                pointOff2.setEventStatus(EventStatus.ACTIVE.ordinal());
                                pointOff2.setEventName("OFF");
                                pointOff2.setMiddleY(withRow / 2);
                                pointOff2.setTimestamp(event.getTimestamp());
                                pointOff2.setIsMiddlePoint(true);

                                pointList.add(pointOff);
                                pointList.add(pointOff2);
                                pointList.add(point);

                                pointListFilter.add(pointOff);
                                pointListFilter.add(pointOff2);
                                pointListFilter.add(point);
                            } else {
                                // First event with a known earlier status that differs in type or
                                // code and lies inside the day: the earlier status is drawn from
                                // the day's start to this event, followed by the step into the new
                                // row.
                                if (((event.getEventType() != eventBefore.getEventType()) ||
                                        (event.getEventCode() != eventBefore.getEventCode()))
                                        && event.getTimestamp() >= startTimestampTemp) {

                                    // Rebuilt from the earlier event, then its timestamp is set to
                                    // the day's start so the run begins at the left edge of the
                                    // chart.
                                    PointLogbook pointStart = EventBL.CreatePointLogbookFromEvent(eventBefore, driver, activity, startTimestampTemp, endTimestampTemp, withCanvas, withRow);

                                    pointStart.setTimestamp(startTimestampTemp);

                                    float x = EventBL.GetXFromTimestamp(event.getTimestamp(), startTimestampTemp, withCanvas);

                                    // Step point: the new event's x, but the y of the earlier
                                    // status row, so the segment from pointStart stays horizontal
                                    // and the next segment is vertical.
                                    Coordinates coordinates = new Coordinates(x, pointStart.getCoordinates().y);
                                    PointLogbook pointLogbook = new PointLogbook(activity, driver.getHosDriverId(), event.getHosCoDriverId());
                                    pointLogbook.setCoordinates(coordinates);
                                    pointLogbook.setMotionAction(MotionEvent.ACTION_DOWN);
                                    pointLogbook.setEventType(pointStart.getEventType());
                                    pointLogbook.setEventCode(pointStart.getEventCode());
                                    pointLogbook.setEventOrigin(pointStart.getEventOrigin());
                                    pointLogbook.setEventStatus(pointStart.getEventStatus());
                                    pointLogbook.setEventName(pointStart.getEventName());
                                    pointLogbook.setMiddleY(pointStart.getMiddleY());
                                    pointLogbook.setTimestamp(event.getTimestamp());
                                    pointLogbook.setIsMiddlePoint(true);
                                    pointLogbook.setRemark(event.getRemark());
                                    pointLogbook.setLocation(event.getLocation());
                                    pointLogbook.setDurationTime(event.getDurationTime());

                                    pointList.add(pointStart);
                                    pointList.add(pointLogbook);
                                    pointList.add(point);

                                    pointListFilter.add(pointStart);
                                    pointListFilter.add(pointLogbook);
                                    pointListFilter.add(point);
                                } else if(event.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode() && event.getTimestamp() >= startTimestampTemp){
                                    point.setCoordinates(new Coordinates(0, point.getCoordinates().y));
                                    point.setTimestamp(startTimestampTemp);

                                    pointList.add(point);
                                    pointListFilter.add(point);
                                } else if ((event.getEventCode() == eventBefore.getEventCode()) && event.getTimestamp() >= startTimestampTemp) {
                                    PointLogbook pointStart = EventBL.CreatePointLogbookFromEvent(eventBefore, driver, activity, startTimestampTemp, endTimestampTemp, withCanvas, withRow);

                                    pointStart.setTimestamp(startTimestampTemp);

                                    pointList.add(pointStart);
                                    pointList.add(point);

                                    pointListFilter.add(pointStart);
                                    pointListFilter.add(point);
                                }
                            }

                        // When the first handled event is also the last one, its status is
                        // extended to now or to the day's end with a step point in the same row.
                        if(i == duties.size() - 1) {//If it's the last event then create an extra endpoint

                            float x = EventBL.GetXFromTimestamp(today, startTimestampTemp, withCanvas);

                            Coordinates coordinateOff = new Coordinates(x, point.getCoordinates().y);
                            PointLogbook pointOff2 = new PointLogbook(activity, driver.getHosDriverId(), event.getHosCoDriverId());
                            pointOff2.setCoordinates(coordinateOff);
                            pointOff2.setMotionAction(MotionEvent.ACTION_DOWN);
                            pointOff2.setEventType(point.getEventType());
                            pointOff2.setEventCode(point.getEventCode());
                            pointOff2.setEventOrigin(point.getEventOrigin());
                            pointOff2.setEventStatus(point.getEventStatus());
                            pointOff2.setEventName(point.getEventName());
                            pointOff2.setMiddleY(point.getMiddleY());
                            pointOff2.setTimestamp(today);
                            pointOff2.setIsMiddlePoint(true);
                            pointOff2.setRemark(point.getRemark());
                            pointOff2.setLocation(point.getLocation());
                            pointOff2.setDurationTime(point.getDurationTime());

                            pointList.add(pointOff2);
                            pointListFilter.add(pointOff2);

                        }
                    } else if(i == duties.size() - 1){//If it's the last event
                        // Last of several events: a change of status first adds the step from the
                        // previous run's row at this event's x, then the event's point and its
                        // extension.
                        if (((event.getEventType() != eventBefore.getEventType()) ||
                                (event.getEventCode() != eventBefore.getEventCode()))
                                && event.getTimestamp() >= startTimestampTemp){

                            if(pointListFilter.size() > 0) {
                                PointLogbook pointStart = pointListFilter.get(pointListFilter.size() - 1);//Take the last added point to copy its status into the transition point

                                // Step point at the event's x in the previous status row, copying
                                // that run's fields; its header id of -1 means it never maps to a
                                // stored event.
                                Coordinates coordinates = new Coordinates(point.getCoordinates().x, pointStart.getCoordinates().y);
                                PointLogbook pointLogbook = new PointLogbook(activity, driver.getHosDriverId(), event.getHosCoDriverId());
                                pointLogbook.setCoordinates(coordinates);
                                pointLogbook.setMotionAction(MotionEvent.ACTION_DOWN);
                                pointLogbook.setEventType(pointStart.getEventType());
                                pointLogbook.setEventCode(pointStart.getEventCode());
                                pointLogbook.setEventOrigin(pointStart.getEventOrigin());
                                pointLogbook.setEventStatus(pointStart.getEventStatus());
                                pointLogbook.setEventName(pointStart.getEventName());
                                pointLogbook.setMiddleY(pointStart.getMiddleY());
                                pointLogbook.setTimestamp(point.getTimestamp());
                                pointLogbook.setIsMiddlePoint(true);
                                pointLogbook.setHosHeaderId(-1);
                                pointLogbook.setRemark(pointStart.getRemark());
                                pointLogbook.setLocation(pointStart.getLocation());
                                pointLogbook.setDurationTime(pointStart.getDurationTime());

                                pointList.add(pointLogbook);
                                pointListFilter.add(pointLogbook);
                            }
                        }

                        // The last status is extended only when now lies right of the event; an
                        // event at or after now ends the line at its own point.
                        float x = EventBL.GetXFromTimestamp(today, startTimestampTemp, withCanvas);

                        if(x > point.getCoordinates().x) {
                            Coordinates coordinateOff = new Coordinates(x, point.getCoordinates().y);
                            PointLogbook pointOff = new PointLogbook(activity, driver.getHosDriverId(), event.getHosCoDriverId());
                            pointOff.setCoordinates(coordinateOff);
                            pointOff.setMotionAction(MotionEvent.ACTION_DOWN);
                            pointOff.setEventType(point.getEventType());
                            pointOff.setEventCode(point.getEventCode());
                            pointOff.setEventOrigin(point.getEventOrigin());
                            pointOff.setEventStatus(point.getEventStatus());
                            pointOff.setEventName(point.getEventName());
                            pointOff.setMiddleY(point.getMiddleY());
                            pointOff.setTimestamp(today);
                            pointOff.setIsMiddlePoint(true);
                            pointOff.setRemark(point.getRemark());
                            pointOff.setLocation(point.getLocation());
                            pointOff.setDurationTime(point.getDurationTime());

                            pointList.add(point);
                            pointListFilter.add(point);

                            pointList.add(pointOff);
                            pointListFilter.add(pointOff);
                        } else {
                            pointList.add(point);
                            pointListFilter.add(point);
                        }
                    }
                    else {

                        // Middle event: a change of type or code adds a step point copied from the
                        // last added point at this event's x before the event's own point.
                        if (((event.getEventType() != eventBefore.getEventType()) ||
                                (event.getEventCode() != eventBefore.getEventCode()))
                                && event.getTimestamp() >= startTimestampTemp){

                            if(pointListFilter.size() > 0) {
                                PointLogbook pointStart = pointListFilter.get(pointListFilter.size() - 1);//Take the last added point to copy its status into the transition point
                                PointLogbook pointLogbook = new PointLogbook(activity, driver.getHosDriverId(), event.getHosCoDriverId());
                                pointLogbook.setCoordinates(new Coordinates(point.getCoordinates().x, pointStart.getCoordinates().y));
                                pointLogbook.setMotionAction(MotionEvent.ACTION_DOWN);
                                pointLogbook.setEventType(pointStart.getEventType());
                                pointLogbook.setEventCode(pointStart.getEventCode());
                                pointLogbook.setEventOrigin(pointStart.getEventOrigin());
                                pointLogbook.setEventStatus(pointStart.getEventStatus());
                                pointLogbook.setEventName(pointStart.getEventName());
                                pointLogbook.setMiddleY(pointStart.getMiddleY());
                                pointLogbook.setTimestamp(point.getTimestamp());
                                pointLogbook.setIsMiddlePoint(true);
                                pointLogbook.setRemark(pointStart.getRemark());
                                pointLogbook.setLocation(pointStart.getLocation());
                                pointLogbook.setDurationTime(pointStart.getDurationTime());
                                // Keeps the previous run's driver id on the step point, so a run
                                // assigned to another driver stays consistent up to its step.
                                pointLogbook.setHosDriverId(pointStart.getHosDriverId());

                                pointList.add(pointLogbook);
                                pointListFilter.add(pointLogbook);
                            }
                        }

                        pointList.add(point);
                        pointListFilter.add(point);
                    }
                    // Only events that produced points reach this line; skipped code-0 events
                    // never become eventBefore.
                    eventBefore = event;
                }
            } else {
                // No events in the day and none before it: a flat OFF line runs from the left edge
                // to now or to the day's end.
                if(beforeEndOfDay == null) {
                    Coordinates coordinateOff = new Coordinates(0, withRow / 2);
                    PointLogbook pointOff = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                    pointOff.setCoordinates(coordinateOff);
                    pointOff.setMotionAction(MotionEvent.ACTION_DOWN);
                    pointOff.setEventType(EventType.DUTY_STATUS.getCode());
                    pointOff.setEventCode(EventCode.OFF_DUTY.getCode());
                    pointOff.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                    pointOff.setEventStatus(EventStatus.ACTIVE.ordinal());
                    pointOff.setEventName("OFF");
                    pointOff.setMiddleY(withRow / 2);
                    pointOff.setTimestamp(startTimestampTemp);
                    pointOff.setHosHeaderId(-1);
                    pointOff.setIsMiddlePoint(true);

                    float x = EventBL.GetXFromTimestamp(today, startTimestampTemp, withCanvas);

                    Coordinates coordinateOff2 = new Coordinates(x, (withRow / 2));
                    PointLogbook offPoint2 = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                    offPoint2.setCoordinates(coordinateOff2);
                    offPoint2.setMotionAction(MotionEvent.ACTION_DOWN);
                    offPoint2.setEventType(EventType.DUTY_STATUS.getCode());
                    offPoint2.setEventCode(EventCode.OFF_DUTY.getCode());
                    offPoint2.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                    offPoint2.setEventStatus(EventStatus.ACTIVE.ordinal());
                    offPoint2.setEventName("OFF");
                    offPoint2.setMiddleY(withRow / 2);
                    offPoint2.setTimestamp(today);
                    offPoint2.setIsMiddlePoint(true);

                    pointList.add(pointOff);
                    pointList.add(offPoint2);

                    pointListFilter.add(pointOff);
                    pointListFilter.add(offPoint2);
                }
                else {
                    // No events in the day but a known earlier status: that status runs from the
                    // day's start to now or to the day's end.
                    if (!existAutomaticDriving)
                        existAutomaticDriving = EventBL.isEventDrivingAutomatic(beforeEndOfDay);

                    PointLogbook pointOff = EventBL.CreatePointLogbookFromEvent(beforeEndOfDay, driver, activity, startTimestampTemp, endTimestampTemp, withCanvas, withRow);

                    pointOff.setTimestamp(startTimestampTemp);

                    float x = EventBL.GetXFromTimestamp(today, startTimestampTemp, withCanvas);

                    Coordinates coordinateOff = new Coordinates(x, pointOff.getCoordinates().y);
                    PointLogbook offPuint2 = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                    offPuint2.setCoordinates(coordinateOff);
                    offPuint2.setMotionAction(MotionEvent.ACTION_DOWN);
                    offPuint2.setEventType(pointOff.getEventType());
                    offPuint2.setEventCode(pointOff.getEventCode());
                    offPuint2.setEventOrigin(pointOff.getEventOrigin());
                    offPuint2.setEventStatus(pointOff.getEventStatus());
                    offPuint2.setEventName(pointOff.getEventName());
                    offPuint2.setMiddleY(pointOff.getMiddleY());
                    offPuint2.setTimestamp(today);
                    offPuint2.setIsMiddlePoint(true);
                    offPuint2.setRemark(pointOff.getRemark());
                    offPuint2.setLocation(pointOff.getLocation());
                    offPuint2.setDurationTime(pointOff.getDurationTime());

                    pointList.add(pointOff);
                    pointList.add(offPuint2);

                    pointListFilter.add(pointOff);
                    pointListFilter.add(offPuint2);
                }
            }

        } catch (Exception ex) {}
    }

    /**
     * Resolves the stored events around the touched point. eventTouched comes from the touched
     * point's header id and stays null for synthetic points with id -1. beforeTouched is taken two
     * points back and nextTouched two points ahead, because the neighbour one place away is the
     * step point at the same x. Where no stored event exists it uses the events just outside the
     * day, or builds a placeholder from the point or an OFF event at the day's edge.
     * setNeighboursOfTouched must run first, since the neighbour fields are read here.
     */
    private void FillEventTouched() {
        try{
            eventTouched = null;

            //Search Touched Event with headerId from touched point Logbook
            if(pointLogbookTouched.getHosHeaderId() != -1) {
                // Only ever turned on here; initDialogUI turns it off again when no event is found
                // for the point.
                isEventEdit = true;
                eventTouched = EventBL.GetEventByHeaderId(pointLogbookTouched.getHosHeaderId());
            }

            //Search Before Event with headerId from before Of Before point Logbook
            if(beforeOfBeforePointLogbook != null && beforeOfBeforePointLogbook.getHosHeaderId() != -1)
                beforeTouched = EventBL.GetEventByHeaderId(beforeOfBeforePointLogbook.getHosHeaderId());
            else if(beforeOfStarDay != null)
                beforeTouched = beforeOfStarDay;
            else {
                // Placeholder from the earlier point when it lies inside the day, otherwise OFF at
                // the day's start, so beforeTouched is never left null by this branch.
                if (beforeOfBeforePointLogbook != null && beforeOfBeforePointLogbook.getTimestamp() >= startTimestamp) {
                    beforeTouched = new Event();
                    beforeTouched.setTimestamp(beforeOfBeforePointLogbook.getTimestamp());
                    beforeTouched.setNewDriverStatus(beforeOfBeforePointLogbook.getEventName());
                    beforeTouched.setEventType(beforeOfBeforePointLogbook.getEventType());
                    beforeTouched.setEventCode(beforeOfBeforePointLogbook.getEventCode());
                } else {
                    beforeTouched = new Event();
                    beforeTouched.setTimestamp(startTimestamp);
                    beforeTouched.setNewDriverStatus("OFF");
                    beforeTouched.setEventType(EventType.DUTY_STATUS.getCode());
                    beforeTouched.setEventCode(EventCode.OFF_DUTY.getCode());
                }
            }

            //Search Next Event with headerId from next Of Next point Logbook
            if(nextOfNextPointLogbook != null && nextOfNextPointLogbook.getHosHeaderId() != -1)
                nextTouched = EventBL.GetEventByHeaderId(nextOfNextPointLogbook.getHosHeaderId());
            else if(afterEndOfDay != null)
                nextTouched = afterEndOfDay;
            else {
                // Same on the following side: the later point when it lies inside the day,
                // otherwise OFF at the day's end.
                if (nextOfNextPointLogbook != null && nextOfNextPointLogbook.getTimestamp() <= endTimestamp) {
                    nextTouched = new Event();
                    nextTouched.setTimestamp(nextOfNextPointLogbook.getTimestamp());
                    nextTouched.setNewDriverStatus(nextOfNextPointLogbook.getEventName());
                    nextTouched.setEventType(nextOfNextPointLogbook.getEventType());
                    nextTouched.setEventCode(nextOfNextPointLogbook.getEventCode());
                } else {
                    nextTouched = new Event();
                    nextTouched.setTimestamp(endTimestamp);
                    nextTouched.setNewDriverStatus("OFF");
                    nextTouched.setEventType(EventType.DUTY_STATUS.getCode());
                    nextTouched.setEventCode(EventCode.OFF_DUTY.getCode());
                }
            }
        } catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".FillEventTouched: ", ex.getMessage());

            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Builds exemption bands for the day and the text of their remarks. Each EXEMPTION opens a
     * band if none is open, at the later of its time and the day's start; the next EXEMPTION_CLEAR
     * closes it, and a band still open after the loop runs to the day's end. Remarks of both kinds
     * are joined with a comma and a space. For example, an exemption opened yesterday at 22:00 and
     * cleared today at 10:00 becomes one band from today's midnight to 10:00.
     */
    private void FillExemptionList() {
        try {
            StringBuilder exemptionsReason = new StringBuilder();
            exemptionEvents = EventBL.GetExemptionsEventsByTimestamps(driver.getHosDriverId(), startTimestamp, endTimestamp);
            // Only the last exemption event before the day matters: if it opens an exemption,
            // nothing cleared it before midnight, so it is put first and the loop opens a band at
            // the day's start.
            List<Event> exemptionEventsPrev = EventBL.GetExemptionsEventsByTimestamps(driver.getHosDriverId(), 0, startTimestamp - 1);
            if (exemptionEventsPrev != null && !exemptionEventsPrev.isEmpty()) {
                Event evePrev = exemptionEventsPrev.get(exemptionEventsPrev.size() - 1);
                if (evePrev.getEventCode() == EventCode.EXEMPTION.getCode())   {
                    exemptionEvents.add(0, evePrev);
                }
            }

            pointListExemption.clear();
            long endTimestampFixed = endTimestamp;
            long tsStartExemption = -1;
            for (Event event : exemptionEvents) {
                if (event.getEventCode() == EventCode.EXEMPTION.getCode()) {
                    // -1 marks that no band is open; a second EXEMPTION while one is open only
                    // adds its remark and keeps the first start.
                    if (tsStartExemption == -1)
                        tsStartExemption = Math.max(event.getTimestamp(), startTimestamp);
                    if (event.getRemark() != null && !event.getRemark().isEmpty()) {
                        if (exemptionsReason.length() == 0) {
                            exemptionsReason = new StringBuilder(event.getRemark());
                        } else {
                            exemptionsReason.append(", ").append(event.getRemark());
                        }
                    }
                } else if (event.getEventCode() == EventCode.EXEMPTION_CLEAR.getCode()) {
                    if (tsStartExemption != -1) {
                        // Both band ends are cloned from the clear event so they share its fields;
                        // the first clone receives the open time and the EXEMPTION code, the
                        // second keeps the clear time.
                        Event firstEvent = (Event) event.clone();
                        firstEvent.setTimestamp(tsStartExemption);
                        firstEvent.setEventCode(EventCode.EXEMPTION.getCode());
                        Event lastEvent = (Event) event.clone();
                        lastEvent.setEventCode(EventCode.EXEMPTION_CLEAR.getCode());
                        PointLogbook pointLogbook1 = EventBL.CreatePointLogbookFromEvent(firstEvent, driver, activity, startTimestamp, endTimestampFixed, withCanvas, withRow);
                        PointLogbook pointLogbook2 = EventBL.CreatePointLogbookFromEvent(lastEvent, driver, activity, startTimestamp, endTimestampFixed, withCanvas, withRow);
                        pointListExemption.add(pointLogbook1);
                        pointListExemption.add(pointLogbook2);
                        tsStartExemption = -1;
                    }
                    if (event.getRemark() != null && !event.getRemark().isEmpty()) {
                        if (exemptionsReason.length() == 0) {
                            exemptionsReason = new StringBuilder(event.getRemark());
                        } else {
                            exemptionsReason.append(", ").append(event.getRemark());
                        }
                    }
                }
            }

            // A band never cleared within the day is closed at the day's last second, so every
            // band is still emitted as a start and end pair.
            if (tsStartExemption != -1)  {
                Event firstEvent = new Event();
                firstEvent.setTimestamp(tsStartExemption);
                firstEvent.setEventCode(EventCode.EXEMPTION.getCode());
                Event lastEvent = new Event();
                lastEvent.setTimestamp(endTimestampFixed);
                lastEvent.setEventCode(EventCode.EXEMPTION_CLEAR.getCode());
                PointLogbook pointLogbook1 = EventBL.CreatePointLogbookFromEvent(firstEvent, driver, activity, startTimestamp, endTimestampFixed, withCanvas, withRow);
                PointLogbook pointLogbook2 = EventBL.CreatePointLogbookFromEvent(lastEvent, driver, activity, startTimestamp, endTimestampFixed, withCanvas, withRow);
                pointListExemption.add(pointLogbook1);
                pointListExemption.add(pointLogbook2);
            }

            // True for any exemption event in the list, even when no band was drawn from it.
            exemptionEnable = !exemptionEvents.isEmpty();
            if (exemptionsReason.length() > 0) {
                llExemptionReason.setVisibility(View.VISIBLE);
                tvExemptionReason.setText(exemptionsReason.toString());
            } else {
                llExemptionReason.setVisibility(View.GONE);
                tvExemptionReason.setText("");
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".FillExemptionList: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Makes the drawn line start at the left edge after a freshly drawn trace. Without an event
     * before the day, a first point right of x 0 gets an OFF run from the day's start up to it
     * unless its event code is 1, in which case the point itself is moved to (0, withRow / 2) at
     * the day's start. With an earlier event, a different first status gets that event's status
     * from the day's start up to the point, and the same status moves the first point to the left
     * edge the same way.
     */
    private void FillFakePoint() {
        try {
            if (pointListFilter.size() > 0) {
                PointLogbook pl = pointListFilter.get(0);
                //The first point of the Day
                if (beforeOfStarDay == null) {
                    if (pl.getEventCode() != 1 && pl.getCoordinates().x > 0) {
                        Coordinates coordinates = new Coordinates(0, withRow / 2f);
                        PointLogbook pointLogbook = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                        pointLogbook.setCoordinates(coordinates);
                        pointLogbook.setMotionAction(MotionEvent.ACTION_DOWN);
                        pointLogbook.setEventType(EventType.DUTY_STATUS.getCode());
                        pointLogbook.setEventCode(EventCode.OFF_DUTY.getCode());
                        pointLogbook.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                        pointLogbook.setEventStatus(EventStatus.ACTIVE.ordinal());
                        pointLogbook.setEventName("OFF");
                        pointLogbook.setMiddleY(withRow / 2f);
                        pointLogbook.setTimestamp(startTimestamp);

                        coordinates = new Coordinates(pl.getCoordinates().x, withRow / 2f);
                        PointLogbook pointLogbook2 = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                        pointLogbook2.setCoordinates(coordinates);
                        pointLogbook2.setMotionAction(MotionEvent.ACTION_DOWN);
                        pointLogbook2.setEventType(EventType.DUTY_STATUS.getCode());
                        pointLogbook2.setEventCode(EventCode.OFF_DUTY.getCode());
                        pointLogbook2.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                        pointLogbook2.setEventStatus(EventStatus.ACTIVE.ordinal());
                        pointLogbook2.setEventName("OFF");
                        pointLogbook2.setMiddleY(withRow / 2f);
                        pointLogbook2.setTimestamp(pl.getTimestamp());
                        pointLogbook2.setIsMiddlePoint(true);

                        //First is point off
                        pointListFilter.add(0, pointLogbook);
                        //Last is point middly off
                        pointListFilter.add(1, pointLogbook2);

                    } else if (pl.getEventCode() == 1 && pl.getCoordinates().x > 0) {
                        Coordinates coordinates = new Coordinates(0, withRow / 2f);
                        pointListFilter.get(0).setTimestamp(startTimestamp);
                        pointListFilter.get(0).setCoordinates(coordinates);
                    }
                } else {
                    if (pl.getEventCode() != beforeOfStarDay.getEventCode() && pl.getCoordinates().x > 0) {
                        PointLogbook pointLogbook = EventBL.CreatePointLogbookFromEvent(beforeOfStarDay, driver, activity, startTimestamp, endTimestamp, withCanvas, withRow);
                        pointLogbook.setTimestamp(startTimestamp);
                        Coordinates coordinates = new Coordinates(pl.getCoordinates().x, pointLogbook.getCoordinates().y);
                        PointLogbook pointLogbook2 = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                        pointLogbook2.setCoordinates(coordinates);
                        pointLogbook2.setMotionAction(MotionEvent.ACTION_DOWN);
                        pointLogbook2.setEventType(pointLogbook.getEventType());
                        pointLogbook2.setEventCode(pointLogbook.getEventCode());
                        pointLogbook2.setEventOrigin(pointLogbook.getEventOrigin());
                        pointLogbook2.setEventStatus(pointLogbook.getEventStatus());
                        pointLogbook2.setEventName(pointLogbook.getEventName());
                        pointLogbook2.setMiddleY(pointLogbook.getMiddleY());
                        pointLogbook2.setTimestamp(pl.getTimestamp());
                        pointLogbook2.setIsMiddlePoint(true);
                        pointLogbook2.setRemark(pointLogbook.getRemark());
                        pointLogbook2.setLocation(pointLogbook.getLocation());
                        pointLogbook2.setDurationTime(pointLogbook.getDurationTime());

                        //First is point before day
                        pointListFilter.add(0, pointLogbook);
                        //Last is point middly before day
                        pointListFilter.add(1, pointLogbook2);
                    } else if (pl.getEventCode() == beforeOfStarDay.getEventCode() && pl.getCoordinates().x > 0) {
                        Coordinates coordinates = new Coordinates(0, withRow / 2f);
                        pointListFilter.get(0).setTimestamp(startTimestamp);
                        pointListFilter.get(0).setCoordinates(coordinates);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".FillFakePoint: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Replaces every stored event of the day with the events in duties. The day's events are
     * deleted first so the re-added ones are not removed with them; each duty is then rebuilt by
     * EventBL.buildNewEventForDraw against the last event before the day and stored, and finally
     * the adjuster task recalculates the driver's cycle and calls onAdjustedTask.
     */
    private void GenerateFinalsEvents() {
        try {
            List<Event> eventsEfected = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startTimestamp, endTimestamp);
            //Clear the events efected for the manual Edit
            for (Event eventDelete : eventsEfected) {
                EventBL.RemoveEvent(eventDelete);
            }
            //Add new modifications
            //DUTY STATUS
            for (Event event : duties) {
                EventBL.buildNewEventForDraw(event, beforeOfStarDay, Utils.getGeoLocation(), "");
                EventBL.ConfirmAddEvent(event);
            }
            AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
            adjusterTaskController.setListener(this);
            adjusterTaskController.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GenerateFinalsEvents: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Linear search of duties for the event whose logbook point id matches idPointRef; events
     * without additional data are passed over. Returns null when nothing matches or the search
     * throws.
     */
    private Event GetEventByIdPoint(String idPointRef) {
        try {
            for (int i = 0; i < duties.size(); i++) {
                Event event = duties.get(i);
                if (event.getAdditionalData() != null && event.getLogBookPointIdForEvent().equals(idPointRef)) {
                    return event;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetEventByIdPoint: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * Searches every point of pointListFilter, the first one included, for the given id; null when
     * absent or when the search throws.
     */
    private PointLogbook GetLogbookPointById(String idPoint) {
        try {
            for (int i = 0; i < pointListFilter.size(); i++) {
                PointLogbook pv = pointListFilter.get(i);
                if (pv.getIdPoint().equals(idPoint)) {
                    return pv;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetLogbookPointById: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }


    /**
     * Replaces trailersSelected with the stored assets that match each given trailer's home base,
     * number, VIN and plate, skipping null inputs and keeping the order trailer 1, 2, 3.
     */
    private void GetTrailersByFields(Asset t1, Asset t2, Asset t3) {
        trailersSelected = new ArrayList<>();
        if (t1 != null) {
            trailersSelected.add(AssetBL.GetAssetsByFields(t1.getHosHomeBaseId(), t1.getNumber(), t1.getVin(), t1.getPlate(), null));
        }
        if (t2 != null) {
            trailersSelected.add(AssetBL.GetAssetsByFields(t2.getHosHomeBaseId(), t2.getNumber(), t2.getVin(), t2.getPlate(), null));
        }
        if (t3 != null) {
            trailersSelected.add(AssetBL.GetAssetsByFields(t3.getHosHomeBaseId(), t3.getNumber(), t3.getVin(), t3.getPlate(), null));
        }
    }

    /**
     * Picks the exemption label bitmaps for the ELD's language, defaulting to English when no ELD
     * is set. Only en, es, fr and pl have images; any other language leaves both bitmaps as they
     * were.
     */
    private void LoadImageForExemption() {
        try {
            ELD eld = MySingleton.getInstance().getEld();
            String language = "en";
            if (eld != null && !eld.getLanguage().equals("en")) {
                language = eld.getLanguage();
            }

            switch (language) {
                case "en":
                    exemptionVertical = BitmapFactory.decodeResource(getResources(), R.drawable.vertical_exemption_en);
                    exemptionHorizontal = BitmapFactory.decodeResource(getResources(), R.drawable.horizontal_exemption_en);
                    break;
                case "es":
                    exemptionVertical = BitmapFactory.decodeResource(getResources(), R.drawable.vertical_exemption_es);
                    exemptionHorizontal = BitmapFactory.decodeResource(getResources(), R.drawable.horizontal_exemption_es);
                    break;
                case "fr":
                    exemptionVertical = BitmapFactory.decodeResource(getResources(), R.drawable.vertical_exemption_fr);
                    exemptionHorizontal = BitmapFactory.decodeResource(getResources(), R.drawable.horizontal_exemption_fr);
                    break;
                case "pl":
                    exemptionVertical = BitmapFactory.decodeResource(getResources(), R.drawable.vertical_exemption_pl);
                    exemptionHorizontal = BitmapFactory.decodeResource(getResources(), R.drawable.horizontal_exemption_pl);
                    break;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".LoadImageForExemption: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    //Remove children views
    private void RemoveView() {
        // Acts only while an edit mode is set, so callers that switch modes must call it before
        // ResetActions. Children from index 1 on are the action icons, index 0 being logbookView.
        // They are collected first and removed afterwards because removing during the index loop
        // would shift the remaining children and skip some.
        try {
            if (rlChart.getChildCount() > 1 && (moveAction || remarkAction || assignAction || removeAction)) {
                List<View> lstV = new ArrayList<>();
                for (int i = 1; i < rlChart.getChildCount(); i++) {
                    lstV.add(rlChart.getChildAt(i));
                }
                for (int i = 0; i < lstV.size(); i++) {
                    rlChart.removeView(lstV.get(i));
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".RemoveView: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    //Remove children views
    private void RemoveViewById(String remove) {
        // Same as RemoveView but only for icons whose content description equals the given point
        // id, which is how the remove path takes away the icons of points it deletes.
        try {
            if (rlChart.getChildCount() > 1 && (moveAction || remarkAction || assignAction || removeAction)) {
                List<View> lstV = new ArrayList<>();
                for (int i = 1; i < rlChart.getChildCount(); i++) {
                    if (rlChart.getChildAt(i).getContentDescription().equals(remove)) {
                        lstV.add(rlChart.getChildAt(i));
                    }
                }
                for (int i = 0; i < lstV.size(); i++) {
                    rlChart.removeView(lstV.get(i));
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".RemoveView: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    private void RemoveViewFromCanvas() {
        // Hides, rather than removes, every icon that carries a point id, again only while an edit
        // mode is set; refreshDataCollection calls it before the point lists are cleared.
        try {
            if (rlChart.getChildCount() > 1 && (moveAction || remarkAction || assignAction || removeAction)) {
                List<View> lstV = new ArrayList<>();
                for (int i = 1; i < rlChart.getChildCount(); i++) {
                    View v = rlChart.getChildAt(i);
                    if (v.getContentDescription() != null && v.getContentDescription().length() > 0) {
                        v.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".RemoveView: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Clears every edit mode except upAction; the action buttons call it after RemoveView and
     * before choosing a new mode.
     */
    private void ResetActions() {
        drawAction = false;
        moveAction = false;
        remarkAction = false;
        removeAction = false;
        assignAction = false;
    }

    /**
     * Undoes a drag: puts the clones taken on ACTION_DOWN back at indexTouched and its two
     * neighbours in pointListFilter and moves the icon back, offset 12 pixels like the other icon
     * placements. Only move mode changes the list in place before confirmation, so in any other
     * mode nothing is restored here.
     */
    private void RestoreOldValuesOfPoint(View v) {
        try {
            if (moveAction) {
                if (oldPointLogbook != null) {
                    pointListFilter.set(indexTouched, oldPointLogbook);
                    v.setX(oldPointLogbook.getCoordinates().x - 12);
                    v.setY(oldPointLogbook.getCoordinates().y - 12);
                }
                if (oldBeforePointLogbook != null && indexTouched - 1 >= 0) {
                    pointListFilter.set(indexTouched - 1, oldBeforePointLogbook);
                }
                if (oldNextPointLogbook != null && indexTouched + 1 < pointListFilter.size()) {
                    pointListFilter.set(indexTouched + 1, oldNextPointLogbook);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".RestoreOldValuesOfPoint: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Dialog for giving the touched event to the co-driver with a remark of 4 to 60 characters
     * after trimming. The OK listener is set on the shown dialog's button rather than on the
     * builder, so an invalid remark shows an error and keeps the dialog open, while a valid one
     * calls EventBL.AssignEventToCoDriver and dismisses it. Nothing is shown when no stored event
     * was touched.
     */
    private void ShowAssignLogs() {
        try {
            if (eventTouched != null) {
                Context context = activity;
                final Driver coDriver = DriverBL.GetCoDriver(eventTouched);
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = li.inflate(R.layout.custom_remark, null, false);

                final EditText etTextAreaReason = (EditText) view.findViewById(R.id.etReasonTextArea);
                if (MySingleton.getInstance().isNightModeEnabled()) {
                    etTextAreaReason.setBackgroundColor(Color.TRANSPARENT);
                }
                etTextAreaReason.setText(eventTouched.getRemark());
                etTextAreaReason.setSelection(etTextAreaReason.getText().length());

                String strTitle;
                // Generic title when the co-driver has no first name, otherwise a title filled
                // with last name and first name.
                if (coDriver.getFirstName() == null || coDriver.getFirstName().length() <= 0) {
                    strTitle = String.format(context.getString(R.string.title_assing_log_2));
                } else {
                    strTitle = String.format(context.getString(R.string.title_assing_log), coDriver.getLastName(), coDriver.getFirstName());
                }

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                builder.setTitle(strTitle);
                builder.setMessage(context.getString(R.string.text_assign_log_content));
                builder.setCancelable(false);
                builder.setView(view);

                builder.setPositiveButton(context.getString(R.string.ok), null);
                builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                final androidx.appcompat.app.AlertDialog assignDialog = builder.show();
                assignDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String strR = etTextAreaReason.getText().toString().trim();
                        if (strR.length() < 4 || strR.length() > 60) {
                            etTextAreaReason.setError(context.getString(R.string.remark_validation));
                        } else {
                            EventBL.AssignEventToCoDriver(indexTouched, eventTouched, driver, coDriver, strR);
                            assignDialog.dismiss();
                        }
                    }
                });
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowAssignLogs: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Builds and shows the edit dialog on the UI thread. initDialogUI binds and fills its fields
     * first; the odometer field is then blanked and disabled after updateOdometer has already
     * filled it, so the dialog opens with an empty read-only odometer whatever updateOdometer
     * computed.
     */
    private void ShowEditView(){
        try {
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

                    EditText etOdometer = layoutEdit.findViewById(R.id.etOdometer);
                    etOdometer.setText(" ");
                    etOdometer.setEnabled(false);

                    alertDialogEdit.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
                    EditText etLocation = layoutEdit.findViewById(R.id.etLocation);
                    ImageView ivImage = layoutEdit.findViewById(R.id.ivSearchLocation);

                    if (eventTouched != null){
                        // A driving event recorded automatically or assumed from an unidentified
                        // driver keeps its status and start: the spinner and the start date and
                        // time rows are disabled. The other branch re-enables only the start rows.
                        boolean statusDEvent = eventTouched.getNewDriverStatus().equalsIgnoreCase("D");

                        int wasTaggedEventOriginValue = EventOrigin.AUTOMATICALLY_RECORDED.ordinal();
                        boolean wasTaggedEvent = eventTouched.getEventOrigin() == wasTaggedEventOriginValue;

                        int tagValue = EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal();

                        boolean isTagged = eventTouched.getEventOrigin() == tagValue;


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

                        // When Utils.isLatLongAutomatic accepts the event's coordinates the
                        // location cannot be edited: the search icon is hidden and the text field
                        // disabled; otherwise both are available.
                        if (Utils.isLatLongAutomatic(eventTouched.getLatitude(), eventTouched.getLongitude())){
                            ivImage.setVisibility(View.GONE);
                            etLocation.setEnabled (false);
                        }
                        else {
                            ivImage.setVisibility(View.VISIBLE);
                            etLocation.setEnabled (true);
                        }
                    }

                    // Window settings are applied before show(), and the soft keyboard is kept
                    // hidden once the dialog is up so the picker rows and spinner stay visible.
                    WindowInsetsHelper.configureDialogWindow(alertDialogEdit.getWindow());

                    alertDialogEdit.show();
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
        // Deletes the touched point after confirmation. With a stored event it is removed through
        // EventBL and, when that succeeds, the adjuster task reloads the day; a refusal shows the
        // automatic-driving message. Otherwise the deletion is local: the matching event in duties
        // and its points are removed, and when the previous and next statuses match, the next
        // event's points go too so the earlier status runs on. A point whose event cannot be found
        // shows the same refusal message.
        try {
            final AlertDialog.Builder alert = new AlertDialog.Builder(
                    (activity));
            alert.setTitle(getString(R.string.delete_log));
            alert.setMessage(getString(R.string.delete_log_content));
            alert.setCancelable(false);
            alert.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (eventTouched != null) {

                        try {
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

                            // The neighbouring duties decide how the gap is closed; with no
                            // previous event the earlier status counts as OFF.
                            int indexEvent = duties.indexOf(eventTouched);
                            Event previousEvent = null;
                            Event nextEvent = null;

                            if ((indexEvent - 1) >= 0) {
                                previousEvent = duties.get(indexEvent - 1);
                            }

                            if ((indexEvent + 1) < duties.size())
                                nextEvent = duties.get(indexEvent + 1);

                            String previousDutyStatus = "OFF";

                            if (previousEvent != null) {
                                previousDutyStatus = EventBL
                                        .GetNewDutyStatus(previousEvent);
                            }

                            if (nextEvent != null) {

                                // If next event has the same duty status as the previous one
                                if (EventBL.GetNewDutyStatus(nextEvent)
                                        .equals(previousDutyStatus)) {

                                    // Previous and next share a status: removing the next event
                                    // and its start point, plus the step before the touched point,
                                    // lets the earlier run continue across the removed span. For
                                    // example, OFF, ON, OFF becomes a single OFF run.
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

                                        // Different statuses: the step before the touched point is
                                        // moved to the x of the step after it, so the earlier
                                        // status reaches the next status change, and its timestamp
                                        // is recomputed from that x with GetTimestampFromX.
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

                            // The step after the touched point and the point itself always go,
                            // together with its event in duties, so the local lists stay in step.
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
            // Only one wrong-position dialog is kept on screen; pressing OK restores the dragged
            // point and its neighbours through RestoreOldValuesOfPoint before closing.
            if (alertDialogTime != null && alertDialogTime.isShowing()) {
                alertDialogTime.dismiss();
            }

            final AlertDialog.Builder alert = new AlertDialog.Builder(
                    (activity));
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setCancelable(false);
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, int which) {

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

            // Snaps y to the middle of the row under the finger, so a point always sits on a
            // status row; x is kept as given.
            float newMiddleY = pointLogbookTouched.getNewMiddleY(withRow, newXYPoint.y);

            v.setX(newXYPoint.x - 20 *     0.6f); // Subtract by point's radius, to match the line position.
            v.setY(newMiddleY - 20 * 0.6f);// Subtract by point's radius, to match the line position.

            //Update the new point to position
            newXYPoint.set(newXYPoint.x, newMiddleY);

            // Timestamp for the new x, also given to any neighbour whose x follows the touched
            // point.
            long timestamp = GetTimestampFromX(
                    newXYPoint.x, startTimestamp, endTimestamp, driver.getTimeZone());

            // The point before is the step into the touched status. When it lies in another row,
            // its x follows the touched point only if its event code, or failing that its type,
            // differs; it moves to the new row only when it shares the touched point's event code.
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

                        // Three points with the same code in a row: the middle one keeps the row
                        // of the point two places back instead of following the finger.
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

                pointListFilter.set(indexTouched - 1, beforePointLogbook);
            }

            // The point after is the step out of the touched status: its x follows the touched
            // point only when its event code, or failing that its type, differs, and it changes
            // row only when it shares the touched event code, so another status's row is never
            // dragged along.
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

            // The matching event is looked up before the touched point gets its new timestamp,
            // because findEventForPointLogbook matches on the timestamp; searching afterwards
            // would find nothing.
            int eventIndex = -1;
            Event eventForPoint =  findEventForPointLogbook(pointLogbookTouched);
            if (eventForPoint != null) {
                eventIndex = duties.indexOf(eventForPoint);
            }

            pointLogbookTouched.setCoordinates(newXYPoint);
            pointLogbookTouched.setMotionAction(motionEvent.getAction());
            pointLogbookTouched.setEventInformation(withCanvas, highCanvas, withRow, withColumn, pointLogbookTouched.getEventType());
            pointLogbookTouched.setTimestamp(timestamp);


            // Writes the moved point back and replaces its event in duties with one rebuilt from
            // the point, so duties keeps matching the chart.
            pointListFilter.set(indexTouched, pointLogbookTouched);

            if (eventIndex != -1) {
                Event touchedEvent = CreateEventFromPointLogbook(pointLogbookTouched);
                duties.set(eventIndex, touchedEvent);
            }

            // Means it was just one touch, draggingAllPoints == false means we only dragging a single point.
            if (motionAction == MotionEvent.ACTION_UP && !draggingAllPoints) {
                // Validation on lift: a time inside an exemption, a point that crosses a neighbour
                // (not after the point two back, left of the step before it, or at or past the
                // step after it) or a point right of now is refused with a dialog whose OK
                // restores the old values; an accepted position opens the edit dialog.
                if (pointLogbookTouched != null) {
                    // No restore the original values, just show a dialog with the edit view.
                    long currentTime = System.currentTimeMillis() / 1000;
                    //Limit current position
                    float currentDateEnd = withCanvas;
                    // Right limit: the x of now when the day has not ended, otherwise the full
                    // width.
                    if (endTimestamp > currentTime) {
                        currentDateEnd = EventBL
                                .GetXFromTimestamp(currentTime, startTimestamp, withCanvas);
                    }
                    if (EventBL.ValidateEventInsideExemptionMode(timestamp,
                            exemptionEvents)) {
                        ShowWrongPositionDialog(v,
                                getString(R.string.text_title_wrong_position),
                                getString(R.string.error_date_inside_exemption_mode));
                    } else if ((beforeOfBeforePointLogbook != null && pointLogbookTouched.getCoordinates().x <= beforeOfBeforePointLogbook.getCoordinates().x)
                            || (beforePointLogbook != null && pointLogbookTouched.getCoordinates().x < beforePointLogbook.getCoordinates().x)
                            || (nextPointLogbook != null && pointLogbookTouched.getCoordinates().x >= nextPointLogbook.getCoordinates().x)
                            || (pointLogbookTouched.getCoordinates().x > currentDateEnd)) {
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

    /**
     * Add new Event
     */
    private void addEvent() {

        // Builds the new event from the touched event, the one before it, the dialog's start time,
        // status, location and remark, passing the location and date change flags so EventBL knows
        // which parts changed.
        Event newEvent = EventBL.buildNewEvent(eventTouched, beforeTouched, startCalendar.getTimeInMillis() / 1000, statusesSpinner.getSelectedItem() + "",
                isLocationUpdated, isDateUpdated, etLocation.getText().toString(), etTextAreaReason.getText().toString());


        // The odometer is always stored as not manual: the flag in the event's additional data
        // JSON is set to 0 and written back before any other field is filled.
        EventAdditionalData eventAdditionalData = new Gson().fromJson(newEvent.getAdditionalData(), EventAdditionalData.class);
        eventAdditionalData.setIsManualOdometer(0); //ALWAYS UPDATED
        newEvent.setAdditionalData(new Gson().toJson(eventAdditionalData));

        // A lone separator is refused before parsing; any other text that Utils.isNumeric rejects
        // leaves the odometer at 0.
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
        // Distance unit code 2 marks kilometres, so the entered value is converted and vehicle
        // miles is always stored in miles.
        if (driver != null && driver.getDistanceUnitCode() == 2) {
            newEvent.setVehicleMiles(Utils.ConvertKmToMiles(miles));
        } else {
            newEvent.setVehicleMiles(miles);
        }

        EventBL.UpdateEventTractorAndTrailers(newEvent, tractorSelected, trailersSelected, driver);
        // validateEvent can refuse the time because of automatic driving or the creation age
        // limit, and shows its own message when it does.
        if (!validateEvent(startCalendar.getTimeInMillis() / 1000)) {
            return;
        }
        // EditLogController.checkFromApp returns 200 to accept; each other handled code restores
        // the dragged point and shows its message: 506 date, 505 remark, 504 location length, 502
        // and 503 status, 507 exemption. Unlisted codes do nothing.
        int result = EditLogController.checkFromApp(newEvent, eventTouched != null ? eventTouched.getTimestamp() : 0, driver);
        switch (result) {
            // Accepted: a new event when no stored event was touched, otherwise an update followed
            // by the diagnostic check with the current co-driver.
            case 200:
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
        // Stores the event, then recalculates the driver's cycle in the background; onAdjustedTask
        // is called when that finishes.
        EventBL.ConfirmAddEvent(newEvent);
        AdjusterTaskController task = new AdjusterTaskController();
        task.setListener(this);
        task.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
    }

    private void confirmUpdateEvent(Event newEvent) {
        // An automatic driving event whose only change is its remark is updated in place, keeping
        // its ids. Otherwise the old event is disabled: a status or date change goes through
        // EventBL.confirmUpdateEvent with the surrounding events and a cycle recalculation, while
        // other changes add a new event and queue it for transfer. Every path ends with the
        // recertification alert.
        boolean isRemarkUpdateOnly = isRemarkUpdated && !isStatusUpdated &&
                !isLocationUpdated && !isDateUpdated &&
                !isOdometerUpdated && !isTractorUpdated && !areTrailersUpdated;


        boolean updateEventInPlace = EventBL.isAutomaticDrivingEventForRemarkEdit(eventTouched);

        //we will update event in place if it is an automatic driving event and only its remark is updated
        if (updateEventInPlace && isRemarkUpdateOnly) {
            EventBL.updateEventInPlacePreservingIds(newEvent, eventTouched, nextTouched);

            // Emptying the collections and clearing loadData makes the next draw reload the day
            // with the stored change.
            if (eventTouched != null) {
                initCollection();
                loadData = false;
            }
        } else {

            EventBL.disableEvent(eventTouched);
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
        Utils.showAlertForRecertification(requireContext());
    }

    /**
     * Create new Event
     */
    private void createEvent(final Event newEvent) {
        // A new driving event asks for confirmation first, quoting the span from its start to the
        // next stored header when one exists, or a generic message otherwise; cancel restores the
        // dragged point and OK stores it.
        if ("D".equals(EventBL.GetNewDutyStatus(newEvent))) {

            // current status is driving so message is generic
            String message = getString(R.string.current_status_driving);

            // if we have a point that occurs after the new timestamp
            // then report in message a aprox. driving time. Otherwise keep generic message
            Header headerAfter = EventBL.GetAfter(driver.getHosDriverId(), newEvent.getTimestamp());
            if (headerAfter != null) {
                message = Utils.FormatDateToString(newEvent.getTimestamp(), headerAfter.getTimestamp(), "h ", "m");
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
        // Each picker shows a loading dialog first; onActivityResult hides it when the picker
        // returns.
        ivSearchTractor.setOnClickListener(v -> {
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
        // Each flag compares one dialog value with the stored event; the results stay in the
        // static fields for updateEvent and confirmUpdateEvent.
        isLocationUpdated = EditLogController.isLocationUpdated(eventTouched, location);
        isStatusUpdated = EditLogController.isStatusUpdated(eventTouched, note);
        isDateUpdated = EditLogController.isDateUpdated(eventTouched, newDate);
        isRemarkUpdated = EditLogController.isRemarkUpdated(eventTouched, driverName);
        double odometer = 0;
        if (Utils.isNumeric(etOdometer.getText().toString())) {
            odometer = Double.parseDouble(etOdometer.getText().toString());
        }
        isOdometerUpdated = EditLogController.isOdometerUpdated(eventTouched, odometer);

        // The tractor and trailer flags are reassigned only when a selection exists; otherwise
        // they keep their previous values.
        if (tractorSelected != null) {
            isTractorUpdated = EditLogController.isTractorUpdated(eventTouched, tractorSelected);
        }
        if (trailersSelected != null && trailersSelected.size() > 0) {
            areTrailersUpdated = EditLogController.areTrailersUpdated(eventTouched, trailersSelected);
        }


        // With nothing changed the point is restored and the user is told that no edit was made.
        if (!(isLocationUpdated || isStatusUpdated || isDateUpdated || isRemarkUpdated || isOdometerUpdated || isTractorUpdated || areTrailersUpdated)) {
            RestoreOldValuesOfPoint(viewTouched);
            Toast.makeText(activity, getString(R.string.event_no_edited), Toast.LENGTH_SHORT).show();
        } else {
            if (isDateUpdated) {
                //date was changed so we need to check the date time constraints

                if (beforeTouched != null && nextTouched != null) {
                    // A new start must lie strictly between the events before and after; when
                    // either is unknown, a date change is refused.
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

        // Same change flags as editEvent, compared against the synthetic point; tractor, trailer
        // and odometer are not considered for points without a stored event.
        isLocationUpdated = EditPointLogbookController.isLocationUpdated(pointLogbookTouched, location);
        isStatusUpdated = EditPointLogbookController.isStatusUpdated(pointLogbookTouched, note);
        isDateUpdated = EditPointLogbookController.isDateUpdated(pointLogbookTouched, newDate);
        isRemarkUpdated = EditPointLogbookController.isRemarkUpdated(pointLogbookTouched, driverName);

        if (!(isLocationUpdated || isStatusUpdated || isDateUpdated || isRemarkUpdated)) {
            RestoreOldValuesOfPoint(viewTouched);
            Toast.makeText(activity, getString(R.string.event_no_edited), Toast.LENGTH_SHORT).show();
        } else {
            // The date bounds come from the points two places away, the start of the previous
            // status and of the next; a missing point imposes no bound on that side.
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
            // Passes the dialog values to validatePointLogbook, which moves the point only when
            // the controller accepts them.
            validatePointLogbook(location, note, newDate, driverName, viewTouched);
        }
    }

    /**
     * Load and show data in Status Spinner
     */
    private void fillStatusSpinner() {
        // Seven base statuses; ON-WT is added only for the asphalt, oversized and oilfield rule
        // sets that the Utils checks name.
        statusList = new ArrayList<>();
        statusList.add("ON");
        statusList.add("OFF");
        statusList.add("SB");
        statusList.add("PS");
        statusList.add("YM");
        statusList.add("PU");
        statusList.add("D");
        if (Utils.isAsphalt(driver.getRuleSet()) || Utils.isOversized(driver.getRuleSet()) || Utils.isOilfield(driver.getRuleSet()) || Utils.isOilfieldCanada(driver.getRuleSet())){
            statusList.add("ON-WT");
        }

        ArrayAdapter<String> adp1 = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, statusList);
        adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusesSpinner.setAdapter(adp1);

        // Preselects the stored event's status unless in move mode, else the touched point's
        // status, else the first entry.
        if (eventTouched != null && !moveAction) {
            statusesSpinner.setSelection(statusList.indexOf(EventBL.GetNewDutyStatus(eventTouched)));
        } else if (pointLogbookTouched != null) {
            statusesSpinner.setSelection(statusList.indexOf(pointLogbookTouched.getEventName()));
        } else {
            statusesSpinner.setSelection(0);
        }

        // Choosing ON-WT puts the waiting-time text at the front of the remark once, joined by a
        // comma: a remark Loading becomes the waiting-time text, a comma and Loading, and a remark
        // that already contains it is left as is. Other statuses write the remark back unchanged.
        statusesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Add waiting time comment
                String status = String.valueOf(statusesSpinner.getSelectedItem());
                String waitingTimeString = getString(R.string.waiting_time);
                String remark = etTextAreaReason.getText().toString();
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
        // First duty with the same timestamp, event code, type and status as the point; null when
        // none matches.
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
        // Only the id is compared; the first point with it is returned, null when none has it.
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
        // Scans pointList after index ind for the first point whose event code differs and which
        // is not left of the given point; CreateFilterList uses it to jump from one status run to
        // the next.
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
            // Starts at index 1, so the first point of pointListFilter is never returned; onClick
            // and onTouchForEdit then clear the icons and the mode.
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
        // Replaces the lists with new empty ones rather than clearing them; with loadData false
        // the next draw fills them again.
        this.duties = new ArrayList<>();
        this.pointList = new ArrayList<>();
        this.pointListFilter = new ArrayList<>();
        this.exemptionEvents = new ArrayList<>();
        this.pointListExemption = new ArrayList<>();
    }

    public static LogBookNewFragment newInstance() {
        return new LogBookNewFragment();
    }

    private void initDialogUI(View dialogView) {
        try {
            // Binds the edit dialog's views and fills them for the touched point. FillEventTouched
            // runs before anything else is filled because the end time, driven distance, location,
            // remark, odometer and assets all read the events it sets. The confirm button
            // validates the fields and sends the edit to editPointLogbook for synthetic points or
            // editEvent for stored ones.
            btConfirmChanges = (Button) dialogView.findViewById(R.id.btConfirmChanges);
            btCancelChanges = (Button) dialogView.findViewById(R.id.btCancelChanges);
            etTextAreaReason = (EditText) dialogView.findViewById(R.id.etReasonTextArea);
            llDrivenMiles = (LinearLayout) dialogView.findViewById(R.id.llDrivenMiles);
            tvDrivenMilesLabel = (TextView) dialogView.findViewById(R.id.tvDrivenMiles);
            tvDrivenMiles = (TextView) dialogView.findViewById(R.id.tvDrivenMiles2);
            etLocation = (EditText) dialogView.findViewById(R.id.etLocation);
            ivSearchLocation = (ImageView) dialogView.findViewById(R.id.ivSearchLocation);
            tvOdometerLabel = (TextView) dialogView.findViewById(R.id.tvOdometerLabel);
            etOdometer = (EditText) dialogView.findViewById(R.id.etOdometer);
            etDistanceUnit = (EditText) dialogView.findViewById(R.id.etDistanceUnit);
            tvElapsedTime = (TextView) dialogView.findViewById(R.id.tvTimeElapsed);
            statusesSpinner = (Spinner) dialogView.findViewById(R.id.spStatus);
            startDateRelativeLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_start_date);
            startTimeRelativeLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_start_time);
            endDateTimeLinearLayout = (LinearLayout) dialogView.findViewById(R.id.llEndDateTime);

            // Distance unit code 1 means miles
            etDistanceUnit.setText(getString(driver != null && driver.getDistanceUnitCode() == 1 ? R.string.miles : R.string.kilometers));

            etTractorNumber = (EditText) dialogView.findViewById(R.id.etTractorNumber);
            etTrailerNumbers = (EditText) dialogView.findViewById(R.id.etTrailerNumbers);
            ivSearchTractor = (ImageView) dialogView.findViewById(R.id.ivSearchTractor);
            ivSearchTrailers = (ImageView) dialogView.findViewById(R.id.ivSearchTrailers);
            vehicleProfile = MySingleton.getInstance().getVehicleProfile();

            tvStartDate = (TextView) dialogView.findViewById(R.id.tvPickStartDate);
            tvStartTime = (TextView) dialogView.findViewById(R.id.tvPickStartTime);
            tvEndDate = (TextView) dialogView.findViewById(R.id.tvPickEndDate);
            tvEndTime = (TextView) dialogView.findViewById(R.id.tvPickEndTime);

            FillEventTouched();
            long startTimeLocal = pointLogbookTouched.getTimestamp();
            if (eventTouched == null) {
                isEventEdit = false;
            }
            // Local end time that shadows the field: the next event's time, else the first event
            // after the day, else 0.
            long endTimestamp = 0;
            if (nextTouched != null)
                endTimestamp = nextTouched.getTimestamp();
            else if (afterEndOfDay != null)
                endTimestamp = afterEndOfDay.getTimestamp();

            startCalendar = Calendar.getInstance();
            startCalendar.setTimeZone(timeZone);
            startCalendar.setTimeInMillis(pointLogbookTouched.getTimestamp() * 1000);
            tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
            tvStartTime.setText(timeFormatter.format(startCalendar.getTime()));

            endCalendar = Calendar.getInstance();

            // With a following event or point the end is that time; otherwise endCalendar keeps
            // the current time and the elapsed time runs to now.
            if (nextTouched != null || nextPointLogbook != null) {
                endCalendar.setTimeInMillis(endTimestamp * 1000);
                tvEndDate.setText(dateFormatter.format(endCalendar.getTime()));
                tvEndTime.setText(timeFormatter.format(endCalendar.getTime()));

                if (nextTouched != null) {
                    // Driven distance shows only for D, PU and YM events whose next event carries
                    // driven miles, converted and rounded for kilometre drivers; otherwise the row
                    // is hidden.
                    if (("D".equals(EventBL.GetNewDutyStatus(eventTouched)) || "PU".equals(EventBL.GetNewDutyStatus(eventTouched)) || "YM".equals(EventBL.GetNewDutyStatus(eventTouched))) && nextTouched.getDrivenMiles() > 0) {
                        double drivenMilesValue = nextTouched.getDrivenMiles();
                        String label = getString(R.string.miles);
                        // Distance unit code 2 means kilometers
                        if (driver != null && driver.getDistanceUnitCode() == 2) {
                            label = getString(R.string.kilometers);
                            drivenMilesValue = Utils.ConvertMilesToKm(drivenMilesValue);
                        }
                        tvDrivenMiles.setText(String.valueOf(Math.round(drivenMilesValue)));
                        tvDrivenMilesLabel.setText(getString(R.string.driven_distance, label));
                    } else {
                        llDrivenMiles.setVisibility(View.GONE);
                    }
                } else {
                    llDrivenMiles.setVisibility(View.GONE);
                }
                tvElapsedTime.setText(Utils.FormatDateToString(startTimeLocal, endTimestamp, "h", "m"));
            } else {
                llDrivenMiles.setVisibility(View.GONE);
                tvEndDate.setText(dateFormatter.format(endCalendar.getTime()));
                tvEndTime.setText(timeFormatter.format(endCalendar.getTime()));
                tvElapsedTime.setText(Utils.FormatDateToString(startTimeLocal, endCalendar.getTimeInMillis() / 1000, "h", "m"));
            }

            // A stored event shows its own location and remark; a new point starts with the
            // current GPS location description.
            if (eventTouched != null) {
                etLocation.setText(eventTouched.getLocation());
                etTextAreaReason.setText(eventTouched.getRemark());
            } else {
                GPSLocation gpsLocation = Utils.GetGPSLocation();
                etLocation.setText(gpsLocation.getGeoLocationDescription());
            }

            // Search opens the location picker; its result arrives in OnLocationSelected or
            // CancelLocationSelected, both of which hide the loading dialog.
            ivSearchLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etLocation.clearFocus();
                    AlertDialogsUtils.ShowLoadingDialog(activity, getString(R.string.text_loading_geolocations), false);
                    Utils.ShowLocationAlert(getString(R.string.text_hin_search_location), "", 0, 0, driver, LogBookNewFragment.this, activity);
                }
            });

            tvElapsedTime.requestFocus();
            createSearchAsset();
            updateOdometer();
            updateAsset();


            btConfirmChanges.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String editedLocation = etLocation.getText().toString().trim();
                    String newDutyStatus = String.valueOf(statusesSpinner.getSelectedItem());
                    String remark = etTextAreaReason.getText().toString().trim();
                    long newTimestamp = startCalendar.getTimeInMillis() / 1000;
                    long endTimestamp = endCalendar.getTimeInMillis() / 1000;

                    String location = eventTouched != null ? eventTouched.getLocation() : "";
                    String oldReason = eventTouched != null ? eventTouched.getRemark() : "";
                    boolean isError = false;
                    String message;
                    // A changed location must be 4 to 60 characters after trimming, and so must a
                    // changed remark; unchanged values pass whatever their length.
                    if (!editedLocation.equals(location) && !(editedLocation.trim().length() >= 4 && editedLocation.trim().length() <= 60)) {
                        isError = true;
                        message = getString(R.string.field_between, 5, 60);
                        etLocation.setError(message);
                    }

                    if (!remark.equals(oldReason) && !(remark.trim().length() >= 4 && remark.trim().length() <= 60)) {
                        isError = true;
                        message = getString(R.string.remark_validation);
                        etTextAreaReason.setError(message);
                    }

                    // The start must come after the start of the previous status and before the
                    // end time; all failures are collected before deciding, so several messages
                    // can appear at once.
                    if (beforeOfBeforePointLogbook != null && beforeOfBeforePointLogbook.getTimestamp() >= newTimestamp) {
                        message = getString(R.string.date_time_wrong);
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        isError = true;
                    }

                    if (endTimestamp <= newTimestamp) {
                        isError = true;
                        message = getString(R.string.date_time_wrong);
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }

                    if (!isError) {
                        // Records in the key store which path was taken, then applies the edit,
                        // closes the dialog and shows the menu again.
                        if (!isEventEdit) {
                            Utils.SaveKey("isEventEdit", "false");
                            editPointLogbook(editedLocation, newDutyStatus, newTimestamp, remark);
                        } else {
                            Utils.SaveKey("isEventEdit", "true");
                            editEvent(editedLocation, newDutyStatus, newTimestamp, remark);
                        }
                        alertDialogEdit.dismiss();
                        mBtnMenu.setVisibility(View.VISIBLE);
                    }
                }
            });

            btCancelChanges.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel restores the dragged point before closing the dialog.
                    RestoreOldValuesOfPoint(viewTouched);
                    if (alertDialogEdit.isShowing())
                        alertDialogEdit.dismiss();
                }
            });

            // Spinner setup comes after the remark is filled because its selection listener
            // rewrites the remark text.
            fillStatusSpinner();
            setStartDateEvent();
            setStartTimeEvent();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".initDialogUI: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    private void initRecyclerView() {
        // allDuties is still unset when this runs from onViewCreated; refreshDataCollection later
        // hands the adapter the day's events.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, linearLayoutManager.getOrientation());
        logListAdapterNew = new LogListAdapterNew(activity, allDuties, driver);
        logListAdapterNew.setObserver(this);
        recyclerView.setAdapter(logListAdapterNew);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }


    private void initUI() {
        // Binds the chart screen. The chart size read here is taken before layout; onDraw
        // recomputes all sizes from the canvas on every frame.
        try {
            tvMiles = (TextView) viewFragment.findViewById(R.id.tvMiles);
            tvHours = (TextView) viewFragment.findViewById(R.id.tvHours);
            tvDistanceUnit = (TextView) viewFragment.findViewById(R.id.tvDistanceUnit);
            rlChart = (RelativeLayout) viewFragment.findViewById(R.id.chart_layout);
            mFabNewLog = (FloatingActionButton) viewFragment.findViewById(R.id.newLog);
            mBtnMenu = (FloatingActionMenu) viewFragment.findViewById(R.id.btn_menu);

            RelativeLayout relativeLayoutCell = (RelativeLayout) viewFragment.findViewById(R.id.fragment_new_logbook_relative_layout);

            // Both listeners turn the system bar insets into left, bottom and right margins and
            // consume them, so the content and the menu stay clear of the bars.
            ViewCompat.setOnApplyWindowInsetsListener(relativeLayoutCell, (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                mlp.leftMargin = insets.left;
                mlp.bottomMargin = insets.bottom;
                mlp.rightMargin = insets.right;
                v.setLayoutParams(mlp);
                return WindowInsetsCompat.CONSUMED;
            });

            ViewCompat.setOnApplyWindowInsetsListener(mBtnMenu, (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                mlp.leftMargin = insets.left;
                mlp.bottomMargin = insets.bottom;
                mlp.rightMargin = insets.right;
                v.setLayoutParams(mlp);
                return WindowInsetsCompat.CONSUMED;
            });


            mFabEditLog = (FloatingActionButton) viewFragment.findViewById(R.id.editLog);
            viewEditLog = viewFragment.findViewById(R.id.viewEditLog);
            viewEditLog.setVisibility(View.GONE);
            viewEditActions = viewFragment.findViewById(R.id.viewEditActions);
            viewEditActions.setVisibility(View.GONE);
            llParentParentR3 = (LinearLayout) viewFragment.findViewById(R.id.llParentParentR3);
            tvTotalOff = (TextView) viewFragment.findViewById(R.id.tvTotalOff);
            tvTotalSB = (TextView) viewFragment.findViewById(R.id.tvTotalSB);
            tvTotalD = (TextView) viewFragment.findViewById(R.id.tvTotalD);
            tvTotalON = (TextView) viewFragment.findViewById(R.id.tvTotalON);
            recyclerView = (RecyclerView) viewFragment.findViewById(R.id.recycler_view);


            logbookView = new LogbookView(activity);
            // logbookView is the first child; every icon added later sits above it at index 1 or
            // higher.
            rlChart.addView(logbookView);
            // Touches on the chart go to onTouch, which acts only in draw and move modes.
            rlChart.setOnTouchListener(this);

            brushColorRed = new Paint();
            brushColorRed.setColor(Color.RED);
            brushColorRed.setStrokeWidth(5f);
            withCanvas = rlChart.getWidth();
            highCanvas = rlChart.getHeight();
            withRow = highCanvas / 4;
            withColumn = withCanvas / 23f;
            upAction = false;
            loadData = false;
            ResetActions();
            LoadImageForExemption();
            rectangleExemption = new Rect();
            llExemptionReason = (LinearLayout) viewFragment.findViewById(R.id.llReasonExemption);
            tvExemptionReason = (TextView) viewFragment.findViewById(R.id.tvReasonExemption);


            // New log opens EditLogActivity with the day's bounds; a RESULT_OK back under request
            // code 33 reloads the day.
            mFabNewLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBtnMenu.close(true);
                    Intent intent = new Intent(getActivity(), EditLogActivity.class);
                    intent.putExtra("startTimeStamp", startTimestamp);
                    intent.putExtra("endTimeStamp", endTimestamp);
                    startActivityForResult(intent, 33);
                }
            });

            // Edit opens the actions panel: the menu hides, the pager stops paging so horizontal
            // drags stay on the chart, and the previous mode's icons are removed.
            mFabEditLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBtnMenu.close(true);
                    mBtnMenu.setVisibility(View.GONE);
                    activity.getmViewPager().setPagingEnabled(false);
                    RemoveView();
                    ShowViewEditActions();
                }
            });

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".initUI: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    private boolean isActiveActions() {
        // Only draw and move modes handle raw touches; assign, remove and remark use icon clicks.
        if (drawAction)
            return true;
        if (moveAction)
            return true;

        return false;
    }

    private PointLogbook nearPointLogbook(int x, int y) {
        // Finds the point nearest to (x, y): the pixel x and y are put into a Location's latitude
        // and longitude and compared with Location.distanceTo, keeping the first point with the
        // smallest result. Null for an empty list.
        PointLogbook pointLogbook = null;
        try {
            if (pointListFilter == null || pointListFilter.size() <= 0)
                return null;


            Location locationA = new Location("Point A");
            locationA.setLatitude(x);
            locationA.setLongitude(y);

            PointLogbook firstPoint = pointListFilter.get(0);
            Location locationB = new Location("Point B");
            locationB.setLatitude(firstPoint.getCoordinates().x);
            locationB.setLongitude(firstPoint.getCoordinates().y);

            double lowestDistance = locationA.distanceTo(locationB);
            pointLogbook = firstPoint;
            double distance = 0;
            int i = 1;
            while (i < pointListFilter.size()) {
                PointLogbook pointActual = pointListFilter.get(i);
                locationB.setLatitude(pointActual.getCoordinates().x);
                locationB.setLongitude(pointActual.getCoordinates().y);

                distance = locationA.distanceTo(locationB);
                if (distance < lowestDistance) {
                    lowestDistance = distance;
                    pointLogbook = pointActual;
                }
                i++;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".nearPointLogbook: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return pointLogbook;
    }
    @Override
    public void CancelLocationSelected(){
        // Cancelling the location search only hides the loading dialog.
        CloseGeolocationDialog();
    }

    public void CloseGeolocationDialog(){
        // Hides the loading dialog shown when the location search was opened.
        try {
            AlertDialogsUtils.HideLoadingDialog(activity);
        }catch (Exception ex){
            utils.Utils.SendErrorToFirebaseCrashlytics("CloseGeolocationDialog: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    private void refreshDataCollection(){
        // Reloads the day from storage: hides icons and the actions panel, empties the point
        // lists, fetches the day's duty events, all events, and the events just before and after
        // the day, rebuilds the points and the list, then the exemption bands. Does nothing
        // without a driver.
        if(driver !=null){
            existChange=false;
            RemoveViewFromCanvas();
            CloseViewEditActions();
            pointList.clear();
            pointListFilter.clear();
            pointListExemption.clear();
            ResetActions();
            duties = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startTimestamp, endTimestamp);
            allDuties = EventBL.GetAllEventByTimestamp(driver.getHosDriverId(), startTimestamp, endTimestamp);
            beforeOfStarDay = EventBL.GetBefore(driver.getHosDriverId(), startTimestamp);
            afterEndOfDay = EventBL.GetAfter(driver.getHosDriverId(), endTimestamp);

            // A clone of the earlier event is handed to the point builder, so beforeOfStarDay
            // itself is not passed on.
            CreatePointListFromEvent(beforeOfStarDay != null ? (Event) beforeOfStarDay.clone(): null);
            logListAdapterNew.setDataNotify(allDuties);
            FillExemptionList();
        }
    }

    private String safeSplit(String value, String delimiter, int index) {
        // Piece at index of value split on delimiter, trimmed; empty for null or empty input or a
        // missing piece. For example, T1 & T2 split on & gives T2 at index 1 and an empty string
        // at index 2.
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
        // Sets the time zone, formatters and day bounds from passDate, or from today when it is
        // null. The bounds run from local midnight to one second before the next local midnight,
        // found with Calendar.add so a day with a clock change keeps its real length: a 23-hour
        // day gives endTimestamp - startTimestamp + 1 = 82800 seconds rather than 86400. Nothing
        // changes without a driver.
        try{
            if(driver !=null) {
                timeFormatterHour = new TimeFormatter();
                timeZone = TimeZone.getTimeZone(driver.TimeZone());

                dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                dateFormatter.setTimeZone(timeZone);

                timeFormatter = new SimpleDateFormat("HH:mm");
                timeFormatter.setTimeZone(timeZone);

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
        // Opens the time picker on the current start in the driver's zone; the choice comes back
        // through eventTimePicked.
        if(startTimeRelativeLayout != null) {
            startTimeRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomTimePicker customTimePicker = new CustomTimePicker();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(startCalendar.getTimeInMillis());
                    calendar.setTimeZone(timeZone);
                    customTimePicker.initValues(calendar);
                    customTimePicker.setObserver(LogBookNewFragment.this);
                    customTimePicker.show(LogBookNewFragment.this.activity.getSupportFragmentManager(), "timePicker");
                }
            });
        }
    }

    private void updateAsset() {
        // Fills the tractor and trailer fields. The source is the touched event, else the event
        // before it, else the vehicle profile. An event's second trailer field can hold two
        // numbers joined by &, which are split into trailers two and three. The text shows up to
        // three numbers joined by space, ampersand, space, for example T1 & T2 & T3.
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
                    trailer2.setNumber(safeSplit(eventTouched.getTrailer2Number(), "&" , 0));
                    trailer2.setPlate(safeSplit(eventTouched.getTrailer2Plate(), "&" , 0));
                    trailer2.setHosHomeBaseId(eventTouched.getHOSHomeBaseId());

                    trailer3 = new Asset();
                    trailer3.setNumber(safeSplit(eventTouched.getTrailer2Number(), "&" , 1));
                    trailer3.setPlate(safeSplit(eventTouched.getTrailer2Plate(), "&" , 1));
                    trailer3.setHosHomeBaseId(eventTouched.getHOSHomeBaseId());
                }
            }

            // Under a Canadian rule set the tractor search is hidden when the event's tractor VIN
            // is set and does not start with a dash; a tractor chosen in the picker gets a leading
            // dash in onActivityResult.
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
                    trailer2.setPlate(safeSplit(beforeTouched.getTrailer2Plate(), "&" , 0));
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

        // Looks up stored assets for the parsed trailers before the text is built.
        GetTrailersByFields(trailer, trailer2, trailer3);

        String trailerNumbers = "";
        trailerNumbers += trailer != null && !trailer.getNumber().isEmpty() ? trailer.getNumber() : "";
        trailerNumbers += trailer2 != null && !trailer2.getNumber().isEmpty() ? " & "+trailer2.getNumber() : "";
        trailerNumbers += trailer3 != null && !trailer3.getNumber().isEmpty() ? " & "+ trailer3.getNumber() : "";
        etTractorNumber.setText(tractorSelected.getNumber());

        etTrailerNumbers.setText(trailerNumbers);
    }

    private void updateEvent(Event newEvent) {
        // Changing the time of a driving event, or of the event after a driving one, asks for
        // confirmation first; cancel restores the point.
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

    /**
     * Fills the odometer field from the event before the edit, creating an OFF placeholder for
     * beforeTouched when none exists. When that earlier event is driving, the last intermediate
     * event on the same tractor up to the new start replaces its reading if that reading is
     * positive and higher. The value is shown in kilometres for unit code 2 and the field is
     * enabled.
     */
    @SuppressLint("ResourceAsColor")
    private void updateOdometer() {
        try{
            double odometer = 0;
            if (beforeTouched == null) {
                beforeTouched = new Event();
                beforeTouched.setNewDriverStatus("OFF");
            }

            if (beforeTouched != null) {
                odometer = beforeTouched.getVehicleMiles();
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
            if(driver != null &&  driver.getDistanceUnitCode() == 2) {
                odometer = Utils.ConvertMilesToKm(odometer);
            }

            etOdometer.setText(String.valueOf(odometer));
        }catch (Exception ex){
            utils.Utils.SendErrorToFirebaseCrashlytics(TAG+".updateOdometer:", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    private void updatePointLogbook(String idPoint, Coordinates newCoordinates) {
        // Gives every point with the id the same Coordinates object.
        for (PointLogbook pointLogbook : pointListFilter) {
            if (pointLogbook.getIdPoint().equals(idPoint)) {
                pointLogbook.setCoordinates(newCoordinates);
            }
        }
    }

    private View updatePositionView(PointLogbook pointLogbook) {
        // Moves the icon whose content description is the point's id to the point's position,
        // offset 12 pixels; returns that icon, or null when none is found.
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

    private void updateTimeElapsed() {
        // Refreshes the elapsed time between the dialog's start and end calendars while the field
        // is visible.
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
        // Checks a new start time for a stored event and shows a message when refusing. It refuses
        // a time before the end of an automatic driving run that starts with the event before it,
        // a move of an automatic driving event to a later time, and, when no event follows, a time
        // older than the creation limit. An exception counts as accepted.
        try{
            Event oldHeader= null;
            oldHeader = beforeTouched != null ? beforeTouched : EventBL.GetBefore(driver.getHosDriverId(), newTimestamp);
            if (oldHeader != null && EventBL.isEventDrivingAutomatic(oldHeader)) {
                Header header;
                header = EventBL.GetAfterWithOutStatus(driver.getHosDriverId(), oldHeader.getTimestamp());

                if (header != null && header.getTimestamp() > newTimestamp) {
                    Toast.makeText(activity, getString(R.string.error_driving_time_altered), Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            if (eventTouched != null && EventBL.isEventDrivingAutomatic(eventTouched) && eventTouched.getTimestamp() < newTimestamp) {
                Toast.makeText(activity, getString(R.string.error_driving_time_altered), Toast.LENGTH_LONG).show();
                return false;
            }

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
        // Tries the dialog's values on a clone of the touched point, so the original changes only
        // when accepted. The new x comes from the time, and y moves to the new status row only
        // when the status changed. EditPointLogbookController.checkFromApp returns 200 to move the
        // point, passing draggingAllPoints true so no second edit dialog opens; other handled
        // codes restore and explain.
        int retCode;
        Integer maxChar = 60, minChar = 5;
        PointLogbook pointLogbookAux = pointLogbookTouched.clone(activity);
        pointLogbookAux.setLocation(location);
        pointLogbookAux.setEventName(eventStatus);
        pointLogbookAux.setTimestamp(newTime);
        pointLogbookAux.setRemark(remark);
        float newX= EventBL.GetXFromTimestamp(newTime, startTimestamp, withCanvas);
        float newY= pointLogbookAux.getMiddleY();
        if (isStatusUpdated)
        {
            newY = pointLogbookAux.getNewMiddleYFromEventStatus(withRow, eventStatus);
            pointLogbookAux.setMiddleY(newY);
        }

        Coordinates newCoordinates = new Coordinates(newX, newY);
        pointLogbookAux.setCoordinates(newCoordinates);
        pointLogbookAux.setEventInformation(withCanvas,highCanvas,withRow,withColumn, pointLogbookAux.getEventType());
        retCode = EditPointLogbookController.checkFromApp(pointLogbookAux, beforeOfBeforePointLogbook, nextOfNextPointLogbook, newTime, driver);
        switch (retCode){
            case 200:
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

    public void CloseViewEditActions() {
        // Slides the actions panel out and shows the menu again; the same animation is used in
        // both orientations. Paging stays as it was.
        if (viewEditActions.getVisibility() == View.VISIBLE) {
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                Animation animation1 = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_bottom);
                viewEditActions.startAnimation(animation1);
            } else if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT) {
                Animation animation2 = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_bottom);
                viewEditActions.startAnimation(animation2);
            }
            viewEditActions.setVisibility(View.GONE);
            mBtnMenu.setVisibility(View.VISIBLE);
        }
    }

    public void CreateFilterList() {
        // Rebuilds pointListFilter and duties from the raw points after a drawn trace. Each run of
        // the same event code collapses to its first point, then a pair at the x of the next point
        // with another code, one in the old row and one in the new; the last run ends at now or
        // the right edge. For example, raw points OFF, OFF, ON, ON give OFF start, OFF step, ON
        // step and ON end. With no raw points nothing is cleared.
        try {
            if (pointList.size() > 0) {
                pointListFilter.clear();
                duties.clear();
                exemptionEvents.clear();
            }
            long utc = System.currentTimeMillis() / 1000;
            float xEndPoint = withCanvas;
            if (endTimestamp > utc) {
                xEndPoint = EventBL.GetXFromTimestamp(utc, startTimestamp, xEndPoint);
            }
            for (int i = 0; i < pointList.size(); i++) {
                PointLogbook pointLogbook1 = pointList.get(i);
                Event event = CreateEventFromPointLogbook(pointLogbook1);
                // Each raw point is first snapped to the middle of its row.
                pointLogbook1.setCoordinates(new Coordinates(pointLogbook1.getCoordinates().x, pointLogbook1.getMiddleY()));
                if (pointListFilter.size() == 0) {
                    pointListFilter.add(pointLogbook1);
                    duties.add(event);
                }
                PointLogbook nextPoint = getNextChangeEvent(pointLogbook1, i);
                if (nextPoint != null) {
                    i = pointList.indexOf(nextPoint);
                    PointLogbook forwardPoint1 = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                    forwardPoint1.setCoordinates(new Coordinates(nextPoint.getCoordinates().x, pointLogbook1.getMiddleY()));
                    forwardPoint1.setMotionAction(pointLogbook1.getMotionAction());
                    forwardPoint1.setEventType(pointLogbook1.getEventType());
                    forwardPoint1.setEventCode(pointLogbook1.getEventCode());
                    forwardPoint1.setEventOrigin(pointLogbook1.getEventOrigin());
                    forwardPoint1.setEventStatus(pointLogbook1.getEventStatus());
                    forwardPoint1.setEventName(pointLogbook1.getEventName());
                    forwardPoint1.setMiddleY(pointLogbook1.getMiddleY());
                    forwardPoint1.setTimestamp(nextPoint.getTimestamp());
                    forwardPoint1.setIsMiddlePoint(true);
                    PointLogbook forwardPoint2 = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                    forwardPoint2.setCoordinates(new Coordinates(nextPoint.getCoordinates().x, nextPoint.getMiddleY()));
                    forwardPoint2.setMotionAction(nextPoint.getMotionAction());
                    forwardPoint2.setEventType(nextPoint.getEventType());
                    forwardPoint2.setEventCode(nextPoint.getEventCode());
                    forwardPoint2.setEventOrigin(nextPoint.getEventOrigin());
                    forwardPoint2.setEventStatus(nextPoint.getEventStatus());
                    forwardPoint2.setEventName(nextPoint.getEventName());
                    forwardPoint2.setMiddleY(nextPoint.getMiddleY());
                    forwardPoint2.setTimestamp(nextPoint.getTimestamp());
                    forwardPoint1.setIsMiddlePoint(true);
                    Event forwardEvent = CreateEventFromPointLogbook(forwardPoint2);
                    pointListFilter.add(forwardPoint1);
                    pointListFilter.add(forwardPoint2);
                    duties.add(forwardEvent);
                } else {
                    PointLogbook pointEnd = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                    pointEnd.setCoordinates(new Coordinates(xEndPoint, pointLogbook1.getMiddleY()));
                    pointEnd.setMotionAction(pointLogbook1.getMotionAction());
                    pointEnd.setEventType(pointLogbook1.getEventType());
                    pointEnd.setEventCode(pointLogbook1.getEventCode());
                    pointEnd.setEventOrigin(pointLogbook1.getEventOrigin());
                    pointEnd.setEventStatus(pointLogbook1.getEventStatus());
                    pointEnd.setEventName(pointLogbook1.getEventName());
                    pointEnd.setMiddleY(pointLogbook1.getMiddleY());
                    pointEnd.setTimestamp(GetTimestampFromX(xEndPoint, startTimestamp, endTimestamp, driver.getTimeZone()));
                    pointEnd.setIsMiddlePoint(true);

                    pointListFilter.add(pointEnd);
                    break;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateFilterList: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    public long GetTimestampFromX(float x, long startTimestamp, long endTimestamp, String driverTimeZone) {
        // Converts an x on the chart to epoch seconds, treating the width as 24 hours: start + 24
        // * x / withCanvas * 3600. For example, x 480 on a 960-pixel chart gives startTimestamp +
        // 43200, noon. Any x at or beyond the width returns the day's last second from the field
        // endTimestamp.
        long timestamp = 0L;
        float sizePerDay = (float) 24 * x;
        try {
            timestamp = startTimestamp + (long) (sizePerDay / withCanvas * 3600.0);
            if (x >= withCanvas) {
                return this.endTimestamp;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetTimestampFromX: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return timestamp;
    }

    @Override
    public void OnLocationSelected(GeoLocation geolocation) {
        // Fills the location field with the picked place and clears its error; a null result only
        // hides the loading dialog.
        CloseGeolocationDialog();
        if (geolocation != null) {
            if(etLocation !=null) {
                etLocation.setError(null);
                etLocation.setText(geolocation.GetDescription());
            }
        }
    }

    public void ShowEditFloatingView(PointLogbook pointLogbook) {
        // Moves the floating edit view to the point and slides it in; the same animation is used
        // in both orientations.
        viewEditLog.setX((int) pointLogbook.getCoordinates().x);
        viewEditLog.setY((int) pointLogbook.getCoordinates().y);
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            Animation animation1 = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide);
            viewEditLog.setVisibility(View.VISIBLE);
            viewEditLog.startAnimation(animation1);
        } else if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            Animation animation1 = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide);
            viewEditLog.setVisibility(View.VISIBLE);
            viewEditLog.startAnimation(animation1);
        }
    }

    public void ShowViewEditActions() {
        // Opens the actions panel and wires its buttons again each time. Every action button first
        // removes the previous mode's icons with RemoveView, which needs the old mode flag still
        // set, then calls ResetActions, sets its own mode and adds one icon per eligible non-step
        // point, with the point id as content description so clicks and drags can find the point.
        viewEditActions.setVisibility(View.VISIBLE);
        activity.getmViewPager().setPagingEnabled(false);
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            Animation animation1 = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_up);
            viewEditActions.startAnimation(animation1);
        } else if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            Animation animation1 = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_up);
            viewEditActions.startAnimation(animation1);
        }
        ImageView ivClose = viewEditActions.findViewById(R.id.ivClose);
        LinearLayout llAssignLogs = viewEditActions.findViewById(R.id.llAssignLogs);
        LinearLayout llRemove = viewEditActions.findViewById(R.id.llRemove);
        LinearLayout llMove = viewEditActions.findViewById(R.id.llMove);
        LinearLayout llRemark = viewEditActions.findViewById(R.id.llRemark);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseViewEditActions();
            }
        });
        // Assign marks only automatic driving points that already carry a co-driver id above 0,
        // and none when the account-wide config check or EventBL.isPointLogbookBeforeExemptionMode
        // is true.
        llAssignLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveView();
                ResetActions();
                assignAction = true;
                boolean isAllFleetillaAccount = Utils.isAllFleetillaConfig();
                for (int i = 0; i < pointListFilter.size(); i++) {
                    PointLogbook pointLogbook = pointListFilter.get(i);
                    // A temporary event with the point's origin, status name, type, code and
                    // status lets EventBL classify the point as automatic driving.
                    Event event = new Event();
                    event.setEventOrigin(pointLogbook.getEventOrigin());
                    event.setNewDriverStatus(pointLogbook.getEventName());
                    event.setEventType(pointLogbook.getEventType());
                    event.setEventCode(pointLogbook.getEventCode());
                    event.setEventStatus(pointLogbook.getEventStatus());
                    boolean isEventAutomatic = EventBL.isEventDrivingAutomatic(event);
                    boolean isPointAntecesorExemptionMode = EventBL.isPointLogbookBeforeExemptionMode(pointLogbook, driver);
                    if (!pointLogbook.isMiddlePoint()) {
                        if (!isAllFleetillaAccount && !isPointAntecesorExemptionMode) {
                            if (isEventAutomatic) {
                                if (pointLogbook.getHosCoDriverId() > 0) {
                                    Coordinates coordinates = pointLogbook.getCoordinates();
                                    ivEditPoint = new ImageView(activity);
                                    ivEditPoint.setBackgroundResource(R.drawable.circle_style);
                                    ivEditPoint.setImageResource(R.drawable.baseline_people_alt_white);
                                    ivEditPoint.setOnClickListener(LogBookNewFragment.this);
                                    ivEditPoint.setX(coordinates.x - 12);
                                    ivEditPoint.setY(coordinates.y - 12);
                                    ivEditPoint.setContentDescription(pointLogbook.getIdPoint());
                                    rlChart.addView(ivEditPoint);
                                }
                            }
                        }
                    }
                }

                CloseViewEditActions();
            }
        });

        // Remove marks points that are not automatic driving and pass the account and exemption
        // checks, or every point when the build flavor allows all permissions.
        llRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveView();
                ResetActions();
                removeAction = true;
                boolean isAllFleetillaAccount = Utils.isAllFleetillaConfig();
                for (int i = 0; i < pointListFilter.size(); i++) {
                    PointLogbook pointLogbook = pointListFilter.get(i);
                    Event event = new Event();
                    event.setEventOrigin(pointLogbook.getEventOrigin());
                    event.setNewDriverStatus(pointLogbook.getEventName());
                    event.setEventType(pointLogbook.getEventType());
                    event.setEventCode(pointLogbook.getEventCode());
                    event.setEventStatus(pointLogbook.getEventStatus());
                    boolean isEventAutomatic = EventBL.isEventDrivingAutomatic(event);
                    boolean isPointAntecesorExemptionMode = EventBL.isPointLogbookBeforeExemptionMode(pointLogbook, driver);
                    if (!pointLogbook.isMiddlePoint()) {
                        if ((!isEventAutomatic &&
                                !isAllFleetillaAccount &&
                                !isPointAntecesorExemptionMode) ||
                                Utils.isFlavorAllowToUseAllPermission()) {
                            Coordinates coordinates = pointLogbook.getCoordinates();
                            ivEditPoint = new ImageView(activity);
                            ivEditPoint.setBackgroundResource(R.drawable.circle_style);
                            ivEditPoint.setImageResource(R.drawable.baseline_delete_white);
                            ivEditPoint.setOnClickListener(LogBookNewFragment.this);
                            ivEditPoint.setX(coordinates.x - 12);
                            ivEditPoint.setY(coordinates.y - 12);
                            ivEditPoint.setContentDescription(pointLogbook.getIdPoint());
                            rlChart.addView(ivEditPoint);
                        }
                    }
                }

                CloseViewEditActions();
            }
        });

        // Move uses the same eligibility as remove, but its icons get a touch listener so dragging
        // them reaches onTouch and onTouchForEdit.
        llMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveView();
                ResetActions();
                moveAction = true;
                boolean isAllFleetillaAccount = Utils.isAllFleetillaConfig();
                for (int i = 0; i < pointListFilter.size(); i++) {
                    PointLogbook pointLogbook = pointListFilter.get(i);
                    Event event = new Event();
                    event.setEventOrigin(pointLogbook.getEventOrigin());
                    event.setNewDriverStatus(pointLogbook.getEventName());
                    event.setEventType(pointLogbook.getEventType());
                    event.setEventCode(pointLogbook.getEventCode());
                    event.setEventStatus(pointLogbook.getEventStatus());
                    boolean isEventAutomatic = EventBL.isEventDrivingAutomatic(event);
                    boolean isPointAntecesorExemptionMode = EventBL.isPointLogbookBeforeExemptionMode(pointLogbook, driver);
                    if (!pointLogbook.isMiddlePoint()) {
                        if ((!isEventAutomatic &&
                                !isAllFleetillaAccount &&
                                !isPointAntecesorExemptionMode) ||
                                Utils.isFlavorAllowToUseAllPermission()) {
                            Coordinates coordinates = pointLogbook.getCoordinates();
                            ivEditPoint = new ImageView(activity);
                            ivEditPoint.setBackgroundResource(R.drawable.circle_style);
                            ivEditPoint.setImageResource(R.drawable.baseline_touch_app_white);
                            ivEditPoint.setOnTouchListener(LogBookNewFragment.this);
                            ivEditPoint.setX(coordinates.x - 12);
                            ivEditPoint.setY(coordinates.y - 12);
                            ivEditPoint.setContentDescription(pointLogbook.getIdPoint());
                            rlChart.addView(ivEditPoint);
                        }
                    }
                }
                CloseViewEditActions();
            }
        });

        // Remark marks every non-step point, with no eligibility check.
        llRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveView();
                ResetActions();
                remarkAction = true;

                for (int i = 0; i < pointListFilter.size(); i++) {
                    PointLogbook pointLogbook = pointListFilter.get(i);
                    if (!pointLogbook.isMiddlePoint()) {
                        Coordinates coordinates = pointLogbook.getCoordinates();
                        ivEditPoint = new ImageView(activity);
                        ivEditPoint.setBackgroundResource(R.drawable.circle_style);
                        ivEditPoint.setImageResource(R.drawable.baseline_create_white);
                        ivEditPoint.setOnClickListener(LogBookNewFragment.this);
                        ivEditPoint.setX(coordinates.x - 12);
                        ivEditPoint.setY(coordinates.y - 12);
                        ivEditPoint.setContentDescription(pointLogbook.getIdPoint());
                        rlChart.addView(ivEditPoint);
                    }

                }


                CloseViewEditActions();
            }
        });
    }

    public void StartSelectTractorActivity() {
        // Opens the tractor picker with the current tractor; the result comes back under request
        // code 201.
        Intent i = new Intent(activity, SelectTractorActivity.class);
        i.setAction("action_select_tractor");
        Bundle extras = new Bundle();
        extras.putSerializable("tractor_selected", tractorSelected);
        i.putExtras(extras);
        Utils.hideKeyboard(activity);
        startActivityForResult(i, 201);
    }

    public void StartSelectTrailerActivity() {
        // Preloads the current trailers before opening the trailer picker under request code 202:
        // from the touched event, looking each number up with home base 0 and splitting the second
        // field on &, or from the vehicle profile's three trailer slots. Lookups that find nothing
        // are left out.
        trailersSelected = new ArrayList<>();
        Asset trailer;

        if (eventTouched != null) {
            if (eventTouched.getTrailerNumber() != null && !eventTouched.getTrailerNumber().isEmpty()) {
                trailer = AssetBL.GetAssetsByFields(0, eventTouched.getTrailerNumber(), null, null, null);
                if (trailer != null) {
                    trailersSelected.add(trailer);
                }
            }
            if (eventTouched.getTrailer2Number() != null && !eventTouched.getTrailer2Number().isEmpty()) {
                String[] trailers = eventTouched.getTrailer2Number().split("&");
                if (trailers.length > 0) {
                    trailer = AssetBL.GetAssetsByFields(0, trailers[0].trim(), null, null, null);
                    if (trailer != null) {
                        trailersSelected.add(trailer);
                    }
                    if (trailers.length > 1) {
                        trailer = AssetBL.GetAssetsByFields(0, trailers[1].trim(), null, null, null);
                        if (trailer != null) {
                            trailersSelected.add(trailer);
                        }
                    }
                }
            }
        } else {
            trailer = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber(), vehicleProfile.getTrailerVin(), vehicleProfile.getTrailerLicensePlate(), vehicleProfile.getTrailerRegistration());
            if (trailer != null) {
                trailersSelected.add(trailer);
            }
            trailer = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber2(), vehicleProfile.getTrailerVin2(), vehicleProfile.getTrailerLicensePlate2(), vehicleProfile.getTrailerRegistration2());
            if (trailer != null) {
                trailersSelected.add(trailer);
            }
            trailer = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber3(), vehicleProfile.getTrailerVin3(), vehicleProfile.getTrailerLicensePlate3(), vehicleProfile.getTrailerRegistration3());
            if (trailer != null) {
                trailersSelected.add(trailer);
            }
        }

        Intent i = new Intent(activity, SelectTrailerActivity.class);
        i.setAction("action_select_trailer");
        Bundle extras = new Bundle();
        extras.putSerializable("trailer_selected", (Serializable) trailersSelected);
        i.putExtras(extras);
        Utils.hideKeyboard(activity);
        startActivityForResult(i, 202);
    }

    @Override
    public void eventDatePicked(DatePicker view, int year, int monthOfYear, int dayOfMonth, String eventType) {
        // Applies a picked start date, keeping the current hour and minute. For stored events the
        // combined time must pass validateEvent first; then the elapsed time, the event before the
        // new start, the odometer for new points and the assets are refreshed.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(timeZone);
        calendar.set(year, monthOfYear, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));
        long pickedTimestamp = calendar.getTimeInMillis() / 1000;
        if (isEventEdit) {
            if (!validateEvent(pickedTimestamp)) {
                return;
            }
        }
        startCalendar.set(year, monthOfYear, dayOfMonth);
        tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
        updateTimeElapsed();
        beforeTouched = EventBL.GetBefore(driver.getHosDriverId(), startCalendar.getTimeInMillis() / 1000);
        if (eventTouched == null) {
            updateOdometer();
        }
        updateAsset();
    }

    public double getDrivenDistance() {
        return drivenDistance;
    }

    @Override
    public void eventOnRemoveClick(int index) {
        // Deletes an event from the list; when EventBL refuses, the automatic-driving message is
        // shown, otherwise the screen is cleared and the cycle recalculated. An index out of range
        // is ignored.
        try {
            Event event = allDuties.get(index);
            if (!EventBL.RemoveEvent(event)) {
                Toast.makeText(getActivity(), getString(R.string.text_validate_driving_automatic), Toast.LENGTH_SHORT).show();
            } else {
                refreshData();

                AdjusterTaskController task = new AdjusterTaskController();
                task.setListener(this);
                task.execute(new AdjusterTaskParams(driver,
                        EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
            }
        } catch (IndexOutOfBoundsException e) {
        }
    }

    @Override
    public void eventTimePicked(TimePicker view, int hour, int minute, String showTime) {
        // Applies a picked start time on the current start date, with the same validation and
        // refreshes as eventDatePicked.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(timeZone);
        cal.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);

        long eventTimestamp = cal.getTimeInMillis() / 1000;
        if (isEventEdit && !validateEvent(eventTimestamp)) return;

        startCalendar.set(Calendar.HOUR_OF_DAY, hour);
        startCalendar.set(Calendar.MINUTE, minute);
        tvStartTime.setText(timeFormatter.format(startCalendar.getTime()));
        updateTimeElapsed();
        beforeTouched = EventBL.GetBefore(driver.getHosDriverId(), startCalendar.getTimeInMillis() / 1000);
        if (eventTouched == null)
            updateOdometer();
        updateAsset();
    }

    public Coordinates getPointParent(View v) {
        // Offset of the chart's top-left corner in screen coordinates, summed from the pager, the
        // nested layouts and the chart, plus the app bar height on y; onTouchForEdit subtracts it
        // from raw touch positions. A change to that layout nesting changes the result.
        Coordinates c = new Coordinates(0, 0);
        try {
            View parent1 = activity.getmViewPager();
            View parent2 = activity.getAppBarLayout();
            LinearLayout llParentParentParentParentR1 = (LinearLayout) viewFragment.findViewById(R.id.llParentParentParentParentR1);
            LinearLayout llParentParentParentR2 = (LinearLayout) viewFragment.findViewById(R.id.llParentParentParentR2);
            LinearLayout llParentParentR3 = (LinearLayout) viewFragment.findViewById(R.id.llParentParentR3);
            LinearLayout llParentR4 = (LinearLayout) viewFragment.findViewById(R.id.llParentR4);
            RelativeLayout chartLayout = (RelativeLayout) viewFragment.findViewById(R.id.chart_layout);
            int x = (int)(parent1.getX() + llParentParentParentParentR1.getX() + llParentParentParentR2.getX() + llParentParentR3.getX() + llParentR4.getX() + chartLayout.getX());
            int y = (int)(parent2.getHeight() + parent1.getY() + llParentParentParentParentR1.getY() + llParentParentParentR2.getY() + llParentParentR3.getY() + llParentR4.getY() + chartLayout.getY());
            c.set(x, y);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getPointParent: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        return c;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Handles returns from the pickers and the edit activity. Request 33 with RESULT_OK
        // reloads the day. The tractor picker returns result 301 under 201, or 300 with its
        // action; the trailer picker 302 under 202, or 300 with its action. The loading dialog is
        // hidden in every case.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
                refreshDataCollection();
            } else if (requestCode == 201 && resultCode == 301 && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    tractorSelected = BundleHelper.getSerializable(bundle, "tractor_selected", Asset.class);
                    if (tractorSelected != null) {
                        // A chosen tractor's VIN gets a single leading dash after any dashes are
                        // dropped, so ABC-123 becomes -ABC123; updateAsset reads that dash.
                        tractorSelected.setVin("-" + tractorSelected.getVin().replace("-", ""));
                        etTractorNumber.setText(tractorSelected.getNumber());
                    }
                }
            } else if (requestCode == 202 && resultCode == 302 && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // The trailer text is set from Utils.formatTrailerNumbers and then set again
                    // from up to three numbers joined by space, ampersand, space, which is what
                    // stays in the field.
                    ArrayList<Asset> trailersSelected = BundleHelper.getSerializableArrayList(bundle, "trailer_selected");
                    if (trailersSelected != null) {
                        this.trailersSelected = new ArrayList<>();
                        this.trailersSelected.addAll(trailersSelected);
                        etTrailerNumbers.setText(Utils.formatTrailerNumbers(this.trailersSelected));
                    this.trailersSelected = new ArrayList<>();
                    this.trailersSelected.addAll(trailersSelected);
                    String numbers = "";
                    if (this.trailersSelected.size() > 0) {
                        Asset trailer = this.trailersSelected.get(0);
                        if (trailer != null) {
                            numbers = trailer.getNumber();
                        }
                    }
                    if (this.trailersSelected.size() > 1) {
                        Asset trailer = this.trailersSelected.get(1);
                        if (trailer != null) {
                            numbers += " & " + trailer.getNumber();
                        }
                    }
                    if (this.trailersSelected.size() > 2) {
                        Asset trailer = this.trailersSelected.get(2);
                        if (trailer != null) {
                            numbers += " & " + trailer.getNumber();
                        }
                    }
                    etTrailerNumbers.setText(numbers);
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
                        ArrayList<Asset> trailersSelected = BundleHelper.getSerializableArrayList(bundle, "trailer_selected");
                        if (trailersSelected != null) {
                            this.trailersSelected = new ArrayList<>();
                            this.trailersSelected.addAll(trailersSelected);
                            etTrailerNumbers.setText(Utils.formatTrailerNumbers(this.trailersSelected));
                        }
                    }
                }
            }
            AlertDialogsUtils.HideLoadingDialog(activity);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onActivityResult: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    @Override
    public void onAdjustedTask() {
        // After a background recalculation, an edit that touched a stored event empties the
        // collections so the next draw reloads.
        if (eventTouched != null) {
            initCollection();
            loadData = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Click on an action icon. The id in its content description finds the point; an unknown
        // id clears the icons and the mode. Otherwise any open edit dialog closes, the index and
        // neighbours are set before FillEventTouched reads them, and the current mode opens the
        // assign, remove or edit dialog.
        try {
            if (v != null && v.getContentDescription() != null) {
                String id = v.getContentDescription().toString();
                pointLogbookTouched = getPointLogbookById(id);
                if (pointLogbookTouched == null) {
                    RemoveView();
                    ResetActions();
                } else {
                    if (alertDialogEdit != null && alertDialogEdit.isShowing())
                        alertDialogEdit.dismiss();

                    indexTouched = pointListFilter.indexOf(pointLogbookTouched);
                    if (indexTouched >= 0) {
                        setNeighboursOfTouched();

                        FillEventTouched();

                        viewTouched = v;
                        if (assignAction) {
                            ShowAssignLogs();
                        } else if (removeAction) {
                            ShowRemoveDialog();
                        } else if (remarkAction) {
                            ShowEditView();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onClick: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    @Override
    public void eventOnAssignClick(int position, Event event, Driver assignedDriver, String annotation) {
        // Assigns a list event to another driver through EventBL.
        EventBL.AssignEventToCoDriver(position, event, driver, assignedDriver, annotation);
    }

    @Override
    public void eventOnClickAddAnnotation(int position) {
        // Opens the carrier edit list when the driver has any carrier edit events.
        Header event = allDuties.get(position);
        if (event != null && EventBL.GetCarrierEditEvents(event.getHosDriverId()).size() > 0)
            startActivity(new Intent(getActivity(), CarrierEditListActivity.class));
    }

    @Override
    public void eventOnClickEditLog(String pointId, Coordinates pointCoordinates, View viewTouched, MotionEvent motionTouchEvent) {
        // Moves points with the id to the given coordinates; an empty id is ignored.
        if (pointId != null && pointId.length() > 0) {
            updatePointLogbook(pointId, pointCoordinates);
        }
    }

    @Override
    public void eventOnClickEditLog(int eventId) {
        // Opens EditLogActivity for a list event under request code 33, so a saved edit reloads
        // the day; a stale index is ignored.
        try {
            Intent intent = new Intent(getActivity(), EditLogActivity.class);
            intent.putExtra("event", allDuties.get(eventId));
            startActivityForResult(intent, 33);
        } catch (IndexOutOfBoundsException ex) {
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_logbook, container, false);
    }

    @Override
    public void onResume() {
        // Every resume clears the chart so the next draw reloads the day from storage.
        super.onResume();
        refreshData();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Chart and move-icon touches. The event is kept for later reads, the menu closes, and
        // nothing else happens outside draw and move modes. Move mode goes to onTouchForEdit. In
        // draw mode each down, move and up adds a point to pointList at the previous down
        // position, refusing times after now or inside an exemption with a dialog; the up ends the
        // trace. Returning true keeps the gesture's later events coming here.
        long now = System.currentTimeMillis() / 1000;
        motionEvent = event;
        mBtnMenu.close(true);
        viewTouched = v;
        if (!isActiveActions()) return true;

        if (moveAction) {
            onTouchForEdit(v, event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Down only records the start position and adds the first point.
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    PointLogbook pointDown = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                    pointDown.setCoordinates(new Coordinates(downX, downY));
                    pointDown.setMotionAction(event.getAction());
                    pointDown.setEventInformation(withCanvas, highCanvas, withRow, withColumn, pointDown.getEventType());

                    long timeD = GetTimestampFromX(downX, startTimestamp, endTimestamp, driver.getTimeZone());
                    if (timeD > now) {
                        ShowWrongPositionDialog(getString(R.string.text_title_wrong_position), getString(R.string.error_not_valid_date));
                        break;
                    }
                    if (EventBL.ValidateEventInsideExemptionMode(timeD, exemptionEvents)) {
                        ShowWrongPositionDialog(getString(R.string.text_title_wrong_position), getString(R.string.error_date_inside_exemption_mode));
                        break;
                    }
                    pointDown.setTimestamp(timeD);
                    pointList.add(pointDown);
                    upAction = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    upX = (int) event.getX();
                    upY = (int) event.getY();

                    PointLogbook pointMove = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                    // The point uses the previous sample's position; the current one becomes the
                    // next down position below.
                    pointMove.setCoordinates(new Coordinates(downX, downY));
                    pointMove.setMotionAction(event.getAction());
                    pointMove.setEventInformation(withCanvas, highCanvas, withRow, withColumn, pointMove.getEventType());

                    long timeM = GetTimestampFromX(downX, startTimestamp, endTimestamp, driver.getTimeZone());
                    if (timeM > now) {
                        ShowWrongPositionDialog(getString(R.string.text_title_wrong_position), getString(R.string.error_not_valid_date));
                        break;
                    }

                    if (EventBL.ValidateEventInsideExemptionMode(timeM, exemptionEvents)) {
                        ShowWrongPositionDialog(getString(R.string.text_title_wrong_position), getString(R.string.error_date_inside_exemption_mode));
                        break;
                    }

                    pointMove.setTimestamp(timeM);
                    pointList.add(pointMove);

                    downX = upX;
                    downY = upY;
                    upAction = false;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    upX = (int) event.getX();
                    upY = (int) event.getY();
                    PointLogbook pointUp = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                    pointUp.setCoordinates(new Coordinates(downX, downY));
                    pointUp.setMotionAction(event.getAction());
                    pointUp.setEventInformation(withCanvas, highCanvas, withRow, withColumn, pointUp.getEventType());

                    long timeU = GetTimestampFromX(downX, startTimestamp, endTimestamp, driver.getTimeZone());
                    if (timeU > now) {
                        ShowWrongPositionDialog(getString(R.string.text_title_wrong_position), getString(R.string.error_not_valid_date));
                        break;
                    }
                    if (EventBL.ValidateEventInsideExemptionMode(timeU, exemptionEvents)) {
                        ShowWrongPositionDialog(getString(R.string.text_title_wrong_position), getString(R.string.error_date_inside_exemption_mode));
                        break;
                    }
                    pointUp.setTimestamp(timeU);
                    pointList.add(pointUp);
                    // upAction stops onDraw's raw trace loop.
                    upAction = true;

                    if (drawAction) {
                        existChange = true;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Takes the touched point's neighbours from the filtered list: the points before and after it,
     * and the ones beyond those. Each is null where the list has none.
     */
    private void setNeighboursOfTouched() {
        beforePointLogbook = null;
        beforeOfBeforePointLogbook = null;
        if (indexTouched > 0) {
            beforePointLogbook = pointListFilter.get(indexTouched - 1);
            if (beforePointLogbook != null) {
                if (indexTouched - 2 >= 0) {
                    beforeOfBeforePointLogbook = pointListFilter.get(indexTouched - 2);
                }
            }
        }
        nextPointLogbook = null;
        nextOfNextPointLogbook = null;
        // nextOfNext needs indexTouched + 2 below size - 1, so the last point is never taken as
        // it.
        if (indexTouched < (pointListFilter.size() - 1)) {
            nextPointLogbook = pointListFilter.get(indexTouched + 1);
            if (nextPointLogbook != null) {
                if (indexTouched + 2 < (pointListFilter.size() - 1)) {
                    nextOfNextPointLogbook = pointListFilter.get(indexTouched + 2);
                }
            }
        }
    }

    public void onTouchForEdit(View v, MotionEvent event) {
        // Drags a move icon. The raw screen position minus getPointParent gives chart coordinates.
        // Down clones the point and its neighbours for a later restore; moves update the down
        // position, which UpdatePointInNewPosition receives on every event, and the up keeps the
        // last move position. A lift then validates the place and opens the edit dialog. An icon
        // whose id is gone clears the icons and the mode.
        if (v.getContentDescription() != null) {
            String id = v.getContentDescription().toString();
            pointLogbookTouched = getPointLogbookById(id);
            if (pointLogbookTouched != null) {
                indexTouched = pointListFilter.indexOf(pointLogbookTouched);
                if (indexTouched >= 0) {
                    setNeighboursOfTouched();
                    Coordinates parentCoordinates = getPointParent(v);
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();

                    float x = rawX - parentCoordinates.x;
                    float y = rawY - parentCoordinates.y;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            downX = x;
                            downY = y;
                            oldPointLogbook = pointLogbookTouched.clone(activity);
                            if (beforePointLogbook != null) {
                                oldBeforePointLogbook = beforePointLogbook.clone(activity);
                            }
                            if (nextPointLogbook != null) {
                                oldNextPointLogbook = nextPointLogbook.clone(activity);
                            }
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            upX = x;
                            upY = y;
                            downX = x;
                            downY = y;
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            upX = x;
                            upY = y;
                            break;
                        }
                    }
                    UpdatePointInNewPosition(new Coordinates(downX, downY), v, event.getAction(), false);
                }
            } else {
                RemoveView();
                ResetActions();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Sets up in order: host activity, driver and co-driver id, day bounds, events around the
        // day, views, empty collections, the list, then refreshData. initRecyclerView needs the
        // views from initUI, and refreshData needs the collections.
        super.onViewCreated(view, savedInstanceState);
        dashPathEffect = new DashPathEffect(new float[]{6, 2}, 0);
        activity = ((LogbookTabActivity) getActivity());

        driver = MySingleton.getInstance().getActiveDriver();
        coDriver = MySingleton.getInstance().getCoDriver();
        if (coDriver != null) {
            hosCoDriverId = coDriver.getHosDriverId();
        }

        setDateAndTime(null);

        beforeOfStarDay = EventBL.GetBefore(driver.getHosDriverId(), startTimestamp);
        afterEndOfDay = EventBL.GetAfter(driver.getHosDriverId(), endTimestamp);

        viewFragment = view;
        initUI();
        initCollection();
        initRecyclerView();
        refreshData();
    }

    public void refreshData() {
        // Moves to the activity's selected day and resets the screen. It sets the day bounds,
        // passes them to DataManager, shows the driven distance and the hours elapsed in the day,
        // removes icons, closes the panel, empties every list and clears loadData so the next draw
        // reloads. Paging is enabled again and the menu closed.
        try {
            if (activity != null) {
                setDateAndTime(activity.getLastDate());
                DataManager.getInstance()
                        .setData(driver, startTimestamp, endTimestamp, timeZone, activity, withCanvas, withRow);

                drivenDistance = EventBL.CalculateDistanceToday(driver, startTimestamp, endTimestamp);
                // distance unit code 2: show the driven distance in kilometers
                if (driver.getDistanceUnitCode() == 2) {
                    tvDistanceUnit.setText(getString(R.string.kilometers));
                    tvMiles.setText(String.valueOf((int) Utils.ConvertMilesToKm(drivenDistance)));
                } else {
                    tvMiles.setText(String.valueOf((int) drivenDistance));
                }

                // Hours shown run from the day's start to now, capped at the day's end and never
                // below 0: 8.5 at 08:30 of the current day, just under 24 for a past day.
                long now = System.currentTimeMillis() / 1000;
                now = endTimestamp < now ? endTimestamp : now;
                float hours = (float) ((now - startTimestamp) / 3600.0);
                hours = hours < 0 ? 0f : hours;
                tvHours.setText(timeFormatterHour.getFormattedValue(hours));

                RemoveView();

                CloseViewEditActions();

                duties.clear();
                pointList.clear();
                pointListFilter.clear();
                exemptionEvents.clear();
                pointListExemption.clear();
                existAutomaticDriving = false;

                ResetActions();

                activity.getmViewPager().setPagingEnabled(true);
                mBtnMenu.close(true);
                loadData = false;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + "refreshData", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }


    private Event getNextChangeEvent(Event currentSetEvent, int currentDutiesIndex, int  currentEventStartPos ){
        // Buscar el siguiente evento con distinto código que no empiece antes de la posición actual.
        float nextEventStartPos;
        Event nextChangeEvent = null;

        try{
            // Scans duties after currentDutiesIndex for the first event whose code differs and
            // whose x is not left of currentEventStartPos; the last duty is never returned.
            while (++currentDutiesIndex <  (duties.size() - 1)){
                nextChangeEvent = duties.get(currentDutiesIndex);
                nextEventStartPos = EventBL.GetXFromTimestamp(nextChangeEvent.getTimestamp(), startTimestamp, withCanvas);
                if (currentSetEvent.getEventCode()  !=  nextChangeEvent.getEventCode()   &&  nextEventStartPos >= currentEventStartPos ){
                    return nextChangeEvent;
                }
            }
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG+".getNextChangeEvent: " , e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;

    }

    private void ShowWrongPositionDialog(String title, String message) {

        try{
            // Wrong-position dialog without a view to restore: OK only closes it. Draw mode in
            // onTouch uses it.
            if (alertDialogTime != null) {
                if (alertDialogTime.isShowing()) {
                    alertDialogTime.dismiss();
                }
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);

            dialogBuilder.setTitle(title);
            dialogBuilder.setMessage(message);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            alertDialogTime = dialogBuilder.create();
            alertDialogTime.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
            alertDialogTime.show();

        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG+".ShowWrongPositionDialog: " , e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }


    public class LogbookView extends View {

        /**
         * Chart view: grid, status lines, durations and totals, and exemption bands, repainted
         * continuously.
         */
        Canvas canvas;
        Bitmap logbookBitmap = null;

        public LogbookView(Context mainContext) {
            super(mainContext);
        }

        private void setTextSizeForWidth(Paint paint, float desiredWidth,
                                         String text) {

            // Pick a reasonably large value for the test. Larger values produce
            // more accurate results, but may cause problems with hardware
            // acceleration.
            final float testTextSize = 48f;
            // Scales the text size so the text's measured width equals desiredWidth: measured at
            // 48, a 100-pixel text with a desired 50 gets size 24.
            paint.setTextSize(testTextSize);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);

            // Calculate the desired size as a proportion of our testTextSize.
            float desiredTextSize = testTextSize * desiredWidth / bounds.width();

            // Set the paint for that size.
            paint.setTextSize(desiredTextSize);
        }


        public Canvas getCanvas() {
            return canvas;
        }

        public void setCanvas(Canvas canvas) {
            this.canvas = canvas;
        }


        public Bitmap getChartBitmap(){

            // Saves the chart container's drawing cache as a PNG named with the current
            // milliseconds in the album directory and returns the bitmap; an IO failure returns
            // null. The returned bitmap also replaces logbookBitmap.
            try {
                File dir = Utils.getAlbumStorageDirHOS();
                // Create an image file name
                String timeStamp = String.format("Logbook_%d.png", System.currentTimeMillis());
                File imageFile = new File(dir, timeStamp);
                FileOutputStream output = new FileOutputStream(imageFile);

                try {
                    llParentParentR3.buildDrawingCache();

                    logbookBitmap = llParentParentR3.getDrawingCache();

                    logbookBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                    output.flush();
                } finally {
                    output.close();
                }

            } catch (IOException e) {
                return null;
            }

            return logbookBitmap;
        }


        @Override
        public void onDraw(Canvas canvas) {

            // Paints the whole chart each frame. Sizes come from the canvas: 24 columns and 4
            // rows. Totals are reset, the day is reloaded when loadData is false, the grid and
            // quarter-hour ticks are drawn, then the status segments from pointListFilter with
            // durations and totals, the last run extended to now, and the exemption bands.
            try{

                timeFormatterHour = new TimeFormatter();
                // Las marcas de detalle dividen cada columna en cuartos
                int middle = 4;
                this.canvas = canvas;

                withCanvas = canvas.getWidth();
                highCanvas = canvas.getHeight();
                withColumn = withCanvas / 24.0f;
                withRow = highCanvas / 4.0f;
                totalOFF = 0;
                totalSB = 0;
                totalD = 0;
                totalON = 0;
                tvTotalOff.setText("00:00");
                tvTotalSB.setText("00:00");
                tvTotalD.setText("00:00");
                tvTotalON.setText("00:00");


                // Created once, at the first draw's size.
                if (logbookBitmap == null) {
                    logbookBitmap = Bitmap.createBitmap((int) withCanvas, (int) highCanvas, Bitmap.Config.ARGB_8888);
                }

                //Carga inicial de los datos
                if (!loadData) {
                    // Loading inside onDraw uses the canvas sizes just read, which the points'
                    // coordinates depend on.
                    refreshDataCollection();
                    loadData = true;
                }

                Paint brush = new Paint();
                brush.setARGB(255, 10, 10, 10);
                Paint textPaint = new Paint();
                textPaint.setARGB(255, 10, 10, 10);
                textPaint.setStyle(Paint.Style.STROKE);
                //Columns
                for (int i = 0; i < 24; i++) {
                    // Vertical lines at each hour from x 0; the right edge gets no line.
                    if (i == 0) {
                        canvas.drawLine(0, 0, 0, highCanvas, brush);
                    } else {
                        canvas.drawLine(i * withColumn, 0, i * withColumn, highCanvas, brush);
                    }

                }
                //Rows
                for (int i = 0; i < 5; i++) {
                    // Horizontal lines at rows 0 to 4, so the bottom edge is included.
                    if (i == 0) {
                        canvas.drawLine(0, 0, withCanvas, 0, brush);
                    } else {
                        canvas.drawLine(0, i * withRow, withCanvas, i * withRow, brush);
                    }
                }

                rowDetail:

                { //Row Detail
                    // Quarter-hour ticks hang from each row's top: the first and third are withRow
                    // / 5 long, the half-hour one withRow / 4. With withRow 100 they are 20 and 25
                    // pixels.
                    for (int i = 0; i < 4; i++) {

                        for (int j = 0; j < 24; j++) {

                            if (i == 0 && j == 0) {
                                canvas.drawLine(withColumn / middle * 1, i, withColumn / middle * 1, (withRow / 5f), brush);
                                canvas.drawLine(withColumn / middle * 2, i, withColumn / middle * 2, withRow / middle, brush);
                                canvas.drawLine(withColumn / middle * 3, i, withColumn / middle * 3, (withRow / 5f), brush);
                            } else {
                                canvas.drawLine((withColumn / middle * 1) + (j * withColumn), i * (withRow), (withColumn / middle * 1) + (j * withColumn), (withRow / 5f) + (i * withRow), brush);
                                canvas.drawLine((withColumn / middle * 2) + (j * withColumn), i * (withRow), (withColumn / middle * 2) + (j * withColumn), withRow / middle + ((i * withRow)), brush);
                                canvas.drawLine((withColumn / middle * 3) + (j * withColumn), i * (withRow), (withColumn / middle * 3) + (j * withColumn), (withRow / 5f) + (i * withRow), brush);
                            }
                        }
                    }

                } //Row Detail

                pointPainter:
                { // painter points

                    //Circle of points
                    Paint circlePen = new Paint();
                    circlePen.setStyle(Paint.Style.FILL);
                    circlePen.setColor(Color.parseColor("#4CAF50"));

                    int currentEventType = 0;
                    // Raw trace of the drawn points, only while drawing and before the finger
                    // lifts; a dot marks each change of event code.
                    for (int i = 0; (i < pointList.size() - 1) && (!upAction) && (!moveAction) && (drawAction); i++) {

                        final PointLogbook startPoint;
                        final PointLogbook endPoint;
                        final Coordinates coordStartPoint;
                        final Coordinates coordEndPoint;

                        final int eventCode;

                        startPoint = pointList.get(i);
                        endPoint = pointList.get(i + 1);

                        coordStartPoint = startPoint.getCoordinates();
                        coordEndPoint = endPoint.getCoordinates();

                        eventCode = startPoint.getEventCode();
                        canvas.drawLine(coordStartPoint.x, coordStartPoint.y, coordEndPoint.x, coordEndPoint.y, brushColorRed);

                        if (eventCode != currentEventType) {
                            canvas.drawCircle(coordStartPoint.x, coordStartPoint.y, 5, circlePen);
                        }
                        currentEventType = eventCode;
                    }
                    //Se dibuja los puntos para rellenado
                    if (!moveAction && drawAction) {
                        // While drawing, the raw points are turned into filtered ones each frame
                        // and the left edge is filled in.
                        CreateFilterList();
                        FillFakePoint();
                    }
                    circlePen.setStyle(Paint.Style.FILL);
                    circlePen.setColor(Color.parseColor("#4CAF50"));
                    brushColorRed.setColor(Color.parseColor("#EAEAEA"));
                    for (int i = 0; i < pointListFilter.size() - 1; i++) {

                        final PointLogbook startPoint;
                        final PointLogbook endPoint;
                        final Coordinates coordStartPoint;
                        final Coordinates coordEndPoint;

                        final int eventCode;
                        final int eventType;
                        float medX;
                        float medY;

                        startPoint = pointListFilter.get(i);
                        endPoint = pointListFilter.get(i + 1);

                        coordStartPoint = startPoint.getCoordinates();
                        coordEndPoint = endPoint.getCoordinates();

                        eventCode = startPoint.getEventCode();

                        medX = (coordStartPoint.x + coordEndPoint.x) / 2;
                        medY = (coordStartPoint.y + coordEndPoint.y) / 2;

                        eventType = startPoint.getEventType();

                        // Personal-use and yard-move segments are blue and dashed; other points
                        // reset to solid black lines with green dots. Other allowed-condition
                        // codes keep the previous paint.
                        if (eventType == EventType.ALLOWED_CONDITIONS.getCode() && !startPoint.isMiddlePoint()) {
                            if (startPoint.getEventCode() == EventCode.PERSONAL_USE.getCode()) {
                                brushColorRed.setARGB(255, 27, 119, 193);
                                brushColorRed.setPathEffect(dashPathEffect);
                            } else if (startPoint.getEventCode() == EventCode.YARD_MOVE.getCode()) {
                                brushColorRed.setARGB(255, 27, 119, 193);
                                brushColorRed.setPathEffect(dashPathEffect);
                            }
                        } else {
                            circlePen.setColor(Color.GREEN);
                            brushColorRed.setColor(Color.BLACK);
                            brushColorRed.setPathEffect(null);
                        }
                        canvas.drawLine(coordStartPoint.x, coordStartPoint.y, coordEndPoint.x, coordEndPoint.y, brushColorRed);
                        canvas.drawCircle(coordStartPoint.x, coordStartPoint.y, 5, circlePen);

                        //Calculate Time
                        if (startPoint.getEventCode() == endPoint.getEventCode()) {
                            // A segment whose ends share an event code is a horizontal run: its
                            // duration is written at its middle and added to the status total. ON
                            // and YM share the ON total; other names add to no total.
                            textPaint.setColor(Color.BLACK);
                            String timeResult = endPoint.getTimeDiff(timeFormatterHour, startPoint.getTimestamp());
                            setTextSizeForWidth(textPaint, 50f, timeResult);
                            canvas.drawText(timeResult, medX - 12, medY - 8, textPaint);

                            //Sumar duraciones de estados
                            float timeDiff = (float) ((endPoint.getTimestamp() - startPoint.getTimestamp()) / (3600.0));
                            switch (startPoint.getEventName()) {
                                case "OFF":
                                    totalOFF += timeDiff;
                                    String timeResultOff = timeFormatterHour.getFormattedValue(totalOFF);
                                    tvTotalOff.setText(timeResultOff);
                                    break;
                                case "SB":
                                    totalSB += timeDiff;
                                    String timeResultSB = timeFormatterHour.getFormattedValue(totalSB);
                                    tvTotalSB.setText(timeResultSB);
                                    break;
                                case "D":
                                    totalD += timeDiff;
                                    String timeResultD = timeFormatterHour.getFormattedValue(totalD);
                                    tvTotalD.setText(timeResultD);
                                    break;
                                case "ON":
                                case "YM":
                                    totalON += timeDiff;
                                    String timeResultON = timeFormatterHour.getFormattedValue(totalON);
                                    tvTotalON.setText(timeResultON);
                                    break;
                            }
                        }
                        if (moveAction) {

                        } else {

                        }


                    }

                    //Crear punto final según la fecha y hora actual
                    ///Cargar punto actual (end)
                    if (pointListFilter.size() > 1) {
                        // If the last segment is a run ending on a step point and now falls inside
                        // the day, its end moves to now when that is further right, in pointList
                        // as well as pointListFilter. The end dot and duration are then drawn at
                        // its final place.
                        long currentTimestamp = System.currentTimeMillis() / 1000;

                        PointLogbook initPoint = pointListFilter.get(pointListFilter.size() - 2);
                        PointLogbook endPoint = pointListFilter.get(pointListFilter.size() - 1);

                        if (endPoint.isMiddlePoint() && initPoint.getEventName().equals(endPoint.getEventName())) {
                            if (startTimestamp <= currentTimestamp && currentTimestamp < endTimestamp) {
                                float currentXFromCurrentTime = EventBL.GetXFromTimestamp(currentTimestamp, startTimestamp, withCanvas);
                                if (currentXFromCurrentTime > initPoint.getCoordinates().x) {
                                    endPoint.setCoordinates(new Coordinates(currentXFromCurrentTime, initPoint.getCoordinates().y));
                                    endPoint.setTimestamp(currentTimestamp);
                                    //Se reemplaza el último punto por el actual
                                    int rawIndex = pointList.indexOf(endPoint);
                                    if (rawIndex >= 0) {
                                        pointList.set(rawIndex, endPoint);
                                    }
                                    pointListFilter.set(pointListFilter.size() - 1, endPoint);
                                }
                            }
                        }

                        Coordinates pStart = initPoint.getCoordinates();

                        Coordinates pEnd = endPoint.getCoordinates();

                        float p1x = pStart.x;
                        float p2x = pEnd.x;

                        float p1y = pStart.y;

                        float p2y = pEnd.y;

                        canvas.drawCircle(pEnd.x, pEnd.y, 5, circlePen);

                        //Mostrar duración
                        textPaint.setColor(Color.BLACK);
                        String timeCurrentTime = endPoint.getTimeDiff(timeFormatterHour, initPoint.getTimestamp());
                        canvas.drawText(timeCurrentTime, ((p1x + p2x) / 2) - 12, ((p1y + p2y) / 2) - 8, textPaint);
                    }
                }

                //END point

                //Dibujar exenciones


                for (int i = 0; i < pointListExemption.size() - 1; i += 2) {
                    // Bands come in start and end pairs. Their length in hours, clamped to the
                    // day, picks the label: 2 to 6 hours the vertical image, over 6 and under 12
                    // the short horizontal one, 12 or more the wide one, under 2 none. For
                    // example, 00:00 to 10:00 gives 10 hours and the short horizontal label.
                    PointLogbook pStart = pointListExemption.get(i);
                    PointLogbook pEnd = pointListExemption.get(i + 1);

                    Coordinates cStart = pStart.getCoordinates();
                    Coordinates cEnd = pEnd.getCoordinates();

                    float cMed = (cStart.x + cEnd.x) / 2;

                    long timeStampInitY = pStart.getTimestamp();
                    long timeStampEndY = pEnd.getTimestamp();

                    if (pStart.getTimestamp() < startTimestamp) {
                        timeStampInitY = startTimestamp;
                    }

                    if (pEnd.getTimestamp() > endTimestamp) {
                        timeStampEndY = endTimestamp;
                    }

                    double hourExemption = (double) (timeStampEndY - timeStampInitY) / 3600.0;

                    // Alpha 0 makes this dashed line invisible; the red start and end lines and a
                    // near-opaque white rectangle, alpha 245, over the band follow.
                    brushColorRed.setARGB(0, 255, 255, 255);
                    brushColorRed.setPathEffect(dashPathEffect);


                    canvas.drawLine(cStart.x, cStart.y, cEnd.x, cEnd.y, brushColorRed);

                    brushColorRed.setARGB(255, 255, 0, 0);
                    //Se dibujan las líneas de inicio y fin
                    canvas.drawLine(cStart.x, 0, cStart.x, highCanvas, brushColorRed);
                    canvas.drawLine(cEnd.x, 0, cEnd.x, highCanvas, brushColorRed);

                    brushColorRed.setARGB(245, 255, 255, 255);
                    canvas.drawRect(cStart.x, 0, cEnd.x, highCanvas, brushColorRed);

                    int sizeHorizontal = 80;
                    int sizeVertical = 120;


                    if (hourExemption >= 2 && hourExemption <= 6) {
                        rectangleExemption.set((int) cMed - 40, 40, (int) cMed + 40, (int) highCanvas - sizeVertical / 3);
                        canvas.drawBitmap(exemptionVertical, null, rectangleExemption, brushColorRed);
                    } else if (hourExemption > 6 && hourExemption < 12) {
                        rectangleExemption.set((int) cMed - sizeHorizontal, (int) (highCanvas / 2) - 30, (int) cMed + (sizeVertical - 50), (int) (highCanvas / 2) + 30);
                        canvas.drawBitmap(exemptionHorizontal, null, rectangleExemption, brushColorRed);
                    } else if (hourExemption >= 12) {
                        rectangleExemption.set((int) cMed - sizeHorizontal, (int) (highCanvas / 2) - 35, (int) cMed + sizeVertical, (int) (highCanvas / 2) + 35);
                        canvas.drawBitmap(exemptionHorizontal, null, rectangleExemption, brushColorRed);
                    }

                    brushColorRed.setARGB(255, 255, 255, 255);
                    canvas.drawCircle(cStart.x, cStart.y, 5, brushColorRed);

                    canvas.drawCircle(cEnd.x, cEnd.y, 5, brushColorRed);

                }

                // The shared paint goes back to solid red so the next frame starts from the same
                // state.
                brushColorRed.setPathEffect(null);
                brushColorRed.setColor(Color.RED);
                // Requests another frame, so the view keeps redrawing and picks up loadData
                // changes made elsewhere.
                invalidate();

            }
            catch (Exception e){
                Utils.SendErrorToFirebaseCrashlytics(TAG+".OnDraw: " , e.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", e);
            }
        }

    }
}

package apollo.hos.fragments;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import apollo.hos.CarrierEditListActivity;
import apollo.hos.EditLogActivity;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;
import apollo.hos.utils.BundleHelper;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import com.github.clans.fab.FloatingActionMenu;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IDelegateLogEditOnClick;
import interfaces.IDelegateLogListOnclick;
import interfaces.IUpdateLocationSelected;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.PointLogbook;
import modelClasses.event.Event;
import modelClasses.event.Header;
import modelClasses.requests.AdjusterTaskParams;

import services.ApolloLogger;

import tasks.AdjusterTaskController;

import utils.AlertDialogsUtils;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.DataManager;
import utilsGraph.TimeFormatter;

public class LogBookNewFragment extends Fragment
        implements View.OnTouchListener, View.OnClickListener,
        IDelegateLogEditOnClick, IUpdateLocationSelected, IDelegateDatePicker,
        IDelegateAdjusterTaskControl, IDelegateLogListOnclick {
    private final String TAG = LogBookNewFragment.class.getSimpleName();
    LogbookTabActivity activity;
    private boolean loadData;

    private FloatingActionMenu mBtnMenu;

    private TextView tvMiles, tvHours, tvStartTime;
    private TextView tvDistanceUnit;

    View viewFragment;

    private double drivenDistance;

    private Driver driver;
    private Driver coDriver;
    private int hosCoDriverId;

    private List<Event> exemptionEvents;

    private List<Event> duties;
    List<PointLogbook> pointList;
    List<PointLogbook> pointListExemption;
    List<PointLogbook> pointListFilter;
    private PointLogbook pointLogbookTouched;
    private PointLogbook oldPointLogbook;
    private PointLogbook beforePointLogbook;
    private PointLogbook nextPointLogbook;

    private PointLogbook beforeOfBeforePointLogbook;
    private PointLogbook nextOfNextPointLogbook;

    private PointLogbook oldBeforePointLogbook;
    private PointLogbook oldNextPointLogbook;

    float withCanvas;
    float highCanvas;
    float withRow;
    float withColumn;

    private Event eventTouched;
    private int indexTouched;
    View viewTouched;

    private Calendar startCalendar;
    private SimpleDateFormat timeFormatter;
    private Event beforeOfStarDay;
    private Event afterEndOfDay;
    private boolean existChange;

    /**
     * downX/downY hold the previous touch position during a gesture, not only the ACTION_DOWN
     * position.
     */
    private float downX, downY, upX, upY;
    private boolean removeAction = false;
    private boolean assignAction = false;
    private boolean moveAction = false;
    private boolean remarkAction = false;
    private boolean drawAction;
    private boolean upAction = false;

    private AlertDialog alertDialogEdit;
    private boolean isEventEdit = false;
    private boolean existAutomaticDriving = false;
    private Asset tractorSelected;
    private List<Asset> trailersSelected;
    private EditText etTractorNumber, etTrailerNumbers;

    MotionEvent motionEvent;

    TimeFormatter timeFormatterHour;
    TimeZone timeZone;
    private long startTimestamp;
    private long endTimestamp;
    private DashPathEffect dashPathEffect;
    private Event beforeTouched;

    public double getDrivenDistance() {
        return drivenDistance;
    }

    /**
     * When RemoveEvent refuses, the automatic-driving message is shown and nothing is reloaded. On
     * success the day is reloaded first, then the adjuster runs over the cycle days taken from the
     * driver's accumulator and rule set. Its completion arrives in onAdjustedTask.
     */
    @Override
    public void eventOnRemoveClick(int index) {
        try {
            Event event = duties.get(index);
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

    /**
     * The picked hour and minute are applied to the date shown in startCalendar, in the fragment's
     * time zone. For example, 08:30 gives 08:30 of that day, stored in seconds.
     */
    @Override
    public void eventTimePicked(TimePicker view, int hour, int minute, String showTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(timeZone);
        cal.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);

        long eventTimestamp = cal.getTimeInMillis() / 1000;
        // While editing, an invalid time returns before startCalendar changes, so the displayed
        // start stays at the last accepted time.
        if (isEventEdit && !validateEvent(eventTimestamp)) return;

        startCalendar.set(Calendar.HOUR_OF_DAY, hour);
        startCalendar.set(Calendar.MINUTE, minute);
        tvStartTime.setText(timeFormatter.format(startCalendar.getTime()));
        updateTimeElapsed();
        // Looked up after startCalendar is updated, so it uses the newly picked time.
        beforeTouched = EventBL.GetBefore(driver.getHosDriverId(), startCalendar.getTimeInMillis() / 1000);
        // The odometer is only refreshed when no existing event is being edited.
        if (eventTouched == null)
            updateOdometer();
        updateAsset();
    }

    /**
     * Chart origin on screen: adds the x/y offsets of the view pager and each nested layout down
     * to the chart. y also adds the app bar height, which sits above the pager. Any failure
     * returns (0, 0).
     */
    public Coordinates getPointParent(View v) {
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
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
                refreshDataCollection();
            } else if (requestCode == 201 && resultCode == 301 && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    tractorSelected = BundleHelper.getSerializable(bundle, "tractor_selected", Asset.class);
                    if (tractorSelected != null) {
                        // The VIN gets a single leading "-" and its other hyphens are removed, for
                        // example "AB-12" becomes "-AB12".
                        tractorSelected.setVin("-" + tractorSelected.getVin().replace("-", ""));
                        etTractorNumber.setText(tractorSelected.getNumber());
                    }
                }
            } else if (requestCode == 202 && resultCode == 302 && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    ArrayList<Asset> trailersSelected = BundleHelper.getSerializableArrayList(bundle, "trailer_selected");
                    if (trailersSelected != null) {
                        this.trailersSelected = new ArrayList<>();
                        this.trailersSelected.addAll(trailersSelected);
                        etTrailerNumbers.setText(Utils.formatTrailerNumbers(this.trailersSelected));
                    }
                    this.trailersSelected = new ArrayList<>();
                    this.trailersSelected.addAll(trailersSelected);
                    // Joins up to three trailer numbers with " & ", for example "T1 & T2 & T3".
                    // Null entries are skipped, later trailers are left out, and this text
                    // replaces the text set just above.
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
            // The loading dialog is hidden after any result, matched or not, unless an exception
            // occurs first.
            AlertDialogsUtils.HideLoadingDialog(activity);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onActivityResult: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    @Override
    public void onAdjustedTask() {
        // Collections are rebuilt only when an event was touched.
        if (eventTouched != null) {
            initCollection();
            loadData = false;
        }
    }

    /**
     * The view's content description is the point id. Neighbours stay null at either end of the
     * filtered list. Only the first set action runs, checked in the order assign, remove, remark.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v != null && v.getContentDescription() != null) {
                String id = v.getContentDescription().toString();
                pointLogbookTouched = getPointLogbookById(id);
                if (pointLogbookTouched == null) {
                    RemoveView();
                    ResetActions();
                } else {
                    // Closes any open edit dialog before acting on the newly clicked point.
                    if (alertDialogEdit != null && alertDialogEdit.isShowing())
                        alertDialogEdit.dismiss();

                    indexTouched = pointListFilter.indexOf(pointLogbookTouched);
                    if (indexTouched >= 0) {
                        beforePointLogbook = null;
                        if (indexTouched > 0) {
                            beforePointLogbook = pointListFilter.get(indexTouched - 1);
                        }
                        nextPointLogbook = null;
                        if (indexTouched < (pointListFilter.size() - 1)) {
                            nextPointLogbook = pointListFilter.get(indexTouched + 1);
                        }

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
        EventBL.AssignEventToCoDriver(position, event, driver, assignedDriver, annotation);
    }

    @Override
    public void eventOnClickAddAnnotation(int position) {
        Header event = duties.get(position);
        // Opens the carrier edit list only when that driver has at least one carrier edit event.
        if (event != null && EventBL.GetCarrierEditEvents(event.getHosDriverId()).size() > 0)
            startActivity(new Intent(getActivity(), CarrierEditListActivity.class));
    }

    @Override
    public void eventOnClickEditLog(String pointId, Coordinates pointCoordinates, View viewTouched, MotionEvent motionTouchEvent) {
        // A null or empty id is ignored. Only the id and coordinates are used.
        if (pointId != null && pointId.length() > 0) {
            updatePointLogbook(pointId, pointCoordinates);
        }
    }

    @Override
    public void eventOnClickEditLog(int eventId) {
        try {
            Intent intent = new Intent(getActivity(), EditLogActivity.class);
            intent.putExtra("event", duties.get(eventId));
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
        super.onResume();
        refreshData();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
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
                    // Coordinates are truncated to whole pixels. Every point in this switch is
                    // placed at downX/downY and timed from downX, so it records where the previous
                    // event left the finger.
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
                    // Times are in seconds. A point later than now or inside an exemption period
                    // is rejected with a dialog and never added to pointList; the gesture's other
                    // points are judged on their own.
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

                    // Move the start forward so the next MOVE or UP point begins where this one
                    // ended. Points go into pointList in gesture order: DOWN, any MOVEs, UP.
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
                    // upAction becomes true only after an accepted UP. DOWN and MOVE clear it
                    // again.
                    upAction = true;

                    // Only an accepted UP marks the day as changed, and only while drawing.
                    if (drawAction) {
                        existChange = true;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Drags an existing point. The view's content description is the point id. An unknown id
     * closes the overlay and clears all actions.
     */
    public void onTouchForEdit(View v, MotionEvent event) {
        if (v.getContentDescription() != null) {
            String id = v.getContentDescription().toString();
            pointLogbookTouched = getPointLogbookById(id);
            if (pointLogbookTouched != null) {
                indexTouched = pointListFilter.indexOf(pointLogbookTouched);
                if (indexTouched >= 0) {
                    beforePointLogbook = null;
                    if (indexTouched > 0) {
                        beforePointLogbook = pointListFilter.get(indexTouched - 1);
                        if (beforePointLogbook != null) {
                            if (indexTouched - 2 >= 0) {
                                beforeOfBeforePointLogbook = pointListFilter.get(indexTouched - 2);
                            }
                        }
                    }
                    nextPointLogbook = null;
                    if (indexTouched < (pointListFilter.size() - 1)) {
                        nextPointLogbook = pointListFilter.get(indexTouched + 1);
                        if (nextPointLogbook != null) {
                            // The next-of-next point is only taken when it is not the last point
                            // of the filtered list.
                            if (indexTouched + 2 < (pointListFilter.size() - 1)) {
                                nextOfNextPointLogbook = pointListFilter.get(indexTouched + 2);
                            }
                        }
                    }
                    Coordinates parentCoordinates = getPointParent(v);
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();

                    // Raw screen coordinates minus the chart origin from getPointParent give
                    // chart-relative coordinates.
                    float x = rawX - parentCoordinates.x;
                    float y = rawY - parentCoordinates.y;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            downX = x;
                            downY = y;
                            // Copies of the point and its neighbours are taken only at
                            // ACTION_DOWN, so they hold the state from before the drag.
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
                    // Runs for every action. MOVE passes the current position, and UP passes the
                    // last MOVE position because UP leaves downX/downY unchanged.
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
        super.onViewCreated(view, savedInstanceState);
        // Dash pattern: 6 pixels drawn, 2 skipped, starting at phase 0.
        dashPathEffect = new DashPathEffect(new float[]{6, 2}, 0);
        activity = ((LogbookTabActivity) getActivity());

        driver = MySingleton.getInstance().getActiveDriver();
        coDriver = MySingleton.getInstance().getCoDriver();
        if (coDriver != null) {
            hosCoDriverId = coDriver.getHosDriverId();
        }

        // The GetBefore/GetAfter lookups below read startTimestamp and endTimestamp, so they come
        // after setDateAndTime.
        setDateAndTime(null);

        beforeOfStarDay = EventBL.GetBefore(driver.getHosDriverId(), startTimestamp);
        afterEndOfDay = EventBL.GetAfter(driver.getHosDriverId(), endTimestamp);

        viewFragment = view;
        initUI();
        initCollection();
        initRecyclerView();
        refreshData();
    }

    /**
     * Does nothing until onViewCreated has set activity. Also runs on every onResume.
     */
    public void refreshData() {
        try {
            if (activity != null) {
                setDateAndTime(activity.getLastDate());
                DataManager.getInstance()
                        .setData(driver, startTimestamp, endTimestamp, timeZone, activity, withCanvas, withRow);

                // drivenDistance stays in miles. Both displayed values are truncated, for example
                // 10.9 shows as 10.
                drivenDistance = EventBL.CalculateDistanceToday(driver, startTimestamp, endTimestamp);
                // distance unit code 2: show the driven distance in kilometers
                if (driver.getDistanceUnitCode() == 2) {
                    tvDistanceUnit.setText(getString(R.string.kilometers));
                    tvMiles.setText(String.valueOf((int) Utils.ConvertMilesToKm(drivenDistance)));
                } else {
                    tvMiles.setText(String.valueOf((int) drivenDistance));
                }

                long now = System.currentTimeMillis() / 1000;
                // Elapsed hours stop at the end of the shown day and never go negative. For
                // example, from 00:00 to 06:30 gives 6.5. A past 24-hour day gives 24, and a
                // future day gives 0.
                now = endTimestamp < now ? endTimestamp : now;
                float hours = (float) ((now - startTimestamp) / 3600.0);
                hours = hours < 0 ? 0f : hours;
                tvHours.setText(timeFormatterHour.getFormattedValue(hours));

                RemoveView();

                CloseViewEditActions();

                // Lists are emptied after the overlay and edit views are closed. exemptionEvents
                // is emptied too, so the exemption check in onTouch finds nothing until it is
                // filled again.
                duties.clear();
                pointList.clear();
                pointListFilter.clear();
                exemptionEvents.clear();
                pointListExemption.clear();
                existAutomaticDriving = false;

                ResetActions();

                // Paging is re-enabled here; flags and the menu are reset along with the data.
                activity.getmViewPager().setPagingEnabled(true);
                mBtnMenu.close(true);
                loadData = false;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + "refreshData", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }
}

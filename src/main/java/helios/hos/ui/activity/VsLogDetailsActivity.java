package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExportBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.adapters.VsLogEventsAdapter;
import helios.hos.adapters.VsLogShipmentsAdapter;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogListOnclick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.PointLogbook;
import modelClasses.Shipment;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.export.LogbookCMV;
import modelClasses.requests.AdjusterTaskParams;

import services.ApolloLogger;

import tasks.AdjusterTaskController;

import utils.ActivityTransitionHelper;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.TimeFormatter;

/**
 * Implements the two delegate interfaces so the events adapter can call back here for remove and
 * assign actions, and so AdjusterTaskController can report completion through onAdjustedTask.
 */
public class VsLogDetailsActivity extends AppCompatActivity implements IDelegateLogListOnclick, IDelegateAdjusterTaskControl {

    private static final String TAG = "VsLogDetailsActivity";

    private MaterialTextView mtvCarrierName;
    private MaterialTextView mtvCarrierDot;
    private AppCompatImageButton acivStartArrow;
    private MaterialTextView mtvLogDate;
    private AppCompatImageButton acivEndArrow;
    private MaterialTextView mtvDriver;
    private MaterialTextView mtvTractorNumber;
    private MaterialTextView mtvTrailers;
    private LinearLayoutCompat llTrailers;
    private MaterialTextView mtvStartOdometer;
    private MaterialTextView mtvEndOdometer;
    private MaterialTextView mtvDistanceDriven;
    private LinearLayoutCompat llShipmentsHeader;
    private RecyclerView rvShipments;
    private LinearLayoutCompat llEventsHeader;
    private RecyclerView rvEvents;
    private LinearLayoutCompat llAddStatus;
    private MaterialButton mbBack;
    private TextView tvMiles;
    private TextView tvHours;

    /**
     * Pattern gives weekday, full month name, day and year in the language from LocaleManager;
     * LoadingEvent sets its time zone to the driver's zone before each use, so the header shows
     * the driver's local date and not the device's.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new SimpleDateFormat("EEE, MMMM dd, yyyy", new Locale(LocaleManager.getLanguage()));
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;
    /**
     * Scratch calendar, reassigned on each date computation; the methods that compute the day set
     * hours, minutes and seconds on it in sequence to read the two day bounds from the same
     * instance.
     */
    private Calendar date;
    private Calendar startCalendar;
    private Calendar endCalendar;

    private Driver activeDriver;
    private Driver coDriver;
    /**
     * Taken from the co-driver when one is present; with no co-driver it keeps whatever value it
     * already had, which is 0 for a new activity. Used as the co-driver id of the synthetic points
     * built here.
     */
    private int hosCoDriverId;
    private VsLogEventsAdapter vsLogEventsAdapter;
    private VsLogShipmentsAdapter vsLogShipmentsAdapter;

    /**
     * Holds tractor number, VIN, start and end odometer and distance for the day; filled in InitUI
     * and read by LoadingEvent for the header.
     */
    private LogbookCMV tractor;
    private List<Shipment> shipments;
    /**
     * Reassigned by InitCollection, refreshDataCollection and refreshData, so it always holds the
     * latest query for the current bounds; CreateFilterList clears it and refills it with events
     * rebuilt from the filtered points.
     */
    private List<Event> events;
    /**
     * Recreated by every LoadingUI call; the old instance is removed from rlChart first so the
     * layout holds only one chart view.
     */
    LogbookView logbookView;

    private RelativeLayout rlChart;
    private LinearLayout llParentParentR3;
    private TextView tvTotalOff;
    private TextView tvTotalSB;
    private TextView tvTotalD;
    private TextView tvTotalON;

    /**
     * Shared line paint whose color and path effect are changed per segment inside onDraw and set
     * back to solid red at the end of each draw.
     */
    Paint brushColorRed;
    /**
     * Raw chart points built from events in time order; pairs of neighbours form the segments of
     * the drawn line.
     */
    List<PointLogbook> pointList;
    /**
     * Points actually drawn as the day's graph; built alongside pointList and, when drawing is
     * active, rebuilt by CreateFilterList and FillFakePoint.
     */
    List<PointLogbook> pointListFilter;
    MotionEvent motionEvent;
    /**
     * Dash pattern of 10 pixels drawn and 4 skipped, used for the personal use and yard move
     * segments and for the exemption overlay.
     */
    private DashPathEffect dashPathEffect;
    //region STATUS
    private float totalOFF = 0.0f;
    private float totalSB = 0.0f;
    private float totalD = 0.0f;
    private float totalON = 0.0f;
    //endregion

    private long startTimestamp;
    private long endTimestamp;

    /**
     * Index of the shown day in VsLogsActivity.dates; checkEnableArrowButtons keeps the arrows
     * from moving it outside that list.
     */
    private int positionDates;
    private long currentDateLong;
    /**
     * Drawing mode flags read by onDraw and RemoveViewFromCanvas; upAction and moveAction stop the
     * raw point pass, while drawAction turns on both that pass and the filter rebuild.
     */
    private boolean moveAction;
    private boolean drawAction;
    private boolean removeAction;
    private boolean assignAction;
    private boolean remarkAction;
    private boolean upAction;
    /**
     * Makes onDraw load the chart data only on its first call after LoadingUI, which resets it to
     * false; without it every frame would query the database again.
     */
    private boolean loadData;

    /**
     * Chart width, height, row height and column width in pixels; LoadingUI seeds them from
     * rlChart and onDraw resets them from the real canvas before any point is built, so point
     * coordinates use the drawn size.
     */
    float withCanvas = 0;
    float highCanvas = 0;
    float withRow = 0;
    float withColumn = 0;

    private float downX = 0;
    private float downY = 0;
    private float upX = 0;
    private float upY = 0;

    private AlertDialog alertDialogTime;


    private AlertDialog alertDialogEdit;
    private EditText etLocation;
    private ImageView ivEditPoint;
    private EditText etTextAreaReason;
    private ImageView ivSearchLocation;
    private Spinner statusesSpinner;
    private Button btConfirmChanges;
    private Button btCancelChanges;
    private LinearLayout llExemptionReason;
    private TextView tvExemptionReason;
    /**
     * Becomes true as soon as any processed event, or the last event before the day, counts as
     * automatic driving for EventBL; it is never set back to false here.
     */
    private boolean existAutomaticDriving = false;
    private boolean exemptionEnable = false;
    private List<Event> exemptionEvents;
    /**
     * Exemption spans as consecutive start and end points; onDraw reads them two at a time, so
     * index 0 and 1 form the first span.
     */
    List<PointLogbook> pointListExemption;
    private double drivenDistance;
    /**
     * Last event before startTimestamp and first event after endTimestamp, reloaded by
     * refreshDataCollection; FillFakePoint uses the first to decide which status opens the day.
     */
    private Event beforeOfStarDay;
    private Event afterEndOfDay;

    private boolean existChange = false;
    /**
     * Exemption label images for the ELD language, decoded in LoadImageForExemption; the vertical
     * one fits short spans and the horizontal one longer spans.
     */
    private Bitmap exemptionVertical;
    private Bitmap exemptionHorizontal;
    private Rect rectangleExemption;
    private ViewGroup space;
    private View viewEditLog;
    private View viewEditActions;
    private LinearLayout endDateTimeLinearLayout;
    private TextView tvEndDate;
    private TextView tvEndTime;
    private RelativeLayout startDateRelativeLayout;
    private RelativeLayout startTimeRelativeLayout;
    private TextView tvStartDate;
    private TextView tvStartTime;
    /**
     * Calendar of the shown day set in LoadingEvent; refreshData derives its own day bounds from
     * it.
     */
    private GregorianCalendar lastDate;
    private TextView tvDistanceUnit;
    private TextView tvElapsedTime;

    /**
     * Formats fractional hours as the duration labels and status totals; onDraw creates a new one
     * on every draw.
     */
    TimeFormatter timeFormatterHour;
    TimeZone timeZone;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleManager so resources and strings resolve in the
        // app's chosen language rather than only the system one.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        setContentView(R.layout.activity_vs_log_details);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.log_details);

        // Index into VsLogsActivity.dates that the calling screen passed; 0 when the extra is
        // missing.
        positionDates = getIntent().getIntExtra("POSITION", 0);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        coDriver = MySingleton.getInstance().getCoDriver();
        if (coDriver != null) {
            hosCoDriverId = coDriver.getHosDriverId();
        }

        // With no dates there is no day to show, so the screen closes through onBackPressed
        // instead of indexing an empty list.
        if (VsLogsActivity.dates != null && VsLogsActivity.dates.size() > 0) {
            currentDateLong = VsLogsActivity.dates.get(positionDates);
            date = new GregorianCalendar(TimeZone.getTimeZone(this.activeDriver.TimeZone()));
            date.setTimeInMillis(currentDateLong);
            // End of day is set first and start second on the same calendar; setTimeInMillis
            // leaves the milliseconds field as it was, but dividing by 1000 drops them, so a
            // millisecond value of 500 still gives a whole-second bound.
            date.set(Calendar.HOUR_OF_DAY, 23);
            date.set(Calendar.MINUTE, 59);
            date.set(Calendar.SECOND, 59);
            endTimestamp = date.getTimeInMillis() / 1000;
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);
            startTimestamp = date.getTimeInMillis() / 1000;
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters: InitCollection queries with the current bounds, InitUI needs those events
        // for odometer data, LoadingUI must bind views before LoadingEvent writes to them.
        // eventOnAssignClick and onAdjustedTask call this method directly to rebuild everything.
        InitCollection();
        InitUI();
        LoadingUI();
        LoadingEvent();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling the activity is finished and the slide-out animation
        // pair is applied to the closing transition.
        super.onBackPressed();
        ApolloLogger.getInstance().d(TAG, "onBackPressed");
        finish();
        ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar up arrow, enabled in onCreate, behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the shipments in ascending order and the events that fall in [startTimestamp,
     * endTimestamp] for the active driver, then starts empty point lists so the next chart build
     * does not mix days.
     */
    private void InitCollection() {
        shipments = ShipmentBL.GetShipmentsForADay(MySingleton.getInstance().getActiveDriver().getHosDriverId(), "ASC", startTimestamp, endTimestamp);
        events = EventBL.GetEventsByTimestamps(MySingleton.getInstance().getActiveDriver().getHosDriverId(), startTimestamp, endTimestamp);
        pointList = new ArrayList<>();
        pointListFilter = new ArrayList<>();
        pointListExemption = new ArrayList<>();
        dashPathEffect = new DashPathEffect(new float[]{10, 4}, 0);
    }

    private void InitUI() {
        // Bounds are recomputed from the POSITION extra; the arrow handlers write the new index
        // into the intent before calling here so this re-read stays in step with the chosen day.
        positionDates = getIntent().getIntExtra("POSITION", 0);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        coDriver = MySingleton.getInstance().getCoDriver();
        if (coDriver != null) {
            hosCoDriverId = coDriver.getHosDriverId();
        }
        currentDateLong = VsLogsActivity.dates.get(positionDates);
        date = new GregorianCalendar(TimeZone.getTimeZone(this.activeDriver.TimeZone()));
        date.setTimeInMillis(currentDateLong);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        startTimestamp = date.getTimeInMillis() / 1000;
        date.set(Calendar.HOUR_OF_DAY, 23);
        date.set(Calendar.MINUTE, 59);
        date.set(Calendar.SECOND, 59);
        endTimestamp = date.getTimeInMillis() / 1000;

        tractor = new LogbookCMV();
        tractor.setNumber(MySingleton.getInstance().getVehicleProfile().getTractorNumber());
        tractor.setVin(MySingleton.getInstance().getVehicleProfile().getTractorVin());
        // Odometer and engine hour values for the day come from the events loaded by
        // InitCollection, so this needs that method to have run first for the same bounds.
        ExportBL.SetOdometerAndEngineHoursInformation(events, tractor, startTimestamp, endTimestamp, MySingleton.getInstance().getActiveDriver().getHosDriverId());
        tractor.CalculateDistanceToday();

        try {
            // When the ELD's automatic location setting is 1 it is switched to 0 and saved through
            // EldBL; any failure, including a missing ELD, is only reported and logged so the
            // screen still loads.
            if (MySingleton.getInstance().getEld().getAutomaticLocation() == 1) {
                MySingleton.getInstance().getEld().setAutomaticLocation(0);
                EldBL.AddEld(MySingleton.getInstance().getEld());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.InitUI: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Binds every view, replaces the chart view and resets the drawing state; LoadingEvent depends
     * on these bindings, so this must run before it.
     */
    private void LoadingUI() {
        mtvCarrierName = findViewById(R.id.mtvCarrierName);
        mtvCarrierDot = findViewById(R.id.mtvCarrierDot);
        acivStartArrow = findViewById(R.id.acivStartArrow);
        mtvLogDate = findViewById(R.id.mtvLogDate);
        acivEndArrow = findViewById(R.id.acivEndArrow);
        mtvDriver = findViewById(R.id.mtvDriver);
        mtvTractorNumber = findViewById(R.id.mtvTractorNumber);
        llTrailers = findViewById(R.id.llTrailers);
        mtvTrailers = findViewById(R.id.mtvTrailers);
        mtvStartOdometer = findViewById(R.id.mtvStartOdometer);
        mtvEndOdometer = findViewById(R.id.mtvEndOdometer);
        mtvDistanceDriven = findViewById(R.id.mtvDrivenDistancen);
        llShipmentsHeader = findViewById(R.id.llShipmentsHeader);
        rvShipments = findViewById(R.id.rvShipments);
        llEventsHeader = findViewById(R.id.llEventsHeader);
        rvEvents = findViewById(R.id.rvEvents);
        llAddStatus = findViewById(R.id.llAddStatus);
        mbBack = findViewById(R.id.mbBack);
        tvMiles = findViewById(R.id.tvMiles);
        tvHours = findViewById(R.id.tvHours);
        tvDistanceUnit = findViewById(R.id.tvDistanceUnit);

        rlChart = findViewById(R.id.chart_layout);
        llParentParentR3 = findViewById(R.id.llParentParentR3);
        tvTotalOff = findViewById(R.id.tvTotalOff);
        tvTotalSB = findViewById(R.id.tvTotalSB);
        tvTotalD = findViewById(R.id.tvTotalD);
        tvTotalON = findViewById(R.id.tvTotalON);
        // Removes the previous chart view so repeated calls from onResume or the arrows do not
        // stack charts in rlChart.
        if (logbookView != null)
            rlChart.removeView(logbookView);
        logbookView = new LogbookView(this);
        rlChart.addView(logbookView);

        brushColorRed = new Paint();
        brushColorRed.setColor(Color.RED);
        brushColorRed.setStrokeWidth(5);
        withCanvas = rlChart.getWidth();
        highCanvas = rlChart.getHeight();
        // Four rows of equal height for the four duty status lines; withColumn here divides by 23
        // while onDraw divides by 24 once the canvas is known.
        withRow = highCanvas / 4;
        withColumn = withCanvas / 23;
        upAction = false;
        // Resetting loadData lets the new chart view load fresh data on its first draw.
        loadData = false;
        LoadImageForExemption();
        rectangleExemption = new Rect();
        llExemptionReason = findViewById(R.id.llSymbols);
        tvExemptionReason = findViewById(R.id.tvExemptionReason);
    }

    /**
     * Picks exemption label images for the ELD language; a missing ELD counts as English, and a
     * language other than the four listed matches no case and leaves both bitmaps as they were.
     */
    private void LoadImageForExemption() {
        try {
            ELD eld = MySingleton.getInstance().getEld();
            String language = eld == null || eld.getLanguage().equals("en") ? "en" : eld.getLanguage();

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
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.LoadImageForExemption: ", e.getMessage());
            ApolloLogger.getInstance().e("VsLogDetailsActivity", "Exception", e);
        }
    }

    /**
     * Builds pointList and pointListFilter for the day from events in time order, starting from
     * the last event of the previous day when there is one. Each status change becomes a step: a
     * middle point at the new event's x on the old status row, then the event point on the new
     * row. The line ends at lessTime, so a day still in progress stops at the current time.
     */
    private void CreatePointListFromEvent(Event lastEventOfPastDay) {
        try {
            long currentUnixTimestamp = System.currentTimeMillis() / 1000;
            // Upper limit of the drawn line, the earlier of day end and now; for example ten hours
            // into today lessTime is startTimestamp + 36000, which maps to 10/24 of the width.
            long lessTime = endTimestamp < currentUnixTimestamp ? endTimestamp : currentUnixTimestamp;
            if (events != null && events.size() > 0) {
                Event previousEvent = lastEventOfPastDay;

                for (int i = 0; i < events.size(); i++) {
                    Event event = events.get(i);

                    if (!existAutomaticDriving)
                        existAutomaticDriving = EventBL.isEventDrivingAutomatic(event);

                    // Events with code 0 add no point and, because of the continue, do not become
                    // previousEvent either, so the next event is still compared with the last
                    // drawn one.
                    if (event.getEventCode() == 0)
                        continue;

                    PointLogbook pointTemp = CreatePointLogbookFromEvent(event);

                    // Handles the opening of the day: the first event, or any event reached while
                    // no earlier event exists.
                    if (i == 0 || previousEvent == null) {
                        // Nothing is known before this event, so the day opens as OFF from x 0 to
                        // the event's x on the first row's middle, followed by the event's own
                        // point.
                        if (previousEvent == null) {
                            float x = 0;
                            float y = withRow / 2;
                            Coordinates coordinates = new Coordinates(x, y);
                            PointLogbook pointLogbookPrevious = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                            pointLogbookPrevious.setCoordinates(coordinates);
                            pointLogbookPrevious.setMotionAction(MotionEvent.ACTION_DOWN);
                            pointLogbookPrevious.setEventType(EventType.DUTY_STATUS.getCode());
                            pointLogbookPrevious.setEventCode(EventCode.OFF_DUTY.getCode());
                            pointLogbookPrevious.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                            pointLogbookPrevious.setEventStatus(EventStatus.ACTIVE.ordinal());
                            pointLogbookPrevious.setEventName("OFF");
                            pointLogbookPrevious.setMiddleY(withRow / 2);
                            pointLogbookPrevious.setTimestamp(startTimestamp);
                            pointLogbookPrevious.setHosHeaderId(-1);
                            pointLogbookPrevious.setIsMiddlePoint(true);


                            x = GetXFromTimestamp(event.getTimestamp(), startTimestamp);
                            y = withRow / 2;
                            coordinates = new Coordinates(x, y);
                            PointLogbook pointLogbook = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                            pointLogbook.setCoordinates(coordinates);
                            pointLogbook.setMotionAction(MotionEvent.ACTION_DOWN);
                            pointLogbook.setEventType(EventType.DUTY_STATUS.getCode());
                            pointLogbook.setEventCode(EventCode.OFF_DUTY.getCode());
                            pointLogbook.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                            pointLogbook.setEventStatus(EventStatus.ACTIVE.ordinal());
                            pointLogbook.setEventName("OFF");
                            pointLogbook.setMiddleY(withRow / 2);
                            pointLogbook.setTimestamp(event.getTimestamp());
                            pointLogbook.setIsMiddlePoint(true);

                            pointList.add(pointLogbookPrevious);
                            pointList.add(pointLogbook);

                            pointList.add(pointTemp);

                            pointListFilter.add(pointLogbookPrevious);
                            pointListFilter.add(pointLogbook);

                            pointListFilter.add(pointTemp);
                        } else if ((event.getEventType() == previousEvent.getEventType() && event.getEventCode() == previousEvent.getEventCode()) || event.getTimestamp() < startTimestamp) {
                            // A malfunction event at or after the start is pinned to x 0 and
                            // startTimestamp so the line begins at the left edge.
                            if (event.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode() && event.getTimestamp() >= startTimestamp) {
                                pointTemp.setCoordinates(new Coordinates(0, pointTemp.getCoordinates().y));
                                pointTemp.setTimestamp(startTimestamp);
                                pointList.add(pointTemp);
                                pointListFilter.add(pointTemp);
                            } else if (event.getEventCode() == previousEvent.getEventCode() && event.getTimestamp() >= startTimestamp) {
                                PointLogbook previousPointLogbook = CreatePointLogbookFromEvent(previousEvent);
                                previousPointLogbook.setTimestamp(startTimestamp);
                                pointList.add(previousPointLogbook);
                                pointList.add(pointTemp);

                                pointListFilter.add(previousPointLogbook);
                                pointListFilter.add(pointTemp);
                            }
                        } else {
                            PointLogbook previousPointLogbook = CreatePointLogbookFromEvent(previousEvent);
                            previousPointLogbook.setTimestamp(startTimestamp);

                            float x = GetXFromTimestamp(event.getTimestamp(), startTimestamp);
                            float y = previousPointLogbook.getCoordinates().y;
                            Coordinates coordinates = new Coordinates(x, y);
                            PointLogbook pointLogbookTemp = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                            pointLogbookTemp.setCoordinates(coordinates);
                            pointLogbookTemp.setMotionAction(MotionEvent.ACTION_DOWN);
                            pointLogbookTemp.setEventType(previousPointLogbook.getEventType());
                            pointLogbookTemp.setEventCode(previousPointLogbook.getEventCode());
                            pointLogbookTemp.setEventOrigin(previousPointLogbook.getEventOrigin());
                            pointLogbookTemp.setEventStatus(previousPointLogbook.getEventStatus());
                            pointLogbookTemp.setEventName(previousPointLogbook.getEventName());
                            pointLogbookTemp.setMiddleY(previousPointLogbook.getMiddleY());
                            pointLogbookTemp.setTimestamp(event.getTimestamp());
                            pointLogbookTemp.setIsMiddlePoint(true);

                            pointLogbookTemp.setRemark(event.getRemark());
                            pointLogbookTemp.setLocation(event.getLocation());
                            pointLogbookTemp.setDurationTime(event.getDurationTime());

                            pointList.add(previousPointLogbook);
                            pointList.add(pointLogbookTemp);
                            pointList.add(pointTemp);

                            pointListFilter.add(previousPointLogbook);
                            pointListFilter.add(pointLogbookTemp);
                            pointListFilter.add(pointTemp);
                        }

                        // A single event for the day is extended up to the end of the drawn range
                        if (i == events.size() - 1) {
                            // Takes the row of the event point so the closing segment stays on the
                            // same status line up to lessTime.
                            float x = GetXFromTimestamp(lessTime, startTimestamp);
                            float y = pointTemp.getCoordinates().y;
                            Coordinates coordinates = new Coordinates(x, y);
                            PointLogbook endPoinlogbook = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                            endPoinlogbook.setCoordinates(coordinates);
                            endPoinlogbook.setMotionAction(MotionEvent.ACTION_DOWN);
                            endPoinlogbook.setEventType(pointTemp.getEventType());
                            endPoinlogbook.setEventCode(pointTemp.getEventCode());
                            endPoinlogbook.setEventOrigin(pointTemp.getEventOrigin());
                            endPoinlogbook.setEventStatus(pointTemp.getEventStatus());
                            endPoinlogbook.setEventName(pointTemp.getEventName());
                            endPoinlogbook.setMiddleY(pointTemp.getMiddleY());
                            endPoinlogbook.setTimestamp(lessTime);
                            endPoinlogbook.setIsMiddlePoint(true);

                            endPoinlogbook.setRemark(pointTemp.getRemark());
                            endPoinlogbook.setLocation(pointTemp.getLocation());
                            endPoinlogbook.setDurationTime(pointTemp.getDurationTime());

                            pointList.add(endPoinlogbook);
                            pointListFilter.add(endPoinlogbook);
                        }
                    } else if (i == events.size() - 1) {
                        if ((event.getEventType() != previousEvent.getEventType() || event.getEventCode() != previousEvent.getEventCode()) && event.getTimestamp() >= startTimestamp && pointListFilter.size() > 0) {
                            PointLogbook previousPointLogbook = pointListFilter.get(pointListFilter.size() - 1);

                            float x = pointTemp.getCoordinates().x;
                            float y = previousPointLogbook.getCoordinates().y;
                            Coordinates coordinates = new Coordinates(x, y);
                            PointLogbook endPoinlogbookTmp = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                            endPoinlogbookTmp.setCoordinates(coordinates);
                            endPoinlogbookTmp.setMotionAction(MotionEvent.ACTION_DOWN);
                            endPoinlogbookTmp.setEventType(previousPointLogbook.getEventType());
                            endPoinlogbookTmp.setEventCode(previousPointLogbook.getEventCode());
                            endPoinlogbookTmp.setEventOrigin(previousPointLogbook.getEventOrigin());
                            endPoinlogbookTmp.setEventStatus(previousPointLogbook.getEventStatus());
                            endPoinlogbookTmp.setEventName(previousPointLogbook.getEventName());
                            endPoinlogbookTmp.setMiddleY(previousPointLogbook.getMiddleY());
                            endPoinlogbookTmp.setTimestamp(pointTemp.getTimestamp());
                            endPoinlogbookTmp.setIsMiddlePoint(true);
                            endPoinlogbookTmp.setHosHeaderId(-1);

                            endPoinlogbookTmp.setRemark(previousPointLogbook.getRemark());
                            endPoinlogbookTmp.setLocation(previousPointLogbook.getLocation());
                            endPoinlogbookTmp.setDurationTime(previousPointLogbook.getDurationTime());
                            pointList.add(endPoinlogbookTmp);
                            pointListFilter.add(endPoinlogbookTmp);
                        }

                        // The event point is always added; an end point at lessTime follows only
                        // when it lies to the right, so an event at or after lessTime gets no zero
                        // or backward segment.
                        float x1 = GetXFromTimestamp(lessTime, startTimestamp);
                        if (x1 > pointTemp.getCoordinates().x) {
                            float y = pointTemp.getCoordinates().y;
                            Coordinates coordinates = new Coordinates(x1, y);
                            PointLogbook endPoinlogbook = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                            endPoinlogbook.setCoordinates(coordinates);
                            endPoinlogbook.setMotionAction(MotionEvent.ACTION_DOWN);
                            endPoinlogbook.setEventType(pointTemp.getEventType());
                            endPoinlogbook.setEventCode(pointTemp.getEventCode());
                            endPoinlogbook.setEventOrigin(pointTemp.getEventOrigin());
                            endPoinlogbook.setEventStatus(pointTemp.getEventStatus());
                            endPoinlogbook.setEventName(pointTemp.getEventName());
                            endPoinlogbook.setMiddleY(pointTemp.getMiddleY());
                            endPoinlogbook.setTimestamp(lessTime);
                            endPoinlogbook.setIsMiddlePoint(true);

                            endPoinlogbook.setRemark(pointTemp.getRemark());
                            endPoinlogbook.setLocation(pointTemp.getLocation());
                            endPoinlogbook.setDurationTime(pointTemp.getDurationTime());

                            pointList.add(pointTemp);
                            pointListFilter.add(pointTemp);
                            pointList.add(endPoinlogbook);
                            pointListFilter.add(endPoinlogbook);
                        } else {
                            pointList.add(pointTemp);
                            pointListFilter.add(pointTemp);
                        }
                    } else {
                        if ((event.getEventType() != previousEvent.getEventType() || event.getEventCode() != previousEvent.getEventCode()) && event.getTimestamp() >= startTimestamp && pointListFilter.size() > 0) {
                            PointLogbook previousPointLogbook = pointListFilter.get(pointListFilter.size() - 1);

                            PointLogbook middlePointLogbook = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                            middlePointLogbook.setCoordinates(new Coordinates(pointTemp.getCoordinates().x, previousPointLogbook.getCoordinates().y));
                            middlePointLogbook.setMotionAction(MotionEvent.ACTION_DOWN);
                            middlePointLogbook.setEventType(previousPointLogbook.getEventType());
                            middlePointLogbook.setEventCode(previousPointLogbook.getEventCode());
                            middlePointLogbook.setEventOrigin(previousPointLogbook.getEventOrigin());
                            middlePointLogbook.setEventStatus(previousPointLogbook.getEventStatus());
                            middlePointLogbook.setEventName(previousPointLogbook.getEventName());
                            middlePointLogbook.setMiddleY(previousPointLogbook.getMiddleY());
                            middlePointLogbook.setTimestamp(pointTemp.getTimestamp());
                            middlePointLogbook.setIsMiddlePoint(true);

                            middlePointLogbook.setRemark(previousPointLogbook.getRemark());
                            middlePointLogbook.setLocation(previousPointLogbook.getLocation());
                            middlePointLogbook.setDurationTime(previousPointLogbook.getDurationTime());
                            // The step point keeps the driver id of the segment it closes, not the
                            // id of the new event.
                            middlePointLogbook.setHosDriverId(previousPointLogbook.getHosDriverId());
                            pointList.add(middlePointLogbook);
                            pointListFilter.add(middlePointLogbook);
                        }
                        pointList.add(pointTemp);
                        pointListFilter.add(pointTemp);
                    }

                    // Only events that produced points update previousEvent, because code 0 events
                    // leave through the continue above.
                    previousEvent = event;
                }
            } else {

                // No events in the day and none before it: the whole drawn range, from x 0 to
                // lessTime, is one OFF line on the first row.
                if (lastEventOfPastDay == null) {
                    float x = 0;
                    float y = withRow / 2;
                    Coordinates coordinates = new Coordinates(x, y);
                    PointLogbook pointLogbookPrevious = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                    pointLogbookPrevious.setCoordinates(coordinates);
                    pointLogbookPrevious.setMotionAction(MotionEvent.ACTION_DOWN);
                    pointLogbookPrevious.setEventType(EventType.DUTY_STATUS.getCode());
                    pointLogbookPrevious.setEventCode(EventCode.OFF_DUTY.getCode());
                    pointLogbookPrevious.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                    pointLogbookPrevious.setEventStatus(EventStatus.ACTIVE.ordinal());
                    pointLogbookPrevious.setEventName("OFF");
                    pointLogbookPrevious.setMiddleY(withRow / 2);
                    pointLogbookPrevious.setTimestamp(startTimestamp);
                    pointLogbookPrevious.setHosHeaderId(-1);
                    pointLogbookPrevious.setIsMiddlePoint(true);

                    x = GetXFromTimestamp(lessTime, startTimestamp);
                    y = withRow / 2;
                    coordinates = new Coordinates(x, y);
                    PointLogbook pointLogbook = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                    pointLogbook.setCoordinates(coordinates);
                    pointLogbook.setMotionAction(MotionEvent.ACTION_DOWN);
                    pointLogbook.setEventType(EventType.DUTY_STATUS.getCode());
                    pointLogbook.setEventCode(EventCode.OFF_DUTY.getCode());
                    pointLogbook.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                    pointLogbook.setEventStatus(EventStatus.ACTIVE.ordinal());
                    pointLogbook.setEventName("OFF");
                    pointLogbook.setMiddleY(withRow / 2);
                    pointLogbook.setTimestamp(lessTime);
                    pointLogbook.setIsMiddlePoint(true);

                    pointList.add(pointLogbookPrevious);
                    pointList.add(pointLogbook);

                    pointListFilter.add(pointLogbookPrevious);
                    pointListFilter.add(pointLogbook);
                } else {
                    if (!existAutomaticDriving)
                        existAutomaticDriving = EventBL.isEventDrivingAutomatic(lastEventOfPastDay);

                    // No events in the day but an earlier one exists: its status is drawn from the
                    // day start to lessTime.
                    PointLogbook pointLogbookTemp = CreatePointLogbookFromEvent(lastEventOfPastDay);
                    pointLogbookTemp.setTimestamp(startTimestamp);
                    float x = GetXFromTimestamp(lessTime, startTimestamp);
                    float y = pointLogbookTemp.getCoordinates().y;
                    Coordinates coordinates = new Coordinates(x, y);
                    PointLogbook pointLogbook = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                    pointLogbook.setCoordinates(coordinates);
                    pointLogbook.setMotionAction(MotionEvent.ACTION_DOWN);
                    pointLogbook.setEventType(pointLogbookTemp.getEventType());
                    pointLogbook.setEventCode(pointLogbookTemp.getEventCode());
                    pointLogbook.setEventOrigin(pointLogbookTemp.getEventOrigin());
                    pointLogbook.setEventStatus(pointLogbookTemp.getEventStatus());
                    pointLogbook.setEventName(pointLogbookTemp.getEventName());
                    pointLogbook.setMiddleY(pointLogbookTemp.getMiddleY());
                    pointLogbook.setTimestamp(lessTime);
                    pointLogbook.setIsMiddlePoint(true);

                    pointLogbook.setRemark(pointLogbookTemp.getRemark());
                    pointLogbook.setLocation(pointLogbookTemp.getLocation());
                    pointLogbook.setDurationTime(pointLogbookTemp.getDurationTime());

                    pointList.add(pointLogbookTemp);
                    pointList.add(pointLogbook);

                    pointListFilter.add(pointLogbookTemp);
                    pointListFilter.add(pointLogbook);

                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.CreatePointListFromEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("VsLogDetailsActivity", "Exception", e);
        }
    }

    /**
     * Converts one event into a non-middle chart point: x from its timestamp, y from
     * PointLogbook's row rule for code, type and client data, with remark, location and duration
     * copied. If any step throws, the point is still returned with the fields set so far.
     */
    private PointLogbook CreatePointLogbookFromEvent(Event event) {
        PointLogbook pointLogbook = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
        try {
            float x = GetXFromTimestamp(event.getTimestamp(), startTimestamp);
            float y = pointLogbook.getNewMiddleYFromEventCode(withRow, event.getEventCode(), event.getEventType(), event.getClientData1(), activeDriver, event);
            Coordinates coordinates = new Coordinates(x, y);
            pointLogbook.setCoordinates(coordinates);
            pointLogbook.setMotionAction(MotionEvent.ACTION_DOWN);
            pointLogbook.setEventType(event.getEventType());
            pointLogbook.setEventCode(event.getEventCode());
            pointLogbook.setEventOrigin(event.getEventOrigin());
            pointLogbook.setEventStatus(event.getEventStatus());
            pointLogbook.setEventName(event.getNewDriverStatus());
            pointLogbook.setMiddleY(y);
            pointLogbook.setTimestamp(event.getTimestamp());
            pointLogbook.setHosHeaderId(event.getHosHeaderId());
            // False marks a point that stands for a real event; the synthetic step and end points
            // set this to true, and onDraw's dashed style applies only to non-middle points.
            pointLogbook.setIsMiddlePoint(false);

            pointLogbook.setRemark(event.getRemark());
            pointLogbook.setLocation(event.getLocation());
            pointLogbook.setDurationTime(event.getDurationTime());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.CreatePointLogbookFromEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("VsLogDetailsActivity", "Exception", e);
        }
        return pointLogbook;
    }

    /**
     * Maps a Unix second to a pixel column: hours since originTime times width/24, capped at the
     * width; times before originTime give 0. With width 960, six hours in gives 6 × 40 = 240, and
     * 25 hours in gives 1000, capped to 960.
     */
    public float GetXFromTimestamp(long timestamp, long originTime) {
        float x;
        if (timestamp >= originTime) {
            double GetHours = (timestamp - originTime) / 3600.0;
            try {
                x = (float) (GetHours * (withCanvas / 24.0f));
                if (x >= withCanvas)
                    x = withCanvas;
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.GetTimestampFromX: ", e.getMessage());
                ApolloLogger.getInstance().e("VsLogDetailsActivity", "Exception", e);
                return 0;
            }
            return x;
        } else
            return 0;
    }

    /**
     * Inverse of GetXFromTimestamp: hours = 24 × x / width, added to originTimeR in whole seconds.
     * With width 960, x 240 gives 6 hours, so originTimeR + 21600; any x at or past the width
     * returns endTimestamp. originTime and timeZone are not read.
     */
    public long GetTimestampFromX(float x, long originTimeR, long originTime, String timeZone) {
        float hours;
        long timestamp = 0;
        try {
            hours = 24 * x / withCanvas;
            timestamp = originTimeR + (long) (hours * 3600.0);
            if (x >= withCanvas)
                timestamp = endTimestamp;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.GetTimestampFromX: ", e.getMessage());
            ApolloLogger.getInstance().e("VsLogDetailsActivity", "Exception", e);
            return timestamp;
        }
        return timestamp;
    }

    /**
     * Inner class, so it reads and writes the activity's chart fields, point lists and total views
     * directly.
     */
    public class LogbookView extends View {
        /**
         * Created once at canvas size in the first draw; getChartBitmap replaces it with the
         * drawing cache of the chart container.
         */
        Bitmap logbookBitmap = null;
        Canvas canvas;

        public LogbookView(Context context) {
            super(context);
        }

        /**
         * Measures the text at size 48 and scales the size so the text spans desiredWidth; text
         * 120 pixels wide at 48 needs 48 × 50 / 120 = 20 to span 50 pixels.
         */
        private void setTextSizeForWidth(Paint paint, float desiredWidth,
                                         String text) {

            final float testTextSize = 48f;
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

        public void setCanvas(Canvas canvas1) {
            canvas = canvas1;

        }
        /**
         * Renders the chart container's drawing cache to a PNG named Logbook_ plus the current
         * milliseconds in the HOS album directory and returns the same bitmap; an IOException
         * gives null.
         */
        public Bitmap getChartBitmap(){
            try{
                File albumStorageDirHOS = Utils.getAlbumStorageDirHOS();

                String fileName = String.format("Logbook_%d.png", System.currentTimeMillis());
                File outFile = new File(albumStorageDirHOS, fileName);
                FileOutputStream outputStream    = new FileOutputStream(outFile);
                llParentParentR3.buildDrawingCache();
                logbookBitmap = llParentParentR3.getDrawingCache();
                logbookBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                return logbookBitmap;
            }catch(IOException ioe){
                return null;
            }
        }
        @Override
        public void onDraw(Canvas canvasTmp) {
            try {
                timeFormatterHour = new TimeFormatter();
                canvas = canvasTmp;
                // Dimensions come from the real canvas before refreshDataCollection runs, so the
                // first point build uses the drawn size instead of the layout's earlier value.
                withCanvas = canvas.getWidth();
                highCanvas = canvas.getHeight();
                withColumn = withCanvas / 24;
                withRow = highCanvas / 4;
                totalOFF = 0;
                totalSB = 0;
                totalD = 0;
                totalON = 0;
                // Each total view starts at 00:00 so a status with no segment on this frame still
                // shows zero.
                tvTotalOff.setText("00:00");
                tvTotalSB.setText("00:00");
                tvTotalD.setText("00:00");
                tvTotalON.setText("00:00");

                if (logbookBitmap == null)
                    logbookBitmap = Bitmap.createBitmap((int) withCanvas, (int) highCanvas, Bitmap.Config.ARGB_8888);

                if (!loadData) {
                    // One load per chart view; LoadingUI resets loadData for the next view.
                    refreshDataCollection();//invocar una sola vez
                    loadData = true;
                }

                Paint paintGreen = new Paint();
                // Near-black paint used for grid lines; it is switched to fill and a color for
                // point circles later in this draw.
                paintGreen.setARGB(255, 10, 10, 10);

                Paint text = new Paint();
                text.setARGB(255, 10, 10, 10);
                text.setStyle(Paint.Style.STROKE);

                //region DRAWING COLUMNS
                for (int i = 0; i < 24; i++) {
                    if (i == 0) {
                        canvas.drawLine(0, 0, 0, highCanvas, paintGreen);
                    } else
                        canvas.drawLine(i * withColumn, 0, (i * withColumn), highCanvas, paintGreen);
                }
                //endregion

                //region DRAWING ROWS
                for (int i = 0; i < 5; i++) {
                    if (i == 0) {
                        canvas.drawLine(0, 0, withCanvas, 0, paintGreen);
                    } else
                        canvas.drawLine(0, i * withRow, withCanvas, i * withRow, paintGreen);
                }
                //endregion

                //region DRAWING ROW DIVIDERS
                float div5 = withRow / 5;
                // Each hour cell in each row gets three ticks from the row top: quarter and
                // three-quarter ticks withRow/5 long and a half-hour tick withRow/4 long. With
                // withRow 100 and withColumn 40, ticks sit at +10, +20 and +30 pixels with lengths
                // 20, 25 and 20.
                float div4 = withRow / 4.0f;
                float divCol4 = (float) (withColumn / 4.0);
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 24; j++) {
                        float xInit, xCenter, xEnd;
                        if (i == 0 && j == 0) {
                            xInit = 1 * divCol4;
                            canvas.drawLine(xInit, i, xInit, div5, paintGreen);
                            xCenter = 2 * divCol4;
                            canvas.drawLine(xCenter, i, xCenter, div4, paintGreen);
                            xEnd = 3 * divCol4;
                            canvas.drawLine(xEnd, i, xEnd, div5, paintGreen);
                        } else {
                            xInit = j * withColumn + divCol4;
                            xCenter = xInit + divCol4;
                            xEnd = xCenter + divCol4;
                            canvas.drawLine(xInit, i * withRow, xInit, (i * withRow) + div5, paintGreen);
                            canvas.drawLine(xCenter, i * withRow, xCenter, i * withRow + div4, paintGreen);
                            canvas.drawLine(xEnd, i * withRow, xEnd, (i * withRow) + div5, paintGreen);
                        }
                    }
                }
                //endregion

                paintGreen.setStyle(Paint.Style.FILL);
                paintGreen.setColor(Color.parseColor("#4CAF50"));
                PointLogbook pointLogbookI = null;
                PointLogbook pointLogbookJ = null;
                int code = 0;
                //region DRAW POINTS
                for (int j = 0; j < pointList.size() - 1; j++) {
                    if (upAction) break;
                    if (moveAction) break;
                    if (drawAction) {
                        pointLogbookI = pointList.get(j);
                        pointLogbookJ = pointList.get(j + 1);

                        Coordinates pointF1 = pointLogbookI.getCoordinates();
                        Coordinates pointF2 = pointLogbookJ.getCoordinates();
                        int eventCode = pointLogbookI.getEventCode();
                        canvas.drawLine(pointF1.x, pointF1.y, pointF2.x, pointF2.y, brushColorRed);
                        // A circle marks where the event code changes
                        if (eventCode != code)
                            canvas.drawCircle(pointF1.x, pointF1.y, 5f, paintGreen);
                        code = eventCode;
                    }
                }
                //endregion

                if (!moveAction) {
                    if (drawAction) {
                        CreateFilterList();
                        FillFakePoint();
                    }
                }
                //region DRAW POINTS FILTER
                paintGreen.setStyle(Paint.Style.FILL);
                paintGreen.setColor(Color.parseColor("#4CAF50"));
                brushColorRed.setColor(Color.parseColor("#EAEAEA"));
                PointLogbook pointLogbookFilterI = null;
                PointLogbook pointLogbookFilterJ = null;
                Coordinates pointFilterF1;
                Coordinates pointFilterF2;
                // Draws each filtered segment. The style depends only on its start point: a
                // non-middle allowed conditions point for personal use or yard move gives a dashed
                // blue line, other allowed conditions codes keep the current paint, and every
                // other point gives a solid black line with a green circle.
                for (int i = 0; i < pointListFilter.size() - 1; i++) {
                    pointLogbookFilterI = pointListFilter.get(i);
                    pointLogbookFilterJ = pointListFilter.get(i + 1);
                    pointFilterF1 = pointLogbookFilterI.getCoordinates();
                    pointFilterF2 = pointLogbookFilterJ.getCoordinates();
                    int eventCode = pointLogbookFilterI.getEventCode();
                    float x1 = (pointFilterF1.x + pointFilterF2.x) / 2;
                    float y1 = (pointFilterF1.y + pointFilterF2.y) / 2;
                    if (pointLogbookFilterI.getEventType() == EventType.ALLOWED_CONDITIONS.getCode() && !pointLogbookFilterI.isMiddlePoint()) {
                        if (pointLogbookFilterI.getEventCode() == EventCode.PERSONAL_USE.getCode()) {
                            brushColorRed.setARGB(255, 27, 119, 193);
                            brushColorRed.setPathEffect(dashPathEffect);
                        } else if (pointLogbookFilterI.getEventCode() == EventCode.YARD_MOVE.getCode()) {
                            brushColorRed.setARGB(255, 27, 119, 193);
                            brushColorRed.setPathEffect(dashPathEffect);
                        }
                    } else {
                        paintGreen.setColor(Color.GREEN);
                        brushColorRed.setColor(Color.BLACK);
                        brushColorRed.setPathEffect(null);
                    }
                    canvas.drawLine(pointFilterF1.x, pointFilterF1.y, pointFilterF2.x, pointFilterF2.y, brushColorRed);
                    canvas.drawCircle(pointFilterF1.x, pointFilterF1.y, 5f, paintGreen);

                    // Both ends share a code only on horizontal runs, so only those get a duration
                    // label at their midpoint and add to a total; vertical steps between statuses
                    // are skipped.
                    if (pointLogbookFilterI.getEventCode() == pointLogbookFilterJ.getEventCode()) {
                        text.setColor(Color.BLACK);

                        String timeDiff = (pointLogbookFilterJ.getTimeDiff(timeFormatterHour, pointLogbookFilterI.getTimestamp()));
                        setTextSizeForWidth(text, 50, timeDiff);
                        canvas.drawText(timeDiff, x1 - 12, y1 - 8, text);

                        long timestamp1NEW = pointLogbookFilterI.getTimestamp();
                        long timestamp2NEW = pointLogbookFilterJ.getTimestamp();
                        // Segment length in hours; for example 5400 seconds adds 1.5 to the
                        // matching total.
                        float diffNEW = (float) ((timestamp2NEW - timestamp1NEW) / 3600.0);
                        // Chooses the total by event code alone, without looking at the event
                        // type; codes other than 1 to 4 add to no total.
                        switch (eventCode) {
                            case 1: //off
                                totalOFF += diffNEW;
                                String formTotalOFF = timeFormatterHour.getFormattedValue(totalOFF);
                                tvTotalOff.setText(formTotalOFF);
                                break;
                            case 2:
                                totalSB += diffNEW;
                                String formTotalSB = timeFormatterHour.getFormattedValue(totalSB);
                                tvTotalSB.setText(formTotalSB);
                                break;
                            case 3:
                                totalD += diffNEW;
                                String formTotalD = timeFormatterHour.getFormattedValue(totalD);
                                tvTotalD.setText(formTotalD);
                                break;
                            case 4:
                                totalON += diffNEW;
                                String formTotalON = timeFormatterHour.getFormattedValue(totalON);
                                tvTotalON.setText(formTotalON);
                                break;
                        }
                    }
                }

                // The final segment is handled again on its own: its end may be moved to the
                // current time, its end point gets a circle and its duration label is drawn
                // whatever the codes of its two ends, using the last text size set.
                if (pointListFilter.size() > 1) {
                    long currentUnixTimestamp = System.currentTimeMillis() / 1000;
                    PointLogbook pointLbBeforeLast = pointListFilter.get(pointListFilter.size() - 2);
                    PointLogbook pointLbLast = pointListFilter.get(pointListFilter.size() - 1);

                    if (pointLbLast.isMiddlePoint()) {
                        if (pointLbBeforeLast.getEventName().equals(pointLbLast.getEventName())) {
                            // The last middle point is moved to the current time only when this
                            // condition holds and the new x lies right of the point before it. The
                            // point is then replaced in both lists.
                            if (startTimestamp <= currentUnixTimestamp && currentUnixTimestamp < endTimestamp) {
                                float x = EventBL.GetXFromTimestamp(currentUnixTimestamp, startTimestamp, withCanvas);
                                if (x > pointLbBeforeLast.getCoordinates().x) {
                                    float y = pointLbBeforeLast.getCoordinates().y;
                                    Coordinates coordinates = new Coordinates(x, y);
                                    pointLbLast.setCoordinates(coordinates);
                                    pointLbLast.setTimestamp(currentUnixTimestamp);

                                    int rawIndex = pointList.indexOf(pointLbLast);
                                    if (rawIndex >= 0) {
                                        pointList.set(rawIndex, pointLbLast);
                                    }
                                    pointListFilter.set(pointListFilter.size() - 1, pointLbLast);
                                }
                            }
                        }
                    }

                    Coordinates pointF1 = pointLbBeforeLast.getCoordinates();
                    Coordinates pointF2 = pointLbLast.getCoordinates();

                    float x1 = pointF1.x;
                    float y1 = pointF1.y;
                    float x2 = pointF2.x;
                    float y2 = pointF2.y;

                    canvas.drawCircle(pointF2.x, pointF2.y, 5f, paintGreen);
                    text.setColor(Color.BLACK);

                    canvas.drawText(pointLbLast.getTimeDiff(timeFormatterHour, pointLbBeforeLast.getTimestamp()), (x1 + x2) / 2 - 12, (y1 + y2) / 2 - 8, text);
                }
                //endregion

                //region DRAW LINE EXEMPTION
                for (int i = 0; i < pointListExemption.size() - 1; i += 2) {

                    pointLogbookFilterI = pointListExemption.get(i);
                    pointLogbookFilterJ = pointListExemption.get(i + 1);

                    pointFilterF1 = pointLogbookFilterI.getCoordinates();
                    pointFilterF2 = pointLogbookFilterJ.getCoordinates();

                    float xMiddle = (pointFilterF1.x + pointFilterF2.x) / 2;

                    long timestamp1 = pointLogbookFilterI.getTimestamp();
                    long timestamp2 = pointLogbookFilterJ.getTimestamp();

                    // The span is clipped to the day for its length only, so an exemption from two
                    // hours before midnight to 04:00 counts as 4 hours.
                    if (pointLogbookFilterI.getTimestamp() < startTimestamp)
                        timestamp1 = startTimestamp;

                    if (pointLogbookFilterJ.getTimestamp() > endTimestamp)
                        timestamp2 = endTimestamp;

                    double diff = (timestamp2 - timestamp1) / 3600.0;

                    // Draws the span with a fully transparent dashed line, then red vertical
                    // borders at both ends and a nearly opaque white band over the span.
                    brushColorRed.setARGB(0, 255, 255, 255);

                    brushColorRed.setPathEffect(dashPathEffect);
                    canvas.drawLine(pointFilterF1.x, pointFilterF1.y, pointFilterF2.x, pointFilterF2.y, brushColorRed);
                    brushColorRed.setARGB(255, 255, 0, 0);
                    canvas.drawLine(pointFilterF1.x, 0, pointFilterF1.x, highCanvas, brushColorRed);
                    canvas.drawLine(pointFilterF2.x, 0, pointFilterF2.x, highCanvas, brushColorRed);

                    brushColorRed.setARGB(245, 255, 255, 255);
                    canvas.drawRect(pointFilterF1.x, 0, pointFilterF2.x, highCanvas, brushColorRed);

                    // Label by clipped length: 2 to 6 hours gets the vertical image in an 80 pixel
                    // wide box, over 6 and under 12 hours a 150 × 60 horizontal box, 12 hours or
                    // more a 200 × 70 horizontal box; spans under 2 hours get no image.
                    if (diff >= 2 && diff <= 6) {
                        rectangleExemption.set((int) (xMiddle) - 40, 40, (int) (xMiddle) + 40, ((int) highCanvas) - 40);
                        canvas.drawBitmap(exemptionVertical, null, rectangleExemption, brushColorRed);
                    } else if (diff > 6 && diff < 12) {
                        rectangleExemption.set((int) (xMiddle) - 80, ((int) (highCanvas / 2)) - 30, (int) (xMiddle) + 70, ((int) (highCanvas / 2)) + 30);
                        canvas.drawBitmap(exemptionHorizontal, null, rectangleExemption, brushColorRed);
                    } else if (diff >= 12) {
                        rectangleExemption.set((int) (xMiddle) - 80, (((int) (highCanvas / 2)) - 35), (int) (xMiddle) + 120, ((int) (highCanvas / 2)) + 35);
                        canvas.drawBitmap(exemptionHorizontal, null, rectangleExemption, brushColorRed);
                    }

                    brushColorRed.setARGB(255, 255, 255, 255);
                    canvas.drawCircle(pointFilterF1.x, pointFilterF1.y, 5f, brushColorRed);
                    canvas.drawCircle(pointFilterF2.x, pointFilterF2.y, 5f, brushColorRed);
                }
                //endregion

                //region RESTORE BACKGROUND COLOR
                brushColorRed.setPathEffect(null);
                brushColorRed.setColor(Color.RED);
                //endregion

                invalidate();
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("LogbookActivity.OnDraw: ", e.getMessage());
                ApolloLogger.getInstance().e("VsLogDetailsActivity", "Exception", e);
            }
        }
    }

    /**
     * Hides, without removing, every rlChart child after the first that has a non-empty content
     * description, but only while a move, remark, assign or remove mode is on; the chart view at
     * index 0 is never touched.
     */
    private void RemoveViewFromCanvas() {
        try {
            if (rlChart.getChildCount() > 1 && (moveAction || remarkAction || assignAction || removeAction)) {
                for (int i = 1; i < rlChart.getChildCount(); i++) {
                    View childView = rlChart.getChildAt(i);
                    if (childView.getContentDescription() != null && childView.getContentDescription().length() > 0) {
                        childView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.RemoveView: ", e.getMessage());
            ApolloLogger.getInstance().e("VsLogDetailsActivity", "Exception", e);
        }
    }

    /**
     * Returns the first later point whose code differs from the given one and whose x is not left
     * of it; the scan stops before the list's last element, so that element is never returned, and
     * null means no change was found.
     */
    private PointLogbook getNextChangeEvent(PointLogbook pointLogbookTemp, int positionIndex) {
        try {
            for (int idx = positionIndex + 1; idx < pointList.size() - 1; idx++) {
                PointLogbook pointLbTmp = pointList.get(idx);
                if (pointLogbookTemp.getEventCode() != pointLbTmp.getEventCode() && pointLbTmp.getCoordinates().x >= pointLogbookTemp.getCoordinates().x)
                    return pointLbTmp;
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.getNextChangeEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("VsLogDetailsActivity", "Exception", e);
        }
        return null;
    }

    /**
     * Same search over events, comparing each event's x against xPosition; the last event is never
     * returned and null means none qualifies.
     */
    private Event getNextChangeEvent(Event eventTemp, int positionIndex, int xPosition) {
        try {
            for (int idx = positionIndex + 1; idx < events.size() - 1; idx++) {
                Event eventTmp = events.get(idx);
                float x = GetXFromTimestamp(eventTmp.getTimestamp(), startTimestamp);
                if (eventTemp.getEventCode() != eventTmp.getEventCode() && x >= xPosition)
                    return eventTmp;
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.getNextChangeEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("VsLogDetailsActivity", "Exception", e);
        }
        return null;
    }

    /**
     * Goes through the decimal string so the value rounds as printed: 12.345 becomes 12.35,
     * whereas the exact binary value just below 12.345 would round to 12.34.
     */
    private double round(double value) {
        BigDecimal bd = new BigDecimal(Double.toString(value));
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Collapses pointList into one run per status: the first point opens the list, each code
     * change adds a point on the old row and one on the new row at the change's x, and the last
     * status is extended to the current time or the right edge. For points OFF@0, OFF@100, ON@200,
     * ON@300 the result is OFF@0, OFF@200, ON@200, ON@xMax. The events list is refilled with
     * matching events.
     */
    public void CreateFilterList() {
        try {
            if (pointList.size() > 0) {
                pointListFilter.clear();
                events.clear();
            }
            long curDateTime = System.currentTimeMillis() / 1000;
            float xMaxCoordinate = withCanvas;
            // For a day that is still running the line stops at the current time's x instead of
            // the full width.
            if (endTimestamp > curDateTime) {
                xMaxCoordinate = GetXFromTimestamp(curDateTime, startTimestamp);
            }

            PointLogbook pointLogbookTemp;
            for (int i = 0; i < pointList.size(); ) {
                pointLogbookTemp = pointList.get(i);
                Event event = this.CreateEventFromPointLogbook(pointLogbookTemp);
                // Snaps the point back onto its status row's middle before it is reused.
                pointLogbookTemp.setCoordinates(new Coordinates(pointLogbookTemp.getCoordinates().x, pointLogbookTemp.getMiddleY()));

                // Only the very first point is copied as is; later runs start from the change
                // points added below.
                if (pointListFilter.size() == 0) {
                    pointListFilter.add(pointLogbookTemp);
                    events.add(event);
                }

                PointLogbook changePoint = getNextChangeEvent(pointLogbookTemp, i);
                if (null != changePoint) {
                    int idxPoint = pointList.indexOf(changePoint);

                    PointLogbook initPoint = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                    initPoint.setCoordinates(new Coordinates(changePoint.getCoordinates().x, pointLogbookTemp.getMiddleY()));
                    initPoint.setMotionAction(pointLogbookTemp.getMotionAction());
                    initPoint.setEventType(pointLogbookTemp.getEventType());
                    initPoint.setEventCode(pointLogbookTemp.getEventCode());
                    initPoint.setEventOrigin(pointLogbookTemp.getEventOrigin());
                    initPoint.setEventStatus(pointLogbookTemp.getEventStatus());
                    initPoint.setEventName(pointLogbookTemp.getEventName());
                    initPoint.setMiddleY(pointLogbookTemp.getMiddleY());
                    initPoint.setTimestamp(changePoint.getTimestamp());
                    initPoint.setIsMiddlePoint(true);

                    PointLogbook lastPoint = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                    lastPoint.setCoordinates(new Coordinates(changePoint.getCoordinates().x, changePoint.getMiddleY()));
                    lastPoint.setMotionAction(changePoint.getMotionAction());
                    lastPoint.setEventType(changePoint.getEventType());
                    lastPoint.setEventCode(changePoint.getEventCode());
                    lastPoint.setEventOrigin(changePoint.getEventOrigin());
                    lastPoint.setEventStatus(changePoint.getEventStatus());
                    lastPoint.setEventName(changePoint.getEventName());
                    lastPoint.setMiddleY(changePoint.getMiddleY());
                    lastPoint.setTimestamp(changePoint.getTimestamp());
                    initPoint.setIsMiddlePoint(true);

                    event = this.CreateEventFromPointLogbook(lastPoint);
                    pointListFilter.add(initPoint);
                    pointListFilter.add(lastPoint);
                    events.add(event);

                    // Jumps past the change point because initPoint and lastPoint already stand
                    // for it; the next pass starts from the point after it.
                    i = idxPoint + 1;
                } else {
                    PointLogbook endPoint = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                    endPoint.setCoordinates(new Coordinates(xMaxCoordinate, pointLogbookTemp.getMiddleY()));
                    endPoint.setMotionAction(pointLogbookTemp.getMotionAction());
                    endPoint.setEventType(pointLogbookTemp.getEventType());
                    endPoint.setEventCode(pointLogbookTemp.getEventCode());
                    endPoint.setEventOrigin(pointLogbookTemp.getEventOrigin());
                    endPoint.setEventStatus(pointLogbookTemp.getEventStatus());
                    endPoint.setEventName(pointLogbookTemp.getEventName());
                    endPoint.setMiddleY(pointLogbookTemp.getMiddleY());
                    // The end time is read back from x, so an end at the right edge gives
                    // endTimestamp.
                    endPoint.setTimestamp(GetTimestampFromX(xMaxCoordinate, startTimestamp, endTimestamp, activeDriver.getTimeZone()));
                    endPoint.setIsMiddlePoint(true);

                    pointListFilter.add(endPoint);
                    break;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.CreateFilterList: ", e.getMessage());
            ApolloLogger.getInstance().e("VsLogDetailsActivity", "Exception", e);
        }
    }

    /**
     * Turns a chart point into an event with the same type, code, origin, status, time, status
     * name, header, remark, location, duration and driver; the point id goes into additionalData.
     * If a step throws, the event is still returned with the fields set so far.
     */
    private Event CreateEventFromPointLogbook(PointLogbook pointLogbookTemp) {
        Event event = new Event();
        try {
            event.setEventType(pointLogbookTemp.getEventType());
            event.setEventCode(pointLogbookTemp.getEventCode());
            event.setEventOrigin(pointLogbookTemp.getEventOrigin());
            event.setEventStatus(pointLogbookTemp.getEventStatus());
            event.setTimestamp(pointLogbookTemp.getTimestamp());
            event.setNewDriverStatus(pointLogbookTemp.getEventName());
            event.setHosHeaderId(pointLogbookTemp.getHosHeaderId());
            event.setAdditionalData(pointLogbookTemp.getIdPoint());

            event.setRemark(pointLogbookTemp.getRemark());
            event.setDriverLocationDesc(pointLogbookTemp.getLocation());
            event.setDurationTime(pointLogbookTemp.getDurationTime());
            event.setHosDriverId(pointLogbookTemp.getHosDriverId());

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.CreateEventFromPointLogbook: ", e.getMessage());
            ApolloLogger.getInstance().e("VsLogDetailsActivity", "Exception", e);
        }
        return event;
    }

    /**
     * Builds the exemption start and end points for the day and the combined reason text. Only the
     * latest exemption event before the day is checked; when it is an opening EXEMPTION it goes to
     * the front, so an exemption that began before midnight is drawn from the day start.
     */
    private void FillExemptionList() {
        try {
            long currentUnixTimestamp = System.currentTimeMillis() / 1000;
            exemptionEvents = EventBL.GetExemptionsEventsByTimestamps(activeDriver.getHosDriverId(), startTimestamp, endTimestamp);
            List<Event> exemptionEventsOld = EventBL.GetExemptionsEventsByTimestamps(activeDriver.getHosDriverId(), 0, startTimestamp - 1);
            if (exemptionEventsOld != null && exemptionEventsOld.size() > 0) {
                Event exemptionEventOld = exemptionEventsOld.get(exemptionEventsOld.size() - 1);
                if (exemptionEventOld.getEventCode() == EventCode.EXEMPTION.getCode())
                    exemptionEvents.add(0, exemptionEventOld);
            }

            Event exemptionEvent;
            Event exemptionNextEvent = null;
            PointLogbook exemptionPointLogbook;

            String reason = "";

            for (int i = 0; i < exemptionEvents.size(); i++) {
                exemptionEvent = exemptionEvents.get(i);
                exemptionPointLogbook = EventBL.CreatePointLogbookFromEvent(exemptionEvent, activeDriver, this, startTimestamp, endTimestamp, withCanvas, withRow);
                // An opening EXEMPTION consumes the next event, which closes it
                if (i < exemptionEvents.size() - 1 && exemptionEvent.getEventCode() == EventCode.EXEMPTION.getCode())
                    exemptionNextEvent = exemptionEvents.get(++i);
                else
                    exemptionNextEvent = null;

                // A clear with no opening in the list, after the start of the day, is paired with
                // a synthesized opening at startTimestamp so the span runs from the left edge; a
                // clear at or before the start adds nothing.
                if (exemptionEvent.getEventCode() == EventCode.EXEMPTION_CLEAR.getCode() && exemptionEvent.getTimestamp() > startTimestamp) {
                    Event eventTemp = (Event) exemptionEvent.clone();
                    eventTemp.setTimestamp(startTimestamp);
                    eventTemp.setEventCode(EventCode.EXEMPTION.getCode());
                    PointLogbook pointLogbookTemp = EventBL.CreatePointLogbookFromEvent(eventTemp, activeDriver, this, startTimestamp, endTimestamp, withCanvas, withRow);
                    pointListExemption.add(pointLogbookTemp);
                    pointListExemption.add(exemptionPointLogbook);

                    // Non-empty remarks are joined with a comma and space in the order met, so
                    // remarks A and B give "A, B".
                    if (exemptionEvent.getRemark() != null && exemptionEvent.getRemark().length() > 0) {
                        if (reason.length() == 0)
                            reason = exemptionEvent.getRemark();
                        else
                            reason += ", " + exemptionEvent.getRemark();
                    }
                } else if (exemptionEvent.getEventCode() == EventCode.EXEMPTION.getCode()) {
                    pointListExemption.add(exemptionPointLogbook);
                    if (exemptionEvent.getRemark() != null && exemptionEvent.getRemark().length() > 0) {
                        if (reason.length() == 0)
                            reason = exemptionEvent.getRemark();
                        else
                            reason += ", " + exemptionEvent.getRemark();
                    }

                    // An exemption still open at the end of the list closes at the current time
                    // through a synthesized clear event.
                    if (exemptionNextEvent == null) {
                        exemptionNextEvent = (Event) exemptionEvent.clone();
                        exemptionNextEvent.setTimestamp(currentUnixTimestamp);
                        exemptionNextEvent.setEventCode(EventCode.EXEMPTION_CLEAR.getCode());
                    }
                    exemptionPointLogbook = EventBL.CreatePointLogbookFromEvent(exemptionNextEvent, activeDriver, this, startTimestamp, endTimestamp, withCanvas, withRow);
                    pointListExemption.add(exemptionPointLogbook);
                }
            }

            // Any exemption event counts, including one carried over from before the day.
            if (exemptionEvents.size() > 0)
                exemptionEnable = true;
            // The reason row shows only when at least one remark was collected; otherwise it is
            // hidden and emptied.
            if (reason != null && reason.length() > 0) {
                llExemptionReason.setVisibility(View.VISIBLE);
                tvExemptionReason.setText(reason);
            } else {
                llExemptionReason.setVisibility(View.GONE);
                tvExemptionReason.setText("");
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.FillExemptionList: ", e.getMessage());
            ApolloLogger.getInstance().e("VsLogDetailsActivity", "Exception", e);
        }
    }

    //Agrega un punto al inicio del listado si no existe un punto que parta desde el inicio del dia.
    private void FillFakePoint() {
        // Only the first filtered point is examined; nothing happens when it already sits at x 0
        // or the list is empty.
        try {
            PointLogbook pointLogbookTemp;
            if (pointListFilter.size() > 0) {
                pointLogbookTemp = pointListFilter.get(0);

                if (beforeOfStarDay == null) {
                    // With no earlier event, a first point whose code is not 1 gets an OFF segment
                    // on the first row from x 0 to its x; a first point with code 1 is instead
                    // moved to x 0 and startTimestamp.
                    if (pointLogbookTemp.getEventCode() != 1 && pointLogbookTemp.getCoordinates().x > 0) {
                        float x = 0;
                        float y = withRow / 2;
                        Coordinates coordinatesTemp = new Coordinates(x, y);
                        PointLogbook pointLogbookOffPrevious = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                        pointLogbookOffPrevious.setCoordinates(coordinatesTemp);
                        pointLogbookOffPrevious.setMotionAction(MotionEvent.ACTION_DOWN);
                        pointLogbookOffPrevious.setEventType(EventType.DUTY_STATUS.getCode());
                        pointLogbookOffPrevious.setEventCode(EventCode.OFF_DUTY.getCode());
                        pointLogbookOffPrevious.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                        pointLogbookOffPrevious.setEventStatus(EventStatus.ACTIVE.ordinal());
                        pointLogbookOffPrevious.setEventName("OFF");
                        pointLogbookOffPrevious.setMiddleY(withRow / 2);
                        pointLogbookOffPrevious.setTimestamp(startTimestamp);

                        float x2 = pointLogbookTemp.getCoordinates().x;
                        float y2 = withRow / 2;
                        Coordinates coordinates2Temp = new Coordinates(x2, y2);
                        PointLogbook pointLogbookOff = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                        pointLogbookOff.setCoordinates(coordinates2Temp);
                        pointLogbookOff.setMotionAction(MotionEvent.ACTION_DOWN);
                        pointLogbookOff.setEventType(EventType.DUTY_STATUS.getCode());
                        pointLogbookOff.setEventCode(EventCode.OFF_DUTY.getCode());
                        pointLogbookOff.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                        pointLogbookOff.setEventStatus(EventStatus.ACTIVE.ordinal());
                        pointLogbookOff.setEventName("OFF");
                        pointLogbookOff.setMiddleY(withRow / 2);
                        pointLogbookOff.setTimestamp(pointLogbookTemp.getTimestamp());
                        pointLogbookOff.setIsMiddlePoint(true);

                        pointListFilter.add(0, pointLogbookOffPrevious);
                        pointListFilter.add(1, pointLogbookOff);

                    } else if (pointLogbookTemp.getEventCode() == 1 && pointLogbookTemp.getCoordinates().x > 0) {
                        float x = 0;
                        float y = withRow / 2;
                        Coordinates coordinatesTemp = new Coordinates(x, y);
                        pointListFilter.get(0).setTimestamp(startTimestamp);
                        pointListFilter.get(0).setCoordinates(coordinatesTemp);

                    }

                } else if (pointLogbookTemp.getEventCode() != beforeOfStarDay.getEventCode() && pointLogbookTemp.getCoordinates().x > 0) {
                    //Se crea el punto en el inicio del dia con el ultimo evento existente
                    PointLogbook pointLogbookTempEventCode = CreatePointLogbookFromEvent(beforeOfStarDay);
                    pointLogbookTempEventCode.setTimestamp(startTimestamp);

                    float x2 = pointLogbookTemp.getCoordinates().x;
                    float y2 = pointLogbookTempEventCode.getCoordinates().y;
                    Coordinates coordinates2Temp = new Coordinates(x2, y2);
                    PointLogbook pointLogbookTemp2 = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                    pointLogbookTemp2.setCoordinates(coordinates2Temp);
                    pointLogbookTemp2.setMotionAction(MotionEvent.ACTION_DOWN);
                    pointLogbookTemp2.setEventType(pointLogbookTempEventCode.getEventType());
                    pointLogbookTemp2.setEventCode(pointLogbookTempEventCode.getEventCode());
                    pointLogbookTemp2.setEventOrigin(pointLogbookTempEventCode.getEventOrigin());
                    pointLogbookTemp2.setEventStatus(pointLogbookTempEventCode.getEventStatus());
                    pointLogbookTemp2.setEventName(pointLogbookTempEventCode.getEventName());
                    pointLogbookTemp2.setMiddleY(pointLogbookTempEventCode.getMiddleY());
                    pointLogbookTemp2.setTimestamp(pointLogbookTemp.getTimestamp());
                    pointLogbookTemp2.setIsMiddlePoint(true);

                    pointLogbookTemp2.setRemark(pointLogbookTempEventCode.getRemark());
                    pointLogbookTemp2.setLocation(pointLogbookTempEventCode.getLocation());
                    pointLogbookTemp2.setDurationTime(pointLogbookTempEventCode.getDurationTime());

                    pointListFilter.add(0, pointLogbookTempEventCode);
                    pointListFilter.add(1, pointLogbookTemp2);

                } else if (pointLogbookTemp.getEventCode() == beforeOfStarDay.getEventCode() && pointLogbookTemp.getCoordinates().x > 0) {
                    float x = 0;
                    float y = withRow / 2;
                    Coordinates coordinatesTemp = new Coordinates(x, y);
                    pointListFilter.get(0).setTimestamp(startTimestamp);
                    pointListFilter.get(0).setCoordinates(coordinatesTemp);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.FillFakePoint: ", e.getMessage());
            ApolloLogger.getInstance().e("VsLogDetailsActivity", "Exception", e);
        }
    }

    /**
     * Reloads everything the chart draws from, in order: reset lists, query the day's events and
     * the events around it, build the status points, then the exemption points. Nothing happens
     * without an active driver.
     */
    private void refreshDataCollection() {
        if (activeDriver != null) {
            existChange = false;
            RemoveViewFromCanvas();
            pointList.clear();
            pointListFilter.clear();
            pointListExemption.clear();
            events = EventBL.GetEventsByTimestamps(activeDriver.getHosDriverId(), startTimestamp, endTimestamp);

            beforeOfStarDay = EventBL.GetBefore(activeDriver.getHosDriverId(), startTimestamp);
            afterEndOfDay = EventBL.GetAfter(activeDriver.getHosDriverId(), endTimestamp);
            // CreatePointListFromEvent receives the result of clone rather than beforeOfStarDay
            // itself, which FillFakePoint reads later.
            Event lastEventOfPastDay = beforeOfStarDay != null ? (Event) beforeOfStarDay.clone() : null;
            CreatePointListFromEvent(lastEventOfPastDay);
            FillExemptionList();
        }
    }

    @Override
    public void eventOnClickAddAnnotation(int position) {

    }

    @Override
    public void eventOnRemoveClick(int position) {
        try {
            if (EventBL.RemoveEvent(events.get(position))) {
                refreshData();
                AdjusterTaskController controller = new AdjusterTaskController();
                controller.setListener(this);
                controller.execute(new AdjusterTaskParams(activeDriver,
                        EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet())));
                return;
            }
            Toast.makeText(this, getString(R.string.text_validate_driving_automatic), Toast.LENGTH_SHORT).show();
        } catch (IndexOutOfBoundsException ignored) {
        }
    }

    @Override
    public void eventOnAssignClick(int position, Event event, Driver assignedToDriver, String action) {
        EventBL.AssignEventToCoDriver(position, event, activeDriver, assignedToDriver, action);
        this.onResume();
    }

    /**
     * Reloads events from midnight of lastDate to the next midnight in the driver's zone, one
     * second later than the 23:59:59 end used elsewhere, and hands them to the existing adapter.
     */
    public void refreshData() {
        try {
            if (activeDriver != null) {
                Date lastDateTmp = lastDate.getTime();
                TimeZone tz = TimeZone.getTimeZone(activeDriver.TimeZone());
                GregorianCalendar tmpCalendar = new GregorianCalendar(tz);
                tmpCalendar.setTime(lastDateTmp);
                tmpCalendar.set(Calendar.HOUR_OF_DAY, 0);
                tmpCalendar.set(Calendar.MINUTE, 0);
                tmpCalendar.set(Calendar.SECOND, 0);
                startTimestamp = tmpCalendar.getTimeInMillis() / 1000;
                tmpCalendar.add(Calendar.DAY_OF_MONTH, 1);
                endTimestamp = tmpCalendar.getTimeInMillis() / 1000;
                events = EventBL.GetEventsByTimestamps(activeDriver.getHosDriverId(), startTimestamp, endTimestamp);
                if (vsLogEventsAdapter != null) {
                    vsLogEventsAdapter.setEvents(events);
                    vsLogEventsAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.refreshData: ", e.getMessage());
            ApolloLogger.getInstance().e("VsLogDetailsActivity", "Exception", e);
        }
    }

    @SuppressLint("SetTextI18n")
    public void refreshEvents() {
        String trailers = "";
        if (events != null && events.size() > 0) {
            mtvTractorNumber.setText(events.get(events.size() - 1).getTractorNumber());
            trailers = events.get(events.size() - 1).getTrailerNumber() == null || events.get(events.size() - 1).getTrailerNumber().trim().isEmpty() ? "" : events.get(events.size() - 1).getTrailerNumber();
            trailers += events.get(events.size() - 1).getTrailer2Number() == null || events.get(events.size() - 1).getTrailer2Number().trim().isEmpty() ? "" : "&" + events.get(events.size() - 1).getTrailer2Number();
            trailers = trailers.replaceAll("&", " & ");
            mtvTrailers.setText(trailers);
            llTrailers.setVisibility((this.mtvTrailers.getText().toString().trim().isEmpty()) ? View.GONE : View.VISIBLE);

            //GetExemptionsEventsByTimestamps
            List<Event> exemptionEvents = EventBL.GetExemptionsEventsByTimestamps(activeDriver.getHosDriverId(), 0, 0);

            vsLogEventsAdapter = new VsLogEventsAdapter(activeDriver, events, exemptionEvents, this);
            vsLogEventsAdapter.setObserver(this);

            rvEvents.setHasFixedSize(true);
            rvEvents.setLayoutManager(new LinearLayoutManager(this));
            rvEvents.setAdapter(vsLogEventsAdapter);

            llEventsHeader.setVisibility(View.VISIBLE);
            rvEvents.setVisibility(View.VISIBLE);

        } else {
            mtvTractorNumber.setText("");
            mtvTrailers.setText("");
            vsLogEventsAdapter = null;
            rvEvents.setAdapter(null);

            llEventsHeader.setVisibility(View.GONE);
            rvEvents.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the shipment list and its header only when the day has shipments; a new adapter is
     * built on each call.
     */
    public void refreshShipments() {
        if (shipments != null && shipments.size() > 0) {
            vsLogShipmentsAdapter = new VsLogShipmentsAdapter(shipments, this);

            rvShipments.setHasFixedSize(true);
            rvShipments.setLayoutManager(new LinearLayoutManager(this));
            rvShipments.setAdapter(vsLogShipmentsAdapter);

            llShipmentsHeader.setVisibility(View.VISIBLE);
            rvShipments.setVisibility(View.VISIBLE);
        } else {
            llShipmentsHeader.setVisibility(View.GONE);
            rvShipments.setVisibility(View.GONE);
        }
    }

    @Override
    public void eventOnClickEditLog(final int position) {

    }

    @SuppressLint("SetTextI18n")
    private void LoadingEvent() {
        checkEnableArrowButtons();
        currentDateLong = VsLogsActivity.dates.get(positionDates);
        date = new GregorianCalendar(TimeZone.getTimeZone(this.activeDriver.TimeZone()));
        date.setTimeInMillis(currentDateLong);
        // Keeps the same calendar object that date holds now; refreshData takes its day from it.
        lastDate = (GregorianCalendar) date;
        dateFormat.setTimeZone(date.getTimeZone());
        mtvLogDate.setText(dateFormat.format(date.getTime()));
        mtvLogDate.requestFocus();

        // Moves one day back and runs the same chain as onResume, writing the new index into the
        // intent first so InitUI reads it; the arrow is disabled at index 0, so the index stays in
        // range.
        acivStartArrow.setOnClickListener(view -> {
            ApolloLogger.getInstance().d(TAG, "acivStartArrow::onClick");
            positionDates--;
            currentDateLong = VsLogsActivity.dates.get(positionDates);
            date = new GregorianCalendar(TimeZone.getTimeZone(this.activeDriver.TimeZone()));
            date.setTimeInMillis(currentDateLong);
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);
            startTimestamp = date.getTimeInMillis() / 1000;
            date.set(Calendar.HOUR_OF_DAY, 23);
            date.set(Calendar.MINUTE, 59);
            date.set(Calendar.SECOND, 59);
            endTimestamp = date.getTimeInMillis() / 1000;

            getIntent().putExtra("POSITION", positionDates);
            InitCollection();
            InitUI();
            LoadingUI();
            LoadingEvent();
        });

        // Moves one day forward the same way; the arrow is disabled at the last index, so the list
        // is not read past its end.
        acivEndArrow.setOnClickListener(view -> {
            ApolloLogger.getInstance().d(TAG, "acivEndArrow::onClick");
            positionDates++;
            currentDateLong = VsLogsActivity.dates.get(positionDates);
            date = new GregorianCalendar(TimeZone.getTimeZone(this.activeDriver.TimeZone()));
            date.setTimeInMillis(currentDateLong);
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);
            startTimestamp = date.getTimeInMillis() / 1000;
            date.set(Calendar.HOUR_OF_DAY, 23);
            date.set(Calendar.MINUTE, 59);
            date.set(Calendar.SECOND, 59);
            endTimestamp = date.getTimeInMillis() / 1000;

            getIntent().putExtra("POSITION", positionDates);
            InitCollection();
            InitUI();
            LoadingUI();
            LoadingEvent();
        });

        mtvCarrierName.setText(MySingleton.getInstance().getHosAppClient().getCarrierName());
        mtvCarrierDot.setText(String.valueOf(MySingleton.getInstance().getHosAppClient().getCarrierId()));
        mtvDriver.setText(MySingleton.getInstance().getActiveDriver().getFirstName() + " " + MySingleton.getInstance().getActiveDriver().getLastName());
        mtvStartOdometer.setText(String.valueOf(tractor.getStartOdometer()));
        mtvEndOdometer.setText(String.valueOf(tractor.getEndOdometer()));
        // Distance is shown rounded to two decimals with half-up rounding.
        mtvDistanceDriven.setText(String.valueOf(round(tractor.getDistanceToday())));

        refreshShipments();
        refreshEvents();

        llAddStatus.setOnClickListener(view -> {
            ApolloLogger.getInstance().d(TAG, "llAddStatus::onClick");
            // Opens the status editor with the shown day's value from VsLogsActivity.dates as
            // EVENT_DATE.
            startActivity(new Intent(this, VsAddEditStatusActivity.class).putExtra("EVENT_DATE", VsLogsActivity.dates.get(positionDates)));
            ActivityTransitionHelper.applyTransition(this, R.anim.pull_in_right, R.anim.push_out_left);
        });

        mbBack.setOnClickListener(view -> onBackPressed());
    }

    /**
     * Enables each arrow only when a day exists in that direction and tints it by state; with
     * three dates, index 0 disables only the back arrow and index 2 only the forward arrow.
     */
    private void checkEnableArrowButtons() {
        acivStartArrow.setEnabled(positionDates > 0);
        if (acivStartArrow.isEnabled())
            acivStartArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        else
            acivStartArrow.setColorFilter(ContextCompat.getColor(this, R.color.divider));

        acivEndArrow.setEnabled(positionDates < VsLogsActivity.dates.size() - 1);
        if (acivEndArrow.isEnabled())
            acivEndArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        else
            acivEndArrow.setColorFilter(ContextCompat.getColor(this, R.color.divider));
    }

    @Override
    public void onAdjustedTask() {
        onResume();
    }

}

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

public class LogBookNewFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, IDelegateLogEditOnClick, IUpdateLocationSelected, IDelegateDatePicker, IDelegateAdjusterTaskControl, IDelegateLogListOnclick {

    /**
     * Prefix for the Crashlytics and ApolloLogger error messages below.
     */
    private final String TAG = LogBookNewFragment.class.getSimpleName();
    private final int REQUEST_EDIT_LOG_CODE = 33;

    private LogListAdapterNew logListAdapterNew;

    List<PointLogbook> pointList, pointListFilter;
    List<PointLogbook> pointListExemption;

    /**
     * These flags are static, so every instance of this fragment shares and overwrites the same
     * values.
     */
    private static boolean isRemarkUpdated, isLocationUpdated, isStatusUpdated, isDateUpdated, isTractorUpdated, areTrailersUpdated, isOdometerUpdated;

    private Calendar startCalendar, endCalendar;

    private long startTimestamp, endTimestamp;
    private TextView tvHours;
    private TextView tvMiles;

    private Button btConfirmChanges, btCancelChanges;
    private EditText etTextAreaReason, etDistanceUnit, etOdometer, etLocation, etTractorNumber, etTrailerNumbers;
    private ImageView ivEditPoint, ivSearchLocation, ivSearchTractor, ivSearchTrailers;

    private TextView tvStartDate, tvEndDate, tvStartTime, tvEndTime, tvElapsedTime, tvDrivenMiles, tvDrivenMilesLabel, tvDistanceUnit, tvOdometerLabel;

    private LinearLayout endDateTimeLinearLayout, llDrivenMiles;
    private RelativeLayout startDateRelativeLayout, startTimeRelativeLayout, rlChart;

    private AlertDialog alertDialogTime, alertDialogEdit;

    private Asset tractorSelected;
    private List<Asset> trailersSelected;

    private VehicleProfile vehicleProfile;

    private PointLogbook pointLogbookTouched, oldPointLogbook, oldBeforePointLogbook, beforePointLogbook, beforeOfBeforePointLogbook, nextPointLogbook, oldNextPointLogbook, nextOfNextPointLogbook;


    private double drivenDistance;
    private Driver driver, coDriver;
    private GregorianCalendar lastDate;
    private List<Event> allDuties, duties;
    private List<String> statusList;

    private float totalOFF = (float) 0.0, totalSB = (float) 0.0, totalD = (float) 0.0, totalON = (float) 0.0;


    private int hosCoDriverId = 0;

    View viewFragment;
    MotionEvent motionEvent;
    View viewTouched;
    private Event beforeTouched, eventTouched, nextTouched, beforeOfStarDay, afterEndOfDay;
    private boolean moveAction, removeAction, assignAction, upAction, drawAction, remarkAction;
    Bitmap exemptionVertical, exemptionHorizontal;
    Paint brushColorRed;
    Rect rectangleExemption;
    LogbookView logbookView;
    LogbookTabActivity activity;
    TextView tvExemptionReason;
    LinearLayout llExemptionReason;
    private Spinner statusesSpinner;

    //Take values from Widget
    float withCanvas = 0, highCanvas = 0, withRow = 0, withColumn = (float) 0;

    TimeFormatter timeFormatterHour;
    TimeZone timeZone;

    private FloatingActionMenu mBtnMenu;
    private FloatingActionButton mFabNewLog, mFabEditLog;
    private ViewGroup space;
    private View viewEditActions;
    private View viewEditLog;
    private LinearLayout llParentParentR3;
    private RecyclerView recyclerView;
    private boolean isEventEdit = false;

    private SimpleDateFormat timeFormatter, dateFormatter;
    private boolean loadData;
    /**
     * Starts at -1, outside any valid list index.
     */
    private int indexTouched = -1;
    private DashPathEffect dashPathEffect;
    private boolean existAutomaticDriving = false;
    private boolean existChange = false;
    private boolean exemptionEnable = false;
    private List<Event> exemptionEvents;
    private float downX = 0.0F, downY = 0.0F, upX = 0.0F, upY = 0.0F;

    /**
     * Copies a logbook point's fields into a new Event. A null point throws on the first getter,
     * so the result is an empty Event.
     */
    private Event CreateEventFromPointLogbook(PointLogbook pntLog) {
        Event ev = new Event();
        try {
            ev.setEventType(pntLog.getEventType());
            ev.setEventCode(pntLog.getEventCode());
            ev.setEventOrigin(pntLog.getEventOrigin());
            ev.setEventStatus(pntLog.getEventStatus());
            ev.setTimestamp(pntLog.getTimestamp());
            // The point's event name becomes the event's new driver status.
            ev.setNewDriverStatus(pntLog.getEventName());
            ev.setHosHeaderId(pntLog.getHosHeaderId());
            // Keeps the point's id on the event, linking the event back to the point it came from.
            ev.setLogBookPointIdForEvent(pntLog.getIdPoint());
            ev.setRemark(pntLog.getRemark());
            ev.setDriverLocationDesc(pntLog.getLocation());
            ev.setDurationTime(pntLog.getDurationTime());
            ev.setHosDriverId(pntLog.getHosDriverId());

            // Never returns null; callers always get an Event, even when copying fails.
            return ev;
        } catch (Exception ex) {
            // Any getter or setter that throws ends the copy early. The Event already built is
            // returned with only the fields set before the failure, so callers cannot tell a
            // partial copy from a full one.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateEventFromPointLogbook: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
            return ev;
        }
    }
}

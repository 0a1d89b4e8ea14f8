package apollo.hos.fragments;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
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
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import apollo.hos.EditLogActivity;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;
import apollo.hos.adapters.LogListAdapterNew;
import bussinessLogic.EventBL;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IDelegateLogEditOnClick;
import interfaces.IDelegateLogListOnclick;
import interfaces.IUpdateLocationSelected;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.PointLogbook;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;

import services.ApolloLogger;

import utils.AlertDialogsUtils;
import utils.MySingleton;
import utils.Utils;

/**
 * Fragment that draws the logbook chart, lists the day's duty events and hosts the dialog for
 * editing a touched point or event.
 */
public class LogBookNewFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, IDelegateLogEditOnClick, IUpdateLocationSelected, IDelegateDatePicker, IDelegateAdjusterTaskControl, IDelegateLogListOnclick {
    private final String TAG = LogBookNewFragment.class.getSimpleName();
    LogbookTabActivity activity;
    View viewFragment;
    View viewTouched;
    LogbookView logbookView;
    Paint brushColorRed;
    float withCanvas, highCanvas, withRow, withColumn;
    private boolean drawAction, moveAction, upAction;
    private boolean loadData;
    private boolean isEventEdit;
    List<PointLogbook> pointListFilter;
    private PointLogbook pointLogbookTouched;

    private FloatingActionButton mFabNewLog;
    private FloatingActionMenu mBtnMenu;
    private FloatingActionButton mFabEditLog;

    private View viewEditLog;
    private View viewEditActions;
    private Event eventTouched;
    private Event nextTouched;
    private PointLogbook nextPointLogbook;
    private PointLogbook beforeOfBeforePointLogbook;
    private Event afterEndOfDay;
    private Spinner statusesSpinner;
    private RelativeLayout rlChart;
    private VehicleProfile vehicleProfile;
    private RelativeLayout startDateRelativeLayout;
    private RelativeLayout startTimeRelativeLayout;

    private List<Event> allDuties;
    private RecyclerView recyclerView;
    private LogListAdapterNew logListAdapterNew;

    private EditText etTractorNumber, etTrailerNumbers, etLocation, etTextAreaReason, etOdometer, etDistanceUnit;
    private TextView tvStartDate, tvStartTime, tvEndDate, tvEndTime, tvMiles, tvHours, tvDistanceUnit, tvTotalD, tvTotalSB, tvTotalOff;
    private TextView tvDrivenMilesLabel, tvDrivenMiles, tvTotalON;
    TextView tvExemptionReason;
    private TextView tvOdometerLabel;
    private LinearLayout llDrivenMiles;
    private ImageView ivSearchTrailers, ivSearchLocation, ivSearchTractor;
    private TextView tvElapsedTime;
    private Button btConfirmChanges, btCancelChanges;
    private AlertDialog alertDialogEdit;

    private LinearLayout llParentParentR3;
    LinearLayout llExemptionReason;
    private LinearLayout endDateTimeLinearLayout;

    private SimpleDateFormat dateFormatter, timeFormatter;
    TimeZone timeZone;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private long startTimestamp;
    private long endTimestamp;
    Rect rectangleExemption;
    private Driver driver;

    public static LogBookNewFragment newInstance() {
        return new LogBookNewFragment();
    }

    /**
     * Binds the edit dialog and fills it from the touched point and its neighbours. Needs
     * timeZone, dateFormatter, timeFormatter and pointLogbookTouched set beforehand. Any exception
     * is only logged, so a failure partway leaves the dialog partly filled and without listeners.
     */
    private void initDialogUI(View viewFriends) {
        try {
            btConfirmChanges = (Button) viewFriends.findViewById(R.id.btConfirmChanges);
            btCancelChanges = (Button) viewFriends.findViewById(R.id.btCancelChanges);
            etTextAreaReason = (EditText) viewFriends.findViewById(R.id.etReasonTextArea);
            llDrivenMiles = (LinearLayout) viewFriends.findViewById(R.id.llDrivenMiles);
            tvDrivenMilesLabel = (TextView) viewFriends.findViewById(R.id.tvDrivenMiles);
            tvDrivenMiles = (TextView) viewFriends.findViewById(R.id.tvDrivenMiles2);
            etLocation = (EditText) viewFriends.findViewById(R.id.etLocation);
            ivSearchLocation = (ImageView) viewFriends.findViewById(R.id.ivSearchLocation);
            tvOdometerLabel = (TextView) viewFriends.findViewById(R.id.tvOdometerLabel);
            etOdometer = (EditText) viewFriends.findViewById(R.id.etOdometer);
            etDistanceUnit = (EditText) viewFriends.findViewById(R.id.etDistanceUnit);
            tvElapsedTime = (TextView) viewFriends.findViewById(R.id.tvTimeElapsed);
            statusesSpinner = (Spinner) viewFriends.findViewById(R.id.spStatus);
            startDateRelativeLayout = (RelativeLayout) viewFriends.findViewById(R.id.rl_start_date);
            startTimeRelativeLayout = (RelativeLayout) viewFriends.findViewById(R.id.rl_start_time);
            endDateTimeLinearLayout = (LinearLayout) viewFriends.findViewById(R.id.llEndDateTime);

            // Distance unit code 1 means miles
            etDistanceUnit.setText(getString(driver != null && driver.getDistanceUnitCode() == 1 ? R.string.miles : R.string.kilometers));

            etTractorNumber = (EditText) viewFriends.findViewById(R.id.etTractorNumber);
            etTrailerNumbers = (EditText) viewFriends.findViewById(R.id.etTrailerNumbers);
            ivSearchTractor = (ImageView) viewFriends.findViewById(R.id.ivSearchTractor);
            ivSearchTrailers = (ImageView) viewFriends.findViewById(R.id.ivSearchTrailers);
            vehicleProfile = MySingleton.getInstance().getVehicleProfile();

            tvStartDate = (TextView) viewFriends.findViewById(R.id.tvPickStartDate);
            tvStartTime = (TextView) viewFriends.findViewById(R.id.tvPickStartTime);
            tvEndDate = (TextView) viewFriends.findViewById(R.id.tvPickEndDate);
            tvEndTime = (TextView) viewFriends.findViewById(R.id.tvPickEndTime);

            // eventTouched, nextTouched and afterEndOfDay are read right below, so this call must
            // come first.
            FillEventTouched();
            // Timestamps here are in seconds; Calendar takes milliseconds, hence the * 1000 below
            // (1,700,000,000 s becomes 1,700,000,000,000 ms).
            long startTimeLocal = pointLogbookTouched.getTimestamp();
            // With no event behind the point, confirming edits the point rather than an event.
            if (eventTouched == null) {
                isEventEdit = false;
            }
            // This local shadows the field of the same name. The end comes from the next event,
            // else from afterEndOfDay, and stays 0 when neither is set.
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

            // Starts at the current time. When there is no following point, the else branch shows
            // that time as the open end.
            endCalendar = Calendar.getInstance();

            if (nextTouched != null || nextPointLogbook != null) {
                endCalendar.setTimeInMillis(endTimestamp * 1000);
                tvEndDate.setText(dateFormatter.format(endCalendar.getTime()));
                tvEndTime.setText(timeFormatter.format(endCalendar.getTime()));

                if (nextTouched != null) {
                    // Driven distance is shown only for the D, PU and YM statuses, and only when
                    // the next event has more than 0 miles. Otherwise the row is hidden.
                    if (("D".equals(EventBL.GetNewDutyStatus(eventTouched)) || "PU".equals(EventBL.GetNewDutyStatus(eventTouched)) || "YM".equals(EventBL.GetNewDutyStatus(eventTouched))) && nextTouched.getDrivenMiles() > 0) {
                        double drivenMilesValue = nextTouched.getDrivenMiles();
                        String label = getString(R.string.miles);
                        // Distance unit code 2 means kilometers
                        if (driver != null && driver.getDistanceUnitCode() == 2) {
                            label = getString(R.string.kilometers);
                            // The stored value is in miles and is converted only for unit code 2.
                            // It is then rounded, so 12.6 shows as 13.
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
                // For an open segment the elapsed time runs up to now. Dividing by 1000 drops the
                // milliseconds.
                tvElapsedTime.setText(Utils.FormatDateToString(startTimeLocal, endCalendar.getTimeInMillis() / 1000, "h", "m"));
            }

            if (eventTouched != null) {
                etLocation.setText(eventTouched.getLocation());
                etTextAreaReason.setText(eventTouched.getRemark());
            } else {
                // A new point has no stored location, so the current GPS description is offered as
                // the default.
                GPSLocation gpsLocation = Utils.GetGPSLocation();
                etLocation.setText(gpsLocation.getGeoLocationDescription());
            }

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
                    // Values are read at click time, so changes made through the pickers after the
                    // dialog opened are included.
                    String editedLocation = etLocation.getText().toString().trim();
                    String newDutyStatus = String.valueOf(statusesSpinner.getSelectedItem());
                    String remark = etTextAreaReason.getText().toString().trim();
                    long newTimestamp = startCalendar.getTimeInMillis() / 1000;
                    // Shadows the field; the end is taken from endCalendar, not from the value
                    // computed when the dialog opened.
                    long endTimestamp = endCalendar.getTimeInMillis() / 1000;

                    String location = eventTouched != null ? eventTouched.getLocation() : "";
                    String oldReason = eventTouched != null ? eventTouched.getRemark() : "";
                    boolean isError = false;
                    String message;
                    // The location is validated only when it was changed. A changed value must
                    // have 4 to 60 characters after trimming. An unchanged one passes even if
                    // empty, as for a new point, whose baseline is "".
                    if (!editedLocation.equals(location) && !(editedLocation.trim().length() >= 4 && editedLocation.trim().length() <= 60)) {
                        isError = true;
                        message = getString(R.string.field_between, 5, 60);
                        etLocation.setError(message);
                    }

                    // Same rule for the remark: checked only when changed, 4 to 60 characters
                    // after trimming.
                    if (!remark.equals(oldReason) && !(remark.trim().length() >= 4 && remark.trim().length() <= 60)) {
                        isError = true;
                        message = getString(R.string.remark_validation);
                        etTextAreaReason.setError(message);
                    }

                    // The new start must be strictly later than the point two places back; an
                    // equal timestamp is rejected.
                    if (beforeOfBeforePointLogbook != null && beforeOfBeforePointLogbook.getTimestamp() >= newTimestamp) {
                        message = getString(R.string.date_time_wrong);
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        isError = true;
                    }

                    // The end must be strictly after the start, so a zero-length segment is
                    // rejected.
                    if (endTimestamp <= newTimestamp) {
                        isError = true;
                        message = getString(R.string.date_time_wrong);
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }

                    // Every check above runs before this, so all field errors show at once. On any
                    // error the dialog stays open.
                    if (!isError) {
                        if (!isEventEdit) {
                            // The flag is saved as the string "true" or "false" before the edit
                            // runs.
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
                    // Puts the dragged point back before closing, so a cancelled edit leaves the
                    // chart unchanged.
                    RestoreOldValuesOfPoint(viewTouched);
                    if (alertDialogEdit.isShowing())
                        alertDialogEdit.dismiss();
                }
            });

            fillStatusSpinner();
            setStartDateEvent();
            setStartTimeEvent();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".initDialogUI: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, linearLayoutManager.getOrientation());
        // The adapter is given the allDuties list and this fragment as its click observer.
        logListAdapterNew = new LogListAdapterNew(activity, allDuties, driver);
        logListAdapterNew.setObserver(this);
        recyclerView.setAdapter(logListAdapterNew);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }


    private void initUI() {
        try {
            tvMiles = (TextView) viewFragment.findViewById(R.id.tvMiles);
            tvHours = (TextView) viewFragment.findViewById(R.id.tvHours);
            tvDistanceUnit = (TextView) viewFragment.findViewById(R.id.tvDistanceUnit);
            rlChart = (RelativeLayout) viewFragment.findViewById(R.id.chart_layout);
            mFabNewLog = (FloatingActionButton) viewFragment.findViewById(R.id.newLog);
            mBtnMenu = (FloatingActionMenu) viewFragment.findViewById(R.id.btn_menu);

            RelativeLayout relativeLayoutCell = (RelativeLayout) viewFragment.findViewById(R.id.fragment_new_logbook_relative_layout);

            // Applies the system bar insets as left, bottom and right margins; the top inset is
            // not applied. Returning CONSUMED stops the insets reaching child views.
            ViewCompat.setOnApplyWindowInsetsListener(relativeLayoutCell, (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                mlp.leftMargin = insets.left;
                mlp.bottomMargin = insets.bottom;
                mlp.rightMargin = insets.right;
                v.setLayoutParams(mlp);
                return WindowInsetsCompat.CONSUMED;
            });

            // Same inset handling for the floating menu, so it stays clear of the navigation bar.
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
            viewEditLog = (View) viewFragment.findViewById(R.id.viewEditLog);
            viewEditLog.setVisibility(View.GONE);
            viewEditActions = (View) viewFragment.findViewById(R.id.viewEditActions);
            viewEditActions.setVisibility(View.GONE);
            llParentParentR3 = (LinearLayout) viewFragment.findViewById(R.id.llParentParentR3);
            tvTotalOff = (TextView) viewFragment.findViewById(R.id.tvTotalOff);
            tvTotalSB = (TextView) viewFragment.findViewById(R.id.tvTotalSB);
            tvTotalD = (TextView) viewFragment.findViewById(R.id.tvTotalD);
            tvTotalON = (TextView) viewFragment.findViewById(R.id.tvTotalON);
            recyclerView = (RecyclerView) viewFragment.findViewById(R.id.recycler_view);


            logbookView = new LogbookView(activity);
            rlChart.addView(logbookView);
            rlChart.setOnTouchListener(this);

            brushColorRed = new Paint();
            brushColorRed.setColor(Color.RED);
            brushColorRed.setStrokeWidth(5f);
            // getWidth and getHeight return 0 until the layout has been measured, and every value
            // derived here is then 0 too.
            withCanvas = rlChart.getWidth();
            highCanvas = rlChart.getHeight();
            // The chart height is split into four rows and the width into 23 columns. For example,
            // 400 px high gives 100 px rows, and 920 px wide gives 40 px columns.
            withRow = highCanvas / 4;
            withColumn = withCanvas / 23f;
            upAction = false;
            loadData = false;
            ResetActions();
            LoadImageForExemption();
            rectangleExemption = new Rect();
            llExemptionReason = (LinearLayout) viewFragment.findViewById(R.id.llReasonExemption);
            tvExemptionReason = (TextView) viewFragment.findViewById(R.id.tvReasonExemption);


            mFabNewLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBtnMenu.close(true);
                    Intent intent = new Intent(getActivity(), EditLogActivity.class);
                    // Passes the fragment's own startTimestamp and endTimestamp fields to
                    // EditLogActivity. The result arrives under request code 33.
                    intent.putExtra("startTimeStamp", startTimestamp);
                    intent.putExtra("endTimeStamp", endTimestamp);
                    startActivityForResult(intent, 33);
                }
            });

            mFabEditLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBtnMenu.close(true);
                    mBtnMenu.setVisibility(View.GONE);
                    // Editing hides the menu and turns off pager swiping, so drags on the chart
                    // are not taken as page swipes.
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

    /**
     * True while a draw or move is in progress. upAction is not considered.
     */
    private boolean isActiveActions() {
        if (drawAction)
            return true;
        if (moveAction)
            return true;

        return false;
    }

    /**
     * Returns the filtered point closest to the touch at x, y. Returns null when the list is null
     * or empty.
     */
    private PointLogbook nearPointLogbook(int x, int y) {
        PointLogbook pointLogbook = null;
        try {
            if (pointListFilter == null || pointListFilter.size() <= 0)
                return null;


            // Pixel coordinates are loaded into Location objects only so that distanceTo can
            // compare them. Only the ordering of the results is used, never their values.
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
                // The comparison is strict, so when two points are equally close the earlier one
                // in the list is kept.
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
}

package apollo.hos.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;
import apollo.hos.SelectTractorActivity;
import apollo.hos.SelectTrailerActivity;

import bussinessLogic.AssetBL;
import bussinessLogic.EventBL;
import com.github.clans.fab.FloatingActionMenu;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IDelegateLogEditOnClick;
import interfaces.IDelegateLogListOnclick;
import interfaces.IUpdateLocationSelected;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.PointLogbook;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.geolocation.GeoLocation;

import services.ApolloLogger;
import utils.Utils;

public class LogBookNewFragment extends Fragment implements
        View.OnTouchListener,
        View.OnClickListener,
        IDelegateLogEditOnClick,
        IUpdateLocationSelected,
        IDelegateDatePicker,
        IDelegateAdjusterTaskControl,
        IDelegateLogListOnclick {
    LogbookTabActivity activity;
    private final String TAG = LogBookNewFragment.class.getSimpleName();
    private TextView tvStartDate;
    private EditText etLocation;
    private View viewEditActions;
    private SimpleDateFormat dateFormatter;
    private Calendar startCalendar;
    private long startTimestamp, endTimestamp;
    private boolean removeAction;
    private boolean moveAction;
    private boolean assignAction;
    private boolean remarkAction;
    List<PointLogbook> pointList;
    List<PointLogbook> pointListFilter;
    private Driver driver;
    private List<Event> duties;
    private List<Event> exemptionEvents;
    private ImageView ivEditPoint;
    private RelativeLayout rlChart;
    private FloatingActionMenu mBtnMenu;
    private Event eventTouched;
    private Event beforeTouched;
    private VehicleProfile vehicleProfile;
    private Asset tractorSelected;
    private List<Asset> trailersSelected;
    private View viewEditLog;
    float withCanvas;
    private int hosCoDriverId;
    private boolean isEventEdit;
    TimeZone timeZone;

    public void CloseViewEditActions() {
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

    /**
     * Rebuilds pointListFilter and duties from pointList as a step chart: for each status change
     * it adds a corner at the old status height and a point at the new one, then closes the last
     * status with an end point. Everything is caught and logged, so on an exception the lists may
     * be left half built.
     */
    public void CreateFilterList() {
        try {
            // With an empty pointList the old filtered points, duties and exemption events are
            // kept as they are.
            if (pointList.size() > 0) {
                pointListFilter.clear();
                duties.clear();
                exemptionEvents.clear();
            }
            long utc = System.currentTimeMillis() / 1000;
            float xEndPoint = withCanvas;
            // If the day has not ended yet, the last status stops at the x for "now" rather than
            // at the right edge of the canvas. Timestamps are in seconds, the same unit as utc.
            if (endTimestamp > utc) {
                xEndPoint = EventBL.GetXFromTimestamp(utc, startTimestamp, xEndPoint);
            }
            for (int i = 0; i < pointList.size(); i++) {
                PointLogbook pointLogbook1 = pointList.get(i);
                Event event = CreateEventFromPointLogbook(pointLogbook1);
                // Moves the point onto the centre line of its status row, so every segment is
                // drawn level.
                pointLogbook1.setCoordinates(new Coordinates(pointLogbook1.getCoordinates().x, pointLogbook1.getMiddleY()));
                // Only the first point is added directly. Later points appear only as
                // forwardPoint2 of the step before them.
                if (pointListFilter.size() == 0) {
                    pointListFilter.add(pointLogbook1);
                    duties.add(event);
                }
                PointLogbook nextPoint = getNextChangeEvent(pointLogbook1, i);
                if (nextPoint != null) {
                    // Resumes the loop just after the change point, because forwardPoint2 already
                    // stands for it. indexOf finds the first equal element, so the change point
                    // must be in pointList.
                    i = pointList.indexOf(nextPoint);
                    // Corner point: it has the next change's x but the current status's y and
                    // data, so it closes the horizontal segment. It is a middle point, so it never
                    // gets an edit icon.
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
                    // Point at the new status's height with the same x, which forms the vertical
                    // step. It is not flagged as a middle point, so the edit actions treat it as a
                    // real, editable event. Only its event is added to duties.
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
                    // No further change was found, so the current status runs to xEndPoint. That
                    // is either the canvas edge or "now".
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
                    // The end point is always the last entry, so nothing after it is examined.
                    break;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateFilterList: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Converts a canvas x into epoch seconds, assuming withCanvas pixels span 24 hours. For
     * example, with withCanvas = 960 and x = 240, 24*240/960 = 6 h, so the result is
     * startTimestamp + 21600. Any x at or beyond the width gives the endTimestamp field. If
     * withCanvas is 0, any x >= 0 also takes that path.
     */
    public long GetTimestampFromX(float x, long startTimestamp, long endTimestamp, String driverTimeZone) {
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
        // The dialog is closed even when nothing was selected. A null location leaves the field
        // unchanged.
        CloseGeolocationDialog();
        if (geolocation != null) {
            if(etLocation !=null) {
                etLocation.setError(null);
                etLocation.setText(geolocation.GetDescription());
            }
        }
    }

    public void ShowEditFloatingView(PointLogbook pointLogbook) {
        // The floating view is placed at the point's pixel position, with the fraction truncated.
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

    /**
     * Opens the action panel and wires its buttons. The listeners are set again on every call,
     * each one replacing the previous one.
     */
    public void ShowViewEditActions() {
        viewEditActions.setVisibility(View.VISIBLE);
        // Paging is turned off so that swipes on the chart do not change tabs while editing.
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
        llAssignLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action first removes the icons and flags of the previous action, so only
                // one mode is active at a time.
                RemoveView();
                ResetActions();
                assignAction = true;
                // The Event is built only so that EventBL can classify the point as automatic
                // driving.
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
                    // Assign icons appear only on real points that are automatic driving, carry a
                    // co-driver id above 0, are not before exemption mode, and only outside the
                    // all-Fleetilla configuration.
                    if (!pointLogbook.isMiddlePoint()) {
                        if (!isAllFleetillaAccount && !isPointAntecesorExemptionMode) {
                            if (isEventAutomatic) {
                                if (pointLogbook.getHosCoDriverId() > 0) {
                                    Coordinates coordinates = pointLogbook.getCoordinates();
                                    ivEditPoint = new ImageView(activity);
                                    ivEditPoint.setBackgroundResource(R.drawable.circle_style);
                                    ivEditPoint.setImageResource(R.drawable.baseline_people_alt_white);
                                    ivEditPoint.setOnClickListener(LogBookNewFragment.this);
                                    // The icon sits 12 px left of and above the point.
                                    ivEditPoint.setX(coordinates.x - 12);
                                    ivEditPoint.setY(coordinates.y - 12);
                                    // The point id is stored on the icon and ties it back to its
                                    // PointLogbook.
                                    ivEditPoint.setContentDescription(pointLogbook.getIdPoint());
                                    // ivEditPoint keeps only the last icon made. All of them stay
                                    // in rlChart until RemoveView.
                                    rlChart.addView(ivEditPoint);
                                }
                            }
                        }
                    }
                }

                CloseViewEditActions();
            }
        });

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
                        // Remove is offered for manual events outside exemption mode and the
                        // all-Fleetilla configuration. A flavor with all permissions skips every
                        // check.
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
                            // Move icons use a touch listener instead of a click listener, so the
                            // point can be dragged.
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

        llRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveView();
                ResetActions();
                remarkAction = true;

                // Remarks are allowed on every real point, with no permission checks.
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

    /**
     * Request code 201 tells the tractor result apart from the trailer result (202). The current
     * tractor is passed so the picker can start from it.
     */
    public void StartSelectTractorActivity() {
        Intent i = new Intent(activity, SelectTractorActivity.class);
        i.setAction("action_select_tractor");
        Bundle extras = new Bundle();
        extras.putSerializable("tractor_selected", tractorSelected);
        i.putExtras(extras);
        Utils.hideKeyboard(activity);
        startActivityForResult(i, 201);
    }

    /**
     * Builds the preselected trailers fresh on each call, with at most three. Lookups that return
     * null are skipped.
     */
    public void StartSelectTrailerActivity() {
        trailersSelected = new ArrayList<>();
        Asset trailer;

        if (eventTouched != null) {
            // When editing an existing event, its trailer numbers are searched by number alone,
            // with home base 0.
            if (eventTouched.getTrailerNumber() != null && !eventTouched.getTrailerNumber().isEmpty()) {
                trailer = AssetBL.GetAssetsByFields(0, eventTouched.getTrailerNumber(), null, null, null);
                if (trailer != null) {
                    trailersSelected.add(trailer);
                }
            }
            if (eventTouched.getTrailer2Number() != null && !eventTouched.getTrailer2Number().isEmpty()) {
                // The second trailer field may hold two numbers joined by "&". Only the first two
                // parts are used.
                String[] trailers = eventTouched.getTrailer2Number().split("&");
                if (trailers.length > 0) {
                    trailer = AssetBL.GetAssetsByFields(0, trailers[0], null, null, null);
                    if (trailer != null) {
                        trailersSelected.add(trailer);
                    }
                    if (trailers.length > 1) {
                        trailer = AssetBL.GetAssetsByFields(0, trailers[1], null, null, null);
                        if (trailer != null) {
                            trailersSelected.add(trailer);
                        }
                    }
                }
            }
        } else {
            // For a new event the trailers come from the three vehicle profile slots, scoped to
            // the profile's home base.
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
        // The list is an ArrayList, so the cast to Serializable holds.
        extras.putSerializable("trailer_selected", (Serializable) trailersSelected);
        i.putExtras(extras);
        Utils.hideKeyboard(activity);
        startActivityForResult(i, 202);
    }

    @Override
    public void eventDatePicked(DatePicker view, int year, int monthOfYear, int dayOfMonth, String eventType) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(timeZone);
        calendar.set(year, monthOfYear, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));
        long pickedTimestamp = calendar.getTimeInMillis() / 1000;
        // An edited event whose new time fails validation returns here, before startCalendar and
        // the label change, so the old date stays.
        if (isEventEdit) {
            if (!validateEvent(pickedTimestamp)) {
                return;
            }
        }
        startCalendar.set(year, monthOfYear, dayOfMonth);
        tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
        updateTimeElapsed();
        // The previous event is looked up again for the new start time, in seconds.
        beforeTouched = EventBL.GetBefore(driver.getHosDriverId(), startCalendar.getTimeInMillis() / 1000);
        // The odometer is refreshed only for a new event. An edited event keeps its own reading.
        if (eventTouched == null) {
            updateOdometer();
        }
        updateAsset();
    }
}

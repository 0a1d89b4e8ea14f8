package apollo.hos.fragments;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IDelegateLogEditOnClick;
import interfaces.IDelegateLogListOnclick;
import interfaces.IUpdateLocationSelected;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.PointLogbook;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.requests.AdjusterTaskParams;

import services.ApolloLogger;

import tasks.AdjusterTaskController;
import utils.MySingleton;
import utils.Utils;

/**
 * Draws and edits one day of the logbook chart, between startTimestamp and endTimestamp. It
 * handles touch and click on the chart, and the delegates used by its dialogs and tasks.
 */
public class LogBookNewFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, IDelegateLogEditOnClick, IUpdateLocationSelected,
        IDelegateDatePicker, IDelegateAdjusterTaskControl, IDelegateLogListOnclick {
    /**
     * Canvas and row widths passed to every point built from an event. withRow / 2 is the y used
     * for fill-in OFF points.
     */
    float withCanvas, withRow;
    private final String TAG = LogBookNewFragment.class.getSimpleName();
    private long startTimestamp, endTimestamp;
    private Driver driver, coDriver;
    private int hosCoDriverId;
    /**
     * Snapshots of the touched point and its neighbours, taken before a move so
     * RestoreOldValuesOfPoint can put them back.
     */
    private PointLogbook oldBeforePointLogbook;
    private PointLogbook oldPointLogbook;
    private PointLogbook oldNextPointLogbook;
    private boolean assignAction;
    private boolean drawAction;
    private boolean moveAction;
    private boolean remarkAction;
    private boolean removeAction;
    private RelativeLayout rlChart;
    /**
     * Index into pointListFilter of the point being edited.
     */
    private int indexTouched;
    LinearLayout llExemptionReason;
    TextView tvExemptionReason;
    /**
     * Last event before startTimestamp, or null. It decides the status drawn from the left edge up
     * to the first point.
     */
    private Event beforeOfStarDay;
    private List<Event> duties;
    private Event eventTouched;
    private List<Asset> trailersSelected;
    private List<Event> exemptionEvents;
    LogbookTabActivity activity;
    private boolean exemptionEnable;
    List<PointLogbook> pointListFilter;
    List<PointLogbook> pointListExemption;
    Bitmap exemptionVertical, exemptionHorizontal;
    private EditText etTextAreaReason;

    private void FillExemptionList() {
        try {
            StringBuilder exemptionsReason = new StringBuilder();
            exemptionEvents = EventBL.GetExemptionsEventsByTimestamps(driver.getHosDriverId(), startTimestamp, endTimestamp);
            // Exemptions that began before the day are fetched too. If the latest of them is still
            // an EXEMPTION, with no later clear, it is put first so the exemption shows as already
            // running when the day opens.
            List<Event> exemptionEventsPrev = EventBL.GetExemptionsEventsByTimestamps(driver.getHosDriverId(), 0, startTimestamp - 1);
            if (exemptionEventsPrev != null && !exemptionEventsPrev.isEmpty()) {
                Event evePrev = exemptionEventsPrev.get(exemptionEventsPrev.size() - 1);
                if (evePrev.getEventCode() == EventCode.EXEMPTION.getCode())   {
                    exemptionEvents.add(0, evePrev);
                }
            }

            // pointListExemption always holds start/end pairs, so it is rebuilt from empty on
            // every call.
            pointListExemption.clear();
            long endTimestampFixed = endTimestamp;
            long tsStartExemption = -1;
            for (Event event : exemptionEvents) {
                if (event.getEventCode() == EventCode.EXEMPTION.getCode()) {
                    if (tsStartExemption == -1)
                        tsStartExemption = Math.max(event.getTimestamp(), startTimestamp);
                    if (event.getRemark() != null && !event.getRemark().isEmpty()) {
                        if (exemptionsReason.length() == 0) {
                            // Remarks from both kinds of events are joined in order, e.g. "A" then
                            // "B" gives "A, B".
                            exemptionsReason = new StringBuilder(event.getRemark());
                        } else {
                            exemptionsReason.append(", ").append(event.getRemark());
                        }
                    }
                } else if (event.getEventCode() == EventCode.EXEMPTION_CLEAR.getCode()) {
                    // A clear with no open exemption draws nothing, but its remark is still
                    // collected below.
                    if (tsStartExemption != -1) {
                        // Each closed exemption becomes a pair of points. The first is a clone
                        // stamped with the open start and given the EXEMPTION code. The second
                        // keeps the clear's own timestamp.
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

            // An exemption still open after the last event is drawn to the end of the day.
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

            // True whenever any exemption event was found, including the one carried over from
            // before the day or a lone clear.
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

    private void FillFakePoint() {
        try {
            if (pointListFilter.size() > 0) {
                PointLogbook pl = pointListFilter.get(0);
                //The first point of the Day
                if (beforeOfStarDay == null) {
                    // Only a first point that starts after the left edge (x > 0) needs a fill-in.
                    // A point already at x = 0 is left as is.
                    if (pl.getEventCode() != 1 && pl.getCoordinates().x > 0) {
                        // With no event before the day, the gap is filled as OFF (code 1): one
                        // point at x = 0 and a middle point at the first real point's x. Both sit
                        // at withRow / 2.
                        Coordinates coordinates = new Coordinates(0, withRow / 2f);
                        PointLogbook pointLogbook = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                        pointLogbook.setCoordinates(coordinates);
                        pointLogbook.setMotionAction(0);
                        pointLogbook.setEventType(EventType.DUTY_STATUS.getCode());
                        pointLogbook.setEventCode(1);
                        pointLogbook.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                        pointLogbook.setEventStatus(EventStatus.ACTIVE.ordinal());
                        pointLogbook.setEventName("OFF");
                        pointLogbook.setMiddleY(withRow / 2f);
                        pointLogbook.setTimestamp(startTimestamp);

                        coordinates = new Coordinates(pl.getCoordinates().x, withRow / 2f);
                        PointLogbook pointLogbook2 = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                        pointLogbook2.setCoordinates(coordinates);
                        pointLogbook2.setMotionAction(0);
                        pointLogbook2.setEventType(EventType.DUTY_STATUS.getCode());
                        pointLogbook2.setEventCode(1);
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
                        // The first point already has the status the fill-in would add, so it is
                        // stretched back to the start of the day instead of adding points.
                        pointListFilter.get(0).setTimestamp(startTimestamp);
                        pointListFilter.get(0).setCoordinates(coordinates);
                    }
                } else {
                    // With an event before the day, the gap takes that event's status, type,
                    // remark, location and duration, drawn at that status's y.
                    if (pl.getEventCode() != beforeOfStarDay.getEventCode() && pl.getCoordinates().x > 0) {
                        PointLogbook pointLogbook = EventBL.CreatePointLogbookFromEvent(beforeOfStarDay, driver, activity, startTimestamp, endTimestamp, withCanvas, withRow);
                        pointLogbook.setTimestamp(startTimestamp);
                        Coordinates coordinates = new Coordinates(pl.getCoordinates().x, pointLogbook.getCoordinates().y);
                        PointLogbook pointLogbook2 = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                        pointLogbook2.setCoordinates(coordinates);
                        pointLogbook2.setMotionAction(0);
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

    private void GenerateFinalsEvents() {
        try {
            // Every stored event in the day is removed before the edited duties are added back, so
            // the day ends up holding exactly the list in duties.
            List<Event> eventsEfected = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startTimestamp, endTimestamp);
            //Clear the events efected for the manual Edit
            for (Event eventDelete : eventsEfected) {
                EventBL.RemoveEvent(eventDelete);
            }
            //Add new modifications
            //DUTY STATUS
            for (Event event : duties) {
                // Each duty is rebuilt against the status before the day, then confirmed.
                EventBL.buildNewEventForDraw(event, beforeOfStarDay, Utils.getGeoLocation(), "");
                EventBL.ConfirmAddEvent(event);
            }
            // Runs after the events are saved, over the cycle's days. The result comes back to
            // this fragment through IDelegateAdjusterTaskControl.
            AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
            adjusterTaskController.setListener(this);
            adjusterTaskController.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GenerateFinalsEvents: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    private Event GetEventByIdPoint(String idPointRef) {
        try {
            for (int i = 0; i < duties.size(); i++) {
                Event event = duties.get(i);
                // Events without additional data are skipped. Returns the first match, or null
                // when none matches or the lookup throws.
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

    private PointLogbook GetLogbookPointById(String idPoint) {
        try {
            // Returns the first point with this id, or null.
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
     * Replaces the selection on each call. Null arguments are skipped, so the list holds zero to
     * three lookups in t1, t2, t3 order.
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

    private void LoadImageForExemption() {
        try {
            ELD eld = MySingleton.getInstance().getEld();
            // Falls back to English when there is no ELD. A language other than en, es, fr or pl
            // matches no case and leaves both bitmaps as they were.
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
        try {
            // Child 0 is kept and only later children are removed. This runs only in move, remark,
            // assign or remove mode, not in draw mode.
            if (rlChart.getChildCount() > 1 && (moveAction || remarkAction || assignAction || removeAction)) {
                // Children are collected first because removing while looping would shift the
                // indices and skip views.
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
        try {
            if (rlChart.getChildCount() > 1 && (moveAction || remarkAction || assignAction || removeAction)) {
                List<View> lstV = new ArrayList<>();
                for (int i = 1; i < rlChart.getChildCount(); i++) {
                    // Only children whose content description equals the given text are removed.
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
        try {
            if (rlChart.getChildCount() > 1 && (moveAction || remarkAction || assignAction || removeAction)) {
                List<View> lstV = new ArrayList<>();
                // These views are hidden rather than removed, so their order in rlChart is
                // unchanged. Children without a description stay visible.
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
     * Clears every edit mode. The view-removal methods do nothing until a mode is set again.
     */
    private void ResetActions() {
        drawAction = false;
        moveAction = false;
        remarkAction = false;
        removeAction = false;
        assignAction = false;
    }

    private void RestoreOldValuesOfPoint(View v) {
        try {
            // Only a move can be undone. The touched point and its two neighbours go back to the
            // snapshots taken before the drag.
            if (moveAction) {
                if (oldPointLogbook != null) {
                    pointListFilter.set(indexTouched, oldPointLogbook);
                    // The view's top-left is placed 12 up and left of the point, e.g. a point at
                    // (100, 40) puts the view at (88, 28).
                    v.setX(oldPointLogbook.getCoordinates().x - 12);
                    v.setY(oldPointLogbook.getCoordinates().y - 12);
                }
                // A neighbour is restored only when its index is inside the list, so the first and
                // last points have just one neighbour.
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

    private void ShowAssignLogs() {
        try {
            // Does nothing when no event is touched.
            if (eventTouched != null) {
                Context context = activity;
                final Driver coDriver = DriverBL.GetCoDriver(eventTouched);
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = li.inflate(R.layout.custom_remark, null, false);

                // This local view shadows the field of the same name. The dialog's buttons read
                // this one.
                final EditText etTextAreaReason = (EditText) view.findViewById(R.id.etReasonTextArea);
                if (MySingleton.getInstance().isNightModeEnabled()) {
                    etTextAreaReason.setBackgroundColor(Color.TRANSPARENT);
                }
                etTextAreaReason.setText(eventTouched.getRemark());
                etTextAreaReason.setSelection(etTextAreaReason.getText().length());

                String strTitle;
                // With no co-driver first name, a generic title without names is used.
                if (coDriver.getFirstName() == null || coDriver.getFirstName().length() <= 0) {
                    strTitle = String.format(context.getString(R.string.title_assing_log_2));
                } else {
                    strTitle = String.format(context.getString(R.string.title_assing_log), coDriver.getLastName(), coDriver.getFirstName());
                }

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                builder.setTitle(strTitle);
                builder.setMessage(context.getString(R.string.text_assign_log_content));
                // Not cancelable, so only OK or Cancel closes the dialog.
                builder.setCancelable(false);
                builder.setView(view);

                builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strR = etTextAreaReason.getText().toString().trim();
                        // The remark must be 4 to 60 characters after trimming. For example, "abc"
                        // is rejected, while "Team swap" is assigned.
                        if (strR.length() < 4 || strR.length() > 60) {
                            etTextAreaReason.setError(context.getString(R.string.remark_validation));
                        } else {
                            EventBL.AssignEventToCoDriver(indexTouched, eventTouched, driver, coDriver, strR);
                        }
                    }
                });
                builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowAssignLogs: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}

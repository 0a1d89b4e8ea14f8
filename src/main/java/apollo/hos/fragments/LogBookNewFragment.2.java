package apollo.hos.fragments;
import android.view.MotionEvent;
import android.view.View;
import androidx.fragment.app.Fragment;
import apollo.hos.LogbookTabActivity;
import bussinessLogic.EventBL;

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
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;

import services.ApolloLogger;
import utils.Utils;

public class LogBookNewFragment extends Fragment implements View.OnTouchListener,  View.OnClickListener, IDelegateLogEditOnClick, IUpdateLocationSelected, IDelegateDatePicker, IDelegateAdjusterTaskControl, IDelegateLogListOnclick {
    private final String TAG = LogBookNewFragment.class.getSimpleName();
    /**
     * Day bounds in seconds, compared with System.currentTimeMillis() / 1000.
     */
    private long endTimestamp;
    private long startTimestamp;
    List<PointLogbook> pointList;
    List<PointLogbook> pointListFilter;
    private List<Event> duties;
    private PointLogbook pointLogbookTouched;
    private PointLogbook beforeOfBeforePointLogbook;
    private PointLogbook nextOfNextPointLogbook;
    private Event afterEndOfDay;
    private Event beforeOfStarDay;
    private Event eventTouched;

    private boolean isEventEdit;
    private Event nextTouched;
    private Event beforeTouched;

    private Driver driver;
    private int hosCoDriverId;

    private boolean existAutomaticDriving;

    LogbookTabActivity activity;

    float withCanvas;
    float withRow;

    /**
     * Builds the drawing points for the day from duties, appending to pointList and
     * pointListFilter without clearing them. beforeEndOfDay is the last event before the day and
     * sets the status shown from the day start; when it is null the day starts OFF.
     */
    private void CreatePointListFromEvent(Event beforeEndOfDay)
    {
        // Any exception is swallowed without logging, leaving both lists with whatever points were
        // added before it.
        try {
            long startTimestampTemp = startTimestamp;//Get the starting timestamp for filtering
            long endTimestampTemp = endTimestamp;//get the end timestamp
            // Timestamps are in seconds, since now comes from milliseconds divided by 1000. For a
            // past day, today is clamped to the end of the day, so the trailing segment stops at
            // endTimestamp. For example, endTimestamp 86,399 with now at 90,000 gives today =
            // 86,399.
            long today = System.currentTimeMillis() / 1000;

            if(endTimestampTemp < today)
                today = endTimestampTemp;

            if(duties != null && duties.size() > 0) {
                Event eventBefore = beforeEndOfDay;

                for(int i = 0; i < duties.size(); i++)
                {
                    Event event = duties.get(i);

                    // The flag is sticky: once any event sets it, later events cannot clear it.
                    if(!existAutomaticDriving)
                        existAutomaticDriving = EventBL.isEventDrivingAutomatic(event);

                    // Code 0 events draw nothing, but they are still checked for automatic driving
                    // above. This skip also bypasses eventBefore = event, so the next event is
                    // compared with the last event that was not skipped.
                    if(event.getEventCode() == 0)
                        continue;

                    PointLogbook point = EventBL.CreatePointLogbookFromEvent(event, driver, activity, startTimestampTemp, endTimestampTemp, withCanvas, withRow);

                    if (i == 0) {//If it's the initial event
                            if (eventBefore == null) {//If there is no previous event, then create an OFF segment up to the first event
                                //Create an initial endpoint
                                Coordinates coordinateOff = new Coordinates(0, withRow / 2);
                                // Code 1 is drawn as OFF on the row centred at withRow / 2; for
                                // example, withRow 40 gives y 20.
                                PointLogbook pointOff = new PointLogbook(activity, driver.getHosDriverId(), event.getHosCoDriverId());
                                pointOff.setCoordinates(coordinateOff);
                                pointOff.setMotionAction(MotionEvent.ACTION_DOWN);
                                pointOff.setEventType(EventType.DUTY_STATUS.getCode());
                                pointOff.setEventCode(1);
                                pointOff.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                                pointOff.setEventStatus(EventStatus.ACTIVE.ordinal());
                                pointOff.setEventName("OFF");
                                pointOff.setMiddleY(withRow / 2);
                                pointOff.setTimestamp(startTimestampTemp);
                                // Header id -1 marks a point with no stored event, which
                                // FillEventTouched relies on to skip the lookup.
                                pointOff.setHosHeaderId(-1);
                                pointOff.setIsMiddlePoint(true);

                                // The OFF segment ends where the first event starts, so the line
                                // is continuous from x = 0.
                                float x = EventBL.GetXFromTimestamp(event.getTimestamp(), startTimestampTemp, withCanvas);

                                //Create the end point of the initial OFF segment at the first event's time
                                Coordinates coordinateOff2 = new Coordinates(x, (withRow / 2));
                                PointLogbook pointOff2 = new PointLogbook(activity, driver.getHosDriverId(), event.getHosCoDriverId());
                                pointOff2.setCoordinates(coordinateOff2);
                                pointOff2.setMotionAction(MotionEvent.ACTION_DOWN);
                                pointOff2.setEventType(EventType.DUTY_STATUS.getCode());
                                pointOff2.setEventCode(1);
                                pointOff2.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                                pointOff2.setEventStatus(EventStatus.ACTIVE.ordinal());
                                pointOff2.setEventName("OFF");
                                pointOff2.setMiddleY(withRow / 2);
                                pointOff2.setTimestamp(event.getTimestamp());
                                pointOff2.setIsMiddlePoint(true);

                                // Both lists always receive the same points in the same order.
                                pointList.add(pointOff);
                                pointList.add(pointOff2);
                                pointList.add(point);

                                pointListFilter.add(pointOff);
                                pointListFilter.add(pointOff2);
                                pointListFilter.add(point);
                            } else {
                                // A first event earlier than startTimestamp matches none of these
                                // branches and adds no point here.
                                if (((event.getEventType() != eventBefore.getEventType()) ||
                                        (event.getEventCode() != eventBefore.getEventCode()))
                                        && event.getTimestamp() >= startTimestampTemp) {

                                    // The previous day's status is drawn from the day start up to
                                    // this event. Then a point at the event's x on the old row
                                    // makes the vertical step to the new row.
                                    PointLogbook pointStart = EventBL.CreatePointLogbookFromEvent(eventBefore, driver, activity, startTimestampTemp, endTimestampTemp, withCanvas, withRow);

                                    pointStart.setTimestamp(startTimestampTemp);

                                    float x = EventBL.GetXFromTimestamp(event.getTimestamp(), startTimestampTemp, withCanvas);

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

                        // This also runs for a single-event day. Unlike the later last-event
                        // branch, the endpoint at today is added without checking that it lies
                        // right of the event.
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
                        if (((event.getEventType() != eventBefore.getEventType()) ||
                                (event.getEventCode() != eventBefore.getEventCode()))
                                && event.getTimestamp() >= startTimestampTemp){

                            // With nothing drawn yet there is no row to step from, so no
                            // transition point is added.
                            if(pointListFilter.size() > 0) {
                                PointLogbook pointStart = pointListFilter.get(pointListFilter.size() - 1);//Take the last added point to copy its status into the transition point

                                // Same x as the event but the previous point's y, so the line
                                // steps vertically at the event time.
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

                        float x = EventBL.GetXFromTimestamp(today, startTimestampTemp, withCanvas);

                        // The closing point is added only when today lies to the right of the
                        // event. Otherwise the event point ends the line, and no zero-length or
                        // backward segment is drawn. The event point must be added before its
                        // endpoint.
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

                        if (((event.getEventType() != eventBefore.getEventType()) ||
                                (event.getEventCode() != eventBefore.getEventCode()))
                                && event.getTimestamp() >= startTimestampTemp){

                            if(pointListFilter.size() > 0) {
                                PointLogbook pointStart = pointListFilter.get(pointListFilter.size() - 1);//Take the last added point to copy its status into the transition point
                                PointLogbook pointLogbook = new PointLogbook(activity, driver.getHosDriverId(), event.getHosCoDriverId());
                                // Same vertical step as for the last event: the event's x on the
                                // previous point's row. Only this transition also copies the
                                // driver id from the previous point.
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
                                pointLogbook.setHosDriverId(pointStart.getHosDriverId());

                                pointList.add(pointLogbook);
                                pointListFilter.add(pointLogbook);
                            }
                        }

                        pointList.add(point);
                        pointListFilter.add(point);
                    }
                    eventBefore = event;
                }
            } else {
                // With no events in the day, a single status is drawn up to today. It is OFF when
                // there is no earlier event, otherwise the status carried over from
                // beforeEndOfDay.
                if(beforeEndOfDay == null) {
                    Coordinates coordinateOff = new Coordinates(0, withRow / 2);
                    PointLogbook pointOff = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                    pointOff.setCoordinates(coordinateOff);
                    pointOff.setMotionAction(MotionEvent.ACTION_DOWN);
                    pointOff.setEventType(EventType.DUTY_STATUS.getCode());
                    pointOff.setEventCode(1);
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
                    offPoint2.setEventCode(1);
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
                    // The carried-over event still counts towards automatic driving even though
                    // the day has no events of its own.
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
     * Resolves the touched event and its neighbours from pointLogbookTouched,
     * beforeOfBeforePointLogbook and nextOfNextPointLogbook. Points with header id -1 have no
     * stored event, so neighbours are synthesised for them instead of looked up.
     */
    private void FillEventTouched() {
        try{
            // Cleared first so that a touched point with no stored event, or a failure before the
            // lookup, leaves it null.
            eventTouched = null;

            //Search Touched Event with headerId from touched point Logbook
            if(pointLogbookTouched.getHosHeaderId() != -1) {
                // isEventEdit is only ever set to true here, never back to false.
                isEventEdit = true;
                eventTouched = EventBL.GetEventByHeaderId(pointLogbookTouched.getHosHeaderId());
            }

            //Search Before Event with headerId from before Of Before point Logbook
            if(beforeOfBeforePointLogbook != null && beforeOfBeforePointLogbook.getHosHeaderId() != -1)
                beforeTouched = EventBL.GetEventByHeaderId(beforeOfBeforePointLogbook.getHosHeaderId());
            else if(beforeOfStarDay != null)
                beforeTouched = beforeOfStarDay;
            else {
                // Fallback order: the stored event, then beforeOfStarDay, then an event copied
                // from the point if it is not before the day start. Otherwise the fallback is OFF
                // (type 1, code 1) at startTimestamp.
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
                    beforeTouched.setEventType(1);
                    beforeTouched.setEventCode(1);
                }
            }

            //Search Next Event with headerId from next Of Next point Logbook
            if(nextOfNextPointLogbook != null && nextOfNextPointLogbook.getHosHeaderId() != -1)
                nextTouched = EventBL.GetEventByHeaderId(nextOfNextPointLogbook.getHosHeaderId());
            else if(afterEndOfDay != null)
                nextTouched = afterEndOfDay;
            else {
                // Mirrors the before case: a point not after endTimestamp is copied, otherwise OFF
                // at endTimestamp is used.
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
                    nextTouched.setEventType(1);
                    nextTouched.setEventCode(1);
                }
            }
        } catch (Exception ex){
            // When the failure comes from a null pointLogbookTouched, beforeTouched and
            // nextTouched keep the values from the previous call.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".FillEventTouched: ", ex.getMessage());

            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }
}

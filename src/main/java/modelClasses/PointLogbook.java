package modelClasses;

import android.content.Context;

import java.io.Serializable;
import java.util.UUID;

import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventType;

import utilsGraph.TimeFormatter;

/**
 * A point of the logbook graph: a duty status change drawn at (x = time, y = status row). The
 * graph has four rows of equal height, top to bottom OFF, SB, D and ON; a point rests on the
 * middle of its row (middleY). PU is drawn on the OFF row and YM on the ON row. A middle point is
 * one added to draw a line across midnight or a gap, not a stored event. idPoint ties a point to
 * the event it was built from (the event keeps it in its additional data).
 */
public class PointLogbook implements Serializable
{
    private static final int ROW_OFF = 0;
    private static final int ROW_SB = 1;
    private static final int ROW_D = 2;
    private static final int ROW_ON = 3;

    private String idPoint;
    private int hosDriverId;
    private int hosCoDriverId;
    private int hosHeaderId = 0;
    private Coordinates coordinates = new Coordinates();
    private float middleY = 0;
    private int motionAction = 0;
    private int eventType = 0;
    private int eventCode = 0;
    private int eventOrigin = 0;
    private int eventStatus = 0;
    private String eventName = "";
    private long timestamp = 0;
    private double durationTime = 0;
    private boolean isMiddlePoint = false;
    private String remark = "";
    private String location = "";

    public PointLogbook(Context context, int hosDriverId, int hosCoDriverId)
    {
        this.idPoint = UUID.randomUUID().toString();
        this.hosDriverId = hosDriverId;
        this.hosCoDriverId = hosCoDriverId;
    }

    // A copy of every value, the point id included.
    public PointLogbook clone(Context context)
    {
        PointLogbook copy = new PointLogbook(context, hosDriverId, hosCoDriverId);
        copy.idPoint = idPoint;
        copy.hosHeaderId = hosHeaderId;
        copy.coordinates = new Coordinates(coordinates.x, coordinates.y);
        copy.middleY = middleY;
        copy.motionAction = motionAction;
        copy.eventType = eventType;
        copy.eventCode = eventCode;
        copy.eventOrigin = eventOrigin;
        copy.eventStatus = eventStatus;
        copy.eventName = eventName;
        copy.timestamp = timestamp;
        copy.durationTime = durationTime;
        copy.isMiddlePoint = isMiddlePoint;
        copy.remark = remark;
        copy.location = location;
        return copy;
    }

    private static float rowMiddle(float withRow, int row)
    {
        return row * withRow + withRow / 2f;
    }

    private static int rowOfStatus(String status)
    {
        if (status == null)
            return ROW_OFF;
        switch (status)
        {
            case "SB":
                return ROW_SB;
            case "D":
                return ROW_D;
            case "ON":
            case "PS":
            case "ON-WT":
            case "YM":
                return ROW_ON;
            default:
                return ROW_OFF;
        }
    }

    // The middle of the row the y coordinate falls in (rows outside the graph snap to the nearest).
    public float getNewMiddleY(float withRow, float y)
    {
        int row = withRow > 0 ? (int) Math.floor(y / withRow) : ROW_OFF;
        row = Math.max(ROW_OFF, Math.min(ROW_ON, row));
        return rowMiddle(withRow, row);
    }

    // The middle of the row of a duty status short name (OFF, SB, D, ON, PS, ON-WT, PU, YM).
    public float getNewMiddleYFromEventStatus(float withRow, String eventStatus)
    {
        return rowMiddle(withRow, rowOfStatus(eventStatus));
    }

    /**
     * The middle of the row of an event: duty status codes 1-4 give OFF, SB, D and ON, PU (allowed
     * condition 1) the OFF row and YM (2) the ON row. Other event types are placed by the duty
     * status name of the event.
     */
    public float getNewMiddleYFromEventCode(float withRow, int eventCode, int eventType, int clientData1, Driver driver, Event event)
    {
        if (eventType == EventType.DUTY_STATUS.getCode() && eventCode >= 1 && eventCode <= 4)
            return rowMiddle(withRow, eventCode - 1);
        if (eventType == EventType.ALLOWED_CONDITIONS.getCode())
            return rowMiddle(withRow, eventCode == EventCode.YARD_MOVE.getCode() ? ROW_ON : ROW_OFF);
        return getNewMiddleYFromEventStatus(withRow, event != null ? event.getNewDriverStatus() : null);
    }

    /**
     * Takes the status of the row the point lies on. A PU point on the OFF row or a YM point on the
     * ON row stays an allowed condition; any other point becomes the duty status of its row.
     */
    public void setEventInformation(float withCanvas, float highCanvas, float withRow, float withColumn, int eventType)
    {
        float y = getNewMiddleY(withRow, coordinates.y);
        int row = withRow > 0 ? Math.round((y - withRow / 2f) / withRow) : ROW_OFF;
        middleY = y;

        if (eventType == EventType.ALLOWED_CONDITIONS.getCode()
                && ((eventCode == EventCode.PERSONAL_USE.getCode() && row == ROW_OFF) || (eventCode == EventCode.YARD_MOVE.getCode() && row == ROW_ON)))
            return;

        this.eventType = EventType.DUTY_STATUS.getCode();
        this.eventCode = row + 1;
        switch (row)
        {
            case ROW_SB:
                eventName = "SB";
                break;
            case ROW_D:
                eventName = "D";
                break;
            case ROW_ON:
                eventName = "ON";
                break;
            default:
                eventName = "OFF";
                break;
        }
    }

    // The time from startTimestamp to this point as hours and minutes, e.g. "02:30".
    public String getTimeDiff(TimeFormatter timeFormatter, long startTimestamp)
    {
        return timeFormatter.getFormattedValue((float) ((timestamp - startTimestamp) / 3600.0));
    }

    public Coordinates getCoordinates() { return coordinates; }

    public double getDurationTime() { return durationTime; }

    public int getEventCode() { return eventCode; }

    public String getEventName() { return eventName; }

    public int getEventOrigin() { return eventOrigin; }

    public int getEventStatus() { return eventStatus; }

    public int getEventType() { return eventType; }

    public int getHosCoDriverId() { return hosCoDriverId; }

    public int getHosDriverId() { return hosDriverId; }

    public int getHosHeaderId() { return hosHeaderId; }

    public String getIdPoint() { return idPoint; }

    public String getLocation() { return location; }

    public float getMiddleY() { return middleY; }

    public int getMotionAction() { return motionAction; }

    public String getRemark() { return remark; }

    public long getTimestamp() { return timestamp; }

    public boolean isMiddlePoint() { return isMiddlePoint; }

    public void setCoordinates(Coordinates coordinates) { this.coordinates = coordinates; }

    public void setDurationTime(double durationTime) { this.durationTime = durationTime; }

    public void setEventCode(int eventCode) { this.eventCode = eventCode; }

    public void setEventName(String eventName) { this.eventName = eventName; }

    public void setEventOrigin(int eventOrigin) { this.eventOrigin = eventOrigin; }

    public void setEventStatus(int eventStatus) { this.eventStatus = eventStatus; }

    public void setEventType(int eventType) { this.eventType = eventType; }

    public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }

    public void setHosHeaderId(int hosHeaderId) { this.hosHeaderId = hosHeaderId; }

    public void setIsMiddlePoint(boolean isMiddlePoint) { this.isMiddlePoint = isMiddlePoint; }

    public void setLocation(String location) { this.location = location; }

    public void setMiddleY(float middleY) { this.middleY = middleY; }

    public void setMotionAction(int motionAction) { this.motionAction = motionAction; }

    public void setRemark(String remark) { this.remark = remark; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}

/*
 * Holds the fields of one hand-over; Utils writes it as JSON with Gson to the settings and the
 * assignment nodes. Identity fields have getters only, so they keep the values the object was
 * built or read with; source, ack and message are the ones the answer steps change.
 */
package utils;

/**
 * One driving event hand-over between a driver and the co-driver, as written to the assignment
 * node and kept under the "DrivingEventAssignment" setting while the co-driver answers it.
 */
public class DrivingEventAssignment {
    private Integer driverId;
    private String driverName;
    private Integer coDriverId;
    private String coDriverName;
    private Long eventId;
    private Integer duplicateEventHeaderId;
    private Long eventTime;
    private Integer source;
    /**
     * Primitive, so it reads false until set; both answer steps in Utils set it to true.
     */
    private boolean ack;
    /**
     * The answer text; Utils stores an acknowledgement value here, e.g. accepted or
     * driver-rejected.
     */
    private String message;

    public Integer getDriverId() {
        return driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public Integer getCoDriverId() {
        return coDriverId;
    }

    public String getCoDriverName() {
        return coDriverName;
    }

    public Long getEventId() {
        return eventId;
    }

    public Integer getDuplicateEventHeaderId() {
        return duplicateEventHeaderId;
    }

    public Long getEventTime() {
        return eventTime;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public boolean getAck() {
        return ack;
    }

    public void setAck(boolean ack) {
        this.ack = ack;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // driverName and coDriverName are left out of this text.
        return "DrivingEventAssignment{driverId=" + driverId + ", coDriverId=" + coDriverId + ", eventId=" + eventId
                + ", duplicateEventHeaderId=" + duplicateEventHeaderId + ", eventTime=" + eventTime
                + ", source=" + source + ", ack=" + ack + ", message='" + message + "'}";
    }
}

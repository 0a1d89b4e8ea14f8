/*
 * Carries the extra values attached to one event as a serializable bean: accumulated on-duty
 * figures, flags, short-haul data, a transfer reference and an optional nested annotation. Every
 * member is a plain getter or setter, and no method derives or checks a value.
 */
package modelClasses.event;

import java.io.Serializable;

/**
 * The JSON held in event.additionalData (Gson maps the field names as written).
 * deltaInAllowCondition stays null, and so out of the JSON, until a positive delta is set.
 */
public class EventAdditionalData implements Serializable {
    /**
     * Starts as an empty string rather than null, so a fresh instance already has a value here.
     */
    private String logBookPointId = "";
    /**
     * An int flag, 0 by default; the setter stores any int without checking it.
     */
    private int isManualOdometer = 0;
    /**
     * The three accumulated values are doubles that start at 0 and are stored as given, negative
     * values included.
     */
    private double onAcumShift = 0;
    private double onAcumCycle = 0;
    private double remainingOnAcumCycle = 0;
    /**
     * Null until set; once set, the nested EventAnnotationData travels inside this object.
     */
    private EventAnnotationData eventAnnotationData;
    /**
     * Boxed so it can stay null. The setter takes a primitive double, so once any value is set the
     * field cannot return to null through this class, and no getter reads it here.
     */
    private Double deltaInAllowCondition;
    private int shortHaulEnabled = 0;
    private long shortHaulTimestamp = 0;
    private int transferReferenceId = 0;

    public String getLogBookPointId() { return logBookPointId; }

    public void setLogBookPointId(String logBookPointId) { this.logBookPointId = logBookPointId; }

    public int getIsManualOdometer() { return isManualOdometer; }

    public void setIsManualOdometer(int isManualOdometer) { this.isManualOdometer = isManualOdometer; }

    public double getOnAcumShift() { return onAcumShift; }

    public void setOnAcumShift(double onAcumShift) { this.onAcumShift = onAcumShift; }

    public double getOnAcumCycle() { return onAcumCycle; }

    public void setOnAcumCycle(double onAcumCycle) { this.onAcumCycle = onAcumCycle; }

    public double getRemainingOnAcumCycle() { return remainingOnAcumCycle; }

    public void setRemainingOnAcumCycle(double remainingOnAcumCycle) { this.remainingOnAcumCycle = remainingOnAcumCycle; }

    public EventAnnotationData getEventAnnotationData() { return eventAnnotationData; }

    public void setEventAnnotationData(EventAnnotationData eventAnnotationData) { this.eventAnnotationData = eventAnnotationData; }

    public void setDeltaInAllowCondition(double deltaInAllowCondition) { this.deltaInAllowCondition = deltaInAllowCondition; }

    public int getShortHaulEnabled() { return shortHaulEnabled; }

    public void setShortHaulEnabled(int shortHaulEnabled) { this.shortHaulEnabled = shortHaulEnabled; }

    public long getShortHaulTimestamp() { return shortHaulTimestamp; }

    public void setShortHaulTimestamp(long shortHaulTimestamp) { this.shortHaulTimestamp = shortHaulTimestamp; }

    public int getTransferReferenceId() { return transferReferenceId; }

    public void setTransferReferenceId(int transferReferenceId) { this.transferReferenceId = transferReferenceId; }
}

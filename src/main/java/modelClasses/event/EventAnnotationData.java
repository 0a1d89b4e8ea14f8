package modelClasses.event;

import java.io.Serializable;

/**
 * Identity of the original event that an annotation refers to, kept in the event's
 * additionalData JSON.
 */
public class EventAnnotationData implements Serializable {
    private int eventSequenceId = 0;
    private long epochTimestamp = 0;

    public int getEventSequenceId() { return eventSequenceId; }

    public void setEventSequenceId(int eventSequenceId) { this.eventSequenceId = eventSequenceId; }

    public long getEpochTimestamp() { return epochTimestamp; }

    public void setEpochTimestamp(long epochTimestamp) { this.epochTimestamp = epochTimestamp; }
}

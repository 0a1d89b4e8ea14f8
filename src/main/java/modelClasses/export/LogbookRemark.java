package modelClasses.export;

/**
 * A comment or annotation of a day's ELD record: the event it was written on (sequence id in hex,
 * time in seconds), the text and who wrote it, and, for an annotation of an edit, the original
 * event.
 */
public class LogbookRemark
{
    private String eventSequenceId = "";
    private long epochTimestamp = 0;
    private String remark = "";
    private String userName = "";
    private String eventSequenceIdOriginal = "";
    private long epochTimestampOriginal = 0;

    public long getEpochTimestamp() { return epochTimestamp; }

    public String getEventSequenceId() { return eventSequenceId; }

    public String getRemark() { return remark; }

    public String getUserName() { return userName; }

    public void setEpochTimestamp(long epochTimestamp) { this.epochTimestamp = epochTimestamp; }

    public void setEpochTimestampOriginal(long epochTimestampOriginal) { this.epochTimestampOriginal = epochTimestampOriginal; }

    public void setEventSequenceId(String eventSequenceId) { this.eventSequenceId = eventSequenceId; }

    public void setEventSequenceIdOriginal(String eventSequenceIdOriginal) { this.eventSequenceIdOriginal = eventSequenceIdOriginal; }

    public void setRemark(String remark) { this.remark = remark; }

    public void setUserName(String userName) { this.userName = userName; }
}

package modelClasses.responses;

/**
 * Settings of the ECM data log, sent by the server in a push (type 5) and kept as the body of
 * the SEND_LOG_APP_DATA schedule: the device it is for, whether logging is on (1), when it starts
 * and ends (seconds), how often the log is sent (seconds) and which log files are sent.
 */
public class ELDLogResponse {
    private String mobilId;
    private Integer logEcmData = 0;
    private long startTimestamp;
    private long endTimestamp;
    private long occurrenceTime;
    private int typeFile;

    public String getMobilId() {
        return mobilId;
    }

    public Integer getLogEcmData() {
        return logEcmData;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public long getOccurrenceTime() {
        return occurrenceTime;
    }

    public int getTypeFile() {
        return typeFile;
    }
}

/*
 * Records one audit log upload as six final values set once by the constructor and read back
 * through getters, so an instance never changes after it is built.
 */
package modelClasses;

/**
 * An uploaded audit log file of this device, reported to the server with AddMobileAuditLog.
 */
public class MobileAuditLog
{
    private final String imeiCode;
    private final int HOSDriverId;
    private final int HOSAssetId;
    private final long fileSize;
    private final String filePath;
    /**
     * timeStamp is a boxed Long, so unlike fileSize it may be null. A caller that unboxes it must
     * check for null first.
     */
    private final Long timeStamp;

    public MobileAuditLog(String imeiCode, int HOSDriverId, int HOSAssetId, long fileSize, String filePath, Long timeStamp)
    {
        this.imeiCode = imeiCode;
        this.HOSDriverId = HOSDriverId;
        this.HOSAssetId = HOSAssetId;
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.timeStamp = timeStamp;
    }

    public String getFilePath() { return filePath; }

    public long getFileSize() { return fileSize; }

    public int getHOSAssetId() { return HOSAssetId; }

    public int getHOSDriverId() { return HOSDriverId; }

    public String getImeiCode() { return imeiCode; }

    public Long getTimeStamp() { return timeStamp; }
}

package modelClasses.dtc;

/**
 * One trouble code as a device read it: the SPN (J1708/J1939) or OBD-II code, the failure mode
 * identifier (-1 for OBD-II), the occurrence count and when it was read (epoch ms).
 */
public class DTCItem
{
    private final String code;
    private final int fmi;
    private final int count;
    private final long timestamp;

    public DTCItem(String code, int fmi, int count, long timestamp)
    {
        this.code = code;
        this.fmi = fmi;
        this.count = count;
        this.timestamp = timestamp;
    }

    public String getCode() { return code; }

    public int getCount() { return count; }

    public int getFmi() { return fmi; }

    public long getTimestamp() { return timestamp; }
}

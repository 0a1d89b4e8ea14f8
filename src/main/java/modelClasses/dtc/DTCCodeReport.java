package modelClasses.dtc;

/**
 * A trouble code of a stored DTC report: a row of dtcCodeReport (dtcCode, dtcCodeName, dtcFMIId,
 * dtcFMIDesc, dtcCount, timestamp in epoch ms).
 */
public class DTCCodeReport
{
    private final String dtcCodeId;
    private final String dtcCodeName;
    private final int fmi;
    private final String fmiDesc;
    private final int count;
    private final long timestamp;

    public DTCCodeReport(String dtcCodeId, String dtcCodeName, int fmi, String fmiDesc, int count, long timestamp)
    {
        this.dtcCodeId = dtcCodeId;
        this.dtcCodeName = dtcCodeName;
        this.fmi = fmi;
        this.fmiDesc = fmiDesc;
        this.count = count;
        this.timestamp = timestamp;
    }

    public int getCount() { return count; }

    public String getDtcCodeId() { return dtcCodeId; }

    public String getDtcCodeName() { return dtcCodeName; }

    public int getFmi() { return fmi; }

    public String getFmiDesc() { return fmiDesc; }

    public long getTimestamp() { return timestamp; }
}

/*
 * Holds one stored trouble-code report: the header fields of its dtcReport row plus the list of
 * its code rows. Fields are plain values with getters and setters, and callers fill them one by
 * one.
 */
package modelClasses.dtc;

import java.util.ArrayList;
import java.util.List;

/**
 * The last trouble codes read from the tractor: a row of dtcReport with its codes (rows of
 * dtcCodeReport that point to its dtcReportId). busType is a Core.ECMBusType ordinal.
 */
public class DTCReport
{
    /**
     * 0 until the report has been stored and read back with its row id.
     */
    private int dtcReportId = 0;
    private long timestamp = 0;
    private int hosClientId = 0;
    private int hosDriverId = 0;
    private int hosCoDriverId = 0;
    private String tractorNumber = "";
    private String tractorVin = "";
    /**
     * 0 unless set, which is the first ECMBusType ordinal.
     */
    private int busType = 0;
    /**
     * Starts as an empty list; setCodes replaces the list reference and does not copy the entries.
     */
    private List<DTCCodeReport> codes = new ArrayList<>();

    public int getBusType() { return busType; }

    public List<DTCCodeReport> getCodes() { return codes; }

    public int getDtcReportId() { return dtcReportId; }

    public int getHosClientId() { return hosClientId; }

    public int getHosCoDriverId() { return hosCoDriverId; }

    public int getHosDriverId() { return hosDriverId; }

    public long getTimestamp() { return timestamp; }

    public String getTractorNumber() { return tractorNumber; }

    public String getTractorVin() { return tractorVin; }

    public void setBusType(int busType) { this.busType = busType; }

    public void setCodes(List<DTCCodeReport> codes) { this.codes = codes; }

    public void setDtcReportId(int dtcReportId) { this.dtcReportId = dtcReportId; }

    public void setHosClientId(int hosClientId) { this.hosClientId = hosClientId; }

    public void setHosCoDriverId(int hosCoDriverId) { this.hosCoDriverId = hosCoDriverId; }

    public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public void setTractorNumber(String tractorNumber) { this.tractorNumber = tractorNumber; }

    public void setTractorVin(String tractorVin) { this.tractorVin = tractorVin; }
}

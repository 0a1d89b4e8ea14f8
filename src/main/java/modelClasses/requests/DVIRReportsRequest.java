package modelClasses.requests;

/**
 * Asks for the last DVIR reports of a tractor (GetLastDVIRReportByTractor). The ids are boxed
 * because the vehicle profile holds them boxed.
 */
public class DVIRReportsRequest {
    private Integer HOSClientId;
    private int HOSDriverId;
    private Integer tractorId;
    private String tractorNumber;

    public Integer getHOSClientId() {
        return HOSClientId;
    }

    public Integer getTractorId() {
        return tractorId;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public void setHOSClientId(Integer HOSClientId) {
        this.HOSClientId = HOSClientId;
    }

    public void setHOSDriverId(int HOSDriverId) {
        this.HOSDriverId = HOSDriverId;
    }

    public void setTractorId(Integer tractorId) {
        this.tractorId = tractorId;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }
}

package modelClasses;

import java.io.Serializable;

/**
 * A commercial motor vehicle (tractor) a driver used in a period, with the trailer that went
 * with it.
 */
public class CMV implements Serializable
{
    private String tractorNumber = "";
    private String tractorVin = "";
    private String trailerNumber = "";

    public String getTractorNumber() { return tractorNumber; }

    public String getTractorVin() { return tractorVin; }

    public void setTractorNumber(String tractorNumber) { this.tractorNumber = tractorNumber; }

    public void setTractorVin(String tractorVin) { this.tractorVin = tractorVin; }

    public void setTrailerNumber(String trailerNumber) { this.trailerNumber = trailerNumber; }
}

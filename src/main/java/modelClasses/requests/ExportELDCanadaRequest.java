/*
 * Collects the data of one Canadian ELD export: the two log-scope flags fixed when the object is
 * built, then the carrier, driver, user, comment, destinations, ELD identity, language and files
 * given one by one through setters. The class only takes values in, and no method here reads a
 * field back.
 */
package modelClasses.requests;

import java.util.List;

/**
 * Request of SendEldExportEmailToCanadaNew: the Canadian ELD export files, who sends them and
 * where to. The two flags tell whether the daily logs and all the logs are included.
 */
public class ExportELDCanadaRequest {
    private boolean dailySelected;
    private boolean allSelected;
    private int HOSClientId;
    private int HOSDriverId;
    private String fileComment;
    private String destinations;
    private String HOSUserName;
    private List<FilesRequest> files;
    private String ELDIdentifier;
    private String ELDCertificationId;
    private String language;

    /**
     * Leaves dailySelected and allSelected false. Neither has a setter, so the two-argument
     * constructor is the only way to select them.
     */
    public ExportELDCanadaRequest() {
    }

    public ExportELDCanadaRequest(boolean dailySelected, boolean allSelected) {
        this.dailySelected = dailySelected;
        this.allSelected = allSelected;
    }

    public void setHOSClientId(int HOSClientId) {
        this.HOSClientId = HOSClientId;
    }

    public void setHOSDriverId(int HOSDriverId) {
        this.HOSDriverId = HOSDriverId;
    }

    public void setFileComment(String fileComment) {
        this.fileComment = fileComment;
    }

    public void setDestinations(String destinations) {
        this.destinations = destinations;
    }

    public void setHOSUserName(String HOSUserName) {
        this.HOSUserName = HOSUserName;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show in this request.
     */
    public void setFiles(List<FilesRequest> files) {
        this.files = files;
    }

    public void setELDIdentifier(String ELDIdentifier) {
        this.ELDIdentifier = ELDIdentifier;
    }

    public void setELDCertificationId(String ELDCertificationId) {
        this.ELDCertificationId = ELDCertificationId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}

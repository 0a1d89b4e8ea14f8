package modelClasses;

import java.util.List;

/**
 * The request of ExportELDDataToFMCSA: who sends the ELD output file, the files and the ELD's
 * registration. Gson writes the field names, which are the names of the server's request.
 */
public class ExportELDData2DTO
{
    private int HOSClientId;
    private int HOSDriverId;
    private String HOSUserName;
    private String FileComment;
    private List<ExportFileDTO> Files;
    private String ELDIdentifier;
    private String ELDCertificationId;
    private List<Byte> File;
    private String Language;

    public void setELDCertificationId(String ELDCertificationId) { this.ELDCertificationId = ELDCertificationId; }

    public void setELDIdentifier(String ELDIdentifier) { this.ELDIdentifier = ELDIdentifier; }

    public void setFile(List<Byte> file) { File = file; }

    public void setFileComment(String fileComment) { FileComment = fileComment; }

    public void setFiles(List<ExportFileDTO> files) { Files = files; }

    public void setHOSClientId(int HOSClientId) { this.HOSClientId = HOSClientId; }

    public void setHOSDriverId(int HOSDriverId) { this.HOSDriverId = HOSDriverId; }

    public void setHOSUserName(String HOSUserName) { this.HOSUserName = HOSUserName; }

    public void setLanguage(String language) { Language = language; }
}

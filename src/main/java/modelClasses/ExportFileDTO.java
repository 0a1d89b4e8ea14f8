package modelClasses;

import java.util.List;

/**
 * One file of an ELD output export request (ExportELDDataToFMCSA). Gson writes the field names,
 * which are the names of the server's request.
 */
public class ExportFileDTO
{
    private String FileName;
    private List<Byte> File;
    private String FileBase64;

    public void setFile(List<Byte> file) { File = file; }

    public void setFileBase64(String fileBase64) { FileBase64 = fileBase64; }

    public void setFileName(String fileName) { FileName = fileName; }
}

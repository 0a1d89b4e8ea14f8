package modelClasses.dvir;

public class UploadDVIRReportRequest {
    
}

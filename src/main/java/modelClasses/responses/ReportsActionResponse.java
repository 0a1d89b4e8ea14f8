package modelClasses.responses;

import modelClasses.dvir.UploadDVIRReportRequest;

/**
 * Answer of GetLastDVIRReportByTractor: code 1 on success and the DVIR reports of the tractor.
 */
public class ReportsActionResponse extends ActionResponse<UploadDVIRReportRequest> {
}

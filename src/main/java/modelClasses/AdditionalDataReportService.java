package modelClasses;

public class AdditionalDataReportService {
    
}

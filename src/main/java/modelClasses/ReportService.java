package modelClasses;

public class ReportService {
    
}

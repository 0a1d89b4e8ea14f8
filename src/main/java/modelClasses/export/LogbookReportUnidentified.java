package modelClasses.export;

public class LogbookReportUnidentified {
    
}

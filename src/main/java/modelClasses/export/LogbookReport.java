package modelClasses.export;

public class LogbookReport {
    
}

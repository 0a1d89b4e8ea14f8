package modelClasses.export;

public class LogbookHeader {
    
}

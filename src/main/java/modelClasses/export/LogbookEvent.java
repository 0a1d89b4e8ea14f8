package modelClasses.export;

public class LogbookEvent {
    
}

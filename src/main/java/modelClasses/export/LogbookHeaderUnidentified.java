package modelClasses.export;

public class LogbookHeaderUnidentified {
    
}

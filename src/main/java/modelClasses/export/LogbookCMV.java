package modelClasses.export;

public class LogbookCMV {
    
}

package modelClasses.export;

public class LogbookRemark {
    
}

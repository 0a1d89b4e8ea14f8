package modelClasses;

public class UnidentifiedLog {
    
}

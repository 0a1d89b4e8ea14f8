package modelClasses.fmcsa;

public class ValidationError {
    
}

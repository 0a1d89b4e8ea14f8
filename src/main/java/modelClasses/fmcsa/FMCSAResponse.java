package modelClasses.fmcsa;

public class FMCSAResponse {
    
}

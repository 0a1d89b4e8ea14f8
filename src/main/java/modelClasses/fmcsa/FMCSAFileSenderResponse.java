package modelClasses.fmcsa;

public class FMCSAFileSenderResponse {
    
}

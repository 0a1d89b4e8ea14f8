package modelClasses.fmcsa;

public class FMCSAFileSenderRequest {
    
}

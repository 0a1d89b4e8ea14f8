package modelClasses.requests;

public class DVIRReportsRequest {
}

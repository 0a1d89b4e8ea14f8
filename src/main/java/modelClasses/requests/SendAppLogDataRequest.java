package modelClasses.requests;

public class SendAppLogDataRequest {
}

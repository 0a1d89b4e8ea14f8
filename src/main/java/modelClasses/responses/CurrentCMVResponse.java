package modelClasses.responses;

public class CurrentCMVResponse {
}

package modelClasses.responses;

public class ViolationResponse {
}

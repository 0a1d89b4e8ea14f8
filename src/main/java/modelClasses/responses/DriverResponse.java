package modelClasses.responses;

public class DriverResponse {
}

package modelClasses.responses;

public class Version168UpdateResponse {
}

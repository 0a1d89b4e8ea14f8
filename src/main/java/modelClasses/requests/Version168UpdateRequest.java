package modelClasses.requests;

public class Version168UpdateRequest {
}

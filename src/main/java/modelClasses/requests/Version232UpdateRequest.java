package modelClasses.requests;

public class Version232UpdateRequest {
}

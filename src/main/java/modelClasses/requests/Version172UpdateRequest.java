package modelClasses.requests;

public class Version172UpdateRequest {
}

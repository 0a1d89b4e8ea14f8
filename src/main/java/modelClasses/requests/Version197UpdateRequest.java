package modelClasses.requests;

public class Version197UpdateRequest {
}

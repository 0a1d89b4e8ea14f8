package modelClasses.responses;

public class UpdateDateResponse {
}

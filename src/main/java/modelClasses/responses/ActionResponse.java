package modelClasses.responses;

public class ActionResponse<T> {
}

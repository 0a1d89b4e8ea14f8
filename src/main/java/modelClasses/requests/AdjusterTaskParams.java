package modelClasses.requests;

public class AdjusterTaskParams {
}

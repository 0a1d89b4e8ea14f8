package modelClasses.responses;

public class ReportsActionResponse {
}

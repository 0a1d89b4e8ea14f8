package modelClasses.fmcsa;

/**
 * A problem FMCSA found in a submitted ELD output file.
 */
public class ValidationError
{
    private final String errorType;
    private final String message;
    private final String detail;

    public ValidationError(String errorType, String message, String detail)
    {
        this.errorType = errorType;
        this.message = message;
        this.detail = detail;
    }

    public String getDetail() { return detail; }
}

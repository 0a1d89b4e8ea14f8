package modelClasses.requests;

/**
 * Download request made when the app moves to a new version: the sub-motive
 * (Core.TransferSubMotive ordinal) and the data of that step.
 */
public class VersionUpdateRequest<T> {
    private int motive;
    private T data;

    public void setMotive(int motive) {
        this.motive = motive;
    }

    public void setData(T data) {
        this.data = data;
    }
}

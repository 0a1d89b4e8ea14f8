package modelClasses.responses;

/**
 * Answer of a DOWNLOAD_DATA_FOR_UPDATE_VERSION download: the sub-motive it answers
 * (Core.TransferSubMotive ordinal) and its data, which TransferBL reads again as the type of that
 * sub-motive.
 */
public class VersionUpdateResponse {
    private int motive;
    private Object data;

    public int getMotive() {
        return motive;
    }

    public Object getData() {
        return data;
    }
}

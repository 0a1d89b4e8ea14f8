package modelClasses.responses;

import java.util.ArrayList;
import java.util.List;

/**
 * A server answer made of a code and a list of data. In the lists downloaded at login the code is
 * the number of items sent, so a list whose size differs from it was not fully received; in other
 * answers 1 means success.
 */
public class ActionResponse<T> {
    private int code;
    private ArrayList<T> data;

    public int getCode() {
        return code;
    }

    public ArrayList<T> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Takes any list: an error answer built on the device carries its messages as data.
     */
    @SuppressWarnings("unchecked")
    public void setData(List<?> data) {
        this.data = data != null ? new ArrayList<>((List<T>) data) : null;
    }
}

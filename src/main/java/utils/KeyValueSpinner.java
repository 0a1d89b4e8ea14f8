package utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter of KeyValue choices, showing each choice's text; positions can be found by id
 * or by either text.
 */
public class KeyValueSpinner extends ArrayAdapter<KeyValue> {

    public KeyValueSpinner(Context context, List<KeyValue> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /** Position of the choice with the id, -1 when there is none. */
    public int getIndexById(int id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /** Position of the choice whose text is the value, -1 when there is none. */
    public int getIndexByValue(String value) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getValue() != null && getItem(i).getValue().equalsIgnoreCase(value)) {
                return i;
            }
        }
        return -1;
    }

    /** Position of the choice whose second text is the value, -1 when there is none. */
    public int getIndexByValue2(String value) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getValue2() != null && getItem(i).getValue2().equalsIgnoreCase(value)) {
                return i;
            }
        }
        return -1;
    }
}

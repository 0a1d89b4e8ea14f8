package utils;

import android.widget.EditText;

/**
 * Small behaviours of input fields.
 */
public class UiUtils {

    /** The field's whole text is selected when it gets the focus, so typing replaces it. */
    public static void setSelectTextUponFocus(EditText editText) {
        editText.setSelectAllOnFocus(true);
        editText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                editText.post(editText::selectAll);
            }
        });
    }
}

package interfaces;

import android.widget.DatePicker;
import android.widget.TimePicker;

/**
 * Values picked in the date and time picker dialogs; the tag tells which field asked.
 */
public interface IDelegateDatePicker {
    void eventDatePicked(DatePicker view, int year, int monthOfYear, int dayOfMonth, String tag);

    void eventTimePicked(TimePicker view, int hourOfDay, int minute, String tag);
}

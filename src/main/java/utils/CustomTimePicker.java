/*
 * Shows a TimePickerDialog opened on the hour and minute of the calendar given to initValues, or
 * on the current time otherwise. The fragment is its own listener and passes the picked time with
 * getTag(), so one observer can serve several pickers.
 */
package utils;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import interfaces.IDelegateDatePicker;

/**
 * Time picker dialog opened on a given time; the picked time goes to the observer with this
 * fragment's tag.
 */
public class CustomTimePicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private Calendar calendar = Calendar.getInstance();
    private IDelegateDatePicker observer;

    /**
     * Call this before the dialog is created, because onCreateDialog reads the calendar only then.
     * Its date part is ignored.
     */
    public void initValues(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setObserver(IDelegateDatePicker observer) {
        this.observer = observer;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses a 12-hour or 24-hour clock to match the device setting.
        return new TimePickerDialog(requireContext(), this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(requireContext()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // hourOfDay is 0 to 23 whichever clock was shown. Without an observer the picked time is
        // dropped.
        if (observer != null) {
            observer.eventTimePicked(view, hourOfDay, minute, getTag());
        }
    }
}

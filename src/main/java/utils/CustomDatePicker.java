/*
 * Shows a DatePickerDialog opened on the calendar given to initValues, or on the current date
 * otherwise. The fragment is its own listener, and onDateSet passes the picked date together with
 * getTag(), so one observer can tell several pickers apart.
 */
package utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import interfaces.IDelegateDatePicker;

/**
 * Date picker dialog opened on a given day; the picked date goes to the observer with this
 * fragment's tag.
 */
public class CustomDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private Calendar calendar = Calendar.getInstance();
    private IDelegateDatePicker observer;

    /**
     * Call this before the dialog is created, because onCreateDialog reads the calendar only then.
     * The reference is kept, not copied.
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
        return new DatePickerDialog(requireContext(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The month is zero-based, as in Calendar. Without an observer the picked date is dropped.
        if (observer != null) {
            observer.eventDatePicked(view, year, monthOfYear, dayOfMonth, getTag());
        }
    }
}

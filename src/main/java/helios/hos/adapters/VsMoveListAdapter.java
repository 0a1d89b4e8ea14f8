/*
 * Fills one list row per event, reusing the recycled view when there is one. The timestamp is
 * stored in seconds and goes through one shared formatter set to the driver's time zone and app
 * language. The odometer shows in kilometers or miles by the driver's unit code. The elapsed
 * column compares each event with eventOD and stays blank when eventOD is null. Row ids are simply
 * the positions.
 */
package helios.hos.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.event.Event;

import utils.LocaleManager;
import utils.Utils;

/**
 * The movement (intermediate log) events of one unidentified driving period, one row each: when
 * and where the vehicle was, its odometer in the driver's distance unit, and how long before the
 * on-duty event that closed the period.
 */
public class VsMoveListAdapter extends BaseAdapter {

    private final AppCompatActivity context;
    private final List<Event> events;
    private final Driver driver;
    private final Event eventOD;
    /**
     * Built once and reused for every row; the constructor sets its time zone before any row is
     * drawn.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", new Locale(LocaleManager.getLanguage()));

    public VsMoveListAdapter(AppCompatActivity context, List<Event> events, Driver driver, Event eventOD) {
        this.context = context;
        this.events = events;
        this.driver = driver;
        this.eventOD = eventOD;
        // The driver is read here, so a null driver throws before the list shows.
        dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Event getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // attachToRoot is false because the ListView adds the returned row itself.
            rowView = context.getLayoutInflater().inflate(R.layout.item_vs_list_unidentified_mov, parent, false);
        }

        Event event = getItem(position);

        TextView tvMovTime = rowView.findViewById(R.id.tvMovTime);
        TextView tvMovLocation = rowView.findViewById(R.id.tvMovLocation);
        TextView tvMovOdometer = rowView.findViewById(R.id.tvMovOdometer);
        TextView tvMovElapsed = rowView.findViewById(R.id.tvMovElapsed);

        // Seconds to milliseconds; the 1000L makes the product a long.
        tvMovTime.setText(dateFormat.format(new Date(event.getTimestamp() * 1000L)));
        tvMovLocation.setText(event.getLocation());

        // Odometers are stored in miles; unit code 2 shows kilometers.
        if (driver.getDistanceUnitCode() == 2) {
            // Locale.US keeps a dot as the decimal mark in any app language, e.g. 1234.56 gives
            // "1234.6" before the unit name.
            tvMovOdometer.setText(String.format(Locale.US, "%.1f %s", Utils.ConvertMilesToKm(event.getVehicleMiles()), context.getString(R.string.kilometers)));
        } else {
            tvMovOdometer.setText(String.format(Locale.US, "%.1f %s", event.getVehicleMiles(), context.getString(R.string.miles)));
        }

        if (eventOD != null) {
            tvMovElapsed.setText(Utils.FormatDateToString(event.getTimestamp(), eventOD.getTimestamp(), "h ", "m"));
        } else {
            // Cleared rather than left alone, as a recycled row may still show a previous event's
            // value.
            tvMovElapsed.setText("");
        }

        return rowView;
    }
}

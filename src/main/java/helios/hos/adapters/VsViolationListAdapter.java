/*
 * Shows violations, one row each with the violation text and when it happened, formatted in the
 * driver's time zone with a 12-hour US-English pattern. getView reuses or inflates a row,
 * alternates its background by position parity and fills its two text views from the item.
 */
package helios.hos.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import apollo.hos.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Violation;

public class VsViolationListAdapter extends BaseAdapter {

    private List<Violation> items;
    private AppCompatActivity context;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)",Locale.US);

    public VsViolationListAdapter(AppCompatActivity context, List<Violation> objects, Driver driver) {
        this.context = context;
        this.items = objects;
        // The driver is used only here to pick the time zone; it is not kept.
        this.dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        //Set Layout
        if (rowView == null) {
            rowView = context.getLayoutInflater().inflate(
                    R.layout.item_vs_list_violation, parent, false);
        }
        //Set pairity of rows
        if (position % 2 == 0) {
            // Backgrounds are reset on every bind since a reused view keeps the previous one; even
            // positions get ripple, odd ones the alternate.
            rowView.setBackground(ContextCompat.getDrawable(rowView.getContext(), R.drawable.ripple));
        } else {
            rowView.setBackground(ContextCompat.getDrawable(rowView.getContext(), R.drawable.ripple_different_color));
        }

        final Violation item = items.get(position);
        if (item != null) {
            TextView tvViolation = rowView.findViewById(R.id.tvViolation);
            TextView tvViolationTime = rowView.findViewById(R.id.tvViolationTime);
            // The violation timestamp is in seconds and is scaled to milliseconds before
            // formatting, e.g. 60 becomes 60,000.
            String timeViolation = dateFormat.format(new Date(item.getViolationTimestamp() * 1000L));
            tvViolation.setText(item.getViolation());
            tvViolationTime.setText(timeViolation);
        }
        return rowView;
    }
}

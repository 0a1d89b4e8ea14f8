/*
 * Shows the carrier's proposed edits as a list in which each row pairs the driver's event (status,
 * start time, location) with the proposed one (status, start time, location, remark) and carries a
 * checkbox. The ticked row positions are kept in selectedItems, which getSelectedItems returns as
 * the live list, not a copy, so a caller's reference also reflects later ticks.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import apollo.hos.R;

import bussinessLogic.EventBL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.event.Event;

/**
 * Rows of the carrier's proposed edits. items holds the event shown for each row (the driver's
 * current event, or the proposal itself for additions and deletions) and carrierItems the
 * proposal at the same index. The positions the driver ticks are what getSelectedItems returns
 * for accepting or rejecting.
 */
public class CarrierEditListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Event> items;
    private final List<Event> carrierItems;
    /**
     * Formats epoch-second timestamps on a 12-hour clock with AM/PM in the given time zone; for
     * example 0 seconds in UTC gives 1970-01-01 12:00:00 AM.
     */
    private final SimpleDateFormat dateFormat;
    /**
     * Holds row positions, not events, each at most once, in the order they were ticked.
     */
    private final List<Integer> selectedItems = new ArrayList<>();

    public CarrierEditListAdapter(Context context, List<Event> items, List<Event> carrierItems, TimeZone timeZone) {
        this.context = context;
        this.items = items;
        this.carrierItems = carrierItems;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US);
        this.dateFormat.setTimeZone(timeZone);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Event getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<Integer> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_item_carrier_edit, parent, false);
        }
        Event current = items.get(position);
        // When carrierItems is shorter than items, the row's own event fills the proposed columns
        // too, so both sides show the same values.
        Event proposed = position < carrierItems.size() ? carrierItems.get(position) : current;

        ((TextView) itemView.findViewById(R.id.tvStatus)).setText(EventBL.GetNewDutyStatus(current));
        ((TextView) itemView.findViewById(R.id.tvStartTime)).setText(dateFormat.format(new Date(current.getTimestamp() * 1000L)));
        ((TextView) itemView.findViewById(R.id.tvLocation)).setText(current.getDriverLocationDesc());

        ((TextView) itemView.findViewById(R.id.tvNewStatus)).setText(EventBL.GetNewDutyStatus(proposed));
        ((TextView) itemView.findViewById(R.id.tvNewStartTime)).setText(dateFormat.format(new Date(proposed.getTimestamp() * 1000L)));
        ((TextView) itemView.findViewById(R.id.tvNewLocation)).setText(proposed.getDriverLocationDesc());
        ((TextView) itemView.findViewById(R.id.tvRemark)).setText(proposed.getRemark());

        CheckBox cbRow = itemView.findViewById(R.id.cbRow);
        // Rows are recycled, so the check is reset from selectedItems on every bind instead of
        // keeping the state of the row the view last showed.
        cbRow.setChecked(selectedItems.contains(position));
        // By the time this listener runs the checkbox has already toggled itself, so its new state
        // is what gets recorded.
        cbRow.setOnClickListener(v -> setSelected(position, cbRow.isChecked()));
        // A click elsewhere on the row toggles the checkbox by hand and records the result the
        // same way.
        itemView.setOnClickListener(v -> {
            cbRow.setChecked(!cbRow.isChecked());
            setSelected(position, cbRow.isChecked());
        });
        return itemView;
    }

    private void setSelected(int position, boolean selected) {
        if (selected) {
            if (!selectedItems.contains(position)) {
                selectedItems.add(position);
            }
        } else {
            // Integer.valueOf makes remove drop the matching value; remove(int) would instead drop
            // the element at that index.
            selectedItems.remove(Integer.valueOf(position));
        }
    }
}

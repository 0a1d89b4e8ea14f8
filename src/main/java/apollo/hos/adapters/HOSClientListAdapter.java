/*
 * Lists the driver's carriers by name and address, each row with a radio button that is checked
 * only when the row's client id equals the id given at construction.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import apollo.hos.R;

import java.util.List;

import modelClasses.HosClient;

/**
 * Carriers offered to a driver who works for more than one. The carrier the server named for the
 * driver starts checked; the login screen moves the check as the driver picks another row.
 */
public class HOSClientListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Fixed for the adapter's lifetime; getView compares each row's id against it.
     */
    private final int selectedHosClientId;
    private final List<HosClient> items;

    public HOSClientListAdapter(Context context, int selectedHosClientId, List<HosClient> items) {
        this.context = context;
        this.selectedHosClientId = selectedHosClientId;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HosClient getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_item_hos_client, parent, false);
        }
        HosClient item = getItem(position);
        ((TextView) itemView.findViewById(R.id.tvName)).setText(item.getCarrierName());
        ((TextView) itemView.findViewById(R.id.tvSubName)).setText(item.getCarrierAddress());
        ((RadioButton) itemView.findViewById(R.id.rbSelected)).setChecked(item.getHosClientId() == selectedHosClientId);
        return itemView;
    }
}

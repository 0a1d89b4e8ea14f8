/*
 * Backs a ListView of shipments, recycling row views and filling each with formatted times,
 * shipper, number, commodity and a delivery-status label. Tapping a row opens ShipmentActivity for
 * that shipment, expecting a result in ShipmentListActivity. The row's button marks a shipment
 * delivered: it updates the object held in the list, stores it, queues it for transfer and
 * refreshes that row in place.
 */
package apollo.hos.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import apollo.hos.R;
import apollo.hos.ShipmentActivity;
import apollo.hos.ShipmentListActivity;

import bussinessLogic.ShipmentBL;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Shipment;

import utils.Core;

public class ShipmentListAdapter extends BaseAdapter {
    private ShipmentListActivity context;
    private List<Shipment> items;
    /**
     * Shared by all rows; the constructor fixes its time zone to the driver's before any row is
     * drawn.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);

    public ShipmentListAdapter(ShipmentListActivity context, List<Shipment> items, Driver driver) {
        this.context = context;
        this.items = items;
        dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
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
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    public List<Shipment> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the ListView offers no recycled view; otherwise the old row is
        // refilled.
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.list_item_shipment, parent, false);
        }

        // Alternates backgrounds by parity: even positions get the plain ripple and odd ones the
        // other ripple.
        convertView.setBackground(ResourcesCompat.getDrawable(convertView.getResources(), position % 2 == 0 ? R.drawable.ripple : R.drawable.ripple_different_color, null));

        Shipment shipment = items.get(position);
        if (shipment != null) {
            TextView tvStartTime = convertView.findViewById(R.id.tvStartTime);
            TextView tvEndTime = convertView.findViewById(R.id.tvEndTime);
            TextView tvShipper = convertView.findViewById(R.id.tvShipper);
            TextView tvNumber = convertView.findViewById(R.id.tvNumber);
            TextView tvComodity = convertView.findViewById(R.id.tvComodity);
            TextView tvPickupTime = convertView.findViewById(R.id.tvPickupTime);
            TextView tvDeliveryTime = convertView.findViewById(R.id.tvDeliveryTime);
            TextView deliveryStatus = convertView.findViewById(R.id.delivery_status);
            Button markAsDeliveredButton = convertView.findViewById(R.id.mark_as_delivered_button);

            // Timestamps are treated as epoch seconds and scaled to milliseconds before formatting
            // in the driver's zone.
            tvStartTime.setText(dateFormat.format(new Date(shipment.getStartTimeStamp() * 1000)));
            tvEndTime.setText(dateFormat.format(new Date(shipment.getEndTimeStamp() * 1000)));
            tvShipper.setText(shipment.getShipperName());
            tvNumber.setText(shipment.getShipmentNumber());
            tvComodity.setText(shipment.getCommodity());

            String shipmentDeliveryStatus = shipment.getShipmentDeliveryStatus();

            // A missing status is shown as Loading. Loading and Position keep the delivered button
            // available, and Delivered hides and disables it. Matching ignores case.
            if (shipmentDeliveryStatus == null || shipmentDeliveryStatus.equalsIgnoreCase("Loading")) {
                deliveryStatus.setText("Loading");
                deliveryStatus.setTextColor(Color.BLACK);
                markAsDeliveredButton.setEnabled(true);
                markAsDeliveredButton.setVisibility(View.VISIBLE);
            } else if (shipmentDeliveryStatus.equalsIgnoreCase("Delivered")) {
                deliveryStatus.setText("Delivered");
                deliveryStatus.setTextColor(Color.parseColor("#52BA52"));
                markAsDeliveredButton.setEnabled(false);
                markAsDeliveredButton.setVisibility(View.GONE);
            } else if (shipmentDeliveryStatus.equalsIgnoreCase("Position")) {
                deliveryStatus.setText("Position");
                deliveryStatus.setTextColor(Color.parseColor("#c4bd03"));
                markAsDeliveredButton.setEnabled(true);
                markAsDeliveredButton.setVisibility(View.VISIBLE);
            }

            // Pickup and delivery times stay blank when the stop is absent or its timestamp is 0
            // or negative.
            tvPickupTime.setText(shipment.getPickup() != null && shipment.getPickup().getTimestamp() > 0 ? dateFormat.format(new Date(shipment.getPickup().getTimestamp() * 1000)) : "");
            tvDeliveryTime.setText(shipment.getDelivery() != null && shipment.getDelivery().getTimestamp() > 0 ? dateFormat.format(new Date(shipment.getDelivery().getTimestamp() * 1000)) : "");

            convertView.setOnClickListener(v -> {
                Intent shipmentActivityIntent = new Intent(context, ShipmentActivity.class);
                shipmentActivityIntent.putExtra("shipment", items.get(position));
                // Request code 1 routes ShipmentActivity's result back to the list activity.
                context.startActivityForResult(shipmentActivityIntent, 1);
            });

            // Marking delivered changes the list's own object, then persists it with the update
            // action and queues it for transfer. Only this row's views are updated, with no
            // adapter refresh.
            markAsDeliveredButton.setOnClickListener(view -> {
                Shipment clickedShipment = items.get(position);
                clickedShipment.setShipmentDeliveryStatus("Delivered");
                clickedShipment.setAction(Core.ShipmentAction.UPDATE.ordinal());
                ShipmentBL.UpdateShipment(clickedShipment);
                ShipmentBL.AddShipmentToTransfer(clickedShipment);
                deliveryStatus.setText("Delivered");
                deliveryStatus.setTextColor(Color.parseColor("#52BA52"));
                markAsDeliveredButton.setEnabled(false);
                markAsDeliveredButton.setVisibility(View.GONE);
            });
        }
        return convertView;
    }
}

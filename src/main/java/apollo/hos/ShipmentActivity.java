/*
 * Shows one shipment and lets the driver mark it as delivered. findShipment takes the shipment
 * either from a serialized extra or by matching the header id among the driver's stored shipments.
 * When neither gives one, the screen closes before any layout is inflated. Second-based timestamps
 * go through format with the shared dateFormat, and both stops go through showStop. Marking
 * delivered changes the object, stores and queues it, and sets RESULT_OK. showStatus then hides
 * the button.
 */
package apollo.hos;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bussinessLogic.ShipmentBL;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Shipment;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;

/**
 * One shipment: shipper, number, commodity, its time span, the pickup and delivery stops and the
 * delivery status, which the driver can set to delivered. The list passes the shipment in the
 * "shipment" extra; a shipment notification passes "shipment_hos_header_id" and
 * "shipment_driver_id" instead.
 */
public class ShipmentActivity extends MyActivity {

    private Shipment shipment;
    private SimpleDateFormat dateFormat;
    private TextView tvStatus;
    private Button btnDelivered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        // activeDriver may be null here; findShipment then uses driver id 0 unless the extra gives
        // one, and the formatter keeps the device zone.
        shipment = findShipment(activeDriver);
        if (shipment == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_shipment);
        setTitle(shipment.getShipmentNumber());

        // Same 12-hour pattern with zone as the notifications, without seconds; Locale.US keeps
        // the AM/PM marker in English.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a (z)", Locale.US);
        if (activeDriver != null) {
            dateFormat.setTimeZone(TimeZone.getTimeZone(activeDriver.TimeZone()));
        }

        ((TextView) findViewById(R.id.tvNumber)).setText(shipment.getShipmentNumber());
        ((TextView) findViewById(R.id.tvShipper)).setText(shipment.getShipperName());
        ((TextView) findViewById(R.id.tvComodity)).setText(shipment.getCommodity());
        ((TextView) findViewById(R.id.tvStartTime)).setText(format(shipment.getStartTimeStamp()));
        ((TextView) findViewById(R.id.tvEndTime)).setText(format(shipment.getEndTimeStamp()));
        showStop(shipment.getPickup(), R.id.tvPickupTime, R.id.tvPickupBay, R.id.tvPickupParking, R.id.tvPickupNotes);
        showStop(shipment.getDelivery(), R.id.tvDeliveryTime, R.id.tvDeliveryBay, R.id.tvDeliveryParking, R.id.tvDeliveryNotes);

        tvStatus = findViewById(R.id.delivery_status);
        btnDelivered = findViewById(R.id.mark_as_delivered_button);
        btnDelivered.setOnClickListener(v -> {
            // This text must match showStatus's case-insensitive "Delivered" check, or the button
            // stays visible.
            shipment.setShipmentDeliveryStatus("Delivered");
            // The action is stored as the ordinal of UPDATE, so reordering Core.ShipmentAction
            // changes the number saved.
            shipment.setAction(Core.ShipmentAction.UPDATE.ordinal());
            // Stored locally first, then queued for the backend.
            ShipmentBL.UpdateShipment(shipment);
            ShipmentBL.AddShipmentToTransfer(shipment);
            // Tells the opener that the shipment changed, so it can reload its list.
            setResult(RESULT_OK);
            showStatus();
        });
        showStatus();
    }

    private Shipment findShipment(Driver activeDriver) {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return null;
        }
        if (extras.containsKey("shipment")) {
            return (Shipment) extras.getSerializable("shipment");
        }
        // A missing header id defaults to 0; the driver id falls back to the active driver, or to
        // 0 without one.
        int hosHeaderId = extras.getInt("shipment_hos_header_id", 0);
        int hosDriverId = extras.getInt("shipment_driver_id", activeDriver != null ? activeDriver.getHosDriverId() : 0);
        // The first stored shipment with the same header id wins; with no match onCreate gets null
        // and finishes.
        for (Shipment item : ShipmentBL.GetShipments(hosDriverId, "DESC")) {
            if (item.getHosHeaderId() == hosHeaderId) {
                return item;
            }
        }
        return null;
    }

    private String format(long timestamp) {
        // Zero or negative timestamps show as empty text; others are seconds, e.g. 1,700,000,000
        // becomes 1,700,000,000,000 ms, with 1000L keeping the math in long.
        return timestamp > 0 ? dateFormat.format(new Date(timestamp * 1000L)) : "";
    }

    private void showStop(Shipment.ShipmentStop stop, int timeId, int bayId, int parkingId, int notesId) {
        // A missing stop leaves its four views with whatever the layout holds.
        if (stop == null) {
            return;
        }
        ((TextView) findViewById(timeId)).setText(format(stop.getTimestamp()));
        ((TextView) findViewById(bayId)).setText(stop.getBayAssignment());
        ((TextView) findViewById(parkingId)).setText(stop.getRecommendedParking());
        ((TextView) findViewById(notesId)).setText(stop.getNotes());
    }

    /**
     * A missing status counts as "Loading"; a delivered shipment can no longer be marked.
     */
    private void showStatus() {
        String status = shipment.getShipmentDeliveryStatus();
        // The check is null-safe and ignores case, so "DELIVERED" also hides the button.
        boolean delivered = status != null && status.equalsIgnoreCase("Delivered");
        // An empty string shows "Loading" as null does; any other status shows as stored.
        tvStatus.setText(status == null || status.isEmpty() ? "Loading" : status);
        btnDelivered.setVisibility(delivered ? View.GONE : View.VISIBLE);
    }
}

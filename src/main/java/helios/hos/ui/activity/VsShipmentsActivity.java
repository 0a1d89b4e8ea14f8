/*
 * Lists the active driver's stored shipments, shows a delivery status for each and lets the driver
 * mark one as delivered. LoadData reads the shipments from ShipmentBL and replaces the adapter; it
 * runs on creation and again whenever an "updateShipmentView" broadcast arrives while the activity
 * is started. Marking a shipment saves it through ShipmentBL, queues it for transfer and redraws
 * only that row. Every close goes through the overridden finish, which applies the slide-out
 * transition.
 */
package helios.hos.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.ShipmentBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Shipment;

import utils.ActivityTransitionHelper;
import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.ShipmentUtils;

/**
 * The active driver's shipments, newest first, each of which can be marked as delivered. A
 * shipment notification opens it with "shipment_hos_header_id", and the list then starts at that
 * shipment.
 */
public class VsShipmentsActivity extends AppCompatActivity {

    private RecyclerView rvShipments;
    private LinearLayoutCompat llListEmpty;
    /**
     * Read once in onCreate; LoadData and the adapter's time zone both depend on it being
     * non-null.
     */
    private Driver activeDriver;

    /**
     * Any matching broadcast rebuilds the whole list from stored data.
     */
    private final BroadcastReceiver updateShipmentViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadData();
        }
    };

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        // Without a driver there is no session: the login screen replaces this one.
        if (activeDriver == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            // Clearing the task leaves the login screen as the only activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            // Returning before the layout is set means LoadData never runs without a driver.
            return;
        }
        setContentView(R.layout.activity_vs_shipments);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.a_shipments);

        rvShipments = findViewById(R.id.rvShipments);
        llListEmpty = findViewById(R.id.llListEmpty);
        rvShipments.setLayoutManager(new LinearLayoutManager(this));

        // The stored shipments show at once, before ShipmentUtils.getShipments is called.
        LoadData();
        // The server's statuses of the shipments, and the alarms of their pickup times.
        ShipmentUtils.INSTANCE.getShipments();
    }

    private void LoadData() {
        // Shipments are requested in "DESC" order for this driver's HOS id.
        List<Shipment> shipments = ShipmentBL.GetShipments(activeDriver.getHosDriverId(), "DESC");
        // Both null and empty show the empty message; the return leaves any earlier adapter in
        // place, hidden with the list.
        if (shipments == null || shipments.isEmpty()) {
            rvShipments.setVisibility(View.GONE);
            llListEmpty.setVisibility(View.VISIBLE);
            return;
        }
        llListEmpty.setVisibility(View.GONE);
        rvShipments.setVisibility(View.VISIBLE);
        rvShipments.setAdapter(new ShipmentsAdapter(shipments));

        // 0 is the default and means no target shipment. The intent stays the same, so every
        // reload, including a broadcast-triggered one, scrolls back to that shipment.
        int hosHeaderId = getIntent().getIntExtra("shipment_hos_header_id", 0);
        if (hosHeaderId != 0) {
            for (int i = 0; i < shipments.size(); i++) {
                // Only the first shipment with a matching header id is scrolled to.
                if (shipments.get(i).getHosHeaderId() == hosHeaderId) {
                    rvShipments.scrollToPosition(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A pickup alarm or the server changed a shipment's status while the list shows.
        ContextCompat.registerReceiver(this, updateShipmentViewReceiver, new IntentFilter("updateShipmentView"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(updateShipmentViewReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is routed through the back dispatcher, which ends in finish, so it gets the same
            // close transition as back.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
    }

    private class ShipmentsAdapter extends RecyclerView.Adapter<ShipmentsAdapter.ViewHolder> {
        private final List<Shipment> shipments;
        /**
         * 12-hour clock with an AM/PM marker, in the app's language: 14:05 prints as "02:05 PM" in
         * English.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a", new Locale(LocaleManager.getLanguage()));

        ShipmentsAdapter(List<Shipment> shipments) {
            this.shipments = shipments;
            // Times are shown in the driver's time zone rather than the device's.
            dateFormat.setTimeZone(TimeZone.getTimeZone(activeDriver.TimeZone()));
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_shipments, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Shipment shipment = shipments.get(position);
            holder.mtvShipmentNumber.setText(shipment.getShipmentNumber());
            holder.mtvShipper.setText(shipment.getShipperName());
            holder.mtvCommodity.setText(shipment.getCommodity());
            // Timestamps are in seconds: 90 becomes 90000 ms. The long literal keeps the product
            // from overflowing int.
            String start = dateFormat.format(new Date(shipment.getStartTimeStamp() * 1000L));
            // An end of 0 or less prints as an empty string, so the span shows only the start.
            String end = shipment.getEndTimeStamp() > 0 ? dateFormat.format(new Date(shipment.getEndTimeStamp() * 1000L)) : "";
            holder.mtvShipmentTime.setText(getString(R.string.vs_shipment_span, start, end));
            showStatus(holder, shipment.getShipmentDeliveryStatus());

            holder.mbMarkAsDelivered.setOnClickListener(v -> {
                // The position is read at click time, so the shipment that is clicked is the one
                // in that row now.
                Shipment clicked = shipments.get(holder.getAdapterPosition());
                clicked.setShipmentDeliveryStatus("Delivered");
                // The action is stored as the ordinal of Core.ShipmentAction.UPDATE.
                clicked.setAction(Core.ShipmentAction.UPDATE.ordinal());
                // Stored locally first, then queued for the backend.
                ShipmentBL.UpdateShipment(clicked);
                ShipmentBL.AddShipmentToTransfer(clicked);
                // Redraws only this row; the Delivered status hides the button, so the shipment
                // cannot be marked again.
                showStatus(holder, clicked.getShipmentDeliveryStatus());
            });
        }

        /**
         * A missing status counts as "Loading"; a delivered shipment can no longer be marked.
         */
        private void showStatus(ViewHolder holder, String status) {
            // The match ignores case, so "delivered" also counts, and the label always shows
            // "Delivered".
            if (status != null && status.equalsIgnoreCase("Delivered")) {
                holder.mtvDeliveryStatus.setText("Delivered");
                holder.mtvDeliveryStatus.setTextColor(Color.parseColor("#52BA52"));
                holder.mbMarkAsDelivered.setVisibility(View.GONE);
            } else if (status != null && status.equalsIgnoreCase("Position")) {
                holder.mtvDeliveryStatus.setText("Position");
                holder.mtvDeliveryStatus.setTextColor(Color.parseColor("#c4bd03"));
                holder.mbMarkAsDelivered.setVisibility(View.VISIBLE);
            } else {
                holder.mtvDeliveryStatus.setText("Loading");
                holder.mtvDeliveryStatus.setTextColor(Color.BLACK);
                holder.mbMarkAsDelivered.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return shipments.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final MaterialTextView mtvShipmentNumber, mtvShipper, mtvCommodity, mtvShipmentTime, mtvDeliveryStatus;
            final MaterialButton mbMarkAsDelivered;

            ViewHolder(View itemView) {
                super(itemView);
                mtvShipmentNumber = itemView.findViewById(R.id.mtvShipmentNumber);
                mtvShipper = itemView.findViewById(R.id.mtvShipper);
                mtvCommodity = itemView.findViewById(R.id.mtvCommodity);
                mtvShipmentTime = itemView.findViewById(R.id.mtvShipmentTime);
                mtvDeliveryStatus = itemView.findViewById(R.id.mtvDeliveryStatus);
                mbMarkAsDelivered = itemView.findViewById(R.id.mbMarkAsDelivered);
            }
        }
    }
}

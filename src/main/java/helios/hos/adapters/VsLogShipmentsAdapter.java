/*
 * Binds each Shipment of the given list to a row of four text views, formatting its start and end
 * timestamps as clock times. The time zone is fixed once in the constructor from the active
 * driver, and one SimpleDateFormat serves all rows.
 */
package helios.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.textview.MaterialTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Shipment;

import utils.LocaleManager;
import utils.MySingleton;

/**
 * The shipments of the day shown in the log details: number, shipper, commodity and the span they
 * cover, in the active driver's time zone.
 */
public class VsLogShipmentsAdapter extends RecyclerView.Adapter<VsLogShipmentsAdapter.ViewHolder> {

    private final List<Shipment> shipments;
    private final Context context;
    /**
     * Uses a 12-hour clock with AM/PM in the app's language; for example, 14:05 shows as 02:05 PM
     * in English.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", new Locale(LocaleManager.getLanguage()));

    public VsLogShipmentsAdapter(List<Shipment> shipments, Context context) {
        this.shipments = shipments;
        this.context = context;
        Driver driver = MySingleton.getInstance().getActiveDriver();
        // Without an active driver, the format keeps the device's default time zone.
        if (driver != null) {
            dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_log_shipments, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Shipment shipment = shipments.get(position);
        holder.mtvShipmentNumber.setText(shipment.getShipmentNumber());
        holder.mtvShipper.setText(shipment.getShipperName());
        holder.mtvCommodity.setText(shipment.getCommodity());
        // A shipment still open (no end time) shows only its start.
        String start = dateFormat.format(new Date(shipment.getStartTimeStamp() * 1000L));
        // The end counts as present only when positive; zero or a negative value passes an empty
        // text to the span string.
        String end = shipment.getEndTimeStamp() > 0 ? dateFormat.format(new Date(shipment.getEndTimeStamp() * 1000L)) : "";
        holder.mtvShipmentTime.setText(context.getString(R.string.vs_shipment_span, start, end));
    }

    @Override
    public int getItemCount() {
        // The list is kept by reference from the constructor, so the count follows it, but rows
        // refresh only when the adapter is notified.
        return shipments.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final MaterialTextView mtvShipmentNumber;
        private final MaterialTextView mtvShipper;
        private final MaterialTextView mtvCommodity;
        private final MaterialTextView mtvShipmentTime;

        /**
         * Looks up the four views once per inflated row so that binding does not search the layout
         * again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mtvShipmentNumber = itemView.findViewById(R.id.mtvShipmentNumber);
            mtvShipper = itemView.findViewById(R.id.mtvShipper);
            mtvCommodity = itemView.findViewById(R.id.mtvCommodity);
            mtvShipmentTime = itemView.findViewById(R.id.mtvShipmentTime);
        }
    }
}

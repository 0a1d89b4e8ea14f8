/*
 * Shows a list of geographic locations where the user picks exactly one, marked by a radio button,
 * and keeps the list in step with a new list of models through animated edits. animateTo brings
 * the held list to the order of a new list in three passes: removals, then additions, then moves.
 * Each pass changes the list in place and raises the matching fine-grained RecyclerView
 * notification. Each row shows the location's names and coordinates, a country map picked from the
 * country code, and a checked radio when its id equals the selected location's id. A row click
 * makes that row's item the selected one and reports it to the listener.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.textview.MaterialTextView;

import interfaces.IUpdateItemLocation;

import java.util.List;

import modelClasses.geolocation.GeoLocation;

public class VsGeoLocationAdapter extends RecyclerView.Adapter<VsGeoLocationAdapter.ViewHolder> {
    private Boolean isSelect = false;
    private Context context;
    private IUpdateItemLocation listener;
    /**
     * The current choice; the row whose geoLocationId matches it is checked. It is set from the
     * constructor and replaced on each row click, and may be null, in which case no row is
     * checked.
     */
    private GeoLocation geoLocationSelected;
    /**
     * Held by reference, not copied, so the three animation passes edit the caller's list
     * directly.
     */
    private List<GeoLocation> geoLocationList;

    public VsGeoLocationAdapter(GeoLocation geoLocationSelected, List<GeoLocation> geoLocationList, Context context) {
        this.geoLocationSelected = geoLocationSelected;
        this.context = context;
        this.geoLocationList = geoLocationList;
    }

    /**
     * Inserts into the backing list before notifying, so the item count already matches when
     * RecyclerView asks for it.
     */
    private void addItem(int position, GeoLocation model) {
        geoLocationList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Runs after removals, so every model already present is kept. Each missing model is inserted
     * at its index in the new list. Relative order can still differ from the new list; the move
     * pass corrects that. Presence is tested with GeoLocation.equals.
     */
    private void applyAndAnimateAdditions(List<GeoLocation> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final GeoLocation model = newModels.get(i);
            if (!geoLocationList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks the new list from its end. Each model found at a different index is moved to its
     * target index. Models not found (index -1) are skipped.
     */
    private void applyAndAnimateMovedItems(List<GeoLocation> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final GeoLocation model = newModels.get(toPosition);
            final int fromPosition = geoLocationList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Walks backwards so that removing index i does not shift the indices still to be visited.
     */
    private void applyAndAnimateRemovals(List<GeoLocation> newModels) {
        for (int i = geoLocationList.size() - 1; i >= 0; i--) {
            final GeoLocation model = geoLocationList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Removing before inserting means toPosition is an index in the list after removal, which is
     * the index that notifyItemMoved expects.
     */
    private void moveItem(int fromPosition, int toPosition) {
        final GeoLocation model = geoLocationList.remove(fromPosition);
        geoLocationList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private GeoLocation removeItem(int position) {
        final GeoLocation model = geoLocationList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * Example: held [A,B,C], new [C,A]. Removal drops B, giving [A,C]. Addition finds nothing
     * missing. The move pass sees A at index 0 but wants it at 1, so it moves it, giving [C,A]; C
     * is then already at 0.
     */
    public void animateTo(List<GeoLocation> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    @Override
    public int getItemCount() {
        return geoLocationList.size();
    }

    public void setListener(IUpdateItemLocation listener) {
        this.listener = listener;
    }

    /**
     * The holder passes itself in so bind can attach the click listener to its item view.
     */
    @Override
    public void onBindViewHolder(@NonNull VsGeoLocationAdapter.ViewHolder holder, int position) {
        holder.bind(geoLocationList.get(position), position, holder);
    }

    @NonNull
    @Override
    public VsGeoLocationAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View row = inflater.inflate(R.layout.item_vs_recyclerview_geolocation, parent, false);

        return new ViewHolder(row);
    }

    /**
     * An inner class so bind can read the adapter's context, selection and listener and call
     * notifyDataSetChanged.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private MaterialTextView mtvGeographicalName;
        private MaterialTextView mtvProvince;
        private MaterialTextView mtvGenericTerm;
        private MaterialTextView mtvLatitude;
        private MaterialTextView mtvLongitude;

        private AppCompatImageView acivProvince;
        private AppCompatRadioButton rbSelect;

        public ViewHolder(View itemView) {
            super(itemView);

            mtvGeographicalName = itemView.findViewById(R.id.mtvGeographicalName);
            mtvProvince = itemView.findViewById(R.id.mtvProvince);
            mtvGenericTerm = itemView.findViewById(R.id.mtvGenericTerm);
            mtvLatitude = itemView.findViewById(R.id.mtvLatitude);
            mtvLongitude = itemView.findViewById(R.id.mtvLongitude);

            acivProvince = itemView.findViewById(R.id.acivProvince);
            rbSelect = itemView.findViewById(R.id.rbSelect);
            itemView.setTag(itemView);
        }

        /**
         * Each label comes from a string resource with the item's value as its format argument.
         * Because bind runs again on every rebind, the click listener is replaced rather than
         * added.
         */
        @SuppressLint("StringFormatInvalid")
        public void bind(GeoLocation currentItem, int position, ViewHolder holder) {

            mtvGeographicalName.setText(context.getString(R.string.text_geographical_name, currentItem.getGeoGraphicalName()));
            mtvProvince.setText(context.getString(R.string.text_province, currentItem.getProvince()));
            mtvGenericTerm.setText(context.getString(R.string.text_generic_term, currentItem.getGenericTerm()));
            mtvLatitude.setText(context.getString(R.string.text_latitude, currentItem.getLatitude()));
            mtvLongitude.setText(context.getString(R.string.text_longitude, currentItem.getLongitude()));

            // "CA" and "MX" get their own maps, and any other code falls back to the USA map. A
            // null code throws NullPointerException, because a String switch calls hashCode.
            switch (currentItem.getCountryCode()) {
                case "CA": {
                    acivProvince.setImageResource(R.drawable.ic_vs_canada_map);
                }
                break;
                case "MX": {
                    acivProvince.setImageResource(R.drawable.ic_vs_mexico_map);
                }
                break;
                default: {
                    acivProvince.setImageResource(R.drawable.ic_vs_usa_map);
                }
                break;
            }


            // Compares ids rather than object references, so a selected item from another list
            // instance still checks its row.
            if (geoLocationSelected != null && geoLocationSelected.getGeoLocationId() == currentItem.getGeoLocationId()) {
                rbSelect.setChecked(true);
            } else {
                rbSelect.setChecked(false);
            }

            // Clears the old selection's flag first, then selects this item only if its own flag
            // is not already set.
            holder.itemView.setOnClickListener(view -> {
                if (geoLocationSelected != null) {
                    geoLocationSelected.setSelected(false);
                }
                if (!currentItem.isSelected()) {
                    currentItem.setSelected(true);
                    isSelect = true;
                    geoLocationSelected = currentItem;
                    // A full refresh rebinds every row, so the previously checked radio is
                    // unchecked by the id comparison in bind.
                    notifyDataSetChanged();

                    if (listener != null)
                        listener.OnChangedItemLocation(currentItem);
                }
            });
        }
    }
}

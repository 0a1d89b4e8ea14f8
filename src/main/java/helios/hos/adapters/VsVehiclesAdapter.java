/*
 * A RecyclerView adapter over two lists. vehicles is the full list, held by reference.
 * filteredVehicles is what is drawn; it starts as that same list and the search filter swaps it.
 * Rows bind number, plate, VIN and a selection icon from each Asset. A tap changes the Asset's
 * selected flag in place, so selection lives on the shared objects rather than in the adapter.
 * Subclasses pass their own row layout and override selectionIcon and onItemClick; the layout must
 * hold the four views ViewHolder looks up.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import modelClasses.Asset;

/**
 * Tractors to choose from on the manage vehicles screen. A tap selects one tractor and clears the
 * others. The given list is kept by reference, so the screen can clear or refill it and notify.
 * The search filter matches number, VIN or plate. VsTrailersAdapter shows trailers the same way,
 * with its own row layout, check icons and tap.
 */
public class VsVehiclesAdapter extends RecyclerView.Adapter<VsVehiclesAdapter.ViewHolder> implements Filterable {

    /**
     * Protected so subclasses can scan the full list, not only the filtered rows.
     */
    protected final List<Asset> vehicles;
    private List<Asset> filteredVehicles;
    private final int itemLayout;

    public VsVehiclesAdapter(List<Asset> vehicles) {
        this(vehicles, R.layout.item_vs_recyclerview_manage_vehicles);
    }

    /**
     * itemLayout must contain mtvNumber, mtvPlate, mtvVin and acivSelected, or binding fails on a
     * null view.
     */
    protected VsVehiclesAdapter(List<Asset> vehicles, int itemLayout) {
        this.vehicles = vehicles;
        this.filteredVehicles = vehicles;
        this.itemLayout = itemLayout;
    }

    public Asset getItem(int position) {
        return filteredVehicles.get(position);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setFilteredVehicles(List<Asset> filteredVehicles) {
        this.filteredVehicles = filteredVehicles;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filteredVehicles.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions index the filtered list, not vehicles.
        Asset vehicle = filteredVehicles.get(position);

        holder.mtvNumber.setText(textOrDashes(vehicle.getNumber()));
        holder.mtvPlate.setText(textOrDashes(vehicle.getPlate()));
        // Hyphens are dropped for display, e.g. "AB-12" shows as "AB12"; null or empty shows
        // "---".
        holder.mtvVin.setText(vehicle.getVin() == null || vehicle.getVin().isEmpty() ? "---" : vehicle.getVin().replace("-", ""));
        holder.acivSelected.setImageResource(selectionIcon(vehicle.isSelected()));

        // Set on every bind so the listener holds the asset now at this holder, not the one bound
        // before recycling.
        holder.itemView.setOnClickListener(v -> onItemClick(v, vehicle, holder));
    }

    protected int selectionIcon(boolean selected) {
        return selected ? R.drawable.baseline_radio_button_checked_black : R.drawable.baseline_radio_button_unchecked_black;
    }

    /**
     * Only one tractor can be chosen.
     */
    @SuppressLint("NotifyDataSetChanged")
    protected void onItemClick(View v, Asset vehicle, ViewHolder holder) {
        for (Asset asset : vehicles) {
            asset.setSelected(false);
        }
        // Cleared too because setFilteredVehicles can install a list whose assets are not in
        // vehicles.
        for (Asset asset : filteredVehicles) {
            asset.setSelected(false);
        }
        vehicle.setSelected(true);
        // A full refresh, since the row that lost its mark may be anywhere in the list.
        notifyDataSetChanged();
    }

    private static String textOrDashes(String text) {
        return text == null || text.isEmpty() ? "---" : text;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Asset> result = new ArrayList<>();
                // A null constraint counts as empty; trimming and lowercasing make " AB " match
                // "ab".
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.US);
                for (Asset asset : vehicles) {
                    // The VIN is tried with and without hyphens, so query "ab12" matches VIN
                    // "AB-12".
                    if (query.isEmpty() || contains(asset.getNumber(), query) || contains(asset.getVin(), query) || contains(asset.getVin() == null ? null : asset.getVin().replace("-", ""), query) || contains(asset.getPlate(), query)) {
                        result.add(asset);
                    }
                }
                FilterResults filterResults = new FilterResults();
                // An empty query hands back vehicles itself, so the rows again follow later
                // changes to that list.
                filterResults.values = query.isEmpty() ? vehicles : result;
                filterResults.count = result.size();
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                setFilteredVehicles((List<Asset>) results.values);
            }
        };
    }

    private static boolean contains(String value, String query) {
        // A null field never matches.
        return value != null && value.toLowerCase(Locale.US).contains(query);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final MaterialTextView mtvNumber;
        private final MaterialTextView mtvPlate;
        private final MaterialTextView mtvVin;
        private final AppCompatImageView acivSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            mtvNumber = itemView.findViewById(R.id.mtvNumber);
            mtvPlate = itemView.findViewById(R.id.mtvPlate);
            mtvVin = itemView.findViewById(R.id.mtvVin);
            acivSelected = itemView.findViewById(R.id.acivSelected);
        }
    }
}

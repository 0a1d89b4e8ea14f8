package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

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
 * Trailers to choose from on the manage trailers screen. A tap toggles a trailer; at most three
 * can be selected at once, as the vehicle profile holds three trailers. The search filter matches
 * number, VIN or plate.
 */
public class VsTrailersAdapter extends RecyclerView.Adapter<VsTrailersAdapter.ViewHolder> implements Filterable {

    private static final int MAX_TRAILERS = 3;

    private final List<Asset> trailers;
    private List<Asset> filteredTrailers;

    public VsTrailersAdapter(List<Asset> trailers) {
        this.trailers = trailers;
        this.filteredTrailers = trailers;
    }

    public Asset getItem(int position) {
        return filteredTrailers.get(position);
    }

    @Override
    public int getItemCount() {
        return filteredTrailers.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_manage_trailers, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Asset trailer = filteredTrailers.get(position);

        holder.mtvNumber.setText(textOrDashes(trailer.getNumber()));
        holder.mtvPlate.setText(textOrDashes(trailer.getPlate()));
        holder.mtvVin.setText(trailer.getVin() == null || trailer.getVin().isEmpty() ? "---" : trailer.getVin().replace("-", ""));
        holder.acivSelected.setImageResource(trailer.isSelected() ? R.drawable.baseline_check_box_black : R.drawable.baseline_check_box_outline_blank_black);

        holder.itemView.setOnClickListener(v -> {
            if (!trailer.isSelected() && countSelected() >= MAX_TRAILERS) {
                Toast.makeText(v.getContext(), v.getContext().getString(R.string.text_limit_trailer), Toast.LENGTH_LONG).show();
                return;
            }
            trailer.setSelected(!trailer.isSelected());
            notifyItemChanged(holder.getBindingAdapterPosition());
        });
    }

    private int countSelected() {
        int count = 0;
        for (Asset asset : trailers) {
            if (asset.isSelected()) {
                count++;
            }
        }
        return count;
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
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.US);
                for (Asset asset : trailers) {
                    if (query.isEmpty() || contains(asset.getNumber(), query) || contains(asset.getVin(), query) || contains(asset.getPlate(), query)) {
                        result.add(asset);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                filterResults.count = result.size();
                return filterResults;
            }

            @SuppressLint("NotifyDataSetChanged")
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredTrailers = (List<Asset>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private static boolean contains(String value, String query) {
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

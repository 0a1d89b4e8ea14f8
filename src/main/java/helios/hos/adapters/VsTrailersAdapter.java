package helios.hos.adapters;

import android.view.View;
import android.widget.Toast;

import apollo.hos.R;

import java.util.List;

import modelClasses.Asset;

/**
 * Trailers to choose from on the manage trailers screen, shown and filtered as VsVehiclesAdapter
 * shows tractors. A tap toggles a trailer; at most three can be selected at once, as the vehicle
 * profile holds three trailers. The search filter matches number, VIN or plate.
 */
public class VsTrailersAdapter extends VsVehiclesAdapter {

    private static final int MAX_TRAILERS = 3;

    public VsTrailersAdapter(List<Asset> trailers) {
        super(trailers, R.layout.item_vs_recyclerview_manage_trailers);
    }

    @Override
    protected int selectionIcon(boolean selected) {
        return selected ? R.drawable.baseline_check_box_black : R.drawable.baseline_check_box_outline_blank_black;
    }

    @Override
    protected void onItemClick(View v, Asset trailer, ViewHolder holder) {
        if (!trailer.isSelected() && countSelected() >= MAX_TRAILERS) {
            Toast.makeText(v.getContext(), v.getContext().getString(R.string.text_limit_trailer), Toast.LENGTH_LONG).show();
            return;
        }
        trailer.setSelected(!trailer.isSelected());
        notifyItemChanged(holder.getBindingAdapterPosition());
    }

    private int countSelected() {
        int count = 0;
        for (Asset asset : vehicles) {
            if (asset.isSelected()) {
                count++;
            }
        }
        return count;
    }
}

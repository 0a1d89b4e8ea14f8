/*
 * Binds tractors to list rows and tracks which one is selected. Selection lives in each Asset's
 * own selected flag: the row click flips that flag, records the asset in tractorSelected and calls
 * the listener, while getTractorSelected falls back to scanning the list for the first flagged
 * asset once the remembered one is no longer flagged. animateTo edits the held list in place with
 * item-level notifications, whereas setAssetList swaps the list and redraws everything, after
 * which animateTo works on the new list.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import interfaces.IUpdateItemTractor;

import java.util.List;

import modelClasses.Asset;
import modelClasses.HosClient;

import utils.MySingleton;
import utils.Utils;

/**
 * Adapter for the tractors list of SelectTractorActivity: number, VIN, plate, registration state
 * and ECM MAC of each tractor, with a selection mark. One tractor is selected at a time; a row
 * click toggles it and tells the listener, which clears the other rows.
 */
public class TractorAdapter extends RecyclerView.Adapter<TractorAdapter.TractorViewHolder> {

    private List<Asset> assetList;
    /**
     * Optional; a click with no listener set still changes the asset's flag and tractorSelected.
     */
    private IUpdateItemTractor listener;
    /**
     * A cache that getTractorSelected checks against the asset's flag on each read.
     */
    private Asset tractorSelected;

    /**
     * The list is held by reference; animateTo changes this same list in place.
     */
    public TractorAdapter(List<Asset> assetList) {
        this.assetList = assetList;
    }

    @NonNull
    @Override
    public TractorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_equipment, parent, false);
        return new TractorViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull TractorViewHolder holder, int position) {
        holder.bind(assetList.get(position));
    }

    @Override
    public int getItemCount() {
        return assetList.size();
    }

    /**
     * Removals, then additions, then moves, so the held list ends equal to the given one.
     */
    public void animateTo(List<Asset> newModels) {
        // Walks backward so removing index i leaves the indices still to be visited unchanged.
        // contains and indexOf match by Asset equality.
        for (int i = assetList.size() - 1; i >= 0; i--) {
            if (!newModels.contains(assetList.get(i))) {
                assetList.remove(i);
                notifyItemRemoved(i);
            }
        }
        // Each new model missing from the held list is inserted at its target index.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            Asset model = newModels.get(i);
            if (!assetList.contains(model)) {
                assetList.add(i, model);
                notifyItemInserted(i);
            }
        }
        // Moves each model into its target slot, working from the end. For example old [A, B, C]
        // and new [C, A]: B is removed, giving [A, C]; nothing is added; A then moves from 0 to 1,
        // giving [C, A], and C is already at 0.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            int fromPosition = assetList.indexOf(newModels.get(toPosition));
            if (fromPosition >= 0 && fromPosition != toPosition) {
                Asset model = assetList.remove(fromPosition);
                assetList.add(toPosition, model);
                notifyItemMoved(fromPosition, toPosition);
            }
        }
    }

    /**
     * The selected tractor: the one last set or clicked while it is still marked selected,
     * otherwise the first selected tractor of the list, or null.
     */
    public Asset getTractorSelected() {
        // The cache is kept only while its asset is still flagged; otherwise the first flagged
        // asset in list order wins, or null when none is flagged.
        if (tractorSelected == null || !tractorSelected.isSelected()) {
            tractorSelected = null;
            for (Asset asset : assetList) {
                if (asset.isSelected()) {
                    tractorSelected = asset;
                    break;
                }
            }
        }
        return tractorSelected;
    }

    public boolean isSelected() {
        return getTractorSelected() != null;
    }

    public void setAssetList(List<Asset> listAssets) {
        // Unlike animateTo, this swaps the reference and redraws every row.
        this.assetList = listAssets;
        notifyDataSetChanged();
    }

    public void setListener(IUpdateItemTractor listener) {
        this.listener = listener;
    }

    /**
     * Only stores the reference; it sets no selected flag and redraws no row.
     */
    public void setTractorSelected(Asset tractorSelected) {
        this.tractorSelected = tractorSelected;
    }

    public class TractorViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout llNumber, llVin, llPlate, llState, llEcmMac, llForceEcmLink, llContainer;
        private final TextView tvNumber, tvVin, tvPlate, tvState, tvEcmMac, tvForceEcmLink;
        private final ImageView ivRadioButton, ivNumberLogo;
        private final Context context;

        public TractorViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            tvNumber = itemView.findViewById(R.id.tvNumber);
            tvVin = itemView.findViewById(R.id.tvVin);
            tvPlate = itemView.findViewById(R.id.tvPlate);
            tvState = itemView.findViewById(R.id.tvState);
            llNumber = itemView.findViewById(R.id.llNumber);
            llVin = itemView.findViewById(R.id.llVin);
            llPlate = itemView.findViewById(R.id.llPlate);
            llState = itemView.findViewById(R.id.llState);
            llContainer = itemView.findViewById(R.id.item_container);
            ivRadioButton = itemView.findViewById(R.id.ivRadioButton);
            ivNumberLogo = itemView.findViewById(R.id.ivNumberLogo);
            tvEcmMac = itemView.findViewById(R.id.tvEcmMac);
            tvForceEcmLink = itemView.findViewById(R.id.tvForceEcmLink);
            llEcmMac = itemView.findViewById(R.id.llEcmMac);
            llForceEcmLink = itemView.findViewById(R.id.llForceEcmLink);
        }

        /**
         * The new design shows bare values ("---" when empty); the old one puts the tractor label
         * before each value.
         */
        public void bind(final Asset asset) {
            boolean newDesignConfig = Utils.isNewDesignConfig();

            ivNumberLogo.setImageResource(R.drawable.truck_dvir);
            setRow(llNumber, tvNumber, asset.getNumber(), R.string.tractor_number, newDesignConfig);
            // Dashes are stripped from the VIN, so AB-12 becomes AB12; a null VIN goes to setRow
            // as null.
            setRow(llVin, tvVin, asset.getVin() != null ? asset.getVin().replace("-", "") : null, R.string.tractor_vin, newDesignConfig);
            setRow(llPlate, tvPlate, asset.getPlate(), R.string.tct_info_tractor_license_plate, newDesignConfig);
            setRow(llState, tvState, asset.getRegistrationState(), R.string.tct_info_tractor_registration, newDesignConfig);

            // The ECM MAC shows for a tractor that has one; the forced-link mark only when the
            // client forces the ECM link.
            if (asset.getEcmAddress() != null && !asset.getEcmAddress().isEmpty()) {
                llEcmMac.setVisibility(View.VISIBLE);
                tvEcmMac.setText(newDesignConfig ? asset.getEcmAddress()
                        : context.getString(R.string.tractor_ecm_mac_address) + ": " + asset.getEcmAddress());
                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                // The forced-link mark shows only when a client is set and its
                // getForceECMLinkConnection value is exactly 1.
                llForceEcmLink.setVisibility(hosClient != null && hosClient.getForceECMLinkConnection() == 1 ? View.VISIBLE : View.GONE);
            } else {
                llEcmMac.setVisibility(View.GONE);
                llForceEcmLink.setVisibility(View.GONE);
            }

            // New design: a green check only on the selected row, hidden on the rest. Old design:
            // a filled or empty checkbox on every row.
            if (newDesignConfig) {
                ivRadioButton.setVisibility(asset.isSelected() ? View.VISIBLE : View.GONE);
                ivRadioButton.setImageResource(R.drawable.check_green);
            } else {
                ivRadioButton.setImageResource(asset.isSelected() ? R.drawable.baseline_check_box_black
                        : R.drawable.baseline_check_box_outline_blank_black);
            }

            // The click changes the asset's flag and the adapter-wide tractorSelected but does not
            // redraw the row; its image changes at the next bind.
            llContainer.setOnClickListener(view -> {
                asset.setSelected(!asset.isSelected());
                tractorSelected = asset.isSelected() ? asset : null;
                if (listener != null) {
                    listener.OnChangedItemTractor(asset);
                }
            });
        }

        /**
         * Every row is made visible on each bind, so a recycled view never stays hidden. An empty
         * or null value shows as --- in the new design and as the bare label with nothing after
         * the colon in the old one.
         */
        private void setRow(LinearLayout row, TextView textView, String value, int labelId, boolean newDesignConfig) {
            boolean hasValue = value != null && !value.isEmpty();
            if (newDesignConfig) {
                textView.setText(hasValue ? value : "---");
            } else {
                textView.setText(context.getString(labelId) + ": " + (hasValue ? value : ""));
            }
            row.setVisibility(View.VISIBLE);
        }
    }
}

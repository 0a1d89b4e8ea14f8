/*
 * Backs a RecyclerView of Asset rows, each showing number, VIN, plate and registration state, with
 * a tap target that toggles the asset's selected flag. animateTo reconciles the held list with a
 * new one in three passes (removals, then additions, then moves), and each pass edits assetList in
 * place and sends the matching fine-grained notification. setAssetList instead swaps the whole
 * list. Selection lives in each Asset's flag, while countTrailerSelected is one tally shared by
 * all rows that caps selections at three. Callers seed that tally with setCountTrailerSelected and
 * must set the listener before any row is tapped, since the click handler calls it directly.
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

import interfaces.IUpdateItemTrailer;

import java.util.List;

import modelClasses.Asset;

import utils.Core;
import utils.Utils;

public class TrailerAdapter extends RecyclerView.Adapter<TrailerAdapter.EquipmentViewHolder> {

    /**
     * The helpers behind animateTo add to and remove from this same reference, so the list handed
     * to the constructor or setAssetList is itself reordered.
     */
    private List<Asset> assetList;
    /**
     * Called after every accepted toggle and when a selection beyond the cap is refused.
     */
    private IUpdateItemTrailer listener;

    /**
     * Changed only by row clicks and the setter, and never recomputed from the assets' flags, so a
     * seeded value that does not match the data shifts where the cap of three applies.
     */
    private int countTrailerSelected = 0;

    public TrailerAdapter(List<Asset> assetList) {
        this.assetList = assetList;
    }

    @NonNull
    @Override
    public EquipmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_equipment, parent, false);
        return new EquipmentViewHolder(itemview);
    }

    private void addItem(int position, Asset item) {
        assetList.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Inserts each model from newModels that is absent from assetList at its index in newModels,
     * comparing with Asset.equals. It runs after removals, so ascending inserts land in order. For
     * example, [A, C] with target [A, B, C] gets B at index 1.
     */
    private void applyAndAnimateAdditions(List<Asset> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Asset model = newModels.get(i);
            if (!assetList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks the target from last to first and moves each model found at another index to its
     * target index. For example, [B, A] with target [A, B]: at index 1 B is found at 0 and moved,
     * giving [A, B], and then A is already at 0.
     */
    private void applyAndAnimateMovedItems(List<Asset> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Asset model = newModels.get(toPosition);
            final int fromPosition = assetList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Iterates backwards so removing index i does not shift the indexes still to be visited.
     */
    private void applyAndAnimateRemovals(List<Asset> newModels) {
        for (int i = assetList.size() - 1; i >= 0; i--) {
            final Asset model = assetList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * The order matters: removals leave only models shared with the target, additions then fill in
     * the missing ones, and moves fix the order. The parameter shadows the field, and the field
     * keeps its own reference and is edited to match.
     */
    public void animateTo(List<Asset> assetList) {
        applyAndAnimateRemovals(assetList);
        applyAndAnimateAdditions(assetList);
        applyAndAnimateMovedItems(assetList);
    }

    public int getCountTrailerSelected() {
        return countTrailerSelected;
    }

    @Override
    public int getItemCount() {
        return assetList.size();
    }

    public IUpdateItemTrailer getListener() {
        return listener;
    }

    /**
     * Removing first makes toPosition an index into the shortened list, which matches how
     * notifyItemMoved interprets it.
     */
    private void moveItem(int fromPosition, int toPosition) {
        final Asset model = assetList.remove(fromPosition);
        assetList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private Asset removeItem(int position) {
        final Asset model = assetList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * No diffing is done here. notifyDataSetChanged rebinds every row without item animations and
     * leaves countTrailerSelected as it was.
     */
    public void setAssetList(List<Asset> listAssets){
        this.assetList = listAssets;
        notifyDataSetChanged();
    }

    public void setCountTrailerSelected(int countTrailerSelected) {
        this.countTrailerSelected = countTrailerSelected;
    }

    public void setListener(IUpdateItemTrailer listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull EquipmentViewHolder holder, int position) {
        // The holder is passed to its own bind, so bind's holder argument and its own fields refer
        // to the same views.
        holder.bind(this.assetList.get(position), position, holder);
    }

    /**
     * Non-static inner class, so the click handler can read and update the adapter's
     * countTrailerSelected and listener.
     */
    public class EquipmentViewHolder extends RecyclerView.ViewHolder {


        private LinearLayout llNumber, llVin, llPlate, llState, llEcmMac, llForceEcmLink;
        private TextView tvNumber, tvVin, tvPlate, tvState, tvEcmMac, tvForceEcmLink;
        private ImageView ivRadioButton, ivNumberLogo;
        private LinearLayout llContainerRadioButton;
        /**
         * Used to load the prefix label strings in the old design.
         */
        private final Context context;

        public EquipmentViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            this.tvNumber = itemView.findViewById(R.id.tvNumber);
            this.tvVin = itemView.findViewById(R.id.tvVin);
            this.tvPlate = itemView.findViewById(R.id.tvPlate);
            this.tvState = itemView.findViewById(R.id.tvState);
            this.llNumber = itemView.findViewById(R.id.llNumber);
            this.llVin = itemView.findViewById(R.id.llVin);
            this.llPlate = itemView.findViewById(R.id.llPlate);
            this.llState = itemView.findViewById(R.id.llState);
            this.llContainerRadioButton = itemView.findViewById(R.id.item_container);
            this.ivRadioButton = itemView.findViewById(R.id.ivRadioButton);
            this.ivNumberLogo = itemView.findViewById(R.id.ivNumberLogo);
            this.tvEcmMac = itemView.findViewById(R.id.tvEcmMac);
            this.tvForceEcmLink = itemView.findViewById(R.id.tvForceEcmLink);
            this.llEcmMac = itemView.findViewById(R.id.llEcmMac);
            this.llForceEcmLink = itemView.findViewById(R.id.llForceEcmLink);
            // Hidden for every row, and bind never shows it again.
            this.llEcmMac.setVisibility(View.GONE);
        }

        /**
         * For each field, the new design shows the bare value, or "---" when it is null or empty.
         * The old design puts a label before the value, choosing the tractor label when getType()
         * equals the ASSET_TRACTOR ordinal and the trailer label otherwise, and shows only "label:
         * " when the value is empty. The old design makes a field's layout VISIBLE only when a
         * value is present and never hides it. A null asset leaves the recycled views as they
         * were.
         */
        public void bind(Asset asset, int posicion, EquipmentViewHolder holder) {

            // Read once per bind, so every field of a row follows the same design.
            boolean newDesignConfig = Utils.isNewDesignConfig();

            if (asset != null) {
                if (asset.getNumber() != null && !(asset.getNumber().isEmpty())) {
                    if (newDesignConfig) {
                        holder.tvNumber.setText(asset.getNumber());
                        holder.ivNumberLogo.setImageResource(R.drawable.trailer_image_2);
                    } else {
                        String trailerNumberText = asset.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() ?
                                context.getString(R.string.tractor_number) + ":" :
                                context.getString(R.string.trailer_number) + ":";

                        holder.llNumber.setVisibility(View.VISIBLE);
                        holder.tvNumber.setText(trailerNumberText + " " + asset.getNumber());
                        holder.ivNumberLogo.setImageResource(R.drawable.trailer_image_2);
                    }

                } else {
                    if (newDesignConfig) {
                        // Uses the field directly; it is the same view as holder.tvNumber because
                        // the holder binds itself.
                        tvNumber.setText("---");
                    } else {
                        String trailerNumberText = asset.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() ?
                                context.getString(R.string.tractor_number) + ":" :
                                context.getString(R.string.trailer_number) + ":";

                        tvNumber.setText(trailerNumberText + " ");
                    }
                }
                if (asset.getVin() != null && !(asset.getVin().isEmpty())) {
                    if (newDesignConfig) {
                        // Hyphens are stripped in both designs, e.g. "1AB-23" shows as "1AB23".
                        holder.tvVin.setText(asset.getVin().replace("-", ""));
                    } else {
                        String trailerVinText = asset.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() ?
                                context.getString(R.string.tractor_vin) + ":" :
                                context.getString(R.string.tct_info_trailer_vin) + ":";

                        holder.tvVin.setText(trailerVinText + " " + asset.getVin().replace("-", ""));
                        holder.llVin.setVisibility(View.VISIBLE);

                    }
                } else {
                    if (newDesignConfig) {
                        holder.tvVin.setText("---");
                    } else {
                        String trailerVinText = asset.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() ?
                                context.getString(R.string.tractor_vin) + ":" :
                                context.getString(R.string.tct_info_trailer_vin) + ":";

                        holder.tvVin.setText(trailerVinText + " ");
                    }

                }
                if (asset.getPlate() != null && !(asset.getPlate().isEmpty())) {
                    if (newDesignConfig) {
                        holder.tvPlate.setText(asset.getPlate());
                    } else {
                        String trailerPlateText = asset.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() ?
                                context.getString(R.string.tct_info_tractor_license_plate) + ":" :
                                context.getString(R.string.tct_info_trailer_license_plate) + ":";

                        holder.tvPlate.setText(trailerPlateText + " " + asset.getPlate());
                        holder.llPlate.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (newDesignConfig) {
                        tvPlate.setText("---");
                    } else {
                        String trailerPlateText = asset.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() ?
                                context.getString(R.string.tct_info_tractor_license_plate) + ":" :
                                context.getString(R.string.tct_info_trailer_license_plate) + ":";

                        tvPlate.setText(trailerPlateText + " ");
                    }
                }
                if (asset.getRegistrationState() != null && !(asset.getRegistrationState().isEmpty())) {
                    if (newDesignConfig) {
                        holder.tvState.setText(asset.getRegistrationState());
                    } else {
                        String trailerRegistrationText = asset.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() ?
                                context.getString(R.string.tct_info_tractor_registration) + ":" :
                                context.getString(R.string.tct_info_trailer_registration) + ":";

                        holder.tvState.setText(trailerRegistrationText + " " + asset.getRegistrationState());
                        holder.llState.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (newDesignConfig) {
                        tvState.setText("---");
                    } else {
                        String trailerRegistrationText = asset.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() ?
                                context.getString(R.string.tct_info_tractor_registration) + ":" :
                                context.getString(R.string.tct_info_trailer_registration) + ":";

                        tvState.setText(trailerRegistrationText + " ");
                    }
                }
                // The new design shows a green check only on selected assets and hides the icon
                // otherwise.
                if (newDesignConfig && asset.isSelected()) {
                    holder.ivRadioButton.setVisibility(View.VISIBLE);
                    holder.ivRadioButton.setImageResource(R.drawable.check_green);
                } else if (newDesignConfig) {
                    holder.ivRadioButton.setVisibility(View.GONE);
                }
                // The old design always shows a checkbox image, filled or outlined by the asset's
                // flag.
                if (!newDesignConfig) {
                    if (asset.isSelected()) {
                        holder.ivRadioButton.setImageResource(R.drawable.baseline_check_box_black);
                    } else {
                        holder.ivRadioButton.setImageResource(R.drawable.baseline_check_box_outline_blank_black);
                    }
                }
                // Reset on every bind, so the handler acts on the asset currently bound to this
                // recycled row.
                holder.llContainerRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!asset.isSelected()) {
                            // With three already counted, tapping an unselected asset leaves it
                            // unselected and reports the failure. No notify call is made here, so
                            // the row's icon changes only when the adapter is refreshed from
                            // elsewhere.
                            if (countTrailerSelected < 3) {
                                asset.setSelected(true);
                                countTrailerSelected = countTrailerSelected + 1;
                                listener.OnChangedItemTrailer(asset);
                            } else {
                                listener.OnFailSelectedItemTrailer();

                            }
                        } else {
                            // Deselecting always decrements the shared count and passes the asset
                            // to the listener after its flag is cleared.
                            asset.setSelected(false);
                            countTrailerSelected = countTrailerSelected - 1;
                            listener.OnChangedItemTrailer(asset);
                        }
                    }
                });
            }
        }
    }
}

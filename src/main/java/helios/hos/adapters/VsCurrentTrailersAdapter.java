/*
 * Shows a list of trailer assets, each row with its number, plate and VIN. Each row can remove its
 * own trailer from the list or open the asset form for that trailer. The adapter keeps the list it
 * was given and edits it in place, so removals also show in the caller's list. Both click paths go
 * through ctx.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.textview.MaterialTextView;

import helios.hos.ui.activity.VsAssetFormActivity;

import java.util.ArrayList;

import modelClasses.Asset;

import utils.ActivityTransitionHelper;

//RECYCLERVIEW
public class VsCurrentTrailersAdapter extends RecyclerView.Adapter<VsCurrentTrailersAdapter.ViewHolder> {
    /**
     * Used to start the form activity and cast to Activity for the transition, so it must be an
     * Activity context or a row click throws ClassCastException.
     */
    private Context ctx;
    //ARRAYS
    private ArrayList<Asset> trailers;

    /**
     * The list reference is stored as given, not copied; row removals change the caller's list
     * too.
     */
    public VsCurrentTrailersAdapter(ArrayList<Asset> array, Context context) {
        this.trailers = array;
        ctx = context;
    }

    @Override
    public int getItemCount() {
        return trailers.size();
    }

    @Override
    public void onBindViewHolder(VsCurrentTrailersAdapter.ViewHolder holder, final int position) {
        Asset trailer = trailers.get(position);

        if(trailer!=null) {
            // Missing number, plate or VIN fields are shown as empty text.
            holder.getMtvName().setText(trailer.getNumber() == null ? "" : trailer.getNumber());
            holder.getMtvPlate().setText(trailer.getPlate() == null ? "" : trailer.getPlate());
            holder.getMtvVin().setText(trailer.getVin() == null ? "" : trailer.getVin());

            // The listener reads the holder's current position at click time. The range-changed
            // call below rebinds the rows that follow, so their views show the updated data.
            holder.getAcivRemoveTrailer().setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                // NO_POSITION means the holder is no longer tied to a row, for example
                // mid-removal, so the click is ignored rather than removing a stale index.
                if (pos == RecyclerView.NO_POSITION) return;
                trailers.remove(pos);
                notifyItemRemoved(pos);
                // Removing position 1 from a list of 4 leaves 3 items and calls
                // notifyItemRangeChanged(1, 3).
                notifyItemRangeChanged(pos, trailers.size());
            });

            // Opens the form for the trailer captured at bind time, passing its asset id with
            // fixed action 0 and type 1 extras.
            holder.itemView.setOnClickListener(v -> {
                ctx.startActivity(new Intent(ctx, VsAssetFormActivity.class)
                        .putExtra("assetId",trailer.getAssetId())
                        .putExtra("action",0)
                        .putExtra("type", 1));
                ActivityTransitionHelper.applyTransition((Activity) ctx, R.anim.pull_in_right, R.anim.push_out_left);
            });
        }
    }

    @Override
    public VsCurrentTrailersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_current_trailers, parent, false);
        return new VsCurrentTrailersAdapter.ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        //VIEWS
        private final MaterialTextView mtvName;
        private final MaterialTextView mtvPlate;
        private final MaterialTextView mtvVin;
        private final AppCompatImageView acivRemoveTrailer;
        @SuppressLint("CutPasteId")
        public ViewHolder(View v) {
            super(v);
            mtvName = v.findViewById(R.id.mtTrailerName);
            mtvPlate = v.findViewById(R.id.mtTrailerPlate);
            mtvVin = v.findViewById(R.id.mtTrailerVin);
            acivRemoveTrailer = v.findViewById(R.id.acivRemoveTrailer);

        }

        public AppCompatImageView getAcivRemoveTrailer() {
            return acivRemoveTrailer;
        }

        public MaterialTextView getMtvName() {return mtvName;}
        public MaterialTextView getMtvPlate() {
            return mtvPlate;
        }
        public MaterialTextView getMtvVin() {
            return mtvVin;
        }
    }
}

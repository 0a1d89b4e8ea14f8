/*
 * Shows a driver's fuel receipts in a RecyclerView. Each row shows the receipt's state, date,
 * tractor number, odometer and fuel amount in the driver's units, plus a thumbnail of the receipt
 * image. The adapter owns the receipt list, and animateTo reconciles it with a new list through
 * removals, insertions and moves so the view can animate each change. Each view holder is its own
 * download delegate. Tapping the image opens the local file when one exists and otherwise sends a
 * request to FuelReceiptTaskController. The callback writes the returned bytes to storage, saves
 * the new path through FuelReceiptBL and refreshes the list.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.FuelReceiptBL;

import com.bumptech.glide.Glide;
import com.pnikosis.materialishprogress.ProgressWheel;

import interfaces.IDelegateFuelReceipt;
import interfaces.IFuelReceiptItemClick;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import modelClasses.Driver;
import modelClasses.PictureFile;
import modelClasses.document.DocOrigin;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.requests.FuelReceiptActionRequest;
import modelClasses.requests.UpdateFuelReceiptActionRequest;

import services.ApolloLogger;

import tasks.FuelReceiptTaskController;

import utils.Utils;

public class FuelReceiptViewAdapter extends RecyclerView.Adapter<FuelReceiptViewAdapter.FuelReceiptViewHolder> {

    /**
     * Live list behind the rows. Holders read it in their click handlers and in the download
     * callback, so any change to it must go through the notify methods below to keep the view in
     * step.
     */
    private List<FuelReceipt> elementList;
    /**
     * Twelve-hour clock with an AM/PM marker in the US locale; bind passes it the receipt
     * timestamp already converted to milliseconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US);
    /**
     * Receives row taps; bind calls it with no null check, so it must be set before any row is
     * tapped.
     */
    private IFuelReceiptItemClick listener;
    /**
     * Supplies the distance and fuel unit codes that bind uses; bind draws nothing when it is
     * null.
     */
    private Driver driver;
    private static final String TAG = "FuelReceiptViewAdapter";

    public FuelReceiptViewAdapter(List<FuelReceipt> elementList, Driver driver){
        this.elementList = elementList;
        this.driver = driver;
    }

    private void addItem(int position, FuelReceipt model) {
        elementList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Inserts each model from the new list that the current list lacks, at the index it has in the
     * new list. It runs after removals, so the earlier indices already hold only kept models.
     */
    private void applyAndAnimateAdditions(List<FuelReceipt> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final FuelReceipt model = newModels.get(i);
            if (!elementList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks the new list from the end and moves each model from its current index to its target
     * index. It assumes removals and additions have already run, so both lists hold the same
     * models.
     */
    private void applyAndAnimateMovedItems(List<FuelReceipt> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; --toPosition) {
            final FuelReceipt model = newModels.get(toPosition);
            final int fromPosition = elementList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Walks backward so that removing an entry never shifts the indices still to be visited.
     */
    private void applyAndAnimateRemovals(List<FuelReceipt> newModels) {
        for (int i = elementList.size() - 1; i >= 0; i--) {
            final FuelReceipt model = elementList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void moveItem(int fromPosition, int toPosition) {
        final FuelReceipt model = elementList.remove(fromPosition);
        elementList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private FuelReceipt removeItem(int position) {
        final FuelReceipt model = elementList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * The order of steps matters: removals, then additions, then moves. Example: current [A,B,C],
     * new [C,A,D]. Removal drops B, giving [A,C]; addition puts D at index 2, giving [A,C,D]; the
     * move shifts A from 0 to 1, giving [C,A,D]. Matching uses contains and indexOf, so it follows
     * FuelReceipt equality.
     */
    public void animateTo(List<FuelReceipt> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * Returns the field itself, so edits made through it skip the notify calls.
     */
    public List<FuelReceipt> getElementList() {
        return elementList;
    }

    @Override
    public int getItemCount() {
        return elementList.size();
    }

    public IFuelReceiptItemClick getListener() {
        return listener;
    }

    /**
     * Swaps in the whole list and redraws every row without animation.
     */
    public void setElementList(List<FuelReceipt> elementList) {
        this.elementList = elementList;
        notifyDataSetChanged();
    }

    public void setListener(IFuelReceiptItemClick listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull FuelReceiptViewHolder holder, int position) {
        // Passes the holder itself so that it can serve as the download delegate for its own row.
        holder.bind(elementList.get(position), position, holder);
    }

    @NonNull
    @Override
    public FuelReceiptViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int layoutIdForListItem = R.layout.list_item_ifta_horizontal;

        View view = LayoutInflater.from(context).inflate(layoutIdForListItem, parent, false);

        return new FuelReceiptViewHolder(view);
    }

    /**
     * Binds one receipt row and implements the download callbacks, so each result returns to the
     * same holder that showed the spinner.
     */
    public class FuelReceiptViewHolder extends RecyclerView.ViewHolder implements IDelegateFuelReceipt {

        private LinearLayout item_container;
        private ImageView ivReceipt;
        private TextView tvDateValue;
        private TextView tvNumberValue;
        private TextView tvOdometerValue;
        private TextView tvOdometerText;
        private TextView tvFuelText;
        private TextView tvFuelValue;
        private TextView tvStateValue;
        private ProgressWheel progressWheel;
        private ImageView ivViewDownload;
        private final Context context;

        public FuelReceiptViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            item_container = itemView.findViewById(R.id.item_container);
            ivReceipt = itemView.findViewById(R.id.ivReceipt);
            tvDateValue = itemView.findViewById(R.id.tvDateValue);
            tvNumberValue = itemView.findViewById(R.id.tvNumberValue);
            tvOdometerText = itemView.findViewById(R.id.tvOdometerText);
            tvOdometerValue = itemView.findViewById(R.id.tvOdometerValue);
            tvFuelText = itemView.findViewById(R.id.tvFuelText);
            tvFuelValue = itemView.findViewById(R.id.tvFuelValue);
            tvStateValue = itemView.findViewById(R.id.tvStateValue);
            ivViewDownload = itemView.findViewById(R.id.ivViewDownload);
            progressWheel = itemView.findViewById(R.id.progress_wheel);
        }

        /**
         * Shows the spinner in place of the download icon, then either opens the local image or
         * requests it from the task controller with this holder as delegate. Only camera-origin
         * receipts are checked on disk; any other origin always goes to the request. Nothing
         * happens when the file name is null or empty. On an exception the icon is restored and a
         * download error toast appears.
         */
        public void DownloadImage(FuelReceipt fuelReceipt, IDelegateFuelReceipt delegate, int indexSelected){
            try {

                if (fuelReceipt.getFileName() != null && fuelReceipt.getFileName().length() > 0) {

                    ivViewDownload.setVisibility(View.INVISIBLE);
                    progressWheel.setVisibility(View.VISIBLE);
                    File image = null;
                    if (fuelReceipt.getOriginDocument() == DocOrigin.CAMERA.ordinal()) {
                        if (fuelReceipt.getFilePath() != null && fuelReceipt.getFilePath().length() > 0) {
                            image = new File(fuelReceipt.getFilePath());
                        } else {
                            image = Utils.GetDocumentMediaFileStorage(fuelReceipt.getFileName(), false);
                        }
                    }
                    // A local file was found, so the icon is restored at once, because no callback
                    // will follow.
                    if (image != null && image.exists()) {
                        Utils.ViewDocument(image, fuelReceipt.getFileName());
                        ivViewDownload.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.INVISIBLE);
                    } else {
                        FuelReceiptTaskController ctrl = new FuelReceiptTaskController();
                        ctrl.setListener(delegate);

                        FuelReceiptActionRequest fuelReceiptActionRequest = new FuelReceiptActionRequest();
                        fuelReceiptActionRequest.setFuelReceiptItem(fuelReceipt);
                        // Action 2 is the download action; onFailure and
                        // onDownloadFuelReceiptSuccess check the same code.
                        fuelReceiptActionRequest.setAction(2);
                        fuelReceiptActionRequest.setHosFuelReceiptId(fuelReceipt.getHosFuelReceiptId());
                        fuelReceiptActionRequest.setHosDriverId(fuelReceipt.getHosDriverId());
                        fuelReceiptActionRequest.setIndexSelected(indexSelected);
                        ctrl.execute(fuelReceiptActionRequest);
                    }
                }
            }catch (Exception e){
                Utils.SendErrorToFirebaseCrashlytics("FuelReceiptViewHolder:DownloadImage:", e.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", e);
                ivViewDownload.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.INVISIBLE);
                Toast.makeText(context, context.getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            }
        }

        public void bind(FuelReceipt fuelReceipt, int position, FuelReceiptViewHolder holder) {
            // Without the driver the units cannot be chosen, so a recycled row keeps what it
            // showed before.
            if (fuelReceipt == null || driver == null) {
                return;
            }
            tvStateValue.setText(fuelReceipt.getState());

            String odometerText = context.getString(R.string.miles);
            double vehicleMiles = fuelReceipt.getVehicleMiles();

            // Distance unit code 2 means kilometers
            if (driver.getDistanceUnitCode() == 2) {
                odometerText = context.getString(R.string.kilometers);
                vehicleMiles = Utils.ConvertMilesToKm(fuelReceipt.getVehicleMiles());
            }
            tvOdometerText.setText(context.getString(R.string.visual_odometer_ifta, odometerText));
            tvOdometerValue.setText(String.valueOf(vehicleMiles));

            String fuelText = context.getString(R.string.gallons);
            double fuelValue = fuelReceipt.getFuelPurchased();

            // Fuel unit code 2 means liters
            if (driver.getFuelUnitCode() == 2) {
                fuelText = context.getString(R.string.liters);
                fuelValue = Utils.ConvertGallonsToLiters(fuelReceipt.getFuelPurchased());
            }

            tvFuelText.setText(context.getString(R.string.text_fuel_ifta, fuelText));
            tvFuelValue.setText(String.valueOf(fuelValue));

            // The stored timestamp is in seconds. Multiplying by 1000L in long arithmetic gives
            // milliseconds for Date; for example, 1,000,000,000 becomes 1,000,000,000,000.
            String formattedDate = dateFormat.format(new Date(fuelReceipt.getTimestamp() * 1000L));

            tvDateValue.setText(formattedDate);
            tvNumberValue.setText(fuelReceipt.getTractorNumber());


            try {

                // Prefers the saved path, which is set after a download, and falls back to the
                // media storage location for the file name. A missing file shows the placeholder
                // drawable.
                File file = null;
                if (fuelReceipt.getFilePath() != null && fuelReceipt.getFilePath().length() > 0) {
                    file = new File(fuelReceipt.getFilePath());
                } else {
                    file = Utils.GetDocumentMediaFileStorage(fuelReceipt.getFileName(), false);
                }
                if (file.exists()) {
                    PictureFile pictureFile = new PictureFile();
                    pictureFile.setFile(file);
                    Glide.with(ivReceipt.getContext()).load(pictureFile.getFile()).into(ivReceipt);
                } else {
                    ivReceipt.setImageResource(R.drawable.receip);
                }

            }catch (Exception e){
                Utils.SendErrorToFirebaseCrashlytics("FuelReceiptViewHolder:bind:Receipt", e.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", e);
            }

            item_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.OnClickItemFuelReceipt(fuelReceipt);
                }
            });

            ivViewDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the index at click time instead of using the bound position, so it
                    // reflects moves made since binding; it is -1 if the receipt has left the
                    // list.
                    int layoutPosition = elementList.indexOf(fuelReceipt);
                    DownloadImage(fuelReceipt, holder, layoutPosition);
                }
            });

            ivReceipt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layoutPosition = elementList.indexOf(fuelReceipt);
                    DownloadImage(fuelReceipt, holder, layoutPosition);
                }
            });
        }

        /**
         * Does nothing, because this holder only sends download requests.
         */
        @Override
        public void onDeleteFuelReceiptSuccess(FuelReceiptActionRequest request) {

        }

        /**
         * Runs when the download task finishes; the spinner is cleared first so that it ends on
         * every branch.
         */
        @Override
        public void onDownloadFuelReceiptSuccess(FuelReceiptActionRequest request) {
            try {
                ivViewDownload.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.INVISIBLE);
                // Needs both image bytes and action 2; anything else counts as a failed download.
                if (request != null && request.getImage() != null && request.getAction() == 2) {
                    File file = null;
                    FuelReceipt fuelReceipt = request.getFuelReceiptItem();
                    if (fuelReceipt != null) {
                        file = Utils.GetDocumentMediaFileStorage(fuelReceipt.getFileName(), true);
                        if (file != null) {
                            try (FileOutputStream fileOuputStream = new FileOutputStream(file)) {
                                fileOuputStream.write(request.getImage());
                            } catch (Exception e) {
                                // A failed write deletes the partial file and rethrows. The outer
                                // catch then shows the storing error, and no path is saved.
                                file.delete();
                                throw e;
                            }

                            // The new path is saved and persisted only after the bytes are
                            // written. Later binds then read the file from this path.
                            fuelReceipt.setFilePath(file.getPath());
                            FuelReceiptBL.UpdateFuelReceipt(fuelReceipt);

                            // Replaces the matching entry so the list holds this updated object;
                            // if no equal entry exists, the list is left unchanged.
                            int index = elementList.indexOf(fuelReceipt);
                            if (index >= 0) {
                                elementList.set(index, fuelReceipt);
                            }
                        }

                        Utils.ViewDocument(file, request.getFuelReceiptItem().getFileName());

                        // Rebinds all rows so this one loads its thumbnail from the new path.
                        notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                Utils.SendErrorToFirebaseCrashlytics("FuelReceiptViewHolder:onDownloadFuelReceiptSuccess:", e.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", e);
                Toast.makeText(context, context.getString(R.string.text_error_storing_document), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onDownloadAllFuelReceiptSuccess(UpdateFuelReceiptActionRequest request) {

        }

        /**
         * Action codes match the requests: 1 is removal and 2 is download. Any other code only
         * resets the spinner.
         */
        @Override
        public void onFailure(Throwable t, int actionRequest) {
            try{
                ivViewDownload.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.INVISIBLE);

                if(actionRequest == 1){
                    Toast.makeText(context, context.getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
                    ApolloLogger.getInstance().e(TAG, context.getString(R.string.text_error_removing_the_document));
                } else if(actionRequest == 2){
                    Toast.makeText(context, context.getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
                    ApolloLogger.getInstance().e(TAG, context.getString(R.string.error_downloading_the_document));
                }
            }catch (Exception e){
                Utils.SendErrorToFirebaseCrashlytics("FuelReceiptViewHolder:onFailure:", e.getMessage());
                ApolloLogger.getInstance().e(TAG, "onFailure", e);
            }
        }
    }
}

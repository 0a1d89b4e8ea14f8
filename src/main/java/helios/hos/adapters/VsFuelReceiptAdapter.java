/*
 * Shows fuel receipts in a RecyclerView, with odometer and fuel amounts converted to the driver's
 * distance and fuel units, a formatted purchase time, and a thumbnail when the receipt image is
 * stored locally. animateTo reconciles the backing list with a new list by removals, then
 * additions, then moves, with per-item notifications. A tap on the image opens the local file, or
 * starts a FuelReceiptTaskController download with action 2 whose result the row's holder writes
 * to storage, saves in the receipt and opens. Row taps go to the IFuelReceiptItemClick listener,
 * looked up by the holder's current position.
 */
package helios.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.FuelReceiptBL;

import com.bumptech.glide.Glide;
import com.google.android.material.textview.MaterialTextView;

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
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.requests.FuelReceiptActionRequest;
import modelClasses.requests.UpdateFuelReceiptActionRequest;

import tasks.FuelReceiptTaskController;

import utils.Utils;

public class VsFuelReceiptAdapter extends RecyclerView.Adapter<VsFuelReceiptAdapter.FuelReceiptViewHolder> {

    /**
     * The caller's list, held by reference and changed in place by animateTo and by a finished
     * download.
     */
    private List<FuelReceipt> elementList;
    /**
     * Row taps reach this listener only when it is non-null.
     */
    private IFuelReceiptItemClick listener;
    /**
     * Its unit codes drive the conversions in bind; while it is null, bind leaves rows as they
     * are.
     */
    private Driver driver;
    /**
     * One formatter serves every bind, and the fixed US locale keeps the date order and AM/PM text
     * the same on every device.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

    public VsFuelReceiptAdapter(List<FuelReceipt> elements, Driver driver) {
        this.elementList = elements;
        this.driver = driver;
    }

    private void addItem(int position, FuelReceipt model) {
        elementList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Absent models are inserted at their index in the new list. After removals, all earlier
     * models of the new list are present, so the index never passes the list size.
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
     * Walking from the end places the last slot first. Later moves only shift entries below slots
     * already placed, so those slots stay correct.
     */
    private void applyAndAnimateMovedItems(List<FuelReceipt> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final FuelReceipt model = newModels.get(toPosition);
            final int fromPosition = elementList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Iterating backward keeps the indices still to be visited from shifting.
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
     * The order matters: removals bound the insert indices, and additions make every model exist
     * before moves look it up with indexOf.
     */
    public void animateTo(List<FuelReceipt> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    @Override
    public int getItemCount() {
        return elementList.size();
    }

    public IFuelReceiptItemClick getListener() {
        return listener;
    }

    public void setListener(IFuelReceiptItemClick listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull FuelReceiptViewHolder holder, int position) {
        // The holder passes itself as the download delegate, so the callback updates the same
        // row's progress bar.
        holder.bind(elementList.get(position), position, holder);

        // This runs after bind, so it replaces the item click set inside bind. It looks up the
        // holder's current position when the tap happens.
        holder.itemView.setOnClickListener(v -> {
            // The position can be NO_POSITION while the row is being removed or laid out, and such
            // taps are dropped.
            int currentPosition = holder.getAdapterPosition();
            if (listener != null && currentPosition != RecyclerView.NO_POSITION) {
                listener.OnClickItemFuelReceipt(elementList.get(currentPosition));
            }
        });
    }

    @NonNull
    @Override
    public FuelReceiptViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final int layout = R.layout.item_vs_recyclerview_fuel_receipt;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new FuelReceiptViewHolder(view);
    }

// region  ViewHolder Class

    public class FuelReceiptViewHolder extends RecyclerView.ViewHolder implements IDelegateFuelReceipt {

        private final Context context;
        private AppCompatImageView acivReceipt;
        private ProgressBar pbReceipt;
        private MaterialTextView tvDateValue, tvNumberValue, tvOdometerText, tvOdometerValue, tvFuelText, tvFuelValue, tvStateValue;

        public FuelReceiptViewHolder(View ItemView) {
            super(ItemView);

            // The item view's context supplies strings and toasts.
            context = ItemView.getContext();
            acivReceipt = ItemView.findViewById(R.id.acivReceipt);
            pbReceipt = ItemView.findViewById(R.id.pbReceipt);
            tvDateValue = ItemView.findViewById(R.id.tvDateValue);
            tvNumberValue = ItemView.findViewById(R.id.tvNumberValue);
            tvOdometerText = ItemView.findViewById(R.id.tvOdometerText);
            tvOdometerValue = ItemView.findViewById(R.id.tvOdometerValue);
            tvFuelText = ItemView.findViewById(R.id.tvFuelText);
            tvFuelValue = ItemView.findViewById(R.id.tvFuelValue);
            tvStateValue = ItemView.findViewById(R.id.tvStateValue);
        }

        public void DownloadImage(FuelReceipt fuelReceipt, IDelegateFuelReceipt delegate) {
            try {
                // Receipts without a file name have nothing to open or download.
                if (fuelReceipt.getFileName() != null && fuelReceipt.getFileName().length() > 0) {
                    // Found by equals when tapped; -1 if the receipt is no longer in the list.
                    int currentPosition = elementList.indexOf(fuelReceipt);

                    pbReceipt.setVisibility(View.VISIBLE);

                    File file;

                    // A saved path is tried first, then the shared storage lookup by name.
                    if (fuelReceipt.getFilePath() != null && fuelReceipt.getFilePath().length() > 0) {
                        file = new File(fuelReceipt.getFilePath());
                    } else {
                        file = Utils.GetDocumentMediaFileStorage(fuelReceipt.getFileName(), false);
                    }

                    // A local copy opens directly, and the bar is hidden without a request.
                    if (file != null && file.exists()) {
                        Utils.ViewDocument(file, fuelReceipt.getFileName());

                        pbReceipt.setVisibility(View.INVISIBLE);
                    } else {
                        FuelReceiptTaskController task = new FuelReceiptTaskController();
                        task.setListener(delegate);

                        FuelReceiptActionRequest request = new FuelReceiptActionRequest();
                        request.setFuelReceiptItem(fuelReceipt);
                        request.setAction(2);
                        request.setHosFuelReceiptId(fuelReceipt.getHosFuelReceiptId());
                        // The driver id comes from the receipt, not from the adapter's driver.
                        request.setHosDriverId(fuelReceipt.getHosDriverId());
                        request.setIndexSelected(currentPosition);
                        task.execute(request);
                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("VsFuelReceiptViewHolder:DownloadImage:", ex.getMessage());

                // On any exception the bar is hidden so the row does not spin forever.
                pbReceipt.setVisibility(View.INVISIBLE);
                Toast.makeText(context, context.getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            }
        }

        public void bind(FuelReceipt fuelReceipt, int position, FuelReceiptViewHolder holder) {
            // No fields are set in this case, so a recycled row keeps its previous content.
            if (fuelReceipt == null || driver == null) {
                return;
            }
        
            tvStateValue.setText(fuelReceipt.getState());

            String odometerText = context.getString(R.string.miles);
            double vehicleMiles = fuelReceipt.getVehicleMiles();

            // Unit code 2 selects kilometers, and any other value keeps miles.
            if (driver.getDistanceUnitCode() == 2) {
                odometerText = context.getString(R.string.kilometers);
                vehicleMiles = Utils.ConvertMilesToKm(fuelReceipt.getVehicleMiles());
            }
            tvOdometerText.setText(context.getString(R.string.visual_odometer_ifta, odometerText));
            // String.valueOf prints the double as is, so 100 miles shows as "100.0".
            tvOdometerValue.setText(String.valueOf(vehicleMiles));

            String fuelText = context.getString(R.string.gallons);
            double gallons = fuelReceipt.getFuelPurchased();

            // Fuel code 2 switches to liters, and any other value keeps gallons.
            if (driver.getFuelUnitCode() == 2) {
                fuelText = context.getString(R.string.liters);
                gallons = Utils.ConvertGallonsToLiters(fuelReceipt.getFuelPurchased());
            }

            tvFuelText.setText(context.getString(R.string.text_fuel_ifta, fuelText));
            tvFuelValue.setText(String.valueOf(gallons));

            // Seconds are turned into milliseconds as a long before formatting.
            String formattedDate = dateFormat.format(new Date(fuelReceipt.getTimestamp() * 1000L));
            tvDateValue.setText(formattedDate);
            tvNumberValue.setText(fuelReceipt.getTractorNumber());

            try {
                // Thumbnails are looked up through the same storage helper as DownloadImage.
                File file = Utils.GetDocumentMediaFileStorage(fuelReceipt.getFileName(), false);

                if (file != null && file.exists()) {
                    PictureFile picture = new PictureFile();
                    picture.setFile(file);
                    Glide.with(acivReceipt.getContext()).load(picture.getFile()).into(acivReceipt);
                } else {
                    // The placeholder also replaces a thumbnail left from a recycled row.
                    acivReceipt.setImageResource(R.drawable.receip);
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("VsFuelReceiptViewHolder:bind:Receipt", e.getMessage());
            }

            itemView.setOnClickListener(v -> {
                listener.OnClickItemFuelReceipt(fuelReceipt);
            });

            // Called from onBindViewHolder, holder is this same holder, so it becomes the download
            // delegate.
            acivReceipt.setOnClickListener(v -> {
                DownloadImage(fuelReceipt, holder);
            });
        }

        // region IDelegateFuelReceipt region

        @Override
        public void onDeleteFuelReceiptSuccess(FuelReceiptActionRequest request) {
            
        }

        /**
         * Handles only action 2 with image bytes present. The bytes are written before the path
         * is recorded and persisted, and then the file is opened. The row is not rebound here.
         */
        @Override
        public void onDownloadFuelReceiptSuccess(FuelReceiptActionRequest request) {
            try {
                pbReceipt.setVisibility(View.INVISIBLE);

                // Only a download result carrying bytes is stored; anything else gets the download
                // error toast.
                if (request != null && request.getImage() != null && request.getAction() == 2) {
                    FuelReceipt fuelReceipt = request.getFuelReceiptItem();

                    if (fuelReceipt != null) {
                        // The true argument differs from the read-only lookups in bind and
                        // DownloadImage, which pass false.
                        File file = Utils.GetDocumentMediaFileStorage(fuelReceipt.getFileName(), true);

                        if (file != null) {
                            try (FileOutputStream fos = new FileOutputStream(file)) {
                                fos.write(request.getImage());
                            } catch (Exception e) {
                                // The partial file is removed and the rethrow reaches the outer
                                // catch, so no path is recorded and the storing error is shown.
                                file.delete();
                                throw e;
                            }

                            int index = elementList.indexOf(fuelReceipt);

                            // The path is saved in the receipt so the next tap opens the local
                            // copy.
                            fuelReceipt.setFilePath(file.getPath());
                            FuelReceiptBL.UpdateFuelReceipt(fuelReceipt);

                            if (index >= 0) {
                                elementList.set(index, fuelReceipt);
                            }

                            // The thumbnail switches to the stored image only when the row is next
                            // bound.
                            Utils.ViewDocument(file, request.getFuelReceiptItem().getFileName());
                        }
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("FuelReceiptViewHolder:onDownloadFuelReceiptSuccess:", ex.getMessage());

                Toast.makeText(context, context.getString(R.string.text_error_storing_document),
                                Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onDownloadAllFuelReceiptSuccess(UpdateFuelReceiptActionRequest request) {
            
        }

        @Override
        public void onFailure(Throwable t, int action) {
            try {
                // The bar is hidden first; action 1 reports a removal failure, action 2 a download
                // failure, and any other action shows nothing.
                pbReceipt.setVisibility(View.INVISIBLE);

                if (action == 1){
                    Toast.makeText(context, context.getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
                }
                else if (action == 2) {
                    Toast.makeText(context, context.getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("FuelReceiptViewHolder:onFailure:", ex.getMessage());
            }            
        }

        // endregion

    }
// endregion

}

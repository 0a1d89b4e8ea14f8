/*
 * Shows a list of documents in a RecyclerView, each row with a type label, reference number,
 * formatted timestamp, location and icons chosen from the file name's extension. animateTo
 * reconciles the backing list with a new list in three passes (removals, additions, moves), so
 * RecyclerView gets per-item notifications instead of a full refresh. A tap on the download icon
 * opens the local file if one exists. Otherwise it starts a DocumentTaskController with action 2
 * and the row's ViewHolder as delegate, and that holder writes the returned bytes, saves the path,
 * opens the file and rebinds. The adapter keeps the caller's list by reference and changes it in
 * place.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.DocumentBL;

import com.bumptech.glide.Glide;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import interfaces.DocumentItemClick;
import interfaces.IDelegateDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import modelClasses.Driver;
import modelClasses.PictureFile;
import modelClasses.document.DocType;
import modelClasses.document.Document;
import modelClasses.requests.DocumentActionRequest;
import modelClasses.requests.UpdateDocumentActionRequest;

import tasks.DocumentTaskController;

import utils.Utils;

public class VsDocumentAdapter extends RecyclerView.Adapter<VsDocumentAdapter.ViewHolder> {

    /**
     * Receives row taps; it may be null, and taps are then ignored.
     */
    private DocumentItemClick listener;
    /**
     * Used for string resources, Glide requests and the toasts raised by the ViewHolders.
     */
    private Context context;
    /**
     * The caller's own list, not a copy; animateTo and a finished download change it in place.
     */
    private List<Document> documents;
    /**
     * Supplies the driver id for download requests, so it must be non-null before a download is
     * tapped.
     */
    private Driver driver;

    public VsDocumentAdapter(List<Document> elements, Context context, Driver driver) {
        this.documents = elements;
        this.context = context;
        this.driver = driver;
    }

    /**
     * Inserting and then notifying at the same index lets RecyclerView animate the new row in
     * place.
     */
    private void addItem(int position, Document model) {
        documents.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Inserts each new model at its index in the new list when it is absent, matched by equals.
     * Removals have already run, so every model before index i is present and the list has at
     * least i entries, which keeps add(i, …) in range. Example: current [A, C], new [A, B, C]; at
     * i = 1, B is inserted, giving [A, B, C].
     */
    private void applyAndAnimateAdditions(List<Document> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Document model = newModels.get(i);
            if (!documents.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * By now the list holds exactly the new models, and this pass puts them in order. Walking from
     * the last index down means every slot above toPosition already holds its final model, so each
     * move only shifts entries that are not yet placed. Example: [B, A] toward [A, B]; at
     * toPosition 1, B moves from 0 to 1.
     */
    private void applyAndAnimateMovedItems(List<Document> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Document model = newModels.get(toPosition);
            final int fromPosition = documents.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Walks backward so that removing index i does not shift the entries not yet visited.
     */
    private void applyAndAnimateRemovals(List<Document> newModels) {
        for (int i = documents.size() - 1; i >= 0; i--) {
            final Document model = documents.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * The model is removed first and then inserted at toPosition in the shortened list, which
     * matches how notifyItemMoved reads the two indices.
     */
    private void moveItem(int fromPosition, int toPosition) {
        final Document model = documents.remove(fromPosition);
        documents.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The removed model is returned, but callers here ignore it.
     */
    private Document removeItem(int position) {
        final Document model = documents.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * The order is required: removals first keep the insert indices in range, and additions before
     * moves make sure every target model exists when indexOf runs. Example: [A, B, C] to [C, D];
     * removals leave [C], additions give [C, D], and no moves follow.
     */
    public void animateTo(List<Document> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * Returns the live list; changes made to it bypass the adapter's notifications.
     */
    public List<Document> getDocuments() {
        return documents;
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public long getItemId(int position) {
        // The base class returns RecyclerView.NO_ID, so rows have no stable ids.
        return super.getItemId(position);
    }

    public DocumentItemClick getListener() {
        return listener;
    }

    /**
     * Sets the same field as setListener but also rebinds every row. Row taps read the field when
     * they happen, so the rebind is not what routes them to the new listener.
     */
    public void setDocumentItemClick(DocumentItemClick object) {
        listener = object;
        notifyDataSetChanged();
    }

    /**
     * Swaps the list reference and refreshes everything, with no per-item animation.
     */
    public void setDocuments(List<Document> elements) {
        documents = elements;
        notifyDataSetChanged();
    }

    public void setListener(DocumentItemClick listener) {
        this.listener = listener;
    }

    /**
     * A null entry leaves the row's views and listeners as they were from an earlier bind.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // This alias is what the click lambdas below use to reach the adapter's fields.
        VsDocumentAdapter adapter = this;

        final Document document = documents.get(position);

        if (document != null) {
            // The stored type code is mapped to a DocType, and the label comes from that type's
            // string resource.
            DocType entity = DocType.getDocTypeByCode(document.getDocumentType());
            holder.getMtvDocType().setText(context.getString(entity.getResourceId()));
            holder.getMtvRefNo().setText(document.getReferenceNumber());

            // The timestamp is in seconds. Multiplying by the long literal 1000L gives a
            // millisecond value as a long, so the product cannot overflow int. The pattern is
            // 12-hour with an AM/PM marker in the default locale.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
            String formattedDate = dateFormat.format(new Date(document.getTimestamp() * 1000L));
            holder.getMtvDate().setText(formattedDate);
            holder.getMtvState().setText(document.getLocation());

            // region Document icon data
            try {
                // Clearing first cancels any Glide load still pending from the row's previous
                // binding, so an old image cannot land on this row. The generic icon then serves
                // as the default.
                Glide.with(context).clear(holder.getAcivDoc());
                holder.getAcivDoc().setImageResource(R.drawable.doc);
                // With a null or empty file name, the generic icon stays and the type icon is not
                // set.
                if (document.getFileName() != null && document.getFileName().length() > 0) {
                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    // The extension is the text after the last dot. With no dot, lastIndexOf gives
                    // -1, so the whole name is used. Example: "scan.pdf" gives "pdf".
                    String ext = document.getFileName().substring(document.getFileName().lastIndexOf(".") + 1);
                    String type = myMime.getMimeTypeFromExtension(ext);
                    int drawable = Utils.GetResourceIdByExtension(document.getFileName(), type);

                    // Only image MIME types get a thumbnail, and only if the file is already in
                    // storage; otherwise the generic icon set above stays.
                    if (type != null && type.contains("image")) {
                        File imgFile = Utils.GetDocumentMediaFileStorage(document.getFileName(), false);
                        if (imgFile != null && imgFile.exists()) {
                            PictureFile picture = new PictureFile();
                            picture.setFile(imgFile);
                            Glide.with(context).load(picture.getFile()).into(holder.getAcivDoc());
                        }
                    } else {
                        holder.getAcivDoc().setImageResource(R.drawable.doc);
                    }

                    holder.getAcivDocType().setImageResource(drawable);
                }
            } catch (Exception ex) {
                // Any failure is reported, and the row keeps whatever was set before the
                // exception.
                Utils.SendErrorToFirebaseCrashlytics("DocumentViewHolder:bind:Receipt", ex.getMessage());
            }
            // endregion

            holder.getAcivDownload().setOnClickListener(v -> {
                // Download taps with no file name do nothing.
                if (document.getFileName() != null && document.getFileName().length() > 0) {
                    // The index is taken at tap time by equals and is -1 if the document has left
                    // the list. It travels with the request as indexSelected.
                    int currentPosition = adapter.documents.indexOf(document);

                    // The icon is swapped for the progress wheel until the document is opened or a
                    // callback restores them.
                    holder.getAcivDownload().setVisibility(View.GONE);
                    holder.getProgressWheel().setVisibility(View.VISIBLE);

                    File file;
                    // A saved path from an earlier download is tried before the storage lookup by
                    // name.
                    if (document.getFilePath() != null && document.getFilePath().length() > 0) {
                        file = new File(document.getFilePath());
                    } else {
                        file = Utils.GetDocumentMediaFileStorage(document.getFileName(), false);
                    }

                    // A local copy opens right away, and the icon comes back without a network
                    // call.
                    if (file != null && file.exists()) {
                        Utils.ViewDocument(file, document.getFileName());

                        holder.getProgressWheel().setVisibility(View.GONE);
                        holder.getAcivDownload().setVisibility(View.VISIBLE);

                    } else {
                        // A new task is made for each tap, and this row's holder receives its
                        // callbacks. Action 2 is the download action that
                        // onDownloadDocumentSuccess and onFailure check for.
                        DocumentTaskController task = new DocumentTaskController();
                        task.setListener(holder);

                        DocumentActionRequest request = new DocumentActionRequest();
                        request.setDocument(document);
                        request.setAction(2);
                        request.setHosDocumentId(document.getHosDocumentId());
                        request.setHosDriverId(adapter.driver.getHosDriverId());
                        request.setIndexSelected(currentPosition);
                        task.execute(request);
                    }
                }
            });

            // The listener is read at tap time, so one set after binding still gets taps.
            holder.itemView.setOnClickListener(v -> {
                if (adapter.listener != null) {
                    adapter.listener.OnClickItem(document);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false because RecyclerView attaches item views
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_document, parent, false);
        return new VsDocumentAdapter.ViewHolder(view);
    }

// region  ViewHolder Class

    public class ViewHolder extends RecyclerView.ViewHolder implements IDelegateDocument {

        private AppCompatImageView acivDocument;
        private AppCompatImageView acivDownload;
        private AppCompatImageView acivDocType;
        private MaterialTextView mtvDocType;
        private MaterialTextView mtvRefNo;
        private MaterialTextView mtvDate;
        private MaterialTextView mtvState;
        private CircularProgressIndicator progressWheel;

        // region Getters

        public AppCompatImageView getAcivDoc() {
            return acivDocument;
        }

        public AppCompatImageView getAcivDocType() {
            return acivDocType;
        }

        public AppCompatImageView getAcivDownload() {
            return acivDownload;
        }
        
        public MaterialTextView getMtvDate() {
            return mtvDate;
        }

        public MaterialTextView getMtvDocType() {
            return mtvDocType;
        }

        public MaterialTextView getMtvRefNo() {
            return mtvRefNo;
        }
        
        public MaterialTextView getMtvState() {
            return mtvState;
        }

        public CircularProgressIndicator getProgressWheel() {
            return progressWheel;
        }
        // endregion

        public ViewHolder(View ItemView) {

            super(ItemView);

            // The views are looked up once per holder and reused on every bind.
            acivDocument = ItemView.findViewById(R.id.acivDocument);
            acivDownload = ItemView.findViewById(R.id.acivDownload);
            acivDocType = ItemView.findViewById(R.id.acivDocumentType);
            mtvDocType = ItemView.findViewById(R.id.mtvDocumentType);
            mtvRefNo = ItemView.findViewById(R.id.mtvReferenceNo);
            mtvDate = ItemView.findViewById(R.id.mtvDate);
            mtvState = ItemView.findViewById(R.id.mtvState);
            progressWheel = ItemView.findViewById(R.id.progressWheel);

        }
        
        // region IDelegateDocument region

        @Override
        public void onDeleteDocumentSuccess(DocumentActionRequest request) {

        }

        /**
         * Handles only action 2 with image bytes present. It writes the bytes, records and persists
         * the path, updates the list entry, opens the file, then rebinds.
         */
        @Override
        public void onDownloadDocumentSuccess(DocumentActionRequest request) {
            try {
                // The icon comes back and the wheel is hidden (INVISIBLE, so it keeps its layout
                // space) whatever the outcome.
                acivDownload.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.INVISIBLE);

                // Anything other than a download result carrying bytes falls through to the error
                // toast.
                if (request != null && request.getImage() != null && request.getAction() == 2) {
                    Document document = request.getDocument();

                    if (document != null) {
                        // The true argument differs from the read-only lookups in bind and in the
                        // tap handler, which pass false.
                        File file = Utils.GetDocumentMediaFileStorage(document.getFileName(), true);

                        if (file != null) {
                            // The bytes are written first; the path is set and persisted only
                            // after the write succeeds, so the next tap checks this path first.
                            try (FileOutputStream fos = new FileOutputStream(file)) {
                                fos.write(request.getImage());
                            } catch (Exception e) {
                                // A partly written file is deleted, and the rethrow sends control
                                // to the outer catch, which shows the storing error; no path is
                                // saved.
                                file.delete();
                                throw e;
                            }

                            document.setFilePath(file.getPath());
                            DocumentBL.UpdateDocument(document);

                            // The entry is found by equals and replaced with the request's
                            // document, which carries the new path.
                            int index = documents.indexOf(document);
                            if (index >= 0) {
                                documents.set(index, document);
                            }

                            Utils.ViewDocument(file, request.getDocument().getFileName());
                            // The rebind lets an image document's row load its thumbnail from the
                            // file just written.
                            VsDocumentAdapter.this.notifyDataSetChanged();
                        }
                    }
                } else {
                    Toast.makeText(context, "Error downloading the document file", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("DocumentListActivity::onDownloadDocumentSuccess::", ex.getMessage());

                Toast.makeText(context, "Error storing the document file", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Nothing to do: this adapter only sends single-document download requests.
         */
        @Override
        public void onDownloadAllDocumentSuccess(UpdateDocumentActionRequest request) {

        }

        @Override
        public void onFailure(Throwable t, int action) {
            try {
                // Both controls are restored first, so the row never stays stuck showing the
                // wheel.
                acivDownload.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.INVISIBLE);

                // Action 1 reports a removal failure and action 2 a download failure; any other
                // action shows nothing.
                if (action == 1){
                    Toast.makeText(context, "Error removing the document file", Toast.LENGTH_LONG).show();
                }
                else if (action == 2) {
                    Toast.makeText(context, "Error downloading the document file", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("DocumentListActivity::onFailure::", ex.getMessage());
            }
        }

        // endregion

    }

// endregion

}

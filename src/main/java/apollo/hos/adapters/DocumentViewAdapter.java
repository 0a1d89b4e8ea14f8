/*
 * Shows a list of documents in a RecyclerView and lets the user open or download each one. Each
 * row shows the location, the reference number, a formatted timestamp, the type label, a thumbnail
 * and a file-type icon. Tapping the view/download button opens a local copy if one exists.
 * Otherwise it starts a DocumentTaskController with the row's holder as delegate, and the holder's
 * callbacks store the returned bytes, save the new path and open the file. The adapter and its
 * holders share one list: animateTo reshapes it in place, and download callbacks replace entries
 * in it.
 */
package apollo.hos.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.DocumentBL;

import com.bumptech.glide.Glide;
import com.pnikosis.materialishprogress.ProgressWheel;

import interfaces.DocumentItemClick;
import interfaces.IDelegateDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import modelClasses.Driver;
import modelClasses.PictureFile;
import modelClasses.document.DocType;
import modelClasses.document.Document;
import modelClasses.requests.DocumentActionRequest;
import modelClasses.requests.UpdateDocumentActionRequest;

import services.ApolloLogger;

import tasks.DocumentTaskController;

import utils.Utils;

public class DocumentViewAdapter extends RecyclerView.Adapter<DocumentViewAdapter.DocumentViewHolder> {

    private static final String TAG = "DocumentViewAdapter";

    /**
     * Held by reference, not copied, so animateTo and the download callback also change the list
     * the caller passed in.
     */
    private List<Document> elementList;

    private DocumentItemClick listener;
    /**
     * 12-hour clock with an AM/PM marker and US locale, so 14:05 is shown as "02:05:00 PM".
     */
    private SimpleDateFormat dateFormat;
    /**
     * Used only in bind, where a null driver leaves every row unbound.
     */
    private Driver driver;

    public DocumentViewAdapter(List<Document> elementList, Driver driver) {
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US);
        this.elementList = elementList;
        this.driver = driver;
    }

    /**
     * Inserting before notifying keeps the adapter's count in step with the notification, which
     * RecyclerView needs to animate the change.
     */
    private void addItem(int position, Document element) {
        elementList.add(position, element);
        notifyItemInserted(position);
    }

    /**
     * Walks the new list in order and inserts each missing item (matched by equals) at its target
     * index. This expects removals to have run first, so the indices before i already hold shared
     * items.
     */
    private void applyAndAnimateAdditions(List<Document> newModel) {
        for (int i = 0, count = newModel.size(); i < count; i++) {
            final Document model = newModel.get(i);
            if (!elementList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks the new list from the end and moves each item to its target index. Example: current
     * [A,B,C], new [C,A,B]: B moves 1→2 giving [A,C,B], then A moves 0→1 giving [C,A,B], and C is
     * already at 0.
     */
    private void applyAndAnimateMovedItems(List<Document> newModel) {
        for (int toPosition = newModel.size() - 1; toPosition >= 0; toPosition--) {
            final Document model = newModel.get(toPosition);
            final int fromPosition = elementList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Goes backwards so that removing index i does not shift the indices still to be visited.
     */
    private void applyAndAnimateRemovals(List<Document> newModel) {
        for (int i = elementList.size() - 1; i >= 0; i--) {
            final Document model = elementList.get(i);
            if (!newModel.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void moveItem(int fromPosition, int toPosition) {
        final Document model = elementList.remove(fromPosition);
        elementList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private Document removeItem(int position) {
        final Document model = elementList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * Removals, then additions, then moves. After all three the list holds exactly the new items
     * in the new order, each step notifying RecyclerView so it animates instead of doing a full
     * refresh.
     */
    public void animateTo(List<Document> elements) {
        applyAndAnimateRemovals(elements);
        applyAndAnimateAdditions(elements);
        applyAndAnimateMovedItems(elements);
    }

    public List<Document> getElementList() {
        return elementList;
    }

    @Override
    public int getItemCount() {
        return elementList.size();
    }

    public DocumentItemClick getListener() {
        return listener;
    }

    @Override
    @NonNull
    public DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_document2, parent, false);
        return new DocumentViewHolder(view);
    }

    /**
     * Swaps the backing list and rebinds every row with no per-item animation.
     */
    public void setElementList(List<Document> elements) {
        this.elementList = elements;
        notifyDataSetChanged();
    }

    public void setListener(DocumentItemClick listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentViewHolder holder, int position) {
        // The holder passes itself along so its click handler can register it as the download
        // task's delegate.
        holder.bind(elementList.get(position), position, holder);
    }

    /**
     * Acts as the delegate for the download task it starts, so results come back to the row that
     * asked for them.
     */
    public class DocumentViewHolder extends RecyclerView.ViewHolder implements IDelegateDocument {

        private final Context context;
        private LinearLayout item_container;
        private ImageView ivDocument;
        private ImageView ivTypeDocument;
        private TextView tvDate;
        private TextView tvState;
        private TextView tvReferenceNumber;
        private TextView tvDocumentType;
        private ImageView ivViewDownload;
        private ProgressWheel progressWheel;

        public DocumentViewHolder(View v) {
            super(v);
            context = v.getContext();
            this.item_container = (LinearLayout) v.findViewById(R.id.item_container);
            this.ivDocument = (ImageView) v.findViewById(R.id.ivDocument);
            this.ivTypeDocument = (ImageView) v.findViewById(R.id.ivTypeDocument);
            this.tvDate = (TextView) v.findViewById(R.id.tvDate);
            this.tvState = (TextView) v.findViewById(R.id.tvState);
            this.tvReferenceNumber = (TextView) v.findViewById(R.id.tvReferenceNumber);
            this.tvDocumentType = (TextView) v.findViewById(R.id.tvDocumentType);
            this.ivViewDownload = (ImageView) v.findViewById(R.id.ivViewDownload);
            this.progressWheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);
        }

        /**
         * If the document or the adapter's driver is null, nothing is set, and a recycled view
         * keeps its previous content and click handlers.
         */
        public void bind(final Document document, int index, final DocumentViewHolder holder) {

            if (document != null && driver != null) {
                // Writes the current path under "filePath_" plus the document id each time a row
                // is bound.
                Utils.SaveKey("filePath_" + document.getHosDocumentId(), document.getFilePath());
                progressWheel.setVisibility(View.GONE);
                tvState.setText(document.getLocation());
                tvReferenceNumber.setText(document.getReferenceNumber());

                // The timestamp is in seconds. Multiplying by 1000L forces long arithmetic, so
                // 1700000000 becomes 1700000000000 ms without int overflow.
                Date d = new Date(document.getTimestamp() * 1000L);
                String sDate = dateFormat.format(d);
                tvDate.setText(sDate);

                DocType docType = DocType.getDocTypeByCode(document.getDocumentType());
                tvDocumentType.setText(context.getString(docType.getResourceId()));

                try {
                    // Cancels any Glide load still pending on this recycled view, so an earlier
                    // row's image cannot arrive later and replace this row's placeholder.
                    Glide.with(ivDocument.getContext()).clear(ivDocument);
                    ivDocument.setImageResource(R.drawable.doc);
                    if (document.getFileName() != null && document.getFileName().length() > 0) {
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        // Takes the text after the last dot, so "scan.pdf" gives "pdf". With no
                        // dot, lastIndexOf returns -1 and the whole name is used.
                        String ext = document.getFileName().substring(document.getFileName().lastIndexOf(".") + 1);
                        String type = mime.getMimeTypeFromExtension(ext);
                        int drawResourceId = Utils.GetResourceIdByExtension(document.getFileName(), type);

                        // Only image MIME types get a real thumbnail. A stored path is preferred
                        // over the media-storage lookup, and if no file exists the generic image
                        // drawable is shown.
                        if (type != null && type.contains("image")) {

                            File file;

                            if (document.getFilePath() != null && document.getFilePath().length() > 0) {
                                file = new File(document.getFilePath());
                            } else {
                                file = Utils.GetDocumentMediaFileStorage(document.getFileName(), false);
                            }

                            if (file != null && file.exists()) {
                                PictureFile pictureFile = new PictureFile();
                                pictureFile.setFile(file);
                                Glide.with(ivDocument.getContext()).load(pictureFile.getFile()).into(ivDocument);
                            } else {
                                ivDocument.setImageResource(R.drawable.img_doc);
                            }
                        } else {
                            ivDocument.setImageResource(R.drawable.doc);
                        }

                        // The type icon is set for every named file, image or not.
                        ivTypeDocument.setImageResource(drawResourceId);
                    }
                } catch (Exception e) {
                    Utils.SendErrorToFirebaseCrashlytics("DocumentViewHolder:bind:Receipt", e.getMessage());
                    ApolloLogger.getInstance().e(TAG, "bind:Receipt", e);
                }

                item_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.OnClickItem(document);
                    }
                });

                ivViewDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // A document with no file name has nothing to open or download, so the tap
                        // does nothing.
                        if (document.getFileName() != null && document.getFileName().length() > 0) {

                            // Position is looked up by equals at tap time rather than taken from
                            // bind, and is sent with the request.
                            int index = elementList.indexOf(document);

                            // The spinner replaces the button until the file opens here or a task
                            // callback restores them.
                            ivViewDownload.setVisibility(View.INVISIBLE);
                            progressWheel.setVisibility(View.VISIBLE);

                            File file;

                            if (document.getFilePath() != null && document.getFilePath().length() > 0) {
                                file = new File(document.getFilePath());
                            } else {
                                file = Utils.GetDocumentMediaFileStorage(document.getFileName(), false);
                            }

                            if (file != null && file.exists()) {
                                Utils.ViewDocument(file, document.getFileName());
                                ivViewDownload.setVisibility(View.VISIBLE);
                                progressWheel.setVisibility(View.INVISIBLE);
                            } else {

                                // The holder receives the outcome through
                                // onDownloadDocumentSuccess or onFailure.
                                DocumentTaskController taskController = new DocumentTaskController();
                                taskController.setListener(holder);

                                DocumentActionRequest request = new DocumentActionRequest();
                                request.setDocument(document);
                                // 2 = download action
                                request.setAction(2);
                                request.setHosDocumentId(document.getHosDocumentId());
                                request.setHosDriverId(document.getHosDriverId());
                                request.setIndexSelected(index);

                                taskController.execute(request);

                            }
                        }
                    }
                });
            }
        }

        /**
         * Left empty: this holder only ever starts download requests.
         */
        @Override
        public void onDeleteDocumentSuccess(DocumentActionRequest request) {

        }

        /**
         * Restores the button first. It then needs image bytes and the download action. It writes
         * the bytes to the storage file, saves the new path through DocumentBL, updates the list
         * entry, opens the file and rebinds all rows. Missing bytes or another action show the
         * download-error toast. A null document or storage file ends the call with no message.
         */
        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void onDownloadDocumentSuccess(DocumentActionRequest request) {

            try {
                ivViewDownload.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.INVISIBLE);

                if (request != null && request.getImage() != null && request.getAction() == 2) {
                    Document document = request.getDocument();
                    if (document != null) {
                        // The true flag is the storage lookup used only when saving, while bind
                        // and the click handler pass false.
                        File file = Utils.GetDocumentMediaFileStorage(document.getFileName(), true);
                        if (file != null) {

                            // Any failure while writing deletes the partial file, then lands in
                            // the catch and shows the storing-error toast.
                            try (FileOutputStream fos = new FileOutputStream(file)) {
                                fos.write(request.getImage());
                            } catch (Exception e) {
                                file.delete();
                                throw e;
                            }

                            // The path is set only after the write finished, so the saved record
                            // never points at a file whose write failed.
                            document.setFilePath(file.getPath());
                            DocumentBL.UpdateDocument(document);

                            // Returns -1 when the list was replaced while the download ran, in
                            // which case the entry is left alone.
                            int index = elementList.indexOf(document);
                            if (index >= 0) {
                                elementList.set(index, document);
                            }
                            Utils.ViewDocument(file, request.getDocument().getFileName());
                            // The full rebind runs bind again for this document, which now finds
                            // the file and shows its thumbnail.
                            notifyDataSetChanged();
                        }
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
                }
            } catch (Exception exception) {
                Utils.SendErrorToFirebaseCrashlytics("DocumentListActivity:onDownloadDocumentSuccess:", exception.getMessage());
                ApolloLogger.getInstance().e(TAG, ":onDownloadDocumentSuccess", exception);
                Toast.makeText(context, context.getString(R.string.text_error_storing_document), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onDownloadAllDocumentSuccess(UpdateDocumentActionRequest request) {
        }


        /**
         * Restores the button and spinner for any action, but shows a toast only for action codes
         * 1 and 2.
         */
        @Override
        public void onFailure(Throwable t, int typeAction) {
            try {
                ivViewDownload.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.INVISIBLE);
                // 1 = delete action, 2 = download action
                if (typeAction == 1) {
                    Toast.makeText(context, context.getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
                } else if (typeAction == 2) {
                    Toast.makeText(context, context.getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
                }
            } catch (Exception exception) {
                Utils.SendErrorToFirebaseCrashlytics("DocumentListActivity:onFailure:", exception.getMessage());
                ApolloLogger.getInstance().e(TAG, ":onFailure", exception);
            }
        }
    }
}

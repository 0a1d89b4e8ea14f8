/*
 * Lists the active driver's documents in a searchable, swipe-to-refresh RecyclerView and lets the
 * driver add, edit or delete one through a dialog that attaches either a camera photo or a picked
 * image file. onCreate loads the driver's documents from DocumentBL into originalList and
 * filterList, and the adapter is built directly on filterList. The dialog, the camera and
 * file-picker results in onActivityResult, and the Save handler all share the fields fileNow,
 * fileName, fileNameOld and documentOrigin, so a capture or pick has to be handled there before
 * Save reads them. Saves are written through DocumentBL and handed to ReportTransferService on a
 * background thread. Deletes and server refreshes go through task controllers that call back into
 * the IDelegateDocument methods of this activity.
 */
package apollo.hos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apollo.hos.adapters.DocumentViewAdapter;

import bussinessLogic.DocumentBL;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import interfaces.DocumentItemClick;
import interfaces.IDelegateDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import modelClasses.Driver;
import modelClasses.PictureFile;
import modelClasses.document.DocOrigin;
import modelClasses.document.DocType;
import modelClasses.document.DocUploadStatus;
import modelClasses.document.Document;
import modelClasses.requests.DocumentActionRequest;
import modelClasses.requests.DocumentUpdateRequest;
import modelClasses.requests.UpdateDocumentActionRequest;

import services.ApolloLogger;
import services.ReportTransferService;

import tasks.DocumentTaskController;
import tasks.UpdateDocumentTaskController;

import utils.DialogHandler;
import utils.DisplayCompat;
import utils.FileUtils;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

public class DocumentListActivity extends MyActivity implements DocumentItemClick, IDelegateDocument, SwipeRefreshLayout.OnRefreshListener  {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult:
     * REQUEST_FOR_PICTURE for the camera capture, REQUEST_FOR_FILE for the file chooser.
     */
    public static final int REQUEST_FOR_PICTURE = 402;
    public static final int REQUEST_FOR_FILE = 403;
    /**
     * Type selectors for getOutputMediaFile; the camera path in this class passes
     * MEDIA_TYPE_IMAGE.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private static final String TAG = "DocumentListActivity";
    /**
     * Code for the CAMERA permission request, checked again in onRequestPermissionsResult to
     * resume the capture after a grant.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Read from MySingleton in onCreate and may be null; Save then stores 0 for the driver,
     * account and client ids, and initCollection's exception is caught, which leaves both lists
     * empty.
     */
    Driver activeDriver;
    SwipeRefreshLayout swipeRefreshLayout;
    DocumentViewAdapter adapter;

    /**
     * Rebound every time ShowDocumentView inflates a dialog, so they always point at the views of
     * the latest dialog; loadFile and onActivityResult draw into them.
     */
    ImageView ivDocument;
    ImageView ivTypeDocument;
    Spinner spDocumentType;
    /**
     * Name of the file attached in the open dialog; getOutputMediaFile sets it when a capture
     * starts, onActivityResult sets it on a file pick, and opening a document copies that
     * document's name; Save refuses an empty value.
     */
    String fileName = "";
    /**
     * Name the document had when its dialog was opened, assigned only when an existing document is
     * opened; Save compares fileName against it to choose between UPDATE_DOCUMENT and
     * UPDATE_DOCUMENT_WITHOUT_IMAGE.
     */
    String fileNameOld = "";
    /**
     * DocOrigin ordinal of the current attachment: CAMERA after a capture, DIRECTORY after a file
     * pick. It is written to new documents, and to edited ones only when their file changed.
     */
    int documentOrigin = DocOrigin.CAMERA.ordinal();

    /**
     * The dialog currently on screen; OnClickItem won't open a second one while this is showing,
     * and the delete callback dismisses it.
     */
    AlertDialog alertDialog;
    PictureFile pictureFile;
    RecyclerView rvDocumentList;
    private View parentLayout;

    /**
     * Both lists are filled with the same Document instances, and every add, replace or remove
     * below is applied to both; filterList is the list the adapter itself holds.
     */
    List<Document> originalList;
    List<Document> filterList;

    /**
     * Lower-cased search text, stored on each keystroke by setFilterQuery.
     */
    String filterQuery;
    EditText etSearch;
    ImageView ivSearch;
    FloatingActionButton fab;

    /**
     * File attached in the open dialog. It is set by the camera launch (as the capture target), by
     * loadFile (existing or picked file) and by the cancel branch of onActivityResult; Save
     * requires it to exist on disk.
     */
    private File fileNow;
    /**
     * Content URI from FileProvider for fileNow, passed to the camera app as EXTRA_OUTPUT so it
     * can write the photo into app-private storage.
     */
    private Uri dir;

    /**
     * Builds and shows the add/edit dialog; null means a new document, in which case Remove is
     * hidden and both fileName and the saved path key are cleared. For an existing document the
     * fields are prefilled and the controls are chosen from canEdit and hosDocumentId. Any
     * exception while building closes the dialog and is reported to Crashlytics.
     */
    private void ShowDocumentView(final Document document) {
        try {
            LayoutInflater inflater = (LayoutInflater) DocumentListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.custom_add_document, null, false);

            LinearLayout llDocument = (LinearLayout) dialogView.findViewById(R.id.llDocument);
            LinearLayout documentButtonLayout = (LinearLayout) dialogView.findViewById(R.id.documentButtonLayout);
            ivDocument = (ImageView) dialogView.findViewById(R.id.ivDocument);
            ivTypeDocument = (ImageView) dialogView.findViewById(R.id.ivTypeDocument);

            final EditText etReferenceNumber = dialogView.findViewById(R.id.etReferenceNumber);
            final EditText etNotes = dialogView.findViewById(R.id.etNotes);
            spDocumentType = (Spinner) dialogView.findViewById(R.id.spDocumentType);

            LinearLayout llUpload = (LinearLayout) dialogView.findViewById(R.id.llUpload);
            Button btnBack = (Button) dialogView.findViewById(R.id.btnBack);
            Button btnSave = (Button) dialogView.findViewById(R.id.btnSave);
            Button btnRemove = (Button) dialogView.findViewById(R.id.btnRemove);

            // Final copy so the spinner-selection Runnable posted below can read the document.
            final Document d = document;
            // Cleared so a file attached in an earlier dialog can't pass Save's existence check
            // for this one.
            fileNow = null;
            if (null != document) {
                etReferenceNumber.setText(document.getReferenceNumber());
                etNotes.setText(document.getNotes());
                fileName = document.getFileName();
                fileNameOld = document.getFileName();
                btnRemove.setVisibility(View.VISIBLE);
                // Saved so the RESULT_CANCELED branch of onActivityResult can point fileNow back
                // at this document's file after an aborted capture.
                Utils.SaveKey("DOCUMENT_FILE_PATH", document.getFilePath());
                // canEdit 0 makes the dialog view-only: inputs are disabled and Save, Remove and
                // both attach buttons are hidden, leaving only Back.
                if (document.getCanEdit() == 0) {
                    etNotes.setEnabled(false);
                    etReferenceNumber.setEnabled(false);
                    spDocumentType.setEnabled(false);
                    btnRemove.setVisibility(View.GONE);
                    btnSave.setVisibility(View.GONE);
                    llDocument.setVisibility(View.GONE);
                    llUpload.setVisibility(View.GONE);
                } else {
                    etNotes.setEnabled(true);
                    etReferenceNumber.setEnabled(true);
                    spDocumentType.setEnabled(true);
                    // Even when editing is allowed, Save, Remove and the attach buttons appear
                    // only once the document has a hosDocumentId above 0; with 0 or less they stay
                    // hidden.
                    if (document.getHosDocumentId() > 0) {
                        btnRemove.setVisibility(View.VISIBLE);
                        btnSave.setVisibility(View.VISIBLE);
                        llDocument.setVisibility(View.VISIBLE);
                        llUpload.setVisibility(View.VISIBLE);
                    } else {
                        btnRemove.setVisibility(View.GONE);
                        btnSave.setVisibility(View.GONE);
                        llDocument.setVisibility(View.GONE);
                        llUpload.setVisibility(View.GONE);
                    }
                }
                // Loads the preview of the attached file; if that throws, the generic document
                // icon is shown instead.
                try {
                    if (null != document.getFileName() && document.getFileName().length() > 0) {
                        loadFile(document.getFileName(), document.getFilePath());
                    }
                } catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics("DocumentViewHolder:bind:Receipt", ex.getMessage());
                    ApolloLogger.getInstance().e(TAG, "Exception", ex);
                    ivDocument.setImageResource(R.drawable.doc);
                }
            } else {
                btnRemove.setVisibility(View.GONE);
                fileName = "";
                Utils.SaveKey("DOCUMENT_FILE_PATH", "");
            }

            // Camera attach: nothing happens on a device without any camera. With CAMERA granted
            // the capture starts at once; otherwise permission is requested and
            // onRequestPermissionsResult starts the capture after a grant.
            documentButtonLayout.setOnClickListener(view -> {
                ApolloLogger.getInstance().d(TAG, "llDocument::onClick");
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                    /* New Runtime permission system */
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        TakePictureWithExternalCamera();
                    } else {
                        requestPermission();
                    }
                }
            });

            // Previews whatever fileNow holds at tap time, which is still null for a new document
            // before anything is attached.
            ivDocument.setOnClickListener(view -> {
                Utils.showingImagePreview(this,  fileNow, "Uploaded Document Preview", R.drawable.img_doc);
            });

            llUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApolloLogger.getInstance().d(TAG, "llUpload::onClick");
                    doBrowseFile();
                }
            });

            /* Carga el tipo de documento */
            ArrayList<KeyValue> keyValueList = new ArrayList<>();
            // One spinner entry per DocType, with the ordinal as the id; ordinal 0 is always
            // labelled with DocType.UNKNOWN's string, and Save rejects id 0, so it works as the
            // "choose a type" entry.
            DocType[] items = DocType.values();
            for (DocType item : items) {
                if (item.ordinal() == 0) {
                    keyValueList.add(new KeyValue(item.ordinal(), getString(DocType.UNKNOWN.getResourceId())));
                } else {
                    keyValueList.add(new KeyValue(item.ordinal(), getString(item.getResourceId())));
                }
            }
            // Drops the entry at list index 7, so that DocType is not offered; ids stay equal to
            // ordinals, so selection by id below still works. This needs at least eight DocType
            // values, or the outer catch closes the dialog.
            keyValueList.remove(7);

            KeyValueSpinner documentTypeAdapter = new KeyValueSpinner(this, keyValueList);
            spDocumentType.setAdapter(documentTypeAdapter);
            // Selection is posted so it runs after the adapter assignment has been handled. An
            // existing document's entry is found by id; a result of -1 (for example the removed
            // type) leaves the default. A new document starts on index 0, the UNKNOWN entry that
            // Save rejects, so the user must pick a type.
            spDocumentType.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (null != d) {
                            KeyValueSpinner keyValueSpinner = (KeyValueSpinner)spDocumentType.getAdapter();
                            int indexOfDocument = keyValueSpinner.getIndexById(d.getDocumentType());
                            if (indexOfDocument != -1) {
                                spDocumentType.setSelection(indexOfDocument);
                            }
                        } else {
                            spDocumentType.setSelection(0);
                        }
                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics("DocumentListActivity. : ", ex.getMessage());
                        ApolloLogger.getInstance().e(TAG, "Exception", ex);
                    }

                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(DocumentListActivity.this)
                    .setView(dialogView)
                    .setTitle(getString(R.string.text_document_info))
                    .setCancelable(true);

            alertDialog = builder.create();
            android.view.Window window = alertDialog.getWindow();
            // The window is configured before show() so the settings are in place when the dialog
            // first lays out.
            WindowInsetsHelper.configureDialogWindow(window);
            alertDialog.show();

            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            // Back only closes the dialog; nothing entered is kept.
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != alertDialog && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            });

            // Remove only asks for confirmation and starts a DocumentTaskController with action 1;
            // the local delete and list removal happen later in onDeleteDocumentSuccess, and
            // errors arrive in onFailure with action 1.
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogHandler.showMessage(DocumentListActivity.this,
                            DocumentListActivity.this.getString(R.string.warning),
                            DocumentListActivity.this.getString(R.string.text_delete_document),
                            true,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (null != document) {
                                        DocumentTaskController documentTaskController = new DocumentTaskController();
                                        documentTaskController.setListener(DocumentListActivity.this);

                                        DocumentActionRequest request = new DocumentActionRequest();
                                        request.setDocument(document);
                                        request.setAction(1);
                                        request.setHosDocumentId(document.getHosDocumentId());
                                        request.setHosDriverId(document.getHosDriverId());
                                        documentTaskController.execute(request);
                                    } else {
                                        dialog.dismiss();
                                    }
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                }
            });

            // Checks run in this order and each failure shows a toast and returns with the dialog
            // still open: a type other than id 0, a reference number that is not empty after
            // trimming, then an attached file. Notes may be empty.
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String referenceNumber = etReferenceNumber.getText().toString().trim();
                    String notes = etNotes.getText().toString().trim();
                    etReferenceNumber.setError(null);
                    etNotes.setError(null);
                    KeyValue selectedItem = (KeyValue)spDocumentType.getSelectedItem();
                    if (null == selectedItem || selectedItem.getId() == 0) {
                        Toast.makeText(DocumentListActivity.this, getString(R.string.text_document_type) + "." + getString(R.string.field_required), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (referenceNumber.isEmpty()) {
                        Toast.makeText(DocumentListActivity.this, getString(R.string.reference_number) + "." + getString(R.string.field_required), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Both conditions are needed: fileNow must exist on disk and fileName must be
                    // non-empty. For example, an existing document whose file was deleted from the
                    // device can't be saved until a new file is attached.
                    if (!(null != fileNow && fileNow.exists()) || (null == fileName || fileName.isEmpty())) {
                        Toast.makeText(DocumentListActivity.this, getString(R.string.document_required), Toast.LENGTH_LONG).show();
                        return;
                    }

                    Document document1 = null;
                    // New document: status ADD_NEW_DOCUMENT, canEdit 1, coordinates from
                    // Utils.GetGPSLocation, and the value returned by DocumentBL.AddDocument
                    // stored as its local id. It is then appended to both lists so it shows up
                    // without reloading.
                    if (null == document) {
                        document1 = new Document();
                        document1.setStatus(DocUploadStatus.ADD_NEW_DOCUMENT.ordinal());
                        document1.setDocumentType(selectedItem.getId());
                        // Timestamps are stored in whole seconds; for example 12345 ms becomes 12
                        // s through integer division.
                        document1.setTimestamp(System.currentTimeMillis()/1000);
                        document1.setNotes(notes);
                        document1.setHosDriverId(activeDriver != null ? activeDriver.getHosDriverId() : 0);
                        document1.setHosAccountId(activeDriver != null ? activeDriver.getHOSAccountId() : 0);
                        document1.setHosClientId(activeDriver != null ? activeDriver.getHosClientId() : 0);
                        document1.setReferenceNumber(referenceNumber);
                        document1.setFileName(fileName);
                        document1.setFilePath(fileNow.getPath());
                        document1.setOriginDocument(documentOrigin);
                        document1.setLatitude(Utils.GetGPSLocation().getLatitude());
                        document1.setLongitude(Utils.GetGPSLocation().getLongitude());
                        document1.setCanEdit(1);
                        document1.setLocalDocumentId(DocumentBL.AddDocument(document1));
                        originalList.add(document1);
                        filterList.add(document1);
                    } else {
                        // Indices are taken before the document is changed; the lists hold this
                        // same instance, so set() below puts it back in its slot, and -1 (not in a
                        // list) skips that list.
                        int indexInOriginalList = originalList.indexOf(document);
                        int indexInFilterList = filterList.indexOf(document);

                        // The attachment counts as unchanged when fileName still equals the name
                        // at open. For example, a document opened with "a.jpg" and saved without a
                        // new pick keeps "a.jpg" and gets UPDATE_DOCUMENT_WITHOUT_IMAGE, while a
                        // capture replaces fileName with a generated name and yields
                        // UPDATE_DOCUMENT.
                        boolean hasNoChangesInImage = fileNameOld != null && fileNameOld.equals(fileName);

                        // Re-reads the stored row by local id so that a server id saved since the
                        // list was loaded is copied onto this instance before it is updated and
                        // sent.
                        Document d = DocumentBL.GetDocumentByLocalId(document.getLocalDocumentId());
                        if (null != d && !document.getHosDocumentId().equals(d.getHosDocumentId())) {
                            document.setHosDocumentId(d.getHosDocumentId());
                        }

                        document.setStatus(hasNoChangesInImage ? DocUploadStatus.UPDATE_DOCUMENT_WITHOUT_IMAGE.ordinal() : DocUploadStatus.UPDATE_DOCUMENT.ordinal());
                        document.setDocumentType(selectedItem.getId());
                        document.setTimestamp(System.currentTimeMillis()/1000);
                        document.setNotes(notes);
                        document.setHosDriverId(activeDriver != null ? activeDriver.getHosDriverId() : 0);
                        document.setHosAccountId(activeDriver != null ? activeDriver.getHOSAccountId() : 0);
                        document.setHosClientId(activeDriver != null ? activeDriver.getHosClientId() : 0);
                        document.setReferenceNumber(referenceNumber);
                        document.setFileName(fileName);
                        document.setFilePath(fileNow.getPath());
                        // Origin is overwritten only when the file changed, so an unchanged
                        // attachment keeps the origin it was created with.
                        if (!hasNoChangesInImage) {
                            document.setOriginDocument(documentOrigin);
                        }
                        DocumentBL.UpdateDocument(document);

                        if (indexInOriginalList >= 0) {
                            originalList.set(indexInOriginalList, document);
                        }
                        if (indexInFilterList >= 0) {
                            filterList.set(indexInFilterList, document);
                        }
                        document1 = document;
                    }

                    // The transfer runs on a plain new Thread so it stays off the UI thread; the
                    // activity doesn't wait for it and gets no result from it.
                    final Document finalDocument2 = document1;
                    Thread activityRunnable = new Thread(() -> {
                        ReportTransferService.handleDocumentList(Arrays.asList(finalDocument2));
                    });
                    activityRunnable.start();

                    // Called once both lists hold the added or replaced document, so the adapter's
                    // list already has the change.
                    adapter.notifyDataSetChanged();

                    if (null != alertDialog && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            });
        } catch (Exception ex) {
            if (null != alertDialog && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            Utils.SendErrorToFirebaseCrashlytics("DocumentListActivity.ShowDocumentView: ", ex.getMessage());
        }
    }

    /**
     * Creates the capture target through getOutputMediaFile (which also sets fileName), wraps it
     * in a FileProvider content URI and starts the camera app for REQUEST_FOR_PICTURE. fileNow and
     * fileName are replaced before the capture finishes, which is why the cancel branch of
     * onActivityResult restores them. Any exception is reported with the camera-permission toast.
     */
    private void TakePictureWithExternalCamera() {
        try {
            fileNow = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            dir = FileProvider.getUriForFile(this, "rd.HoursOfService.fileprovider", fileNow);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, dir);
            startActivityForResult(intent, REQUEST_FOR_PICTURE);
        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a chooser for local, openable images; the chosen URI comes back to onActivityResult
     * under REQUEST_FOR_FILE.
     */
    private void doBrowseFile()
    {
        Intent chooseFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFileIntent.setType("image/*");
        chooseFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        chooseFileIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        chooseFileIntent = Intent.createChooser(chooseFileIntent, getString(R.string.text_choose_file));
        startActivityForResult(chooseFileIntent, REQUEST_FOR_FILE);
    }

    /**
     * Copies the file at the resolved path into getFilesDir() under its own name and returns the
     * copy's path, or the original path when Utils.copyFileToInternalStorage returns null.
     */
    private String getAbsoluteFilePath(String relativeFilePath) {
        File originFile = new File(relativeFilePath);
        File destinationFile = new File(getFilesDir(), originFile.getName());

        String outputFilePath = Utils.copyFileToInternalStorage(originFile, destinationFile);

        return outputFilePath != null ? outputFilePath : relativeFilePath;
    }

    /**
     * Builds a target file under getFilesDir() (Pictures for images, Videos for video), creating
     * the directory when missing; the file itself is not created here. As a side effect fileName
     * is set to the generated name, while any other type returns null and leaves fileName
     * unchanged.
     */
    private File getOutputMediaFile(int type) {
        File mediaStorageDir = null;

        if (type == MEDIA_TYPE_IMAGE) {
            fileName = Utils.getDocumentFileName(activeDriver, ".jpg");
            mediaStorageDir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }

            return new File(mediaStorageDir, fileName);

        } else if (type == MEDIA_TYPE_VIDEO) {
            fileName = Utils.getDocumentFileName(activeDriver, ".mp4");
            mediaStorageDir = new File(getFilesDir(), "Videos");
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }

            return new File(mediaStorageDir, fileName);

        } else {
            return null;
        }
    }

    /**
     * Allocates both lists before querying, so they are never null afterwards even when the query
     * throws (for example with no active driver); both lists get the same instances so indexOf and
     * remove find a document in either.
     */
    private void initCollection() {
        try {
            originalList = new ArrayList<>();
            filterList = new ArrayList<>();

            List<Document> ruleChangeRequestList = DocumentBL.GetDocumentsByDriver(activeDriver.getHosDriverId());
            for (Document ruleChangeRequest: ruleChangeRequestList) {
                originalList.add(ruleChangeRequest);
                filterList.add(ruleChangeRequest);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DocumentListActivity.initCollection:", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * The adapter wraps filterList itself, so later edits to that list followed by
     * notifyDataSetChanged appear on screen; this must run after initCollection has created the
     * list.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration decoration = new DividerItemDecoration(
                this, layoutManager.getOrientation());

        adapter = new DocumentViewAdapter(filterList, MySingleton.getInstance().getActiveDriver());
        adapter.setListener(this);
        rvDocumentList.setAdapter(adapter);
        rvDocumentList.setLayoutManager(layoutManager);
        rvDocumentList.addItemDecoration(decoration);
    }

    /**
     * Points fileNow at a document's file and draws its preview and type icon. The extension is
     * the text after the last dot; with no dot lastIndexOf gives -1, so "scan" yields "scan", the
     * MIME lookup is likely null and the non-image branch runs. The fileName parameter shadows the
     * field, so callers set the field themselves.
     */
    private void loadFile(String fileName, String filePath) {
        try {
            String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
            String fileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            int resourceId = Utils.GetResourceIdByExtension(fileName, fileMimeType);

            if (fileMimeType != null && fileMimeType.contains("image")) {
                // A stored path takes priority; without one the file is looked up through
                // Utils.GetDocumentMediaFileStorage by name.
                if (null != filePath && filePath.length() > 0) {
                    fileNow = new File(filePath);
                } else {
                    fileNow = Utils.GetDocumentMediaFileStorage(fileName, false);
                }

                if (null != fileNow && fileNow.exists()) {
                    PictureFile documentPicture = new PictureFile();
                    documentPicture.setFile(fileNow);

                    Glide.with(ivDocument.getContext())
                            .load(documentPicture.getFile())
                            .into(ivDocument);
                } else {
                    // fileNow stays set even when the file is missing, so Save's existence check
                    // is what rejects it.
                    ivDocument.setImageResource(R.drawable.img_doc);
                }
            } else {
                // Non-image files get the same path resolution but only the generic document icon,
                // not a rendered preview.
                fileNow = (null != filePath && filePath.length() > 0) ? new File(filePath) : Utils.GetDocumentMediaFileStorage(fileName, false);
                ivDocument.setImageResource(R.drawable.doc);
            }
            ivTypeDocument.setImageResource(resourceId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DocumentListActivity.loadFile: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Clears and refills the existing lists in place rather than replacing them, so the adapter
     * keeps its reference to filterList; then the refresh indicator is stopped.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void refreshCollection() {
        try {
            originalList.clear();
            filterList.clear();

            List<Document> documentList = DocumentBL.GetDocumentsByDriver(activeDriver.getHosDriverId());
            for (Document document:documentList) {
                originalList.add(document);
                filterList.add(document);
            }

            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }

            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DocumentListActivity.refreshCollection:", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Re-checks the permission before asking; the answer arrives in onRequestPermissionsResult
     * under PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CODE
            );
        }
    }

    /**
     * Binds the list screen's views: pulling down calls onRefresh, the FAB opens an empty add
     * dialog, and each change to the search text is lower-cased, stored and applied to the list.
     */
    private void setupView() {
        parentLayout = findViewById(R.id.parent_layout);
        rvDocumentList = (RecyclerView)findViewById(R.id.rvFuelList);
        etSearch = (EditText) findViewById(R.id.etSearch);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorScheme(android.R.color.holo_red_dark, android.R.color.holo_blue_dark, android.R.color.holo_green_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setSize(100);

        // Add Document button
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApolloLogger.getInstance().d(TAG, "fab::onClick");
                ShowDocumentView(null);
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filtering runs on every keystroke in onTextChanged; afterTextChanged is left
                // empty.
                setFilterQuery(charSequence.toString().toLowerCase());
                onQuerySearchChanged(charSequence.toString().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        etSearch.clearFocus();
    }

    @Override
    public void OnClickItem(Document item) {
        // Taps are ignored while a dialog is open, so two dialogs never compete for the shared
        // file fields.
        if (null != alertDialog && alertDialog.isShowing()) {
            return;
        }
        ShowDocumentView(item);
    }

    @Override
    public void OnClickItemDownload(Document item) {
    }

    /**
     * Case-insensitive substring match on reference number and notes. A null query becomes "",
     * which every string contains, so every document is returned; an empty input list gives an
     * empty result. For example, "inv" matches a reference of "INV-20".
     */
    public List<Document> filter(List<Document> documentList, String query) {
        String lowerCaseQuery = query != null ? query.toLowerCase() : "";

        final List<Document> filteredModelList = new ArrayList<>();
        if (!documentList.isEmpty()) {
            for (Document document : documentList) {
                final String text = document.getReferenceNumber().toLowerCase();
                final String text2 = document.getNotes().toLowerCase();
                final String text3 = document.getNotes().toLowerCase();

                if (text.contains(lowerCaseQuery) || text2.contains(lowerCaseQuery) || text3.contains(lowerCaseQuery))
                {
                    filteredModelList.add(document);
                }
            }
        }
        return filteredModelList;
    }

    /**
     * Only RESULT_OK is processed as a new attachment. A capture needs fileNow set by
     * TakePictureWithExternalCamera, with fileName already set at launch. A pick is resolved to a
     * path, copied into internal storage, named after its last path segment and checked for format
     * and size before loadFile attaches it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == RESULT_OK)
            {
                if (requestCode == REQUEST_FOR_PICTURE && fileNow != null) {
                    pictureFile = new PictureFile();
                    pictureFile.setFile(fileNow);
                    // The current display orientation is passed to CompressBitmap, which rewrites
                    // the captured file, and is kept on pictureFile.
                    int orientation = DisplayCompat.getOrientation(this);
                    Utils.CompressBitmap(fileNow, orientation, this);
                    pictureFile.setOrientation(orientation);
                    if (null != this.ivDocument) {
                        Glide.with(ivDocument.getContext())
                                .load(pictureFile.getFile())
                                .into(ivDocument);
                    }
                    // Capture results are always treated as images, so the type icon is set
                    // directly without a MIME lookup.
                    ivTypeDocument.setImageResource(R.drawable.image);
                    documentOrigin = DocOrigin.CAMERA.ordinal();
                    Toast.makeText(this, R.string.picture_saved, Toast.LENGTH_SHORT).show();
                } else if (requestCode == REQUEST_FOR_FILE) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        try {
                            String filePath = FileUtils.getPath(this, uri);
                            if (null != filePath) {
                                filePath = getAbsoluteFilePath(filePath);
                            }
                            // The name is the last "/" segment; for example
                            // ".../files/receipt.png" gives fileName "receipt.png" and extension
                            // "png" for the MIME lookup.
                            if (null != filePath && filePath.contains("/")) {
                                String[] fileWithPath = filePath.split("/");
                                if (fileWithPath.length > 0) {
                                    fileName = fileWithPath[fileWithPath.length - 1];

                                    String fileExtension = fileName.substring(fileName.lastIndexOf('.') + 1);
                                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                                    String fileMimeType = mime.getMimeTypeFromExtension(fileExtension);

                                    if (Utils.ValidateFormatExtension(fileName, fileMimeType)) {
                                        // Files above the 10.0 limit of ValidateFileSizeInMB are
                                        // refused with a toast and nothing is attached.
                                        if (Utils.ValidateFileSizeInMB(new File(filePath), 10.0)) {
                                            loadFile(fileName, filePath);
                                            // Set after loadFile so that only an accepted pick
                                            // marks the origin as DIRECTORY.
                                            documentOrigin = DocOrigin.DIRECTORY.ordinal();
                                            Toast.makeText(this, R.string.text_file_uploaded, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(this, R.string.text_max_size_file, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.text_wrong_file_format_extension, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.text_error_loading_file, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.text_error_loading_file, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            Toast.makeText(this, R.string.text_error_loading_file, Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled capture leaves fileNow and fileName pointing at an output file the
                // camera never wrote. This points them back at the path that ShowDocumentView
                // stored under this key, and the name it kept, when an existing document was opened.
                fileNow = new File(Utils.GetValue("DOCUMENT_FILE_PATH"));
                fileName = fileNameOld;
            } else {
                Toast.makeText(this, R.string.text_error_loading_file, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Toast.makeText(this, R.string.text_error_loading_file, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    /**
     * Order matters: activeDriver must be read before initCollection queries by driver id, and
     * initCollection must run before initRecyclerView wraps filterList. The local
     * swipeRefreshLayout shadows the field, which setupView assigns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        setContentView(R.layout.activity_document_list);
        setTitle(getString(R.string.title_activity_documents));
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // Pads the refresh layout by the system-bar and cutout insets and returns CONSUMED, so
        // child views don't receive them again.
        ViewCompat.setOnApplyWindowInsetsListener(swipeRefreshLayout, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() |
                            WindowInsetsCompat.Type.displayCutout()
            );

            ApolloLogger.getInstance().d(TAG, "DecorView insets - top: " + insets.top + ", bottom: " + insets.bottom);
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);

            return WindowInsetsCompat.CONSUMED;
        });

        // Marks this activity as the foreground one in the shared singleton; onPause and onResume
        // repeat the same two calls.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        activeDriver = MySingleton.getInstance().getActiveDriver();
        setupView();
        initCollection();
        initRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_documents, menu);
        return true;
    }

    /**
     * Success needs responseCode 1 and action 1; only then is the row deleted locally by local id
     * and the same document removed from both lists and the dialog closed. Any other response
     * shows the removal error.
     */
    @Override
    public void onDeleteDocumentSuccess(DocumentActionRequest response) {
        try {
            if (null != response && response.getResponseCode() == 1 && response.getAction() == 1) {

                /* Delete Document */
                DocumentBL.DeleteDocumentByLocalId(response.getDocument().getLocalDocumentId());

                originalList.remove(response.getDocument());
                filterList.remove(response.getDocument());
                adapter.notifyDataSetChanged();

                if (null != alertDialog && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            } else {
                Toast.makeText(this, getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DocumentListActivity.:onDeleteDocumentSuccess::", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Detaches the adapter so the RecyclerView stops referencing it after the activity is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != rvDocumentList) {
            rvDocumentList.setAdapter(null);
        }
    }

    /**
     * Only responseCode 1 with action 3 reloads the list from DocumentBL; in every case the
     * refresh indicator is stopped afterwards.
     */
    @Override
    public void onDownloadAllDocumentSuccess(UpdateDocumentActionRequest response) {
        try {
            if (null != response && response.getResponseCode() == 1 && response.getAction() == 3) {
                refreshCollection();
            } else {
                Toast.makeText(this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
        }

        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDownloadDocumentSuccess(DocumentActionRequest response) {
    }

    /**
     * Action codes match the requests: 1 is a delete, while 2 and 3 are downloads and share one
     * message; the refresh indicator is stopped for every action.
     */
    @Override
    public void onFailure(Throwable e, int action) {
        try {
            if (action == 1) {
                Toast.makeText(this, getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
            } else if (action == 2) {
                Toast.makeText(this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            } else if (action == 3) {
                Toast.makeText(this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DocumentListActivity.:onFailure::", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The menu refresh shows the indicator itself because onRefresh is called directly rather than
     * by a pull gesture; the method always returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.refreshDocument) {
                swipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DocumentListActivity.onOptionsItemSelected: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    /**
     * Builds a new list each time: an empty query gives all of originalList, otherwise the filter
     * result. The list is handed to the adapter's animateTo; this method doesn't change filterList
     * itself.
     */
    public void	onQuerySearchChanged(String newText) {
        final List<Document> filteredModelList = new ArrayList<>();

        if (!newText.isEmpty()) {
            filteredModelList.clear();
            final List<Document> outputModelList = filter(originalList, newText);
            filteredModelList.addAll(outputModelList);
        } else {
            filteredModelList.addAll(originalList);
        }

        if (null != adapter) {
            adapter.animateTo(filteredModelList);
        }
    }

    /**
     * Asks the server for the driver's documents updated after the last local document's server
     * timestamp, or 0 when none is stored, using action 3. The result arrives in
     * onDownloadAllDocumentSuccess or onFailure with action 3.
     */
    @Override
    public void onRefresh() {
        if(activeDriver != null) {

            Document lastDocument = DocumentBL.GetLastDocument();

            DocumentUpdateRequest documentUpdateRequest = new DocumentUpdateRequest();
            documentUpdateRequest.setHOSDriverId(activeDriver.getHosDriverId());
            documentUpdateRequest.setLastServerTimestampUpdate(lastDocument != null ? lastDocument.getServerTimestamp() : 0L);
            UpdateDocumentTaskController updateDocumentTaskController = new UpdateDocumentTaskController();
            updateDocumentTaskController.setListener(this);

            UpdateDocumentActionRequest actionRequest = new UpdateDocumentActionRequest();
            actionRequest.setRequest(documentUpdateRequest);
            actionRequest.setAction(3);
            updateDocumentTaskController.execute(actionRequest);
        }
    }

    /**
     * A grant resumes the capture the user started; a denial or an empty result (an interrupted
     * request) shows the permission error.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TakePictureWithExternalCamera();
                } else {
                    Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The singleton is updated before super.onResume(), unlike onPause, which updates it after
     * super.
     */
    @Override
    public void onResume() {
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        super.onResume();
    }

    /**
     * Only stores the query; onQuerySearchChanged does the filtering.
     */
    public void setFilterQuery(String filterQuery) {
        this.filterQuery = filterQuery;
    }
}

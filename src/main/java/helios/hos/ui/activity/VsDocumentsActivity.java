/*
 * Shows the active driver's documents in a searchable list, with a dialog to add, edit or delete
 * one using a camera photo or an image picked from storage. onCreate loads the documents from
 * DocumentBL into two lists that hold the same objects: originalList is the full set, and
 * filterList is handed to the adapter. The dialog, the camera and picker launchers, and
 * onActivityResult share fileNow, fileName and documentOrigin; Save writes these into the stored
 * document. Deletion and pull-to-refresh run through task controllers that answer through the
 * IDelegateDocument callbacks. A broadcast with action updateDocuments reloads the list while the
 * activity is started.
 */
package helios.hos.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apollo.hos.R;

import bussinessLogic.DocumentBL;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.adapters.VsDocumentAdapter;

import interfaces.DocumentItemClick;
import interfaces.IDelegateDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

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

import tasks.DocumentTaskController;
import tasks.UpdateDocumentTaskController;

import utils.ActivityTransitionHelper;
import utils.DisplayCompat;
import utils.FileUtils;
import utils.MySingleton;
import utils.Utils;
import utils.WindowInsetsHelper;

public class VsDocumentsActivity extends AppCompatActivity implements DocumentItemClick, IDelegateDocument, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "VsDocumentsActivity";
    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult matches it before
     * launching the camera.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Type codes for getOutputMediaFile: 1 produces a .jpg name and 2 an .mp4 name. Only
     * MEDIA_TYPE_IMAGE is passed in this class.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a file picker result.
     */
    public static final int REQUEST_FOR_PICTURE = 402;
    public static final int REQUEST_FOR_FILE = 403;

    /**
     * Created in initRecyclerView around filterList, then re-read from the RecyclerView in
     * onCreateOptionsMenu.
     */
    private VsDocumentAdapter vsDocumentAdapter;
    private RecyclerView rvDocuments;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Every loaded document of the active driver. Search always filters from this list, and save,
     * delete and refresh update it together with filterList.
     */
    private List<Document> originalList;
    /**
     * The list handed to the adapter. It holds the same Document instances as originalList, so
     * indexOf and remove by object work on both lists.
     */
    private List<Document> filterList;
    /**
     * Read from MySingleton in onCreate. When it is null, save stores 0 for the driver, account
     * and client ids.
     */
    private Driver activeDriver;

    private PictureFile pictureFile;
    /**
     * Type chosen in the open dialog. Each dialog resets it to null and then sets it from the
     * document's code or from a dropdown tap. Save rejects null or code 0.
     */
    private DocType docType;
    /**
     * The document dialog currently built. Save and a successful delete dismiss it.
     */
    private AlertDialog alertDialog;

    private Uri photoUri;
    /**
     * File attached to the open dialog. It is cleared when a dialog opens and set by loadFile, the
     * camera launch or a picked file. Save requires it to exist on disk.
     */
    private File fileNow;
    /**
     * Attachment as it was just before the camera launched, so a capture that does not return
     * RESULT_OK can put it back.
     */
    private File fileBeforeCamera;
    private String fileNameBeforeCamera;
    /**
     * DocOrigin ordinal of the last file source: CAMERA after a photo, DIRECTORY after a picked
     * file. Opening a dialog does not reset it.
     */
    private int documentOrigin = DocOrigin.CAMERA.ordinal();
    /**
     * Views of the most recently built dialog, kept so onActivityResult and loadFile can draw the
     * attachment after the camera or picker returns.
     */
    private AppCompatImageView acivDoc;
    private AppCompatImageView acivDocType;
    /**
     * fileName is the current attachment's name, and fileNameOld is the name the document had when
     * its dialog opened. Save compares the two to choose the upload status.
     */
    private String fileName = "";
    private String fileNameOld = "";
    private AlertDialog loadingDialog;

    /**
     * Reloads the list from DocumentBL when a broadcast with action updateDocuments arrives. It is
     * registered in onStart and unregistered in onStop, so it only runs while the activity is
     * started.
     */
    private final BroadcastReceiver refreshViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent filter already restricts the action; this check also guards against a
            // null intent.
            if (intent != null && "updateDocuments".equals(intent.getAction())) {
                refreshCollection();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    };


    /**
     * Registers list listeners and initializes the visual elements
     */
    private void LoadingEvents() {
        // Lists are built before the RecyclerView setup because initRecyclerView hands filterList
        // to the adapter.
        swipeRefresh.setOnRefreshListener(this);
        initCollection();
        initRecyclerView();
    }


    /**
     * Shows the document view
     */
    private void ShowDocumentView(Document document) {
        // Builds a fresh dialog on every call. A null document means "new document": no delete
        // button and empty fields.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_vs_document, null, false);
        alertDialogBuilder.setView(dialogView);
        alertDialog = alertDialogBuilder.create();

        MaterialTextView mtvTitle = dialogView.findViewById(R.id.mtvTitle);
        TextInputLayout tilDocType = dialogView.findViewById(R.id.tilDocType);
        AutoCompleteTextView actvDocType = dialogView.findViewById(R.id.actvDocType);
        TextInputLayout tilRefNo = dialogView.findViewById(R.id.tilRefNo);
        TextInputLayout tilNote = dialogView.findViewById(R.id.tilNote);
        // Stored in fields rather than locals because the camera and picker results arrive later
        // in onActivityResult, which must update this dialog's preview.
        acivDoc = dialogView.findViewById(R.id.acivDoc);
        acivDocType = dialogView.findViewById(R.id.acivDocType);
        LinearLayoutCompat llPhoto = dialogView.findViewById(R.id.llPhoto);
        LinearLayoutCompat llFile = dialogView.findViewById(R.id.llFile);
        MaterialButton mbCancel = dialogView.findViewById(R.id.mbCancel);
        MaterialButton mbDelete = dialogView.findViewById(R.id.mbDelete);
        MaterialButton mbSave = dialogView.findViewById(R.id.mbSave);

        mtvTitle.setText(document != null ? R.string.document_info : R.string.new_document);
        mbCancel.setOnClickListener(v -> {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        });

        // Adapters
        ArrayAdapter<DocType> documentTypeAdapter = new ArrayAdapter<DocType>(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                DocType.values());
        actvDocType.setAdapter(documentTypeAdapter);

        // Picking from the dropdown sets docType directly. That is the only way a new document
        // gets a type.
        actvDocType.setOnItemClickListener((parent, view, position, id) -> {
            docType = (DocType) parent.getItemAtPosition(position);
        });

        // Cleared so a type from an earlier dialog cannot carry over. For an existing document it
        // is found by code, e.g. a stored type 3 selects the DocType whose getCode() is 3. With no
        // match it stays null and Save asks for a type.
        docType = null;
        if (document != null) {
            for (DocType cdt : DocType.values()) {
                if (cdt.getCode() == document.getDocumentType()) {
                    docType = cdt;
                    break;
                }
            }
            if (docType != null) {
                actvDocType.setText(docType.getValue(), false);
            }
            tilRefNo.getEditText().setText(document.getReferenceNumber());
            tilNote.getEditText().setText(document.getNotes());
            // Decodes the stored name as a path. If no file exists there, the preview stays empty
            // here, and loadFile below may still fill it from the stored path.
            if (document.getFileName() != null && !document.getFileName().isEmpty()) {
                File file = new File(document.getFileName());
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    acivDoc.setImageBitmap(bitmap);
                }
            }
        }

        // Reset so an attachment from an earlier dialog cannot satisfy Save. For an existing
        // document, loadFile sets it again from the stored path or name.
        fileNow = null;
        if (document != null) {
            tilRefNo.getEditText().setText(document.getReferenceNumber());
            tilNote.getEditText().setText(document.getNotes());
            // Both names start equal, so Save sees the file as unchanged unless the camera or
            // picker replaces fileName.
            fileName = document.getFileName();
            fileNameOld = document.getFileName();
            mbDelete.setVisibility(View.VISIBLE);

            // A canEdit value of 0 makes the dialog read-only: fields disabled and the delete,
            // save, photo and file controls hidden. Any other value makes it editable.
            if (document.getCanEdit() == 0) {
                tilNote.setEnabled(false);
                tilRefNo.setEnabled(false);
                tilDocType.setEnabled(false);
                mbDelete.setVisibility(View.GONE);
                mbSave.setVisibility(View.GONE);
                llPhoto.setVisibility(View.GONE);
                llFile.setVisibility(View.GONE);
            } else {
                tilNote.setEnabled(true);
                tilRefNo.setEnabled(true);
                tilDocType.setEnabled(true);
                mbDelete.setVisibility(View.VISIBLE);
                mbSave.setVisibility(View.VISIBLE);
                llPhoto.setVisibility(View.VISIBLE);
                llFile.setVisibility(View.VISIBLE);
            }

            // A throw while loading the attachment leaves the generic document icon in the
            // preview.
            try {
                if (document.getFileName() != null && !document.getFileName().isEmpty()) {
                    loadFile(document.getFileName(), document.getFilePath());
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("DocumentViewHolder:bind:Receipt", ex.getMessage());
                acivDoc.setImageResource(R.drawable.doc);
            }
        } else {
            mbDelete.setVisibility(View.GONE);
        }

        llPhoto.setOnClickListener(view -> {
            // On a device without any camera the tap does nothing. Without permission it asks
            // first, and onRequestPermissionsResult launches the camera if permission is granted.
            if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    TakePictureWithExternalCamera();
                } else {
                    requestPermission();
                }
            }
        });

        // The picker result is handled in onActivityResult under REQUEST_FOR_FILE.
        llFile.setOnClickListener(view -> {
            doBrowseFile();
        });

        // Confirming sends a delete request with action 1. The local row and the list entries are
        // removed only in onDeleteDocumentSuccess, so the dialog stays open until the server
        // answers.
        mbDelete.setOnClickListener(view -> {
            new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                    .setCancelable(false)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.text_delete_document)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        if (document != null) {
                            DocumentTaskController documentTaskController = new DocumentTaskController();
                            documentTaskController.setListener(this);
                            DocumentActionRequest documentActionRequest = new DocumentActionRequest();
                            documentActionRequest.setDocument(document);
                            // Action 1 marks a delete; onDeleteDocumentSuccess and onFailure check
                            // the same value.
                            documentActionRequest.setAction(1);
                            documentActionRequest.setHosDocumentId(document.getHosDocumentId());
                            documentActionRequest.setHosDriverId(document.getHosDriverId());
                            documentTaskController.execute(documentActionRequest);
                        } else {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.no, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        });

        mbSave.setOnClickListener(view -> {
            // Errors are cleared first, and the checks below stop at the first failure, so only
            // one problem is shown per tap.
            tilDocType.setError(null);
            tilRefNo.setError(null);
            tilNote.setError(null);

            // Order of checks: type, then reference number, then an attachment that exists on disk
            // with a non-empty name.
            if (docType == null || docType.getCode() == 0) {
                tilDocType.setError(getString(R.string.field_required));
            } else if (tilRefNo.getEditText().getText().toString().isEmpty()) {
                tilRefNo.setError(getString(R.string.field_required));
            } else if (fileNow == null || !fileNow.exists() || fileName == null || fileName.isEmpty()) {
                Toast.makeText(VsDocumentsActivity.this, getString(R.string.document_required), Toast.LENGTH_LONG).show();
            } else {
                boolean isNewDocument = true;
                Document newDocument = null;
                String reference = tilRefNo.getEditText().getText().toString().trim();
                String notes = tilNote.getEditText().getText().toString().trim();
                if (document == null) {
                    newDocument = new Document();
                    newDocument.setStatus(DocUploadStatus.ADD_NEW_DOCUMENT.ordinal());
                } else {
                    isNewDocument = false;
                    // Positions are taken before the document is changed; indexOf returns -1 when
                    // it is absent, and those lists are then left alone.
                    int position = originalList.indexOf(document);
                    int filterPosition = filterList.indexOf(document);
                    // Equal names mean the attachment was not replaced. For example, "a.jpg" both
                    // before and after gives UPDATE_DOCUMENT_WITHOUT_IMAGE, while a new photo with
                    // a freshly generated name gives UPDATE_DOCUMENT. A null old name counts as
                    // changed.
                    boolean noFileChanged = fileNameOld != null && fileNameOld.equals(fileName);
                    // The stored copy is re-read by local id so a server id saved after the list
                    // loaded is kept, not overwritten by the older in-memory value.
                    Document dUp = DocumentBL.GetDocumentByLocalId(document.getLocalDocumentId());
                    if (dUp != null) {
                        if (!document.getHosDocumentId().equals(dUp.getHosDocumentId())) {
                            document.setHosDocumentId(dUp.getHosDocumentId());
                        }
                    }
                    document.setStatus(noFileChanged ? DocUploadStatus.UPDATE_DOCUMENT_WITHOUT_IMAGE.ordinal() : DocUploadStatus.UPDATE_DOCUMENT.ordinal());
                    document.setDocumentType(docType.getCode());
                    // Timestamp in seconds: integer division drops the milliseconds, e.g.
                    // 12,345,678 ms becomes 12,345.
                    document.setTimestamp(System.currentTimeMillis() / 1000);
                    document.setNotes(notes);
                    document.setHosDriverId(activeDriver != null ? activeDriver.getHosDriverId() : 0);
                    document.setHosAccountId(activeDriver != null ? activeDriver.getHOSAccountId() : 0);
                    document.setHosClientId(activeDriver != null ? activeDriver.getHosClientId() : 0);
                    document.setReferenceNumber(reference);
                    document.setFileName(fileName);
                    document.setFilePath(fileNow.getPath());
                    // The origin is only replaced when a new file was attached, so an unchanged
                    // attachment keeps its recorded source.
                    if (!noFileChanged) {
                        document.setOriginDocument(documentOrigin);
                    }

                    // Persisted first, then the same instance is written back at the positions
                    // found above so both lists match storage.
                    DocumentBL.UpdateDocument(document);
                    if (position >= 0) {
                        originalList.set(position, document);
                    }
                    if (filterPosition >= 0) {
                        filterList.set(filterPosition, document);
                    }
                }

                // New documents get status ADD_NEW_DOCUMENT and canEdit 1, so they reopen as
                // editable. The id returned by AddDocument becomes the local id that later updates
                // and deletes look up.
                if (isNewDocument) {
                    newDocument.setDocumentType(docType.getCode());
                    newDocument.setTimestamp(System.currentTimeMillis() / 1000);
                    newDocument.setNotes(notes);
                    newDocument.setHosDriverId(activeDriver != null ? activeDriver.getHosDriverId() : 0);
                    newDocument.setHosAccountId(activeDriver != null ? activeDriver.getHOSAccountId() : 0);
                    newDocument.setHosClientId(activeDriver != null ? activeDriver.getHosClientId() : 0);
                    newDocument.setReferenceNumber(reference);
                    newDocument.setFileName(fileName);
                    newDocument.setFilePath(fileNow.getPath());
                    newDocument.setOriginDocument(documentOrigin);
                    newDocument.setCanEdit(1);
                    newDocument.setLocalDocumentId(DocumentBL.AddDocument(newDocument));
                    originalList.add(newDocument);
                    filterList.add(newDocument);
                }
                // One full redraw covers both the edit and the add paths.
                vsDocumentAdapter.notifyDataSetChanged();

                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        // The window is configured before show so the settings apply when the dialog first
        // appears.
        WindowInsetsHelper.configureDialogWindow(alertDialog.getWindow());
        alertDialog.show();
    }

    /**
     * Opens the camera
     */
    private void TakePictureWithExternalCamera() {
        try {
            // The current attachment and name are saved before getOutputMediaFile replaces both,
            // so onActivityResult can restore them if the capture does not succeed.
            fileBeforeCamera = fileNow;
            fileNameBeforeCamera = fileName;
            fileNow = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Any failure here, such as a null target file or getUriForFile rejecting the
            // authority, lands in the catch and only shows a toast.
            photoUri = FileProvider.getUriForFile(this, "rd.HoursOfService.fileprovider", fileNow);
            // EXTRA_OUTPUT makes the camera write the full image into fileNow. The result intent
            // carries no data that is used; onActivityResult reads fileNow itself.
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(pictureIntent, REQUEST_FOR_PICTURE);
        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the file chooser
     */
    private void doBrowseFile() {
        // Asks for local, openable images only; the chosen item comes back under REQUEST_FOR_FILE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        Intent chooser = Intent.createChooser(intent, getString(R.string.text_choose_file));
        startActivityForResult(chooser, REQUEST_FOR_FILE);
    }

    /**
     * Create a File for saving an image or video
     */
    private File getOutputMediaFile(int type) {
        // Files go into a "Pictures" folder under the app's private files directory, created on
        // first use. If it cannot be created, null is returned.
        File mediaStorageDir = new File(this.getFilesDir(), "Pictures");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Besides returning the file, this sets the fileName field to the generated name, which
        // Save later stores on the document.
        if (type == MEDIA_TYPE_IMAGE) {
            fileName = Utils.getDocumentFileName(activeDriver, ".jpg");
            return new File(mediaStorageDir, fileName);
        } else if (type == MEDIA_TYPE_VIDEO) {
            fileName = Utils.getDocumentFileName(activeDriver, ".mp4");
            return new File(mediaStorageDir, fileName);
        } else {
            return null;
        }
    }

    /**
     * New lists are created here. Both are filled with the same instances so object lookups match
     * across them.
     */
    private void initCollection() {
        try {
            originalList = new ArrayList<>();
            filterList = new ArrayList<>();
            // A null activeDriver throws here; the catch logs it and the lists stay empty.
            List<Document> documentList = DocumentBL.GetDocumentsByDriver(activeDriver.getHosDriverId());
            for (Document d : documentList) {
                originalList.add(d);
                filterList.add(d);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsDocumentsActivity:initCollection", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    private void initRecyclerView() {
        // The adapter reports item taps back to this activity through OnClickItem.
        vsDocumentAdapter = new VsDocumentAdapter(filterList, this, activeDriver);
        vsDocumentAdapter.setListener(this);

        rvDocuments.setAdapter(vsDocumentAdapter);
        rvDocuments.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Refills the existing list objects instead of creating new ones, then redraws. Failures are
     * logged and leave the lists as far as they got.
     */
    private void refreshCollection() {
        try {
            originalList.clear();
            filterList.clear();
            List<Document> documentList = DocumentBL.GetDocumentsByDriver(activeDriver.getHosDriverId());
            for (Document d : documentList) {
                originalList.add(d);
                filterList.add(d);
            }
            vsDocumentAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsDocumentsActivity:refreshCollection", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Loads the file previously selected or taken
     */
    private void loadFile(String fName, String fPath) {
        try {
            // The extension is the text after the last dot, e.g. "report.pdf" gives "pdf" and
            // "application/pdf". A name with no dot uses the whole name, since lastIndexOf returns
            // -1.
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fName.substring(fName.lastIndexOf('.') + 1));
            int documentTypeCode = Utils.GetResourceIdByExtension(fName, mime);
            // Any MIME type containing "image", such as "image/jpeg", is previewed as a picture;
            // an unknown type gives null and takes the non-image branch.
            boolean isImage = mime != null && mime.contains("image");
            if (isImage) {
                // A stored path takes priority; otherwise the file is looked up by name through
                // Utils.GetDocumentMediaFileStorage.
                if (fPath != null && fPath.length() > 0) {
                    fileNow = new File(fPath);
                } else {
                    fileNow = Utils.GetDocumentMediaFileStorage(fName, false);
                }
                // If the image file is missing, a placeholder is shown, but fileNow still points
                // at the missing file, so Save's exists check rejects it.
                if (fileNow != null && fileNow.exists()) {
                    PictureFile loadedPicture = new PictureFile();
                    loadedPicture.setFile(fileNow);
                    Glide.with(acivDoc.getContext()).load(loadedPicture.getFile()).into(acivDoc);
                } else {
                    acivDoc.setImageResource(R.drawable.img_doc);
                }

            } else {
                // Non-image files are found the same way and shown with the generic document icon.
                fileNow = (fPath != null && fPath.length() > 0) ? new File(fPath) : Utils.GetDocumentMediaFileStorage(fName, false);
                acivDoc.setImageResource(R.drawable.doc);
            }
            // The small type icon is the resource Utils picks from the name and MIME type.
            acivDocType.setImageResource(documentTypeCode);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("VsDocumentsActivity:loadFile", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    /**
     * Requests permissions to open the camera
     */
    private void requestPermission() {
        // Only asks when permission is missing. The answer arrives in onRequestPermissionsResult
        // with PERMISSION_REQUEST_CODE.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Click on document Item,
     * Open information
     */
    @Override
    public void OnClickItem(Document document) {
        // Opens the dialog in edit mode for the tapped document.
        ShowDocumentView(document);
    }

    /**
     * Per-item download has no action on this screen.
     */
    @Override
    public void OnClickItemDownload(Document document) {
    }

    /**
     * Case-insensitive substring match on the reference number or notes. For example, query "fuel"
     * matches reference "FUEL-22". A null query becomes "", which every string contains, so all
     * documents match.
     */
    public List<Document> filter(List<Document> list, String query) {
        List<Document> filteredList = new ArrayList<>();
        query = query != null ? query.toLowerCase() : "";
        if (!list.isEmpty()) {
            for (Document document : list) {
                String refNo = document.getReferenceNumber().toLowerCase();
                String note = document.getNotes().toLowerCase();
                String note1 = document.getNotes().toLowerCase();
                if (refNo.contains(query) || note.contains(query) || note1.contains(query)) {
                    filteredList.add(document);
                }
            }
        }
        return filteredList;
    }

    /**
     * Global activity result method
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // This runs before the success branch: a camera result other than RESULT_OK puts back
            // the attachment that was present before the launch.
            if (resultCode != RESULT_OK && requestCode == REQUEST_FOR_PICTURE) {
                fileNow = fileBeforeCamera;
                fileName = fileNameBeforeCamera;
            }
            if (resultCode == RESULT_OK) {
                // The camera wrote straight into fileNow. The image is compressed using the
                // current display orientation, previewed, and the origin is marked as CAMERA.
                if (requestCode == REQUEST_FOR_PICTURE && fileNow != null) {
                    pictureFile = new PictureFile();
                    pictureFile.setFile(fileNow);
                    int orientation = DisplayCompat.getOrientation(this);
                    Utils.CompressBitmap(fileNow, orientation, this);
                    pictureFile.setOrientation(orientation);
                    if (acivDoc != null) {
                        Glide.with(this).load(pictureFile.getFile()).into(acivDoc);
                    }
                    acivDocType.setImageResource(R.drawable.image);
                    documentOrigin = DocOrigin.CAMERA.ordinal();
                    Toast.makeText(this, R.string.picture_saved, Toast.LENGTH_SHORT).show();
                } else if (requestCode == REQUEST_FOR_FILE) {
                    // A null data intent throws here, and the outer catch shows the loading error
                    // toast.
                    Uri fileUri = data.getData();
                    if (fileUri != null) {
                        try {
                            // The name is the last path segment, e.g.
                            // "/storage/emulated/0/Download/receipt.png" gives "receipt.png". A
                            // path without "/" is reported as a loading error.
                            String path = FileUtils.getPath(this, fileUri);
                            if (path != null && path.contains("/")) {
                                String[] splitF = path.split("/");
                                if (splitF.length > 0) {
                                    this.fileName = splitF[splitF.length - 1];
                                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf('.') + 1));
                                    boolean validFileFormat = Utils.ValidateFormatExtension(this.fileName, mime);
                                    // Only a format Utils accepts is loaded through loadFile with
                                    // the full path, which sets fileNow and the preview, and marks
                                    // the origin as DIRECTORY.
                                    if (validFileFormat) {
                                        loadFile(fileName, path);
                                        documentOrigin = DocOrigin.DIRECTORY.ordinal();
                                        Toast.makeText(VsDocumentsActivity.this, R.string.text_file_uploaded, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(VsDocumentsActivity.this, R.string.text_wrong_file_format_extension, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(VsDocumentsActivity.this, R.string.text_error_loading_file, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(VsDocumentsActivity.this, R.string.text_error_loading_file, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            Toast.makeText(this, R.string.text_error_loading_file, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else if (resultCode != RESULT_CANCELED) {
                Toast.makeText(VsDocumentsActivity.this, R.string.text_error_loading_file, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(VsDocumentsActivity.this, R.string.text_error_loading_file, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // LoadingEvents runs last because it needs swipeRefresh, rvDocuments and activeDriver to
        // be set.
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        setContentView(R.layout.activity_vs_documents);
        ActionBar actionBar = getSupportActionBar();
        // Throws if the theme provides no support action bar.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_documents));
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(VsDocumentsActivity.this);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        rvDocuments = findViewById(R.id.rvDocuments);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        LoadingEvents();
        // Back finishes with the same slide-out transition used by the home button.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                ActivityTransitionHelper.applyCloseTransition(VsDocumentsActivity.this,
                        R.anim.pull_in_left, R.anim.push_out_right);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vs_menu_documents, menu);
        MenuItem searchViewItem = menu.findItem(R.id.svSearchMenu);
        rvDocuments = findViewById(R.id.rvDocuments);
        // The adapter is re-read from the RecyclerView so search drives the adapter that is
        // actually attached.
        vsDocumentAdapter = (VsDocumentAdapter) rvDocuments.getAdapter();
        final SearchView searchView = (SearchView) searchViewItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // An empty query is forwarded too, so clearing the search text restores the full
                // list.
                if (query != null) {
                    // Every change, including an empty string, is forwarded, so each keystroke
                    // re-filters from the full list.
                    onQuerySearchChanged(query.toLowerCase());
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDeleteDocumentSuccess(DocumentActionRequest documentActionRequest) {
        try {
            // Success requires response code 1 on a delete (action 1). The local row is removed by
            // local id, then the same instance is removed from both lists.
            if (documentActionRequest != null &&
                    documentActionRequest.getResponseCode() == 1 &&
                    documentActionRequest.getAction() == 1) {
                DocumentBL.DeleteDocumentByLocalId(documentActionRequest.getDocument().getLocalDocumentId());
                originalList.remove(documentActionRequest.getDocument());
                filterList.remove(documentActionRequest.getDocument());
                vsDocumentAdapter.notifyDataSetChanged();
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            } else {
                Toast.makeText(VsDocumentsActivity.this, getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("VsDocumentsActivity::onDeleteDocumentSuccess::", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter when the activity is destroyed.
        if (rvDocuments != null) rvDocuments.setAdapter(null);
        MySingleton.getInstance().clearFlagStartActivity(this);
    }

    @Override
    public void onDownloadAllDocumentSuccess(UpdateDocumentActionRequest updateDocumentActionRequest) {
        try {
            // Action 3 is the refresh sent by onRefresh. On success the list is reloaded from
            // DocumentBL, and the spinner is stopped in every case below.
            if (updateDocumentActionRequest != null &&
                    updateDocumentActionRequest.getResponseCode() == 1 &&
                    updateDocumentActionRequest.getAction() == 3) {
                refreshCollection();
            } else {
                Toast.makeText(VsDocumentsActivity.this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("VsDocumentsActivity:onDownloadAllDocumentSuccess:", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onDownloadDocumentSuccess(DocumentActionRequest documentActionRequest) {

    }

    @Override
    public void onFailure(Throwable throwable, int action) {
        try {
            // Action codes: 1 is a delete, 2 a single download and 3 the refresh. The spinner is
            // stopped after the branch whatever the action.
            if (action == 1) {
                Toast.makeText(VsDocumentsActivity.this, getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
            } else if (action == 2) {
                Toast.makeText(VsDocumentsActivity.this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            } else if (action == 3) {
                Toast.makeText(VsDocumentsActivity.this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();

                swipeRefresh.setRefreshing(false);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DocumentListActivity::onFailure::", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }

        swipeRefresh.setRefreshing(false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home returns RESULT_CANCELED with the close transition; the add item opens an empty
        // dialog for a new document.
        if (item.getItemId() == android.R.id.home) {
            Intent resultIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, resultIntent);
            finish();

            ActivityTransitionHelper.applyCloseTransition(this,
                    R.anim.pull_in_left, R.anim.push_out_right);
        } else if (item.getItemId() == R.id.add_doc) {
            ShowDocumentView(null);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps this activity recorded as the current one in the shared singleton.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(VsDocumentsActivity.this);
    }

    public void onQuerySearchChanged(String query) {
        List<Document> filteredDriverList = new ArrayList<>();
        if (!query.isEmpty()) {
            // Search always starts from originalList, so successive queries never narrow an
            // earlier result; an empty query restores every document.
            filteredDriverList = filter(originalList, query);
        } else {
            filteredDriverList.addAll(originalList);
        }

        if (vsDocumentAdapter != null) {
            vsDocumentAdapter.animateTo(filteredDriverList);
        }
    }

    @Override
    public void onRefresh() {
        if (activeDriver != null) {
            // Asks only for changes newer than the last stored document's server timestamp, or
            // from 0 when none is stored. Without an active driver nothing is sent.
            Document lastDocument = DocumentBL.GetLastDocument();
            DocumentUpdateRequest documentRequest = new DocumentUpdateRequest();
            documentRequest.setHOSDriverId(activeDriver.getHosDriverId());
            documentRequest.setLastServerTimestampUpdate(lastDocument != null ? lastDocument.getServerTimestamp() : 0L);
            UpdateDocumentTaskController taskControllerDownloadDocument = new UpdateDocumentTaskController();
            taskControllerDownloadDocument.setListener(this);
            UpdateDocumentActionRequest updateDocumentRoot = new UpdateDocumentActionRequest();
            updateDocumentRoot.setRequest(documentRequest);
            // Action 3 is the value checked in onDownloadAllDocumentSuccess and onFailure.
            updateDocumentRoot.setAction(3);
            taskControllerDownloadDocument.execute(updateDocumentRoot);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the prompt is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TakePictureWithExternalCamera();
            } else {
                Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(VsDocumentsActivity.this);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flags overload of registerReceiver is used from API 26; older versions use the plain
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(refreshViewReceiver, new IntentFilter("updateDocuments"), RECEIVER_EXPORTED);
        } else {
            registerReceiver(refreshViewReceiver, new IntentFilter("updateDocuments"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with onStart, so broadcasts received while the activity is stopped do not reload
        // the list.
        unregisterReceiver(refreshViewReceiver);
    }
}

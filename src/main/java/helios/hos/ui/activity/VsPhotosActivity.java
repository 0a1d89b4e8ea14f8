/*
 * Shows the pictures attached to the report being inspected, in a three-column grid, and lets the
 * user add a photo with the camera app or delete one. The activity and PhotosAdapter hold the same
 * list reference, so AddPhoto's append and the adapter's removal both change the list behind the
 * grid, and each change is followed by a RecyclerView notification and ShowEmptyList. fileNow
 * carries the path of the photo being taken from TakePicture to the camera result, and survives
 * recreation through the saved instance state. The static CameraIntent and AddPhoto take
 * everything they need as parameters.
 */
package helios.hos.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import android.media.ExifInterface;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.util.List;
import java.util.Objects;

import modelClasses.PictureFile;

import services.ApolloLogger;

import utils.ActivityTransitionHelper;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

/**
 * The pictures of the DVIR being inspected (VsDVIRInspectionActivity.report). Photos are taken
 * with the camera app into the app's Pictures folder and added to the report, which prints them
 * in the large PDF; a photo can be removed again, which deletes its file.
 */
public class VsPhotosActivity extends AppCompatActivity {

    private static final String TAG = "VsPhotosActivity";
    private static final String STATE_FILE_NOW = "fileNow";

    private List<PictureFile> pictures;
    /**
     * Path of the photo the camera app is writing now, or null when no capture is pending.
     */
    private File fileNow;
    private RecyclerView rvPhotos;
    private LinearLayoutCompat llcPhotosListEmpty;
    private PhotosAdapter photosAdapter;

    /**
     * Capture result: the photo is read from fileNow, not from the returned intent, because
     * EXTRA_OUTPUT makes the camera app write straight to that file.
     */
    private final ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled capture, or a file the camera app never created, adds nothing to the
                // list.
                if (result.getResultCode() == Activity.RESULT_OK && fileNow != null && fileNow.exists()) {
                    AddPhoto(this, pictures, fileNow, ExifInterface.ORIENTATION_NORMAL);
                    // AddPhoto appends, so the new item is the last one: with 2 pictures before,
                    // the size becomes 3 and position 2 is inserted.
                    photosAdapter.notifyItemInserted(pictures.size() - 1);
                    ShowEmptyList();

                    Toast.makeText(this, getString(R.string.picture_saved), Toast.LENGTH_SHORT).show();
                }
                // Cleared on every result, so a later state save does not keep a stale path.
                fileNow = null;
            });

    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            granted -> {
                // The result of the system permission dialog; a grant goes straight on to the
                // capture the user asked for.
                if (granted) {
                    TakePicture();
                } else {
                    Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
                }
            });

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        // Restores the pending photo path, so a capture result that arrives after the activity was
        // recreated still finds its file.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_FILE_NOW) != null) {
            fileNow = new File(savedInstanceState.getString(STATE_FILE_NOW));
        }

        setContentView(R.layout.activity_vs_photos);
        // Throws if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.text_pictures);

        // The pictures belong to the report of the inspection that opened this screen.
        pictures = VsDVIRInspectionActivity.report.getPictures();

        rvPhotos = findViewById(R.id.rvPhotos);
        llcPhotosListEmpty = findViewById(R.id.llcPhotosListEmpty);
        MaterialButton mbTakePhoto = findViewById(R.id.mbTakePhoto);
        MaterialButton mbBack = findViewById(R.id.mbBack);

        // ShowEmptyList runs after each deletion, so removing the last picture switches to the
        // empty view.
        photosAdapter = new PhotosAdapter(pictures, R.layout.item_vs_photo_grid, R.id.acivPhoto, R.id.acivDelete, this::ShowEmptyList);
        rvPhotos.setLayoutManager(new GridLayoutManager(this, 3));
        rvPhotos.setAdapter(photosAdapter);
        ShowEmptyList();

        mbTakePhoto.setOnClickListener(v -> {
            // The permission dialog is shown only when the camera permission is not yet granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                TakePicture();
            } else {
                permissionLauncher.launch(Manifest.permission.CAMERA);
            }
        });
        mbBack.setOnClickListener(v -> Close());
    }

    @Override
    public void onResume() {
        super.onResume();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MySingleton.getInstance().clearFlagStartActivity(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fileNow != null) {
            outState.putString(STATE_FILE_NOW, fileNow.getAbsolutePath());
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back goes through Close, which calls finish itself, so every way out returns RESULT_OK with
     * the same transition.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        Close();
    }

    private void Close() {
        // The result intent carries no data; the pictures were changed in the list itself.
        setResult(RESULT_OK, new Intent());
        finish();
        ActivityTransitionHelper.applyCloseTransition(this, R.anim.pull_in_left, R.anim.push_out_right);
    }

    private void ShowEmptyList() {
        // Exactly one of the two views is visible: the empty message when there are no pictures,
        // the grid otherwise.
        llcPhotosListEmpty.setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
        rvPhotos.setVisibility(pictures.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the camera app, which writes the full-size photo to a new file in the app's Pictures
     * folder through the app's FileProvider.
     */
    private void TakePicture() {
        try {
            File folder = new File(getFilesDir(), "Pictures");
            // If the folder cannot be created, the method returns without starting the camera and
            // without a message.
            if (!folder.exists() && !folder.mkdirs()) {
                return;
            }
            // The name comes from Utils.getDocumentFileName with the active driver and the ".jpg"
            // extension.
            fileNow = new File(folder, Utils.getDocumentFileName(MySingleton.getInstance().getActiveDriver(), ".jpg"));
            cameraLauncher.launch(CameraIntent(this, fileNow));
        } catch (Exception ex) {
            fileNow = null;
            Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * The camera app's request to write the full-size photo to file, reached through the app's
     * FileProvider.
     */
    public static Intent CameraIntent(Context context, File file) {
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under a path it exposes; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "rd.HoursOfService.fileprovider", file);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write through the content URI without access to the app's private
        // files.
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return camera;
    }

    /** Compresses the photo the camera app wrote to file and adds it to pictures. */
    public static void AddPhoto(Context context, List<PictureFile> pictures, File file, int orientation) {
        // The file is compressed in place, using the given orientation, before the picture is
        // added.
        Utils.CompressBitmap(file, orientation, context);
        PictureFile pictureFile = new PictureFile();
        pictureFile.setFile(file);
        pictureFile.setOrientation(orientation);
        // Appended at the end, which is where the capture callback's notifyItemInserted expects
        // it.
        pictures.add(pictureFile);
    }

    /**
     * A grid of pictures, each shown in the item layout's photo view with a delete mark that
     * removes the picture and its file, then runs afterRemove.
     */
    public static class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.ViewHolder> {
        private final List<PictureFile> pictures;
        private final int layout;
        private final int photoId;
        private final int deleteId;
        private final Runnable afterRemove;

        public PhotosAdapter(List<PictureFile> pictures, int layout, int photoId, int deleteId, Runnable afterRemove) {
            this.pictures = pictures;
            this.layout = layout;
            this.photoId = photoId;
            this.deleteId = deleteId;
            this.afterRemove = afterRemove;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Glide.with(holder.acivPhoto.getContext())
                    .load(pictures.get(position).getFile())
                    .centerCrop()
                    .into(holder.acivPhoto);

            // The position is read when the mark is clicked, not taken from onBindViewHolder's
            // parameter, because earlier removals shift the items; NO_POSITION means the row is
            // leaving the list and the click is ignored.
            holder.acivDelete.setOnClickListener(v -> {
                int index = holder.getBindingAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                // The file goes with the picture.
                Utils.deletePictures(pictures, index);
                // Removed only after deletePictures, which receives the list and the index, so the
                // index still points to the picture being deleted.
                pictures.remove(index);
                notifyItemRemoved(index);
                afterRemove.run();
            });
        }

        @Override
        public int getItemCount() {
            return pictures.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView acivPhoto;
            private final ImageView acivDelete;

            ViewHolder(View itemView) {
                super(itemView);
                // The ids come from the adapter's constructor, so the item layout passed there
                // must contain both views.
                acivPhoto = itemView.findViewById(photoId);
                acivDelete = itemView.findViewById(deleteId);
            }
        }
    }
}

/*
 * Lets the driver add photos to the inspection report that InspectionActivity holds statically,
 * and remove them. The list from report.getPictures() is the shared state, so the adapter and
 * onActivityResult both change the report's own list. A shot reserves a file path in fileNow and
 * starts the camera app. onActivityResult adds that file only when the camera answers OK and the
 * file exists. fileNow survives recreation through the saved state, so a result that arrives after
 * a rebuild still finds its file.
 */
package apollo.hos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import helios.hos.ui.activity.VsPhotosActivity;

import java.io.File;
import java.util.List;

import modelClasses.Driver;
import modelClasses.PictureFile;

import services.ApolloLogger;

import utils.DisplayCompat;
import utils.MyActivity;
import utils.MySingleton;

/**
 * Pictures of the DVIR being filled in InspectionActivity (its static report): a grid of the
 * pictures taken so far, a button that takes one more with the camera app, and a delete mark on
 * each picture. The PDF of the report is built from this list.
 */
public class PicturesActivity extends MyActivity {

    private static final String TAG = "PicturesActivity";
    /**
     * The request code matched in onActivityResult; results for other codes only clear fileNow.
     */
    public static final int REQUEST_FOR_PICTURE = 402;

    /**
     * Path handed to the camera for the shot in progress; null when no shot is pending, and
     * cleared after every result.
     */
    private File fileNow;
    private TextView tvEmptyView;
    private VsPhotosActivity.PhotosAdapter adapter;

    /**
     * The report is read on each call instead of caching the list, so callers get
     * InspectionActivity.report as it is now.
     */
    private List<PictureFile> getPictures() {
        return InspectionActivity.report.getPictures();
    }

    private void TakePictureWithExternalCamera() {
        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            // Pictures are kept in a "Pictures" folder under the app's internal files directory;
            // mkdirs also creates any missing parents.
            File mediaStorageDir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            // The current milliseconds keep the names apart between shots, e.g. driver 15 at
            // 1700000000000 ms gives DVIR_15_1700000000000.jpg; with no driver the id part is 0.
            fileNow = new File(mediaStorageDir, "DVIR_" + (driver != null ? driver.getHosDriverId() : 0) + "_" + System.currentTimeMillis() + ".jpg");
            startActivityForResult(VsPhotosActivity.CameraIntent(this, fileNow), REQUEST_FOR_PICTURE);
        } catch (Exception ex) {
            // Any exception while preparing the file or starting the camera ends here and shows
            // the camera-permission message, whatever its cause.
            ApolloLogger.getInstance().e(TAG, "TakePictureWithExternalCamera", ex);
            Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    private void UpdateEmptyView() {
        tvEmptyView.setVisibility(getPictures().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The exists() check keeps an OK answer from a camera that wrote no file from adding an
        // empty entry.
        if (requestCode == REQUEST_FOR_PICTURE && resultCode == RESULT_OK && fileNow != null && fileNow.exists()) {
            VsPhotosActivity.AddPhoto(this, getPictures(), fileNow, DisplayCompat.getOrientation(this));
            // Only the last index is notified, so the new picture must be at the end of the list.
            adapter.notifyItemInserted(getPictures().size() - 1);
            UpdateEmptyView();
            Toast.makeText(this, R.string.picture_saved, Toast.LENGTH_SHORT).show();
        }
        // Cleared for every result, including cancels and other request codes, so a stale path is
        // never added later.
        fileNow = null;
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK however the screen is left, whether pictures were added or
        // not.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
        // The pending path is restored before the report check, so a result after recreation can
        // match it.
        if (savedInstanceState != null && savedInstanceState.getString("fileNow") != null) {
            fileNow = new File(savedInstanceState.getString("fileNow"));
        }
        // Without a report being filled there is nothing to attach pictures to.
        if (InspectionActivity.report == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_pictures);
        setTitle(getString(R.string.text_pictures));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        tvEmptyView = findViewById(R.id.tv_empty_view);
        RecyclerView rvPictures = findViewById(R.id.rvPictures);
        FloatingActionButton fab = findViewById(R.id.fab);

        // Three pictures per row.
        rvPictures.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter works on the report's own list and gets UpdateEmptyView as its callback for
        // refreshing the empty message.
        adapter = new VsPhotosActivity.PhotosAdapter(getPictures(), R.layout.picture_grid_item, R.id.ivPicture, R.id.ivDelete, this::UpdateEmptyView);
        rvPictures.setAdapter(adapter);
        UpdateEmptyView();

        fab.setOnClickListener(v -> TakePictureWithExternalCamera());
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fileNow != null) {
            // Saved as an absolute path because the Bundle holds strings; onCreate turns it back
            // into a File.
            outState.putString("fileNow", fileNow.getAbsolutePath());
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is routed through onBackPressed so it also sets RESULT_OK.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

package apollo.hos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.List;

import modelClasses.Driver;
import modelClasses.PictureFile;

import services.ApolloLogger;

import utils.DisplayCompat;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Pictures of the DVIR being filled in InspectionActivity (its static report): a grid of the
 * pictures taken so far, a button that takes one more with the camera app, and a delete mark on
 * each picture. The PDF of the report is built from this list.
 */
public class PicturesActivity extends MyActivity {

    private static final String TAG = "PicturesActivity";
    public static final int REQUEST_FOR_PICTURE = 402;

    private File fileNow;
    private TextView tvEmptyView;
    private PicturesAdapter adapter;

    private List<PictureFile> getPictures() {
        return InspectionActivity.report.getPictures();
    }

    private void TakePictureWithExternalCamera() {
        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            File mediaStorageDir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            fileNow = new File(mediaStorageDir, "DVIR_" + (driver != null ? driver.getHosDriverId() : 0) + "_" + System.currentTimeMillis() + ".jpg");
            // The camera app writes to the URI given in EXTRA_OUTPUT; the authority is the app's
            // FileProvider.
            Uri uri = FileProvider.getUriForFile(this, "rd.HoursOfService.fileprovider", fileNow);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_FOR_PICTURE);
        } catch (Exception ex) {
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
        if (requestCode == REQUEST_FOR_PICTURE && resultCode == RESULT_OK && fileNow != null && fileNow.exists()) {
            int orientation = DisplayCompat.getOrientation(this);
            Utils.CompressBitmap(fileNow, orientation, this);
            PictureFile pictureFile = new PictureFile();
            pictureFile.setFile(fileNow);
            pictureFile.setOrientation(orientation);
            getPictures().add(pictureFile);
            adapter.notifyItemInserted(getPictures().size() - 1);
            UpdateEmptyView();
            Toast.makeText(this, R.string.picture_saved, Toast.LENGTH_SHORT).show();
        }
        fileNow = null;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApolloLogger.getInstance().d(TAG, "onCreate");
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

        rvPictures.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PicturesAdapter();
        rvPictures.setAdapter(adapter);
        UpdateEmptyView();

        fab.setOnClickListener(v -> TakePictureWithExternalCamera());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PicturesAdapter extends RecyclerView.Adapter<PicturesAdapter.PictureViewHolder> {

        @NonNull
        @Override
        public PictureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picture_grid_item, parent, false);
            return new PictureViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PictureViewHolder holder, int position) {
            Glide.with(holder.ivPicture.getContext()).load(getPictures().get(position).getFile()).into(holder.ivPicture);
            holder.ivDelete.setOnClickListener(v -> {
                int index = holder.getAdapterPosition();
                if (index >= 0 && index < getPictures().size()) {
                    // The file goes first, then its entry.
                    Utils.deletePictures(getPictures(), index);
                    getPictures().remove(index);
                    notifyItemRemoved(index);
                    UpdateEmptyView();
                }
            });
        }

        @Override
        public int getItemCount() {
            return getPictures().size();
        }

        class PictureViewHolder extends RecyclerView.ViewHolder {
            final ImageView ivPicture;
            final ImageView ivDelete;

            PictureViewHolder(View itemView) {
                super(itemView);
                ivPicture = itemView.findViewById(R.id.ivPicture);
                ivDelete = itemView.findViewById(R.id.ivDelete);
            }
        }
    }
}

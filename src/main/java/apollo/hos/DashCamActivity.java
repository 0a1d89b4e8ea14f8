/*
 * Launches the system video capture through an activity-result launcher. When a clip comes back,
 * the screen shows its content URI as the last recording. Only the latest clip of this activity
 * instance is shown.
 */
package apollo.hos;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import utils.MyActivity;

/**
 * Dash camera: records a video clip of the road with the device's camera. The main screen opens it
 * only while the vehicle is stopped.
 */
public class DashCamActivity extends MyActivity {

    private TextView tvLastRecording;

    /**
     * The launcher is registered as a field initializer because registerForActivityResult must be
     * called before the activity is started.
     */
    private final ActivityResultLauncher<Intent> recordVideo = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                Uri clip = result.getData() != null ? result.getData().getData() : null;
                // A cancelled capture, or one that returns no URI, leaves the previous text in
                // place.
                if (result.getResultCode() == RESULT_OK && clip != null) {
                    tvLastRecording.setText(clip.toString());
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_cam);
        setTitle(getString(R.string.a_dash_camera));
        tvLastRecording = findViewById(R.id.tvLastRecording);
        findViewById(R.id.btnRecord).setOnClickListener(v -> {
            try {
                recordVideo.launch(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.a_no_camera), Toast.LENGTH_SHORT).show();
            }
        });
    }
}

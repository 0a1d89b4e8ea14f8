/*
 * Reads the default display's rotation and maps each of the four rotations to an EXIF orientation
 * constant.
 */
package utils;

import android.content.Context;
import android.media.ExifInterface;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Orientation of the screen as the EXIF orientation a back-camera photo taken now gets.
 */
public class DisplayCompat {

    public static int getOrientation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the rotation counts as 0, so the result falls to
        // ORIENTATION_ROTATE_90.
        int rotation = windowManager != null ? windowManager.getDefaultDisplay().getRotation() : Surface.ROTATION_0;
        switch (rotation) {
            case Surface.ROTATION_90:
                return ExifInterface.ORIENTATION_NORMAL;
            case Surface.ROTATION_180:
                return ExifInterface.ORIENTATION_ROTATE_270;
            case Surface.ROTATION_270:
                return ExifInterface.ORIENTATION_ROTATE_180;
            // ROTATION_0 lands here, e.g. a phone held upright gives ROTATE_90.
            default:
                return ExifInterface.ORIENTATION_ROTATE_90;
        }
    }
}

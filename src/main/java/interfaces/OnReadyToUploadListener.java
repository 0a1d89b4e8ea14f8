package interfaces;

/**
 * Told when the inspection can be turned into its file and uploaded.
 */
public interface OnReadyToUploadListener {
    void onReadyToUpload();
}

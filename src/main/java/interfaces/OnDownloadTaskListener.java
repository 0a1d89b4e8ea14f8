package interfaces;

/**
 * Told when a file download has ended, with the name of the file.
 */
public interface OnDownloadTaskListener {
    void onDownloadFinished(String fileName);
}

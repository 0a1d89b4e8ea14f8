package interfaces;

/**
 * Told when the report file has been made (true) or not (false).
 */
public interface OnCreateFileListener {
    void onCreateFileFinished(Boolean result);
}

package interfaces;

/**
 * Told when the inspection form can be saved.
 */
public interface OnReadyToSaveListener {
    void onReadyToSave();
}

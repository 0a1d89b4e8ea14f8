package interfaces;

/**
 * Told when the adjuster task has recalculated the driver's logs.
 */
public interface IDelegateAdjusterTaskControl {
    void onAdjustedTask();
}

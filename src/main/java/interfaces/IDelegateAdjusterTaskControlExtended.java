package interfaces;

/**
 * An adjuster listener that is also told when the task fails.
 */
public interface IDelegateAdjusterTaskControlExtended extends IDelegateAdjusterTaskControl {
    void onAdjusterTaskFailed(String errorMessage);
}

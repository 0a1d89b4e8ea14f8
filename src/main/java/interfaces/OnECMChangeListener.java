package interfaces;

import ecm.data.ECMDoubleValue;

/**
 * Told when the odometer value shown from the engine changes.
 */
public interface OnECMChangeListener {
    void OnECMOdometerChange(ECMDoubleValue value);
}

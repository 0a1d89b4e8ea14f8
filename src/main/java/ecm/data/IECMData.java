package ecm.data;

/**
 * Receives the readings that ECMDataManager fans out to its registered listeners.
 */
public interface IECMData {

    void OnEngineState(boolean engineOn);

    void OnOdometer(ECMDoubleValue value);

    void OnRPM(ECMDoubleValue value, boolean autodPID);

    void OnSpeed(ECMDoubleValue value);

    void OnTotalEngineHours(ECMDoubleValue value);

    void OnVIN(ECMStringValue value);
}

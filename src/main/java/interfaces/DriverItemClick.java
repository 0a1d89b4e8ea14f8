package interfaces;

import modelClasses.Driver;

/**
 * Taps on a driver of the drivers list (short and long press).
 */
public interface DriverItemClick {
    void OnClickItemDriver(Driver driver);

    void OnLongClickItemDriver(Driver driver);
}

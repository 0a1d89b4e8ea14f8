package helios.hos.interfaces;

import android.content.Context;

import modelClasses.Driver;
import modelClasses.DriverAcum;

/**
 * Asked to certify the driver's logs after a duty change, for the span from the last duty's
 * timestamp to the new duty's.
 */
public interface OnCertifyLogsListener {
    void certify(Context context, Driver driver, DriverAcum driverAcum, long lastTimestamp, long newTimestamp);
}

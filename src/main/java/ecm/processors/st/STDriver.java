/*
 * Drives a device connection through the StConnection library and turns its report messages into
 * ECM values. connectDevice creates a StConnection wired to mMessageListener. From then on the
 * listener's callbacks set connectionState, forward the RPM, engine hours, speed, odometer and VIN
 * of each type-1 report to ECMDataManager, and relay firmware-update progress and status to
 * ConnectionManager. The firmware and ESN methods forward to the connection object only once one
 * exists.
 */
package ecm.processors.st;

import android.content.pm.PackageManager;

import com.norlera.library.infrastructure.communication.ftdi.IUsbConnection;
import com.norlera.library.infrastructure.communication.ftdi.StConnection;
import com.norlera.library.infrastructure.models.IStMessage;
import com.norlera.library.infrastructure.models.ReportMessage;
import com.norlera.library.infrastructure.models.UpdateProgressMessage;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import services.ApolloLogger;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class STDriver {
    private static final String TAG = "STDriver";
    /**
     * Shared instance created on the first getInstance call.
     */
    private static STDriver instance;

    /**
     * Replaced on each initializeSDKSuntech call and null until connectDevice first runs, so until
     * then the firmware methods do nothing and getEsn and getFirmwareVersion return empty strings.
     */
    private StConnection mStConnection;
    /**
     * Passed to the StConnection constructor; if the package lookup fails, the earlier value
     * stays, which is the empty string on first use.
     */
    private String mAppVersion;
    /**
     * Read after the version name, so a failed package lookup also skips refreshing it.
     */
    private String mImei;
    // 0 = disconnected, 2 = connected
    private int connectionState;

    /**
     * Lazily creates the instance with empty strings and the disconnected state; the connection
     * itself is built only by connectDevice.
     */
    public static STDriver getInstance() {
        try {
            if (instance == null) {
                instance = new STDriver();
                instance.mAppVersion = "";
                instance.mImei = "";
                instance.connectionState = 0;
            }
        } catch (Exception e) {
        }

        return instance;
    }

    /**
     * Collects the app package name, version name and mobile id, then rebuilds the connection with
     * those values and the shared listener.
     */
    private void initializeSDKSuntech() {
        String appPackageName = MyApplication.GetAppContext().getPackageName();

        try {
            mAppVersion = MyApplication.GetAppContext().getPackageManager().getPackageInfo(appPackageName, 0).versionName;
            mImei = MySingleton.getInstance().getMobileId();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Each call closes any previous connection, then builds a new one and replaces mStConnection.
        if (mStConnection != null) {
            mStConnection.closeConnection(true);
        }
        // mMessageListener is a field initializer, so it already exists when this constructor call
        // runs.
        mStConnection = new StConnection(MyApplication.GetAppContext(), mMessageListener, appPackageName, mAppVersion, mImei, true, 2);
    }

    /**
     * Builds a connection only while the state is 0; the state becomes 2 only when
     * onConnectionSuccess fires, so repeated calls before then each rebuild the connection.
     */
    public void connectDevice() {
        if (connectionState == 0) {
            initializeSDKSuntech();
        }
    }

    /**
     * With a connection, the state is not changed here and changes only when a listener callback
     * reports the close or a failure; without one, it is reset directly.
     */
    public void disconnectDevice() {
        if (mStConnection != null) {
            mStConnection.closeConnection(true);
        } else {
            connectionState = 0;
        }
    }

    public boolean isConnected() {
        return (connectionState == 2);
    }

    /**
     * Returns the string form of the connection's last firmware update status, or the empty string
     * when no connection exists.
     */
    public String getFirmwareVersion() {
        String result = "";
        if (mStConnection != null) {
            result = String.valueOf(mStConnection.getLastFirmwareUpdateStatus());
        }

        return result;
    }

    /**
     * Sends a Crashlytics entry noting that the connection is present, then asks the connection to
     * check for an update.
     */
    public void checkFirmwareVersion() {
        if (mStConnection != null) {
            Utils.SendErrorToFirebaseCrashlytics("STDriver:checkFirmwareVersion:", " Connection: OK");
            mStConnection.checkForUpdate();
        }
    }

    public void startFirmwareUpdate() {
        if (mStConnection != null) {
            mStConnection.startFirmwareUpdate();
        }
    }

    public void downloadUpdate() {
        if (mStConnection != null) {
            mStConnection.downloadUpdate();
        }
    }

    public String getEsn() {
        if (mStConnection != null) {
            return mStConnection.getEsn();
        } else {
            return "";
        }
    }

    /**
     * Single listener given to every StConnection this class builds; its onConnectionSuccess is
     * the only place connectionState becomes 2.
     */
    private IUsbConnection.MessageListener mMessageListener = new IUsbConnection.MessageListener() {
        @Override
        public void onStatusMessageReceived(IStMessage incomingMessage) {
            try {
                if (incomingMessage != null && incomingMessage instanceof ReportMessage) {
                    ReportMessage report = (ReportMessage) incomingMessage;
                    // Only reports of type 1 carry the values used here; other types are ignored.
                    if (report.getMessageType() == 1) {

                        double rpm = report.getRpm();
                        // RPM has only a lower bound here, unlike engine hours and speed.
                        if (rpm >= ProcessorsUtils.MIN_RPM) {
                            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                        }

                        // Any exception in these conversions jumps to the catch below and drops
                        // the rest of the report.
                        double engineHours = Double.valueOf(report.getEngineHours());
                        if (engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS) {
                            ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                        }

                        // Speed is converted to mph before the range check, so the MIN_SPEED and
                        // MAX_SPEED bounds apply in mph.
                        double speed = Utils.ConvertKmhToMPH(Double.valueOf(report.getSpeed())); // SUNTECH returns speed in km/h
                        if (speed >= ProcessorsUtils.MIN_SPEED && speed < ProcessorsUtils.MAX_SPEED) {
                            ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                        }

                        // The odometer is converted to miles and checked only against
                        // MAX_ODOMETER, so zero and negative values pass.
                        double odometer = Utils.ConvertKmToMiles(Double.valueOf(report.getOdometer())); // SUNTECH returns odometer in km
                        if (odometer < ProcessorsUtils.MAX_ODOMETER) {
                            ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                        }

                        String vin = report.getVin();
                        // Same VIN length rule as RavenSdkDriver.onVinUpdated.
                        if (vin != null && vin.length() > ProcessorsUtils.MAX_VIN_LENGTH) {
                            ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                        }
                    }
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("STDriver.onStatusMessageReceived:", e.getMessage());
                ApolloLogger.getInstance().e("STDriver", ".onStatusMessageReceived:", e);
            }
        }

        @Override
        public void onBootloaderMessageReceived(String bootloaderMessage) {
        }

        @Override
        public void onFirmwareUpdateProgress(UpdateProgressMessage updateProgressMessage) {
            // Forwards the progress percentage unchanged to ConnectionManager.
            ConnectionManager.getInstance().onFirmwareUpgradeProgress(updateProgressMessage.getProgressPercentage());
        }

        @Override
        public void onConnectionSuccess() {
            // Sets the state that connectDevice and isConnected read.
            connectionState = 2;
        }

        @Override
        public void onConnectionFailure() {
            connectionState = 0;
        }

        @Override
        public void onException(Exception exception) {
            Utils.SendErrorToFirebaseCrashlytics("onException: ", exception.getMessage());
            ApolloLogger.getInstance().e("STDriver", ".onException:", exception);
        }

        @Override
        public void onConnectionClosed(boolean bluetoothEnabled) {
            // Any close resets the state, whatever bluetoothEnabled says, so a later connectDevice
            // rebuilds the connection.
            connectionState = 0;
        }

        // Logs every status and then maps it to a ConnectionManager call; only the statuses logged
        // as SUCCESS and FAILED are also sent back through sendUpdateResult.
        @Override
        public void onFirmwareUpgradeStatusChange(int status) {
            Utils.CreateECMLogFile("STDriver:onFirmwareUpgradeStatusChange: " + status);
            ApolloLogger.getInstance().d(getClass().getSimpleName(), "STDriver:onFirmwareUpgradeStatusChange: " + status);

            switch (status) {
                // ConnectionManager is told first, and then the result is echoed back through the
                // connection.
                case 2:
                    ConnectionManager.getInstance().onFirmwareUpgradeCompleted();
                    mStConnection.sendUpdateResult(status);

                    Utils.CreateECMLogFile("SUCCESS : " + status);
                    ApolloLogger.getInstance().d(getClass().getSimpleName(), "SUCCESS : " + status);
                    break;
                case 6:
                    ConnectionManager.getInstance().onFirmwareNotNecessary();
                    Utils.CreateECMLogFile("NOT_NECESSARY : " + status);
                    ApolloLogger.getInstance().d(getClass().getSimpleName(), "NOT_NECESSARY : " + status);
                    break;
                case 5:
                    ConnectionManager.getInstance().onFirmwareAvailable();
                    Utils.CreateECMLogFile("AVAILABLE : " + status);
                    ApolloLogger.getInstance().d(getClass().getSimpleName(), "AVAILABLE : " + status);
                    break;
                case 8:
                    ConnectionManager.getInstance().onDownloadFailed("Download failed");
                    Utils.CreateECMLogFile("DOWNLOAD_FAILED : " + status);
                    ApolloLogger.getInstance().d(getClass().getSimpleName(), "DOWNLOAD_FAILED : " + status);
                    break;
                case 7:
                    ConnectionManager.getInstance().onDownloadSuccessful();
                    Utils.CreateECMLogFile("DOWNLOAD_SUCCESSFUL : " + status);
                    ApolloLogger.getInstance().d(getClass().getSimpleName(), "DOWNLOAD_SUCCESSFUL : " + status);
                    break;
                case 3:
                // Both 3 and 10 are handled as failures, with the result echoed back through the
                // connection.
                case 10:
                    ConnectionManager.getInstance().onFirmwareUpgradeFailed("");
                    mStConnection.sendUpdateResult(status);

                    Utils.CreateECMLogFile("FAILED : " + status);
                    ApolloLogger.getInstance().d(getClass().getSimpleName(), "FAILED : " + status);
                    break;
                // Any status not listed is reported as a failed upgrade, without sending a result
                // back.
                default:
                    ConnectionManager.getInstance().onFirmwareUpgradeFailed("");
                    Utils.CreateECMLogFile("DEFAULT : " + status);
                    ApolloLogger.getInstance().d(getClass().getSimpleName(), "DEFAULT : " + status);
                    break;
            }
        }

        // Report errors and exceeded resend attempts are ignored.
        @Override
        public void onReportMessageErrorReceived() {
        }

        @Override
        public void onResendMaximumAttemptExceeded() {
        }
    };
}

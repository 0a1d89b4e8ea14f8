package com.norlera.library.infrastructure.communication.ftdi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.norlera.library.Commands;
import com.norlera.library.Utilities;
import com.norlera.library.infrastructure.communication.web.IWebProvider;
import com.norlera.library.infrastructure.communication.web.ScutiWebProvider;
import com.norlera.library.infrastructure.models.CommandMessage;
import com.norlera.library.infrastructure.models.DeviceInfo;
import com.norlera.library.infrastructure.models.IStMessage;
import com.norlera.library.infrastructure.models.ReportMessage;
import com.norlera.library.infrastructure.models.UpdateCheckRequest;
import com.norlera.library.infrastructure.models.UpdateCheckResponse;
import com.norlera.library.infrastructure.models.UpdateProgressMessage;
import com.norlera.library.infrastructure.models.exceptions.NoEsnException;
import com.norlera.library.tools.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

/**
 * This class represents a connection to the device.
 */
public class StConnection extends LogMessengerAbstract {
    private static final String TAG = "StConnection";
    private static final String UPDATER_THREAD_NAME = "UpdaterThread";
    private IUsbConnection mUsbConnection;
    private String mDownloadFileUrl;
    private PreferenceHelper mPreferenceHelper;

    private final DeviceInfo mDeviceInfo = new DeviceInfo();
    private IUsbConnection.MessageListener mMessageListener;
    private Context mContext;
    private StHandlerHandler mStHandler;
    private String mUpdateFileName;
    private int mLastFirmwareUpdateStatus = 0;
    private int mEnvironment = 2;

    /**
     * Creates an instance of StConnection
     * @param context The Context of the application
     * @param listener the callbacks that the application implements for handling messages from the device
     * @param eldAppCompany the application company name
     * @param eldAppVersion the application version string
     * @param imei the device IMEI number
     * @param log set whether to log USB communications
     * @param environment the OTA environment the library is running in
     */
    public StConnection(Context context, @NonNull IUsbConnection.MessageListener listener, String eldAppCompany,
                        String eldAppVersion, String imei, boolean log, int environment) {
        initialize(context);

        mContext = context;
        mMessageListener = listener;
        mDeviceInfo.setEldAppCompany(eldAppCompany);
        mDeviceInfo.setEldAppVersion(eldAppVersion);
        mPreferenceHelper = new PreferenceHelper(context);
        mEnvironment = environment;
        try {
            mDeviceInfo.setStApiVersion(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            mDeviceInfo.setImei(imei);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package Name not found, " + context.getPackageName(), e);
        }
        getConnection(listener, log);
    }

    private boolean getUsbConnection(IUsbConnection usbConnection, IUsbConnection.MessageListener listener,
                                     boolean log) {
        usbConnection.initialize(mContext, log);
        if (usbConnection.IsDeviceConnected()) {
            HandlerThread stUpdaterThread = new HandlerThread(UPDATER_THREAD_NAME);
            stUpdaterThread.start();
            mStHandler = new StHandlerHandler(stUpdaterThread.getLooper());
            mUsbConnection = usbConnection;

            mUsbConnection.enableLogger(true);
            mUsbConnection.setMessageListener(listener);
            mUsbConnection.setUpdateHandler(mStHandler);
            mUsbConnection.requestConnection();
            return true;
        }
        return false;
    }

    private boolean isDeviceNotConnected() {
        return null == mUsbConnection || !mUsbConnection.IsDeviceConnected();
    }

    private boolean isInNormalMode() {
        if (null == mUsbConnection) {
            return false;
        }
        boolean normalMode = mUsbConnection.isInNormalMode();
        Log.d(TAG, "isInNormalMode = " + normalMode);
        return normalMode;
    }

    /**
     * Checks that the device is connected and, if it is in normal mode, sends it the download command
     *
     * @return true if the device is NOT connected, false otherwise
     */
    private boolean prepareForInstallation() {
        if (isDeviceNotConnected()) {
            mMessageListener.onException(new Exception("Device not detected."));
            return true;
        }

        if (isInNormalMode()) {
            logMessage(TAG, "In Normal Mode");
            sendCommand(Commands.getGoDownloadCommand());
        } else {
            logMessage(TAG, "In Bootloader Mode");
        }
        return false;
    }

    private void setDeviceInfoEsn(String esn) {
        if (null != mDeviceInfo) {
            mDeviceInfo.setEsn(esn);
        }
    }

    private void setDeviceInfoFwVersion(String status) {
        Pattern versionPattern = Pattern.compile("\\_\\d{3}");
        final Matcher matcher = versionPattern.matcher(status);
        if (matcher.find()) {
            String firmwareVersion = matcher.group();
            if (null != mDeviceInfo) {
                mDeviceInfo.setCurrentFirmwareVersion(Integer.parseInt(
                        firmwareVersion.substring(1)));
            }
        }
    }

    private void setDeviceInfoVin(String vin) {
        if (null != mDeviceInfo) {
            mDeviceInfo.setVin(vin);
        }
    }

    private void setLastFirmwareUpdateStatus(int status) {
        mLastFirmwareUpdateStatus = status;
        if (null != mMessageListener) {
            mMessageListener.onFirmwareUpgradeStatusChange(status);
        }
        Log.d(TAG, "Setting last update status to, " + Utilities.getUpdateStatusText(status));
    }

    private void stMessageReceived(IStMessage message) {
        if (message instanceof ReportMessage) {
            ReportMessage rMessage = (ReportMessage) message;
            setDeviceInfoEsn(rMessage.getDeviceId());
            setDeviceInfoVin(rMessage.getVin());
        } else if (message instanceof CommandMessage) {
            setDeviceInfoFwVersion(message.toString());
            IUsbConnection usbConnection = mUsbConnection;
            if (null != usbConnection) {
                usbConnection.resetResendCommandCount();
            }
        }
        if (null != mMessageListener) {
            mMessageListener.onStatusMessageReceived(message);
        }
    }

    /**
     * This task checks whether there is an update for the device.
     */
    public static class CheckForUpdateAsyncTask extends AsyncTask<DeviceInfo, Void, UpdateCheckResponse> {
        private WeakReference<StConnection> mStConnectionWeakReference;

        public CheckForUpdateAsyncTask(StConnection stConnection) {
            mStConnectionWeakReference = new WeakReference<>(stConnection);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (null != mStConnectionWeakReference && null != mStConnectionWeakReference.get()) {
                mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(4);
            }
        }

        @Override
        public UpdateCheckResponse doInBackground(@NonNull DeviceInfo... deviceInfos) {
            UpdateCheckResponse response = null;
            DeviceInfo deviceInfo = deviceInfos[0];
            if (null != mStConnectionWeakReference && null != mStConnectionWeakReference.get() &&
                    null != deviceInfo) {
                ScutiWebProvider webProvider = new ScutiWebProvider(mStConnectionWeakReference.get().mEnvironment);
                UpdateCheckRequest request = new UpdateCheckRequest(deviceInfo.getEsn(), deviceInfo.getImei(),
                        deviceInfo.getCurrentFirmwareVersion(),
                        mStConnectionWeakReference.get().mPreferenceHelper.getLongPreference(
                                "last_updated_timestamp", 0L),
                        deviceInfo.getVin(), System.currentTimeMillis(),
                        deviceInfo.getEldAppCompany(), deviceInfo.getEldAppVersion(),
                        deviceInfo.getStApiVersion());
                response = webProvider.checkForUpdate(request);
            }
            return response;
        }

        @Override
        public void onPostExecute(UpdateCheckResponse response) {
            super.onPostExecute(response);
            if (null != mStConnectionWeakReference && null != mStConnectionWeakReference.get()
                    && null != mStConnectionWeakReference.get().mMessageListener) {
                if (null == response) {
                    mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(10);
                    return;
                }
                if (response.getFirmwareUpdatedDate() != 0) {
                    mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(5);
                    mStConnectionWeakReference.get().mDownloadFileUrl = response.getFirmwareFileUrl();
                } else {
                    mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(6);
                }
            }
        }
    }

    /**
     * This class represents the task used to send the result of installing the update to the server.
     */
    public static class UpdateResultAsyncTask extends AsyncTask<Integer, Void, Response> {
        private WeakReference<StConnection> mStConnectionWeakReference;

        public UpdateResultAsyncTask(StConnection stConnection) {
            mStConnectionWeakReference = new WeakReference<>(stConnection);
        }

        @Override
        public Response doInBackground(@NonNull Integer... integers) {
            StConnection stConnection = mStConnectionWeakReference.get();
            if (null == stConnection) {
                return null;
            }
            IWebProvider webProvider = new ScutiWebProvider(stConnection.mEnvironment);
            Response response = null;
            try {
                response = webProvider.sendUpdateResult(integers[0],
                        stConnection.mDeviceInfo, "");
            } catch (IOException ex) {
                Log.e(TAG, "Error sending update result.  ", ex);
            }
            if (null != response) {
                Log.d(TAG, "Update Check Response = " + response.toString());
            }
            return response;
        }

        @Override
        public void onPostExecute(Response response) {
            super.onPostExecute(response);
            if (null != mStConnectionWeakReference && null != mStConnectionWeakReference.get()
                    && null != mStConnectionWeakReference.get().mMessageListener) {
                if (null != response && response.code() == 200) {
                    mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(11);
                } else {
                    mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(12);
                }
            }
        }
    }

    /**
     * This task downloads a file from the server.  It downloads the file from the url specified.
     */
    public static class DownloadUpdateAsyncTask extends AsyncTask<String, Void, String> {

        WeakReference<StConnection> mStConnectionWeakReference;

        public DownloadUpdateAsyncTask(StConnection stConnection) {
            mStConnectionWeakReference = new WeakReference<>(stConnection);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (null != mStConnectionWeakReference && null != mStConnectionWeakReference.get()) {
                mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(9);
            }
        }

        @Override
        public String doInBackground(String... params) {
            String filePath = null;
            String url = params[0];
            StConnection stConnection = mStConnectionWeakReference.get();
            if (null == stConnection) {
                return null;
            }
            IWebProvider webProvider = new ScutiWebProvider(stConnection.mEnvironment);
            try {
                byte[] resultBytes = webProvider.downloadUpdateFile(url);
                if (null == resultBytes) {
                    throw new Exception();
                }
                String filename = url.substring(url.lastIndexOf('/') + 1);
                filePath = stConnection.mContext.
                        getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS) + "/" + filename;
                File downloadFile = new File(filePath);
                if (downloadFile.exists() || downloadFile.createNewFile()) {
                    FileOutputStream fileOutputStream = new FileOutputStream(downloadFile);
                    try {
                        fileOutputStream.write(resultBytes);
                    } finally {
                        fileOutputStream.close();
                    }
                } else {
                    filePath = null;
                }
            } catch (Exception e) {
                filePath = null;
                Log.e(TAG, "Error downloading file.  " + e.getMessage());
            }
            return filePath;
        }

        @Override
        public void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            if (null != mStConnectionWeakReference && null != mStConnectionWeakReference.get()) {
                if (null != filePath) {
                    mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(7);
                    mStConnectionWeakReference.get().mUpdateFileName = filePath;
                } else {
                    mStConnectionWeakReference.get().setLastFirmwareUpdateStatus(8);
                }
            }
        }
    }

    /**
     * This class handles update progress, update status and device messages on the updater thread
     */
    public class StHandlerHandler extends Handler {

        private StHandlerHandler(android.os.Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    UpdateProgressMessage progressMessage =
                            new UpdateProgressMessage(message.getData().getString("ProgressDescription", ""),
                                    message.getData().getInt("ProgressPercentage", 0));
                    mMessageListener.onFirmwareUpdateProgress(progressMessage);
                    break;
                case 2:
                    setLastFirmwareUpdateStatus(message.getData().getInt("FirmwareUpdateStatus",
                            0));
                    break;
                case 3:
                    Bundle bundle = message.getData();
                    IStMessage stMessage = (IStMessage) bundle.getSerializable("StMessage");
                    stMessageReceived(stMessage);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates a connection to the device.
     *
     * @param messageListener The callback that the application implements when receiving messages
     *                        from the device.
     * @param log             Set whether to log the USB communications
     */
    public void getConnection(IUsbConnection.MessageListener messageListener, boolean log) {
        boolean found = getUsbConnection(new MicroUsbConnection(), messageListener, log);
        if (!found) {
            found = getUsbConnection(new FullUsbConnection(), messageListener, log);
        }
        if (!found) {
            messageListener.onConnectionFailure();
        }
    }

    /**
     * Closes the connection to the USB device and clears the saved device info
     *
     * @param isActivityPause boolean to indicate the calling activity is being put into the pause
     *                        state
     */
    public void closeConnection(boolean isActivityPause) {
        if (null != mUsbConnection) {
            mUsbConnection.closeConnection(isActivityPause);
            mUsbConnection = null;
        }
        if (null != mStHandler) {
            mStHandler.getLooper().quitSafely();
        }
        mDeviceInfo.clear();
    }

    /**
     * Asks the firmware server whether there is an update for the connected device; the answer
     * arrives as firmware update status 5 (available) or 6 (not necessary).
     */
    public void checkForUpdate() {
        new CheckForUpdateAsyncTask(this).execute(mDeviceInfo);
    }

    /**
     * Download the new firmware update to the phone
     */
    public void downloadUpdate() {
        downloadUpdate(mDownloadFileUrl);
    }

    /**
     * Starts receiving messages from the device.
     */
    public void startReceivingMessages() {
        if (null != mUsbConnection) {
            mUsbConnection.startReceivingMessages();
        }
    }

    /**
     * Stops receiving messages from the device.
     */
    public void stopReceivingMessages() {
        if (null != mUsbConnection) {
            mUsbConnection.stopReceivingMessages();
        }
    }

    /**
     * Unregisters the receivers of the USB connection.
     */
    public void unregisterReceivers() {
        if (null != mUsbConnection) {
            mUsbConnection.unRegisterReceivers();
        }
    }

    private void downloadUpdate(@NonNull String url) {
        DownloadUpdateAsyncTask downloadUpdateAsyncTask = new DownloadUpdateAsyncTask(this);
        downloadUpdateAsyncTask.execute(url);
    }

    /**
     * Returns the saved ESN of the last connected device
     *
     * @return the ESN of the last connected device
     */
    public String getEsn() {
        return mDeviceInfo == null ? "" : mDeviceInfo.getEsn();
    }

    /**
     * Returns the result of the last firmware update
     *
     * @return the result of the last firmware update
     */
    public int getLastFirmwareUpdateStatus() {
        return mLastFirmwareUpdateStatus;
    }

    /**
     * Gets the last command sent to the device
     *
     * @return the last command sent to the device, or null if there is no connection
     */
    public String getLastSentCommand() {
        return mUsbConnection != null ? mUsbConnection.getLastSentCommand() : null;
    }

    /**
     * Sends the specified command to the device
     *
     * @param command Command to send to the device
     */
    public void sendCommand(String command) {
        if (isDeviceNotConnected()) {
            mMessageListener.onException(new Exception("Device not detected."));
            return;
        }
        if (!Commands.getGoDownloadCommand().contentEquals(command) && !command.contains("VIN=") &&
                !command.contains("DATETIME=")) {
            mUsbConnection.setLastSentCommand(command);
        }
        mUsbConnection.sendStCommand(command);
    }

    /**
     * Sends the result of the update to the server.
     *
     * @param result The result of the firmware update
     */
    public void sendUpdateResult(int result) {
        UpdateResultAsyncTask updateResultAsyncTask = new UpdateResultAsyncTask(this);
        updateResultAsyncTask.execute(result);
        if (result == 2) {
            mPreferenceHelper.setLongPreference("last_updated_timestamp",
                    Calendar.getInstance().getTimeInMillis());
        }
    }

    /**
     * Set the server environment to be used by the API.
     * @param environment the API should run under
     */
    public void setEnvironment(int environment) {
        mEnvironment = environment;
    }

    /**
     * Sets the last command sent to the device
     *
     * @param command the command to save as last sent
     */
    public void setLastSentCommand(String command) {
        if (null != mUsbConnection) {
            mUsbConnection.setLastSentCommand(command);
        }
    }

    /**
     * Starts the firmware update from the downloaded update file.
     */
    public void startFirmwareUpdate() {
        startFirmwareUpdate(mUpdateFileName);
    }

    /**
     * Starts the firmware update from the firmware file on the phone.
     *
     * @param filePath Local file path of the update binary file
     */
    private void startFirmwareUpdate(@NonNull final String filePath) {
        if (prepareForInstallation()) {
            return;
        }
        mStHandler.post(new Runnable() {
            @Override
            public void run() {
                IUsbConnection usbConnection = mUsbConnection;
                if (null != usbConnection) {
                    usbConnection.updateFirmware(filePath);
                }
            }
        });
    }

    /**
     * Starts the firmware update from the specified raw resource.
     *
     * @param resourceId Resource ID of the raw binary file
     */
    public void startFirmwareUpdate(@RawRes final int resourceId) {
        if (prepareForInstallation()) {
            return;
        }
        mStHandler.post(new Runnable() {
            @Override
            public void run() {
                IUsbConnection usbConnection = mUsbConnection;
                if (null != usbConnection) {
                    usbConnection.updateFirmware(resourceId);
                }
            }
        });
    }
}

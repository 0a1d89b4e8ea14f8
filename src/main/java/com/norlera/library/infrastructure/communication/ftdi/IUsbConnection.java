/*
 * Contract the application uses for either kind of USB link to the ST device: it sets a
 * MessageListener or update Handler, asks for a connection, sends commands or raw bytes and starts
 * firmware updates, while results come back through the listener callbacks.
 */
package com.norlera.library.infrastructure.communication.ftdi;

import android.content.Context;
import android.os.Handler;

import com.norlera.library.infrastructure.models.IStMessage;
import com.norlera.library.infrastructure.models.UpdateProgressMessage;

/**
 * A USB link to the ST device, in accessory mode (MicroUsbConnection) or host mode
 * (FullUsbConnection).
 */
public interface IUsbConnection {

    /**
     * What the device link reports to the application.
     */
    interface MessageListener {
        void onStatusMessageReceived(IStMessage message);

        void onBootloaderMessageReceived(String bootloaderMessage);

        void onFirmwareUpdateProgress(UpdateProgressMessage updateProgressMessage);

        void onConnectionSuccess();

        void onConnectionFailure();

        void onException(Exception exception);

        /**
         * FullUsbConnection passes its closeConnection userAction flag here, and true when the
         * device is detached.
         */
        void onConnectionClosed(boolean bluetoothEnabled);

        /**
         * Codes are those Utilities.getUpdateStatusText names; install sends 1, then 2 or 3.
         */
        void onFirmwareUpgradeStatusChange(int status);

        void onReportMessageErrorReceived();

        /**
         * Called once the resend count passes three, in place of resending.
         */
        void onResendMaximumAttemptExceeded();
    }

    void initialize(Context context, boolean enableLogs);

    boolean IsDeviceConnected();

    void enableLogger(boolean enable);

    void setMessageListener(MessageListener listener);

    void setUpdateHandler(Handler handler);

    void requestConnection();

    void requestPermission();

    void openConnection();

    void closeConnection(boolean userAction);

    boolean isInNormalMode();

    void resetResendCommandCount();

    void startReceivingMessages();

    void stopReceivingMessages();

    void unRegisterReceivers();

    String getLastSentCommand();

    void setLastSentCommand(String command);

    void sendStCommand(String message);

    void sendStCommand(String message, boolean removePadding);

    void sendBytes(byte[] bytes);

    void cleanUp();

    void updateFirmware(int resourceId);

    void updateFirmware(String fileName);
}

/*
 * Drives the ST device over Android USB host mode. It picks the first device in the system list
 * with the FTDI vendor ID, gets permission through a broadcast, claims interface 0 with its bulk
 * endpoints, configures the serial line and starts a ReadThread. That thread strips the FTDI
 * status bytes from each packet into the shared response buffer. While mShowBootloaderLogs is
 * false the thread splits that buffer into CRLF lines and dispatches them. During install it
 * instead waits for bootloader ACKs and releases the barrier that BootloaderAbstract.execute
 * blocks on. requestConnection must run first because openConnection needs mDevice, and
 * closeConnection stops the thread before it releases the connection.
 */
package com.norlera.library.infrastructure.communication.ftdi;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.norlera.library.Commands;
import com.norlera.library.SmartBroadcastReceiver;
import com.norlera.library.StringUtilities;
import com.norlera.library.Utilities;
import com.norlera.library.infrastructure.models.IStMessage;
import com.norlera.library.infrastructure.models.ReportMessage;
import com.norlera.library.infrastructure.models.StMessageBuilder;

import java.nio.BufferOverflowException;

/**
 * USB host link to the ST device through its FTDI serial chip (vendor 0x0403), for phones that
 * see it as a USB device rather than an accessory. The port is set up with the FTDI vendor
 * requests (reset, baud rate, 8N1); each bulk read starts with two modem status bytes, which
 * are dropped. Received text is handled as MicroUsbConnection does: CRLF-terminated messages,
 * acknowledged ELD reports, REQTIME answers, and bootloader replies during an update; setup,
 * commands, the report ACK and the clean-up are MicroUsbConnection's own.
 */
public class FullUsbConnection extends MicroUsbConnection {
    private static final String TAG = FullUsbConnection.class.getSimpleName();
    /**
     * Action of the permission broadcast; the request intent is limited to this app's package, and
     * the receiver acts only on this action.
     */
    private static final String ACTION_USB_PERMISSION = "com.norlera.USB_DEVICE_PERMISSION";
    private static final int FTDI_VENDOR_ID = 0x0403;
    /**
     * Host-to-device vendor request type used with controlTransfer for the three FTDI request
     * numbers below.
     */
    private static final int FTDI_REQUEST_TYPE_OUT = 0x40;
    private static final int FTDI_RESET = 0;
    private static final int FTDI_SET_BAUD_RATE = 3;
    private static final int FTDI_SET_DATA = 4;
    /**
     * Modem status bytes at the front of every IN packet; a read of this size or less carries no
     * serial data.
     */
    private static final int FTDI_STATUS_BYTES = 2;
    /**
     * Size of one bulk read, which can hold several endpoint packets that ReadThread splits again.
     */
    private static final int READ_BUFFER_SIZE = 256;

    /**
     * Set by requestConnection and cleared by closeConnection; the detach receiver compares
     * against it.
     */
    private UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mInEndpoint;
    private UsbEndpoint mOutEndpoint;
    /**
     * Started by openConnection only when mReadEnable was false, so opening again while reading
     * keeps the running thread.
     */
    private ReadThread mReadThread;

    /**
     * Registered by requestPermission; it unregisters itself after any broadcast it gets, so each
     * permission request needs a new registration.
     */
    private final SmartBroadcastReceiver mUsbPermissionReceiver = new SmartBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                // Cleared before acting so that a later requestConnection can ask again.
                mPermissionRequestPending = false;
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    openConnection();
                } else if (mMessageListener != null) {
                    mMessageListener.onException(new SecurityException("Permission not granted for USB device"));
                }
            }
            unregister(context);
        }
    };

    /**
     * Registered in requestConnection and removed in unRegisterReceivers; it closes the link only
     * for the device this object opened, passing true as userAction.
     */
    private final SmartBroadcastReceiver mUsbDetachReceiver = new SmartBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device != null && device.equals(mDevice)) {
                closeConnection(true);
            }
        }
    };

    /**
     * Returns null without a UsbManager or matching device; only the vendor ID is compared, so any
     * FTDI-based device matches.
     */
    private UsbDevice findDevice() {
        if (mUsbManager == null) {
            return null;
        }
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (device.getVendorId() == FTDI_VENDOR_ID) {
                return device;
            }
        }
        return null;
    }

    @Override
    public boolean IsDeviceConnected() {
        // Tells only whether such a device is attached, not whether a connection is open.
        return findDevice() != null;
    }

    @Override
    public void requestConnection() {
        mDevice = findDevice();
        if (mDevice == null) {
            logMessage(TAG, "No FTDI device attached");
            return;
        }
        IntentFilter detach = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // A second registration is ignored by SmartBroadcastReceiver, so repeated calls add no
        // duplicate receiver.
        mUsbDetachReceiver.register(mContext, detach);
        if (mUsbManager.hasPermission(mDevice)) {
            openConnection();
        } else {
            // The receiver is registered before asking, so the answer broadcast is not missed; the
            // pending flag stops a second request while one is open.
            requestPermission();
            if (!mPermissionRequestPending) {
                Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
                mUsbManager.requestPermission(mDevice, PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE));
                mPermissionRequestPending = true;
            }
        }
    }

    @Override
    public void requestPermission() {
        mUsbPermissionReceiver.register(mContext, new IntentFilter(ACTION_USB_PERMISSION));
    }

    @Override
    public void openConnection() {
        if (mDevice == null || mDevice.getInterfaceCount() == 0) {
            mMessageListener.onConnectionFailure();
            return;
        }
        // Only interface 0 is used; the last bulk IN and last bulk OUT endpoint found are kept and
        // other endpoint types are ignored.
        mInterface = mDevice.getInterface(0);
        for (int i = 0; i < mInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = mInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    mInEndpoint = endpoint;
                } else {
                    mOutEndpoint = endpoint;
                }
            }
        }
        // A connection left from an earlier open is closed before the device is opened again.
        if (mConnection != null) {
            mConnection.close();
        }
        mConnection = mUsbManager.openDevice(mDevice);
        // Claiming with force detaches any kernel driver; on any failure a connection that was
        // opened is closed and reading stays disabled.
        if (mConnection == null || mInEndpoint == null || mOutEndpoint == null
                || !mConnection.claimInterface(mInterface, true)) {
            if (mConnection != null) {
                mConnection.close();
                mConnection = null;
                mReadEnable.set(false);
            }
            mMessageListener.onConnectionFailure();
            return;
        }
        // The port is configured before the reader starts, so bytes are read at the set baud rate
        // and framing.
        setConfig();
        if (!mReadEnable.get()) {
            mReadEnable.set(true);
            mReadThread = new ReadThread();
            mReadThread.start();
        }
        mMessageListener.onConnectionSuccess();
    }

    /**
     * divisor8 is 3,000,000 over the baud rate in eighths, rounded; its low three bits pick a
     * fraction code split between value bits 14-15 and index. For 115200: (24,000,000 + 57,600) /
     * 115,200 = 208, 208 & 7 = 0 gives code 0, so value is 26 and index 0. dataValue puts data
     * bits in bits 0-7, parity from bit 8 and stop bits from bit 11, so 8 data bits, no parity and
     * one stop bit give 8.
     */
    private void setConfig() {
        int[] fractionCode = {0, 3, 2, 4, 1, 5, 6, 7};
        int divisor8 = (int) ((3000000L * 8 + mBaudRate / 2) / mBaudRate);
        int code = fractionCode[divisor8 & 7];
        int value = (divisor8 >> 3) | ((code & 3) << 14);
        int index = code >> 2;
        int dataValue = mDataBit | (mParity << 8) | ((mStopBit == 1 ? 0 : 2) << 11);
        // Reset first so the baud and data settings that follow apply to a freshly reset port;
        // each request has a 1000 ms timeout.
        mConnection.controlTransfer(FTDI_REQUEST_TYPE_OUT, FTDI_RESET, 0, 0, null, 0, 1000);
        mConnection.controlTransfer(FTDI_REQUEST_TYPE_OUT, FTDI_SET_BAUD_RATE, value, index, null, 0, 1000);
        mConnection.controlTransfer(FTDI_REQUEST_TYPE_OUT, FTDI_SET_DATA, dataValue, 0, null, 0, 1000);
    }

    @Override
    public void closeConnection(boolean userAction) {
        // Reading is disabled and the thread interrupted before the connection goes; the thread
        // also leaves its loop once it sees mConnection null.
        mReadEnable.set(false);
        ReadThread thread = mReadThread;
        mReadThread = null;
        if (thread != null) {
            thread.interrupt();
        }
        if (mConnection != null) {
            mConnection.releaseInterface(mInterface);
            mConnection.close();
            mConnection = null;
        }
        mDevice = null;
        // Partial data is cleared so a later connection does not start with stale bytes.
        resetResponseBuffer();
        // Both receivers are removed, so the next requestConnection registers them again.
        unRegisterReceivers();
        if (mMessageListener != null) {
            mMessageListener.onConnectionClosed(userAction);
        }
    }

    @Override
    public void unRegisterReceivers() {
        mUsbPermissionReceiver.unregister(mContext);
        mUsbDetachReceiver.unregister(mContext);
    }

    @Override
    public void sendBytes(byte[] bytes) {
        // The field is read once so a concurrent closeConnection cannot null the reference between
        // the check and the transfer; with no connection or no bytes nothing is sent.
        UsbDeviceConnection connection = mConnection;
        if (connection == null || bytes.length == 0) {
            return;
        }
        // One bulk write of the whole array with a 1000 ms timeout; a negative result is only
        // logged.
        int written = connection.bulkTransfer(mOutEndpoint, bytes, bytes.length, 1000);
        if (written < 0) {
            logMessage(TAG, "Write failed");
        }
    }

    @Override
    public void updateFirmware(int resourceId) {
        // Kept for readImage, which reads the image once and then clears the source.
        mFileResourceId = resourceId;
        install();
    }

    @Override
    public void updateFirmware(String fileName) {
        mFileName = fileName;
        install();
    }

    /**
     * Runs the whole update on the calling thread and blocks until it ends. Status 1 goes out
     * first, then 2 on success or 3 on any exception. The finally block restores text handling and
     * clears the buffer whatever the outcome.
     */
    private void install() {
        startReceivingMessages();
        sendStatus(1);
        try {
            mShowBootloaderLogs.set(true);
            sendUpdateCommands();
            sendStatus(2);
        } catch (Exception e) {
            logMessage(TAG, "Error uploading firmware:  ", e);
            sendStatus(3);
        } finally {
            mShowBootloaderLogs.set(false);
            resetResponseBuffer();
        }
    }

    /**
     * Hands every complete CRLF-terminated line in the buffer on and keeps the rest.
     */
    private void handleText() {
        // Decodes the buffered bytes with the platform charset up to the write position.
        String text = new String(mResponseBuffer.array(), 0, mResponseBuffer.position());
        // The last CRLF splits complete lines from a trailing fragment: for "A\r\nB\r\nC" end is
        // 4, the lines are A and B, and C stays buffered.
        int end = text.lastIndexOf("\r\n");
        if (end < 0) {
            return;
        }
        String rest = text.substring(end + 2);
        for (String line : text.substring(0, end).split("\r\n")) {
            if (line.isEmpty() || mMessageListener == null) {
                continue;
            }
            // An "Error" line counts as a rejected command and makes the last sent command go out
            // again.
            if (line.equals("Error")) {
                mMessageListener.onReportMessageErrorReceived();
                resendLastCommand();
                continue;
            }
            // Only lines starting with $ or containing ELD are parsed; other text is dropped.
            if (!(line.startsWith("$") || line.contains("ELD"))) {
                continue;
            }
            IStMessage message = StMessageBuilder.newMessage().setStMessage(line).build();
            sendStMessage(message);
            if (message instanceof ReportMessage) {
                ReportMessage report = (ReportMessage) message;
                setEsn(report.getDeviceId());
                // AELD reports are acknowledged with 0 when their checksum matches and 1
                // otherwise.
                if (report.getHeader().equals("AELD")) {
                    sendReportAck(report.doesChecksumMatch() ? 0 : 1);
                }
            } else if (line.contains("REQTIME")) {
                // A REQTIME line is answered with the current UTC time.
                sendStCommand(Commands.getSetDateTimeCommand(Utilities.getFormattedDatetime()));
            }
        }
        // Any completed line, even a skipped one, refreshes the timestamp that isInNormalMode
        // checks.
        mLastReceivedStatusMessageTimestamp = System.currentTimeMillis();
        resetResponseBuffer();
        // The fragment goes back to the start of the cleared buffer and the byte count follows it.
        mResponseBuffer.put(rest.getBytes());
        mByteCount = mResponseBuffer.position();
    }

    private void handleBootloaderReply() throws InterruptedException {
        // Until the expected reply length has built up, later reads keep appending and call this
        // again.
        if (mByteCount < mExpectedResponseLength) {
            return;
        }
        byte[] reply = mResponseBuffer.array();
        // The ACK is accepted in either of the first two bytes.
        if (reply[0] == 0x79 || reply[1] == 0x79) {
            // For the last read-back step the whole reply, ACK included, is stored as hex on the
            // first unchecked block for MemoryCheck.matches.
            if (mCurrentCommand != null && "Read System Memory Part 3".equals(mCurrentCommand.getName())) {
                getNextUnCheckedObject().setReadString(StringUtilities.getHexValueString(
                        java.util.Arrays.copyOf(reply, mResponseBuffer.position())));
            }
            try {
                // Meets the await in execute so the update thread sends the next step; without an
                // ACK the barrier is not reached and execute times out.
                mCommandCyclicBarrier.await();
            } catch (java.util.concurrent.BrokenBarrierException e) {
                logMessage(TAG, "Read barrier broken, " + e.getMessage());
            }
        }
        // Cleared in both cases so the next step's reply starts at index 0.
        resetResponseBuffer();
    }

    private class ReadThread extends Thread {
        @Override
        public void run() {
            byte[] buffer = new byte[READ_BUFFER_SIZE];
            // Runs until interrupted or until closeConnection nulls the connection; while reading
            // is disabled it polls every 50 ms.
            while (!isInterrupted() && mConnection != null) {
                if (!mReadEnable.get()) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                UsbDeviceConnection connection = mConnection;
                if (connection == null) {
                    return;
                }
                // The 200 ms timeout keeps the loop checking for interrupt and close.
                int read = connection.bulkTransfer(mInEndpoint, buffer, buffer.length, 200);
                if (read <= FTDI_STATUS_BYTES) {
                    continue;
                }
                // Every packet of the endpoint starts with the two status bytes.
                int packetSize = Math.max(mInEndpoint.getMaxPacketSize(), FTDI_STATUS_BYTES + 1);
                // With 64-byte packets and 130 bytes read, data comes from bytes 2-63 and 66-127,
                // and the last 2-byte packet gives length 0 and is skipped.
                for (int start = 0; start < read; start += packetSize) {
                    int length = Math.min(packetSize, read - start) - FTDI_STATUS_BYTES;
                    if (length <= 0) {
                        continue;
                    }
                    try {
                        mResponseBuffer.put(buffer, start + FTDI_STATUS_BYTES, length);
                    } catch (BufferOverflowException e) {
                        resetResponseBuffer();
                        mResponseBuffer.put(buffer, start + FTDI_STATUS_BYTES, length);
                    }
                    mByteCount += length;
                }
                try {
                    if (mShowBootloaderLogs.get()) {
                        handleBootloaderReply();
                    } else {
                        handleText();
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    logMessage(TAG, "Unable to handle received data", e);
                    resetResponseBuffer();
                }
            }
        }
    }
}

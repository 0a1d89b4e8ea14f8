/*
 * Connects to a USB accessory and exchanges serial-style data with it. requestConnection finds the
 * first listed accessory and asks for permission through a broadcast if needed. openConnection
 * then opens its file descriptor, writes the line settings and starts a ReadThread. That thread
 * appends incoming bytes to the inherited mResponseBuffer. In bootloader mode it releases a cyclic
 * barrier when a reply is complete; otherwise it parses CRLF-terminated text, acknowledging
 * reports and answering time requests. Callers share mReadEnable, mRunThread and the response
 * buffer with the reader, so initialize must run first to set mContext and the write buffer.
 */
package com.norlera.library.infrastructure.communication.ftdi;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import com.norlera.library.Commands;
import com.norlera.library.R;
import com.norlera.library.SmartBroadcastReceiver;
import com.norlera.library.StringUtilities;
import com.norlera.library.Utilities;
import com.norlera.library.infrastructure.communication.ftdi.update.BootloaderAbstract;
import com.norlera.library.infrastructure.models.IStMessage;
import com.norlera.library.infrastructure.models.ReportMessage;
import com.norlera.library.infrastructure.models.StMessageBuilder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and assigns inherited state that is not declared here, such as mContext, mUsbManager,
 * mResponseBuffer and mPermissionRequestPending.
 */
public class MicroUsbConnection extends BootloaderAbstract implements IUsbConnection {
    private static final String TAG = MicroUsbConnection.class.getSimpleName();
    /**
     * Serves as both the read chunk size and the size of mWriteDataBuffer, so payloads given to
     * sendBytes must fit in 256 bytes or System.arraycopy throws.
     */
    private static final int READ_BUFFER_SIZE = 256;
    /**
     * Each firmware update path blocks its calling thread for this long before sending update
     * commands.
     */
    private static final int SLEEP_MILLISECONDS = 5000;
    /**
     * Volatile so that the reader loop sees the false written by closeConnection on another thread
     * and leaves its while loop.
     */
    private volatile boolean mRunThread = true;
    /**
     * While true, the reader treats input as bootloader replies and uses the barrier; while false,
     * it parses text messages.
     */
    protected AtomicBoolean mShowBootloaderLogs = new AtomicBoolean(false);
    private ParcelFileDescriptor mFileDescriptor;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;
    private byte[] mWriteDataBuffer;
    /**
     * Set for the duration of closeConnection; requestConnection reports failure instead of
     * connecting while it is set.
     */
    private AtomicBoolean mCloseInProgress = new AtomicBoolean(false);
    /**
     * Counts openAccessory failures; it is reset to 0 on success and after the final failure is
     * reported.
     */
    private int mReconnectAttemptCount = 0;
    private UsbAccessory mUsbAccessory;
    private ReadThread mReadThread;

    /**
     * Registers at most once while the receiver stays registered; closeConnection unregisters it,
     * and the next requestConnection registers it again.
     */
    private void registerAttachmentReceiver() {
        if(!mUsbAttachmentReceiver.isRegistered()) {
            IntentFilter detachmentFilter = new IntentFilter();
            detachmentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
            detachmentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
            detachmentFilter.setPriority(2);
            logMessage(TAG, "Registering mUsbAttachmentReceiver");
            mUsbAttachmentReceiver.register(mContext, detachmentFilter);
        }
    }

    /**
     * Handles the system's answer to a permission request and unregisters itself after any
     * broadcast, so requestPermission must register it again before each request.
     */
    private final SmartBroadcastReceiver mUsbPermissionReceiver = new SmartBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logMessage(TAG, "Broadcast received, action = " + action);

            if ("com.norlera.USB_PERMISSION".equals(action)) {
                // Inside the anonymous receiver, this is the same object that requestConnection
                // locks as mUsbPermissionReceiver, so updates to the pending flag are serialized.
                synchronized (this) {
                    // Takes the accessory from the intent, replacing any accessory chosen earlier,
                    // so openConnection opens the one the permission covers.
                    mUsbAccessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        logMessage(TAG, "Permission granted");
                        openConnection();
                    } else {
                        if(mMessageListener != null)
                            mMessageListener.onException(new SecurityException("Permission not granted for USB Accessory"));
                        Log.d(TAG, "permission denied for accessory " + mUsbAccessory);
                    }
                    // Cleared whether permission was granted or denied, so a later
                    // requestConnection can show the system dialog again.
                    mPermissionRequestPending = false;
                }
            }

            unregister(context);
        }
    };

    private final SmartBroadcastReceiver mUsbAttachmentReceiver = new SmartBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logMessage(TAG, "Broadcast received, action = " + action);
            if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                logMessage(TAG, "Device detached.");
                // Closing also unregisters this receiver, so a later attach is only heard once
                // requestConnection has run again.
                closeConnection(true);
                mMessageListener.onException(new InterruptedIOException(mContext.getString(R.string.error_message_device_not_detected)));
            } else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
                logMessage(TAG, "Device attached.");
                // Re-enters the normal lookup and permission path; mUsbAccessory is null after a
                // detach, so the first listed accessory is picked.
                requestConnection();
            }
        }
    };

    @Override
    public void initialize(Context context, boolean enableLogs) {
        mContext = context;
        // mContext is set before the base init so that every later method, including the
        // receivers, has a context to use.
        super.init(context, TAG, enableLogs);

        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // setConfig and sendBytes write into this array, so they need initialize to have run.
        mWriteDataBuffer = new byte[READ_BUFFER_SIZE];
        mShowBootloaderLogs.set(false);
    }

    // Sends baud rate (little endian), data bits, stop bits, parity and flow control to the accessory.
    private void setConfig() {
        // Example: a baud rate of 115200 (0x0001C200) is written as 0x00, 0xC2, 0x01, 0x00,
        // followed by one byte each for the other four settings.
        mWriteDataBuffer[0] = (byte) mBaudRate;
        mWriteDataBuffer[1] = (byte) (mBaudRate >> 8);
        mWriteDataBuffer[2] = (byte) (mBaudRate >> 16);
        mWriteDataBuffer[3] = (byte) (mBaudRate >> 24);
        mWriteDataBuffer[4] = (byte) mDataBit;
        mWriteDataBuffer[5] = (byte) mStopBit;
        mWriteDataBuffer[6] = (byte) mParity;
        mWriteDataBuffer[7] = (byte) mFlowControl;
        sendPacket(8);
    }

    /**
     * Writes the first numBytes of mWriteDataBuffer. It does nothing when no stream is open, and
     * it prints and swallows IOException, so callers do not learn that a write failed.
     */
    private void sendPacket(int numBytes) {
        try {
            if (mFileOutputStream != null) mFileOutputStream.write(mWriteDataBuffer, 0, numBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openConnection() {
        if (mUsbManager == null) {
            // closeConnection nulls mUsbManager, so it is fetched again here for reopen paths.
            mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        }
        // Without a chosen accessory there is nothing to open, and failure is reported at once
        // with no retry.
        if (mUsbAccessory == null) {
            mMessageListener.onConnectionFailure();
            return;
        }
        mFileDescriptor = mUsbManager.openAccessory(mUsbAccessory);

        if (mFileDescriptor != null) {
            logMessage(TAG, "Opening connection");
            FileDescriptor fd = mFileDescriptor.getFileDescriptor();
            mFileInputStream = new FileInputStream(fd);
            mFileOutputStream = new FileOutputStream(fd);

            if (mFileInputStream == null) return;

            // The line settings are written before the reader starts, so the accessory is
            // configured before any data is read.
            setConfig();
            // A new ReadThread starts only when reading was off. closeConnection clears the flag,
            // so each reopen after a close gets a fresh thread.
            if (!mReadEnable.get()) {
                mReadEnable.set(true);
                mRunThread = true;
                mReadThread = new ReadThread(mFileInputStream);
                mReadThread.start();
            }

            mReconnectAttemptCount = 0;
            mMessageListener.onConnectionSuccess();
        } else {
            // Retries through requestConnection on the main looper 2000 ms later. Counts go
            // 0→1→2→3; the next null result finds 3, resets the count and reports failure, which
            // gives up to four attempts to open.
            if (mReconnectAttemptCount < 3) {
                mReconnectAttemptCount++;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestConnection();
                    }
                }, 2000);
            } else {
                mReconnectAttemptCount = 0;
                mMessageListener.onConnectionFailure();
            }
        }
    }

    @Override
    public void closeConnection(boolean userAction) {
        // compareAndSet lets only one close run at a time; a concurrent call returns without doing
        // anything.
        if (mCloseInProgress.compareAndSet(false, true)) {
            // Reading is disabled and mRunThread cleared before the descriptor closes, so the
            // reader's read failure leads to a quiet return rather than an onException report.
            mReadEnable.set(false);

            if(mReadThread != null) {
                mRunThread = false;
                mReadThread.interrupt();
            }

            logMessage(TAG, "closingConnection");
            String message = "";
            try {
                // If any close throws IOException, the fields below keep their old values and
                // onConnectionClosed is not called.
                if (mFileDescriptor != null) mFileDescriptor.close();
                if (mFileInputStream != null) mFileInputStream.close();
                if (mFileOutputStream != null) mFileOutputStream.close();
                mFileDescriptor = null;
                mFileInputStream = null;
                mFileOutputStream = null;
                mUsbAccessory = null;
                mUsbManager = null;
                mReadThread = null;
                resetResponseBuffer();
                // Both receivers are dropped here, so attach and detach broadcasts are ignored
                // until requestConnection registers them again.
                unRegisterReceivers();
                message = "closed successfully";
                mMessageListener.onConnectionClosed(userAction);
            } catch (IOException e) {
                message = e.getMessage();
                logMessage(TAG, "closingConnection - failed. " + message);
            } catch (Exception e) {
                message = e.getMessage();
                if (mMessageListener != null) {
                    mMessageListener.onException(e);
                }
            } finally {
                logMessage(TAG, message);
                // Cleared in finally so that a failed close does not block later closes or
                // connection requests.
                mCloseInProgress.set(false);
            }
        }
    }

    @Override
    public void requestConnection() {
        if (mUsbManager == null) {
            mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        }

        if (mCloseInProgress.get()) {
            mMessageListener.onConnectionFailure();
            return;
        }

        registerAttachmentReceiver();

        // Reuses the accessory kept from an earlier call, and otherwise takes the first listed
        // one. With none listed it only logs and returns, without calling the listener.
        if (mUsbAccessory == null) {
            UsbAccessory[] accessories = mUsbManager.getAccessoryList();
            if (accessories == null || accessories.length < 1) {
                logMessage(TAG, "No Accessories Attached");
                return;
            }
            mUsbAccessory = accessories[0];
        }

        if (mUsbManager.hasPermission(mUsbAccessory)) {
            logMessage(TAG, "Accessory has permission");
            openConnection();
        } else {
            // The receiver is registered before the system request is made, so the answer
            // broadcast cannot arrive unheard.
            requestPermission();

            synchronized (mUsbPermissionReceiver) {
                // Prevents repeated system dialogs while one request is still unanswered; the
                // permission receiver clears the flag.
                if (!mPermissionRequestPending) {
                    Toast.makeText(mContext, "Requesting USB Permission", Toast.LENGTH_SHORT).show();
                    PendingIntent permissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("com.norlera.USB_PERMISSION"), 0);
                    mUsbManager.requestPermission(mUsbAccessory, permissionIntent);
                    mPermissionRequestPending = true;
                }
            }
        }
    }

    @Override
    public boolean IsDeviceConnected() {
        if (mUsbManager != null) {
            final UsbAccessory[] accessories = mUsbManager.getAccessoryList();
            if (accessories != null && accessories.length > 0) {
                // Besides checking, this replaces mResponseBuffer with an empty 4028-byte buffer
                // whenever an accessory is listed while reading is off, dropping any partial message.
                if (!mReadEnable.get()) mResponseBuffer = ByteBuffer.allocate(4028);

                return true;
            }
        }
        return false;
    }

    @Override
    public void requestPermission() {
        IntentFilter filter = new IntentFilter();
        // This action must match the intent built in requestConnection and the check in the
        // permission receiver.
        filter.addAction("com.norlera.USB_PERMISSION");
        logMessage(TAG, "Registering permission receiver.");
        mUsbPermissionReceiver.register(mContext, filter);
    }

    @Override
    public void unRegisterReceivers() {
        logMessage(TAG, "unRegistering receivers");
        mUsbPermissionReceiver.unregister(mContext);
        mUsbAttachmentReceiver.unregister(mContext);
    }

    @Override
    public void startReceivingMessages() {
        // Only sets the flag; it does not start a ReadThread, which only openConnection does.
        if (!mReadEnable.get()) {
            logMessage(TAG, "Start Receiving Messages.");
            mReadEnable.set(true);
        } else {
            logMessage(TAG, "Already Receiving Messages");
        }
    }

    @Override
    public void stopReceivingMessages() {
        logMessage(TAG, "Stop Receiving Messages");
        // The ReadThread keeps looping but skips reads until the flag is set again.
        mReadEnable.set(false);
    }

    @Override
    public void sendBytes(final byte[] bytes) {
        // An empty array sends nothing.
        if (bytes.length > 0) {
            System.arraycopy(bytes, 0, mWriteDataBuffer, 0, bytes.length);
            // Example: a 70-byte command goes out as one 70-byte write; a 64-byte one goes out as
            // 63 bytes then 1, and a 128-byte one as 127 then 1.
            if (bytes.length % 64 != 0) {
                sendPacket(bytes.length);
            } else {
                // A length that is a multiple of 64 is split so the last byte goes in its own packet.
                byte save = mWriteDataBuffer[bytes.length - 1];
                sendPacket(bytes.length - 1);
                // Slot 0 is reused so that sendPacket(1) sends only the saved last byte.
                mWriteDataBuffer[0] = save;
                sendPacket(1);
            }
        }
    }

    public void sendReportAck(int value) {
        // Example: with an ESN of 123 and value 0, the text sent is "ACK;123;AELD;0\r\n".
        String message = String.format(Locale.US, "ACK;%1$s;AELD;%2$d\r\n", mEsn, value);
        sendStCommand(message, false);
    }

    @Override
    public void cleanUp() {
        mReadEnable.set(false);
        resetResponseBuffer();
        mCommandSentCount = 0;
        mShowBootloaderLogs.set(false);
        mExpectedResponseLength = 0;
        mReadEnable.set(true);
    }

    private void showMessageInLogViewer(String message) {
        if (mMessageListener != null) {
            mMessageListener.onBootloaderMessageReceived(message);
        }
    }

    @Override
    public void updateFirmware(int res) {
        // This overload enables reading first, while the file-name overload only sleeps before
        // starting.
        startReceivingMessages();
        mFileResourceId = res;
        startUpdate();
    }

    @Override
    public void updateFirmware(String fileName) {
        mFileName = fileName;
        try {
            // On interruption the interrupt flag is restored and the update still starts.
            Thread.sleep(SLEEP_MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        startUpdate();
    }

    /**
     * Reports status 1 before the update, 2 after success and 3 after any exception. Bootloader
     * mode is on only around sendUpdateCommands, so the reader routes replies to the barrier just
     * for that span.
     */
    private void startUpdate() {
        sendStatus(1);
        try {
            Thread.sleep(SLEEP_MILLISECONDS);

            mShowBootloaderLogs.set(true);
            sendUpdateCommands();
            mShowBootloaderLogs.set(false);
            // Replaces the shared buffer with a fresh 4028-byte one, so text parsing restarts with
            // no leftover bootloader bytes.
            mResponseBuffer = ByteBuffer.allocate(4028);
            resetResponseBuffer();

            sendStatus(2);
        } catch (Exception e) {
            // Bootloader mode is turned off on failure too, so the reader goes back to parsing
            // text messages.
            mShowBootloaderLogs.set(false);
            logMessage(TAG, "Error uploading firmware:  ", e);
            sendStatus(3);
        }
    }

    @Override
    public void enableLogger(boolean enable) {
        mLog.setEnabled(enable);
    }

    @Override
    public void logMessage(String className, String message) {
        super.logMessage(className, message);
    }

    @Override
    public void logMessage(String className, String message, Exception e) {
        super.logMessage(className, message, e);
        // Messages that carry an exception are also shown in the listener's bootloader log view,
        // as "message - exception text".
        if (e != null) showMessageInLogViewer(message + " - " + e.getMessage());
    }

    @Override
    public void sendStCommand(String message) {
        super.sendStCommand(message);
        // The base method runs first, then the text is written using the platform default charset
        // of String.getBytes().
        sendBytes(message.getBytes());
    }

    @Override
    public void sendStCommand(String message, boolean removePadding) {
        super.sendStCommand(message, removePadding);
        sendBytes(message.getBytes());
    }

    /**
     * Runs until mRunThread is false, reading only while mReadEnable is set; it shares
     * mResponseBuffer and mByteCount with the base class.
     */
    public class ReadThread extends Thread {
        private int mBytesRead = 0;
        FileInputStream instream;

        public ReadThread(FileInputStream instream) {
            this.instream = instream;
            // Maximum priority keeps the blocking reader from falling behind the accessory's
            // output.
            this.setPriority(Thread.MAX_PRIORITY);
        }

        @Override
        public void run() {
            byte[] buffer = new byte[READ_BUFFER_SIZE];
            // Group 1 matches text from a '$' onward and group 2 text up to "ELD". groupCount() is
            // 2, so the loop below visits only index 0, the whole match.
            Pattern reportPattern = Pattern.compile("(\\$.*)|(.*ELD).*");

            while (mRunThread) {
                if (mReadEnable.get() && instream != null) {
                    try {
                        // Blocks until the accessory sends data, then appends that chunk to the
                        // shared response buffer.
                        mBytesRead = instream.read(buffer);
                        mResponseBuffer.put(buffer, 0, mBytesRead);
                    } catch (BufferOverflowException ox) {
                        // On overflow, the earlier partial data is dropped and only the current
                        // chunk is kept.
                        resetResponseBuffer();
                        mResponseBuffer.put(buffer, 0, mBytesRead);
                    } catch (Exception e) {
                        logMessage(TAG, "Failed to read.");
                        // A failure caused by closeConnection ends the thread quietly. Otherwise
                        // it is reported and the thread ends; with no listener, the loop goes on.
                        if (!mRunThread) return;
                        if (mMessageListener != null) {
                            mMessageListener.onException(new Exception(mContext.getString(R.string.error_message_communication_failure), e));
                            return;
                        }
                    } finally {
                        // Runs even after a failed read, adding the last count toward
                        // mExpectedResponseLength.
                        mByteCount += mBytesRead;
                    }

                    if (mShowBootloaderLogs.get()) {
                        if (mByteCount >= mExpectedResponseLength) {
                            // A reply counts as received when byte 0 or byte 1 of the buffer holds
                            // 121; only then is the barrier released.
                            if (mResponseBuffer.get(0) == 121 || (mResponseBuffer.array().length > 1) && (mResponseBuffer.get(1) == 121)) {
                                try {
                                    if (mCurrentCommand != null && ("Read System Memory Part 3".equals(mCurrentCommand.getName()))) {
                                        // For this command, the whole backing array, including
                                        // unused trailing bytes, is converted to hex and stored on
                                        // the next unchecked object.
                                        String receivedMessage = StringUtilities.getHexValueString(mResponseBuffer.array());
                                        getNextUnCheckedObject().setReadString(receivedMessage);
                                    }
                                    // Releases the barrier's waiting party; an interrupt or a
                                    // broken barrier is only logged, and the loop continues.
                                    mCommandCyclicBarrier.await();
                                } catch (InterruptedException ic) {
                                    logMessage(TAG, "Read interrupted, " + ic.getMessage());
                                } catch (BrokenBarrierException bx) {
                                    logMessage(TAG, "Read barrier broken, " + bx.getMessage());
                                }
                            }

                            // The buffer is reset once the expected count is reached, whether or
                            // not the reply byte matched.
                            resetResponseBuffer();
                        }
                    } else {
                        int i = 0;
                        // Decodes the whole backing array, including unused zero bytes, so "\r\n"
                        // anywhere in it marks a complete message.
                        String response = new String(mResponseBuffer.array());
                        if (response.contains("\r\n")) {
                            logMessage(TAG, "received message = " + response);
                            if (mMessageListener != null) {
                                try {
                                    if (response.contains("Error\r\n")) {
                                        mMessageListener.onReportMessageErrorReceived();
                                        // An error reply skips parsing and resends the last
                                        // command.
                                        resendLastCommand();
                                    } else {
                                        Matcher reportMatcher = reportPattern.matcher(response);
                                        if (reportMatcher.find()) {
                                            for (; i < reportMatcher.groupCount() - 1; i++) {
                                                if (reportMatcher.group(i) != null) {
                                                    IStMessage message = StMessageBuilder.newMessage().setStMessage(reportMatcher.group(i)).build();
                                                    sendStMessage(message);
                                                    if (message instanceof ReportMessage) {
                                                        ReportMessage report = ((ReportMessage) message);
                                                        // The device id from the report becomes the ESN that
                                                        // sendReportAck puts in its reply.
                                                        setEsn(report.getDeviceId());
                                                        if (report.getHeader().equals("AELD"))
                                                            sendReportAck((report.doesChecksumMatch()) ? 0 : 1);
                                                    } else {
                                                        if (message.toString().contains("REQTIME")) {
                                                            // A message containing "REQTIME" is answered with a
                                                            // set-date-time command built from the current
                                                            // formatted time.
                                                            String cmd = Commands.getSetDateTimeCommand(Utilities.getFormattedDatetime());
                                                            sendStCommand(cmd);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (ClassCastException ce) {
                                    logMessage(TAG, "Unable to parse message.  Message = " + response, ce);
                                } finally {
                                    // Runs after every complete message and replaces the local
                                    // read array.
                                    buffer = new byte[READ_BUFFER_SIZE];
                                }
                            }
                            // Runs for every CRLF message, even with no listener, so the timestamp
                            // tracks the last complete message and the next one starts in an empty
                            // buffer.
                            mLastReceivedStatusMessageTimestamp = System.currentTimeMillis();
                            resetResponseBuffer();
                        }
                    }
                }
            }
        }
    }
}

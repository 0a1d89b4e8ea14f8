/*
 * Holds the link state both connection classes share and runs the flash update in
 * sendUpdateCommands. Each bootloader step goes through execute, which clears the buffer, sends
 * the bytes and, when a reply is expected, blocks the update thread on a two-party barrier until
 * the read thread meets it, so steps run strictly one after another. Reads of written blocks are
 * matched to MemoryCheck objects in the order they were added. Messages and status go to the
 * update handler when one is set and otherwise to the listener; progress is dropped without a
 * handler.
 */
package com.norlera.library.infrastructure.communication.ftdi.update;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norlera.library.BootloaderCommands;
import com.norlera.library.Utilities;
import com.norlera.library.infrastructure.communication.ftdi.IUsbConnection;
import com.norlera.library.infrastructure.communication.ftdi.LogMessengerAbstract;
import com.norlera.library.infrastructure.models.IStMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State and firmware installation shared by the USB links to the ST device. The device firmware
 * is written through the STM32 serial bootloader: initialise, erase the pages the image needs,
 * write it in 256-byte blocks from 0x08000000, read every block back to check it, then jump to
 * it. The read thread of the link releases mCommandCyclicBarrier when the ACK (0x79) of a step
 * has arrived. Progress, status and received messages go to the update handler (what 1, 2 and 3)
 * that StConnection sets.
 */
public abstract class BootloaderAbstract extends LogMessengerAbstract {
    /**
     * Block b is written to and read from FLASH_START + b * 256.
     */
    private static final long FLASH_START = 0x08000000L;
    private static final int BLOCK_SIZE = 256;
    /**
     * The image length is rounded up to whole pages erased from page 0.
     */
    private static final int PAGE_SIZE = 2048;
    /**
     * Seconds execute waits for an ACK before the barrier times out, which throws and fails the
     * update.
     */
    private static final int RESPONSE_TIMEOUT_SECONDS = 10;
    private static final int MAX_RESEND_ATTEMPTS = 3;
    /**
     * A status message within this many milliseconds means normal mode.
     */
    private static final long NORMAL_MODE_WINDOW_MS = 30000;

    /**
     * A block written to flash, checked against what the device reads back.
     */
    public static class MemoryCheck {
        private final byte[] expected;
        private String readString;

        MemoryCheck(byte[] expected) {
            this.expected = expected;
        }

        public void setReadString(String readString) {
            this.readString = readString;
        }

        /**
         * The read string lists the reply bytes in hex ("[79, 0a, ...]"); the ACK comes first.
         */
        boolean matches() {
            // For block {0x0a, 0xff} and "[79, 0a, ff]" the split gives three entries; entry 0 is
            // skipped as the ACK and entries 1 and 2 match after the byte cast, so "ff" parsed as
            // 255 still equals -1. No reply, or fewer entries than block length plus one, fails.
            if (readString == null) {
                return false;
            }
            String[] hex = readString.replace("[", "").replace("]", "").split(",");
            if (hex.length < expected.length + 1) {
                return false;
            }
            for (int i = 0; i < expected.length; i++) {
                if ((byte) Integer.parseInt(hex[i + 1].trim(), 16) != expected[i]) {
                    return false;
                }
            }
            return true;
        }
    }

    protected Context mContext;
    protected UsbManager mUsbManager;
    protected IUsbConnection.MessageListener mMessageListener;
    protected Handler mUpdateHandler;
    /**
     * Gates the read thread: false makes it idle; openConnection sets it true and closeConnection
     * false.
     */
    protected final AtomicBoolean mReadEnable = new AtomicBoolean(false);
    /**
     * The read thread appends to it and the handlers and execute reset it; 4028 bytes hold a
     * 256-byte block reply with its ACK.
     */
    protected ByteBuffer mResponseBuffer = ByteBuffer.allocate(4028);
    protected int mBaudRate = 115200;
    protected int mDataBit = 8;
    protected int mStopBit = 1;
    protected int mParity = 0;
    protected int mFlowControl = 0;
    protected boolean mPermissionRequestPending;
    protected String mEsn = "";
    protected int mCommandSentCount;
    /**
     * Set by execute before sending; the read thread waits for this many bytes before looking for
     * the ACK.
     */
    protected int mExpectedResponseLength;
    protected int mByteCount;
    protected int mFileResourceId;
    protected String mFileName;
    /**
     * The step in flight; the read thread checks its name to spot the read-back reply.
     */
    protected Command mCurrentCommand;
    /**
     * Parties are the update thread in execute and the read thread on an ACK; replaced at the
     * start of each update.
     */
    protected CyclicBarrier mCommandCyclicBarrier = new CyclicBarrier(2);
    /**
     * Set when handleText finishes lines; 0 means no status message has been seen.
     */
    protected long mLastReceivedStatusMessageTimestamp;

    private String mLastSentCommand;
    /**
     * Consecutive resends; only resetResendCommandCount sets it back to zero.
     */
    private int mResendCount;
    /**
     * Blocks in read-back order; cleared at the start of each update.
     */
    private final List<MemoryCheck> mMemoryChecks = new ArrayList<>();

    protected void init(Context context, String tag, boolean enableLogs) {
        // The log file path is set before logging is enabled.
        initialize(context);
        mLog.setEnabled(enableLogs);
        logMessage(tag, "Initialized");
    }

    public abstract void sendBytes(byte[] bytes);

    public void setMessageListener(IUsbConnection.MessageListener listener) {
        mMessageListener = listener;
    }

    public void setUpdateHandler(Handler handler) {
        mUpdateHandler = handler;
    }

    /**
     * The device runs its normal firmware while it keeps sending status messages.
     */
    public boolean isInNormalMode() {
        // Needs a status message seen and under 30 s old: one from 29 s ago gives true, 31 s ago
        // false.
        return mLastReceivedStatusMessageTimestamp != 0
                && System.currentTimeMillis() - mLastReceivedStatusMessageTimestamp < NORMAL_MODE_WINDOW_MS;
    }

    public String getLastSentCommand() {
        return mLastSentCommand;
    }

    public void setLastSentCommand(String command) {
        mLastSentCommand = command;
    }

    public void resetResendCommandCount() {
        mResendCount = 0;
    }

    protected void setEsn(String esn) {
        mEsn = esn;
    }

    public void sendStCommand(String message) {
        // At this level the command is only logged.
        logMessage("StCommand", "sending " + message.trim());
    }

    public void sendStCommand(String message, boolean removePadding) {
        logMessage("StCommand", "sending " + message.trim() + (removePadding ? " (no padding)" : ""));
    }

    /**
     * Sends the last command again after the device rejected it, up to three times in a row.
     */
    protected void resendLastCommand() {
        // Without a last command nothing is resent and the count stays. Failures one to three
        // resend; the fourth and every later one call onResendMaximumAttemptExceeded instead,
        // until the count is reset.
        if (mLastSentCommand == null) {
            return;
        }
        mResendCount++;
        if (mResendCount > MAX_RESEND_ATTEMPTS) {
            if (mMessageListener != null) {
                mMessageListener.onResendMaximumAttemptExceeded();
            }
            return;
        }
        sendStCommand(mLastSentCommand);
    }

    protected void resetResponseBuffer() {
        if (mResponseBuffer != null) {
            mResponseBuffer.clear();
            // The zero fill matters because the bootloader handler reads the first two array bytes
            // directly, so a leftover 0x79 would look like an ACK.
            Arrays.fill(mResponseBuffer.array(), (byte) 0);
        }
        mByteCount = 0;
    }

    protected void sendStMessage(IStMessage message) {
        if (mUpdateHandler != null) {
            // Handler message 3 carries it under "StMessage"; without a handler the listener gets
            // it directly.
            Message msg = mUpdateHandler.obtainMessage(3);
            Bundle bundle = new Bundle();
            bundle.putSerializable("StMessage", message);
            msg.setData(bundle);
            mUpdateHandler.sendMessage(msg);
        } else if (mMessageListener != null) {
            mMessageListener.onStatusMessageReceived(message);
        }
    }

    protected void sendStatus(int status) {
        if (mUpdateHandler != null) {
            // Handler message 2 carries the code under "FirmwareUpdateStatus".
            Message msg = mUpdateHandler.obtainMessage(2);
            Bundle bundle = new Bundle();
            bundle.putInt("FirmwareUpdateStatus", status);
            msg.setData(bundle);
            mUpdateHandler.sendMessage(msg);
        } else if (mMessageListener != null) {
            mMessageListener.onFirmwareUpgradeStatusChange(status);
        }
    }

    private void sendProgress(String description, int percentage) {
        if (mUpdateHandler != null) {
            // Handler message 1 carries description and percentage.
            Message msg = mUpdateHandler.obtainMessage(1);
            Bundle bundle = new Bundle();
            bundle.putString("ProgressDescription", description);
            bundle.putInt("ProgressPercentage", percentage);
            msg.setData(bundle);
            mUpdateHandler.sendMessage(msg);
        }
    }

    /**
     * The first block written that has not been read back yet.
     */
    protected MemoryCheck getNextUnCheckedObject() {
        // Read replies fill checks in the order they were added, which is the order blocks are
        // read back.
        for (MemoryCheck check : mMemoryChecks) {
            if (check.readString == null) {
                return check;
            }
        }
        // A reply nobody waits for is recorded on a throw-away check.
        return new MemoryCheck(new byte[0]);
    }

    private byte[] readImage() throws IOException {
        InputStream in;
        // A non-zero resource ID wins over a file name; both are cleared after opening, so each
        // update needs its source given again.
        if (mFileResourceId != 0) {
            in = mContext.getResources().openRawResource(mFileResourceId);
        } else if (mFileName != null) {
            in = new FileInputStream(new File(mFileName));
        } else {
            throw new IOException("No firmware file given");
        }
        mFileResourceId = 0;
        mFileName = null;
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    /**
     * Sends one step and, when it expects a reply, waits until the read thread has its ACK.
     */
    private void execute(Command command) throws Exception {
        // The buffer is cleared before sending so the reply lands at index 0, where the read
        // thread looks for the ACK.
        mCurrentCommand = command;
        mExpectedResponseLength = command.getExpectedResponseLength();
        resetResponseBuffer();
        mCommandSentCount++;
        sendBytes(command.getBytes());
        // Steps with no expected reply return right after sending; await throws TimeoutException
        // after 10 s and breaks the barrier.
        if (mExpectedResponseLength > 0) {
            mCommandCyclicBarrier.await(RESPONSE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
    }

    /**
     * Installs the firmware image given through updateFirmware; any failure throws.
     */
    protected void sendUpdateCommands() throws Exception {
        byte[] image = readImage();
        if (image.length == 0) {
            throw new IOException("Empty firmware file");
        }
        // A fresh barrier keeps one broken by an earlier timeout from failing this update.
        mCommandCyclicBarrier = new CyclicBarrier(2);
        mMemoryChecks.clear();
        // Progress steps are one for the erase and one per written and per checked block: 1000
        // bytes give 4 blocks and 10 steps, reported as 10 after the erase, 20-50 while writing,
        // 60-90 while checking, then 100.
        int blocks = (image.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
        int steps = blocks * 2 + 2;
        int step = 0;

        execute(BootloaderCommands.getInitializeCommand());
        sendProgress("Bootloader ready", 0);

        // For 1000 bytes one page is needed, sent as count 0 (pages minus one) and list {0, 0},
        // each as two big-endian bytes.
        int pages = (image.length + PAGE_SIZE - 1) / PAGE_SIZE;
        byte[] count = {(byte) ((pages - 1) >> 8), (byte) (pages - 1)};
        byte[] pageList = new byte[pages * 2];
        for (int p = 0; p < pages; p++) {
            pageList[p * 2] = (byte) (p >> 8);
            pageList[p * 2 + 1] = (byte) p;
        }
        // Checksum input is the count plus the page list with one spare zero byte, which leaves
        // the XOR unchanged.
        byte[] eraseChecksum = new byte[count.length + pageList.length + 1];
        System.arraycopy(count, 0, eraseChecksum, 0, count.length);
        System.arraycopy(pageList, 0, eraseChecksum, count.length, pageList.length);
        execute(BootloaderCommands.eraseMemorySectionsPart1());
        execute(BootloaderCommands.eraseMemorySectionsPart2(count));
        execute(BootloaderCommands.eraseMemorySectionsPart3(pageList));
        execute(BootloaderCommands.eraseMemorySectionsPart4(new byte[]{Utilities.createChecksum(eraseChecksum)}));
        sendProgress("Memory erased", (++step) * 100 / steps);

        for (int b = 0; b < blocks; b++) {
            int offset = b * BLOCK_SIZE;
            // The last block may be short; for 1000 bytes it holds 232.
            byte[] block = Arrays.copyOfRange(image, offset, Math.min(offset + BLOCK_SIZE, image.length));
            execute(BootloaderCommands.downloadCommandPart1());
            execute(BootloaderCommands.downloadCommandPart2(FLASH_START + offset));
            execute(BootloaderCommands.downloadCommandPart3(block));
            execute(BootloaderCommands.downloadCommandPart4(block));
            execute(BootloaderCommands.downloadCommandPart5(block));
            sendProgress("Writing block " + (b + 1) + " of " + blocks, (++step) * 100 / steps);
        }

        for (int b = 0; b < blocks; b++) {
            int offset = b * BLOCK_SIZE;
            byte[] block = Arrays.copyOfRange(image, offset, Math.min(offset + BLOCK_SIZE, image.length));
            MemoryCheck check = new MemoryCheck(block);
            // Added before the read so the reply is stored on this check.
            mMemoryChecks.add(check);
            execute(BootloaderCommands.readSystemMemoryCommandPart1());
            execute(BootloaderCommands.readSystemMemoryCommandPart2(FLASH_START + offset));
            execute(BootloaderCommands.readSystemMemoryCommandPart3(block.length));
            // A mismatch stops the update before the jump.
            if (!check.matches()) {
                throw new IOException("Verification failed at block " + (b + 1));
            }
            sendProgress("Verifying block " + (b + 1) + " of " + blocks, (++step) * 100 / steps);
        }

        // The jump runs only after every block was written and verified.
        execute(BootloaderCommands.GoCommandPart1());
        execute(BootloaderCommands.GoCommandPart2());
        sendProgress("Starting new firmware", 100);
    }
}

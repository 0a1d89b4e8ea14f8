package com.norlera.library.infrastructure.communication.ftdi;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging shared by the connection classes: every message goes to logcat, and while the file log
 * is enabled it is also appended to norlera_usb.log in the app's external files folder.
 */
public abstract class LogMessengerAbstract {

    /**
     * The USB communication log file.
     */
    protected static class UsbLogFile {
        private File file;
        private boolean enabled;

        void open(Context context) {
            File dir = context.getExternalFilesDir(null);
            file = new File(dir != null ? dir : context.getFilesDir(), "norlera_usb.log");
        }

        public synchronized void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        synchronized void write(String line) {
            if (!enabled || file == null) {
                return;
            }
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + line + "\n");
            } catch (IOException ignored) {
                // The file log is best effort; logcat still has the line.
            }
        }
    }

    protected final UsbLogFile mLog = new UsbLogFile();

    protected void initialize(Context context) {
        mLog.open(context);
    }

    public void logMessage(String className, String message) {
        Log.d(className, message);
        mLog.write(className + ": " + message);
    }

    public void logMessage(String className, String message, Exception e) {
        Log.e(className, message, e);
        mLog.write(className + ": " + message + (e != null ? " - " + e : ""));
    }
}

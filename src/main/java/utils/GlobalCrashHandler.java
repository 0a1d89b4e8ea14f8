/*
 * Handles an uncaught exception: the stack trace goes to the app logger and is appended, with the
 * time, thread name and AppInfo text, to logs/crash_log.txt under the HOS folder; then an alarm is
 * armed to reopen the login screen, and the process is killed. Any exception in the logging or
 * alarm steps skips the rest of them, but the kill always runs.
 */
package utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import apollo.hos.LoginActivity;

import services.ApolloLogger;

/**
 * Last step of an uncaught exception: the stack trace goes to the crash log, the app is scheduled
 * to start again in two seconds at the login screen, and the process ends.
 */
public class GlobalCrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;

    public GlobalCrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        try {
            String stackTrace = Log.getStackTraceString(exception);
            ApolloLogger.getInstance().e("GlobalCrashHandler", "Crash in thread " + thread.getName() + ": " + stackTrace);
            File logFolder = new File(Core.getStoragePathHosFolder(), "logs");
            // The file is written only when the folder exists or could be made; otherwise the
            // trace stays in the logger only and the restart is still armed.
            if (logFolder.exists() || logFolder.mkdirs()) {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                // Appends (second argument true), so earlier crashes are kept.
                try (FileWriter writer = new FileWriter(new File(logFolder, "crash_log.txt"), true)) {
                    writer.write(time + " [" + thread.getName() + "] " + new AppInfo() + System.lineSeparator() + stackTrace + System.lineSeparator());
                }
            }

            Intent restart = new Intent(context, LoginActivity.class);
            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // FLAG_CANCEL_CURRENT drops any earlier pending restart with request code 0, so only
            // this one fires.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, restart,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // RTC, not RTC_WAKEUP: if the phone sleeps, the restart waits until it wakes.
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, pendingIntent);
            }
        } catch (Exception e) {
            Log.e("GlobalCrashHandler", "Could not record the crash", e);
        } finally {
            // In finally so the process ends even when logging or scheduling threw.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}

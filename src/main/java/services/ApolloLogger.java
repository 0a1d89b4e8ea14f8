package services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import apollo.hos.logger.LogObjForDB;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import utils.MyApplication;

/**
 * Logging service used as a process-wide singleton through getInstance(). Every entry goes to
 * logcat and is also queued for a background thread, which writes entries to the local database in
 * batches.
 */
public class ApolloLogger extends Service{

    private static String TAG ="ApolloLogger";
    private static final String APOLLOTAG = "HOS";
    private static final int BATCH_SIZE_LIMIT = 100;
    private static final long BATCH_FLUSH_INTERVAL_MS = 5000;

    private Thread m_backgroundThread;
    /**
     * Volatile so the background thread sees a flush request set from any caller thread.
     */
    private static volatile boolean forceFlush;

    /**
     * Static and unbounded, so enqueuing never blocks the caller. All instances and threads share
     * this one queue.
     */
    private static BlockingQueue<LogObjForDB> m_queue = new LinkedBlockingQueue<LogObjForDB>();
    private static ApolloLogger _instance;

    private static boolean logCatLog = true;
    private static int logLevel = LogLevel.LOGDEBUG;
    private static boolean preventPublicCalls = true;

    /**
     * Levels are ordered numbers (ERROR 1, WARN 2, INFO 3, DEBUG 4, VERBOSE 5). A message is
     * stored when logLevel is greater than or equal to the level its method checks. With the
     * default of DEBUG (4), verbose entries reach logcat but are not stored.
     */
    public static class LogLevel{
        /*
        Each level also includes every level below it.
         */
        public static int LOGERROR = 1;
        public static int LOGWARN = LOGERROR + 1;
        public static int LOGINFO = LOGWARN + 1;
        public static int LOGDEBUG = LOGINFO + 1;
        public static int LOGVERBOSE = LOGDEBUG + 1;
    }

    /**
     * Only getInstance() clears preventPublicCalls before constructing. Each construction starts
     * another writer thread draining the same static queue, so there must be a single instance.
     */
    public ApolloLogger() throws Exception {
        if(preventPublicCalls){
            throw new Exception("Should not be called publicly");
        }

        String logTag = TAG;

        m_backgroundThread = new Thread(m_background);
        // Minimum priority lets batch writes give way to other work in the process.
        m_backgroundThread.setPriority(Thread.MIN_PRIORITY);
        m_backgroundThread.start();
        Log.e("HOS "+logTag, "thread intialized with PID:"+android.os.Process.myPid());
    }

    /**
     * call this to flush all logs in the queue
     */
    public static void forceFlushLogs(){
        forceFlush = true;
    }

    /**
     * Returns an instance of the apollologger.
     * Note: logger has a internal state. We need to share the instance of the class.
     */
    public static synchronized ApolloLogger getInstance(){
        if(_instance == null){
            try {
                // The flag is cleared only for this one construction. The method is synchronized,
                // so two callers cannot both build an instance.
                preventPublicCalls = false;
                _instance = new ApolloLogger();
                preventPublicCalls = true;
            }catch(Exception ex){
                throw new RuntimeException(ex);
            }
        }
        return _instance;
    }

    private Runnable m_background = new Runnable() {
        @Override
        public void run() {
        try {
            Log.e("HOS "+TAG, "ApolloLogger background client thread STARTED");
            long timeStamp = System.currentTimeMillis();
            //logs are kept here until the batch is written
            List<LogObjForDB> logs = new ArrayList<LogObjForDB>();
            while(true){
                try{
                        // take() waits for at least one entry. drainTo() then moves everything
                        // else already queued into the batch without waiting.
                        logs.add(m_queue.take()); //This is a synchronized queue. Blocks upon waiting for the elements. No busy waiting.
                        m_queue.drainTo(logs); //all the objects that are quieued

                        long currentTimeStamp = System.currentTimeMillis();

                        //write the batch when it is full, the interval has passed or a flush was requested
                        if(logs.size() >= BATCH_SIZE_LIMIT ||
                           (currentTimeStamp-timeStamp) > BATCH_FLUSH_INTERVAL_MS ||
                           forceFlush)
                        {
                            MySQLClass.getInstance(MyApplication.GetAppContext()).addApolloLogBatch(logs);
                            // A new list is used rather than clearing the old one, so the list
                            // just passed to addApolloLogBatch is never changed here.
                            logs = new ArrayList<LogObjForDB>();
                            timeStamp = System.currentTimeMillis();

                            // The flag is cleared after the write, so a flush requested while the
                            // batch was being written is also treated as done.
                            if(forceFlush){
                                resetForceFlush();
                            }
                        }
                    }catch(InterruptedException ie){
                        Log.w("HOS "+TAG,"InteruptedException", ie);
                    }catch(Exception e){
                        Log.w("HOS "+TAG,"Exception", e);
                    }
            }
        }finally{
            // Reached only when something other than an Exception escapes the loop.
            Log.w("HOS "+ TAG, "ApolloLogger client thread STOPPED");
            }

        }
    };

    private synchronized void printMessage(String level, String tag, String message){

        // The timestamp records when the entry was queued, not when it was written to the
        // database.
        LogObjForDB logObj = new LogObjForDB(level,
                System.currentTimeMillis(),
                tag,
                message);
        m_queue.add(logObj);
    }

    private static void resetForceFlush(){
        forceFlush = false;
    }

    /**
     * One-letter level codes stored with each entry. Verbose entries are stored as "T".
     */
    public static class LoggerConstants {
        public static String ERROR = "E";
        public static String VERB = "T";
        public static String INFO = "I";
        public static String WARN = "W";
        public static String DEBUG = "D";
    }

    /**
     * Print formatted message to log based on log level
     * @param tag Logging tag
     * @param message Log Message
     * @param userName prefix added to the message when not empty
     */
    public void i(String tag, String message, String userName){
        // The prefix is added only for a non-null, non-blank userName. For example, "user" and
        // "Started" give "[user] Started".
        String infoMessage = userName != null && userName.trim().isEmpty() == false ? "[" + userName + "] " + message : message;
        i(tag, infoMessage);
    }


    /**
     * Print message to log and save it to local db
     * @param tag Logging tag
     * @param message Log Message
     */
    public void i(String tag, String message){

        // Logcat output depends only on logCatLog and ignores logLevel.
        if(logCatLog) {
            Log.i(APOLLOTAG + " " + tag , message);
        }

        if(ApolloLogger.logLevel >= LogLevel.LOGDEBUG) {
            printMessage(LoggerConstants.INFO, tag, message);
        }
    }

    /**
     * Print message to log and save it to local db
     * @param tag Loging tag
     * @param message Log Message
     */
    public void v(String tag, String message){

        if(logCatLog) {
            Log.v(APOLLOTAG + " " + tag , message);
        }

        if(ApolloLogger.logLevel >= LogLevel.LOGVERBOSE) {
            printMessage(LoggerConstants.VERB, tag, message);
        }
    }

    /**
     * Print message to log and save it to local db
     * @param tag Logging tag
     * @param message Log Message
     */
    public void e(String tag, String message){

        if(logCatLog) {
            Log.e(APOLLOTAG + " " + tag , message);
        }

        if(ApolloLogger.logLevel >= LogLevel.LOGERROR) {
            printMessage(LoggerConstants.ERROR, tag, message);
        }
    }

    /**
     * Print message to log and save it to local db
     * @param tag Logging tag
     * @param message Log Message
     */
    public void d(String tag, String message){

        if(logCatLog) {
            Log.d(APOLLOTAG + " " + tag , message);
        }

        if(ApolloLogger.logLevel >= LogLevel.LOGDEBUG) {
            printMessage(LoggerConstants.DEBUG, tag, message);
        }
    }

    /**
     * Print message to log and save it to local db
     * @param tag Logging tag
     * @param message Log Message
     */
    public void w(String tag, String message){

        if(logCatLog) {
            Log.w(APOLLOTAG + " " + tag , message);
        }

        if(ApolloLogger.logLevel >= LogLevel.LOGWARN) {
            printMessage(LoggerConstants.WARN, tag, message);
        }
    }

    /**
     * Print message to log and save it to local db (LOG will include stack trace)
     * @param tag Logging tag
     * @param messagePrefix Log Message
     * @param throwable Throwable to include in log (stack trace, etc)
     */
    public void e(String tag, String messagePrefix, Throwable throwable) {

        if(logCatLog) {
            Log.e(APOLLOTAG + " " + tag, messagePrefix, throwable);
        }

        if (ApolloLogger.logLevel >= LogLevel.LOGERROR) {
            // The stored text is the prefix, a colon, and the full stack trace, so stack traces
            // reach the database as well.
            printMessage(LoggerConstants.ERROR, tag, messagePrefix + ":" + Log.getStackTraceString(throwable));
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable. The logger is reached through getInstance().
        return null;
    }
}

/*
 * A started Android service keeps a polling loop on a handler and hands queued transfer work to a
 * two-thread pool. downloadData runs queued download transfers and sendData runs queued upload
 * transfers. Each sends its transfers in list order through WebServiceControl.ExecuteJSON, moves
 * on only after a response code of 1, and stops at the first other code. Static flags keep a job
 * from being scheduled again while it runs, and transferServiceTime, counted down once per tick,
 * holds both jobs back until it reaches zero. A static failure counter with a doubling delay is
 * shared by the workers and the timer, and five failures in a row pause all network work for ten
 * minutes. Each tick also opens the carrier edit approval screen when the active driver has
 * pending edits.
 */
package services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.IBinder;
import android.view.MenuItem;

import apollo.hos.CarrierEditListActivity;
import apollo.hos.LoginActivity;
import apollo.hos.PrincipalActivity;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExecuteJsonResponse;
import bussinessLogic.TransferBL;

import helios.hos.ui.activity.VsMainActivity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import modelClasses.Driver;
import modelClasses.Transfer;

import utils.Core;
import utils.HandlerCompat;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

/**
 * The service is started, not bound, and nearly all its state is static, so sendData, downloadData
 * and the status getters work without an instance; only the handler and the pool belong to the
 * running instance.
 */
public class TransferService extends Service{

    private static String TAG = "TransferService";
    /**
     * Owns the polling loop; startService replaces it each time the loop is started.
     */
    private Handler handler;

    /**
     * Guards startService so repeated onStartCommand calls never start a second loop; only
     * onDestroy clears it.
     */
    private static boolean isRunning = false;
    /**
     * Set by the worker once it has found upload work and cleared when it ends; the timer reads it
     * to avoid queuing a second upload job.
     */
    private static boolean isSendingData = false;
    private static boolean isDownloadingData = false;
    /**
     * Tick countdown: each tick lowers a positive value by one, and transfers are scheduled only
     * when it is zero, so a value of 3 holds them back until the third tick.
     */
    public static int transferServiceTime = 0;
    public static int countTransferFail = -1;

    // Worker pool for parallel download and upload operations
    private ExecutorService executorService;
    /**
     * Two threads let one download job and one upload job run side by side.
     */
    private static final int MAX_CONCURRENT_THREADS = 2;

    // Circuit breaker for consecutive network failures
    private static volatile int consecutiveFailures = 0;
    /**
     * Time of the latest failure in milliseconds, used to time the ten-minute reset in
     * isCircuitBreakerOpen.
     */
    private static volatile long lastFailureTime = 0;
    /**
     * Doubled by every failure before it is used, so the first retry after a failure waits 30000
     * ms: 30000, 60000, 120000, 240000, then capped at 300000.
     */
    private static volatile long backoffDelay = 15000; // Start with 15 seconds
    private static final int MAX_CONSECUTIVE_FAILURES = 5;
    private static final long MAX_BACKOFF_DELAY = 300000; // 5 minutes max
    /**
     * The open breaker closes only after this many milliseconds have passed with no new failure.
     */
    private static final long CIRCUIT_BREAKER_RESET_TIME = 600000; // 10 minutes


    /**
     * Logs the driver out in local data and then restarts the UI. If GetDrivers then returns
     * exactly one driver, the main screen opens. Otherwise the login screen opens with the origin
     * and server message as extras. Exceptions are reported and swallowed.
     */
    public static void Logout(Context context, int hosDriverId, String origen, String messageFromServer) {
        try {
            DriverBL.Logout(hosDriverId);
            if (DriverBL.GetDrivers().size() == 1) {
                Intent intent;

                // The config check picks which main screen to open.
                if (!Utils.isWithoutDonutsConfig()) {
                    intent = new Intent(MyApplication.GetAppContext(), PrincipalActivity.class);
                } else {
                    MenuItem diagnosticMenuItem = VsMainActivity.diagnosticMenuItem;
                    intent = new Intent(MyApplication.GetAppContext(), VsMainActivity.class);
                }

                // NEW_TASK is required because the context may be the application context, not an
                // activity. CLEAR_TASK drops the back stack, so the user cannot return to screens
                // opened before the logout.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(MyApplication.GetAppContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("origin", origen);
                intent.putExtra("MessageFromServer", messageFromServer);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".Logout: " , e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception" , e);
        }
    }

    /**
     * Drains the upload queue in order and returns early when offline, when the list is null or
     * when it is empty. Any exception is reported, and the sending flag is still cleared at the
     * end.
     */
    public static void sendData() {
        ApolloLogger.getInstance().i(TAG, "Inside TransferService#sendData()");

        try {
            if(!Utils.IsOnline()) {
                ApolloLogger.getInstance().i(TAG, "TransferService#sendData():: Device is offline");
                return;
            }

            List<Transfer> unloadTransfers = TransferBL.GetTransfersFromTransferByTask(Core.TypeTaskTransfer.UNLOAD.ordinal());

            if (unloadTransfers == null) {
                ApolloLogger.getInstance().i(TAG, "TransferService#sendData():: unloadTransfers is null");
                return;
            }

            if (unloadTransfers.size() == 0) {
                ApolloLogger.getInstance().i(TAG, "TransferService#sendData():: unloadTransfers is empty");
                return;
            }

            // Early returns above never set the flag, so only a run that reaches this point needs
            // the reset at the end.
            isSendingData = true;

            ApolloLogger.getInstance().i(TAG, "TransferService#sendData():: isSendingData set to true and unloadTransfers.size() is " + unloadTransfers.size());
            // These hold the values from the latest response. After a null response only code is
            // reset, but transfers then no longer matters because the queuing check needs code 1.
            int code = 0, transfers = 0;
            String data = "";

            int currentIndex = 0;
            // The index moves only on success, so entries are sent strictly in order and the loop
            // ends at the first entry that does not succeed.
            while (currentIndex < unloadTransfers.size()) {
                Transfer hosEventTransfer = unloadTransfers.get(currentIndex);
                String motiveName = getMotiveName(hosEventTransfer.getMotive());
                ApolloLogger.getInstance().i(TAG, "[TRANSFER_UPLOAD] Sending transfer " + (currentIndex + 1) + "/" + unloadTransfers.size() + " - Motive: " + motiveName + " (ID: " + hosEventTransfer.getTransferId() + ", Driver: " + hosEventTransfer.getHosDriverId() + ")");

                // Send the transfer
                ExecuteJsonResponse executeJsonResponse = WebServiceControl.ExecuteJSON(hosEventTransfer);

                if(executeJsonResponse != null) {
                    // Record successful response
                    recordSuccess();
                    ApolloLogger.getInstance().i(TAG, "ExecuteJsonResponse#logAfterExecuteJSON():: code = " + executeJsonResponse.getCode() + ", data = " + executeJsonResponse.getData() + ", transfers = " + executeJsonResponse.getTransfers());
                    code = executeJsonResponse.getCode();
                    data = executeJsonResponse.getData();
                    transfers = executeJsonResponse.getTransfers();

                    // Diagnostic para fallos de transferencia
                    EventBL.checkDataTransferDiagnostic(System.currentTimeMillis() / 1000L, false);

                    // Log transfer success/failure
                    if (executeJsonResponse.getCode() == 1) {
                        ApolloLogger.getInstance().i(TAG, "[TRANSFER_SUCCESS] Transfer completed - Motive: " + motiveName + " (ID: " + hosEventTransfer.getTransferId() + ")");
                    } else {
                        ApolloLogger.getInstance().w(TAG, "[TRANSFER_FAILURE] Transfer failed with code " + executeJsonResponse.getCode() + " - Motive: " + motiveName + " (ID: " + hosEventTransfer.getTransferId() + ")");
                    }

                    // An empty reply (code 0, no data, no transfers) to a
                    // PROCESS_HOS_EVENT_TRANSFER is counted as code 1. The loop then moves on and
                    // processResponseFromUnload receives null data.
                    if (executeJsonResponse.getCode() == 0 && executeJsonResponse.getData() == null
                            && executeJsonResponse.getTransfers() == 0
                            && hosEventTransfer.getMotive() == Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal()) {
                        ApolloLogger.getInstance().i(TAG, "[TRANSFER_BYPASS] Bypassing HOS event transfer, assuming valid: " + hosEventTransfer.getTransferId());
                        code = 1;
                    }
                } else {
                    // Record failure for null response
                    recordFailure();
                    code = 0;
                    ApolloLogger.getInstance().w(TAG, "[TRANSFER_ERROR] Response is null - Network/server error for motive: " + motiveName + " (ID: " + hosEventTransfer.getTransferId() + ")");
                }

                Core.TransferMotive transferMotiveDownloadTransfersByDriver = Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER;
                // Looked up on every pass, including failed ones, so the check below knows whether
                // a driver download is already queued.
                List<Transfer> listTransfers  = TransferBL.GetTransfersByMotive(transferMotiveDownloadTransfersByDriver.ordinal());

                // Bit 0 of transfers asks for a per-driver download. transfers = 3 gives 3 & 1 = 1
                // and queues one, while 2 gives 0 and queues none. Nothing is queued when one is
                // already waiting, which avoids duplicates.
                if ((code == 1) && (transfers & 1) == 1
                        && listTransfers != null
                        && listTransfers.size() == 0){
                    TransferBL.AddTransferToDownload(transferMotiveDownloadTransfersByDriver.ordinal(), hosEventTransfer.getHosDriverId());
                }

                // Process the response
                if (code == 1) {
                    ApolloLogger.getInstance().i(TAG, "ExecuteJsonResponse#logAfterExecuteJSON():: processing response from unload");
                    // Gets the whole list as well as the current transfer.
                    TransferBL.processResponseFromUnload(hosEventTransfer, data, unloadTransfers);
                    currentIndex++; // Move to next transfer only on success
                } else {
                    // Code 2 logs the driver out only when the transfer has a driver id; the loop
                    // stops whether or not that happens.
                    if (code == 2) { // Code 2: log the driver out
                        if (hosEventTransfer.getHosDriverId() != 0) {
                            ApolloLogger.getInstance().i(TAG, "ExecuteJsonResponse#logAfterExecuteJSON():: Calling Logout");
                            Logout(MyApplication.GetAppContext(), hosEventTransfer.getHosDriverId(), "transfer", "");
                        }
                    }
                    // Stop on failure or any other code
                    break;
                }
            }
        } catch (Exception exception) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".sendData: " , exception.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", exception);
        }
        ApolloLogger.getInstance().i(TAG, "TransferService#sendData():: isSendingData set to false");
        // Sits after the catch, so a thrown exception still clears the flag.
        isSendingData = false;
    }


    /**
     * Works like sendData for the download queue, with no empty-reply bypass, no diagnostic and no
     * queuing of further transfers. Its flag is cleared after every call, even when it was offline
     * or found nothing.
     */
    public static void downloadData() {
        try {
            // Logs the flags of ReportTransferService, not this class's own.
            ApolloLogger.getInstance().i(TAG, " isRunning(): " + ReportTransferService.isRunning() + " isIsSendingData(): " + ReportTransferService.isIsSendingData());
            if(Utils.IsOnline()){
                List<Transfer> downloadTransfers = TransferBL.GetTransfersFromTransferByTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
                if (downloadTransfers != null) {
                    if (downloadTransfers.size() > 0) {

                        int code = 0;

                        // Set only once there is download work to run.
                        isDownloadingData = true;

                        int currentIndex = 0;
                        while (currentIndex < downloadTransfers.size()) {
                            Transfer hosEventTransfer = downloadTransfers.get(currentIndex);
                            ExecuteJsonResponse executeJsonResponse = WebServiceControl.ExecuteJSON(hosEventTransfer);

                            if(executeJsonResponse != null) {
                                // Record successful response
                                recordSuccess();
                                code = executeJsonResponse.getCode();
                            } else {
                                // Record failure for null response
                                recordFailure();
                                code = 0;
                            }

                            // Process the response
                            if (code == 1) {
                                // Code 1 comes only from a non-null response, so
                                // executeJsonResponse cannot be null here.
                                TransferBL.processResponseFromDownload(hosEventTransfer, executeJsonResponse.getData());
                                currentIndex++; // Move to next transfer only on success
                            } else {
                                if (code == 2) { // Code 2: log the driver out
                                    if (hosEventTransfer.getHosDriverId() != 0) {
                                        Logout(MyApplication.GetAppContext(), hosEventTransfer.getHosDriverId(), "transfer" ,  "");
                                    }
                                }
                                // Stop on failure or any other code
                                break;
                            }
                        }
                    }
                }

            }
        }catch (Exception exception){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".downloadData: " , exception.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception" , exception);
        }
        isDownloadingData = false;
    }

    /**
     * Helper method to get human-readable transfer motive name
     */
    private static String getMotiveName(int motiveOrdinal) {
        try {
            Core.TransferMotive[] motives = Core.TransferMotive.values();
            if (motiveOrdinal >= 0 && motiveOrdinal < motives.length) {
                return motives[motiveOrdinal].name();
            } else {
                return "UNKNOWN_MOTIVE_" + motiveOrdinal;
            }
        } catch (Exception e) {
            return "ERROR_GETTING_MOTIVE_" + motiveOrdinal;
        }
    }

    /**
     * Synchronized because both worker threads and the main-thread timer call it.
     */
    private static synchronized void recordFailure() {
        consecutiveFailures++;
        lastFailureTime = System.currentTimeMillis();

        // Exponential backoff
        backoffDelay = Math.min(backoffDelay * 2, MAX_BACKOFF_DELAY);

        ApolloLogger.getInstance().w(TAG, "Network failure recorded. Consecutive failures: " +
            consecutiveFailures + ", next retry in: " + backoffDelay + "ms");
    }

    /**
     * Checking also resets the breaker. Say the fifth failure is at time t: a check at t + 600001
     * ms sets the count to 0 and the delay back to 15000, and returns false.
     */
    private static synchronized boolean isCircuitBreakerOpen() {
        long currentTime = System.currentTimeMillis();

        // Reset circuit breaker after timeout
        if (consecutiveFailures >= MAX_CONSECUTIVE_FAILURES &&
            (currentTime - lastFailureTime) > CIRCUIT_BREAKER_RESET_TIME) {
            consecutiveFailures = 0;
            backoffDelay = 15000;
            ApolloLogger.getInstance().i(TAG, "Circuit breaker reset after timeout - allowing retry");
        }

        return consecutiveFailures >= MAX_CONSECUTIVE_FAILURES;
    }

    /**
     * True only when the active network has a Wi-Fi, cellular or Ethernet transport. It does not
     * test whether the network actually reaches the server. Any exception counts as no network.
     */
    private static boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager)
                MyApplication.GetAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;

            Network network = cm.getActiveNetwork();
            if (network == null) return false;

            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            return capabilities != null &&
                (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                 capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                 capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Error checking network availability", e);
            return false;
        }
    }

    /**
     * Reset circuit breaker on successful server response
     */
    private static synchronized void recordSuccess() {
        if (consecutiveFailures > 0) {
            ApolloLogger.getInstance().i(TAG, "Network success - resetting circuit breaker to normal frequency");
            consecutiveFailures = 0;
            backoffDelay = 15000;
        }
    }

    // === CARRIER EDIT APPROVAL WORKFLOW ===

    // Cooldown between launches of the carrier edit approval screen
    private static long lastCarrierEditActivityLaunch = 0;
    private static final long CARRIER_EDIT_LAUNCH_COOLDOWN = 30000; // 30 seconds

    /**
     * Checks for pending carrier edit events and launches approval UI when needed.
     */
    private static void checkCarrierEditEventsForApproval() {
        try {
            // Get active driver to check for carrier edit events
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            if (activeDriver == null || activeDriver.getHosDriverId() <= 0) {
                return;
            }

            int hosDriverId = activeDriver.getHosDriverId();

            // Skip carrier edit approval prompts while the driver is driving
            if (isDriverCurrentlyDriving()) {
                ApolloLogger.getInstance().d(TAG, "Driver " + hosDriverId + " is currently driving - skipping carrier edit approval prompts for compliance");
                return;
            }

            // Check for carrier edit events
            List carrierEditEvents =
                EventBL.GetCarrierEditEvents(hosDriverId);

            if (carrierEditEvents != null && !carrierEditEvents.isEmpty()) {
                long currentTime = System.currentTimeMillis();
                // The cooldown is checked only when events exist, and it restarts only after a
                // launch.
                if (currentTime - lastCarrierEditActivityLaunch < CARRIER_EDIT_LAUNCH_COOLDOWN) {
                    ApolloLogger.getInstance().d(TAG, "Carrier edit activity launch still in cooldown period - skipping duplicate launch");
                    return;
                }

                ApolloLogger.getInstance().i(TAG, "Found " + carrierEditEvents.size() + " carrier edit events needing approval for driver " + hosDriverId);

                // Launch activity for carrier edit approval workflow
                Intent approvalIntent = new Intent(MyApplication.GetAppContext(), CarrierEditListActivity.class);
                // NEW_TASK is required when starting from the application context. SINGLE_TOP
                // reuses the approval screen if it is already on top instead of stacking another
                // one.
                approvalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                approvalIntent.putExtra("hosDriverId", hosDriverId);
                MyApplication.GetAppContext().startActivity(approvalIntent);

                // Recorded after startActivity returns, so a launch that throws does not start a
                // cooldown.
                lastCarrierEditActivityLaunch = currentTime;

                ApolloLogger.getInstance().i(TAG, "Launched CarrierEditListActivity for driver " + hosDriverId + " with " + carrierEditEvents.size() + " pending events");
            }

        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Error checking carrier edit events for approval", e);
        }
    }

    /**
     * Checks if the driver is currently in Driving status.
     */
    private static boolean isDriverCurrentlyDriving() {
        try {
            return MySingleton.getInstance().getWidgetStatus().isD();

        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Error checking driver driving status using WidgetStatus", e);
            return false; // Safe default - allow the approval process
        }
    }



    /**
     * Read-only access to the static job flags for other classes.
     */
    public static boolean isIsDownloadingData() {
        return isDownloadingData;
    }

    public static boolean isIsSendingData() {
        return isSendingData;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * One tick, run on the handler. It counts down, checks the breaker and the network, queues the
     * download and upload jobs, checks carrier edits and then schedules itself again. Network
     * calls run only in the pool, never on this thread.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            // Counting down first means a value of 1 reaches 0 and allows scheduling in this same
            // tick.
            if ( transferServiceTime > 0) {
                transferServiceTime--;
            }

            // Check if circuit breaker is open
            if (isCircuitBreakerOpen()) {
                ApolloLogger.getInstance().w(TAG, "Circuit breaker OPEN - preventing data waste on likely failures");
                // Schedule next attempt with exponential backoff
                handler.postDelayed(this, backoffDelay);
                return;
            }

            // Pre-flight network check to avoid unnecessary calls
            if (!isNetworkAvailable()) {
                ApolloLogger.getInstance().w(TAG, "Network DOWN - skipping to save battery/resources");
                // No network counts as a failure, so five offline ticks open the breaker, with
                // waits of 30, 60, 120 and 240 s between them and 300 s after the fifth.
                recordFailure();
                handler.postDelayed(this, backoffDelay);
                return;
            }

            // Only start a download if none is already running
            try {
                // execute throws RejectedExecutionException if the pool has been shut down; the
                // catch then clears the flag and records a failure.
                if(!isDownloadingData && transferServiceTime == 0) {
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            downloadData();
                        }
                    });
                }
            } catch (Exception exception) {
                //No procesar más la descarga.
                isDownloadingData = false;
                recordFailure(); // Record this as a failure for circuit breaker logic
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".mRunnable.run DownloadingData: " , exception.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception" , exception);
            }

            try {
                // Scheduled separately from the download so that the two jobs can run at the same
                // time.
                if(!isSendingData && transferServiceTime == 0) {
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            sendData();
                        }
                    });
                }
            } catch (Exception exception) {
                //No procesar más el envío.
                isSendingData = false;
                recordFailure(); // Record this as a failure for circuit breaker logic
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".mRunnable.run: sendData" , exception.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception" , exception);
            }

            // Check for carrier edit events and launch approval activity if needed
            try {
                // Runs on the handler thread every tick, even while transferServiceTime holds the
                // transfers back.
                checkCarrierEditEventsForApproval();
            } catch (Exception e) {
                ApolloLogger.getInstance().e(TAG, "Error in carrier edit events check", e);
            }

            // Use different intervals based on circuit breaker state
            long retryDelay = consecutiveFailures > 0 ? backoffDelay : 15000;

            // Schedule the next run
            handler.postDelayed(this, retryDelay);
        }
    };

    /**
     * Runs only on the first start of this process's loop: it builds the pool if needed and posts
     * the first tick with no delay.
     */
    private void startService() {
        try {
            if(!isRunning) {
                isRunning = true;

                // Initialize worker threads for parallel operations
                if (executorService == null || executorService.isShutdown()) {
                    // Named worker threads with normal priority
                    executorService = Executors.newFixedThreadPool(MAX_CONCURRENT_THREADS, new ThreadFactory() {
                        private final AtomicInteger threadNumber = new AtomicInteger(1);
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread thread = new Thread(r, "TransferService-Worker-" + threadNumber.getAndIncrement());
                            thread.setPriority(Thread.NORM_PRIORITY); // Explicitly set normal priority
                            // Worker threads are not daemon threads.
                            thread.setDaemon(false);
                            return thread;
                        }
                    });
                    ApolloLogger.getInstance().i(TAG, "TransferService ExecutorService initialized with " + MAX_CONCURRENT_THREADS + " threads");
                }

                // Clean up existing handler to prevent multiple timers
                if (handler != null) {
                    handler.removeCallbacks(mRunnable);
                }

                // Start the polling loop on the main handler
                handler = HandlerCompat.createMainHandler();
                handler.postDelayed(mRunnable,0);
            }
        } catch (Exception exception) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".startService: " , exception.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception" , exception);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startService already catches its own exceptions. START_STICKY asks the system to
        // recreate the service after it is killed.
        try {
            startService();
        } catch (Exception e) {
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clearing it lets a later onStartCommand start the loop again.
        isRunning = false;    // Stop the service
        if (handler != null) {
            handler.removeCallbacks(mRunnable);
        }
        isSendingData = false;
        // Cleared so that a restarted loop can schedule transfers on its first tick.
        transferServiceTime = 0;
        countTransferFail = 0;

        // Shutdown ExecutorService gracefully (background thread cleanup)
        if (executorService != null && !executorService.isShutdown()) {
            ApolloLogger.getInstance().i(TAG, "Initiating non-blocking TransferService ExecutorService shutdown");
            // Rejects new jobs but lets a running sendData or downloadData finish.
            executorService.shutdown();

            // Use a separate thread for cleanup to avoid blocking main thread
            new Thread(() -> {
                try {
                    if (!executorService.awaitTermination(10, TimeUnit.SECONDS)) {
                        ApolloLogger.getInstance().w(TAG, "ExecutorService did not terminate gracefully, forcing shutdown");
                        executorService.shutdownNow();
                        if (!executorService.awaitTermination(5, TimeUnit.SECONDS)) {
                            ApolloLogger.getInstance().e(TAG, "ExecutorService did not terminate after forced shutdown");
                        }
                    } else {
                        ApolloLogger.getInstance().i(TAG, "ExecutorService terminated gracefully");
                    }
                } catch (InterruptedException e) {
                    ApolloLogger.getInstance().w(TAG, "Interrupted during async ExecutorService cleanup: " + e.getMessage());
                    executorService.shutdownNow();
                    // Restores the interrupt status that was cleared when InterruptedException was
                    // thrown.
                    Thread.currentThread().interrupt();
                }
            }, "TransferService-Cleanup").start();
        }

        super.onDestroy();
    }
}

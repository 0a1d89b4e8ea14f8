/*
 * Runs a repeating upload loop as an Android service. A main-thread handler reposts a runnable
 * that, when the network is up and the circuit breaker is closed, hands runService to a
 * single-thread executor. runService then uploads pending DVIR reports, documents and fuel
 * receipts in that order, and marks each stored record as updated, completed or deleted through
 * the business-logic classes. The static failure counter, backoff delay and isSendingData flag are
 * shared by the handler tick and the worker, so recordFailure and recordSuccess decide how long
 * the next tick waits. onStartCommand must run first, because startService creates the executor
 * and the handler that the runnable relies on.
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

import bussinessLogic.DocumentBL;
import bussinessLogic.FuelReceiptBL;
import bussinessLogic.ReportBL;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import modelClasses.ReportService;
import modelClasses.document.DocOrigin;
import modelClasses.document.DocUploadStatus;
import modelClasses.document.Document;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.responses.UploadDocumentResponse;
import modelClasses.responses.UploadFuelReceiptResponse;

import utils.HandlerCompat;
import utils.MyApplication;
import utils.Utils;

import webServices.WebServiceControl;

/**
 * Returns START_STICKY and no binder, so it works only as a started service whose state lives
 * mostly in static fields.
 */
public class ReportTransferService extends Service {
    private Handler handler;
    /**
     * Static so other code can check whether a started instance is looping; startService sets it
     * and onDestroy clears it.
     */
    private static boolean isRunning = false;
    /**
     * Set by each handle method while it walks its list; the tick does not submit new work while
     * it is true, so batches do not pile up in the executor queue.
     */
    private static boolean isSendingData = false;

    // Executor service with limited concurrency
    private ExecutorService executorService;
    /**
     * With one worker, uploads from different ticks never run in parallel; a task submitted while
     * another runs waits in the queue.
     */
    private static final int MAX_CONCURRENT_THREADS = 1; // Limit to 1 thread

    // Circuit breaker to prevent repeated failures
    private static volatile int consecutiveFailures = 0;
    /**
     * Five failures in a row open the breaker; recordSuccess clears the count, so one success
     * anywhere in a batch closes it again.
     */
    private static final int MAX_CONSECUTIVE_FAILURES = 5;
    private static volatile long lastFailureTime = 0;
    /**
     * The cooldown is measured from lastFailureTime; e.g. a last failure at t=0 keeps the breaker
     * open until a check after t=600000 ms.
     */
    private static final long CIRCUIT_BREAKER_RESET_TIME = 10 * 60 * 1000; // 10 minutes

    // Exponential backoff for retries
    private static volatile long backoffDelay = 15000; // Start with 15 seconds
    /**
     * Doubling from 15000 ms gives 30000, 60000, 120000, 240000, then 300000 ms, where it stays
     * capped.
     */
    private static final long MAX_BACKOFF_DELAY = 5 * 60 * 1000; // Max 5 minutes

    private static final String TAG = "ReportTransferService";

    /**
     * Every path reposts this runnable, so the loop continues until onDestroy removes its
     * callbacks.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Circuit breaker: Check if we've had too many consecutive failures
            if (isCircuitBreakerOpen()) {
                // Five doublings from 15000 ms already reach the 300000 ms cap, so while open the
                // breaker is rechecked about every 5 minutes until the 10 minute reset passes.
                ApolloLogger.getInstance().w(TAG, "Circuit breaker OPEN - preventing 600MB+/hour document waste");
                // Still schedule next check, but with longer delay
                handler.postDelayed(mRunnable, backoffDelay);
                return;
            }

            // Check network before submitting task
            if (!isNetworkAvailable()) {
                ApolloLogger.getInstance().w(TAG, "Network DOWN - deferring uploads to save battery");
                // A missing network counts as a failure, so about five offline ticks open the
                // breaker, and each one lengthens the wait before the next check.
                recordFailure();
                handler.postDelayed(mRunnable, backoffDelay);
                return;
            }

            // Use managed executor service
            try {
                // When a batch is marked in progress nothing is submitted; the reschedule below
                // still runs, so the tick simply tries again later.
                if (!isSendingData) {
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            runService();
                        }
                    });
                }
            } catch (Exception e) {
                // Reached if execute throws, for instance RejectedExecutionException once the
                // executor has been shut down; clearing the flag lets a later tick submit again.
                isSendingData = false;
                recordFailure();
                Utils.SendErrorToFirebaseCrashlytics(TAG + ": ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", e);
            }

            // Use exponential backoff for retry delay
            long delay = consecutiveFailures > 0 ? backoffDelay : 15000;
            // With no failures since the last success, the loop runs every 15 seconds; otherwise
            // it waits the current backoff, e.g. 60000 ms after two failures.
            handler.postDelayed(mRunnable, delay);
        }
    };

    /**
     * Copies a server DVIR id onto the later list entries that share the uploaded report's local
     * id, then saves both the id and the status of each match. Scanning starts after index, so
     * earlier entries are left alone; an index of -1 starts at the first entry. An exception is
     * logged and ends the scan for the remaining entries.
     */
    public static void UpdatePendingDVIR(List<ReportService> pendingReports, int hosDVIRReportId, ReportService pendingReport, int index) {
        try {
            for (int i = index + 1; i < pendingReports.size(); i++) {
                if (pendingReports.get(i).getLocalDVIRReportId() == pendingReport.getLocalDVIRReportId()) {
                    pendingReports.get(i).setHosDVIRReportId(hosDVIRReportId);
                    ReportBL.updateHosDVIRReportId(pendingReports.get(i));
                    ReportBL.updateHosDVIRReportStatus(pendingReports.get(i));
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ":UpdatePendingDVIR: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Calls recordSuccess or recordFailure once for each document it sends; unlike the fuel
     * receipt loop, a rejected upload does not stop the loop.
     */
    public static void handleDocumentList(List<Document> documentList) {
        if (documentList == null) {
            ApolloLogger.getInstance().i(TAG, "ReportTransferService.handleDocumentList() documentList is null");
            return;
        }

        // Held true for this loop, so the tick does not submit another run while documents are
        // being sent.
        isSendingData = true;
        ApolloLogger.getInstance().i(TAG, "ReportTransferService.handleDocumentList() documentList count " + documentList.size());

        for (Document document : documentList) {
            if (document.getStatus() == DocUploadStatus.COMPLETED.ordinal() || document.getFileName() == null || document.getFileName().isEmpty() || document.getOriginDocument() == DocOrigin.UNKNOWN.ordinal()) {
                continue;
            }

            File pictureFile = null;
            // A stored path is used first; otherwise the file is looked up by name in document
            // media storage.
            if (document.getFilePath() != null && !document.getFilePath().isEmpty()) {
                pictureFile = new File(document.getFilePath());
            } else {
                pictureFile = Utils.GetDocumentMediaFileStorage(document.getFileName(), false);
            }

            boolean withImage = true;
            // Documents in this status send only their metadata, so a missing image is no reason
            // to drop them.
            if (document.getStatus() == DocUploadStatus.UPDATE_DOCUMENT_WITHOUT_IMAGE.ordinal()) {
                withImage = false;
            }

            // A document that needs its image is deleted locally when the file is gone, since
            // there is nothing to send.
            if (pictureFile != null && withImage && (!pictureFile.exists())) {
                DocumentBL.DeleteDocumentByLocalId(document.getLocalDocumentId());
                continue;
            }

            // A metadata-only document is still sent only if its file exists; if the file is
            // absent, the record is left untouched for a later run.
            if (pictureFile != null && pictureFile.exists()) {
                try {
                    if (withImage) {
                        byte[] encodedBytes = new byte[(int) pictureFile.length()];
                        try (FileInputStream fis = new FileInputStream(pictureFile)) {
                            fis.read(encodedBytes);
                        }
                        document.EncodeDocument(encodedBytes);
                    }

                    UploadDocumentResponse uploadDocumentResponse = WebServiceControl.UploadDriverDocument(document);
                    if (uploadDocumentResponse != null) {
                        // Only a positive server id counts as accepted; the file field is cleared
                        // before the record is saved as completed, so the saved record carries an
                        // empty file field.
                        if (uploadDocumentResponse.getHosDocumentId() > 0) {
                            recordSuccess();
                            document.setFile("");
                            document.setHosDocumentId(uploadDocumentResponse.getHosDocumentId());
                            document.setServerTimestamp(uploadDocumentResponse.getServerTimestamp());
                            document.setStatus(DocUploadStatus.COMPLETED.ordinal());
                            DocumentBL.UpdateDocument(document);
                        } else {
                            // A zero or negative id leaves the document pending, so the next run
                            // retries it.
                            recordFailure();
                        }
                    } else {
                        recordFailure();
                    }
                } catch (Exception e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ":runService:Documents:", e.getMessage());
                    ApolloLogger.getInstance().e(TAG, "Exception", e);
                    // Any exception, whether from reading, encoding or the upload call, deletes
                    // the local document instead of retrying it.
                    DocumentBL.DeleteDocumentByLocalId(document.getLocalDocumentId());
                }
            }
        }

        isSendingData = false;
    }

    /**
     * Same flow as handleDocumentList, with two differences: receipts without a positive asset id
     * are skipped, and a rejected upload stops the loop, so later receipts wait for the next run.
     */
    private static void handleFuelReceiptList(List<FuelReceipt> fuelReceiptList) {
        if (fuelReceiptList == null) {
            ApolloLogger.getInstance().i(TAG, "ReportTransferService.handleFuelReceiptList() fuelReceiptList is null");
            return;
        }
        isSendingData = true;
        ApolloLogger.getInstance().i(TAG, "ReportTransferService.handleFuelReceiptList() fuelReceiptList count " + fuelReceiptList.size());

        for (FuelReceipt fuelReceipt : fuelReceiptList) {
            if (fuelReceipt.getStatus() == DocUploadStatus.COMPLETED.ordinal() || fuelReceipt.getHosAssetId() <= 0 || fuelReceipt.getFileName() == null || fuelReceipt.getFileName().length() == 0 || fuelReceipt.getOriginDocument() == DocOrigin.UNKNOWN.ordinal()) {
                continue;
            }

            File pictureFile = null;
            if (fuelReceipt.getFilePath() != null && fuelReceipt.getFilePath().length() > 0) {
                pictureFile = new File(fuelReceipt.getFilePath());
            } else {
                pictureFile = Utils.GetDocumentMediaFileStorage(fuelReceipt.getFileName(), false);
            }

            boolean withImage = true;
            if (fuelReceipt.getStatus() == DocUploadStatus.UPDATE_DOCUMENT_WITHOUT_IMAGE.ordinal()) {
                withImage = false;
            }

            try {
                // Unlike documents, a receipt whose image file is missing is not deleted; it is
                // still uploaded, just without image bytes.
                if (pictureFile != null && pictureFile.exists() && withImage) {
                    byte[] encodedBytes = new byte[(int) pictureFile.length()];
                    try (FileInputStream fis = new FileInputStream(pictureFile)) {
                        fis.read(encodedBytes);
                    }
                    fuelReceipt.EncodeDocument(encodedBytes);
                }

                UploadFuelReceiptResponse uploadFuelReceiptResponse = WebServiceControl.UploadDriverFuelReceipt(fuelReceipt);
                if (uploadFuelReceiptResponse != null && uploadFuelReceiptResponse.getHosFuelReceiptId() > 0) {
                    recordSuccess();
                    fuelReceipt.setReceipt("");
                    fuelReceipt.setHosFuelReceiptId(uploadFuelReceiptResponse.getHosFuelReceiptId());
                    fuelReceipt.setServerTimestamp(uploadFuelReceiptResponse.getServerTimestamp());
                    fuelReceipt.setStatus(DocUploadStatus.COMPLETED.ordinal());
                    FuelReceiptBL.UpdateFuelReceipt(fuelReceipt);
                } else {
                    recordFailure();
                    // Stop processing the remaining receipts after a failed upload
                    break;
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ":runService:FuelReceipt:", e.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", e);
                // An exception deletes the receipt locally and moves on to the next one, whereas a
                // rejected response stops the loop.
                FuelReceiptBL.DeleteFuelReceiptByLocalId(fuelReceipt.getLocalFuelReceiptId());
            }
        }

        isSendingData = false;
    }

    /**
     * Status moves from 0 to 1 to 2: status 0 sends the report file, status 1 sends the full file,
     * and any other status is skipped here.
     */
    private static void handlePendingReports(List<ReportService> pendingReports) {
        if (pendingReports == null) {
            ApolloLogger.getInstance().i(TAG, "ReportTransferService.handlePendingReports() pendingReports are empty");
            return;
        }
        isSendingData = true;
        ApolloLogger.getInstance().i(TAG, "ReportTransferService.handlePendingReports() pendingReports size " + pendingReports.size());
        for (ReportService pendingReport : pendingReports) {
            if (pendingReport.getStatus() == 0) {
                handlePendingReportsStatusEqualToZero(pendingReports, pendingReport);
            } else if (pendingReport.getStatus() == 1) {
                handlePendingReportsStatusEqualToOne(pendingReport);
            }
        }
        isSendingData = false;
    }

    private static void handlePendingReportsStatusEqualToOne(ReportService pendingReport) {
        // Runs only when the report allows any network or Wi-Fi is connected; otherwise the report
        // stays at status 1 for a later run.
        if (pendingReport.getWifiOnly() == 0 || Utils.IsWifiConnected()) {
            String file_path = Utils.getAlbumStorageDirHOS().toString() + "/" + pendingReport.getFileNameFull();
            File file = new File(file_path);
            // With no full file to send, the report is marked status 2 rather than retried.
            if (("").equals(pendingReport.getFileNameFull()) || (!file.exists())) {
                pendingReport.setStatus(2);
                ReportBL.updateDVIRReport(pendingReport);
                return;
            }

            byte[] encodedBytes = new byte[(int) file.length()];
            try {
                try (FileInputStream fis = new FileInputStream(file)) {
                    fis.read(encodedBytes);
                }
                // A false result counts as a failure and keeps status 1 for a retry; an exception
                // is only logged and also keeps status 1 without counting as a failure.
                if (WebServiceControl.UploadFullFile(encodedBytes, pendingReport)) {
                    recordSuccess();
                    pendingReport.setStatus(2);
                    ReportBL.updateDVIRReport(pendingReport);
                    ApolloLogger.getInstance().d(TAG, "Upload complete for 1 record");
                } else {
                    recordFailure();
                }
            } catch (Exception e) {
                ApolloLogger.getInstance().e(TAG, "Exception", e);
            }
        }
    }

    /**
     * Sends the report file of a status-0 entry. If that file is missing but the full file exists,
     * the full file is promoted to be the report file and saved for the next run; if neither
     * exists, the local report is deleted.
     */
    private static void handlePendingReportsStatusEqualToZero(List<ReportService> pendingReports, ReportService pendingReport) {
        File file_dir_hos = Utils.getAlbumStorageDirHOS();
        String file_path = file_dir_hos.toString() + "/" + pendingReport.getFileName();
        File file = new File(file_path);
        if (pendingReport.getFileName().equals("") || (!file.exists())) {
            String file_path_hos = file_dir_hos.toString() + "/" + pendingReport.getFileNameFull();
            File file_hos = new File(file_path_hos);
            if (("").equals(pendingReport.getFileNameFull()) || (!file_hos.exists())) {
                ReportBL.delete(pendingReport.getLocalDVIRReportId());
                return;
            }
            // Because fileNameFull is now empty, the next successful upload moves this report
            // straight to status 2 instead of 1.
            pendingReport.setFileName(pendingReport.getFileNameFull());
            pendingReport.setFileNameFull("");
            ReportBL.updateDVIRReport(pendingReport);
            return;
        }

        byte[] encodedBytes = new byte[(int) file.length()];
        try {
            try (FileInputStream fis = new FileInputStream(file)) {
                fis.read(encodedBytes);
            }
            int DVIRReportId = WebServiceControl.UploadDVIRReportWithDefectsSoup(encodedBytes, pendingReport);
            // The stored copy is read after the upload so its progress can be compared with the
            // in-memory one; the status advances only when they match, so a report whose progress
            // changed locally stays at status 0.
            ReportService storedDVIRReport = ReportBL.GeDVIRReportById(pendingReport.getLocalDVIRReportId());
            int index = pendingReports.indexOf(pendingReport);
            if (DVIRReportId > 0) {
                // Later entries receive the id only when the upload returned a valid one.
                UpdatePendingDVIR(pendingReports, DVIRReportId, pendingReport, index);
                recordSuccess();
                if (storedDVIRReport != null && storedDVIRReport.getReportProgress().equals(pendingReport.getReportProgress())) {
                    if (pendingReport.getFileNameFull() != null && pendingReport.getFileNameFull().length() > 0) {
                        pendingReport.setStatus(1);
                    } else {
                        pendingReport.setStatus(2);
                    }
                    ReportBL.updateHosDVIRReportStatus(pendingReport);
                }
                // The server id is saved even when the progress check left the status unchanged.
                pendingReport.setHosDVIRReportId(DVIRReportId);
                ReportBL.updateHosDVIRReportId(pendingReport);
            } else {
                recordFailure();
            }
        } catch (Exception e) {
            // Unlike the status-1 path, an exception here counts toward the breaker.
            recordFailure();
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Check if circuit breaker is open (too many consecutive failures)
     * If open, skip uploads for a cooldown period
     */
    private static synchronized boolean isCircuitBreakerOpen() {
        // Synchronized on the class together with recordFailure and recordSuccess, so the
        // main-thread check and the worker's counter updates do not interleave. The reset happens
        // lazily, on the first check made after the cooldown has passed.
        long now = System.currentTimeMillis();

        // Reset circuit breaker after cooldown period
        if (consecutiveFailures >= MAX_CONSECUTIVE_FAILURES &&
                (now - lastFailureTime) > CIRCUIT_BREAKER_RESET_TIME) {
            consecutiveFailures = 0;
            backoffDelay = 15000; // Reset backoff
            ApolloLogger.getInstance().i(TAG, "Circuit breaker reset after timeout");
        }

        return consecutiveFailures >= MAX_CONSECUTIVE_FAILURES;
    }

    /**
     * Record a network failure and update backoff
     */
    private static synchronized void recordFailure() {
        consecutiveFailures++;
        // Updating this on every failure means the cooldown always counts from the most recent
        // failure.
        lastFailureTime = System.currentTimeMillis();

        // Exponential backoff: double the delay each time, up to max
        backoffDelay = Math.min(backoffDelay * 2, MAX_BACKOFF_DELAY);

        ApolloLogger.getInstance().w(TAG, "Network failure recorded. Consecutive failures: " +
                consecutiveFailures + ", backoff delay: " + backoffDelay + "ms");
    }

    /**
     * Record a successful operation and reset failure tracking
     */
    private static synchronized void recordSuccess() {
        // Does nothing when the count is already zero, so the backoff resets only after a run of
        // failures.
        if (consecutiveFailures > 0) {
            ApolloLogger.getInstance().i(TAG, "Network success recorded. Resetting circuit breaker.");
            consecutiveFailures = 0;
            backoffDelay = 15000; // Reset backoff
        }
    }

    /**
     * Check if network is available before attempting uploads
     */
    private static boolean isNetworkAvailable() {
        // Reports a link when the active network has Wi-Fi, cellular or Ethernet transport; this
        // checks the transport type, not whether the internet can be reached, and any error counts
        // as no network.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                MyApplication.GetAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }

            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            }

            NetworkCapabilities capabilities =
                connectivityManager.getNetworkCapabilities(activeNetwork);
            if (capabilities == null) {
                return false;
            }

            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                   capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                   capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        } catch (Exception e) {
            ApolloLogger.getInstance().e(TAG, "Error checking network availability", e);
            return false;
        }
    }

    public static boolean isIsSendingData() {
        return isSendingData;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null refuses binding, so the service is driven only through onStartCommand.
        return null;
    }

    /**
     * Works through the three queues one after another on the calling thread; the tick runs it on
     * the executor worker, so the file reads and web service calls stay off the main thread.
     */
    public static void runService() {
        List<ReportService> pendingReports = ReportBL.GetPendingReports();
        ApolloLogger.getInstance().e(TAG, "PendingReports: " + pendingReports);
        handlePendingReports(pendingReports);

        List<Document> documentList = DocumentBL.GetDocuments();
        ApolloLogger.getInstance().e(TAG, "documentList : " + documentList);
        handleDocumentList(documentList);

        List<FuelReceipt> fuelReceiptList = FuelReceiptBL.GetFuelReceipts();
        ApolloLogger.getInstance().e(TAG, "fuelReceiptList: " + fuelReceiptList);
        handleFuelReceiptList(fuelReceiptList);
    }

    @Override
    public void onDestroy() {
        // Clearing the static flags lets a later start pass the isRunning guard in startService.
        isRunning = false;
        isSendingData = false;

        if (handler != null) {
            // Removing the pending tick ends the self-reposting loop.
            handler.removeCallbacks(mRunnable);
        }

        // Shutdown executor service in background thread
        if (executorService != null && !executorService.isShutdown()) {
            ApolloLogger.getInstance().i(TAG, "Initiating non-blocking ReportTransferService ExecutorService shutdown");
            // shutdown lets an upload already in progress finish but rejects new tasks.
            executorService.shutdown();

            // Spawn a background thread to handle shutdown with timeout
            Thread shutdownThread = new Thread(() -> {
                // Waiting happens on its own thread so onDestroy returns without blocking the main
                // thread: up to 10 s for the running batch, then shutdownNow interrupts the worker
                // and waits 5 s more.
                try {
                    // Wait up to 10 seconds for graceful termination in background
                    if (!executorService.awaitTermination(10, TimeUnit.SECONDS)) {
                        ApolloLogger.getInstance().w(TAG, "ExecutorService did not terminate gracefully, forcing shutdown");
                        executorService.shutdownNow();

                        // Wait a bit more for forced shutdown
                        if (!executorService.awaitTermination(5, TimeUnit.SECONDS)) {
                            ApolloLogger.getInstance().e(TAG, "ExecutorService did not terminate after forced shutdown");
                        }
                    } else {
                        ApolloLogger.getInstance().i(TAG, "ExecutorService terminated gracefully");
                    }
                } catch (InterruptedException e) {
                    ApolloLogger.getInstance().w(TAG, "Interrupted during async ExecutorService cleanup: " + e.getMessage());
                    executorService.shutdownNow();
                    // Restores the interrupt flag that awaitTermination cleared when it threw.
                    Thread.currentThread().interrupt();
                }
            }, "ReportTransferService-Cleanup");
            shutdownThread.start();
        }

        super.onDestroy();
    }

    /**
     * Service Start
     */
    private void startService() {
        try {
            // The isRunning guard makes repeated onStartCommand calls do nothing while the loop is
            // active.
            if (!isRunning) {
                isRunning = true;

                // Initialize executor service with limited thread pool
                if (executorService == null || executorService.isShutdown()) {
                    try {
                        executorService = Executors.newFixedThreadPool(MAX_CONCURRENT_THREADS, new ThreadFactory() {
                            private final AtomicInteger threadNumber = new AtomicInteger(1);

                            @Override
                            public Thread newThread(Runnable r) {
                                Thread thread = new Thread(r, "ReportTransferService-Worker-" + threadNumber.getAndIncrement());
                                thread.setPriority(Thread.NORM_PRIORITY);
                                thread.setDaemon(false);

                                return thread;
                            }
                        });

                        ApolloLogger.getInstance().i(TAG, "ReportTransferService ExecutorService initialized with " + MAX_CONCURRENT_THREADS + " thread");
                    } catch (OutOfMemoryError oom) {
                        ApolloLogger.getInstance().e(TAG, "OutOfMemoryError creating ExecutorService - device critically low on memory");
                        Utils.LogMemoryDiagnostics("ReportTransferService.onCreate.ExecutorService");
                        // Returning here leaves isRunning true with no tick posted, so later
                        // starts skip setup until onDestroy clears the flag.
                        return;
                    }
                }

                // Drops callbacks on any earlier handler before replacing it, so only one tick
                // chain is ever scheduled.
                if (handler != null) {
                    handler.removeCallbacks(mRunnable);
                }
                handler = HandlerCompat.createMainHandler();
                // A delay of 0 queues the first tick right away on the main thread.
                handler.postDelayed(mRunnable, 0);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ": ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            startService();
        } catch (Exception ignored) {

        }
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and restarts the loop.
        return START_STICKY;
    }
}

/*
 * Downloads a file through the Android DownloadManager and reports the result to an EldManager.
 * DownloadData has to run first: it stores the EldManager and the system DownloadManager that both
 * the receiver and CheckDownloadStatus use, registers the completion receiver on the application
 * context, and enqueues the request. When a download finishes successfully, the receiver posts
 * "file:" plus the local URI to the manager's downloadStatusQ. Callers can also poll a request by
 * id through CheckDownloadStatus, which turns the row's status and reason codes into text.
 */
package com.sollaria.eldblelib;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

class EldFirmwareDownload
{

    /**
     * Set by DownloadData; the receiver posts completed downloads to this manager's
     * downloadStatusQ.
     */
    EldManager eldInstance;
    /**
     * Null until DownloadData runs, so the receiver and CheckDownloadStatus both depend on that
     * call having happened first.
     */
    private DownloadManager downloadManager;


    /**
     * Registered by DownloadData. Every successful completion this receiver gets is posted. The id
     * is not compared with the one DownloadData returned.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context _context, Intent _intent)
        {
            long downloadId;
            DownloadManager.Query query;
            Cursor cursor;
            int status;
            String filename;
            String action;
            downloadId = _intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            filename = new String();

            action = _intent.getAction();
            switch (action)
            {
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    downloadId = _intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    // Filtering by the id from the broadcast gives at most one row, the one for
                    // the finished download.
                    cursor = downloadManager.query(query);
                    // When no row matches the id, or the download did not succeed, nothing is posted.
                    if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // COLUMN_LOCAL_URI is a URI string, so the consumer of downloadStatusQ
                        // receives "file:" followed by that whole URI.
                        filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        Log.i("ELD_FW_DOWNLOAD",filename);
                        try {
                            // Any exception from put is only logged, and the completion is then
                            // never reported.
                            eldInstance.downloadStatusQ.put("file:"+filename);
                        } catch (Exception e) {
                            Log.e("ELD_FW_DOWNLOAD", e.getMessage());
                        }
                    }
                    // Closed whether or not a row matched.
                    cursor.close();
                    break;
            }
        }
    };

    public EldFirmwareDownload()
    {
    }

    /**
     * Reads the cursor's current row, so the caller must already have moved it onto a row, and
     * builds "<status> <detail>". The detail is the reason name for failed or paused rows,
     * "Filename:" plus the local URI for successful ones, and empty otherwise. For example, a
     * paused row with PAUSED_WAITING_FOR_NETWORK gives "STATUS_PAUSED PAUSED_WAITING_FOR_NETWORK",
     * a running row gives "STATUS_RUNNING " with a trailing space, and an unlisted status or
     * reason leaves its part empty.
     */
    private String DownloadStatus(Cursor cursor, long requestId)
    {
        int status;
        int errorcode;
        String fn;
        String fw;
        String statusstring;
        String errorstring;

        status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        // COLUMN_REASON holds an error code for failed rows and a pause cause for paused rows,
        // which is why it is decoded by two separate switches.
        errorcode = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
        fn = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

        statusstring = "";
        errorstring = "";

        switch (status)
        {
            case DownloadManager.STATUS_FAILED:
                statusstring = "STATUS_FAILED";
                switch (errorcode)
                {
                    case DownloadManager.ERROR_CANNOT_RESUME:
                        errorstring = "ERROR_CANNOT_RESUME";
                        break;
                    case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                        errorstring = "ERROR_DEVICE_NOT_FOUND";
                        break;
                    case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                        errorstring = "ERROR_FILE_ALREADY_EXISTS";
                        break;
                    case DownloadManager.ERROR_FILE_ERROR:
                        errorstring = "ERROR_FILE_ERROR";
                        break;
                    case DownloadManager.ERROR_HTTP_DATA_ERROR:
                        errorstring = "ERROR_HTTP_DATA_ERROR";
                        break;
                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                        errorstring = "ERROR_INSUFFICIENT_SPACE";
                        break;
                    case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                        errorstring = "ERROR_TOO_MANY_REDIRECTS";
                        break;
                    case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                        errorstring = "ERROR_UNHANDLED_HTTP_CODE";
                        break;
                    case DownloadManager.ERROR_UNKNOWN:
                        errorstring = "ERROR_UNKNOWN";
                        break;
                    default:
                        break;
                }
                break;

            case DownloadManager.STATUS_PAUSED:
                statusstring = "STATUS_PAUSED";
                switch (errorcode)
                {
                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                        errorstring = "PAUSED_QUEUED_FOR_WIFI";
                        break;
                    case DownloadManager.PAUSED_UNKNOWN:
                        errorstring = "PAUSED_UNKNOWN";
                        break;
                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                        errorstring = "PAUSED_WAITING_FOR_NETWORK";
                        break;
                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                        errorstring = "PAUSED_WAITING_TO_RETRY";
                        break;
                    default:
                        break;
                }
                break;

            case DownloadManager.STATUS_PENDING:
                statusstring = "STATUS_PENDING";
                break;

            case DownloadManager.STATUS_RUNNING:
                statusstring = "STATUS_RUNNING";
                break;

            case DownloadManager.STATUS_SUCCESSFUL:
                statusstring = "STATUS_SUCCESSFUL";
                fw = "Filename:" + fn;
                errorstring = fw;
                break;

            default:
                break;
        }

        return statusstring + " " + errorstring;
    }

    /**
     * Returns the DownloadStatus text for the row matching requestId, or "Status not available"
     * followed by CR LF when no row matches, for example an id the DownloadManager does not know.
     */
    public String CheckDownloadStatus(long requestId)
    {
        DownloadManager.Query query;
        Cursor cursor;

        query = new DownloadManager.Query();
        query.setFilterById(requestId);
        cursor = downloadManager.query(query);
        try
        {
            if (cursor.moveToFirst())
            {
                return DownloadStatus(cursor, requestId);
            }
        }
        finally
        {
            // Also runs on the early return, so the cursor is closed on every path.
            cursor.close();
        }
        return "Status not available\r\n";
    }

    /**
     * Each call replaces eldInstance and registers downloadReceiver again, then returns the id
     * from enqueue, which is the value CheckDownloadStatus expects.
     */
    public long DownloadData(Uri uri, EldManager ei)
    {
        IntentFilter filter;
        DownloadManager.Request request;

        Log.i("ELD_FW_DOWNLOAD_START", uri.toString());

        eldInstance = ei;
        // Register receiver for when the download is complete
        filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered before the request is enqueued, so the receiver is already listening when
        // this request completes.
        eldInstance.mAppContext.registerReceiver(downloadReceiver, filter);
        // Assigned before enqueue, so it is already set by the time the receiver queries this
        // request's completion.
        downloadManager = (DownloadManager) eldInstance.mAppContext.getSystemService(Context.DOWNLOAD_SERVICE);
        request = new DownloadManager.Request(uri);
        //Setting title of request
        request.setTitle("Data Download");
        //Setting description of request
        request.setDescription("Android Data download using DownloadManager.");
        return downloadManager.enqueue(request);
    }
}

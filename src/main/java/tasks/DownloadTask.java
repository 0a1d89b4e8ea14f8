package tasks;

import interfaces.OnDownloadTaskListener;

import webServices.WebServiceControl;

/**
 * Downloads the PDF of a DVIR report by its file name into the app's HOS folder. The listener gets
 * the file name when the file was stored, or null when it was not.
 */
public class DownloadTask extends AsyncTaskExecutorService<String, Void, String> {

    private OnDownloadTaskListener listener;
    private int hosDriverId;

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setListener(OnDownloadTaskListener listener) {
        this.listener = listener;
    }

    @Override
    public String doInBackground(String fileName) {
        if (fileName == null || fileName.isEmpty())
            return null;
        // DownloadPDFFileUrl may answer null as well as false when nothing was stored.
        return Boolean.TRUE.equals(WebServiceControl.DownloadPDFFileUrl(hosDriverId, fileName)) ? fileName : null;
    }

    @Override
    public void onPostExecute(String fileName) {
        if (listener != null)
            listener.onDownloadFinished(fileName);
    }
}

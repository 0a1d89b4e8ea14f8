package tasks;

import interfaces.IDelegateDocument;

import modelClasses.requests.DocumentActionRequest;
import modelClasses.requests.UpdateDocumentActionRequest;

import webServices.WebServiceControl;

/**
 * Async task Controller for one driver document
 * Responsible for handling 2 actions:
 * 1. Delete the document on the server
 * 2. Download the document file
 */
public class DocumentTaskController extends AsyncTaskExecutorService<DocumentActionRequest, Void, DocumentActionRequest> {

    private IDelegateDocument listener;
    private int action;
    private Throwable error;

    public void setListener(IDelegateDocument listener) {
        this.listener = listener;
    }

    /**
     * Returns the request filled by the WS (response code for a delete, file bytes for a
     * download), or null on any failure.
     */
    @Override
    public DocumentActionRequest doInBackground(DocumentActionRequest req) {
        if (req == null)
            return null;
        action = req.getAction();
        // The WS reports an exception through this recorder; the listener hears of it once, in
        // onPostExecute.
        IDelegateDocument failureRecorder = new IDelegateDocument() {
            @Override
            public void onDeleteDocumentSuccess(DocumentActionRequest request) {
            }

            @Override
            public void onDownloadDocumentSuccess(DocumentActionRequest request) {
            }

            @Override
            public void onDownloadAllDocumentSuccess(UpdateDocumentActionRequest request) {
            }

            @Override
            public void onFailure(Throwable t, int typeAction) {
                error = t;
            }
        };
        if (action == 1) //DELETE
            return WebServiceControl.DeleteDriverDocument(req, failureRecorder);
        else if (action == 2) //DOWNLOAD
            return WebServiceControl.DownloadDriverDocumentFileUrl(req, failureRecorder);
        return null;
    }

    @Override
    public void onPostExecute(DocumentActionRequest response) {
        if (listener == null)
            return;
        if (response == null)
            listener.onFailure(error != null ? error : new Throwable(), action);
        else if (response.getAction() == 1)
            listener.onDeleteDocumentSuccess(response);
        else if (response.getAction() == 2)
            listener.onDownloadDocumentSuccess(response);
    }
}

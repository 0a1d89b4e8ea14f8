package interfaces;

import modelClasses.requests.DocumentActionRequest;
import modelClasses.requests.UpdateDocumentActionRequest;

/**
 * Results of the document actions (delete, download one, download all). The failure carries
 * the action of the request that failed.
 */
public interface IDelegateDocument {
    void onDeleteDocumentSuccess(DocumentActionRequest request);

    void onDownloadDocumentSuccess(DocumentActionRequest request);

    void onDownloadAllDocumentSuccess(UpdateDocumentActionRequest request);

    void onFailure(Throwable t, int action);
}

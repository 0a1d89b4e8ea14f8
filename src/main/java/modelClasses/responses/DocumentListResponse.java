package modelClasses.responses;

import java.util.List;

import modelClasses.requests.DocumentRequest;

/**
 * Answer of the DOWNLOAD_DRIVER_DOCUMENTS download: the documents changed on the server.
 */
public class DocumentListResponse {
    private List<DocumentRequest> documentUpdateResponseList;

    public List<DocumentRequest> getDocumentUpdateResponseList() {
        return documentUpdateResponseList;
    }
}

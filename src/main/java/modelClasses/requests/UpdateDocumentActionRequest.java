package modelClasses.requests;

/**
 * Action 3 of UpdateDocumentTaskController: download all the documents asked by request.
 * responseCode is the server's answer, 1 on success.
 */
public class UpdateDocumentActionRequest {
    private int action;
    private DocumentUpdateRequest request;
    private int responseCode;

    public int getAction() {
        return action;
    }

    public DocumentUpdateRequest getRequest() {
        return request;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setRequest(DocumentUpdateRequest request) {
        this.request = request;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}

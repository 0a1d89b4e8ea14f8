package modelClasses.fmcsa;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * FMCSA's answer to an ELD output file submission (submission id, status, broadcast and
 * validation errors) with when it came and the file it answers. Queued to the server as JSON.
 */
public class FMCSAResponse
{
    private String submissionId;
    private String status;
    private String broadcast;
    private List<ValidationError> errors = new ArrayList<>();
    private long timestamp;
    private String fileName;
    private String fileData;
    private String fileComment;

    /**
     * Reads the answer from the SOAP response: the first SubmissionId, Status and Broadcast
     * elements and every ValidationError (ErrorType, Message, Detail; the message stands in for a
     * missing detail). Fields without an element stay as they were.
     */
    public void parseXML(String responseXml) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(responseXml.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();

        String value = firstText(root, "SubmissionId");
        if (value != null)
            submissionId = value;
        value = firstText(root, "Status");
        if (value != null)
            status = value;
        value = firstText(root, "Broadcast");
        if (value != null)
            broadcast = value;

        NodeList errorNodes = root.getElementsByTagNameNS("*", "ValidationError");
        for (int i = 0; i < errorNodes.getLength(); i++)
        {
            Element error = (Element) errorNodes.item(i);
            String message = firstText(error, "Message");
            String detail = firstText(error, "Detail");
            errors.add(new ValidationError(firstText(error, "ErrorType"), message, detail != null ? detail : (message != null ? message : "")));
        }
    }

    private static String firstText(Element parent, String name)
    {
        NodeList nodes = parent.getElementsByTagNameNS("*", name);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
    }

    public List<ValidationError> getErrors() { return errors; }

    public String getStatus() { return status; }

    public String getSubmissionId() { return submissionId; }

    public void setFileComment(String fileComment) { this.fileComment = fileComment; }

    public void setFileData(String fileData) { this.fileData = fileData; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public void setSubmissionId(String submissionId) { this.submissionId = submissionId; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}

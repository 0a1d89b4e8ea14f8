package modelClasses.csv;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of building an ELD output file: the result code, the files made and any messages.
 */
public class ELDDataFileResponse
{
    private int response;
    private List<File> filesRequestList = new ArrayList<>();
    private List<String> messageList = new ArrayList<>();

    public List<File> getFilesRequestList() { return filesRequestList; }

    public List<String> getMessageList() { return messageList; }

    public int getResponse() { return response; }

    public void setFilesRequestList(List<File> filesRequestList) { this.filesRequestList = filesRequestList; }

    public void setMessageList(List<String> messageList) { this.messageList = messageList; }

    public void setResponse(int response) { this.response = response; }
}

package utils;

import java.io.File;

/**
 * A file the server produced, or null, with the server's message about it.
 */
public class FileResult {
    private final File file;
    private final String message;

    public FileResult(File file, String message) {
        this.file = file;
        this.message = message;
    }

    public File getFile() {
        return file;
    }

    public String getMessage() {
        return message;
    }
}

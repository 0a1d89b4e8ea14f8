package modelClasses;

import java.io.File;
import java.io.Serializable;

/**
 * A picture taken or picked for a document, fuel receipt or DVIR, with the EXIF orientation it
 * was read with.
 */
public class PictureFile implements Serializable
{
    private File file;
    private int orientation = 0;

    public File getFile() { return file; }

    public void setFile(File file) { this.file = file; }

    public void setOrientation(int orientation) { this.orientation = orientation; }
}

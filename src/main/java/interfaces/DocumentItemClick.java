package interfaces;

import modelClasses.document.Document;

/**
 * Taps on a row of the documents list: open the document, or download its file.
 */
public interface DocumentItemClick {
    void OnClickItem(Document document);

    void OnClickItemDownload(Document document);
}

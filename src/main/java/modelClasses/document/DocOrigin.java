package modelClasses.document;

/**
 * Where the file of a document or fuel receipt came from (column documentOrigin, stored as
 * ordinal()). UNKNOWN, the column default, marks records downloaded from the server, which are
 * never uploaded again.
 */
public enum DocOrigin {
    UNKNOWN,
    CAMERA,
    DIRECTORY
}

package interfaces;

import modelClasses.Asset;

/**
 * A trailer was picked from the trailers list, or could not be.
 */
public interface IUpdateItemTrailer {
    void OnChangedItemTrailer(Asset trailer);

    void OnFailSelectedItemTrailer();
}

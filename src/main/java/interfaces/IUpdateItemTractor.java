package interfaces;

import modelClasses.Asset;

/**
 * A tractor was picked from the tractors list.
 */
public interface IUpdateItemTractor {
    void OnChangedItemTractor(Asset tractor);
}

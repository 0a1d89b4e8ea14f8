package ecm.connection;

import modelClasses.dtc.DTCReport;

/**
 * Receives the DTC report built from each set of codes a driver hands to ConnectionManager.
 */
public interface IDTCListener {

    void onDTCCodes(DTCReport dtcReport);

    void onDTCCodesError();
}

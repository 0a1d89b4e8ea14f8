package interfaces;

import modelClasses.fmcsa.FMCSAFileSenderResponse;

/**
 * Result of sending the ELD output file to FMCSA.
 */
public interface IDelegateFMCSAFileSenderTaskControl {
    void onResponse(FMCSAFileSenderResponse response);
}

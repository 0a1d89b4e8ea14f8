package interfaces;

import modelClasses.csv.ELDDataFileResponse;

/**
 * Result of the ELD data file creator task.
 */
public interface IDelegateELDDataFileCreatorTaskControl {
    void onResponse(ELDDataFileResponse response);
}

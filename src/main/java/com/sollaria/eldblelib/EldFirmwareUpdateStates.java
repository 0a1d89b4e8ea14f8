package com.sollaria.eldblelib;

/**
 * Steps of EldManager's firmware update thread.
 */
public enum EldFirmwareUpdateStates {
    CHECK_DOWNLOAD, CHECK_LOCALFILE, INIT_UPDATE, SEND_FILE_BYTES, FINALIZE_UPDATE, EXIT_UPDATE
}

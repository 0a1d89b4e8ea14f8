package com.norlera.library.infrastructure.models;

/**
 * Answer of an update check: the release date of a newer firmware (0 when there is none) and
 * the URL of its file.
 */
public class UpdateCheckResponse {
    private long firmwareUpdatedDate;
    private String firmwareFileUrl;

    public long getFirmwareUpdatedDate() {
        return firmwareUpdatedDate;
    }

    public String getFirmwareFileUrl() {
        return firmwareFileUrl;
    }
}

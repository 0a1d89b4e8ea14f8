package com.norlera.library.infrastructure.models;

/**
 * Progress of a firmware installation: what is being done and how far, in percent.
 */
public class UpdateProgressMessage {
    private final String progressDescription;
    private final int progressPercentage;

    public UpdateProgressMessage(String progressDescription, int progressPercentage) {
        this.progressDescription = progressDescription;
        this.progressPercentage = progressPercentage;
    }

    public int getProgressPercentage() {
        return progressPercentage;
    }
}

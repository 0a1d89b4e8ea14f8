package com.norlera.library.infrastructure.models;

/**
 * A reply or request of the device that is not an ELD report, such as a command answer
 * ("$...", which may carry the firmware version as "_123") or a time request ("REQTIME").
 */
public class CommandMessage implements IStMessage {
    private final String message;

    public CommandMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}

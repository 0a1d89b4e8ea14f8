package com.norlera.library.infrastructure.models;

/**
 * Builds the message object for one line received from the device: lines whose first field
 * ends in "ELD" are reports, anything else is a command message.
 */
public class StMessageBuilder {
    private String stMessage = "";

    public static StMessageBuilder newMessage() {
        return new StMessageBuilder();
    }

    public StMessageBuilder setStMessage(String stMessage) {
        this.stMessage = stMessage == null ? "" : stMessage.trim();
        return this;
    }

    public IStMessage build() {
        int end = stMessage.indexOf(';');
        String header = end < 0 ? stMessage : stMessage.substring(0, end);
        if (header.endsWith("ELD")) {
            return new ReportMessage(stMessage);
        }
        return new CommandMessage(stMessage);
    }
}

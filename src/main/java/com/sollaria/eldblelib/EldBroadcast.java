/*
 * Base type of every ELD record: it keeps the received line as it is and works out the record type
 * once, at construction, from the tag prefix. Subclasses add parsed fields. The no-argument
 * constructor makes the empty placeholder that EldLatestRecords holds before data arrives.
 */
package com.sollaria.eldblelib;

/**
 * One line broadcast by the ELD ("<Tag>:<comma separated fields>\r\n"). The tag gives the record
 * type: Data, Record (cached), Trans, Engine, Buffer, Emissions, Fuel, Assist, Behavior and DTC.
 */
public class EldBroadcast {
    private final String broadcastString;
    private final EldBroadcastTypes recType;

    public EldBroadcast() {
        broadcastString = "";
        recType = EldBroadcastTypes.ELD_UNKNOWN;
    }

    public EldBroadcast(String broadcastString) {
        // Null becomes "", which typeOf maps to ELD_UNKNOWN; the stored text is not trimmed.
        this.broadcastString = broadcastString == null ? "" : broadcastString;
        this.recType = typeOf(this.broadcastString);
    }

    public String getBroadcastString() {
        return broadcastString;
    }

    public EldBroadcastTypes getRecType() {
        return recType;
    }

    static EldBroadcastTypes typeOf(String line) {
        // Trimming lets leading whitespace pass, so " Fuel:1,2\r\n" reads as ELD_FUEL_RECORD; the
        // prefix match stays case-sensitive.
        String text = line.trim();
        if (text.startsWith("Data:")) return EldBroadcastTypes.ELD_DATA_RECORD;
        if (text.startsWith("Record:")) return EldBroadcastTypes.ELD_CACHED_RECORD;
        if (text.startsWith("Trans:")) return EldBroadcastTypes.ELD_TRANSMISSION_RECORD;
        if (text.startsWith("Engine:")) return EldBroadcastTypes.ELD_ENGINE_RECORD;
        if (text.startsWith("Buffer:")) return EldBroadcastTypes.ELD_BUFFER_RECORD;
        if (text.startsWith("Emissions:")) return EldBroadcastTypes.ELD_EMISSIONS_RECORD;
        if (text.startsWith("Fuel:")) return EldBroadcastTypes.ELD_FUEL_RECORD;
        if (text.startsWith("Assist:")) return EldBroadcastTypes.ELD_ASSIST_RECORD;
        if (text.startsWith("Behavior:")) return EldBroadcastTypes.ELD_DRIVER_BEHAVIOR_RECORD;
        if (text.startsWith("DTC:")) return EldBroadcastTypes.ELD_DIAGNOSTIC_RECORD;
        return EldBroadcastTypes.ELD_UNKNOWN;
    }
}

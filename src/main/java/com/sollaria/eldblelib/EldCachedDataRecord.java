package com.sollaria.eldblelib;

/**
 * A record the ELD kept while no phone was connected, with the time (seconds since the epoch)
 * and sequence number it was stored under; -1 when unknown.
 */
public class EldCachedDataRecord extends EldBroadcast {
    protected EldCachedDataRecordTypes cachedRecType;
    protected long unixTime = -1;
    protected int seqNum = -1;

    public EldCachedDataRecord() {
        super();
    }

    public EldCachedDataRecord(String oneDataRecord) {
        super(oneDataRecord);
    }
}

/*
 * Process-wide cache of the newest record of each kind, reached through getInstance. Classes in
 * this package replace entries through the package-private setters, as ProcessEldData does for
 * each parsed line, while any caller reads them through the public getters. Each setter swaps the
 * whole reference, so a record obtained earlier keeps its old content.
 */
package com.sollaria.eldblelib;

/**
 * The latest record of each kind received from the ELD. Before any arrives, each getter returns
 * an empty record.
 */
public class EldLatestRecords {
    /**
     * Created on the first getInstance call and never reset by this class, so the records outlive
     * any single connection.
     */
    private static EldLatestRecords instance;

    /**
     * Placeholders built by the no-argument constructors, so the getters never return null unless
     * a setter is given null.
     */
    private EldDataRecord lastDataRecord = new EldDataRecord();
    private EldCachedDataRecord lastCachedDataRec = new EldCachedDataRecord();
    private EldBroadcast latestTransmissionRec = new EldBroadcast();
    private EldBroadcast latestEngineRec = new EldBroadcast();
    private EldBufferRecord lastBufferRecord = new EldBufferRecord();
    private EldBroadcast latestEmissionsRec = new EldBroadcast();
    private EldFuelRecord latestFuelDataRec = new EldFuelRecord();
    private EldBroadcast latestAssistRecord = new EldBroadcast();
    private EldBroadcast latestDriverBehaviorRec = new EldBroadcast();
    private EldBroadcast latestRawDiagnosticRecord = new EldBroadcast();

    /**
     * synchronized so that two threads making the first call at the same time cannot create two
     * instances.
     */
    public static synchronized EldLatestRecords getInstance() {
        if (instance == null) {
            instance = new EldLatestRecords();
        }
        return instance;
    }

    public EldDataRecord getLastDataRecord() {
        return lastDataRecord;
    }

    public EldCachedDataRecord getLastCachedDataRec() {
        return lastCachedDataRec;
    }

    public EldBroadcast getLatestTransmissionRec() {
        return latestTransmissionRec;
    }

    public EldBroadcast getLatestEngineRec() {
        return latestEngineRec;
    }

    public EldBufferRecord getLastBufferRecord() {
        return lastBufferRecord;
    }

    public EldBroadcast getLatestEmissionsRec() {
        return latestEmissionsRec;
    }

    public EldFuelRecord getLatestFuelDataRec() {
        return latestFuelDataRec;
    }

    public EldBroadcast getLatestAssistRecord() {
        return latestAssistRecord;
    }

    public EldBroadcast getLatestDriverBehaviorRec() {
        return latestDriverBehaviorRec;
    }

    public EldBroadcast getLatestRawDiagnosticRecord() {
        return latestRawDiagnosticRecord;
    }

    /**
     * Package-private: code outside com.sollaria.eldblelib can read the cache but not change it.
     */
    void setLastDataRecord(EldDataRecord record) {
        lastDataRecord = record;
    }

    void setLastCachedDataRec(EldCachedDataRecord record) {
        lastCachedDataRec = record;
    }

    void setLatestTransmissionRec(EldBroadcast record) {
        latestTransmissionRec = record;
    }

    void setLatestEngineRec(EldBroadcast record) {
        latestEngineRec = record;
    }

    void setLastBufferRecord(EldBufferRecord record) {
        lastBufferRecord = record;
    }

    void setLatestEmissionsRec(EldBroadcast record) {
        latestEmissionsRec = record;
    }

    void setLatestFuelDataRec(EldFuelRecord record) {
        latestFuelDataRec = record;
    }

    void setLatestAssistRecord(EldBroadcast record) {
        latestAssistRecord = record;
    }

    void setLatestDriverBehaviorRec(EldBroadcast record) {
        latestDriverBehaviorRec = record;
    }

    void setLatestRawDiagnosticRecord(EldBroadcast record) {
        latestRawDiagnosticRecord = record;
    }
}

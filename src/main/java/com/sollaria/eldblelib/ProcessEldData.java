package com.sollaria.eldblelib;

/**
 * Turns one complete line from the ELD into a record, keeps it in EldLatestRecords and tells
 * EldManager which kind it was.
 */
public class ProcessEldData {

    /**
     * A cached record is "Record:<kind>,<vin>,..." with kind 1 for engine-on; six fields or more
     * carry odometer and engine hours (format 2), fewer only time and sequence (format 1).
     */
    public static EldBroadcastTypes IdentifyBroadcastType(String line) {
        EldBroadcastTypes type = EldBroadcast.typeOf(line);
        EldLatestRecords records = EldLatestRecords.getInstance();
        switch (type) {
            case ELD_DATA_RECORD:
                records.setLastDataRecord(new EldDataRecord(line));
                break;
            case ELD_CACHED_RECORD: {
                String[] fields = line.replace("Record:", "").trim().split(",", -1);
                if ("1".equals(fields[0].trim())) {
                    records.setLastCachedDataRec(new EldCachedEngineonRecord(line, fields.length >= 6 ? 2 : 1));
                } else {
                    records.setLastCachedDataRec(new EldCachedDataRecord(line));
                }
                break;
            }
            case ELD_TRANSMISSION_RECORD:
                records.setLatestTransmissionRec(new EldBroadcast(line));
                break;
            case ELD_ENGINE_RECORD:
                records.setLatestEngineRec(new EldBroadcast(line));
                break;
            case ELD_BUFFER_RECORD:
                records.setLastBufferRecord(new EldBufferRecord(line));
                break;
            case ELD_EMISSIONS_RECORD:
                records.setLatestEmissionsRec(new EldBroadcast(line));
                break;
            case ELD_FUEL_RECORD:
                records.setLatestFuelDataRec(new EldFuelRecord(line));
                break;
            case ELD_ASSIST_RECORD:
                records.setLatestAssistRecord(new EldBroadcast(line));
                break;
            case ELD_DRIVER_BEHAVIOR_RECORD:
                records.setLatestDriverBehaviorRec(new EldBroadcast(line));
                break;
            case ELD_DIAGNOSTIC_RECORD:
                records.setLatestRawDiagnosticRecord(new EldBroadcast(line));
                break;
            default:
                break;
        }
        return type;
    }
}

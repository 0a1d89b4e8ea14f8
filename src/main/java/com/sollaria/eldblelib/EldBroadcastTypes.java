package com.sollaria.eldblelib;

/**
 * Kinds of line the ELD broadcasts. ELD_DIAGNOSTIC_RECORD is the line as received; it is passed
 * to subscribers as ELD_RAW_DIAGNOSTIC_RECORD.
 */
public enum EldBroadcastTypes {
    ELD_DATA_RECORD,
    ELD_CACHED_RECORD,
    ELD_TRANSMISSION_RECORD,
    ELD_ENGINE_RECORD,
    ELD_BUFFER_RECORD,
    ELD_EMISSIONS_RECORD,
    ELD_FUEL_RECORD,
    ELD_ASSIST_RECORD,
    ELD_DRIVER_BEHAVIOR_RECORD,
    ELD_DIAGNOSTIC_RECORD,
    ELD_RAW_DIAGNOSTIC_RECORD,
    ELD_UNKNOWN
}

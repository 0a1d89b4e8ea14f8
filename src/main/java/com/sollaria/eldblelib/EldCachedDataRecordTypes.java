package com.sollaria.eldblelib;

/**
 * Kinds of cached ("Record:") record; the first field of the record names the kind, 1 being an
 * engine-on record.
 */
public enum EldCachedDataRecordTypes {
    ELD_CACHED_ENGINEON_RECORD
}

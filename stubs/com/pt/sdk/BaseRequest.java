/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request, either sent to the tracker or received from it (events). Values are kept by key.
 */
public class BaseRequest {

    public enum Type {
        EVENT("EVENT"), STORED_EVENT("STORED_EVENT"), SPN_EVENT("SPN_EVENT");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    public enum Key {
        LIVE_EVENT, ENG_HOURS, ODO, RPM, VELO, SEQ, DATE, OBD2, SEN, VAR
    }

    public String mType;
    protected final Map<String, String> mValues = new LinkedHashMap<>();

    protected BaseRequest(String type) {
        mType = type;
    }

    /**
     * Returns "" for a key the request does not carry.
     */
    public String getValue(Key key) {
        String value = mValues.get(key.name());
        return value == null ? "" : value;
    }

    void putAll(Map<String, String> values) {
        mValues.putAll(values);
    }

    Map<String, String> values() {
        return mValues;
    }
}

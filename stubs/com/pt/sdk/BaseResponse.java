/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A response, either received from the tracker or sent to it (acknowledgements). STATUS holds
 * the result code, 0 meaning success.
 */
public class BaseResponse {

    public enum Key {
        STATUS, VIN, SN, PRODUCT, MVI, SEQ, DATE, SEN, MIL, BUS, CODES, VAR, VALUE
    }

    protected final String mName;
    protected final Map<String, String> mValues = new LinkedHashMap<>();

    protected BaseResponse(String name) {
        mName = name;
    }

    protected BaseResponse(String name, int status) {
        this(name);
        mValues.put(Key.STATUS.name(), String.valueOf(status));
    }

    public Integer getStatus() {
        try {
            return Integer.valueOf(mValues.get(Key.STATUS.name()));
        } catch (Exception e) {
            return null;
        }
    }

    public boolean containsKey(Key key) {
        return mValues.containsKey(key.name());
    }

    public String getValue(Key key) {
        return mValues.get(key.name());
    }

    void putAll(Map<String, String> values) {
        mValues.putAll(values);
    }

    Map<String, String> values() {
        return mValues;
    }
}

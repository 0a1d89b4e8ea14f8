/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

import java.util.Map;

/**
 * Result of configuring an SPN event.
 */
public class ConfigureSPNEventResponse extends BaseResponse {
    public ConfigureSPNEventResponse(Map<String, String> values) {
        super("ConfigureSPNEvent");
        mValues.putAll(values);
    }
}

/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk.response;

import com.pt.sdk.BaseResponse;

import java.util.Map;

/**
 * Value of one tracker setting.
 */
public class GetSystemVarResponse extends BaseResponse {
    public GetSystemVarResponse(Map<String, String> values) {
        super("GetSystemVar");
        mValues.putAll(values);
    }
}

/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.SystemVar;

/**
 * Asks the tracker for the value of one setting.
 */
public class GetSystemVar extends BaseRequest {
    public GetSystemVar(SystemVar var) {
        super("GetSystemVar");
        mValues.put(Key.VAR.name(), var.name());
    }
}

/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

/**
 * Asks the tracker for the trouble codes of the vehicle bus.
 */
public class GetDiagTroubleCodes extends BaseRequest {
    public GetDiagTroubleCodes() {
        super("GetDiagTroubleCodes");
    }
}

/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk;

import com.pt.sdk.request.inbound.SPNEventRequest;
import com.pt.sdk.request.inbound.StoredTelemetryEventRequest;
import com.pt.sdk.request.inbound.TelemetryEventRequest;
import com.pt.sdk.response.ClearDiagTroubleCodesResponse;
import com.pt.sdk.response.ClearStoredEventsResponse;
import com.pt.sdk.response.ConfigureSPNEventResponse;
import com.pt.sdk.response.GetDiagTroubleCodesResponse;
import com.pt.sdk.response.GetStoredEventsCountResponse;
import com.pt.sdk.response.GetSystemVarResponse;
import com.pt.sdk.response.GetTrackerInfoResponse;
import com.pt.sdk.response.GetVehicleInfoResponse;
import com.pt.sdk.response.RetrieveStoredEventsResponse;
import com.pt.sdk.response.SetSystemVarResponse;
import com.pt.ws.TrackerInfo;

/**
 * Receives what the tracker sends: its requests (events), the responses to the app's requests
 * and the progress of a firmware file transfer. The first argument is the request id.
 */
public interface TrackerManagerCallbacks {

    void onFileUpdateCompleted(String file);

    void onFileUpdateFailed(String file, TSError error);

    void onFileUpdateProgress(String file, int percent);

    void onFileUpdateStarted(String file, String version);

    void onFwUpdated(String file, TrackerInfo trackerInfo);

    void onFwUptodate(String version);

    void onRequest(String requestId, StoredTelemetryEventRequest request);

    void onRequest(String requestId, TelemetryEventRequest request);

    void onRequest(String requestId, SPNEventRequest request);

    void onResponse(String requestId, ClearDiagTroubleCodesResponse response);

    void onResponse(String requestId, ClearStoredEventsResponse response);

    void onResponse(String requestId, ConfigureSPNEventResponse response);

    void onResponse(String requestId, GetStoredEventsCountResponse response);

    void onResponse(String requestId, GetSystemVarResponse response);

    void onResponse(String requestId, RetrieveStoredEventsResponse response);

    void onResponse(String requestId, SetSystemVarResponse response);

    void onResponse(String requestId, GetDiagTroubleCodesResponse response);

    void onResponse(String requestId, GetTrackerInfoResponse response);

    void onResponse(String requestId, GetVehicleInfoResponse response);
}

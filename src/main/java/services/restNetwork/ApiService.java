/*
 * Builds, without sending, the HTTP requests for the shipment and portal-notification endpoints.
 * Each method resolves a path against the server URL, sets the device token header and pairs the
 * OkHttp request with the type Gson reads the answer into. ApiController.sendRequest then sends
 * the resulting ApiRequest. POST bodies are written as JSON by this class's own Gson.
 */
package services.restNetwork;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import modelClasses.Shipment;
import modelClasses.ShipmentStatusRequest;
import modelClasses.ShipmentStatusResponse;
import modelClasses.ShipmentTrackingResponse;
import modelClasses.requests.NotificationRequest;
import modelClasses.responses.NotificationResponse;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import webServices.URLConnections;

/**
 * The REST calls of the carrier's API (shipments and portal notifications). Each method only
 * builds the call; ApiController.sendRequest sends it. The device token goes in the X-Device-Token
 * header.
 */
public class ApiService {

    private static final String DEVICE_TOKEN_HEADER = "X-Device-Token";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Gson gson = new Gson();

    /**
     * addPathSegments splits on '/', so "Shipment/GetShipmentTracking" adds two segments after any
     * path the server URL already has.
     */
    private static HttpUrl.Builder url(String path) {
        HttpUrl base = HttpUrl.parse(URLConnections.GetServerURL());
        return base.newBuilder().addPathSegments(path);
    }

    public ApiController.ApiRequest<ShipmentTrackingResponse> getShipmentTracking(String deviceToken, int hosClientId) {
        Request request = new Request.Builder()
                .url(url("Shipment/GetShipmentTracking").addQueryParameter("hosClientId", String.valueOf(hosClientId)).build())
                .header(DEVICE_TOKEN_HEADER, deviceToken)
                .get()
                .build();
        return new ApiController.ApiRequest<>(request, ShipmentTrackingResponse.class);
    }

    public ApiController.ApiRequest<List<Shipment>> getShipmentsByDriver(String deviceToken, String hosDriverId) {
        // addPathSegment keeps hosDriverId as a single encoded segment, so for id 42 the path ends
        // in Shipment/GetShipmentsByDriver/42.
        Request request = new Request.Builder()
                .url(url("Shipment/GetShipmentsByDriver").addPathSegment(hosDriverId).build())
                .header(DEVICE_TOKEN_HEADER, deviceToken)
                .get()
                .build();
        // The anonymous TypeToken subclass keeps the generic List<Shipment> type, which a class
        // literal cannot carry, so Gson reads the JSON array into Shipment objects.
        return new ApiController.ApiRequest<>(request, new TypeToken<List<Shipment>>() {
        }.getType());
    }

    public ApiController.ApiRequest<ShipmentStatusResponse> updateShipmentStatus(String deviceToken, ShipmentStatusRequest shipmentStatusRequest) {
        // The status request goes as a JSON body with a UTF-8 charset, and the answer is read into
        // ShipmentStatusResponse.
        Request request = new Request.Builder()
                .url(url("Shipment/UpdateShipmentStatus").build())
                .header(DEVICE_TOKEN_HEADER, deviceToken)
                .post(RequestBody.create(JSON, gson.toJson(shipmentStatusRequest)))
                .build();
        return new ApiController.ApiRequest<>(request, ShipmentStatusResponse.class);
    }

    public ApiController.ApiRequest<NotificationResponse> postNotificationToPortal(String deviceToken, String contentType, NotificationRequest notificationRequest) {
        // Both the Content-Type header and the body's media type come from the caller's
        // contentType, so the two match.
        Request request = new Request.Builder()
                .url(url("Notification/PostNotificationToPortal").build())
                .header(DEVICE_TOKEN_HEADER, deviceToken)
                .header("Content-Type", contentType)
                .post(RequestBody.create(MediaType.parse(contentType), gson.toJson(notificationRequest)))
                .build();
        return new ApiController.ApiRequest<>(request, NotificationResponse.class);
    }
}

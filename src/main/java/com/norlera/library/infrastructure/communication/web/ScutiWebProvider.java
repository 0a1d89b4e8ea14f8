/*
 * Talks to the firmware server over HTTP with JSON: baseUrl resolves the server for the
 * environment given at construction, and each call adds its path to it. checkForUpdate turns every
 * failure into null, while sendUpdateResult and downloadUpdateFile let IOExceptions, including the
 * one for a missing server, reach the caller. One OkHttpClient, built with the instance, serves
 * all calls.
 */
package com.norlera.library.infrastructure.communication.web;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norlera.library.infrastructure.models.DeviceInfo;
import com.norlera.library.infrastructure.models.UpdateCheckRequest;
import com.norlera.library.infrastructure.models.UpdateCheckResponse;
import com.norlera.library.infrastructure.models.exceptions.NoEsnException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * JSON client of the firmware (OTA) server. The server of each environment is the JVM system
 * property "norlera.ota.url.<environment>"; without one no request is made and the calls fail as
 * for an unreachable server.
 */
public class ScutiWebProvider implements IWebProvider {
    private static final String TAG = "ScutiWebProvider";
    /**
     * Media type of every POST body; OkHttp encodes the JSON string with the UTF-8 charset named
     * here.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Suffix of the system property key: environment 2 reads "norlera.ota.url.2".
     */
    private final int environment;
    /**
     * Shared by all calls; a connect over 15 s or a read stall over 30 s ends the call with an
     * IOException.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public ScutiWebProvider(int environment) {
        this.environment = environment;
    }

    private String baseUrl() throws IOException {
        // Read on every call, so a property set after construction still takes effect.
        String url = System.getProperty("norlera.ota.url." + environment);
        if (url == null || url.isEmpty()) {
            throw new IOException("No firmware server for environment " + environment);
        }
        // Adds a trailing slash so paths join as segments: a value of "x" gives "x/update/check",
        // not "xupdate/check".
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * POSTs the request to "update/check"; returns null when the server cannot be asked.
     */
    public UpdateCheckResponse checkForUpdate(UpdateCheckRequest request) {
        // baseUrl and the Gson serialisation run inside the try, so a missing server also ends in
        // the catch and returns null.
        try {
            Request httpRequest = new Request.Builder()
                    .url(baseUrl() + "update/check")
                    .post(RequestBody.create(JSON, new Gson().toJson(request)))
                    .build();
            // try-with-resources closes the response on every path, after body.string() has read
            // it.
            try (Response response = client.newCall(httpRequest).execute()) {
                ResponseBody body = response.body();
                // A non-2xx status is handled the same as no answer at all.
                if (!response.isSuccessful() || body == null) {
                    return null;
                }
                return new Gson().fromJson(body.string(), UpdateCheckResponse.class);
            }
        } catch (Exception e) {
            Log.e(TAG, "Update check failed", e);
            return null;
        }
    }

    /**
     * POSTs the result to "update/result". The response is returned unread and closed.
     */
    @Override
    public Response sendUpdateResult(int result, DeviceInfo deviceInfo, String message) throws IOException {
        // Checked before anything is built, so no request leaves without an ESN; a null deviceInfo
        // also gets NoEsnException.
        if (deviceInfo == null || deviceInfo.getEsn() == null || deviceInfo.getEsn().isEmpty()) {
            throw new NoEsnException();
        }
        JsonObject body = new JsonObject();
        body.addProperty("esn", deviceInfo.getEsn());
        body.addProperty("imei", deviceInfo.getImei());
        body.addProperty("vin", deviceInfo.getVin());
        body.addProperty("firmwareVersion", deviceInfo.getCurrentFirmwareVersion());
        body.addProperty("result", result);
        body.addProperty("message", message);
        Request httpRequest = new Request.Builder()
                .url(baseUrl() + "update/result")
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        // Network failures and timeouts propagate as IOException; the caller can still read the
        // status code and headers after close.
        Response response = client.newCall(httpRequest).execute();
        response.close();
        return response;
    }

    @Override
    public byte[] downloadUpdateFile(String url) throws IOException {
        // Takes the full URL given, not baseUrl, so it needs no configured server; a malformed URL
        // makes url() throw IllegalArgumentException, not IOException.
        Request httpRequest = new Request.Builder().url(url).get().build();
        try (Response response = client.newCall(httpRequest).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status returns null instead of throwing, so callers must check for null as
            // well as catch IOException.
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            // Reads the whole file into memory.
            return body.bytes();
        }
    }
}

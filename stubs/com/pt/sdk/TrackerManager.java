/*
 * Stand-in for the PT tracker SDK (com.pt.sdk), which no public registry serves. Written from the
 * calls the app makes; only the called members exist.
 */
package com.pt.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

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

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.data.Data;

/**
 * BLE link to one tracker, built on the Nordic BleManager (connect, retry, disconnect and the
 * ConnectionObserver come from it). The tracker exposes SERVICE_UUID with RX (the app writes)
 * and TX (the tracker notifies); both carry newline-terminated Message lines. Requests from the
 * tracker become onRequest callbacks, answers to the app's requests onResponse callbacks.
 *
 * A firmware image for the connected product lies in files/pt-firmware/<product>_<version>.bin;
 * update() sends the newest one newer than the tracker's firmware as FW_START, FW_DATA (hex
 * chunks) and FW_END requests and reports its progress.
 */
public class TrackerManager extends BleManager {

    public static final java.util.UUID SERVICE_UUID = java.util.UUID.fromString("3d0f0001-6a3b-4c1f-9a2e-7f7d2b5c1e01");
    public static final java.util.UUID RX_UUID = java.util.UUID.fromString("3d0f0002-6a3b-4c1f-9a2e-7f7d2b5c1e01");
    public static final java.util.UUID TX_UUID = java.util.UUID.fromString("3d0f0003-6a3b-4c1f-9a2e-7f7d2b5c1e01");

    private static final String FIRMWARE_DIR = "pt-firmware";
    private static final int CHUNK_SIZE = 64;

    private final AtomicInteger nextId = new AtomicInteger(1);
    private final StringBuilder received = new StringBuilder();
    private TrackerManagerCallbacks callbacks;
    private BluetoothGattCharacteristic rx;
    private BluetoothGattCharacteristic tx;
    private TrackerInfo trackerInfo;
    private String updateFile;

    public TrackerManager(Context context) {
        super(context);
    }

    public void setTrackerManagerCallbacks(TrackerManagerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (service != null) {
            rx = service.getCharacteristic(RX_UUID);
            tx = service.getCharacteristic(TX_UUID);
        }
        return rx != null && tx != null;
    }

    @Override
    protected void initialize() {
        synchronized (received) {
            received.setLength(0);
        }
        setNotificationCallback(tx).with((device, data) -> onData(data));
        enableNotifications(tx).enqueue();
    }

    @Override
    protected void onServicesInvalidated() {
        rx = null;
        tx = null;
    }

    /**
     * Sends a request; its answer arrives in the matching onResponse with this id, or a generated
     * one when none is given. The timeout is not enforced by the tracker link.
     */
    public void sendRequest(BaseRequest request, String requestId, Integer timeoutMs) {
        String id = requestId != null ? requestId : String.valueOf(nextId.getAndIncrement());
        send(new Message(true, request.mType, id, new LinkedHashMap<>(request.values())));
    }

    /**
     * Answers a request of the tracker.
     */
    public void sendResponse(BaseResponse response, String requestId, Integer timeoutMs) {
        send(new Message(false, response.mName, requestId, new LinkedHashMap<>(response.values())));
    }

    private void send(Message message) {
        if (rx == null || !isConnected()) {
            return;
        }
        writeCharacteristic(rx, message.toBytes(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT).split().enqueue();
    }

    private void onData(Data data) {
        byte[] bytes = data.getValue();
        if (bytes == null) {
            return;
        }
        java.util.List<String> lines = new java.util.ArrayList<>();
        synchronized (received) {
            received.append(new String(bytes, StandardCharsets.UTF_8));
            int end;
            while ((end = received.indexOf("\n")) >= 0) {
                lines.add(received.substring(0, end));
                received.delete(0, end + 1);
            }
        }
        for (String line : lines) {
            Message message = Message.parse(line);
            if (message != null) {
                dispatch(message);
            }
        }
    }

    private void dispatch(Message m) {
        TrackerManagerCallbacks cb = callbacks;
        if (m.request) {
            if (cb == null) {
                return;
            }
            if (BaseRequest.Type.EVENT.value().equals(m.name)) {
                cb.onRequest(m.id, new TelemetryEventRequest(m.values));
            } else if (BaseRequest.Type.STORED_EVENT.value().equals(m.name)) {
                cb.onRequest(m.id, new StoredTelemetryEventRequest(m.values));
            } else if (BaseRequest.Type.SPN_EVENT.value().equals(m.name)) {
                cb.onRequest(m.id, new SPNEventRequest(m.values));
            }
            return;
        }
        switch (m.name) {
            case "GetTrackerInfo": {
                GetTrackerInfoResponse response = new GetTrackerInfoResponse(m.values);
                Integer status = response.getStatus();
                if (status != null && status == 0) {
                    trackerInfo = response.mTi;
                }
                if (cb != null) cb.onResponse(m.id, response);
                break;
            }
            case "GetVehicleInfo":
                if (cb != null) cb.onResponse(m.id, new GetVehicleInfoResponse(m.values));
                break;
            case "GetDiagTroubleCodes":
                if (cb != null) cb.onResponse(m.id, new GetDiagTroubleCodesResponse(m.values));
                break;
            case "GetSystemVar":
                if (cb != null) cb.onResponse(m.id, new GetSystemVarResponse(m.values));
                break;
            case "SetSystemVar":
                if (cb != null) cb.onResponse(m.id, new SetSystemVarResponse(m.values));
                break;
            case "ClearDiagTroubleCodes":
                if (cb != null) cb.onResponse(m.id, new ClearDiagTroubleCodesResponse(m.values));
                break;
            case "ClearStoredEvents":
                if (cb != null) cb.onResponse(m.id, new ClearStoredEventsResponse(m.values));
                break;
            case "ConfigureSPNEvent":
                if (cb != null) cb.onResponse(m.id, new ConfigureSPNEventResponse(m.values));
                break;
            case "GetStoredEventsCount":
                if (cb != null) cb.onResponse(m.id, new GetStoredEventsCountResponse(m.values));
                break;
            case "RetrieveStoredEvents":
                if (cb != null) cb.onResponse(m.id, new RetrieveStoredEventsResponse(m.values));
                break;
            case "FW_END":
                onFirmwareEnd(m);
                break;
            default:
                break;
        }
    }

    /**
     * The newest image for the connected product that is newer than its firmware, or null.
     */
    private File findUpdate(Context context) {
        TrackerInfo info = trackerInfo;
        if (info == null || info.product.isEmpty()) {
            return null;
        }
        File[] files = new File(context.getFilesDir(), FIRMWARE_DIR).listFiles();
        if (files == null) {
            return null;
        }
        File best = null;
        String bestVersion = info.mvi.text;
        String prefix = info.product + "_";
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(prefix) && name.endsWith(".bin")) {
                String version = name.substring(prefix.length(), name.length() - 4);
                if (compareVersions(version, bestVersion) > 0) {
                    best = file;
                    bestVersion = version;
                }
            }
        }
        return best;
    }

    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parseIntOrZero(pa[i]) : 0;
            int vb = i < pb.length ? parseIntOrZero(pb[i]) : 0;
            if (va != vb) {
                return Integer.compare(va, vb);
            }
        }
        return 0;
    }

    private static int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isUpdateAvailable(Context context) {
        return isConnected() && findUpdate(context) != null;
    }

    public void update(Context context) throws Exception {
        TrackerManagerCallbacks cb = callbacks;
        File file = findUpdate(context);
        if (file == null) {
            if (cb != null && trackerInfo != null) cb.onFwUptodate(trackerInfo.mvi.text);
            return;
        }
        byte[] image;
        try (InputStream in = new FileInputStream(file)) {
            image = new byte[(int) file.length()];
            int off = 0;
            int read;
            while (off < image.length && (read = in.read(image, off, image.length - off)) > 0) {
                off += read;
            }
        }
        String name = file.getName();
        String version = name.substring(trackerInfo.product.length() + 1, name.length() - 4);
        updateFile = name;
        if (cb != null) cb.onFileUpdateStarted(name, version);
        Map<String, String> start = new LinkedHashMap<>();
        start.put("FILE", name);
        start.put("SIZE", String.valueOf(image.length));
        start.put("VERSION", version);
        send(new Message(true, "FW_START", String.valueOf(nextId.getAndIncrement()), start));
        int lastPercent = -1;
        for (int offset = 0; offset < image.length; offset += CHUNK_SIZE) {
            int length = Math.min(CHUNK_SIZE, image.length - offset);
            StringBuilder hex = new StringBuilder();
            for (int i = offset; i < offset + length; i++) {
                hex.append(String.format("%02X", image[i]));
            }
            Map<String, String> chunk = new LinkedHashMap<>();
            chunk.put("OFFSET", String.valueOf(offset));
            chunk.put("DATA", hex.toString());
            send(new Message(true, "FW_DATA", String.valueOf(nextId.getAndIncrement()), chunk));
            int percent = (int) ((offset + length) * 100L / image.length);
            if (percent != lastPercent && cb != null) {
                cb.onFileUpdateProgress(name, percent);
                lastPercent = percent;
            }
        }
        Map<String, String> end = new LinkedHashMap<>();
        end.put("FILE", name);
        send(new Message(true, "FW_END", String.valueOf(nextId.getAndIncrement()), end));
    }

    /**
     * The tracker answers FW_END once it has checked and applied the image.
     */
    private void onFirmwareEnd(Message m) {
        TrackerManagerCallbacks cb = callbacks;
        String file = updateFile;
        updateFile = null;
        if (cb == null || file == null) {
            return;
        }
        if ("0".equals(m.values.get(BaseResponse.Key.STATUS.name()))) {
            cb.onFileUpdateCompleted(file);
            String version = m.values.get("VERSION");
            if (trackerInfo != null && version != null) {
                trackerInfo = new TrackerInfo(trackerInfo.SN, trackerInfo.product, version);
            }
            cb.onFwUpdated(file, trackerInfo);
        } else {
            String cause = m.values.get("CAUSE");
            cb.onFileUpdateFailed(file, new TSError(cause != null ? cause : "Update rejected by tracker"));
        }
    }
}

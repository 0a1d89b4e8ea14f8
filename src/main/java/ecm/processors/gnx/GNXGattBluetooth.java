/*
 * Connects to a Bluetooth LE device over GATT and turns its notifications into odometer, RPM,
 * engine hours, speed, VIN and trouble-code updates for the app's data managers. One shared
 * instance holds the GATT handle, the connection state and a text buffer for trouble-code replies.
 * connect opens the link. The callback then discovers services and subscribes to the engine-data,
 * VIN and trouble-code characteristics in that order, one descriptor write at a time, with each
 * successful write starting the next step. getDTCCodes writes a command whose reply arrives in
 * pieces on the trouble-code characteristic; the pieces are joined in the buffer and parsed once
 * the terminator arrives.
 */
package ecm.processors.gnx;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCItem;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class GNXGattBluetooth {
    private static final String TAG = "GNXGattBluetooth";
    /**
     * Created by the first getInstance call and reused afterwards, so connect always registers
     * this one object's callback and all replies land in this object's fields.
     */
    private static GNXGattBluetooth instance = null;

    /**
     * Set by connect and cleared by disconnect or the disconnected callback; getDTCCodes and
     * isConnected treat null as having no link.
     */
    private BluetoothGatt mBluetoothGatt;
    private final UUID SERVICE_UUID = UUID.fromString("569A1104-B87F-490C-92CB-11BA5EA5167C");
    private final UUID ECM_UUID = UUID.fromString("569A4001-B87F-490C-92CB-11BA5EA5167C");
    private final UUID VIN_UUID = UUID.fromString("569A4003-B87F-490C-92CB-11BA5EA5167C");
    /**
     * Standard Client Characteristic Configuration descriptor (0x2902); writing it tells the
     * device to start sending notifications or indications for its characteristic.
     */
    private final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Updated from onConnectionStateChange and disconnect; isConnected counts both CONNECTED and
     * CONNECTING as connected.
     */
    private int connectionState =  BluetoothProfile.STATE_DISCONNECTED;
    private UUID DTC_SERVICE_UUID = UUID.fromString("569A1103-B87F-490C-92CB-11BA5EA5167C");
    private UUID DTC_UUID = UUID.fromString("569A3001-B87F-490C-92CB-11BA5EA5167C");
    private UUID DTC_RX_UUID = UUID.fromString("569A3000-B87F-490C-92CB-11BA5EA5167C");
    /**
     * Collects trouble-code text across notifications until it ends with dtcEndLine; getInstance
     * and connect reset it to empty, so nothing from an earlier link carries over.
     */
    private String dtcBuffer;
    private String dtcEndLine = "OK\r\n";

    // Odometer derived by the device, in miles
    private double derivedOdometer = 0;

    /**
     * Returns the shared instance and builds it with an empty trouble-code buffer on the first
     * call. If construction throws, the error is logged and the method returns whatever instance
     * holds, which is null on the first call.
     */
    public static GNXGattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new GNXGattBluetooth();
                instance.dtcBuffer = "";
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, ".getInstance().", e);
        }
        return instance;
    }


    // Various callback methods defined by the BLE API.
    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {

                // Index of the subscription step: 0 is engine data, 1 is VIN and 2 is trouble
                // codes. Any higher value matches no case, which ends the chain.
                private int mState = 0;

                private void reset() {
                    mState = 0;
                }

                private void advance() {
                    mState++;
                }

                // Handles one subscription per call. It enables local delivery, then writes the
                // descriptor; onDescriptorWrite advances mState and calls back in, so only one
                // descriptor write is pending at a time. A missing characteristic skips straight
                // to the next step by recursion. A missing service or descriptor writes nothing
                // and does not advance, so the chain stops there because no write completion will
                // arrive.
                private void EnableDescriptorNotification(BluetoothGatt gatt) {

                    try {
                        switch (mState) {
                            case 0:
                                BluetoothGattService service = gatt.getService(SERVICE_UUID);
                                if (service != null) {
                                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(ECM_UUID);
                                    if (characteristic != null) {
                                        // Local enabling only routes incoming values to
                                        // onCharacteristicChanged; the device does not send
                                        // anything until the descriptor write below succeeds.
                                        gatt.setCharacteristicNotification(characteristic, true);
                                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                                        if (descriptor != null) {
                                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                            gatt.writeDescriptor(descriptor);
                                        }
                                    } else {
                                        advance();
                                        EnableDescriptorNotification(gatt);
                                    }
                                }
                                break;
                            case 1:
                                service = gatt.getService(SERVICE_UUID);
                                if (service != null) {
                                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(VIN_UUID);
                                    if (characteristic == null) {
                                        advance();
                                        EnableDescriptorNotification(gatt);
                                    } else {
                                        gatt.setCharacteristicNotification(characteristic, true);
                                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                                        if (descriptor != null) {
                                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                            gatt.writeDescriptor(descriptor);
                                        }
                                    }
                                }
                                break;
                            case 2:
                                service = gatt.getService(DTC_SERVICE_UUID);
                                if (service != null) {
                                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(DTC_UUID);
                                    if (characteristic == null) {
                                        advance();
                                        EnableDescriptorNotification(gatt);
                                    } else {
                                        gatt.setCharacteristicNotification(characteristic, true);
                                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                                        if (descriptor != null) {
                                            // Trouble codes use indications, which the receiver
                                            // acknowledges, while the other two steps use
                                            // notifications; both reach onCharacteristicChanged.
                                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                            gatt.writeDescriptor(descriptor);
                                        }
                                    }
                                }
                                break;
                        }
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".EnableCharacteristic(): ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, ".EnableCharacteristic().", e);
                    }
                }

                // Records the link state from the stack's callbacks. Only a successful connection
                // starts service discovery, and a disconnection releases the handle.
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                    int newState) {
                    switch (newState) {
                        case BluetoothProfile.STATE_CONNECTED:
                            try {
                                if (status == BluetoothGatt.GATT_SUCCESS) {
                                    connectionState = BluetoothProfile.STATE_CONNECTED;
                                    // The discovery result comes back in onServicesDiscovered,
                                    // which starts the subscription chain.
                                    mBluetoothGatt.discoverServices();
                                }
                            } catch (Exception e) {
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onConnectionStateChange(): ", e.getMessage());
                                ApolloLogger.getInstance().e(TAG, ".onConnectionStateChange().", e);
                            }
                            break;
                        case BluetoothProfile.STATE_CONNECTING:
                            try {
                                if (status == BluetoothGatt.GATT_SUCCESS) {
                                    connectionState = BluetoothProfile.STATE_CONNECTING;
                                }
                            } catch (Exception e) {
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onConnectionStateChange(): ", e.getMessage());
                                ApolloLogger.getInstance().e(TAG, ".onConnectionStateChange().", e);
                            }
                            break;
                        case BluetoothProfile.STATE_DISCONNECTING:
                            try {
                                connectionState = BluetoothProfile.STATE_DISCONNECTING;
                            } catch (Exception e) {
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onConnectionStateChange(): ", e.getMessage());
                                ApolloLogger.getInstance().e(TAG, ".onConnectionStateChange().", e);
                            }
                            break;
                        // Closing and nulling the handle means the next connect builds a new one,
                        // and isConnected reports false from here on.
                        case BluetoothProfile.STATE_DISCONNECTED:
                            try {
                                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                                if (mBluetoothGatt != null) {
                                    mBluetoothGatt.close();
                                }

                                mBluetoothGatt = null;
                            } catch (Exception e) {
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onConnectionStateChange(): ", e.getMessage());
                                ApolloLogger.getInstance().e(TAG, ".onConnectionStateChange().", e);
                            }
                            break;
                    }
                }

                // Starts the subscription chain only when the main service is present. reset is
                // needed because mState lives in the callback object and keeps its value from any
                // earlier connection.
                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    try {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            BluetoothGattService service = gatt.getService(SERVICE_UUID);
                            if (service != null) {
                                reset();
                                EnableDescriptorNotification(gatt);
                            }
                        } else {
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onServicesDiscovered(). Status: ", String.valueOf(status));
                            ApolloLogger.getInstance().e(TAG, ".onServicesDiscovered(). Status: " + String.valueOf(status));
                        }
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".onServicesDiscovered(): ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, ".onServicesDiscovered().", e);
                    }
                }

                // Routes each incoming value by characteristic UUID; a null or empty value is
                // ignored.
                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    try {
                        byte[] data = characteristic.getValue();

                        if (data != null && data.length > 0) {
                            if (characteristic.getUuid().equals(ECM_UUID)) {
                                processECMCharacteristic(data);
                            } else if (characteristic.getUuid().equals(VIN_UUID)) {
                                processVINCharacteristic(data);
                            } else if (characteristic.getUuid().equals(DTC_UUID)) {

                                // Zero bytes are dropped before decoding, so padded chunks join
                                // cleanly. For example, the bytes 'O', 'K', 0, 0 become "OK".
                                byte[] buffer = new byte[data.length];
                                int size = 0;
                                for (byte b : data) {
                                    if (b != 0) {
                                        buffer[size++] = b;
                                    }
                                }

                                String data2Process = new String(buffer, 0, size);

                                ApolloLogger.getInstance().i("GNX.DTC", data2Process);
                                dtcBuffer += data2Process;
                                // A reply is complete only when the buffer ends with "OK\r\n". For
                                // example, the chunks "J1939DTC\r\n" and "4 1 ...\r\nOK\r\n" are
                                // held until the second one arrives. Everything before the last
                                // terminator is parsed. Because of the endsWith check, the
                                // remainder kept in the buffer is always empty.
                                if (dtcBuffer.endsWith(dtcEndLine)) {
                                    int dtcEndIndex = dtcBuffer.lastIndexOf(dtcEndLine);
                                    String dtcCodes = dtcBuffer.substring(0, dtcEndIndex);
                                    dtcBuffer = dtcBuffer.substring(dtcEndIndex + dtcEndLine.length());
                                    processDTCCharacteristic(dtcCodes);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite().", e);
                    }
                }

                // Each successful descriptor write moves the chain to the next step. A failed
                // write is logged and leaves mState unchanged, so no further subscriptions are
                // made on this connection.
                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                              int status) {

                    try {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            advance();
                            EnableDescriptorNotification(gatt);
                        } else {
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(). Status: ", String.valueOf(status));
                            ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite(). Status: " + String.valueOf(status));
                        }
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite().", e);
                    }
                }
            };

    /**
     * Parses a complete trouble-code reply. A header line (J1939DTC, J1708DTC or ODBDTC) sets the
     * bus type and starts collecting. Each following line holds space-separated decimal byte
     * values. The bus type of the last header seen applies to every collected line. Codes are
     * built only for J1939 and J1708, so an ODBDTC reply reports an empty list. A token that is
     * not a number throws, and the whole reply is dropped without an update.
     */
    private void processDTCCharacteristic(String dtcCodes) {
        try {
            ApolloLogger.getInstance().i(TAG, "processDTCCharacteristic: " + dtcCodes);
            int busType = Core.ECMBusType.UNKNOWN.ordinal();
            boolean isAmberOrMIL = false;

            List<String> uniqueSPNs = new ArrayList<>();
            List<DTCItem> dtcItems = new ArrayList<>();

            boolean reading = false;

            // Collect the DTC lines that follow a bus header line
            ArrayList<String> dtcValues = new ArrayList<>();
            // Blank entries from consecutive CRLFs are skipped by the length check below.
            String[] dtcLines = dtcCodes.split("\r\n");

            for (String dtcLine : dtcLines) {
                if (dtcLine.length() > 0) {
                    if ("J1939DTC".equals(dtcLine) || "J1708DTC".equals(dtcLine) || "ODBDTC".equals(dtcLine)) {
                        reading = true;
                        if ("J1939DTC".equals(dtcLine)) {
                            busType = Core.ECMBusType.J1939.ordinal();
                        } else if ("J1708DTC".equals(dtcLine)) {
                            busType = Core.ECMBusType.J1708.ordinal();
                        } else {
                            busType = Core.ECMBusType.ODBII.ordinal();
                        }
                    } else if (reading) {
                        dtcValues.add(dtcLine);
                    }
                }
            }

            for (String dtcValue : dtcValues) {
                String[] dtValues = dtcValue.split(" ");
                String dtHex = "";
                for (String dtValue : dtValues) {
                    // Each decimal token goes through Utils.DecToHex, and the results are joined
                    // into one hex string for this line.
                    dtHex += Utils.DecToHex(Integer.valueOf(dtValue));
                }

                if (busType == Core.ECMBusType.J1939.ordinal() || busType == Core.ECMBusType.J1708.ordinal()) {
                    // Characters 0-1 are read as a status byte, and "43" marks the code as amber
                    // lamp or MIL. Characters 2-3 are skipped, and the rest is passed to the SPN,
                    // FMI and count helpers. isAmberOrMIL ends up holding the status of the last
                    // J1939 or J1708 line processed.
                    String canStatusHex = dtHex.substring(0, 2);
                    isAmberOrMIL = "43".equals(canStatusHex);
                    String dtcHex = dtHex.substring(4);
                    String spn = Utils.getSPNFromHexDTC(dtcHex);
                    // Only the first entry for each SPN is kept, and an empty SPN is skipped. Each
                    // kept item is stamped with the current time.
                    if (spn.length() > 0 && !uniqueSPNs.contains(spn)) {
                        uniqueSPNs.add(spn);
                        int fmi = Utils.getFMIFromHexDTC(dtcHex);
                        int count = Utils.getCountFromHexDTC(dtcHex);
                        dtcItems.add(new DTCItem(spn, fmi, count, System.currentTimeMillis()));
                    }

                }
            }

            // A DTC object is sent even when no items were parsed, so the connection manager also
            // receives empty results.
            DTC dtc = new DTC(busType, isAmberOrMIL, dtcItems);
            ConnectionManager.getInstance().updateDTCCodes(dtc);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processDTCCharacteristic(): ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, ".processDTCCharacteristic().", e);
        }
    }

    /**
     * Reads the engine frame as hex text, two characters per byte. Byte 0 is speed, bytes 1-4 the
     * bus odometer, bytes 5-8 the device odometer, bytes 10-11 RPM and bytes 12-15 engine minutes;
     * byte 9 is not read. Each field goes through Utils.flipHEX before base-16 parsing. A frame
     * shorter than 16 bytes makes substring throw, and the whole frame is dropped by the catch.
     */
    private void processECMCharacteristic(byte[] bytes) {
        try {
            String data2Process = Utils.bytesToHex(bytes);
            ApolloLogger.getInstance().i(TAG, "processECMCharacteristic: " + data2Process);
            String dbgMessage = "ECM data: " + "RAW_DATA = " + data2Process;

            if (data2Process.length() > 0) {
                // Integer.parseInt rejects eight hex digits above 7FFFFFFF with an exception,
                // which drops the frame.
                int busOdometerHex = Integer.parseInt(Utils.flipHEX(data2Process.substring(2, 10)), 16);
                // This is integer division, so the fraction is lost before widening to double;
                // 123456 gives 1234.0, not 1234.56.
                double busOdometer = busOdometerHex / 100;

                dbgMessage += " BUS ODO = " + busOdometer;

                int gnxOdometerHex = Integer.parseInt(Utils.flipHEX(data2Process.substring(10, 18)), 16);

                // Kept in the field, so the last device odometer survives between frames; it is
                // converted from kilometres to miles before use.
                derivedOdometer = gnxOdometerHex / 100;
                // Convert to miles
                derivedOdometer = Utils.ConvertKmToMiles(derivedOdometer);

                dbgMessage += " DERIVED ODO = " + derivedOdometer;

                // Bus odometer is in kilometers
                if (busOdometer > 0) {
                    double odometerInMiles = Utils.ConvertKmToMiles(busOdometer);
                    if (odometerInMiles >= ProcessorsUtils.MIN_ODOMETER && odometerInMiles < ProcessorsUtils.MAX_ODOMETER) {
                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometerInMiles));
                    }
                } else if (derivedOdometer > 0) {
                    // Check the derived odometer, already in miles
                    if (derivedOdometer >= ProcessorsUtils.MIN_ODOMETER && derivedOdometer < ProcessorsUtils.MAX_ODOMETER) {
                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(derivedOdometer));
                    }
                }


                // Only a lower bound applies to RPM; any value at or above MIN_RPM is reported.
                int rpm = Integer.parseInt(Utils.flipHEX(data2Process.substring(20, 24)), 16);
                if (rpm >= ProcessorsUtils.MIN_RPM) {
                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                }

                dbgMessage += " RPM = " + rpm;

                int engHoursHex = Integer.parseInt(Utils.flipHEX(data2Process.substring(24, 32)), 16);

                // Integer division truncates to whole hours; 150 minutes gives 2.0, not 2.5.
                double curEngHours = (engHoursHex / 60); // minutes to hours
                if (curEngHours >= ProcessorsUtils.MIN_ENGINE_HOURS && curEngHours < ProcessorsUtils.MAX_ENGINE_HOURS)
                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(curEngHours));

                dbgMessage += " ENG_HOURS = " + curEngHours;

                // Speed is in km/h
                int speedHex = Integer.parseInt(Utils.flipHEX(data2Process.substring(0, 2)), 16);

                // Convert to MPH
                if (speedHex >= 0 && speedHex < 250) {
                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(speedHex)));
                }

                dbgMessage += " SPEED = " + speedHex;
            }

            // The log file gets the message before the timestamp is appended; only the logger line
            // carries the time.
            Utils.CreateECMLogFile(dbgMessage);

            // Log with a timestamp
            dbgMessage += " :: " + System.currentTimeMillis() + " :: " + new Date().toString();
            ApolloLogger.getInstance().d(getClass().getSimpleName(), dbgMessage);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processECMCharacteristic(): ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, ".processECMCharacteristic().", e);
        }
    }

    /**
     * Decodes the bytes with the platform default charset. The text is kept only when it is longer
     * than MAX_VIN_LENGTH. Every '*' becomes a space, the ends are trimmed and the result is
     * passed on as the VIN.
     */
    private void processVINCharacteristic(byte[] bytes) {
        try {
            String data2Process = new String(bytes, 0, bytes.length);
            if (data2Process.length() > ProcessorsUtils.MAX_VIN_LENGTH) {
                data2Process = data2Process.replace('*', ' ').trim();
                ECMDataManager.getInstance().OnVIN(new ECMStringValue(data2Process));
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processVINCharacteristic(): ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, ".processVINCharacteristic().", e);
        }
    }

    /**
     * Clears any partial trouble-code reply and opens a direct (non-auto-connect) link with the
     * shared callback. A null device does nothing.
     */
    public void connect(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice != null) {
            dtcBuffer = "";
            mBluetoothGatt = bluetoothDevice.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    /**
     * close unregisters the callback, so the state is set here rather than waiting for
     * onConnectionStateChange. It does nothing when no handle exists.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState =  BluetoothProfile.STATE_DISCONNECTED;
        }
    }

    /**
     * Asks the device for its trouble codes. The reply arrives as indications on DTC_UUID and is
     * gathered in dtcBuffer. Nothing is sent without a handle, the trouble-code service or its
     * write characteristic.
     */
    public void getDTCCodes() {
        if (mBluetoothGatt != null) {
            BluetoothGattService service = mBluetoothGatt.getService(DTC_SERVICE_UUID);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(DTC_RX_UUID);
                if (characteristic != null) {
                    // The command ends with a carriage return; the device ends its reply with
                    // "OK\r\n", which dtcEndLine matches.
                    String cmd = "AT!GXAPP DIAG HOS\r";
                    characteristic.setValue(cmd.getBytes());
                    mBluetoothGatt.writeCharacteristic(characteristic);
                }
            }
        }
    }

    /**
     * A link that is still connecting counts as connected, but only while a GATT handle exists.
     */
    public boolean isConnected() {
        return mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_CONNECTING);
    }
}

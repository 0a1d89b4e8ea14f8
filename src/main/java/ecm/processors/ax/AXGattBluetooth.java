/*
 * Talks to an engine-data device over Bluetooth LE and turns its text replies into engine readings
 * and trouble codes. connect opens a GATT link whose callback discovers the service, finds the TX
 * and RX characteristics, enables TX notifications and, once that descriptor write succeeds, asks
 * for the bus type. Commands go out as CRLF-ended text written to RX. Notifications on TX are
 * joined in a buffer, split into lines and sent through processData, which sets the bus type,
 * handles error replies, or routes comma-separated lines to the DTC or ECM parsers. The stored bus
 * type decides which DTC command getDTCCodes sends and how DTC lines are read, so getDTCCodes is
 * meant to follow the bus reply.
 */
package ecm.processors.ax;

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

/**
 * Used as one shared instance through getInstance. The connection, characteristics, bus type and
 * line buffer all live in that object and are changed both by public calls and by the GATT
 * callback.
 */
public class AXGattBluetooth {
    private static final String TAG = "AXGattBluetooth";

    private UUID SERVICE_UUID = UUID.fromString("d973f2e0-b19e-11e2-9e96-0800200c9a66");
    /**
     * Standard Bluetooth client characteristic configuration descriptor; subscribeTX writes the
     * enable-notification value to it on the TX characteristic.
     */
    private UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Device-to-app channel: its notifications feed onCharacteristicChanged.
     */
    private UUID AX_TX_UUID = UUID.fromString("d973f2e1-b19e-11e2-9e96-0800200c9a66");
    /**
     * App-to-device channel: every command string is written to it.
     */
    private UUID AX_RX_UUID = UUID.fromString("d973f2e2-b19e-11e2-9e96-0800200c9a66");

    private static AXGattBluetooth instance = null;

    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mRxCharacteristic, mTxCharacteristic;

    /**
     * Set from the GATT callbacks and from disconnect(); isConnected reads it.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Holds a Core.ECMBusType ordinal. getInstance and disconnect set it to UNKNOWN, and it
     * becomes ODBII or J1939 once the device answers the bus query.
     */
    private int bustType;
    /**
     * Text received so far that has not yet reached a CRLF; emptied by the disconnected callback.
     */
    private String buffer = "";

    /**
     * Asks the device for trouble codes and does nothing until the GATT link and RX characteristic
     * exist. The reply comes back later as a line handled by processDTCLine or
     * processErrorMessages.
     */
    public void getDTCCodes() {

        if (mBluetoothGatt != null && mRxCharacteristic != null) {
            String msg;

            // Only an ODBII bus gets argument 0; J1939 and a still UNKNOWN bus both get 2.
            if (bustType == Core.ECMBusType.ODBII.ordinal())
                msg = "AT$GDTC=0\r\n";
            else
                msg = "AT$GDTC=2\r\n";
            mRxCharacteristic.setValue(msg);
            mBluetoothGatt.writeCharacteristic(mRxCharacteristic);
        }
    }
    /**
     * Queries which bus the device is on; the reply "$OBDS=0" or "$OBDS=19" is matched in
     * processData.
     */
    private void getBusType() {
        if ((mBluetoothGatt != null) && (mRxCharacteristic != null)) {

            mRxCharacteristic.setValue("AT$OBDS=?\r\n");
            mBluetoothGatt.writeCharacteristic(mRxCharacteristic);

        }
    }
    /**
     * One callback serves every connection made through connect, since connect always passes the
     * singleton's callback.
     */
    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

                    try {
                        switch (newState) {
                            case BluetoothProfile.STATE_CONNECTING:
                                // Connecting and connected states are recorded only when status
                                // reports success; a failed transition leaves the previous state.
                                if (status == BluetoothGatt.GATT_SUCCESS)
                                    connectionState = BluetoothProfile.STATE_CONNECTING;
                                break;
                            case BluetoothProfile.STATE_CONNECTED:
                                if (status == BluetoothGatt.GATT_SUCCESS) {
                                    connectionState = BluetoothProfile.STATE_CONNECTED;
                                    // Service discovery starts the setup chain that ends with the
                                    // bus-type query in onDescriptorWrite.
                                    mBluetoothGatt.discoverServices();
                                }
                                break;
                            case BluetoothProfile.STATE_DISCONNECTING:
                                connectionState = BluetoothProfile.STATE_DISCONNECTING;
                                break;
                            case BluetoothProfile.STATE_DISCONNECTED:
                                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                                // The GATT handle and characteristics are released and a
                                // partial line is emptied here, but bustType is reset only by
                                // disconnect().
                                if (mBluetoothGatt != null)
                                    mBluetoothGatt.close();
                                mBluetoothGatt = null;
                                mRxCharacteristic = null;
                                mTxCharacteristic = null;
                                buffer = "";
                                break;
                        }
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("AXGattBluetooth.onConnectionStateChange(): ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, "Exception", e);
                    }
                }

                @Override
                // Result of characteristic notification
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

                    try {
                        // Every notification is read here without checking which characteristic
                        // sent it.
                        byte[] data = characteristic.getValue();
                        if (data != null && data.length > 0) {
                            // Zero bytes are dropped and the rest packed to the front, with i
                            // counting the kept bytes.
                            byte[] trimmed = new byte[data.length];
                            int i = 0;
                            for (byte each : data)
                                if (each != 0x00) {
                                    trimmed[i] = each;
                                    i++;
                                }

                            // The first kept byte is skipped, so bytes 0x01 'O' 'K' 0x00 give i =
                            // 3 and the string "OK"; the text is decoded with the platform default
                            // charset.
                            String str = new String(trimmed,1,i-1);
                            buffer += str;
                            // Only complete lines are handed on. Each line ending in CRLF goes
                            // as its own message, so "A\r\nB\r\nC" sends "A" and "B" and keeps "C"
                            // for the next notification.
                            while (buffer.contains("\r\n")) {
                                int endIndex = buffer.indexOf("\r\n");
                                String msg = buffer.substring(0, endIndex);
                                buffer = buffer.substring(endIndex + 2);
                                processData(msg);
                            }
                        }
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("AXGattBluetooth.onCharacteristicWrite(): ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite().", e);
                    }

                }
                @Override
                // New services discovered
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {

                    try {
                        if (status == BluetoothGatt.GATT_SUCCESS) {

                            // If the service is absent, the characteristics stay null and no
                            // subscription is made.
                            BluetoothGattService service = gatt.getService(SERVICE_UUID);
                            if (service != null) {

                                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                    if (characteristic.getUuid().equals(AX_TX_UUID))
                                        mTxCharacteristic = characteristic;
                                    else if (characteristic.getUuid().equals(AX_RX_UUID))
                                        mRxCharacteristic = characteristic;
                                }
                            }

                            // Notifications are enabled only when both channels were found, since
                            // replies to commands written on RX come back on TX.
                            if (mRxCharacteristic != null && mTxCharacteristic != null) {

                                subscribeTX();
                            }
                        } else {
                            // A failed discovery is only reported; no retry is made here.
                            Utils.SendErrorToFirebaseCrashlytics("AXGattBluetooth.onServicesDiscovered(). Status: ",
                                String.valueOf(status));
                            ApolloLogger.getInstance().e(TAG, ".onServicesDiscovered(). Status: " + String.valueOf(status));
                        }
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("AXGattBluetooth.onServicesDiscovered(): ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, ".onServicesDiscovered().", e);
                    }
                }
                @Override
                // Result of a descriptor write operation
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

                    try {
                        // The bus query waits for the TX descriptor write to succeed, so the first
                        // command goes out only after notifications are on and its reply can
                        // arrive. A failed write leaves the bus type UNKNOWN.
                        if ((status == BluetoothGatt.GATT_SUCCESS) && (descriptor.getCharacteristic().getUuid().equals(AX_TX_UUID))) {
                            getBusType();
                        }
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("AXGattBluetooth.onDescriptorWrite(): ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, ".onDescriptorWrite().", e);

                    }
                }
            };

    /**
     * Creates the shared instance on the first call with an empty buffer and an UNKNOWN bus type;
     * later calls return the same object.
     */
    public static AXGattBluetooth getInstance() {

        try {
        if (instance == null) {
            instance = new AXGattBluetooth();
            instance.buffer = "";
            instance.bustType = Core.ECMBusType.UNKNOWN.ordinal();
        }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AXGattBluetooth.getInstance(): ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }

        return instance;
    }

    /**
     * Decides by bus type which connector numbers in field 11 mark a DTC line. With an UNKNOWN bus
     * no line qualifies, so every data line goes to processECMLine.
     */
    private boolean isDTCLine(int connector) {

        return ((bustType == Core.ECMBusType.J1939.ordinal()) && (connector == 245 || connector == 246)) ||
                (bustType == Core.ECMBusType.ODBII.ordinal() && connector == 22);
    }

    /**
     * Builds the DTC list from field 21 of a reply and hands it to ConnectionManager; str is used
     * only for the log line.
     */
    private void processDTCLine(String [] values, String str) {

        try {
            String line = "DTC data: " + str;

            if (bustType == Core.ECMBusType.ODBII.ordinal()) {
                List<String> flags = new ArrayList<>();
                List<DTCItem> codes = new ArrayList<DTCItem>();

                // processData admits lines with exactly 21 fields, where index 21 does not exist.
                // In that case the guard falls back to an empty code and an empty list is still
                // reported.
                String code = values.length > 21 ? values[21] : "";
                if (code.length() > 0) {
                    // Codes are space separated and duplicates are kept once, so "A B A" gives two
                    // items. Each item carries -1 and 0 as its other values, plus the current
                    // time.
                    String [] dtcs = code.split(" ");
                    for (String dtc : dtcs) {
                        dtc = dtc.trim();
                        if (dtc.length() > 0 && !flags.contains(dtc)) {

                            flags.add(dtc);
                            codes.add(new DTCItem(dtc, -1, 0, System.currentTimeMillis()));
                        }
                    }
                }

                // The ODBII report always passes false as the MIL flag.
                ConnectionManager.getInstance().updateDTCCodes(new DTC(bustType, false, codes));

            } else if (bustType == Core.ECMBusType.J1939.ordinal()) {

                List<String> flags = new ArrayList<>();
                List<DTCItem> codes = new ArrayList<>();

                String code = values.length > 21 ? values[21] : "";
                boolean mil = false;
                // Field 21 is read in 16-character chunks, and i is the number of whole chunks. A
                // 40-character field gives two chunks, and its last 8 characters are ignored.
                for (int i = code.length() / 16, j = 1; j <= i; j++) {

                    code = values[21].substring(16 * (j - 1), 16 * j);
                    // The MIL flag is set when bit 0x40 of the first byte is set, so "4A" gives
                    // true and "0A" gives false. It is reported on if any chunk sets it.
                    mil = mil || ((Long.valueOf("40", 16) & Long.valueOf(code.substring(0, 2), 16)) > 0);
                    // Characters 4 to 11 of each chunk are the part decoded by the Utils helpers
                    // and used as the duplicate key.
                    code = code.substring(4, 12);
                    String spn = Utils.getSPNFromHexDTC(code);
                    // A chunk whose SPN decodes to an empty string is skipped, but it may already
                    // have set the MIL flag above.
                    if (spn.length() > 0) {
                        if (!flags.contains(code)) {
                            flags.add(code);

                            int fmi = Utils.getFMIFromHexDTC(code);
                            int occurrenceCount = Utils.getCountFromHexDTC(code);

                            codes.add(new DTCItem(spn, fmi, occurrenceCount, System.currentTimeMillis()));

                        }
                    }
                }

                // Sent even when no chunk held a code.
                ConnectionManager.getInstance().updateDTCCodes(new DTC(bustType, mil, codes));

            }
            // The log line is written for any bus type, including UNKNOWN, where no update was
            // sent.
            Utils.CreateECMLogFile(line);
            ApolloLogger.getInstance().d(getClass().getSimpleName(), line + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AXGattBluetooth.processData: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, ".processData.", e);
        }

    }

    /**
     * Dispatches one complete line without its CRLF. Bus replies are checked first, then any line
     * containing "error" in any case, then comma-separated data.
     */
    private void processData(String str) {
        try {
            ApolloLogger.getInstance().i(TAG, str);
            if (str != null && str.length() > 0) {
                // "$OBDS=19" does not contain "$OBDS=0", so the two checks cannot both match.
                if (str.contains("$OBDS=0")) {
                    bustType = Core.ECMBusType.ODBII.ordinal();
                } else if (str.contains("$OBDS=19")) {
                    bustType = Core.ECMBusType.J1939.ordinal();
                } else if (str.toLowerCase().contains("error")) {
                    processErrorMessages(str);
                } else {

                    String[] values = str.split(",");

                    // Lines with 11 or fewer fields are dropped. Field 11 must parse as an
                    // integer; otherwise the exception handler logs it and the line is dropped.
                    if (values.length > 11) {
                        int connector = Integer.parseInt(values[11]);
                        // A DTC line needs at least 21 fields and a connector matching the current
                        // bus; every other line with more than 11 fields is treated as engine
                        // data.
                        if (values.length >= 21 && isDTCLine(connector)) {
                            processDTCLine(values, str);
                        } else {
                            processECMLine(values);
                        }
                    }
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AXGattBluetooth.processData: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, ".processData().", e);
        }
    }

    /**
     * Reads engine values from field 22 onward, pushes each accepted one to ECMDataManager, then
     * logs what was read. Lines with 22 or fewer fields are ignored entirely.
     */
    private void processECMLine(String [] values) {

        String info;
        try {
            info  = "ECM data:";
            if (values.length > 22) {
                // A field 22 starting with "%CI" names the later fields. "%CI%RP%SM" splits to CI,
                // RP and SM, and entry i pairs with field 22 + i, so RP reads field 23 and SM
                // reads field 24.
                if (values[22].startsWith("%CI")) {

                    String [] fields = values[22].substring(1).split("%");
                    for (int i = 1; i < fields.length; i++) {
                        String key = fields[i];
                        String value = values[i+22];

                        if (key.equals("RP") || key.equals("JH2")) {
                            // The raw value is scaled by 0.125 and truncated, so 6400 gives 800;
                            // values below MIN_RPM are neither sent nor logged.
                            int rpm = (int)(Integer.parseInt(value)*0.125);
                            if (rpm >= ProcessorsUtils.MIN_RPM) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                                info = info + " RPM = "+rpm;
                            }
                        } else if (key.equals("SM") || key.equals("JH1")) {
                            // Raw speed divided by 256 is km/h, so 25600 is 100 km/h before
                            // conversion to mph; the MIN_SPEED check applies after conversion.
                            int speed = (int)( Utils.ConvertKmhToMPH((double)Double.valueOf(value) / 256.0));
                            if (speed >= ProcessorsUtils.MIN_SPEED) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                                info = info + " SPEED = "+speed;
                            }
                        } else if (key.equals("VN") || key.equals("JS1")) {

                            // Only values of at least 17 characters are used, and only their first
                            // 17 characters are kept.
                            if (value != null && value.length() > 16) {

                                String vin = value.substring(0, 17);
                                ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                            }
                        } else if (key.equals("JL3")) {
                            double odometer = Utils.ConvertKmToMiles(Double.valueOf(value));
                            if (odometer >= ProcessorsUtils.MIN_ODOMETER && odometer < ProcessorsUtils.MAX_ODOMETER)
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                            // The odometer is logged even when it is outside the accepted range
                            // and not sent.
                            info = info + " ODO = " + odometer;
                        } else if (key.equals("JL2")) {
                            // Raw hours are scaled by 0.05 and truncated, so 20000 gives 1000.
                            // Like the odometer, the value is logged even when it is not sent.
                            double engineHours = (int)(Integer.parseInt(value)*0.05);
                            if (engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS)
                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                            info = info + " ENG_HOURS = "+engineHours;
                        }
                    }

                } else {

                    // Without the header the fields are positional: 22 is RPM, 23 speed, 24
                    // odometer, 25 engine hours and 26 VIN. Each is read only when the field
                    // exists.
                    int rpm = (int)(Integer.parseInt(values[22])*0.125);
                    if (rpm >= ProcessorsUtils.MIN_RPM) {
                        ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                        info = "ECM data: RPM = " + rpm;
                    }

                    if (values.length > 23) {
                        // Integer division by 256 gives whole km/h. Values from 0 to 249 are
                        // accepted and converted to mph, while the log shows the km/h value.
                        int speed = Integer.parseInt(values[23])/256;
                        if (speed >= 0 && speed < 250) {
                            ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(speed)));
                            info = info + " SPEED = "+speed;
                        }

                        if (values.length > 24) {
                            double odometer = Utils.ConvertKmToMiles(Integer.parseInt(values[24]));
                            if (odometer >= ProcessorsUtils.MIN_ODOMETER && odometer < ProcessorsUtils.MAX_ODOMETER)
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                            info = info + " ODO = "+odometer;

                            if (values.length > 25) {
                                double eh = (int) (Integer.parseInt(values[25]) * 0.05);
                                if (eh >= ProcessorsUtils.MIN_ENGINE_HOURS && eh < ProcessorsUtils.MAX_ENGINE_HOURS)
                                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(eh));
                                info = info + " ENG_HOURS = " + eh;

                                if (values.length > 26) {

                                    String vin = values[26];
                                    // The VIN is used only when longer than MAX_VIN_LENGTH, after
                                    // '*' characters are removed and the ends trimmed.
                                    if (vin != null && vin.length() > ProcessorsUtils.MAX_VIN_LENGTH) {
                                        vin = vin.replace("*", "").trim();
                                        ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                                    }
                                }
                            }
                        }
                    }
                }

                Utils.CreateECMLogFile(info);
                ApolloLogger.getInstance().d(getClass().getSimpleName(), info + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AXGattBluetooth.processECMLine: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, ".processECMLine().", e);
        }
    }

    /**
     * Only the exact reply "$ERROR=110" has an effect: it reports an empty code list with MIL off
     * for the current bus. Other error lines are dropped.
     */
    private void processErrorMessages(String message) {
        if (message.equals("$ERROR=110")) {
            ConnectionManager.getInstance().updateDTCCodes(new DTC(bustType, false, new ArrayList<DTCItem>()));
        }
    }

    /**
     * Enables notifications both locally and on the device. Without the descriptor write the
     * device would send no TX notifications, and onDescriptorWrite would not fire to start the bus
     * query.
     */
    private void subscribeTX() {
        if (mBluetoothGatt != null && mTxCharacteristic != null) {
            mBluetoothGatt.setCharacteristicNotification(mTxCharacteristic, true);

            BluetoothGattDescriptor descriptor =
                    mTxCharacteristic.getDescriptor(DESCRIPTOR_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor);
            }
        }
    }

    /**
     * Opens the link without auto-connect and stores the new handle in place of any earlier one;
     * progress then arrives through the callbacks.
     */
    public void connect(BluetoothDevice device) {

        if (device != null) {
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    /**
     * Closes the link at once rather than waiting for the disconnected callback. It resets the bus
     * type even when no link was open, so the next connection's setup chain queries it again.
     */
    public void disconnect() {

        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
        }
        bustType = Core.ECMBusType.UNKNOWN.ordinal();
    }

    public boolean isConnected() {
        // A pending connection counts as connected, as long as a GATT handle exists.
        return (mBluetoothGatt != null) && ((connectionState == BluetoothProfile.STATE_CONNECTED) || (connectionState == BluetoothProfile.STATE_CONNECTING));
    }
}

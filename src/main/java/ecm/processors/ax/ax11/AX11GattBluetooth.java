/*
 * Runs a credit-based UART link over Bluetooth LE to a device that reports vehicle bus data, and
 * turns the text lines it sends into engine values and trouble-code reports. connect() opens the
 * link, and the GATT callback then drives a chain of steps: discover the UART service, subscribe
 * to TX credits, subscribe to TX, then grant 64 receive credits. Each step starts from the
 * completion callback of the step before it. TX notifications are buffered up to a CRLF, split
 * into lines and passed to processData, which learns the bus type from the $OBDS reply. It then
 * routes comma-separated lines to DTC parsing for ConnectionManager or to value parsing for
 * ECMDataManager. Connection state, credit counts, characteristic references and bus type are
 * fields shared by the callback and the public methods.
 */
package ecm.processors.ax.ax11;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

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

public class AX11GattBluetooth {

    private static final String TAG = "AX11GattBluetooth";
    /**
     * Holds the last state reported to onConnectionStateChange, or DISCONNECTED after
     * disconnectDevice; isConnected treats both CONNECTED and CONNECTING as connected.
     */
    private int connectionState = BluetoothGatt.STATE_DISCONNECTED;
    /**
     * Set by connect and set to null on disconnect; the write helpers check or dereference it, so
     * it must be non-null while the subscription chain runs.
     */
    private BluetoothGatt mBluetoothGatt;

    // UUIDs for the UART service (used for TX, RX)
    private static final UUID UART_RX_UUID = UUID.fromString("00000001-0000-1000-8000-008025000000");
    private static final UUID UART_TX_UUID = UUID.fromString("00000002-0000-1000-8000-008025000000");
    /**
     * This class writes the RX credits characteristic to grant credits to the device, and
     * subscribes to the TX credits characteristic with indications, reading it in
     * onRemoteCreditNotification.
     */
    private static final UUID UART_RX_CREDITS_UUID = UUID.fromString("00000003-0000-1000-8000-008025000000");
    private static final UUID UART_TX_CREDITS_UUID = UUID.fromString("00000004-0000-1000-8000-008025000000");

    // UUID for the UART BTLE Service
    private static final UUID SERVICE_UUID = UUID.fromString("0000FEFB-0000-1000-8000-00805F9B34FB");

    // UUID for Client Configuration Characteristic
    private static final UUID CCC_BITS_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34fB");

    // Characteristics used for TX, RX
    private BluetoothGattCharacteristic mTxCharacteristic;
    private BluetoothGattCharacteristic mTxCreditsCharacteristic;
    private BluetoothGattCharacteristic mRxCharacteristic;
    private BluetoothGattCharacteristic mRxCreditsCharacteristic;

    // Credit counts for each direction
    private int mLocalCredits;
    /**
     * mLocalCredits counts the notifications the device may still send before a new grant;
     * mRemoteCredits is raised by TX-credit notifications up to 64 and lowered by one for each
     * completed RX write.
     */
    private int mRemoteCredits;

    /**
     * Set when the matching CCC descriptor write succeeds, so that csServiceDiscovered and
     * csTxCreditsSubscribed can skip a subscription already in place; both flags are cleared on
     * STATE_DISCONNECTED.
     */
    private boolean mTxSubscribed;
    private boolean mTxCreditsSubscribed;
    /**
     * Holds the received text after the last CRLF until a later notification completes the line.
     */
    private String buffer = "";
    /**
     * Ordinal of Core.ECMBusType. While it is UNKNOWN, each TX notification sends the bus query;
     * processData sets it from the reply, and it then selects the DTC line types, the DTC parser
     * and the GDTC command.
     */
    private int bustType;
    /**
     * Stays true until the first TX notification of a session, which sends the reset command and
     * clears it.
     */
    private boolean needReset = true;

    private static AX11GattBluetooth instance;

    /**
     * The first call creates the shared instance with bus type UNKNOWN, and later calls return the
     * same object; a failure is logged and reported, and the field is returned as it stands.
     */
    public static AX11GattBluetooth getInstance() {
        try {
            if (null == instance) {
                instance = new AX11GattBluetooth();
                instance.bustType = Core.ECMBusType.UNKNOWN.ordinal();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AX11GattBluetooth.getInstance(): ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, ".getInstance.", e);
        }
        return instance;
    }

    public void connect(BluetoothDevice device) {
        if (device != null) {
            // With autoConnect set to false, a direct connection is tried once. The callback
            // belongs to the shared instance, so every GATT event updates that instance's fields.
            // A null device leaves mBluetoothGatt unchanged.
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    /**
     * Receives every GATT event and forwards it to the cs* chain steps, the credit counters or the
     * line parser.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                switch (newState) {
                    case BluetoothGatt.STATE_DISCONNECTED:
                        ApolloLogger.getInstance().i(TAG, ("STATE_DISCONNECTED"));
                        connectionState = BluetoothGatt.STATE_DISCONNECTED;

                        // Credits, characteristic references and subscription flags are cleared,
                        // so the next connection runs discovery and the full subscription chain
                        // again. needReset makes the next session send the reset command again.
                        // bustType is kept here; disconnectDevice clears it. The buffer is emptied
                        // so a partial line is not joined to the next session's data.
                        buffer = "";
                        mLocalCredits = 0;
                        mRemoteCredits = 0;
                        needReset = true;
                        if (mBluetoothGatt != null) {
                            // Closing the gatt and setting the field to null makes isConnected
                            // return false, and turns getBusType and getDTCCodes into no-ops until
                            // connect runs again.
                            mBluetoothGatt.close();
                            mBluetoothGatt = null;
                        }
                        mTxCharacteristic = null;
                        mTxCreditsCharacteristic = null;
                        mRxCharacteristic = null;
                        mRxCreditsCharacteristic = null;
                        mTxSubscribed = false;
                        mTxCreditsSubscribed = false;
                        break;

                    case BluetoothGatt.STATE_CONNECTED:
                        ApolloLogger.getInstance().i(TAG, ("STATE_CONNECTED"));
                        // A CONNECTED event with a failure status is ignored and leaves
                        // connectionState unchanged. On success, local credits restart at 0 so
                        // that the first grant is 64.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            mLocalCredits = 0;
                            connectionState = BluetoothGatt.STATE_CONNECTED;
                            // Discover services to start connection state machine
                            mBluetoothGatt.discoverServices();
                        }
                        break;

                    case BluetoothGatt.STATE_CONNECTING:
                        // connectionState moves to CONNECTING only when the status is success.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothGatt.STATE_CONNECTING;
                        }
                        break;

                    case BluetoothGatt.STATE_DISCONNECTING:
                        connectionState = BluetoothGatt.STATE_DISCONNECTING;
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("AX11GattBluetooth.onConnectionStateChange(): ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onConnectionStateChange", e);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            ApolloLogger.getInstance().i(TAG, "OnServicesDiscovered");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only characteristics inside the UART service are taken and other services are
                // skipped; if a UUID appears twice, the last match wins.
                List<BluetoothGattService> services = gatt.getServices();
                for (BluetoothGattService svc : services) {
                    if (svc.getUuid().equals(SERVICE_UUID)) {
                        // Get the RX, RX Credits, TX, and TX Credit characteristics
                        List<BluetoothGattCharacteristic> chList = svc.getCharacteristics();
                        for (BluetoothGattCharacteristic ch : chList) {
                            if (ch.getUuid().equals(UART_TX_CREDITS_UUID))
                                mTxCreditsCharacteristic = ch;
                            else if (ch.getUuid().equals(UART_TX_UUID))
                                mTxCharacteristic = ch;
                            else if (ch.getUuid().equals(UART_RX_CREDITS_UUID))
                                mRxCreditsCharacteristic = ch;
                            else if (ch.getUuid().equals(UART_RX_UUID)) {
                                mRxCharacteristic = ch;
                                // RX carries every command this class sends, and it is written
                                // without response.
                                mRxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            }
                        }
                    }
                }
                // If any of the four characteristics is missing, the chain never starts, no
                // subscription is made and no data arrives.
                if (null != mTxCharacteristic && null != mTxCreditsCharacteristic
                        && null != mRxCharacteristic && null != mRxCreditsCharacteristic) {
                    // We have all the characteristics...start the connection state machine
                    csServiceDiscovered();
                }
            } else {
                mTxCharacteristic = mTxCreditsCharacteristic = null;
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BluetoothGattCharacteristic ch = descriptor.getCharacteristic();
            // Each successful CCC write marks its subscription and advances the chain by one step,
            // so the TX-credits and TX subscriptions are written one after the other.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Check which characteristic has been subscribed to and run the state machine
                if (ch.getUuid().equals(UART_TX_CREDITS_UUID)) {
                    mTxCreditsSubscribed = true;
                    csTxCreditsSubscribed();
                } else if (ch.getUuid().equals(UART_TX_UUID)) {
                    mTxSubscribed = true;
                    csTxSubscribed();
                }
            } else {
                // The subscription failed
                if (ch.getUuid().equals(UART_TX_CREDITS_UUID)) {
                    mTxCreditsSubscribed = false;
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            // Completion of an RX-credits write continues the chain through onRxCredits with the
            // write status, and completion of an RX write spends one remote credit whatever its
            // status; writes to other characteristics are not routed.
            if (ch.getUuid().equals(UART_RX_CREDITS_UUID)) {
                onRxCredits(status);
            } else if (ch.getUuid().equals(UART_RX_UUID)) {
                onRemoteWriteCompletion();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
            try {
                if (ch.getUuid().equals(UART_TX_UUID)) {
                    // Once per session, on the first TX notification, the reset command is written
                    // to RX before that notification's data is parsed.
                    if (needReset) {
                        mRxCharacteristic.setValue("AT$REST=2\r\n");
                        mBluetoothGatt.writeCharacteristic(mRxCharacteristic);
                        needReset = false;
                    }

                    // While the bus type is unknown, every TX notification writes the bus query
                    // again, until processData reads an $OBDS=0 or $OBDS=19 reply.
                    if (bustType == Core.ECMBusType.UNKNOWN.ordinal())
                        getBusType();

                    final byte[] data = ch.getValue();
                    if (data.length > 0) {
                        // Bytes are decoded with the platform default charset, and a notification
                        // can end in the middle of a line, which is why the text goes through
                        // buffer.
                        String dataStr = new String(data, 0, data.length);
                        buffer += dataStr;

                        if (buffer.contains("\r\n")) {
                            // Only text up to the last CRLF is handed on, and the tail waits for
                            // later notifications. With buffer "A\r\nB\r\nC", processData gets
                            // "A" and "B" as separate messages and "C" stays buffered.
                            int index = buffer.lastIndexOf("\r\n");
                            String msg = buffer.substring(0, index);
                            buffer = buffer.substring(index + 2);
                            for (String line : msg.split("\r\n"))
                                processData(line);
                        }
                    }
                    // We received a message, decrement the local credits count
                    onDataReceived();
                } else if (ch.getUuid().equals(UART_TX_CREDITS_UUID)) {
                    // TX-credit notifications carry no text; they only add to mRemoteCredits.
                    onRemoteCreditNotification(ch.getValue());
                }
            } catch (Exception e) {
                // An exception here skips the rest of this notification's handling, including the
                // local credit decrement.
                Utils.SendErrorToFirebaseCrashlytics("AX11GattBluetooth.onCharacteristicWrite(): ", e.getMessage());
                ApolloLogger.getInstance().e(TAG, ".onCharacteristicWrite", e);
            }
        }
    };

    /**
     * Writes the bus query to RX, and does nothing when there is no gatt or when discovery has not
     * found RX; processData handles the reply.
     */
    private void getBusType() {
        if (null != mBluetoothGatt && null != mRxCharacteristic) {
            mRxCharacteristic.setValue("AT$OBDS=?\r\n");
            mBluetoothGatt.writeCharacteristic(mRxCharacteristic);
        }
    }

    /**
     * Handles one line without its CRLF. A bus-type reply sets bustType and returns; a line
     * containing error in any letter case goes to processErrorMessages; any other line with at
     * least 12 comma fields is routed by the line type in field 11. Shorter lines are ignored, and
     * a non-numeric field 11 throws and is caught below.
     */
    private void processData(String message) {
        try {
            ApolloLogger.getInstance().i(TAG, message);
            if (null != message && message.length() > 0) {
                if (message.contains("$OBDS=0")) {
                    bustType = Core.ECMBusType.ODBII.ordinal();
                    return;
                } else if (message.contains("$OBDS=19")) {
                    bustType = Core.ECMBusType.J1939.ordinal();
                    return;
                } else if (message.toLowerCase().contains("error")) {
                    processErrorMessages(message);
                } else {
                    String[] dataArray = message.split(",");
                    // With the bus set to ODBII, a line of 21 or more fields whose field 11 is 22
                    // goes to processDTCLine. While the bus is UNKNOWN, no type counts as a DTC
                    // line, so every such line goes to processECMLine.
                    if (dataArray.length > 11) {
                        int lineType = Integer.parseInt(dataArray[11]);
                        if (dataArray.length >= 21 && isDTCLine(lineType)) {
                            processDTCLine(dataArray, message);
                        } else {
                            processECMLine(dataArray);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AX11GattBluetooth.processData: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, ".processData", e);
        }
    }

    private void processErrorMessages(String message) {
        // Only the exact text $ERROR=110 is acted on, sending a report for the current bus type
        // with the lamp off and no codes; other error lines, including this text in lower case,
        // are dropped.
        if (message.equals("$ERROR=110")) {
            DTC dtc = new DTC(bustType, false, new ArrayList());
            ConnectionManager.getInstance().updateDTCCodes(dtc);
        }
    }

    private void processDTCLine(String[] dataArray, String DTCData) {
        try {
            String logStr = "DTC data: " + DTCData;
            DTC dtc;
            // Only ODBII and J1939 build a report, and isDTCLine already keeps other bus types
            // from reaching this method.
            if (bustType == Core.ECMBusType.ODBII.ordinal()) {
                List<String> existsDtcCodes = new ArrayList<>();
                List<DTCItem> dtcItems = new ArrayList<>();
                // Field 21 exists only when the line has 22 or more fields; otherwise the report
                // has no items. For example, "P0300 P0171 P0300" gives two items because the
                // repeated code is skipped, each with FMI -1 and count 0.
                String DTCString = dataArray.length > 21 ? dataArray[21] : "";
                if (DTCString.length() > 0) {
                    String[] codeArray = DTCString.split(" ");
                    for (String code : codeArray) {
                        code = code.trim();
                        if (code.length() > 0 && !existsDtcCodes.contains(code)) {
                            existsDtcCodes.add(code);
                            DTCItem item = new DTCItem(code, -1, 0, System.currentTimeMillis());
                            dtcItems.add(item);
                        }
                    }
                }
                // The report is sent even when the item list is empty.
                dtc = new DTC(bustType, false, dtcItems);
                ConnectionManager.getInstance().updateDTCCodes(dtc);
            } else if (bustType == Core.ECMBusType.J1939.ordinal()) {
                List<String> existsDtcCodes = new ArrayList<>();
                List<DTCItem> dtcItems = new ArrayList<>();
                String DTCString = dataArray.length > 21 ? dataArray[21] : "";
                // Field 21 is a run of 16-character records, length / 16 of them. A 40-character
                // string gives two records, and its last 8 characters are ignored.
                int recordCount = DTCString.length() / 16;
                boolean malfunctionIndicatorLamp = false;
                for (int i = 0; i < recordCount; i++) {
                    String line = DTCString.substring(i * 16, (i + 1) * 16);
                    // The first two hex characters of a record are masked with 0x40; for a record
                    // starting with 44, the result is 0x40, so the lamp flag is set. Non-hex text
                    // throws, and the catch below drops the whole report.
                    Long lightsByte = Long.valueOf("40", 16);
                    Long lampBit = lightsByte & Long.valueOf(line.substring(0, 2), 16);
                    // The lamp is reported on if any record sets it
                    malfunctionIndicatorLamp = malfunctionIndicatorLamp || lampBit > 0;
                    // Characters 4 to 11 form the 8-character code passed to the Utils helpers,
                    // and characters 2, 3 and 12 to 15 are not read. Duplicates are detected by
                    // this raw code, and a code for which getSPNFromHexDTC returns an empty string
                    // is skipped.
                    String DTCCode = line.substring(4, 12);
                    String DTCCodeHex = Utils.getSPNFromHexDTC(DTCCode);

                    if (DTCCodeHex.length() > 0 && !existsDtcCodes.contains(DTCCode)) {
                        existsDtcCodes.add(DTCCode);
                        int failureModeIdentifier = Utils.getFMIFromHexDTC(DTCCode);
                        int occurrenceCount = Utils.getCountFromHexDTC(DTCCode);
                        DTCItem item = new DTCItem(DTCCodeHex, failureModeIdentifier, occurrenceCount, System.currentTimeMillis());
                        dtcItems.add(item);
                    }
                }
                // The lamp flag is sent even when no record produced an item.
                dtc = new DTC(bustType, malfunctionIndicatorLamp, dtcItems);
                ConnectionManager.getInstance().updateDTCCodes(dtc);
            }
            // Runs after the report is sent; an exception earlier in the method skips both log
            // calls.
            Utils.CreateECMLogFile(logStr);
            ApolloLogger.getInstance().d(this.getClass().getSimpleName(), logStr + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AX11GattBluetooth.processData: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "processData", e);
        }
    }

    /**
     * Types 245 and 246 are DTC lines only on J1939, and type 22 only on ODBII; with the bus
     * UNKNOWN, this returns false for every type.
     */
    private boolean isDTCLine(int lineType) {
        return (bustType == Core.ECMBusType.J1939.ordinal() && (lineType == 245 || lineType == 246)) ||
                (bustType == Core.ECMBusType.ODBII.ordinal() && lineType == 22);
    }

    /**
     * Static, and reads no instance state. Field 22 starts with %CI and names the values that
     * follow: with dataArray[22] = "%CI%ZL2%EH", fields is [CI, ZL2, EH], so ZL2 reads
     * dataArray[23] and EH reads dataArray[24]. A line without this header logs only the bare
     * prefix.
     */
    private static void processECMLine(String[] dataArray) {
        try {
            String logStr = "ECM data:";
            if (dataArray.length > 22 && dataArray[22].startsWith("%CI")) {
                String[] fields = dataArray[22].substring(1).split("%"); // First field is the "CI" marker, so the loop starts at 1
                for (int i = 1; i < fields.length; i++) {
                    String field = fields[i];
                    // If there are fewer values than names, or a value is not numeric, an
                    // exception ends the loop and the log file write is skipped for the whole
                    // line.
                    String value = dataArray[i + 22];
                    double odometer;
                    int rpm;
                    int speed;
                    double engineHours;
                    switch (field) {
                        case "ZL2":
                            // ZL2 is scaled by 0.1, so 123456 becomes 12345.6; a value outside
                            // [MIN_ODOMETER, MAX_ODOMETER) is not sent but is still logged.
                            odometer = Double.valueOf(value) * 0.1;
                            if (odometer >= ProcessorsUtils.MIN_ODOMETER && odometer < ProcessorsUtils.MAX_ODOMETER)
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                            logStr += " " + "ODO (" + field + ")" + " = " + odometer;
                            break;
                        case "JL3":
                            // JL3 passes the raw value to Utils.ConvertKmToMiles with no scaling
                            // before the same range check.
                            odometer = Utils.ConvertKmToMiles(Double.valueOf(value));
                            if (odometer >= ProcessorsUtils.MIN_ODOMETER && odometer < ProcessorsUtils.MAX_ODOMETER)
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                            logStr += " " + "ODO(" + field + ")" + " = " + odometer;
                            break;
                        case "ZS1":
                        case "JS1":
                            // VIN values are cut to their first 17 characters, shorter values are
                            // dropped, and VINs are not added to the log.
                            if (null != value && value.length() > 16) {
                                String vinNumber = value.substring(0, 17);
                                ECMDataManager.getInstance().OnVIN(new ECMStringValue(vinNumber));
                            }
                            break;
                        case "EH":
                            // The cast truncates before the range check: 1234 times 0.1 is 123.4,
                            // which becomes 123.
                            engineHours = (int) (Integer.parseInt(value) * 0.1);
                            if (engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS)
                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                            logStr += " " + "ENG_HOURS (" + field + ")" + " = " + engineHours;
                            break;
                        case "ZL4":
                        case "JL2":
                            // Works like EH with a 0.05 scale: 2469 gives 123.45, truncated to
                            // 123.
                            engineHours = (int) (Integer.parseInt(value) * 0.05);
                            if (engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS)
                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                            logStr += " " + "ENG_HOURS (" + field + ")" + " = " + engineHours;
                            break;
                        case "ZH3":
                            // Uses a quarter-unit scale, so 3200 gives 800. RPM and speed values
                            // below their minimum are neither sent nor logged.
                            rpm = (int) (Integer.parseInt(value) * 0.25);
                            if (rpm >= ProcessorsUtils.MIN_RPM) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                                logStr += " " + "RPM (" + field + ")" + " = " + rpm;
                            }
                            break;
                        case "ZO6":
                            // Uses a half-unit scale, so 120 gives 60.
                            speed = (int) (Double.valueOf(value) * 0.5);
                            if (speed >= ProcessorsUtils.MIN_SPEED) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                                logStr += " " + "SPEED (" + field + ")" + " = " + speed;
                            }
                            break;
                        case "JH2":
                            // Uses an eighth-unit scale, so 6400 gives 800.
                            rpm = (int) (Integer.parseInt(value) * 0.125);
                            if (rpm >= ProcessorsUtils.MIN_RPM) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                                logStr += " " + "RPM (" + field + ")" + " = " + rpm;
                            }
                            break;
                        case "SM":
                        case "JH1":
                            // The value is divided by 256 before Utils.ConvertKmhToMPH and then
                            // truncated to an int; 25600 gives 100 before the conversion.
                            speed = (int) Utils.ConvertKmhToMPH(Double.valueOf(value) / 256);
                            if (speed >= ProcessorsUtils.MIN_SPEED) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                                logStr += " " + "SPEED (" + field + ")" + " = " + speed;
                            }
                            break;
                        case "RP":
                            // RP is used unscaled.
                            rpm = Integer.parseInt(value);
                            if (rpm >= ProcessorsUtils.MIN_RPM) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                                logStr += " " + "RPM (" + field + ")" + " = " + rpm;
                            }
                            break;
                        case "VS":
                            // VS is passed to the conversion without scaling.
                            speed = (int) Utils.ConvertKmhToMPH(Double.valueOf(value));
                            if (speed >= ProcessorsUtils.MIN_SPEED) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                                logStr += " " + "SPEED (" + field + ")" + " = " + speed;
                            }
                            break;
                        case "VN":
                            if (null != value && value.length() > 16) {
                                String vinNumber = value.substring(0, 17);
                                ECMDataManager.getInstance().OnVIN(new ECMStringValue(vinNumber));
                            }
                            break;
                        case "OD":
                            // OD is scaled by 0.1 and then passed to Utils.ConvertKmToMiles; its
                            // lower bound is 0 rather than MIN_ODOMETER, and it goes to
                            // OnOdometerWithVisual instead of OnOdometer.
                            double distance = Utils.ConvertKmToMiles(Double.valueOf(value) * 0.1);
                            if (distance >= 0 && distance < ProcessorsUtils.MAX_ODOMETER)
                                ECMDataManager.getInstance().OnOdometerWithVisual(new ECMDoubleValue(distance));
                            logStr += " " + "ODO (" + field + ")" + " = " + distance;
                            break;
                    }
                }
            }
            // Writes one log entry per line, listing every value that reached its logging step.
            Utils.CreateECMLogFile(logStr);
            ApolloLogger.getInstance().d(TAG, logStr + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AKSdkDriver.processData: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, ".AKSdkDriver.processData", e);
        }
    }

    @SuppressWarnings("unused")
    private static void processECMLineOld(String[] dataArray) {
        try {
            String logStr = "ECM data:";
            if (dataArray.length > 22 && dataArray[22].startsWith("%CI")) {
                String[] fields = dataArray[22].substring(1).split("%"); // First field is the "CI" marker, so the loop starts at 1
                for (int i = 1; i < fields.length; i++) {
                    String field = fields[i];
                    String value = dataArray[i + 22];
                    int rpm;
                    double odometer;
                    int speed;
                    double engineHours;
                    switch (field) {
                        case "JS1":
                        case "VN":
                        case "ZS1":
                            if (null != value && value.length() > 16) {
                                String vinNumber = value.substring(0, 17);
                                ECMDataManager.getInstance().OnVIN(new ECMStringValue(vinNumber));
                            }
                            break;
                        case "SM":
                        case "JH1":
                            speed = (int) Utils.ConvertKmhToMPH(Double.valueOf(value) / 256);
                            if (speed >= ProcessorsUtils.MIN_SPEED) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                                logStr += " " + "SPEED = " + speed;
                            }
                            break;
                        case "ZL2":
                            odometer = Double.valueOf(value) * 0.1;
                            if (odometer >= ProcessorsUtils.MIN_ODOMETER && odometer < ProcessorsUtils.MAX_ODOMETER)
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                            logStr += " " + "ODO = " + odometer;
                            break;
                        case "JL3":
                            odometer = Utils.ConvertKmToMiles(Double.valueOf(value));
                            if (odometer >= ProcessorsUtils.MIN_ODOMETER && odometer < ProcessorsUtils.MAX_ODOMETER)
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                            logStr += " " + "ODO = " + odometer;
                            break;
                        case "ZL4":
                        case "JL2":
                            engineHours = (int) (Integer.parseInt(value) * 0.05);
                            if (engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS)
                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                            logStr += " " + "ENG_HOURS = " + engineHours;
                            break;
                        case "ZH3":
                            rpm = (int) (Integer.parseInt(value) * 0.25);
                            if (rpm >= ProcessorsUtils.MIN_RPM) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                                logStr += " " + "RPM = " + rpm;
                            }
                            break;
                        case "ZO6":
                            speed = (int) (Double.valueOf(value) * 0.5);
                            if (speed >= ProcessorsUtils.MIN_SPEED) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                                logStr += " " + "SPEED = " + speed;
                            }
                            break;
                        case "RP":
                        case "JH2":
                            rpm = (int) (Integer.parseInt(value) * 0.125);
                            if (rpm >= ProcessorsUtils.MIN_RPM) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                                logStr += " " + "RPM = " + rpm;
                            }
                            break;
                    }
                }
            }
            Utils.CreateECMLogFile(logStr);
            ApolloLogger.getInstance().d(TAG, logStr + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AKSdkDriver.processData: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, ".AKSdkDriver.processData", e);
        }
    }

    // * This method is invoked when we have successfully connected and discovered service
    private void csServiceDiscovered() {
        // Subscribe to TX CREDITS to receive remote credits notifications
        if (mTxCreditsSubscribed) {
            // mTxCreditsSubscribed true means it was already actively subscribed
            // We're already subscribed to it, so skip to the next step which
            // is to subscribe to TX
            csTxCreditsSubscribed();
        } else {
            // Not subscribed to TX CREDITS yet...subscribe now
            subscribeTxCredits();
        }
    }

    // * This method is invoked when we have successfully subscribed
    // to TX Credits, so now we can subscribe to TX
    private void csTxCreditsSubscribed() {
        // Check if we're subscribed to the remote TX characteristic
        if (mTxSubscribed) {
            // Already subscribed to TX, so skip to the next step which
            // is to write to RX credits (to grant remote credits)
            csTxSubscribed();
        } else {
            // Need to subscribe to TX
            subscribeTx();
        }
    }

    // * This method is invoked when we have successfully subscribed
    // to TX, so now we can write to RX Credits to grant credits
    private void csTxSubscribed() {
        // The last chain step before credits: it sets TX back to no-response after subscribeTx set
        // the default type, then grants the first credits; the chain resumes in onRxCredits once
        // that write completes.
        mTxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        // Grant local credits
        grantLocalCredits();
    }

    // * Subscribe to the TX UART transmit characteristic
    private boolean subscribeTx() {

        // Returns false when there is no gatt; the chain does not check the boolean, so it stops
        // there with no further callback.
        if (null == mBluetoothGatt) return false;
        mBluetoothGatt.setCharacteristicNotification(mTxCharacteristic, true);
        mTxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        BluetoothGattDescriptor ccc = mTxCharacteristic.getDescriptor(CCC_BITS_UUID);
        // TX is enabled for notifications, while TX credits use indications; completion of the
        // descriptor write arrives in onDescriptorWrite.
        ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return mBluetoothGatt.writeDescriptor(ccc);
    }

    // * Subscribe to the TX UART credits characteristic
    private boolean subscribeTxCredits() {

        if (null == mBluetoothGatt) return false;

        mBluetoothGatt.setCharacteristicNotification(mTxCreditsCharacteristic, true);
        mTxCreditsCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        BluetoothGattDescriptor ccc = mTxCreditsCharacteristic.getDescriptor(CCC_BITS_UUID);
        // Indications are enabled for TX credits, and success leads on to csTxCreditsSubscribed.
        ccc.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        return mBluetoothGatt.writeDescriptor(ccc);
    }

    // * This method is invoked when we have successfully written
    // credits to the RX Credits characteristic. Check to see if
    // the write went through
    private void onRxCredits(int status) {
        // If no remote credits have arrived yet, csConnected is not called here;
        // onRemoteCreditNotification sets the same write types when credits come in.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Now check to see if remote credits have been granted
            if (mRemoteCredits != 0) {
                // Remote credits have been granted, so now we can send credits
                csConnected();
            }
        }
    }

    // * This method is invoked after we have successfully granted remote credits
    private void csConnected() {
        // The last step of the chain only sets write types and leaves the credit counts unchanged.
        mTxCreditsCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        mTxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    public boolean isConnected() {
        // CONNECTING counts as connected, and a null gatt always reads as disconnected.
        return (null != mBluetoothGatt) &&
                (connectionState == BluetoothGatt.STATE_CONNECTED ||
                        connectionState == BluetoothGatt.STATE_CONNECTING);
    }

    /**
     * RX local credit count management
     */
    // * This method is invoked when we get a character notification for TX
    private void onDataReceived() {
        // We have received a message from the remote device
        // Decrement local credits and then grant more if needed
        mLocalCredits--;

        // Check to see if it is time to send more local credits
        if (mLocalCredits <= 16) {
            // Send more credits
            grantLocalCredits();
        }
    }

    // * This method grants credits to the remote device
    private boolean grantLocalCredits() {
        // Increment local credit total
        int credits = 64 - mLocalCredits;
        // A successful write tops the local count back up to 64. On a fresh connection 0 gives a
        // grant of 64; at the refill point of 16 the grant is 48.

        // Write to RX Credits characteristic to grant remote device credits
        byte[] gc = new byte[1];
        // Only the low byte is sent. onDataReceived calls this method once the local count falls
        // to 16 or below: starting from 64, the 48th notification leaves 16 and sends a grant of
        // 48.
        gc[0] = (byte) (credits & 0xFF);
        mRxCreditsCharacteristic.setValue(gc);
        // sent only reports that the write was started, and its completion arrives in
        // onCharacteristicWrite and onRxCredits. If the write is refused, the count stays low and
        // the next notification tries again.
        boolean sent = mBluetoothGatt.writeCharacteristic(mRxCreditsCharacteristic);
        if (sent)
            mLocalCredits += credits;
        return sent;
    }

    /**
     * TX remote credit count management
     **/
    // * This method is called when we get a characteristic notify for the
    // TX Credits Characteristic
    private void onRemoteCreditNotification(byte[] credits) {
        // The count comes from the first byte of the TX-credits characteristic's value. For
        // example, 0x10 adds 16, and a total of 60 plus 16 is capped at 64.
        byte[] gc = mTxCreditsCharacteristic.getValue();

        // The remote device has granted us more credits
        mRemoteCredits += gc[0];

        // Make sure we don't have too many credits
        if (mRemoteCredits > 64) {
            mRemoteCredits = 64;
        }

        // Sets the same write types as csConnected, so the link reaches that state even when
        // onRxCredits saw zero remote credits.
        mTxCreditsCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        mTxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    // * This method is called after we do a write to a remote characteristic
    private void onRemoteWriteCompletion() {
        // Called once for each completed RX write, whether it carried a command or not and
        // whatever its status.
        mRemoteCredits--;
        ApolloLogger.getInstance().i(TAG, ("Remote credits" + String.valueOf(mRemoteCredits)));
    }

    /**
     * Requests trouble codes with =0 for ODBII, and with =2 for J1939 and while the bus is
     * UNKNOWN; the answer comes back as a line that processData handles.
     */
    public void getDTCCodes() {
        if (null != mBluetoothGatt && null != mRxCharacteristic) {
            String message = "AT$GDTC=2\r\n";
            if (bustType == Core.ECMBusType.ODBII.ordinal())
                message = "AT$GDTC=0\r\n";
            mRxCharacteristic.setValue(message);
            mBluetoothGatt.writeCharacteristic(mRxCharacteristic);
        }
    }

    public void disconnectDevice() {
        if (mBluetoothGatt != null) {
            // disconnect is followed at once by close, and the state is cleared here rather than
            // in the disconnect callback.
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothGatt.STATE_DISCONNECTED;
            buffer = "";
        }
        // The bus type resets even when nothing was connected, so the next session queries it
        // again.
        bustType = Core.ECMBusType.UNKNOWN.ordinal();
    }
}

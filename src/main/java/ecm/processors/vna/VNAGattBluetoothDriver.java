/*
 * Connects to a Bluetooth LE device over GATT, writes it a sequence of three request commands, and
 * decodes the notifications it sends back into speed, RPM, engine hours, odometer and VIN values
 * passed to ECMDataManager. open() starts an auto-connecting link, and the callback discovers
 * services on connect. It then enables notifications on the data characteristic and writes one
 * command per successful write callback. Each notification goes byte by byte through dataVNA,
 * which rebuilds C0-started, escaped frames and hands complete ones to processData. All state,
 * including the GATT handle and the decoder buffers, is static and so shared by every instance.
 */
package ecm.processors.vna;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import java.util.UUID;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class VNAGattBluetoothDriver {
    private static final String TAG = "VNAGattBluetoothDriver";

    /**
     * These values match BluetoothProfile.STATE_DISCONNECTED and STATE_CONNECTED, and only these
     * two are ever stored.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTED = 2;

    private static final UUID SERVICE_UUID = UUID.fromString("4439C0C0-BD26-11E4-AAA3-0002A5D5C51B");
    // Notifies the vehicle data frames
    private static final UUID VNA_UUID = UUID.fromString("f8287520-bd28-11e4-b64d-0002a5d5c51b");
    // Receives the request commands
    private static final UUID VNA2_UUID = UUID.fromString("c188c680-bd2a-11e4-bc8d-0002a5d5c51b");

    /**
     * Static, so constructing a new driver replaces the device that every instance's open()
     * connects to.
     */
    private static BluetoothDevice device;

    private static int connectionState = STATE_DISCONNECTED;
    /**
     * Set by open() before any connection completes, and cleared only by close() while not
     * connected or by the disconnect callback; isOpen() looks at nothing else.
     */
    private static BluetoothGatt mBluetoothGatt;

    public VNAGattBluetoothDriver(BluetoothDevice d) {
        device = d;
    }

    /**
     * True from open() onward, even while the link is still connecting, so a pending connection
     * counts as open.
     */
    public final boolean isOpen() {
        return mBluetoothGatt != null;
    }

    private static void setConnectionState(int state) {
        connectionState = state;
    }

    public final boolean close() {
        // Once connected, isOpen stays true until the disconnect callback clears the handle; a
        // pending connection attempt gets no such callback, so its handle is closed here.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            if (connectionState != STATE_CONNECTED) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
        }
        // Returns true whether or not there was a handle to close.
        return true;
    }

    public boolean open() {
        // With autoConnect true, the connection is made when the device becomes available rather
        // than failing at once; progress arrives only through mGattCallback.
        mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), true, mGattCallback);

        return true;
    }

    // Decoder state, kept across notifications so that a frame may span several of them.
    // This stays large until the two length bytes arrive, so no frame can complete early.
    private static int dataLength = 65535;
    /**
     * Hex characters of the current frame, two per byte, stored after the C0 with escapes already
     * resolved.
     */
    private static String saveHex = "";
    /**
     * Set by an invalid escape; every byte is then ignored until the next C0 clears it.
     */
    private static boolean baddata = false;
    /**
     * True when the previous byte was DB, so the next byte is read as the second half of an
     * escape.
     */
    private static boolean esc = false;

    /**
     * Decodes one notification, continuing any frame begun in earlier ones. C0 starts a new frame. DB followed by DD or DC stands for DB or
     * C0. DB followed by anything else marks the frame bad until the next C0. Bytes are kept as a
     * hex string.
     */
    private static void dataVNA(byte[] data) {
        try {
            for (byte inData : data) {
                String hex = Utils.byteToHex(inData);
                switch (hex) {
                    // Discards any unfinished frame and restarts length detection; esc keeps its
                    // value.
                    case "C0":
                        saveHex = "";
                        dataLength = 65535;
                        baddata = false;
                        break;
                    default:
                        if (!baddata) {
                            if (hex.equals("DB")) {
                                esc = true;
                                // This break leaves the outer switch, so DB itself is never
                                // stored; the next byte decides what it becomes.
                                break;
                            } else {
                                switch (hex) {
                                    case "DD":
                                        if (esc)
                                            hex = "DB";
                                        break;
                                    case "DC":
                                        if (esc)
                                            hex = "C0";
                                        break;
                                    default:
                                        if (esc)
                                            baddata = true;
                                        break;
                                }
                                // Cleared after every non-DB byte so that an escape affects only
                                // the byte right after it.
                                esc = false;

                                // Caps the buffer at the frame length; before the length is known,
                                // the cap is 65535 bytes.
                                if (saveHex.length() < dataLength * 2) {
                                    saveHex += hex;
                                }

                                // Exactly two bytes are stored, and they give the length. For
                                // example, 00 06 gives 0 + 6 + 2 = 8 bytes, so the frame ends at
                                // 16 hex characters.
                                if (saveHex.length() == 4) {
                                    dataLength = Integer.parseInt(saveHex.substring(0, 2), 16) + Integer.parseInt(saveHex.substring(2, 4), 16);
                                    // account for the two length bytes themselves
                                    dataLength += 2;
                                }

                                // The frame is complete. The buffer restarts empty, but dataLength
                                // keeps this frame's value until two more bytes or a C0 arrive.
                                if (saveHex.length() == dataLength * 2) {
                                    // Only frames longer than three bytes whose third byte is 06
                                    // are decoded; all others are dropped.
                                    if (saveHex.length() > 6 && saveHex.substring(4, 6).equals("06")) {
                                        processData(saveHex);
                                    }
                                    saveHex = "";
                                }
                            }
                        }
                }
            }
        } catch (Exception e) {
            // A failure skips the rest of this notification, and the buffers keep their contents
            // for the next one.
            Utils.SendErrorToFirebaseCrashlytics("ProcessData.dataVNA: ", e.getMessage());
        }
    }

    /**
     * Chooses the value by the four hex characters at offsets 10 to 14 (bytes 5 and 6) and reads
     * fixed offsets from there; unknown codes are ignored. Offsets count hex characters, so
     * substring(22, 26) is bytes 11 and 12.
     */
    private static void processData(String saveHex) {
        try {
            switch (saveHex.substring(10, 14)) {
                case "FEF1":
                    // Integer division by 256 drops the fraction: a flipped value of 0x1A00 (6656)
                    // gives 26. Results above 120 are discarded.
                    int speed = Integer.parseInt(Utils.flipHEX(saveHex.substring(22, 26)), 16) / 256;
                    if (speed <= 120)
                        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                    break;
                case "F004":
                    // Scales by 0.125 and truncates to int, so 16000 gives 2000. Readings under
                    // ProcessorsUtils.MIN_RPM are dropped.
                    int rpm = (int) (Integer.parseInt(Utils.flipHEX(saveHex.substring(26, 30)), 16) * 0.125);
                    if (rpm >= ProcessorsUtils.MIN_RPM)
                        ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                    break;
                case "FEE5":
                    // Scales by 0.05, so 20000 gives 1000.0. Only readings inside the MIN/MAX
                    // engine-hours range are reported.
                    double hours = Integer.parseInt(Utils.flipHEX(saveHex.substring(20, 28)), 16) * 0.05;
                    if (hours >= ProcessorsUtils.MIN_ENGINE_HOURS && hours < ProcessorsUtils.MAX_ENGINE_HOURS)
                        ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(hours));
                    break;
                case "FEE0":
                    // Scales by 0.125 and then divides by Utils.MILES_TO_KM; 80000 gives 10000
                    // before the division.
                    double miles = (Integer.parseInt(Utils.flipHEX(saveHex.substring(28, 36)), 16) * 0.125) / Utils.MILES_TO_KM;
                    if (miles >= ProcessorsUtils.MIN_ODOMETER && miles < ProcessorsUtils.MAX_ODOMETER)
                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(miles));
                    break;
                case "FEC1":
                    // Scales by 5/1000, so 2000000 gives 10000 before the division by
                    // Utils.MILES_TO_KM. It goes through the same range check and OnOdometer call
                    // as the FEE0 case.
                    double odometer = (Integer.parseInt(Utils.flipHEX(saveHex.substring(20, 28)), 16) * 5.0 / 1000.0) / Utils.MILES_TO_KM;
                    if (odometer >= ProcessorsUtils.MIN_ODOMETER && odometer < ProcessorsUtils.MAX_ODOMETER)
                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                    break;
                case "FEEC":
                    // As in VNABluetoothDriver: the VIN's characters follow the header, up to the
                    // last byte (the checksum); a '*' ends the VIN.
                    String sVIN = Utils.hexToAscii(saveHex.substring(20, saveHex.length() - 2)).replace('*', ' ').trim();
                    ECMDataManager.getInstance().OnVIN(new ECMStringValue(sVIN));
                    break;
            }
        } catch (Exception e) {
            // A frame too short for its offsets raises StringIndexOutOfBoundsException in
            // substring, and that is only reported.
            Utils.SendErrorToFirebaseCrashlytics("ProcessData.processVNA: ", e.getMessage());
        }
    }

    /**
     * Shared by all instances. mState counts successful command writes since the last service
     * discovery and selects the next command to send.
     */
    private static final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        private int mState = 0;

        private void reset() {
            mState = 0;
        }

        private void advance() {
            mState++;
        }

        @SuppressLint("MissingPermission")
        private void EnableCharacteristic(BluetoothGatt gatt) {
            try {
                BluetoothGattService VNAService = gatt.getService(SERVICE_UUID);
                if (VNAService != null) {
                    BluetoothGattCharacteristic writeCharacteristic = VNAService.getCharacteristic(VNA2_UUID);
                    if (writeCharacteristic != null) {
                        gatt.setCharacteristicNotification(writeCharacteristic, true);
                        String sCmd = "";
                        switch (mState) {
                            case 0:
                                sCmd = "C00006010000F00405";
                                break;
                            case 1:
                                sCmd = "C00006010000FEE01B";
                                break;
                            case 2:
                                sCmd = "C00006010000FEC13A";
                                break;
                        }

                        if (sCmd.length() > 0) {
                            int len = sCmd.length();
                            byte[] data = new byte[len / 2];
                            for (int i = 0; i < len; i += 2) {
                                // Two hex characters make one byte: 'C','0' gives (12 << 4) + 0 =
                                // 192. Each 18-character command therefore becomes 9 bytes.
                                data[i / 2] = (byte) ((Character.digit(sCmd.charAt(i), 16) << 4)
                                        + Character.digit(sCmd.charAt(i + 1), 16));
                            }
                            writeCharacteristic.setValue(data);
                            mBluetoothGatt.setCharacteristicNotification(writeCharacteristic, true);
                            // The write's outcome arrives in onCharacteristicWrite, which sends
                            // the next command.
                            mBluetoothGatt.writeCharacteristic(writeCharacteristic);
                        }
                    }
                }
            } catch (Exception ex) {
                ApolloLogger.getInstance().e(TAG, ".EnableCharacteristic", ex);
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                byte[] data = characteristic.getValue();
                String hexDataStr = Utils.bytesToHex(data);
                ApolloLogger.getInstance().w(TAG + ".Data", hexDataStr);
                if (characteristic.getUuid().equals(VNA_UUID)) {
                    dataVNA(data);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    advance();
                    EnableCharacteristic(gatt);
                } else {
                    ApolloLogger.getInstance().i(TAG + ".onCharacteristicWrite", "Callback: Error writing GATT Characteristic: " + status);
                }
            } catch (Exception ex) {
                ApolloLogger.getInstance().e(TAG, ".onDescriptorWrite", ex);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            try {
                String intentAction;
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        setConnectionState(STATE_CONNECTED);
                        ApolloLogger.getInstance().i(TAG + ".mGattCallback", "Connected to GATT server.");
                        // Starts service discovery; its result arrives in onServicesDiscovered,
                        // which begins the command sequence.
                        mBluetoothGatt.discoverServices();
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        setConnectionState(STATE_DISCONNECTED);
                        // Closing and clearing the handle here is what makes isOpen false; close()
                        // alone only asks for a disconnect once connected.
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        break;
                    default:
                        intentAction = "STATE_OTHER";
                        ApolloLogger.getInstance().i(TAG + ".mGattCallback", intentAction + ": " + String.valueOf(newState));
                        break;
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BluetoothGattService VNAService = gatt.getService(SERVICE_UUID);
                    if (VNAService != null) {
                        BluetoothGattCharacteristic VNACharacteristic = VNAService.getCharacteristic(VNA_UUID);
                        if (VNACharacteristic != null) {
                            gatt.setCharacteristicNotification(VNACharacteristic, true);
                        }
                        reset();
                        EnableCharacteristic(gatt);
                    }
                } else {
                    ApolloLogger.getInstance().w(TAG + ".onServicesDiscovered", "onServicesDiscovered received: " + status);
                }
            } catch (Exception ex) {
                ApolloLogger.getInstance().e(TAG, ".onServicesDiscovered", ex);
            }
        }
    };
}

/*
 * Keeps one GATT link to a device and polls an engine-data characteristic on it. connect() opens
 * the link. The callback starts service discovery once the link is up. Discovery then does two
 * things: it stores the ECM characteristic and starts a repeating read through a Handler, and it
 * requests a single read of the VIN characteristic. Each read result lands in
 * onCharacteristicRead. ECM bytes go through processData as a hex string and are decoded into
 * speed, odometer, engine hours, RPM and ignition for ECMDataManager, while the VIN text is
 * trimmed and reported. A disconnect, from either side, closes the link and stops the polling
 * chain.
 */
package ecm.processors.bluelink;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import java.util.Date;
import java.util.UUID;

import services.ApolloLogger;

import utils.HandlerCompat;
import utils.MyApplication;
import utils.Utils;

/**
 * Callers reach this through getInstance(), and the single set of fields below holds one GATT
 * client, one characteristic and one handler at a time.
 */
public class BlueLinkGattBluetooth {
    private static final String TAG = "BlueLinkGattBluetooth";
    private static BlueLinkGattBluetooth instance;
    /**
     * Set by connect() from connectGatt's return. Cleared by disconnect() and by the disconnected
     * branch of the callback. The poll runnable checks it for null before each read.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Created on the first poll start and kept after disconnects, so later connections reuse it.
     */
    private Handler handler;

    private final UUID SERVICE_UUID = UUID.fromString("00000000-cb73-437d-8fad-842c16c7aa6f");
    private final UUID VIN_UUID = UUID.fromString("00001b01-cb73-437d-8fad-842c16c7aa6f");
    private final UUID ECM_UUID = UUID.fromString("00001b02-cb73-437d-8fad-842c16c7aa6f");

    // Connection state
    private int connectionState = BluetoothGatt.STATE_DISCONNECTED;
    /**
     * Filled during service discovery and never cleared on disconnect, so the poll relies on the
     * mBluetoothGatt null check to stop reading.
     */
    private BluetoothGattCharacteristic bluetoothGattCharacteristic = null;

    // BluetoothLE callbacks
    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                // Only a successful connect starts discovery. A connected event with a non-success
                // status leaves connectionState unchanged and starts nothing.
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    try {
                        switch (newState) {
                            case BluetoothProfile.STATE_CONNECTED:
                                if (status == BluetoothGatt.GATT_SUCCESS) {
                                    connectionState = BluetoothProfile.STATE_CONNECTED;
                                    // Uses the field rather than the gatt argument, so this
                                    // depends on connect() having stored the client first.
                                    mBluetoothGatt.discoverServices();
                                }
                                return;
                            case BluetoothProfile.STATE_DISCONNECTING:
                                connectionState = BluetoothProfile.STATE_DISCONNECTING;
                                return;
                            case BluetoothProfile.STATE_CONNECTING:
                                if (status == BluetoothGatt.GATT_SUCCESS) {
                                    connectionState = BluetoothProfile.STATE_CONNECTING;
                                }
                                return;
                            case BluetoothProfile.STATE_DISCONNECTED:
                                // Closing and nulling the client makes isConnected() false.
                                // Removing mRunnable ends the five-second chain, because the
                                // runnable only reposts when it runs.
                                connectionState = BluetoothGatt.STATE_DISCONNECTED;
                                if (mBluetoothGatt != null) {
                                    mBluetoothGatt.close();
                                }
                                mBluetoothGatt = null;
                                if (handler != null) {
                                    handler.removeCallbacks(mRunnable);
                                }
                                return;
                        }

                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics("BlueLinkGattBluetooth.onConnectionStateChange(): ", ex.getMessage());
                    }
                }

                // If the service is absent, nothing is stored and no polling or VIN read happens.
                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    try {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
                            if(gattService != null) {
                                bluetoothGattCharacteristic = gattService.getCharacteristic(ECM_UUID);
                                if (bluetoothGattCharacteristic != null) {
                                    // Polling starts only when the ECM characteristic exists. The
                                    // VIN read below is requested whether or not it does.
                                    executeJobUsingHandler();
                                }
                                BluetoothGattCharacteristic vinBluetoothGattCharacteristic = gattService.getCharacteristic(VIN_UUID);
                                if (vinBluetoothGattCharacteristic != null) {
                                    // Requested once per discovery. Its value arrives in
                                    // onCharacteristicRead under VIN_UUID.
                                    gatt.readCharacteristic(vinBluetoothGattCharacteristic);
                                }
                            }
                        } else {
                            Utils.SendErrorToFirebaseCrashlytics("BlueLinkGattBluetooth.onServicesDiscovered().Status: ", String.valueOf(status));
                        }
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("BlueLinkGattBluetooth.onServicesDiscovered(): ", e.getMessage());
                    }
                }

                // Routes by characteristic UUID and does not check the status argument. Both the
                // poll reads and the single VIN read end here.
                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    try {
                        byte[] bytes = characteristic.getValue();
                        String str = "";

                        if (characteristic.getUuid().equals(ECM_UUID)) {
                            // Each byte becomes two hex characters, which is how the offsets in
                            // processData are counted.
                            str = Utils.bytesToHex(bytes);
                            processData(str);
                        } else if (characteristic.getUuid().equals(VIN_UUID)) {
                            str = new String(bytes, 0, bytes.length);
                            ApolloLogger.getInstance().i(TAG, "VIN: " + str);
                            // A VIN is reported only when longer than MAX_VIN_LENGTH. If it
                            // contains '*', only the text before the first '*' is kept, so
                            // "ABC*xx" yields "ABC".
                            if (str.length() > ProcessorsUtils.MAX_VIN_LENGTH) {
                                if (str.contains("*")) {
                                    int i = str.indexOf("*");
                                    // A '*' at index 0 would leave an empty VIN, so nothing is
                                    // reported in that case.
                                    if (i > 0) {
                                        ECMDataManager.getInstance().OnVIN(new ECMStringValue(str.substring(0, i)));
                                    }
                                } else {
                                    ECMDataManager.getInstance().OnVIN(new ECMStringValue(str));
                                }
                            }
                        }
                       // str is still empty here for any other UUID.
                       ApolloLogger.getInstance().i(TAG, "processData: " + str);
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("BlueLinkGattBluetooth.onCharacteristicWrite(): ", e.getMessage());
                    }
                }
            };

    /**
     * Posts the poll runnable with no delay. It still runs later from the handler's queue, not
     * inside this callback.
     */
    private void executeJobUsingHandler() {
        if(handler == null)
            handler = HandlerCompat.createMainHandler();

        handler.postDelayed(mRunnable, 0);
    }

    // Polls the ECM characteristic every 5 seconds
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Skips the read once disconnected or when no ECM characteristic was found, but
                // the chain keeps going.
                if (mBluetoothGatt != null && bluetoothGattCharacteristic != null)
                    mBluetoothGatt.readCharacteristic(bluetoothGattCharacteristic);
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("BlueLinkGattBluetooth.mRunnable.run: ", e.getMessage());
            }

            // Reposts even when the read was skipped or threw. Only the STATE_DISCONNECTED branch
            // and disconnect() remove it.
            handler.postDelayed(this, 5000);
        }
    };

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static BlueLinkGattBluetooth getInstance() {
        try {
            if(instance == null) {
                instance = new BlueLinkGattBluetooth();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("BlueLinkGattBluetooth.getInstance(): ", e.getMessage());
            ApolloLogger.getInstance().e("",  "Exception", e);
        }

        return instance;
    }

    /**
     * strData is hex text with two characters per byte. Chars 4–8 are bytes 2–3 (speed), 8–16
     * bytes 4–7 (odometer), 32–40 bytes 16–19 (engine hours), 40–42 byte 20 (ignition) and 50–54
     * bytes 25–26 (RPM). A string that is too short or not hex throws, and the catch drops the
     * remaining fields while keeping those already reported.
     */
    private void processData(String strData) {
        try {
            String logString = "ECM data:";

            // The parsed value is divided by 256 in integer arithmetic, so fractions are dropped
            // before the mph conversion. For example, 6400 becomes 25 km/h. The result is reported
            // only in the range MIN_SPEED to below 250.
            double speed = Utils.ConvertKmhToMPH(Integer.parseInt(Utils.flipHEX(strData.substring(4, 8)), 16) / 256);
            logString += " SPEED: " + speed;
            if(speed >= ProcessorsUtils.MIN_SPEED && speed < 250)
                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));

            ApolloLogger.getInstance().i(TAG, "speed: " + speed);

            // Parsed count times 0.005 km, converted to miles. For example, 200000 gives 1000 km.
            // Eight hex digits above 7FFFFFFF make parseInt throw.
            double ODO = Utils.ConvertKmToMiles(Integer.parseInt(Utils.flipHEX(strData.substring(8, 16)), 16) * 0.005);
            logString += " ODO: " + ODO;
            if(ODO >= 0 && ODO < ProcessorsUtils.MAX_ODOMETER)
                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(ODO));

            ApolloLogger.getInstance().i(TAG, "odometer: " + ODO);

            // Seconds converted to hours, so 7200 gives 2.0.
            double EngineHours = Integer.parseInt(Utils.flipHEX(strData.substring(32, 40)), 16) / 3600d;
            logString += " ENG: " + EngineHours;
            if(EngineHours >= 0 && EngineHours < 9999999)
                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(EngineHours));

            ApolloLogger.getInstance().i(TAG, "engine hours: " + EngineHours);

            // Quarter-RPM units, so 3200 gives 800. Reported only in the range MIN_RPM to below
            // 4000.
            double RPM = Integer.parseInt(Utils.flipHEX(strData.substring(50, 54)), 16) * 0.25;
            logString += " RPM: " + RPM;
            if(RPM >= ProcessorsUtils.MIN_RPM && RPM < 4000)
                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(RPM), false);

            ApolloLogger.getInstance().i(TAG, "RPM: " + RPM);

            // One byte, reported on every call: any non-zero value means the engine is on.
            int ignition = Integer.parseInt(Utils.flipHEX(strData.substring(40, 42)), 16);
            logString += " IGNITION: " + ignition;
            ECMDataManager.getInstance().OnEngineState(ignition > 0);

            ApolloLogger.getInstance().i(TAG, "IGNITION: " + ignition);

            if(!"ECM data:".equals(logString)) {
                Utils.CreateECMLogFile(logString);
                ApolloLogger.getInstance().d(getClass().getSimpleName(), logString + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("BlueLinkGattBluetooth.processData: ", e.getMessage());
            ApolloLogger.getInstance().e("",  "Exception", e);
        }
    }

    /**
     * autoConnect is false. The singleton's callback is passed, so callback events update the
     * shared instance's fields.
     */
    public void connect(BluetoothDevice device) {
        if (device != null) {
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false,
                    BlueLinkGattBluetooth.getInstance().mGattCallback);
        }
    }

    /**
     * close() follows disconnect() at once, and after close() no callbacks reach this client. That
     * is why the state reset and the poll removal are repeated here instead of being left to the
     * disconnected branch.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothGatt.STATE_DISCONNECTED;
            if (handler != null) {
                handler.removeCallbacks(mRunnable);
            }
        }
    }

    // True while connected or connecting to the GATT server
    public boolean isConnected() {
        return mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED ||
                connectionState == BluetoothProfile.STATE_CONNECTING);
    }
}

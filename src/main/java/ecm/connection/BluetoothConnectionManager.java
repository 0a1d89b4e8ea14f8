/*
 * Keeps one stored ECM device, whose MAC address and name are cached in static fields and
 * persisted through EldBL, and sends its connect, disconnect, status, DTC and firmware requests to
 * a vendor driver chosen from the prefix of the device name. Discovery is a 10-second BLE scan
 * followed by classic discovery. Scan results and system Bluetooth broadcasts fill a shared list
 * of found devices and are passed on to registered IBluetoothListener objects. The broadcast
 * receiver also connects when discovery finds the stored address, tears the driver down on ACL
 * disconnect or adapter shutdown, and re-broadcasts the connection state to the app. Reconnection
 * is paced by repeated outside calls to reconnectDevice, which counts attempts and gives up after
 * a bounded number of calls or a bounded time.
 */
package ecm.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import apollo.hos.BuildConfig;

import bussinessLogic.EldBL;

import com.google.gson.Gson;

import ecm.data.ECMDoubleValue;
import ecm.processors.ak.AKGattBluetooth;
import ecm.processors.atbs.ATBSBluetoothClassicUtil;
import ecm.processors.ax.AXBluetoothUtil;
import ecm.processors.ax.AXGattBluetooth;
import ecm.processors.ax.ax11.AX11GattBluetooth;
import ecm.processors.bluelink.BlueLinkGattBluetooth;
import ecm.processors.eld4u.ELD4UGattBluetooth;
import ecm.processors.emcemitter.ECMEmitterBLEGattBluetooth;
import ecm.processors.geometris.GeometrisGattBluetooth;
import ecm.processors.gnx.GNXGattBluetooth;
import ecm.processors.gx6.GX6GattBluetooth;
import ecm.processors.harpbt.HarpBTGattBluetooth;
import ecm.processors.harpbt.Xirgo2500GattBluetooth;
import ecm.processors.inhandble.InhandBLEGattBluetooth;
import ecm.processors.intangles.IntanglesBLEGattBluetooth;
import ecm.processors.sollaria.SOLLARIASdkDriver;
import ecm.processors.kt.KTBluetoothUtil;
import ecm.processors.lmu.LMUBluetoothUtil;
import ecm.processors.lmu.lmu3640.LMU3640GattBluetooth;
import ecm.processors.lmu.lmu3640M.LMU3640MGattBluetooth;
import ecm.processors.pt.PTSdkDriver;
import ecm.processors.raven.RavenSdkDriver;
import ecm.processors.starlink.StarLinkGattBluetoothUtil;
import ecm.processors.syrus.SyrusGattBluetoothUtil;
import ecm.processors.teltonika.TeltonikaBLEGattBluetooth;
import ecm.processors.teltonika.TeltonikaBluetoothClassicUtil;
import ecm.processors.vna.VNABluetoothUtil;
import ecm.processors.vna.VNAGattBluetoothUtil;

import java.util.ArrayList;
import java.util.List;

import services.ApolloLogger;

import utils.AssetEngineHoursManager;
import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * The single instance holds the found-device list, the listener list and the reconnect counters.
 * The stored device's name, address and BluetoothDevice handle live in static fields shared with
 * the static helpers. Connect, disconnect, status and feature methods all begin by resolving
 * Core.BTDeviceType from a name, so a change to the prefix mapping in getDeviceType changes all of
 * them at once.
 */
public class BluetoothConnectionManager {

    /**
     * Besides tagging log lines, this constant is the lock object the receiver holds while it
     * handles ACTION_FOUND.
     */
    private static final String TAG = "BluetoothConnectionManager";
    /**
     * Created lazily by getInstance and null until its first call.
     */
    private static BluetoothConnectionManager bluetoothConnectionManager;
    /**
     * Cached handle for the stored device. getDevice rebuilds it from the stored address when it
     * is null. The receiver replaces it when discovery finds that address, and disconnectDevice
     * clears it.
     */
    private static BluetoothDevice deviceInfo;
    /**
     * In-memory copies of the stored device's address and name. The getters reload them from the
     * Eld record in MySingleton only while they are null or empty, so once set they are used
     * instead of the record until disconnectDevice(true) blanks them. Locals with the same names
     * shadow these inside the scan callback and the receiver.
     */
    private static String deviceAddress = "", deviceName = "";
    /**
     * Devices accepted during the current discovery round, one entry per device by BluetoothDevice
     * equality. startDiscovery empties it before each new scan.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Observers told about found devices, discovery start and finish, adapter state, name and bond
     * changes, and ACL connects and disconnects of the stored device. addListener refuses an
     * instance that is already present.
     */
    private final ArrayList<IBluetoothListener> listeners = new ArrayList<>();
    /**
     * Resolved once when the class loads. BluetoothAdapter.getDefaultAdapter returns null on
     * hardware without Bluetooth, which is why several methods test it before use.
     */
    private static final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private static long logTimeCheck2 = 0L;
    /**
     * Limits the cancelDiscovery log line to one per 5000 ms.
     */
    private static long logTimeCheck = 0L;
    /**
     * One timestamp shared by every per-type status line in isDeviceConnected, so at most one of
     * those lines is written in any 30-second window, whatever the device type. It is also stamped
     * when that method falls through.
     */
    private static long lastLogOutputBatteryLevelCheck = 0L;
    /**
     * Starting at -1, with lastBatteryLevelLogTime at 0, forces the first battery line in
     * isDeviceConnected to be logged.
     */
    private static int lastLoggedBatteryLevel = -1;
    private static long lastBatteryLevelLogTime = 0L;
    /**
     * Log limits for isDeviceUpgradeable and deviceSupportsDTC. A value of 0 means nothing has
     * been logged yet, and each allows one line per 5000 ms.
     */
    private static long lastLogOutputDeviceUpgradeableCheck = 0L;
    private static long lastLogOutputDeviceSupportsDTCCheck = 0L;
    /**
     * Counts reconnectDevice calls since the last device check. When it reaches 4 it goes back to
     * 0 and a real connect or scan is tried, so in a cycle the checks happen on calls 4 and 8.
     * setAttemptsToReconnect lets callers move it.
     */
    private int attemptsToReconnect;
    /**
     * True while the LE scan from scanLeDevice runs. The receiver also sets and clears it as
     * classic discovery starts and finishes. isDiscovering ORs it with the adapter's own
     * discovering flag.
     */
    private boolean scanningLE;
    /**
     * Also the delay after which scanLeDevice stops the LE scan and hands over to classic
     * discovery.
     */
    private static final long SCAN_PERIOD = 10000; // in milliseconds, 10 seconds
    /**
     * Measured from firstReconnectAttemptTime. A reconnectDevice call that finds 300000 ms or more
     * elapsed gives up.
     */
    private static final long RECONNECT_TIMEOUT_MS = 5 * 60 * 1000; // 5 min in milliseconds
    /**
     * Tested before the timeout, so the 10th counted call in a cycle gives up even when less than
     * 5 minutes have passed. Calls 1 to 9 go on.
     */
    private static final int MAX_TOTAL_ATTEMPTS = 10; // Max total attempts before giving up
    /**
     * Unlike attemptsToReconnect, this counter is not reset on every fourth call. Only
     * resetReconnectionState zeroes it.
     */
    private int totalReconnectAttempts = 0;
    /**
     * A value of 0 means no reconnect cycle is running. The first counted reconnectDevice call
     * stamps the current time here.
     */
    private long firstReconnectAttemptTime = 0;

    /**
     * Receives the results of the LE scan started in scanLeDevice. Each result is filtered, added
     * to the shared devices list and reported to listeners.
     */
    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanFailed(int errorCode) {
            // A failure is only logged. scanningLE is left as it is, and the delayed task in
            // scanLeDevice still clears it and starts classic discovery after SCAN_PERIOD.
            super.onScanFailed(errorCode);
            ApolloLogger.getInstance().i(TAG, "BLE error: " + errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice btDevice = result.getDevice();
            String deviceName = btDevice.getName();
            String deviceAddress = btDevice.getAddress();
            // An advertiser without a name or address is dropped, because the device type can only
            // be derived from the name prefix.
            if (deviceAddress == null || deviceAddress.isEmpty() || deviceName == null || deviceName.isEmpty()) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - logTimeCheck2 > 5000) {
                    logTimeCheck2 = currentTime;
                }
                return;
            }
            // The name is non-empty here, so getDeviceType parses it directly. Its fallback to the
            // stored name only applies to empty input, which the check above has already excluded.
            Core.BTDeviceType deviceType = getDeviceType(btDevice.getName());
            // Any known type is accepted, except that TELTONIKA (the FM3001 prefix) counts only
            // when the device reports DEVICE_TYPE_CLASSIC. For example, an FM3001 name seen over
            // LE with DEVICE_TYPE_LE is logged in the else branch and skipped.
            boolean isDeviceValid = deviceType != Core.BTDeviceType.UNKNOWN &&
                    (deviceType != Core.BTDeviceType.TELTONIKA || btDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC);
            if (isDeviceValid) {
                // One device is reported many times during a scan. This check keeps both the list
                // entry and the onDeviceFound callback to one per device per round.
                if (devices.contains(btDevice)) {
                    ApolloLogger.getInstance().d(TAG, "Returning on devices already contains:" +
                            new Gson().toJson(btDevice));
                    return;
                }
                // The device is added before listeners run, so a listener that reads the list
                // already sees it.
                devices.add(btDevice);
                for (IBluetoothListener listener : listeners) {
                    listener.onDeviceFound(btDevice);
                }
                ApolloLogger.getInstance().d(TAG, "Bluetooth device found: " + devices.size());
            }
            else{
                // The two logged booleans show which rejection applied: an unknown type, or a
                // TELTONIKA device that is not classic.
                ApolloLogger.getInstance().d(TAG, "Returning on deviceType == Core.BTDeviceType.UNKNOWN || " +
                        "(deviceType == Core.BTDeviceType.TELTONIKA && btDevice.getType() != 1) "
                        + (deviceType == Core.BTDeviceType.UNKNOWN) + " " +
                        (deviceType ==  Core.BTDeviceType.TELTONIKA && btDevice.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC));
            }
        }
    };

    /**
     * Handles system Bluetooth broadcasts, and ignores any action it does not test for. In one
     * pass, an ACTION_FOUND result can both start a connection to the stored device and be added
     * to the found list.
     */
    public final BroadcastReceiver bluetoothListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACTION_FOUND arrives during classic discovery, which scanLeDevice starts once the LE
            // scan period ends.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent.
                final BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A found event without a device extra carries nothing to match or list.
                if(btDevice == null){
                    ApolloLogger.getInstance().d(TAG, "btDevice is null");
                    return;
                }
                //try to connect the device with macAddress
                synchronized (TAG) {
                    // This runs under the lock on TAG, so found events are handled one after
                    // another.
                    String macAddress = btDevice.getAddress();
                    if (macAddress == null || macAddress.isEmpty()) {
                        ApolloLogger.getInstance().d(TAG, "btDevice empty or invalid address");
                        return;
                    }
                    String deviceName = btDevice.getName();
                    // A nameless device cannot be typed, so it is neither connected nor listed,
                    // even when its address matches the stored one.
                    if (deviceName == null || deviceName.isEmpty()) {
                        ApolloLogger.getInstance().d(TAG, "btDevice name empty or invalid");
                        return;
                    }
                    String eldDeviceAddress = getDeviceAddress();
                    ApolloLogger.getInstance().d(TAG, "eldDeviceAddress: " + eldDeviceAddress + " btDeviceAddress: " + macAddress);
                    // A match with the stored address is the automatic reconnection path. It ends
                    // the scan that checkBluetoothDeviceConnection starts for GNX or nameless
                    // stored devices. deviceInfo is replaced by the fresh handle, and
                    // connectDevice is posted to the main looper, so it runs after this receiver
                    // returns and outside the lock.
                    if (macAddress.equals(eldDeviceAddress)) {
                        deviceInfo = btDevice;
                        ApolloLogger.getInstance().d(TAG, "Trying to connect to device: " + new Gson().toJson(deviceInfo));
                        new Handler(MyApplication.GetAppContext().getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                connectDevice(btDevice);
                            }
                        });
                    }
                    // This runs whether or not the address matched, so the stored device is also
                    // listed and reported as found.
                    Core.BTDeviceType deviceType = getDeviceType(deviceName);
                    boolean isDeviceValid = deviceType != Core.BTDeviceType.UNKNOWN &&
                            (deviceType != Core.BTDeviceType.TELTONIKA || btDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC);
                    // Same rule as the LE callback. A device seen by both the LE scan and classic
                    // discovery is therefore listed once, because the list is only cleared in
                    // startDiscovery.
                    if (isDeviceValid && !devices.contains(btDevice)) {
                        devices.add(btDevice);
                        for (IBluetoothListener listener : listeners) {
                            listener.onDeviceFound(btDevice);
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                for (IBluetoothListener listener : listeners) {
                    scanningLE = true;
                    listener.onDiscoveryStarted();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                for (IBluetoothListener listener : listeners) {
                    scanningLE = false;
                    listener.onDiscoveryFinished();
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // EXTRA_STATE defaults to ERROR, which matches neither of the off states tested
                // next.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Drivers are closed on STATE_TURNING_OFF as well as STATE_OFF, before listeners
                // hear of the change. closeGattBluetooth reads the stored device, so it does
                // nothing when no address is stored.
                if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                    closeGattBluetooth();
                }
                for (IBluetoothListener listener : listeners) {
                    listener.onAdapterStateChanged(state);
                }
            } else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
                // fetch name from systems remote cache
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Listeners are told only when the device's cached name is currently empty. The
                // new name is read from EXTRA_NAME, not from the device object.
                if (btDevice != null && btDevice.getAddress() != null && !btDevice.getAddress().isEmpty() &&
                        btDevice.getName() != null && btDevice.getName().isEmpty()) {
                    String deviceName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                    for (IBluetoothListener listener : listeners) {
                        listener.onNameChanged(btDevice, deviceName);
                    }
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (btDevice != null && btDevice.getAddress() != null && !btDevice.getAddress().isEmpty()
                        && btDevice.getName() != null && !btDevice.getName().isEmpty()) {
                    // The -1 default matches no case. BOND_BONDING and any other state notify no
                    // one.
                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    for (IBluetoothListener listener : listeners) {
                        switch (state) {
                            case BluetoothDevice.BOND_BONDED:
                                listener.onDeviceBonded(btDevice);
                                break;
                            case BluetoothDevice.BOND_NONE:
                                listener.onDeviceUnbonded(btDevice);
                                break;
                        }
                    }
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                // Logged for every ACL connection, whichever device it belongs to. The address
                // checks come after.
                ApolloLogger.getInstance().i(TAG, "Bluetooth reconnected", "ENGINE_SYNC_DISCONNECT_TRACKER");
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The connected-state broadcast below goes out only when the ACL link belongs to
                // the stored address.
                ApolloLogger.getInstance().i("BT",BluetoothDevice.ACTION_ACL_CONNECTED);
                if (btDevice != null && btDevice.getAddress() != null && btDevice.getAddress().equals(getDeviceAddress())) {
                    // Broadcast intent for BLE device connection
                    broadcastBluetoothConnectionState(true, context);
                }
                // Listener callbacks and the classic driver hooks also need a non-empty name,
                // because the device type is derived from it here.
                if (btDevice != null && btDevice.getAddress() != null && !btDevice.getAddress().isEmpty() &&
                        btDevice.getName() != null && !btDevice.getName().isEmpty() &&
                        btDevice.getAddress().equals(getDeviceAddress())) {
                    Core.BTDeviceType btDeviceType = getDeviceType(btDevice.getName());

                    // Classic VNA and ATBS links are handed to their utilities only once bonded,
                    // and ATBS also accepts DEVICE_TYPE_DUAL. No other type gets a hook here, so
                    // their drivers learn of the link only through their own paths.
                    if(btDeviceType == Core.BTDeviceType.VNA && btDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC
                            && btDevice.getBondState() == BluetoothDevice.BOND_BONDED){
                        VNABluetoothUtil.onDeviceConnected(btDevice);
                    }
                    else if(btDeviceType == Core.BTDeviceType.ATBS &&
                            (btDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || btDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL)
                            && btDevice.getBondState() == BluetoothDevice.BOND_BONDED){
                        ATBSBluetoothClassicUtil.onDeviceConnected(btDevice);
                    }

                    for (IBluetoothListener listener : listeners) {
                        listener.onDeviceConnected(btDevice);
                    }
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                ApolloLogger.getInstance().i(TAG, "Bluetooth disconnected" , "ENGINE_SYNC_DISCONNECT_TRACKER");

                // The device extra is read before the engine-hours step but is tested only after
                // the broadcast below.
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                ApolloLogger.getInstance().i("BT",BluetoothDevice.ACTION_ACL_DISCONNECTED);

                // Save engine hours snapshot on disconnect (before we lose connection for good)
                String savedEngineHoursJson = Utils.GetValue("engineHoursSnapshot");
                String currentVin = MySingleton.getInstance().getVin();

                // The snapshot is copied for every ACL disconnect, before any address check, and
                // only when a VIN is known and the key holds a value.
                if (currentVin != null && !currentVin.isEmpty() && savedEngineHoursJson != null) {
                    try {
                        // A null parse result stores nothing. Exceptions are logged under
                        // ECM_STATUS and do not stop the broadcast and cleanup that follow.
                        ECMDoubleValue savedEngineHours = ECMDoubleValue.fromJson(savedEngineHoursJson);
                        if (savedEngineHours != null) {
                            // Re-save to ensure ISO 8601 format (migration)
                            if (!savedEngineHoursJson.contains("T")) {
                                Utils.SaveKey("engineHoursSnapshot", savedEngineHours.toString());
                                ApolloLogger.getInstance().i(TAG, "Migrated engine hours snapshot to ISO 8601 format");
                            }
                            // Store in asset engine hours manager
                            new AssetEngineHoursManager().storeEngineHoursForAsset(currentVin, savedEngineHours.getValue());
                            ApolloLogger.getInstance().i(TAG, "EH for asset " + currentVin + " before disconnection: " + savedEngineHours.getValue(), "ENGINE_HOUR_POWER_ENGINE_SYNC_DIAGNOSTIC_TRACKER");
                        }
                    } catch (Exception ex) {
                        ApolloLogger.getInstance().e("ECM_STATUS", "Error parsing engine hours on disconnect", ex);
                    }
                }

                // Broadcast intent for BLE device disconnection
                broadcastBluetoothConnectionState(false, context);

                // Unlike the connected case, the disconnected broadcast above goes out for any
                // device's ACL disconnect. Driver teardown and listener callbacks still need the
                // address to match the stored one.
                if (btDevice != null && btDevice.getAddress() != null && !btDevice.getAddress().isEmpty() &&
                        btDevice.getAddress().equals(getDeviceAddress())) {
                    // closeDevice has already asked the vendor driver to disconnect when listeners
                    // run. It keeps the stored name, address and handle, so reconnectDevice can
                    // still target the same device.
                    closeDevice();
                    for (IBluetoothListener listener : listeners) {
                        listener.onDeviceDisconnected(btDevice);
                    }
                }
            }
        }
    };

    /**
     * Broadcasts the Bluetooth connection state to all registered receivers.
     */
    private static void broadcastBluetoothConnectionState(boolean isConnected, Context context) {
        // Receivers tell the two states apart by the boolean extra bluetoothConnection.
        // connectionType names the extra that carries it.
        Intent intent = new Intent("actionBluetoothECMConnectionStateChanged");
        intent.putExtra("connectionType", "bluetoothConnection");
        intent.putExtra("bluetoothConnection", isConnected);
        context.sendBroadcast(intent);
    }

    /**
     * Reconnect step for an ATBS stored device, called from reconnectDevice on every fourth
     * attempt. It does not open a link. When the device is not connected and an address is known,
     * it calls the same onDeviceConnected hook that the ACL-connected broadcast uses, passing the
     * stored handle. Exceptions are logged and reported, so they never reach reconnectDevice.
     */
    private void checkATBSBluetoothClassicConnection(boolean connected, BluetoothDevice btDevice, String macAddress) {
        try {
            boolean isDeviceConnected = !connected && btDevice != null && macAddress != null && !macAddress.isEmpty();
            if (!isDeviceConnected) {
                return;
            }

            // An empty argument makes getDeviceType use the stored name, so this repeats the
            // caller's type check on the same data.
            Core.BTDeviceType btDeviceType = getDeviceType("");
            if (btDeviceType == Core.BTDeviceType.ATBS) {
                ATBSBluetoothClassicUtil.onDeviceConnected(btDevice);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkATBSBluetoothClassicConnection(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Reconnect step for every stored type other than ATBS. It stops when the device is already
     * connected, when no handle or address is stored, or when the type is unknown. Otherwise it
     * either connects directly or starts a scan; an ACTION_FOUND for the stored address during
     * that scan then makes the receiver call connectDevice.
     */
    private void checkBluetoothDeviceConnection(boolean connected, BluetoothDevice btDevice, String macAddress) {
        try {
            boolean isConnectable = !connected && btDevice != null && macAddress != null && !macAddress.isEmpty();
            if (!isConnectable) {
                ApolloLogger.getInstance().d(TAG, "checkBluetoothDeviceConnection failed: " + isConnectable);
                return;
            }

            // A handle with a null or empty name makes getDeviceType use the stored name, so a
            // handle built by getRemoteDevice for a device the system has not named still gets a
            // type here.
            Core.BTDeviceType deviceType = getDeviceType(btDevice.getName());
            boolean isKnownDevice = deviceType != Core.BTDeviceType.UNKNOWN;
            if (!isKnownDevice) {
                ApolloLogger.getInstance().d(TAG, "Known device check failed: " + isKnownDevice);
                return;
            }

            // GNX devices and devices without a name are found through discovery instead
            boolean canConnectDirectly = deviceType != Core.BTDeviceType.GNX
                    && btDevice.getName() != null
                    && !btDevice.getName().isEmpty();

            if (!canConnectDirectly) {
                ApolloLogger.getInstance().d(TAG, "Starting device discovery");
                // startDiscovery empties the found list. scanLeDevice then returns early if a scan
                // is already running or the adapter is off.
                startDiscovery();
                return;
            }
            
            // connectDevice checks the name, the address and isDeviceConnected again itself, then
            // saves the name and address before choosing a driver.
            connectDevice(btDevice);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkBluetoothDeviceConnection(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Tears down the vendor driver of the stored device. The driver is chosen from the stored name
     * and, for VNA, AX and TELTONIKA, from whether the handle reports DEVICE_TYPE_CLASSIC. The
     * stored name, address and handle stay in place; disconnectDevice clears them when asked. A
     * null handle, an unknown type, or a TELTONIKA handle that is not classic does nothing.
     */
    private void closeDevice(){
        try {
            BluetoothDevice btDevice = getDevice();
            if (btDevice != null) {
                // The type comes from the stored name, not from the handle, so the handle only
                // decides the classic or GATT choice below.
                Core.BTDeviceType deviceType = getDeviceType(BluetoothConnectionManager.getDeviceName());
                if (deviceType == Core.BTDeviceType.UNKNOWN) {
                    return;
                }

                if (deviceType == Core.BTDeviceType.ATBS) {
                    ATBSBluetoothClassicUtil.disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "ATBSBluetoothClassicUtil.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.VNA) {
                    // VNA and AX each have a classic and a GATT driver. A handle reporting
                    // DEVICE_TYPE_DUAL or DEVICE_TYPE_LE goes to the GATT one, the same choice
                    // connectDevice and isDeviceConnected make.
                    if (btDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                        VNABluetoothUtil.disconnectDevice();
                        ApolloLogger.getInstance().i(TAG, "VNABluetoothUtil.disconnectDevice()");
                    }
                    else {
                        VNAGattBluetoothUtil.disconnectDevice();
                        ApolloLogger.getInstance().i(TAG, "VNAGattBluetoothUtil.disconnectDevice()");
                    }
                } else if (deviceType == Core.BTDeviceType.STARTLINK) {
                    StarLinkGattBluetoothUtil.disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "StarLinkGattBluetoothUtil.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.GNX) {
                    ApolloLogger.getInstance().i(TAG, "GNXGattBluetooth.disconnectDevice()");
                    GNXGattBluetooth.getInstance().disconnect();
                } else if (deviceType == Core.BTDeviceType.AX) {
                    if (btDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                        AXBluetoothUtil.disconnectDevice();
                        ApolloLogger.getInstance().i(TAG, "AXBluetoothUtil.disconnectDevice()");
                    } else {
                        AXGattBluetooth.getInstance().disconnect();
                        ApolloLogger.getInstance().i(TAG, "AXGattBluetooth.disconnectDevice()");
                    }
                } else if (deviceType == Core.BTDeviceType.AX11) {
                    AX11GattBluetooth.getInstance().disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "AX11GattBluetooth.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                    //Will also disconnect PT40
                    PTSdkDriver.getInstance().disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "PTSdkDriver.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.LMU) {
                    LMUBluetoothUtil.disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "LMUBluetoothUtil.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.LMU3640) {
                    LMU3640GattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "LMU3640GattBluetooth.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.LMU3640M) {
                    LMU3640MGattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "LMU3640MGattBluetooth.disconnectDevice()");
                } else if(deviceType == Core.BTDeviceType.LAIRD) {
                    // LAIRD devices share LMUBluetoothUtil with the LMU type.
                    LMUBluetoothUtil.disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "StarLinkGattBluetoothUtil.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.SYRUS) {
                    SyrusGattBluetoothUtil.disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "SyrusGattBluetoothUtil.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.SOLLARIA) {
                    SOLLARIASdkDriver.getInstance().disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "SOLLARIASdkDriver.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.TELTONIKA_FMM00A) {
                    TeltonikaBLEGattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "TeltonikaBLEGattBluetooth.disconnectDevice()");
                } else if (deviceType == Core.BTDeviceType.TELTONIKA) {
                    // Only classic TELTONIKA has a driver here. Any other handle type falls
                    // through the chain untouched.
                    if (btDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                        TeltonikaBluetoothClassicUtil.disconnectDevice();
                        ApolloLogger.getInstance().i(TAG, "TeltonikaBluetoothClassicUtil.disconnectDevice()");
                    }
                }
                else if (deviceType == Core.BTDeviceType.AK) {
                    AKGattBluetooth.disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "AKGattBluetooth.disconnectDevice()");
                }
                else if (deviceType == Core.BTDeviceType.KT) {
                    KTBluetoothUtil.disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "KTBluetoothUtil.disconnectDevice()");
                }
                else if(deviceType == Core.BTDeviceType.BLUE_LINK) {
                    BlueLinkGattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "BlueLinkGattBluetooth.disconnectDevice()");
                }
                else if(deviceType == Core.BTDeviceType.GEOMETRIS) {
                    GeometrisGattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "GeometrisGattBluetooth.disconnectDevice()");
                }
                else if(deviceType == Core.BTDeviceType.ELD4U) {
                    ELD4UGattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "ELD4UGattBluetooth.disconnectDevice()");
                }
                else if (deviceType == Core.BTDeviceType.HARPBT_XIRGO_6300) {
                    HarpBTGattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "HarpBTGattBluetooth.disconnectDevice()");
                }
                else if (deviceType == Core.BTDeviceType.XIRGO_2500) {
                    Xirgo2500GattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "Xirgo2500GattBluetooth.disconnectDevice()");
                }
                else if (deviceType == Core.BTDeviceType.RAVEN) {
                    RavenSdkDriver.getInstance().disconnectDevice();
                    ApolloLogger.getInstance().i(TAG, "RavenSdkDriver.disconnectDevice()");
                }
                else if (deviceType == Core.BTDeviceType.GX6) {
                    GX6GattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "GX6GattBluetooth.disconnectDevice()");
                }
                else if (deviceType == Core.BTDeviceType.InhandBLE) {
                    InhandBLEGattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "InhandBLEGattBluetooth.disconnectDevice()");
                }
                else if (deviceType == Core.BTDeviceType.Intangles) {
                    IntanglesBLEGattBluetooth.getInstance().disconnect();
                    ApolloLogger.getInstance().i(TAG, "IntanglesBLEGattBluetooth.disconnectDevice()");
                }
                else if (BuildConfig.IS_TESTING_BUILD && deviceType == Core.BTDeviceType.ECMEmitter) {
                    // getDeviceType returns ECMEmitter only in testing builds, so this branch is
                    // dead elsewhere. This driver is stopped rather than disconnected.
                    ECMEmitterBLEGattBluetooth.Companion.getInstance().stop();
                    ApolloLogger.getInstance().i(TAG, "ECMEmitter.stop()");
                }

            }
        } catch (Exception ex) {
            // Exceptions from a driver are logged and reported, and the caller continues as if the
            // teardown had worked.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".closeDevice:", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Static teardown that the receiver calls when the adapter is turning off. It covers fewer
     * types than closeDevice, and for AX and VNA it uses the GATT driver without looking at
     * DEVICE_TYPE_CLASSIC. PT, PT40, SOLLARIA, RAVEN, LMU, LAIRD, SYRUS, STARTLINK, KT and
     * TELTONIKA have no branch here and are left as they are.
     */
    public static void closeGattBluetooth(){
        try {
            BluetoothDevice btDevice = getDevice();
            if (btDevice == null) {
                ApolloLogger.getInstance().i(TAG, "closeGattBluetooth() null device");
                return;
            }
            // The handle only proves that something is stored; the type again comes from the
            // stored name.
            Core.BTDeviceType deviceType = getDeviceType(BluetoothConnectionManager.getDeviceName());
            if (deviceType == Core.BTDeviceType.AK) {
                AKGattBluetooth.disconnectDevice();
                ApolloLogger.getInstance().i(TAG, "AKGattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.ATBS) {
                ATBSBluetoothClassicUtil.disconnectDevice();
                ApolloLogger.getInstance().i(TAG, "ATBSBluetoothClassicUtil.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.AX) {
                AXGattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "AXGattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.AX11) {
                AX11GattBluetooth.getInstance().disconnectDevice();
                ApolloLogger.getInstance().i(TAG, "AX11GattBluetooth.disconnectDevice() 2");
            } else if(deviceType == Core.BTDeviceType.BLUE_LINK) {
                BlueLinkGattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "BlueLinkGattBluetooth.disconnectDevice() 2");
            }
            else if(deviceType == Core.BTDeviceType.ELD4U) {
                ELD4UGattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "ELD4UGattBluetooth.disconnectDevice() 2");
            } else if(deviceType == Core.BTDeviceType.GEOMETRIS) {
                GeometrisGattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "GeometrisGattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.GNX) {
                GNXGattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "GNXGattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.GX6) {
                GX6GattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "GX6GattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.HARPBT_XIRGO_6300) {
                HarpBTGattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "HarpBTGattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.XIRGO_2500) {
                Xirgo2500GattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "Xirgo2500GattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.LMU3640) {
                LMU3640GattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "LMU3640GattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.LMU3640M) {
                LMU3640MGattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "LMU3640MGattBluetooth.disconnectDevice() 2");
            } else if (deviceType == Core.BTDeviceType.VNA) {
                VNAGattBluetoothUtil.disconnectDevice();
                ApolloLogger.getInstance().i(TAG, "VNAGattBluetoothUtil.disconnectDevice() 2");
            }
            else if (deviceType == Core.BTDeviceType.InhandBLE) {
                InhandBLEGattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "InhandBLEGattBluetooth.disconnectDevice() 2");
            }
            else if (deviceType == Core.BTDeviceType.Intangles) {
                IntanglesBLEGattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "IntanglesBLEGattBluetooth.disconnectDevice() 2");
            }
            else if (deviceType == Core.BTDeviceType.TELTONIKA_FMM00A) {
                TeltonikaBLEGattBluetooth.getInstance().disconnect();
                ApolloLogger.getInstance().i(TAG, "TeltonikaBLEGattBluetooth.disconnectDevice() 2");
            }
            else if (BuildConfig.IS_TESTING_BUILD && deviceType == Core.BTDeviceType.ECMEmitter) {
                ECMEmitterBLEGattBluetooth.Companion.getInstance().stop();
                ApolloLogger.getInstance().i(TAG, "ECMEmitter.stop() 2");
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".closeDevice:", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }
    

    /**
     * Returns the cached handle, or builds one from the stored address with
     * BluetoothAdapter.getRemoteDevice, which gives an object for any well-formed address without
     * contacting the device. A malformed address throws IllegalArgumentException and a null
     * adapter throws too; either is logged and reported, and null is returned. Once built, the
     * handle is reused until disconnectDevice clears it or the first getInstance call does.
     */
    public static BluetoothDevice getDevice() {
        if (deviceInfo == null) {
            String macAddress = getDeviceAddress();
            // No stored address means no device, and nothing is cached, so a later call retries
            // after an address is saved.
            if (macAddress == null || macAddress.isEmpty()) {
                return null;
            }
            try {
                // Get a handle that represents the device at the given MAC address
                deviceInfo = bluetoothAdapter.getRemoteDevice(macAddress);
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".getDevice(" + macAddress + "): ", ex.getMessage());
                ApolloLogger.getInstance().e(TAG, "Exception", ex);
            }
        }
        return deviceInfo;
    }

    /**
     * Retrieves the Bluetooth device address from the ECM database or memory.
     */
    private static String getDeviceAddress() {
        // The Eld record is read only while the cached value is null or empty. Any exception,
        // including one from a missing Eld record, is swallowed, and the cached value, possibly
        // empty, is returned, so callers must treat an empty string as nothing stored.
        try {
            if (deviceAddress == null || deviceAddress.isEmpty()) {
                deviceAddress = MySingleton.getInstance().getEld().getDeviceAddress(); // retrieving macAddress from the ECM db or is kept in memory during runtime
            }
        } catch (Exception ignore) {}
        return deviceAddress;
    }

    /**
     * Returns an empty string when there is no Eld record, without touching the cache, and
     * otherwise fills the cache from the record when it is empty. getDeviceType calls this for
     * empty input, so the stored name is the fallback for every type lookup.
     */
    private static String getDeviceName() {
        try {
            if(MySingleton.getInstance().getEld() == null){
                return "";
            }
            if(deviceName == null || deviceName.isEmpty()) {
                deviceName = MySingleton.getInstance().getEld().getDeviceName(); // retrieving device name from the ECM db or is kept in memory during runtime
            }
        } catch (Exception ex) {
            // On an exception the current cache value, possibly empty, is still returned after
            // logging.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getDeviceName(" + deviceName + "): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        return deviceName;
    }

    /**
     * Maps a device name to a type by prefix, and the first test that matches wins, so the order
     * of the tests matters. Null or empty input falls back to the stored name. A name that is
     * still empty, or that matches no prefix, gives UNKNOWN. All tests are case-sensitive except
     * the ECMEmitter one.
     */
    public static Core.BTDeviceType getDeviceType(String deviceName) {
        Core.BTDeviceType clientDeviceType = Core.BTDeviceType.UNKNOWN;
        try {
            if ((deviceName == null) || deviceName.isEmpty()) {
                deviceName = getDeviceName();
            }
            if (deviceName == null || deviceName.isEmpty()) {
                return clientDeviceType;
            }
            // AX11 must be tested before AX, and AX and BT_BLE before the bare BT prefix. For
            // example, "AX11-9" gives AX11, "BT_BLE01" gives AX, and "BT0042" reaches the BT test
            // and gives ATBS.
            if (deviceName.startsWith("AX11")) {
                clientDeviceType = Core.BTDeviceType.AX11;
            } else if (deviceName.startsWith("AX") || deviceName.startsWith("BT_BLE")) {
                clientDeviceType = Core.BTDeviceType.AX;
            } else if (deviceName.startsWith("BT")) {//classic bluetooth devices
                clientDeviceType = Core.BTDeviceType.ATBS;
            } else if (deviceName.startsWith("RNBT") || deviceName.startsWith("VNA")) {
                clientDeviceType = Core.BTDeviceType.VNA;
            } else if (deviceName.startsWith("StarLink")) {
                clientDeviceType = Core.BTDeviceType.STARTLINK;
            } else if (deviceName.startsWith("GENX")) {
                clientDeviceType = Core.BTDeviceType.GNX;
            } else if (deviceName.startsWith("PT40")) {
                clientDeviceType = Core.BTDeviceType.PT40; // Should come before PT so PT40 isn't caught by PT before it
            }else if (deviceName.startsWith("PT") || deviceName.startsWith("HOS-Reporter")) {
                clientDeviceType = Core.BTDeviceType.PT;
            }else if (deviceName.startsWith("ELD3640M") || deviceName.startsWith("3640")) {
                clientDeviceType = Core.BTDeviceType.LMU3640M;
            }
            else if (deviceName.startsWith("APOLLOELD3640") || deviceName.startsWith("ELD3640")) {
                clientDeviceType = Core.BTDeviceType.LMU3640;
            } else if (deviceName.startsWith("LMU") || deviceName.startsWith("ApolloELD")) {
                clientDeviceType = Core.BTDeviceType.LMU;
            } else if (deviceName.startsWith("TR")) {
                clientDeviceType = Core.BTDeviceType.LAIRD;
            } else if(deviceName.startsWith("Syrus")) {
                clientDeviceType = Core.BTDeviceType.SYRUS;
            } else if(deviceName.startsWith("SollaRia")) {
                clientDeviceType = Core.BTDeviceType.SOLLARIA;
            } else if(deviceName.startsWith("FMM00A")) {
                clientDeviceType = Core.BTDeviceType.TELTONIKA_FMM00A;
            } else if(deviceName.startsWith("FM3001")) {
                clientDeviceType = Core.BTDeviceType.TELTONIKA;
            } else if(deviceName.startsWith("AK")) {
                clientDeviceType = Core.BTDeviceType.AK;
            } else if(deviceName.startsWith("BlueLink")) {
                clientDeviceType = Core.BTDeviceType.BLUE_LINK;
            } else if(deviceName.startsWith("WQ")) {
                clientDeviceType = Core.BTDeviceType.GEOMETRIS;
            } else if(deviceName.startsWith("ELD4U")) {
                clientDeviceType = Core.BTDeviceType.ELD4U;
            } else if (deviceName.startsWith("HarpBT")) {
                clientDeviceType = Core.BTDeviceType.HARPBT_XIRGO_6300;
            } else if (deviceName.startsWith("ELD ")) {
                clientDeviceType = Core.BTDeviceType.XIRGO_2500;
            } else if (deviceName.startsWith("Raven")) {
                clientDeviceType = Core.BTDeviceType.RAVEN;
            } else if (deviceName.startsWith("GX6")) {
              clientDeviceType = Core.BTDeviceType.GX6;
            } else if (deviceName.startsWith("InhandBLE")) {
                clientDeviceType = Core.BTDeviceType.InhandBLE;
            } else if (deviceName.startsWith("INT_") || deviceName.startsWith("IT30") ) {
                clientDeviceType = Core.BTDeviceType.Intangles;
            } else if (BuildConfig.IS_TESTING_BUILD && deviceName.toLowerCase().startsWith("ECM Emitter".toLowerCase())) {
                clientDeviceType = Core.BTDeviceType.ECMEmitter;
            }
        } catch (Exception ex) {
            // A failure is logged and reported, and UNKNOWN or whatever type was set before the
            // failure is returned.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getDeviceType(" + deviceName + "): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        return clientDeviceType;
    }

    /**
     * Creates the instance on the first call and warms the static caches in order: name, address,
     * then the handle built from that address. deviceInfo is cleared first, so a handle left in
     * the static field is rebuilt from the current address. Later calls return the same instance
     * without reloading. An exception during these steps is logged and reported, and whatever the
     * static field holds is returned.
     */
    public static BluetoothConnectionManager getInstance() {
        try {
            if (bluetoothConnectionManager == null) {
                bluetoothConnectionManager = new BluetoothConnectionManager();
                deviceInfo = null;
                bluetoothConnectionManager.attemptsToReconnect = 0;
                getDeviceName();
                getDeviceAddress();
                getDevice();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        return bluetoothConnectionManager;
    }

    /**
     * Notifies user that device is out of range and stops infinite reconnection attempts.
     */
    private void notifyUserDeviceOutOfRange() {
        // Sends the DEVICE_OUT_OF_RANGE broadcast through the application context, with the stored
        // name and address as extras. reconnectDevice calls resetReconnectionState right after,
        // which also clears the total counter and the start time.
        try {
            ApolloLogger.getInstance().w(TAG, "Device is out of range - notifying user");

            String deviceNameStr = getDeviceName();
            String deviceAddr = getDeviceAddress();
            
            // Send broadcast to notify UI layer of out of range condition
            Intent intent = new Intent("com.assuredtechmatics.apolloeld.DEVICE_OUT_OF_RANGE");
            intent.putExtra("deviceName", deviceNameStr);
            intent.putExtra("deviceAddress", deviceAddr);
            MyApplication.GetAppContext().sendBroadcast(intent);
            
            // Reset attempts to prevent further reconnection attempts
            attemptsToReconnect = 0;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".notifyUserDeviceOutOfRange(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Resets all reconnection-related state variables.
     */
    private void resetReconnectionState() {
        // After this, the next counted reconnectDevice call starts a new cycle with a fresh start
        // time. It is called when the device is found connected, when a cycle gives up, and from
        // disconnectDevice.
        attemptsToReconnect = 0;
        totalReconnectAttempts = 0;
        firstReconnectAttemptTime = 0;
        ApolloLogger.getInstance().d(TAG, "Reconnection state reset");
    }

    /**
     * Runs an LE scan for SCAN_PERIOD, then stops it and starts classic discovery, whose results
     * reach the receiver. A full round is therefore the 10-second LE phase followed by the
     * adapter's own discovery. Returns without scanning when either kind of discovery is already
     * running, or when the adapter is missing, switched off or has no LE scanner.
     */
    private void scanLeDevice() {
        if(isDiscovering()) {
            return;
        }
        // getBluetoothLeScanner can return null while the adapter is off, so the scanner and the
        // adapter state are checked together.
        final BluetoothLeScanner leScanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled() || leScanner == null) {
            ApolloLogger.getInstance().e(TAG, "Bluetooth not available. Cannot scan.");
            return;
        }
        //Stops scanning after a predefined scan period, then starts classic discovery.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try{
                leScanner.stopScan(leScanCallback);
            }
            catch (NullPointerException ex){
                ApolloLogger.getInstance().e(TAG, "Error stopping scan: " + ex.getMessage());
            }
            // Clearing the flag before startDiscovery leaves the discovering state to the
            // adapter's flag and to the receiver's ACTION_DISCOVERY_STARTED handling.
            scanningLE = false;
            bluetoothAdapter.startDiscovery();
        }, SCAN_PERIOD);
        // The stop task is posted before the scan starts. Setting the flag here makes
        // isDiscovering report true, so repeated calls during the LE phase return early.
        scanningLE = true;
        leScanner.startScan(leScanCallback);
        ApolloLogger.getInstance().d(TAG, "Bluetooth scanning started");
    }

    /**
     * Saves the Bluetooth device address to memory (for runtime access) and ECM db
     */
    private void setDeviceAddress(String macAddress) {
        // Writes the memory cache, then the Eld record, then saves the record with EldBL.AddEld.
        // Without an Eld record in MySingleton the second step throws and only the cache is
        // updated.
        deviceAddress = macAddress;
        MySingleton.getInstance().getEld().setDeviceAddress(macAddress);
        EldBL.AddEld(MySingleton.getInstance().getEld());
    }

    /**
     * Same order as setDeviceAddress: cache, Eld record, then EldBL.AddEld, with the same outcome
     * when there is no Eld record.
     */
    private void setDeviceName(String strDeviceName) {
        deviceName = strDeviceName;
        MySingleton.getInstance().getEld().setDeviceName(strDeviceName);
        EldBL.AddEld(MySingleton.getInstance().getEld());
    }

    public void addListener(IBluetoothListener listener) {
        // Duplicates are refused by equals, so adding the same listener twice still gives one
        // callback per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Cancels classic discovery if it is running and clears scanningLE, but does not stop an LE
     * scan started by scanLeDevice. That scan's delayed task still runs later, stops it and starts
     * classic discovery.
     */
    public final void cancelDiscovery() {
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            scanningLE = false;
            long currentTime = System.currentTimeMillis();
            if (currentTime - logTimeCheck > 5000) {
                ApolloLogger.getInstance().d(TAG, "Bluetooth Discovering cancelled");
                logTimeCheck = currentTime;
            }
        }
    }

    /**
     * Connects the given device through the vendor driver for its type and makes it the stored
     * device. It first asks the adapter to turn on if it is off. It refuses a null device, a
     * device without name or address, and any call while the stored device reports connected.
     * Exceptions from any step are logged and reported.
     */
    public final void connectDevice(BluetoothDevice btDevice) {
        try {
            if (!isAdapterEnabled()) {
                // enable only asks the adapter to turn on; the connection below is attempted at
                // once without waiting for it.
                enableAdapter();
            }
            if (btDevice == null) {
                ApolloLogger.getInstance().d(TAG, "Null device found");
                return;
            }
            ApolloLogger.getInstance().d(TAG, "Trying to connect to device: " + new Gson().toJson(btDevice));
            String deviceName = btDevice.getName();
            String macAddress = btDevice.getAddress();
            // isDeviceConnected looks at the currently stored device, not at btDevice, so while
            // the stored device reports connected every other device is refused here too.
            if (deviceName == null || deviceName.isEmpty() || macAddress == null || macAddress.isEmpty() || isDeviceConnected()) {
                ApolloLogger.getInstance().i(TAG, "deviceName: " + deviceName + " macAddress: " + macAddress +
                        " isDeviceConnected: " + isDeviceConnected());
                return;
            }
            // The name and address are saved before the driver is chosen, so they stay stored even
            // if the driver call then fails.
            setDeviceName(deviceName);
            setDeviceAddress(macAddress);
            // getDeviceName now returns the name just cached by setDeviceName, so the type comes
            // from btDevice's own name.
            Core.BTDeviceType deviceType = BluetoothConnectionManager.getDeviceType(BluetoothConnectionManager.getDeviceName());
            //Will connect the actual device.
            if (BuildConfig.IS_TESTING_BUILD && deviceType == Core.BTDeviceType.ECMEmitter) {
                ECMEmitterBLEGattBluetooth.Companion.getInstance().connect(btDevice);
                ApolloLogger.getInstance().d(TAG, "ECMEmitter.connectDevice: " + btDevice.getAddress());
            } else if (deviceType == Core.BTDeviceType.ATBS) {
                ATBSBluetoothClassicUtil.connectDevice(btDevice.getAddress());
                ApolloLogger.getInstance().d(TAG, "ATBSBluetoothClassicUtil.connectDevice: " + btDevice.getAddress());
            } else if (deviceType == Core.BTDeviceType.VNA) {
                // As in closeDevice, a VNA or AX handle that is not DEVICE_TYPE_CLASSIC goes to
                // the GATT driver.
                if (btDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    VNABluetoothUtil.connectDevice(btDevice.getAddress());
                    ApolloLogger.getInstance().d(TAG, "VNABluetoothUtil.connectDevice: " + btDevice.getAddress());
                } else {
                    VNAGattBluetoothUtil.connectDevice(btDevice.getAddress());
                    ApolloLogger.getInstance().d(TAG, "VNAGattBluetoothUtil.connectDevice: " + btDevice.getAddress());
                }
            } else if (deviceType == Core.BTDeviceType.STARTLINK) {
                StarLinkGattBluetoothUtil.connectDevice(btDevice.getAddress());
                ApolloLogger.getInstance().d(TAG, "StarLinkGattBluetoothUtil.connectDevice: " + btDevice.getAddress());
            } else if (deviceType == Core.BTDeviceType.GNX) {
                GNXGattBluetooth.getInstance().connect(btDevice);
                ApolloLogger.getInstance().d(TAG, "GNXGattBluetooth.connectDevice: " + btDevice.getAddress());
            } else if (deviceType == Core.BTDeviceType.AX) {
                if (btDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    AXBluetoothUtil.connectDevice(btDevice.getAddress());
                    ApolloLogger.getInstance().d(TAG, "AXBluetoothUtil.connectDevice: " + btDevice.getAddress());
                } else {
                    AXGattBluetooth.getInstance().connect(btDevice);
                    ApolloLogger.getInstance().d(TAG, "AXGattBluetooth.connectDevice: " + btDevice.getAddress());
                }
            } else if (deviceType == Core.BTDeviceType.AX11) {
                AX11GattBluetooth.getInstance().connect(btDevice);
                ApolloLogger.getInstance().d(TAG, "AX11GattBluetooth.connectDevice: " + btDevice.getAddress());
            } else if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                //Will also connect to PT40
                PTSdkDriver.getInstance().connectDevice(btDevice);
                ApolloLogger.getInstance().d(TAG, "PTSdkDriver.connectDevice: " + btDevice.getAddress());
            } else if (deviceType == Core.BTDeviceType.LMU) {
                LMUBluetoothUtil.connectDevice(btDevice.getAddress());
                ApolloLogger.getInstance().d(TAG, "LMUBluetoothUtil.connectDevice: " + btDevice.getAddress());
            } else if (deviceType == Core.BTDeviceType.LMU3640) {
                LMU3640GattBluetooth.getInstance().connect(btDevice);
                ApolloLogger.getInstance().d(TAG, "LMU3640GattBluetooth.connectDevice: " + btDevice.getAddress());
            } else if (deviceType == Core.BTDeviceType.LMU3640M) {
                LMU3640MGattBluetooth.getInstance().connect(btDevice);
                ApolloLogger.getInstance().d(TAG, "LMU3640MGattBluetooth.connectDevice: " + btDevice.getAddress());
            } else if(deviceType == Core.BTDeviceType.LAIRD) {
                LMUBluetoothUtil.connectDevice(btDevice.getAddress());
                ApolloLogger.getInstance().d(TAG, "LMUBluetoothUtil.connectDevice: " + btDevice.getAddress());
            } else if (deviceType == Core.BTDeviceType.SYRUS) {
                SyrusGattBluetoothUtil.connectDevice(btDevice.getAddress());
                ApolloLogger.getInstance().d(TAG, "SyrusGattBluetoothUtil.connectDevice: " + btDevice.getAddress());
            } else if(deviceType == Core.BTDeviceType.SOLLARIA) {
                SOLLARIASdkDriver.getInstance().connectDevice(btDevice);
                ApolloLogger.getInstance().d(TAG, "SOLLARIASdkDriver.connectDevice: " + btDevice.getAddress());
            } else if (deviceType == Core.BTDeviceType.TELTONIKA_FMM00A) {
                TeltonikaBLEGattBluetooth.getInstance().connect(btDevice);
                ApolloLogger.getInstance().d(TAG, "TeltonikaBLEGattBluetooth.connectDevice: " + btDevice.getAddress());
            } else if (deviceType == Core.BTDeviceType.TELTONIKA && btDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                if (btDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    TeltonikaBluetoothClassicUtil.connectDevice(btDevice.getAddress());
                    ApolloLogger.getInstance().d(TAG, "TeltonikaBluetoothClassicUtil.connectDevice: " + btDevice.getAddress());
                } else {
                    ApolloLogger.getInstance().d(TAG, "Unknown device. Can't reconnect : " + new Gson().toJson(btDevice));
                }
            } else if (deviceType == Core.BTDeviceType.AK) {
                AKGattBluetooth.getInstance().connect(btDevice);
                ApolloLogger.getInstance().d(TAG, "AKGattBluetooth.connectDevice: " + btDevice.getAddress());
            } else if (deviceType == Core.BTDeviceType.KT) {
                KTBluetoothUtil.connectDevice(btDevice.getAddress());
                ApolloLogger.getInstance().d(TAG, "KTBluetoothUtil.connectDevice: " + btDevice.getAddress());
            } else if(deviceType == Core.BTDeviceType.BLUE_LINK) {
                BlueLinkGattBluetooth.getInstance().connect(btDevice);
                ApolloLogger.getInstance().d(TAG, "BlueLinkGattBluetooth.connectDevice: " + btDevice.getAddress());
            } else if(deviceType == Core.BTDeviceType.GEOMETRIS) {
                GeometrisGattBluetooth.getInstance().connect(btDevice);
                ApolloLogger.getInstance().d(TAG, "GeometrisGattBluetooth.connectDevice: " + btDevice.getAddress());
            } else if(deviceType == Core.BTDeviceType.ELD4U) {
                ELD4UGattBluetooth.getInstance().connect(btDevice);
                ApolloLogger.getInstance().d(TAG, "ELD4UGattBluetooth.connectDevice: " + btDevice.getAddress());
            } else if (deviceType == Core.BTDeviceType.HARPBT_XIRGO_6300) {
                HarpBTGattBluetooth.getInstance().connect(btDevice);
                ApolloLogger.getInstance().d(TAG, "HarpBTGattBluetooth.connectDevice: " + btDevice.getAddress());
            } else if (deviceType == Core.BTDeviceType.XIRGO_2500) {
                Xirgo2500GattBluetooth.getInstance().connect(btDevice);
                ApolloLogger.getInstance().d(TAG, "Xirgo2500GattBluetooth.connectDevice: " + btDevice.getAddress());
            }else if (deviceType == Core.BTDeviceType.RAVEN) {
                RavenSdkDriver.getInstance().connectDevice(btDevice);
                ApolloLogger.getInstance().d(TAG, "RavenSdkDriver.connectDevice: " + btDevice.getAddress());
            }else if(deviceType == Core.BTDeviceType.GX6) {
                GX6GattBluetooth.getInstance().connect(btDevice);
                ApolloLogger.getInstance().d(TAG, "GX6GattBluetooth.connectDevice: " + btDevice.getAddress());
            }else if (deviceType == Core.BTDeviceType.InhandBLE) {
                InhandBLEGattBluetooth.getInstance().connect(btDevice);
                ApolloLogger.getInstance().d(TAG, "InhandBLEGattBluetooth.connectDevice: " + btDevice.getAddress());
            }
            // The chain above compares the same single type, so when it is Intangles none of those
            // branches ran and this if connects it. For any other type this test is false.
            if (deviceType == Core.BTDeviceType.Intangles) {
                IntanglesBLEGattBluetooth.getInstance().connect(btDevice);
                ApolloLogger.getInstance().d(TAG, "IntanglesBLEGattBluetooth.connectDevice: " + btDevice.getAddress());
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".connectDevice: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * The DTC-capable types are PT, PT40, SOLLARIA, GNX, AX and AX11. The result is logged at most
     * once every 5000 ms.
     */
    public boolean deviceSupportsDTC() {
        // The type comes from the stored name, so the answer describes the stored device whether
        // or not it is connected.
        Core.BTDeviceType deviceType = BluetoothConnectionManager.getDeviceType(BluetoothConnectionManager.getDeviceName());
        boolean deviceSupportsDTC = (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40 || deviceType == Core.BTDeviceType.SOLLARIA || deviceType == Core.BTDeviceType.GNX || deviceType == Core.BTDeviceType.AX || deviceType == Core.BTDeviceType.AX11);

        // Log only once per 5 seconds
        if (lastLogOutputDeviceSupportsDTCCheck == 0L || System.currentTimeMillis() - lastLogOutputDeviceSupportsDTCCheck > (5 * 1000)) {
            ApolloLogger.getInstance().i(TAG, "deviceSupportsDTC check: " + deviceSupportsDTC +" deviceType: " + deviceType.name());
            lastLogOutputDeviceSupportsDTCCheck = System.currentTimeMillis();
        }

        return deviceSupportsDTC;
    }

    /**
     * Ends the reconnect cycle, tears down the stored device's driver and drops the cached handle.
     * With clearDeviceInfo true it also blanks the stored name and address in memory and in the
     * Eld record, after which getDevice returns null and the reconnect checks stop early. With
     * false the address stays, and getDevice rebuilds the handle from it on the next call.
     */
    public final void disconnectDevice(boolean clearDeviceInfo) {
        try {
            resetReconnectionState(); // Reset retry attempts when disconnecting
            // closeDevice must run before the name is blanked, because it picks the driver from
            // the stored name.
            closeDevice();
            if(clearDeviceInfo) {
                deviceName = "";
                deviceAddress = "";
                MySingleton.getInstance().getEld().setDeviceName(deviceName);
                MySingleton.getInstance().getEld().setDeviceAddress(deviceAddress);
                EldBL.AddEld(MySingleton.getInstance().getEld());
            }
            deviceInfo = null;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".disconnectDevice(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * enable only requests the change and returns; reconnectDevice therefore returns and lets a
     * later call continue once the adapter is on.
     */
    public final void enableAdapter() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.enable();
        }
    }

    /**
     * Asks the stored device's driver to fetch DTC codes. Nothing happens when no device is stored
     * or when the type has no branch. The method returns nothing.
     */
    public void getDTCCodes() {
        BluetoothDevice bluetoothDevice = getDevice();
        if (bluetoothDevice != null) {
            // An empty name makes getDeviceType use the stored name.
            Core.BTDeviceType deviceType = getDeviceType("");

            if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                PTSdkDriver.getInstance().getDTCCodes();
                ApolloLogger.getInstance().i(TAG, "Fired PTSdkDriver DTC Code");
            } else if (deviceType == Core.BTDeviceType.SOLLARIA) {
                SOLLARIASdkDriver.getInstance().getDTCCodes();
                ApolloLogger.getInstance().i(TAG, "Fired SOLLARIASdkDriver DTC Code");
            } else if (deviceType == Core.BTDeviceType.AX) {
                AXGattBluetooth.getInstance().getDTCCodes();
                ApolloLogger.getInstance().i(TAG, "Fired AXGattBluetooth DTC Code");
            } else if (deviceType == Core.BTDeviceType.AX11) {
                AX11GattBluetooth.getInstance().getDTCCodes();
            } else if (deviceType == Core.BTDeviceType.GNX) {
                GNXGattBluetooth.getInstance().getDTCCodes();
                ApolloLogger.getInstance().i(TAG, "Fired GNXGattBluetooth DTC Code");
            } else if (deviceType == Core.BTDeviceType.Intangles) {
                IntanglesBLEGattBluetooth.getInstance().getDTCCodes();
                ApolloLogger.getInstance().i(TAG, "Fired IntanglesBLEGattBluetooth DTC Code");
            }
        }
    }

    /**
     * Returns an empty string for types without a branch and when a driver throws. PT and PT40
     * share PTSdkDriver.
     */
    public String getFirmwareVersion() {
        String firmwareVersion = "";
        try {
            Core.BTDeviceType deviceType = getDeviceType("");
            if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                firmwareVersion = PTSdkDriver.getInstance().getFirmwareVersion();
            } else if (deviceType == Core.BTDeviceType.SOLLARIA) {
                firmwareVersion = SOLLARIASdkDriver.getInstance().getFirmwareVersion();
            } else if (deviceType == Core.BTDeviceType.RAVEN) {
                firmwareVersion = RavenSdkDriver.getInstance().getFirmwareVersion();
            }
        } catch (Exception ex) {
            ApolloLogger.getInstance().e(BluetoothConnectionManager.class.getSimpleName(), "Exception", ex);
        }
        return firmwareVersion;
    }

    /**
     * For PT and PT40 the value returned is the SDK driver's serial number, not the Bluetooth
     * address. Every other type gets the handle's address. An empty string means no device is
     * stored.
     */
    public String getMacAddress() {
        BluetoothDevice bluetoothDevice = getDevice();
        String macAddress = "";

        if (bluetoothDevice == null) {
            ApolloLogger.getInstance().i(TAG, "Empty macAddress");
            return macAddress;
        }

        Core.BTDeviceType deviceType = getDeviceType("");
        if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
            macAddress = PTSdkDriver.getInstance().getSerialNumber();
        } else {
            macAddress = bluetoothDevice.getAddress();
        }

        ApolloLogger.getInstance().i(TAG, "macAddress: " + macAddress);

        return macAddress;
    }

    /**
     * A missing adapter counts as disabled, so callers that then call enableAdapter do nothing on
     * such hardware.
     */
    public final boolean isAdapterEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Reports whether the stored device's driver says it is connected. Returns false when nothing
     * is stored, when the type is unknown, for a TELTONIKA handle that is not classic, or when a
     * driver throws. The battery level is read, and possibly logged, on every call whatever the
     * outcome.
     */
    public final boolean isDeviceConnected() {

        int batteryLevel = Utils.BatteryLevel();

        // The battery line is logged when the level changed, on the first call, or when more than
        // 3600000 ms (one hour) have passed. A steady level of 80, for example, is logged at most
        // once per hour.
        boolean shouldLogBatteryLevel = (batteryLevel != lastLoggedBatteryLevel) || (lastBatteryLevelLogTime == 0L) || (System.currentTimeMillis() - lastBatteryLevelLogTime > (60 * 60 * 1000));

        if (shouldLogBatteryLevel) {
            ApolloLogger.getInstance().d(TAG, "Battery Level: " + batteryLevel);
            lastLoggedBatteryLevel = batteryLevel;
            lastBatteryLevelLogTime = System.currentTimeMillis();
        }

        try {
            // Check if device already exists in memory first
            BluetoothDevice btDevice = getDevice();
            // getDevice may build the handle from the stored address, so this check means nothing
            // is stored at all.
            if (btDevice == null) {
                return false;
            }
            
            Core.BTDeviceType deviceType = getDeviceType(BluetoothConnectionManager.getDeviceName());
            // getDeviceType never returns null; the null test costs nothing and guards the branch
            // chain.
            if (deviceType == null || deviceType == Core.BTDeviceType.UNKNOWN) {
                return false;
            }
            
            if (deviceType == Core.BTDeviceType.ATBS) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "ATBSBluetoothClassicUtil.isConnected(): " + ATBSBluetoothClassicUtil.isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return ATBSBluetoothClassicUtil.isConnected();
            } else if (deviceType == Core.BTDeviceType.VNA) {
                // For VNA and AX the handle's own type picks the driver whose state is read,
                // matching the choice connectDevice made.
                if(btDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC){
                    // Log every 30 seconds
                    if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                        ApolloLogger.getInstance().i(TAG, "VNABluetoothUtil.isConnected(): " + VNABluetoothUtil.isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return VNABluetoothUtil.isConnected();
                }
                else{
                    // Log every 30 seconds
                    if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                        ApolloLogger.getInstance().i(TAG, "VNAGattBluetoothUtil.isConnected(): " + VNAGattBluetoothUtil.isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return VNAGattBluetoothUtil.isConnected();
                }
            } else if (deviceType == Core.BTDeviceType.STARTLINK) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "StarLinkGattBluetoothUtil.isConnected(): " + StarLinkGattBluetoothUtil.isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return StarLinkGattBluetoothUtil.isConnected();
            } else if (deviceType == Core.BTDeviceType.GNX) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "GNXGattBluetooth.isConnected(): " + GNXGattBluetooth.getInstance().isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return GNXGattBluetooth.getInstance().isConnected();
            } else if (deviceType == Core.BTDeviceType.AX) {
                if(btDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    // Log every 30 seconds
                    if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                        ApolloLogger.getInstance().i(TAG, "AXBluetoothUtil.isConnected(): " + AXBluetoothUtil.isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return AXBluetoothUtil.isConnected();
                }
                else {
                    // Log every 30 seconds
                    if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                        ApolloLogger.getInstance().i(TAG, "AXGattBluetooth.isConnected(): " + AXGattBluetooth.getInstance().isConnected());
                        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                    }
                    return AXGattBluetooth.getInstance().isConnected();
                }
            } else if (deviceType == Core.BTDeviceType.AX11) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "AX11GattBluetooth.isConnected(): " + AX11GattBluetooth.getInstance().isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return AX11GattBluetooth.getInstance().isConnected();
            } else if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "PTSdkDriver.isConnected(): " + PTSdkDriver.getInstance().isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return PTSdkDriver.getInstance().isConnected();
            } else if (deviceType == Core.BTDeviceType.LMU) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "LMUBluetoothUtil.isConnected(): " + LMUBluetoothUtil.isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return LMUBluetoothUtil.isConnected();
            }else if (deviceType == Core.BTDeviceType.LMU3640) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "LMU3640GattBluetooth.isConnected(): " + LMU3640GattBluetooth.getInstance().isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return LMU3640GattBluetooth.getInstance().isConnected();
            }else if (deviceType == Core.BTDeviceType.LMU3640M) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "LMU3640MGattBluetooth.isConnected(): " + LMU3640MGattBluetooth.getInstance().isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return LMU3640MGattBluetooth.getInstance().isConnected();
            } else if (deviceType == Core.BTDeviceType.LAIRD) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "LMUBluetoothUtil.isConnected(): " + LMUBluetoothUtil.isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return LMUBluetoothUtil.isConnected();
            } else if (deviceType == Core.BTDeviceType.SYRUS) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "SyrusGattBluetoothUtil.isConnected(): " + SyrusGattBluetoothUtil.isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return SyrusGattBluetoothUtil.isConnected();
            } else if (deviceType == Core.BTDeviceType.SOLLARIA) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "SOLLARIASdkDriver.isConnected(): " + SOLLARIASdkDriver.getInstance().isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return SOLLARIASdkDriver.getInstance().isConnected();
            }
            else if (deviceType == Core.BTDeviceType.TELTONIKA_FMM00A) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "TeltonikaBLEGattBluetooth.isConnected(): " + TeltonikaBLEGattBluetooth.getInstance().isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return TeltonikaBLEGattBluetooth.getInstance().isConnected();
            }
            else if (deviceType == Core.BTDeviceType.TELTONIKA && btDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "TeltonikaBluetoothClassicUtil.isConnected(): " + TeltonikaBluetoothClassicUtil.isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return TeltonikaBluetoothClassicUtil.isConnected();
            }
            else if (deviceType == Core.BTDeviceType.AK) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "AKGattBluetooth.isConnected(): " + AKGattBluetooth.getInstance().isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return AKGattBluetooth.getInstance().isConnected();
            }
            else if (deviceType == Core.BTDeviceType.KT) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "KTBluetoothUtil.isConnected(): " + KTBluetoothUtil.isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return KTBluetoothUtil.isConnected();
            }
            else if(deviceType == Core.BTDeviceType.BLUE_LINK) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "BlueLinkGattBluetooth.isConnected(): " + BlueLinkGattBluetooth.getInstance().isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return BlueLinkGattBluetooth.getInstance().isConnected();
            }
            else if(deviceType == Core.BTDeviceType.GEOMETRIS) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "GeometrisGattBluetooth.isConnected(): " + GeometrisGattBluetooth.getInstance().isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return GeometrisGattBluetooth.getInstance().isConnected();
            }
            else if(deviceType == Core.BTDeviceType.ELD4U) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "ELD4UGattBluetooth.isConnected(): " + ELD4UGattBluetooth.getInstance().isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return ELD4UGattBluetooth.getInstance().isConnected();
            }
            else if (deviceType == Core.BTDeviceType.HARPBT_XIRGO_6300) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "HarpBTGattBluetooth.isConnected(): " + HarpBTGattBluetooth.getInstance().isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return HarpBTGattBluetooth.getInstance().isConnected();
            }
            else if (deviceType == Core.BTDeviceType.XIRGO_2500) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "Xirgo2500GattBluetooth.isConnected(): " + Xirgo2500GattBluetooth.getInstance().isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return Xirgo2500GattBluetooth.getInstance().isConnected();
            }
            else if (deviceType == Core.BTDeviceType.RAVEN) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "RavenSdkDriver.isConnected(): " + RavenSdkDriver.getInstance().isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return RavenSdkDriver.getInstance().isConnected();
            }
            else if (deviceType == Core.BTDeviceType.GX6) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "GX6GattBluetooth.isConnected(): " + GX6GattBluetooth.getInstance().isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return GX6GattBluetooth.getInstance().isConnected();
            }
            else if (deviceType == Core.BTDeviceType.InhandBLE) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "InhandBLEGattBluetooth.isConnected(): " + InhandBLEGattBluetooth.getInstance().isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return InhandBLEGattBluetooth.getInstance().isConnected();
            }
            else if (deviceType == Core.BTDeviceType.Intangles) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "IntanglesBLEGattBluetooth.isConnected(): " + IntanglesBLEGattBluetooth.getInstance().isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return IntanglesBLEGattBluetooth.getInstance().isConnected();
            }
            else if (BuildConfig.IS_TESTING_BUILD && deviceType == Core.BTDeviceType.ECMEmitter) {
                // Log every 30 seconds
                if (lastLogOutputBatteryLevelCheck == 0L || System.currentTimeMillis() - lastLogOutputBatteryLevelCheck > 30000) {
                    ApolloLogger.getInstance().i(TAG, "ECMEmitter.isConnected(): " + ECMEmitterBLEGattBluetooth.Companion.getInstance().isConnected());
                    lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
                }
                return ECMEmitterBLEGattBluetooth.Companion.getInstance().isConnected();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".isDeviceConnected(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        // Reached when no branch returned or after an exception. Stamping here also holds back the
        // next per-type status line for 30 seconds.
        lastLogOutputBatteryLevelCheck = System.currentTimeMillis();
        return false;
    }


    /**
     * The type comes from the stored name, and only PT, PT40 and SOLLARIA count. The result is
     * logged at most once per 5000 ms.
     */
    public boolean isDeviceUpgradeable() {
        Core.BTDeviceType deviceType = BluetoothConnectionManager.getDeviceType(BluetoothConnectionManager.getDeviceName());
        boolean isDeviceUpgradeable = (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.SOLLARIA || deviceType == Core.BTDeviceType.PT40);

        // Log only once per 5 seconds
        if (lastLogOutputDeviceUpgradeableCheck == 0L || System.currentTimeMillis() - lastLogOutputDeviceUpgradeableCheck > (5 * 1000)) {
            ApolloLogger.getInstance().i(TAG, "isDeviceUpgradeable check: " + isDeviceUpgradeable +" deviceType: " + deviceType.name());
            lastLogOutputDeviceUpgradeableCheck = System.currentTimeMillis();
        }

        return isDeviceUpgradeable;
    }

    /**
     * Combines the adapter's classic discovery flag with scanningLE, which covers the LE phase of
     * scanLeDevice. It logs at debug level on every call.
     */
    public final boolean isDiscovering() {
        boolean isDiscovering = (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) || scanningLE;
        ApolloLogger.getInstance().d(TAG, "Bluetooth isDiscovering status: " + isDiscovering);
        return isDiscovering;
    }

    /**
     * Only PT and SOLLARIA are asked. Every other type returns false.
     */
    public boolean isUpgradeFirmwareAvailable() {
        // Exceptions from a driver are logged and give false.
        try {
            Core.BTDeviceType deviceType = BluetoothConnectionManager.getDeviceType(BluetoothConnectionManager.getDeviceName());
            if (deviceType == Core.BTDeviceType.PT) {
                return PTSdkDriver.getInstance().isUpgradeFirmwareAvailable();
            } else if (deviceType == Core.BTDeviceType.SOLLARIA) {
                return SOLLARIASdkDriver.getInstance().isUpgradeFirmwareAvailable();
            }
        } catch (Exception ex) {
            ApolloLogger.getInstance().e("Exception", "Exception", ex);
        }
        return false;
    }

    /**
     * Reconnects device with new strategy:
     * Every 4th attempt - check the stored device and connect to it or scan for it
     * After 5 minutes or 10 attempts - notify user and stop retrying (reset counters)
     */
    public final void reconnectDevice() {
        try {
            // Step 1: Check if already connected
            if (isDeviceConnected()) {
                ApolloLogger.getInstance().d(TAG, "Device already connected, resetting reconnection state");
                // A device found connected starts the next cycle from zero, so earlier failures do
                // not count against a later drop.
                resetReconnectionState();
                return;
            }
            
            // Step 2: Check if adapter is enabled
            if (!isAdapterEnabled()) {
                // The call returns without counting. Once a cycle has started, time spent waiting
                // for the adapter still counts toward the timeout, but it adds no attempts.
                enableAdapter();
                return;
            }

            // Step 3: Initialize first reconnect attempt time if needed
            if (firstReconnectAttemptTime == 0) {
                firstReconnectAttemptTime = System.currentTimeMillis();
                ApolloLogger.getInstance().i(TAG, "First reconnection attempt initialized");
            }

            // Step 4: Increment attempt counters
            attemptsToReconnect++;
            // Both counters rise together, but only attemptsToReconnect goes back to 0 at the
            // fourth call.
            totalReconnectAttempts++;

            // Step 5: Check if we've exceeded max total attempts
            if (totalReconnectAttempts >= MAX_TOTAL_ATTEMPTS) {
                ApolloLogger.getInstance().w(TAG, "Maximum reconnection attempts reached: " + totalReconnectAttempts);
                // The out-of-range broadcast goes out once per cycle, then the counters are reset,
                // so the next call starts a new cycle and can reach this point again later.
                notifyUserDeviceOutOfRange();
                resetReconnectionState();
                return;
            }

            // Step 6: Check if we've exceeded timeout (5 minutes)
            long elapsedTime = System.currentTimeMillis() - firstReconnectAttemptTime;
            if (elapsedTime >= RECONNECT_TIMEOUT_MS) {
                ApolloLogger.getInstance().w(TAG, "Reconnection timeout reached: " + (elapsedTime / 1000) + " seconds");
                notifyUserDeviceOutOfRange();
                resetReconnectionState();
                return;
            }

            ApolloLogger.getInstance().d(TAG, 
                "Reconnection attempt: " + attemptsToReconnect + " (total: " + totalReconnectAttempts + ", elapsed: " + (elapsedTime / 1000) + "s)");

            // Step 7: Perform reconnection logic
            BluetoothDevice btDevice = getDevice();
            // Read again because a connection may have come up since step 1. The helpers stop
            // early when it is true.
            boolean isDeviceConnected = isDeviceConnected();
            String macAddress = getDeviceAddress();

            // Every 4th attempt, reset the counter and try to reconnect
            if(attemptsToReconnect >= 4) {
                // The counter is reset before the check. The helpers catch their own exceptions,
                // so a failure still leaves the next check four calls away.
                attemptsToReconnect = 0;
                Core.BTDeviceType btDeviceType = getDeviceType(BluetoothConnectionManager.getDeviceName());
                // ATBS takes its own path, which runs the classic connected hook instead of
                // opening a link.
                if (btDeviceType == Core.BTDeviceType.ATBS) {
                    checkATBSBluetoothClassicConnection(isDeviceConnected, btDevice, macAddress);
                } else {
                    checkBluetoothDeviceConnection(isDeviceConnected, btDevice, macAddress);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".reconnectDevice(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    public void removeListener(IBluetoothListener listener) {
        // Removing a listener that is not registered does nothing.
        listeners.remove(listener);
    }

    /**
     * Setting 3, for example, makes the next reconnectDevice call do the device check. Values of 4
     * or more do the same, since the check tests for at least 4 after the increment.
     */
    public void setAttemptsToReconnect(int attempts) {
        attemptsToReconnect = attempts;
        ApolloLogger.getInstance().d(TAG, "attemptsToReconnect: " + attemptsToReconnect);
    }

    public final void startDiscovery() {
        // The found list is emptied even when scanLeDevice then returns early because a scan is
        // running or the adapter is off.
        devices.clear();
        if (bluetoothAdapter != null) {
            scanLeDevice();
        }
    }

    /**
     * Starts a firmware upgrade for a stored PT, SOLLARIA or RAVEN device. Each of those branches
     * returns, so the closing "complete" line is logged only when no branch matched or a driver
     * threw. The type comes from the stored name.
     */
    public void upgradeFirmware() {
        ApolloLogger.getInstance().i(TAG, "upgradeFirmware fired");
        try {
            Core.BTDeviceType deviceType = BluetoothConnectionManager.getDeviceType(BluetoothConnectionManager.getDeviceName());
            if (deviceType == Core.BTDeviceType.PT) {
                PTSdkDriver.getInstance().upgradeFirmware();
                ApolloLogger.getInstance().i(TAG, "upgradeFirmware fired for PTSdkDriver");
                return;
            } else if (deviceType == Core.BTDeviceType.SOLLARIA) {
                SOLLARIASdkDriver.getInstance().upgradeFirmware();
                ApolloLogger.getInstance().i(TAG, "upgradeFirmware fired for SOLLARIASdkDriver");
                return;
            } else if(deviceType == Core.BTDeviceType.RAVEN) {
                PTSdkDriver.getInstance().upgradeFirmware();
                ApolloLogger.getInstance().i(TAG, "upgradeFirmware fired for RAVEN devices ");
                return;
            }
        }
        catch (Exception ex) {
            ApolloLogger.getInstance().e("Exception", "Exception", ex);
        }
        ApolloLogger.getInstance().i(TAG, "upgradeFirmware complete");
    }
}

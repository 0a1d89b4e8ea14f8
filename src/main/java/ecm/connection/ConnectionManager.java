package ecm.connection;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import bussinessLogic.DTCCodeBL;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import ecm.data.ECMDataManager;
import ecm.processors.lmu.serial.LMUSerialDriver;
import ecm.processors.lx.LXSerialDriver;
import ecm.processors.st.STDriver;

import java.util.ArrayList;
import java.util.List;

import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCReport;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Single entry point for the engine-data link, whatever carries it. The configuration picks the
 * link: Veosphere (CalAmp broadcasts), FleetillaLX (serial port of the LX tablet), VT7 (LMU on
 * USB serial), Suntech (ST device on USB accessory), and otherwise a Bluetooth device handled by
 * BluetoothConnectionManager. Drivers report DTC codes and firmware-upgrade progress here; DTC
 * reports go to the registered IDTCListener objects, firmware events out as the
 * ACTION_FIRMWARE_UPGRADE broadcast.
 */
public class ConnectionManager {

    private static final String TAG = "ConnectionManager";

    /**
     * Broadcast sent for each firmware-upgrade event. EXTRA_FIRMWARE_STATUS holds one of the
     * FIRMWARE_* values, EXTRA_FIRMWARE_PROGRESS the percentage of a FIRMWARE_PROGRESS event and
     * EXTRA_FIRMWARE_MESSAGE the reason of a failure.
     */
    public static final String ACTION_FIRMWARE_UPGRADE = "actionECMFirmwareUpgrade";
    public static final String EXTRA_FIRMWARE_STATUS = "firmwareStatus";
    public static final String EXTRA_FIRMWARE_PROGRESS = "firmwareProgress";
    public static final String EXTRA_FIRMWARE_MESSAGE = "firmwareMessage";
    public static final String FIRMWARE_PROGRESS = "PROGRESS";
    public static final String FIRMWARE_COMPLETED = "COMPLETED";
    public static final String FIRMWARE_FAILED = "FAILED";
    public static final String FIRMWARE_NOT_NECESSARY = "NOT_NECESSARY";
    public static final String FIRMWARE_AVAILABLE = "AVAILABLE";
    public static final String FIRMWARE_DOWNLOAD_FAILED = "DOWNLOAD_FAILED";
    public static final String FIRMWARE_DOWNLOAD_SUCCESSFUL = "DOWNLOAD_SUCCESSFUL";

    private static final String ACTION_USB_PERMISSION = "actionECMUsbPermission";

    private static ConnectionManager connectionManager;

    private final List<IDTCListener> dtcListeners = new ArrayList<>();

    /**
     * Set when the USB device reports a newer firmware and cleared when it reports none or an
     * upgrade completes. Bluetooth devices answer through their own drivers instead.
     */
    private boolean usbFirmwareAvailable;

    public static ConnectionManager getInstance() {
        if (connectionManager == null) {
            connectionManager = new ConnectionManager();
        }
        return connectionManager;
    }

    public void addDTCListener(IDTCListener listener) {
        synchronized (dtcListeners) {
            if (!dtcListeners.contains(listener)) {
                dtcListeners.add(listener);
            }
        }
    }

    public void removeDTCListener(IDTCListener listener) {
        synchronized (dtcListeners) {
            dtcListeners.remove(listener);
        }
    }

    /**
     * Connects the device of the configuration that has no device list: the CalAmp service, the
     * LX serial port, the USB serial LMU or the Suntech device. In Bluetooth configurations the
     * stored device is connected again.
     */
    public void connectDevice() {
        try {
            if (Utils.isVeosphereConfig()) {
                VeoSphereConnectionManager.getInstance().connectDevice();
            } else if (Utils.isFleetillaLXConfig()) {
                LXSerialDriver.getInstance().open();
            } else if (Utils.isVT7Config()) {
                connectUsbSerialDevice();
            } else if (Utils.isSuntechConfig()) {
                STDriver.getInstance().connectDevice();
            } else {
                BluetoothConnectionManager.getInstance().connectDevice(BluetoothConnectionManager.getDevice());
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".connectDevice(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    public void connectDevice(BluetoothDevice device) {
        BluetoothConnectionManager.getInstance().connectDevice(device);
    }

    /**
     * Opens the first USB serial device found. Without permission the system is asked for it and
     * the next reconnect attempt opens the device.
     */
    private void connectUsbSerialDevice() throws Exception {
        if (LMUSerialDriver.getInstance().getConnectionState() == 2) {
            return;
        }
        Context context = MyApplication.GetAppContext();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return;
        }
        List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
        if (drivers.isEmpty()) {
            ApolloLogger.getInstance().d(TAG, "No USB serial device attached");
            return;
        }
        UsbSerialDriver driver = drivers.get(0);
        UsbDevice device = driver.getDevice();
        if (!usbManager.hasPermission(device)) {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
            return;
        }
        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (connection == null) {
            return;
        }
        LMUSerialDriver.getInstance().connect(connection, driver.getPorts().get(0));
    }

    public boolean deviceSupportsDTC() {
        return BluetoothConnectionManager.getInstance().deviceSupportsDTC();
    }

    public void getDTCCodes() {
        BluetoothConnectionManager.getInstance().getDTCCodes();
    }

    public Core.BTDeviceType getDeviceType(String deviceName) {
        return BluetoothConnectionManager.getDeviceType(deviceName);
    }

    public String getFirmwareVersion() {
        if (Utils.isSuntechConfig()) {
            return STDriver.getInstance().getFirmwareVersion();
        }
        return BluetoothConnectionManager.getInstance().getFirmwareVersion();
    }

    /**
     * The serial LX link has no connection state of its own, so it counts as connected while its
     * engine data is fresh.
     */
    public boolean isDeviceConnected() {
        try {
            if (Utils.isVeosphereConfig()) {
                return VeoSphereConnectionManager.getInstance().isDeviceConnected();
            } else if (Utils.isFleetillaLXConfig()) {
                return ECMDataManager.getInstance().isECMConnected();
            } else if (Utils.isVT7Config()) {
                return LMUSerialDriver.getInstance().getConnectionState() == 2;
            } else if (Utils.isSuntechConfig()) {
                return STDriver.getInstance().isConnected();
            }
            return BluetoothConnectionManager.getInstance().isDeviceConnected();
        } catch (Exception ex) {
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
        return false;
    }

    public boolean isDeviceUpgradeable() {
        if (Utils.isSuntechConfig()) {
            return true;
        }
        return BluetoothConnectionManager.getInstance().isDeviceUpgradeable();
    }

    /**
     * For the Suntech device a new check is started and the answer of the previous check is
     * returned, since the device replies asynchronously.
     */
    public boolean isUpgradeFirmwareAvailable() {
        if (Utils.isSuntechConfig()) {
            STDriver.getInstance().checkFirmwareVersion();
            return usbFirmwareAvailable;
        }
        return BluetoothConnectionManager.getInstance().isUpgradeFirmwareAvailable();
    }

    public void reconnectDevice() {
        if (Utils.isVeosphereConfig() || Utils.isFleetillaLXConfig() || Utils.isVT7Config() || Utils.isSuntechConfig()) {
            if (!isDeviceConnected()) {
                connectDevice();
            }
        } else {
            BluetoothConnectionManager.getInstance().reconnectDevice();
        }
    }

    /**
     * Stores the codes a driver read as the last DTC report and hands it to the listeners. A
     * report that cannot be stored is announced as an error.
     */
    public void updateDTCCodes(DTC dtc) {
        List<IDTCListener> listeners;
        synchronized (dtcListeners) {
            listeners = new ArrayList<>(dtcListeners);
        }
        try {
            DTCReport dtcReport = DTCCodeBL.addDTCReport(dtc);
            if (dtcReport == null) {
                for (IDTCListener listener : listeners) {
                    listener.onDTCCodesError();
                }
                return;
            }
            MySingleton.getInstance().setLastDTCReport(dtcReport);
            for (IDTCListener listener : listeners) {
                listener.onDTCCodes(dtcReport);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateDTCCodes(): ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
            for (IDTCListener listener : listeners) {
                listener.onDTCCodesError();
            }
        }
    }

    public void onDownloadFailed(String message) {
        sendFirmwareBroadcast(FIRMWARE_DOWNLOAD_FAILED, 0, message);
    }

    public void onDownloadSuccessful() {
        sendFirmwareBroadcast(FIRMWARE_DOWNLOAD_SUCCESSFUL, 0, "");
    }

    public void onFirmwareAvailable() {
        usbFirmwareAvailable = true;
        sendFirmwareBroadcast(FIRMWARE_AVAILABLE, 0, "");
    }

    public void onFirmwareNotNecessary() {
        usbFirmwareAvailable = false;
        sendFirmwareBroadcast(FIRMWARE_NOT_NECESSARY, 0, "");
    }

    public void onFirmwareUpgradeCompleted() {
        usbFirmwareAvailable = false;
        sendFirmwareBroadcast(FIRMWARE_COMPLETED, 100, "");
    }

    public void onFirmwareUpgradeFailed(String message) {
        sendFirmwareBroadcast(FIRMWARE_FAILED, 0, message);
    }

    public void onFirmwareUpgradeProgress(int progress) {
        sendFirmwareBroadcast(FIRMWARE_PROGRESS, progress, "");
    }

    private void sendFirmwareBroadcast(String status, int progress, String message) {
        try {
            ApolloLogger.getInstance().i(TAG, "Firmware upgrade " + status + " " + progress + " " + message);
            Context context = MyApplication.GetAppContext();
            Intent intent = new Intent(ACTION_FIRMWARE_UPGRADE);
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_FIRMWARE_STATUS, status);
            intent.putExtra(EXTRA_FIRMWARE_PROGRESS, progress);
            intent.putExtra(EXTRA_FIRMWARE_MESSAGE, message == null ? "" : message);
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }
}

/*
 * Runs an Android service that keeps one BLE GATT link to a device, sends command frames built by
 * Eldbox_api over a write characteristic, and turns notification fragments back into whole frames
 * for a single registered EldboxCallBack. connectDevice opens the link with BleGattCallBack. A
 * connected state triggers service discovery, and successful discovery sets mStatus to connected,
 * announces it by local broadcast and enables notifications. Notifications are queued to MyHandler
 * on a background HandlerThread, which splits them into frames and broadcasts each one. The
 * receiver field turns these broadcasts into callback calls. Optional auto-connect reruns
 * discovery on a timer and connects when the saved MAC address shows up.
 */
package com.android.eldbox_api;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ble.api.EncodeUtil;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleService extends Service {
    private static final String TAG = "BleService";
    /**
     * Current GATT client; connectDevice replaces it and the disconnect broadcast handler sets it
     * to null.
     */
    private BluetoothGatt bleGatt;
    private BluetoothDevice device;
    private HandlerThread handlerThread;
    private MyHandler myHandler;
    /**
     * Starts as 0 (STATE_DISCONNECTED) and becomes STATE_CONNECTED only after service discovery
     * succeeds, so the request methods refuse to send before the characteristics exist.
     */
    private int mStatus = 0;
    private EldboxCallBack mEldboxCallBack;

    private EncodeUtil encodeUtil = new EncodeUtil();
    private Timer autoConnectTimer;//自动连接定时器
    /**
     * Set true by the connected broadcast; the auto-connect timer task reads it to skip scanning.
     */
    private boolean isConnect = false;//藍芽是否已建立数据连接
    /**
     * Service that holds the characteristic written by sendMessage and the one whose notifications
     * are enabled after discovery.
     */
    private static final UUID UUID_SERVICE = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_CHARACTERISTICTX = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_CHARACTERISTICRX = UUID.fromString("00001002-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID3 = UUID.fromString("00001003-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID4 = UUID.fromString("00001004-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID5 = UUID.fromString("00001005-0000-1000-8000-00805f9b34fb");
    /**
     * Standard client characteristic configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it makes the peripheral send notifications.
     */
    private static final UUID UUID_DESCRIPTER = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    /**
     * Gates logging of every written value in onCharacteristicWrite.
     */
    public static final Boolean Debug = false;

    /**
     * Returns a new array with bt1 followed by bt2, e.g. [55 FA] + [02] gives [55 FA 02]; neither
     * input is changed.
     */
    private byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * Calls the hidden BluetoothGatt.refresh method by reflection; any failure is only logged.
     */
    private void refreshCache() {
        //通过反射刷新蓝牙设备缓存
        if (bleGatt == null) {
            return;
        }
        try {
            Method refresh = bleGatt.getClass().getMethod("refresh");
            refresh.invoke(bleGatt);
        } catch (Exception e) {
            Log.e("refreshServices()", "An exception occured while refreshing device");
        }
    }

    /**
     * Closes any previous client first; on the first call bleGatt is null and the resulting
     * exception is swallowed by the empty catch.
     */
    public void connectDevice(BluetoothDevice device) {
        try {
            bleGatt.disconnect();
            bleGatt.close();
            bleGatt = null;
        } catch (Exception e) {

        }
        // Stored before connecting so the connected broadcast handler can save this device's
        // address.
        this.device = device;
        // autoConnect false asks for a direct connection, and TRANSPORT_LE forces LE on dual-mode
        // devices; the resulting state changes arrive in a new BleGattCallBack.
        bleGatt = device.connectGatt(getApplicationContext(), false, new BleGattCallBack(), BluetoothDevice.TRANSPORT_LE);
        bleGatt.connect();
    }

    public void disConnect() {
        try {
            bleGatt.disconnect();
            bleGatt.close();
        } catch (Exception e) {

        }
        // Marking the state disconnected makes every request method return false from here on,
        // although bleGatt itself is kept.
        mStatus = BluetoothGatt.STATE_DISCONNECTED;
        isConnect = false;
    }

    /**
     * Returns the device only once service discovery has completed, not merely after the link is
     * up.
     */
    public BluetoothDevice getDevice() {
        if (mStatus == BluetoothGatt.STATE_CONNECTED) {
            return device;
        } else {
            return null;
        }
    }

    /**
     * Returns null until saveMac has stored an address after a successful connection.
     */
    public String getSavedMac() {
        SharedPreferences sharedPreferences = getSharedPreferences("Device", Context.MODE_PRIVATE);
        String macAddress = sharedPreferences.getString("mac", null);
        return macAddress;
    }

    public int getState() {
        return mStatus;
    }

    /**
     * In-process binding: a bound client calls getService to reach this instance directly.
     */
    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    private LocalBinder iBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onCreate() {
        // The local receiver is registered before any connection can exist, so no GATT event
        // broadcast can be missed.
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BLE.ACTION_GATT_CONNECTED");
        filter.addAction("BLE.ACTION_GATT_DISCONNECTED");
        filter.addAction("BLE.ACTION_DATA_AVAILABLE");
        filter.addAction("BLE.ACTION_DATA_WRITE");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);
        // MyHandler runs on this single thread, so its reassembly buffer is only touched
        // sequentially.
        handlerThread = new HandlerThread("handler");
        handlerThread.start();
        myHandler = new MyHandler(handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        // Teardown steps share one try block, so an exception in one step skips the steps after
        // it.
        handlerThread.quit();
        try {
            //反注册蓝牙
            bleGatt.disconnect();
            bleGatt.close();
            refreshDeviceCache();
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
            // unregisterReceiver throws IllegalArgumentException when startAutoConnect never
            // registered this receiver; the catch absorbs it.
            unregisterReceiver(autoConnectReceive);
            if (autoConnectTimer != null) {
                autoConnectTimer.cancel();
                autoConnectTimer = null;
            }
        } catch (Exception e) {

        }
        super.onDestroy();
        // Ends the whole process once the service is destroyed.
        System.exit(0);
    }

    /**
     * Connects as soon as discovery reports a device whose address equals the saved MAC; the
     * finished event is ignored because the timer restarts discovery.
     */
    private BroadcastReceiver autoConnectReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    //比对是否为已保存的蓝牙设备地址
                    if (device != null && device.getAddress().equals(getSavedMac())) {
                        connectDevice(device);
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    break;
            }
        }
    };

    /**
     * Builds one lowercase hex token per byte followed by a space, with no zero padding: {0x05,
     * 0xFA} gives "5 fa ".
     */
    public String readByte(byte[] buffer) {
        StringBuilder stringBuilder = new StringBuilder();
        ByteArrayInputStream b = new ByteArrayInputStream(buffer);
        while (b.available() > 0) {
            stringBuilder.append(Integer.toHexString(b.read())).append(" ");
        }
        return stringBuilder.toString();
    }

    /**
     * Delivered on the main thread by LocalBroadcastManager; it turns the service's own broadcasts
     * into EldboxCallBack calls, skipping them when no callback is set.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "BLE.ACTION_GATT_CONNECTED":
                    if (mEldboxCallBack != null) {
                        mEldboxCallBack.onConnected();
                    }
                    // Saving the address on every connection makes this device the target of
                    // startAutoConnect.
                    saveMac(device.getAddress());
                    isConnect = true;
                    break;
                case "BLE.ACTION_DATA_WRITE":
                    byte[] bytes = intent.getByteArrayExtra("BLE.EXTRA_DATA");
                    if (mEldboxCallBack != null) {
                        mEldboxCallBack.onWrite(bytes);
                    }
                    break;
                case "BLE.ACTION_DATA_AVAILABLE":
                    byte[] Received = intent.getByteArrayExtra("BLE.EXTRA_DATA");
                    if (mEldboxCallBack != null) {
                        mEldboxCallBack.onReceiveData(Received);
                    }
                    break;
                case "BLE.ACTION_GATT_DISCONNECTED":
                    if (mEldboxCallBack != null) {
                        mEldboxCallBack.onDisconnected();
                    }
                    // The GATT callback has already closed the client; here it is closed again and
                    // cleared so the next connectDevice starts from nothing.
                    bleGatt.disconnect();
                    bleGatt.close();
                    refreshDeviceCache();
                    bleGatt = null;
                    isConnect = false;
                    break;
            }
        }
    };

    /**
     * Returns the boolean from the hidden refresh method, or false when bleGatt is null or
     * reflection throws; getMethod throws rather than returning null.
     */
    public boolean refreshDeviceCache() {
        if (bleGatt != null) {
            try {
                BluetoothGatt gatt = bleGatt;
                Method refreshMethod = gatt.getClass().getMethod("refresh");
                if (refreshMethod != null) {
                    boolean result = ((Boolean) refreshMethod.invoke(gatt, new Object[0])).booleanValue();
                    return result;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Like every request method below, it sends only when mStatus is connected; true means the
     * frame was passed to writeCharacteristic, whose own result is not checked.
     */
    public boolean requestBusProtocol() {
        if (mStatus == BluetoothGatt.STATE_CONNECTED) {
            sendMessage(Eldbox_api.Command_RequestBusProtocol());
            return true;
        } else {
            return false;
        }
    }

    public boolean requestClearDTC() {
        if (mStatus == BluetoothGatt.STATE_CONNECTED) {
            sendMessage(Eldbox_api.Command_RequestClearDTC());
            return true;
        } else {
            return false;
        }
    }

    public boolean requestDTC() {
        if (mStatus == BluetoothGatt.STATE_CONNECTED) {
            sendMessage(Eldbox_api.Command_RequestDTC());
            return true;
        } else {
            return false;
        }
    }

    @Deprecated
    public boolean requestDataSync(int totalCount) {
        if (mStatus == BluetoothGatt.STATE_CONNECTED) {
            sendMessage(Eldbox_api.Command_RequestDataSyncByAddr(totalCount));
            return true;
        } else {
            return false;
        }
    }

    public boolean requestDeviceSN() {
        if (mStatus == BluetoothGatt.STATE_CONNECTED) {
            sendMessage(Eldbox_api.Command_RequestDeviceSN());
            return true;
        } else {
            return false;
        }
    }

    public boolean requestSleepDelay() {
        if (mStatus == BluetoothGatt.STATE_CONNECTED) {
            sendMessage(Eldbox_api.Command_RequestSleepDelay());
            return true;
        } else {
            return false;
        }
    }

    /**
     * The upper bound is (2^32 − 1) × 1000, the largest millisecond count whose whole seconds fit
     * an unsigned 32-bit value; the range check runs before the connection check.
     */
    public boolean requestTimeSync(long millisecond) {
        //value length is invalid
        if (millisecond < 0L | millisecond > 4294967295000L) {
            Log.e(TAG, "requestTimeSync value is invalid");
            return false;
        }
        if (mStatus == BluetoothGatt.STATE_CONNECTED) {
            sendMessage(Eldbox_api.Command_RequestTimeSync(millisecond));
            return true;
        } else {
            return false;
        }
    }

    public boolean requestVersion() {
        if (mStatus == BluetoothGatt.STATE_CONNECTED) {
            sendMessage(Eldbox_api.Command_RequestDeviceVersion());
            return true;
        } else {
            return false;
        }
    }

    public boolean requestWorkMode() {
        if (mStatus == BluetoothGatt.STATE_CONNECTED) {
            sendMessage(Eldbox_api.Command_RequestWorkMode());
            return true;
        } else {
            return false;
        }
    }

    /**
     * apply stores the value in memory at once and writes it to disk asynchronously.
     */
    public void saveMac(String macAddress) {
        SharedPreferences sharedPreferences = getSharedPreferences("Device", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("mac", macAddress);
        edit.apply();
    }

    /**
     * Has no state check of its own: with bleGatt null, or before discovery when getService
     * returns null, it throws NullPointerException, so callers test mStatus first.
     */
    public void sendMessage(byte[] dataByte) {
        BluetoothGattCharacteristic bluetoothGattCharacteristic = bleGatt.getService(UUID_SERVICE)
                .getCharacteristic(UUID_CHARACTERISTICTX);
        bluetoothGattCharacteristic.setValue(dataByte);
        bleGatt.writeCharacteristic(bluetoothGattCharacteristic);
    }

    /**
     * A null model throws NullPointerException at the switch, as Java does for enum switches.
     */
    public boolean setBusProtocol(CommandEnum.BusProtocol model) {
        if (mStatus == BluetoothGatt.STATE_CONNECTED) {
            switch (model) {
                case J1587_Protocol:
                    sendMessage(Eldbox_api.Command_SetBusProtocolToJ1587());
                    break;
                case J1939_Protocol:
                    sendMessage(Eldbox_api.Command_SetBusProtocolToJ1939());
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only one callback is kept; a new call replaces it, and null stops forwarding.
     */
    public void setCallBack(EldboxCallBack iCallBack) {
        this.mEldboxCallBack = iCallBack;
    }

    /**
     * Accepts 1 to 255 inclusive, which fits in one unsigned byte; the range check comes before
     * the connection check.
     */
    public boolean setSleepDelay(int second) {
        //value length is invalid
        if (second < 1 | second > 255) {
            Log.e(TAG, "setSleepDelay value is invalid");
            return false;
        }
        if (mStatus == BluetoothGatt.STATE_CONNECTED) {
            sendMessage(Eldbox_api.Command_SetSleepDelay(second));
            return true;
        }
        return false;
    }

    @Deprecated
    public boolean setStorageMode(boolean isDataSync) {
        if (mStatus == BluetoothGatt.STATE_CONNECTED) {
            sendMessage(Eldbox_api.Command_SetStorageMode(isDataSync));
            return true;
        } else {
            return false;
        }
    }

    public boolean setWorkMode(CommandEnum.WorkMode model) {
        if (mStatus == BluetoothGatt.STATE_CONNECTED) {
            switch (model) {
                case CMD_MODE:
                    sendMessage(Eldbox_api.Command_SetWorkModeToCMD());
                    break;
                case ELD_MODE:
                    sendMessage(Eldbox_api.Command_SetWorkModeToELD());
                    break;
                case PTR_MODE:
                    sendMessage(Eldbox_api.Command_SetWorkModeToPTR());
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing unless a MAC is saved and no timer is running, so repeated calls do not
     * register the receiver twice.
     */
    public void startAutoConnect() {
        if (autoConnectTimer == null && getSavedMac() != null) {
            //註冊藍芽按收器
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            registerReceiver(autoConnectReceive, filter);
            //開始自動連接定時器
            autoConnectTimer = new Timer();
            // The first scan runs after 1 s and then every 10 s on the Timer thread; a running
            // discovery is cancelled and restarted so each tick begins a fresh scan.
            autoConnectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isConnect) {
                        //已建立資料連线則不搜索
                        return;
                    }
                    //定時搜索藍芽
                    if (((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().isDiscovering()) {
                        ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().cancelDiscovery();
                    }
                    ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().startDiscovery();
                }
            }, 1000, 10000);
        }
    }

    /**
     * Unregisters only when a timer exists, matching the registration done in startAutoConnect.
     */
    public void stopAutoConnect() {
        if (autoConnectTimer != null) {
            autoConnectTimer.cancel();
            autoConnectTimer = null;
            unregisterReceiver(autoConnectReceive);
        }
    }

    /**
     * The last byte must be 13 (carriage return); an empty array throws
     * ArrayIndexOutOfBoundsException here.
     */
    public boolean writeCMDString(byte[] value) {
        //常規資料尾為0x0d
        if (value[value.length - 1] != 13) {
            Log.e(TAG, "writeCMDString should end with 0x0d");
            return false;
        }
        if (mStatus == BluetoothGatt.STATE_CONNECTED) {
            sendMessage(Eldbox_api.Command_WriteCMDString(value));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lengths up to and including 32 bytes are accepted.
     */
    public boolean writeDeviceSN(byte[] value) {
        //value.length>32 is invalid
        if (value.length > 32) {
            Log.e(TAG, "writeDeviceSN lengh should smaller than 32");
            return false;
        }
        if (mStatus == BluetoothGatt.STATE_CONNECTED) {
            sendMessage(Eldbox_api.Command_WriteSNString(value));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the start address and length to Eldbox_api unchecked; it declares Exception for
     * callers.
     */
    public boolean requestDataSync(int startAddress,int lenth) throws Exception {
        if (mStatus == BluetoothGatt.STATE_CONNECTED) {
            sendMessage(Eldbox_api.Command_RequestDataSync(startAddress,lenth));
            return true;
        } else {
            return false;
        }
    }


    /**
     * GATT callbacks arrive on Bluetooth binder threads; this class hands work to MyHandler or to
     * local broadcasts instead of touching listeners directly.
     */
    public class BleGattCallBack extends BluetoothGattCallback {
        private BleGattCallBack() {
        }

        /**
         * Each notification is copied into a Bundle and queued with what 0, so fragments are
         * merged in arrival order on the handler thread.
         */
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", characteristic.getValue());
            Message message = new Message();
            message.setData(bundle);
            message.what = 0;
            myHandler.sendMessage(message);
        }

        /**
         * Broadcasts the value just written as a DATA_WRITE echo; the status argument is not
         * checked.
         */
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Intent onDataWriteIntent = new Intent("BLE.ACTION_DATA_WRITE");
            onDataWriteIntent.putExtra("BLE.EXTRA_DATA", characteristic.getValue());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(onDataWriteIntent);
            if (Debug) {
                Log.i(TAG, "send   " + readByte(characteristic.getValue()));
            }
        }

        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Cases 2 and 0 match BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED; the
            // other states are ignored.
            switch (newState) {
                case 2:
                    // Blocks the callback thread for 600 ms before discovery; mStatus stays
                    // unchanged until onServicesDiscovered succeeds.
                    SystemClock.sleep(600L);
                    gatt.discoverServices();
                    return;
                case 0:
                    // The broadcast is sent before the state changes and the client closes; the
                    // receiver then closes it again and clears bleGatt.
                    Intent onDisconnectedIntent = new Intent("BLE.ACTION_GATT_DISCONNECTED");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(onDisconnectedIntent);
                    mStatus = newState;
                    try
                    {
                        gatt.disconnect();
                        gatt.close();

                        refreshDeviceCache();
                    }
                    catch (Exception e)
                    {
                    }
                    return;
            }
        }

        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // A failed discovery disconnects, which leads back to the state 0 branch above.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect();
                return;
            }
            mStatus = BluetoothGatt.STATE_CONNECTED;
            Intent onConnectedIntent = new Intent("BLE.ACTION_GATT_CONNECTED");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(onConnectedIntent);
            // Notifications are enabled 100 ms after the connected broadcast; both the local
            // setCharacteristicNotification and the descriptor write are needed for the peripheral
            // to send, and a missing service or descriptor is swallowed silently.
            new Timer().schedule(new TimerTask() {
                public void run() {
                    try {
                        BluetoothGattCharacteristic characteristic = gatt.getService(UUID_SERVICE).getCharacteristic(UUID_CHARACTERISTICRX);
                        gatt.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_DESCRIPTER);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    } catch (Exception e) {
                    }
                }
            }, 100L);
        }
    }

    /**
     * Holds the unconsumed bytes across messages in data, so a frame split over several
     * notifications is completed by later ones.
     */
    public class MyHandler extends Handler {
        private static final int Data_Receive = 0x00;
        byte[] data = new byte[0];

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // endIndex stays 0 when no frame completes, in which case the whole buffer is kept.
            int startIndex = 0;
            int endIndex = 0;
            switch (msg.what) {
                // Frames start with 0x55 0xFA, byte 2 holds the payload length L, and the full
                // frame is L + 5 bytes long.
                case Data_Receive: {   //分包合包
                    data = byteMerger(data, msg.getData().getByteArray("data"));
                    boolean startFlag = false;
                    boolean endFlag = false;
                    // Stops at length − 1 because the header test reads data[i + 1].
                    for(int i = 0; i < data.length - 1; i++){
                        if(startFlag == false){    //startFlag=false,开始检测传输的数据包是否为新数据包
                            if(data[i] == (byte) 0x55 && data[i + 1] == (byte) 0xFA) {  //检测到0x55 0xFA则为新包，记录新包的开头编号
                                startIndex = i;
                                startFlag = true;
                            }
                        }
                        if(startFlag == true){   //startFlag=true,数据包总长度至少5才会计算总长度
                            if(data.length >= startIndex + 5){
                                // Example: buffer 55 FA 02 a b c d x y with startIndex 0 gives
                                // packetEnd 0 + 2 + 5 = 7, so a 7-byte frame is broadcast.
                                int packetEnd = startIndex + (data[startIndex + 2] & 0xff) + 5; //数据包实际总长度(data[2]协议长度)
                                if(data.length >= packetEnd) {  //收到数据新数据包至少达到了其协议长度，可激活endFlag检测
                                    endIndex = packetEnd;
                                    endFlag = true;
                                }
                            }
                        }
                        if(startFlag == true && endFlag == true) {   //startFlag=true&&endFlag=true表示完整包
                            byte[] bytes = new byte[endIndex - startIndex];
                            System.arraycopy(data, startIndex, bytes, 0, bytes.length);
                            Intent intent = new Intent("BLE.ACTION_DATA_AVAILABLE");
                            intent.putExtra("BLE.EXTRA_DATA", bytes);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            startFlag = false;
                            endFlag = false;
                            // Jumps past the extracted frame; the loop's i++ resumes the header
                            // search at endIndex.
                            i = endIndex - 1;
                        }
                    }
                    // Keeps only the bytes after the last complete frame: in the example above, x
                    // y (9 − 7 = 2 bytes) start the next buffer, and a partial frame after it
                    // survives together with any stray bytes before its header.
                    byte[] data1 = new byte[data.length - endIndex];    //合并后，剩余原始数据长度 - 取出的包长度 = 腾出的空包长度
                    System.arraycopy(data, endIndex, data1, 0, data1.length);
                    data = data1;   //去掉已经取出的数据包，只剩下尾部残包

                    break;
                }
            }
        }
    }

}

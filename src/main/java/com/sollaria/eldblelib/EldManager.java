package com.sollaria.eldblelib;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * This is the main class for interfacing with the ELD and includes
 * functions for interfacing with the ELD, executing an ELD firmware upgrade,
 * and executing several other BLE related functions
 */
@SuppressWarnings("unused,deprecation")
public class EldManager {

    private final static String apiVersion = "1.3.0";

    private BluetoothAdapter btAdapter;
    private BluetoothDevice mEldDevice;
    private BluetoothGatt mEldGatt;
    private EldBleDataCallback mEldBleDataCallback;
    private EldBleScanCallback mEldBleScanCallback;
    private EldBleConnectionStateChangeCallback mEldBleStateChangeCallback = null;
    private EldFirmwareUpdateCallback mEldFirmwareUpdateCallback;
    private EldManager.EldManagerStates managerState = EldManagerStates.MANAGER_DISCONNECTED;

    private String partialString = "";
    private int rxSeqNo = 0;
    private BlockingQueue<String> updateMessageQ = new LinkedBlockingQueue<>(100);
    private BlockingQueue<String> writeSucceededQ = new LinkedBlockingQueue<>(10);
    private BlockingQueue<String> debugDataQ = new LinkedBlockingQueue<>(20);
    BlockingQueue<String> downloadStatusQ = new LinkedBlockingQueue<>(5);
    private EldFirmwareDownload dm = null;
    private long fwDownloadId = 0;
    private int downloadFilesize = 0;
    private String firmwareAvailable = "";
    private boolean disconnectDetected = false;
    private ArrayList<EldScanObject> deviceList = null;
    private static final BluetoothLeScannerCompat bluetoothLeScanner = BluetoothLeScannerCompat.getScanner();
    private EldBleStates eldBleState = EldBleStates.ELD_NORMAL;
    private Thread updateThread = null;
    private IntentFilter bluetoothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

    private static EldManager mInstance;
    Context mAppContext;

    private BluetoothGattCharacteristic mNotifyCharacteristic;
    private byte txSeqNo;
    private Set<EldBroadcastTypes> subscribedRecordTypes;
    private String dtcString;
    private EldDtcCallback mDtcCallback;
    private long DebugTimer;
    private final List<BluetoothGattDescriptor> pendingDescriptors = new ArrayList<>();

    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        Log.d("BLECONNECTION", "Bluetooth enabled");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("BLECONNECTION", "Bluetooth disabled");
                        if(mEldBleStateChangeCallback != null && managerState == EldManagerStates.MANAGER_CONNECTED){
                            Log.d("BLECONNECTION", "Manually calling mEldBleStateChangeCallback and discarding connection");
                            closeBle();
                            mEldBleStateChangeCallback.onConnectionStateChange(BluetoothProfile.STATE_DISCONNECTED);
                        }
                        break;
                }
            }
        }
    };


    //singleton 
    private EldManager(Context context, String btSerialNumber) {
        mAppContext = context;
        mNotifyCharacteristic = null;
        txSeqNo = 0;
        subscribedRecordTypes = EnumSet.noneOf(EldBroadcastTypes.class);
        dtcString = "";
        mDtcCallback = null;
        DebugTimer = 0;
        try{
            mAppContext.getApplicationContext().registerReceiver(bluetoothStateReceiver, bluetoothFilter);
            Log.d("BLECONNECTION", "Bluetooth state receiver registered");
        }catch(Exception e){
            Log.w("BLECONNECTION", "Bluetooth state receiver already registered");
        }
    }

    /**
     * This is the initialization function for the ELD Manager class which should be called first within
     * the application.
     * <p>
     * This class is responsible for managing the ELD interface and must be used during
     * any interaction with the ELD
     *
     * @param context       This parameter specifies the context to be used when contacting the ELD
     * @param btSerialNumber This parameter is currently unused,leave blank
     */
    public static EldManager GetEldManager(Context context, String btSerialNumber) {
        if (mInstance == null) {
            mInstance = new EldManager(context, btSerialNumber);
        }
        return mInstance;
    }

    /**
     * This call sends a DTC string to the
     * web server for DTC descriptions and returns the result through the DTC callback of the eld instance
     *
     * @param mInstance The ELD manager whose DTC callback receives the result
     * @param dtcString The raw DTC string received from the ELD
     */
    private void ProcessDTCString(EldManager mInstance, String dtcString) {
        class EldDiagnosticSender implements Runnable {
            private String dtcStr;
            private EldManager eldInstance;

            public EldDiagnosticSender(EldManager eldInstance, String dtcStr) {
                this.eldInstance = eldInstance;
                this.dtcStr = dtcStr;
            }

            private String convertStreamToString(InputStream is) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return sb.toString();
            }

            @Override
            public void run() {
                try {
                    if (dtcStr != null) {
                        URL url = new URL("https://fleet.example/eld/dtcs.php");
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                        urlConnection.setReadTimeout(10000);
                        urlConnection.setConnectTimeout(15000);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                        try {
                            Uri.Builder builder = new Uri.Builder()
                                    .appendQueryParameter("source", eldInstance.EldGetSerial())
                                    .appendQueryParameter("diagnostics", dtcStr);
                            String query = builder.build().getEncodedQuery();

                            urlConnection.setFixedLengthStreamingMode(query.getBytes().length);
                            PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
                            out.print(query);
                            out.close();

                            urlConnection.connect();

                            int responseCode = urlConnection.getResponseCode();
                            if (responseCode == 200) {
                                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                                String resultStr = convertStreamToString(in);
                                if (eldInstance.mDtcCallback != null) {
                                    eldInstance.mDtcCallback.onDtcDetected("Status: OK", resultStr);
                                }
                            } else {
                                eldInstance.dtcString = "";
                                if (eldInstance.mDtcCallback != null) {
                                    eldInstance.mDtcCallback.onDtcDetected("Status: Http error", "");
                                }
                            }
                        } finally {
                            urlConnection.disconnect();
                        }
                    }
                } catch (Exception e) {
                    eldInstance.dtcString = "";
                    if (eldInstance.mDtcCallback != null) {
                        eldInstance.mDtcCallback.onDtcDetected("Status: Http error", "");
                    }
                }
            }
        }

        Thread cloudUpdater = new Thread(new EldDiagnosticSender(mInstance, dtcString));
        try {
            cloudUpdater.start();
        } catch (Exception e) {
            mInstance.dtcString = "";
            if (mInstance.mDtcCallback != null) {
                mInstance.mDtcCallback.onDtcDetected("Http error", "");
            }
        }
    }


    /**
     * This functions initializes btGatt interface into ELD
     * <p>
     * This method requires a callback to process data received from the ELD, which is passed in through {@code mEldBleDataCallback}
     * <p>
     * This method also requires a set of records to subscribe to, which are passed in through {@code recordTypes}
     * <p>
     * {@code stateChangeCallback} must be supplied to manage connect/disconnect events to the ELD
     * <p>
     * {@code eldBTDevice} must be supplied which is a reference to the ELD's bluetooth device ID and is obtained within the scan result function associated with ElDManager
     *
     * @param stateChangeCallback      Callback handling connect/disconnect events
     * @param mEldBleDataCallback  This parameter is the callback required for transferring data from the ELD device
     *                         to the user application for further use.
     * @param recordTypes          This parameter is required to specify which {@link EldBroadcastTypes} of records
     *                             are to be provided to the user application.
     * @param eldBTDevice                                See description for details
     * @return description of error
     */
    public EldBleError ConnectToEld(EldBleDataCallback mEldBleDataCallback, Set<EldBroadcastTypes> recordTypes, EldBleConnectionStateChangeCallback stateChangeCallback, BluetoothDevice eldBTDevice) {
        Log.d("BLECONNECTION", "ConnectToEld (0) [" + managerState + "]");
        if (managerState == EldManagerStates.MANAGER_DISCONNECTED) {
            mInstance.mEldBleStateChangeCallback = stateChangeCallback;
            mInstance.mEldBleDataCallback = mEldBleDataCallback;
            subscribedRecordTypes = EnumSet.copyOf(recordTypes);
            if (eldBTDevice == null) {
                return EldBleError.INVALID_VALUE;
            }
            mInstance.mEldDevice = eldBTDevice;
            mInstance.mEldGatt = mInstance.mEldDevice.connectGatt(mInstance.mAppContext, false, btleGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            return EldBleError.ELD_CONNECTED;
        }
        return EldBleError.SUCCESS;
    }

    public void UpdateSubscribedRecordTypes(Set<EldBroadcastTypes> recordTypes) {
        subscribedRecordTypes = EnumSet.copyOf(recordTypes);
    }

    /*  disable/destroy the bluetooth stuff  */
    private void closeBle() {
        if (mEldGatt != null) {
            try {
                mEldGatt.close();
                Log.d("BLECONNECTION", "gatt closed");
            } catch (Exception e) {
                Log.e("BLECONNECTION", "gatt close failed");
                Log.e("BLECONNECTION", "exception", e);
                e.printStackTrace();
            }
            mNotifyCharacteristic = null;
        } else {
            Log.d("BLECONNECTION", "no gatt to close");
        }
        managerState = EldManagerStates.MANAGER_DISCONNECTED;
        mEldGatt = null;
    }

    private void delayedCloseBle() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeBle();
            }
        }, 100L);

    }

    private void writeNextDescriptor() {
        while (!pendingDescriptors.isEmpty() && mEldGatt != null) {
            BluetoothGattDescriptor next = pendingDescriptors.remove(0);
            if (mEldGatt.writeDescriptor(next) || mEldGatt.writeDescriptor(next)) {
                return;
            }
        }
    }

    private static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * This functions sends a packet down in BT to ELD
     *
     * @param sendBytes This byte contains the data contents for sending to the ELD
     * @param delayMs   This integer is the supplied delay in milliseconds to set between successive sends
     */
    private EldBleError sendPacket(byte[] sendBytes, int delayMs) {
        if ((mEldGatt == null) || (mNotifyCharacteristic == null)) {
            return EldBleError.ELD_NOT_CONNECTED;
        }
        try {

            if (writeSucceededQ.size() == 0) {
                Log.v("sendPacket", "Write in progress, blocking until previous writeCharacteristic() succeeds");
            }
            if (writeSucceededQ.take() == "Failed") {
                Log.e("sendPacket", "Previous write failed");
                writeSucceededQ.add("dummy");
                return EldBleError.BLE_WRITE_ERROR;
            }
        } catch (InterruptedException e) {
            Log.e("sendPacket", "writeSucceededQ.take() fail");
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return EldBleError.BLE_WRITE_ERROR;
        }

        if (delayMs > 0) {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                Log.e("sendPacket", "Sleep exception");
                e.printStackTrace();
            }
        }

        mNotifyCharacteristic.setValue(sendBytes);

        if (mEldGatt.writeCharacteristic(mNotifyCharacteristic)) {
            return EldBleError.SUCCESS;
        } else {
            Log.w("sendPacket", "Write fail");
            writeSucceededQ.add("dummy");
            return EldBleError.BLE_WRITE_ERROR;
        }
    }

    // Prefixes the command with the TX sequence number and sends it
    private EldBleError bleWrite(String bleCommand) {

        Log.i("bleWrite", "sending [" + bleCommand + "]");
        byte[] payload = bleCommand.getBytes();

        byte[] writePkt = new byte[payload.length + 1];
        System.arraycopy(payload, 0, writePkt, 1, payload.length);
        writePkt[0] = txSeqNo++;

        return sendPacket(writePkt, 5);
    }

    private void startScan() {
        Log.d("BLECONNECTION", "startscan");
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(5000)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        List<ScanFilter> filters = new ArrayList<ScanFilter>();
        String targetName = "SollaRia ELD";
        ScanFilter filter = new ScanFilter.Builder()
                .setDeviceName(targetName)
                .build();
        filters.add(filter);
        bluetoothLeScanner.startScan(filters, settings, mInstance.mLeScanCallback);
    }

    private void stopScan() {
        Log.d("BLECONNECTION", "stopScan");
        try {
            BluetoothLeScannerCompat.getScanner().stopScan(mInstance.mLeScanCallback);
        } catch (Exception e) {
            Log.e("BLECONNECTION", "stopScan exception");
            e.printStackTrace();
        }
    }

    //COMMAND TO UPS THE DEFAULT MTU SIZE
    private void udpatemtu() {
        boolean success = mInstance.mEldGatt.requestMtu(256);
        Log.d("BLECONNECTION", "MTU request - " + success);
    }

    /**
     * This function checks for new firmware updates to ELD
     * <p>
     * This method returns the server's answer if a firmware update is available
     * or a "0" if the currently loaded version is the latest
     *
     * @return the firmware availability reported by the server, or null when the check failed
     */
    public String CheckFirmwareUpdate() {

        Thread fwCheckThread = new Thread(new EldFirmwareVersionChecker());
        fwCheckThread.start();
        try {
            fwCheckThread.join();
        } catch (Exception e) {
            Log.e("ELD_FW_UPDATE", "fwCheckThread.join() failed");
        }
        return firmwareAvailable;
    }


    private final BluetoothGattCallback btleGattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {

            if ((mNotifyCharacteristic != null) && (mNotifyCharacteristic == characteristic)) {
                final byte[] btleData = characteristic.getValue();

                int seqNo = btleData[0] & 0xFF;

                if ((seqNo != (rxSeqNo + 1) % 256)) {
                    Log.e("BLEINPUT", "discarding partial: [" + partialString + "]");
                    partialString = "";
                }
                rxSeqNo = seqNo;
                // Remove the first char used for sequencing
                byte[] btleData1 = Arrays.copyOfRange(btleData, 1, btleData.length);


                //remember that this may meanwhile be followed by more data
                String thisString = new String(btleData1);

                partialString = partialString + thisString;
                while (partialString.contains("\r\n")) {
                    //extract BLE data up to EOL together with any accumulated partial remained from earlier bulk transfers
                    String totalString = partialString.substring(0, partialString.indexOf("\r\n") + 2); // \r\n included at this point

                    //shorten partialString removing totalstring
                    //first check and cut partialString
                    try {
                        partialString = partialString.substring(partialString.indexOf("\r\n") + 2); //please note that we discard partials not matching sequence numbers
                    } catch (Exception ex) {
                        partialString = "";
                    }

                    if (totalString.contains("Flash")) {
                        eldBleState = EldBleStates.ELD_FIRMWARE_UPDATE;
                    }
                    switch (eldBleState) {
                        case ELD_FIRMWARE_UPDATE:
                            try {
                                updateMessageQ.add(totalString);
                            } catch (Exception e) {
                                Log.w("ELD_FW_UPDATE", e.getMessage());
                            }
                            break;
                        case ELD_DEBUG:
                            try {
                                debugDataQ.add(totalString);
                            } catch (Exception e) {
                                Log.w("DEBUG", e.getMessage());
                            }
                            break;
                        case ELD_NORMAL:
                            //parse the data then callback with specific type
                            EldBroadcastTypes eldBroadcastType = ProcessEldData.IdentifyBroadcastType(totalString);

                            switch (eldBroadcastType) {
                                case ELD_DATA_RECORD:
                                    if (subscribedRecordTypes.contains(EldBroadcastTypes.ELD_DATA_RECORD)) {
                                        //get the reference to the interactive record callback from the application and pass in the data
                                        mEldBleDataCallback.OnDataRecord(EldLatestRecords.getInstance().getLastDataRecord(),
                                                EldBroadcastTypes.ELD_DATA_RECORD);
                                    }
                                    break;
                                case ELD_CACHED_RECORD:
                                    if (subscribedRecordTypes.contains(EldBroadcastTypes.ELD_CACHED_RECORD)) {
                                        //get the reference to the interactive record callback from the application and pass in the data
                                        mEldBleDataCallback.OnDataRecord(EldLatestRecords.getInstance().getLastCachedDataRec(),
                                                EldBroadcastTypes.ELD_CACHED_RECORD);
                                    }
                                    break;
                                case ELD_TRANSMISSION_RECORD:
                                    if (subscribedRecordTypes.contains(EldBroadcastTypes.ELD_TRANSMISSION_RECORD)) {
                                        //get the reference to the interactive record callback from the application and pass in the data
                                        mEldBleDataCallback.OnDataRecord(EldLatestRecords.getInstance().getLatestTransmissionRec(),
                                                EldBroadcastTypes.ELD_TRANSMISSION_RECORD);
                                    }
                                    break;
                                case ELD_ENGINE_RECORD:
                                    if (subscribedRecordTypes.contains(EldBroadcastTypes.ELD_ENGINE_RECORD)) {
                                        //get the reference to the interactive record callback from the application and pass in the data
                                        mEldBleDataCallback.OnDataRecord(EldLatestRecords.getInstance().getLatestEngineRec(),
                                                EldBroadcastTypes.ELD_ENGINE_RECORD);
                                    }
                                    break;
                                case ELD_BUFFER_RECORD:
                                    if (subscribedRecordTypes.contains(EldBroadcastTypes.ELD_BUFFER_RECORD)) {
                                        //get the reference to the interactive record callback from the application and pass in the data
                                        mEldBleDataCallback.OnDataRecord(EldLatestRecords.getInstance().getLastBufferRecord(),
                                                EldBroadcastTypes.ELD_BUFFER_RECORD);
                                    }
                                    break;
                                case ELD_EMISSIONS_RECORD:
                                    if (subscribedRecordTypes.contains(EldBroadcastTypes.ELD_EMISSIONS_RECORD)) {
                                        //get the reference to the interactive record callback from the application and pass in the data
                                        mEldBleDataCallback.OnDataRecord(EldLatestRecords.getInstance().getLatestEmissionsRec(),
                                                EldBroadcastTypes.ELD_EMISSIONS_RECORD);
                                    }
                                    break;
                                case ELD_FUEL_RECORD:
                                    if (subscribedRecordTypes.contains(EldBroadcastTypes.ELD_FUEL_RECORD)) {
                                        //get the reference to the interactive record callback from the application and pass in the data
                                        mEldBleDataCallback.OnDataRecord(EldLatestRecords.getInstance().getLatestFuelDataRec(),
                                                EldBroadcastTypes.ELD_FUEL_RECORD);
                                    }
                                    break;
                                case ELD_ASSIST_RECORD:
                                    if (subscribedRecordTypes.contains(EldBroadcastTypes.ELD_ASSIST_RECORD)) {
                                        //get the reference to the interactive record callback from the application and pass in the data
                                        mEldBleDataCallback.OnDataRecord(EldLatestRecords.getInstance().getLatestAssistRecord(),
                                                EldBroadcastTypes.ELD_ASSIST_RECORD);
                                    }
                                    break;
                                case ELD_DRIVER_BEHAVIOR_RECORD:
                                    if (subscribedRecordTypes.contains(EldBroadcastTypes.ELD_DRIVER_BEHAVIOR_RECORD)) {
                                        //get the reference to the interactive record callback from the application and pass in the data
                                        mEldBleDataCallback.OnDataRecord(EldLatestRecords.getInstance().getLatestDriverBehaviorRec(),
                                                EldBroadcastTypes.ELD_DRIVER_BEHAVIOR_RECORD);
                                    }
                                    break;
                                case ELD_DIAGNOSTIC_RECORD:
                                    if (!totalString.equals(dtcString)) {
                                        dtcString = totalString;
                                        if (subscribedRecordTypes.contains(EldBroadcastTypes.ELD_RAW_DIAGNOSTIC_RECORD)) {
                                            mEldBleDataCallback.OnDataRecord(EldLatestRecords.getInstance().getLatestRawDiagnosticRecord(),
                                                    EldBroadcastTypes.ELD_RAW_DIAGNOSTIC_RECORD);
                                        } else {
                                            ProcessDTCString(mInstance, totalString);
                                        }
                                    }
                                    break;
                                case ELD_UNKNOWN:
                                    Log.w("BLEINPUT", "malformed or unknown record type: [" + totalString.trim() + "]");
                                    break;
                            }
                            break;
                        case ELD_UNKNOWN:
                            Log.w("DATA", "unknown state");
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            try {
                if (eldBleState == EldBleStates.ELD_FIRMWARE_UPDATE) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        writeSucceededQ.add("Success");
                    } else {
                        writeSucceededQ.add("Failed");
                    }
                } else if (eldBleState == EldBleStates.ELD_NORMAL) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        writeSucceededQ.add("Success");
                    } else {
                        Log.d("sendPacket", "writeCharacteristic failed, trying again");
                        mEldGatt.writeCharacteristic(characteristic);
                    }
                }
            }catch(Exception e){
                Log.i("", e.getMessage());
            }
        }


        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                managerState = EldManagerStates.MANAGER_CONNECTED;
                mEldGatt.discoverServices();
                writeSucceededQ.clear();
                writeSucceededQ.add("dummy");
                Log.d("BLECONNECTION", "onConnectionStateChange connect");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                disconnectDetected = true;
                Log.d("BLECONNECTION", "onConnectionStateChange disconnect");
                if (updateThread != null) {
                    updateThread.interrupt();
                }
                if (mNotifyCharacteristic != null) {
                	mEldGatt.setCharacteristicNotification(mNotifyCharacteristic, false);
                }
                closeBle();
            } else {
                Log.d("BLECONNECTION", "onConnectionStateChange other: " + newState);
            }
            if(mEldBleStateChangeCallback != null){
                mEldBleStateChangeCallback.onConnectionStateChange(newState);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.d("BLECONNECTION", "onMtuChanged - " + mtu + " (" + status + ")");
        }


        /* Enable notifications on every notify characteristic */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            pendingDescriptors.clear();
            for (BluetoothGattService gattService : mEldGatt.getServices()) {

                for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {

                    if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {

                        mNotifyCharacteristic = gattCharacteristic;
                        for (BluetoothGattDescriptor descriptor : gattCharacteristic.getDescriptors()) {
                            mEldGatt.setCharacteristicNotification(gattCharacteristic, true);

                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            pendingDescriptors.add(descriptor);
                        }
                    }
                }
            }
            writeNextDescriptor();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            writeNextDescriptor();
        }
    };

    public EldBleError ConnectToEld(EldBleDataCallback mEldBleDataCallback, Set<EldBroadcastTypes> recordTypes, EldBleConnectionStateChangeCallback stateChangeCallback, String deviceID) {
        Log.d("BLECONNECTION", "ConnectToEld (1) [" + managerState + "]");
        if (managerState == EldManagerStates.MANAGER_DISCONNECTED) {
            mInstance.mEldBleStateChangeCallback = stateChangeCallback;
            mInstance.mEldBleDataCallback = mEldBleDataCallback;
            subscribedRecordTypes = EnumSet.copyOf(recordTypes);
            EldScanObject matchedObject = null;
            if (deviceList == null) {
                return EldBleError.INVALID_VALUE;
            }
            for (EldScanObject eldObject : deviceList) {
                if (eldObject.getDeviceId().equals(deviceID)) {
                    matchedObject = eldObject;
                    break;
                }
            }
            if (matchedObject == null) {
                return EldBleError.INVALID_VALUE;
            }
            mInstance.mEldDevice = matchedObject.getDevice();
            mInstance.mEldGatt = mInstance.mEldDevice.connectGatt(mInstance.mAppContext, false, btleGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            return EldBleError.ELD_CONNECTED;
        }
        return EldBleError.SUCCESS;
    }


    public EldBleError ConnectToEld(EldBleDataCallback mEldBleDataCallback, Set<EldBroadcastTypes> recordTypes, EldBleConnectionStateChangeCallback stateChangeCallback) {
        Log.d("BLECONNECTION", "ConnectToEld (2) [" + managerState + "]");
        if (managerState == EldManagerStates.MANAGER_DISCONNECTED) {
            this.mEldBleStateChangeCallback = stateChangeCallback;
            this.mEldBleDataCallback = mEldBleDataCallback;
            subscribedRecordTypes = EnumSet.copyOf(recordTypes);
            mInstance.mEldGatt = mInstance.mEldDevice.connectGatt(mInstance.mAppContext, false, btleGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            return EldBleError.ELD_CONNECTED;
        }
        return EldBleError.SUCCESS;
    }

    private ScanCallback mLeScanCallback = new ScanCallback() {
        private void delayedStopScan() {

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScan();
                }
            }, 100L);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> scanResults) {
            Log.d("BLECONNECTION", "onBatchScanResults (empty = " + scanResults.isEmpty() + ") [" + managerState + "]");
            if (!scanResults.isEmpty()) {
                if (managerState == EldManagerStates.MANAGER_SCANNING_LIST) {
                    //return array list of eld objects
                    deviceList = new ArrayList<EldScanObject>();
                    for (ScanResult result : scanResults) {

                        deviceList.add(new EldScanObject(result.getDevice().getAddress().replaceAll(":", ""),
                                result.getRssi(),
                                result.getDevice()));
                    }
                    Collections.sort(deviceList, Collections.<EldScanObject>reverseOrder());
                    delayedStopScan();
                    managerState = EldManagerStates.MANAGER_DISCONNECTED;
                    mEldBleScanCallback.onScanResult(deviceList);
                } else if (managerState == EldManagerStates.MANAGER_SCANNING) {
                    //return eld object
                    ScanResult result = scanResults.get(0);
                    mEldDevice = result.getDevice();
                    delayedStopScan();
                    EldScanObject newObject = new EldScanObject(result.getDevice().getAddress().replaceAll(":", ""), result.getRssi(),
                            result.getDevice());
                    managerState = EldManagerStates.MANAGER_DISCONNECTED;
                    mEldBleScanCallback.onScanResult(newObject);
                }
            } else {
                if (managerState == EldManagerStates.MANAGER_SCANNING_LIST) {
                    //return null list
                    managerState = EldManagerStates.MANAGER_DISCONNECTED;
                    mEldBleScanCallback.onScanResult((ArrayList<EldScanObject>) null);
                } else if (managerState == EldManagerStates.MANAGER_SCANNING) {
                    //return null object
                    managerState = EldManagerStates.MANAGER_DISCONNECTED;
                    mEldBleScanCallback.onScanResult((EldScanObject) null);
                }
                delayedStopScan();
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (managerState == EldManagerStates.MANAGER_SCANNING_LIST || managerState == EldManagerStates.MANAGER_SCANNING) {
                if (managerState == EldManagerStates.MANAGER_SCANNING_LIST) {
                    //return null list
                    mEldBleScanCallback.onScanResult((ArrayList<EldScanObject>) null);
                } else {
                    //return null object
                    mEldBleScanCallback.onScanResult((EldScanObject) null);
                }
                delayedStopScan();
                //return disconnected state
                managerState = EldManagerStates.MANAGER_DISCONNECTED;
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Log.d("BLECONNECTION", "onScanResult (" + result.toString() + ") [" + managerState + "]");
            if (result.getScanRecord().getDeviceName() != null) {
                mEldDevice = result.getDevice();
            }
            stopScan();
            managerState = EldManagerStates.MANAGER_DISCONNECTED;
        }
    };

    /**
     * This function scans for ELD devices in proximity of the device
     * <p>
     * This method is used for scanning for the ELD in proximity of the device
     *
     * @param mEldBleScanCallback Callback to send EldScanObject for matched ELD
     * @return description of error
     */
    public EldBleError ScanForEld(EldBleScanCallback mEldBleScanCallback) {
        Log.d("BLECONNECTION", "ScanForEld [" + managerState + "]");
        if (managerState == EldManagerStates.MANAGER_DISCONNECTED) {
            btAdapter = ((BluetoothManager) mAppContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

            if ((btAdapter == null) || (btAdapter.isEnabled())) {

                this.mEldBleScanCallback = mEldBleScanCallback;

                managerState = EldManagerStates.MANAGER_SCANNING;
                startScan();
            } else {
                return EldBleError.BLUETOOTH_NOT_ENABLED;
            }
        } else {
            return EldBleError.ELD_CONNECTED;
        }
        return EldBleError.SUCCESS;
    }

    /**
     * This function scans for ELD devices in proximity of the device
     * <p>
     * This scan is used to return an Array of {@link EldScanObject} containing
     * all ELD's within proximity of the current device
     *
     * @param mEldBleScanCallback Callback to send Array of EldScanObjects for matched ELDs
     * @return description of error
     */
    public EldBleError ScanForElds(EldBleScanCallback mEldBleScanCallback) {
        Log.d("BLECONNECTION", "ScanForElds [" + managerState + "]");
        if (managerState == EldManagerStates.MANAGER_DISCONNECTED) {
            btAdapter = ((BluetoothManager) mAppContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

            if ((btAdapter == null) || (btAdapter.isEnabled())) {
                managerState = EldManagerStates.MANAGER_SCANNING_LIST;

                this.mEldBleScanCallback = mEldBleScanCallback;

                deviceList = new ArrayList<>();

                startScan();
            } else {
                return EldBleError.BLUETOOTH_NOT_ENABLED;
            }
        } else {
            return EldBleError.ELD_CONNECTED;
        }
        return EldBleError.SUCCESS;
    }

    /**
     * This scan is used to enable Bluetooth for scanning and pairing to ELDs
     *
     * @param requestCode - The application defined callback request value upon completion of the enable bluetooth request
     */
    public void EnableBluetooth(int requestCode) {
        if (btAdapter == null) {
            return;
        }
        if (!btAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (mAppContext instanceof Activity) {
                ((Activity) mAppContext).startActivityForResult(enableBtIntent, requestCode);
            }
        }
    }

    public EldBleError DisconnectEld() {

        Log.d("BLECONNECTION", "DisconnectEld [" + managerState + "]");

        try {
            if ((mNotifyCharacteristic != null) && (mEldGatt != null)) {
                Log.d("BLECONNECTION", "mNotifyCharacteristic != null && mEldGatt != null");
                mEldGatt.setCharacteristicNotification(mNotifyCharacteristic, false);
                try {
                    Method m = mEldGatt.getDevice().getClass().getMethod("removeBond", (Class[]) null);
                    m.invoke(mEldGatt.getDevice(), (Object[]) null);
                } catch (Exception e) {
                    Log.e("BLECONNECTION", "Remove bond failed");
                    Log.e("BLECONNECTION", "exception", e);
                    e.printStackTrace();
                }
                mEldGatt.disconnect();

            } else if (mEldGatt != null) {
                Log.d("BLECONNECTION", "mEldGatt != null");
                mEldGatt.disconnect();
            } else {
                Log.d("BLECONNECTION","mNotifyCharacteristic == NULL mEldGatt == NULL (" + (mNotifyCharacteristic == null)
                        + " " + (mEldGatt == null) + ")");
                stopScan();
                closeBle();
                if(managerState == EldManagerStates.MANAGER_DISCONNECTED){
                    return EldBleError.ELD_NOT_CONNECTED;
                }else{
                    return EldBleError.OTHER_ERROR;
                }
            }
        } catch (Exception e) {
            Log.e("BLECONNECTION", "Disconnection failed, resetting internal state");
            Log.e("BLECONNECTION", "exception", e);
            e.printStackTrace();

            closeBle();
            return EldBleError.OTHER_ERROR;
        }
        // Close the gatt after a short delay
        delayedCloseBle();
        return EldBleError.SUCCESS;
    }

    /**
     * Used to determine the firmware version of the ELD
     *
     * @return The version of the ELD firmware reported as a string
     */
    public String GetFirmwareVersion() {
        return EldLatestRecords.getInstance().getLastDataRecord().getFirmwareVersion();
    }


    /**
     * Used to set the odometer on the ELD
     * <p>
     * The odometer value passed in must be in miles
     *
     * @param miles The odometer setting in miles
     * @return Returns a {@link EldBleError} representing the process of setting the odometer on the ELD
     */
    public EldBleError SetOdometer(int miles) {
        if (managerState != EldManagerStates.MANAGER_CONNECTED || mNotifyCharacteristic == null) {
            return EldBleError.ELD_NOT_CONNECTED;
        }
        if (miles < 0) {
            return EldBleError.INVALID_VALUE;
        }
        return bleWrite("SETODO," + miles);
    }

    /**
     * Used to set the engine hours on the ELD
     *
     * @param hours The engine hours setting
     * @return Returns a {@link EldBleError} representing the process of setting the engine hours on the ELD
     */
    public EldBleError SetEngineHours(int hours) {
        if (managerState != EldManagerStates.MANAGER_CONNECTED || mNotifyCharacteristic == null) {
            return EldBleError.ELD_NOT_CONNECTED;
        }
        if (hours < 0) {
            return EldBleError.INVALID_VALUE;
        }
        return bleWrite("SETHOURS," + hours);
    }

    /**
     * Sets the time on the ELD
     *
     * @param epochTimeInSeconds The time specified on the ELD
     * @return The processed success or error associated with transferring unix time to the ELD
     */
    public EldBleError SetTime(long epochTimeInSeconds) {
        if (managerState != EldManagerStates.MANAGER_CONNECTED || mNotifyCharacteristic == null) {
            return EldBleError.ELD_NOT_CONNECTED;
        }
        if (epochTimeInSeconds < 0) {
            return EldBleError.INVALID_VALUE;
        }
        return bleWrite("SETTIME," + epochTimeInSeconds);
    }

    /**
     * Requests a record from the ELD
     * <p>
     * Requests the record at the start of the ELD's buffer
     *
     * @return Returns a {@link EldBleError} representing the process of requesting a record from the ELD
     */
    public EldBleError RequestRecord() {
        int requestSeq = EldLatestRecords.getInstance().getLastBufferRecord().getStartSeqNo();
        return RequestRecord(requestSeq);
    }


    /**
     * Requests a specified a record from the ELD
     *
     * @param recordSequenceNumber The sequence number of the requested ELD record
     * @return Returns a {@link EldBleError} representing the process of requesting a specific seq no record from the ELD
     */
    public EldBleError RequestRecord(int recordSequenceNumber) {
        return RequestRecord(recordSequenceNumber, recordSequenceNumber);
    }

    /**
     * Requests a range of records
     * <p>
     * Requests a range of record sequence numbers from the ELD
     *
     * @param startingSequenceNumber  This is the starting sequence number in the requested range of sequence numbers
     * @param endingSequenceNumber    This is the ending sequence number in the requested range of sequence numbers
     * @return Returns a {@link EldBleError} representing the processing results of requesting a range of records
     */
    public EldBleError RequestRecord(int startingSequenceNumber, int endingSequenceNumber) {
        if (managerState != EldManagerStates.MANAGER_CONNECTED || mNotifyCharacteristic == null) {
            return EldBleError.ELD_NOT_CONNECTED;
        }

        //Check to see if the records available
        EldLatestRecords eldRecords = EldLatestRecords.getInstance();
        int sequenceLow = eldRecords.getLastBufferRecord().getStartSeqNo();
        int sequenceHigh = eldRecords.getLastBufferRecord().getEndSeqNo();

        if ((sequenceLow == -1) || (sequenceHigh == -1)) {
            return EldBleError.RECORD_OUT_OF_RANGE;
        } else if (sequenceLow <= sequenceHigh) {
            if (((startingSequenceNumber >= sequenceLow) && (startingSequenceNumber <= sequenceHigh))
                    && ((endingSequenceNumber >= sequenceLow) && (endingSequenceNumber <= sequenceHigh))) {
            } else {
                return EldBleError.RECORD_OUT_OF_RANGE;
            }
        } else {
            // buffer has wrapped around: numbers between the end and the start are unavailable
            if (((startingSequenceNumber >= sequenceLow) || (startingSequenceNumber <= sequenceHigh))
                    && ((endingSequenceNumber >= sequenceLow) || (endingSequenceNumber <= sequenceHigh))) {
                if ((((startingSequenceNumber > sequenceHigh) && (startingSequenceNumber < sequenceLow))
                        || ((endingSequenceNumber > sequenceHigh) && (endingSequenceNumber < sequenceLow)))) {
                    return EldBleError.RECORD_OUT_OF_RANGE;
                }
            } else {
                return EldBleError.RECORD_OUT_OF_RANGE;
            }
        }

        String version = GetFirmwareVersion();
        String version_digits = version.replaceAll("[^0-9]", "");
        int version_number = Integer.parseInt(version_digits);

        // older firmware only accepts single record requests
        if ((version.contains("B") && version_number < 390) || (!version.contains("B") && version_number < 330)) {
            // a range starting above its end (across the wrap) sends nothing here, so it is not a success
            EldBleError ret = EldBleError.RECORD_OUT_OF_RANGE;
            for (int i = startingSequenceNumber; i <= endingSequenceNumber; i++) {
                ret = bleWrite("REQUEST," + i + "," + i);
                if (ret != EldBleError.SUCCESS) {
                    Log.d("REQUEST", "Single request for sequence " + i + " failed (" + ret + ")");
                    break;
                }
            }
            return ret;

        } else {
            return bleWrite("REQUEST," + startingSequenceNumber + "," + endingSequenceNumber);
        }
    }

    /**
     * Resets the ELD immediately
     * <p>
     * This method is used to reset the ELD immediately
     * <p>
     * This method is called to disconnect the ELD and close the gatt interface.
     *
     * @return Returns a {@link EldBleError} representing the process of resetting the ELD
     */

    public EldBleError ResetEld() {
        if (managerState != EldManagerStates.MANAGER_CONNECTED || mNotifyCharacteristic == null) {
            return EldBleError.ELD_NOT_CONNECTED;
        }
        EldBleError status = bleWrite("RESET");
        if (status == EldBleError.SUCCESS) {
            DisconnectEld();
        }
        return status;
    }

    /**
     * Reset the software watchdog to ensure ELD does not reset due to inactivity
     * <p>
     *
     * @return Returns a {@link EldBleError} representing the process of resetting the software watchdog
     */

    public EldBleError ResetBleWatchdog() {
        Log.d("BLECONNECTION", "Reset watchdog [" + managerState + "]");
        if (managerState != EldManagerStates.MANAGER_CONNECTED || mNotifyCharacteristic == null) {
            return EldBleError.ELD_NOT_CONNECTED;
        }
        EldBleError status = bleWrite("W");
        return status;
    }


    /**
     * Used to send a special string within the firmware record of the ELD
     *
     * @param specialString A string of at most 15 characters
     * @return Returns a {@link EldBleError} representing the process of resetting the Special String within the ELD
     */
    public EldBleError SendSpecialString(String specialString) {
        if (managerState != EldManagerStates.MANAGER_CONNECTED || mNotifyCharacteristic == null) {
            return EldBleError.ELD_NOT_CONNECTED;
        }
        if (specialString.length() > 15) {
            return EldBleError.INVALID_LENGTH;
        }
        return bleWrite("SPECIAL," + specialString);
    }


    /**
     * Used to set the VIN number on the ELD
     *
     * @param vin A string of at most 17 characters
     * @return Returns a {@link EldBleError} representing the process of resetting the VIN number within the ELD
     */
    public EldBleError SetVin(String vin) {
        if (managerState != EldManagerStates.MANAGER_CONNECTED || mNotifyCharacteristic == null) {
            return EldBleError.ELD_NOT_CONNECTED;
        }
        if (vin.length() > 17) {
            return EldBleError.INVALID_LENGTH;
        }
        return bleWrite("S," + vin);
    }

    /**
     * Used to set the recording cadence interval within ELD
     *
     * @param milliseconds An integer representing the number of milliseconds
     * @return Returns a {@link EldBleError} representing the process of setting the recording interval within the ELD
     */
    public EldBleError SetRecordingInterval(int milliseconds) {
        if (managerState != EldManagerStates.MANAGER_CONNECTED || mNotifyCharacteristic == null) {
            return EldBleError.ELD_NOT_CONNECTED;
        }
        if ((milliseconds < 15000) || (milliseconds > 3600000)) {
            return EldBleError.INVALID_VALUE;
        }
        return bleWrite("INTERVAL," + milliseconds);
    }

    /**
     * Used to disable WiFi on the ELD
     *
     * @return Returns a {@link EldBleError} representing the process of disabling WiFi functionality
     */
    public EldBleError DisableWiFi() {
        if (managerState != EldManagerStates.MANAGER_CONNECTED || mNotifyCharacteristic == null) {
            return EldBleError.ELD_NOT_CONNECTED;
        }
        return bleWrite("DISABLE,2");
    }

    /**
     * Used to enable WiFi on the ELD
     *
     * @return Returns a {@link EldBleError} representing the process of enabling WiFi functionality
     */
    public EldBleError EnableWiFi() {
        if (managerState != EldManagerStates.MANAGER_CONNECTED || mNotifyCharacteristic == null) {
            return EldBleError.ELD_NOT_CONNECTED;
        }
        return bleWrite("ENABLE,2");
    }

    /**
     * This function enables additional parameters on the ELD
     * <p>
     * This method is used for the transmission of specific types of additional parameters on the ELD
     *
     * @param additionalParameterType This parameter represents what additional parameter type to enable on the ELD
     * @return Returns a {@link EldBleError} representing the process of enabling additional parameters
     */
    public EldBleError EnableAdditionalParameters(EldParameterTypes additionalParameterType) {
        if (managerState != EldManagerStates.MANAGER_CONNECTED || mNotifyCharacteristic == null) {
            return EldBleError.ELD_NOT_CONNECTED;
        }
        String bleCommand = "ENABLE," + additionalParameterType.getValue();
        return bleWrite(bleCommand);
    }

    public EldBleError EnableFuelData(){
        if (managerState != EldManagerStates.MANAGER_CONNECTED || mNotifyCharacteristic == null) {
            return EldBleError.ELD_NOT_CONNECTED;
        }
        String bleCommand = "ENABLE,0";
        return bleWrite(bleCommand);
    }

    /**
     * This function disables additional parameters on the ELD
     * <p>
     * This method is used for disabling the transmission of specific additional parameters
     *
     * @param additionalParameterType This parameter represents what additional parameter type to disable on the ELD
     * @return Returns a {@link EldBleError} representing the process of disabling the specific additional parameter
     */
    public EldBleError DisableAdditionalParameters(EldParameterTypes additionalParameterType) {
        if (managerState != EldManagerStates.MANAGER_CONNECTED || mNotifyCharacteristic == null) {
            return EldBleError.ELD_NOT_CONNECTED;
        }
        String bleCommand = "DISABLE," + additionalParameterType.getValue();
        return bleWrite(bleCommand);
    }

    /**
     * This function enables the transfer or Diagnostic Trouble Codes within the application
     * <p>
     * Received DTCs are sent to the server together with the ELD serial number,
     * and the returned descriptions are provided through {@code clientCallback}.
     *
     * @return Returns a {@link EldBleError} state associated withe enabling of DTC transfer
     */
    public EldBleError EnableDTCData(EldDtcCallback clientCallback) {
        if (managerState != EldManagerStates.MANAGER_CONNECTED || mNotifyCharacteristic == null) {
            return EldBleError.ELD_NOT_CONNECTED;
        }
        String bleCommand = "ENABLE,1";
        mDtcCallback = clientCallback;
        return bleWrite(bleCommand);
    }

    /**
     * This function starts a firmware update of the ELD from a local file
     * <p>
     *
     * @return Returns the result of update state
     */

    public EldBleError StartUpdateLocal(EldFirmwareUpdateCallback clientCallback, String filename) {
        if (managerState != EldManagerStates.MANAGER_CONNECTED || mNotifyCharacteristic == null) {
            return EldBleError.ELD_NOT_CONNECTED;
        }

        disconnectDetected = false;

        mEldFirmwareUpdateCallback = clientCallback;

        updateThread = new Thread(new EldFirmwareUpdater(mInstance, filename));
        updateThread.start();

        return EldBleError.SUCCESS;
    }

    /**
     * This function downloads the requested firmware from the server and begins the update
     * <p>
     * This method must be called to start a firmware update from the server
     *
     * @return Returns the result of update state
     */

    public EldBleError StartUpdate(EldFirmwareUpdateCallback clientCallback, @Nullable String reqVersion) {
        if (managerState != EldManagerStates.MANAGER_CONNECTED || mNotifyCharacteristic == null) {
            return EldBleError.ELD_NOT_CONNECTED;
        }

        disconnectDetected = false;

        mEldFirmwareUpdateCallback = clientCallback;


        dm = new EldFirmwareDownload();
        Uri source = null;
        if (reqVersion != null && reqVersion.length() > 0) {
            source = Uri.parse("https://fleet.example/eld/get.php?mac=" + mEldDevice.getAddress().replace(":", "") + "&firmware=" + GetFirmwareVersion() + "&reqversion=" + reqVersion);
        } else {
            source = Uri.parse("https://fleet.example/eld/get.php?mac=" + mEldDevice.getAddress().replace(":", "") + "&firmware=" + GetFirmwareVersion());
        }
        fwDownloadId = dm.DownloadData(source, mInstance);

        mEldFirmwareUpdateCallback.onUpdateNotification("Status: Downloading firmware update file from server");

        updateThread = new Thread(new EldFirmwareUpdater(mInstance));
        updateThread.start();

        return EldBleError.SUCCESS;
    }

    /**
     * This function enables the transfer of ELD debugging data for technical support
     * <p>
     * The collected debug output is uploaded to the server together with the
     * ELD serial number, the application name, the API version and the Android SDK level.
     * Requests within 15 seconds of the previous one are rejected.
     *
     * @return Returns a {@link EldBleError} state associated with requesting debug data
     */

    public EldBleError RequestDebugData() {
        Log.i("DEBUG", "Request Debug Data");
        if (managerState != EldManagerStates.MANAGER_CONNECTED || mNotifyCharacteristic == null) {
            return EldBleError.ELD_NOT_CONNECTED;
        }

        if ((DebugTimer != 0) && (System.currentTimeMillis() <= (DebugTimer + 15 * 1000))) {
            Log.i("DEBUG", "Wait to request debug data");
            return EldBleError.OTHER_ERROR;
        }
        DebugTimer = System.currentTimeMillis();

        EldBleError status = bleWrite("DEBUG");
        if (status != EldBleError.SUCCESS) {
            return status;
        }

        debugDataQ.clear();

        eldBleState = EldBleStates.ELD_DEBUG;

        Thread debugUpdater = new Thread(new EldDebugSender(mInstance));
        try {
            debugUpdater.start();
        } catch (Exception e) {
            Log.e("DEBUG", "debugUpdater.start() failed");
        }

        return EldBleError.SUCCESS;
    }

    public String EldGetSerial() {
        String mac = mEldDevice.getAddress();
        String trimmedMac = mac.replace(":", "");
        return trimmedMac;
    }

    public String GetApiVersion() {
        return apiVersion;
    }

    public class EldDebugSender implements Runnable {
        EldManager eldInstance;
        String msgStr;
        int timeout = 0;
        boolean foundEnd = false;

        public EldDebugSender(EldManager eldInstance) {
            this.eldInstance = eldInstance;
        }

        @Override
        public void run() {
            Log.d("DEBUG", "Collecting Debug Data");

            try {
                StringBuilder msgCache = new StringBuilder();
                while (!foundEnd) {
                    msgStr = null;

                    if (timeout >= 10) {
                        break;
                    }

                    msgStr = eldInstance.debugDataQ.poll(1000, TimeUnit.MILLISECONDS);

                    if (msgStr != null) {
                        msgCache.append(msgStr);
                        if (msgStr.contains("DEBUG: output completed")) {
                            foundEnd = true;
                        }
                        if (msgStr.contains("DEBUG:")) {
                            timeout = 0;
                        }
                    } else {
                        timeout++;
                    }
                }

                if (timeout >= 10) {
                    Log.d("DEBUG", "Debug receive timed out");
                }
                if (!msgCache.toString().equals("")) {
                    Log.d("DEBUG", "Preparing to send debug report");

                    URL url = new URL("https://fleet.example/eld/debug.php");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                    urlConnection.setReadTimeout(10000);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    try {
                        msgCache.insert(0, "App Name: " + getApplicationName(eldInstance.mAppContext) + "\r\n");
                        msgCache.insert(0, "API Version: " + GetApiVersion() + "\r\n");
                        msgCache.insert(0, "Android SDK: " + Build.VERSION.SDK_INT + "\r\n");

                        Uri.Builder builder = new Uri.Builder()
                                .appendQueryParameter("source", eldInstance.EldGetSerial())
                                .appendQueryParameter("data", msgCache.toString())
                                .appendQueryParameter("action", "upload");
                        String query = builder.build().getEncodedQuery();

                        urlConnection.setFixedLengthStreamingMode(query.getBytes().length);
                        PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
                        out.print(query);
                        out.close();

                        Log.d("DEBUG", "Sending debug report");

                        urlConnection.connect();

                        int responseCode = urlConnection.getResponseCode();
                        if (responseCode == 200) {
                            Log.d("DEBUG", "Debug report logged successfully");
                        } else {
                            Log.d("DEBUG", "Error sending debug report" + responseCode);
                        }
                    } finally {
                        urlConnection.disconnect();
                    }
                } else {
                    Log.d("DEBUG", "No data to send");
                }
                eldInstance.eldBleState = EldBleStates.ELD_NORMAL;
                writeSucceededQ.clear();
                writeSucceededQ.add("dummy");
            } catch (Exception e) {
                Log.e("DEBUG", "Debug Exception");
                e.printStackTrace();
                eldInstance.eldBleState = EldBleStates.ELD_NORMAL;
                writeSucceededQ.clear();
                writeSucceededQ.add("dummy");
            }
        }
    }


    public class EldFirmwareUpdater implements Runnable {
        EldManager eldInstance;
        EldFirmwareUpdateStates curState;
        String msgStr;
        byte[] data;
        BufferedInputStream firmwareStream = null;
        InputStream fileStream = null;
        int addressWord = 0;
        int transmitSize = 16;
        int pktCount = 0;
        int timeDelay = 0;
        long updateStartTime = 0;
        int updateErrorCount = 0;
        String fileUri;

        public EldFirmwareUpdater(EldManager eldInstance) {
            this.eldInstance = eldInstance;
            curState = EldFirmwareUpdateStates.CHECK_DOWNLOAD;
            data = new byte[20];
        }

        public EldFirmwareUpdater(EldManager eldInstance, String uri) {
            this.eldInstance = eldInstance;
            curState = EldFirmwareUpdateStates.CHECK_LOCALFILE;
            fileUri = uri;
            data = new byte[20];
        }

        public void updateCleanup() {
            try {
                firmwareStream.close();
                fileStream.close();
            } catch (Exception e) {
                Log.i("ELD_FW_UPDATE", e.getMessage());
            }
            if (eldInstance.mNotifyCharacteristic != null) {
                eldInstance.mNotifyCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }
            eldInstance.eldBleState = EldBleStates.ELD_NORMAL;
        }

        public void processFirmwareFlashError(String msgStr) throws IOException, InterruptedException {
            if (msgStr.contains("Flash: Error ")) {
                updateErrorCount++;
                addressWord = Integer.parseInt(msgStr.substring(13));
                firmwareStream.reset();
                firmwareStream.skip(addressWord * transmitSize);

                while (msgStr != null) {
                    msgStr = eldInstance.updateMessageQ.poll(0, TimeUnit.MILLISECONDS);
                }

                curState = EldFirmwareUpdateStates.SEND_FILE_BYTES;
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    switch (curState) {
                        case CHECK_DOWNLOAD:
                            msgStr = "";
                            try {
                                msgStr = eldInstance.downloadStatusQ.poll(1000, TimeUnit.MILLISECONDS);
                                Log.i("ELD_FW_UPDATE", "download message: " + msgStr);
                                String checkResults = dm.CheckDownloadStatus(fwDownloadId);
                                if (checkResults.contains("ERROR") || (timeDelay > 100 && msgStr == null)) {
                                    mEldFirmwareUpdateCallback.onUpdateNotification("Status: Error downloading " + checkResults);
                                    eldBleState = EldBleStates.ELD_NORMAL;
                                    return;
                                }
                                timeDelay++;
                                fileUri = checkResults.replace("STATUS_SUCCESSFUL Filename:", "");
                            } catch (Exception e) {
                                Log.w("ELD_FW_UPDATE", e.getMessage());
                                mEldFirmwareUpdateCallback.onUpdateNotification("Status: Exception - Error downloading " + e.getMessage());
                                eldBleState = EldBleStates.ELD_NORMAL;
                                return;
                            }
                            if (msgStr != null) {
                                Log.i("ELD_FW_UPDATE", "download completed");
                                curState = EldFirmwareUpdateStates.INIT_UPDATE;
                                //set up filestream to read data
                                try {
                                    Uri fileUri = Uri.parse(msgStr.replace("file:", ""));
                                    fileStream = eldInstance.mAppContext.getContentResolver().openInputStream(fileUri);
                                    firmwareStream = new BufferedInputStream(fileStream);
                                    downloadFilesize = firmwareStream.available();
                                    if (downloadFilesize == 0) {
                                        firmwareStream.close();
                                        mEldFirmwareUpdateCallback.onUpdateNotification("Status: Already on latest release");
                                        eldBleState = EldBleStates.ELD_NORMAL;
                                        return;
                                    }
                                    firmwareStream.mark(downloadFilesize + transmitSize);
                                    Thread.sleep(3000);
                                } catch (Exception e) {
                                    Log.w("ELD_FW_UPDATE", e.getMessage());
                                    mEldFirmwareUpdateCallback.onUpdateNotification("Status: Error processing downloaded file ");
                                    eldBleState = EldBleStates.ELD_NORMAL;
                                    return;
                                }
                            }
                            break;
                        case CHECK_LOCALFILE:
                            if (fileUri != null) {
                                curState = EldFirmwareUpdateStates.INIT_UPDATE;
                                //set up filestream to read data
                                try {
                                    //open filestream from local path
                                    Uri fileUriObj = Uri.fromFile(new File(fileUri));
                                    Log.i("ELD_FW_UPDATE", "file uri: " + fileUriObj);
                                    fileStream = eldInstance.mAppContext.getContentResolver().openInputStream(fileUriObj);
                                    firmwareStream = new BufferedInputStream(fileStream);
                                    downloadFilesize = firmwareStream.available();
                                    firmwareStream.mark(downloadFilesize + transmitSize);
                                    Thread.sleep(3000);
                                } catch (Exception e) {
                                    Log.w("ELD_FW_UPDATE", e.getMessage());
                                    mEldFirmwareUpdateCallback.onUpdateNotification("Status: Error processing local file ");
                                    eldBleState = EldBleStates.ELD_NORMAL;
                                    return;
                                }
                            }
                            break;
                        case INIT_UPDATE:
                            mEldFirmwareUpdateCallback.onUpdateNotification("Status: Initiating firmware update " + downloadFilesize);
                            updateStartTime = System.currentTimeMillis();
                            updateErrorCount = 0;
                            Log.d("ELD_FW_UPDATE", "firmware size = " + downloadFilesize);
                            eldInstance.updateMessageQ.clear();
                            bleWrite("STARTFLASH," + downloadFilesize);

                            // check if the update has started
                            if (eldInstance.mNotifyCharacteristic != null) {
                                eldInstance.mNotifyCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                try {
                                    msgStr = eldInstance.updateMessageQ.take().trim();
                                    Log.i("ELD_FW_MSG", "[" + msgStr + "]");
                                    if (msgStr.contains("Flash: Ready")) {
                                        Thread.sleep(5000);
                                        curState = EldFirmwareUpdateStates.SEND_FILE_BYTES;
                                    } else {
                                        curState = EldFirmwareUpdateStates.EXIT_UPDATE;
                                        if (eldInstance.disconnectDetected) {
                                            mEldFirmwareUpdateCallback.onUpdateNotification("Status: Error disconnect detected 1");
                                        } else {
                                            mEldFirmwareUpdateCallback.onUpdateNotification("Status: Update failed to start");
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.w("ELD_FW_UPDATE", e.getMessage());
                                }
                            } else {
                                curState = EldFirmwareUpdateStates.EXIT_UPDATE;
                            }
                            break;
                        case SEND_FILE_BYTES:
                            data[0] = txSeqNo++;
                            if (transmitSize == 16) {
                                data[1] = (byte) 0xFE;
                            } else if (transmitSize == 64) {
                                data[1] = (byte) 0xFD;
                            } else {
                                Log.e("ELD_FW_UPDATE", "invalid transmit size");
                            }
                            data[2] = (byte) (addressWord >> 8);     // load high byte of buffer address value
                            data[3] = (byte) (addressWord++);        // load low byte of buffer address value
                            firmwareStream.read(data, 4, transmitSize);

                            StringBuilder bleDebugMsg = new StringBuilder();
                            bleDebugMsg.append(String.format("%02x %02x %02x%02x ", data[0], data[1], data[2], data[3]));
                            for (int idx = 4; idx < transmitSize; idx += 8) {
                                bleDebugMsg.append(String.format("%02x%02x%02x%02x%02x%02x%02x%02x ", data[idx], data[idx + 1],
                                        data[idx + 2], data[idx + 3], data[idx + 4], data[idx + 5], data[idx + 6], data[idx + 7]));
                            }
                            Log.i("ELD_FW_UPDATE", "SENDING: 0x" + bleDebugMsg);

                            if (sendPacket(data, 0) == EldBleError.SUCCESS) {
                                try {
                                    // check for error
                                    msgStr = eldInstance.updateMessageQ.poll(0, TimeUnit.MILLISECONDS);
                                    if (msgStr != null) {
                                        msgStr = msgStr.trim();
                                        Log.i("ELD_FW_MSG", "[" + msgStr + "]");
                                        if (msgStr.contains("Flash: Error ")) {
                                            processFirmwareFlashError(msgStr);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.w("ELD_FW_UPDATE", e.getMessage());
                                }

                                if ((addressWord + 1) % (1024 / transmitSize) == 0) {
                                    mEldFirmwareUpdateCallback.onUpdateNotification("Status: Bytes Uploaded: " + Integer.toString((addressWord + 1) * transmitSize, 10));
                                }

                                try {
                                    if (firmwareStream.available() > 0) {
                                        curState = EldFirmwareUpdateStates.SEND_FILE_BYTES;
                                    } else {
                                        curState = EldFirmwareUpdateStates.FINALIZE_UPDATE;
                                    }
                                } catch (Exception e) {
                                    Log.w("ELD_FW_UPDATE", e.getMessage());
                                }
                            } else {
                                if (eldInstance.disconnectDetected) {
                                    mEldFirmwareUpdateCallback.onUpdateNotification("Status: Error disconnect detected 2");
                                    curState = EldFirmwareUpdateStates.EXIT_UPDATE;
                                } else {
                                    txSeqNo--;
                                    addressWord--;
                                    Log.d("ELD_FW_UPDATE", "transmit failed - retrying packet " + txSeqNo + " block " + addressWord);
                                    firmwareStream.reset();
                                    firmwareStream.skip(addressWord * transmitSize);
                                }
                            }
                            break;
                        case FINALIZE_UPDATE:
                            Log.i("ELD_FW_UPDATE", "FINALIZE_UPDATE");
                            // check for error
                            try {
                                msgStr = eldInstance.updateMessageQ.poll(5000, TimeUnit.MILLISECONDS);
                                if (msgStr != null) {
                                    msgStr = msgStr.trim();
                                    Log.i("ELD_FW_MSG", "[" + msgStr + "]");
                                    if (msgStr.contains("Flash: Error ")) {
                                        processFirmwareFlashError(msgStr);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                Log.w("ELD_FW_UPDATE", e.getMessage());
                            }

                            bleWrite("ENDFLASH");

                            try {
                                msgStr = eldInstance.updateMessageQ.take().trim();
                                Log.i("ELD_FW_MSG", "[" + msgStr + "]");
                            } catch (Exception e) {
                                Log.w("ELD_FW_UPDATE", e.getMessage());
                            }

                            if (msgStr.contains("Flash: Success")) {
                                mEldFirmwareUpdateCallback.onUpdateNotification("Status: Update successful");
                            } else if (msgStr.contains("Flash: Error")) {
                                mEldFirmwareUpdateCallback.onUpdateNotification("Status: Update failed");
                            }

                            Log.d("ELD_FW_UPDATE", "Update completed in " + ((System.currentTimeMillis() - updateStartTime) / 1000) + " seconds with " + updateErrorCount + " errors\r\n");

                            curState = EldFirmwareUpdateStates.EXIT_UPDATE;
                            break;
                        case EXIT_UPDATE:
                            //all done
                            Log.i("ELD_FW_UPDATE", "EXIT_UPDATE");
                            updateCleanup();
                            return;
                    }
                }
            } catch (Exception e) {
                Log.w("ELD_FW_UPDATE", "Firmware update interrupted: " + e.getMessage());
                updateCleanup();
                curState = EldFirmwareUpdateStates.EXIT_UPDATE;
                mEldFirmwareUpdateCallback.onUpdateNotification("Status: Error disconnect detected 3");
                eldInstance.eldBleState = EldBleStates.ELD_NORMAL;
                return;
            }
        }
    }

    public class EldFirmwareVersionChecker implements Runnable {

        private EldFirmwareVersionChecker() {
        }

        @Override
        public void run() {
            String urlStr;
            byte[] btleData = new byte[20];
            firmwareAvailable = null;

            try {
                urlStr = "https://fleet.example/eld/get.php?mac=" + mEldDevice.getAddress().replace(":", "") + "&firmware=" + GetFirmwareVersion() + "&check=1";
                URL url = new URL(urlStr);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    int bytesRead = in.read(btleData, 0, 10);
                    if (btleData[0] == '0') {
                        firmwareAvailable = "0";
                    } else {
                        firmwareAvailable = new String(btleData, 0, bytesRead, StandardCharsets.UTF_8);
                    }
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public enum EldManagerStates {
        MANAGER_CONNECTED,
        MANAGER_DISCONNECTED,
        MANAGER_ERROR,
        MANAGER_SCANNING,
        MANAGER_SCANNING_LIST
    }

    public enum EldBleStates {
        ELD_NORMAL,
        ELD_DEBUG,
        ELD_FIRMWARE_UPDATE,
        ELD_UNKNOWN
    }

}

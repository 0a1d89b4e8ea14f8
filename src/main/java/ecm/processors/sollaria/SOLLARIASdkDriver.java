/*
 * Single shared bridge between the EldManager SDK and the app's data managers. getInstance() must
 * run first, since it creates the static manager that every other method calls. After
 * connectDevice, the SDK delivers data records to a callback that publishes range-checked values
 * to ECMDataManager and logs them; raw diagnostic records go to processDTCLine, which sends DTCs
 * to ConnectionManager. Firmware update status strings are parsed into progress events, and
 * connection-state callbacks feed isConnected().
 */
package ecm.processors.sollaria;

import android.bluetooth.BluetoothDevice;

import com.sollaria.eldblelib.EldBleConnectionStateChangeCallback;
import com.sollaria.eldblelib.EldBleDataCallback;
import com.sollaria.eldblelib.EldBroadcast;
import com.sollaria.eldblelib.EldBroadcastTypes;
import com.sollaria.eldblelib.EldDataRecord;
import com.sollaria.eldblelib.EldDtcCallback;
import com.sollaria.eldblelib.EldEngineStates;
import com.sollaria.eldblelib.EldFirmwareUpdateCallback;
import com.sollaria.eldblelib.EldManager;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCItem;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * Wraps the sollaRia EldManager: publishes ECM values to ECMDataManager, firmware progress and DTCs
 * to ConnectionManager, and keeps the last BLE connection state.
 */
public class SOLLARIASdkDriver {
    private static final String TAG = SOLLARIASdkDriver.class.getSimpleName();
    private static EldManager mEldManager; // Interface between sollaRia SDK and Apollo
    private static SOLLARIASdkDriver instance;
    /**
     * Written by the connection-state callback and read by isConnected(); it starts at 0.
     */
    private static int connectionState;
    /**
     * Last firmware progress percentage reported, reset to 0 when an update starts.
     */
    private int progress;
    /**
     * Image size read from the "Initiating" status message and used as the divisor for progress.
     */
    private int fwSize;

    /**
     * The first call creates both the instance and the SDK manager and requests debug data; later
     * calls return the same instance.
     */
    public static SOLLARIASdkDriver getInstance() {
        if (null == instance) {
            instance = new SOLLARIASdkDriver();
            mEldManager = EldManager.GetEldManager(MyApplication.GetAppContext(), "123456789A");
            mEldManager.RequestDebugData();
        }
        return instance;
    }

    private final EldBleConnectionStateChangeCallback bleConnectionStateChangeCallback = new EldBleConnectionStateChangeCallback() {
        @Override
        public void onConnectionStateChange(int newState) {
            // Only the SDK's known states 0..3 are stored
            switch (newState) {
                case 0: {
                    connectionState = 0;
                }
                // States outside 0..3 leave the previous value in place.
                break;

                case 1: {
                    connectionState = 1;
                }
                break;

                case 2: {
                    connectionState = 2;
                }
                break;

                case 3: {
                    connectionState = 3;
                }
                break;

            }
        }
    };

    private final EldBleDataCallback bleDataCallback = new EldBleDataCallback() {

        @Override
        public void OnDataRecord(EldBroadcast data, EldBroadcastTypes type) {
            ApolloLogger.getInstance().i(TAG, "ECM Data:" + data.getBroadcastString());
            // Getters for RPM, engine hours and odometer sit in try blocks: a failing getter
            // leaves 0, which the range checks below then filter out.
            if (type == EldBroadcastTypes.ELD_DATA_RECORD) {
                EldDataRecord eldDataRecord = (EldDataRecord) data;

                String dataLine = "ECM data:";

                double rpm = 0;
                try {
                    rpm = eldDataRecord.getRpm();
                } catch (Exception e) {

                }
                if (rpm >= ProcessorsUtils.MIN_RPM) {
                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), false);
                }
                dataLine += " RPM = " + String.valueOf(rpm);

                double engineHours = 0;
                try {
                    engineHours = eldDataRecord.getEngineHours();
                } catch (Exception e) {

                }
                if (engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS) {
                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                }
                dataLine += " ENG_HOURS = " + String.valueOf(engineHours);


                // Converted from km/h, and published only from MIN_SPEED up to, but not including,
                // 250.
                double speed = Utils.ConvertKmhToMPH(eldDataRecord.getSpeed());
                if (speed >= ProcessorsUtils.MIN_SPEED && speed < 250.0) {
                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                }

                dataLine += " SPEED = " + String.valueOf(speed);

                double odometer = 0;
                try {
                    odometer = eldDataRecord.getOdometer();
                } catch (Exception e) {

                }
                // Converted from km to miles, and published only from MIN_ODOMETER to 1E07.
                double miles = Utils.ConvertKmToMiles(odometer);
                if (miles >= ProcessorsUtils.MIN_ODOMETER && miles <= 1E07) {
                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(miles));
                }
                dataLine += " ODO = " + String.valueOf(miles);

                String vin = eldDataRecord.getVin();
                // Unlike the KT driver, the VIN is passed on unchanged, with no '*' replacement or
                // trimming.
                if (vin != null && vin.length() > ProcessorsUtils.MAX_VIN_LENGTH) {
                    ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                    dataLine += " VIN = " + vin;
                }

                EldEngineStates engineState = eldDataRecord.getEngineState();
                dataLine += " ENGINE = " + engineState.name();
                // Any state other than ENGINE_ON is reported as engine off.
                ECMDataManager.getInstance().OnEngineState(engineState == EldEngineStates.ENGINE_ON);

                if (!dataLine.equals("ECM data:")) {
                    Utils.CreateECMLogFile(dataLine);
                    ApolloLogger.getInstance().d(getClass().getSimpleName(),dataLine + " :: " + System.currentTimeMillis() + " :: " + (new Date()).toString());

                }
            } else if(type == EldBroadcastTypes.ELD_RAW_DIAGNOSTIC_RECORD) {
                // CRLF pairs are removed so the last field parses cleanly.
                String dataLine = data.getBroadcastString().replace("\r\n", "");
                SOLLARIASdkDriver.this.processDTCLine(dataLine);
            }
        }
    };

    /**
     * Only messages containing one of four status texts have any effect. The "Initiating" message
     * must arrive before any "Bytes" message, because fwSize is the divisor.
     */
    private final EldFirmwareUpdateCallback fwUpdateCallback = new EldFirmwareUpdateCallback() {
        @Override
        public void onUpdateNotification(String message) {
            super.onUpdateNotification(message);
            ApolloLogger.getInstance().i("onUpdateNotification", message);
            if (message.contains("Status: Error")) {
                ConnectionManager.getInstance().onFirmwareUpgradeFailed(message);
            } else if (message.contains("Status: Initiating firmware update")) {
                instance.progress = 0;
                final String[] args = message.split("Status: Initiating firmware update ");
                fwSize = Integer.valueOf(args[1]);
            } else if (message.contains("Status: Bytes")) {
                final String[] args = message.split("Status: Bytes Uploaded: ");
                final int bytes = Integer.valueOf(args[1]);
                // Integer percent: with fwSize 200000, 10000 bytes gives 5; this is reported
                // because 5 - 0 > 4. Then 18000 bytes gives 9, a step of 4, which is not reported.
                final int percentage = (bytes * 100) / fwSize;
                if ((percentage - instance.progress) > 4) {
                    instance.progress = percentage;
                    ConnectionManager.getInstance().onFirmwareUpgradeProgress(percentage);
                }
            } else if (message.contains("Status: Update completed")) {
                ConnectionManager.getInstance().onFirmwareUpgradeCompleted();
            }
        }
    };


    /**
     * Subscribes to both data records and raw diagnostic records; SDK exceptions are logged, not
     * thrown.
     */
    public void connectDevice(BluetoothDevice device) {
        try {
            mEldManager.ConnectToEld(bleDataCallback, EnumSet.of(EldBroadcastTypes.ELD_DATA_RECORD, EldBroadcastTypes.ELD_RAW_DIAGNOSTIC_RECORD), bleConnectionStateChangeCallback, device);
        } catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG +".connectDevice(): ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception", e);
        }
    }

    public void disconnectDevice() {
        try {
            mEldManager.DisconnectEld();
        }catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG +".disconnectDevice(): ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception", e);
        }
    }

    public String getFirmwareVersion() {
        return mEldManager.GetFirmwareVersion();
    }

    /**
     * Any status other than "0" means an update is available; an exception gives false.
     */
    public boolean isUpgradeFirmwareAvailable() {
        boolean result = false;
        try {
            String status = mEldManager.CheckFirmwareUpdate();
            result = !status.equals("0");
        } catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG +".isUpgradeFirmwareAvailable(): ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception", e);
        }

        return result;
    }

    public void upgradeFirmware() {
        try {
            mEldManager.StartUpdate(fwUpdateCallback, null);
        } catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG +".upgradeFirmware(): ", e.getMessage());
            ApolloLogger.getInstance().e("","Exception", e);
        }
    }

    public boolean isConnected() {
        // SDK states 1 and 2 count as connected; states 0 and 3 do not.
        return (connectionState == 2) || (connectionState == 1);
    }

    /**
     * Only forwards to the base class. DTCs reach ConnectionManager through the raw diagnostic
     * records instead.
     */
    private final EldDtcCallback eldDtcCallback = new EldDtcCallback() {
        @Override
        public void onDtcDetected(String dtcType, String descriptions) {
            super.onDtcDetected(dtcType, descriptions);
        }
    };

    public void getDTCCodes(){
        mEldManager.EnableDTCData(eldDtcCallback);
    }



    /**
     * A field count divisible by 3 puts the header at offset 3, otherwise 2. Field offset-2 is the
     * active flag (anything but "0"), offset-1 is the code count, and offset is the bus type.
     * Codes sit at offset+2, offset+5, and so on. For example, "a,1,2,01,x,AABBCCDD,01,y,11223344"
     * has 9 fields, so offset is 3: active, count 2, J1939, with codes at index 5 and index 8.
     */
    public void processDTCLine(String dataLine){
        String[] splitData = dataLine.split(",");
        if(splitData.length > 1){
            int dtcOffset = splitData.length % 3 == 0 ? 3 : 2;
            int ecmBusType = Core.ECMBusType.UNKNOWN.ordinal();
            boolean isActive = !"0".equals(splitData[dtcOffset - 2]);
            List<String> dtcCodes = new ArrayList<>();
            List<DTCItem> dtcItems = new ArrayList<>();
            int codesCount = Integer.valueOf(splitData[dtcOffset - 1]);
            // With a count of 0 or no bus field, a DTC with bus type UNKNOWN and no items is still
            // sent.
            if(codesCount > 0 && splitData.length > dtcOffset){
                if("01".equals(splitData[dtcOffset])){
                    ecmBusType = Core.ECMBusType.J1939.ordinal();
                } else {
                    ecmBusType = Core.ECMBusType.ODBII.ordinal();
                }
                for(int offCodeIndex = 0; offCodeIndex < codesCount; offCodeIndex ++){
                    int codeIndex = dtcOffset + offCodeIndex * 3 + 2;
                    // Stops early when the count promises more codes than the line holds.
                    if(codeIndex >= splitData.length){
                        break;
                    }
                    String dtcCode = splitData[codeIndex];
                    if(ecmBusType == Core.ECMBusType.J1939.ordinal()){
                        // J1939 codes pass through Utils.flipHEX before the SPN, FMI and count
                        // helpers read them. Duplicates are removed by SPN, so a later code with
                        // the same SPN but a different FMI is dropped.
                        dtcCode = Utils.flipHEX(dtcCode);
                        String spn = Utils.getSPNFromHexDTC(dtcCode);
                        if(spn.length() > 0){
                            if(!dtcCodes.contains(spn)){
                                dtcCodes.add(spn);
                                int fmi = Utils.getFMIFromHexDTC(dtcCode);
                                int count = Utils.getCountFromHexDTC(dtcCode);
                                dtcItems.add(new DTCItem(spn, fmi, count, System.currentTimeMillis()));
                            }
                        }
                    }else if(ecmBusType == Core.ECMBusType.ODBII.ordinal()){
                        if(!dtcCodes.contains(dtcCode)){
                            dtcCodes.add(dtcCode);
                            dtcItems.add(new DTCItem(dtcCode, -1, 0, System.currentTimeMillis()));
                        }
                    }
                }
            }
            // Sent for every line with more than one field, replacing nothing locally; each call
            // builds fresh lists.
            ConnectionManager.getInstance().updateDTCCodes(new DTC(ecmBusType, isActive, dtcItems));
        }
    }
}

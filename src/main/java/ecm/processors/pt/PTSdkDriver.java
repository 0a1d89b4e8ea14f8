/*
 * Connects a Bluetooth tracker SDK to the app's ECM data and connection layers. One lazily created
 * instance owns a TrackerManager and registers itself as that manager's callback and connection
 * observer, so every request sent through mTracker is answered by an onResponse or onRequest
 * method in this class. When the device is ready, the tracker info is requested. That response
 * stores the serial number and firmware version, then reads the VIN either from the same response
 * or through a follow-up vehicle-info request. Live telemetry is range-checked, converted and
 * passed to ECMDataManager, then acknowledged; DTC and firmware-update results go to
 * ConnectionManager.
 */
package ecm.processors.pt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.BaseResponse;
import com.pt.sdk.DTCParam;
import com.pt.sdk.DateTimeParam;
import com.pt.sdk.SystemVar;
import com.pt.sdk.TSError;
import com.pt.sdk.TrackerManager;
import com.pt.sdk.TrackerManagerCallbacks;
import com.pt.sdk.VehicleDiagTroubleCode;
import com.pt.sdk.request.GetDiagTroubleCodes;
import com.pt.sdk.request.GetSystemVar;
import com.pt.sdk.request.GetTrackerInfo;
import com.pt.sdk.request.GetVehicleInfo;
import com.pt.sdk.request.inbound.SPNEventRequest;
import com.pt.sdk.request.inbound.StoredTelemetryEventRequest;
import com.pt.sdk.request.inbound.TelemetryEventRequest;
import com.pt.sdk.response.ClearDiagTroubleCodesResponse;
import com.pt.sdk.response.ClearStoredEventsResponse;
import com.pt.sdk.response.ConfigureSPNEventResponse;
import com.pt.sdk.response.GetDiagTroubleCodesResponse;
import com.pt.sdk.response.GetStoredEventsCountResponse;
import com.pt.sdk.response.GetSystemVarResponse;
import com.pt.sdk.response.GetTrackerInfoResponse;
import com.pt.sdk.response.GetVehicleInfoResponse;
import com.pt.sdk.response.RetrieveStoredEventsResponse;
import com.pt.sdk.response.SetSystemVarResponse;
import com.pt.sdk.response.outbound.AckEvent;
import com.pt.sdk.response.outbound.AckSPNEvent;
import com.pt.ws.TrackerInfo;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCItem;

import no.nordicsemi.android.ble.observer.ConnectionObserver;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * Implements both SDK callback interfaces, so the same object that sends requests through mTracker
 * also receives their answers and the link state changes.
 */
public class PTSdkDriver implements TrackerManagerCallbacks, ConnectionObserver {

    private static final String TAG = "PTSdkDriver";

    private Context context;
    /**
     * Created once in getInstance with the application context; every request and acknowledgement
     * in this class goes through it.
     */
    private TrackerManager mTracker;

    /**
     * Both start as empty strings and are overwritten on each successful tracker-info response, so
     * the getters return "" until the first sync completes.
     */
    private String firmwareVersion;
    private String serialNumber;
    private static PTSdkDriver instance;

    /**
     * The first call builds the instance, creates the TrackerManager and points its callbacks at
     * this object; every later call returns that same object.
     */
    public static PTSdkDriver getInstance(){
        if (instance == null){
            instance = new PTSdkDriver();
            instance.context = MyApplication.GetAppContext();
            instance.mTracker = new TrackerManager(instance.context);
            instance.mTracker.setTrackerManagerCallbacks(instance);
            instance.mTracker.setConnectionObserver(instance);
            instance.firmwareVersion = "";
            instance.serialNumber = "";
        }

        return instance;
    }

    /**
     * The answer arrives in onResponse(GetVehicleInfoResponse), which calls this again on a failed
     * status, so the request repeats until the tracker reports success.
     */
    public void SyncVehicleInfo(){
        GetVehicleInfo info = new GetVehicleInfo();
        mTracker.sendRequest(info, null, null);
    }

    /**
     * enqueue returns at once; the result arrives through the ConnectionObserver methods below,
     * and onDeviceReady starts the sync. retry(3, 100) allows three more attempts 100 ms apart,
     * and exceptions are logged, not rethrown.
     */
    public void connectDevice(BluetoothDevice device){
        try{
            mTracker.connect(device)
                    .useAutoConnect(false)
                    .retry(3, 100)
                    .enqueue();
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("PTSdkDriver.connectDevice: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, ".connectDevice:", ex);
        }
    }

    /**
     * Queued like connect; a throw is only logged, so callers get no failure signal.
     */
    public void disconnectDevice(){
        try{
            mTracker.disconnect().enqueue();
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("PTSdkDriver.disconnectDevice: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, ".disconnectDevice:", ex);
        }
    }

    /**
     * The codes come back asynchronously in onResponse(GetDiagTroubleCodesResponse), not as a
     * return value.
     */
    public void getDTCCodes(){
        GetDiagTroubleCodes codes = new GetDiagTroubleCodes();
        mTracker.sendRequest(codes, null, null);
    }

    public String getFirmwareVersion(){
        return firmwareVersion;
    }

    public String getSerialNumber(){return  serialNumber;}

    /**
     * Returns false both when the link is down and when the manager throws.
     */
    public boolean isConnected(){
        boolean result = false;

        try{
            result = mTracker.isConnected();
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("PTSdkDriver.isConnected: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, ".isConnected:", ex);
        }

        return result;
    }

    /**
     * Any exception is logged and reported as false, so callers cannot tell an error from a device
     * that has no newer firmware.
     */
    public boolean isUpgradeFirmwareAvailable(){
        boolean result = false;

        try{
            result = mTracker.isUpdateAvailable(this.context);
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("PTSdkDriver.isUpgradeFirmwareAvailable: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, ".isUpgradeFirmwareAvailable:", ex);
        }

        return result;
    }

    @Override
    public void onDeviceConnected(@NonNull BluetoothDevice device) {
        device.getAddress();
    }

    @Override
    public void onDeviceConnecting(@NonNull final BluetoothDevice device) {
        device.getAddress();
    }

    @Override
    public void onDeviceDisconnected(@NonNull BluetoothDevice device, int reason) {

    }

    @Override
    public void onDeviceDisconnecting(@NonNull BluetoothDevice device) {
        device.getAddress();
    }

    @Override
    public void onDeviceFailedToConnect(@NonNull BluetoothDevice device, int reason) {

    }

    @Override
    public void onDeviceReady(@NonNull BluetoothDevice device) {
        device.getAddress();
        // Ready is the first point where requests can be sent, so the tracker-info sync chain
        // starts here rather than in onDeviceConnected.
        syncTracker();
    }

    /**
     * Start of the sync chain; the reply is handled in onResponse(GetTrackerInfoResponse), which
     * calls this again when the status is not 0.
     */
    public void syncTracker(){
        ApolloLogger.getInstance().i(TAG, "Get Tracker info ...");
        GetTrackerInfo info = new GetTrackerInfo();
        mTracker.sendRequest(info, null, null);
    }

    /**
     * Progress, success and failure arrive later through the onFileUpdate callbacks, which forward
     * them to ConnectionManager.
     */
    public void upgradeFirmware(){
        try{
            mTracker.update(this.context);
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("PTSdkDriver.upgradeFirmware: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, ".upgradeFirmware:", ex);
        }
    }

    @Override
    public void onFileUpdateCompleted(String s) {
        ConnectionManager.getInstance().onFirmwareUpgradeCompleted();
    }

    @Override
    public void onFileUpdateFailed(String s, TSError tsError) {
        // Only the cause from the SDK error is passed on, not the file name.
        ConnectionManager.getInstance().onFirmwareUpgradeFailed(tsError.mCause);
    }

    @Override
    public void onFileUpdateProgress(String s, int i) {
        ConnectionManager.getInstance().onFirmwareUpgradeProgress(i);
    }

    @Override
    public void onFileUpdateStarted(String s, String s1) {

    }

    @Override
    public void onFwUpdated(String s, TrackerInfo trackerInfo) {

    }

    @Override
    public void onFwUptodate(String s) {

    }

    @Override
    public void onRequest(String s, StoredTelemetryEventRequest storedTelemetryEventRequest) {

    }

    @Override
    public void onRequest(String requestId, TelemetryEventRequest request) {
        try{
            // Only EVENT-type requests are parsed; any other type skips straight to the
            // acknowledgement below.
            if (request.mType.equals(BaseRequest.Type.EVENT.value())){
                // Defaults to live, so a request without the LIVE_EVENT key or with an empty value
                // is treated as live data. A non-numeric value throws, which the catch below logs
                // before the ack is still sent.
                int live_event = 1;
                String value = request.getValue(BaseRequest.Key.LIVE_EVENT);
                if (value != null && !value.isEmpty()){
                    live_event = Integer.valueOf(value);
                }

                if (live_event == 1){
                    // Each key found appends its text here; the log is written only if this grows
                    // past the starting prefix.
                    String ecmLog = "ECM data:";
                    value = request.getValue(BaseRequest.Key.ENG_HOURS);
                    if (!value.isEmpty()){
                        double engineHours = Double.valueOf(value);
                        ecmLog += " ENG_HOURS = " + engineHours;
                        // Without OBD-II the engine hours must reach MIN_ENGINE_HOURS, while with
                        // OBD-II zero is accepted. Values at or above MAX_ENGINE_HOURS are dropped
                        // in both cases.
                        if (!request.mTm.obd2.isAvailable){
                            if (engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS){
                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                            }
                        }
                        else{
                            if (engineHours >= 0.0D && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS){
                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                            }
                        }
                    }
                    value = request.getValue(BaseRequest.Key.ODO);
                    if (!value.isEmpty()){
                        double odo = Double.valueOf(value);
                        ecmLog += " ODO = " + odo;
                        // The value is checked before conversion. For example, odo 0.0 is dropped
                        // without OBD-II because it is below 1.0, but with OBD-II it passes and
                        // goes to OnOdometerWithVisual instead of OnOdometer.
                        if (!request.mTm.obd2.isAvailable){
                            if (odo >= 1.0D && odo < 10000000.0D){
                                double odoInMiles = Utils.ConvertKmToMiles(odo);
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odoInMiles));
                            }
                        }
                        else{
                            if (odo >= 0.0D && odo < 10000000.0D){
                                double odoInMiles = Utils.ConvertKmToMiles(odo);
                                ECMDataManager.getInstance().OnOdometerWithVisual(new ECMDoubleValue(odoInMiles));
                            }
                        }
                    }
                    value = request.getValue(BaseRequest.Key.RPM);
                    if (!value.isEmpty()){
                        double rpm = Double.valueOf(value);
                        ecmLog += " RPM = " + rpm;
                        // The upper bound is exclusive, so 3999.9 is forwarded and 4000 is
                        // dropped.
                        if (rpm >= ProcessorsUtils.MIN_RPM && rpm < 4000.0D){
                            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                        }
                    }
                    value = request.getValue(BaseRequest.Key.VELO);
                    if (!value.isEmpty()){
                        double speed = Double.valueOf(value);
                        ecmLog += " SPEED = " + speed;
                        // Both bounds are inclusive and checked before conversion, so 255 is
                        // forwarded and 256 is dropped.
                        if (speed >= 0.0D && speed <= 255.0D){
                            double ecmSpeed = Utils.ConvertKmhToMPH(speed);
                            ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(ecmSpeed));
                        }
                    }

                    // Equal to the prefix means none of the four keys had a value, so nothing is
                    // written for that event.
                    if (!"ECM data:".equals(ecmLog)){
                        Utils.CreateECMLogFile(ecmLog);
                        ApolloLogger.getInstance().d(this.getClass().getSimpleName(), ecmLog + " :: " + System.currentTimeMillis() + " :: " + (new Date()).toString());
                    }
                }
                else{
                    ApolloLogger.getInstance().i(TAG, "live: " + live_event);
                }
            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("PTSdkDriver.requestEvents: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, ".requestEvents:", ex);
        }

        // Runs for every telemetry request, including non-EVENT and non-live ones. It echoes the
        // request's SEQ and DATE with status 0, and any failure here is dropped.
        try{
            DateTimeParam dt = request.mTm.mDateTime;
            AckEvent ackResponse = new AckEvent(0, request.getValue(BaseRequest.Key.SEQ), request.getValue(BaseRequest.Key.DATE));
            mTracker.sendResponse(ackResponse, null, null);
        }
        catch (Exception e){
            // acknowledgement failures are ignored
        }
    }

    @Override
    public void onResponse(String s, ClearDiagTroubleCodesResponse clearDiagTroubleCodesResponse) {

    }

    @Override
    public void onResponse(String s, ClearStoredEventsResponse clearStoredEventsResponse) {

    }

    @Override
    public void onResponse(String s, ConfigureSPNEventResponse configureSPNEventResponse) {

    }

    @Override
    public void onResponse(String s, GetStoredEventsCountResponse getStoredEventsCountResponse) {

    }

    @Override
    public void onResponse(String s, GetSystemVarResponse getSystemVarResponse) {

    }

    @Override
    public void onResponse(String s, RetrieveStoredEventsResponse retrieveStoredEventsResponse) {

    }

    @Override
    public void onResponse(String s, SetSystemVarResponse setSystemVarResponse) {

    }

    @Override
    public void onResponse(String requestId, GetDiagTroubleCodesResponse response) {
        // A non-zero status is discarded without a retry, unlike the tracker-info and vehicle-info
        // handlers.
        if (response.getStatus().intValue() == 0){
            VehicleDiagTroubleCode vehicleDiagTroubleCode = response.mDTC;
            // Stays UNKNOWN when the bus is none of the three handled types; a DTC with an empty
            // item list and the MIL flag is still forwarded.
            int type = Core.ECMBusType.UNKNOWN.ordinal();
            boolean mil_status = vehicleDiagTroubleCode.mDtc.mil;
            List<DTCItem> dtcItems = new ArrayList<>();
            List<String> uniqueCheckInfo = new ArrayList<>();
            // J1708 and J1939 codes are hex strings that are split into SPN, FMI and count.
            if (vehicleDiagTroubleCode.mDtc.busType == DTCParam.BusType.J1708 || vehicleDiagTroubleCode.mDtc.busType == DTCParam.BusType.J1939){
                type = vehicleDiagTroubleCode.mDtc.busType == DTCParam.BusType.J1708 ? Core.ECMBusType.J1708.ordinal() : Core.ECMBusType.J1939.ordinal();
                ArrayList<String> codes = vehicleDiagTroubleCode.mDtc.codes;
                for (String saeCode : codes){
                    String spn = Utils.getSPNFromHexDTC(saeCode);
                    // Duplicates are found by SPN alone. If two codes share an SPN but differ in
                    // FMI, only the first becomes an item, with its own FMI and count. Codes whose
                    // SPN parses to an empty string are skipped.
                    if (spn.length() > 0 && !uniqueCheckInfo.contains(spn)){
                        uniqueCheckInfo.add(spn);
                        int fmi = Utils.getFMIFromHexDTC(saeCode);
                        int count = Utils.getCountFromHexDTC(saeCode);
                        DTCItem dtcItem = new DTCItem(spn, fmi, count, System.currentTimeMillis());
                        dtcItems.add(dtcItem);
                    }
                }
            }
            else if (vehicleDiagTroubleCode.mDtc.busType == DTCParam.BusType.OBD_II){
                // OBD-II codes are kept as text, with FMI -1 and count 0 as fixed values, and
                // duplicates are found by the exact code string.
                type = Core.ECMBusType.ODBII.ordinal();
                ArrayList<String> codes = vehicleDiagTroubleCode.mDtc.codes;
                for (String code : codes){
                    if (!uniqueCheckInfo.contains(code)){
                        uniqueCheckInfo.add(code);
                        DTCItem dtcItem = new DTCItem(code, -1, 0, System.currentTimeMillis());
                        dtcItems.add(dtcItem);
                    }
                }
            }
            // Sent for every status-0 response, even with no items, so ConnectionManager also gets
            // the cleared state.
            DTC dtc = new DTC(type, mil_status, dtcItems);
            ConnectionManager.getInstance().updateDTCCodes(dtc);
        }
    }

    @Override
    public void onResponse(String requestId, GetTrackerInfoResponse response) {
        try{
            // A null or failed response resends the request at once, with no delay or attempt
            // limit, until the tracker answers with status 0.
            if (response == null || response.getStatus().intValue() != 0){
                syncTracker();
            }
            else{
                TrackerInfo info = response.mTi;
                serialNumber = info.SN;
                firmwareVersion = info.mvi.text;
                // For products whose name contains "30", the VIN is read from this tracker-info
                // response and PERIODIC_EVENT_GAP is requested next. For all other products, the
                // VIN comes from a separate GetVehicleInfo request.
                if (info.product.contains("30")){
                    if (response.containsKey(BaseResponse.Key.VIN)){
                        String vin = response.getValue(BaseResponse.Key.VIN);
                        if (!TextUtils.isEmpty(vin)){
                            if (vin != null && vin.length() > 0){
                                // '*' characters become spaces and the ends are trimmed, so
                                // "1ABC**" becomes "1ABC". A '*' inside the VIN stays as a space.
                                vin = vin.replace('*', ' ');
                                vin = vin.trim();
                            }
                            ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                        }
                    }

                    GetSystemVar getSystemVar = new GetSystemVar(SystemVar.PERIODIC_EVENT_GAP);
                    mTracker.sendRequest(getSystemVar, null, null);
                }
                else{
                    SyncVehicleInfo();
                }
            }
        }
        catch (Exception ex){
            // An exception here is only logged; unlike a failed status, it does not resend the
            // tracker-info request.
            Utils.SendErrorToFirebaseCrashlytics("PTSdkDriver.requestDeviceInfo: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    @Override
    public void onRequest(String s, SPNEventRequest spnEventRequest) {
        // Every SPN event is acknowledged with status 0, echoing the event's mSen field.
        AckSPNEvent ackSPNEvent = new AckSPNEvent(0, spnEventRequest.mSen);
        mTracker.sendResponse(ackSPNEvent, null, null);
    }

    @Override
    public void onResponse(String requestId, GetVehicleInfoResponse response) {
        // Same retry rule as tracker info: a null or failed response resends the vehicle-info
        // request immediately.
        if (response == null || response.getStatus().intValue() != 0){
            SyncVehicleInfo();
        }
        else{
            String vin = response.mVi.VIN;
            // An empty VIN is not forwarded, so ECMDataManager keeps its previous value.
            if (!TextUtils.isEmpty(vin)){
                if (vin != null && vin.length() > 0){
                    vin = vin.replace('*', ' ');
                    vin = vin.trim();
                }
                ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
            }
        }
    }

}

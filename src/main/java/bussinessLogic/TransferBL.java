/*
 * Keeps a local queue of pending server transfers in the database and applies each server reply to
 * local data. An upload reply can carry server ids for events and violations, or an asset list;
 * asset ids are then copied into event uploads still waiting later in the queue. A download reply
 * is handled by the transfer's motive. It can replace co-driver and CMV data, client, driver,
 * asset and home-base data, DVIR templates, documents or fuel receipts. It can also apply event
 * changes made on the server and queue a confirmation upload. The active driver, co-driver,
 * vehicle profile, client and ELD kept in MySingleton are read and replaced along the way. An
 * upload transfer is deleted even when handling fails, while a download transfer is deleted only
 * when its reply was handled without an exception.
 */
package bussinessLogic;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import dataAccess.MySQLClass;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.BluetoothHelper;
import ecm.connection.ConnectionManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.Driver;
import modelClasses.DriverCMV;
import modelClasses.ELD;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.document.Document;
import modelClasses.dvir.CustomDVIRItem;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DefectItem;
import modelClasses.dvir.TemplateByTypeAndSubtype;
import modelClasses.event.Event;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeAction;
import modelClasses.event.Header;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.requests.ConfirmationTransfersRequest;
import modelClasses.requests.DocumentRequest;
import modelClasses.requests.FuelReceiptRequest;
import modelClasses.requests.TransferStatusRequest;
import modelClasses.responses.ActionResponse;
import modelClasses.responses.CheckAppVersionResponse;
import modelClasses.responses.CurrentCMVResponse;
import modelClasses.responses.DocumentListResponse;
import modelClasses.responses.DriverResponse;
import modelClasses.responses.EventResponse;
import modelClasses.responses.FuelReceiptListResponse;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEvent;
import modelClasses.responses.TransferEventType4;
import modelClasses.responses.UpdateDateResponse;
import modelClasses.responses.Version168UpdateResponse;
import modelClasses.responses.VersionMOAUpdateResponse;
import modelClasses.responses.VersionUpdateResponse;
import modelClasses.responses.ViolationResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import services.ApolloLogger;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Stateless helper: every member is static and each call reaches the database through the
 * MySQLClass instance obtained for the application context, so methods can be called from any
 * place that has the application running.
 */
public class TransferBL {
    private static final String TAG = TransferBL.class.getSimpleName();

    //region TransferBL methods
    public static void AddTransferToTransfer(Transfer transfer) {
        // Stores a new row in the transfer queue; an exception is reported and logged but not
        // rethrown, so a caller cannot tell whether the row was written.
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLClass.AddTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.AddTransferToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }
       //endregion

    //region TransferBL methods
    public static void UpdateTransfer(Transfer transfer) {
        // Writes a changed transfer back to its row; processResponseFromUnload uses it to save
        // event uploads whose JSON was patched with a new asset id. Failures are swallowed like in
        // AddTransferToTransfer.
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLClass.UpdateTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.UpdateTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }
         //endregion

    //region TransferBL methods
    public static void DeleteTransferByHOSDriverId(int hosDriverId) {
        // Removes every transfer stored for the given driver id in one call, unlike
        // DeleteTransferFromTransfer, which removes a single row by transfer id.
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLClass.DeleteTransfers(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.DeleteTransferByHOSDriverId: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }
    //endregion

    //region TransferBL methods
    public static void DeleteTransferFromTransfer(int transferId) {
        // Removes one transfer row by its id; processResponseFromUnload calls it from its finally
        // block, and processResponseFromDownload calls it only after a reply was handled without
        // an exception.
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLClass.DeleteTransfer(transferId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.DeleteTransferFromTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }
    //endregion

    //region TransferBL methods
    public static List<Transfer> GetTransfersFromTransfer(int hosDriverId) {
        // The list starts empty, so when the query throws, the caller gets an empty list instead
        // of an exception.
        List<Transfer> transferList = new ArrayList<>();
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            transferList = mySQLClass.GetTransfers(hosDriverId);
        } catch (Exception e) {
            // Read failures are only reported, not written to the app logger, and the empty
            // starting list is returned.
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.GetTransfersFromTransfer: ", e.getMessage());
        }
        return transferList;
    }
    //endregion

    //region TransferBL methods
    public static List<Transfer> GetTransfersFromTransferByTask(int task) {
        // Reads transfers by their stored task value, which is an enum ordinal such as
        // Core.TypeTaskTransfer.DOWNLOAD.ordinal() as written by AddTransferToDownload.
        List<Transfer> transferList = new ArrayList<>();
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            transferList = mySQLClass.GetTransfersByTypeOfTask(task);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.GetTransfersFromTransfer: ", e.getMessage());
        }
        return transferList;
    }
    //endregion


    //region TransferBL methods

    /**
     * @param hosDriverId id driver
     */
    public static void AddTransferToDownload(int motive, int hosDriverId) {
        // Queues a download request for a driver: it has no payload of its own, and the motive
        // alone later decides which branch of processResponseFromDownload handles the server
        // reply.
        try {
            Transfer transferDownload = new Transfer();
            transferDownload.setData("");
            transferDownload.setHosDriverId(hosDriverId);
            transferDownload.setMotive(motive);
            // The task and motive are stored as enum ordinals, so reordering the constants of
            // Core.TypeTaskTransfer or Core.TransferMotive would change the meaning of rows
            // already in the queue.
            transferDownload.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
            // Goes through AddTransferToTransfer, which catches its own database errors, so this
            // catch only sees failures while building the object.
            TransferBL.AddTransferToTransfer(transferDownload);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.AddTransferToDownload: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }
    //endregion

//region TransferBL methods
    public static void processResponseFromUnload(Transfer transfer, String response, List<Transfer> listTransfer) {
        // Handles the reply to an uploaded transfer with three independent checks on its motive:
        // event ids, asset lists and violation ids. Whatever happens inside, the finally block
        // deletes the transfer, so an upload is never retried after its reply arrives, even when
        // parsing the reply fails.
        try {
            // A null or empty reply skips all handling, but the transfer is still deleted by the
            // finally block.
            if (response != null && !response.isEmpty()) {
                //if an event was sent, store the id returned by the server in its header
                if (transfer.getMotive() == Core.TransferMotive.ADD_EVENT.ordinal() ||
                        transfer.getMotive() == Core.TransferMotive.ADD_EVENT_BY_LOCATION.ordinal() ||
                        transfer.getMotive() == Core.TransferMotive.ADD_EVENT_BY_ECM.ordinal()) {
                    // The payload that was sent is parsed again to compare it with the reply. The
                    // local header is updated only when the sent event had server id 0, the reply
                    // has a positive id and EventBL.Exist finds a matching header. For example,
                    // sent 0 and reply 5123 stores 5123 in the header; a sent event that already
                    // had an id is left as it is.
                    Gson gson = new Gson();
                    Event eventToRead = gson.fromJson(transfer.getData(), Event.class);
                    EventResponse eventResponse = gson.fromJson(response, EventResponse.class);
                    Header header = EventBL.Exist(eventToRead);
                    if (eventResponse != null && eventToRead.getHosEventId() == 0 && eventResponse.getHosEventId() > 0 && header != null) {
                        header.setHosEventId(eventResponse.getHosEventId());
                        HeaderBL.UpdateHeader(header);
                    }
                }

                //If I send assets and I saved them as id different to zero in DB
                if (response != null && !response.isEmpty() &&
                        (transfer.getMotive() == Core.TransferMotive.ADD_ASSETS.ordinal() ||
                        transfer.getMotive() == Core.TransferMotive.ADD_ASSETS_MOA.ordinal() ||
                        transfer.getMotive() == Core.TransferMotive.ADD_ASSETS_DIRECTLY.ordinal())) {
                    Gson gson = new Gson();
                    // The reply for all three asset motives is read as a JSON array of assets and
                    // handed to AssetBL.ManageAsset before any vehicle profile or queue changes.
                    List<Asset> assetList = gson.fromJson(response, new TypeToken<ArrayList<Asset>>() {}.getType());
                    AssetBL.ManageAsset(assetList);
                    VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                    // Only the first asset in the reply is considered, and only when it has type 0
                    // and a positive server id; otherwise the profile and the queued events stay
                    // untouched.
                    if (vehicleProfile != null && assetList != null && assetList.size() > 0 && assetList.get(0).getType() == 0 && assetList.get(0).getAssetId() > 0) {
                        Asset asset = assetList.get(0);
                        // The vehicle profile is overwritten with the server's number, VIN, plate,
                        // registration and subtype only when isSameVehicleProfileCMV matches the
                        // asset to the profile's current tractor number and VIN.
                        if (EventBL.isSameVehicleProfileCMV(asset.getNumber(), asset.getVin(), vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin())) {
                            vehicleProfile.setHosAssetId(assetList.get(0).getAssetId());
                            vehicleProfile.setTractorNumber(asset.getNumber());
                            vehicleProfile.setTractorVin(asset.getVin());
                            vehicleProfile.setTractorLicensePlate(asset.getPlate());
                            vehicleProfile.setTractorRegistration(asset.getRegistrationState());
                            vehicleProfile.setHosAssetSubTypeId(asset.getSubtypeId());
                            VehicleProfileBL.AddVehicleProfile(vehicleProfile);
                        }
                        // Scans the transfers queued after this one. indexOf uses Transfer
                        // equality, and if this transfer is not in listTransfer it returns -1, so
                        // the scan starts at index 0.
                        for (int i = listTransfer.indexOf(transfer) + 1; i < listTransfer.size(); i++) {
                            Transfer nextTransfer = listTransfer.get(i);
                            // The scan stops at the next ADD_ASSETS or ADD_ASSETS_MOA transfer, so
                            // only event uploads queued between this asset upload and the next one
                            // are patched. ADD_ASSETS_DIRECTLY and other motives do not stop it.
                            if (nextTransfer.getMotive() == Core.TransferMotive.ADD_ASSETS.ordinal() ||
                                    nextTransfer.getMotive() == Core.TransferMotive.ADD_ASSETS_MOA.ordinal()) {
                                break;
                            } else if (nextTransfer.getMotive() == Core.TransferMotive.ADD_EVENT.ordinal() ||
                                    nextTransfer.getMotive() == Core.TransferMotive.ADD_EVENT_BY_LOCATION.ordinal() ||
                                    nextTransfer.getMotive() == Core.TransferMotive.ADD_EVENT_BY_ECM.ordinal()) {
                                // Event uploads with null or empty data are skipped and the scan
                                // goes on to the next queued transfer.
                                if (nextTransfer.getData() != null && nextTransfer.getData().length() > 0) {
                                    try {
                                        Type eventType = new TypeToken<Event>() {
                                        }.getType();
                                        Event eventToRead = gson.fromJson(nextTransfer.getData(), eventType);
                                        // An event with no asset id (0 or below) gets the new
                                        // asset's id, number and VIN, is saved in the event table,
                                        // and its transfer JSON is rewritten so the pending upload
                                        // carries the id. The first event that already has an
                                        // asset id ends the scan. Example: the queue after the
                                        // asset upload holds event(0), event(0), event(77); the
                                        // first two are patched and the scan stops at 77.
                                        if (eventToRead != null && eventToRead.getHosAssetId() <= 0) {
                                            eventToRead.setHosAssetId(asset.getAssetId());
                                            eventToRead.setTractorNumber(asset.getNumber());
                                            eventToRead.setTractorVin(asset.getVin());
                                            EventBL.UpdateEvent(eventToRead);
                                            nextTransfer.setData(gson.toJson(eventToRead));
                                            UpdateTransfer(nextTransfer);
                                        } else {
                                            break;
                                        }
                                    } catch (Exception e) {
                                        // A parse or save failure on one queued event is only
                                        // reported; the loop moves on to the next transfer.
                                        Utils.SendErrorToFirebaseCrashlytics("TransferBL:processResponseFromUnload:ADD_ASSETS", e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }

                if (response != null && !response.isEmpty() &&
                        transfer.getMotive() == Core.TransferMotive.ADD_VIOLATION.ordinal()) {
                    Gson gson = new Gson();
                    // Same pattern as events: the violation is looked up by its local id, because
                    // the server id is what this reply supplies. It is updated only when the sent
                    // copy had server id 0 and the reply has a positive id.
                    Violation violationToRead = gson.fromJson(transfer.getData(), Violation.class);
                    ViolationResponse violationResponse = gson.fromJson(response, ViolationResponse.class);
                    Violation violationToBD = ViolationBL.GetViolationByLocalId(violationToRead.getLocalViolationId());
                    if (violationResponse != null && violationToRead.getHosViolationId() == 0 && violationResponse.getHosViolationId() > 0 && violationToBD != null) {
                        violationToBD.setHosViolationId(violationResponse.getHosViolationId());
                        ViolationBL.UpdateViolation(violationToBD);
                    }
                }
            }
        } catch (Exception ex) {
            // An exception here skips any remaining checks, but the finally block still deletes
            // the transfer.
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.processResponseFromSend: ", ex.getMessage());
            ApolloLogger.getInstance().e("TransferBL", "Exception in TransferBL.processResponseFromUnload ", ex);
        } finally {
            // The deletion sits in finally so that an upload whose reply fails to parse is dropped
            // from the queue instead of being sent again.
            ApolloLogger.getInstance().i("TransferBL", "Invoked Delete Transfers");
            TransferBL.DeleteTransferFromTransfer(transfer.getTransferId());
        }
    }
           //endregion

    //region TransferBL methods
    public static void processResponseFromDownload(Transfer transfer, String response) {
        // Handles the reply to a download transfer. Each motive has its own if-block, and a reply
        // matches at most one of them. Any exception jumps to the catch before the final delete,
        // so a failed reply leaves the transfer queued for another attempt.
        try {
            // A null reply skips every block but still reaches the delete at the end, so the
            // transfer is removed without any data being changed.
            if (response != null) {
                Gson gson = new Gson();
                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DRIVERS_CMV.ordinal() ||
                        transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DRIVERS_EVENTS_CMV.ordinal()) {
                    Type typeCurrentCMVResponse = new TypeToken<CurrentCMVResponse>() {}.getType();
                    // The reply is parsed as one object holding both the co-driver list and the
                    // events for a CMV change.
                    CurrentCMVResponse currentCMVResponse = gson.fromJson(response, typeCurrentCMVResponse);
                    if (currentCMVResponse != null) {
                           //I should delete all current Drivers CMV
                        DriverCMVBL.DeleteAllDriverCMV();
                        List<DriverCMV> driversCMVList = currentCMVResponse.getDriversCMVList();
                        if (currentCMVResponse.getDriversCMVList() != null && driversCMVList.size() > 0) {
                            for (DriverCMV item : driversCMVList) {
                                DriverCMVBL.AddDriver(item);
                            }
                        }
                        List<Event> events = currentCMVResponse.getEventCMVList();
                        if (events != null && events.size() > 0) {
                            // Events for the CMV change are applied only when the reply contains
                            // at least one.
                            EventBL.adjustEventsForChangeCMV(currentCMVResponse.getEventCMVList());
                        }
                    }
                }

                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal()) {
                    Type typeVersionUpdateResponse = new TypeToken<VersionUpdateResponse>() {}.getType();
                    // A version-update reply wraps a sub-motive and an untyped data payload;
                    // nothing in the sub-motive branches runs when the payload is null.
                    VersionUpdateResponse versionUpdateResponse = gson.fromJson(response, typeVersionUpdateResponse);
                    if (versionUpdateResponse != null && versionUpdateResponse.getData() != null) {
                        if (versionUpdateResponse.getMotive() == Core.TransferSubMotive.MISSING_ASSET_INFO.ordinal()) {
                            Type type = new TypeToken<Version168UpdateResponse>() {
                            }.getType();
                            // The untyped payload is turned back into JSON and parsed again into
                            // the class for this sub-motive. getAsJsonObject throws if the payload
                            // is not a JSON object, which lands in the outer catch and keeps the
                            // transfer queued.
                            JsonElement versionJSON = gson.toJsonTree(versionUpdateResponse.getData());
                            String jsonInString = versionJSON.getAsJsonObject().toString();
                            Version168UpdateResponse version168UpdateResponse = gson.fromJson(jsonInString, type);
                            if (version168UpdateResponse != null) {
                                //I should delete all current Drivers CMV
                                DriverCMVBL.DeleteAllDriverCMV();
                                List<DriverCMV> driversCMVList = version168UpdateResponse.getDriversCMVList();
                                if (version168UpdateResponse.getDriversCMVList() != null && driversCMVList.size() > 0) {
                                    for (DriverCMV item : driversCMVList) {
                                        DriverCMVBL.AddDriver(item);
                                    }
                                }
                                List<Event> events = version168UpdateResponse.getEventCMVList();
                                if (events != null && events.size() > 0) {
                                    EventBL.adjustEventsForChangeCMV(version168UpdateResponse.getEventCMVList());
                                }
                                HosClient client = MySingleton.getInstance().getHosAppClient();
                                if (client != null) {
                                    // The force-asset-selection flag is written both to the
                                    // database and to the client held in MySingleton, so later
                                    // reads from either place agree.
                                    client.setForceAssetSelection(version168UpdateResponse.getForceAssetSelection());
                                    HosClientBL.UpdateHosClient(client);
                                    MySingleton.getInstance().setHosAppClient(client);
                                }
                                // Assets from this reply go through AssetBL.ManageAsset, and the
                                // table is not cleared first, unlike the MOA branch below.
                                AssetBL.ManageAsset(version168UpdateResponse.getAssets());
                            }
                        } else if (versionUpdateResponse.getMotive() == Core.TransferSubMotive.DOWNLOAD_HOS_CLIENT.ordinal()) {
                            Type type = new TypeToken<HosClient>() {}.getType();
                            JsonElement versionJSON = gson.toJsonTree(versionUpdateResponse.getData());
                            String jsonInString = versionJSON.getAsJsonObject().toString();
                            // Both driver slots are read before the client is replaced, because
                            // the Canada checks below work on these same objects.
                            HosClient hosClient = gson.fromJson(jsonInString, type);
                            Driver driverActive = MySingleton.getInstance().getActiveDriver();
                            Driver driverCo = MySingleton.getInstance().getCoDriver();
                            if (hosClient != null) {
                              // If the server reports Canada as disabled while the current rule
                              // set is Canadian, the flag is switched on locally, and the client
                              // is queued for upload with the active driver.
                              if (hosClient.getCanadaEnabled() == 0 && Utils.isRuleSetCanada()) {
                                    hosClient.setCanadaEnabled(1);
                                    HosClientBL.AddHosClientToTransfer(hosClient, driverActive);
                                }

                                // The client in MySingleton is replaced before ManageHosClient
                                // stores it.
                                MySingleton.getInstance().setHosAppClient(hosClient);
                                HosClientBL.ManageHosClient(hosClient);

                                if (driverActive != null) {
                                    // Each driver slot is handled the same way: a driver on a
                                    // Canadian rule set whose flag is 0 gets the flag set, is
                                    // saved, has an upload queued and is put back into its
                                    // MySingleton slot.
                                    if (driverActive.getCanadaEnabled() == 0 && Utils.isCanada(driverActive.getRuleSet())) {
                                        driverActive.setCanadaEnabled(1);
                                        DriverBL.UpdateDriver(driverActive);
                                        //I should save the transfer
                                        DriverBL.AddDriverToTransfer(driverActive);
                                        MySingleton.getInstance().setActiveDriver(driverActive);
                                    }
                                }

                                if (driverCo != null) {
                                    if (driverCo.getCanadaEnabled() == 0 && Utils.isCanada(driverCo.getRuleSet())) {
                                        driverCo.setCanadaEnabled(1);
                                        DriverBL.UpdateDriver(driverCo);
                                        //I should save the transfer
                                        DriverBL.AddDriverToTransfer(driverCo);
                                        MySingleton.getInstance().setCoDriver(driverCo);
                                    }
                                }

                                //clear the bluetooth device if it is not allowed to use Canada
                                BluetoothDevice device = BluetoothConnectionManager.getInstance().getDevice();
                                if (device != null) {
                                    Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(device.getName());
                                    // The device is cleared only when all three hold: Canada use
                                    // is allowed, the rule set is Canadian, and this device type
                                    // is not allowed for Canada.
                                    if (Utils.isAllowToUseCanada() && Utils.isRuleSetCanada() && !Utils.isDeviceAllowToUseCanada(deviceType)) {
                                        BluetoothHelper.clearBluetoothDevice(true);
                                    }
                                }
                            }
                        } else if (versionUpdateResponse.getMotive() == Core.TransferSubMotive.DOWNLOAD_MOA_INFO.ordinal()) {
                            Type type = new TypeToken<VersionMOAUpdateResponse>() {}.getType();
                            JsonElement versionJSON = gson.toJsonTree(versionUpdateResponse.getData());
                            String jsonInString = versionJSON.getAsJsonObject().toString();
                            VersionMOAUpdateResponse versionMOAUpdateResponse = gson.fromJson(jsonInString, type);
                            if (versionMOAUpdateResponse != null) {
                                Driver driverActive = MySingleton.getInstance().getActiveDriver();
                                Driver driverCo = MySingleton.getInstance().getCoDriver();
                                // A non-null but empty asset list logs out both drivers and skips
                                // every other update in this reply. A null asset list falls into
                                // the else branch and only skips the asset part.
                                if (versionMOAUpdateResponse.getAssets() != null && versionMOAUpdateResponse.getAssets().size() == 0) {
                                    //logout
                                    if (driverActive != null) {
                                        DriverBL.Logout(driverActive.getHosDriverId());
                                    }
                                    if (driverCo != null) {
                                        DriverBL.Logout(driverCo.getHosDriverId());
                                    }
                                  } else {
                                    if (versionMOAUpdateResponse.getHosDrivers() != null && versionMOAUpdateResponse.getHosDrivers().size() > 0) {
                                        // Each driver in the reply is converted with its home
                                        // base, found as the first entry whose id matches; the
                                        // home base stays null when none matches or the list is
                                        // empty.
                                        for (DriverResponse dResponse : versionMOAUpdateResponse.getHosDrivers()) {
                                            Driver driver = new Driver();
                                            HomeBase homeBase = null;
                                            if (versionMOAUpdateResponse.getHomeBases() != null && versionMOAUpdateResponse.getHomeBases().size() > 0) {
                                                for (HomeBase item : versionMOAUpdateResponse.getHomeBases()) {
                                                    if (item.getHomeBaseId() == dResponse.getHomeBaseId()) {
                                                        homeBase = item;
                                                        break;
                                                    }
                                                }
                                            }
                                            driver.ConvertResponseToValues(dResponse, homeBase);
                                            // A converted driver that fills the active or
                                            // co-driver slot is marked logged in, with active 1 or
                                            // 0, and replaces that slot in MySingleton. Other
                                            // drivers keep whatever ConvertResponseToValues set.
                                            if (driverActive != null && driverActive.getHosDriverId() == driver.getHosDriverId()) {
                                                driver.setActive(1);
                                                driver.setLogged(1);
                                                MySingleton.getInstance().setActiveDriver(driver);
                                            } else if (driverCo != null && driverCo.getHosDriverId() == dResponse.getHosDriverId()) {
                                                driver.setActive(0);
                                                driver.setLogged(1);
                                                MySingleton.getInstance().setCoDriver(driver);
                                            }
                                            //One extra to be sure that is not with driver id zero to try update
                                            if (driver.getHosDriverId() > 0) {
                                                try {
                                                    Driver oldDriver = DriverBL.GetDriver(driver.getHosDriverId());
                                                    DriverBL.UpdateDriver(driver);
                                                    if (oldDriver != null && (oldDriver.getRuleSet() != driver.getRuleSet()) && oldDriver.getRuleSet() > 0 && driver.getRuleSet() > 0) {
                                                        if ((driverActive != null && driverActive.getHosDriverId() == driver.getHosDriverId()) || (driverCo != null && driverCo.getHosDriverId() == driver.getHosDriverId())) {
                                                            DriverBL.showChangeRuleSetNotification(driver);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    // If reading the old driver or showing the notice
                                                    // throws, the update is run again so the new values
                                                    // are still saved.
                                                    DriverBL.UpdateDriver(driver);
                                                    Utils.SendErrorToFirebaseCrashlytics("TransferBL.processResponseFromDownload.rulesetCheck: ", e.getMessage());
                                                }
                                            } else {
                                                // Drivers without a positive id are saved directly,
                                                // with no rule-set comparison.
                                                DriverBL.UpdateDriver(driver);
                                            }

                                        }
                                    }

                                    // The client is replaced in memory and in the database only
                                    // when the reply includes one.
                                    if (versionMOAUpdateResponse.getHosClient() != null) {
                                        MySingleton.getInstance().setHosAppClient(versionMOAUpdateResponse.getHosClient());
                                        HosClientBL.ManageHosClient(versionMOAUpdateResponse.getHosClient());
                                    }

                                    // The asset table is emptied and refilled from the reply. The
                                    // vehicle profile's home base is taken from the asset whose id
                                    // equals the profile's asset id. Example: profile asset 42,
                                    // reply asset 42 with home base 7 gives the profile home base
                                    // 7; with no match it stays 0 and the profile is not saved.
                                    if (versionMOAUpdateResponse.getAssets() != null) {
                                        VehicleProfile vProfile = MySingleton.getInstance().getVehicleProfile();
                                        AssetBL.DeleteAll();
                                        int assetId = 0;
                                        int homeBaseId = 0;
                                        if (vProfile != null) {
                                            assetId = vProfile.getHosAssetId();
                                        }
                                        for (Asset asset : versionMOAUpdateResponse.getAssets()) {
                                            // getAssetId is compared with equals against the boxed
                                            // int, and the null check keeps assets without an id
                                            // out of the match.
                                            if (vProfile != null && assetId != 0 && asset.getAssetId() != null && asset.getAssetId().equals(assetId)) {
                                                //I should update the vehicle profile
                                                homeBaseId = asset.getHosHomeBaseId();
                                            }
                                            AssetBL.AddAsset(asset);
                                        }
                                        if (vProfile != null && homeBaseId > 0) {
                                            vProfile.setHomeBaseId(homeBaseId);
                                            VehicleProfileBL.AddVehicleProfile(vProfile);
                                        }
                                    }
                                    // Home bases are replaced only when the reply has at least
                                    // one; an empty or missing list keeps the stored ones.
                                    if (versionMOAUpdateResponse.getHomeBases() != null && versionMOAUpdateResponse.getHomeBases().size() > 0) {
                                        HomeBaseBL.DeleteAll();
                                        List<HomeBase> homebases = versionMOAUpdateResponse.getHomeBases();
                                        for (HomeBase item : homebases) {
                                            HomeBaseBL.AddHomeBase(item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs after every version-update reply, even when its payload was null. An
                    // ELD with app version above 0 is moved up by one and its version timestamp
                    // reset to 0. Example: version 3 becomes 4.
                    ELD eld = MySingleton.getInstance().getEld();
                    if (eld != null && eld.getAppVersion() > 0) {
                        eld.setAppVersion(eld.getAppVersion() + 1);
                        eld.setTimestampVersion(0);
                        EldBL.AddEld(eld);
                    }
                }

                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_TRANSFERS_BY_DRIVER.ordinal()) {
                    Type typeHOSTransfer = new TypeToken<ArrayList<HOSTransfer>>() {
                    }.getType();
                    // The reply is a JSON array of server-side transfers for this driver. Each one
                    // is stored, applied by type and acknowledged in listStatus.
                    ArrayList<HOSTransfer> list = gson.fromJson(response, typeHOSTransfer);
                    if (list != null && list.size() > 0) {
                        List<TransferStatusRequest> listStatus = new ArrayList<>();
                        Driver driverActive = MySingleton.getInstance().getActiveDriver();
                        Driver driverCo = MySingleton.getInstance().getCoDriver();
                        // A driver in neither slot (logged out meanwhile) is read from the stored drivers.
                        Driver driverSelected = driverActive != null && driverActive.getHosDriverId() == transfer.getHosDriverId() ?
                                driverActive :
                                (driverCo != null && driverCo.getHosDriverId() == transfer.getHosDriverId() ? driverCo : DriverBL.GetDriver(transfer.getHosDriverId()));
                        int ruleset = driverSelected.getRuleSet();
                        // Start of the driver's current cycle, worked out once for the whole
                        // batch. Event timestamps at or after it mean the dynamic adjuster has to
                        // rerun.
                        long initCycle = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(transfer.getHosDriverId()), ruleset);
                        // Set by the all-permission branches. At the end, the twice-event cleanup
                        // and then the adjuster run only when these flags ask for them.
                        boolean resultRunDynamicAlgorithm = false;
                        boolean removeTwiceEvents = false;
                        for (HOSTransfer item : list) {
                            // Every item is first stored as a HOS transfer with status
                            // DOWNLOAD_COMPLETED. Each branch then needs a non-zero driver id,
                            // non-null data and a non-zero transfer id; anything else goes to the
                            // final else.
                            item.setStatus(Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal());
                            //add the transfer
                            HOSTransferBL.AddHOSTransfer(item);
                            //build the status of the transfer
                            if (item.getHosDriverId() != 0 && item.getData() != null && item.getTransferId() != 0 &&
                                    (item.getType().equals(Core.TransferType.ADD_HOS_EVENT.getCode()) || item.getType().equals(Core.TransferType.EDIT_HOS_EVENT.getCode()) ||
                                    item.getType().equals(Core.TransferType.DELETE_HOS_EVENT.getCode()))) {
                                // Add, edit and delete events are acknowledged as
                                // DOWNLOAD_COMPLETED. The stored HOS transfer is kept unless the
                                // rejection below removes it.
                                TransferStatusRequest tRStatus = new TransferStatusRequest(item.getTransferId(), Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal());
                                listStatus.add(tRStatus);
                                Type typeTransferEvent = new TypeToken<TransferEvent>() {}.getType();
                                TransferEvent transferEvent = gson.fromJson(item.getData(), typeTransferEvent);
                                if (transferEvent != null && transferEvent.getDriverEvent() != null) {
                                    boolean process = true;
                                    // Delete actions carry their own event-type codes, so they are
                                    // turned back into the base type before the local lookup. For
                                    // example, DELETE_DUTY_STATUS is looked up as DUTY_STATUS.
                                    if (item.getType().equals(Core.TransferType.EDIT_HOS_EVENT.getCode()) || item.getType().equals(Core.TransferType.DELETE_HOS_EVENT.getCode())) {
                                        int event = transferEvent.getDriverEvent().getEventType();
                                        if (event == EventTypeAction.DELETE_DUTY_STATUS.toValue()) {
                                            event = EventType.DUTY_STATUS.getCode();
                                        } else if (event == EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()) {
                                            event = EventType.ALLOWED_CONDITIONS.getCode();
                                        }
                                        Event eventBD = EventBL.GetEventByFields(event , transferEvent.getDriverEvent().getTimestamp(), transferEvent.getDriverEvent().getHosDriverId(), transferEvent.getDriverEvent().getMobileId(),transferEvent.getDriverEvent().getEventSequenceId() );
                                        // If the matching local event is already INACTIVE_CHANGED,
                                        // the server change is rejected: the stored HOS transfer
                                        // is deleted and its acknowledgement is taken back out of
                                        // listStatus, so no confirmation is sent for it.
                                        if (eventBD != null && eventBD.getEventStatus() == EventStatus.INACTIVE_CHANGED.ordinal()) {
                                            process = false;
                                            HOSTransferBL.RejectHOSTransfer(item, transferEvent);
                                            HOSTransferBL.DeleteHOSTransferByTransferId(item.getTransferId());
                                            listStatus.remove(tRStatus);
                                        }
                                    }
                                    if (process) {
                                        // The driver event is applied first, then the carrier
                                        // event if present, both tagged with the same transfer id.
                                        EventBL.adjustEventsEditForServer(transferEvent.getDriverEvent(), driverSelected, item.getTransferId());
                                        if (transferEvent.getCarrierEvent() != null) {
                                            EventBL.adjustEventsEditForServer(transferEvent.getCarrierEvent(), driverSelected, item.getTransferId());
                                        }
                                    }
                                }
                            } else if (item.getHosDriverId() != 0 && item.getData() != null && item.getTransferId() != 0 && item.getType().equals(Core.TransferType.ASSIGN_UNIDENTIFIED_HOS_EVENT.getCode())) {
                                // Assignments of unidentified events, changes to unidentified, and
                                // assignments to the co-driver are all applied the same way: each
                                // event in the list goes through adjustEventsEditForServer, and
                                // the HOS transfer is kept.
                                TransferStatusRequest tRStatus = new TransferStatusRequest(item.getTransferId(), Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal());
                                listStatus.add(tRStatus);
                                Type typeTransferEventType4 = new TypeToken<TransferEventType4>() {}.getType();
                                TransferEventType4 transferEvent4 = gson.fromJson(item.getData(), typeTransferEventType4);
                                if (transferEvent4 != null && transferEvent4.getEventList() != null && transferEvent4.getEventList().size() > 0) {
                                    for (Event eHOS : transferEvent4.getEventList()) {
                                        EventBL.adjustEventsEditForServer(eHOS, driverSelected, item.getTransferId());
                                    }
                                }
                            } else if (item.getHosDriverId() != 0 && item.getData() != null && item.getTransferId() != 0 && item.getType().equals(Core.TransferType.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.getCode())) {
                                TransferStatusRequest tRStatus = new TransferStatusRequest(item.getTransferId(), Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal());
                                listStatus.add(tRStatus);
                                Type typeTransferEventType4 = new TypeToken<TransferEventType4>() {}.getType();
                                TransferEventType4 transferEvent4 = gson.fromJson(item.getData(), typeTransferEventType4);
                                if (transferEvent4 != null && transferEvent4.getEventList() != null && transferEvent4.getEventList().size() > 0) {
                                    for (Event eHOS : transferEvent4.getEventList()) {
                                        EventBL.adjustEventsEditForServer(eHOS, driverSelected, item.getTransferId());
                                    }
                                }
                            } else if (item.getHosDriverId() != 0 && item.getData() != null && item.getTransferId() != 0 && item.getType().equals(Core.TransferType.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode())) {
                                TransferStatusRequest tRStatus = new TransferStatusRequest(item.getTransferId(), Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal());
                                listStatus.add(tRStatus);
                                Type typeTransferEventType4 = new TypeToken<TransferEventType4>() {}.getType();
                                TransferEventType4 transferEvent4 = gson.fromJson(item.getData(), typeTransferEventType4);
                                if (transferEvent4 != null && transferEvent4.getEventList() != null && transferEvent4.getEventList().size() > 0) {
                                    for (Event eHOS : transferEvent4.getEventList()) {
                                        EventBL.adjustEventsEditForServer(eHOS, driverSelected, item.getTransferId());
                                    }
                                }
                            } else if (item.getHosDriverId() != 0 && item.getData() != null && item.getTransferId() != 0 && item.getType().equals(Core.TransferType.RESPONSE_ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode())) {
                                // A reply to a co-driver assignment is acknowledged as
                                // PROCESS_COMPLETED. Every duty-status or allowed-condition event
                                // in it marks the local event it references as INACTIVE_CHANGED,
                                // then the stored HOS transfer is deleted.
                                TransferStatusRequest tRStatus = new TransferStatusRequest(item.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                                listStatus.add(tRStatus);
                                Type typeTransferEventType4 = new TypeToken<TransferEventType4>() {
                                }.getType();
                                TransferEventType4 transferEvent4 = gson.fromJson(item.getData(), typeTransferEventType4);
                                if (transferEvent4 != null && transferEvent4.getEventList() != null && transferEvent4.getEventList().size() > 0) {
                                    for (Event eHOS : transferEvent4.getEventList()) {
                                        if (eHOS.getEventType() == EventType.DUTY_STATUS.ordinal() || eHOS.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
                                            //mark the referenced event as changed
                                            Event event = EventBL.GetEventByHosEventId(eHOS.getHosEventReferenceId());
                                            if (event != null) {
                                                event.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
                                                EventBL.UpdateEvent(event);
                                            }
                                        }
                                    }
                                }
                                HOSTransferBL.DeleteHOSTransferByTransferId(item.getTransferId());
                            } else if (item.getHosDriverId() != 0 && item.getData() != null && item.getTransferId() != 0 && item.getType().equals(Core.TransferType.ADD_HOS_EVENT_ALL_PERMISSION.getCode())) {
                                // The all-permission types are always acknowledged as
                                // PROCESS_COMPLETED. When this flavor is not allowed to use them,
                                // nothing is applied and the stored HOS transfer is not deleted.
                                TransferStatusRequest tRStatus = new TransferStatusRequest(item.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                                listStatus.add(tRStatus);
                                if(Utils.isFlavorAllowToUseAllPermission()) {
                                    Type typeTransferEvent = new TypeToken<TransferEvent>() {}.getType();
                                    TransferEvent transferEvent = gson.fromJson(item.getData(), typeTransferEvent);
                                    if (transferEvent != null && transferEvent.getDriverEvent() != null) {
                                        int result = EventBL.adjustAddEventsForServerAllPermission(item, transferEvent, driverSelected);
                                        // The flag is assigned, not OR-ed, so each add or edit
                                        // item here overwrites the value left by earlier items.
                                        // The delete-type branches below only ever set it to true.
                                        removeTwiceEvents = result == 1;
                                        // The adjuster is needed when the changed event falls
                                        // inside the current cycle. Example: initCycle 1000 and an
                                        // event at 1200 sets the flag; an event at 900 does not.
                                        if (transferEvent.getDriverEvent() != null && transferEvent.getDriverEvent().getTimestamp() >= initCycle) {
                                            resultRunDynamicAlgorithm = true;
                                        }
                                    }
                                    HOSTransferBL.DeleteHOSTransferByTransferId(item.getTransferId());
                                }
                            } else if (item.getHosDriverId() != 0 && item.getData() != null && item.getTransferId() != 0 && item.getType().equals(Core.TransferType.EDIT_HOS_EVENT_ALL_PERMISSION.getCode())) {
                                TransferStatusRequest tRStatus = new TransferStatusRequest(item.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                                listStatus.add(tRStatus);
                                if(Utils.isFlavorAllowToUseAllPermission()) {
                                    Type typeTransferEvent = new TypeToken<TransferEvent>() {}.getType();
                                    TransferEvent transferEvent = gson.fromJson(item.getData(), typeTransferEvent);
                                    if (transferEvent != null && transferEvent.getDriverEvent() != null) {
                                        int result = EventBL.adjustEditEventsForServerAllPermission(item, transferEvent, driverSelected);
                                        removeTwiceEvents = result == 1;
                                        if (transferEvent.getDriverEvent() != null && transferEvent.getDriverEvent().getTimestamp() >= initCycle) {
                                            resultRunDynamicAlgorithm = true;
                                        }
                                    }
                                    HOSTransferBL.DeleteHOSTransferByTransferId(item.getTransferId());
                                }
                            } else if (item.getHosDriverId() != 0 && item.getData() != null && item.getTransferId() != 0 && item.getType().equals(Core.TransferType.DELETE_HOS_EVENT_ALL_PERMISSION.getCode())) {
                                TransferStatusRequest tRStatus = new TransferStatusRequest(item.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                                listStatus.add(tRStatus);
                                if(Utils.isFlavorAllowToUseAllPermission()) {
                                Type typeTransferEventType4 = new TypeToken<TransferEventType4>() {
                                }.getType();
                                TransferEventType4 transferEvent4 = gson.fromJson(item.getData(), typeTransferEventType4);
                                if (transferEvent4 != null && transferEvent4.getEventList() != null && transferEvent4.getEventList().size() > 0) {
                                    // The returned long is used both as a success flag (above 0
                                    // sets removeTwiceEvents) and as a timestamp compared with the
                                    // cycle start.
                                    long result = EventBL.adjustDeleteEventsForServerAllPermission(item, transferEvent4, driverSelected);
                                    if (result > 0) {
                                        removeTwiceEvents = true;
                                    }
                                    if (result >= initCycle) {
                                        resultRunDynamicAlgorithm = true;
                                    }
                                }
                                HOSTransferBL.DeleteHOSTransferByTransferId(item.getTransferId());
                            }
                            } else if (item.getHosDriverId() != 0 && item.getData() != null && item.getTransferId() != 0 && item.getType().equals(Core.TransferType.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED_ALL_PERMISSION.getCode())) {
                                TransferStatusRequest tRStatus = new TransferStatusRequest(item.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                                listStatus.add(tRStatus);
                                if(Utils.isFlavorAllowToUseAllPermission()) {
                                    Type typeTransferEventType4 = new TypeToken<TransferEventType4>() {}.getType();
                                    TransferEventType4 transferEvent4 = gson.fromJson(item.getData(), typeTransferEventType4);
                                    if (transferEvent4 != null && transferEvent4.getEventList() != null && transferEvent4.getEventList().size() > 0) {
                                        // Same use of the returned long as for deletions: above 0
                                        // asks for the twice-event cleanup, and at or after
                                        // initCycle asks for the adjuster.
                                        long result = EventBL.adjustDutyStatusToUnidentifiedAllPermission(item, transferEvent4, driverSelected);
                                        if (result > 0) {
                                            removeTwiceEvents = true;
                                        }
                                        if (result >= initCycle) {
                                            resultRunDynamicAlgorithm = true;
                                        }
                                    }
                                    HOSTransferBL.DeleteHOSTransferByTransferId(item.getTransferId());
                                }
                            } else if (item.getHosDriverId() != 0 && item.getData() != null && item.getTransferId() != 0 && item.getType().equals(Core.TransferType.ASSIGN_UNIDENTIFIED_DUTY_STATUS_ALL_PERMISSION.getCode())) {
                                //this is for map unidentified to another duty status
                                TransferStatusRequest tRStatus = new TransferStatusRequest(item.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                                listStatus.add(tRStatus);
                                if(Utils.isFlavorAllowToUseAllPermission()) {
                                    Type typeTransferEventType4 = new TypeToken<TransferEventType4>() {}.getType();
                                    TransferEventType4 transferEvent4 = gson.fromJson(item.getData(), typeTransferEventType4);
                                    if (transferEvent4 != null && transferEvent4.getEventList() != null && transferEvent4.getEventList().size() > 0) {
                                        // Unlike the other branches, both driver slots are passed
                                        // here rather than the selected driver.
                                        long result = EventBL.adjustUnidentifiedToDutyStatusAllPermission(item, transferEvent4, driverActive, driverCo);
                                        if (result > 0) {
                                            removeTwiceEvents = true;
                                        }
                                        if (result >= initCycle) {
                                            resultRunDynamicAlgorithm = true;
                                        }
                                    }
                                    HOSTransferBL.DeleteHOSTransferByTransferId(item.getTransferId());
                                }
                            } else if (item.getHosDriverId() != 0 && item.getData() != null && item.getTransferId() != 0 && item.getType().equals(Core.TransferType.ADD_TWO_EVENT.getCode())) {
                                TransferStatusRequest tRStatus = new TransferStatusRequest(item.getTransferId(), Core.TransferStatus.DOWNLOAD_COMPLETED.ordinal());
                                listStatus.add(tRStatus);
                                Type typeTransferEventType4 = new TypeToken<TransferEventType4>() {}.getType();
                                TransferEventType4 transferEvent4 = gson.fromJson(item.getData(), typeTransferEventType4);
                                // Needs at least two events. The first two are linked to each
                                // other through their reference ids before they are applied.
                                // Example: ids 10 and 11 give event1 reference 11 and event2
                                // reference 10.
                                if (transferEvent4 != null && transferEvent4.getEventList() != null && transferEvent4.getEventList().size() >= 2) {
                                    Event event1 = transferEvent4.getEventList().get(0);
                                    Event event2 = transferEvent4.getEventList().get(1);
                                    //I should to connect my two added events
                                    event1.setHosEventReferenceId(event2.getHosEventId());
                                    event2.setHosEventReferenceId(event1.getHosEventId());
                                    transferEvent4.getEventList().set(0, event1);
                                    transferEvent4.getEventList().set(1, event2);
                                    for (Event eHOS : transferEvent4.getEventList()) {
                                        EventBL.adjustEventsEditForServer(eHOS, driverSelected, item.getTransferId());
                                    }
                                }
                                // The stored HOS transfer is deleted even when fewer than two
                                // events were present and nothing was applied.
                                HOSTransferBL.DeleteHOSTransferByTransferId(item.getTransferId());
                            } else if (item.getHosDriverId() != 0 && item.getData() != null && item.getTransferId() != 0 && item.getType().equals(Core.TransferType.ADD_TWO_EVENT_ALL_PERMISSION.getCode())) {
                                TransferStatusRequest tRStatus = new TransferStatusRequest(item.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                                listStatus.add(tRStatus);
                                if(Utils.isFlavorAllowToUseAllPermission()) {
                                Type typeTransferEventType4 = new TypeToken<TransferEventType4>() {
                                }.getType();
                                TransferEventType4 transferEvent4 = gson.fromJson(item.getData(), typeTransferEventType4);
                                if (transferEvent4 != null && transferEvent4.getEventList() != null && transferEvent4.getEventList().size() > 0) {
                                    // Only the first event's timestamp is checked against the
                                    // cycle start to decide whether the adjuster reruns.
                                    int result = EventBL.adjustAddListEventsForServerAllPermission(item, transferEvent4, driverSelected);
                                    removeTwiceEvents = result == 1;
                                    Event event1 = transferEvent4.getEventList().get(0);
                                    if (event1 != null && event1.getTimestamp() >= initCycle) {
                                        resultRunDynamicAlgorithm = true;
                                    }
                                }
                                HOSTransferBL.DeleteHOSTransferByTransferId(item.getTransferId());
                            }
                            }
                            else {
                                // Unknown types and items missing a driver id, data or transfer id
                                // are acknowledged as PROCESS_COMPLETED and deleted without being
                                // applied.
                                TransferStatusRequest tRStatus = new TransferStatusRequest(item.getTransferId(), Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                                listStatus.add(tRStatus);
                                HOSTransferBL.DeleteHOSTransferByTransferId(item.getTransferId());
                            }
                        }

                        // The acknowledgements travel back as a new upload in the same queue, with
                        // motive CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW, listing each
                        // transfer id with its status. Nothing is queued when every
                        // acknowledgement was taken back.
                        if (listStatus.size() > 0) {
                            ConfirmationTransfersRequest confirmationTransfersRequest = new ConfirmationTransfersRequest();
                            confirmationTransfersRequest.setTransferIds(listStatus);
                            Transfer transferDownloadConfirmation = new Transfer();
                            transferDownloadConfirmation.setData(gson.toJson(confirmationTransfersRequest));
                            transferDownloadConfirmation.setHosDriverId(transfer.getHosDriverId());
                            transferDownloadConfirmation.setMotive(Core.TransferMotive.CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW.ordinal());
                            TransferBL.AddTransferToTransfer(transferDownloadConfirmation);
                        }

                        // The adjuster runs only when the twice-event cleanup also ran. An event
                        // inside the cycle with no cleanup flag leaves the adjuster idle.
                        if (removeTwiceEvents) {
                            EventBL.removeTwiceEventsAllPermission(driverSelected);
                            if (resultRunDynamicAlgorithm) {
                                runDynamicAlgorithm(driverSelected, initCycle);
                            }
                        }
                    }
                }

                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DATE_FROM_SERVER.ordinal()) {
                    Type typeCheckAppVersionResponse = new TypeToken<UpdateDateResponse>() {}.getType();
                    // The reply carries the server's epoch timestamp, which is compared with the
                    // value stored by the previous reply.
                    UpdateDateResponse updateDateResponse = gson.fromJson(response, typeCheckAppVersionResponse);
                    if (updateDateResponse != null) {
                        // The previous value is read before SaveKey overwrites it, so the
                        // comparison is against the last stored server time.
                        String serverTimestamp = Utils.GetValue("date_server");
                        Driver driverActive = MySingleton.getInstance().getActiveDriver();
                        Driver driverCo = MySingleton.getInstance().getCoDriver();
                        Utils.SaveKey("date_server", String.valueOf(updateDateResponse.getEpochTimestamp()));
                        // The first stored value only gets saved. Later, an unchanged value does
                        // nothing. Example: stored "1000" and a reply of 1000 is skipped; a reply
                        // of 1060 goes on to the cycle check.
                        if (serverTimestamp != null && !serverTimestamp.equals("") && !serverTimestamp.equals(String.valueOf(updateDateResponse.getEpochTimestamp()))) {
                            if (driverActive != null) {
                                //run the adjuster task from the start of the cycle when the server time falls inside it
                                long currentTime = System.currentTimeMillis()/1000;
                                long serverTime = updateDateResponse.getEpochTimestamp();
                                long initCycle = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driverActive.getHosDriverId()), driverActive.getRuleSet());
                                // The adjuster for the active driver starts from the cycle start
                                // only when the server time lies between that start and the
                                // device's current time, both ends included.
                                if (serverTime >= initCycle && serverTime <= currentTime) {
                                    AdjusterTaskController task = new AdjusterTaskController();
                                    task.execute(new AdjusterTaskParams(driverActive, initCycle, false));
                                }
                                // The co-driver is checked only inside the active-driver branch,
                                // with its own cycle start, so without an active driver neither
                                // driver is adjusted.
                                if (driverCo != null) {
                                    initCycle = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driverCo.getHosDriverId()), driverCo.getRuleSet());
                                    if (serverTime >= initCycle && serverTime <= currentTime) {
                                        AdjusterTaskController task = new AdjusterTaskController();
                                        task.execute(new AdjusterTaskParams(driverCo, initCycle, false));
                                    }
                                }
                            }
                        }
                    }
                }

                if (transfer.getMotive() == Core.TransferMotive.CHECK_UPDATE_APP.ordinal()) {
                    Type typeCheckAppVersionResponse = new TypeToken<CheckAppVersionResponse>() {}.getType();
                    CheckAppVersionResponse checkAppVersionResponse = gson.fromJson(response, typeCheckAppVersionResponse);
                    if (checkAppVersionResponse != null) {
                        // The login code and server message are stored in MySingleton first, so
                        // whatever reacts to the broadcast below can read them.
                        MySingleton.getInstance().setCodeLogin(checkAppVersionResponse.getCode());
                        MySingleton.getInstance().setMessageFromServer(checkAppVersionResponse.getMessage());

                        // Log all session state changes for debugging
                        if (checkAppVersionResponse.getCode().equals(Core.LoginCodeType.FORCED_LOGOUT_UNAUTHORIZED.getCode())) {
                            ApolloLogger.getInstance().w("TransferBL",
                                "[SESSION_STATE] Server reports FORCED_LOGOUT - Code: " + checkAppVersionResponse.getCode());
                            ApolloLogger.getInstance().w("TransferBL",
                                "[SESSION_STATE] Message: " + checkAppVersionResponse.getMessage());
                            ApolloLogger.getInstance().w("TransferBL",
                                "[SESSION_STATE] This indicates user is logged in on another device or session expired");
                        } else if (checkAppVersionResponse.getCode() != Core.LoginCodeType.LOGIN_SUCCESS.getCode()) {
                            ApolloLogger.getInstance().i("TransferBL",
                                "[SESSION_STATE] Server response code: " + checkAppVersionResponse.getCode() +
                                ", message: " + checkAppVersionResponse.getMessage());
                        }

                        //region SAVE THE DATA
                        Utils.SaveKey("UpdateAppData", response);
                        sendBroadcastForUpdatePrincipal();
                           //endregion
                    }
                }

                   //region Download template for DVIR
                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_CUSTOM_DVIR_TEMPLATES.ordinal()) {
                    Gson gsonJson = new Gson();
                    // The templates come in the data list of a generic action reply. Each element
                    // is turned into a JSONObject and parsed into a template on its own.
                    ActionResponse actionResponse = gsonJson.fromJson(response, ActionResponse.class);
                    ArrayList<?> ArrayConfiguration = actionResponse.getData();
                    JSONArray jsonArray = new JSONArray(ArrayConfiguration);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CustomDVIRTemplate customDVIRTemplate = new Gson().fromJson(jsonObject.toString(), CustomDVIRTemplate.class);
                        if (customDVIRTemplate != null) {
                            // An inactive template is removed along with its items and all its
                            // type/subtype links, and nothing else is done for it.
                            if (customDVIRTemplate.getActive() == 0) {
                                CustomDVIRTemplateBL.DeleteByTemplateId(customDVIRTemplate.getTemplateId());
                                CustomDVIRItemBL.DeleteAllCustomDVIRItemsByTemplateId(customDVIRTemplate.getTemplateId());
                                TemplateByTypeAndSubtypeBL.DeleteAllTemplateByTypeSubtypeByTemplateId(customDVIRTemplate.getTemplateId());
                            } else {
                                //I should update the templateByTypeAndSubtype
                                if (customDVIRTemplate.getAssetSubtypes() != null && customDVIRTemplate.getAssetSubtypes().size() > 0) {
                                    for (AssetSubtype tr : customDVIRTemplate.getAssetSubtypes()) {
                                        TemplateByTypeAndSubtype templateByTypeAndSubtypeBD = TemplateByTypeAndSubtypeBL.GetTemplateByTypeSubtype(customDVIRTemplate.getTemplateId(),
                                                customDVIRTemplate.getHosAssetTypeId(), tr.getSubtypeId());

                                        if (templateByTypeAndSubtypeBD == null) {
                                            TemplateByTypeAndSubtype templateByTypeAndSubtype = new TemplateByTypeAndSubtype();
                                            templateByTypeAndSubtype.setTemplateId(customDVIRTemplate.getTemplateId());
                                            templateByTypeAndSubtype.setAssetTypeId(customDVIRTemplate.getHosAssetTypeId());
                                            templateByTypeAndSubtype.setAssetSubtypeId(tr.getSubtypeId());
                                            TemplateByTypeAndSubtypeBL.AddTemplateTypeSubtype(templateByTypeAndSubtype);
                                        }
                                    }
                                } else {
                                    //I should apply to all subtypes, but only of the current language.
                                    List<AssetSubtype> listSubtypes = AssetSubtypeBL.GetAllSubtypesByAssetTypeAndLang(customDVIRTemplate.getHosAssetTypeId(), LocaleManager.getLangId());
                                    if (listSubtypes != null && listSubtypes.size() > 0) {
                                        for (AssetSubtype tr : listSubtypes) {
                                            TemplateByTypeAndSubtype templateByTypeAndSubtypeBD = TemplateByTypeAndSubtypeBL.GetTemplateByTypeSubtype(customDVIRTemplate.getTemplateId(),
                                                    customDVIRTemplate.getHosAssetTypeId(), tr.getSubtypeId());

                                            if (templateByTypeAndSubtypeBD == null) {
                                                TemplateByTypeAndSubtype templateByTypeAndSubtype = new TemplateByTypeAndSubtype();
                                                templateByTypeAndSubtype.setTemplateId(customDVIRTemplate.getTemplateId());
                                                templateByTypeAndSubtype.setAssetTypeId(customDVIRTemplate.getHosAssetTypeId());
                                                templateByTypeAndSubtype.setAssetSubtypeId(tr.getSubtypeId());
                                                TemplateByTypeAndSubtypeBL.AddTemplateTypeSubtype(templateByTypeAndSubtype);
                                            }
                                        }

                                    }
                                }
                                //I should process the childrens to add in just one list that contains subchilren and children
                                List<CustomDVIRItem> listItemsDVIR = new ArrayList<>();

                                // Items and their sub-items are flattened into one list, one level
                                // deep, and each sub-item gets its parent's id. Example: item 5
                                // with sub-items 8 and 9 gives [5, 8, 9], with 8 and 9 pointing to
                                // parent 5.
                                if (customDVIRTemplate.getCustomItems() != null && !customDVIRTemplate.getCustomItems().isEmpty()) {
                                    for (CustomDVIRItem item : customDVIRTemplate.getCustomItems()) {
                                        listItemsDVIR.add(item);
                                        if (item.getCustomSubItems() != null && !item.getCustomSubItems().isEmpty()) {
                                            for (int i2 = 0; i2 < item.getCustomSubItems().size(); i2++) {
                                                item.getCustomSubItems().get(i2).setParentId(item.getItemId());
                                            }
                                            listItemsDVIR.addAll(item.getCustomSubItems());
                                        }
                                    }
                                }

                                // Insert or update by template id, depending on whether the
                                // template is already stored.
                                CustomDVIRTemplate tBD = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(customDVIRTemplate.getTemplateId());
                                if (tBD != null) {
                                    CustomDVIRTemplateBL.UpdateTemplate(customDVIRTemplate);
                                } else {
                                    CustomDVIRTemplateBL.AddTemplate(customDVIRTemplate);
                                }

                                if (!listItemsDVIR.isEmpty()) {
                                    for (CustomDVIRItem item : listItemsDVIR) {
                                        // Inactive items are deleted by id. Active items get the
                                        // template id and are inserted or updated by item id.
                                        if (item.getActive() == 0) {
                                            CustomDVIRItemBL.DeleteByItemId(item.getItemId());
                                        } else {
                                            //I asisgn the group ID to item
                                            item.setCustomDVIRTemplateId(customDVIRTemplate.getTemplateId());
                                            CustomDVIRItem tItemBD = CustomDVIRItemBL.GetItemById(item.getItemId());
                                            if (tItemBD != null) {
                                                CustomDVIRItemBL.UpdateItem(item);
                                            } else {
                                                CustomDVIRItemBL.AddItem(item);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Same ELD bump as after a version update: an app version above 0 goes up by
                    // one and its timestamp is reset to 0.
                    ELD eld = MySingleton.getInstance().getEld();
                    if (eld != null && eld.getAppVersion() > 0) {
                        eld.setAppVersion(eld.getAppVersion() + 1);
                        eld.setTimestampVersion(0);
                        EldBL.AddEld(eld);
                    }
                }
                   //endregion

                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DRIVER_DOCUMENTS.ordinal()) {
                    // Documents flagged with delete 1 are removed by id; all others are converted
                    // and passed to ManageDocument.
                    Type typeDocumentListResponse = new TypeToken<DocumentListResponse>() {}.getType();
                    DocumentListResponse result = gson.fromJson(response, typeDocumentListResponse);
                    if (result != null && result.getDocumentUpdateResponseList() != null && result.getDocumentUpdateResponseList().size() > 0) {
                        //I should to save my document / inactived documents and deleted, etc
                        for (DocumentRequest document : result.getDocumentUpdateResponseList()) {
                            if (document.getDelete() == 1) {
                                DocumentBL.DeleteDocumentById(document.getHOSDriverDocId());
                            } else {
                                Document documentToBD = new Document();
                                documentToBD.convertToDocumentResponse(document);
                                DocumentBL.ManageDocument(documentToBD);
                            }
                        }
                    }
                }

                if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DRIVER_FUEL_RECEIPT.ordinal()) {
                    Type typeFuelReceiptListResponse = new TypeToken<FuelReceiptListResponse>() {}.getType();
                    //need to delete fuelreceipt by driver id transfer.getHosDriverId()
                    FuelReceiptBL.DeleteFuelReceiptByDriverId(transfer.getHosDriverId());
                    // The driver's stored receipts were deleted before this parse, so a reply with
                    // no receipts leaves the driver with none. If the parse throws, the receipts
                    // are already gone and the transfer stays queued.
                    FuelReceiptListResponse result = gson.fromJson(response, typeFuelReceiptListResponse);
                    if (result != null && result.getFuelReceiptList() != null && result.getFuelReceiptList().size() > 0) {
                        //I should to save my fuelreceipt
                        for (FuelReceiptRequest fuelReceiptR : result.getFuelReceiptList()) {
                            FuelReceipt fuelReceipt = new FuelReceipt();
                            fuelReceipt.convertToFuelReceiptResponse(fuelReceiptR);
                            FuelReceiptBL.ManageFuelReceipt(fuelReceipt);
                        }
                    }
                }
            }
            // the transfer is only removed when its response was processed without errors
            TransferBL.DeleteTransferFromTransfer(transfer.getTransferId());
        } catch (Exception ex) {
            // Reached on any failure in the blocks above, so the delete is skipped and the
            // download transfer stays in the queue.
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.processResponseFromDownload: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }
         //endregion

    /**
     * Gets transfers by motive
     *
     * @param type motive of transfers
     */
    public static List<Transfer> GetTransfersByMotive(int type) {
        // Same pattern as the other reads: when the query throws, the empty list is returned.
        List<Transfer> transferList = new ArrayList<>();
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            transferList = mySQLClass.GetTransfersByMotive(type);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.GetTransfersFromTransferByMotive: ", e.getMessage());
        }
        return transferList;
    }

    /**
     * Starts the adjuster task for one driver from the given cycle start, with no listener
     * attached. processResponseFromDownload calls it after all-permission changes inside the
     * current cycle; failures are only reported.
     */
    public static void runDynamicAlgorithm(Driver driver, long initCycle){
        try{
            AdjusterTaskController task = new AdjusterTaskController();
            task.setListener(null);   
            task.execute(new AdjusterTaskParams(driver, initCycle));
        }
        catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics("TransferBL.runDynamicAlgorithm: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public static ArrayList<DefectItem> GetDefectItemList(JSONArray responseStringArray) {
        ArrayList<DefectItem> results = new ArrayList<>();
        return results;
    }

    /**
     * Sends the showMessageServer broadcast limited to this app's own package, so only receivers
     * inside the app get it. It is called after a CHECK_UPDATE_APP reply has been stored.
     */
    private static void sendBroadcastForUpdatePrincipal() {
        final String BROADCAST_NAME = "showMessageServer";
        Intent intent = new Intent();
        intent.setAction(BROADCAST_NAME);
        intent.setPackage(MyApplication.GetAppContext().getPackageName());
        MyApplication.GetAppContext().sendBroadcast(intent);
    }
}

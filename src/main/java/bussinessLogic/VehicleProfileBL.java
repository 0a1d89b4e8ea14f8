package bussinessLogic;

import com.google.gson.JsonObject;

import dataAccess.MySQLClass;

import ecm.data.ECMDoubleValue;

import modelClasses.Driver;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;

import services.ApolloLogger;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * The vehicle the driver works with (the single row of the vehicleProfile table, also held in
 * MySingleton), its odometer values, and the downloads of the vehicle's drivers and events.
 */
public class VehicleProfileBL {
    private static final String TAG = "VehicleProfileBL";

    private static MySQLClass db() {
        return MySQLClass.getInstance(MyApplication.GetAppContext());
    }

    /**
     * Replaces the stored profile (the table keeps one row) and the cached one. False when the
     * profile could not be stored.
     */
    public static boolean AddVehicleProfile(VehicleProfile vehicleProfile) {
        try {
            db().DeleteTable("vehicleProfile");
            db().AddVehicleProfile(vehicleProfile);
            if (db().GetVehicleProfile() == null) {
                return false;
            }
            MySingleton.getInstance().setVehicleProfile(vehicleProfile);
            return true;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL.AddVehicleProfile: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return false;
        }
    }

    public static void DeleteVehicleProfile() {
        try {
            db().DeleteTable("vehicleProfile");
            MySingleton.getInstance().setVehicleProfile(null);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL.DeleteVehicleProfile: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Asks the server for the drivers that used this vehicle (the answer replaces driverCMV).
     */
    public static void DownloadDriversByCMV(VehicleProfile vehicleProfile) {
        queueCMVDownload(vehicleProfile, Core.TransferMotive.DOWNLOAD_DRIVERS_CMV);
    }

    /**
     * Asks the server for the drivers of this vehicle and their events.
     */
    public static void DownloadEventsAndDriversByCMV(VehicleProfile vehicleProfile) {
        queueCMVDownload(vehicleProfile, Core.TransferMotive.DOWNLOAD_DRIVERS_EVENTS_CMV);
    }

    private static void queueCMVDownload(VehicleProfile vehicleProfile, Core.TransferMotive motive) {
        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            JsonObject data = new JsonObject();
            data.addProperty("hosClientId", vehicleProfile.getHosClientId());
            data.addProperty("tractorNumber", vehicleProfile.getTractorNumber());
            data.addProperty("tractorVin", vehicleProfile.getTractorVin());
            data.addProperty("hosAssetId", vehicleProfile.getHosAssetId());
            Transfer transfer = new Transfer();
            transfer.setData(data.toString());
            transfer.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
            transfer.setMotive(motive.ordinal());
            transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL.queueCMVDownload: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Null when no profile is stored or the read fails.
     */
    public static VehicleProfile GetVehicleProfile() {
        try {
            return db().GetVehicleProfile();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL.GetVehicleProfile: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return null;
        }
    }

    /**
     * Keeps the last ECM odometer reading on the profile. Nothing happens without a profile.
     */
    public static void UpdateLastECMVehicleMilesVehicleProfile(ECMDoubleValue value) {
        try {
            VehicleProfile profile = MySingleton.getInstance().getVehicleProfile();
            if (profile != null) {
                profile.setLastEcmVehicleMiles(value);
                db().UpdateVehicleProfile(profile);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL.UpdateLastECMVehicleMilesVehicleProfile: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * The VIN the ECM reports becomes the tractor's VIN on the profile (an empty one is ignored).
     */
    public static void UpdateVINVehicleProfile(String vin) {
        try {
            VehicleProfile profile = MySingleton.getInstance().getVehicleProfile();
            if (profile != null && vin != null && !vin.trim().isEmpty() && !vin.equals(profile.getTractorVin())) {
                profile.setTractorVin(vin);
                db().UpdateVehicleProfile(profile);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL.UpdateVINVehicleProfile: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Stores the odometer shown to the driver (miles).
     */
    public static void UpdateVisualOdometerVehicleProfile(double visualVehicleMile) {
        try {
            VehicleProfile profile = MySingleton.getInstance().getVehicleProfile();
            if (profile != null) {
                profile.setVisualVehicleMile(visualVehicleMile);
                db().UpdateVehicleProfile(profile);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL.UpdateVisualOdometerVehicleProfile: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }

    /**
     * Tells the server the VIN of the tractor the driver (and co-driver, 0 for none) selected.
     */
    public static void addNewVINToTransfer(int hosDriverId, int hosCoDriverId, String vin, int hosClientId) {
        try {
            JsonObject data = new JsonObject();
            data.addProperty("hosDriverId", hosDriverId);
            data.addProperty("hosCoDriverId", hosCoDriverId);
            data.addProperty("vin", vin);
            data.addProperty("hosClientId", hosClientId);
            data.addProperty("timestamp", System.currentTimeMillis() / 1000);
            Transfer transfer = new Transfer();
            transfer.setData(data.toString());
            transfer.setHosDriverId(hosDriverId);
            transfer.setMotive(Core.TransferMotive.ADD_VIN.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL.addNewVINToTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
    }
}

package dataAccess;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import services.ApolloLogger;
import utils.Utils;

/**
 * Each method opens the writable database and catches its own exceptions. A failed call returns 0
 * or nothing instead of throwing, except where getWritableDatabase sits outside the try.
 */
public class MySQLClass extends SQLiteOpenHelper {

    /**
     * Inserts one vehicleProfile row built from vp. Nothing is returned, and the new row id is
     * only logged.
     */
    public void AddVehicleProfile(VehicleProfile vp) {
        try {
            ContentValues values = new ContentValues();

            SQLiteDatabase myDB = this.getWritableDatabase();
            values.put("tractorNumber", vp.getTractorNumber());
            values.put("trailerNumber", vp.getTrailerNumber());
            values.put("tractorVin", vp.getTractorVin());
            values.put("tractorLicensePlate", vp.getTractorLicensePlate());
            values.put("tractorRegistration", vp.getTractorRegistration());
            values.put("trailerVin", vp.getTrailerVin());
            values.put("trailerLicensePlate", vp.getTrailerLicensePlate());
            values.put("trailerRegistration", vp.getTrailerRegistration());
            values.put("visualVehicleMile", vp.getVisualVehicleMile());
            values.put("offsetVehicleMile", vp.getOffsetVehicleMile());
            values.put("ecmVehicleMile", vp.getEcmVehicleMiles());
            // getLastEcmVehicleMiles() and its getTimestamp() must not be null. Otherwise the
            // NullPointerException is caught below and no row is inserted.
            values.put("lastVehicleMilesValue", vp.getLastEcmVehicleMiles().getValue());
            // The timestamp is stored as the long from getTime().
            values.put("lastVehicleMilesTimestamp", vp.getLastEcmVehicleMiles().getTimestamp().getTime());
            values.put("trailerNumber_2", vp.getTrailerNumber2());
            values.put("trailerVin_2", vp.getTrailerVin2());
            values.put("trailerLicensePlate_2", vp.getTrailerLicensePlate2());
            values.put("trailerRegistration_2", vp.getTrailerRegistration2());
            values.put("hosClientId", vp.getHosClientId());
            values.put("hosAssetId", vp.getHosAssetId());
            values.put("trailerNumber_3", vp.getTrailerNumber3());
            values.put("trailerVin_3", vp.getTrailerVin3());
            values.put("trailerLicensePlate_3", vp.getTrailerLicensePlate3());
            values.put("trailerRegistration_3", vp.getTrailerRegistration3());
            values.put("hosHomeBaseId", vp.getHosHomeBaseId());
            values.put("fuelType", vp.getFuelType());
            // insert returns the new row id, or -1 when the insert fails without throwing.
            long somevar = myDB.insert("vehicleProfile", null, values);
            ApolloLogger.getInstance().d("ContentValues", "AddVehicleProfile: " + somevar);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddVehicleProfile: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Returns the new row id cast to int, -1 when insert fails, or 0 when an exception is caught.
     * The cast keeps the low 32 bits, so row id 4294967297 would come back as 1.
     */
    public int AddViolation(Violation violation) {
        int result = 0;
        try {
            ContentValues values = new ContentValues();
            SQLiteDatabase myDB = this.getWritableDatabase();
            values.put("hosDriverId", violation.getHosDriverId());
            values.put("timestamp", violation.getTimestamp());
            values.put("violationTimestamp", violation.getViolationTimestamp());
            values.put("violationCode", violation.getViolationCode());
            values.put("violation", violation.getViolation());
            values.put("hosViolationId", violation.getHosViolationId());
            values.put("hosRuleSetId", violation.getHosRuleSetId());
            values.put("jurisdictionCode", violation.getJurisdictionCode());
            long somevar = myDB.insert("violation", null, values);
            result = (int) somevar;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddViolation: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return result;
    }

    /**
     * A null where clause makes delete remove every row of the table.
     */
    public void DeleteAllAssetSubtypes() {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("hosAssetSubTypes", null, null);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllAssetSubtypes: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void DeleteAllAssets() {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("assets", null, null);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllAssets: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void DeleteAllCoDriver() {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("coDriver", null, null);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllCoDriver: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }

    }

    /**
     * Deletes customItem rows whose itemId matches.
     */
    public void DeleteAllCustomDVIRItemById(int itemId) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            // delete takes its arguments as strings, so the int id is converted with
            // String.valueOf.
            myDB.delete("customItem", "itemId= ? ", new String[]{String.valueOf(itemId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllCustomDVIRItems: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void DeleteAllCustomDVIRItems() {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("customItem", null, null);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllCustomDVIRItems: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }


    /**
     * Deletes every customItem row that belongs to one template.
     */
    public void DeleteAllCustomDVIRItemsByTemplateId(int customDVIRTemplateId) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("customItem", "customDVIRTemplateId= ? ", new String[]{String.valueOf(customDVIRTemplateId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllCustomDVIRItems: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void DeleteAllCustomDVIRTemplates() {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("customDVIRTemplate", null, null);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllCustomDVIRTemplates: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Any failure ends here with no report or log. The same holds for the other methods whose
     * catch block is empty.
     */
    public void DeleteAllDVIRReport() {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("dvirReport", null, null);
        } catch (Exception e) {
        }
    }

    public void DeleteAllDriverAcum() {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("driverAcum", null, null);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void DeleteAllDriversCMV() {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("driverCMV", null, null);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllDriversCMV: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Deletes every event row whatever its header. Any failure ends here with no report or log.
     */
    public void DeleteAllEvents() {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("event", null, null);
        } catch (Exception e) {
        }
    }

    public void DeleteAllHeaders() {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("header", null, null);
        } catch (Exception e) {
        }
    }

    public void DeleteAllHosClient() {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("hosClient", null, null);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllHosClient: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void DeleteAllTemplateByTypeSubtype() {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("templateByTypeSubType", null, null);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllTemplateByTypeSubtype: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }


    /**
     * The template column is matched against customDVIRTemplateId.
     */
    public void DeleteAllTemplateByTypeSubtypeByTemplateId(int customDVIRTemplateId) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("templateByTypeSubType", "template= ? ", new String[]{String.valueOf(customDVIRTemplateId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllTemplateByTypeSubtypeByTemplateId: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void DeleteAssetById(int assetId) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("assets", "assetId= ? ", new String[]{String.valueOf(assetId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAssetById: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void DeleteCoDriverById(int hosDriverId) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("coDriver", "hosDriverId= ? ", new String[]{String.valueOf(hosDriverId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteCoDriverById: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void DeleteCustomDVIRTemplateById(int customDVIRTemplateId) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("customDVIRTemplate", "customDVIRTemplateId= ? ", new String[]{String.valueOf(customDVIRTemplateId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteCustomDVIRTemplateById: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void DeleteDTCCodeReport() {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("dtcCodeReport", null, null);
        } catch (Exception e) {
        }
    }

    public void DeleteDTCReport() {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("dtcReport", null, null);
        } catch (Exception e) {
        }
    }

    public void DeleteDVIRReport(int dvirReportId) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("dvirReport", "DVIRReportId= ?", new String[]{String.valueOf(dvirReportId)});
        } catch (Exception e) {
        }
    }

    /**
     * Returns the number of rows deleted. A return of 0 can mean no match or a caught failure.
     */
    public int DeleteDocument(int id) {
        int result = 0;
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            result = myDB.delete("table_document", "hosDocumentId= ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteDocument: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return result;
    }

    public int DeleteDocumentByDriverId(int hosDriverId) {
        int result = 0;
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            result = myDB.delete("table_document", "hosDriverId= ?", new String[]{String.valueOf(hosDriverId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteDocumentByDriverId: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return result;
    }

    /**
     * Matches localDocumentId rather than hosDocumentId, which DeleteDocument uses.
     */
    public int DeleteDocumentByLocalId(int localDocumentId) {
        int result = 0;
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            result = myDB.delete("table_document", "localDocumentId= ?", new String[]{String.valueOf(localDocumentId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteDocumentByLocalId: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return result;
    }


    /**
     * Removes only this driver's driverAcum rows. DeleteAllDriverAcum clears the whole table.
     */
    public void DeleteDriverAcum(int hosDriverId) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("driverAcum", "hosDriverId= ?", new String[]{String.valueOf(hosDriverId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void DeleteDriverCMVById(int hosDriverId) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("driverCMV", "hosDriverId= ? ", new String[]{String.valueOf(hosDriverId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteDriverCMVById: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Deletes a driver's events and then the driver's headers as one transaction, so either both
     * go or neither does. getWritableDatabase sits outside the try, so a failure to open the
     * database reaches the caller.
     */
    public void DeleteDriverEventsAndHeaders(int hosDriverId) {
        SQLiteDatabase myDB = this.getWritableDatabase();
        myDB.beginTransaction();
        String subquery = "SELECT hosHeaderId FROM header WHERE hosDriverId = ?";
        try {
            // Events must be deleted before headers. The subquery finds event rows through the
            // driver's header ids, so deleting headers first would leave that driver's events
            // behind.
            myDB.delete("event", "hosHeaderId IN (" + subquery + ")", new String[]{String.valueOf(hosDriverId)});
            myDB.delete("header", "hosDriverId= ?", new String[]{String.valueOf(hosDriverId)});
            myDB.setTransactionSuccessful();

        } catch (Exception e) {
            // No setTransactionSuccessful was reached, so endTransaction in finally rolls back
            // both deletes.
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteDriverEventsAndHeaders: ", e.getMessage());
        } finally {
            myDB.endTransaction();
        }
    }

    /**
     * Despite the name, this deletes every event of one header and returns how many were removed.
     */
    public int DeleteEvent(int headerId) {
        int result = 0;
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            result = myDB.delete("event", "hosHeaderId= ?", new String[]{String.valueOf(headerId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteEvent: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return result;
    }

    /**
     * Removes the header and its events by the same hosHeaderId. The two deletes are not in one
     * transaction, so a failure on the second leaves the header gone and its events in place.
     */
    public void DeleteEventByHosHeaderId(int headerId) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("header", "hosHeaderId= ?", new String[]{String.valueOf(headerId)});
            myDB.delete("event", "hosHeaderId= ?", new String[]{String.valueOf(headerId)});
        } catch (Exception e) {
        }
    }

    public int DeleteFuelReceipt(int id) {
        int result = 0;
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            result = myDB.delete("fuelReceipt", "hosFuelReceiptId= ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteFuelReceipt: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return result;
    }

    public int DeleteFuelReceiptByDriverId(int hosDriverId) {
        int result = 0;
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            result = myDB.delete("fuelReceipt", "hosDriverId= ?", new String[]{String.valueOf(hosDriverId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteFuelReceiptByDriverId: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return result;
    }

    /**
     * Matches the fuelReceiptId column, while DeleteFuelReceipt matches hosFuelReceiptId.
     */
    public int DeleteFuelReceiptByLocalId(int localId) {
        int result = 0;
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            result = myDB.delete("fuelReceipt", "fuelReceiptId= ?", new String[]{String.valueOf(localId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteFuelReceiptByLocalId: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return result;
    }

    public void DeleteHOSTransferByHosDriverId(int hosDriverId) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("hosTransfer", "hosDriverId=? ", new String[]{String.valueOf(hosDriverId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteHOSTransfers: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * The column is hostTransferId, spelled as the table defines it.
     */
    public void DeleteHOSTransferByTransferId(int hostTransferId) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("hosTransfer", "hostTransferId= ? ", new String[]{String.valueOf(hostTransferId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteHOSTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void DeleteHeader(int hosHeaderId) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("header", "hosHeaderId= ?", new String[]{String.valueOf(hosHeaderId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteHeader: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public int DeleteHomeBase(int id) {
        int result = 0;
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            result = myDB.delete("table_home_base", "hosHomeBaseId= ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteHomeBase: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return result;
    }

    public void DeleteHosClientById(int hosClientId) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("hosClient", "hosClientId= ? ", new String[]{String.valueOf(hosClientId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteHosClientById: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void DeleteNotifications() {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("notification", null, null);
        } catch (Exception e) {
        }
    }


    /**
     * Removes one driver's notifications. DeleteNotifications clears them all.
     */
    public void DeleteNotificationsByDiverId(int driverId) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("notification", "hosDriverId= ?", new String[]{String.valueOf(driverId)});
        } catch (Exception e) {
        }
    }

    public void DeleteSchedule(int id) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("schedule", "id =? ", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteViolationSchedule: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }


    /**
     * types is placed directly inside the IN list, so it must already be a comma-separated list of
     * SQL values. For example, types "2,5" and hosDriverId 7 give "DELETE FROM schedule WHERE type
     * in (2,5) AND hosDriverId = 7". A null types becomes "in (null)", which matches nothing.
     */
    public void DeleteSchedulesByTypes(String types, int hosDriverId) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();

            String query = "DELETE FROM schedule WHERE type in (" + String.valueOf(types) + ")";
            // A hosDriverId of -1 or lower adds no driver filter, so the listed types are deleted
            // for every driver.
            if (hosDriverId > -1) {
                query += " AND hosDriverId = " + String.valueOf(hosDriverId);
            }
            myDB.execSQL(query);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteScheduleByHosDriverId: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Deletes schedules of the listed types that belong to any driver except activeHosDriverId.
     * types follows the same format as in DeleteSchedulesByTypes.
     */
    public void DeleteSchedulesForDutyStatusChange(int activeHosDriverId, String types) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();

            String query = "DELETE FROM schedule WHERE type in (" + String.valueOf(types) + ")";
            // Rows with a NULL hosDriverId are not matched by "<>" and are kept.
            query += " AND hosDriverId <> " + String.valueOf(activeHosDriverId);
            myDB.execSQL(query);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteSchedulesForDutyStatusChange: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Deletes every shipment linked to the given header and returns the count.
     */
    public int DeleteShipment(int headerId) {
        int result = 0;
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            result = myDB.delete("shipment", "hosHeaderId= ?", new String[]{String.valueOf(headerId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteShipment: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
        return result;
    }

    /**
     * Empties the named table. A table that does not exist raises an exception, which is caught
     * and reported.
     */
    public void DeleteTable(String nameTable) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete(nameTable, null, null);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAll: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void DeleteTransfer(int localId) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("transfer", "transferId= ? ", new String[]{String.valueOf(localId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }


    public void DeleteTransfers(int hosDriverId) {
        try {
            SQLiteDatabase myDB = this.getWritableDatabase();
            myDB.delete("transfer", "hosDriverId=? ", new String[]{String.valueOf(hosDriverId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteTransfers: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Deletes events whose header has hosDriverId 0 and a timestamp at or before todayTimestamp.
     * The headers themselves are kept.
     */
    public void DeleteUnidentifiedEventsOlderThanTimestamp(Long todayTimestamp)
    {
        try
        {
            SQLiteDatabase myDB = this.getWritableDatabase();
            try
            {
                // The timestamp is a bind argument. If todayTimestamp is null, "timestamp <= NULL"
                // matches no row and nothing is deleted.
                myDB.execSQL("DELETE FROM event WHERE hosHeaderId IN (SELECT hosHeaderId FROM header WHERE hosDriverId = 0 AND timestamp <= ?)", new Object[]{todayTimestamp});
                // The helper's database is closed after every call. The next getWritableDatabase
                // call on this helper opens it again.
                myDB.close();
            }
            catch (Throwable error)
            {
                try
                {
                    myDB.close();
                }
                catch (Throwable closeError)
                {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
        }
        catch (Exception e)
        {
            ApolloLogger.getInstance().e("ContentValues", "Exception", e);
        }
    }

}

package dataAccess;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ecm.data.ECMDoubleValue;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ECMLinkUpgrade;
import modelClasses.ReportService;
import modelClasses.Shipment;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.document.Document;
import modelClasses.dvir.CustomDVIRItem;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.TemplateByTypeAndSubtype;
import modelClasses.event.Event;
import services.ApolloLogger;
import utils.Utils;

/**
 * Data access over the app's SQLite database. Every method catches its own exceptions, so callers
 * never see a failure. Readers return an empty list, null or 0 instead, and writers simply leave
 * the rows as they were.
 */
public class MySQLClass extends SQLiteOpenHelper {

    /**
     * Returns shipments whose header names the driver either as driver or as co-driver, and whose
     * time window covers the timestamp at both ends. For example, a shipment spanning 100 to 200
     * is returned for timestamp 100 and for 200, but not for 201.
     */
    public List<Shipment> GetShipmentsForEvent(int driverId, String order, long timestamp) {
        List<Shipment> shipments = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db;

            db = this.getReadableDatabase();
            String sql = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId ";
            // Matching on either header column means a driver also gets the shipments they rode
            // along on as co-driver.
            sql += "WHERE (h.hosDriverId = " + String.valueOf(driverId) + " or h.hosCoDriverId = " + String.valueOf(driverId) + ")";
            sql += " and s.startTimeStamp <= " + String.valueOf(timestamp);
            sql += " and s.endTimeStamp >= " + String.valueOf(timestamp);
            // The order argument is appended to the SQL text as is, so it has to be a valid sort
            // direction such as ASC or DESC.
            sql += " order by h.timestamp " + order;
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {

                    Shipment shipment = new Shipment();
                    shipment.ConvertToEntity(cursor);

                    shipments.add(shipment);
                } while (cursor.moveToNext());
            }
            // The cursor is closed here on success and in the catch on failure. Both paths are
            // needed because there is no finally block.
            cursor.close();

        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipmentsForEvent: ", e.getMessage());
        }

        return shipments;
    }

    /**
     * Lists shipments for the driver, sorted by header timestamp in the given direction. The order
     * text is appended to the SQL as is.
     */
    public List<Shipment> GetShipmentsOnlyDriver(int driverId, String order) {
        List<Shipment> shipments = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db;

            db = this.getReadableDatabase();
            String sql = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId ";
            sql += "WHERE h.hosDriverId = " + String.valueOf(driverId);
            sql += " and h.hosCoDriverId = ";
            sql += " order by h.timestamp " + order;
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    Shipment shipment = new Shipment();
                    shipment.ConvertToEntity(cursor);
                    shipments.add(shipment);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipmentsOnlyDriver: ", e.getMessage());
        }

        return shipments;
    }

    /**
     * Looks up the template row for one template, type and subtype combination. It returns null
     * when no row matches or the query fails.
     */
    public TemplateByTypeAndSubtype GetTemplateByTypeSubtype(int template, int type, int subtype) {

        TemplateByTypeAndSubtype templateByTypeSubType = null;
        Cursor cursor = null;
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from templateByTypeSubType where template = " + String.valueOf(template);
            query += " and type = " + String.valueOf(type);
            query += " and subtype = " + String.valueOf(subtype);

            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                // Each pass replaces the previous object, so when several rows match, the last row
                // the cursor returns is the one kept.
                do {
                    templateByTypeSubType = new TemplateByTypeAndSubtype();
                    templateByTypeSubType.ConvertToEntity(cursor);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetCustomDVIRTemplateAssetTypeAndSubtype: ", e.getMessage());
        }

        return templateByTypeSubType;
    }

    /**
     * Returns every transfer of the driver, oldest transferId first. The list is empty when none
     * exist or on error.
     */
    public List<Transfer> GetTransfers(int hosDriverId) {
        List<Transfer> transfers = new ArrayList<>();
        Cursor cursor = null;
        try {

            SQLiteDatabase db;

            db = this.getReadableDatabase();
            String query = "select * from transfer";
            query += " where hosDriverId = " + String.valueOf(hosDriverId);
            query += " order by transferId ASC";

            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Transfer transfer = new Transfer();
                    transfer.ConvertToEntity(cursor);

                    transfers.add(transfer);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetTransfers: ", e.getMessage());
        }

        return transfers;
    }

    /**
     * Same as GetTransfers, but filtered on motive instead of driver.
     */
    public List<Transfer> GetTransfersByMotive(int motive) {
        List<Transfer> transfers = new ArrayList<>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db;

            db = this.getReadableDatabase();
            String query = "select * from transfer";
            query += " where motive = " + String.valueOf(motive);
            query += " order by transferId ASC";

            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Transfer transfer = new Transfer();
                    transfer.ConvertToEntity(cursor);

                    transfers.add(transfer);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetTransfersFromTransferByMotive: ", e.getMessage());
        }

        return transfers;
    }

    /**
     * Same as GetTransfers, but filtered on task.
     */
    public List<Transfer> GetTransfersByTypeOfTask(int task) {
        List<Transfer> transfers = new ArrayList<>();

        Cursor cursor = null;
        try {

            SQLiteDatabase db;

            db = this.getReadableDatabase();
            String query = "select * from transfer";
            query += " where task = " + String.valueOf(task);
            query += " order by transferId ASC";

            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Transfer transfer = new Transfer();
                    transfer.ConvertToEntity(cursor);

                    transfers.add(transfer);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetTransfersByTypeOfTask: ", e.getMessage());
        }

        return transfers;
    }

    /**
     * Reads the single vehicle profile. Only the first row is used, and null is returned when the
     * table is empty or any read fails.
     */
    @SuppressLint("Range")
    public VehicleProfile GetVehicleProfile() {
        VehicleProfile vehicleInfo = null;
        Cursor cursor = null;
        try {

            SQLiteDatabase db = this.getReadableDatabase();

            // There is no selection or ordering, so if the table ever held more than one row,
            // which row comes first is up to SQLite.
            cursor = db.query("vehicleProfile", new String[]{"*"}, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                // Columns are looked up by name, so renaming one in the schema makes the whole
                // read fail and the method return null.
                String tractorNumber = cursor.getString(cursor.getColumnIndex("tractorNumber"));
                String trailerNumber = cursor.getString(cursor.getColumnIndex("trailerNumber"));
                String tractorVin = cursor.getString(cursor.getColumnIndex("tractorVin"));

                String tractorLicensePlate = cursor.getString(cursor.getColumnIndex("tractorLicensePlate"));
                String tractorRegistration = cursor.getString(cursor.getColumnIndex("tractorRegistration"));
                String trailerVin = cursor.getString(cursor.getColumnIndex("trailerVin"));

                String trailerLicensePlate = cursor.getString(cursor.getColumnIndex("trailerLicensePlate"));
                String trailerRegistration = cursor.getString(cursor.getColumnIndex("trailerRegistration"));

                // SQL NULL in numeric columns comes back from the cursor as 0, not as null, even
                // though these are boxed.
                Double visualVehicleMile = cursor.getDouble(cursor.getColumnIndex("visualVehicleMile"));
                Double offsetVehicleMile = cursor.getDouble(cursor.getColumnIndex("offsetVehicleMile"));
                Double ecmVehicleMile = cursor.getDouble(cursor.getColumnIndex("ecmVehicleMile"));

                double lastVehicleMilesValue = cursor.getDouble(cursor.getColumnIndex("lastVehicleMilesValue"));
                // The stored timestamp is used as epoch milliseconds, because that is what
                // Date(long) expects.
                long lastVehicleMilesTimestamp = cursor.getLong(cursor.getColumnIndex("lastVehicleMilesTimestamp"));
                ECMDoubleValue lastECMVehicleMiles = new ECMDoubleValue(lastVehicleMilesValue, new Date(lastVehicleMilesTimestamp));

                String trailer2Number = cursor.getString(cursor.getColumnIndex("trailerNumber_2"));
                String trailer2VIN = cursor.getString(cursor.getColumnIndex("trailerVin_2"));
                String trailer2LicensePlate = cursor.getString(cursor.getColumnIndex("trailerLicensePlate_2"));
                String trailer2Registration = cursor.getString(cursor.getColumnIndex("trailerRegistration_2"));

                Integer assetClientId = cursor.getInt(cursor.getColumnIndex("hosClientId"));

                Integer assetId2 = cursor.getInt(cursor.getColumnIndex("hosAssetId"));
                String trailer3Number = cursor.getString(cursor.getColumnIndex("trailerNumber_3"));
                String trailer3VIN = cursor.getString(cursor.getColumnIndex("trailerVin_3"));
                String trailer3LicensePlate = cursor.getString(cursor.getColumnIndex("trailerLicensePlate_3"));

                String trailer3Registration = cursor.getString(cursor.getColumnIndex("trailerRegistration_3"));
                int homeBaseLocation = cursor.getInt(cursor.getColumnIndex("hosHomeBaseId"));

                int defaultCustomDVIRTemplateId = cursor.getInt(cursor.getColumnIndex("defaultCustomDVIRTemplateId"));
                // Kept as the raw int, where 0 and non-zero are the stored states. It is not
                // converted to a boolean here.
                int isCustomDVIRTemplateRestricted = cursor.getInt(cursor.getColumnIndex("isCustomDVIRTemplateRestricted"));

                int hosAssetSubTypeId = cursor.getInt(cursor.getColumnIndex("hosAssetSubTypeId"));
                int fuelType = cursor.getInt(cursor.getColumnIndex("fuelType"));

                vehicleInfo = new VehicleProfile(tractorNumber, tractorVin, tractorLicensePlate, tractorRegistration,
                        trailerNumber, trailerVin, trailerLicensePlate, trailerRegistration,
                        visualVehicleMile, offsetVehicleMile, ecmVehicleMile, lastECMVehicleMiles,
                        trailer2Number, trailer2VIN, trailer2LicensePlate, trailer2Registration,
                        assetClientId, assetId2,
                        trailer3Number, trailer3VIN, trailer3LicensePlate, trailer3Registration,
                        homeBaseLocation,
                        defaultCustomDVIRTemplateId, isCustomDVIRTemplateRestricted,
                        hosAssetSubTypeId, fuelType);
            }

            cursor.close();

        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetVehicleProfile: ", e.getMessage());
        }

        return vehicleInfo;
    }

    /**
     * Fetches a violation by its local id. If several rows share the id, the newest by
     * violationTimestamp wins, because of the descending order.
     */
    public Violation GetViolationByLocalId(int id) {
        Violation violation = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query("violation", new String[]{"*"}, "localViolationId= ?", new String[]{String.valueOf(id)}, null, null, "violationTimestamp desc", null);

            if (cursor.moveToFirst()) {
                // The constructor arguments are taken by column position. This depends on the
                // violation table's column order staying exactly as created, with these nine
                // columns first.
                violation = new Violation(cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getLong(2),
                        cursor.getLong(3),
                        cursor.getInt(4),
                        cursor.getString(5),
                        cursor.getInt(6),
                        cursor.getInt(7),
                        cursor.getInt(8));
            }
            cursor.close();

        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetViolationByLocalId: ", e.getMessage());
        }

        return violation;
    }

    /**
     * All violations of the driver, newest first, built by column position like
     * GetViolationByLocalId.
     */
    public List<Violation> GetViolations(int hosDriverId) {
        List<Violation> violations = new ArrayList<>();
        Cursor cursor = null;
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query("violation", new String[]{"*"}, "hosDriverId=?", new String[]{String.valueOf(hosDriverId)}, null, null, "violationTimestamp desc", null);

            if (cursor.moveToFirst()) {
                do {
                    Violation violation = new Violation(cursor.getInt(0),
                            cursor.getInt(1),
                            cursor.getLong(2),
                            cursor.getLong(3),
                            cursor.getInt(4),
                            cursor.getString(5),
                            cursor.getInt(6),
                            cursor.getInt(7),
                            cursor.getInt(8));

                    violations.add(violation);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetViolations: ", e.getMessage());
        }

        return violations;
    }

    /**
     * Violations of the driver at or after the timestamp (the bound is inclusive), newest first.
     */
    public ArrayList<Violation> GetViolationsByTimestamp(int hosDriverId, long timestamp) {
        ArrayList<Violation> violations = new ArrayList<>();
        Cursor cursor = null;
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            // The values are passed as bind arguments, so they are compared as parameters rather
            // than spliced into the SQL.
            cursor = db.query("violation", new String[]{"*"}, "hosDriverId=? AND violationTimestamp>=?", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp)}, null, null, "violationTimestamp desc", null);

            if (cursor.moveToFirst()) {
                do {
                    Violation violation = new Violation(cursor.getInt(0),
                            cursor.getInt(1),
                            cursor.getLong(2),
                            cursor.getLong(3),
                            cursor.getInt(4),
                            cursor.getString(5),
                            cursor.getInt(6),
                            cursor.getInt(7),
                            cursor.getInt(8));

                    violations.add(violation);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetViolations: ", e.getMessage());
        }

        return violations;
    }

    /**
     * Returns how many violation rows the driver has, or 0 on error. The count comes from the size
     * of the full result set.
     */
    public int GetViolationsCount(int hosDriverId) {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String SQL = "SELECT * FROM violation WHERE hosDriverId = " + String.valueOf(hosDriverId);
            cursor = db.rawQuery(SQL, null);

            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetViolationsCount: ", e.getMessage());
        }
        return count;
    }

    /**
     * Overwrites the asset row with the same assetId. If no row matches, nothing is written,
     * because update never inserts.
     */
    public void UpdateAsset(Asset asset) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.update("assets", asset.ConvertToValues(), "assetId=?", new String[]{String.valueOf(asset.getAssetId())});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddAsset: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Overwrites the subtype row matched by hosAssetSubTypeId. If none matches, nothing is
     * written.
     */
    public void UpdateAssetSubtype(AssetSubtype assetSubtype) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.update("hosAssetSubTypes", assetSubtype.ConvertToValues(), "hosAssetSubTypeId=?", new String[]{String.valueOf(assetSubtype.getSubtypeId())});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddAssetSubtype: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);

        }
    }

    /**
     * Overwrites the coDriver row keyed by hosDriverId. If none matches, nothing is written.
     */
    public void UpdateCoDriver(CoDriverReport coDriverReport) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.update("coDriver", coDriverReport.ConvertToValues(), "hosDriverId=?", new String[]{String.valueOf(coDriverReport.getHosDriverId())});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateCoDriver: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Overwrites the custom DVIR item matched by itemId.
     */
    public void UpdateCustomDVIRItem(CustomDVIRItem customDVIRItem) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.update("customItem", customDVIRItem.ConvertToValues(),
                    "itemId= ? ", new String[]{String.valueOf(customDVIRItem.getItemId())});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateCustomDVIRItem: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Overwrites the custom DVIR template matched by customDVIRTemplateId.
     */
    public void UpdateCustomDVIRTemplate(CustomDVIRTemplate template) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.update("customDVIRTemplate", template.ConvertToValues(), "customDVIRTemplateId=?", new String[]{String.valueOf(template.getTemplateId())});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateCustomDVIRTemplate: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Matches on the report's local id against DVIRReportId. Any exception is dropped without
     * being reported or logged.
     */
    public void UpdateDVIRReport(ReportService dvirReport) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.update("dvirReport", dvirReport.ConvertToValues(), "DVIRReportId=?", new String[]{String.valueOf(dvirReport.getLocalDVIRReportId())});
        } catch (Exception ignored) {
        }
    }

    /**
     * Updates the document found by its local id.
     */
    public void UpdateDocument(Document document) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.update("table_document", document.ConvertToValues(), "localDocumentId=?",
                    new String[]{String.valueOf(document.getLocalDocumentId())});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateDocument: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Updates the document found by its server-side hosDocumentId instead of the local id, for
     * documents identified that way.
     */
    public void UpdateDocumentByHOSDocumentId(Document document) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.update("table_document", document.ConvertToValues(), "hosDocumentId=?",
                    new String[]{String.valueOf(document.getHosDocumentId())});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateDocument: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Overwrites the driver row keyed by hosDriverId.
     */
    public void UpdateDriver(Driver driver) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.update("driver", driver.ConvertToValues(), "hosDriverId=?", new String[]{String.valueOf(driver.getHosDriverId())});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateDriver: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Overwrites the accumulator row keyed by hosDriverId.
     */
    public void UpdateDriverAcum(DriverAcum driverAcum) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.update("driverAcum", driverAcum.ConvertToValues(), "hosDriverId=?", new String[]{String.valueOf(driverAcum.getHosDriverId())});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void UpdateECMLinkUpgrade(ECMLinkUpgrade ecmLinkUpgrade) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // No where clause is given, so every row in ecmLinkUpgrade gets these values.
            db.update("ecmLinkUpgrade", ecmLinkUpgrade.ConvertToValues(), null, null);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateECMLinkUpgrade: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Stores the last sequence id in the eld table.
     */
    public void UpdateEldSequenceId(int id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("last_sequence_id", id);
            // No where clause is given, so every eld row receives the new last_sequence_id.
            db.update("eld", values, null, null);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateEldSequenceId: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Rows are matched on hosHeaderId, so every event sharing that header receives the same
     * values.
     */
    public void UpdateEvent(Event event) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.update("event", event.ConvertToValues(), "hosHeaderId=?", new String[]{String.valueOf(event.getHosHeaderId())});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateDutyStatus: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }
}

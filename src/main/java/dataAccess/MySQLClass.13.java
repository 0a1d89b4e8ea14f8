package dataAccess;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.List;
import modelClasses.event.Event;
import modelClasses.event.Header;
import services.ApolloLogger;
import utils.Utils;

/**
 * Opens the local database, creates and upgrades its schema, and runs the header and event
 * lookups. Event rows have no key of their own and link to header rows through hosHeaderId.
 */
public class MySQLClass extends SQLiteOpenHelper {


    //****************************************
    //  TABLE HEADER
    //****************************************

    public List<Header> getHeaderForEvent(final Event event) {
        // The header id is joined into the SQL text, so event must be non-null and its hosHeaderId
        // is compared as a number.
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "select * from header where hosHeaderId = " + event.hosHeaderId;

        // looping through all rows and adding to list
        List<Header> list = new ArrayList<>();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst is false on an empty result, so the method returns an empty list, never
        // null.
        if (cursor.moveToFirst()) {
            do {
                Header obj = new Header();
                obj.ConvertToEntity(cursor);

                list.add(obj);
            } while (cursor.moveToNext());
        }

        // The cursor is closed only after every row has been copied into its own Header object.
        cursor.close();

        // return headers list
        return list;
    }

    /**
     * Returns null when the driver has no events or when the query throws. The exception is
     * swallowed here and not logged.
     */
    public Event getFirstEvent(int hosDriverId)
    {
        // Oldest event of the driver
        Event hosEvent = null;
        Cursor cursor = null;
        try
        {
            // The event table has no timestamp or hosDriverId column, so the unqualified names in
            // the WHERE and ORDER BY clauses resolve to the header table. Both hosHeaderId columns
            // in the joined row hold the same value because of the join condition, so either one
            // read by name gives the same id.
            String selectQuery = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";
            // hosDriverId is an int, so the appended text needs no quoting.
            selectQuery = selectQuery + " Where hosDriverId = " + String.valueOf(hosDriverId);
            // Ascending order with LIMIT 1 keeps only the row with the smallest header timestamp,
            // which is the oldest event.
            selectQuery = selectQuery + " order by timestamp ASC LIMIT 1";

            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                hosEvent = new Event();
                hosEvent.ConvertToEntity(cursor);
            }
            // This close only runs on success. The catch below closes the cursor when an exception
            // skipped this line.
            cursor.close();

        }catch (Exception ex)
        {
            if (cursor != null)
                cursor.close();

        }
        return hosEvent;

    }

    /**
     * Returns null when no header carries this hosEventId or when the query fails. The id is bound
     * as a parameter instead of being joined into the SQL text. With no ORDER BY, if several
     * headers share the id, the row read comes first in whatever order SQLite returns.
     */
    public String getNewDriverStatus(int hosEventId) {
        String status = null;
        Cursor cursor = null;

        try {
            String sql = "SELECT e.newDriverStatus "
                    + "FROM event e "
                    + "INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId "
                    + "WHERE h.hosEventId = ?";

            cursor = this.getReadableDatabase().rawQuery(
                    sql,
                    new String[]{ String.valueOf(hosEventId) }
            );

            if (cursor != null && cursor.moveToFirst()) {
                // getString returns null when the stored newDriverStatus is NULL, which makes that
                // case look the same as no matching row.
                status = cursor.getString(0); // column 0 = newDriverStatus
            }

        } catch (Exception e) {
            ApolloLogger.getInstance().e("ContentValues", "getNewDriverStatus() error", e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return status;
    }

    /**
     * Takes the database as an argument so it works on a handle that is already open, such as the
     * one passed to onUpgrade. Returns false when the table is missing or the query fails, as well
     * as when the column is absent.
     */
    public boolean isFieldExist(SQLiteDatabase db, String fullTableName,String fieldName)
    {
        Cursor cursor = null;
        boolean exist = false;
        try
        {
            // Column names come from the statement's result shape, so an empty table still reports
            // its columns. The table name is placed into the SQL as given and must be a plain
            // table name.
            String sentence = "Select * from " + fullTableName + " limit 1";
            cursor = db.rawQuery(sentence, null);

            int columnIndex = cursor.getColumnIndex(fieldName);

            if (columnIndex != -1)
                exist = true;

        }catch (Exception ex)
        {
            // the column is reported as missing

        }finally {

            // When rawQuery threw, cursor is still null here. This inner catch absorbs the
            // resulting failure so the method can still return false.
            try {
                cursor.close();
            } catch (Exception ex) {

            }
        }
        return  exist;
    }

    //  MULTI-THREADING SETTINGS
    //   Enable Write-Ahead Logging (WAL) for better concurrency
    //   Set busy timeout to prevent "database locked" errors
    //   Limit the journal size

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // The base configuration runs first, then the settings below are applied on top of it.
        super.onConfigure(db);

        //  Enable Write-Ahead Logging (WAL) for better concurrency
        // WAL mode allows multiple readers and one writer simultaneously
        db.enableWriteAheadLogging();

        //  Set the prepared statement cache size
        db.setMaxSqlCacheSize(100); // Cache up to 100 SQL statements

        try {
            //  Set busy timeout to 30 seconds
            // Prevents "database is locked" errors during multi-threading
            // Instead of throwing exception immediately, wait up to 30 seconds
            Cursor busyCursor = db.rawQuery("PRAGMA busy_timeout=30000", null);
            if (busyCursor != null) {
                busyCursor.close();
            }

            //  Set journal size limit (prevents WAL file from growing too large)
            Cursor journalCursor = db.rawQuery("PRAGMA journal_size_limit=10485760", null); // 10MB
            if (journalCursor != null) {
                journalCursor.close();
            }

            //  Optimize synchronous mode for better performance
            // NORMAL is safe for most use cases and faster than FULL
            Cursor synchronousCursor = db.rawQuery("PRAGMA synchronous=NORMAL", null);
            if (synchronousCursor != null) {
                synchronousCursor.close();
            }

            ApolloLogger.getInstance().d("MySQLClass", "Database configured for high-concurrency mode (Android 15+)");

        } catch (Exception ex) {
            // The first entry records only the message text. The second records the full
            // exception.
            ApolloLogger.getInstance().e("MySQLClass", "MySQLClass.onConfigure: " + ex.getMessage());
            ApolloLogger.getInstance().e("MySQLClass", "Error configuring database for high-concurrency", ex);
        }
    }

    /**
     * DropTables runs before any CREATE so that leftover tables do not make the plain CREATE TABLE
     * statements fail.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Drop older table if existed
        DropTables(db);

        // All CREATE statements share one try block. The first one that throws stops every later
        // statement, including the table fills. The exception is reported and logged but not
        // rethrown.
        try {

            // hosHeaderId is autoincremented here and is the id that event and shipment rows
            // carry. hosEventId defaults to 0 until a value is stored.
            String CREATE_HEADER_TABLE = "CREATE TABLE header (" +
                    "hosHeaderId integer PRIMARY KEY AUTOINCREMENT, mobileId text not null, hosClientId integer, timestamp integer, " +
                    "hosDriverId integer, hosCoDriverId integer, " +
                    "tractorNumber text, " +
                    "tractorPlate text default '', " +
                    "trailerNumber text, " +
                    "trailerPlate text default '', " +
                    "tractorVin text, " +
                    "city text, state text, latitude text not null, longitude text not null, " +
                    "vehicleMiles double default 0, " +
                    "type integer, visualVehicleMile double default 0, offsetVehicleMile double default 0, " +
                    "trailer2Number text default '', " +
                    "trailer2Plate text default '', " +
                    "hosEventId integer default 0 ," +
                    "hosAssetId integer default 0 ," +
                    "hosHomeBaseId integer default 0 " +
                    ")";
            db.execSQL(CREATE_HEADER_TABLE);

            // The table declares no primary key, and hosHeaderId is not unique, so several event
            // rows can share one header.
            String CREATE_EVENT_TABLE = "CREATE TABLE event (" +
                    "hosHeaderId integer, oldDriverStatus text, newDriverStatus text, verifiedTime integer default 0, " +
                    "clientData0 integer default 0, clientData1 integer default 0, " +
                    "eventSequenceId integer, eventStatus integer, eventOrigin integer, eventType integer, eventCode integer, " +
                    "elapsedEngineHours double not null default 0, distanceLastCoordinates real, driverLocationDesc text, drivenMiles double default 0, " +
                    "onAcum integer default 0, dAcum integer default 0, resetType integer default 0, offAcum integer default 0, " +
                    "durationTime integer default 0, onDuty integer default 0, onDuty24H integer default 0, offDuty integer default 0, " +
                    "offDuty24H integer default 0, driving integer default 0, driving24H integer default 0, diagnosticIndicator integer default 0, " +
                    "malFunctionIndicator integer default 0, " +
                    "diagnosticMalFunctionCode text, dataCheckValue text default 00, exemption integer not null default 0, remark text, editedTime integer default 0, " +
                    "adverseConditions integer default 0, offAcumUSA double default 0, rightOffDuty double default 0, " +
                    "offDutyTimeDeferred integer not null default 0, hosRuleSetId integer not null default 0, jurisdictionCode integer not null default 0, " +
                    "hosEventReferenceId integer not null default 0, additionalData text not null default '', ecmDataType integer not null default 0 )";
            db.execSQL(CREATE_EVENT_TABLE);

            String CREATE_SHIPMENT_TABLE = "CREATE TABLE shipment (" +
                    "hosHeaderId integer, originalTimestamp integer not null, startTimeStamp integer not null," +
                    "endTimeStamp integer not null,shipperName text not null," +
                    "shipmentNumber text not null,comodity text not null,action integer not null, lastModified long not null default 0, " +
                    "pickupTimestamp long not null default 0, pickupBayAssignment text not null, pickupRecommendedParking text not null, pickupNotes text not null, " +
                    "deliveryTimestamp long not null default 0, deliveryBayAssignment text not null, deliveryRecommendedParking text not null, " +
                    "deliveryNotes text not null, description text not null, shipmentDeliverStatus text default 'created')";
            db.execSQL(CREATE_SHIPMENT_TABLE);

            String CREATE_DRIVER_ACUM_TABLE = "CREATE TABLE driverAcum (hosDriverId integer PRIMARY KEY, drvShiftAcum real not null default 0, " +
                    "onShiftAcum real not null default 0, onCycleAcum real not null default 0, " +
                    "shiftStartTimestamp integer not null default 0, cycleStartTimestamp integer not null default 0, " +
                    "vioDrvShift integer not null default 0, vioOnShift integer not null default 0, vioOnCycle integer not null default 0, " +
                    "sb8H integer not null default 0, sbSplitDuration real not null default 0, sbSplitTimestamp integer not null default 0, " +
                    "offSplit integer not null default 0, offSplitTimestamp integer not null default 0, vioBreak integer not null default 0, " +
                    "lastBreakTimestamp integer not null default 0, deferralDay integer not null default 0, deferralTimestamp integer not null default 0, " +
                    "drvDailyAcum real not null default 0, onDailyAcum real not null default 0, offDailyAcum real not null default 0, sbDailyAcum real not null default 0, " +
                    "sb10HDaily integer not null default 0, off8HDailyAcum real not null default 0, " +
                    "off10HDaily integer not null default 0, off24HTimestamp integer not null default 0, dayStartTimestamp integer not null default 0, " +
                    "vioDrvDaily integer not null default 0, vioOnDaily integer not null default 0, vioShift integer not null default 0, " +
                    "vio24HCycle2 integer not null default 0, vio24Off integer not null default 0, sb8HDaily integer not null default 0, " +
                    "longHaulTimestamp long not null default 0, vioHomeBase integer not null default 0, off2HDailyAcum double not null default 0, " +
                    "offDutyTimeDeferred int not null default 0, puDailyAcum double not null default 0, pu24HTimestamp long not null default 0, vio72Off integer not null default 0, " +
                    "off24HTimestamp2 long not null default 0, off24HTimestamp3 long not null default 0 " +
                    ")";
            db.execSQL(CREATE_DRIVER_ACUM_TABLE);

            String CREATE_DRIVER_TABLE = "CREATE TABLE driver (hosDriverId integer PRIMARY KEY, hosClientId integer not null, hosUserName text not null, " +
                    "hosPassword text not null, firstName text not null, lastName text not null, " +
                    "ruleSet integer not null, ruleSetName text not null, timeZone text not null, " +
                    "active integer not null, personalUse integer not null, yardMove integer not null, exemption integer not null, " +
                    "startedLogin integer not null, licenseState text not null, licenseNumber text not null, " +
                    "logged integer not null, distanceUnitCode integer not null default 1, fuelUnitCode integer not null default 1, " +
                    "eldOperatingMode integer not null default 0, starting24hTime integer not null default 0, adverseConditions integer default 0, " +
                    "ruleSetTimestamp long default 0, wifi int default 0, homeBaseAddress text not null default '', " +
                    "homeBaseLatitude double not null default 0, homeBaseLongitude double not null default 0, homeBaseName text not null default '' ," +
                    "allowExemptionSelection integer not null default 0 , jurisdictionCode integer not null default 0 , reasonExemption text not null default '' , canadaEnabled integer not null default 0 ," +
                    "takeDVIRPhotoEnabled integer not null default 1 ," +
                    "dvirAccess integer not null default 1 ," +
                    "shortHaul integer not null default 0 , shortHaulTimestamp long not null default 0 , " +
                    "hosAccountId integer not null default 0 ," +
                    "hosHomeBaseId integer not null default 0 " +
                    ")";
            db.execSQL(CREATE_DRIVER_TABLE);

            // jurisdictionCode defaults to 3 here, while the event and driver tables default it to
            // 0.
            String CREATE_VIOLATION_TABLE = "CREATE TABLE violation (localViolationId INTEGER PRIMARY KEY AUTOINCREMENT, hosDriverId integer not null, timestamp integer not null," +
                    "violationTimestamp integer not null, violationCode integer not null, violation text not null, " +
                    "hosViolationId integer not null default 0," +
                    "hosRuleSetId integer not null default 0," +
                    "jurisdictionCode integer not null default 3" +
                    ")";
            db.execSQL(CREATE_VIOLATION_TABLE);

            String CREATE_NOTIFICATION_TABLE = "CREATE TABLE notification (hosDriverId integer not null, occurrenceTime integer not null, " +
                    "subject text not null, body text not null)";
            db.execSQL(CREATE_NOTIFICATION_TABLE);

            String CREATE_SCHEDULE_TABLE = "CREATE TABLE schedule (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER not null, hosDriverId integer not null, occurrenceTime integer not null," +
                    "timestamp integer not null, subject text not null, body text not null)";
            db.execSQL(CREATE_SCHEDULE_TABLE);

            String CREATE_TRANSFER_TABLE = "CREATE TABLE transfer (transferId INTEGER PRIMARY KEY AUTOINCREMENT, hosDriverId integer," +
                    "mobileId text,data text not null,motive integer not null default -1,timestamp integer not null default 0,task integer not null default 0)";
            db.execSQL(CREATE_TRANSFER_TABLE);

            String CREATE_VEHICLE_PROFILE_TABLE = "CREATE TABLE vehicleProfile (tractorNumber text not null, trailerNumber text not null, " +
                    "tractorLicensePlate text not null default '', tractorRegistration text not null default '', " +
                    "trailerVin text not null default '', trailerLicensePlate text not null default '', " +
                    "trailerRegistration text not null default '', tractorVin text not null," +                           //this trailer is number 1
                    "visualVehicleMile double default 0," +
                    "offsetVehicleMile double default 0," +
                    "ecmVehicleMile double default 0," +
                    "lastVehicleMilesValue double default 0," +
                    "lastVehicleMilesTimestamp long default 0," +
                    "trailerNumber_2 text default '',trailerVin_2 text  default '',trailerLicensePlate_2 text default '',trailerRegistration_2 text default ''," +
                    "hosClientId integer not null default 0," +
                    "hosAssetId integer not null default 0 ," +
                    "trailerNumber_3 text default '',trailerVin_3 text  default '',trailerLicensePlate_3 text default '',trailerRegistration_3 text default ''," +
                    "hosHomeBaseId integer not null default 0, " +
                    "defaultCustomDVIRTemplateId integer not null default 0, " +
                    "isCustomDVIRTemplateRestricted integer not null default 0, " +
                    "hosAssetSubTypeId integer not null default 0, " +
                    "fuelType integer not null default 0 " +
                    ")";
            db.execSQL(CREATE_VEHICLE_PROFILE_TABLE);

            String CREATE_ELD_TABLE = "CREATE TABLE eld (operatingMode integer not null, configured integer default 0, language text, " +
                    "mobileId text, odometer_delta text, device_address text, log_ecm_data integer default 0, " +
                    "automatic_location integer default 0, device_name text, version_app integer default 0, " +
                    "version_timestamp long default 0, forceECMLinkConnection integer not null default 0, last_sequence_id integer not null default 0)";
            db.execSQL(CREATE_ELD_TABLE);

            String CREATE_ECMLINK_UPGRADE_TABLE = "CREATE TABLE ecmLinkUpgrade (checkTimestamp integer default 0,numberTries integer default 0,upgradeAvailable integer default 0)";
            db.execSQL(CREATE_ECMLINK_UPGRADE_TABLE);

            String CREATE_DVIR_REPORT_TABLE = "CREATE TABLE dvirReport(DVIRReportId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "hosDriverId integer not null default 0," +
                    "timestamp integer not null default 0," +
                    "PDFFileName text not null default ''," +
                    "tractorNumber text not null default ''," +
                    "trailerNumber text not null default ''," +
                    "Condition integer not null default 0," +
                    "remark text not null default ''," +
                    "AppVersion text not null default '',"+
                    "FileStatus integer not null default 0,"+
                    "WifiOnly integer not null default 0,"+
                    "PDFFileNameFull text not null default '',"+
                    "hosAssetId integer not null default 0,"+
                    "hosClientId integer not null default 0,"+
                    "hosClientTimeZoneId integer not null default 0,"+
                    "firstName text not null default '',"+
                    "lastName text not null default '',"+
                    "DefectiveItems text not null default '',"+
                    "ReportType integer not null default 1,"+
                    "ReportProgress integer not null default 2,"+
                    "TimeElapsed integer not null default 0 ,"+
                    "LastInspector integer not null default 1,"+
                    "formTemplate text not null default '',"+
                    "additionalDataReport text not null default '',"+
                    "hosDVIRReportId integer not null default 0"+
                    ")";
            db.execSQL(CREATE_DVIR_REPORT_TABLE);

            String CREATE_DTC_REPORT_TABLE = "CREATE TABLE dtcReport (" +
                    "dtcReportId INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "timestamp integer not null default 0," +
                    "hosClientId integer not null default 0," +
                    "hosDriverId integer not null default 0," +
                    "hosCoDriverId integer not null default 0," +
                    "tractorNumber text not null default ''," +
                    "tractorVin text not null default ''," +
                    "busType integer not null default 0" +
                    ")";
            db.execSQL(CREATE_DTC_REPORT_TABLE);

            String CREATE_DTC_CODE_REPORT_TABLE = "CREATE TABLE dtcCodeReport (" +
                    "dtcReportId integer not null," +
                    "dtcCode text not null default ''," +
                    "dtcCodeName text not null default ''," +
                    "dtcFMIId integer not null default -1," +
                    "dtcFMIDesc text not null default ''," +
                    "dtcCount integer not null default 0," +
                    "timestamp long not null default 0" +
                    ")";
            db.execSQL(CREATE_DTC_CODE_REPORT_TABLE);

            String CREATE_DTC_FMI_TABLE = "CREATE TABLE dtcFMI (" +
                    "dtcFMIId INTEGER PRIMARY KEY," +
                    "dtcFMIDesc text not null default ''" +
                    ")";
            db.execSQL(CREATE_DTC_FMI_TABLE);

            String CREATE_ASSETS_TABLE = "CREATE TABLE assets (assetId integer PRIMARY KEY, hosClientId integer not null, " +
                    "number text, vin text, plate text, registrationState text, type integer default 0, " +
                    "timestamp integer not null default 0, ecmAddress text not null default '', " +
                    "hosHomeBaseId integer not null default 0, hosAccountId integer not null default 0, " +
                    "defaultCustomDVIRTemplateId integer not null default 0, isCustomDVIRTemplateRestricted integer not null default 0, " +
                    "hosAssetSubTypeId integer not null default 0, " +
                    "fuelType integer not null default 0 " +
                    ")";
            db.execSQL(CREATE_ASSETS_TABLE);

            String CREATE_DRIVERS_FOR_CMV_TABLE = "CREATE TABLE driverCMV (driverId integer PRIMARY KEY AUTOINCREMENT, hosDriverId integer not null, " +
                    "firstName text not null, lastName text not null, lastDrivingTime  long not null default 0 " +
                    ")";
            db.execSQL(CREATE_DRIVERS_FOR_CMV_TABLE);

            String CREATE_COMPANIONS_FOR_CMV_TABLE = "CREATE TABLE coDriver (driverId integer PRIMARY KEY AUTOINCREMENT, hosDriverId integer not null, " +
                    "hosUserName text not null, " +
                    "firstName text not null, lastName text not null " +
                    ")";
            db.execSQL(CREATE_COMPANIONS_FOR_CMV_TABLE);

            String CREATE_HOS_TRANSFER_TABLE = "CREATE TABLE hosTransfer (hostTransferId integer PRIMARY KEY, hosDriverId integer not null default 0, type integer not null default 0, " +
                    "jsonData text not null default '', status integer not null default 0 " +
                    ")";
            db.execSQL(CREATE_HOS_TRANSFER_TABLE);

            String CREATE_HOS_CLIENT_TABLE = "CREATE TABLE hosClient (hosClientId integer PRIMARY KEY, carrierName text not null default '', carrierId text not null default '', carrierAddress text not null default '', dtcCodes integer not null default 0 ," +
                    "ecmAutomatic integer not null default 0 ," +
                    "forceVehicleSelection integer not null default 0 ," +
                    "forceECMLinkConnection integer not null default 0 , timeZone integer not null default 0 , canadaEnabled integer not null default '0' ," +
                    "workOrderEnabled integer not null default '0' " +
                    ")";
            db.execSQL(CREATE_HOS_CLIENT_TABLE);

            // table_home_base autoincrements hosHeaderId's counterpart hosHomeBaseId, while
            // header, driver, vehicleProfile and assets store that id with a default of 0.
            String CREATE_HOME_BASE_TABLE = "CREATE TABLE table_home_base (hosHomeBaseId integer PRIMARY KEY AUTOINCREMENT, homeBaseName text not null default '', homeBaseLatitude double not null default 0 , homeBaseLongitude double not null default 0 , homeBaseAddress text not null default '')";
            db.execSQL(CREATE_HOME_BASE_TABLE);

            String CREATE_DOCUMENT_TABLE = "CREATE TABLE table_document (" +
                    "localDocumentId integer PRIMARY KEY AUTOINCREMENT, " +
                    "hosDocumentId integer not null default 0, " +
                    "documentType integer not null default 7, " +
                    "referenceNumber text not null default '', " +
                    "notes text not null default '', " +
                    "fileName text not null default '', " +
                    "timestamp long not null default 0, " +
                    "hosDriverId integer not null default 0, " +
                    "location text not null default '', " +
                    "hosClientId integer not null default 0, " +
                    "hosAccountId integer not null default 0, " +
                    "latitude double not null default 0, " +
                    "longitude double not null default 0, " +
                    "file text not null default '', " +
                    "status integer not null default 0, " +
                    "canEdit integer not null default 1, " +
                    "serverTimestamp long not null default 0," +
                    " documentOrigin integer not null default 0, " +
                    "filePath text not null default ''" +
                    " )";

            db.execSQL(CREATE_DOCUMENT_TABLE);


            // Only this table, apollo_log and table_accumulated_data_table use IF NOT EXISTS.
            // Every other CREATE here needs the table to be absent already.
            String CREATE_FUEL_RECEIPT_TABLE = "CREATE TABLE IF NOT EXISTS fuelReceipt (" +
                    "fuelReceiptId integer PRIMARY KEY AUTOINCREMENT, " +
                    "hosFuelReceiptId integer not null default 0, " +
                    "mobileId text not null default '', " +
                    "timestamp long not null default 0, " +
                    "hosClientId integer not null default 0 , " +
                    "hosAccountId integer not null default 0 , " +
                    "hosDriverId integer not null default 0, " +
                    "hosCoDriverId integer not null default 0, " +
                    "tractorNumber text not null default '',tractorVin text not null default '' ," +
                    "hosAssetId integer not null default 0 ," +
                    "vehicleMiles double not null default 0 , " +
                    "address text not null default '' ,city text not null default '' ,state text not null default '' ," +
                    "latitude double not null default 0 , longitude double not null default 0 , " +
                    "fuelType integer not null default 0 , referenceNumber text not null default '' , fuelPurchased double not null default 0 , " +
                    "fuelExpenses double not null default '0', receipt " +
                    "text not null default '' , notes text not null default '', " +
                    "status integer not null default 0, " +
                    "canEdit integer not null default 0, " +
                    "serverTimestamp long not null default 0," +
                    " documentOrigin integer not null default 0, " +
                    "filePath text not null default ''," +
                    " fileName text not null default ''," +
                    " gasUnit integer not null default 1, " +
                    "currencyUnit integer not null default 1" +
                    " )";
            db.execSQL(CREATE_FUEL_RECEIPT_TABLE);


            String CREATE_HOSASSETSUBTYPES_TABLE = "CREATE TABLE hosAssetSubTypes(hosAssetSubTypeId integer not null default 0, " +
                    "hosAssetSubTypeName text not null default '',hosAssetTypeId integer not null default 0," +
                    "language integer not null default 0)";
            db.execSQL(CREATE_HOSASSETSUBTYPES_TABLE);

            String CREATE_CUSTOMDVIRTEMPLATE_TABLE = "CREATE TABLE customDVIRTemplate(" +
                    "customDVIRTemplateId integer not null default 0, " +
                    "customDVIRTemplateName text not null default '',hosClientId integer not null default 0," +
                    "hosAccountId integer not null default 0,hosAssetTypeId integer not null default 0,active integer not null default 0," +
                    "lastUpdate long not null default 0,language integer not null default 0)";
            db.execSQL(CREATE_CUSTOMDVIRTEMPLATE_TABLE);

            String CREATE_CUSTOMITEM_TABLE = "CREATE TABLE customItem(" +
                    "itemId integer not null default 0," +
                    "text text not null default ''," +
                    "customDVIRTemplateId integer not null default 0," +
                    "active integer not null default 0," +
                    "hosAssetTypeId integer not null default 0," +
                    "lastUpdate long not null default 0," +
                    "isMajor integer not null default 0," +
                    "parentId integer not null default 0)";
            db.execSQL(CREATE_CUSTOMITEM_TABLE);

            String CREATE_TEMPLATEBYTYPESUBTYPE_TABLE = "CREATE TABLE templateByTypeSubType(" +
                    "template integer not null default 0," +
                    "type integer not null default 0," +
                    "subtype integer not null default 0)";
            db.execSQL(CREATE_TEMPLATEBYTYPESUBTYPE_TABLE);

            String CREATE_TEMPLATEITEMBYTYPESUBTYPE_TABLE = "CREATE TABLE templateItemByTypeSubType(" +
                    "item integer not null default 0," +
                    "type integer not null default 0," +
                    "subtype integer not null default 0)";
            db.execSQL(CREATE_TEMPLATEITEMBYTYPESUBTYPE_TABLE);


            // SQLite does not enforce the lengths in text(1) and text(40), so longer values are
            // stored unchanged.
            String CREATE_APOLLOLOG_TABLE = "CREATE TABLE IF NOT EXISTS apollo_log (hos_log_id integer primary Key autoincrement,lev text(1),tim integer,tag text(40),msg text)";
            db.execSQL(CREATE_APOLLOLOG_TABLE);

            String CREATE_ACCUMULATED_TABLE = "CREATE TABLE IF NOT EXISTS table_accumulated_data_table (hos_accum_log_id integer primary Key autoincrement,tim integer,activity text(40),start_or_stop integer)";
            db.execSQL(CREATE_ACCUMULATED_TABLE);



            // These fills have to come after the CREATE statements for dtcFMI and
            // hosAssetSubTypes, which they populate.
            FillDTCFMITable(db);
            FillAssetSubtypesTable(db);

        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.onCreate: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // apply every intermediate version step in order
        if (oldVersion < newVersion)
        {
            // Each version step runs once, in ascending order. For example, old 3 and new 6 run
            // upgrade(4), upgrade(5), upgrade(6). A failing step is reported and the loop still
            // moves on to the next one.
            for (int i = oldVersion + 1; i <= newVersion; ++i) {
                try {
                    upgrade(db, i);
                }catch (Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("MySQLClass.onUpgrade: ", ex.getMessage());
                }
            }
        }
    }

    
    /**
     * Updates the remark of an existing event using its hosEventId.
     */
    public void updateRemarkByHosEventId(String remark, int hosEventId) {
        // Header rows keep hosEventId at its default of 0 until one is assigned, so passing 0 can
        // target any such header. When several headers match, the subquery picks one and no order
        // decides which.
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // If no header has this hosEventId, the subquery yields NULL and "hosHeaderId = NULL"
            // matches nothing, so no row changes and no error is raised. Every event row under the
            // matched header gets the new remark.
            db.execSQL(
                    "UPDATE event SET remark = ? " +
                            "WHERE hosHeaderId = (" +
                            "    SELECT hosHeaderId FROM header WHERE hosEventId = ?" +
                            ")",
                    new Object[]{remark, hosEventId}
            );

        } catch (Exception ex) {
            ApolloLogger.getInstance().e("ContentValues", "Exception: Failed to update remark by hosEventI", ex);
        }
    }

}

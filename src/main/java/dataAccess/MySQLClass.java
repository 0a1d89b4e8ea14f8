package dataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import apollo.hos.logger.LogObjForDB;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.jetbrains.annotations.NotNull;
import services.ApolloLogger;
import utils.Utils;
import android.text.TextUtils;
import bussinessLogic.EventBL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.ECMLinkUpgrade;
import modelClasses.ELD;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Notification;
import modelClasses.ReportService;
import modelClasses.Schedule;
import modelClasses.Shipment;
import modelClasses.Transfer;
import modelClasses.document.Document;
import modelClasses.dtc.DTCCodeReport;
import modelClasses.dtc.DTCReport;
import modelClasses.dvir.CustomDVIRItem;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.TemplateByTypeAndSubtype;
import modelClasses.event.Event;
import modelClasses.event.Header;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.responses.HOSTransfer;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import com.google.gson.Gson;
import modelClasses.event.EventStatus;
import utils.Core;
import android.annotation.SuppressLint;
import modelClasses.CMV;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeAction;
import bussinessLogic.DriverBL;
import java.util.Date;
import modelClasses.document.DocUploadStatus;
import modelClasses.event.EventCode;
import ecm.data.ECMDoubleValue;
import apollo.hos.BuildConfig;
import modelClasses.ComplianceAccumulatedData;
import utils.AppInfo;
import java.io.BufferedWriter;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import android.database.sqlite.SQLiteStatement;
import java.io.FileWriter;
import services.AmazonS3UploadService;
import utils.MySingleton;

// SQLite helper for the HOS compliance database: constants, singleton access,
// table teardown and seeding, and the routines that trim and gather stored logs.
public class MySQLClass extends SQLiteOpenHelper {

    private static MySQLClass instance;

    /**
     * Raising this makes SQLiteOpenHelper run its upgrade path on databases created with a lower
     * version.
     */
    private static int DATABASE_VERSION = 51;

    private static final String DATABASE_NAME = "hosCompliance.db";

    /**
     * Batch size shared by getAccumulatedLogs and deleteCollectedLogs. Both order by tim ascending
     * with this limit, so the delete targets the same oldest rows that were read. Change it in one
     * place only.
     */
    private static final int rowsToDumpATATime = 2000;

    /**
     * Keeps the application context rather than the caller's, so the single helper does not hold
     * an activity alive.
     */
    public static synchronized MySQLClass getInstance(Context context) {
        if (instance == null) {
            instance = new MySQLClass(context.getApplicationContext());
        }
        return instance;
    }

    /** The application context, which onCreate reads the geographic assets through. */
    private final Context appContext;

    private MySQLClass(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context;
    }

    /**
     * IF EXISTS lets this run on a database where some of these tables were never created.
     */
    private void DropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS header");
        db.execSQL("DROP TABLE IF EXISTS event");
        db.execSQL("DROP TABLE IF EXISTS shipment");
        db.execSQL("DROP TABLE IF EXISTS driverAcum");
        db.execSQL("DROP TABLE IF EXISTS driver");
        db.execSQL("DROP TABLE IF EXISTS violation");
        db.execSQL("DROP TABLE IF EXISTS notification");
        db.execSQL("DROP TABLE IF EXISTS schedule");
        db.execSQL("DROP TABLE IF EXISTS transfer");
        db.execSQL("DROP TABLE IF EXISTS vehicleProfile");
        db.execSQL("DROP TABLE IF EXISTS eld");
        db.execSQL("DROP TABLE IF EXISTS ecmLinkUpgrade");
        db.execSQL("DROP TABLE IF EXISTS dvirReport");
        db.execSQL("DROP TABLE IF EXISTS dtcReport");
        db.execSQL("DROP TABLE IF EXISTS dtcCodeReport");
        db.execSQL("DROP TABLE IF EXISTS dtcFMI");
        db.execSQL("DROP TABLE IF EXISTS assets");
        db.execSQL("DROP TABLE IF EXISTS driverCMV");
        db.execSQL("DROP TABLE IF EXISTS coDriver");
        db.execSQL("DROP TABLE IF EXISTS hosTransfer");
        db.execSQL("DROP TABLE IF EXISTS hosClient");
        db.execSQL("DROP TABLE IF EXISTS table_home_base");
        db.execSQL("DROP TABLE IF EXISTS table_document");
        db.execSQL("DROP TABLE IF EXISTS hosAssetSubTypes");
        db.execSQL("DROP TABLE IF EXISTS customDVIRTemplate");
        db.execSQL("DROP TABLE IF EXISTS customItem");
        db.execSQL("DROP TABLE IF EXISTS templateByTypeSubType");
        db.execSQL("DROP TABLE IF EXISTS templateItemByTypeSubType");
        db.execSQL("DROP TABLE IF EXISTS geoLocation");
        db.execSQL("DROP TABLE IF EXISTS polygonState");
    }

    /**
     * Fills geoLocation (the places GeoLocationBL lists and describes positions by) and
     * polygonState (the state and province outlines PolygonStateBL finds a position's state in)
     * from the app's assets geo_location.txt and polygon_state.txt: one row a line, fields
     * separated by '|', lines starting with '#' skipped. The bounding box of each outline is
     * stored beside it. It runs inside onCreate's transaction, so it opens none of its own (a
     * failed inner transaction would undo the whole schema).
     */
    private void FillGeoTables(SQLiteDatabase db, Context context) {
        try {
            SQLiteStatement place = db.compileStatement("INSERT INTO geoLocation (geoGraphicalName, genericTerm, province, stateCode, " +
                    "countryCode, latitude, longitude) VALUES (?, ?, ?, ?, ?, ?, ?)");
            for (String[] f : ReadAssetRows(context, "geo_location.txt")) {
                place.clearBindings();
                for (int i = 0; i < 5; i++) {
                    place.bindString(i + 1, f[i]);
                }
                place.bindDouble(6, Double.parseDouble(f[5]));
                place.bindDouble(7, Double.parseDouble(f[6]));
                place.executeInsert();
            }
            SQLiteStatement outline = db.compileStatement("INSERT INTO polygonState (stateCode, countryCode, countryName, minLatitude, " +
                    "maxLatitude, minLongitude, maxLongitude, polygon) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
            for (String[] f : ReadAssetRows(context, "polygon_state.txt")) {
                double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
                for (String point : f[3].split(";")) {
                    String[] pair = point.trim().split("\\s+");
                    double lat = Double.parseDouble(pair[0]);
                    double lon = Double.parseDouble(pair[1]);
                    minLat = Math.min(minLat, lat);
                    maxLat = Math.max(maxLat, lat);
                    minLon = Math.min(minLon, lon);
                    maxLon = Math.max(maxLon, lon);
                }
                outline.clearBindings();
                outline.bindString(1, f[0]);
                outline.bindString(2, f[1]);
                outline.bindString(3, f[2]);
                outline.bindDouble(4, minLat);
                outline.bindDouble(5, maxLat);
                outline.bindDouble(6, minLon);
                outline.bindDouble(7, maxLon);
                outline.bindString(8, f[3]);
                outline.executeInsert();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.FillGeoTables: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    private static List<String[]> ReadAssetRows(Context context, String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\\|", -1));
                }
            }
        }
        return rows;
    }


    /**
     * Each description's list index becomes its dtcFMIId. Reordering or inserting entries changes
     * the ids of every later entry.
     */
    private void FillDTCFMITable(SQLiteDatabase db) {
        try {

            List<String> dtcFMI = new ArrayList<>();
            dtcFMI.add("High \u2013 most severe (3)");
            dtcFMI.add("Low \u2013 most severe (3)");
            dtcFMI.add("Erratic, Intermittent, or Incorrect");
            dtcFMI.add("Voltage Above Normal");
            dtcFMI.add("Voltage Below Normal");
            dtcFMI.add("Current Below Normal");
            dtcFMI.add("Current Above Normal");
            dtcFMI.add("Not Responding Properly");
            dtcFMI.add("Abnormal Frequency, Pulse Width, or Period");
            dtcFMI.add("Abnormal Update Rate");
            dtcFMI.add("Abnormal Rate of Change");
            dtcFMI.add("Other Failure Mode");
            dtcFMI.add("Failure");
            dtcFMI.add("Out of Calibration");
            dtcFMI.add("Special Instruction");
            dtcFMI.add("High \u2013 least severe (1)");
            dtcFMI.add("High \u2013 moderate severity (2)");
            dtcFMI.add("Low \u2013 least severe (1)");
            dtcFMI.add("Low \u2013 moderate severity (2)");
            dtcFMI.add("Data Error");
            dtcFMI.add("Data Drifted High");
            dtcFMI.add("Data Drifted Low");

            // db.insert returns -1 on failure instead of throwing. Exceptions are ignored, so the
            // table can end up partly filled.
            for (int i = 0; i < dtcFMI.size(); i++) {
                ContentValues vals = new ContentValues();
                vals.put("dtcFMIId", i);
                vals.put("dtcFMIDesc", dtcFMI.get(i));
                db.insert("dtcFMI", null, vals);
            }
        } catch (Exception ignored) {
            ;
        }
    }

    private void FillHosClientTable(SQLiteDatabase db) {

        try {

            // Copies one hosClient row per driver row. The driver table must still exist with
            // these columns when this runs.
            String sql = "INSERT INTO hosClient" +
                    "(hosClientId, carrierId, carrierName, carrierAddress, dtcCodes, ecmAutomatic, forceVehicleSelection, " +
                    "forceECMLinkConnection) " +
                    "SELECT hosClientId, carrierId, carrierName, carrierAddress, dtcCodes, ecmAutomatic, " +
                    "forceVehicleSelection, " +
                    "forceECMLinkConnection FROM driver";

            db.execSQL(sql);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.FillHosClientTable: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }



    private void firstTimeCheck() {
    }



    private void compressGzip(@NotNull File source, @NotNull File target) throws IOException {
        if (!target.exists()) {
            target.createNewFile();
        }
        // Closing the gzip stream writes its trailer. The source is deleted only after both
        // streams close without an IOException, so a failed copy keeps the source.
        try (GZIPOutputStream gos = new GZIPOutputStream(new FileOutputStream(target));
             FileInputStream fis = new FileInputStream(source)) {
            // copy file
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of file. An empty source still yields a valid, empty gzip
            // file.
            while ((len = fis.read(buffer)) > 0) {
                gos.write(buffer, 0, len);
            }
        }
        source.delete();
    }




    private List<LogObjForDB> getAccumulatedLogs() {
        List<LogObjForDB> lst = new ArrayList<>();
        deleteOldLogs(0);

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Reads at most one batch, oldest first. deleteCollectedLogs removes the same batch
            // afterwards.
            String sql = "select * from apollo_log order by tim asc limit " + rowsToDumpATATime;
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    lst.add(new LogObjForDB(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            // On failure the cursor is closed, and whatever rows were already gathered are
            // returned.
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetTransfersByTypeOfTask: ",
                    e.getMessage());
        }

        return lst;
    }

    private void deleteCollectedLogs() {
        String sql = "delete from apollo_log" +
                " where hos_log_id in (select hos_log_id from apollo_log order by tim asc limit " +
                rowsToDumpATATime + " ) ";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetTransfersByTypeOfTask: ",
                    e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

	/**
	 * Applies only the schema step for the given old version, because every case ends in break.
	 * Moving from version 9 to 12 therefore needs one call each for 9, 10 and 11, in ascending
	 * order, since later steps alter tables and columns that earlier steps create. Versions with
	 * no case, such as 25, change nothing.
	 */
	private void upgrade(SQLiteDatabase db, int oldVersion){
		switch (oldVersion){
			case 7: {
				// SQLite cannot change constraints on an existing column, so the table is rebuilt:
				// create the new shape, copy the rows, drop the old table, then rename.
				db.execSQL("CREATE TABLE driverTemp (hosDriverId integer PRIMARY KEY, hosClientId integer not null, " +
						"hosUserName text not null, hosPassword text not null, carrierName text not null," +
						" carrierId text not null, carrierAddress text not null, firstName text not null, " +
						"lastName text not null, ruleSet integer not null, ruleSetName text not null," +
						" timeZone text not null, active integer not null, personalUse integer not null, " +
						"yardMove integer not null, exemption integer not null, startedLogin integer not null," +
						" licenseState text not null, licenseNumber text not null, logged integer not null, " +
						"eldOperatingMode integer not null default 0, starting24hTime integer not null default 0, " +
						"adverseConditions integer default 0, hosAccountId integer default 0)");

				// starting24hTime and adverseConditions are not in the column list, so copied rows
				// take their defaults of 0.
				db.execSQL("INSERT INTO driverTemp (hosDriverId,hosClientId,hosUserName,hosPassword,carrierName" +
						",carrierId,firstName,lastName,ruleSet,ruleSetName,timeZone,active,personalUse,yardMove," +
						"exemption,startedLogin,licenseState,licenseNumber,logged,eldOperatingMode,hosAccountId) select " +
						"hosDriverId,hosClientId,hosUserName,hosPassword,carrierName,carrierId,firstName,lastName," +
						"ruleSet,ruleSetName,timeZone,active,personalUse,yardMove," +
						"exemption,startedLogin,licenseState,licenseNumber,logged,eldOperatingMode,hosAccountId from driver");

				db.execSQL("DROP TABLE IF EXISTS driver");

				// The rename must follow the drop, since driver has to be gone before driverTemp
				// can take its name.
				db.execSQL("ALTER TABLE driverTemp RENAME TO driver");
				break;
			}
			case 8: {
				db.execSQL("ALTER TABLE eld ADD language text default 'en'");
				db.execSQL("ALTER TABLE eld ADD mobileId text");
				db.execSQL("ALTER TABLE eld ADD odometer_delta integer");
				db.execSQL("ALTER TABLE eld ADD device_address text");
				db.execSQL("ALTER TABLE eld ADD device_name text");

				String bluetoothName = Utils.GetValue("bluetoothName");
				// There is no WHERE clause, so every eld row gets the same address and name. If
				// GetValue yields null, String.valueOf stores the text "null" rather than SQL
				// NULL.
				db.execSQL("UPDATE eld SET device_address= ?, device_name= ?",
						new Object[]{String.valueOf(Utils.GetValue("bluetoothAddress")), String.valueOf(bluetoothName)});
				break;
			}
			case 9: {
				//Driver
				db.execSQL("ALTER TABLE driver ADD distanceUnitCode integer default 1");
				db.execSQL("ALTER TABLE driver ADD fuelUnitCode integer default 1");

				//Header
				db.execSQL("ALTER TABLE header RENAME TO " + MyConfig.table_header_temp);
				// header is rebuilt the same way. The old table is renamed aside first so the new
				// one can use the name. hosHeaderId values are copied unchanged, which keeps
				// event.hosHeaderId pointing at the same headers.
				db.execSQL("CREATE TABLE header (hosHeaderId integer PRIMARY KEY AUTOINCREMENT, mobileId text not null, " +
						"hosClientId integer, timestamp integer, " +
						"hosDriverId integer, hosCoDriverId integer, tractorNumber text, tractorPlate text default '', " +
						"trailerNumber text, trailerPlate text default '', tractorVin text, city text, state text, " +
						"latitude text not null, " +
						"longitude text not null, " +
						"vehicleMiles double default 0, type integer, visualVehicleMile double default 0, " +
						"offsetVehicleMile double default 0, trailer2Number text default '', trailer2Plate text default '', hosEventId integer default 0 ," +
						"hosAssetId integer default 0 ,hosHomeBaseId integer default 0 )");
				// Columns missing from this list (the plates, visual and offset miles, second
				// trailer, hosEventId, hosAssetId, hosHomeBaseId) get their defaults on the copied
				// rows.
				db.execSQL("INSERT INTO header(hosHeaderId, mobileId, hosClientId, timestamp, hosDriverId, hosCoDriverId, tractorNumber, " +
						"trailerNumber, tractorVin, city, state, latitude, longitude, vehicleMiles ," +
						"type) SELECT hosHeaderId, mobileId, hosClientId, timestamp, hosDriverId, hosCoDriverId, tractorNumber, trailerNumber, tractorVin, city, state, latitude, longitude, vehicleMiles ," +
						"type FROM " + MyConfig.table_header_temp);
				db.execSQL("DROP TABLE " + MyConfig.table_header_temp);

				//Event
				db.execSQL("ALTER TABLE event RENAME TO " + MyConfig.table_event_temp);
				// This already declares columns that later steps add with ALTER, such as
				// adverseConditions, offAcumUSA, rightOffDuty, jurisdictionCode and ecmDataType.
				db.execSQL("CREATE TABLE event (hosHeaderId integer, oldDriverStatus text, newDriverStatus text, " +
						"verifiedTime integer default 0, clientData0 integer default 0, clientData1 integer default 0, " +
						"eventSequenceId integer, eventStatus integer, eventOrigin integer, " +
						"eventType integer, eventCode integer, elapsedEngineHours double not null default 0, distanceLastCoordinates real, " +
						"driverLocationDesc text, drivenMiles double default 0, onAcum integer default 0, dAcum integer default 0, " +
						"resetType integer default 0, offAcum integer default 0, durationTime integer default 0, onDuty integer default 0," +
						" onDuty24H integer default 0, offDuty integer default 0, offDuty24H integer default 0, driving integer default 0, " +
						"driving24H integer default 0, diagnosticIndicator integer default 0, malFunctionIndicator integer default 0, " +
						"diagnosticMalFunctionCode text, dataCheckValue text default 00, exemption integer not null default 0, remark text," +
						" editedTime integer default 0, adverseConditions integer default 0, offAcumUSA double default 0, rightOffDuty double default 0," +
						" offDutyTimeDeferred integer not null default 0, hosRuleSetId integer not null default 0, jurisdictionCode integer not null default 0," +
						" hosEventReferenceId integer not null default 0, additionalData text not null default '', ecmDataType integer not null default 0 )");
				// Columns added after editedTime are not copied and take their declared defaults,
				// mostly 0 or ''.
				db.execSQL("INSERT INTO event(hosHeaderId, oldDriverStatus, newDriverStatus, verifiedTime, clientData0, " +
						"clientData1, eventSequenceId, eventStatus, eventOrigin, eventType," +
						" eventCode, elapsedEngineHours, distanceLastCoordinates, driverLocationDesc, drivenMiles ," +
						"onAcum, dAcum, resetType, offAcum, durationTime, onDuty, onDuty24H, offDuty," +
						" offDuty24H, driving, driving24H, diagnosticIndicator ,malFunctionIndicator," +
						" diagnosticMalFunctionCode, dataCheckValue, exemption, remark, editedTime) " +
						"SELECT hosHeaderId, oldDriverStatus, newDriverStatus, verifiedTime, clientData0, " +
						"clientData1, eventSequenceId, eventStatus, eventOrigin, eventType," +
						" eventCode, elapsedEngineHours, distanceLastCoordinates, driverLocationDesc, drivenMiles ," +
						"onAcum, dAcum, resetType, offAcum, durationTime, onDuty, onDuty24H, offDuty," +
						" offDuty24H, driving, driving24H, diagnosticIndicator ,malFunctionIndicator," +
						" diagnosticMalFunctionCode, dataCheckValue, exemption, remark, editedTime " +
						"FROM " + MyConfig.table_event_temp);
				db.execSQL("DROP TABLE " + MyConfig.table_event_temp);

				//ELD
				db.execSQL("ALTER TABLE eld ADD log_ecm_data integer default 0");
				break;
			}
			case 10:
				db.execSQL("ALTER TABLE driver ADD starting24hTime integer default 0");
				db.execSQL("ALTER TABLE eld ADD automatic_location integer default 0");
				break;
			case 11:
				db.execSQL("ALTER TABLE driver ADD adverseConditions integer default 0");
				db.execSQL("ALTER TABLE driver ADD carrierAddress text default ''");
				db.execSQL("ALTER TABLE event ADD adverseConditions integer default 0");
				break;

			case 12: {
				db.execSQL("ALTER TABLE event ADD offAcumUSA double default 0");
				break;
			}
			case 13: {
				// A declared type of long contains no INT, so SQLite gives these columns NUMERIC
				// affinity. Whole numbers are still stored as integers.
				db.execSQL("ALTER TABLE driver ADD ruleSetTimestamp long default 0");

				db.execSQL("ALTER TABLE shipment ADD pickupTimestamp long default 0");
				db.execSQL("ALTER TABLE shipment ADD pickupBayAssignment text default ''");
				db.execSQL("ALTER TABLE shipment ADD pickupRecommendedParking text default ''");
				db.execSQL("ALTER TABLE shipment ADD pickupNotes text default ''");

				db.execSQL("ALTER TABLE shipment ADD deliveryTimestamp long default 0");
				db.execSQL("ALTER TABLE shipment ADD deliveryBayAssignment text default ''");
				db.execSQL("ALTER TABLE shipment ADD deliveryRecommendedParking text default ''");
				db.execSQL("ALTER TABLE shipment ADD deliveryNotes text default ''");

				db.execSQL("ALTER TABLE shipment ADD lastModified long default 0");
				db.execSQL("ALTER TABLE shipment ADD description text default ''");
				break;
			}
			case 14: {
				db.execSQL("CREATE TABLE dvirReport(DVIRReportId INTEGER PRIMARY KEY AUTOINCREMENT, hosDriverId integer not null default 0," +
						"timestamp integer not null default 0,PDFFileName text not null default '',tractorNumber text not null default ''," +
						"trailerNumber text not null default '',Condition integer not null default 0,remark text not null default ''," +
						"AppVersion text not null default '',FileStatus integer not null default 0,WifiOnly integer not null default 0," +
						"PDFFileNameFull text not null default '',hosAssetId integer not null default 0,hosClientId integer not null default 0," +
						"hosClientTimeZoneId integer not null default 0,firstName text not null default ''," +
						"lastName text not null default ''," +
						"DefectiveItems text not null default ''," +
						"ReportType integer not null default 1," +
						"ReportProgress integer not null default 2," +
						"TimeElapsed integer not null default 0 ," +
						"LastInspector integer not null default 1," +
						"formTemplate text not null default ''," +
						"additionalDataReport text not null default ''," +
						"hosDVIRReportId integer not null default 0)");

				db.execSQL("ALTER TABLE vehicleProfile ADD tractorLicensePlate text default ''");

				db.execSQL("ALTER TABLE vehicleProfile ADD tractorRegistration text default ''");
				db.execSQL("ALTER TABLE vehicleProfile ADD trailerVin text default ''");
				db.execSQL("ALTER TABLE vehicleProfile ADD trailerLicensePlate text default ''");
				db.execSQL("ALTER TABLE vehicleProfile ADD trailerRegistration text default ''");

				db.execSQL("ALTER TABLE driver ADD wifi int default 0");
				break;
			}
			case 15: {
				db.execSQL("ALTER TABLE event ADD rightOffDuty double default 0");
				db.execSQL("ALTER TABLE driver ADD homeBaseAddress text not null default ''");
				db.execSQL("ALTER TABLE driver ADD homeBaseLatitude double not null default 0");
				db.execSQL("ALTER TABLE driver ADD homeBaseLongitude double not null default 0");

				db.execSQL("ALTER TABLE driverAcum ADD longHaulTimestamp long not null default 0");
				db.execSQL("ALTER TABLE driverAcum ADD vioHomeBase integer not null default 0");
				break;
			}
			case 16 :{
				db.execSQL("ALTER TABLE driver ADD homeBaseName text not null default ''");
				break;
			}
			case 17 :{
				db.execSQL("ALTER TABLE driver ADD dtcCodes int not null default 0");

				//DTC
				db.execSQL("CREATE TABLE dtcReport (dtcReportId INTEGER PRIMARY KEY AUTOINCREMENT," +
						"timestamp integer not null default 0," +
						"hosClientId integer not null default 0," +
						"hosDriverId integer not null default 0," +
						"hosCoDriverId integer not null default 0," +
						"tractorNumber text not null default ''," +
						"tractorVin text not null default ''," +
						"busType integer not null default 0)");

				db.execSQL("CREATE TABLE dtcCodeReport (dtcReportId integer not null," +
						"dtcCode text not null default ''," +
						"dtcCodeName text not null default ''," +
						"dtcFMIId integer not null default -1," +
						"dtcFMIDesc text not null default ''," +
						"dtcCount integer not null default 0," +
						"timestamp long not null default 0)");

				db.execSQL("CREATE TABLE dtcFMI (dtcFMIId INTEGER PRIMARY KEY," +
						"dtcFMIDesc text not null default '')");
				// This call comes after dtcFMI exists, so the table is in place before it is used.
				FillDTCFMITable(db);
				break;
			}
			case 18 : {
				//Transfer
				db.execSQL("ALTER TABLE transfer ADD motive integer not null default -1");
				db.execSQL("ALTER TABLE transfer ADD timestamp integer not null default 0");
				break;
			}
			case 19 :{
				db.execSQL("ALTER TABLE header ADD visualVehicleMile double not null default 0");
				db.execSQL("ALTER TABLE header ADD offsetVehicleMile double not null default 0");

				db.execSQL("ALTER TABLE vehicleProfile ADD visualVehicleMile double not null default 0");
				db.execSQL("ALTER TABLE vehicleProfile ADD offsetVehicleMile double not null default 0");
				break;
			}
			case 20:{
				db.execSQL("ALTER TABLE header ADD tractorPlate text not null default ''");
				db.execSQL("ALTER TABLE header ADD trailerPlate text not null default ''");
				break;
			}
			case 21:{
				db.execSQL("ALTER TABLE vehicleProfile ADD ecmVehicleMile double not null default 0");
				break;
			}
			case 22 :{
				db.execSQL("ALTER TABLE vehicleProfile ADD lastVehicleMilesValue double not null default 0");
				db.execSQL("ALTER TABLE vehicleProfile ADD lastVehicleMilesTimestamp long not null default 0");
				break;
			}
			case 23 :{
				db.execSQL("ALTER TABLE driver ADD ecmAutomatic integer not null default 0");
				break;
			}
			// On an existing database this runs the full schema creation, but only when
			// Utils.isFleetillaLXConfig() is true. Otherwise the step changes nothing.
			case 24: {
				if(Utils.isFleetillaLXConfig())
					onCreate(db);
				break;
			}
			case 26:{
				db.execSQL("CREATE TABLE assets (assetId integer PRIMARY KEY, hosClientId integer not null, number text," +
						" vin text, plate text, registrationState text, type integer default 0," +
						" timestamp integer not null default 0, ecmAddress text not null default ''," +
						" hosHomeBaseId integer not null default 0, hosAccountId integer not null default 0, " +
						"defaultCustomDVIRTemplateId integer not null default 0, isCustomDVIRTemplateRestricted integer not null default 0," +
						" hosAssetSubTypeId integer not null default 0, fuelType integer not null default 0 )");

				db.execSQL("ALTER TABLE driver ADD forceVehicleSelection integer not null default 0");

				db.execSQL("ALTER TABLE transfer ADD task integer not null default 0");

				db.execSQL("CREATE TABLE driverCMV (driverId integer PRIMARY KEY AUTOINCREMENT, hosDriverId integer not null, " +
						"firstName text not null, lastName text not null, lastDrivingTime  long not null default 0 )");

				db.execSQL("ALTER TABLE vehicleProfile ADD trailerNumber_2 text default ''");
				db.execSQL("ALTER TABLE vehicleProfile ADD trailerVin_2 text default ''");
				db.execSQL("ALTER TABLE vehicleProfile ADD trailerLicensePlate_2 text default ''");
				db.execSQL("ALTER TABLE vehicleProfile ADD trailerRegistration_2 text default ''");

				db.execSQL("ALTER TABLE header ADD trailer2Number text default ''");
				db.execSQL("ALTER TABLE header ADD trailer2Plate text default ''");
				db.execSQL("ALTER TABLE header ADD hosEventId integer default 0");
				break;
			}
			case 27:{
				// From here on most additions first check isFieldExist. A column that an earlier
				// rebuild or an earlier run already created is then skipped, instead of making
				// ALTER fail with a duplicate column error.
				if(!isFieldExist(db, "header", "hosEventId")){
					db.execSQL("ALTER TABLE header ADD hosEventId integer default 0");
				}
				break;
			}
			case 28:{
				// Both columns are added only when version_app is missing, so they are treated as
				// a pair. version_timestamp is not checked on its own.
				if(!isFieldExist(db, "eld", "version_app")){
					db.execSQL("ALTER TABLE eld ADD version_app integer default 167");
					db.execSQL("ALTER TABLE eld ADD version_timestamp long default 0");
				}

				break;
			}
			case 29:{
				if(!isFieldExist(db, "dtcCodeReport", "timestamp")) {
					db.execSQL("ALTER TABLE dtcCodeReport ADD timestamp long not null default 0");
				}
				break;
			}
			case 30:{
				if(!isFieldExist(db, "driver", "allowExemptionSelection")) {
					db.execSQL("ALTER TABLE driver ADD allowExemptionSelection integer not null default 0");
				}
				break;
			}
			case 31:{
				if(!isFieldExist(db, "driverAcum", "off2HDailyAcum")) {
					db.execSQL("ALTER TABLE driverAcum ADD off2HDailyAcum double not null default 0");
				}
				break;
			}
			case 32:{
				// Any existing violation rows are discarded, and the table starts empty with the
				// current column set.
				db.execSQL("DROP TABLE IF EXISTS violation");
				db.execSQL("CREATE TABLE violation (localViolationId INTEGER PRIMARY KEY AUTOINCREMENT, hosDriverId integer not null, " +
						"timestamp integer not null,violationTimestamp integer not null, violationCode integer not null," +
						" violation text not null, hosViolationId integer not null default 0,hosRuleSetId integer not null default 0," +
						"jurisdictionCode integer not null default 3)");
				break;
			}
			case 33:{
				if(!isFieldExist(db, "assets", "ecmAddress")) {
					db.execSQL("ALTER TABLE assets ADD ecmAddress text not null default ''");
				}
				if(!isFieldExist(db, "driver", "forceECMLinkConnection")) {
					db.execSQL("ALTER TABLE driver ADD forceECMLinkConnection integer not null default 0");
				}
				if(!isFieldExist(db, "eld", "forceECMLinkConnection")) {
					db.execSQL("ALTER TABLE eld ADD forceECMLinkConnection integer not null default 0");
				}
				break;
			}
			case 34:{
				if(!isFieldExist(db, "event", "offDutyTimeDeferred")) {
					db.execSQL("ALTER TABLE event ADD offDutyTimeDeferred integer not null default 0");
				}

				if(!isFieldExist(db, "event", "hosRuleSetId")) {
					db.execSQL("ALTER TABLE event ADD hosRuleSetId integer not null default 0");
				}

				if(!isFieldExist(db, "driverAcum", "offDutyTimeDeferred")) {
					db.execSQL("ALTER TABLE driverAcum ADD offDutyTimeDeferred integer not null default 0");
				}
				if(!isFieldExist(db, "driverAcum", "puDailyAcum")) {
					db.execSQL("ALTER TABLE driverAcum ADD puDailyAcum double not null default 0");
				}
				if(!isFieldExist(db, "driverAcum", "pu24HTimestamp")) {
					db.execSQL("ALTER TABLE driverAcum ADD pu24HTimestamp long not null default 0");
				}

				if(!isFieldExist(db, "driver", "jurisdictionCode")) {
					db.execSQL("ALTER TABLE driver ADD jurisdictionCode integer not null default 0");
				}

				if(!isFieldExist(db, "event", "jurisdictionCode")) {
					db.execSQL("ALTER TABLE event ADD jurisdictionCode integer not null default 0");
				}

				if(!isFieldExist(db, "driver", "reasonExemption")) {
					db.execSQL("ALTER TABLE driver ADD reasonExemption text not null default ''");
				}

				if(!isFieldExist(db, "event", "hosEventReferenceId")) {
					db.execSQL("ALTER TABLE event ADD hosEventReferenceId integer not null default 0");
				}

				if(!isFieldExist(db, "event", "additionalData")) {
					db.execSQL("ALTER TABLE event ADD additionalData text not null default ''");
				}

				// coDriver is dropped and recreated, so any existing rows are lost.
				db.execSQL("DROP TABLE IF EXISTS coDriver");

				db.execSQL("CREATE TABLE coDriver (driverId integer PRIMARY KEY AUTOINCREMENT, " +
						"hosDriverId integer not null, hosUserName text not null, firstName text not null, " +
						"lastName text not null )");

				// hosTransfer is also recreated empty.
				db.execSQL("DROP TABLE IF EXISTS hosTransfer");

				db.execSQL("CREATE TABLE hosTransfer (hostTransferId integer PRIMARY KEY, hosDriverId integer not null default 0, " +
						"type integer not null default 0, jsonData text not null default '', status integer not null default 0 )");

				if(!isFieldExist(db, "vehicleProfile", "hosClientId")) {
					db.execSQL("ALTER TABLE vehicleProfile ADD hosClientId integer not null default 0");
				}
				if(!isFieldExist(db, "vehicleProfile", "hosAssetId")) {
					db.execSQL("ALTER TABLE vehicleProfile ADD hosAssetId integer not null default 0");
				}

				// Any hosClient data from before this step is discarded here.
				db.execSQL("DROP TABLE IF EXISTS hosClient");

				// The quoted '0' defaults are stored as the integer 0, because these columns have
				// INTEGER affinity.
				db.execSQL("CREATE TABLE hosClient (hosClientId integer PRIMARY KEY, carrierName text not null default '', " +
						"carrierId text not null default '', carrierAddress text not null default '', dtcCodes integer not null default 0 ," +
						"ecmAutomatic integer not null default 0 ," +
						"forceVehicleSelection integer not null default 0 ," +
						"forceECMLinkConnection integer not null default 0 , timeZone integer not null default 0 , " +
						"canadaEnabled integer not null default '0' ,workOrderEnabled integer not null default '0' )");

				// This runs after hosClient is recreated empty and before driver is rebuilt below.
				// At this point driver still holds carrierName, carrierId and carrierAddress,
				// which the rebuilt driver table leaves out.
				FillHosClientTable(db);

				//DRIVER
				String str = "CREATE TABLE driverTempClient (hosDriverId integer PRIMARY KEY, hosClientId integer not null, " +
						"hosUserName text not null, hosPassword text not null, firstName text not null, " +
						"lastName text not null, ruleSet integer not null, ruleSetName text not null," +
						" timeZone text not null, " +
						"active integer not null, personalUse integer not null, " +
						"yardMove integer not null, exemption integer not null, startedLogin integer not null, " +
						"licenseState text not null, licenseNumber text not null, logged integer not null, " +
						"distanceUnitCode integer not null default 1, fuelUnitCode integer not null default 1, " +
						"eldOperatingMode integer not null default 0, starting24hTime integer not null default 0," +
						" adverseConditions integer default 0, ruleSetTimestamp long default 0, " +
						"wifi int default 0, homeBaseAddress text not null default '', " +
						"homeBaseLatitude double not null default 0, homeBaseLongitude double not null default 0," +
						" homeBaseName text not null default '' ," +
						"allowExemptionSelection integer not null default 0 , " +
						"jurisdictionCode integer not null default 0 , reasonExemption text not null default '' )";

				// The copy below lists only columns that exist in the new table. carrierName,
				// carrierId, carrierAddress, dtcCodes, ecmAutomatic, forceVehicleSelection,
				// forceECMLinkConnection and hosAccountId are not carried over, and step 44 adds
				// hosAccountId back with default 0. Every column named in the SELECT must already
				// exist in driver. That is why jurisdictionCode and reasonExemption are added
				// above, before this copy.
				db.execSQL(str);

				//Copy the existing drivers
				db.execSQL("INSERT INTO driverTempClient(hosDriverId, hosClientId, hosUserName, " +
						"hosPassword, firstName, lastName, ruleSet, ruleSetName, " +
						"timeZone, active, personalUse, yardMove, exemption, startedLogin ," +
						"licenseState, licenseNumber ," +
						"logged, distanceUnitCode ,fuelUnitCode, eldOperatingMode ," +
						"starting24hTime, adverseConditions ," +
						"ruleSetTimestamp, wifi ,homeBaseAddress, homeBaseLatitude ," +
						"homeBaseLongitude, homeBaseName ," +
						"allowExemptionSelection, jurisdictionCode ," +
						"reasonExemption) " +
						"SELECT hosDriverId, hosClientId, hosUserName," +
						" hosPassword, firstName, lastName, " +
						"ruleSet, ruleSetName, timeZone, " +
						"active, personalUse, yardMove, exemption, startedLogin ," +
						"licenseState, licenseNumber ," +
						"logged, distanceUnitCode ,fuelUnitCode, eldOperatingMode ," +
						"starting24hTime, adverseConditions ,ruleSetTimestamp, wifi ," +
						"homeBaseAddress, homeBaseLatitude ,homeBaseLongitude, homeBaseName ," +
						"allowExemptionSelection, jurisdictionCode ," +
						"reasonExemption FROM driver");

				// Drop only after the copy has succeeded, and before the rename, because the
				// rename target name must be free.
				db.execSQL("DROP TABLE IF EXISTS driver");
				db.execSQL("ALTER TABLE driverTempClient RENAME TO driver");

				if(!isFieldExist(db, "header", "hosAssetId")){
					db.execSQL("ALTER TABLE header ADD hosAssetId integer  default 0");
				}
				break;
			}
			case 35:{
				// The count is read before the column exists, and the int is concatenated into the
				// DDL because a column default cannot be a bound parameter. If it returns 120,
				// every existing eld row reads last_sequence_id 120, and so does any later insert
				// that omits the column.
				int lastSequenceId = GetLastEventSequenceId(Utils.GetMobileIdValue(),db);
				if(!isFieldExist(db, "eld", "last_sequence_id")){
					db.execSQL("ALTER TABLE eld ADD last_sequence_id integer not null default "+lastSequenceId);
				}
				break;
			}
			case 36:{
				if(!isFieldExist(db, "dvirReport", "hosAssetId")){
					db.execSQL("ALTER TABLE dvirReport ADD hosAssetId integer not null default 0");
				}
				if(!isFieldExist(db, "dvirReport", "hosClientId")){
					db.execSQL("ALTER TABLE dvirReport ADD hosClientId integer not null default 0");
				}
				if(!isFieldExist(db, "dvirReport", "hosClientTimeZoneId")){
					db.execSQL("ALTER TABLE dvirReport ADD hosClientTimeZoneId integer not null default 0");
				}
				if(!isFieldExist(db, "dvirReport", "firstName")){
					db.execSQL("ALTER TABLE dvirReport ADD firstName text not null default ''");
				}
				if(!isFieldExist(db, "dvirReport", "lastName")){
					db.execSQL("ALTER TABLE dvirReport ADD lastName text not null default ''");
				}
				if(!isFieldExist(db, "hosClient", "timeZone")){
					// For a database that went through step 34, the guard finds timeZone already
					// present as an integer column. The text column with default '-1' is added
					// only where hosClient lacks timeZone.
					db.execSQL("ALTER TABLE hosClient ADD timeZone text not null default '-1'");
				}

				break;
			}
			case 37: {
				if(!isFieldExist(db, "hosClient", "canadaEnabled")){
					db.execSQL("ALTER TABLE hosClient ADD canadaEnabled integer not null default 0");
				}
				if(!isFieldExist(db, "driver", "canadaEnabled")){
					db.execSQL("ALTER TABLE driver ADD canadaEnabled integer not null default 0");
				}
				break;
			}
			case 38:{
				if(!isFieldExist(db, "dvirReport", "DefectiveItems")){
					db.execSQL("ALTER TABLE dvirReport ADD DefectiveItems text not null default ''");
				}
				break;
			}
			case 39:{
				if(!isFieldExist(db, "hosClient", "workOrderEnabled")){
					db.execSQL("ALTER TABLE hosClient ADD workOrderEnabled integer not null default 0");
				}
				break;
			}
			case 40:{

				if(!isFieldExist(db, "vehicleProfile", "trailerNumber_3")) {
					db.execSQL("ALTER TABLE vehicleProfile ADD trailerNumber_3 text default ''");
				}
				if(!isFieldExist(db, "vehicleProfile", "trailerVin_3")) {
					db.execSQL("ALTER TABLE vehicleProfile ADD trailerVin_3 text default ''");
				}
				if(!isFieldExist(db, "vehicleProfile", "trailerLicensePlate_3")) {
					db.execSQL("ALTER TABLE vehicleProfile ADD trailerLicensePlate_3 text default ''");
				}
				if(!isFieldExist(db, "vehicleProfile", "trailerRegistration_3")) {
					db.execSQL("ALTER TABLE vehicleProfile ADD trailerRegistration_3 text default ''");
				}

				break;
			}
			case 41:{
				if(!isFieldExist(db, "driverAcum", "vio72Off")) {
					db.execSQL("ALTER TABLE driverAcum ADD vio72Off integer not null default 0");
				}
				if(!isFieldExist(db, "driverAcum", "off24HTimestamp2")) {
					db.execSQL("ALTER TABLE driverAcum ADD off24HTimestamp2 long not null default 0");
				}
				if(!isFieldExist(db, "driverAcum", "off24HTimestamp3")) {
					db.execSQL("ALTER TABLE driverAcum ADD off24HTimestamp3 long not null default 0");
				}

				break;
			}
			case 42:{
				// Existing drivers get 1 in both new columns, not 0.
				if(!isFieldExist(db, "driver", "takeDVIRPhotoEnabled")){
					db.execSQL("ALTER TABLE driver ADD takeDVIRPhotoEnabled integer not null default 1");
				}
				if(!isFieldExist(db, "driver", "dvirAccess")){
					db.execSQL("ALTER TABLE driver ADD dvirAccess integer not null default 1");
				}
				break;
			}

			case 43:{
				if(!isFieldExist(db, "dvirReport", "ReportType")){
					db.execSQL("ALTER TABLE dvirReport ADD ReportType integer not null default 1");
				}
				if(!isFieldExist(db, "dvirReport", "ReportProgress")){
					db.execSQL("ALTER TABLE dvirReport ADD ReportProgress integer not null default 2");
				}
				if(!isFieldExist(db, "dvirReport", "TimeElapsed")){
					db.execSQL("ALTER TABLE dvirReport ADD TimeElapsed integer not null default 0");
				}
				if(!isFieldExist(db, "dvirReport", "LastInspector")){
					db.execSQL("ALTER TABLE dvirReport ADD LastInspector integer not null default 1");
				}
				if(!isFieldExist(db, "dvirReport", "formTemplate")){
					db.execSQL("ALTER TABLE dvirReport ADD formTemplate text not null default ''");
				}
				if(!isFieldExist(db, "dvirReport", "additionalDataReport")){
					db.execSQL("ALTER TABLE dvirReport ADD additionalDataReport text not null default ''");
				}
				if(!isFieldExist(db, "dvirReport", "hosDVIRReportId")){
					db.execSQL("ALTER TABLE dvirReport ADD hosDVIRReportId integer not null default 0");
				}
				if(!isFieldExist(db, "driver", "shortHaul")){
					db.execSQL("ALTER TABLE driver ADD shortHaul integer not null default 0");
				}
				if(!isFieldExist(db, "driver", "shortHaulTimestamp")){
					db.execSQL("ALTER TABLE driver ADD shortHaulTimestamp long not null default 0");
				}

				if(!isFieldExist(db, "violation", "hosRuleSetId")){
					db.execSQL("ALTER TABLE violation ADD hosRuleSetId integer not null default 0");
				}

				// Default 3 matches the jurisdictionCode default in step 32, so rows get the same
				// value whichever step created the column.
				if(!isFieldExist(db, "violation", "jurisdictionCode")){
					db.execSQL("ALTER TABLE violation ADD jurisdictionCode integer not null default 3");
				}


				break;
			}

			case 44:{
				if(!isFieldExist(db, "driver", "hosAccountId")) {
					db.execSQL("ALTER TABLE driver ADD hosAccountId integer not null default 0");
				}
				if(!isFieldExist(db, "driver", "hosHomeBaseId")) {
					db.execSQL("ALTER TABLE driver ADD hosHomeBaseId integer not null default 0");
				}
				if(!isFieldExist(db, "header", "hosHomeBaseId")) {
					db.execSQL("ALTER TABLE header ADD hosHomeBaseId integer not null default 0");
				}
				if(!isFieldExist(db, "assets", "hosHomeBaseId")) {
					db.execSQL("ALTER TABLE assets ADD hosHomeBaseId integer not null default 0");
				}
				if(!isFieldExist(db, "vehicleProfile", "hosHomeBaseId")) {
					db.execSQL("ALTER TABLE vehicleProfile ADD hosHomeBaseId integer not null default 0");
				}
				if(!isFieldExist(db, "assets", "hosAccountId")) {
					db.execSQL("ALTER TABLE assets ADD hosAccountId integer not null default 0");
				}

				// There is no IF NOT EXISTS, so this statement throws if table_home_base is
				// already present.
				db.execSQL("CREATE TABLE table_home_base (hosHomeBaseId integer PRIMARY KEY AUTOINCREMENT, homeBaseName text not null default '', " +
						"homeBaseLatitude double not null default 0 , homeBaseLongitude double not null default 0 , homeBaseAddress text not null default '')");

				break;
			}
			case 45:{

				//CREATE DOCUMENT TABLE
				db.execSQL("DROP TABLE IF EXISTS table_document");
				// The table is dropped first, so existing document rows are lost and the new table
				// holds every column at once.
				db.execSQL("CREATE TABLE table_document (localDocumentId integer PRIMARY KEY AUTOINCREMENT, hosDocumentId integer not null default 0, " +
						"documentType integer not null default 7, referenceNumber text not null default '', notes text not null default '', fileName text not null default ''," +
						" timestamp long not null default 0, hosDriverId integer not null default 0, location text not null default ''," +
						" hosClientId integer not null default 0, hosAccountId integer not null default 0," +
						" latitude double not null default 0, longitude double not null default 0," +
						" file text not null default '', status integer not null default 0, canEdit integer not null default 1, serverTimestamp long not null default 0," +
						" documentOrigin integer not null default 0, filePath text not null default '' )");

				//Fuel receipts
				db.execSQL("DROP TABLE IF EXISTS fuelReceipt");
				// The DROP just above means IF NOT EXISTS always finds no table, so the CREATE
				// always runs.
				db.execSQL("CREATE TABLE IF NOT EXISTS fuelReceipt (fuelReceiptId integer PRIMARY KEY AUTOINCREMENT, hosFuelReceiptId integer not null default 0, mobileId text not null default ''," +
						" timestamp long not null default 0, hosClientId integer not null default 0 , hosAccountId integer not null default 0 ," +
						" hosDriverId integer not null default 0, hosCoDriverId integer not null default 0," +
						" tractorNumber text not null default '',tractorVin text not null default '' ,hosAssetId integer not null default 0 ,vehicleMiles double not null default 0 , address text not null default '' ,city text not null default '' ," +
						"state text not null default '' ," +
						"latitude double not null default 0 ," +
						" longitude double not null default 0 , fuelType integer not null default 0 , referenceNumber text not null default '' ," +
						" fuelPurchased double not null default 0 , fuelExpenses double not null default '0', receipt text not null default '' , notes text not null default ''," +
						" status integer not null default 0, canEdit integer not null default 0, serverTimestamp long not null default 0, documentOrigin integer not null default 0, " +
						"filePath text not null default '', fileName text not null default '', gasUnit integer not null default 1, currencyUnit integer not null default 1 )");

				break;
			}
			case 46 :{

				if(!isFieldExist(db, "assets", "defaultCustomDVIRTemplateId")){
					db.execSQL("ALTER TABLE assets ADD defaultCustomDVIRTemplateId integer not null default 0");
				}

				if(!isFieldExist(db, "assets", "isCustomDVIRTemplateRestricted")){
					db.execSQL("ALTER TABLE assets ADD isCustomDVIRTemplateRestricted integer not null default 0");
				}

				if(!isFieldExist(db, "assets", "hosAssetSubTypeId")){
					db.execSQL("ALTER TABLE assets ADD hosAssetSubTypeId integer not null default 0");
				}

				if(!isFieldExist(db, "vehicleProfile", "defaultCustomDVIRTemplateId")){
					db.execSQL("ALTER TABLE vehicleProfile ADD defaultCustomDVIRTemplateId integer not null default 0");
				}

				if(!isFieldExist(db, "vehicleProfile", "isCustomDVIRTemplateRestricted")){
					db.execSQL("ALTER TABLE vehicleProfile ADD isCustomDVIRTemplateRestricted integer not null default 0");
				}

				if(!isFieldExist(db, "vehicleProfile", "hosAssetSubTypeId")){
					db.execSQL("ALTER TABLE vehicleProfile ADD hosAssetSubTypeId integer not null default 0");
				}

				if(!isFieldExist(db, "vehicleProfile", "hosHomeBaseId")){
					db.execSQL("ALTER TABLE vehicleProfile ADD hosHomeBaseId integer not null default 0");
				}

				// Only hosAssetSubTypes is dropped first. The four CREATE statements after it have
				// no IF NOT EXISTS and throw if their tables already exist.
				db.execSQL("DROP TABLE IF EXISTS hosAssetSubTypes");
				db.execSQL("CREATE TABLE hosAssetSubTypes(hosAssetSubTypeId integer not null default 0, hosAssetSubTypeName text not null default ''," +
						"hosAssetTypeId integer not null default 0,language integer not null default 0)");

				db.execSQL("CREATE TABLE customDVIRTemplate(customDVIRTemplateId integer not null default 0," +
						" customDVIRTemplateName text not null default ''," +
						"hosClientId integer not null default 0,hosAccountId integer not null default 0," +
						"hosAssetTypeId integer not null default 0,active integer not null default 0," +
						"lastUpdate long not null default 0,language integer not null default 0)");

				db.execSQL("CREATE TABLE customItem(itemId integer not null default 0,text text not null default ''," +
						"customDVIRTemplateId integer not null default 0,active integer not null default 0," +
						"hosAssetTypeId integer not null default 0,lastUpdate long not null default 0,isMajor integer not null default 0," +
						"parentId integer not null default 0)");

				db.execSQL("CREATE TABLE templateByTypeSubType(template integer not null default 0,type integer not null default 0" +
						",subtype integer not null default 0)");

				db.execSQL("CREATE TABLE templateItemByTypeSubType(item integer not null default 0,type integer not null default 0" +
						",subtype integer not null default 0)");

				if(!isFieldExist(db, "table_document", "hosClientId")){
					db.execSQL("ALTER TABLE table_document ADD hosClientId integer not null default 0");
				}

				if(!isFieldExist(db, "table_document", "hosAccountId")){
					db.execSQL("ALTER TABLE table_document ADD hosAccountId integer not null default 0");
				}

				if(!isFieldExist(db, "table_document", "latitude")){
					db.execSQL("ALTER TABLE table_document ADD latitude double not null default 0");
				}

				if(!isFieldExist(db, "table_document", "longitude")){
					db.execSQL("ALTER TABLE table_document ADD longitude double not null default 0");
				}

				if(!isFieldExist(db, "table_document", "file")){
					db.execSQL("ALTER TABLE table_document ADD file text not null default ''");
				}

				if(!isFieldExist(db, "table_document", "status")){
					db.execSQL("ALTER TABLE table_document ADD status integer not null default 0");
				}

				if(!isFieldExist(db, "table_document", "canEdit")){
					db.execSQL("ALTER TABLE table_document ADD canEdit integer not null default 1");
				}

				if(!isFieldExist(db, "table_document", "serverTimestamp")){
					db.execSQL("ALTER TABLE table_document ADD serverTimestamp long not null default 0");
				}

				if(!isFieldExist(db, "table_document", "documentOrigin")){
					db.execSQL("ALTER TABLE table_document ADD documentOrigin integer not null default 0");
				}

				if(!isFieldExist(db, "table_document", "filePath")){
					db.execSQL("ALTER TABLE table_document ADD filePath text not null default ''");
				}
				break;
			}
			case 47: {
				FillAssetSubtypesTable(db);
				// fuelReceipt is dropped and recreated again, so any receipts stored since step 45
				// are lost.
				db.execSQL("DROP TABLE IF EXISTS fuelReceipt");
				db.execSQL("CREATE TABLE IF NOT EXISTS fuelReceipt (fuelReceiptId integer PRIMARY KEY AUTOINCREMENT, hosFuelReceiptId integer not null default 0, mobileId text not null default ''," +
						" timestamp long not null default 0, hosClientId integer not null default 0 , hosAccountId integer not null default 0 ," +
						" hosDriverId integer not null default 0, hosCoDriverId integer not null default 0," +
						" tractorNumber text not null default '',tractorVin text not null default '' ,hosAssetId integer not null default 0 ," +
						"vehicleMiles double not null default 0 , address text not null default '' ,city text not null default '' ," +
						"state text not null default '' ," +
						"latitude double not null default 0 ," +
						" longitude double not null default 0 , fuelType integer not null default 0 , referenceNumber text not null default '' ," +
						" fuelPurchased double not null default 0 , fuelExpenses double not null default '0', receipt text not null default '' , notes text not null default ''," +
						" status integer not null default 0, canEdit integer not null default 0, serverTimestamp long not null default 0, documentOrigin integer not null default 0, " +
						"filePath text not null default '', fileName text not null default '', gasUnit integer not null default 1, currencyUnit integer not null default 1 )");

				if(!isFieldExist(db, "assets", "fuelType")){
					db.execSQL("ALTER TABLE assets ADD fuelType integer not null default 0");
				}

				if(!isFieldExist(db, "vehicleProfile", "fuelType")){
					db.execSQL("ALTER TABLE vehicleProfile ADD fuelType integer not null default 0");
				}
				break;
			}
			case 48:{
				// SQLite does not enforce the lengths in text(1) and text(40); longer values are
				// stored whole.
				db.execSQL("CREATE TABLE IF NOT EXISTS apollo_log (hos_log_id integer primary Key autoincrement,lev text(1),tim integer,tag text(40),msg text)");
				break;
			}
			case 49:{
				db.execSQL("ALTER TABLE shipment ADD shipmentDeliverStatus text default ''");
				break;
			}
			case 50:{
				db.execSQL("ALTER TABLE event ADD COLUMN ecmDataType INTEGER DEFAULT 0");
				break;
			}
			case 51: {
				db.execSQL("CREATE TABLE IF NOT EXISTS table_accumulated_data_table (hos_accum_log_id integer primary Key autoincrement,tim integer,activity text(40),start_or_stop integer)");
				break;
			}
			// Any version with no case above leaves the schema unchanged.
			default:
				break;
		}
	}

    /**
     * Each Add method writes one table through the helper's writable database. No method here throws:
     * exceptions are caught, sent to Crashlytics and, in most methods, logged. Callers learn of a
     * failure only through a return value, and only where the method has one.
     */
    public void AddAsset(Asset asset) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.insert("assets", null, asset.ConvertToValues());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddAsset: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }
    public void AddAssetSubType(AssetSubtype asset) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            long rowId=db.insert("hosAssetSubTypes", null, asset.ConvertToValues());
            ApolloLogger.getInstance().d("ContentValues", "AddAssetSubType: "+rowId);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddAssetSubtype: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }


    public void AddCoDriver(CoDriverReport coDriverReport) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.insert("coDriver", null, coDriverReport.ConvertToValues());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddCoDriver: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    public void AddCustomDVIRItem(CustomDVIRItem customDVIRItem) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            long rowId = db.insert("customItem", null, customDVIRItem.ConvertToValues());
            ApolloLogger.getInstance().d("ContentValues", "AddCustomDVIRItem: "+rowId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddCustomDVIRItem: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }
    public void AddCustomDVIRTemplate(CustomDVIRTemplate customStemplate) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            long rowId = db.insert("customDVIRTemplate", null, customStemplate.ConvertToValues());
            ApolloLogger.getInstance().d("ContentValues", "AddCustomDVIRTemplate: "+rowId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddCustomDVIRTemplate: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
}

    /**
     * dtcReportId is the rowid returned by AddDTCReport. Any exception is swallowed without a log
     * or report.
     */
    public void AddDTCCodeReport(int dtcReportId, DTCCodeReport dtcCodeReport)
    {
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("dtcReportId", dtcReportId);
            contentValues.put("dtcCode", dtcCodeReport.getDtcCodeId());
            contentValues.put("dtcCodeName", dtcCodeReport.getDtcCodeName());
            contentValues.put("dtcFMIId", dtcCodeReport.getFmi());
            contentValues.put("dtcFMIDesc", dtcCodeReport.getFmiDesc());
            contentValues.put("dtcCount", dtcCodeReport.getCount());
            contentValues.put("timestamp",dtcCodeReport.getTimestamp());

            db.insert("dtcCodeReport", null, contentValues);

        }catch(Exception e){
        }
    }

    /**
     * Returns the new rowid so that code rows can refer to it through dtcReportId. The result is
     * -1 when insert reports failure and 0 when an exception is thrown.
     */
    public int AddDTCReport(DTCReport report)
    {
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("timestamp", report.getTimestamp());
            contentValues.put("hosDriverId", report.getHosDriverId());
            contentValues.put("hosCoDriverId", report.getHosCoDriverId());
            contentValues.put("tractorVin", report.getTractorVin());
            contentValues.put("tractorNumber", report.getTractorNumber());
            contentValues.put("hosClientId", report.getHosClientId());
            contentValues.put("busType", report.getBusType());

            // The long rowid is narrowed to int for callers.
            return (int)db.insert("dtcReport", null, contentValues);
        }catch(Exception e){
            return 0;
        }
    }

    /**
     * Returns the rowid, -1 if insert fails, or 0 if an exception is thrown.
     */
    public int AddDVIRReport(ReportService dvirReport)
    {
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            return (int)db.insert("dvirReport", null, dvirReport.ConvertToValues());
        }catch(Exception e){
            return 0;
        }
    }

    /**
     * Adds the document to the database.
     */
    public int  AddDocument(Document doc) {
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            return (int)db.insert("table_document", null, doc.ConvertToValues());
        }catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDocument: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return -1;
        }
    }

    public void AddDriver(Driver driver)
    {
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            long rowId=db.insert("driver", null, driver.ConvertToValues());
            ApolloLogger.getInstance().d("ContentValues", "AddDriver: "+rowId);
        }catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDriver: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }
    public void AddDriverAcum(DriverAcum driverAcum)
    {
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            db.insert("driverAcum", null, driverAcum.ConvertToValues());
        }catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDriverAcum: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void AddDriverCMV(DriverCMV driverCMV)
    {
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            db.insert("driverCMV", null, driverCMV.ConvertToValues());
        }catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDriverCMV: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void AddECMLinkUpgrade(ECMLinkUpgrade ecmLinkUpgrade)
    {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("checkTimestamp", ecmLinkUpgrade.getCheckTimestamp());
            contentValues.put("numberTries", ecmLinkUpgrade.getNumberTries());
            contentValues.put("upgradeAvailable", ecmLinkUpgrade.getUpgradeAvailable());

            db.insert("ecmLinkUpgrade", null, contentValues);

        }catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddECMLinkUpgrade: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void AddELD(ELD eld)
    {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("operatingMode", eld.getOperatingMode());
            contentValues.put("configured", eld.getConfigured());
            contentValues.put("language", eld.getLanguage());
            contentValues.put("mobileId", eld.getMobileId());
            contentValues.put("odometer_delta", eld.getOdometerDelta());
            contentValues.put("device_address", eld.getDeviceAddress());
            contentValues.put("device_name", eld.getDeviceName());

            contentValues.put("log_ecm_data", eld.getLogEcmData());
            contentValues.put("automatic_location", eld.getAutomaticLocation());
            contentValues.put("version_app", eld.getAppVersion());
            contentValues.put("version_timestamp", eld.getTimestampVersion());

            contentValues.put("forceECMLinkConnection", eld.getForceECMLinkConnection());
            contentValues.put("last_sequence_id", eld.getLastSequenceId());

            db.insert("eld", null, contentValues);

        }catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddELD: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void AddEvent(Event myEvent){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            db.insert("event", null, myEvent.ConvertToValues());
        }catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDutyStatus: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Inserts all events as one multi-row INSERT inside a transaction. If that fails, the events
     * are inserted one by one. Null or empty input returns before a transaction is opened.
     */
    public void AddEvents(List<Event> events, EventBL.ProgressUpdater progressUpdater) {
        SQLiteDatabase db = this.getWritableDatabase();

        if (events == null || events.isEmpty()) {
            return;
        }

        boolean batchFailed = false;
        try {
            db.beginTransaction();

            // Get columns from the first event to create insert statement
            ContentValues firstValues = events.get(0).ConvertToValues();
            // Columns come only from the first event. A key that exists only in later events is
            // not written, and a key missing from a later event is written as NULL.
            Set<String> columns = firstValues.keySet();

            // Build the INSERT statement dynamically
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("INSERT INTO ").append("event")
                    .append(" (").append(TextUtils.join(", ", columns)).append(") VALUES ");

            // Create all value pairs for the multi-row insert
            List<String> valuePairs = new ArrayList<>();
            for (Event event : events) {
                ContentValues values = event.ConvertToValues();
                List<String> rowValues = new ArrayList<>();

                for (String column : columns) {
                    Object value = values.get(column);
                    if (value == null) {
                        rowValues.add("NULL");
                    } else {
                        // Escape single quotes to prevent SQL injection
                        rowValues.add("'" + value.toString().replace("'", "''") + "'");
                    }
                }
                valuePairs.add("(" + TextUtils.join(", ", rowValues) + ")");
            }

            // Append all value pairs to the SQL statement
            sqlBuilder.append(TextUtils.join(", ", valuePairs));

            // Execute batch insert
            db.execSQL(sqlBuilder.toString());

            db.setTransactionSuccessful();

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDutyStatus: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            batchFailed = true;
        } finally {
            // Rolls back unless setTransactionSuccessful was reached. After a failure, no rows
            // from the batch remain and the fallback cannot duplicate them.
            db.endTransaction();
        }

        if (!batchFailed) {
            ApolloLogger.getInstance().d("ContentValues", "Event Batch Insertion success");

            // Update progress to completion
            if (progressUpdater != null) {
                // On success, progress jumps straight to the total count in a single call.
                progressUpdater.onProgressUpdate(events.size());
            }
            return;
        }

        // Batch insert was rolled back; insert the events one by one
        ApolloLogger.getInstance().d("ContentValues", "Event Batch Insertion failed");
        // The fallback has no transaction, so each event commits on its own. Events that were
        // inserted stay even if later ones fail.
        for(int i = 0; i < events.size(); i++) {
            Event event = events.get(i);
            try {
                // SQLiteDatabase.insert returns -1 on a constraint or SQL error instead of
                // throwing. The catch below handles other failures, such as those from
                // ConvertToValues.
                long rowId=db.insert("event", null, event.ConvertToValues());
                if (rowId == -1) {
                    ApolloLogger.getInstance().d("ContentValues", "Failed to insert the event: " + event.getHosEventId());
                } else {
                    ApolloLogger.getInstance().d("ContentValues", "Inserted the event: " + event.getHosEventId());
                    // Update progress for successfully inserted event
                    if (progressUpdater != null) {
                        // Reports the position in the list, not the count of successes, and only
                        // for inserted events. With 5 events where the 3rd fails, the calls are 1,
                        // 2, 4 and 5.
                        progressUpdater.onProgressUpdate(i + 1);
                    }
                }
            } catch (Exception e){
                Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDutyStatus: ", e.getMessage());
            }
        }
    }

    /**
     * Returns the rowid, or -1 on any failure.
     */
    public int AddFuelReceipt(FuelReceipt fuelReceipt)
    {
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            return (int)db.insert("fuelReceipt", null, fuelReceipt.ConvertToValues());
        }catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddFuelReceipt: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            return -1;
        }
    }

    public void AddHOSTransfer(HOSTransfer hosTransfer)
    {
        try{

            SQLiteDatabase db = this.getWritableDatabase();

            db.insert("hosTransfer", null, hosTransfer.ConvertToValues());

        }catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddHOSTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Returns the rowid. The result is -1 when insert fails and 0 when an exception is thrown.
     */
    public int AddHeader(Header header)
    {
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = header.ConvertToHeaderValues();
            // Dropping the id lets SQLite assign a fresh rowid, which is what this method returns.
            values.remove("hosHeaderId");
            return (int)db.insert("header", null, values);
        }catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddHeader: ", e.getMessage());
            return 0;
        }
    }

    /**
     * Inserts all headers as one multi-row INSERT and returns each header mapped to its new rowid.
     * If that statement fails, it is rolled back and the headers are inserted one at a time. Null
     * or empty input returns an empty map. Headers are map keys, so equal headers collapse into
     * one entry holding the later id.
     */
    public Map<Header, Integer> AddHeaders(List<Header> headers) {
        SQLiteDatabase db = this.getWritableDatabase();
        Map<Header, Integer> headerIdMap = new HashMap<>();

        if (headers == null || headers.isEmpty()) {
            return headerIdMap;
        }

        boolean batchFailed = false;
        try {
            db.beginTransaction();

            // Get columns from the first header to create insert statement
            ContentValues firstValues = headers.get(0).ConvertToHeaderValues();
            // hosHeaderId is removed so that SQLite assigns the rowid. Every row below strips it
            // the same way so the column lists match.
            firstValues.remove("hosHeaderId");
            Set<String> columns = firstValues.keySet();

            // Build the INSERT statement dynamically
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("INSERT INTO ").append("header")
                    .append(" (").append(TextUtils.join(", ", columns)).append(") VALUES ");

            // Create all value pairs for the multi-row insert
            List<String> valuePairs = new ArrayList<>();
            for (Header header : headers) {
                ContentValues values = header.ConvertToHeaderValues();
                values.remove("hosHeaderId");
                List<String> rowValues = new ArrayList<>();

                for (String column : columns) {
                    Object value = values.get(column);
                    if (value == null) {
                        rowValues.add("NULL");
                    } else {
                        // Escape single quotes to prevent SQL injection
                        rowValues.add("'" + value.toString().replace("'", "''") + "'");
                    }
                }
                valuePairs.add("(" + TextUtils.join(", ", rowValues) + ")");
            }

            // Append all value pairs to the SQL statement
            sqlBuilder.append(TextUtils.join(", ", valuePairs));

            // Execute batch insert
            db.execSQL(sqlBuilder.toString());

            // Derive the inserted IDs from last_insert_rowid()
            Cursor idCursor = null;
            try {
                // last_insert_rowid() belongs to this connection and gives the rowid of the final
                // row of the statement just run. It must be read before any other insert on the
                // same connection.
                idCursor = db.rawQuery("SELECT last_insert_rowid()", null);
                if (idCursor != null && idCursor.moveToFirst()) {
                    int lastInsertId = idCursor.getInt(0);
                    // This holds only if one INSERT gives its rows consecutive rowids ending at
                    // the last one. Example: 3 headers and last_insert_rowid 12 give ids 10, 11
                    // and 12, in list order.
                    int firstInsertId = lastInsertId - headers.size() + 1;

                    // Map the IDs to headers
                    for (int i = 0; i < headers.size(); i++) {
                        headerIdMap.put(headers.get(i), firstInsertId + i);
                    }
                }
            } finally {
                if (idCursor != null) {
                    idCursor.close();
                }
            }

            // Commits even when the cursor returned no row. In that case the rows are stored but
            // the returned map is empty.
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddHeadersBatch: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
            batchFailed = true;
        } finally {
            db.endTransaction();
        }

        if (!batchFailed) {
            ApolloLogger.getInstance().d("ContentValues", "Header Batch Insertion success");
            return headerIdMap;
        }

        // Batch insert was rolled back; insert the headers one by one
        ApolloLogger.getInstance().d("ContentValues", "Header Batch Insertion failed");
        // Runs outside any transaction, so each header commits on its own. A header that fails is
        // logged and left out of the map, and the others still go in.
        for (Header header : headers) {
            try {
                ContentValues values = header.ConvertToHeaderValues();
                values.remove("hosHeaderId");
                long rowId = db.insert("header", null, values);
                if (rowId == -1) {
                    ApolloLogger.getInstance().d("ContentValues", "Failed to insert the header: " + header.hosHeaderId);
                } else {
                    headerIdMap.put(header, (int) rowId);
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddHeader: ", e.getMessage());
            }
        }
        return headerIdMap;
    }

    public void AddHomeBase(HomeBase homeBase)
    {
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            db.insert("table_home_base", null, homeBase.ConvertToValues());
        }catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDutyStatus: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }
    public void AddHosClient(HosClient hosClient) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            long rowId=db.insert("hosClient", null, hosClient.ConvertToValues());
            ApolloLogger.getInstance().d("ContentValues", "AddHosClient: "+rowId);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddHosClient: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }

    public void AddNotification(Notification notification)
    {
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("hosDriverId", notification.getHOSDriverId());
            contentValues.put("occurrenceTime", notification.getOccurrenceTime());
            contentValues.put("subject", notification.getSubject());
            contentValues.put("body", notification.getBody());

            db.insert("notification", null, contentValues);
        }catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddNotification: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Returns the rowid. The result is -1 when insert fails and 0 when an exception is thrown.
     */
    public int AddSchedule(Schedule hosSchedule) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = hosSchedule.ConvertToValues();
            // The id is removed so that the table assigns it and the returned rowid is the new
            // row's id.
            values.remove("id");
            return (int) db.insert("schedule", null, values);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddSchedule: ", ex.getMessage());
            return 0;
        }
    }

    public void AddShipment(Shipment shipment)
    {
        try{

            SQLiteDatabase db = this.getWritableDatabase();

            db.insert("shipment", null, shipment.ConvertToValues());

        }catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddShipment: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void AddTemplateByTypeAndSubtype(TemplateByTypeAndSubtype templateByTypeAndSubtype ) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            long rowId = db.insert("templateByTypeSubType", null, templateByTypeAndSubtype.ConvertToValues());
            ApolloLogger.getInstance().d("ContentValues", "AddTemplateByTypeAndSubtype: "+rowId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddTemplateByTypeAndSubtype: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }


    public void AddTransfer(Transfer transfer)
    {
        try{
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("hosDriverId", transfer.getHosDriverId());
            contentValues.put("mobileId", transfer.getMobileId());
            contentValues.put("data", transfer.getData());
            contentValues.put("motive", transfer.getMotive());
            contentValues.put("timestamp", transfer.getTimestamp());
            contentValues.put("task", transfer.getTask());

            db.insert("transfer", null, contentValues);
        }catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Each method opens the writable database and catches its own exceptions. A failed call returns 0
     * or nothing instead of throwing, except where getWritableDatabase sits outside the try.
     */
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
            long rowId = myDB.insert("vehicleProfile", null, values);
            ApolloLogger.getInstance().d("ContentValues", "AddVehicleProfile: " + rowId);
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
            result = (int) myDB.insert("violation", null, values);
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
    /**
     * Removes every violation row for the driver regardless of time or rule set. Errors are
     * reported and swallowed.
     */
    public void DeleteViolations(int driverId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("violation", "hosDriverId=?", new String[] { String.valueOf(driverId)} );

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteViolation: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Returns the number of rows deleted. A failure is logged and also returns 0, so callers
     * cannot tell "nothing matched" from an error.
     */
    public int DeleteViolationsAfterEventTimestamp(int driverId, long timestamp) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // A row goes if either its own timestamp or its violationTimestamp is at or after the
            // cutoff. Both comparisons are inclusive.
            return db.delete("violation", "hosDriverId=? and (timestamp >= ? or violationTimestamp >= ? )",
                    new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(timestamp)} );

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteViolationsAfterEventTimestamp: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return 0;
        }
    }

    public int DeleteViolationsAfterEventTimestampByCodes(int driverId, long timestamp, List<Integer> codes) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // The list's toString is turned into a bare IN list, so [3, 7] becomes " 3, 7 " and
            // the clause reads "violationCode in ( 3, 7 )". An empty list gives an empty IN list,
            // which SQLite treats as matching no row. A null list throws inside the try, so the
            // method returns 0.
            return db.delete("violation", "hosDriverId=? and timestamp >=?"
                            + " and violationCode in (" + codes.toString().replace('[', ' ').replace(']', ' ') + ") "
                    , new String[] { String.valueOf(driverId), String.valueOf(timestamp)} );

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteViolationsAfterEventTimestampByCodes: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return 0;
        }
    }

    /**
     * Matches the exact hosRuleSetId only. DeleteViolationsAfterEventTimestampWithRuleSetAll
     * covers the related rule sets as well.
     */
    public int DeleteViolationsAfterEventTimestampWithRuleSet(int driverId, long timestamp, int ruleSet) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            return db.delete("violation", "hosDriverId=? and timestamp >=? and hosRuleSetId =?"
                    , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(ruleSet)} );

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteViolationsAfterEventTimestampWithRuleSet: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return 0;
        }
    }

    /**
     * Deletes violations for the driver at or after the timestamp across the whole rule-set family
     * that ruleSet belongs to. For example, a ruleSet that Utils.isUSA accepts clears rows with
     * hosRuleSetId 0 or 1. The checks run top to bottom and the first match wins, so a ruleSet
     * accepted by more than one check uses the earliest branch. Returns 0 without deleting when no
     * check matches, or on any exception.
     */
    public int DeleteViolationsAfterEventTimestampWithRuleSetAll(int driverId, long timestamp, int ruleSet) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // Rule set 8 is checked first, and only rows with hosRuleSetId 8 are removed for it.
            if (ruleSet == 8)
                return db.delete("violation", "hosDriverId=? and timestamp >=? and hosRuleSetId =?"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(8)} );
            else if(Utils.isOilfieldCanada(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(19)} );
            else if(Utils.isAlberta(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(20)} );
            else if(Utils.isOntarioCanada(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(29), String.valueOf(30)} );
            else if(Utils.isCanada(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(5), String.valueOf(6)} );
            else if(Utils.isUSA(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(0), String.valueOf(1)} );
            else if(Utils.isOilfield(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(3), String.valueOf(4)} );
            else if(Utils.isTexas(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(7), String.valueOf(16)} );
            else if(Utils.isPassenger(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(9), String.valueOf(10)} );
            else if(Utils.isFlorida(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(11), String.valueOf(12)} );
            else if(Utils.isAsphalt(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(13), String.valueOf(14)} );
            else if(Utils.isAlaska(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(17), String.valueOf(18)} );
            else if(Utils.isCalifornia(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(2), String.valueOf(15)} );
            else if(Utils.isOversized(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(21), String.valueOf(22)} );
            else if(Utils.isMichigan(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(31), String.valueOf(32)} );
            else if(Utils.isWisconsin(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(23)} );
            else if(Utils.isUS7DaysSalesPerson(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(24)} );
            else if(Utils.isUS8DaysSalesPerson(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(25)} );
            else if(Utils.isAlaska7DaysOilfield(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(26)} );
            else if(Utils.isMaryland7DaysPropertyCarrying(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(27)} );
            else if(Utils.isMaryland8DaysPropertyCarrying(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(28)} );
            else if(Utils.isOntarioCanada(ruleSet))
                return db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)"
                        , new String[] { String.valueOf(driverId), String.valueOf(timestamp), String.valueOf(30), String.valueOf(30)} );

            else
                return 0;

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteViolationsAfterEventTimestampWithRuleSet: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
            return 0;
        }
    }

    /**
     * Deletes a single violation by its local id. Errors are reported and swallowed.
     */
    public void DeleteViolationsByLocalId(int localViolationId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("violation", "localViolationId= ?", new String[] { String.valueOf(localViolationId) });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteViolationsByLocalId: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Returns all events of the driver recorded on the given device, joined with their headers and
     * ordered by ascending timestamp. On error the list is empty or partly filled.
     */
    public List<Event> DumpAllEvents(int driverIdInt, String deviceId) {
        List<Event> events = new ArrayList<Event>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // 1. build the query
            String query = "SELECT * FROM event e"
                    + " INNER JOIN header h"
                    + " ON e.hosHeaderId = h.hosHeaderId"
                    + " WHERE h.hosDriverId = " + String.valueOf(driverIdInt)
                    + " and mobileId = ?";

            query = query + " order by timestamp asc";

            // A null deviceId is passed through String.valueOf, so it is bound as the text "null"
            // rather than SQL NULL.
            cursor = db.rawQuery(query, new String[] { String.valueOf(deviceId) });

            if (cursor.moveToFirst()) {
                do {
                    Event event = new Event();

                    event.ConvertToEntity(cursor);

                    events.add(event);
                } while (cursor.moveToNext());
            }

            // The cursor is closed here on success and in the catch block on failure.
            cursor.close();

        } catch (Exception e) {
            if (cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEventsByDriverAndELDForExportELDData: ", e.getMessage());
        }

        // The whole result is serialized and logged, even when the query failed and the list is
        // empty.
        ApolloLogger.getInstance().e("ContentValues", "Dump of all stored events: " + new Gson().toJson(events));

        return events;
    }


    /**
     * Pass the database handed to onCreate or onUpgrade when calling from there, because
     * getWritableDatabase cannot be called while the helper is still opening. With null, the
     * helper's own writable database is used.
     */
    public void FillAssetSubtypesTable(SQLiteDatabase local_db) {
        try {
            SQLiteDatabase db;
            if (local_db != null)
                db = local_db;
            else
                db = this.getWritableDatabase();
            List<AssetSubtype> list = Core.CreateAssetSubtypesList();
            // The table is cleared only when a non-empty list is available, so a null or empty
            // list keeps the existing rows. An exception after the delete stops the loop and is
            // swallowed, leaving only the rows inserted up to that point.
            if (list != null && list.size() > 0) {
                db.delete("hosAssetSubTypes", null, null);
                for (AssetSubtype ass : list) {
                    db.insert("hosAssetSubTypes", null, ass.ConvertToValues());
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.FillAssetSubtypesTable: ", e.getMessage());
            return;
        }
    }

    /**
     * Returns the earliest active event of the driver whose header timestamp is strictly after the
     * given one. Events with eventCode 0 are skipped. Returns null when none exists or on error.
     */
    public Event GetAfterEvent(int driverIdInt, String eventTypesStr, long timestamp) {
        Event event = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // 1. build the query
            String query = "SELECT * FROM event e"
                    + " INNER JOIN header h"
                    + " ON e.hosHeaderId = h.hosHeaderId"
                    + " WHERE h.hosDriverId = " + String.valueOf(driverIdInt);

            query = query + " and eventCode != 0 ";


            // eventTypesStr is inserted as-is into an IN list, e.g. "1,3". Null or empty means no
            // type filter.
            if (eventTypesStr != null && eventTypesStr.length() > 0 )
                query = query  + " and e.eventType in (" + eventTypesStr + ")";


            // Status is stored as the enum ordinal, so reordering EventStatus changes which rows
            // count as active.
            query = query  + " and e.eventStatus = " + String.valueOf(EventStatus.ACTIVE.ordinal());

            // Strictly greater, so an event at exactly this timestamp is not returned.
            query = query + " and h.timestamp > " + String.valueOf(timestamp);

            query = query + " order by h.timestamp ASC";

            query = query + " LIMIT 1";

            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                event = new Event();

                event.ConvertToEntity(cursor);
            }

            cursor.close();

        } catch (Exception e) {
            if (cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAfter: ", e.getMessage());
        }

        return event;
    }

    /**
     * Like GetAfterEvent but ignores eventStatus and does not exclude eventCode 0. Each non-empty
     * comma-separated string adds an IN filter on its column, and a null or empty string adds
     * none.
     */
    public Event GetAfterEventWithOutStatus(int driverIdInt, String eventTypesStr, String eventCodesStr, String eventOriginsStr, long timestamp) {
        Event event = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // 1. build the query
            String query = "SELECT * FROM event e"
                    + " INNER JOIN header h"
                    + " ON e.hosHeaderId = h.hosHeaderId"
                    + " WHERE h.hosDriverId = " + String.valueOf(driverIdInt);

            if (eventTypesStr != null && eventTypesStr.length() > 0)
                query = query + " and e.eventType in (" + eventTypesStr + ")";

            if (eventCodesStr != null && eventCodesStr.length() > 0)
                query = query + " and e.eventCode in (" + eventCodesStr + ")";

            if (eventOriginsStr != null && eventOriginsStr.length() > 0)
                query = query + " and e.eventOrigin in (" + eventOriginsStr + ")";

            query = query + " and h.timestamp > " + String.valueOf(timestamp);

            // When several headers share the earliest timestamp, the one with the highest
            // hosHeaderId is returned.
            query = query + " order by h.timestamp ASC, ";
            query = query + " h.hosHeaderId DESC";

            query = query + " LIMIT 1";

            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                event = new Event();

                event.ConvertToEntity(cursor);
            }

            cursor.close();

        } catch (Exception e) {
            if (cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAfterEventWithOutStatus: ", e.getMessage());
        }

        return event;
    }


    /**
     * Lists the subtypes for a language in id order. An empty list is returned when nothing
     * matches or on error.
     */
    public List<AssetSubtype> GetAllAssetSubtypes(int assetTypeId, int hosLanguage) {
        List<AssetSubtype> assetSubtypes = new ArrayList<AssetSubtype>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // 1. build the query
            String query = "select * from hosAssetSubTypes";

            query = query + " where language = " + hosLanguage;

            // assetTypeId 2 skips the type filter, returning subtypes of every asset type for the
            // language.
            if (assetTypeId != 2)
                query = query + " and hosAssetTypeId = " + assetTypeId;

            query = query + " order by hosAssetSubTypeId ASC";

            cursor = db.rawQuery(query, null);

            // 3. go over each row, build info and add it to list
            if (cursor.moveToFirst()) {
                do {
                    AssetSubtype assetSubtype = new AssetSubtype();

                    assetSubtype.ConvertToEntity(cursor);

                    assetSubtypes.add(assetSubtype);
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            if (cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllAssetSubtypes: ", e.getMessage());
        }

        return assetSubtypes;
    }

    public List<Asset> GetAllAssets() {
        List<Asset> assets = new ArrayList<Asset>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // 1. build the query
            String query = "select * from assets";

            query = query + " order by assetId ASC";

            cursor = db.rawQuery(query, null);

            // 3. go over each row, build info and add it to list
            if (cursor.moveToFirst()) {
                do {
                    Asset asset = new Asset();

                    asset.ConvertToEntity(cursor);

                    assets.add(asset);
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            if (cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllAssets: ", e.getMessage());
        }

        return assets;
    }

    /**
     * Unordered, unlike GetAllAssets, so rows come back in whatever order SQLite returns them.
     */
    public List<Asset> GetAllAssetsByHosHomeBase(int hosHomeBaseId) {
        List<Asset> assets = new ArrayList<Asset>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // 1. build the query
            String query = "select * from assets where hosHomeBaseId = " + hosHomeBaseId;

            cursor = db.rawQuery(query, null);

            // 3. go over each row, build info and add it to list
            if (cursor.moveToFirst()) {
                do {
                    Asset asset = new Asset();

                    asset.ConvertToEntity(cursor);

                    assets.add(asset);
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            if (cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllAssets: ", e.getMessage());
        }

        return assets;
    }

    /**
     * Returns the items whose parentId equals the given id, ordered by itemId. The list is empty
     * when nothing matches or on error.
     */
    public ArrayList<CustomDVIRItem> GetAllCustomDVIRItemsByParent(int parentId) {
        ArrayList<CustomDVIRItem> items = new ArrayList<CustomDVIRItem>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // 1. build the query
            String query = "select * from customItem";

            query = query + " where parentId = " + String.valueOf(parentId);

            query = query + " order by itemId ASC";

            cursor = db.rawQuery(query, null);

            // 3. go over each row, build info and add it to list
            if (cursor.moveToFirst()) {
                do {
                    CustomDVIRItem item = new CustomDVIRItem();

                    item.ConvertToEntity(cursor);

                    items.add(item);
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            if (cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllCustomDVIRItemsByTemplateId: ", e.getMessage());
        }

        return items;
    }

    public ArrayList<CustomDVIRItem> GetAllCustomDVIRItemsByTemplateIdWithOutParent(int templateId) {
        ArrayList<CustomDVIRItem> items = new ArrayList<CustomDVIRItem>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // 1. build the query
            String query = "select * from customItem";

            query = query + " where customDVIRTemplateId = " + String.valueOf(templateId);

            // Keeps only rows whose parentId is 0. Their children are loaded separately through
            // GetAllCustomDVIRItemsByParent.
            query = query + " and parentId = 0";

            query = query + " order by itemId ASC";

            cursor = db.rawQuery(query, null);

            // 3. go over each row, build info and add it to list
            if (cursor.moveToFirst()) {
                do {
                    CustomDVIRItem item = new CustomDVIRItem();

                    item.ConvertToEntity(cursor);

                    items.add(item);
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            if (cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllCustomDVIRItemsByTemplateId: ", e.getMessage());
        }

        return items;
    }

    /**
     * Read-only queries against the local SQLite store. Each method opens the readable database and
     * builds entities with ConvertToEntity. On any exception it closes the cursor, reports to
     * Crashlytics and returns what it had so far. For lists, rows added before the failure stay in the
     * result. For single lookups, it returns null.
     */
    /**
     * Get All CustomDVIR Templates
     */
    public List<CustomDVIRTemplate> GetAllCustomDVIRTemplates(int assetTypeId, int assetSubTypeId, int languageValue) {

        List<CustomDVIRTemplate> templates = new ArrayList<CustomDVIRTemplate>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Select All Query
            String selectQuery = "select a.customDVIRTemplateId, a.customDVIRTemplateName, a.hosClientId, a.hosAccountId, a.hosAssetTypeId, a.active, a.lastUpdate, a.language"
                    + " from customDVIRTemplate a"
                    + " inner join templateByTypeSubType b on a.customDVIRTemplateId = b.template"
                    + " inner join hosAssetSubTypes c on c.hosAssetSubTypeId = b.subtype"
                    + " where a.active = 1"
                    + " and (a.hosAssetTypeId = " + assetTypeId + " and b.subtype = " + assetSubTypeId + ")"
                    + " or a.hosAssetTypeId = 2"
                    + " group by a.customDVIRTemplateId, a.customDVIRTemplateName, a.hosClientId, a.hosAccountId, a.hosAssetTypeId, a.active, a.lastUpdate, a.language"
                    + " order by a.hosAssetTypeId ASC";

            // AND binds tighter than OR, so the filter reads as (active and matching type and
            // subtype) or hosAssetTypeId = 2. Type-2 templates therefore come back whatever their
            // active flag or subtype. The join yields one row per matching subtype, and the group
            // by folds them back to one row per template.
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    CustomDVIRTemplate template = new CustomDVIRTemplate();
                    template.ConvertToEntity(cursor);

                    // Adding template to list
                    templates.add(template);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // return template list
            return templates;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllCustomDVIRTemplates: ", ex.getMessage());
            return templates;
        }

    }

    public List<DriverCMV> GetAllDriversCMV() {

        List<DriverCMV> driverCMV = new ArrayList<DriverCMV>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Select All Query
            String selectQuery = "select * from driverCMV"
                    + " order by driverId ASC";

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    DriverCMV driver = new DriverCMV();
                    driver.ConvertToEntity(cursor);

                    // Adding driverCMV to list
                    driverCMV.add(driver);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // return driverCMV list
            return driverCMV;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllDriversCMV: ", ex.getMessage());
            return driverCMV;
        }

    }


    public List<Event> GetAllEventsByDriverForExportELDDataCanada(int driverId, String phoneNumber, long initialTimestamp, long finalTimestamp) {

        List<Event> events = new ArrayList<Event>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Select All Query
            String selectQuery = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";

            final String timestampWhere = " Where timestamp >= " + String.valueOf(initialTimestamp) + " " +
                    "and timestamp <= " + String.valueOf(finalTimestamp);

            selectQuery += timestampWhere;

            // Only driver and his events
            final String driverWhere = " and (";
            selectQuery += driverWhere;

            // These groups must stay balanced with the " and (" opened above and the ")" appended
            // below. The outer pair keeps the OR inside, so the timestamp range applies to both
            // branches.
            final String eligibleEventsClause = "((hosDriverId = " + String.valueOf(driverId) + " " +
                    "and ((eventType in (1, 2, 3 ,4, 5, 20, 21, 22) " +
                    "or " +
                    "(eventType = 7 " +
                    "and " +
                    "(eventCode = 3 " +
                    "or eventCode = 4)" +
                    ")" +
                    ")" +
                    ")" +
                    ")" +
                    " or " +
                    "(eventType = 7 " +
                    "and " +
                    "(eventCode = 1 " +
                    "or eventCode = 2) " +
                    "and " +
                    "mobileId = ?)" +
                    ")";

            selectQuery += eligibleEventsClause;

            final String closeParenthesis = ")" ;

            selectQuery += closeParenthesis;

            final String orderBy = " order by timestamp asc" ;

            selectQuery += orderBy;

            // A row passes when its timestamp is inside the inclusive range and one of two
            // branches holds. Either it belongs to driverId with eventType 1-5 or 20-22, or
            // eventType 7 with eventCode 3 or 4. Or it is eventType 7 with eventCode 1 or 2 and
            // mobileId equals phoneNumber, for any driver. String.valueOf binds a null phoneNumber
            // as the text "null".
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(phoneNumber)});

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Event event = new Event();
                    event.ConvertToEntity(cursor);

                    // Adding event to list
                    events.add(event);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // return event list
            return events;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEventsByDriverAndELDForExportELDData: ", ex.getMessage());
            return events;
        }

    }

    public Asset GetAssetByFields(int hosHomeBaseId, String number, String vin, String plate, String registrationState) {

        Asset asset = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            List<String> args = new ArrayList<String>();

            String selectQuery = "select * from assets where number = ?";
            // number is always bound. String.valueOf turns null into the text "null", not an IS
            // NULL test.
            args.add(String.valueOf(number));

            // A hosHomeBaseId of zero or less leaves the home base unconstrained.
            if (hosHomeBaseId > 0)
                selectQuery += " and hosHomeBaseId = " + hosHomeBaseId;

            // Null or whitespace-only filters are skipped; non-blank ones are bound untrimmed.
            if (vin != null && !vin.trim().isEmpty()) {
                // Dashes are removed from both the argument and the stored column, so "1A-2B" and
                // "1A2B" compare equal.
                vin = vin.replace("-", "");
                selectQuery += " and Replace(vin, '-','') = ?";
                args.add(vin);
            }

            if (plate != null && !plate.trim().isEmpty()) {
                selectQuery += " and plate = ?";
                args.add(plate);
            }

            if (registrationState != null && !registrationState.trim().isEmpty()) {
                // LIMIT 1 is appended only when registrationState is given. Without it every match
                // is read and the loop keeps the last row.
                selectQuery += " and registrationState = ? " + "LIMIT 1 ";
                args.add(registrationState);
            }

            cursor = db.rawQuery(selectQuery, args.toArray(new String[0]));


            if (cursor.moveToFirst()) {
                do {
                    Asset item = new Asset();
                    item.ConvertToEntity(cursor);
                    asset = item;
                } while (cursor.moveToNext());
            }

            cursor.close();

            return asset;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAssetByFields: ", ex.getMessage());

            return asset;
        }

    }

    /**
     * With LIMIT 1 the loop runs at most once. Returns null when no asset has that id or the query
     * fails.
     */
    public Asset GetAssetById(int assetId) {

        Asset asset = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String selectQuery = "select * from assets where assetId = " + assetId + " " +
                    "LIMIT 1 ";

            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    Asset item = new Asset();
                    item.ConvertToEntity(cursor);
                    asset = item;
                } while (cursor.moveToNext());
            }

            cursor.close();

            return asset;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAssetById: ", ex.getMessage());

            return asset;
        }

    }


    /**
     * Both the id and the language must match; a subtype without a row in that language returns
     * null.
     */
    public AssetSubtype GetAssetSubtypeById(int subType, int language) {

        AssetSubtype assetSubtype = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String selectQuery = "select * from hosAssetSubTypes where hosAssetSubTypeId = " + subType;
            selectQuery += " and language = " + language + " LIMIT 1 ";

            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    AssetSubtype item = new AssetSubtype();
                    item.ConvertToEntity(cursor);
                    assetSubtype = item;
                } while (cursor.moveToNext());
            }

            cursor.close();

            return assetSubtype;
        } catch (Exception ex) {

            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAssetSubtypeById: ", ex.getMessage());

            return assetSubtype;
        }

    }

    /**
     * Returns null when no event matches or the query fails.
     */
    public Event GetBeforeEvent(int driverId, String phoneNumber, String filterEventTypes, long timestamp) {
        Event eventBefore = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String[] args = null;

            // Comparing eventStatus with ACTIVE.ordinal() ties stored values to the declaration
            // order of EventStatus. Reordering that enum changes which rows match.
            String selectQuery = "SELECT * FROM event e" +
                    " INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" +
                    " WHERE eventStatus =  " + String.valueOf(EventStatus.ACTIVE.ordinal());

            final String timestampWhere = " and timestamp < " + String.valueOf(timestamp);

            selectQuery += timestampWhere;

            // skip events whose eventCode is 0
            final String noUnidentifiedEvents = " and eventCode != 0 ";

            selectQuery += noUnidentifiedEvents;

            // filterEventTypes goes into the SQL text as-is and must be a comma-separated list
            // such as "1,2,3". Null or empty applies no type filter.
            if (filterEventTypes != null && filterEventTypes.length() > 0) {
                final String filterClause = " and eventType in (" + filterEventTypes + ")";
                selectQuery += filterClause;
            }

            // A driverId of -1 or lower drops the driver filter.
            if (driverId > -1) {
                final String driverWhere = "  AND hosDriverId = " + String.valueOf(driverId);
                selectQuery += driverWhere;
            }

            // With no phoneNumber, args stays null, which rawQuery accepts because no placeholder
            // was added.
            if (phoneNumber != null && phoneNumber.length() > 0) {
                final String phoneWhere = "  AND mobileId = ? ";
                selectQuery += phoneWhere;
                args = new String[]{phoneNumber};
            }

            final String orderBy = " order by h.timestamp DESC";
            selectQuery += orderBy;

            final String limit = " LIMIT 1";
            // Newest first with LIMIT 1 yields the latest active event strictly before timestamp;
            // an event at exactly timestamp is excluded.
            selectQuery += limit;

            cursor = db.rawQuery(selectQuery, args);

            if (cursor.moveToFirst()) {
                eventBefore = new Event();
                eventBefore.ConvertToEntity(cursor);
                cursor.close();
                return eventBefore;
            }
            return null;
        } catch (Exception ex) {

            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetBefore: ", ex.getMessage());

            return eventBefore;
        }

    }

    /**
     * Same lookup as GetBeforeEvent, plus an optional asset filter.
     */
    public Event GetBeforeEventByTractor(int driverId, String phoneNumber, String filterEventTypes, long timestamp, int assetId) {
        Event eventBefore = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String[] args = null;

            String selectQuery = "SELECT * FROM event e" +
                    " INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" +
                    " WHERE eventStatus =  " + EventStatus.ACTIVE.ordinal();

            final String timestampWhere = " and timestamp < " + timestamp;

            selectQuery += timestampWhere;

            // skip events whose eventCode is 0
            final String noUnidentifiedEvents = " and eventCode != 0 ";

            selectQuery += noUnidentifiedEvents;

            if (filterEventTypes != null && filterEventTypes.length() > 0) {
                final String filterClause = " and eventType in (" + filterEventTypes + ")";
                selectQuery += filterClause;
            }

            // An assetId of -1 or lower leaves the asset unconstrained; otherwise only events with
            // that hosAssetId count.
            if (assetId > -1) {
                final String assetWhere = "  AND hosAssetId = " + assetId;
                selectQuery += assetWhere;
            }

            if (driverId > -1) {
                final String driverWhere = "  AND hosDriverId = " + driverId;
                selectQuery += driverWhere;
            }

            if (phoneNumber != null && phoneNumber.length() > 0) {
                final String phoneWhere = "  AND mobileId = ? ";
                selectQuery += phoneWhere;
                args = new String[]{phoneNumber};
            }

            final String orderBy = " order by h.timestamp DESC";
            selectQuery += orderBy;

            final String limit = " LIMIT 1";
            selectQuery += limit;

            cursor = db.rawQuery(selectQuery, args);

            if (cursor.moveToFirst()) {
                eventBefore = new Event();
                eventBefore.ConvertToEntity(cursor);
                cursor.close();
                return eventBefore;
            }
            return null;
        } catch (Exception ex) {

            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetBefore: ", ex.getMessage());

            return eventBefore;
        }

    }

    @SuppressLint("Range")
    public List<CMV> GetCMVs(int driverId, String filterEventTypes, long initialTimestamp, long finalTimestamp) {

        // DISTINCT over number and dash-stripped VIN yields one CMV per tractor, even when its VIN
        // was stored both with and without dashes.
        List<CMV> cmvs = new ArrayList<CMV>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Select All Query
            String selectQuery = "SELECT DISTINCT tractorNumber, replace(tractorVin, '-', '') as tractorVin" +
                    " FROM event e" +
                    " INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";

            // Unlike GetBeforeEvent, filterEventTypes is inserted here without a blank check.
            final String eligibleEventsForCMVClause = " where hosDriverId = " + String.valueOf(driverId) + " " +
                    "and eventType in (" + filterEventTypes + ") " +
                    "and eventStatus = " + String.valueOf(EventStatus.ACTIVE.ordinal());

            selectQuery += eligibleEventsForCMVClause;

            final String timestampWhere = " and timestamp >= " + String.valueOf(initialTimestamp) +
                    " and timestamp <= " + String.valueOf(finalTimestamp);

            selectQuery += timestampWhere;

            final String descOrder = " order by timestamp DESC";

            selectQuery += descOrder;

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    CMV cmv = new CMV();
                    cmv.setTractorNumber(cursor.getString(cursor.getColumnIndex("tractorNumber")));
                    // This query reads no trailer data, so every CMV gets an empty trailer number.
                    cmv.setTrailerNumber("");
                    cmv.setTractorVin(cursor.getString(cursor.getColumnIndex("tractorVin")));

                    // Adding cmv to list
                    cmvs.add(cmv);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // return cmv list
            return cmvs;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetCMVs: ", ex.getMessage());
            return cmvs;
        }

    }


    public List<Event> GetCarrierEditEvents(int driverId) {
        List<Event> events = new ArrayList<Event>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            //Event Type
            final String dutyStatusEventType = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            // Every fragment after the first starts with a comma, so plain concatenation builds
            // the IN list. The first fragment in each list must be the one without a comma.
            final String allowedConditionsEventType = ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            //Event Type by Action
            final String addDutyStatusActionEventType = "'" + EventTypeAction.ADD_DUTY_STATUS.toValue() + "'";
            final String addAllowedConditionsActionEventType = ",'" + EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue() + "'";
            final String deleteDutyStatusEventType = ",'" + EventTypeAction.DELETE_DUTY_STATUS.toValue() + "'";
            final String deleteAllowedConditionsEventTypeAction = ",'" + EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue() + "'";
            final String assignUnidentifiedDutyStatusEventTypeAction = ",'" + EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue() + "'";
            final String changeDutyStatusToUnidentifiedEventTypeAction = ",'" + EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue() + "'";
            final String assignDutyStatusToCoDriverActionEventType = ",'" + EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue() + "'";
            final String assignDutyStatusToCoDriverLocalActionEventType = ",'" + EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue() + "'";

            //Async Type
            final String eventStatusActive = String.valueOf(EventStatus.ACTIVE.ordinal());
            final String eventStatusChangeRequestedAsync = "'" + EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal() + "'";
            final String eventOriginChangeRequestedAsync = "'" + EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal() + "'";

            // Select All Query
            String selectQuery = "SELECT * FROM event e" +
                    " INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";

            final String eventsClause = "  WHERE hosDriverId = " + String.valueOf(driverId);

            //Get all records from Event Type Action of type Async
            String eventTypesClause = " AND ((" +
                    "eventType in (" + dutyStatusEventType + allowedConditionsEventType + ")" +
                    " AND eventStatus = " + eventStatusChangeRequestedAsync +
                    " AND eventOrigin = " + eventOriginChangeRequestedAsync +
                    ")";

            //Get all records from Event Type Action of type Action
            eventTypesClause += " or (" +
                    "eventType in (" + addDutyStatusActionEventType + addAllowedConditionsActionEventType +
                    deleteDutyStatusEventType + deleteAllowedConditionsEventTypeAction +
                    assignUnidentifiedDutyStatusEventTypeAction +
                    changeDutyStatusToUnidentifiedEventTypeAction +
                    assignDutyStatusToCoDriverActionEventType +
                    assignDutyStatusToCoDriverLocalActionEventType + ")" +
                    " AND eventStatus = " + eventStatusChangeRequestedAsync + ")" +
                    ")";

            // Two groups pass, both limited to driverId. One is duty-status or allowed-conditions
            // events with status INACTIVE_CHANGED_REQUESTED and origin
            // EDIT_REQUESTED_BY_OTHER_DRIVER. The other is the action-type events with that
            // status, whatever their origin.
            selectQuery += eventsClause + eventTypesClause;

            // Ascending, so the oldest requested edit comes first.
            final String descOrder = " order by timestamp ASC";

            selectQuery += descOrder;

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Event event = new Event();
                    event.ConvertToEntity(cursor);

                    // Adding event to list
                    events.add(event);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // return event list
            return events;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetCarrierEditEvents: ", ex.getMessage());
            return events;
        }

    }

    public Event GetCloseEvent(int eventType, long timestamp, int driverId, String phoneNumber, int originDateTime) {

        Event event = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String selectQuery = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" +
                    " WHERE h.hosDriverId = " + String.valueOf(driverId);

            final String eventTypeWhere = " and e.eventType = " + eventType;
            selectQuery += eventTypeWhere;

            final String timestampWhere = " and h.timestamp >= " + String.valueOf(timestamp);
            selectQuery += timestampWhere;

            final String mobileIdWhere = " and h.mobileId = ?";
            selectQuery += mobileIdWhere;

            // Only an event whose clientData1 equals originDateTime qualifies. It must also be at
            // or after timestamp and belong to this driver and device.
            final String clientDataWhere = " and e.clientData1 = " + originDateTime;
            selectQuery += clientDataWhere;

            // With no ORDER BY, SQLite decides which of several matching rows is returned.
            final String limit = " LIMIT 1";
            selectQuery += limit;

            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(phoneNumber)});

            if (cursor.moveToFirst()) {
                event = new Event();
                event.ConvertToEntity(cursor);
            }

            cursor.close();

            return event;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEventByFields: ", ex.getMessage());

            return event;
        }

    }


    public CoDriverReport GetCoDriverById(int coDriverId) {

        CoDriverReport coDriver = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // coDriver rows are looked up by hosDriverId; returns null when none exists.
            String selectQuery = "select * from coDriver where hosDriverId = " + coDriverId + " LIMIT 1 ";

            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    CoDriverReport item = new CoDriverReport();
                    item.ConvertToEntity(cursor);
                    coDriver = item;
                } while (cursor.moveToNext());
            }

            cursor.close();

            return coDriver;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetCoDriverById: ", ex.getMessage());

            return coDriver;
        }

    }

    /**
     * Read side of the local SQLite store. Each getter opens its own cursor, closes it on both the
     * success path and the catch path, and never rethrows. On any failure it returns whatever it built
     * so far (null or a partial list), so callers cannot tell "no rows" apart from "query failed".
     */
    public CustomDVIRItem GetCustomDVIRItemById(int itemId){
        CustomDVIRItem item = null;
        Cursor cursor = null;
        try {
            String query = "select * from customItem where itemId = " + String.valueOf(itemId);
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(query, null);
            // Each pass replaces item, so when several rows match, the last one read is returned.
            // Null is returned when nothing matches.
            if (cursor.moveToFirst()) {
                do {
                    item = new CustomDVIRItem();
                    item.ConvertToEntity(cursor);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return item;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetCustomDVIRItemById: ", ex.getMessage());
            return item;
        }
    }

    public CustomDVIRTemplate GetCustomDVIRTemplateById(int id) {
        CustomDVIRTemplate customDVIRTemplate = null;
        Cursor cursor = null;
        try {
            String query = "select * from customDVIRTemplate where customDVIRTemplateId = " + String.valueOf(id);
            // LIMIT 1 means the loop body runs at most once, so the first matching row is
            // returned.
            query = query + " LIMIT 1 ";
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    customDVIRTemplate = new CustomDVIRTemplate();
                    customDVIRTemplate.ConvertToEntity(cursor);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return customDVIRTemplate;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetCustomDVIRTemplateById: ", ex.getMessage());
            return customDVIRTemplate;
        }
    }

    /**
     * Columns are looked up by name. getColumnIndex gives -1 for a missing column, and the read
     * then throws. The catch returns the rows collected so far without reporting the error.
     */
    @SuppressLint("Range")
    public List<DTCCodeReport> GetDTCCodeReport(int dtcReportId) {
        List<DTCCodeReport> list = new ArrayList<>();
        Cursor reportCursor = null;
        try {
            String table = "dtcCodeReport";
            String[] columns = {"*"};
            // The id is bound as a selection argument rather than concatenated into the SQL.
            String selection = "dtcReportId=?";
            String[] selectionArgs = {String.valueOf(dtcReportId)};
            SQLiteDatabase db = this.getReadableDatabase();
            reportCursor = db.query(table, columns, selection, selectionArgs, null, null, null, null);
            if (reportCursor.moveToFirst()) {
                do {
                    String dtcCode = reportCursor.getString(reportCursor.getColumnIndex("dtcCode"));
                    String dtcCodeName = reportCursor.getString(reportCursor.getColumnIndex("dtcCodeName"));
                    int dtcFMIId = reportCursor.getInt(reportCursor.getColumnIndex("dtcFMIId"));
                    String dtcFMIDesc = reportCursor.getString(reportCursor.getColumnIndex("dtcFMIDesc"));
                    int dtcCount = reportCursor.getInt(reportCursor.getColumnIndex("dtcCount"));
                    long timestamp = reportCursor.getLong(reportCursor.getColumnIndex("timestamp"));
                    DTCCodeReport dtcCodeReport = new DTCCodeReport(dtcCode, dtcCodeName, dtcFMIId, dtcFMIDesc, dtcCount, timestamp);
                    list.add(dtcCodeReport);
                } while (reportCursor.moveToNext());
            }
            reportCursor.close();
            return list;
        } catch (Exception ex) {
            if (reportCursor != null) {
                reportCursor.close();
            }
            return list;
        }
    }

    @SuppressLint("Range")
    public ReportService GetDVIRReportById(int id) {
        ReportService report = null;
        Cursor cursor = null;
        try {
            // The loop overwrites report on every row. If several rows share this id, the result
            // comes from the last row in descending timestamp order, which is the oldest one.
            String selectQuery = "select * from dvirReport where DVIRReportId = " + String.valueOf(id);
            selectQuery = selectQuery + " order by timestamp DESC";
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    report = new ReportService();
                    report.ConvertToEntity(cursor);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return report;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDVIRReportById: ", ex.getMessage());
            return report;
        }
    }

    /**
     * A null assetNumber returns every DVIR report. Otherwise only reports whose tractorNumber
     * matches are returned. Both cases are sorted newest first.
     */
    @SuppressLint("Range")
    public List<ReportService> GetDVIRReports(String assetNumber) {
        List<ReportService> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (assetNumber != null) {
                cursor = db.query("dvirReport", new String[]{"*"}, "tractorNumber=? ", new String[]{assetNumber}, null, null, "timestamp DESC", null);
            } else {
                cursor = db.query("dvirReport", new String[]{"*"}, null, null, null, null, "timestamp DESC", null);
            }
            if (cursor.moveToFirst()) {
                do {
                    ReportService dvirReport = new ReportService();
                    dvirReport.ConvertToEntity(cursor);
                    list.add(dvirReport);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return list;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
    }

    @SuppressLint("Range")
    public List<ReportService> GetDVIRReportsByAssetNumber(String tractorNumber) {
        List<ReportService> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Android rejects a null bind argument, so a null tractorNumber ends in the catch and
            // returns an empty list. Use GetDVIRReports(null) to get all reports.
            String selectQuery = "select * from dvirReport where tractorNumber = ? order by timestamp DESC";
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{tractorNumber});
            if (cursor.moveToFirst()) {
                do {
                    ReportService dvirReport = new ReportService();
                    dvirReport.ConvertToEntity(cursor);
                    list.add(dvirReport);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return list;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
    }

    @SuppressLint("Range")
    public List<ReportService> GetDVIRReportsByDriverId(int driverId) {
        List<ReportService> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Zero or a negative driverId returns the reports of every driver.
            if (driverId > 0) {
                cursor = db.query("dvirReport", new String[]{"*"}, "hosDriverId=? ", new String[]{String.valueOf(driverId)}, null, null, "timestamp DESC", null);
            } else {
                cursor = db.query("dvirReport", new String[]{"*"}, null, null, null, null, "timestamp DESC", null);
            }
            if (cursor.moveToFirst()) {
                do {
                    ReportService dvirReport = new ReportService();
                    dvirReport.ConvertToEntity(cursor);
                    list.add(dvirReport);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return list;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
    }

    @SuppressLint("Range")
    public List<ReportService> GetDVIRReportsForUpload() {
        List<ReportService> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String table = "dvirReport";
            String[] columns = {"*"};
            // Rows whose FileStatus is 2 are excluded. Under SQL comparison rules, rows where
            // FileStatus is NULL are excluded too, because NULL != x is never true.
            String selection = "FileStatus!=?";
            String[] selectionArgs = {String.valueOf(2)};
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query(table, columns, selection, selectionArgs, null, null, null, null);
            // No ORDER BY is given, so the upload order is whatever SQLite returns.
            if (cursor.moveToFirst()) {
                do {
                    ReportService dvirReport = new ReportService();
                    dvirReport.ConvertToEntity(cursor);
                    list.add(dvirReport);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return list;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
    }

    public Document GetDocumentById(int hosdocumentId){
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM table_document where hosDocumentId = " + String.valueOf(hosdocumentId);
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            // Only the first matching row is used. Null means either no match or an error, which
            // has already been reported.
            if (cursor.moveToFirst()) {
                Document document = new Document();
                document.ConvertToEntity(cursor);
                cursor.close();
                return document;
            }
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDocumentById: ", ex.getMessage());
        }
        return null;
    }

    public Document GetDocumentByLocalId(int localId){
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM table_document where localDocumentId = " + String.valueOf(localId);
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                Document document = new Document();
                document.ConvertToEntity(cursor);
                cursor.close();
                return document;
            }
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDocumentByLocalId: ", ex.getMessage());
        }
        return null;

    }

    public List<Document> GetDocuments(String filter){
        List<Document> list = new ArrayList<>();
        Cursor cursor = null;
        try {

            // filter goes verbatim after "order by timestamp", so it must be a sort direction such
            // as "ASC" or "DESC". Anything else makes the statement invalid, and the method then
            // returns an empty list.
            String selectQuery = "SELECT * FROM table_document";
            selectQuery = selectQuery + " order by timestamp " + filter;

            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Document doc = new Document();
                    doc.ConvertToEntity(cursor);
                    list.add(doc);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDocuments: ", ex.getMessage());
        }
        return list;
    }

    public List<Document> GetDocumentsByDriver(int driverId, String filter){
        List<Document> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM table_document where hosDriverId = " + String.valueOf(driverId);
            // filter is appended as a sort direction, the same way as in GetDocuments.
            selectQuery = selectQuery + " order by timestamp " + filter;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Document doc = new Document();
                    doc.ConvertToEntity(cursor);
                    list.add(doc);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDocuments: ", ex.getMessage());
        }
        return list;
    }

    public Driver GetDriver(int hosDriverId){
        Driver driver = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Returns the first row for this id, or null when no row matches or the query fails.
            // GetDriversForReport calls this once per distinct driver while its own cursor is
            // still open.
            cursor = db.query("driver", new String[] { "*" },
                    "hosDriverId=?", new String[] { String.valueOf(hosDriverId) }, null, null, null, null);
            if (cursor.moveToFirst()) {
                driver = new Driver();
                driver.ConvertToEntity(cursor);
            }
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDriver: ", ex.getMessage());
        }
        return driver;
    }

    public DriverAcum GetDriverAcum(int driverId){
        DriverAcum entity = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query("driverAcum", new String[] { "*" },
                    "hosDriverId=?", new String[] { String.valueOf(driverId) }, null, null, null, null);
            // The row count is checked before moveToFirst, so an empty result gives null instead
            // of reading from an invalid position.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                entity = new DriverAcum();
                entity.ConvertToEntity(cursor);
            }
            if (cursor != null) {
                cursor.close();
            }
            return entity;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDriverAcum: ", ex.getMessage());
            // Errors return null, the same as an empty result.
            return null;
        }
    }

    public Driver GetDriverByStatus(int active){
        Driver driver = null;
        Cursor cursor = null;
        try {
            // Only drivers with logged = 1 are considered. If several match, the first row SQLite
            // returns is used.
            String selectQuery = "SELECT  * FROM driver Where active= " + String.valueOf(active);
            selectQuery = selectQuery + " and logged = 1";
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                driver = new Driver();
                driver.ConvertToEntity(cursor);
            }
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDriverByStatus: ", ex.getMessage());
        }
        return driver;
    }

    public List<Driver> GetDrivers(){
        List<Driver> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT  * FROM driver";
            // Only logged-in drivers are listed, highest hosDriverId first.
            selectQuery = selectQuery + " where logged = 1";
            selectQuery = selectQuery + " order by hosDriverId DESC";
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Driver driver = new Driver();
                    driver.ConvertToEntity(cursor);
                    list.add(driver);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDrivers: ", ex.getMessage());
        }
        return list;
    }

    public List<DriverCMV> GetDriversByCMV(int clientId, String tractorNumber, String tractorVin, long startTime, long endTime){
        List<DriverCMV> list = new ArrayList<>();
        Cursor cursor = null;
        try {

            SQLiteDatabase db = this.getReadableDatabase();

            // Drivers for one vehicle in a time window, from two sources merged by UNION. The
            // first comes from events joined to their headers and drivers; the second comes from
            // the driverCMV table. The outer query keeps each driver's latest driving time and
            // sorts by it, newest first.
            String selectQuery = "SELECT data.hosDriverId, data.firstName, data.lastName, max(data.lastDrivingTime)";
            selectQuery = selectQuery + " FROM ";
            selectQuery = selectQuery + "(SELECT d.hosDriverId,firstName,lastName,timestamp as lastDrivingTime";
            selectQuery = selectQuery + " FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";
            selectQuery = selectQuery + " inner join driver d on d.hosDriverId = h.hosDriverId";
            selectQuery = selectQuery + " where eventType = 1 and eventCode = 3";
            selectQuery = selectQuery + " and  h.hosClientId =  " + String.valueOf(clientId) + " and  h.hosDriverId > 0";
            selectQuery = selectQuery + " and timestamp >= " + String.valueOf(startTime) + " and h.timestamp <= " + String.valueOf(endTime);
            // The two placeholders here are the only ones in the statement. They are bound in this
            // order: tractorNumber first, then the VIN.
            selectQuery = selectQuery + " and tractorNumber = ? and Replace(tractorVin, '-','') = ?";
            // Dashes are stripped on both sides so formatting does not matter: "AB-12-3" and
            // "AB123" compare equal. A null tractorVin throws here and the method returns an empty
            // list.
            String normalizedVin = tractorVin.replace("-", "");

            selectQuery = selectQuery + " UNION ";
            selectQuery = selectQuery + " SELECT hosDriverId,firstName,lastName,lastDrivingTime";
            selectQuery = selectQuery + " FROM driverCMV";
            selectQuery = selectQuery + " where lastDrivingTime BETWEEN " + String.valueOf(startTime) + " AND " + String.valueOf(endTime);
            selectQuery = selectQuery + " ) data";
            selectQuery = selectQuery + " group by  data.hosDriverId ,data.firstName ,data.lastName";
            selectQuery = selectQuery + " order by max(data.lastDrivingTime) DESC";

            cursor = db.rawQuery(selectQuery, new String[]{tractorNumber, normalizedVin});
            if (cursor.moveToFirst()) {
                List<Integer> seenDriverIds = new ArrayList<>();
                do {
                    int hosDriverId = cursor.getInt(0);
                    // Grouping also uses first and last name, so one hosDriverId can still come
                    // back on several rows. Keeping only its first row keeps the one with the
                    // latest driving time, because rows arrive in descending order.
                    if (!seenDriverIds.contains(hosDriverId)) {
                        seenDriverIds.add(hosDriverId);

                        DriverCMV drv = new DriverCMV();
                        drv.setHosDriverId(hosDriverId);
                        drv.setFirstName(cursor.getString(1));
                        drv.setLastName(cursor.getString(2));

                        list.add(drv);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDriversByCMV: ", ex.getMessage());
        }
        return list;
    }

    public List<Driver> GetDriversForReport(String mobileId, long startTime, long endTime){
        List<Driver> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // DISTINCT applies to the (hosDriverId, timestamp) pair, so a driver appears once per
            // event timestamp. The de-duplication below reduces this to one entry per driver.
            String selectQuery = "SELECT DISTINCT hosDriverId,timestamp FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";
            selectQuery = selectQuery + " Where timestamp >= " + String.valueOf(startTime);
            selectQuery = selectQuery + " and timestamp <= " + String.valueOf(endTime);
            selectQuery = selectQuery + " and eventType = 1";
            selectQuery = selectQuery + " and eventCode = 3";
            selectQuery = selectQuery + " and mobileId = ?";
            selectQuery = selectQuery + " order by timestamp DESC";
            cursor = db.rawQuery(selectQuery, new String[]{mobileId});
            if (cursor.moveToFirst()) {
                List<Integer> seenDriverIds = new ArrayList<>();
                do {
                    int hosDriverId = cursor.getInt(0);
                    // Rows are ordered newest first, so each driver's position in the list
                    // reflects their most recent matching event.
                    if (!seenDriverIds.contains(hosDriverId)) {
                        seenDriverIds.add(hosDriverId);
                        // Driver id 0 marks driving time without a logged-in driver
                        if (hosDriverId == 0) {
                            // This placeholder carries only a name. Its id and other fields are
                            // left at the Driver defaults.
                            Driver drv = new Driver();
                            drv.setFirstName("Unidentified");
                            drv.setLastName("Driver");
                            list.add(drv);
                        } else {
                            Driver drv2 = GetDriver(hosDriverId);
                            // Ids with no matching row in the driver table, or whose lookup fails,
                            // are left out of the report.
                            if (drv2 != null) {
                                list.add(drv2);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDriversForReport: ", ex.getMessage());
        }
        return list;
    }

    @SuppressLint("Range")
    public ECMLinkUpgrade GetECMLinkUpgrade() {
        ECMLinkUpgrade ecmLinkUpgrade = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Only the first row of the table is read; any other rows are ignored. Null is
            // returned when the table is empty.
            cursor = db.query("ecmLinkUpgrade", new String[]{"*"}, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                long checkTimestamp = cursor.getLong(cursor.getColumnIndex("checkTimestamp"));
                int numberTries = cursor.getInt(cursor.getColumnIndex("numberTries"));
                int upgradeAvailable = cursor.getInt(cursor.getColumnIndex("upgradeAvailable"));

                ecmLinkUpgrade = new ECMLinkUpgrade();
                ecmLinkUpgrade.setCheckTimestamp(checkTimestamp);
                ecmLinkUpgrade.setNumberTries(numberTries);
                ecmLinkUpgrade.setUpgradeAvailable(upgradeAvailable);
            }
            cursor.close();
            return ecmLinkUpgrade;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetECMLinkUpgrade: ", ex.getMessage());
            return ecmLinkUpgrade;
        }
    }

    /**
     * SQLiteOpenHelper for the app database. Every reader catches all exceptions, reports them to
     * Crashlytics and returns its default (null, "" or an empty list), so a caller cannot tell a
     * failed query from one with no rows.
     */
    // region hosInfo

    @SuppressLint("Range")
    public ELD GetELD() {
        ELD eld = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.query("eld", new String[]{"*"}, null, null, null, null, null, null);
            // Only the first row of "eld" is read; null is returned when the table is empty or the
            // read fails.
            if (c.moveToFirst()) {
                // A missing column gives getColumnIndex -1, which @SuppressLint("Range") hides
                // from lint; the getter then throws and the method returns null.
                int operatingMode = c.getInt(c.getColumnIndex("operatingMode"));
                int configured = c.getInt(c.getColumnIndex("configured"));
                String language = c.getString(c.getColumnIndex("language"));
                String mobileId = c.getString(c.getColumnIndex(("mobileId")));
                int odometerDelta = c.getInt(c.getColumnIndex("odometer_delta"));
                String deviceAddress = c.getString(c.getColumnIndex(("device_address")));
                String deviceName = c.getString(c.getColumnIndex(("device_name")));
                int logEcmData = c.getInt(c.getColumnIndex("log_ecm_data"));
                int automaticLocation = c.getInt(c.getColumnIndex("automatic_location"));
                int versionApp = c.getInt(c.getColumnIndex("version_app"));
                long versionTimestamp = c.getLong(c.getColumnIndex("version_timestamp"));
                int forceECMLink = c.getInt(c.getColumnIndex("forceECMLinkConnection"));
                int lastSequenceId = c.getInt(c.getColumnIndex("last_sequence_id"));

                eld = new ELD();
                eld.setOperatingMode(operatingMode);
                eld.setConfigured(configured);
                eld.setLanguage(language);
                eld.setMobileId(mobileId);
                eld.setOdometerDelta(odometerDelta);
                eld.setDeviceAddress(deviceAddress);
                eld.setDeviceName(deviceName);
                eld.setLogEcmData(logEcmData);
                eld.setAutomaticLocation(automaticLocation);
                eld.setAppVersion(versionApp);
                eld.setTimestampVersion(versionTimestamp);
                eld.setForceECMLinkConnection(forceECMLink);
                eld.setLastSequenceId(lastSequenceId);
            }
            // The cursor is closed on both paths: here on success, and in the catch if the query
            // got as far as creating it.
            c.close();
        } catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetELD: ", ex.getMessage());
        }
        return eld;
    }

    // endregion

    // region events

    public Event GetEventByFields(int eventType, long timestampRegion, int hosDriverId, String mobileId, int eventSequenceId){
        Event event = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE h.hosDriverId = " + String.valueOf(hosDriverId);
            selectQuery += " and e.eventType = " + eventType;
            selectQuery += " and h.timestamp = " + String.valueOf(timestampRegion);
            selectQuery += " and h.mobileId = ?";
            selectQuery += " and e.eventSequenceId = " + eventSequenceId;
            // LIMIT 1 without ORDER BY: when several rows match, which one is returned is not
            // fixed.
            selectQuery += " LIMIT 1";
            // String.valueOf on a null mobileId yields the text "null", so a null id matches rows
            // whose mobileId is literally "null", not SQL NULL.
            c = db.rawQuery(selectQuery, new String[]{String.valueOf(mobileId)});
            if(c.moveToFirst()) {
                event = new Event();
                event.ConvertToEntity(c);
            }
            c.close();
        }catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEventByFields: ", ex.getMessage());
        }

        return event;
    }

    public Event GetEventByHeaderId(int hosHeaderId){
        Event event = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE h.hosHeaderId = " + String.valueOf(hosHeaderId);
            selectQuery += " LIMIT 1";
            c = db.rawQuery(selectQuery, null);
            if(c.moveToFirst()) {
                event = new Event();
                event.ConvertToEntity(c);
            }
            c.close();
        }catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEventByHosHeaderId: ", ex.getMessage());
        }

        return event;
    }

    public Event GetEventByHosEventId(int hosEventId){
        Event event = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE h.hosEventId = " + String.valueOf(hosEventId);
            selectQuery += " LIMIT 1";
            c = db.rawQuery(selectQuery, null);
            if(c.moveToFirst()) {
                event = new Event();
                event.ConvertToEntity(c);
            }
            c.close();
        }catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEventByHosEventId: ", ex.getMessage());
        }

        return event;
    }

    public List<Event> GetEvents(int driverId, String mobileId, long startDateTime, long endDateTime, String eventStatus
            , String eventOrigin, String eventType, String eventCode, String diagnosticMalFunctionCode,
        String columnOrder, String sortOrder, int limit){
        List<Event> events = new ArrayList<>();
        Cursor c = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "";
            List<String> args = new ArrayList<>();

            // driverId -1 turns this filter off; 0 is a real value and still filters. Dates filter
            // only when greater than 0, and null or empty strings are skipped.
            if(driverId > -1){
                if(selectQuery.length() > 0)
                    selectQuery += " and ";
                else
                    selectQuery += "  WHERE ";

                // Columns here are unqualified across the join, so each name must exist in only
                // one of event or header; an ambiguous name makes SQLite reject the query and the
                // method returns an empty list.
                selectQuery += "hosDriverId = " + String.valueOf(driverId);
            }

            if (mobileId != null && mobileId.length() > 0) {
                if(selectQuery.length() > 0)
                    selectQuery += " and ";
                else
                    selectQuery += "  WHERE ";

                selectQuery += "mobileId = ? ";
                args.add(mobileId);
            }

            if (startDateTime > 0) {
                if(selectQuery.length() > 0)
                    selectQuery += " and ";
                else
                    selectQuery += "  WHERE ";

                selectQuery += "timestamp >= " + String.valueOf(startDateTime);
            }

            if (endDateTime > 0) {
                if(selectQuery.length() > 0)
                    selectQuery += " and ";
                else
                    selectQuery += "  WHERE ";

                selectQuery += "timestamp <= " + String.valueOf(endDateTime);
            }

            if (eventStatus != null  && eventStatus.length() > 0) {
                if (selectQuery.length() > 0)
                    selectQuery += " and ";
                else
                    selectQuery += "  WHERE ";

                // eventStatus, eventOrigin, eventType, eventCode and diagnosticMalFunctionCode go
                // into IN (...) verbatim, so each must be a comma-separated list of values such as
                // "1,2"; only mobileId is bound through "?".
                selectQuery += "eventStatus in (" + eventStatus + ")";
            }

            if (eventOrigin != null && eventOrigin.length() > 0) {
                if (selectQuery.length() > 0)
                    selectQuery += " and ";
                else
                    selectQuery += "  WHERE ";

                selectQuery += "eventOrigin in (" + eventOrigin + ")";
            }

            if (eventType != null && eventType.length() > 0) {
                if (selectQuery.length() > 0)
                    selectQuery += " and ";
                else
                    selectQuery += "  WHERE ";

                selectQuery += "eventType in (" + eventType + ")";
            }

            if (eventCode != null && eventCode.length() > 0){
                if (selectQuery.length() > 0)
                    selectQuery += " and ";
                else
                    selectQuery += "  WHERE ";

                selectQuery += "eventCode in (" + eventCode + ")";
            }
            else{
                // Without an eventCode filter, events with eventCode 0 are dropped unless the
                // driver's rule set is Canadian. driverId 0 skips the lookup, so nothing is
                // excluded, while -1 still calls DriverBL.GetDriver(-1).
                Driver driver = null;

                if(driverId != 0)
                    driver = DriverBL.GetDriver(driverId);

                if(driver != null && !Utils.isCanada(driver.getRuleSet())){
                    if (selectQuery.length() > 0)
                        selectQuery += " and ";
                    else
                        selectQuery += "  WHERE ";

                    selectQuery += "eventCode != 0";
                }
            }

            if (diagnosticMalFunctionCode != null && diagnosticMalFunctionCode.length() > 0) {
                if (selectQuery.length() > 0)
                    selectQuery += " and ";
                else
                    selectQuery += "  WHERE ";

                selectQuery += "diagnosticMalFunctionCode in (" + diagnosticMalFunctionCode + ")";
            }

            // The filter text is built before the SELECT is known, so each condition opens with "
            // WHERE " or " and "; the leading spaces keep it from running into "h.hosHeaderId"
            // when prepended here.
            selectQuery = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" + selectQuery;

            // columnOrder and sortOrder are appended as-is and default to "timestamp" and "ASC"
            // when null or empty.
            selectQuery +=  " order by " + (columnOrder != null && columnOrder.length() != 0 ? columnOrder : "timestamp") +
                    " " + (sortOrder != null && sortOrder.length() != 0 ? sortOrder : "ASC");

            // A limit of 0 or less returns every matching row.
            if(limit > 0)
                selectQuery += " LIMIT " + String.valueOf(limit);

            c = db.rawQuery(selectQuery, args.toArray(new String[0]));
            if(c.moveToFirst()) {
                Event event = null;
                // moveToFirst guards the do/while, so an empty result skips the loop and returns
                // the empty list.
                do {
                    event = new Event();
                    event.ConvertToEntity(c);
                    events.add(event);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEvents: ", ex.getMessage());
        }
        return events;
    }

    public List<Event> GetEventsByCMVForExportELDData(CMV currentCMV, long startDateTime, long endDateTime){
        List<Event> events = new ArrayList<>();
        Cursor c = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "";

            selectQuery += " Where timestamp >= " + String.valueOf(startDateTime)
                    + " and timestamp <= " + String.valueOf(endDateTime);

            // Keeps every eventType 6 event for the vehicle, plus eventType 1 events with
            // HOSDriverId 0; both time bounds are inclusive.
            selectQuery += " AND (eventType = 6 or (eventType = 1 and HOSDriverId = 0))";
            // Hyphens are stripped from both sides, so a stored "1-AB-2" matches a CMV VIN of
            // "1AB2".
            selectQuery += " AND (tractorNumber = ? AND Replace(tractorVin, '-','') = ?)";
            // A null CMV or VIN throws here inside the try, so the method reports the error and
            // returns an empty list.
            String[] args = new String[]{String.valueOf(currentCMV.getTractorNumber()), currentCMV.getTractorVin().replace("-", "")};

            selectQuery = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" + selectQuery + " order by timestamp asc";

            c = db.rawQuery(selectQuery, args);
            if(c.moveToFirst()) {
                Event event = null;
                do {
                    event = new Event();
                    event.ConvertToEntity(c);
                    events.add(event);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEventsByCMVForExportELDData: ", ex.getMessage());
        }
        return events;
    }

    public List<Event> GetEventsByDriverAndELDForExportELDData(int driverId,String mobileId, long startDateTime, long endDateTime){
        List<Event> events = new ArrayList<>();
        Cursor c = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "";

            selectQuery += " Where timestamp >= " + String.valueOf(startDateTime)
                    + " and timestamp <= " + String.valueOf(endDateTime);
            // The outer parentheses make the time range apply to both branches: the driver's own
            // duty events (eventType 5 or less, or type 7 with code 3 or 4), and type 7 events
            // with code 1 or 2 for this mobileId whatever the driver.
            selectQuery += " and (";

            selectQuery += "(hosDriverId = " + String.valueOf(driverId) +
                " and ((eventType <= 5) or (eventType = 7 and (eventCode = 3 or eventCode = 4))))";
            selectQuery += " or (eventType = 7 and (eventCode = 1 or eventCode = 2) and mobileId = ?"
                    + ")";
            selectQuery += ")";

            selectQuery = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" + selectQuery + " order by timestamp asc";

            c = db.rawQuery(selectQuery, new String[]{String.valueOf(mobileId)});
            if(c.moveToFirst()) {
                Event event = null;
                do {
                    event = new Event();
                    event.ConvertToEntity(c);
                    events.add(event);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEventsByDriverAndELDForExportELDData: ", ex.getMessage());
        }
        return events;
    }

    public List<Event> GetEventsIntermediatesByTimeStampAndTractor(int driverId, String mobileId, long startDateTime, long endDateTime, String eventStatus
            , String eventType, String tractorNumber, String tractorVin){
        List<Event> events = new ArrayList<>();
        Cursor c = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "";
            List<String> args = new ArrayList<>();

            if(driverId > -1){
                if(selectQuery.length() > 0)
                    selectQuery += " and ";
                else
                    selectQuery += "  WHERE ";

                selectQuery += "hosDriverId = " + String.valueOf(driverId);
            }

            if (mobileId != null && mobileId.length() > 0) {
                if(selectQuery.length() > 0)
                    selectQuery += " and ";
                else
                    selectQuery += "  WHERE ";

                selectQuery += "mobileId = ? ";
                args.add(mobileId);
            }

            if (startDateTime > 0) {
                if(selectQuery.length() > 0)
                    selectQuery += " and ";
                else
                    selectQuery += "  WHERE ";

                selectQuery += "timestamp >= " + String.valueOf(startDateTime);
            }

            if (endDateTime > 0) {
                if(selectQuery.length() > 0)
                    selectQuery += " and ";
                else
                    selectQuery += "  WHERE ";

                selectQuery += "timestamp <= " + String.valueOf(endDateTime);
            }

            if (eventStatus != null  && eventStatus.length() > 0) {
                if (selectQuery.length() > 0)
                    selectQuery += " and ";
                else
                    selectQuery += "  WHERE ";

                selectQuery += "eventStatus in (" + eventStatus + ")";
            }

            if (eventType != null && eventType.length() > 0) {
                if (selectQuery.length() > 0)
                    selectQuery += " and ";
                else
                    selectQuery += "  WHERE ";

                selectQuery += "eventType in (" + eventType + ")";
            }

            if (tractorNumber != null  && tractorNumber.length() > 0) {
                if (selectQuery.length() > 0)
                    selectQuery += " and ";
                else
                    selectQuery += "  WHERE ";

                selectQuery += "tractorNumber = ? ";
                args.add(tractorNumber);
            }

            if (tractorVin != null && tractorVin.length() > 0) {
                if (selectQuery.length() > 0)
                    selectQuery += " and ";
                else
                    selectQuery += "  WHERE ";

                // Unlike the export queries, tractorVin is compared exactly, hyphens included.
                selectQuery += "tractorVin = ? ";
                args.add(tractorVin);
            }

            selectQuery = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" + selectQuery;

            // args holds the bound values in the order their "?" placeholders were added:
            // mobileId, tractorNumber, tractorVin. There is no ORDER BY, so row order is not
            // fixed.
            c = db.rawQuery(selectQuery, args.toArray(new String[0]));
            if(c.moveToFirst()) {
                Event event = null;
                do {
                    event = new Event();
                    event.ConvertToEntity(c);
                    events.add(event);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEvents: ", ex.getMessage());
        }
        return events;
    }

    public List<Event> GetEventsUnidentifiedByCMVForExportELDData(CMV currentCMV, long startDateTime, long endDateTime){
        List<Event> events = new ArrayList<>();
        Cursor c = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "";

            selectQuery += " Where timestamp >= " + String.valueOf(startDateTime)
                    + " and timestamp <= " + String.valueOf(endDateTime);

            // Only eventType 1 events with HOSDriverId 0 are taken, matched to the vehicle by
            // number and hyphen-free VIN.
            selectQuery += " AND (eventType = 1 and HOSDriverId = 0)";
            selectQuery += " AND (tractorNumber = ? AND Replace(tractorVin, '-','') = ?)";
            String[] args = new String[]{String.valueOf(currentCMV.getTractorNumber()), currentCMV.getTractorVin().replace("-", "")};

            selectQuery = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" + selectQuery + " order by timestamp asc";

            c = db.rawQuery(selectQuery, args);
            if(c.moveToFirst()) {
                Event event = null;
                do {
                    event = new Event();
                    event.ConvertToEntity(c);
                    events.add(event);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEventsUnidentifiedByCMVForExportELDData: ", ex.getMessage());
        }
        return events;
    }

    // endregion

    // region ECM Data

    @SuppressLint("Range")
    public String GetFMIDescription(int idFmi) {
        // "" is returned when no row has this id or the query fails.
        String fmiDesc = "";
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.query("dtcFMI", new String[]{"*"}, "dtcFMIId=?", new String[]{String.valueOf(idFmi)},null, null, null, null);
            if (c.moveToFirst()) {
                fmiDesc = c.getString(c.getColumnIndex("dtcFMIDesc"));
            }
            c.close();
        } catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetFMIDescription: ", ex.getMessage());
        }

        return fmiDesc;
    }

    // endregion

    // region fuelReceipt

    public FuelReceipt GetFuelReceiptById(int id) {
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM fuelReceipt where hosFuelReceiptId = " + String.valueOf(id);
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                FuelReceipt fuelReceipt = new FuelReceipt();
                fuelReceipt.ConvertToEntity(c);
                // The cursor is closed before the early return; null is returned when no row has
                // this id.
                c.close();

                return fuelReceipt;
            }
            c.close();
        } catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetFuelReceiptById: ", ex.getMessage());
        }
        return null;
    }

    public List<FuelReceipt> GetFuelReceipts(String sortOrder) {
        List<FuelReceipt> fuelReceipts = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // sortOrder is appended as-is, so it must be empty, "ASC" or "DESC"; other text makes
            // the query fail and yields an empty list.
            String selectQuery = "SELECT * FROM fuelReceipt order by timestamp " + sortOrder;
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    FuelReceipt fuelReceipt = new FuelReceipt();
                    fuelReceipt.ConvertToEntity(c);
                    fuelReceipts.add(fuelReceipt);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetFuelReceipt: ", ex.getMessage());
        }
        return fuelReceipts;
    }

    public List<FuelReceipt> GetFuelReceiptsByDriver(int driverId, String sortOrder) {
        List<FuelReceipt> fuelReceipts = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM fuelReceipt where hosDriverId = " + String.valueOf(driverId);
            selectQuery += " order by timestamp " + sortOrder;
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    FuelReceipt fuelReceipt = new FuelReceipt();
                    fuelReceipt.ConvertToEntity(c);
                    fuelReceipts.add(fuelReceipt);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetFuelReceiptByDriver: ", ex.getMessage());
        }
        return fuelReceipts;
    }

    // endregion

    public ArrayList<Header> GetFutureHeadersForDriver(int driverId, long currentTimestamp, int headerType) {
        // Returns null, not an empty list, for driverId 0, timestamp -1 or a failed query; an
        // empty list means the query ran and matched nothing.
        if (driverId == 0 || currentTimestamp == -1)
            return null;

        ArrayList<Header> headers = new ArrayList<>();
        Cursor c = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // timestamp >= makes the bound inclusive, so a header at exactly currentTimestamp is
            // returned.
            c = db.query("header", null, "hosDriverId =? and timestamp >=? and type =? ",
                    new String[]{String.valueOf(driverId), String.valueOf(currentTimestamp), String.valueOf(headerType)}, null, null, null);

            // A new cursor sits before the first row, so moveToNext alone visits every row and an
            // empty result skips the loop.
            while (c.moveToNext()) {
                Header header = new Header();
                header.ConvertToEntity(c);
                headers.add(header);
            }

            c.close();
            return headers;
        } catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetFutureHeadersForDriver: ", ex.getMessage());
        }
        return null;
    }

    // region hosTransfer

    public HOSTransfer GetHOSTransfer(int hosTransferId) {
        HOSTransfer hosTransfer = null;
        Cursor c = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select * from hosTransfer where hostTransferId = " + String.valueOf(hosTransferId);
            // Ordering by the same id it filters on only fixes which row is taken first when
            // several share it.
            selectQuery += " order by hostTransferId ASC";
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                hosTransfer = new HOSTransfer();
                hosTransfer.ConvertToEntity(c);
            }
            c.close();
        } catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetHOSTransfer: ", ex.getMessage());
        }
        return hosTransfer;
    }

    public List<HOSTransfer> GetHOSTransfersByHosDriverId(int hosDriverId) {
        List<HOSTransfer> hosTransferList = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select * from hosTransfer where hosDriverId = " + String.valueOf(hosDriverId);
            // Transfers come back in ascending hostTransferId order; an empty list means none or a
            // failed query.
            selectQuery += " order by hostTransferId ASC";
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    HOSTransfer hosTransfer = new HOSTransfer();
                    hosTransfer.ConvertToEntity(c);
                    hosTransferList.add(hosTransfer);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetHOSTransfers: ", ex.getMessage());
        }
        return hosTransferList;
    }

    // endregion
    /**
     * Read helpers over the local SQLite store. Each method returns an empty list or null both when
     * nothing matches and when the query fails, after reporting the failure through Crashlytics.
     */
    /**
     * Returns transfers of the given type in ascending hostTransferId order; an empty list when
     * none exist.
     */
    public List<HOSTransfer> GetHOSTransfersByType(int type) {
        List<HOSTransfer> entities = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from hosTransfer where type = " + String.valueOf(type);
            query += " order by hostTransferId ASC";
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    HOSTransfer entity = new HOSTransfer<>();
                    entity.ConvertToEntity(cursor);
                    entities.add(entity);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex){
            // The cursor is closed on both paths because the close in the try is skipped when
            // reading throws.
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetHOSTransfersByType: ",ex.getMessage());
        }
        return entities;
    }

    /**
     * Returns null when no home base has this id or the query fails.
     */
    public HomeBase GetHomeBaseById(int homeBaseId){
        HomeBase entity = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String Query = "SELECT * FROM table_home_base where hosHomeBaseId = " + homeBaseId;
            cursor = db.rawQuery(Query, null);
            if (cursor.moveToFirst()) {
                entity = new HomeBase();
                entity.ConvertToEntity(cursor);
            }
            cursor.close();
        }
        catch (Exception ex){
            entity = null;
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipments: ",ex.getMessage());
        }
        return entity;
    }

    /**
     * order is appended after "order by homeBaseName", so it is expected to be "ASC" or "DESC"; an
     * empty string falls back to SQLite's default ascending order.
     */
    public List<HomeBase> GetHomeBases(String order) {
        List<HomeBase> entities = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String Query = "SELECT * FROM table_home_base order by homeBaseName " + order;
            cursor = db.rawQuery(Query, null);
            if (cursor.moveToFirst()) {
                do {
                    HomeBase entity = new HomeBase();
                    entity.ConvertToEntity(cursor);
                    entities.add(entity);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipments: ",ex.getMessage());
        }
        return entities;
    }

    /**
     * LIMIT 1 means the loop body runs at most once; null when the id is not found.
     */
    public HosClient GetHosClientById(int hosClientId){

        HosClient hosClient = null;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String Query = "select * from hosClient";
            Query += " where hosClientId = " + String.valueOf(hosClientId);
            Query += " LIMIT 1 ";
            cursor = db.rawQuery(Query, null);
            if (cursor.moveToFirst()) {
                do {
                    HosClient entity = new HosClient();
                    entity.ConvertToEntity(cursor);
                    hosClient = entity;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetHosClientById: ",ex.getMessage());
        }
        return hosClient;
    }

    /**
     * Without an ORDER BY, the row returned is whichever one SQLite yields first.
     */
    public HosClient GetHosClientTop(){

        HosClient hosClient = null;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String Query = "select * from hosClient";
            Query += " LIMIT 1 ";
            cursor = db.rawQuery(Query, null);
            if (cursor.moveToFirst()) {
                do {
                    HosClient entity = new HosClient();
                    entity.ConvertToEntity(cursor);
                    hosClient = entity;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetHosClientTop: ",ex.getMessage());
        }
        return hosClient;
    }

    public List<HosClient> GetHosClients() {
        List<HosClient> entities = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String Query = "select * from hosClient";
            cursor = db.rawQuery(Query, null);
            if (cursor.moveToFirst()) {
                do {
                    HosClient entity = new HosClient();
                    entity.ConvertToEntity(cursor);
                    entities.add(entity);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetHosClients: ",ex.getMessage());
        }
        return entities;
    }

    /**
     * Returns the newest active duty-status or allowed-conditions event for the driver by header
     * time, ignoring rows whose jurisdictionCode is 0; null when none match or on error.
     */
    public Event GetLastActiveDutyStatusWithDriver(int hosDriverId) {

        Event event = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String Query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE h.hosDriverId = " + String.valueOf(hosDriverId);
            String where = " and jurisdictionCode != 0 ";
            Query += where;
            String eventStatusTest = String.valueOf(EventStatus.ACTIVE.ordinal());
            String whereEventStatus = " and e.eventStatus = " + eventStatusTest;
            Query += whereEventStatus;
            String whereEventType = " and eventType in (" + EventType.DUTY_STATUS.ordinal() + " , " + EventType.ALLOWED_CONDITIONS.ordinal() + ")";
            Query += whereEventType;
            Query += " order by h.timestamp DESC";
            Query += " LIMIT 1";
            cursor = db.rawQuery(Query, null);
            if (cursor.moveToFirst()) {
                event = new Event();
                event.ConvertToEntity(cursor);
            }
            cursor.close();
        }
        catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastActiveDutyStatusWithDriver: ",ex.getMessage());
        }
        return event;
    }

    /**
     * Returns the asset with the greatest timestamp, or null when the table is empty.
     */
    public Asset GetLastAsset() {

        Asset entity = null;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String Query = "select * from assets";
            Query += " order by timestamp DESC LIMIT 1";
            cursor = db.rawQuery(Query, null);
            if (cursor.moveToFirst()) {
                do {
                    Asset asset = new Asset();
                    asset.ConvertToEntity(cursor);
                    entity = asset;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastAsset: ",ex.getMessage());
        }
        return entity;
    }
    /**
     * Returns the template with the latest lastUpdate, or null when none is stored.
     */
    public CustomDVIRTemplate GetLastCustomDVIRTemplate() {

        CustomDVIRTemplate entity = null;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String Query = "select * from customDVIRTemplate";
            Query += " order by lastUpdate DESC LIMIT 1";
            cursor = db.rawQuery(Query, null);
            if (cursor.moveToFirst()) {
                do {
                    CustomDVIRTemplate template = new CustomDVIRTemplate();
                    template.ConvertToEntity(cursor);
                    entity = template;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastCustomDVIRTemplate: ",ex.getMessage());
        }
        return entity;
    }
    @SuppressLint("Range")
    public DTCReport GetLastDTCReport() {
        DTCReport entity = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // No ordering is applied, so the row read is the first one SQLite yields, not
            // necessarily the newest report.
            cursor = db.query("dtcReport", new String[]{"*"},
                    null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                entity = new DTCReport();
                // A missing column makes getColumnIndex return -1 and the read throw, which ends
                // in the catch with null; this method sends nothing to Crashlytics.
                entity.setDtcReportId(cursor.getInt(cursor.getColumnIndex("dtcReportId")));
                entity.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                entity.setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
                entity.setHosCoDriverId(cursor.getInt(cursor.getColumnIndex("hosCoDriverId")));
                entity.setTractorVin(cursor.getString(cursor.getColumnIndex("tractorVin")));
                entity.setTractorNumber(cursor.getString(cursor.getColumnIndex("tractorNumber")));
                entity.setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
                entity.setBusType(cursor.getInt(cursor.getColumnIndex("busType")));

            }
            cursor.close();
        }
        catch (Exception ex){
            if (cursor != null)
                cursor.close();
        }
        return entity;
    }
    @SuppressLint("Range")
    public ReportService GetLastDVIRReports(int hosDriverId) {

        ReportService entity = null;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String Query = "select * from dvirReport where hosDriverId = " + String.valueOf(hosDriverId) + " order by timestamp DESC LIMIT 1";

            cursor = db.rawQuery(Query, null);
            if (cursor.moveToFirst()) {
                do {
                    ReportService service = new ReportService();
                    service.ConvertToEntity(cursor);
                    entity = service;

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastDVIRReports: ",ex.getMessage());
        }
        return entity;
    }

    @SuppressLint("Range")
    public ReportService GetLastDVIRReportsByTractor(String tractorNumber, long start, long end) {

        ReportService entity = null;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String Query = "select * from dvirReport where tractorNumber = ? and " +
                    "timestamp >= " + String.valueOf(start) + " and timestamp <= " + String.valueOf(end) + " order by timestamp DESC LIMIT 1";

            cursor = db.rawQuery(Query, new String[]{String.valueOf(tractorNumber)});
            if (cursor.moveToFirst()) {
                do {
                    ReportService service = new ReportService();
                    service.ConvertToEntity(cursor);
                    entity = service;

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastDVIRReports: ",ex.getMessage());
        }
        return entity;
    }

    public Document GetLastDocument() {
        Document entity = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String Query = "select * from table_document";
            // Documents still in ADD_NEW_DOCUMENT status are excluded, so the result is the newest
            // document by serverTimestamp among the rest.
            Query += " where status != " + String.valueOf(DocUploadStatus.ADD_NEW_DOCUMENT.ordinal());
            Query += " order by serverTimestamp DESC LIMIT 1";
            cursor = db.rawQuery(Query, null);
            if (cursor.moveToFirst()) {
                do {
                    Document document = new Document();
                    document.ConvertToEntity(cursor);
                    entity = document;

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastDocument: ",ex.getMessage());
        }
        return entity;
    }

    /**
     * hosDriverId of -1 or less skips the driver filter, and an empty or null mobileId skips the
     * device filter. eventTypeIds is a comma-separated list of type ordinals placed directly into
     * IN (...). order is appended after "order by h.timestamp", so "DESC" gives the newest
     * matching event and "ASC" the oldest.
     */
    public Event GetLastDutyStatusEvent(int hosDriverId, String mobileId, String eventTypeIds, String order) {

        Event event = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String Query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";
            // Status and type columns hold enum ordinals, so reordering EventStatus, EventType or
            // DocUploadStatus constants changes which rows these queries match.
            String eventStatusTest = String.valueOf(EventStatus.ACTIVE.ordinal());
            String whereEventStatus = " WHERE eventStatus =  " + eventStatusTest;
            Query += whereEventStatus;
            // Events with eventCode 0 never match.
            String whereEventCode = " and eventCode != 0 ";
            Query += whereEventCode;

            if(eventTypeIds != null && eventTypeIds.length() > 0){
                String whereEventType = " and eventType in (" + eventTypeIds + ")";
                Query += whereEventType;
            }
            if (hosDriverId > -1) {
                Query += "  AND hosDriverId = " + String.valueOf(hosDriverId);
            }
            String[] args = null;
            if (mobileId != null && mobileId.length() > 0) {
                Query += "  AND mobileId = ? ";
                args = new String[]{mobileId};
            }
            Query += " order by h.timestamp " + order;
            Query += " LIMIT 1";
            cursor = db.rawQuery(Query, args);
            if (cursor.moveToFirst()) {
                event = new Event();
                event.ConvertToEntity(cursor);
            }
            cursor.close();

        }
        catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastDutyStatusEvent: ",ex.getMessage());
        }
        return event;
    }

    public int GetLastEventSequenceId(String mobileId, SQLiteDatabase db) {
        int lastId = 0;
        Cursor cursor = null;
        try {

            // Callers already inside a transaction pass their own handle so the read sees their
            // uncommitted rows; null falls back to a new readable handle.
            if(db == null)
                db = this.getReadableDatabase();

            // MAX over no rows still yields one row holding NULL, which getInt reads as 0, so a
            // device with no events gets 0. An error also returns 0.
            String Query = "SELECT MAX(eventSequenceId) FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId where mobileId = ?";
            cursor = db.rawQuery(Query, new String[]{String.valueOf(mobileId)});
            if (cursor.moveToFirst()) {
                lastId = cursor.getInt(0);
            }

            cursor.close();
        }
        catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastEventSequenceId: ",ex.getMessage());
        }
        return lastId;
    }

    public Event GetLastIgnOnEvent(String mobileId) {
        Event event = null;

        // Every matching event for the device is loaded newest first before the scan below, so the
        // cost grows with the whole event history of that mobileId.
        List<Event> eventList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Timestamp is compared against the current time in epoch seconds, so header
            // timestamps must be stored in seconds; events dated after now are left out.
            String whereClause = " Where mobileId = ? and timestamp <= " + (new Date().getTime() / 1000);
            String Query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" + whereClause;
            Query += " order by timestamp DESC";

            cursor = db.rawQuery(Query, new String[]{String.valueOf(mobileId)});
            int index = 0;
            if (cursor.moveToFirst()) {
                do {
                    Event ev = new Event();
                    ev.ConvertToEntity(cursor);
                    eventList.add(ev);

                } while (cursor.moveToNext());
            }
            cursor.close();

            // Newest first: leading log in/out events are skipped, a duty status or
            // intermediate log ends the search, the first engine event decides the result.
            for(Event evF:eventList){
                // Login/logout events before any other event are skipped without advancing index.
                // Later ones fall through the checks below and are passed over the same way.
                if((evF.getEventType() == EventType.LOG_IN_OUT.ordinal()) && index == 0)
                    continue;
                if((evF.getEventType() == EventType.DUTY_STATUS.ordinal()) || (evF.getEventType() == EventType.INTERMEDIATE_LOG.ordinal()))
                    break;
                // The first engine event ends the scan. Only ENGINE_ON_CONVENTIONAL or
                // ENGINE_OFF_REDUCED is returned; any other engine code gives null.
                if(evF.getEventType() == EventType.ENGINE_ON_OFF.ordinal()) {
                    if ((evF.getEventCode() == EventCode.ENGINE_ON_CONVENTIONAL.getCode().intValue()) || (evF.getEventCode() == EventCode.ENGINE_OFF_REDUCED.getCode().intValue())) {
                        event = evF;
                    }
                    break;
                }
                index += 1;
            }


        }
        catch (Exception ex){
            // A failure partway through the scan discards any match already found, so the caller
            // sees null.
            event = null;
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastIgnOnEvent: ",ex.getMessage());
        }
        return event;
    }

    /**
     * Each reader opens the readable database and reports failures to Crashlytics. It then returns
     * null, 0 or the list built so far instead of throwing.
     */
    public Event GetLastIgnition(final String tractorNumber, final String tractorVin) {
        SQLiteDatabase db = null;
        Event Item = null;
        Cursor c = null;
        try {
            db = this.getReadableDatabase();

            // Status and type are stored as enum ordinals, so reordering EventStatus or EventType
            // constants changes which rows these queries match.
            String qry = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE "
                    + "eventStatus =  " +
                    String.valueOf(EventStatus.ACTIVE.ordinal());

            qry += " and eventType = " + EventType.ENGINE_ON_OFF.ordinal();

            qry += " and tractorNumber = ?";

            // Dashes are stripped from both the stored VIN and the argument, so "AB-12" and "AB12"
            // compare equal.
            qry += " and Replace(tractorVin, '-','') = ?";

            qry += " order by h.timestamp DESC";
            qry += " LIMIT 1";

            // A null tractorVin throws here and the method returns null. A null tractorNumber
            // becomes the text "null" through String.valueOf.
            c = db.rawQuery(qry, new String[]{String.valueOf(tractorNumber), tractorVin.replace("-", "")});
            if (c.moveToFirst()) {
                Item = new Event();
                Item.ConvertToEntity(c);
            }
            c.close();
        } catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastIgnition: ", ex.getMessage());
        }
        return Item;
    }

    public CustomDVIRItem GetLastModifiedCustomDVIRByTemplateId(int customDVIRTemplateId) {
        SQLiteDatabase db = null;
        CustomDVIRItem Item = null;
        Cursor c = null;
        try {
            db = this.getReadableDatabase();

            String qry = "select * from customItem where customDVIRTemplateId = " + String.valueOf(customDVIRTemplateId);
            // With LIMIT 1 the loop below runs at most once. The method returns null when the
            // template has no items.
            qry += " order by lastUpdate DESC" + " LIMIT 1";
            c = db.rawQuery(qry, null);
            if (c.moveToFirst()) {
                do {
                    // keep the previous item if this row can't be converted
                    CustomDVIRItem current = new CustomDVIRItem();
                    current.ConvertToEntity(c);
                    Item = current;
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            if (c != null)
                c.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastModifiedCustomDVIRByTemplateId: ", ex.getMessage());
        }
        return Item;
    }

    public int GetLastNCertification(int driverId, long timestampFrom,long timestampTo) {
        SQLiteDatabase db = null;
        int maxFi = 0;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();

            // This returns the largest certification eventCode in the range, not a count of
            // certifications. MAX over no rows still yields one row holding NULL, so moveToFirst
            // succeeds even when nothing matched.
            String qry = " SELECT MAX(eventCode)" +
                    " FROM event e" +
                    " inner join header h" +
                    " on " + " e.hosHeaderId = h.hosHeaderId";

            qry += " where h.hosDriverId = " + String.valueOf(driverId);
            qry += " and e.eventType = " + String.valueOf(EventType.CERTIFICATION.ordinal());
            // The range is half-open, with timestampFrom included and timestampTo excluded, so
            // adjacent windows never count the same certification twice.
            qry += " and e.verifiedTime >= " + String.valueOf(timestampFrom);
            qry += " and e.verifiedTime < " + String.valueOf(timestampTo);

            cursor = db.rawQuery(qry, null);
            if (cursor.moveToFirst()) {
                maxFi = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception ex) {
            if(cursor != null) cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastNCertification: ", ex.getMessage());
        }
        return maxFi;
    }

    public Event GetLastUnidentifiedByCMV(final String tractorNumber, final String tractorVin) {
        SQLiteDatabase db = null;
        Cursor c = null;
        Event Item = null;
        try {
            db = this.getReadableDatabase();

            // Unlike the other readers, a failure in this method returns null without being
            // reported to Crashlytics.
            String qry = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" +
                    " Where " +  "hosDriverId" + " = " + "0";
            //hos driver id is 0

            qry += " and eventType = "+EventType.DUTY_STATUS.ordinal();

            qry += " and eventStatus = "+EventStatus.ACTIVE.ordinal();

            qry += " and tractorNumber = ?";

            qry += " and Replace(tractorVin, '-','') = ?";

            qry += " order by timestamp DESC";
            qry += " LIMIT 1";

            c = db.rawQuery(qry, new String[]{String.valueOf(tractorNumber), tractorVin.replace("-", "")});
            if (c.moveToFirst()) {
                do {
                    Item = new Event();
                    Item.ConvertToEntity(c);
                } while (c.moveToNext());
            }

            c.close();
        } catch (Exception ex) {
            if(c != null)  c.close();
        }
        return Item;
    }

    public List<Notification> GetNotifications(int driverId) {
        SQLiteDatabase db = null;
        List<Notification> List = new ArrayList<Notification>();
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.query("notification",
                    new String[]{"*"}, "hosDriverId=? ",
                    new String[]{String.valueOf(driverId)}, null, null, "occurrenceTime desc", null);
            if (cursor.moveToFirst()) {
                do {

                    // Columns are read by position from SELECT *, so the notification table's
                    // column order must be id, occurrence time, title, message.
                    int id = cursor.getInt(0);
                    long timestamp = cursor.getLong(1);
                    String title = cursor.getString(2);
                    String message = cursor.getString(3);
                    Notification item = new Notification(id, timestamp, title, message);
                    List.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            if(cursor != null)  cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetNotifications: ", ex.getMessage());
        }
        return List;
    }

    public int GetNotificationsCount(int driverId, String orderType) {
        SQLiteDatabase db = null;
        int count = 0;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            // Ordering has no effect on the count. orderType must still be "ASC", "DESC" or empty,
            // or the query fails and 0 is returned.
            cursor = db.rawQuery("SELECT * FROM notification WHERE "
                    +"hosDriverId = "+ String.valueOf(driverId) +
                    " order by occurrenceTime "+orderType, null);
            count = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
            if(cursor != null)  cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetNotificationsCount: ", ex.getMessage());
        }
        return count;
    }

    public int GetReportsCount(int driverId) {
        SQLiteDatabase db = null;
        int count = 0;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            // Ordering has no effect on the count returned.
            cursor = db.rawQuery("SELECT * FROM dvirReport" +
                    " WHERE hosDriverId = "+ String.valueOf(driverId) +
                    " order by timestamp DESC", null);

            count = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
            if(cursor != null)  cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetReportsCount: ", ex.getMessage());
        }
        return count;
    }

    public List<Schedule> GetSchedules() {
        SQLiteDatabase db = null;
        List<Schedule> List = new ArrayList<Schedule>();
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.query("schedule",
                    new String[]{"*"}, null, null, null, null, "occurrenceTime ASC", null);

            if (cursor.moveToFirst()) {
                do {
                    Schedule item = new Schedule();
                    item.ConvertToEntity(cursor);
                    List.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            if(cursor != null)  cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetSchedules: ", ex.getMessage());
        }
        return List;
    }

    public List<Schedule> GetSchedulesBeforeATime(long timeStamp) {
        SQLiteDatabase db = null;
        List<Schedule> List = new ArrayList<Schedule>();
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.query("schedule",
                    new String[]{"*"}, "occurrenceTime<=? ",
                    new String[]{String.valueOf(timeStamp)}, null, null, "occurrenceTime ASC", null);

            if (cursor.moveToFirst()) {
                do {
                    Schedule item = new Schedule();
                    item.ConvertToEntity(cursor);
                    List.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            if(cursor != null)  cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetSchedulesBeforeATime: ", ex.getMessage());
        }
        return List;
    }

    public Event GetSecondLastDutyStatusEvent(int driverId, String mobileId, String eventTypes, String orderType) {
        SQLiteDatabase db = null;
        Event Item = null;
        Cursor c = null;
        try {
            db = this.getReadableDatabase();
            String qry = "SELECT * FROM event e" +
                    " INNER JOIN header h" +
                    " ON e.hosHeaderId = " +
                    "h.hosHeaderId" +
                    " WHERE eventStatus = " + String.valueOf(EventStatus.ACTIVE.ordinal());
            qry += " AND eventCode != " + "0 ";
            if (eventTypes != null && eventTypes.length() > 0) {
                // eventTypes is inserted verbatim inside IN (...), so it must be a comma-separated
                // list of EventType ordinals such as "1,2". A null or empty value drops the type
                // filter.
                qry += " AND eventType IN " + "(" + eventTypes + ")";
            }
            // A driverId below 0 drops the driver filter, so events from all drivers are
            // considered.
            if (driverId > -1)
                qry += " AND hosDriverId = " + String.valueOf(driverId);
            String[] args = null;
            // When mobileId is null or empty there is no placeholder, so args must stay null to
            // match.
            if (mobileId != null && mobileId.length() > 0) {
                qry += " AND mobileId = ? ";
                args = new String[]{mobileId};
            }
            qry += " ORDER BY h.timestamp " + orderType;
            qry += " LIMIT 1";
            // LIMIT 1 OFFSET 1 returns the second row in orderType order, so with "DESC" this is
            // the second most recent match. It returns null when fewer than two rows match.
            qry += " OFFSET 1 ";

            c = db.rawQuery(qry, args);
            if (c.moveToFirst()) {
                Item = new Event();
                Item.ConvertToEntity(c);
            }
            c.close();
        } catch (Exception ex) {
            if(c != null) c.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetSecondLastDutyStatusEvent: ", ex.getMessage());
        }
        return Item;
    }

    public Shipment GetShipmentByHosHeaderId(int hosHeaderId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // The finally block closes the cursor on every path, including the early returns. Only
            // the first matching row is converted.
            String qry = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId" +
                    " WHERE h.hosHeaderId = " + String.valueOf(hosHeaderId);

            cursor = db.rawQuery(qry, null);
            if (cursor.moveToFirst()) {
                Shipment Item = new Shipment();
                Item.ConvertToEntity(cursor);
                return Item;
            } else
                return null;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipmentByHosHeaderId: ", ex.getMessage());
            return null;
        }finally {
            if(cursor != null) cursor.close();
        }
    }

    public Shipment GetShipmentById(int driverId, long timestamp) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String qry = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = " +
                    "h.hosHeaderId" +
                    " WHERE " + "originalTimestamp" + " = " + String.valueOf(timestamp);
            qry += " AND (";
            qry += "h.hosDriverId = " + String.valueOf(driverId) + " or h.hosCoDriverId = " + String.valueOf(driverId) + ")";

            cursor = db.rawQuery(qry, null);
            if (cursor.moveToFirst()) {
                Shipment Item = new Shipment();
                Item.ConvertToEntity(cursor);
                return Item;
            } else
                return null;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipments: ", ex.getMessage());
            return null;
        }finally {
            if (cursor != null) cursor.close();
        }
    }

    public List<Shipment> GetShipments(int driverId, String orderType) {
        SQLiteDatabase db = null;
        List<Shipment> List = new ArrayList<Shipment>();
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            // The OR here is the whole WHERE clause, so any filter added later needs the driver
            // tests wrapped in parentheses.
            String qry = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId" +
                    " WHERE h.hosDriverId = " + String.valueOf(driverId) + " or h.hosCoDriverId = " + String.valueOf(driverId) +
                    " order by h.timestamp " + orderType;
            cursor = db.rawQuery(qry, null);
            if (cursor.moveToFirst()) {
                do {
                    Shipment item = new Shipment();
                    item.ConvertToEntity(cursor);
                    List.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null)  cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipments: ", ex.getMessage());
        }
        return List;
    }

    public List<Shipment> GetShipmentsByDriver(int driverId) {
        SQLiteDatabase db = null;
        List<Shipment> List = new ArrayList<Shipment>();
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            // Only shipments where the driver is the primary driver are returned, in ascending
            // header time. Co-driver shipments are excluded.
            String qry = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId" +
                    " WHERE h.hosDriverId = " + String.valueOf(driverId);
            qry += " order by " + "h.timestamp" ;
            cursor = db.rawQuery(qry, null);
            if (cursor.moveToFirst()) {
                do {
                    Shipment item = new Shipment();
                    item.ConvertToEntity(cursor);
                    List.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null)  cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipments: ", ex.getMessage());
        }
        return List;
    }

    public int GetShipmentsCount(int driverId, String orderType) {
        SQLiteDatabase db = null;
        int count = 0;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            String qry = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = " +
                    "h.hosHeaderId" +
                    " WHERE h.hosDriverId = " + String.valueOf(driverId) + " or h.hosCoDriverId = " + String.valueOf(driverId) +
                    " order by h.timestamp " + orderType;
            cursor = db.rawQuery(qry, null);

            count = cursor.getCount();
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipmentsCount: ", ex.getMessage());
        }
        return count;
    }

    public List<Shipment> GetShipmentsForADay(int driverId, String orderType, long startTime, long endTime) {
        SQLiteDatabase db = null;
        List<Shipment> List = new ArrayList<Shipment>();
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            String qry = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = " +
                    "h.hosHeaderId" +
                    " WHERE (h.hosDriverId = " + String.valueOf(driverId) + " or h.hosCoDriverId = " + String.valueOf(driverId)+")";

            String sStartTime = String.valueOf(startTime);
            String sEndTime = String.valueOf(endTime);

            qry += " and (";

            // A shipment is kept if it starts in the window, ends in the window, or spans the
            // whole window. BETWEEN is inclusive at both ends, so with window 100..200 a shipment
            // ending exactly at 100 still counts. Shipment 50..250 is caught only by the spanning
            // test below.
            qry += "((s.startTimeStamp between  " + sStartTime + " and " + sEndTime + ")";
            qry += " or (s.endTimeStamp between " + sStartTime + " and " + sEndTime + ")";
            qry += ")";
            qry+= " or ";
            qry += "(s.startTimeStamp <= " + sStartTime + " and s.endTimeStamp >= " + sEndTime +")";

            qry += ")";
            qry += " order by h.timestamp " + orderType;
            cursor = db.rawQuery(qry, null);
            if (cursor.moveToFirst()) {
                do {
                    Shipment item = new Shipment();
                    item.ConvertToEntity(cursor);
                    List.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipmentsForADay: ", ex.getMessage());
        }
        return List;
    }

    public List<Shipment> GetShipmentsForADay2(int driverId, String orderType, long startTime, long endTime) {
        SQLiteDatabase db = null;
        List<Shipment> List = new ArrayList<Shipment>();
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            String qry = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = " +
                    "h.hosHeaderId" +
                    " WHERE (h.hosDriverId = " + String.valueOf(driverId) + " or h.hosCoDriverId = " + String.valueOf(driverId)+")";

            String sStartTime = String.valueOf(startTime);
            String sEndTime = String.valueOf(endTime);

            qry += " and (";

            // The window and each shipment are both closed ranges, and this tests all four ways
            // they can touch: window start inside the shipment, window end inside it, shipment
            // start inside the window, or shipment end inside it. With window 100..200, shipment
            // 50..250 matches by the first test and 150..300 by the third. For rows with
            // startTimeStamp <= endTimeStamp this selects the same rows as GetShipmentsForADay.
            qry += "((" + sStartTime + " >= s.startTimeStamp and " + sStartTime + " <= s.endTimeStamp)";
            qry += " or (" + sEndTime + " >= s.startTimeStamp and " + sEndTime + " <= s.endTimeStamp)";
            qry += ")";
            qry+= " or ";
            qry += "((s.startTimeStamp >=" + sStartTime + " and s.startTimeStamp <= " + sEndTime +")";
            qry += " or (s.endTimeStamp >= " + sStartTime+ " and s.endTimeStamp <= " + sEndTime + ")";
            qry += ")";
            qry += ")";
            qry += " order by h.timestamp " + orderType;
            cursor = db.rawQuery(qry, null);
            if (cursor.moveToFirst()) {
                do {
                    Shipment item = new Shipment();
                    item.ConvertToEntity(cursor);
                    List.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) cursor.close();
            // Failures are reported under the GetShipmentsForADay tag, the same one the first
            // variant uses.
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipmentsForADay: ", ex.getMessage());
        }
        return List;
    }

    /**
     * Data access over the app's SQLite database. Every method catches its own exceptions, so callers
     * never see a failure. Readers return an empty list, null or 0 instead, and writers simply leave
     * the rows as they were.
     */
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
            sql += " and h.hosCoDriverId = 0";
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

    public void UpdateFuelReceipt(FuelReceipt fuelReceipt) {
        try {
            // The row is matched on the local receipt id, not a server id.
            getWritableDatabase().update("fuelReceipt", fuelReceipt.ConvertToValues(), "fuelReceiptId=?", new String[]{String.valueOf(fuelReceipt.getLocalFuelReceiptId())});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateFuelReceipt: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void UpdateHeader(Header header) {
        try {
            getWritableDatabase().update("header", header.ConvertToHeaderValues(), "hosHeaderId= ?", new String[]{String.valueOf(header.getHosHeaderId())});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateHeaderHeaderId: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void UpdateHomeBase(HomeBase homeBase) {
        try {
            getWritableDatabase().update("table_home_base", homeBase.ConvertToValues(), "hosHomeBaseId=?", new String[]{String.valueOf(homeBase.getHomeBaseId())});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateHomeBase: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void UpdateHosClient(HosClient hosClient) {
        try {
            getWritableDatabase().update("hosClient", hosClient.ConvertToValues(), "hosClientId=?", new String[]{String.valueOf(hosClient.getHosClientId())});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateHosClient: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void UpdateHosDVIRReportId(ReportService reportService) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("hosDVIRReportId", reportService.getHosDVIRReportId());
            // The row is found by its local report id. The server id is written into it, and any
            // failure is silently dropped.
            db.update("dvirReport", contentValues, "DVIRReportId=?", new String[]{String.valueOf(reportService.getLocalDVIRReportId())});
        } catch (Exception ignore) {
        }
    }

    public void UpdateHosDVIRReportStatus(ReportService reportService) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("FileStatus", reportService.getStatus());
            // Only FileStatus changes, keyed by the same local report id, and failures are
            // dropped.
            db.update("dvirReport", contentValues, "DVIRReportId=?", new String[]{String.valueOf(reportService.getLocalDVIRReportId())});
        } catch (Exception ignore) {
        }
    }

    public Asset UpdateLastSelectedAsset(int assetId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // The timestamp is stored in seconds, so 1,700,000,000,123 ms becomes 1,700,000,000.
            db.execSQL("UPDATE assets" +
                            " SET timestamp = ? " +
                            " WHERE assetId = ?",
                    new String[]{String.valueOf(System.currentTimeMillis() / 1000), String.valueOf(assetId)});

            // The row is read back after the update. Null is returned if the asset does not exist
            // or any step fails.
            cursor = db.rawQuery("SELECT * FROM assets" +
                    " WHERE assetId = ?", new String[]{String.valueOf(assetId)});
            if (cursor.moveToFirst()) {
                Asset asset = new Asset();
                asset.ConvertToEntity(cursor);
                return asset;
            }
        } catch (Exception ignore) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateLastSelectedAsset: ", ignore.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public void UpdateShipment(Shipment shipment) {
        try {
            // Keyed by header id, so every shipment row under that header receives the same
            // values.
            getWritableDatabase().update("shipment", shipment.ConvertToValues(), "hosHeaderId=?", new String[]{String.valueOf(shipment.getHosHeaderId())});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateShipment: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void UpdateTransfer(Transfer transfer) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("transferId", transfer.getTransferId());
            values.put("hosDriverId", transfer.getHosDriverId());
            values.put("mobileId", transfer.getMobileId());
            values.put("data", transfer.getData());
            values.put("motive", transfer.getMotive());
            values.put("timestamp", transfer.getTimestamp());
            values.put("task", transfer.getTask());
            // transferId is both written and used as the key, so the row keeps its id.
            db.update("transfer", values, "transferId = ?", new String[]{String.valueOf(transfer.getTransferId())});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateTransfer: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void UpdateVehicleProfile(VehicleProfile vehicleProfile) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("tractorNumber", vehicleProfile.getTractorNumber());
            values.put("trailerNumber", vehicleProfile.getTrailerNumber());
            values.put("tractorVin", vehicleProfile.getTractorVin());
            values.put("tractorLicensePlate", vehicleProfile.getTractorLicensePlate());
            values.put("tractorRegistration", vehicleProfile.getTractorRegistration());
            values.put("trailerVin", vehicleProfile.getTrailerVin());
            values.put("trailerLicensePlate", vehicleProfile.getTrailerLicensePlate());
            values.put("trailerRegistration", vehicleProfile.getTrailerRegistration());
            values.put("visualVehicleMile", vehicleProfile.getVisualVehicleMile());
            values.put("offsetVehicleMile", vehicleProfile.getOffsetVehicleMile());
            values.put("ecmVehicleMile", vehicleProfile.getEcmVehicleMiles());
            values.put("lastVehicleMilesValue", vehicleProfile.getLastEcmVehicleMiles().getValue());
            values.put("lastVehicleMilesTimestamp", vehicleProfile.getLastEcmVehicleMiles().getTimestamp().getTime());
            values.put("trailerNumber_2", vehicleProfile.getTrailerNumber2());
            values.put("trailerVin_2", vehicleProfile.getTrailerVin2());
            values.put("trailerLicensePlate_2", vehicleProfile.getTrailerLicensePlate2());
            values.put("trailerRegistration_2", vehicleProfile.getTrailerRegistration2());
            values.put("hosClientId", vehicleProfile.getHosClientId());
            values.put("hosAssetId", vehicleProfile.getHosAssetId());
            values.put("trailerNumber_3", vehicleProfile.getTrailerNumber3());
            values.put("trailerVin_3", vehicleProfile.getTrailerVin3());
            values.put("trailerLicensePlate_3", vehicleProfile.getTrailerLicensePlate3());
            values.put("trailerRegistration_3", vehicleProfile.getTrailerRegistration3());
            values.put("hosHomeBaseId", vehicleProfile.getHosHomeBaseId());
            values.put("fuelType", vehicleProfile.getFuelType());
            // The number of rows changed is logged. 0 means no row matched.
            long row = db.update("vehicleProfile", values, "hosAssetId=?",
                    new String[]{String.valueOf(vehicleProfile.getHosAssetId())});
            ApolloLogger.getInstance().d("ContentValues", "UpdateVehicleProfile: " + row);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateVehicleProfile: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public void UpdateViolation(Violation violation) {
        try {
            // Both the driver id and the local violation id must match for a row to change.
            getWritableDatabase().update("violation", violation.ConvertToValues(), "hosDriverId= ? and localViolationId= ?",
                    new String[]{String.valueOf(violation.getHosDriverId()), String.valueOf(violation.getLocalViolationId())});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateViolation: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    /**
     * Synchronized so concurrent single-entry writes from different threads are serialized on this
     * helper.
     */
    public synchronized void addApolloLog(String level, long logTime, String logTag, String msg) {
        ContentValues values = new ContentValues();
        values.put("lev", level); // log level
        // The time is stored as its decimal string.
        values.put("tim", logTime + ""); // log time
        values.put("tag", logTag); // log class tag
        values.put("msg", msg); // log message

        try {
            getWritableDatabase().insert("apollo_log", null, values);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.FillAssetSubtypesTable: ", e.getMessage());
        }
    }


    // Bulk insert of log entries in a single transaction
    public void addApolloLogBatch(List<LogObjForDB> logs) {
        // A null or empty list returns before a database handle or transaction is opened.
        if (logs == null || logs.isEmpty()) return;
        SQLiteDatabase db = null;
        // endTransaction must only run after beginTransaction succeeded. Without
        // setTransactionSuccessful, endTransaction rolls back every insert of this batch.
        boolean transactionStarted = false;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            transactionStarted = true;

            for (LogObjForDB log : logs) {
                ContentValues values = new ContentValues();
                values.put("lev", log.level);
                values.put("tim", log.time + "");
                values.put("tag", log.tag);
                values.put("msg", log.msg);
                // insert reports a failed row by returning -1 rather than throwing, so one
                // rejected row does not roll back the rest.
                db.insert("apollo_log", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.addApolloLogBatch: ", e.getMessage());
            ApolloLogger.getInstance().e("ContentValues", "Error in addApolloLogBatch", e);
        } finally {
            if (db != null && transactionStarted) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    ApolloLogger.getInstance().e("ContentValues", "Error ending transaction in addApolloLogBatch", e);
                    Utils.SendErrorToFirebaseCrashlytics("MySQLClass.addApolloLogBatch.endTransaction: ", e.getMessage());
                }
            }
        }
    }

    public void addEventToAccumData(String activity, boolean start_or_stop) {
        long timestamp = System.currentTimeMillis();
        // Stamps the event with the current time in milliseconds.
        addEventToAccumData(activity, start_or_stop, timestamp);
    }

    /**
     * Clear accumulated data for a specific activity
     *
     * @param activity The activity to clear data for
     */
    public void clearAccumulatedDataByActivity(String activity) {
        try {
            // Removes every row of this activity regardless of time.
            getWritableDatabase().execSQL("DELETE FROM table_accumulated_data_table WHERE activity = ?",
                    new String[]{activity});
            ApolloLogger.getInstance().i("MySQLClass", "[GPS_MALFUNCTION] Cleared accumulated data for activity: " + activity);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.clearAccumulatedDataByActivity", e.getMessage());
            ApolloLogger.getInstance().e("MySQLClass", "[GPS_MALFUNCTION] Error clearing accumulated data for activity: " + activity, e);
        }
    }

    public void deleteOldLogs(long deleteUntilTimestamp) {
        String sql;
        // 0 deletes logs older than 172,800,000 ms (48 hours) before now, -1 deletes all logs, and
        // any other value deletes logs up to and including that time.
        if (deleteUntilTimestamp == 0)
            sql = "delete from apollo_log where tim < " + (System.currentTimeMillis() - 172800000L);
        else if (deleteUntilTimestamp == -1L) {
            sql = "delete from apollo_log" + "";
        } else {
            sql = "delete from apollo_log where tim <= " + deleteUntilTimestamp;
        }
        try {
            getWritableDatabase().execSQL(sql);
            AppInfo appInfo = new AppInfo();
            ApolloLogger.getInstance().d("ContentValues", appInfo.toString());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetTransfersByTypeOfTask: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }

    public List<Event> getDriverEventsToDelete(int hosDriverId) {
        List<Event> driverEvents = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            // Event types are matched by enum ordinal, so reordering EventType changes which
            // stored rows are excluded here.
            String sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId Where eventType not in (" + EventType.ENGINE_ON_OFF.ordinal() + "," + EventType.DIAGNOSTIC.ordinal() + ") and hosDriverId = " + String.valueOf(hosDriverId);
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    Event event = new Event();
                    event.ConvertToEntity(cursor);
                    driverEvents.add(event);
                } while (cursor.moveToNext());
            }
            // Closed here on success and in the catch on failure. Rows read before an error are
            // still returned.
            cursor.close();
        } catch (Exception ignore) {
            if (cursor != null)
                cursor.close();
        }
        return driverEvents;
    }

    public List<Event> getDriverEventsToDeleteInLogin() {
        List<Event> driverEvents = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            // Events of any driver other than 0 are returned, again excluding the engine on/off
            // and diagnostic ordinals.
            String sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId Where eventType not in (" + EventType.ENGINE_ON_OFF.ordinal() + "," + EventType.DIAGNOSTIC.ordinal() + ") and hosDriverId!= 0";
            cursor = database.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    Event event = new Event();
                    event.ConvertToEntity(cursor);
                    driverEvents.add(event);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception igmore) {
            if (cursor != null)
                cursor.close();
        }
        return driverEvents;
    }

    public List<Event> getELDEventsToDeleteInLogin(long timeStamp) {
        List<Event> driverEvents = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            // This selects every type whose ordinal is at or after ENGINE_ON_OFF, or events with
            // driver id 0. In both cases the event must be no later than timeStamp.
            String sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId Where (eventType >= " + EventType.ENGINE_ON_OFF.ordinal();
            sql = sql + " or hosDriverId = 0 )";
            sql = sql + " and timestamp <= " + String.valueOf(timeStamp);

            cursor = database.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    Event event = new Event();
                    event.ConvertToEntity(cursor);
                    driverEvents.add(event);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ignore) {
            if (cursor != null)
                cursor.close();
        }
        return driverEvents;
    }

    public Long getEventTimeStamp(int id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            String sql = "SELECT h.timeStamp FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE h.hosEventId = ?";
            // Only the first matching row's timestamp is used. Null is returned when nothing
            // matches or on error.
            cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
            Long timeStamp = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    timeStamp = cursor.getLong(0);
                }
            }
            return timeStamp;
        } catch (Exception ignore) {
            ApolloLogger.getInstance().e("ContentValues", "getHeaderTimestamp() error", ignore);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @SuppressLint("Range")
    public List<ComplianceAccumulatedData> getEventToAccumData(String activity) {
        List<ComplianceAccumulatedData> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();

            // Calculate the maximum period to consider (30 minutes in testing, 24 hours in production)
            long timeWindow;
            // The window is 1,800,000 ms in testing builds and 86,400,000 ms otherwise.
            if (BuildConfig.IS_TESTING_BUILD) {
                timeWindow = 30 * 60 * 1000L; // 30 minutes in ms for testing
            } else {
                timeWindow = 24 * 60 * 60 * 1000L; // 24 hours in ms for production
            }

            // Only rows of this activity inside the window are read, oldest first. With 24 hours,
            // "now" of 1,000,000,000 ms gives a lower bound of 913,600,000.
            String query = "SELECT * from table_accumulated_data_table" +
                    " where activity = ?" +
                    " AND tim >= " + (System.currentTimeMillis() - timeWindow) +
                    " order by tim ASC";

            cursor = database.rawQuery(query, new String[]{String.valueOf(activity)});
            long last_stop_not_used_timestamp = 0;

            if (cursor.moveToFirst()) {
                do {
                    ComplianceAccumulatedData dataAccum = new ComplianceAccumulatedData();
                    dataAccum.activity = activity;
                    // Any stored code other than START is read as STOP.
                    dataAccum.startOrStop = cursor.getInt(cursor.getColumnIndex("start_or_stop")) == ComplianceAccumulatedData.STARTORSTOP.START.getCode() ? ComplianceAccumulatedData.STARTORSTOP.START : ComplianceAccumulatedData.STARTORSTOP.STOP;
                    dataAccum.timeOfActivity = cursor.getLong(cursor.getColumnIndex("tim"));

                    // Remember the latest STOP that is older than the time window
                    if (dataAccum.startOrStop == ComplianceAccumulatedData.STARTORSTOP.STOP &&
                        System.currentTimeMillis() - dataAccum.timeOfActivity > timeWindow) {
                        last_stop_not_used_timestamp = dataAccum.timeOfActivity;
                    }

                    list.add(dataAccum);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // Delete all records up to that old STOP
            String deleteQuery = "delete from table_accumulated_data_table" +
                                " where tim <= " + last_stop_not_used_timestamp;

            try {
                SQLiteDatabase db = getWritableDatabase();
                ApolloLogger.getInstance().e("MySQLClass", "SQL to execute: " + deleteQuery);
                db.execSQL(deleteQuery);
            } catch (Exception ignore) {
                Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetTransfersByTypeOfTask: ", ignore.getMessage());
                ApolloLogger.getInstance().e("", "Exception", ignore);
            }
        } catch (Exception ignore) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetCMVs: ", ignore.getMessage());
        }
        return list;
    }

    public Boolean getExistDriversInCurrentCMV(int hosDriverId, int hosCoDriverId, String tractorNumber, String tractorVin) {
        Boolean driverExistInCurrentCMV = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            // The parentheses keep the tractor filters applied to both the driver and the
            // co-driver.
            String sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId Where (hosDriverId = " + String.valueOf(hosDriverId);
            // A co-driver id of 0 means no co-driver, and the OR branch is left out.
            if (hosCoDriverId != 0)
                sql += " or hosDriverId = " + String.valueOf(hosCoDriverId);
            sql += ")" + " and tractorNumber = ?" +
                    " and Replace(tractorVin, '-','') = ?";
            // A null tractorVin throws here; the catch then returns false.
            cursor = database.rawQuery(sql, new String[]{String.valueOf(tractorNumber), tractorVin.replace("-", "")});
            if (cursor.getCount() > 0)
                driverExistInCurrentCMV = true;
            cursor.close();
        } catch (Exception ignore) {
            if (cursor != null)
                cursor.close();
        }
        return driverExistInCurrentCMV;
    }


    /**
     * Opens the local database, creates and upgrades its schema, and runs the header and event
     * lookups. Event rows have no key of their own and link to header rows through hosHeaderId.
     */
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
                Header header = new Header();
                header.ConvertToEntity(cursor);

                list.add(header);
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

            db.execSQL("CREATE TABLE geoLocation (geoLocationId integer PRIMARY KEY AUTOINCREMENT, geoGraphicalName text not null, " +
                    "genericTerm text not null default '', province text not null default '', stateCode text not null, " +
                    "countryCode text not null, latitude double not null, longitude double not null)");
            db.execSQL("CREATE TABLE polygonState (stateCode text not null, countryCode text not null, countryName text not null, " +
                    "minLatitude double not null, maxLatitude double not null, minLongitude double not null, " +
                    "maxLongitude double not null, polygon text not null)");
            FillGeoTables(db, appContext);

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

    public void uploadLogsToS3() throws IOException {
        // Runs on its own thread, so callers return before the dump and upload finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Taken before the dump starts and passed to deleteOldLogs afterwards.
                    long startTime = System.currentTimeMillis();
                    File file = new File(Core.getStoragePathHosFolder());

                    if (file.exists() || file.mkdirs()) {
                        File f_log = new File(Core.getStoragePathHosFolder() + "/logs");
                        if (f_log.exists() || f_log.mkdirs()) {
                            // The per-driver folder is keyed by the active driver's hosDriverId.
                            String deviceID = "" + MySingleton.getInstance().getActiveDriver().getHosDriverId();
                            File folder = new File(f_log.getAbsolutePath() + "/" + deviceID + "");
                            if (folder.exists() || folder.mkdirs()) {
                                // File name is mobileId_driverId_assetId_millis.txt, with 0 for a
                                // missing driver or asset id, e.g. "M1_42_0_1700000000000.txt".
                                File f = new File(folder + "/" + MySingleton.getInstance().getEld().getMobileId() + "_"
                                        + (MySingleton.getInstance().getActiveDriver() == null ? 0 : MySingleton.getInstance().getActiveDriver().getHosDriverId()) + "_" +
                                        (MySingleton.getInstance() == null || MySingleton.getInstance().getVehicleProfile() == null || MySingleton.getInstance().getVehicleProfile().getHosAssetId() == null ? "0" : MySingleton.getInstance().getVehicleProfile().getHosAssetId())
                                        + "_" + System.currentTimeMillis() + ".txt");
                                f.createNewFile();
                                BufferedWriter writer = new BufferedWriter(new FileWriter(f));
                                writer.append("[");
                                List<LogObjForDB> logs = null;
                                int index = 0;
                                // Dump batches of at least 10 logs as a JSON array of arrays
                                while ((logs = getAccumulatedLogs()) != null && logs.size() >= 10) {
                                    // A comma goes before every batch but the first, so two
                                    // batches give "[[...],[...]]".
                                    if (index > 0)
                                        writer.append(",");
                                    writer.append(new Gson().toJson(logs));
                                    // The batch is deleted only after its JSON was appended. An
                                    // exception in toJson or append skips the delete and leaves
                                    // the batch in the table.
                                    deleteCollectedLogs();
                                    index++;
                                }
                                writer.append("]");
                                writer.close();

                                deleteOldLogs(startTime);
                                // The .gz copy is written beside the plain .txt file.
                                File compresLog = new File(f.getAbsolutePath() + ".gz");
                                compressGzip(f, compresLog);

                                // The whole logs folder is queued, not only the file written here.
                                AmazonS3UploadService.getInstance().queueLogFile(f_log);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    public void addEventToAccumData(String event, boolean isStart, long tim) {
        ContentValues cv = new ContentValues();

        cv.put("tim", tim);
        cv.put("activity", event);
        // Stores the code of START or STOP rather than the boolean.
        cv.put("start_or_stop", isStart ? ComplianceAccumulatedData.STARTORSTOP.START.getCode() : ComplianceAccumulatedData.STARTORSTOP.STOP.getCode());

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Insert errors are reported, not thrown, so callers cannot tell whether the row was
            // stored.
            db.insert("table_accumulated_data_table", null, cv);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.FillAssetSubtypesTable: ", ex.getMessage());

        }

    }
    /**
     * Synchronized, so concurrent log calls insert one at a time after firstTimeCheck.
     */
    public synchronized void addApolloLog(LogObjForDB logObj) {
        firstTimeCheck();
        ContentValues cv = new ContentValues();
        cv.put("lev", logObj.level);
        // The time is stored as text.
        cv.put("tim", logObj.time + "");
        cv.put("tag", logObj.tag);
        cv.put("msg", logObj.msg);

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            db.insert("apollo_log", null, cv);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.FillAssetSubtypesTable: ", ex.getMessage());

        }

    }

    public Shipment GetShipmentById(int hosDriverId, int hosCoDriverId, long originalTimestamp) {
        Shipment rs = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String joinSelection = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId";
            String selection = " WHERE originalTimestamp = " + String.valueOf(originalTimestamp);
            // Driver and co-driver must both match exactly, so a shipment logged with the roles
            // swapped is not found.
            selection += " AND (h.hosDriverId = " + String.valueOf(hosDriverId)
                    + " and h.hosCoDriverId = " + String.valueOf(hosCoDriverId) + ")";

            cursor = db.rawQuery(joinSelection + selection, null);

            // Only the first matching row is used. Returns null when nothing matches or the query
            // fails.
            if (cursor.moveToFirst()) {
                rs = new Shipment();
                rs.ConvertToEntity(cursor);
                cursor.close();
            }

            return rs;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipments: ", ex.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    public List<Shipment> GetShipments() {
        Cursor cursor = null;
        List<Shipment> rs = new ArrayList<Shipment>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String joinSelection = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId";

            cursor = db.rawQuery(joinSelection, null);
            if (cursor.moveToFirst()) {
                do {
                    Shipment shipment = new Shipment();
                    shipment.ConvertToEntity(cursor);
                    rs.add(shipment);
                } while (cursor.moveToNext());
                cursor.close();
            }
            // An empty list means no rows. After an exception the rows read so far are returned.
            return rs;

        } catch (Exception ex) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return rs;
    }
    public Event GetLastIgnOnEvent(String tractorNumber, String tractorVIN, long startTimestamp, long endTimestamp,String selection) {
        Cursor cursor = null;
        Event rs = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String joinSelection = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";
            // The selection argument is replaced here, so its incoming value never reaches the
            // query. Both timestamp bounds are inclusive.
            selection = " Where timestamp >= " + String.valueOf(startTimestamp) + " and timestamp <= " + String.valueOf(endTimestamp);
            selection += " AND eventType = 6";
            selection += " AND (eventCode = 1 OR eventCode = 2)";
            // Hyphens are stripped from the stored VIN and from the argument, so "1AB-23" matches
            // "1AB23".
            selection += " AND (tractorNumber = ? AND Replace(tractorVin, '-','') = ?)";

            // Newest first with limit 1 returns the latest matching event in the window. Returns
            // null when none matches or an error occurs.
            String orderBy = " order by timestamp DESC";

            cursor = db.rawQuery(joinSelection + selection + orderBy + " limit 1 ",
                    new String[]{String.valueOf(tractorNumber), tractorVIN.replace("-","")});

            if (cursor.moveToFirst()) {
                rs = new Event();
                rs.ConvertToEntity(cursor);
            }
            cursor.close();
            return rs;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastIgnOnEvent: ", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rs;
    }

    @SuppressLint("Range")
    public ELD GetELD(SQLiteDatabase db) {
        ELD rs = null;
        Cursor cursor = null;
        try {

            String cols[] = {"*"};
            cursor = db.query("eld", cols, null, null, null, null, null, null);

            // Only the first eld row is read. Returns null for an empty table or when a column
            // read fails.
            if (cursor.moveToFirst()) {
                int operatingMode = cursor.getInt(cursor.getColumnIndex("operatingMode"));
                int configured = cursor.getInt(cursor.getColumnIndex("configured"));
                String language = cursor.getString(cursor.getColumnIndex("language"));
                String mobileId = cursor.getString(cursor.getColumnIndex("mobileId"));
                int odometerDelta = cursor.getInt(cursor.getColumnIndex("odometer_delta"));
                String deviceAddress = cursor.getString(cursor.getColumnIndex("device_address"));
                String deviceName = cursor.getString(cursor.getColumnIndex("device_name"));
                int logEcmData = cursor.getInt(cursor.getColumnIndex("log_ecm_data"));
                int automaticLocation = cursor.getInt(cursor.getColumnIndex("automatic_location"));
                int versionApp = cursor.getInt(cursor.getColumnIndex("version_app"));
                long versionTimestamp = cursor.getLong(cursor.getColumnIndex("version_timestamp"));
                int forceECMLinkConnection = cursor.getInt(cursor.getColumnIndex("forceECMLinkConnection"));
                int lastSequenceId = cursor.getInt(cursor.getColumnIndex("last_sequence_id"));

                rs = new ELD();
                rs.setOperatingMode(operatingMode);
                rs.setConfigured(configured);
                rs.setLanguage(language);
                rs.setMobileId(mobileId);
                rs.setOdometerDelta(odometerDelta);
                rs.setDeviceAddress(deviceAddress);
                rs.setDeviceName(deviceName);
                rs.setLogEcmData(logEcmData);
                rs.setAutomaticLocation(automaticLocation);
                rs.setAppVersion(versionApp);
                rs.setTimestampVersion(versionTimestamp);
                rs.setForceECMLinkConnection(forceECMLinkConnection);
                rs.setLastSequenceId(lastSequenceId);


            }
            cursor.close();
            return rs;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetELD: ", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rs;
    }
    public List<Event> GetEvents(int hosDriverId, String mobileId,
                                 long startTimestamp, long endTimestamp, String eventStatus,
                                 String eventOrigin, String eventType,
                                 String eventCode,String diagnosticMalFunctionCode,
                                 String orderBy, String orderDirection ,int fetchLastXRows,int Exemption) {
        Cursor cursor = null;
        List<Event> rs = new ArrayList<Event>();
        try {


            SQLiteDatabase db = this.getReadableDatabase();

            String selection = "";
            // Each filter is added only when set. hosDriverId -1 or lower, zero timestamps and
            // empty strings mean no filter. A driver id of 0 is still filtered on.
            if (hosDriverId > -1) {
                selection += "  WHERE hosDriverId = " + String.valueOf(hosDriverId);
            }

            if (mobileId != null && mobileId.length() > 0) {
                if (selection.length() > 0) {
                    selection += " and ";
                } else {
                    selection += "  WHERE ";
                }

                // mobileId is the only bound parameter. The args array at the rawQuery call must
                // be built under the same condition as this clause.
                selection += "mobileId = ? ";
            }

            if (startTimestamp > 0) {
                if (selection.length() > 0) {
                    selection += " and ";
                } else {
                    selection += "  WHERE ";
                }

                selection += "timestamp >= " + String.valueOf(startTimestamp);
            }

            if (endTimestamp > 0) {
                if (selection.length() > 0) {
                    selection += " and ";
                } else {
                    selection += "  WHERE ";
                }

                selection += "timestamp <= " + String.valueOf(endTimestamp);
            }

            if (eventStatus != null && eventStatus.length() > 0) {
                if (selection.length() > 0) {
                    selection += " and ";
                } else {
                    selection += "  WHERE ";
                }

                // The status, origin, type, code and malfunction filters take comma-separated
                // lists placed straight into IN, e.g. "1,3" gives "eventStatus in (1,3)".
                selection += "eventStatus in (" + eventStatus + ")";
            }

            if (eventOrigin != null && eventOrigin.length() > 0) {
                if (selection.length() > 0) {
                    selection += " and ";
                } else {
                    selection += "  WHERE ";
                }

                selection += "eventOrigin in (" + eventOrigin + ")";
            }

            if (eventType != null && eventType.length() > 0) {
                if (selection.length() > 0) {
                    selection += " and ";
                } else {
                    selection += "  WHERE ";
                }

                selection += "eventType in (" + eventType + ")";
            }

            if (eventCode != null && eventCode.length() > 0) {
                if (selection.length() > 0) {
                    selection += " and ";
                } else {
                    selection += "  WHERE ";
                }

                selection += "eventCode in (" + eventCode + ")";
            }
            else
            {
                Driver driver = null;
                // A driver lookup happens only when eventCode is empty and hosDriverId is not 0.
                // An unknown driver adds no code filter.
                if(hosDriverId != 0) {
                    driver =   DriverBL.GetDriver(hosDriverId);
                }
                if (driver != null && !Utils.isCanada(driver.getRuleSet())) {     // Outside Canadian rule sets, events with code 0 are hidden
                    if (selection.length() > 0) {
                        selection += " and ";
                    } else {
                        selection += "  WHERE ";
                    }
                    selection += "eventCode != 0";
                }
            }

            if (diagnosticMalFunctionCode != null && diagnosticMalFunctionCode.length() > 0) {
                if (selection.length() > 0) {
                    selection += " and ";
                } else {
                    selection += "  WHERE ";
                }

                selection += "diagnosticMalFunctionCode in (" + diagnosticMalFunctionCode + ")";
            }

            if (Exemption > 0) {
                if (selection.length() > 0) {
                    selection += " and ";
                } else {
                    selection += "  WHERE ";
                }

                selection += "exemption in (" + Exemption + ")";
            }



            String joinSelection = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";
            // Every added clause starts with a space, so it can follow the join text directly.
            selection = joinSelection + selection;
            if (orderBy == null || orderBy.length() == 0) {
                orderBy = "timestamp";
            }

            if (orderDirection == null || orderDirection.length() == 0) {
                orderDirection = "ASC";
            }

            orderBy = " order by " + orderBy + " " + orderDirection;

            selection = selection + orderBy;

            // LIMIT keeps the first N rows of the chosen order. With the default ASC these are the
            // earliest rows, not the latest.
            if (fetchLastXRows > 0) {
                selection += " LIMIT " + String.valueOf(fetchLastXRows);
            }


            cursor = db.rawQuery(selection, mobileId != null && mobileId.length() > 0 ? new String[]{mobileId} : null);
            if (cursor.moveToFirst()) {
                do {
                    Event entity = new Event();
                    entity.ConvertToEntity(cursor);
                    rs.add(entity);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // On error the rows read before the failure are returned.
            return rs;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEvents: ", ex.getMessage());

        }
        return rs;
    }
}

package dataAccess;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import utils.Utils;

public class MySQLClass extends SQLiteOpenHelper {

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

}

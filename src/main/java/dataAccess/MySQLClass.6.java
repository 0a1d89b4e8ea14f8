package dataAccess;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.CMV;
import modelClasses.CoDriverReport;
import modelClasses.DriverCMV;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeAction;
import utils.Utils;

/**
 * Read-only queries against the local SQLite store. Each method opens the readable database and
 * builds entities with ConvertToEntity. On any exception it closes the cursor, reports to
 * Crashlytics and returns what it had so far. For lists, rows added before the failure stay in the
 * result. For single lookups, it returns null.
 */
public class MySQLClass extends SQLiteOpenHelper {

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

}

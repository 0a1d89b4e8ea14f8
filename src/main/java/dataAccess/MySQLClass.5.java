package dataAccess;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.dvir.CustomDVIRItem;
import modelClasses.event.Event;
import modelClasses.event.EventStatus;
import services.ApolloLogger;
import utils.Core;
import utils.Utils;

public class MySQLClass extends SQLiteOpenHelper {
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
                    Event order = new Event();

                    order.ConvertToEntity(cursor);

                    events.add(order);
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
        ArrayList<CustomDVIRItem> order = new ArrayList<CustomDVIRItem>();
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
                    CustomDVIRItem obj = new CustomDVIRItem();

                    obj.ConvertToEntity(cursor);

                    order.add(obj);
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            if (cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllCustomDVIRItemsByTemplateId: ", e.getMessage());
        }

        return order;
    }

    public ArrayList<CustomDVIRItem> GetAllCustomDVIRItemsByTemplateIdWithOutParent(int templateId) {
        ArrayList<CustomDVIRItem> order = new ArrayList<CustomDVIRItem>();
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
                    CustomDVIRItem obj = new CustomDVIRItem();

                    obj.ConvertToEntity(cursor);

                    order.add(obj);
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception e) {
            if (cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllCustomDVIRItemsByTemplateId: ", e.getMessage());
        }

        return order;
    }

}

package dataAccess;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import modelClasses.Asset;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.ReportService;
import modelClasses.document.DocUploadStatus;
import modelClasses.document.Document;
import modelClasses.dtc.DTCReport;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.responses.HOSTransfer;
import utils.Utils;

/**
 * Read helpers over the local SQLite store. Each method returns an empty list or null both when
 * nothing matches and when the query fails, after reporting the failure through Crashlytics.
 */
public class MySQLClass extends SQLiteOpenHelper {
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

}

package dataAccess;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import bussinessLogic.EventBL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import services.ApolloLogger;
import utils.Utils;

/**
 * Each Add method writes one table through the helper's writable database. No method here throws:
 * exceptions are caught, sent to Crashlytics and, in most methods, logged. Callers learn of a
 * failure only through a return value, and only where the method has one.
 */
public class MySQLClass extends SQLiteOpenHelper {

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
            long rva=db.insert("hosAssetSubTypes", null, asset.ConvertToValues());
            ApolloLogger.getInstance().d("ContentValues", "AddAssetSubType: "+rva);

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
            long rva = db.insert("customItem", null, customDVIRItem.ConvertToValues());
            ApolloLogger.getInstance().d("ContentValues", "AddCustomDVIRItem: "+rva);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddCustomDVIRItem: ", ex.getMessage());
            ApolloLogger.getInstance().e("", "Exception", ex);
        }
    }
    public void AddCustomDVIRTemplate(CustomDVIRTemplate customStemplate) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            long rva = db.insert("customDVIRTemplate", null, customStemplate.ConvertToValues());
            ApolloLogger.getInstance().d("ContentValues", "AddCustomDVIRTemplate: "+rva);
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

            long rva = db.insert("dtcReport", null, contentValues);
            // The long rowid is narrowed to int for callers.
            return (int)rva;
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

            long rva = db.insert("dvirReport", null, dvirReport.ConvertToValues());
            return (int)rva;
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

            long rva = db.insert("table_document", null, doc.ConvertToValues());
            return (int)rva;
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
            long rva=db.insert("driver", null, driver.ConvertToValues());
            ApolloLogger.getInstance().d("ContentValues", "AddDriver: "+rva);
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
                long rva=db.insert("event", null, event.ConvertToValues());
                if (rva == -1) {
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
            long rva = (int)db.insert("fuelReceipt", null, fuelReceipt.ConvertToValues());
            return (int) rva;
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
            long rva = db.insert("header", null, values);
            return (int)rva;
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
                long rva = db.insert("header", null, values);
                if (rva == -1) {
                    ApolloLogger.getInstance().d("ContentValues", "Failed to insert the header: " + header.hosHeaderId);
                } else {
                    headerIdMap.put(header, (int) rva);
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
            long rva=db.insert("hosClient", null, hosClient.ConvertToValues());
            ApolloLogger.getInstance().d("ContentValues", "AddHosClient: "+rva);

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
            long rva = db.insert("schedule", null, values);
            return (int) rva;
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
            long rva = db.insert("templateByTypeSubType", null, templateByTypeAndSubtype.ConvertToValues());
            ApolloLogger.getInstance().d("ContentValues", "AddTemplateByTypeAndSubtype: "+rva);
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

}

package dataAccess;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.ECMLinkUpgrade;
import modelClasses.ReportService;
import modelClasses.document.Document;
import modelClasses.dtc.DTCCodeReport;
import modelClasses.dvir.CustomDVIRItem;
import modelClasses.dvir.CustomDVIRTemplate;
import utils.Utils;

/**
 * Read side of the local SQLite store. Each getter opens its own cursor, closes it on both the
 * success path and the catch path, and never rethrows. On any failure it returns whatever it built
 * so far (null or a partial list), so callers cannot tell "no rows" apart from "query failed".
 */
public class MySQLClass extends SQLiteOpenHelper {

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
                List<Integer> tempList = new ArrayList<>();
                do {
                    int hosDriverId = cursor.getInt(0);
                    // Grouping also uses first and last name, so one hosDriverId can still come
                    // back on several rows. Keeping only its first row keeps the one with the
                    // latest driving time, because rows arrive in descending order.
                    if (!tempList.contains(hosDriverId)) {
                        tempList.add(hosDriverId);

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
                List<Integer> tempList = new ArrayList<>();
                do {
                    int hosDriverId = cursor.getInt(0);
                    // Rows are ordered newest first, so each driver's position in the list
                    // reflects their most recent matching event.
                    if (!tempList.contains(hosDriverId)) {
                        tempList.add(hosDriverId);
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
}

package dataAccess;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bussinessLogic.DriverBL;
import java.util.ArrayList;
import java.util.List;
import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.event.Event;
import modelClasses.event.Header;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.responses.HOSTransfer;
import utils.Utils;

/**
 * SQLiteOpenHelper for the app database. Every reader catches all exceptions, reports them to
 * Crashlytics and returns its default (null, "" or an empty list), so a caller cannot tell a
 * failed query from one with no rows.
 */
public class MySQLClass extends SQLiteOpenHelper {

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

}

package dataAccess;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import apollo.hos.logger.LogObjForDB;

import bussinessLogic.DriverBL;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import modelClasses.ComplianceAccumulatedData;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.Shipment;
import modelClasses.event.Event;

import services.AmazonS3UploadService;
import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class MySQLClass extends SQLiteOpenHelper {

    public void uploadLogsToS3() {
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

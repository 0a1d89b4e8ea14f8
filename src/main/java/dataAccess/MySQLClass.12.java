package dataAccess;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import apollo.hos.BuildConfig;
import apollo.hos.logger.LogObjForDB;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.ComplianceAccumulatedData;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.ReportService;
import modelClasses.Shipment;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventType;
import modelClasses.event.Header;
import modelClasses.fuelReceipt.FuelReceipt;
import services.ApolloLogger;

import utils.AppInfo;
import utils.Utils;

public class MySQLClass extends SQLiteOpenHelper {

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
                    new String[]{String.valueOf(vehicleProfile.getTractorVin())});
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
}

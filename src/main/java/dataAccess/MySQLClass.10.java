package dataAccess;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.List;
import modelClasses.Notification;
import modelClasses.Schedule;
import modelClasses.Shipment;
import modelClasses.dvir.CustomDVIRItem;
import modelClasses.event.Event;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import utils.Utils;

/**
 * Each reader opens the readable database and reports failures to Crashlytics. It then returns
 * null, 0 or the list built so far instead of throwing.
 */
public class MySQLClass extends SQLiteOpenHelper {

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


}

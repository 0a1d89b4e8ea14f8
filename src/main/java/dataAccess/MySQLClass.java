package dataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import apollo.hos.logger.LogObjForDB;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.jetbrains.annotations.NotNull;
import services.ApolloLogger;
import utils.Utils;

// SQLite helper for the HOS compliance database: constants, singleton access,
// table teardown and seeding, and the routines that trim and gather stored logs.
public class MySQLClass extends SQLiteOpenHelper {

    private static MySQLClass instance;

    /**
     * Raising this makes SQLiteOpenHelper run its upgrade path on databases created with a lower
     * version.
     */
    private static int DATABASE_VERSION = 50;

    private static final String DATABASE_NAME = "hosCompliance.db";

    /**
     * Batch size shared by getAccumulatedLogs and deleteCollectedLogs. Both order by tim ascending
     * with this limit, so the delete targets the same oldest rows that were read. Change it in one
     * place only.
     */
    private static final int rowsToDumpATATime = 2000;

    /**
     * Keeps the application context rather than the caller's, so the single helper does not hold
     * an activity alive.
     */
    public static synchronized MySQLClass getInstance(Context context) {
        if (instance == null) {
            instance = new MySQLClass(context.getApplicationContext());
        }
        return instance;
    }

    private MySQLClass(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * IF EXISTS lets this run on a database where some of these tables were never created.
     */
    private void DropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS header");
        db.execSQL("DROP TABLE IF EXISTS event");
        db.execSQL("DROP TABLE IF EXISTS shipment");
        db.execSQL("DROP TABLE IF EXISTS driverAcum");
        db.execSQL("DROP TABLE IF EXISTS driver");
        db.execSQL("DROP TABLE IF EXISTS violation");
        db.execSQL("DROP TABLE IF EXISTS notification");
        db.execSQL("DROP TABLE IF EXISTS schedule");
        db.execSQL("DROP TABLE IF EXISTS transfer");
        db.execSQL("DROP TABLE IF EXISTS vehicleProfile");
        db.execSQL("DROP TABLE IF EXISTS eld");
        db.execSQL("DROP TABLE IF EXISTS ecmLinkUpgrade");
        db.execSQL("DROP TABLE IF EXISTS dvirReport");
        db.execSQL("DROP TABLE IF EXISTS dtcReport");
        db.execSQL("DROP TABLE IF EXISTS dtcCodeReport");
        db.execSQL("DROP TABLE IF EXISTS dtcFMI");
        db.execSQL("DROP TABLE IF EXISTS assets");
        db.execSQL("DROP TABLE IF EXISTS driverCMV");
        db.execSQL("DROP TABLE IF EXISTS coDriver");
        db.execSQL("DROP TABLE IF EXISTS hosTransfer");
        db.execSQL("DROP TABLE IF EXISTS hosClient");
        db.execSQL("DROP TABLE IF EXISTS table_home_base");
        db.execSQL("DROP TABLE IF EXISTS table_document");
        db.execSQL("DROP TABLE IF EXISTS hosAssetSubTypes");
        db.execSQL("DROP TABLE IF EXISTS customDVIRTemplate");
        db.execSQL("DROP TABLE IF EXISTS customItem");
        db.execSQL("DROP TABLE IF EXISTS templateByTypeSubType");
        db.execSQL("DROP TABLE IF EXISTS templateItemByTypeSubType");
    }


    /**
     * Each description's list index becomes its dtcFMIId. Reordering or inserting entries changes
     * the ids of every later entry.
     */
    private void FillDTCFMITable(SQLiteDatabase db) {
        try {

            List<String> dtcFMI = new ArrayList<>();
            dtcFMI.add("High \u2013 most severe (3)");
            dtcFMI.add("Low \u2013 most severe (3)");
            dtcFMI.add("Erratic, Intermittent, or Incorrect");
            dtcFMI.add("Voltage Above Normal");
            dtcFMI.add("Voltage Below Normal");
            dtcFMI.add("Current Below Normal");
            dtcFMI.add("Current Above Normal");
            dtcFMI.add("Not Responding Properly");
            dtcFMI.add("Abnormal Frequency, Pulse Width, or Period");
            dtcFMI.add("Abnormal Update Rate");
            dtcFMI.add("Abnormal Rate of Change");
            dtcFMI.add("Other Failure Mode");
            dtcFMI.add("Failure");
            dtcFMI.add("Out of Calibration");
            dtcFMI.add("Special Instruction");
            dtcFMI.add("High \u2013 least severe (1)");
            dtcFMI.add("High \u2013 moderate severity (2)");
            dtcFMI.add("Low \u2013 least severe (1)");
            dtcFMI.add("Low \u2013 moderate severity (2)");
            dtcFMI.add("Data Error");
            dtcFMI.add("Data Drifted High");
            dtcFMI.add("Data Drifted Low");

            // db.insert returns -1 on failure instead of throwing. Exceptions are ignored, so the
            // table can end up partly filled.
            for (int i = 0; i < dtcFMI.size(); i++) {
                ContentValues vals = new ContentValues();
                vals.put("dtcFMIId", i);
                vals.put("dtcFMIDesc", dtcFMI.get(i));
                db.insert("dtcFMI", null, vals);
            }
        } catch (Exception ignored) {
            ;
        }
    }

    private void FillHosClientTable(SQLiteDatabase db) {

        try {

            // Copies one hosClient row per driver row. The driver table must still exist with
            // these columns when this runs.
            String sql = "INSERT INTO hosClient" +
                    "(hosClientId, carrierId, carrierName, carrierAddress, dtcCodes, ecmAutomatic, forceVehicleSelection, " +
                    "forceECMLinkConnection) " +
                    "SELECT hosClientId, carrierId, carrierName, carrierAddress, dtcCodes, ecmAutomatic, " +
                    "forceVehicleSelection, " +
                    "forceECMLinkConnection FROM driver";

            db.execSQL(sql);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.FillHosClientTable: ", e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }



    private void firstTimeCheck() {
    }



    private void compressGzip(@NotNull File source, @NotNull File target) throws IOException {
        if (!target.exists()) {
            target.createNewFile();
        }
        // Closing the gzip stream writes its trailer. The source is deleted only after both
        // streams close without an IOException, so a failed copy keeps the source.
        try (GZIPOutputStream gos = new GZIPOutputStream(new FileOutputStream(target));
             FileInputStream fis = new FileInputStream(source)) {
            // copy file
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of file. An empty source still yields a valid, empty gzip
            // file.
            while ((len = fis.read(buffer)) > 0) {
                gos.write(buffer, 0, len);
            }
        }
        source.delete();
    }




    private List<LogObjForDB> getAccumulatedLogs() {
        List<LogObjForDB> lst = new ArrayList<>();
        deleteOldLogs(0);

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Reads at most one batch, oldest first. deleteCollectedLogs removes the same batch
            // afterwards.
            String sql = "select * from apollo_log order by tim asc limit " + rowsToDumpATATime;
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    lst.add(new LogObjForDB(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            // On failure the cursor is closed, and whatever rows were already gathered are
            // returned.
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetTransfersByTypeOfTask: ",
                    e.getMessage());
        }

        return lst;
    }

    private void deleteCollectedLogs() {
        String sql = "delete from apollo_log" +
                " where hos_log_id in (select hos_log_id from apollo_log order by tim asc limit " +
                rowsToDumpATATime + " ) ";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetTransfersByTypeOfTask: ",
                    e.getMessage());
            ApolloLogger.getInstance().e("", "Exception", e);
        }
    }
}

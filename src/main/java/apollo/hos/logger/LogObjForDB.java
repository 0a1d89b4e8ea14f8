package apollo.hos.logger;

import android.annotation.SuppressLint;
import android.database.Cursor;

/**
 * One app log entry as stored in the apollo_log table (lev, tim, tag, msg) and dumped as JSON for
 * the log upload.
 */
public class LogObjForDB {

    public String level;
    public long time;
    public String tag;
    public String msg;

    public LogObjForDB(String level, long time, String tag, String msg) {
        this.level = level;
        this.time = time;
        this.tag = tag;
        this.msg = msg;
    }

    /**
     * Reads the entry at the cursor's current row of apollo_log.
     */
    @SuppressLint("Range")
    public LogObjForDB(Cursor cursor) {
        this.level = cursor.getString(cursor.getColumnIndex("lev"));
        this.time = cursor.getLong(cursor.getColumnIndex("tim"));
        this.tag = cursor.getString(cursor.getColumnIndex("tag"));
        this.msg = cursor.getString(cursor.getColumnIndex("msg"));
    }
}

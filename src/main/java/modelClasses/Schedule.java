package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * Something AlarmService has to do at a given time (a row of the schedule table): type is a
 * Core.ScheduleType ordinal, occurrenceTime when it is due and timestamp the time it refers to
 * (both in seconds), subject and body the text of the alert it raises. id is assigned by the
 * database.
 */
public class Schedule implements Serializable
{
    private int id = 0;
    private int type;
    private int HOSDriverId;
    private long occurrenceTime;
    private long timestamp;
    private String subject = "";
    private String body = "";

    public Schedule()
    {
    }

    public Schedule(int type, int HOSDriverId, long occurrenceTime, long timestamp, String subject, String body)
    {
        this.type = type;
        this.HOSDriverId = HOSDriverId;
        this.occurrenceTime = occurrenceTime;
        this.timestamp = timestamp;
        this.subject = subject;
        this.body = body;
    }

    public ContentValues ConvertToValues()
    {
        ContentValues values = new ContentValues();

        values.put("id", getId());
        values.put("type", getType());
        values.put("hosDriverId", getHOSDriverId());
        values.put("occurrenceTime", getOccurrenceTime());
        values.put("timestamp", getTimestamp());
        values.put("subject", getSubject());
        values.put("body", getBody());

        return values;
    }

    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor)
    {
        id = cursor.getInt(cursor.getColumnIndex("id"));
        type = cursor.getInt(cursor.getColumnIndex("type"));
        HOSDriverId = cursor.getInt(cursor.getColumnIndex("hosDriverId"));
        occurrenceTime = cursor.getLong(cursor.getColumnIndex("occurrenceTime"));
        timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        subject = cursor.getString(cursor.getColumnIndex("subject"));
        body = cursor.getString(cursor.getColumnIndex("body"));
    }

    public String getBody() { return body; }

    public int getHOSDriverId() { return HOSDriverId; }

    public int getId() { return id; }

    public long getOccurrenceTime() { return occurrenceTime; }

    public String getSubject() { return subject; }

    public long getTimestamp() { return timestamp; }

    public int getType() { return type; }
}

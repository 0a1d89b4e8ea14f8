package modelClasses;

import android.annotation.SuppressLint;
import android.database.Cursor;

import java.io.Serializable;

import utils.MySingleton;
import utils.Utils;

/**
 * A piece of data queued for the server (a row of the transfer table): the JSON data, the motive
 * (Core.TransferMotive ordinal, -1 until set) telling the server what it is, and the task
 * (Core.TypeTaskTransfer ordinal) telling the transfer service how to send it. A new transfer is
 * stamped with this device's mobile id and the current time in seconds.
 */
public class Transfer implements Serializable
{
    private int transferId = 0;
    private int hosDriverId = 0;
    private String mobileId;
    private String data = "";
    private int motive = -1;
    private long timestamp;
    private int task = 0;

    public Transfer()
    {
        mobileId = MySingleton.getInstance().getMobileId();
        timestamp = System.currentTimeMillis() / 1000;
    }

    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor)
    {
        transferId = cursor.getInt(cursor.getColumnIndex("transferId"));
        setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
        mobileId = cursor.getString(cursor.getColumnIndex("mobileId"));
        setData(cursor.getString(cursor.getColumnIndex("data")));
        setMotive(cursor.getInt(cursor.getColumnIndex("motive")));
        timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        setTask(cursor.getInt(cursor.getColumnIndex("task")));
    }

    public String getData() { return data; }

    public int getHosDriverId() { return hosDriverId; }

    public String getMobileId() { return mobileId; }

    public int getMotive() { return motive; }

    public int getTask() { return task; }

    public long getTimestamp() { return timestamp; }

    public int getTransferId() { return transferId; }

    // The app version the data was sent by.
    public int getVersion() { return Utils.GetVersionCode(); }

    public void setData(String data) { this.data = data; }

    public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }

    public void setMotive(int motive) { this.motive = motive; }

    public void setTask(int task) { this.task = task; }
}

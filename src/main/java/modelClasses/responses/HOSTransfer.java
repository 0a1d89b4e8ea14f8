package modelClasses.responses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

/**
 * A change the server sends for a driver (carrier edits, assignments, unidentified driving), or
 * the answer the device sends back to it. type is a Core.TransferType code, data the JSON of a
 * TransferEvent or TransferEventType4, status a Core.TransferStatus ordinal. Stored in table
 * hosTransfer, whose key hostTransferId is the server's transferId. The type parameter is not used
 * by the fields; callers create it as new HOSTransfer<>().
 */
public class HOSTransfer<T> {
    private int transferId;
    private int hosDriverId;
    private Integer type = 0;
    private String data = "";
    private int status;

    public int getTransferId() {
        return transferId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public Integer getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setTransferId(int transferId) {
        this.transferId = transferId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ContentValues ConvertToValues() {
        ContentValues values = new ContentValues();
        values.put("hostTransferId", getTransferId());
        values.put("hosDriverId", getHosDriverId());
        values.put("type", getType());
        values.put("jsonData", getData());
        values.put("status", getStatus());
        return values;
    }

    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor) {
        setTransferId(cursor.getInt(cursor.getColumnIndex("hostTransferId")));
        setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
        setType(cursor.getInt(cursor.getColumnIndex("type")));
        setData(cursor.getString(cursor.getColumnIndex("jsonData")));
        setStatus(cursor.getInt(cursor.getColumnIndex("status")));
    }
}

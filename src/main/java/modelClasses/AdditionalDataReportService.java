package modelClasses;

import android.util.Base64;

import java.io.Serializable;

/**
 * What one reviewer (typeReviewer, a DVIReviewer code) certified on a DVIR: who, when (seconds),
 * the remark and the signature as a Base64 JPEG. A report keeps one entry per reviewer, stored as
 * JSON in dvirReport.additionalDataReport and sent with the report.
 */
public class AdditionalDataReportService implements Serializable
{
    private int typeReviewer = 0;
    private int hosDriverId = 0;
    private String name = "";
    private String remark = "";
    private long timestamp = 0;
    private String signature = "";

    // The signature image bytes; null when the text is not valid Base64.
    public byte[] DecodeSignature()
    {
        try
        {
            return Base64.decode(signature, Base64.DEFAULT);
        }
        catch (IllegalArgumentException ex)
        {
            return null;
        }
    }

    public String getName() { return name; }

    public String getRemark() { return remark; }

    public String getSignature() { return signature; }

    public long getTimestamp() { return timestamp; }

    public int getTypeReviewer() { return typeReviewer; }

    public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }

    public void setName(String name) { this.name = name; }

    public void setRemark(String remark) { this.remark = remark; }

    public void setSignature(String signature) { this.signature = signature; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public void setTypeReviewer(int typeReviewer) { this.typeReviewer = typeReviewer; }
}

/*
 * Holds a single numeric ECM reading with the time it was taken. It can be serialised, and it
 * converts to and from JSON through the shared Gson from ExtensionsKt. fromJson falls back to a
 * second Gson with a month-name date pattern when the shared one cannot parse the text, so stored
 * values whose dates use that pattern can still be read.
 */
package ecm.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import services.ApolloLogger;

import utils.ExtensionsKt;

public class ECMDoubleValue implements Serializable {

    private Date timestamp;
    private double value;

    private static final String TAG = "ECMDoubleValue";

    public ECMDoubleValue(double value, Date timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    /**
     * Uses the current time as the timestamp.
     */
    public ECMDoubleValue(double value) {
        this.value = value;
        this.timestamp = Calendar.getInstance().getTime();
    }

    
    /**
     * Returns null for null or empty input, and when neither parser accepts the text. Only
     * JsonSyntaxException is caught; other exceptions reach the caller.
     */
    public static ECMDoubleValue fromJson(String json) {

        if (json == null || json.isEmpty())
            return null;
        try {
            // Try parsing with the current GSON (ISO 8601 date format)
            return ExtensionsKt.getGson().fromJson(json, ECMDoubleValue.class);
        } catch (JsonSyntaxException jsonException) {
            // Attempt to parse with old locale date format as a fallback
            ApolloLogger
                .getInstance()
                .i(TAG, "Attempting to parse old date format and migrate to ISO 8601");
            try {
                // A new Gson is built on every fallback call. Its pattern reads dates such as
                // month name, day, year and then a 24-hour time.
                Gson gsonWithOldFormat = new GsonBuilder()
                    .setDateFormat("MMM dd, yyyy HH:mm:ss")
                    .create();
                ECMDoubleValue result = gsonWithOldFormat.fromJson(json, ECMDoubleValue.class);
                
                if (result != null) {
                    ApolloLogger
                        .getInstance()
                        .i(TAG, "Successfully migrated old date format to ISO 8601");
                }
                return result;
            } catch (JsonSyntaxException oldFormatException) {
                // Log and return null if both parsing attempts fail
                ApolloLogger
                    .getInstance()
                    .w(TAG, "Failed to parse ECMDoubleValue with both ISO 8601 and old locale formats: " + oldFormatException.getMessage());
                return null;
            }
        }
    }

    public final Date getTimestamp() {
        return timestamp;
    }

    public double getValue() {
        return value;
    }

    public final void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * The JSON form is what ECMDataManager saves under its odometer and engine-hour snapshot keys.
     */
    @Override
    public String toString() {
        return ExtensionsKt.getGson().toJson(this);
    }

}

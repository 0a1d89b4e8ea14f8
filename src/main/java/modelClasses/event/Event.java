/*
 * Holds one driver log event (status change, engine and distance readings, duty-time totals,
 * diagnostic codes and a JSON side field) on top of the header data it inherits from Header. An
 * event moves between three forms: Gson JSON keyed by the short names in the SerializedName
 * annotations (toString), a database row read from a Cursor (ConvertToEntity), and ContentValues
 * written back to the database (ConvertToValues). Most duty-time setters round to four decimals,
 * so values are stored rounded whether they come from code or from the database. Several accessors
 * parse additionalData as EventAdditionalData on every call, and their setters write it back as
 * JSON. isEqual first runs the inherited comparison, then compares every field declared here by
 * reflection.
 */
package modelClasses.event;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Field;

import services.ApolloLogger;

import utils.Utils;

/**
 * Cloneable supports the shallow clone below. Every instance field declared here is a primitive or
 * a String, so a clone shares no mutable state through these fields.
 */
public class Event extends Header implements Cloneable, Serializable {
    /**
     * Prefix for every error report and log line from this class. Because it is static, Gson skips
     * it, but isEqual's reflective loop still visits it, where it always equals itself.
     */
    private static final String TAG = "Event";

    //region Parameters
    private long eventTime;
    /**
     * These e-numbers are the JSON keys Gson uses for both writing and parsing. Renaming a Java
     * field keeps its key, but changing an annotation means older JSON no longer fills that field.
     * eventTime above has no annotation, so its key is the field name itself.
     */
    @SerializedName(value = "e19")
    private String oldDriverStatus;
    @SerializedName(value = "e20")
    private String newDriverStatus;
    @SerializedName(value = "e21")
    private long verifiedTime = 0;
    @SerializedName(value = "e22")
    private int clientData0 = 0;
    @SerializedName(value = "e23")
    private int clientData1 = 0;
    @SerializedName(value = "e24")
    private int eventSequenceId = 0;
    @SerializedName(value = "e25")
    private int eventStatus = 0;
    @SerializedName(value = "e26")
    private int eventOrigin = 0;
    @SerializedName(value = "e27")
    private int eventType = 0;
    @SerializedName(value = "e28")
    private int eventCode = 0;
    @SerializedName(value = "e29")
    private double elapsedEngineHours = 0;
    @SerializedName(value = "e30")
    private int distanceLastCoordinates = 0;
    @SerializedName(value = "e31")
    private String driverLocationDesc = "";
    //endregion

    //region Parameters US Files
    @SerializedName(value = "e32")
    private double drivenMiles = 0;
    /**
     * Keys in this block are not in numeric order (e43 follows e32). Check the annotations rather
     * than the positions before picking a key for a new field, because Gson rejects a class in
     * which two fields share one key.
     */
    @SerializedName(value = "e43")
    private double onAcum = 0;
    @SerializedName(value = "e44")
    private double dAcum = 0;
    @SerializedName(value = "e35")
    private int resetType = 0;
    @SerializedName(value = "e34")
    private double offAcum = 0;
    @SerializedName(value = "e36")
    private double durationTime = 0;
    @SerializedName(value = "e37")
    private double onDuty = 0;
    @SerializedName(value = "e38")
    private double onDuty24H = 0;
    @SerializedName(value = "e39")
    private double offDuty = 0;
    @SerializedName(value = "e40")
    private double offDuty24H = 0;
    @SerializedName(value = "e41")
    private double driving = 0;
    @SerializedName(value = "e42")
    private double driving24H = 0;
    @SerializedName(value = "e45")
    private int diagnosticIndicator = 0;
    @SerializedName(value = "e46")
    private int malFunctionIndicator = 0;
    @SerializedName(value = "e47")
    private String malFunctionDiagnosticCode = "";
    //endregion

    //region Events for US
    @SerializedName(value = "e48")
    private String dataCheckValue = "00";
    @SerializedName(value = "e51")
    private long editedTime = 0;
    @SerializedName(value = "e49")
    private int exemption = 0;
    /**
     * Unlike the other fields this one is protected, so subclasses can read and write it without
     * the accessors.
     */
    @SerializedName(value = "e50")
    protected String remark = "";
    @SerializedName(value = "e52")
    private int adverseConditions = 0;
    @SerializedName(value = "e33")
    private double offAcumUSA = 0;
    @SerializedName(value = "e53")
    private double rightOffDuty = 0;
    @SerializedName(value = "e57")
    private int offDutyTimeDeferred = 0;
    //endregion

    //region Other Events
    @SerializedName(value = "e58")
    private int hosRuleSetId = 0;
    @SerializedName(value = "e59")
    private int jurisdictionCode = 0;
    @SerializedName(value = "e60")
    private int hosEventReferenceId = 0;
    @SerializedName(value = "e61")
    private String additionalData = "";
    @SerializedName(value = "e64")
    private int ecmDataType = 0;
    //endregion

    //region Properties
    public long getEventTime() {
        return eventTime;
    }

    /**
     * Returns the inherited hosHeaderId field directly. ConvertToValues and ConvertToEntity both
     * go through this pair to move the header id in and out of the event row.
     */
    @Override
    public int getHosHeaderId() {
        return hosHeaderId;
    }

    @Override
    public void setHosHeaderId(int hosHeaderId) {
        this.hosHeaderId = hosHeaderId;
    }

    public String getOldDriverStatus() {
        // Replaces a null status with "OFF" and stores it, so calling this getter changes the
        // object. Because isEqual reads raw fields by reflection, an event whose null status has
        // been read this way no longer matches a copy that still holds null.
        if (oldDriverStatus == null){
            oldDriverStatus = "OFF";
        }
        return oldDriverStatus;
    }

    public void setOldDriverStatus(String oldDriverStatus) {
        this.oldDriverStatus = oldDriverStatus;
    }

    public String getNewDriverStatus() {
        // ConvertToValues reads this field through the getter, so a null status is written to the
        // database as "OFF" and is also left as "OFF" in the object.
        if (newDriverStatus == null){
            newDriverStatus = "OFF";
        }
        return newDriverStatus;
    }

    public void setNewDriverStatus(String newDriverStatus) {
        this.newDriverStatus = newDriverStatus;
    }

    public long getVerifiedTime() {
        return verifiedTime;
    }

    public void setVerifiedTime(long verifiedTime) {
        this.verifiedTime = verifiedTime;
    }

    public int getClientData0() {
        return clientData0;
    }

    public void setClientData0(int clientData0) {
        this.clientData0 = clientData0;
    }

    public int getClientData1() {
        return clientData1;
    }

    public void setClientData1(int clientData1) {
        this.clientData1 = clientData1;
    }

    public int getEventSequenceId() {
        return eventSequenceId;
    }

    public void setEventSequenceId(int eventSequenceId) {
        this.eventSequenceId = eventSequenceId;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public int getEventOrigin() {
        return eventOrigin;
    }

    public void setEventOrigin(int eventOrigin) {
        this.eventOrigin = eventOrigin;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public double getElapsedEngineHours() {
        return elapsedEngineHours;
    }

    public double getElapsedEngineHoursRound() {
        // Rounds to one decimal for display while leaving the stored value untouched. For example,
        // 12.36 becomes 123.6, Math.round gives 124, and dividing by 10.0 returns 12.4.
        return (double) Math.round(elapsedEngineHours * 10.0) / 10.0;
    }

    public void setElapsedEngineHours(double elapsedEngineHours) {
        this.elapsedEngineHours = elapsedEngineHours;
    }

    public int getDistanceLastCoordinates() {
        return distanceLastCoordinates;
    }

    public void setDistanceLastCoordinates(int distanceLastCoordinates) {
        this.distanceLastCoordinates = distanceLastCoordinates;
    }

    public String getDriverLocationDesc() {
        return driverLocationDesc;
    }

    public void setDriverLocationDesc(String driverLocationDesc) {
        this.driverLocationDesc = driverLocationDesc;
    }

    public double getDrivenMiles() {
        return drivenMiles;
    }

    public void setDrivenMiles(double drivenMiles) {
        // Stored as given, without the four-decimal rounding that the duty-time setters apply.
        this.drivenMiles = drivenMiles;
    }

    public double getOnAcum() {
        return onAcum;
    }

    public void setOnAcum(double onAcum) {
        try {
            // Keeps four decimals: 1.23456 becomes 12345.6, rounds to 12346, and is stored as
            // 1.2346. Math.round maps NaN to 0, so NaN is stored as 0.0, and it saturates at
            // Long.MAX_VALUE, which caps magnitudes near 9.2e14.
            this.onAcum = Math.round(onAcum * 10000.0) / 10000.0;
        } catch (Exception ex) {
            // If anything in the try block throws, the field keeps its previous value, and the
            // failure is only reported to Crashlytics and the logger, never rethrown.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setOnAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    public double getdAcum() {
        return dAcum;
    }

    public void setdAcum(double dAcum) {
        try {
            this.dAcum = Math.round(dAcum * 10000.0) / 10000.0;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setdAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    public int getResetType() {
        return resetType;
    }

    public void setResetType(int resetType) {
        this.resetType = resetType;
    }

    public double getOffAcum() {
        return offAcum;
    }

    public void setOffAcum(double offAcum) {
        try {
            this.offAcum = Math.round(offAcum * 10000.0) / 10000.0;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setOffAcum: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    public double getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(double durationTime) {
        try {
            // Same four-decimal rounding as setOnAcum. ConvertToEntity calls this setter too, so a
            // value read from the database is re-rounded on load.
            this.durationTime = Math.round(durationTime * 10000.0) / 10000.0;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setDurationTime: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    public double getOnDuty() {
        return onDuty;
    }

    public void setOnDuty(double onDuty) {
        try {
            this.onDuty = Math.round(onDuty * 10000.0) / 10000.0;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setOnDuty: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    public double getOnDuty24H() {
        return onDuty24H;
    }

    public void setOnDuty24H(double onDuty24H) {
        try {
            this.onDuty24H = Math.round(onDuty24H * 10000.0) / 10000.0;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setOnDuty24H: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    public double getOffDuty() {
        return offDuty;
    }

    public void setOffDuty(double offDuty) {
        try {
            this.offDuty = Math.round(offDuty * 10000.0) / 10000.0;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setOffDuty: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    public double getOffDuty24H() {
        return offDuty24H;
    }

    public void setOffDuty24H(double offDuty24H) {
        try {
            this.offDuty24H = Math.round(offDuty24H * 10000.0) / 10000.0;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setOffDuty24H: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    public double getDriving() {
        return driving;
    }

    public void setDriving(double driving) {
        try {
            this.driving = Math.round(driving * 10000.0) / 10000.0;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setDriving: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    public double getDriving24H() {
        return driving24H;
    }

    public void setDriving24H(double driving24H) {
        try {
            this.driving24H = Math.round(driving24H * 10000.0) / 10000.0;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setDriving24H: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    public int getDiagnosticIndicator() {
        return diagnosticIndicator;
    }

    public void setDiagnosticIndicator(int diagnosticIndicator) {
        this.diagnosticIndicator = diagnosticIndicator;
    }

    public int getMalFunctionIndicator() {
        return malFunctionIndicator;
    }

    public void setMalFunctionIndicator(int malFunctionIndicator) {
        this.malFunctionIndicator = malFunctionIndicator;
    }

    public String getMalFunctionDiagnosticCode() {
        return malFunctionDiagnosticCode;
    }

    public void setMalFunctionDiagnosticCode(String malFunctionDiagnosticCode) {
        this.malFunctionDiagnosticCode = malFunctionDiagnosticCode;
    }

    public String getDataCheckValue() {
        return dataCheckValue;
    }

    public void setDataCheckValue(String dataCheckValue) {
        this.dataCheckValue = dataCheckValue;
    }

    public long getEditedTime() {
        return editedTime;
    }

    public void setEditedTime(long editedTime) {
        this.editedTime = editedTime;
    }

    public int getExemption() {
        return exemption;
    }

    public void setExemption(int exemption) {
        this.exemption = exemption;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getAdverseConditions() {
        return adverseConditions;
    }

    public void setAdverseConditions(int adverseConditions) {
        this.adverseConditions = adverseConditions;
    }

    public double getOffAcumUSA() {
        return offAcumUSA;
    }

    public void setOffAcumUSA(double offAcumUSA) {
        try {
            // Rounded to four decimals like offAcum. The two are kept in separate fields and
            // separate columns, and neither is derived from the other here.
            this.offAcumUSA = Math.round(offAcumUSA * 10000.0) / 10000.0;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setOffAcumUSA: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    public double getRightOffDuty() {
        return rightOffDuty;
    }

    public void setRightOffDuty(double rightOffDuty) {
        // Unlike its neighbours, this setter applies no rounding, so the value is stored and
        // persisted exactly as passed.
        this.rightOffDuty = rightOffDuty;
    }

    public int getOffDutyTimeDeferred() {
        return offDutyTimeDeferred;
    }

    public void setOffDutyTimeDeferred(int offDutyTimeDeferred) {
        this.offDutyTimeDeferred = offDutyTimeDeferred;
    }

    public int getHosRuleSetId() {
        return hosRuleSetId;
    }

    public void setHosRuleSetId(int hosRuleSetId) {
        this.hosRuleSetId = hosRuleSetId;
    }

    public int getJurisdictionCode() {
        return jurisdictionCode;
    }

    public void setJurisdictionCode(int jurisdictionCode) {
        this.jurisdictionCode = jurisdictionCode;
    }

    public int getHosEventReferenceId() {
        return hosEventReferenceId;
    }

    public void setHosEventReferenceId(int hosEventReferenceId) {
        this.hosEventReferenceId = hosEventReferenceId;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }

    public int getECMDataType() {
        return ecmDataType;
    }

    public void setECMDataType(int ecmDataType) {
        this.ecmDataType = ecmDataType;
    }
    //endregion

    public void setEventTime(long eventTime) {

        // Sets only the in-memory value. eventTime is neither written by ConvertToValues nor read
        // by ConvertToEntity below.
        this.eventTime = eventTime;
    }

    @Override
    public String toString() {
        // Serializes with default Gson settings: annotated fields use their e-keys, inherited
        // Header fields are included, the static TAG is skipped, and null fields are omitted.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public ContentValues ConvertToValues() {

        // Column names here must match the ones ConvertToEntity reads. A column renamed in only
        // one of the two methods breaks the round trip for that field.
        ContentValues values = new ContentValues();
        try {
            values.put("hosHeaderId", getHosHeaderId());
            values.put("oldDriverStatus", oldDriverStatus);
            // Goes through getNewDriverStatus, so a null status is stored as "OFF" rather than as
            // a database null.
            values.put("newDriverStatus", getNewDriverStatus());
            values.put("verifiedTime", getVerifiedTime());
            values.put("clientData0", getClientData0());
            values.put("clientData1", getClientData1());
            values.put("eventSequenceId", getEventSequenceId());
            values.put("eventStatus", getEventStatus());
            values.put("eventOrigin", getEventOrigin());
            values.put("eventType", getEventType());
            values.put("eventCode", getEventCode());
            values.put("elapsedEngineHours", getElapsedEngineHours());
            values.put("distanceLastCoordinates", getDistanceLastCoordinates());
            values.put("driverLocationDesc", getDriverLocationDesc());

            values.put("drivenMiles", getDrivenMiles());
            values.put("onAcum", getOnAcum());
            values.put("dAcum", getdAcum());
            values.put("resetType", getResetType());
            values.put("offAcum", getOffAcum());
            values.put("durationTime", getDurationTime());
            values.put("onDuty", getOnDuty());
            values.put("onDuty24H", getOnDuty24H());
            values.put("offDuty", getOffDuty());
            values.put("offDuty24H", getOffDuty24H());
            values.put("driving", getDriving());
            values.put("driving24H", getDriving24H());
            values.put("diagnosticIndicator", getDiagnosticIndicator());
            values.put("malFunctionIndicator", getMalFunctionIndicator());
            // The column name reverses the field name (diagnosticMalFunctionCode versus
            // malFunctionDiagnosticCode). ConvertToEntity reads the same column name back.
            values.put("diagnosticMalFunctionCode", getMalFunctionDiagnosticCode());
            values.put("dataCheckValue", getDataCheckValue());
            values.put("exemption", getExemption());
            values.put("remark", getRemark());
            values.put("editedTime", getEditedTime());
            values.put("adverseConditions", getAdverseConditions());
            values.put("offAcumUSA", getOffAcumUSA());
            values.put("rightOffDuty", getRightOffDuty());
            values.put("offDutyTimeDeferred", getOffDutyTimeDeferred());
            values.put("hosRuleSetId", getHosRuleSetId());
            values.put("jurisdictionCode", getJurisdictionCode());
            values.put("hosEventReferenceId", getHosEventReferenceId());
            values.put("additionalData", getAdditionalData());
            values.put("ecmDataType", getECMDataType());

        } catch (Exception ex) {
            // An exception part way through still returns the ContentValues, holding only the
            // columns put before the failure.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ConvertToValues: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }

        return values;
    }

    @Override
    public ContentValues ConvertToHeaderValues() {
        // Delegates to Header unchanged. Header columns come from this method, while
        // ConvertToValues carries only hosHeaderId from the header side.
        return super.ConvertToHeaderValues();
    }

    @Override
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor) {
        try {
            // Runs first so the inherited header fields are filled before the event columns. A
            // failure inside it skips every event column, because the whole method shares one
            // catch.
            super.ConvertToEntity(cursor);

            // getColumnIndex returns -1 for a column the cursor lacks, which is what the Range
            // lint suppression on this method covers. The cursor must already sit on a row.
            setHosHeaderId(cursor.getInt(cursor.getColumnIndex("hosHeaderId")));
            setOldDriverStatus(cursor.getString(cursor.getColumnIndex("oldDriverStatus")));
            setNewDriverStatus(cursor.getString(cursor.getColumnIndex("newDriverStatus")));
            setVerifiedTime(cursor.getLong(cursor.getColumnIndex("verifiedTime")));
            setClientData0(cursor.getInt(cursor.getColumnIndex("clientData0")));
            setClientData1(cursor.getInt(cursor.getColumnIndex("clientData1")));
            setEventSequenceId(cursor.getInt(cursor.getColumnIndex("eventSequenceId")));
            setEventStatus(cursor.getInt(cursor.getColumnIndex("eventStatus")));

            setEventOrigin(cursor.getInt(cursor.getColumnIndex("eventOrigin")));
            setEventType(cursor.getInt(cursor.getColumnIndex("eventType")));
            setEventCode(cursor.getInt(cursor.getColumnIndex("eventCode")));
            setElapsedEngineHours(cursor.getDouble(cursor.getColumnIndex("elapsedEngineHours")));
            setDistanceLastCoordinates(cursor.getInt(cursor.getColumnIndex("distanceLastCoordinates")));
            // cursor.getString returns null for a database null, so driverLocationDesc can become
            // null here even though its field default is an empty string.
            setDriverLocationDesc(cursor.getString(cursor.getColumnIndex("driverLocationDesc")));

            setDrivenMiles(cursor.getDouble(cursor.getColumnIndex("drivenMiles")));
            // Loads through the rounding setters, so a stored value with more than four decimals
            // comes back rounded.
            setOnAcum(cursor.getDouble(cursor.getColumnIndex("onAcum")));
            setdAcum(cursor.getDouble(cursor.getColumnIndex("dAcum")));
            setResetType(cursor.getInt(cursor.getColumnIndex("resetType")));
            setOffAcum(cursor.getDouble(cursor.getColumnIndex("offAcum")));
            setDurationTime(cursor.getDouble(cursor.getColumnIndex("durationTime")));
            setOnDuty(cursor.getDouble(cursor.getColumnIndex("onDuty")));
            setOnDuty24H(cursor.getDouble(cursor.getColumnIndex("onDuty24H")));
            setOffDuty(cursor.getDouble(cursor.getColumnIndex("offDuty")));
            setOffDuty24H(cursor.getDouble(cursor.getColumnIndex("offDuty24H")));
            setDriving(cursor.getDouble(cursor.getColumnIndex("driving")));
            setDriving24H(cursor.getDouble(cursor.getColumnIndex("driving24H")));
            setDiagnosticIndicator(cursor.getInt(cursor.getColumnIndex("diagnosticIndicator")));
            setMalFunctionIndicator(cursor.getInt(cursor.getColumnIndex("malFunctionIndicator")));
            // Reads the reversed column name that ConvertToValues writes, so the two stay in step.
            setMalFunctionDiagnosticCode(cursor.getString(cursor.getColumnIndex("diagnosticMalFunctionCode")));
            setDataCheckValue(cursor.getString(cursor.getColumnIndex("dataCheckValue")));
            setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            setExemption(cursor.getInt(cursor.getColumnIndex("exemption")));
            setEditedTime(cursor.getLong(cursor.getColumnIndex("editedTime")));
            setAdverseConditions(cursor.getInt(cursor.getColumnIndex("adverseConditions")));
            setOffAcumUSA(cursor.getDouble(cursor.getColumnIndex("offAcumUSA")));
            setRightOffDuty(cursor.getDouble(cursor.getColumnIndex("rightOffDuty")));
            setOffDutyTimeDeferred(cursor.getInt(cursor.getColumnIndex("offDutyTimeDeferred")));

            setHosRuleSetId(cursor.getInt(cursor.getColumnIndex("hosRuleSetId")));
            setJurisdictionCode(cursor.getInt(cursor.getColumnIndex("jurisdictionCode")));
            setHosEventReferenceId(cursor.getInt(cursor.getColumnIndex("hosEventReferenceId")));
            setAdditionalData(cursor.getString(cursor.getColumnIndex("additionalData")));
            setECMDataType(cursor.getInt(cursor.getColumnIndex("ecmDataType")));
        } catch (Exception ex) {
            // The first failing read stops the remaining reads. Fields after that point keep
            // whatever values they held before the call.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ConvertToEntity: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
        }
    }

    /**
     * Compares a single event with another event
     *
     * @param event
     * @return true if equals
     */
    public boolean isEqual(Event event) {
        try {
            // The inherited comparison runs first. When it fails, the reflective loop is skipped
            // entirely and the result is false.
            if (super.isEqual(event)) {
                // Compares every field declared in Event by reflection, including the static TAG,
                // but not fields added by subclasses. Primitives are boxed, so doubles compare by
                // Double.equals, where NaN equals NaN but 0.0 and -0.0 differ. A null field on
                // this event matches only a null field on the other event.
                for (Field field : Event.class.getDeclaredFields()) {
                    Object value = field.get(this);
                    if (value == null ? field.get(event) != null : !value.equals(field.get(event))) return false;
                }
                return true;
            } else return false;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".isEqual: ", ex.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", ex);
            // Any exception, including reflection errors or a null argument reaching field.get, is
            // reported and treated as not equal.
            return false;
        }
    }

    @Override
    public Object clone() {

        try {
            // Object.clone makes a field-by-field copy. Because every field here is a primitive or
            // an immutable String, changing the clone's fields does not affect the source.
            return super.clone();

        } catch (CloneNotSupportedException cnse) {
            // Callers receive null instead of an exception when cloning is refused, so they must
            // check the result.
            return null;
        }
    }

    public String getLocation() {
        // driverLocationDesc must not be null, since length() is called on it. A null loaded by
        // ConvertToEntity would throw here. The inherited getCity and getState must also return
        // non-null values.
        String locationDesc = getDriverLocationDesc();
        if (locationDesc.length() == 0) {
            if (getCity().length() > 0)
                locationDesc = getCity();
            if (getState().length() > 0) {
                // Joins city and state only when both are present. For example, "Austin" and "TX"
                // give "Austin, TX", city alone gives "Austin", state alone gives "TX", and
                // neither gives "".
                if (locationDesc.length() > 0)
                    locationDesc += ", ";
                locationDesc += getState();
            }
        }
        return locationDesc;
    }

    // region logBookPointId
    public String getLogBookPointIdForEvent() {
        String result = "";
        // Null or empty additionalData yields "" without parsing.
        if(additionalData != null && additionalData.length() > 0){
            // Parses the whole string on every call. Malformed JSON makes Gson throw, and nothing
            // in this method catches it. The literal "null" parses to null, which the check below
            // covers.
            EventAdditionalData gatheredData = new Gson().fromJson(additionalData, EventAdditionalData.class);

            if(gatheredData != null){
                result = gatheredData.getLogBookPointId();
            }
        }
        return result;
    }

    public void setLogBookPointIdForEvent(String logBookPointId){
        // When additionalData is null or empty, nothing is stored, so this setter only updates an
        // existing JSON object and never creates one.
        if(additionalData != null && additionalData.length() > 0) {
            EventAdditionalData gatheredData = new Gson().fromJson(additionalData, EventAdditionalData.class);

            if(gatheredData != null){
                gatheredData.setLogBookPointId(logBookPointId);
                // Re-serializing keeps only the fields EventAdditionalData declares. Unknown keys
                // in the original string are dropped, and null fields are omitted on write.
                additionalData = new Gson().toJson(gatheredData);
            }
        }
    }

    //endregion

    // region isManualOdometer
    public int getIsManualOdometerFromAdditionalData(){
        int result = 0;
        // Returns 0 when additionalData is null or empty, or when it parses to null.
        if(additionalData != null && additionalData.length() > 0){
            EventAdditionalData gatheredData = new Gson().fromJson(additionalData, EventAdditionalData.class);

            if(gatheredData != null){
                result = gatheredData.getIsManualOdometer();
            }
        }

        return result;
    }

    public void setIsManualOdometerFromAdditionalData (int isManualOdometer){
        // Like setLogBookPointIdForEvent, this only edits existing JSON. On empty additionalData
        // the value is silently lost.
        if(additionalData != null && additionalData.length() > 0) {
            EventAdditionalData gatheredData = new Gson().fromJson(additionalData, EventAdditionalData.class);

            if(gatheredData != null){
                gatheredData.setIsManualOdometer(isManualOdometer);
                additionalData = new Gson().toJson(gatheredData);
            }
        }
    }
    //endregion

    // region Short Haul
    public boolean getIsShortHaulEnabled(){
        boolean result = false;
        if(additionalData != null && additionalData.length() > 0){
            EventAdditionalData gatheredData = new Gson().fromJson(additionalData, EventAdditionalData.class);

            if(gatheredData != null){
                // Only a stored value of exactly 1 counts as enabled. For example, 0 and 2 both
                // return false.
                result = (gatheredData.getShortHaulEnabled() == 1);
            }
        }

        return result;
    }

    public void setIsShortHaulEnabled (int isShortHaulEnabled){
        // Takes an int rather than a boolean, so callers pass 1 to enable. The getter treats every
        // other value as disabled.
        if(additionalData != null && additionalData.length() > 0) {
            EventAdditionalData gatheredData = new Gson().fromJson(additionalData, EventAdditionalData.class);

            if(gatheredData != null){
                gatheredData.setShortHaulEnabled(isShortHaulEnabled);
                additionalData = new Gson().toJson(gatheredData);
            }
        }
    }
    // endregion

    // region get MalFunctionDiagnosticDescription
    public String getMalFunctionDiagnosticDescription(){
        // Switching on a String throws NullPointerException when the code is null, which
        // ConvertToEntity can load from a database null. Matching is exact and case-sensitive, so
        // "e" is not "E".
        switch (this.malFunctionDiagnosticCode){
            case "1":{
                return "Power Data";
            }
            case "2":{
                return "Engine Sync Data";
            }
            case "3":{
                return "Missing Required Data";
            }
            case "4":{
                return "Data Transfer Data";
            }
            case "5":{
                return "Unidentified Driving Records";
            }
            // Numeric code 6 and letter code O share one description. Every other case maps a
            // single code to its own text.
            case "6":
            case "O":{
                return "Other";
            }
            case "E":{
                return "Engine Sync";
            }
            case "L":{
                return "Positioning";
            }
            case "P":{
                return "Power Compliance";
            }
            case "R":{
                return "Data Recording";
            }
            case "S":{
                return "Data Transfer";
            }
            case "T":{
                return "Timing";
            }
            default:{
                // Unknown codes, including the empty string that is the field default, map to an
                // empty description rather than an error.
                return "";
            }
        }
    }
    //endregion
}

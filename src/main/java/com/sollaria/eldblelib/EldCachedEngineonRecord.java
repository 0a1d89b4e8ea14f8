/*
 * Parses one comma-separated cached engine-on record, after stripping its "Record:" label, into a
 * VIN, odometer and engine hours, and the inherited time and sequence fields. The caller's format
 * version picks the layout: version 1 has time and sequence right after the VIN, while version 2
 * puts odometer and engine hours before them. Each numeric field the chosen version reads becomes
 * -1 when it is missing or unreadable, so a short or damaged line never throws.
 */
package com.sollaria.eldblelib;

import java.util.Arrays;

/**
 * Cached engine on record.
 */

public class EldCachedEngineonRecord extends EldCachedDataRecord
{
    private String vin;
    private double odometer;
    private double engineHours;

    public EldCachedEngineonRecord ()
    {
        cachedRecType = EldCachedDataRecordTypes.ELD_CACHED_ENGINEON_RECORD;
        vin = "";
        // -1 marks an odometer or engine-hours value that was never read.
        odometer = -1;
        engineHours = -1;
    }

    public double getEngineHours()
    {
        return engineHours;
    }

    public double getOdometer()
    {
        return odometer;
    }

    public String getVin()
    {
        return vin;
    }


    public EldCachedEngineonRecord (String oneDataRecord, int formatVersion)
    {
        super(oneDataRecord);
        String[] recordData;

        cachedRecType = EldCachedDataRecordTypes.ELD_CACHED_ENGINEON_RECORD;

        // The -1 split limit keeps trailing empty fields, and padding to six makes indices up to 5
        // valid, so "Record:0,VIN" yields "" for fields 2 to 5, which then parse to -1 instead of
        // raising ArrayIndexOutOfBoundsException.
        recordData = padFields(oneDataRecord.replace("Record:","").trim().split(",",-1), 6);
        // Field 0 is not read here; for a format version other than 1 or 2, the VIN is the only
        // field this constructor parses.
        vin = recordData[1];

        // Case 1: UnixTime,Sequence
        if (formatVersion == 1)
        {
            try
            {
                this.unixTime = Long.parseLong(recordData[2]);
            }
            catch (NumberFormatException e)
            {
                this.unixTime = -1;
            }
            try
            {
                this.seqNum = Integer.parseInt(recordData[3]);
            }
            catch (NumberFormatException e)
            {
                this.seqNum = -1;
            }
        }

        // Case 2: odometer, engineHours, UnixTime,Sequence
        if (formatVersion == 2)
        {
            try
            {
                this.odometer = Double.parseDouble(recordData[2]);
            }
            catch (NumberFormatException e)
            {
                this.odometer = -1;
            }
            try
            {
                this.engineHours = Double.parseDouble(recordData[3]);
            }
            catch (NumberFormatException e)
            {
                this.engineHours = -1;
            }
            try
            {
                this.unixTime = Long.parseLong(recordData[4]);
            }
            catch (NumberFormatException e)
            {
                this.unixTime = -1;
            }
            try
            {
                this.seqNum = Integer.parseInt(recordData[5]);
            }
            catch (NumberFormatException e)
            {
                this.seqNum = -1;
            }
        }
    }

    /**
     * Returns the same array when it already has count entries or more; otherwise it returns a
     * copy of length count whose added slots hold "" rather than null, so later parses raise
     * NumberFormatException, which the callers catch.
     */
    private static String[] padFields(String[] fields, int count)
    {
        if (fields.length >= count)
        {
            return fields;
        }
        String[] padded = Arrays.copyOf(fields, count);
        Arrays.fill(padded, fields.length, count, "");
        return padded;
    }
}

/*
 * Decodes one "Data:" broadcast line into typed engine, trip, electrical and GPS readings, plus a
 * sequence number and a firmware string. The constructor lets the EldBroadcast superclass classify
 * the line first and parses it only when it is a data record, reading fields 0 to 19 by position,
 * with the GPS date and time split across positions 9 and 10. Each reading is parsed on its own,
 * so one bad field sets only that reading to null (or the engine state to ENGINE_INVALID) and
 * leaves the rest intact. The getters return the parsed values unchanged, with null meaning absent
 * or unreadable.
 */
package com.sollaria.eldblelib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * ELD data record.
 */
@SuppressWarnings("unused")
public class EldDataRecord extends EldBroadcast
{
    private EldEngineStates engineState;
    private String vin;
    private Double rpm;
    private Double speed;
    private Double odometer;
    private Double tripDistance;
    private Double engineHours;
    private Double tripHours;
    private Double voltage;
    private Date gpsDateTime;
    private Double latitude;
    private Double longitude;
    private Integer gpsSpeed;
    private Integer course;
    private Integer numSats;
    private Integer mslAlt;
    private Double dop;
    private Integer sequence;
    private String firmwareVersion;

    /**
     * Gives engineState and the two strings non-null defaults, which the parsing constructor does
     * not when it rejects a line.
     */
    public EldDataRecord ()
    {
        engineState = EldEngineStates.ENGINE_OFF;
        vin = "";
        rpm = null;
        speed = null;
        odometer = null;
        tripDistance = null;
        engineHours = null;
        tripHours = null;
        voltage = null;
        gpsDateTime = null;
        latitude = null;
        longitude = null;
        gpsSpeed = null;
        course = null;
        numSats = null;
        mslAlt = null;
        dop = null;
        sequence = null;
        firmwareVersion = "";
    }

    public Integer getCourse()
    {
        return course;
    }

    public Double getDop()
    {
        return dop;
    }

    public Double getEngineHours()
    {
        return engineHours;
    }

    public EldEngineStates getEngineState()
    {
        return engineState;
    }

    public String getFirmwareVersion()
    {
        return firmwareVersion;
    }

    public Date getGpsDateTime()
    {
        return gpsDateTime;
    }

    public Integer getGpsSpeed()
    {
        return gpsSpeed;
    }

    public Double getLatitude()
    {
        return latitude;
    }

    public Double getLongitude()
    {
        return longitude;
    }

    public Integer getMslAlt()
    {
        return mslAlt;
    }

    public Integer getNumSats()
    {
        return numSats;
    }

    public Double getOdometer()
    {
        return odometer;
    }

    public Double getRpm()
    {
        return rpm;
    }

    public Integer getSequence()
    {
        return sequence;
    }

    public Double getSpeed()
    {
        return speed;
    }

    public Double getTripDistance()
    {
        return tripDistance;
    }

    public Double getTripHours()
    {
        return tripHours;
    }

    public String getVin()
    {
        return vin;
    }

    public Double getVoltage()
    {
        return voltage;
    }


    public EldDataRecord (String eldDataString)
    {
        super(eldDataString);
        String[] recordData;

        // For any other record type the constructor stops here, and every field keeps the Java
        // default null, including engineState and vin.
        if (getRecType() != EldBroadcastTypes.ELD_DATA_RECORD)
        {
            return;
        }

        // The -1 split limit keeps trailing empty fields, and padding to 20 makes every index read
        // below valid; absent trailing fields become "" and fall into the null or ENGINE_INVALID
        // branches.
        recordData = padFields(eldDataString.replace("Data:","").trim().split(",",-1), 20);

        try
        {
            // Only the first character is checked, so "1" and "10" give ENGINE_ON while "0" or "2"
            // give ENGINE_OFF; an empty field makes charAt throw StringIndexOutOfBoundsException,
            // which is caught below as ENGINE_INVALID.
            if (recordData[0].charAt(0) == '1')
            {
                engineState = EldEngineStates.ENGINE_ON;
            }
            else
            {
                engineState = EldEngineStates.ENGINE_OFF;
            }
        }
        catch(Exception e)
        {
            engineState = EldEngineStates.ENGINE_INVALID;
        }
        // Copied as given, with no length or character check; it is "" when absent.
        vin = recordData[1];
        try
        {
            rpm = Double.valueOf(recordData[2]);
        }
        catch (NumberFormatException e)
        {
            rpm = null;
        }
        try
        {
            speed = Double.valueOf(recordData[3]);
        }
        catch (NumberFormatException e)
        {
            speed = null;
        }
        try
        {
            odometer = Double.valueOf(recordData[4]);
        }
        catch (NumberFormatException e)
        {
            odometer = null;
        }
        try
        {
            tripDistance = Double.valueOf(recordData[5]);
        }
        catch (NumberFormatException e)
        {
            tripDistance = null;
        }
        try
        {
            engineHours = Double.valueOf(recordData[6]);
        }
        catch (NumberFormatException e)
        {
            engineHours = null;
        }
        try
        {
            tripHours = Double.valueOf(recordData[7]);
        }
        catch (NumberFormatException e)
        {
            tripHours = null;
        }
        try
        {
            voltage = Double.valueOf(recordData[8]);
        }
        catch (NumberFormatException e)
        {
            voltage = null;
        }
        try
        {
            // The pattern uses two-digit years and 24-hour time and parses in the device's default
            // time zone; SimpleDateFormat is lenient by default, so out-of-range parts such as
            // month 13 roll over instead of failing.
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
            // If either part is empty, the joined text starts with a space or stops after the
            // date, parse throws ParseException, and the time becomes null.
            gpsDateTime = format.parse(recordData[9] + " " + recordData[10]);
        }
        catch (ParseException e)
        {
            gpsDateTime = null;
        }
        try
        {
            latitude = Double.valueOf(recordData[11]);
        }
        catch (NumberFormatException e)
        {
            latitude = null;
        }
        try
        {
            longitude = Double.valueOf(recordData[12]);
        }
        catch (NumberFormatException e)
        {
            longitude = null;
        }
        try
        {
            // Integer.valueOf rejects decimals, so a GPS speed sent as "12.5" becomes null; the
            // same holds for course, satellite count and altitude below.
            gpsSpeed = Integer.valueOf(recordData[13]);
        }
        catch (NumberFormatException e)
        {
            gpsSpeed = null;
        }
        try
        {
            course = Integer.valueOf(recordData[14]);
        }
        catch (NumberFormatException e)
        {
            course = null;
        }
        try
        {
            numSats = Integer.valueOf(recordData[15]);
        }
        catch (NumberFormatException e)
        {
            numSats = null;
        }
        try
        {
            mslAlt = Integer.valueOf(recordData[16]);
        }
        catch (NumberFormatException e)
        {
            mslAlt = null;
        }
        try
        {
            dop = Double.valueOf(recordData[17]);
        }
        catch (NumberFormatException e)
        {
            dop = null;
        }
        try
        {
            sequence = Integer.valueOf(recordData[18]);
        }
        catch(NumberFormatException e)
        {
            sequence = null;
        }
        // Taken verbatim; anything after position 19 in the line is ignored.
        firmwareVersion = recordData[19];
    }

    /**
     * Same padding rule as in the other record classes: the array is returned unchanged when long
     * enough, otherwise missing slots are filled with "".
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

/*
 * Decodes one "Fuel:" broadcast line into six fuel and idle measurements and six driving-indicator
 * states. The constructor parses only when the EldBroadcast superclass has classified the line as
 * a fuel record, and it reads fields 0 to 11 by position. Positions 0 to 5 are decimal
 * measurements, and positions 6 to 11 are integer codes that fromInteger turns into
 * EldFuelIndicatorStates. Each field fails on its own: a bad measurement becomes null and a bad
 * code becomes INVALID, while the other fields still parse.
 */
package com.sollaria.eldblelib;

import java.util.Arrays;

/**
 * ELD fuel record.
 */
public class EldFuelRecord extends EldBroadcast
{
    private Double fuelLevelPercent;
    private Double fuelIntegratedLiters;
    private Double totalFuelConsumedLiters;
    private Double fuelRateLitersPerHours;
    private Double idleFuelConsumedLiters;
    private Double idleTimeHours;
    private EldFuelIndicatorStates stateHighRPM;
    private EldFuelIndicatorStates stateUnsteady;
    private EldFuelIndicatorStates stateEnginePower;
    private EldFuelIndicatorStates stateAccel;
    private EldFuelIndicatorStates stateEco;
    private EldFuelIndicatorStates stateAnticipate;

    /**
     * Defaults for a record built without input: no measurements, and every indicator INVALID.
     */
    public EldFuelRecord()
    {
        fuelLevelPercent = null;
        fuelIntegratedLiters = null;
        totalFuelConsumedLiters = null;
        fuelRateLitersPerHours = null;
        idleFuelConsumedLiters = null;
        idleTimeHours = null;
        // A single chained assignment sets all six indicator fields to INVALID.
        stateHighRPM =
                stateUnsteady =
                        stateEnginePower =
                                stateAccel =
                                        stateEco =
                                                stateAnticipate = EldFuelIndicatorStates.INVALID;
    }

    public Double getFuelIntegratedLiters()
    {
        return fuelIntegratedLiters;
    }

    public Double getFuelLevelPercent()
    {
        return fuelLevelPercent;
    }

    public Double getFuelRateLitersPerHours()
    {
        return fuelRateLitersPerHours;
    }

    public Double getIdleFuelConsumedLiters()
    {
        return idleFuelConsumedLiters;
    }

    public Double getIdleTimeHours()
    {
        return idleTimeHours;
    }

    public EldFuelIndicatorStates getStateAccel()
    {
        return stateAccel;
    }

    public EldFuelIndicatorStates getStateAnticipate()
    {
        return stateAnticipate;
    }

    public EldFuelIndicatorStates getStateEco()
    {
        return stateEco;
    }

    public EldFuelIndicatorStates getStateEnginePower()
    {
        return stateEnginePower;
    }

    public EldFuelIndicatorStates getStateHighRPM()
    {
        return stateHighRPM;
    }

    public EldFuelIndicatorStates getStateUnsteady()
    {
        return stateUnsteady;
    }

    public Double getTotalFuelConsumedLiters()
    {
        return totalFuelConsumedLiters;
    }


    public EldFuelRecord (String eldDataString)
    {
        super(eldDataString);
        String[] recordData;

        // For any other record type the constructor returns here, and every field stays null,
        // including the six indicator states, which the no-argument constructor would have set to
        // INVALID.
        if (getRecType() != EldBroadcastTypes.ELD_FUEL_RECORD)
        {
            return;
        }

        // The -1 split limit keeps trailing empty fields, and padding to 12 makes every index read
        // below valid; a line such as "Fuel:55.5" yields 55.5 for the level and "" for positions 1
        // to 11, so the other measurements become null and all indicators INVALID.
        recordData = padFields(eldDataString.replace("Fuel:","").trim().split(",",-1), 12);

        // Parse the fuel level percentage from the first field.
        try
        {
            fuelLevelPercent = Double.valueOf(recordData[0]);
        }
        catch (NumberFormatException e)
        {
            fuelLevelPercent = null;
        }
        try
        {
            // Double.valueOf also accepts forms such as "1e3", "NaN" and "Infinity", which are
            // stored as numbers rather than null.
            fuelIntegratedLiters = Double.valueOf(recordData[1]);
        }
        catch (NumberFormatException e)
        {
            fuelIntegratedLiters = null;
        }
        try
        {
            totalFuelConsumedLiters = Double.valueOf(recordData[2]);
        }
        catch (NumberFormatException e)
        {
            totalFuelConsumedLiters = null;
        }
        try
        {
            fuelRateLitersPerHours = Double.valueOf(recordData[3]);
        }
        catch (NumberFormatException e)
        {
            fuelRateLitersPerHours = null;
        }
        try
        {
            idleFuelConsumedLiters = Double.valueOf(recordData[4]);
        }
        catch (NumberFormatException e)
        {
            idleFuelConsumedLiters = null;
        }
        try
        {
            idleTimeHours = Double.valueOf(recordData[5]);
        }
        catch (NumberFormatException e)
        {
            idleTimeHours = null;
        }
        try
        {
            // Integer.parseInt rejects decimals and blanks, so "1.0" or "" gives INVALID; a
            // well-formed integer goes to fromInteger, whose mapping decides the state, and only
            // NumberFormatException is caught here.
            stateHighRPM = EldFuelIndicatorStates.fromInteger(Integer.parseInt(recordData[6]));
        }
        catch (NumberFormatException e)
        {
            stateHighRPM = EldFuelIndicatorStates.INVALID;
        }
        try
        {
            stateUnsteady = EldFuelIndicatorStates.fromInteger(Integer.parseInt(recordData[7]));
        }
        catch (NumberFormatException e)
        {
            stateUnsteady = EldFuelIndicatorStates.INVALID;
        }
        try
        {
            stateEnginePower = EldFuelIndicatorStates.fromInteger(Integer.parseInt(recordData[8]));
        }
        catch (NumberFormatException e)
        {
            stateEnginePower = EldFuelIndicatorStates.INVALID;
        }
        try
        {
            stateAccel = EldFuelIndicatorStates.fromInteger(Integer.parseInt(recordData[9]));
        }
        catch(NumberFormatException e)
        {
            stateAccel = EldFuelIndicatorStates.INVALID;
        }
        try
        {
            stateEco = EldFuelIndicatorStates.fromInteger(Integer.parseInt(recordData[10]));
        }
        catch(NumberFormatException e)
        {
            stateEco = EldFuelIndicatorStates.INVALID;
        }
        try
        {
            stateAnticipate = EldFuelIndicatorStates.fromInteger(Integer.parseInt(recordData[11]));
        }
        catch(NumberFormatException e)
        {
            stateAnticipate = EldFuelIndicatorStates.INVALID;
        }
    }

    /**
     * Returns the array unchanged when it already has count entries or more; otherwise it returns
     * a copy of length count whose missing slots are "" instead of null, so the numeric parses
     * above fail with NumberFormatException rather than a null error.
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

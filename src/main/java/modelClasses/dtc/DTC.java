package modelClasses.dtc;

import java.util.List;

/**
 * The trouble codes a device reported at once: the bus they came from (Core.ECMBusType ordinal),
 * whether the malfunction indicator lamp is on, and the codes.
 */
public class DTC
{
    private final int busType;
    private final boolean mil;
    private final List<DTCItem> dtcItems;

    public DTC(int busType, boolean mil, List<DTCItem> dtcItems)
    {
        this.busType = busType;
        this.mil = mil;
        this.dtcItems = dtcItems;
    }

    public int getBusType() { return busType; }

    public List<DTCItem> getDtcItems() { return dtcItems; }

    public boolean isMil() { return mil; }
}

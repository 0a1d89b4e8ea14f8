package modelClasses.exemption;

/**
 * An exemption as offered to the driver: its id, short name and description. toString is the
 * short name, the text a picker puts in its field.
 */
public class Exemption
{
    private final int exemptionId;
    private final String shortName;
    private final String description;

    public Exemption(int exemptionId, String shortName, String description)
    {
        this.exemptionId = exemptionId;
        this.shortName = shortName;
        this.description = description;
    }

    public String getDescription() { return description; }

    public int getExemptionId() { return exemptionId; }

    public String getShortName() { return shortName; }

    @Override
    public String toString() { return shortName; }
}

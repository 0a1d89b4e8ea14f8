package modelClasses.exemption;

import android.content.Context;

import apollo.hos.R;

/**
 * The exemptions a driver can work under. The id is what drivers and events store in
 * exemption (0 none; 2 and 3 are Core.EXEMPTION_ADVERSE_CONDITIONS and
 * Core.EXEMPTION_SHORT_HAUL_16_HOURS) and the short name what the driver's reasonExemption holds.
 * CUSTOM_REASON_EXEMPTION is the one whose reason the driver types.
 */
public enum ExemptionType {
    UNKNOWN(0, "", 0),
    SHORT_HAUL(1, "Short-haul", R.string.exemption_short_haul_description),
    ADVERSE_DRIVING_CONDITIONS(2, "Adverse driving conditions", R.string.exemption_adverse_conditions_description),
    SHORT_HAUL_16_HOURS(3, "16-hour short-haul", R.string.exemption_short_haul_16_hours_description),
    AGRICULTURAL(4, "Agricultural", R.string.exemption_agricultural_description),
    DRIVEAWAY_TOWAWAY(5, "Driveaway-towaway", R.string.exemption_driveaway_towaway_description),
    PRE_2000_ENGINE(6, "Pre-2000 engine", R.string.exemption_pre_2000_engine_description),
    CUSTOM_REASON_EXEMPTION(7, "Other", R.string.exemption_custom_reason_description);

    private final int exemptionId;
    private final String shortName;
    private final int descriptionId;

    ExemptionType(int exemptionId, String shortName, int descriptionId) {
        this.exemptionId = exemptionId;
        this.shortName = shortName;
        this.descriptionId = descriptionId;
    }

    public int getExemptionId() {
        return exemptionId;
    }

    public String getShortName() {
        return shortName;
    }

    public String getDescription(Context context) {
        return descriptionId == 0 ? "" : context.getString(descriptionId);
    }

    // The exemption with that short name; UNKNOWN for any other text (a typed reason included).
    public static ExemptionType getExemptionTypeByShortName(String shortName) {
        for (ExemptionType type : values()) {
            if (type != UNKNOWN && type.shortName.equals(shortName))
                return type;
        }
        return UNKNOWN;
    }
}

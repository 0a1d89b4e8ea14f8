package modelClasses.fuelReceipt;

import apollo.hos.R;

import utils.MyApplication;

/**
 * Fuel type of a tractor or fuel receipt (column fuelType). The code is the ordinal; 0 is the
 * "select" placeholder. toString gives the localized name shown in pickers.
 */
public enum FuelType {
    UNKNOWN(R.string.select_fuel_type),
    DIESEL(R.string.text_diesel),
    GASOLINE(R.string.text_gasoline),
    PROPANE(R.string.text_propane),
    SPECIAL_DIESEL(R.string.text_special_diesel);

    private final int resourceId;

    FuelType(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getCode() {
        return ordinal();
    }

    public int getResourceId() {
        return resourceId;
    }

    // Null when no type has the code.
    public static FuelType getFuelTypeByCode(int code) {
        for (FuelType fuelType : values()) {
            if (fuelType.getCode() == code)
                return fuelType;
        }
        return null;
    }

    @Override
    public String toString() {
        return MyApplication.GetAppContext().getString(resourceId);
    }
}

package modelClasses.fuelReceipt;

public enum FuelType {
    DIESEL,UNKNOWN;
}

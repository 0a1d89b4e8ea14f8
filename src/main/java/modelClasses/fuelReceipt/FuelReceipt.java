package modelClasses.fuelReceipt;

public class FuelReceipt {
    
}

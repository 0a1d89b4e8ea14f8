package modelClasses;

public class VehicleFuelData {
    
}

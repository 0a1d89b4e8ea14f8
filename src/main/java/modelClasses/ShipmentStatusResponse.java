package modelClasses;

public class ShipmentStatusResponse {
    
}

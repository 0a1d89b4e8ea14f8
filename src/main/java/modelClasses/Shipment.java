package modelClasses;

public class Shipment {
    
}

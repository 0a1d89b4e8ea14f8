package modelClasses.dvir;

public class VehicleInspectionData {
    
}

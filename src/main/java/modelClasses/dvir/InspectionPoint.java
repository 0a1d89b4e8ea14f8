package modelClasses.dvir;

public class InspectionPoint {
    
}

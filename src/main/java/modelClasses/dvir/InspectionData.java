package modelClasses.dvir;

public class InspectionData {
    
}

package modelClasses.dvir;

public class InspectionElement {
    
}

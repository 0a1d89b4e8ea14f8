package modelClasses.dvir;

public class DefectItem {
    
}

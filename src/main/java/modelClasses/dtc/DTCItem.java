package modelClasses.dtc;

public class DTCItem {
    
}

package modelClasses.dtc;

public class DTCReport {
    
}

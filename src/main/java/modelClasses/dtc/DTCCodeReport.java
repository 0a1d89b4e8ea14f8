package modelClasses.dtc;

public class DTCCodeReport {
    
}

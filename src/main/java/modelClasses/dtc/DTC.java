package modelClasses.dtc;

public class DTC {
    
}

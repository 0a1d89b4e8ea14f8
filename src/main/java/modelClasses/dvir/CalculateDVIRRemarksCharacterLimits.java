package modelClasses.dvir;

public class CalculateDVIRRemarksCharacterLimits {
    
}

package modelClasses.exemption;

public class Exemption {
    
}

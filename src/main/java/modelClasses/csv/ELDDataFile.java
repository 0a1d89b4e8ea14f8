package modelClasses.csv;

public class ELDDataFile {
    
}

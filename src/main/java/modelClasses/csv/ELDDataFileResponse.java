package modelClasses.csv;

public class ELDDataFileResponse {
    
}

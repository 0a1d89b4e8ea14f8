package modelClasses.dvir;

public class DefectItemFillServer {
    
}

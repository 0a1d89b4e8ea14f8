package modelClasses.viewObjects;

public class RemarkONVO {
    
}

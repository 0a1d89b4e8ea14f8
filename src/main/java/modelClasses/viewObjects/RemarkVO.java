package modelClasses.viewObjects;

public class RemarkVO {
    
}

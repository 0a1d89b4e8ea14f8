package modelClasses.viewObjects;

public class RemarkYMVO {
    
}

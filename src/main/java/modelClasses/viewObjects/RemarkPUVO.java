package modelClasses.viewObjects;

public class RemarkPUVO {
    
}

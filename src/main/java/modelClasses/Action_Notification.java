package modelClasses;

public class Action_Notification {
    
}

package modelClasses;

public class System_Notification {
    
}

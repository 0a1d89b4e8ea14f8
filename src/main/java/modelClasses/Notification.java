package modelClasses;

public class Notification {
    
}

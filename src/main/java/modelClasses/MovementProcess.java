package modelClasses;

public class MovementProcess {
    
}

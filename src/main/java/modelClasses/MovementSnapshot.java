package modelClasses;

public class MovementSnapshot {
    
}

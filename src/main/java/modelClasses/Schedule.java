package modelClasses;

public class Schedule {
    
}

package modelClasses;

public class ListEventInDay {
    
}

package modelClasses;

public class WidgetStatus {
    
}

package modelClasses;

public class Transfer {
    
}

package modelClasses;

public class LoginProgress {
    
}

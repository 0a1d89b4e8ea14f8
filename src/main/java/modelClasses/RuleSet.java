package modelClasses;

public class RuleSet {
    
}

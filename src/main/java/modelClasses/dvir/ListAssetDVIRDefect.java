package modelClasses.dvir;

public class ListAssetDVIRDefect {
    
}

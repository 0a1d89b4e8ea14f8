package modelClasses.dvir;

public class AssetDVIRDefect {
    
}

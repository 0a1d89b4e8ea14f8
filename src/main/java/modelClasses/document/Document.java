package modelClasses.document;

public class Document {
    
}

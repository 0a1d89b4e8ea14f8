package modelClasses;

public class PictureFile {
    
}

package modelClasses.responses;

public class HOSTransfer<T> {
}

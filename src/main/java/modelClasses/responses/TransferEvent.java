package modelClasses.responses;

public class TransferEvent {
}

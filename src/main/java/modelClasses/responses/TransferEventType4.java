package modelClasses.responses;

public class TransferEventType4 {
}

package modelClasses.requests;

public class TransferStatusRequest {
}

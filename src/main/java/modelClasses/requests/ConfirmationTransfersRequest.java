package modelClasses.requests;

public class ConfirmationTransfersRequest {
}

package modelClasses.requests;

public class UpdateFuelReceiptActionRequest {
}

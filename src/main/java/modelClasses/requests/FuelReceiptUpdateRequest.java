package modelClasses.requests;

public class FuelReceiptUpdateRequest {
}

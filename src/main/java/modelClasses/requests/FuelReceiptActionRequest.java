package modelClasses.requests;

public class FuelReceiptActionRequest {
}

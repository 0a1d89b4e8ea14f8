package modelClasses.requests;

public class FuelReceiptRequest {
}

package modelClasses.responses;

public class FuelReceiptListResponse {
}

package modelClasses.responses;

public class UploadFuelReceiptResponse {
}

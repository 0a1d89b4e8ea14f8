package modelClasses.requests;

public class UpdateAssetRequest {
}

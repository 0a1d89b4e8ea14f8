package modelClasses.responses;

public class UpdateAssetResponse {
}

package modelClasses.requests;

public class ManageAssetActionRequest {
}

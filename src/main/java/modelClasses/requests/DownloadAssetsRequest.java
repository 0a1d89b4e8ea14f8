package modelClasses.requests;

public class DownloadAssetsRequest {
}

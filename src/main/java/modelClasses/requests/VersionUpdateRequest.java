package modelClasses.requests;

public class VersionUpdateRequest<T> {
}

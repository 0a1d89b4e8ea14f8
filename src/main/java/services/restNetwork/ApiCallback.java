package services.restNetwork;

/**
 * Answer of a REST call sent through ApiController, given on the main thread: the body read into
 * the call's type, or the error (network failure, or an HTTP status that is not 2xx).
 */
public interface ApiCallback<T> {

    void onSuccess(T response);

    void onError(Exception e);
}

/*
 * Callback pair for loading the login server configuration: the parsed response on success, or the
 * throwable otherwise.
 */
package interfaces;

import modelClasses.responses.LoginServerConfigResponse;

/**
 * Result of WebServiceControl.GetServerConfig.
 */
public interface IDelegateGetServerConfig {
    void onGetServerConfigSuccess(LoginServerConfigResponse response);

    void onGetServerConfigFailure(Throwable throwable);
}

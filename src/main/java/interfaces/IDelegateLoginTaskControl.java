package interfaces;

import modelClasses.responses.LoginTaskResponse;

/**
 * Result of the login task.
 */
public interface IDelegateLoginTaskControl {
    void onLogin(LoginTaskResponse response);
}

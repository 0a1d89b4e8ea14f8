package interfaces;

import modelClasses.responses.LoginTaskResponse;

/**
 * Result of the second login step (LoginContinueTaskController).
 */
public interface IDelegateLoginContinueTaskControl {
    void onLoginContinue(LoginTaskResponse response);
}

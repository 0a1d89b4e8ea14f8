/*
 * Callback pair for a password change: the parsed server response on success, or the error on
 * failure.
 */
package interfaces;

import modelClasses.responses.ChangePasswordResponse;

/**
 * Result of WebServiceControl.ChangePassword.
 */
public interface IDelegateChangePassword {
    void onChangePasswordSuccess(ChangePasswordResponse response);

    void onChangePasswordFailure(Throwable t);
}

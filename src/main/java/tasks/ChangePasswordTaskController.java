package tasks;

import interfaces.IDelegateChangePassword;

import modelClasses.requests.ChangePasswordRequest;
import modelClasses.responses.ChangePasswordResponse;

import webServices.WebServiceControl;

/**
 * Async task Controller for the password change. The request goes to the WS off the main thread,
 * and its answer is handed to the listener on the main thread.
 */
public class ChangePasswordTaskController extends AsyncTaskExecutorService<ChangePasswordRequest, Void, Void> {

    private IDelegateChangePassword listener;

    public void setListener(IDelegateChangePassword listener) {
        this.listener = listener;
    }

    @Override
    public Void doInBackground(ChangePasswordRequest request) {
        WebServiceControl.ChangePassword(request, new IDelegateChangePassword() {
            @Override
            public void onChangePasswordSuccess(ChangePasswordResponse response) {
                postToMainThread(() -> {
                    if (listener != null)
                        listener.onChangePasswordSuccess(response);
                });
            }

            @Override
            public void onChangePasswordFailure(Throwable t) {
                postToMainThread(() -> {
                    if (listener != null)
                        listener.onChangePasswordFailure(t);
                });
            }
        });
        return null;
    }
}

package interfaces;

/**
 * Outcomes of the logout task.
 */
public interface IDelegateLogoutTaskController {
    void onLogout();

    void onLogoutFailure();

    void onLogoutFailureByTransfers(int tryNumber);

    void onCarrierEdit();

    void onAnotherDriverLogged();
}

package modelClasses.responses;

import modelClasses.Driver;

/**
 * What the login tasks give the screens: the login answer, the action asked (the screen's request
 * code), the driver built from it once the login went through, and whether it did.
 */
public class LoginTaskResponse extends LoginResponse {
    private int action;
    private Driver driver;
    private boolean successful;

    public int getAction() {
        return action;
    }

    public Driver getDriver() {
        return driver;
    }

    public boolean getSuccessful() {
        return successful;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }
}

/*
 * Holds the five values of a password change, fixed by the constructor. There are no getters or
 * setters, so the fields are read only by reflection, as a JSON serializer does.
 */
package modelClasses.requests;

/**
 * Body of the change password call, sent as JSON by WebServiceControl.ChangePassword.
 */
public class ChangePasswordRequest {
    private int action;
    private String userName;
    private String password;
    private String driverLicense;
    private String language;

    public ChangePasswordRequest(int action, String userName, String password, String driverLicense, String language) {
        this.action = action;
        this.userName = userName;
        this.password = password;
        this.driverLicense = driverLicense;
        this.language = language;
    }
}

/*
 * Gathers the app's name and version and the current driver's and vehicle's ids, for attaching to
 * error reports. fillExceptionAdditionalInfo reads the active driver and vehicle profile from the
 * shared singleton. It stores placeholders when either is absent, and the getters expose the
 * values.
 */
package modelClasses;

import apollo.hos.R;

import services.ApolloLogger;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class ExceptionAdditionalInfo
{
    private String appName;
    private String appVersion;
    private String appVersionCode;
    private String HOSUserName;
    private int HOSHomeBaseId;
    private int HOSClientId;
    private int HOSAccountId;
    /**
     * Set only through its setter; fillExceptionAdditionalInfo leaves it at its default of 0.
     */
    private int hosDriverId;

    /**
     * The values reflect the singleton's state at the time of the call. A missing driver gives
     * user name "Unidentified" and account id -1. A missing vehicle profile gives -1 for the home
     * base and client ids. Failures are reported and swallowed, leaving the later fields unset.
     */
    public void fillExceptionAdditionalInfo()
    {
        try
        {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

            setAppName(MyApplication.GetAppContext().getString(R.string.app_name));
            // Version name and code are fixed literals here, not read at run time.
            setAppVersion("7.52.351");
            setAppVersionCode(String.valueOf(752351));
            setHOSUserName(driver == null? "Unidentified" : driver.getHosUserName());
            setHOSHomeBaseId(vehicleProfile == null? -1 : vehicleProfile.getHosHomeBaseId());
            setHOSClientId(vehicleProfile == null? -1 : vehicleProfile.getHosClientId());
            // getHOSAccountId returns an Integer that is unboxed here, so a null value would throw
            // and be caught below.
            setHOSAccountId(driver == null? -1 : driver.getHOSAccountId());
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("ErrorAppInfo.fillErrorAppInfo: ", ex.getMessage());
            ApolloLogger.getInstance().e("ErrorAppInfo", "Exception", ex);
        }
    }

    public String getAppVersion() { return appVersion; }

    public int getHOSAccountId() { return HOSAccountId; }

    public int getHOSClientId() { return HOSClientId; }

    public int getHOSHomeBaseId() { return HOSHomeBaseId; }

    public String getHOSUserName() { return HOSUserName; }

    public int getHosDriverId() { return hosDriverId; }

    public void setAppName(String appName) { this.appName = appName; }

    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }

    public void setAppVersionCode(String appVersionCode) { this.appVersionCode = appVersionCode; }

    public void setHOSAccountId(int HOSAccountId) { this.HOSAccountId = HOSAccountId; }

    public void setHOSClientId(int HOSClientId) { this.HOSClientId = HOSClientId; }

    public void setHOSHomeBaseId(int HOSHomeBaseId) { this.HOSHomeBaseId = HOSHomeBaseId; }

    public void setHOSUserName(String HOSUserName) { this.HOSUserName = HOSUserName; }

    public void setHosDriverId(int hosDriverId) {this.hosDriverId = hosDriverId; }
}

/*
 * Holds the twelve login values as a plain mutable bean: each setter stores its argument unchanged
 * and each getter returns it, with no defaults, checks or null handling. A field that is never set
 * stays null for strings and 0 for numbers, and is read that way by whatever builds the request
 * body. The getter and setter names keep the upper-case HOS prefix of their fields.
 */
package modelClasses.requests;

/**
 * Credentials and device data of a login. WebServiceControl puts each value in the SOAP body of
 * LogInMOA2, LogInForDVIRMOA and LogInForAppSupportUser (the element named as the getter), and the
 * user name, password, language and app version in the JSON of GetServerConfig.
 */
public class AppLoginRequest {
    private String HOSUserName;
    private String password;
    private String mobileId;
    private int androidSDKVersion;
    /**
     * HOSHomeBaseId and HOSHomeBaseIdAsset are separate fields with separate accessors, so setting
     * one does not change the other.
     */
    private int HOSHomeBaseId;
    private String deviceToken;
    private String firebaseSenderId;
    /**
     * The only long field; it stays a long from setter to getter, so large timestamp values are
     * not narrowed.
     */
    private long lastModifiedAssetTimestamp;
    private int HOSHomeBaseIdAsset;
    private String packageName;
    private int appVersion;
    private String language;

    public String getHOSUserName() {
        return HOSUserName;
    }

    public String getPassword() {
        return password;
    }

    public String getMobileId() {
        return mobileId;
    }

    public int getAndroidSDKVersion() {
        return androidSDKVersion;
    }

    public int getHOSHomeBaseId() {
        return HOSHomeBaseId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getFirebaseSenderId() {
        return firebaseSenderId;
    }

    public long getLastModifiedAssetTimestamp() {
        return lastModifiedAssetTimestamp;
    }

    public int getHOSHomeBaseIdAsset() {
        return HOSHomeBaseIdAsset;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getLanguage() {
        return language;
    }

    public void setHOSUserName(String HOSUserName) {
        this.HOSUserName = HOSUserName;
    }

    /**
     * Stored as given, with no trimming or encoding, and the getter returns the same text.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public void setAndroidSDKVersion(int androidSDKVersion) {
        this.androidSDKVersion = androidSDKVersion;
    }

    public void setHOSHomeBaseId(int HOSHomeBaseId) {
        this.HOSHomeBaseId = HOSHomeBaseId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setFirebaseSenderId(String firebaseSenderId) {
        this.firebaseSenderId = firebaseSenderId;
    }

    public void setLastModifiedAssetTimestamp(long lastModifiedAssetTimestamp) {
        this.lastModifiedAssetTimestamp = lastModifiedAssetTimestamp;
    }

    public void setHOSHomeBaseIdAsset(int HOSHomeBaseIdAsset) {
        this.HOSHomeBaseIdAsset = HOSHomeBaseIdAsset;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Stored unchanged; the class does not check the value against any list of languages.
     */
    public void setLanguage(String language) {
        this.language = language;
    }
}

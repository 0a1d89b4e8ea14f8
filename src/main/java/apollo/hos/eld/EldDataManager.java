package apollo.hos.eld;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import modelClasses.Driver;
import modelClasses.ELDInformation;
import modelClasses.responses.LoginResponse;

import utils.MySingleton;
import utils.Utils;

/**
 * Gives how this ELD is registered, as the carrier's server listed it at login
 * (LoginResponse's ELD certifications, kept in MySingleton): the FMCSA registration for drivers on
 * US rule sets, the Canadian certification for drivers on Canadian rule sets. Fields the server did
 * not send are empty, never null.
 */
public class EldDataManager {

    /**
     * Setting that keeps the certifications (JSON) across app restarts; LoginTaskController
     * writes it.
     */
    public static final String ELD_CERTIFICATIONS_KEY = "EldCertifications";

    private static final String COUNTRY_CANADA = "CA";
    private static final String COUNTRY_USA = "US";

    private static EldDataManager instance;

    public static synchronized EldDataManager getInstance() {
        if (instance == null) {
            instance = new EldDataManager();
        }
        return instance;
    }

    private EldDataManager() {
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    public ELDInformation GetEldInformation(Driver driver) {
        ELDInformation information = new ELDInformation();
        List<LoginResponse.ELDCertification> certifications = MySingleton.getInstance().getEldCertifications();
        if (certifications == null) {
            String json = Utils.GetValue(ELD_CERTIFICATIONS_KEY);
            if (json != null && !json.isEmpty()) {
                certifications = new Gson().fromJson(json, new TypeToken<List<LoginResponse.ELDCertification>>() {
                }.getType());
                MySingleton.getInstance().setEldCertifications(certifications);
            }
        }
        if (certifications == null || certifications.isEmpty())
            return information;

        String country = driver != null && Utils.isCanada(driver.getRuleSet()) ? COUNTRY_CANADA : COUNTRY_USA;
        LoginResponse.ELDCertification certification = certifications.get(0);
        for (LoginResponse.ELDCertification item : certifications) {
            if (country.equalsIgnoreCase(item.getCountryCode())) {
                certification = item;
                break;
            }
        }

        information.setDeviceName(valueOf(certification.getDeviceName()));
        information.setModelIdentifier(valueOf(certification.getModelIdentifier()));
        information.setRegistrationId(valueOf(certification.getRegistrationId()));
        information.setEldProvider(valueOf(certification.getEldProvider()));
        information.setEldIdentifier(valueOf(certification.getEldIdentifier()));
        information.setEldCertification(valueOf(certification.getEldCertification()));
        information.setEldAuthentication(valueOf(certification.getEldAuthentication()));
        return information;
    }
}

package modelClasses.responses;

import java.util.List;

import modelClasses.Asset;
import modelClasses.DriverAcum;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Shipment;

/**
 * Answer of LogInMOA2 and LogInForDVIRMOA: a Core.LoginCodeType code and message, the driver,
 * the carriers the driver works for, the home bases, the driver's last accumulators, the shipments,
 * the assets and the ELD certifications. LoginTaskResponse carries the same data to the screens.
 */
public class LoginResponse {
    private int code;
    private String message;
    private List<HosClient> hosClients;
    private DriverResponse hosDriverResponse;
    private List<HomeBase> homeBases;
    private DriverAcum driverAcum;
    private List<Shipment> shipments;
    private List<Asset> assets;
    private List<ELDCertification> eldCertifications;

    /**
     * An ELD certification as listed for the device (MySingleton keeps a list of them): the country
     * it is registered in ("US" or "CA") and the registration the ELD output file and EldDataManager
     * report.
     */
    public static class ELDCertification {
        private String countryCode;
        private String deviceName;
        private String modelIdentifier;
        private String registrationId;
        private String eldProvider;
        private String eldIdentifier;
        private String eldCertification;
        private String eldAuthentication;

        public String getCountryCode() {
            return countryCode;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getModelIdentifier() {
            return modelIdentifier;
        }

        public String getRegistrationId() {
            return registrationId;
        }

        public String getEldProvider() {
            return eldProvider;
        }

        public String getEldIdentifier() {
            return eldIdentifier;
        }

        public String getEldCertification() {
            return eldCertification;
        }

        public String getEldAuthentication() {
            return eldAuthentication;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<HosClient> getHosClients() {
        return hosClients;
    }

    public DriverResponse getHosDriverResponse() {
        return hosDriverResponse;
    }

    public List<HomeBase> getHomeBases() {
        return homeBases;
    }

    public DriverAcum getDriverAcum() {
        return driverAcum;
    }

    public List<Shipment> getShipments() {
        return shipments;
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public List<ELDCertification> getEldCertifications() {
        return eldCertifications;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setHosClients(List<HosClient> hosClients) {
        this.hosClients = hosClients;
    }

    public void setHosDriverResponse(DriverResponse hosDriverResponse) {
        this.hosDriverResponse = hosDriverResponse;
    }

    public void setHomeBases(List<HomeBase> homeBases) {
        this.homeBases = homeBases;
    }

    public void setDriverAcum(DriverAcum driverAcum) {
        this.driverAcum = driverAcum;
    }

    public void setShipments(List<Shipment> shipments) {
        this.shipments = shipments;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }
}

/*
 * Holds the protocol prefixes, gateway host names and addresses, ports and short environment
 * labels that URLConnections joins into service URLs. Most UrlToConnect entries are bare hosts, so
 * callers build a URL as Protocol + host + ":" + Port. Environment holds the labels that
 * URLConnections.GetEnvironment reports.
 */
package webServices;

public class ConnectionConst {
    /**
     * Both prefixes end in "://", so a bare host can be appended directly.
     */
    public static class Protocol
    {
        public static final String HTTP	= "http://";
        public static final String HTTPS	= "https://";
    }

    public static class UrlToConnect {

        public static final String QA_DNS = "qa-backend-gw.vendor.example";
        public static final String DEV_DNS = "dev-backend-gw.vendor.example";
        public static final String DEFAULT_DOMAIN = "vendor.example";

        /**
         * These three values already include the scheme, so unlike the other hosts they must not
         * get a Protocol prefix again.
         */
        public static final String TEMP_AUTH_SERVICE_URL_P2 = "https://blncr1.vendor.example";
        public static final String AUTH_SERVICE_URL_P1 = "https://backend-gw.vendor.example";
        public static final String AUTH_SERVICE_URL_P2 = "https://api-gw2.vendor.example";

        public static final String DEV_IP_HOS_LOCAL_SERVER = "10.1.10.33"; // Local testing ELD server

        public static final String HOS_WS_PROD_AWS = "backend-gw.vendor.example";
        public static final String ENV_2_IP_HOS = "203.0.113.20"; //Environment 2 IPHOS
        public static final String ENV_1_IP_HOS = "203.0.113.10"; //Environment 1 IPHOS
        public static final String ENV_1_DNS_HOS = "eldservc3.vendor.example";
        public static final String ENV_1_DNS_HOS_FUTURE_MIGRATION = "mobile-api-gw-env1.vendor.example";
        public static final String ENV_2_DNS_HOS = "mobile-api-gw-env2.vendor.example";
        /**
         * GetEnvironment matches this host by substring and reports P2; TEMP_AUTH_SERVICE_URL_P2
         * contains it too.
         */
        public static final String ENV_2_DNS_HOS_OLD_COMPATIBILITY = "blncr1.vendor.example";
        /**
         * GetServerURL and getDNSByFlavorHOS fall back to this host whenever
         * BuildConfig.SHOULD_CONNECT_TO_BACKBONE is false.
         */
        public static final String ENV_RAND_MCNALLY_DNS_HOS = "partner-cloudapi-gw.vendor.example";
        public static final String CLOUD_HAWK_DNS_HOS = "mobile-api-gw-partner2.vendor.example";
        /**
         * GetServerURL uses this host when SHOULD_CONNECT_TO_BACKBONE is true and no URL_SERVER is
         * stored.
         */
        public static final String BACKBONE_DNS_HOS = "backbone-gw.vendor.example";
    }

    /**These are the Ports to connect the services*/
    public static class Port
    {
        /**
         * URLConnections appends this port to every URL it builds whose host names no port.
         */
        public static final int DEFAULT_PORT = 443;

        public static final int PROD_PORT_ELD_SERVER_CONFIG	= 9106;
        public static final int PROD_PORT_RAND_ELD	= 10105;

        public static final int DEV_PORT_ELD_SERVER_CONFIG	= 9100;
    }

    public static class Environment {
        public static final String ENV_DESC_QA      = "QA";
        public static final String ENV_DESC_PROD_1  = "P1";
        public static final String ENV_DESC_PROD_2  = "P2";
        public static final String ENV_DESC_PROD_3  = "P3";
        public static final String ENV_DESC_DEV     = "DEV";
        public static final String ENV_DESC_DEV_LOCAL = "LD";
        /**
         * Reported when the stored URL is empty, matches no known host, or reading it throws.
         */
        public static final String ENV_UNKNOWN      = "P?";
        public static final String CLOUD_HAWK_ENV   = "CH1";
    }
}

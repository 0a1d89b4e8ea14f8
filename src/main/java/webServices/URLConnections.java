/*
 * Builds base URLs for the HOS and server web services from the build flag
 * SHOULD_CONNECT_TO_BACKBONE and values stored through Utils under URL_HOS and URL_SERVER. With
 * the flag set, the HOS host comes from the stored URL_HOS; ApolloConfigEnv1OrEnv2 normalizes it,
 * saves it back and clears URL_DVIR on every call. Without the flag, a fixed partner gateway is
 * used. GetHOSServicesURL adds the port and a trailing slash, and GetEnvironment maps the stored
 * URL to a short environment label.
 */
package webServices;

import apollo.hos.BuildConfig;

import services.ApolloLogger;

import utils.Utils;

import webServices.ConnectionConst.Environment;
import webServices.ConnectionConst.Port;
import webServices.ConnectionConst.UrlToConnect;

public class URLConnections {

	/**
	 * Public and mutable, starting as the P3 label; no method in this class reads or writes it.
	 */
	public static String connectTo = ConnectionConst.Environment.ENV_DESC_PROD_3;
	private static final String TAG = "URLConnections";

	public static String GetHOSServicesURL() {
		String dns = getDNSByFlavorHOS();
		// A stored URL that already names its port (a local server) keeps it.
		return dns.matches(".*:\\d+$") ? dns + "/" : dns + ":" + Port.DEFAULT_PORT + "/";
	}//Get Prod HOS services

	/** A stored URL_SERVER (e.g. a local stand-in of the backend) takes the place of the gateway host. */
	public static String GetServerURL() {
		String server = Utils.GetValue("URL_SERVER");
		// A non-empty stored value is returned as is, with no port or slash added.
		if (!server.isEmpty()) return server;
		return BuildConfig.SHOULD_CONNECT_TO_BACKBONE ? ConnectionConst.Protocol.HTTPS + ConnectionConst.UrlToConnect.BACKBONE_DNS_HOS + ":" + Port.DEFAULT_PORT : ConnectionConst.Protocol.HTTPS + ConnectionConst.UrlToConnect.ENV_RAND_MCNALLY_DNS_HOS + ":" + Port.DEFAULT_PORT;
	}

	public static String ApolloConfigEnv1OrEnv2(){
		String DNS = Utils.GetValue("URL_HOS");
		// Matching is by substring, so a stored value that only contains an ENV_1 or ENV_2 address
		// or host is replaced whole, dropping any path or port it had; any other value, including
		// empty, is kept.
		if(DNS.contains(ConnectionConst.UrlToConnect.ENV_1_IP_HOS) ||
				DNS.contains(ConnectionConst.UrlToConnect.ENV_1_DNS_HOS)) {
			DNS = ConnectionConst.Protocol.HTTPS + UrlToConnect.HOS_WS_PROD_AWS;
		} else if(DNS.contains(ConnectionConst.UrlToConnect.ENV_2_IP_HOS) || DNS.contains(ConnectionConst.UrlToConnect.ENV_2_DNS_HOS)) {
            DNS = ConnectionConst.Protocol.HTTPS + UrlToConnect.ENV_2_DNS_HOS;
        }
		// These writes happen on every call, so each GetHOSServicesURL call with the flag set also
		// clears URL_DVIR.
		Utils.SaveKey("URL_HOS", DNS);
		Utils.RemoveValue("URL_DVIR");
		return DNS;
	}

	public static String GetEnvironment(){

		try{
			// Without the backbone flag the answer is P3, and nothing is read from storage.
			if (!BuildConfig.SHOULD_CONNECT_TO_BACKBONE) return ConnectionConst.Environment.ENV_DESC_PROD_3;

			String URLHOS = Utils.GetValue("URL_HOS");
			if (URLHOS == null || URLHOS.isEmpty()) {
				return Environment.ENV_UNKNOWN;
			}

			// The first match wins. A URL holding qa-backend-gw.vendor.example also contains
			// HOS_WS_PROD_AWS and so reports P1.
			if(URLHOS.contains(UrlToConnect.ENV_1_DNS_HOS)) {
				return Environment.ENV_DESC_PROD_1;
			} else if(URLHOS.contains(UrlToConnect.HOS_WS_PROD_AWS)) {
				return Environment.ENV_DESC_PROD_1;
			}  else if(URLHOS.contains(UrlToConnect.ENV_2_DNS_HOS)) {
				return Environment.ENV_DESC_PROD_2;
			} else if(URLHOS.contains(UrlToConnect.ENV_2_DNS_HOS_OLD_COMPATIBILITY)) {
				return Environment.ENV_DESC_PROD_2;
			} else if(URLHOS.contains(UrlToConnect.ENV_1_DNS_HOS_FUTURE_MIGRATION)) {
				return Environment.ENV_DESC_PROD_1;
			}

		} catch(Exception e) {
			// Any exception is reported and logged, then falls through to P?.
			Utils.SendErrorToFirebaseCrashlytics("URLConnections.GetEnvironment: ", e.getMessage());
			ApolloLogger.getInstance().e(TAG, ".GetEnvironment:", e);
		}

		return Environment.ENV_UNKNOWN;
	}

	public static String getDNSByFlavorHOS() {
		return BuildConfig.SHOULD_CONNECT_TO_BACKBONE ? ApolloConfigEnv1OrEnv2() : ConnectionConst.Protocol.HTTPS + ConnectionConst.UrlToConnect.ENV_RAND_MCNALLY_DNS_HOS;
	}
}

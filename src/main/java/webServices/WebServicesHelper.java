/*
 * Supplies OkHttp clients and TLS socket factories that trust the platform certificate store, and
 * reads result text out of XML responses. GetClient takes a caller's SSLContext or builds a
 * factory through GetSSLSocketFactory. On API 35 and above, that factory is wrapped in
 * Tls12And13SocketFactory; below, a TLSv1.2 context is used. Both paths use trust managers from
 * getTrustManager. parseXML parses through loadXMLString, which refuses DOCTYPE declarations, and
 * returns the text of the first "<MethodName>Result" element. GetClient, loadXMLString and
 * parseXML report failures to Crashlytics and the logger and return null, so callers must check
 * for null.
 */
package webServices;

import android.os.Build;

import java.io.IOException;
import java.io.StringReader;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.OkHttpClient;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import services.ApolloLogger;

import utils.Utils;

public class WebServicesHelper {

    private static final String TAG = "WebServicesHelper";
    private static final String TLS_VERSION = "TLSv1.2";

    /**
     * A null sslContext means the default factory from GetSSLSocketFactory is used; any failure
     * here yields null instead of a client.
     */
    public static OkHttpClient GetClient(SSLContext sslContext) {
        try {
            SSLSocketFactory sslSocketFactory;
            if (sslContext == null) {
                sslSocketFactory = GetSSLSocketFactory();
            } else sslSocketFactory = sslContext.getSocketFactory();
            // This array comes from a fresh platform-default lookup, even when the caller's
            // SSLContext was set up with other trust managers. Element 0 is cast to
            // X509TrustManager for OkHttp; a ClassCastException would be caught below and give
            // null.
            TrustManager[] trustManagers = getTrustManager();

            java.util.concurrent.TimeUnit timeUnit = TimeUnit.SECONDS;
            int connectTimeout;
            int readTimeout;
            int writeTimeout;
            
            // Both branches set the same values: Math.min(120000, 90) is 90, read as seconds
            // through timeUnit, so every timeout is 90 s. Only the log line differs.
            if (Build.VERSION.SDK_INT >= 35) { // Android 15 (API 35)
                connectTimeout = Math.min(120000, 90); // 90 seconds
                readTimeout = Math.min(120000, 90);
                writeTimeout = Math.min(120000, 90);
                ApolloLogger.getInstance().d(TAG, "Android 15+: Using 90s timeouts for SSL handshake");
            } else {
                connectTimeout = Math.min(120000, 90); // 90 seconds
                readTimeout = Math.min(120000, 90);
                writeTimeout = Math.min(120000, 90);
                ApolloLogger.getInstance().d(TAG, "Using 90s timeouts for all API calls (increased from 60s)");
            }

            // With retries off, a dropped connection or unreachable route fails the call and the
            // caller sees the error.
            return new OkHttpClient()
                    .newBuilder()
                    .retryOnConnectionFailure(false) // OkHttp's own retries are disabled
                    .connectTimeout(connectTimeout, timeUnit)
                    .readTimeout(readTimeout, timeUnit)
                    .writeTimeout(writeTimeout, timeUnit)
                    .sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0])
                    .build();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServicesHelper.GetClient: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }

    /**
     * Each call builds a new SSLContext. The null key managers mean no client certificate is
     * offered, and trust comes from the platform store.
     */
    public static SSLSocketFactory GetSSLSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        TrustManager[] trustManagers = getTrustManager();

        SSLSocketFactory sslSocketFactory;
        
        // For Android 15+, use explicit TLS 1.2 & 1.3 negotiation
        if (Build.VERSION.SDK_INT >= 35) {
            // The generic "TLS" context is narrowed to TLS 1.2 and 1.3 on each socket by the
            // wrapper.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory baseFactory = sslContext.getSocketFactory();
            
            // Wrap with custom factory to explicitly enable TLS 1.2 & 1.3
            sslSocketFactory = new Tls12And13SocketFactory(baseFactory);
            ApolloLogger.getInstance().d(TAG, "Android 15+: Using TLS 1.2 & 1.3 explicit negotiation");
        } else {
            // For older Android versions, use TLS 1.2
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, trustManagers, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
            ApolloLogger.getInstance().d(TAG, "Using TLS 1.2 for SSL connection");
        }
        
        return sslSocketFactory;
    }
    
    /**
     * Custom SSLSocketFactory wrapper that explicitly enables TLS 1.2 & 1.3 on the sockets it creates.
     */
    public static class Tls12And13SocketFactory extends SSLSocketFactory {
        /**
         * The delegate creates every socket; this wrapper only changes the enabled protocols
         * afterwards.
         */
        private final SSLSocketFactory delegate;
        
        public Tls12And13SocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }
        
        /**
         * Cipher suites pass through unchanged from the delegate.
         */
        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }
        
        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }
        
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // setEnabledProtocols throws IllegalArgumentException for a protocol the socket does
            // not support; GetSSLSocketFactory creates this wrapper only on API 35 and above.
            Socket sslSocket = delegate.createSocket(socket, host, port, autoClose);
            // A socket that is not an SSLSocket is returned untouched.
            if (sslSocket instanceof SSLSocket) {
                ((SSLSocket) sslSocket).setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.3"});
            }
            return sslSocket;
        }
        
        @Override
        public Socket createSocket(String host, int port) throws IOException {
            // The remaining overloads apply the same protocol narrowing to sockets opened by host
            // name or address, with or without a local bind address.
            Socket sslSocket = delegate.createSocket(host, port);
            if (sslSocket instanceof SSLSocket) {
                ((SSLSocket) sslSocket).setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.3"});
            }
            return sslSocket;
        }
        
        @Override
        public Socket createSocket(String host, int port, java.net.InetAddress localHost, int localPort) throws IOException {
            Socket sslSocket = delegate.createSocket(host, port, localHost, localPort);
            if (sslSocket instanceof SSLSocket) {
                ((SSLSocket) sslSocket).setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.3"});
            }
            return sslSocket;
        }
        
        @Override
        public Socket createSocket(java.net.InetAddress address, int port) throws IOException {
            Socket sslSocket = delegate.createSocket(address, port);
            if (sslSocket instanceof SSLSocket) {
                ((SSLSocket) sslSocket).setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.3"});
            }
            return sslSocket;
        }
        
        @Override
        public Socket createSocket(java.net.InetAddress address, int port, java.net.InetAddress localAddress, int localPort) throws IOException {
            Socket sslSocket = delegate.createSocket(address, port, localAddress, localPort);
            if (sslSocket instanceof SSLSocket) {
                ((SSLSocket) sslSocket).setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.3"});
            }
            return sslSocket;
        }
    }

    // Trust managers backed by the platform's trusted certificate store
    public static TrustManager[] getTrustManager() {
        try {
            // Initialising with a null KeyStore selects the platform's default trust store.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            // The checked exception is rethrown unchecked, so it is not in GetSSLSocketFactory's
            // throws list; GetClient still catches it.
            throw new IllegalStateException(e);
        }
    }

    public static Document loadXMLString(String xml) {
        try {
            // The factory is not namespace aware by default, so parseXML's tag lookup compares
            // whole tag names, prefix included.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // With this feature on, any document that has a DOCTYPE fails to parse and null is
                // returned. A parser without the feature ignores it and accepts DOCTYPEs.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Feature not supported by this parser
            }
            // Entity references stay as nodes instead of being replaced by their text.
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // A null xml makes the StringReader constructor throw NullPointerException, which the
            // catch turns into null.
            InputSource is = new InputSource(new StringReader(xml));
            Document document = builder.parse(is);

            return document;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServicesHelper.loadXMLString: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
            return null;
        }
    }

    public static String parseXML(String responseXml, String MethodName) {
        try {
            // Example: MethodName "GetDriver" looks for elements named "GetDriverResult" anywhere
            // in the document; "ns:GetDriverResult" would not match.
            String resultName = MethodName + "Result";
            Document document = loadXMLString(responseXml);
            if (document == null) {
                return null;
            }
            NodeList nodeList = document.getElementsByTagName(resultName);
            if (nodeList != null && nodeList.getLength() != 0) {
                // The text of all descendants is joined, so an empty element gives "". A missing
                // element or a failed parse gives null.
                return (nodeList.item(0)).getTextContent();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("WebServicesHelper.parseXML: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG, "Exception", e);
        }
        return null;
    }
}

/*
 * Reads ECM data from a serial device file and can join a Wi-Fi network on request. The private
 * constructor opens /dev/ttyS3 at 38400 baud, and open starts a ReadThread that passes each read
 * to onDataReceived. onDataReceived strips CRLF, buffers the text in data, and cuts off everything
 * through the first "}" as one JSON message for processLine. Type 1 messages carry RPM, speed,
 * odometer, engine hours and a uid, which are stored in fields and mostly sent to ECMDataManager;
 * type 2 messages carry an SSID and password for checkWifiOnAndConnected. close interrupts the
 * reader and closes the port, and open reopens it if needed.
 */
package ecm.processors.lx;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import android_serialport_api.SerialPort;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.processors.ProcessorsUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class LXSerialDriver {
    String TAG = "LXSerialDriver";
    /**
     * Text received since the last consumed "}".
     */
    private String data;
    private double odometer;
    private double rpm;
    private double speed;
    private double totalEngineHours;
    /**
     * The only parsed value readable from outside, through getUId.
     */
    private String uid;
    private ReadThread mReadThread;

    protected SerialPort mSerialPort;
    protected OutputStream mOutputStream;
    private InputStream mInputStream;

    private static LXSerialDriver sharedInstance = null;

    /**
     * If opening fails, the streams stay null, so a ReadThread returns at once until open retries.
     */
    private LXSerialDriver() {
        openPort(".LXSerialDriver");
    }

    /** Opens the port and its streams. A failure is only logged, under the caller's name. */
    private void openPort(String caller) {
        try {
            mSerialPort = getSerialPort();
            mOutputStream = mSerialPort.getOutputStream();
            mInputStream = mSerialPort.getInputStream();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + caller + ": ",  e.getMessage());
            ApolloLogger.getInstance().e(TAG, caller + ":", e);
        }
    }

    /**
     * Does nothing when Wi-Fi is off or already on the requested SSID. A network id of -1 means no
     * current network, so the config is just added; WifiInfo reports the SSID in quotes, hence the
     * quoted comparison.
     */
    public static void checkWifiOnAndConnected(String ssid, String password) {
        WifiManager wifiManager = (WifiManager) MyApplication.GetAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo.getNetworkId() == -1) {
                saveWpaConfig(wifiManager, ssid, password);
            } else {
                // Connected to another network: switch to the requested one
                if (!wifiInfo.getSSID().equals("\"" + ssid + "\"")) {
                    wifiManager.disableNetwork(wifiInfo.getNetworkId());
                    saveWpaConfig(wifiManager, ssid, password);
                }
            }
        }
    }

    /**
     * Not synchronized; the constructor has already opened the port before these defaults are set.
     */
    public static LXSerialDriver getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new LXSerialDriver();
            sharedInstance.data = "";
            sharedInstance.odometer = 0.0d;
            sharedInstance.totalEngineHours = 0.0d;
            sharedInstance.rpm = 0.0d;
            sharedInstance.speed = 0.0d;
            sharedInstance.uid = "";
        }
        return sharedInstance;
    }

    /**
     * Reuses an existing port, so a second call does not reopen the device.
     */
    private SerialPort getSerialPort() throws IOException {
        if (mSerialPort == null) {
            mSerialPort = new SerialPort(new File("/dev/ttyS3"), 38400, 0);
        }
        return mSerialPort;
    }

    /**
     * One message is taken per call: from "{"a":1}{"b" only {"a":1} is parsed and {"b" stays
     * buffered for the next chunk.
     */
    private void onDataReceived(byte[] buffer, int size) {
        try {
            String s = new String(buffer, 0, size);
            s = s.replace("\r\n", "");
            data += s;
            int iEnd = data.indexOf("}");
            if (iEnd > -1) {
                String json = data.substring(0, iEnd + 1);
                if (iEnd < data.length()) {
                    data = data.substring(iEnd + 1);
                } else {
                    data = "";
                }

                processLine(json);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onDataReceived: ",  e.getMessage());
            ApolloLogger.getInstance().e(TAG, ".onDataReceived:", e);
        }
    }

    /**
     * getString throws when a key is absent, skipping the remaining fields and the log for that
     * message. A JSON null comes back as the text "null", so it is treated as absent.
     */
    private void processLine(String s) {
        if (s.length() > 0) {
            try {
                JSONObject jObject = new JSONObject(s);
                int iType = jObject.getInt("msg_type");
                String logMessage = "ECM data:";
                switch (iType) {
                    case 1:
                        String sVal = jObject.getString("rpm");
                        if (sVal != null && !sVal.equals("null")) {
                            // Non-numeric text throws here and ends processing of this message.
                            rpm = Double.valueOf(sVal);
                            if (rpm >= ProcessorsUtils.MIN_RPM) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                                logMessage = logMessage + " RPM = " + rpm;
                            }
                        }

                        sVal = jObject.getString("spd");
                        if (sVal != null && !sVal.equals("null")) {
                            double dVal = Double.valueOf(sVal);
                            speed = dVal;
                            // Values of 255 or more stay raw in the field and are neither sent nor
                            // logged.
                            if (speed < 255) {
                                speed = Utils.ConvertKmhToMPH(dVal);
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                                logMessage = logMessage + " SPEED = " + speed;
                            }
                        }

                        sVal = jObject.getString("odo");
                        if (sVal != null && !sVal.equals("null")) {
                            odometer = Double.valueOf(sVal);
                            odometer = Utils.ConvertKmhToMPH(odometer);
                            ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                            logMessage = logMessage + " ODO = " + odometer;
                        }

                        sVal = jObject.getString("eng_hrs");
                        if (sVal != null && !sVal.equals("null")) {
                            double dVal = Double.valueOf(sVal);
                            totalEngineHours = dVal;
                            // Forwarded only in range, logged either way.
                            if (totalEngineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && totalEngineHours < ProcessorsUtils.MAX_ENGINE_HOURS) {
                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(totalEngineHours));
                            }
                            logMessage = logMessage + " ENG_HOURS = " + totalEngineHours;
                        }

                        sVal = jObject.getString("uid");
                        if (sVal != null && !sVal.equals("null")) {
                            // Stored only; not sent to ECMDataManager.
                            uid = sVal;
                        }
                        break;
                    case 2:
                        String ssid = jObject.getString("ssid");
                        // An empty SSID is ignored and "pswd" is then never read.
                        if (ssid.length() > 0) {
                            String pass = jObject.getString("pswd");
                            checkWifiOnAndConnected(ssid, pass);
                        }
                        break;
                }

                // Type 2 and unknown types leave the message unchanged, so they never log.
                if (!"ECM data:".equals(logMessage)) {
                    Utils.CreateECMLogFile(logMessage);
                    ApolloLogger.getInstance().d(this.getClass().getSimpleName(), logMessage + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".processLine: ",  e.getMessage());
                ApolloLogger.getInstance().e(TAG, ".processLine:", e);
            }
        }
    }

    /**
     * SSID and key are wrapped in quotes, as WifiConfiguration expects for text values; if
     * addNetwork returns -1 nothing is enabled or saved.
     */
    private static void saveWpaConfig(WifiManager wifiManager, String ssid, String password) {
        WifiConfiguration wifiConfig = new WifiConfiguration();

        wifiConfig.SSID = "\"" + ssid + "\"";
        wifiConfig.preSharedKey = "\"" + password + "\"";
        int networkId = wifiManager.addNetwork(wifiConfig);
        if (networkId != -1) {
            // Passing true also disables the other configured networks.
            wifiManager.enableNetwork(networkId, true);
            wifiManager.saveConfiguration();
        }
    }

    public class ReadThread extends Thread {
        private ReadThread() {
        }

        @Override
        public void run() {
            super.run();
            // Ends on interrupt, a null stream, or an IOException; each pass reads up to 64 bytes
            // into a fresh buffer.
            while (!isInterrupted()) {
                try {
                    byte[] buffer = new byte[64];
                    if (mInputStream != null) {
                        int bytesRead = mInputStream.read(buffer);
                        if (bytesRead > 0) {
                            onDataReceived(buffer, bytesRead);
                        }
                    } else {
                        return;
                    }
                } catch (IOException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".ReadThread: ",  e.getMessage());
                    ApolloLogger.getInstance().e(TAG, ".ReadThread:", e);
                    return;
                }
            }
        }
    }

    /**
     * With mSerialPort null afterwards, the next open reopens the device and openPort replaces
     * both streams.
     */
    public void close() {
        if (mReadThread != null) {
            mReadThread.interrupt();
        }
        if (mSerialPort != null) {
            mSerialPort.close();
            mSerialPort = null;
        }
    }

    public String getUId() {
        return uid;
    }

    /**
     * Each call starts a new ReadThread and replaces the stored reference to any earlier one.
     */
    public void open() {
        if (mSerialPort == null) {
            openPort(".open");
        }
        mReadThread = new ReadThread();
        mReadThread.start();
    }
}

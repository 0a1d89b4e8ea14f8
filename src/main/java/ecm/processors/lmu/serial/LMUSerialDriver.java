/*
 * Turns a USB serial text stream from a vehicle data unit into ECM readings. connect opens the
 * port at 115200 baud and starts a SerialInputOutputManager on a new thread. onNewData buffers
 * incoming text in serialData until a CRLF arrives, passes every complete line to processData, and
 * keeps the unfinished tail. processData splits each line on "{" and sends VIN, odometer, speed,
 * RPM and engine hours to ECMDataManager. getInstance builds the disconnect receiver, connect
 * registers it, and disconnect unregisters it; disconnect runs on that broadcast, on a read error,
 * or when opening the port fails.
 */
package ecm.processors.lmu.serial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Build;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;
import ecm.processors.lmu.LMUBluetoothDriver;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import services.ApolloLogger;

import utils.MyApplication;
import utils.Utils;

public class LMUSerialDriver implements SerialInputOutputManager.Listener {
    private final String TAG = LMUBluetoothDriver.class.getName();
    private UsbSerialPort serialPort;
    private UsbDeviceConnection connection;
    private SerialInputOutputManager ioManager;
    private BroadcastReceiver disconnectBroadcastReceiver;
    /**
     * Holds 0 or 2, set by getInstance, connect and disconnect.
     */
    private int connectionState;
    /**
     * Text received since the last CRLF; it is cleared on each fresh connect, so no leftovers from
     * an earlier session are prepended.
     */
    private String serialData;

    /**
     * connect filters the disconnect receiver on this action, so broadcasting it tears the
     * connection down.
     */
    String INTENT_ACTION_DISCONNECT = "rd.HoursOfService.Disconnect";

    private static LMUSerialDriver instance = null;

    /**
     * Not synchronized. An exception during creation is caught silently, so the caller gets
     * whatever was assigned, possibly null.
     */
    public static LMUSerialDriver getInstance() {
        try {
            if (instance == null) {
                instance = new LMUSerialDriver();
                // 0 = disconnected
                instance.connectionState = 0;

                // The receiver must exist before connect registers it; it is only built here.
                instance.registerBroadcastReceiver();
            }
        } catch (Exception e) {
        }

        return instance;
    }

    /**
     * Used both to cut the buffer in onNewData and to split lines in processData; as a regex for
     * split it matches the two characters literally.
     */
    private String endLine = "\r\n";

    /**
     * Fields are positional after the "{" split: index 2 VIN, 3 odometer, 4 speed, 5 RPM, 6 engine
     * hours, and indices 0 and 1 are not read. A field is only read when all earlier ones exist.
     */
    private void processData(String s) {
        try {
            // An empty chunk gives one empty line, which splits into a single part and sends
            // nothing.
            String[] lines = s.split(endLine);
            if (lines.length > 0) {
                for (String line : lines) {
                    try {
                    // Every "|" is removed before splitting.
                    line = line.replace("|", "");
                    // Pattern.quote is needed because "{" alone is a regex metacharacter. Example:
                    // "x{y{VIN{1609344{2778{12000{6000" gives seven parts.
                    String[] parts = line.split(Pattern.quote("{"));

                    String vinNumber = "";
                    double odometer = 0;
                    double rpm = 0;
                    double speed = 0;
                    double totalEngineHours = 0;
                    String logMessage = "ECM data:";


                    int len = parts.length;
                    if (len > 0) {
                        if (len > 2) {
                            vinNumber = parts[2];
                            if (vinNumber != null) {
                                // Only a VIN longer than 15 characters has "*" removed and is
                                // trimmed; shorter values pass through unchanged.
                                if (vinNumber.length() > 15) {
                                    vinNumber = vinNumber.replace("*", "");
                                    vinNumber = vinNumber.trim();
                                }
                            }
                            // Sent for every line with at least three parts, even when the VIN is
                            // empty.
                            ECMDataManager.getInstance().OnVIN(new ECMStringValue(vinNumber));

                            if (len > 3) {
                                // A field that is not a number throws here. The per-line catch then
                                // drops the rest of this line; later lines in the chunk are still
                                // processed. Raw 1609344 / 1000 = 1609.344 before the km-to-miles
                                // conversion.
                                odometer = Double.parseDouble(parts[3]) / 1000;
                                odometer = Utils.ConvertKmToMiles(odometer);
                                // Forwarded only inside [MIN_ODOMETER, MAX_ODOMETER), but logged
                                // either way.
                                if (odometer >= ProcessorsUtils.MIN_ODOMETER && odometer < ProcessorsUtils.MAX_ODOMETER) {
                                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                                }

                                logMessage = logMessage + " ODO = " + odometer;

                                if (len > 4) {
                                    // Raw × 0.036 gives km/h before conversion: 2778 becomes
                                    // 100.008 km/h.
                                    speed = Double.parseDouble(parts[4]) * 0.036;
                                    speed = Utils.ConvertKmhToMPH(speed);
                                    // The cast truncates toward zero, so speed is sent and logged
                                    // as a whole number.
                                    int iSpeed = (int) speed;
                                    if (iSpeed >= ProcessorsUtils.MIN_SPEED) {
                                        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(iSpeed));

                                        logMessage = logMessage + " SPEED = " + iSpeed;
                                    }
                                    if (len > 5) {
                                        // Raw × 0.1, so 12000 becomes 1200 and is sent as an int.
                                        rpm = Double.parseDouble(parts[5]) * 0.1;
                                        int iRpm = (int) rpm;
                                        if (iRpm >= ProcessorsUtils.MIN_RPM) {
                                            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(iRpm), true);

                                            logMessage = logMessage + " RPM = " + iRpm;
                                        }
                                        if (len > 6) {
                                            // Raw × 0.05, so 6000 becomes 300 hours; forwarded
                                            // only in range, logged either way.
                                            totalEngineHours = Double.parseDouble(parts[6]) * 0.05;
                                            if (totalEngineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && totalEngineHours < ProcessorsUtils.MAX_ENGINE_HOURS) {
                                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(totalEngineHours));
                                            }

                                            logMessage = logMessage + " ENG_HOURS = " + totalEngineHours;
                                        }
                                    }
                                }
                            }

                            // Logged only when a numeric field was appended; a line carrying only
                            // a VIN leaves the message unchanged and writes no log.
                            if (!"ECM data:".equals(logMessage)) {
                                Utils.CreateECMLogFile(logMessage);
                                ApolloLogger.getInstance().d(this.getClass().getSimpleName(), logMessage + " :: " + System.currentTimeMillis() + " :: " + new Date().toString());
                            }
                        }
                    }
                    } catch (Exception e) {
                        // This per-line catch keeps one bad line from stopping the others.
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".processData: ",  e.getMessage());
                        ApolloLogger.getInstance().e(TAG, ".processData:", e);
                    }
                }
            }
        } catch (Exception e) {
            // Outer catch covers failures outside the per-line loop, such as in the first split.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processData: ",  e.getMessage());
            ApolloLogger.getInstance().e(TAG, ".processData:", e);
        }
    }

    public LMUSerialDriver() {
    }

    /**
     * Setup runs only while no port is held; a second call skips it but still sets state 2. The
     * receiver is registered before open so the failure path's disconnect can unregister it.
     */
    public void connect(UsbDeviceConnection connection, UsbSerialPort serialPort) throws IOException {
        if (this.serialPort == null) {
            serialData = "";

            this.connection = connection;
            this.serialPort = serialPort;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // RECEIVER_NOT_EXPORTED keeps other apps from delivering the disconnect action.
                MyApplication.GetAppContext().registerReceiver(disconnectBroadcastReceiver, new IntentFilter(INTENT_ACTION_DISCONNECT), Context.RECEIVER_NOT_EXPORTED);
            } else {
                MyApplication.GetAppContext().registerReceiver(disconnectBroadcastReceiver, new IntentFilter(INTENT_ACTION_DISCONNECT));
            }

            try {
            this.serialPort.open(connection);
            // 115200 baud, 8 data bits, 1 stop bit, no parity, with DTR and RTS raised afterwards.
            this.serialPort.setParameters(115200, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
            this.serialPort.setDTR(true);
            this.serialPort.setRTS(true);
            } catch (IOException e) {
                // Releases the port, connection and receiver, then rethrows, so state 2 is never
                // set on failure.
                disconnect();
                throw e;
            }

            // The manager reads on its own thread, so onNewData and onRunError run there, not
            // on the caller's thread.
            ioManager = new SerialInputOutputManager(this.serialPort, LMUSerialDriver.this);
            new Thread(ioManager).start();
        }

        // 2 = connected
        connectionState = 2;
    }

    /**
     * Each resource is nulled after release, so repeated calls skip what is already gone; a failed
     * unregister is ignored.
     */
    public void disconnect() {
        connectionState = 0;
        if (ioManager != null) {
            // Clearing the listener first stops onNewData and onRunError from reaching this object
            // during teardown.
            ioManager.setListener(null);
            ioManager.stop();
            ioManager = null;
        }
        if (serialPort != null) {
            try {
                // Lowering DTR and RTS is best effort; a failure is ignored so that close still
                // runs.
                serialPort.setDTR(false);
                serialPort.setRTS(false);
            } catch (Exception ignored) {
            }
            try {
                serialPort.close();
            } catch (Exception ignored) {
            }
            serialPort = null;
        }
        if (connection != null) {
            connection.close();
            connection = null;
        }

        try {
            MyApplication.GetAppContext().unregisterReceiver(disconnectBroadcastReceiver);
        } catch (Exception ignored) {
        }
    }

    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public void onNewData(byte[] data) {
        String s = new String(data);
        serialData = serialData + s;

        // Example: buffer "A\r\nB\r\nC" has its last CRLF at 4, so "A\r\nB" is processed and "C"
        // waits for the next chunk; +2 skips the CRLF itself.
        if (serialData.contains(endLine)) {
            int iEndIndex = serialData.lastIndexOf(endLine);
            String sData = serialData.substring(0, iEndIndex);
            serialData = serialData.substring(iEndIndex + 2);

            processData(sData);
        }
    }

    @Override
    public void onRunError(Exception e) {
        // A read-loop failure tears everything down; reading resumes only after a new connect.
        disconnect();
    }

    /**
     * Only creates the receiver; registration happens in connect.
     */
    public void registerBroadcastReceiver() {
        disconnectBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                disconnect();
            }
        };
    }
}

/*
 * Opens a Bluetooth RFCOMM socket to one device and reads its byte stream on a background thread.
 * Incoming bytes are cut into CRLF-terminated records, and each "@J" record is parsed into RPM,
 * speed, odometer, engine hours and VIN, which are pushed to ECMDataManager. Callers must call
 * open() and, only if it returned true, then call run(), which starts the reading thread. close()
 * returns at once and tears the streams and socket down on its own thread; the isClosing flag and
 * the bluetoothSocket field it clears are what isOpen(), open() and the reading loop watch.
 */
package ecm.processors.kt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import services.ApolloLogger;

import utils.Utils;

public class KTBluetoothDriver {
    private final String TAG = KTBluetoothDriver.class.getName();
    private final BluetoothDevice device;
    /**
     * Service record UUID that open() passes to createRfcommSocketToServiceRecord.
     */
    private UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Both streams are taken from the socket only in run(), and are closed by the teardown thread
     * in close().
     */
    private OutputStream writer = null;
    private InputStream inputStream = null;
    /**
     * True only while open() is inside connect(); KTBluetoothUtil treats a connecting driver as
     * busy and will not replace it.
     */
    private boolean isConnecting = false;
    /**
     * Once set, isOpen() reports false at once, even while the socket is still connected, which
     * also ends the reading loop in run().
     */
    private boolean isClosing = false;
    /**
     * Null before open(), and null again once the close() thread finishes; open() waits on that
     * null before reopening.
     */
    private BluetoothSocket bluetoothSocket = null;
    // What the reads brought after the last complete record, kept until its CRLF arrives.
    private String pendingData = "";

    public KTBluetoothDriver(BluetoothDevice device) {
        this.device = device;
    }

    private boolean isClosing(){
        return  isClosing;
    }

    private void  processData(String data){
        try {
            if(data != null && data.length() > 0) {
                String[] splitData = data.split(",");
                if (splitData.length > 0) {
                    if (splitData[0].equals("@J")) {
                        if (splitData.length > 22) {
                            // Raw value times 0.125, truncated: 6400 gives 800, which is published
                            // only if it reaches MIN_RPM.
                            int rpm = (int) (Integer.parseInt(splitData[22]) * 0.125);
                            if (rpm >= ProcessorsUtils.MIN_RPM) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                            }
                            if (splitData.length > 23) {
                                // Integer division by 256 drops the fraction before dividing by
                                // MILES_TO_KM. Only results of 120 or less are published.
                                int speed = (int) (Integer.parseInt(splitData[23]) / 256 / Utils.MILES_TO_KM);
                                if (speed <= 120) {
                                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                                }
                                if (splitData.length > 24) {
                                    // The published value is raw * 5 / 1609.34, e.g. raw 321868
                                    // gives 1609340 / 1609.34 = 1000.0.
                                    double odometerKM = Integer.parseInt(splitData[24])*5;
                                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometerKM/1609.34));
                                    if(splitData.length > 25){
                                        double engineHours = Integer.parseInt(splitData[25]) * 0.05;
                                        // Truncated to whole hours: raw 20010 gives 1000.5, then
                                        // 1000, before the range check.
                                        engineHours = (int) engineHours;
                                        if(engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS){
                                            ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                                        }
                                        if(splitData.length > 26){
                                            String data_item = splitData[26];
                                            // Only a field longer than MAX_VIN_LENGTH counts as a
                                            // VIN; '*' characters become spaces and the trim drops
                                            // those at the ends.
                                            if(data_item != null &&  data_item.length() > ProcessorsUtils.MAX_VIN_LENGTH ){
                                                data_item = data_item.replace('*',' ');
                                                data_item = data_item.trim();
                                                ECMDataManager.getInstance().OnVIN(new ECMStringValue(data_item));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG +".processData: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG,".processData: ",e);
        }

    }

    /**
     * Returns false if a close is already under way. isClosing is cleared only when open() reopens
     * an open driver, so after any other call isOpen() stays false for this instance.
     */
    public boolean close() {
        if(isClosing){
            return false;
        }
        isClosing = true;
        // Teardown runs on its own thread, so close() returns true before anything is closed. It
        // closes the input stream, then the writer, then the socket, with pauses of 1000, 500 and
        // 500 ms before each step.
        new Thread(){
            @Override
            public void run(){
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG +".close.InterruptedException: ", e.getMessage());
                    ApolloLogger.getInstance().e(TAG, ".close.InterruptedException.", e);
                }
                if(inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG +".close.IOException: ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, ".close.IOException.", e);
                    }
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG +".close.InterruptedException2: ", e.getMessage());
                    ApolloLogger.getInstance().e(TAG, ".close.InterruptedException2.", e);
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG +".close.IOException2: ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG, ".close.IOException2.", e);
                    }
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG +".close.InterruptedException3: ", e.getMessage());
                    ApolloLogger.getInstance().e(TAG, ".close.InterruptedException3.", e);
                }
                if (bluetoothSocket == null) {
                    return;
                }
                try {
                    bluetoothSocket.close();
                } catch (IOException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG +".close.IOException3: ", e.getMessage());
                    ApolloLogger.getInstance().e(TAG, ".close.IOException3.", e);
                }

                // Clearing the field signals the end of teardown to open(), which polls for this
                // null.
                bluetoothSocket = null;
            }
        }.start();
        return true;
    }

    public final boolean isConnecting() {
        return isConnecting;
    }

    public final boolean isOpen() {
        // A driver whose close() has begun counts as closed even if its socket is still connected.
        if (!isClosing() && bluetoothSocket != null) {
            return bluetoothSocket.isConnected();
        }
        return false;
    }

    public boolean open() {

        if (device == null) {
           return false;
        }
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // An adapter that is turned off fails the open without creating a socket.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            return false;
        }

        if (btAdapter.isDiscovering()) {
            btAdapter.cancelDiscovery();
        }

        // Reopening an open driver: close() is started and the loop waits until its thread sets
        // bluetoothSocket to null, about two seconds. Only this path clears isClosing again.
        if (isOpen()) {
            close();
            while (bluetoothSocket != null) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG +".open.InterruptedException: ", e.getMessage());
                    ApolloLogger.getInstance().e(TAG, ".open.InterruptedException: ", e);
                }
            }
            isClosing = false;
        }

        try {
            bluetoothSocket = device.createRfcommSocketToServiceRecord(UUID_SPP);
        } catch (IOException e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG+".open.IOException: ", e.getMessage());
            ApolloLogger.getInstance().e(TAG,".open.IOException: ",e);
            return false;
        }
        // A null socket from the factory call is treated as a failure.
        if (bluetoothSocket == null) {
            return false;
        }
        try {
            // The finally block clears the flag on every path, including failures.
            isConnecting = true;
            // connect() blocks until it connects or throws; the polling loop after it waits in 100
            // ms steps.
            bluetoothSocket.connect();
            while (!bluetoothSocket.isConnected()) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG +".open.InterruptedException2: ", e.getMessage());
                    ApolloLogger.getInstance().e(TAG,".open.InterruptedException2.",e);
                }
            }
        }catch (IOException e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".IOException2: " , e.getMessage());
            ApolloLogger.getInstance().e(TAG,".IOException2.",e);
            e.printStackTrace(System.err);
            try {
                bluetoothSocket.close();
            } catch (IOException e2) {
                ApolloLogger.getInstance().e(TAG, ".open.close.", e2);
            }
            bluetoothSocket = null;
            return false;
        }catch( NullPointerException exception ){
            Utils.SendErrorToFirebaseCrashlytics(TAG+".open.NullPointerException: ", exception.getMessage());
            ApolloLogger.getInstance().e(TAG,".open.NullPointerException.",exception);
            // This path goes through close(), which sets isClosing, so isOpen() stays false
            // afterwards.
            close();
            return false;
        }finally {
            isConnecting = false;
        }

        // The caller must now call run() to start reading.
        return true;
    }

    /**
     * Requires a successful open(), because bluetoothSocket is used directly to get both streams.
     */
    public void run() {
        try {
            writer = bluetoothSocket.getOutputStream();
            inputStream = bluetoothSocket.getInputStream();
            Thread readThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The loop runs until close() starts or the socket drops, and it sleeps
                        // 100 ms whenever no bytes are available.
                        while (isOpen()) {
                            int length = 0 ;
                            if(bluetoothSocket.isConnected()) {
                                length = inputStream.available();
                            }
                            if (length > 0) {
                                // The buffer is sized to available(); read() may still return
                                // fewer bytes, so only bytesRead are decoded.
                                byte[] buffer_data = new byte[length];
                                int bytesRead = inputStream.read(buffer_data);
                                if (bytesRead > 0) {
                                    String data = new String(buffer_data,0,bytesRead);
                                    ApolloLogger.getInstance().w("Data",data);
                                    // A read may hold part of a record or several: each record
                                    // ending in CRLF is parsed on its own.
                                    pendingData += data;
                                    // For example, pendingData "@J,1\r\n@J,2" parses "@J,1" and
                                    // keeps "@J,2" until a later read brings its CRLF.
                                    while (pendingData.contains("\r\n")) {
                                        int endIndex = pendingData.indexOf("\r\n");
                                        String record = pendingData.substring(0, endIndex);
                                        pendingData = pendingData.substring(endIndex + 2);
                                        processData(record);
                                    }
                                }
                            } else {
                                Thread.sleep(100L);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace(System.err);
                        Utils.SendErrorToFirebaseCrashlytics(TAG +".run: ", e.getMessage());
                        ApolloLogger.getInstance().e(TAG,".run: ",e);
                        close();
                    }
                    System.err.println("Reading thread finished");
                }
            });
            readThread.start();
        } catch (IOException e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG+".run.e1: ", e.getMessage());
            e.printStackTrace(System.err);
            ApolloLogger.getInstance().e(TAG, ".run: ", e);
            close();
        }
    }
}

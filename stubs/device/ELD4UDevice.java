/*
 * Stand-in for an in-cab device: an ELD4U engine adapter, the Bluetooth LE box plugged into the
 * truck's diagnostic port that the app reads through ecm.processors.eld4u.ELD4UGattBluetooth.
 * It is played on Robolectric's Bluetooth shadows, so it is for tests and the start only; the
 * app's own code never refers to it.
 *
 * The phone sees a remote LE device with the given name and address. A GATT connection to it is
 * answered as the device would: connected, then one primary service c9b88775-394a-49cc-a0e9-
 * 17d75c91a6a6 with a notifying characteristic of the same UUID and its Client Characteristic
 * Configuration descriptor (0x2902). Once the phone has written "enable notifications" there, the
 * device notifies one engine record a second while drive() runs, computed from its state:
 *   0,0,<VIN>,<engine 1 on / 0 off>,<rpm>,<odometer km>,<speed km/h>,<engine hours><\r
 * (the two leading fields, which the phone does not read, are sent as 0), cut into notifications
 * of at most 20 bytes as a link with the default MTU carries them. The connection answer and the
 * notifications reach the app on the main looper, after the call that caused them has returned,
 * as the Bluetooth stack posts them (discovery and the descriptor write are answered by
 * Robolectric's ShadowBluetoothGatt itself).
 * advertise() puts it in range of the phone's LE scans; unplugged from the diagnostic port it
 * drops the connection and takes no new one until it is plugged in again.
 */
package device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class ELD4UDevice extends LeDevice {

    private static final UUID SERVICE_UUID = UUID.fromString("c9b88775-394a-49cc-a0e9-17d75c91a6a6");
    private static final UUID ECM_UUID = UUID.fromString("c9b88775-394a-49cc-a0e9-17d75c91a6a6");


    /** What this device serves on the phone's connection; null until the phone connects. */
    private BluetoothGattCharacteristic ecmCharacteristic;

    private boolean plugged = true;
    private String vin = "";
    private boolean engineOn;
    private int rpm;
    private double speedKmh;
    private double odometerKm;
    private double engineHours;

    public ELD4UDevice(String name, String address) {
        super(name, address);
    }

    /** Unplugged, the device loses power: the phone's connection drops and no new one is taken. */
    public void setPlugged(boolean plugged) {
        this.plugged = plugged;
        BluetoothGatt connection = gatt;
        if (!plugged && connection != null) {
            gatt = null;
            ShadowBluetoothGatt shadow = Shadow.extract(connection);
            stack.post(() -> shadow.getGattCallback().onConnectionStateChange(connection,
                    BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setEngineOn(boolean engineOn) {
        this.engineOn = engineOn;
    }

    public void setRpm(int rpm) {
        this.rpm = rpm;
    }

    public void setSpeedKmh(double speedKmh) {
        this.speedKmh = speedKmh;
    }

    public void setOdometerKm(double odometerKm) {
        this.odometerKm = odometerKm;
    }

    public void setEngineHours(double engineHours) {
        this.engineHours = engineHours;
    }

    /**
     * The truck runs for the given seconds (on the main looper's clock) at the current speed: at
     * the end of each second the odometer has moved on by the distance covered, the engine hours
     * have grown if the engine runs, and the device notifies the record of that moment if the
     * phone has subscribed.
     */
    public void drive(int seconds) {
        for (int i = 1; i <= seconds; i++) {
            stack.postDelayed(this::runOneSecond, i * 1000L);
        }
    }

    private void runOneSecond() {
        odometerKm += speedKmh / 3600.0;
        if (engineOn) {
            engineHours += 1 / 3600.0;
        }
        notifyRecord();
    }

    /** A new connection from the phone: the device takes it and offers its service. */
    @Override
    void accept(BluetoothGatt connection) {
        if (!plugged) {
            return;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = notifying(ECM_UUID);
        service.addCharacteristic(characteristic);

        ShadowBluetoothGatt shadow = Shadow.extract(connection);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        ecmCharacteristic = characteristic;
        connected(connection);
    }

    /** Sends the current record when the phone is connected and has enabled notifications. */
    private void notifyRecord() {
        String record = String.format(Locale.US, "0,0,%s,%d,%d,%.1f,%.1f,%.2f<\r",
                vin, engineOn ? 1 : 0, rpm, odometerKm, speedKmh, engineHours);
        notifyBytes(ecmCharacteristic, record.getBytes(StandardCharsets.US_ASCII));
    }
}

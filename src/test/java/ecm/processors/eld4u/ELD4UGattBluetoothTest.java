package ecm.processors.eld4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import bussinessLogic.SpeedThresholdManager;

import device.ELD4UDevice;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;

import modelClasses.ELD;
import modelClasses.VehicleProfile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import services.BluetoothService;

import utils.MySingleton;

/**
 * An ELD4U device (the stand-in) connected through the app's own path: ConnectionManager,
 * BluetoothConnectionManager, ELD4UGattBluetooth over GATT notifications, ECMDataManager and the
 * BluetoothService that decides from the speed whether the truck is driving.
 */
@RunWith(RobolectricTestRunner.class)
public class ELD4UGattBluetoothTest {

    private static final String VIN = "1HGCM82633A004352";

    @After
    public void tearDown() {
        BluetoothConnectionManager.getInstance().disconnectDevice(true);
    }

    @Test
    public void engineDataOfTheDeviceReachesECMDataManagerAndHighwaySpeedIsDriving() {
        // The app's configuration record keeps the chosen device; a truck is selected.
        MySingleton.getInstance().setEld(new ELD());
        MySingleton.getInstance().setVehicleProfile(new VehicleProfile());
        Robolectric.buildService(BluetoothService.class).create().startCommand(0, 1);

        ELD4UDevice device = new ELD4UDevice("ELD4U-0042", "00:11:22:33:44:55");
        device.setVin(VIN);
        device.setEngineOn(true);
        device.setRpm(800);
        device.setOdometerKm(160934.4);
        device.setEngineHours(1234.5);

        ConnectionManager.getInstance().connectDevice(device.getBluetoothDevice());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ConnectionManager.getInstance().isDeviceConnected());

        // Idling at the yard: engine data arrives, the truck is not moving.
        device.drive(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ECMDataManager ecm = ECMDataManager.getInstance();
        assertTrue(BluetoothService.lasEngineState);
        assertEquals(800, ecm.getLastRPM(), 0);
        assertEquals(0, ecm.getLastSpeed(), 0);
        assertEquals(100000, ecm.getLastOdometer(), 0.1);
        assertEquals(VIN, BluetoothService.getLastVINValue().getValue());
        assertEquals(1234.5, BluetoothService.getLastTotalEngineHoursValue().getValue(), 0.01);
        assertEquals(0, MySingleton.getInstance().getMovementProcess().getFirstInMotion().getTimestamp());

        // On the highway at 97 km/h (60.3 mph), above the driving threshold.
        device.setSpeedKmh(97);
        device.drive(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(60.27, ecm.getLastSpeed(), 0.05);
        assertTrue(ecm.getLastSpeed() > SpeedThresholdManager.getDrivingThresholdMPH());
        assertTrue(MySingleton.getInstance().getMovementProcess().getFirstInMotion().getTimestamp() > 0);
    }
}

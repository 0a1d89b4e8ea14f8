package ecm.processors.eld4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import bussinessLogic.SpeedThresholdManager;

import device.ELD4UDevice;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.processors.ax.AXBluetoothUtil;
import ecm.processors.kt.KTBluetoothUtil;
import ecm.processors.vna.VNABluetoothUtil;

import modelClasses.ELD;
import modelClasses.VehicleProfile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import services.BluetoothService;

import utils.MySingleton;
import utils.Utils;

/**
 * An ELD4U device (the stand-in) connected through the app's own path: ConnectionManager,
 * BluetoothConnectionManager, ELD4UGattBluetooth over GATT notifications, ECMDataManager and the
 * BluetoothService that decides from the speed whether the truck is driving. The classic
 * Bluetooth AX, KT and VNA drivers read what a device sends over Robolectric's serial link.
 */
@RunWith(RobolectricTestRunner.class)
public class ELD4UGattBluetoothTest {

    private static final String VIN = "1HGCM82633A004352";

    @After
    public void tearDown() {
        BluetoothConnectionManager.getInstance().disconnectDevice(true);
        KTBluetoothUtil.disconnectDevice();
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

    /** An "@J" record: fields 22 to 26 are RPM 800, speed 0, the odometer, 1200 engine hours and the VIN. */
    private static String record(int odometer, String vin) {
        return "@J,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,6400,0," + odometer + ",24000," + vin + "*\r\n";
    }

    /** A classic Bluetooth device of this name, as the phone (Bluetooth on) sees it once paired. */
    private static BluetoothDevice classicDevice(String name, String address) {
        BluetoothAdapter.getDefaultAdapter().enable();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        return device;
    }

    /** The serial link the driver has opened, once it is open. */
    private static BluetoothSocket link(Object driver) throws InterruptedException {
        assertTrue(within(() -> ReflectionHelpers.<Boolean>callInstanceMethod(driver, "isOpen")));
        return ReflectionHelpers.getField(driver, "bluetoothSocket");
    }

    /** The device sends these bytes over the link; returns once the driver has read them. */
    private static void send(BluetoothSocket link, byte[] bytes) throws Exception {
        ShadowBluetoothSocket shadow = Shadow.extract(link);
        shadow.getInputStreamFeeder().write(bytes);
        assertTrue(within(() -> {
            try {
                return link.getInputStream().available() == 0;
            } catch (IOException e) {
                return false;
            }
        }));
    }

    /** Waits up to 5 s for what the driver's reading thread does. */
    private static boolean within(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    private static String lastVin() {
        return BluetoothService.getLastVINValue() == null ? null : BluetoothService.getLastVINValue().getValue();
    }

    @Test
    public void aRecordOfTheClassicAXDeviceSplitAcrossTwoReadsGivesTheWholeOdometer() throws Exception {
        MySingleton.getInstance().setEld(new ELD());
        ECMDataManager.getInstance().resetLastOdometer();
        ConnectionManager.getInstance().connectDevice(classicDevice("AX-0042", "00:11:22:33:44:66"));
        BluetoothSocket link = link(ReflectionHelpers.getStaticField(AXBluetoothUtil.class, "driver"));

        // 32186800 × 5 m is 100000 miles; the link cuts the record in the middle of it.
        String record = record(32186800, VIN);
        int cut = record.indexOf("3218") + 4;
        send(link, record.substring(0, cut).getBytes());
        send(link, record.substring(cut).getBytes());

        within(() -> ECMDataManager.getInstance().getLastOdometer() > 99_000);
        assertEquals(100000, ECMDataManager.getInstance().getLastOdometer(), 0.1);
    }

    @Test
    public void twoRecordsOfTheKTDeviceInOneReadGiveItsVin() throws Exception {
        MySingleton.getInstance().setVehicleProfile(new VehicleProfile());
        Robolectric.buildService(BluetoothService.class).create().startCommand(0, 1);
        BluetoothSocket link = link(KTBluetoothUtil.connectDevice(classicDevice("KT-0042", "00:11:22:33:44:77").getAddress()));

        String vin = "1FUJGLDR0CLBP8834";
        send(link, (record(32186800, vin) + record(32186808, vin)).getBytes());

        within(() -> vin.equals(lastVin()));
        assertEquals(vin, lastVin());
    }

    @Test
    public void theVinFrameOfTheClassicVNADeviceGivesItsVin() throws Exception {
        MySingleton.getInstance().setEld(new ELD());
        MySingleton.getInstance().setVehicleProfile(new VehicleProfile());
        Robolectric.buildService(BluetoothService.class).create().startCommand(0, 1);
        ConnectionManager.getInstance().connectDevice(classicDevice("VNA-0042", "00:11:22:33:44:88"));
        BluetoothSocket link = link(ReflectionHelpers.getStaticField(VNABluetoothUtil.class, "driver"));

        // C0, the length (0 + 27 bytes after it), a J1939 message (06) of PGN FEEC, three more
        // header bytes, the VIN with its '*' end, and the checksum.
        String vin = "1XKAD49X7DJ351234";
        send(link, Utils.hexStringToByteArray("C0001B060000FEEC000000" + Utils.bytesToHex((vin + "*").getBytes()) + "00"));

        within(() -> vin.equals(lastVin()));
        assertEquals(vin, lastVin());
    }
}

package apollo.hos.malfunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import bussinessLogic.EventBL;

import device.ELD4UDevice;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import modelClasses.ELD;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import services.BluetoothService;

import utils.Core;
import utils.MySingleton;

/**
 * The ECM link watched as the ELD rules ask. An engine that stops reporting for a minute is
 * an engine synchronization data diagnostic (code 2), cleared when the data is back; the link down
 * for 30 minutes is an engine synchronization compliance malfunction (E).
 */
@RunWith(RobolectricTestRunner.class)
public class EcmDisconnectionTest {

    private ELD4UDevice device;

    @Before
    public void setUp() {
        MySingleton.getInstance().setEld(new ELD());
        VehicleProfile truck = new VehicleProfile();
        truck.setTractorNumber("TR-118");
        MySingleton.getInstance().setVehicleProfile(truck);
        Robolectric.buildService(BluetoothService.class).create().startCommand(0, 1);

        device = new ELD4UDevice("ELD4U-0042", "00:11:22:33:44:55");
        device.setVin("1HGCM82633A004352");
        device.setEngineOn(true);
        device.setRpm(800);
        device.setOdometerKm(160934.4);
        device.setEngineHours(1234.5);
        ConnectionManager.getInstance().connectDevice(device.getBluetoothDevice());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        BluetoothConnectionManager.getInstance().disconnectDevice(true);
    }

    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void sleepASecond() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Malfunction/diagnostic events recorded so far, as "<code><L|C>" (logged or cleared). */
    private static List<String> recorded() {
        List<String> codes = new ArrayList<>();
        for (Event e : EventBL.GetMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), 0, Long.MAX_VALUE)) {
            boolean logged = e.getEventCode() == EventCode.DIAGNOSTIC_LOGGED.getCode()
                    || e.getEventCode() == EventCode.MALFUNCTION_LOGGED.getCode();
            codes.add(e.getMalFunctionDiagnosticCode() + (logged ? "L" : "C"));
        }
        return codes;
    }

    @Test
    public void engineDataMissingForAMinuteIsADiagnosticClearedWhenItIsBack() {
        // Records a second apart, then a pause shorter than a minute: nothing to record.
        device.drive(5);
        pass(5);
        pass(50);
        device.drive(5);
        pass(5);
        assertEquals(new ArrayList<String>(), recorded());

        // The adapter stays connected but the engine data stops for a minute.
        pass(61);
        assertEquals(List.of("2L"), recorded());
        assertTrue(EventBL.isDiagnosticActive(Core.DiagnosticCode.ENGINE_SYNC));

        // Events are stamped with the wall clock, which Robolectric's looper clock does not move:
        // let a real second pass so the data coming back is stamped after the diagnostic.
        sleepASecond();
        device.drive(3);
        pass(3);
        assertEquals(List.of("2L", "2C"), recorded());
        assertTrue(!EventBL.isDiagnosticActive(Core.DiagnosticCode.ENGINE_SYNC));
    }

    @Test
    public void aClearedPowerMalfunctionNoLongerSetsTheMalfunctionIndicator() {
        String mobileId = MySingleton.getInstance().getMobileId();
        DependencyProvider.INSTANCE.getMalfunctionInstance().triggerPowerMalfunction(System.currentTimeMillis() / 1000);
        assertTrue(EventBL.IsMalFunction(mobileId));
        sleepASecond();
        DependencyProvider.INSTANCE.getMalfunctionInstance().clearPowerMalfunction(System.currentTimeMillis() / 1000);
        assertFalse(EventBL.IsMalFunction(mobileId));
    }

    @Test
    public void linkDownForHalfAnHourIsAnEngineSynchronizationMalfunction() {
        device.drive(3);
        pass(3);
        device.setPlugged(false);
        pass(29 * 60);
        assertEquals(List.of("2L"), recorded());
        sleepASecond();
        pass(2 * 60);
        assertEquals(List.of("2L", "EL"), recorded());
        assertEquals(List.of(Core.MalfunctionCode.ENGINE_SYNC),
                EventBL.GetMalfunctionsLogged(MySingleton.getInstance().getMobileId()));
    }
}

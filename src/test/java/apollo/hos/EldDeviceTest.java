package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.graphics.Color;
import android.location.Location;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;

import device.ELD4UDevice;

import helios.hos.ui.activity.VsMainActivity;

import modelClasses.Driver;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import services.GPSService;

import testsupport.Phone;
import testsupport.Session;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * On the first UI: the driver finds the ELD4U adapter (the device stand-in) on the
 * device list, connects it, and its engine data drives the duty status and the diagnostics.
 */
@RunWith(RobolectricTestRunner.class)
public class EldDeviceTest {

    private ELD4UDevice device;

    @After
    public void tearDown() {
        Session.stop();
    }

    /** Logs in, picks the tractor, finds and picks the adapter; returns the main screen. */
    private PrincipalActivity connectFromTheDeviceList() {
        DeviceListActivity list = Session.logInToDevices();
        device = new ELD4UDevice("ELD4U-0042", "00:11:22:33:44:55");
        device.setVin("1HGCM82633A004352");
        device.setEngineOn(true);
        device.setRpm(800);
        device.setOdometerKm(160934.4);
        device.setEngineHours(1234.5);
        device.advertise();

        Phone.click(list, R.id.btnScan);
        RecyclerView rows = list.findViewById(R.id.rvDevices);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals(1, rows.getAdapter().getItemCount());
        Phone.click(list, "ELD4U-0042");

        DiagnosticDashboardActivity dashboard = Phone.next();
        device.drive(3);
        Session.pass(3);
        assertEquals("800 RPM", text(dashboard, R.id.tvRpm));
        assertEquals("0 mph", text(dashboard, R.id.tvSpeed));
        assertEquals("1234.5 Hours", text(dashboard, R.id.tvEngine));
        assertEquals(dashboard.getString(R.string.passed), text(dashboard, R.id.tvEngineData));

        Phone.click(dashboard, R.id.btnContinue);
        PrincipalActivity main = Phone.next();
        Phone.runServices();
        return main;
    }

    @Test
    public void newScreensFindTheAdapterAndFlagTheLostEngineData() throws Exception {
        Session.start("ecmAutomatic", "1");
        Utils.SaveKey("WithoutDonutsConfig", "true");
        Activity list = Session.logInToDevices();
        device = new ELD4UDevice("ELD4U-0042", "00:11:22:33:44:55");
        device.setVin("1XKAD49X7DJ351234");
        device.setEngineOn(true);
        device.setRpm(800);
        device.setEngineHours(1234.5);
        device.advertise();
        Phone.click(list, R.id.mbScan);
        Phone.click(list, "ELD4U-0042");
        Activity diagnostic = Phone.next();
        device.drive(3);
        Session.pass(3);
        assertTrue(Phone.texts(diagnostic), Phone.find(diagnostic, " - 800") != null);

        Phone.click(diagnostic, R.id.mbContinue);
        Activity main = Phone.next();
        Phone.runServices();
        device.drive(5);
        Session.pass(5);
        assertEquals(R.drawable.check_engine_ok, shadowOf(VsMainActivity.diagnosticMenuItem.getIcon()).getCreatedFromResId());

        // Two minutes at highway speed, with a GPS fix, so no data is missing: the open main screen
        // shows the app's move to D and stays in front while driving.
        Session.fixAt(30.3020, -97.7030);
        device.setSpeedKmh(97);
        device.drive(6);
        Session.pass(6);
        int driverId = MySingleton.getInstance().getActiveDriver().getHosDriverId();
        driveOnUntilDriving(driverId);
        assertEquals("D", DriverBL.GetNewDutyStatus(driverId));
        Session.pass(3);
        assertEquals("D", text(main, R.id.mtvHomeCurrentStatus));
        assertFalse(main.isFinishing());
        device.setPlugged(false);
        Session.pass(61);
        assertEquals(R.drawable.check_engine, shadowOf(VsMainActivity.diagnosticMenuItem.getIcon()).getCreatedFromResId());
    }

    /**
     * Two minutes on at the speed driven, until the app records D (or 40 s passed): the movement's
     * start is stamped with the wall clock, which Robolectric's looper clock does not move, so it
     * is set back by the two minutes driven.
     */
    private void driveOnUntilDriving(int driverId) {
        MySingleton.getInstance().getMovementProcess().getFirstInMotion().setTimestamp(System.currentTimeMillis() - 125_000);
        device.drive(40);
        Phone.waitFor(() -> {
            Session.pass(1);
            return "D".equals(DriverBL.GetNewDutyStatus(driverId));
        }, 40_000);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void drivingMovesTheDriverToDrivingAndTheStopToOnDuty() throws Exception {
        // The carrier lets the ELD change the status from the engine data.
        Session.start("ecmAutomatic", "1");
        PrincipalActivity main = connectFromTheDeviceList();
        Driver driver = MySingleton.getInstance().getActiveDriver();
        assertEquals("OFF", DriverBL.GetNewDutyStatus(driver.getHosDriverId()));

        // Highway speed: the movement starts and the status buttons are refused while it lasts.
        device.setSpeedKmh(97);
        device.drive(6);
        Session.pass(6);
        assertTrue(MySingleton.getInstance().getMovementProcess().getFirstInMotion().getTimestamp() > 0);
        Phone.click(main, R.id.btnOn);
        assertTrue(Phone.texts(main), Phone.find(main, main.getString(R.string.drive_carefully)) != null);
        assertEquals("OFF", DriverBL.GetNewDutyStatus(driver.getHosDriverId()));

        driveOnUntilDriving(driver.getHosDriverId());
        assertEquals("D", DriverBL.GetNewDutyStatus(driver.getHosDriverId()));
        Event driving = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
        assertEquals(EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), driving.getEventOrigin());
        assertEquals(100_000, driving.getVehicleMiles(), 1);

        // No GPS fix while driving, so the event's position is marked missing ("X"): a
        // missing-data diagnostic, which books the positioning check.
        assertEquals("X", driving.getLatitude());
        assertEquals(java.util.List.of(Core.DiagnosticCode.MISSING_DATA),
                EventBL.GetDiagnosticsLogged(MySingleton.getInstance().getMobileId(), driver.getHosDriverId()));
        assertEquals(1, ScheduleBL.GetSchedulesByType(Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal()).size());

        // The truck stops; five minutes on (the stop's start set back as above) the driver is asked
        // to go on duty, and is moved there a minute after the prompt.
        device.setSpeedKmh(0);
        device.drive(6);
        Session.pass(6);
        MySingleton.getInstance().getMovementProcess().getFirstStopped()
                .setTimestamp(System.currentTimeMillis() - 305_000);
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        assertTrue(Phone.waitFor(() -> {
            Session.pass(1);
            return shadowOf(notifications).getNotification(8) != null;
        }, 20_000));
        assertTrue(Phone.waitFor(() -> {
            Session.pass(1);
            return "ON".equals(DriverBL.GetNewDutyStatus(driver.getHosDriverId()));
        }, 70_000));
    }

    @Test
    public void aStopTheGpsHasSeenForFiveMinutesAsksTheDriverToGoOnDuty() throws Exception {
        Session.start("ecmAutomatic", "1");
        PrincipalActivity main = connectFromTheDeviceList();
        Driver driver = MySingleton.getInstance().getActiveDriver();
        device.setSpeedKmh(97);
        device.drive(6);
        Session.pass(6);
        driveOnUntilDriving(driver.getHosDriverId());
        assertEquals("D", DriverBL.GetNewDutyStatus(driver.getHosDriverId()));

        // The truck stops: the engine data's stop has only begun, but the GPS has had the truck at
        // this spot for five minutes, so the driver is asked to go on duty.
        device.setSpeedKmh(0);
        device.drive(6);
        Session.pass(6);
        Session.fixAt(30.3020, -97.7030);
        Location idle = new Location(GPSService.getLastGPSLocation());
        idle.setTime(idle.getTime() - 305_000);
        MySingleton.getInstance().getMovementProcess().setLastIdleKnownLocation(idle);
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        assertTrue(Phone.waitFor(() -> {
            Session.pass(1);
            return shadowOf(notifications).getNotification(8) != null;
        }, 20_000));
    }

    @Test
    public void engineDataLostForAMinuteTurnsTheDiagnosticIndicatorOn() throws Exception {
        Session.start();
        PrincipalActivity main = connectFromTheDeviceList();
        device.drive(5);
        Session.pass(5);
        TextView diagnostic = main.findViewById(R.id.tvDiagnostic);
        assertNotEquals(Color.RED, diagnostic.getCurrentTextColor());

        // The adapter loses power on the road: no engine data for a minute.
        device.setPlugged(false);
        Session.pass(61);
        assertEquals(Color.RED, diagnostic.getCurrentTextColor());
        int driverId = MySingleton.getInstance().getActiveDriver().getHosDriverId();
        assertEquals(java.util.List.of(Core.DiagnosticCode.ENGINE_SYNC),
                EventBL.GetDiagnosticsLogged(MySingleton.getInstance().getMobileId(), driverId));
    }
}

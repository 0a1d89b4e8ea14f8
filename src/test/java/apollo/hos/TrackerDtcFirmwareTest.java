package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.ScheduleBL;

import device.PTDevice;

import java.io.File;
import java.nio.file.Files;

import modelClasses.Schedule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Phone;
import testsupport.Session;

import utils.Core;

/**
 * With a PT tracker (the device stand-in) picked on the device list of the first UI:
 * the trouble codes it reads reach the check-engine screen, and the firmware the tracker vendor
 * published is installed from the upgrade offer.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerDtcFirmwareTest {

    private PTDevice tracker;

    @After
    public void tearDown() {
        Session.stop();
    }

    /** Logs in with the carrier's settings, connects the tracker; returns the main screen. */
    private PrincipalActivity connect(String... carrierSettings) throws Exception {
        Session.start(carrierSettings);
        DeviceListActivity list = Session.logInToDevices();
        tracker = new PTDevice("PT30-7781", "00:11:22:33:44:66", "7781", "PT30", "1.2.0");
        tracker.setVin("1HGCM82633A004352");
        tracker.setOdometerKm(160934.4);
        tracker.setEngineHours(1234.5);
        // SPN 110 (engine coolant temperature), FMI 0, seen 3 times.
        tracker.setTroubleCode("6E000003");
        tracker.advertise();
        Phone.click(list, R.id.btnScan);
        Phone.click(list, "PT30-7781");
        Activity dashboard = Phone.next();
        Phone.click(dashboard, R.id.btnContinue);
        PrincipalActivity main = Phone.next();
        Phone.runServices();
        // At the Chicago terminal, the engine idling.
        Session.at(41.8855, -87.6540);
        tracker.idle(600);
        Session.pass(3);
        return main;
    }

    /**
     * The checks booked at log-in ran before the tracker was picked; the app books the next ones
     * (the engine's codes a quarter-hour on, the firmware a day on) by the wall clock, which
     * Robolectric's looper clock does not move. So the booking of the given kind is brought to now,
     * and the app's 15-second alarm runs it.
     */
    private static void dueNow(Core.ScheduleType type) {
        for (Schedule booked : ScheduleBL.GetSchedulesByType(type.ordinal())) {
            ScheduleBL.DeleteSchedule(booked.getId());
            ScheduleBL.AddSchedule(new Schedule(type.ordinal(), booked.getHOSDriverId(), System.currentTimeMillis() / 1000, 0, "", ""));
        }
        Session.pass(16);
    }

    @Test
    public void troubleCodesOfTheEngineShowOnTheCheckEngineScreen() throws Exception {
        // The carrier reads the engine's trouble codes.
        PrincipalActivity main = connect("dtcCodes", "1");
        dueNow(Core.ScheduleType.DTC_REPORT);

        main.invalidateOptionsMenu();
        Session.pass(1);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.CheckEngine).isVisible());
        menu.performIdentifierAction(R.id.CheckEngine, 0);
        DTCCodesActivity codes = Phone.next();
        RecyclerView rows = codes.findViewById(R.id.rvCodes);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("110", ((TextView) rows.getChildAt(0).findViewById(R.id.tvDTCCodeId)).getText().toString());
    }

    @Test
    public void aCodeReadAfterTheScreenWasCoveredShowsOnTheCheckEngineScreen() throws Exception {
        PrincipalActivity main = connect("dtcCodes", "1");
        dueNow(Core.ScheduleType.DTC_REPORT);
        main.invalidateOptionsMenu();
        Session.pass(1);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.CheckEngine, 0);
        DTCCodesActivity codes = Phone.next();

        // A dialog over the screen pauses it without stopping it; then the engine sets a second
        // code, SPN 100 (engine oil pressure), FMI 0, seen twice.
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(codes);
        phone.callActivityOnResume(codes);
        tracker.setTroubleCode("64000002");
        dueNow(Core.ScheduleType.DTC_REPORT);

        RecyclerView rows = codes.findViewById(R.id.rvCodes);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void theUpgradeOfferedWhenGoingOffDutyInstallsTheNewFirmware() throws Exception {
        // The tracker vendor's image for the PT30, as its SDK keeps it for the app.
        File images = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "pt-firmware");
        images.mkdirs();
        Files.write(new File(images, "PT30_1.3.0.bin").toPath(), new byte[1000]);
        PrincipalActivity main = connect();
        dueNow(Core.ScheduleType.UPGRADE_FIRMWARE);
        assertEquals(1, ECMLinkUpgradeBL.GetECMLinkUpgrade().getUpgradeAvailable());

        Phone.click(main, R.id.btnSB);
        for (int step = 0; step < 4 && Phone.find(main, main.getString(R.string.agree)) == null; step++) {
            Phone.click(main, main.getString(R.string.ok));
        }
        Phone.click(main, main.getString(R.string.agree));
        FirmwareUpgradeActivity upgrade = Phone.next();
        Session.pass(3);
        assertEquals(upgrade.getString(R.string.b_firmware_upgrade_completed),
                ((TextView) upgrade.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("1.3.0", tracker.getFirmwareVersion());
        assertEquals(0, ECMLinkUpgradeBL.GetECMLinkUpgrade().getUpgradeAvailable());
    }
}

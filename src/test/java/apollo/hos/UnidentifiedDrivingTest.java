/*
 * Seeds two automatically recorded events on this phone's tractor with driver id 0: driving from
 * three hours ago and back on duty two hours ago. It then logs a driver in and walks through
 * whatever setup screens come up until the unidentified list opens. The driver assumes the one
 * record, and the test checks that the events now belong to the driver, both in the local store
 * and in what is uploaded to the backend.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bussinessLogic.EventBL;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import testsupport.Phone;
import utils.Core;
import utils.MySingleton;

/**
 * The tractor was driven with nobody logged in on this phone; the driver who logs in next
 * reviews that unidentified driving and assumes it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnidentifiedDrivingTest {
    /**
     * Taken once per test instance, in seconds, so that the seeded timestamps, the range query and
     * the backend match all use the same instant.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @After
    public void stop() {
        Phone.stop();
    }

    /** A duty status of nobody on this phone and the tractor, as the app records unidentified driving. */
    private static void unidentified(String from, String to, int code, long timestamp) {
        // The event uses driver id 0 and the same Phone.TRACTOR that GetUnidentifiedEventsLogsList
        // is later queried with, so the two must stay in step.
        Event event = new Event();
        event.setMobileId(MySingleton.getInstance().getMobileId());
        event.setHosDriverId(0);
        event.setTractorNumber(Phone.TRACTOR);
        event.setHosAssetId(301);
        event.setTimestamp(timestamp);
        event.setType(Core.HeaderType.EVENT.ordinal());
        event.setOldDriverStatus(from);
        event.setNewDriverStatus(to);
        event.setEventStatus(EventStatus.ACTIVE.ordinal());
        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
        event.setEventType(1);
        event.setEventCode(code);
        event.setEventSequenceId(EventBL.GetEventSequenceId(event.getMobileId()));
        EventBL.AddEvent(event);
    }

    @Test
    public void driverAssumesTheUnidentifiedDrivingOfTheTractor() throws Exception {
        Phone.start(false);
        LoginActivity login = Phone.openLogin();
        // Driving starts 10800 s before now and ends 7200 s before now; that one-hour gap is the
        // "1h 00m" expected in the list.
        unidentified("ON", "D", 3, now - 3 * 3600);
        unidentified("D", "ON", 4, now - 2 * 3600);

        // The login, the tractor, no ELD device, the diagnostics; then the unidentified driving.
        Phone.configureEld(login, Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.typeCredentials(login, Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.clickLogin(login);
        Activity screen = login;
        // The screens after login vary, so each pass waits up to 30 s for a started activity,
        // failing with the current screen's texts. It handles the known setup screens and passes
        // over others; the loop only ends on the unidentified list.
        while (!(screen instanceof UnidentifiedListActivity)) {
            Activity current = screen;
            assertTrue(Phone.texts(current), Phone.waitFor(() -> Phone.peekNext() != null, 30000));
            screen = Phone.next();
            if (screen instanceof VehicleProfileActivity) {
                Phone.pickTractor(screen, Phone.TRACTOR);
                Phone.click(screen, R.id.btnSave);
            } else if (screen instanceof DeviceListActivity) {
                Phone.click(screen, R.id.btnContinue);
                // The OK is clicked only when a dialog actually shows after Continue.
                if (Phone.dialog(screen) != null) Phone.click(screen, screen.getString(R.string.ok));
            } else if (screen instanceof DiagnosticDashboardActivity) {
                Phone.click(screen, R.id.btnContinue);
            }
        }
        UnidentifiedListActivity review = (UnidentifiedListActivity) screen;
        Phone.click(review, review.getString(R.string.review_logs));
        ListView logs = review.findViewById(R.id.lvUnidentifiedLogs);
        // The two seeded events appear as a single row.
        assertEquals(1, logs.getCount());
        assertEquals("1h 00m", ((TextView) logs.getChildAt(0).findViewById(R.id.tvTimeElapsed)).getText().toString());
        logs.getChildAt(0).findViewById(R.id.cbRow).performClick();
        Phone.click(review, R.id.btnAssume);
        Phone.click(review, review.getString(R.string.i_am_sure));
        assertTrue(Phone.texts(review), Phone.waitFor(() -> Phone.peekNext() != null, 30000));
        assertEquals(PrincipalActivity.class.getName(), Phone.peekNext().getComponent().getClassName());

        // The driving and the on duty after it are now the driver's, assumed from unidentified.
        int driverId = MySingleton.getInstance().getActiveDriver().getHosDriverId();
        // The window of four hours back covers both seeded timestamps; the first returned event is
        // expected to be the driving one.
        List<Event> assumed = EventBL.GetEventsByTimestamps(driverId, now - 4 * 3600, now);
        assertEquals("D", assumed.get(0).getNewDriverStatus());
        assertEquals(now - 3 * 3600, assumed.get(0).getTimestamp());
        assertEquals(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal(), assumed.get(0).getEventOrigin());
        assertTrue(EventBL.GetUnidentifiedEventsLogsList(driverId, MySingleton.getInstance().getMobileId(), Phone.TRACTOR).isEmpty());

        // ... and the carrier gets them as the driver's.
        Phone.sendData();
        JsonObject driving = null;
        // The last backend event with the driving timestamp ("e3") and active status ("e25") wins.
        // If none matches, driving stays null and the next line throws NullPointerException
        // instead of failing an assertion.
        for (JsonObject e : Phone.backend().events(driverId)) if (e.get("e3").getAsLong() == now - 3 * 3600 && e.get("e25").getAsInt() == EventStatus.ACTIVE.ordinal()) driving = e;
        assertEquals(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal(), driving.get("e26").getAsInt());
    }
}

/*
 * Robolectric tests that drive logout through the Phone helper and check three things: which
 * screen the app opens next, the local driver table, and what the backend received. Each test
 * opens a session with Phone.start and logs in first, and tearDown stops that session. Logout is
 * reached either through Phone.logOut or through the LogoutMenu item. backendStatuses turns the
 * backend's events for the driver into their "LOG" statuses, kept in the order the backend returns
 * them.
 */
package apollo.hos;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.TransferBL;
import modelClasses.event.Event;
import testsupport.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Logout: the driver logs out from the main screen's drawer; the LOGOUT event goes to the
 * backend and the login screen opens. The record sent comes down again at the next login (its
 * data download). Without network the driver stays logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @After
    public void tearDown() {
        // Runs after each test, including one whose assertions failed, so the session that
        // Phone.start opened is always stopped.
        Phone.stop();
    }

    @Test
    public void theDriverLogsOutAndGetsTheRecordBackAtTheNextLogin() throws Exception {
        Phone.start(false);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.logOut(main);

        // Polls for up to 30000 ms until an activity has been started; if the wait fails, the
        // screen's texts become the failure message.
        assertTrue(Phone.texts(main), Phone.waitFor(() -> Phone.peekNext() != null, 30000));
        assertEquals(LoginActivity.class.getName(), Phone.peekNext().getComponent().getClassName());
        // After logout no driver row is left locally.
        assertTrue(DriverBL.GetDrivers().isEmpty());
        assertEquals(1, Phone.backend().received("LOGOUT").size());
        // Only the statuses that start with "LOG" are compared, so other events sent in between do
        // not affect this check.
        assertEquals(List.of("LOG_IN", "LOGOUT"), backendStatuses());
        List<Integer> sent = new ArrayList<>();
        // Takes e56 from every event the backend holds for the driver, before the second login
        // adds more.
        for (JsonObject event : Phone.backend().events(Phone.DRIVER_ID)) sent.add(event.get("e56").getAsInt());

        // Logs in again on the LoginActivity that the logout started, not on a new session.
        Phone.logIn(Phone.next(), Phone.DRIVER, Phone.DRIVER_PASSWORD);
        List<Integer> local = new ArrayList<>();
        for (Event event : EventBL.GetAllEventByTimestamp(Phone.DRIVER_ID, 0, Long.MAX_VALUE)) local.add(event.getHosEventId());
        // Uses containsAll, so the local list may hold extra events (such as those of the new
        // login) but must hold every one that was sent.
        assertTrue(local + " holds " + sent, local.containsAll(sent));
    }

    @Test
    public void theDriverLogsOutFromTheVsMainScreenOnceTheDataIsSent() throws Exception {
        Phone.start(true);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        // An event logged at the login is still to send: the logout sends it first, then logs out.
        assertFalse(TransferBL.GetTransfersFromTransfer(Phone.DRIVER_ID).isEmpty());
        // Uses the LogoutMenu item directly instead of Phone.logOut.
        Phone.menu(main, R.id.LogoutMenu);

        assertTrue(Phone.texts(main), Phone.waitFor(() -> Phone.peekNext() != null, 30000));
        assertEquals(LoginActivity.class.getName(), Phone.peekNext().getComponent().getClassName());
        assertTrue(DriverBL.GetDrivers().isEmpty());
        // Checks only that LOGOUT is present, not how many statuses there are or their order.
        assertTrue(backendStatuses().contains("LOGOUT"));
    }

    @Test
    public void withoutNetworkTheDriverStaysLoggedIn() throws Exception {
        Phone.start(false);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        // The network is turned off only after login, so the login itself succeeded.
        Phone.network(false);
        Phone.menu(main, R.id.LogoutMenu);
        // Gives the menu action 1000 ms to run before the checks.
        Phone.idle(1000);

        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(Phone.peekNext());
        // The active driver still has getLogged equal to 1.
        assertEquals(1, DriverBL.GetActiveDriver().getLogged());
        assertTrue(Phone.backend().received("LOGOUT").isEmpty());
    }

    private static List<String> backendStatuses() {
        List<String> statuses = new ArrayList<>();
        for (JsonObject event : Phone.backend().events(Phone.DRIVER_ID)) {
            String status = event.get("e20").getAsString();
            // Both "LOG_IN" and "LOGOUT" pass this prefix test, and any other status is dropped.
            if (status.startsWith("LOG")) statuses.add(status);
        }
        return statuses;
    }
}

package webServices;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bussinessLogic.EventBL;
import modelClasses.event.Event;
import modelClasses.responses.EventsDataResponse;
import testsupport.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's web service client against the backend stand-in: after a login (LogInMOA2 through the
 * login tasks), the transfer service sends the driver's event up with ExecuteJson, the server's id
 * comes back into the stored event, and GetEventsForHOSDriver hands the event back as it was sent.
 * (A wrong password is refused in LoginTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceControlTest {

    @After
    public void tearDown() {
        Phone.stop();
    }

    @Test
    public void aDriversEventGoesUpWithExecuteJsonAndComesBackFromGetEventsForHOSDriver() throws Exception {
        Phone.start(false);
        Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Event login = null;
        for (Event event : EventBL.GetAllEventByTimestamp(Phone.DRIVER_ID, 0, Long.MAX_VALUE)) {
            if ("LOG_IN".equals(event.getNewDriverStatus())) login = event;
        }
        assertNotNull(login);
        int sequence = login.getEventSequenceId();

        assertTrue(Phone.waitFor(() -> serverId(sequence) > 0, 30000));
        int serverId = serverId(sequence);
        // The server's id is stored in the sent event.
        assertTrue(Phone.waitFor(() -> EventBL.GetEventByHosEventId(serverId) != null, 10000));
        assertEquals(sequence, EventBL.GetEventByHosEventId(serverId).getEventSequenceId());

        EventsDataResponse back = WebServiceControl.GetEventsForHOSDriver(Phone.DRIVER_ID, 1, 0L, 0);
        Event returned = null;
        for (Event event : back.getEvents()) {
            if (Integer.valueOf(serverId).equals(event.getHosEventId())) returned = event;
        }
        assertNotNull(returned);
        assertEquals("LOG_IN", returned.getNewDriverStatus());
        assertEquals(sequence, returned.getEventSequenceId());
        assertEquals(login.getTimestamp(), returned.getTimestamp());
        assertEquals(login.getMobileId(), returned.getMobileId());
    }

    /** The id the backend gave the driver's event of that sequence number, or 0. */
    private static int serverId(int sequence) {
        for (JsonObject event : Phone.backend().events(Phone.DRIVER_ID)) {
            if (event.get("e24").getAsInt() == sequence) return event.get("e56").getAsInt();
        }
        return 0;
    }
}

package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import bussinessLogic.EventBL;
import modelClasses.Driver;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventTypeAction;
import modelClasses.responses.TransferEventType4;
import services.TransferService;
import testsupport.LogHistory;
import testsupport.Phone;
import testsupport.Session;
import utils.Core;
import utils.MySingleton;
import webServices.WebServiceControl;

/**
 * The carrier proposes edits of the driver's log; the background sync brings them and opens
 * the list of proposed edits, where the driver accepts the one ticked (the others are rejected).
 */
@RunWith(RobolectricTestRunner.class)
public class CarrierEditTest {
    private Driver driver;
    private long driving, off;

    @Before
    public void driveYesterday() throws Exception {
        // A new process: the earlier test's launch of the list does not hold this one back.
        ReflectionHelpers.setStaticField(TransferService.class, "lastCarrierEditActivityLaunch", 0L);
        Session.start();
        Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        driver = MySingleton.getInstance().getActiveDriver();
        long yesterday = LogHistory.dayStart(driver, 1);
        driving = yesterday + 9 * 3600;
        off = yesterday + 17 * 3600;
        LogHistory.status(driver, "ON", yesterday + 8 * 3600);
        LogHistory.status(driver, "D", driving);
        LogHistory.status(driver, "OFF", off);
    }

    @After
    public void stop() {
        Session.stop();
    }

    /** The carrier's request to move the driver's event at timestamp half an hour later. */
    private int proposeHalfAnHourLater(long timestamp, String remark) {
        JsonObject held = null;
        for (JsonObject e : Phone.backend().events(driver.getHosDriverId())) if (e.get("e3").getAsLong() == timestamp) held = e;
        JsonObject proposal = held.deepCopy();
        proposal.addProperty("e3", timestamp + 1800);
        proposal.addProperty("e51", timestamp);
        proposal.addProperty("e25", EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
        proposal.addProperty("e26", EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
        proposal.addProperty("e50", remark);
        proposal.remove("e56");
        JsonObject data = new JsonObject();
        data.add("driverEvent", held);
        data.add("carrierEvent", proposal);
        return Phone.backend().queueHosTransfer(driver.getHosDriverId(), Core.TransferType.EDIT_HOS_EVENT.getCode(), data.toString());
    }

    /** Lets the phone run (its services syncing with the backend) until the condition holds. */
    private static void syncUntil(BooleanSupplier condition) {
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) Session.pass(1);
        assertTrue(condition.getAsBoolean());
    }

    private boolean backendHolds(long timestamp) {
        for (JsonObject e : Phone.backend().events(driver.getHosDriverId())) if (e.get("e3").getAsLong() == timestamp) return true;
        return false;
    }

    private static Event active(List<Event> events, long timestamp) {
        for (Event e : events) if (e.getTimestamp() == timestamp && e.getEventStatus() == EventStatus.ACTIVE.ordinal()) return e;
        return null;
    }

    @Test
    public void acceptedEditReplacesTheEventAndTheOtherProposalIsRejected() {
        // The day reaches the carrier, who proposes two edits.
        syncUntil(() -> backendHolds(off));
        int later = proposeHalfAnHourLater(driving, "Left the yard at 9:30");
        int rejected = proposeHalfAnHourLater(off, "Parked at 17:30");
        // The driver goes on duty today; the answer to that upload tells the app of the proposals,
        // which the sync fetches; then it opens the list of proposed edits.
        LogHistory.status(driver, "ON", System.currentTimeMillis() / 1000 - 60);
        syncUntil(() -> Phone.peekNext() != null);
        Intent opened = Phone.peekNext();
        assertEquals(CarrierEditListActivity.class.getName(), opened.getComponent().getClassName());
        CarrierEditListActivity edits = Phone.next();

        ListView rows = edits.findViewById(R.id.lvCarrierdLogs);
        assertEquals(2, rows.getCount());
        assertEquals("Left the yard at 9:30", ((TextView) rows.getChildAt(0).findViewById(R.id.tvRemark)).getText().toString());
        rows.getChildAt(0).performClick();
        Phone.click(edits, R.id.btnAccept);
        Phone.click(edits, edits.getString(R.string.ok));
        assertTrue(Phone.texts(edits), Phone.waitFor(edits::isFinishing, 30000));
        // The screen that opened the list learns that an edit was accepted.
        assertEquals(Activity.RESULT_OK, shadowOf(edits).getResultCode());

        List<Event> day = EventBL.GetAllEventByTimestamp(driver.getHosDriverId(), driving - 3600, off + 3600);
        Event accepted = active(day, driving + 1800);
        assertEquals("D", accepted.getNewDriverStatus());
        assertEquals(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal(), accepted.getEventOrigin());
        assertEquals(null, active(day, driving));
        assertEquals("OFF", active(day, off).getNewDriverStatus());
        assertTrue(EventBL.GetCarrierEditEvents(driver.getHosDriverId()).isEmpty());

        // The answers reach the carrier: the accepted edit and the rejected one.
        syncUntil(() -> Phone.backend().received("PROCESS_HOS_EVENT_TRANSFER").size() >= 2);
        List<Integer> answers = new ArrayList<>();
        for (JsonObject r : Phone.backend().received("PROCESS_HOS_EVENT_TRANSFER")) {
            JsonObject answer = JsonParser.parseString(r.get("data").getAsString()).getAsJsonObject();
            if (answer.get("transferId").getAsInt() == later) answers.add(answer.get("type").getAsInt());
            if (answer.get("transferId").getAsInt() == rejected) answers.add(-answer.get("type").getAsInt());
        }
        assertTrue(answers.toString(), answers.contains(Core.TransferType.ACCEPT_EDIT_HOS_EVENT_LOCAL.getCode()));
        assertTrue(answers.toString(), answers.contains(-Core.TransferType.REJECT_HOS_EVENT.getCode()));

        // A later download of the driver's events gives the edited day back.
        List<Event> server = WebServiceControl.GetEventsForHOSDriver(driver.getHosDriverId(), driver.getRuleSet(), 0L, 0).getEvents();
        assertEquals("D", active(server, driving + 1800).getNewDriverStatus());
        assertEquals(null, active(server, driving));
    }

    /**
     * The carrier assigns the phone's unidentified driving of last evening to the driver; the list
     * shows it, and the driver accepts it, which puts the drive in the driver's log.
     */
    @Test
    public void assignedUnidentifiedDrivingIsShownAndAccepted() {
        syncUntil(() -> backendHolds(off));
        long evening = off + 3 * 3600;
        JsonObject held = null;
        for (JsonObject e : Phone.backend().events(driver.getHosDriverId())) if (e.get("e3").getAsLong() == driving) held = e;
        Event assigned = new Gson().fromJson(held, Event.class);
        assigned.setTimestamp(evening);
        assigned.setHosEventId(0);
        assigned.setEventType(EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue());
        assigned.setEventStatus(EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
        TransferEventType4 data = new TransferEventType4();
        data.setEventList(List.of(assigned));
        Phone.backend().queueHosTransfer(driver.getHosDriverId(), Core.TransferType.ASSIGN_UNIDENTIFIED_HOS_EVENT.getCode(), new Gson().toJson(data));
        LogHistory.status(driver, "ON", System.currentTimeMillis() / 1000 - 60);
        syncUntil(() -> Phone.peekNext() != null);
        CarrierEditListActivity edits = Phone.next();

        assertFalse(edits.isFinishing());
        ListView rows = edits.findViewById(R.id.lvCarrierdLogs);
        assertEquals(1, rows.getCount());
        rows.getChildAt(0).performClick();
        Phone.click(edits, R.id.btnAccept);
        Phone.click(edits, edits.getString(R.string.ok));
        assertTrue(Phone.texts(edits), Phone.waitFor(edits::isFinishing, 30000));

        Event drive = active(EventBL.GetAllEventByTimestamp(driver.getHosDriverId(), evening, evening), evening);
        assertEquals("D", drive.getNewDriverStatus());
        assertEquals(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal(), drive.getEventOrigin());
        assertTrue(EventBL.GetCarrierEditEvents(driver.getHosDriverId()).isEmpty());
        // The carrier is answered with the assignment, and not with a rejection of it.
        syncUntil(() -> answerTypes().contains(Core.TransferType.ASSIGN_UNIDENTIFIED_HOS_EVENT.getCode()));
        assertFalse(answerTypes().contains(Core.TransferType.REJECT_HOS_EVENT.getCode()));
    }

    /** The types of the answers to the carrier's transfers that reached the backend. */
    private static List<Integer> answerTypes() {
        List<Integer> types = new ArrayList<>();
        for (JsonObject r : Phone.backend().received("PROCESS_HOS_EVENT_TRANSFER")) {
            types.add(JsonParser.parseString(r.get("data").getAsString()).getAsJsonObject().get("type").getAsInt());
        }
        return types;
    }
}

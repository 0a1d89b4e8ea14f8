package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apollo.hos.adapters.ShipmentListAdapter;

import backend.Held;

import bussinessLogic.ShipmentBL;

import com.google.gson.JsonElement;

import dataAccess.MySQLClass;

import modelClasses.Shipment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.List;

import testsupport.Phone;
import testsupport.Screen;
import testsupport.Session;

import utils.ShipmentUtils;

/**
 * The carrier's shipments come with the login and are listed; with shipment tracking on,
 * the main screen's tracking marks the one whose pickup time has passed as in position (not the
 * one still to be picked up); the shipment list gets the server's shipments and books an alarm at
 * each pickup time, which turns the other one in transit when it comes, and the open list shows
 * it; the driver marks the first delivered and the backend is told. Another driver who logs in
 * after a logout gets the pickup alarm of his own shipment.
 */
@RunWith(RobolectricTestRunner.class)
public class ShipmentsTest {

    @After
    public void tearDown() {
        Session.stop();
    }

    @Test
    public void shipmentsArriveAreTrackedAndDelivered() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        Session.start("shipmentTracking", "true",
                "shipments", "[" + shipment(Phone.DRIVER_ID, "S-1", now - 3600) + "," + shipment(Phone.DRIVER_ID, "S-2", now + 7200)
                        + "," + shipment(Phone.CO_DRIVER_ID, "S-3", now + 10800) + "]");
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);

        assertTrue(Phone.waitFor(() -> {
            Session.pass(1);
            return "Position".equals(status("S-1"));
        }, 30000));
        assertEquals("Loading", status("S-2"));

        Phone.menu(main, R.id.ShipmensMenu);
        ShipmentListActivity list = Phone.next();
        String shown = Phone.texts(list);
        assertTrue(shown, shown.contains("S-1") && shown.contains("S-2") && shown.contains("Position"));
        // The list booked an alarm at S-2's pickup time; the phone fires it then (here at once, not
        // two hours on) and the app's receiver puts S-2 in transit.
        AlarmManager alarms = list.getApplicationContext().getSystemService(AlarmManager.class);
        assertTrue(Phone.waitFor(() -> alarmAt(alarms, (now + 7200) * 1000) != null, 30000));
        shadowOf(alarms).fireAlarm(alarmAt(alarms, (now + 7200) * 1000));
        Phone.idle(100);
        assertEquals("Position", status("S-2"));
        assertFalse(Phone.texts(list), Phone.texts(list).contains("Loading"));

        Phone.click(list, "S-1");
        ShipmentActivity shipment = Phone.next();
        Phone.click(shipment, R.id.mark_as_delivered_button);
        assertEquals("Delivered", status("S-1"));
        assertTrue(Phone.waitFor(() -> {
            Session.pass(1);
            for (JsonElement s : Held.shipments()) {
                if ("S-1".equals(s.getAsJsonObject().get("s23").getAsString()) && "Delivered".equals(s.getAsJsonObject().get("s30").getAsString())) return true;
            }
            return false;
        }, 30000));
        // The backend keeps one copy of each shipment.
        int copies = 0;
        for (JsonElement s : Held.shipments()) if ("S-1".equals(s.getAsJsonObject().get("s23").getAsString())) copies++;
        assertEquals(1, copies);

        Phone.logOut(main);
        assertTrue(Phone.waitFor(() -> Phone.peekNext() != null, 30000));
        Phone.menu(Phone.logIn(Phone.next(), Phone.CO_DRIVER, Phone.CO_DRIVER_PASSWORD), R.id.ShipmensMenu);
        Phone.next();
        assertTrue(Phone.waitFor(() -> alarmAt(alarms, (now + 10800) * 1000) != null, 30000));
    }

    @Test
    public void aListRowReusedForAShipmentStillLoadingOffersDelivery() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        Session.start("shipments", "[" + shipment(Phone.DRIVER_ID, "S-1", now + 3600).replace("\"Loading\"", "\"Delivered\"")
                + "," + shipment(Phone.DRIVER_ID, "S-2", now + 7200) + "]");
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        assertTrue(Phone.waitFor(() -> {
            Session.pass(1);
            return status("S-1") != null && status("S-2") != null;
        }, 30000));
        Phone.menu(main, R.id.ShipmensMenu);
        ShipmentListActivity list = Phone.next();
        ListView rows = list.findViewById(R.id.lvShipments);
        ShipmentListAdapter adapter = (ShipmentListAdapter) rows.getAdapter();

        // The list hands the row that showed the delivered S-1 over to S-2, which is loading.
        View row = adapter.getView(position(adapter, "S-1"), null, rows);
        assertEquals(View.GONE, row.findViewById(R.id.mark_as_delivered_button).getVisibility());
        row = adapter.getView(position(adapter, "S-2"), row, rows);
        assertEquals("Loading", ((TextView) row.findViewById(R.id.delivery_status)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.mark_as_delivered_button).getVisibility());
    }

    @Test
    public void noTrackingRunsAfterItIsStoppedWhenItWasFetchedTwice() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        Session.start("shipmentTracking", "true", "shipments", "[" + shipment(Phone.DRIVER_ID, "S-1", now - 3600) + "]");
        Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        assertTrue(Phone.waitFor(() -> "Position".equals(status("S-1")), 30000));
        // The tracking is fetched once more (as a new main screen does); its run marks S-1 again.
        setStatus("S-1", "Loading");
        ShipmentUtils.INSTANCE.getShipmentTracking();
        assertTrue(Phone.waitFor(() -> "Position".equals(status("S-1")), 30000));

        ShipmentUtils.INSTANCE.stopLocationPoster();
        setStatus("S-1", "Loading");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertEquals("Loading", status("S-1"));
    }

    @Test
    public void theShipmentsOfADriverWithoutACoDriverAreListed() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        Session.start("shipments", "[" + shipment(Phone.DRIVER_ID, "S-1", now + 3600) + "]");
        Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        assertTrue(Phone.waitFor(() -> {
            Session.pass(1);
            return status("S-1") != null;
        }, 30000));

        List<Shipment> alone = MySQLClass.getInstance(RuntimeEnvironment.getApplication()).GetShipmentsOnlyDriver(Phone.DRIVER_ID, "DESC");
        assertEquals(1, alone.size());
        assertEquals("S-1", alone.get(0).getShipmentNumber());
    }

    private static void setStatus(String number, String status) {
        for (Shipment s : ShipmentBL.GetShipments(Phone.DRIVER_ID, "DESC")) {
            if (s.getShipmentNumber().equals(number)) {
                s.setShipmentDeliveryStatus(status);
                ShipmentBL.UpdateShipment(s);
            }
        }
    }

    private static int position(ShipmentListAdapter adapter, String number) {
        for (int i = 0; i < adapter.getCount(); i++) if (adapter.getItems().get(i).getShipmentNumber().equals(number)) return i;
        throw new AssertionError("no " + number);
    }

    private static ScheduledAlarm alarmAt(AlarmManager alarms, long millis) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) if (alarm.getTriggerAtMs() == millis) return alarm;
        return null;
    }

    private static String status(String number) {
        for (Shipment s : ShipmentBL.GetShipments(Phone.DRIVER_ID, "DESC")) {
            if (s.getShipmentNumber().equals(number)) return s.getShipmentDeliveryStatus();
        }
        return null;
    }

    /** A shipment of the driver on TR-118 as the backend sends it, picked up at that time. */
    private static String shipment(int driver, String number, long pickup) {
        long created = pickup - 86400;
        return "{\"s1\":\"PORTAL\",\"s2\":501,\"s3\":" + created + ",\"s4\":" + driver + ",\"s6\":\"TR-118\","
                + "\"s13\":\"41.8855\",\"s14\":\"-87.6540\",\"s19\":" + created + ",\"s20\":" + pickup + ",\"s21\":" + (pickup + 28800)
                + ",\"s22\":\"Great Lakes Foods\",\"s23\":\"" + number + "\",\"s24\":\"Produce\",\"s25\":0,\"s26\":" + created
                + ",\"s27\":{\"timestamp\":" + pickup + "},\"s28\":{\"timestamp\":" + (pickup + 28800) + "},\"s30\":\"Loading\"}";
    }
}

package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.Held;

import bussinessLogic.ShipmentBL;

import com.google.gson.JsonElement;

import modelClasses.Shipment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Phone;
import testsupport.Screen;
import testsupport.Session;

/**
 * J22: the carrier's shipments come with the login and are listed; with shipment tracking on,
 * the main screen's tracking marks the one whose pickup time has passed as in position (not the
 * one still to be picked up); the driver marks it delivered and the backend is told.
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
                "shipments", "[" + shipment("S-1", now - 3600) + "," + shipment("S-2", now + 7200) + "]");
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
    }

    private static String status(String number) {
        for (Shipment s : ShipmentBL.GetShipments(Phone.DRIVER_ID, "DESC")) {
            if (s.getShipmentNumber().equals(number)) return s.getShipmentDeliveryStatus();
        }
        return null;
    }

    /** A shipment of the driver on TR-118 as the backend sends it, picked up at that time. */
    private static String shipment(String number, long pickup) {
        long created = pickup - 86400;
        return "{\"s1\":\"PORTAL\",\"s2\":501,\"s3\":" + created + ",\"s4\":1001,\"s6\":\"TR-118\","
                + "\"s13\":\"41.8855\",\"s14\":\"-87.6540\",\"s19\":" + created + ",\"s20\":" + pickup + ",\"s21\":" + (pickup + 28800)
                + ",\"s22\":\"Great Lakes Foods\",\"s23\":\"" + number + "\",\"s24\":\"Produce\",\"s25\":0,\"s26\":" + created
                + ",\"s27\":{\"timestamp\":" + pickup + "},\"s28\":{\"timestamp\":" + (pickup + 28800) + "},\"s30\":\"Loading\"}";
    }
}

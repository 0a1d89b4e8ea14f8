package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import apollo.hos.jurisdiction.JurisdictionDataManager;

import bussinessLogic.EventBL;

import modelClasses.event.Event;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import services.GPSService;

import testsupport.Phone;
import testsupport.Session;

import utils.Core;
import utils.MySingleton;

/**
 * From the start: the phone's GPS fix, through GPSService and the app's own state outlines and
 * places, becomes the location of the duty status the driver records and the operating zone the
 * vehicle is in.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsLocationTest {

    @After
    public void tearDown() {
        Session.stop();
    }

    private static Event changeStatus(Activity main, int button) {
        // Events are stamped in seconds: one change a second after the log-in's.
        Phone.idle(1000);
        Phone.click(main, button);
        for (int step = 0; step < 4 && Phone.dialog(main) != null; step++) {
            // No ECM here: the driver types the odometer when the app asks for it.
            EditText odometer = Phone.dialog(main).findViewById(R.id.etOdometer);
            if (odometer != null) {
                odometer.setText("100000");
                ((EditText) Phone.dialog(main).findViewById(R.id.etOdometerConfirmation)).setText("100000");
            }
            Phone.click(main, main.getString(R.string.ok));
        }
        return EventBL.GetLastActiveDutyStatus(MySingleton.getInstance().getActiveDriver(), true);
    }

    @Test
    public void theFixIsTheLocationOfTheStatusAndTheZoneOfTheVehicle() throws Exception {
        Session.start();
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.runServices();

        // North of Austin, Texas.
        String place = Session.fixAt(30.3020, -97.7030);
        assertEquals("2.4 mi NE University of Texas TX", place);
        Event sleeper = changeStatus(main, R.id.btnSB);
        assertEquals("SB", sleeper.getNewDriverStatus());
        assertEquals("30.30", sleeper.getLatitude());
        assertEquals("-97.70", sleeper.getLongitude());
        assertEquals("TX", sleeper.getState());
        assertEquals(place, sleeper.getDriverLocationDesc());
        assertEquals(Core.JurisdictionCoordinates.USA, JurisdictionDataManager.getInstance()
                .getJurisdictionByCoordinates(GPSService.getGpsLocation()));

        // Across the border in Windsor, Ontario: distances in kilometres, the Canadian zone.
        assertEquals("1.1 km W Windsor ON", Session.fixAt(42.3010, -83.0300));
        assertEquals(Core.JurisdictionCoordinates.CANADA_SOUTH, JurisdictionDataManager.getInstance().getLastJurisdiction());
    }

    @Test
    public void eachStateEnteredQueuesItsIftaMileage() throws Exception {
        Session.start();
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Phone.runServices();
        Session.fixAt(30.3020, -97.7030);
        // The odometer typed here is the one the IFTA records carry.
        changeStatus(main, R.id.btnSB);

        // North to Oklahoma City, then on to Wichita, Kansas: a record for each state entered.
        Session.fixAt(35.4676, -97.5164);
        Session.fixAt(37.6872, -97.3301);
        assertTrue(Phone.waitFor(() -> Phone.backend().received("IFTA_MILEAGE").size() >= 2, 10000));
        List<JsonObject> sent = Phone.backend().received("IFTA_MILEAGE");
        assertEquals("OK", JsonParser.parseString(sent.get(0).get("data").getAsString()).getAsJsonObject().get("state").getAsString());
        assertEquals("KS", JsonParser.parseString(sent.get(1).get("data").getAsString()).getAsJsonObject().get("state").getAsString());
    }
}

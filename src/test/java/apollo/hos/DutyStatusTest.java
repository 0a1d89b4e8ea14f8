package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import bussinessLogic.EventBL;
import modelClasses.event.Event;
import testsupport.Phone;
import utils.MySingleton;

/**
 * J3 change duty status: the logged-in driver changes status from the main screen of each UI, with
 * the remark the status asks for and the location and odometer typed in when the phone has none;
 * each change is stored as the driver's current status with them.
 */
@RunWith(RobolectricTestRunner.class)
public class DutyStatusTest {
    private static final String LOCATION = "Springfield, IL";

    @After
    public void tearDown() {
        Phone.stop();
    }

    private static Event current() {
        return EventBL.GetLastActiveDutyStatus(MySingleton.getInstance().getActiveDriver(), true);
    }

    /**
     * Clicks a status button of the old main screen, then answers its dialogs as the driver does:
     * Ok to the change, the remark box remarkId, and the location and odometer when asked.
     */
    private static void change(Activity main, int button, int remarkId) {
        // One change a second at most: events are stamped in seconds.
        long stamped = current().getTimestamp();
        Phone.waitFor(() -> System.currentTimeMillis() / 1000 > stamped, 2000);
        Phone.click(main, button);
        for (int step = 0; step < 6 && Phone.dialog(main) != null; step++) {
            Dialog dialog = Phone.dialog(main);
            EditText location = dialog.findViewById(R.id.etLocation);
            if (location != null) {
                location.setText(LOCATION);
                ((EditText) dialog.findViewById(R.id.etOdometer)).setText("1000");
                ((EditText) dialog.findViewById(R.id.etOdometerConfirmation)).setText("1000");
            }
            if (remarkId != 0 && dialog.findViewById(remarkId) != null) {
                dialog.findViewById(remarkId).performClick();
            }
            Phone.click(main, main.getString(R.string.ok));
        }
    }

    /**
     * From the Vs main screen: Change status, the status row, its dialogs answered as above, the
     * location and odometer typed when the screen asks for them, Save; back on the main screen.
     */
    private static void changeVs(Activity main, int row, int remarkId) {
        long stamped = current().getTimestamp();
        Phone.waitFor(() -> System.currentTimeMillis() / 1000 > stamped, 2000);
        Phone.click(main, R.id.mbChangeStatus);
        Intent request = Phone.peekNext();
        Activity screen = Phone.next();
        Phone.click(screen, row);
        for (int step = 0; step < 4 && Phone.dialog(screen) != null; step++) {
            Dialog dialog = Phone.dialog(screen);
            if (remarkId != 0 && dialog.findViewById(remarkId) != null) {
                dialog.findViewById(remarkId).performClick();
            }
            Phone.click(screen, screen.getString(R.string.ok));
        }
        TextInputLayout location = screen.findViewById(R.id.tilLocation);
        if (location.getVisibility() == View.VISIBLE) {
            location.getEditText().setText(LOCATION);
            ((TextInputLayout) screen.findViewById(R.id.tilOdometer)).getEditText().setText("1000");
            ((TextInputLayout) screen.findViewById(R.id.tilOdometerConfirmation)).getEditText().setText("1000");
        }
        Phone.click(screen, R.id.mbSave);
        assertTrue(Phone.texts(screen), screen.isFinishing());
        Shadows.shadowOf(main).receiveResult(request, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
        Phone.idle(300);
    }

    private static void assertCurrent(String status, String remark) {
        Event event = current();
        assertEquals(status, EventBL.GetNewDutyStatus(event));
        assertEquals(LOCATION, event.getLocation());
        assertEquals(remark, event.getRemark());
    }

    @Test
    public void oldMainScreenChangesEveryStatus() throws Exception {
        Phone.start(false);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);

        change(main, R.id.btnOn, R.id.cbPreTi);
        assertCurrent("ON", main.getString(R.string.pre_ti));
        assertTrue(main.findViewById(R.id.btnOn).isSelected());
        // Yard moves start from on duty, personal use from off duty.
        change(main, R.id.btnYM, R.id.cb_inside_yard);
        assertCurrent("YM", main.getString(R.string.working_inside_yard));
        change(main, R.id.btnD, 0);
        assertCurrent("D", "");
        change(main, R.id.btnOff, 0);
        assertCurrent("OFF", "");
        change(main, R.id.btnPU, R.id.cb_driving_bobtail);
        assertCurrent("PU", main.getString(R.string.driving_bobtail));
        change(main, R.id.btnSB, 0);
        assertCurrent("SB", "");
        assertTrue(main.findViewById(R.id.btnSB).isSelected());
    }

    @Test
    public void vsChangeStatusScreenChangesEveryStatus() throws Exception {
        Phone.start(true);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);

        changeVs(main, R.id.llOnDuty, R.id.cbPreTi);
        assertCurrent("ON", main.getString(R.string.pre_ti));
        assertEquals("ON", ((TextView) main.findViewById(R.id.mtvHomeCurrentStatus)).getText().toString());
        changeVs(main, R.id.llYardMoves, R.id.cb_inside_yard);
        assertCurrent("YM", main.getString(R.string.working_inside_yard));
        changeVs(main, R.id.llDriving, 0);
        assertCurrent("D", "");
        changeVs(main, R.id.llOffDuty, 0);
        changeVs(main, R.id.llPU, R.id.cb_driving_bobtail);
        assertCurrent("PU", main.getString(R.string.driving_bobtail));
        changeVs(main, R.id.llSleeper, 0);
        assertCurrent("SB", "");
        assertEquals("SB", ((TextView) main.findViewById(R.id.mtvHomeCurrentStatus)).getText().toString());
    }
}

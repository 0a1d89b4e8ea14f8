/*
 * Logs the driver in on each UI and changes through every duty status in a fixed order. After each
 * change it checks the driver's stored current event for its status, its location and its remark.
 * The order matters, because yard moves start from on duty and personal use starts from off duty.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.DutyStatus.change;
import static testsupport.DutyStatus.changeVs;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bussinessLogic.EventBL;
import modelClasses.event.Event;
import testsupport.DutyStatus;
import testsupport.Phone;

/**
 * Change duty status: the logged-in driver changes status from the main screen of each UI, with
 * the remark the status asks for and the location and odometer typed in when the phone has none;
 * each change is stored as the driver's current status with them.
 */
@RunWith(RobolectricTestRunner.class)
public class DutyStatusTest {

    @After
    public void tearDown() {
        Phone.stop();
    }

    /**
     * The status is read through EventBL.GetNewDutyStatus and the location must equal
     * DutyStatus.LOCATION. The remark is the ticked checkbox's string, or "" when no box was
     * ticked.
     */
    private static void assertCurrent(String status, String remark) {
        Event event = DutyStatus.current();
        assertEquals(status, EventBL.GetNewDutyStatus(event));
        assertEquals(DutyStatus.LOCATION, event.getLocation());
        assertEquals(remark, event.getRemark());
    }

    @Test
    public void oldMainScreenChangesEveryStatus() throws Exception {
        Phone.start(false);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);

        // The second id is the remark checkbox to tick; 0 ticks none, so the stored remark is
        // empty.
        change(main, R.id.btnOn, R.id.cbPreTi);
        assertCurrent("ON", main.getString(R.string.pre_ti));
        // The button of the current status is the one shown as selected.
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
        // The Vs home screen shows the current status code as text, which is checked here besides
        // the stored event.
        assertEquals("ON", ((TextView) main.findViewById(R.id.mtvHomeCurrentStatus)).getText().toString());
        changeVs(main, R.id.llYardMoves, R.id.cb_inside_yard);
        assertCurrent("YM", main.getString(R.string.working_inside_yard));
        changeVs(main, R.id.llDriving, 0);
        assertCurrent("D", "");
        // Off duty is not asserted here; it is needed only so that the personal-use change that
        // follows can start.
        changeVs(main, R.id.llOffDuty, 0);
        changeVs(main, R.id.llPU, R.id.cb_driving_bobtail);
        assertCurrent("PU", main.getString(R.string.driving_bobtail));
        changeVs(main, R.id.llSleeper, 0);
        assertCurrent("SB", "");
        assertEquals("SB", ((TextView) main.findViewById(R.id.mtvHomeCurrentStatus)).getText().toString());
    }
}

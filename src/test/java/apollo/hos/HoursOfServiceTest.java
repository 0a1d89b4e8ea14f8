package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import backend.Held;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.NotificationBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.ViolationBL;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Schedule;
import modelClasses.Violation;
import testsupport.DutyStatus;
import testsupport.LogHistory;
import testsupport.Phone;
import testsupport.Screen;
import utils.Core;
import utils.MySingleton;

/**
 * Clocks and violations (the stand-in's driver works under the USA 70 h / 8 day rule set):
 * the time remaining screen shows the driving, shift and cycle time left and the violation ahead;
 * stopping after more than 11 h of driving stores the violation, shows it, and schedules the
 * alerts of the shift limit still ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class HoursOfServiceTest {
    private static final long HOUR = 3600;

    @After
    public void tearDown() {
        Phone.stop();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void timeRemainingScreenShowsTheClocksWhileDriving() throws Exception {
        Phone.start(true);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Driver driver = MySingleton.getInstance().getActiveDriver();
        long now = System.currentTimeMillis() / 1000;
        // On duty 10 h and driving 9 h 30 ago, less 140 s so that the seconds the test takes
        // change no minute shown.
        LogHistory.status(driver, "ON", now - 10 * HOUR + 140);
        LogHistory.status(driver, "D", now - 9 * HOUR - HOUR / 2 + 140);

        Phone.click(main, R.id.mbTimeRemaining);
        Activity clocks = Phone.next();
        // 9 h 28 of 11 h driven, 9 h 58 of 14 h on shift and of 70 h in the cycle; the screen
        // shows the whole hours left.
        assertEquals("09:28", text(clocks, R.id.mtvDriveUsed));
        assertEquals("09:58", text(clocks, R.id.mtvShiftUsed));
        assertEquals("01:00", text(clocks, R.id.mtvDriveRemaining));
        assertEquals("04:00", text(clocks, R.id.mtvShiftRemaining));
        assertEquals("60:00", text(clocks, R.id.mtvCycleRemaining));
        assertEquals("1h 32m", text(clocks, R.id.mtvViolationTimeRemaining));
        assertTrue(text(clocks, R.id.mtvPossibleViolation).contains("11"));

        // Under Mexico's rule set (8), picked by its name in the driver profile, the shift row is
        // 5 h of driving since a break: a 30 min break, then 2 h 28 driven leave 2 whole hours.
        Phone.menu(main, R.id.DriverProfileMenu);
        Activity profile = Phone.next();
        ((AutoCompleteTextView) profile.findViewById(R.id.actvRuleSet)).showDropDown();
        ListPopupWindow ruleSets = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ruleSets.getListView().getCount(); i++) names.add(((TextView) ruleSets.getListView().getAdapter().getView(i, null, ruleSets.getListView())).getText().toString());
        String mexico = RuleSetBL.getRuleSetName(8).getRulesetName();
        assertTrue(names.toString(), names.contains(mexico));
        ruleSets.setSelection(names.indexOf(mexico));
        Phone.idle(50);
        ruleSets.performItemClick(names.indexOf(mexico));
        Phone.click(profile, R.id.mbSave);
        ((TextInputLayout) Phone.dialog(profile).findViewById(R.id.tilLocation)).getEditText().setText("Laredo, TX");
        Phone.dialog(profile).findViewById(R.id.mbSave).performClick();
        assertTrue(Phone.texts(profile), Phone.waitFor(profile::isFinishing, 30000));
        assertEquals(mexico, DriverBL.GetDriver(Phone.DRIVER_ID).getRuleSetName());
        // Sent, the choice is the backend's too, under its name, so the next login hands both back.
        Phone.sendData();
        assertEquals(8, Held.driver(Phone.DRIVER_ID).get("ruleSet").getAsInt());
        assertEquals(mexico, Held.driver(Phone.DRIVER_ID).get("ruleSetName").getAsString());
        now = System.currentTimeMillis() / 1000;
        LogHistory.status(driver, "OFF", now - 3 * HOUR + 140);
        LogHistory.status(driver, "D", now - 2 * HOUR - HOUR / 2 + 140);
        Phone.click(main, R.id.mbTimeRemaining);
        clocks = Phone.next();
        assertEquals("05:00", text(clocks, R.id.mtvShiftAmount));
        assertEquals("02:28", text(clocks, R.id.mtvShiftUsed));
        assertEquals("02:00", text(clocks, R.id.mtvShiftRemaining));
    }

    @Test
    public void aNorthernCanadianDriverKeepsTheJurisdictionWhenSavingTheProfile() throws Exception {
        Phone.start(true);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Driver driver = MySingleton.getInstance().getActiveDriver();
        driver.setRuleSet(5);
        driver.setJurisdictionCode(Core.JurisdictionCoordinates.CANADA_NORTH.getCode());
        DriverBL.UpdateDriver(driver);

        // The profile shows the stored jurisdiction, and a change of units alone saves at once.
        Phone.menu(main, R.id.DriverProfileMenu);
        Activity profile = Phone.next();
        assertEquals(Core.JurisdictionCoordinates.CANADA_NORTH.getValue(), text(profile, R.id.actvJurisdiction));
        Screen.pick((AutoCompleteTextView) profile.findViewById(R.id.actvDistanceUnit), 1);
        Phone.click(profile, R.id.mbSave);
        assertTrue(Phone.texts(profile), Phone.waitFor(profile::isFinishing, 10000));
        assertEquals(Core.JurisdictionCoordinates.CANADA_NORTH.getCode(), DriverBL.GetDriver(Phone.DRIVER_ID).getJurisdictionCode());
    }

    @Test
    public void stoppingPastTheDrivingLimitStoresAndShowsTheViolation() throws Exception {
        Phone.start(false);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Driver driver = MySingleton.getInstance().getActiveDriver();
        long now = System.currentTimeMillis() / 1000;
        LogHistory.status(driver, "ON", now - 13 * HOUR);
        long driving = now - 12 * HOUR - HOUR / 2;
        LogHistory.status(driver, "D", driving);

        List<String> dialogs = DutyStatus.change(main, R.id.btnOn, R.id.cbPreTi);

        Violation stored = null;
        for (Violation violation : ViolationBL.GetViolations(Phone.DRIVER_ID)) {
            if (violation.getViolationCode() == 3) stored = violation;
        }
        assertNotNull(stored);
        assertEquals((double) (driving + 11 * HOUR), (double) stored.getViolationTimestamp(), 1);
        assertTrue(dialogs.toString(), dialogs.toString().contains("11-Hours Shift Driving Limit"));
        assertEquals(main.getString(R.string.text_exceed_time_amount), text(main, R.id.tvUntilHOSViolation));
        // The 14 h shift ends in an hour: its alert 30 minutes before waits in the schedule.
        boolean shiftAlert = false;
        for (Schedule schedule : ScheduleBL.GetSchedulesByType(Core.ScheduleType.POSSIBLE_VIOLATION.ordinal())) {
            shiftAlert |= schedule.getBody().contains("14") && Math.abs(schedule.getOccurrenceTime() - (now + HOUR - 1800)) <= 5;
        }
        assertTrue(shiftAlert);
    }

    @Test
    public void theHalfHourAlertOfAViolationInUnderAnHourIsAPossibleViolation() throws Exception {
        Phone.start(false);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Driver driver = MySingleton.getInstance().getActiveDriver();
        long now = System.currentTimeMillis() / 1000;
        // The 14 h shift ends in 45 minutes: no one-hour alert, only the 30-minute one.
        LogHistory.status(driver, "ON", now - 13 * HOUR - HOUR / 4);
        LogHistory.status(driver, "D", now - 12 * HOUR);

        DutyStatus.change(main, R.id.btnOn, R.id.cbPreTi);

        Schedule halfHour = null;
        for (Schedule schedule : ScheduleBL.GetSchedulesByType(Core.ScheduleType.POSSIBLE_VIOLATION.ordinal())) {
            if (schedule.getBody().contains("14") && Math.abs(schedule.getOccurrenceTime() - (now + 3 * HOUR / 4 - 1800)) <= 5) halfHour = schedule;
        }
        assertNotNull(halfHour);
        assertEquals(main.getString(R.string.possible_violation), halfHour.getSubject());
    }

    @Test
    public void aDueViolationAlertIsNotifiedOnce() throws Exception {
        Phone.start(false);
        Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        int before = NotificationBL.GetNotificationsCount(Phone.DRIVER_ID, "");
        long now = System.currentTimeMillis() / 1000;
        int violation = Core.ScheduleType.VIOLATION.ordinal();
        ScheduleBL.AddSchedule(new Schedule(violation, Phone.DRIVER_ID, now - 10, now - 10, "11-Hours Shift Driving Limit", "Driving past 11 hours"));

        // The alarm service's next pass takes the due alert and files it with the notifications.
        assertTrue(Phone.waitFor(() -> ScheduleBL.GetSchedulesByType(violation).isEmpty(), 30000));
        Phone.idle(2000);
        assertEquals(before + 1, NotificationBL.GetNotificationsCount(Phone.DRIVER_ID, ""));
    }

    @Test
    public void aCanadianDriversShortRestJoinsTheShiftOnlyOnceOnDutyIsConfirmed() throws Exception {
        Phone.start(false);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Driver driver = MySingleton.getInstance().getActiveDriver();
        driver.setRuleSet(5);
        driver.setJurisdictionCode(Core.JurisdictionCoordinates.CANADA_SOUTH.getCode());
        DriverBL.UpdateDriver(driver);
        DutyStatus.change(main, R.id.btnOn, R.id.cbPreTi);
        DutyStatus.change(main, R.id.btnOff, 0);
        DriverAcum resting = DriverAcumBL.GetDriverAcum(Phone.DRIVER_ID);
        String offData = DutyStatus.current().getAdditionalData();

        // On duty, then Cancel: the driver stays off duty, and so do the accumulators and the event.
        Phone.idle(1000);
        Phone.click(main, R.id.btnOn);
        Phone.click(main, main.getString(R.string.cancel));
        DriverAcum cancelled = DriverAcumBL.GetDriverAcum(Phone.DRIVER_ID);
        assertEquals(resting.getOnShiftAcum(), cancelled.getOnShiftAcum(), 0);
        assertEquals(resting.getOnDailyAcum(), cancelled.getOnDailyAcum(), 0);
        assertEquals(offData, DutyStatus.current().getAdditionalData());

        // On duty confirmed: the rest, under 8 h, counts in the shift.
        DutyStatus.change(main, R.id.btnOn, R.id.cbPreTi);
        assertTrue(DriverAcumBL.GetDriverAcum(Phone.DRIVER_ID).getOnShiftAcum() > resting.getOnShiftAcum());
    }

    @Test
    public void aRuleSetTheCarrierChangedWhileDrivingIsOfferedOnceTheDriverStops() throws Exception {
        Phone.start(false);
        Activity main = Phone.logIn(Phone.DRIVER, Phone.DRIVER_PASSWORD);
        Driver driver = MySingleton.getInstance().getActiveDriver();
        DutyStatus.change(main, R.id.btnD, 0);

        // The carrier moves the driver to the Canadian rule set while the driver drives.
        String canada = RuleSetBL.getRuleSetName(5).getRulesetName();
        main.sendBroadcast(new Intent("rulesetChangedByCarrier").setPackage(main.getPackageName())
                .putExtra("oldRuleSet", driver.getRuleSetName()).putExtra("oldRuleSetID", driver.getRuleSet())
                .putExtra("newRuleSet", canada).putExtra("newRuleSetID", 5)
                .putExtra("newJurisdictionID", Core.JurisdictionCoordinates.CANADA_SOUTH.getCode())
                .putExtra("previousJurisdictionID", Core.JurisdictionCoordinates.USA.getCode()));
        Phone.idle(1000);

        // On duty: once the change's dialogs are answered, the rule set is offered.
        String offer = main.getString(R.string.confirm_changes_rule_set);
        Phone.click(main, R.id.btnOn);
        for (int step = 0; step < 6 && Phone.dialog(main) != null && Phone.find(main, offer) == null; step++) {
            Dialog dialog = Phone.dialog(main);
            EditText location = dialog.findViewById(R.id.etLocation);
            if (location != null) {
                location.setText(DutyStatus.LOCATION);
                ((EditText) dialog.findViewById(R.id.etOdometer)).setText("1000");
                ((EditText) dialog.findViewById(R.id.etOdometerConfirmation)).setText("1000");
            }
            if (dialog.findViewById(R.id.cbPreTi) != null) dialog.findViewById(R.id.cbPreTi).performClick();
            Phone.click(main, main.getString(R.string.ok));
        }
        assertEquals("ON", DriverBL.GetNewDutyStatus(Phone.DRIVER_ID));
        assertNotNull(Phone.texts(main), Phone.find(main, offer));
        Phone.click(main, main.getString(R.string.accept));
        assertEquals(5, DriverBL.GetDriver(Phone.DRIVER_ID).getRuleSet());
    }
}

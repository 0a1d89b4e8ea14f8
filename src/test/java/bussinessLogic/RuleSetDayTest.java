package bussinessLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import bussinessLogic.currentStatus.CurrentStatusManager;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;

import dataAccess.MySQLClass;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;

/**
 * A driving day through the program's own rules engine (EventManagerUtil routes each duty status
 * change to the rule set's manager, which stores the event, the accumulator and the violations in
 * the app database): one day inside the limits and one that breaks them, under the federal US
 * rule set (id 1: 11 h driving, 14 h shift, 70 h / 8 days) and the federal Canadian one (id 5:
 * 13 h driving, 14 h on duty, 16 h shift, 70 h / 7 days). The day ends one hour ago, so the
 * remaining times are read as the screens read them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RuleSetDayTest {
    private static final int DRIVER_ID = 4711;
    private static final long HOUR = 3600;

    @Before
    public void setUp() throws Exception {
        Field context = MyApplication.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        // Each test starts on a new database and session: the singletons would otherwise keep
        // the previous test's.
        for (Class<?> singleton : new Class<?>[]{MySQLClass.class, MySingleton.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private Driver driver(int ruleSet) {
        Driver driver = new Driver();
        driver.setHosDriverId(DRIVER_ID);
        driver.setHosUserName("driver" + DRIVER_ID);
        driver.setTimeZone("1");
        driver.setRuleSet(ruleSet);
        driver.setActive(1);
        DriverBL.AddDriver(driver);
        MySingleton.getInstance().setActiveDriver(driver);
        return driver;
    }

    private Event status(Driver driver, String status, int eventCode, long timestamp) {
        Event event = new Event();
        event.setHosDriverId(DRIVER_ID);
        // As the screens do: the event is recorded on this ELD (the phone's id when none is set).
        event.setMobileId(MySingleton.getInstance().getMobileId());
        event.setHosRuleSetId(driver.getRuleSet());
        event.setEventType(1);
        event.setEventStatus(EventStatus.ACTIVE.ordinal());
        event.setEventCode(eventCode);
        event.setNewDriverStatus(status);
        event.setTimestamp(timestamp);
        return event;
    }

    /** Records the duty statuses in order, each after the one before it, as the screens do. */
    private void record(Driver driver, Event... events) {
        List<Violation> violations = new ArrayList<>();
        Event before = null;
        for (Event event : events) {
            EventManagerUtil.UpdateValuesForDutyStatusChange(event, before, driver, violations, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            before = event;
        }
    }

    /**
     * Off duty for the night, then on duty and driving in the given blocks (hours from the start
     * of the shift, on duty between them), then off duty. Returns the stored violations.
     */
    private List<Violation> day(Driver driver, long shiftStart, double[][] drivingBlocks, long end) {
        List<Violation> violations = new ArrayList<>();
        Event before = status(driver, "OFF", 1, shiftStart - 12 * HOUR);
        EventManagerUtil.UpdateValuesForDutyStatusChange(before, null, driver, violations, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        Event on = status(driver, "ON", 4, shiftStart);
        EventManagerUtil.UpdateValuesForDutyStatusChange(on, before, driver, violations, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        before = on;
        for (double[] block : drivingBlocks) {
            Event driving = status(driver, "D", 3, shiftStart + (long) (block[0] * HOUR));
            EventManagerUtil.UpdateValuesForDutyStatusChange(driving, before, driver, violations, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            before = driving;
            if (shiftStart + (long) (block[1] * HOUR) == end) {
                break; // driving ends the day: straight to off duty
            }
            Event stop = status(driver, "ON", 4, shiftStart + (long) (block[1] * HOUR));
            EventManagerUtil.UpdateValuesForDutyStatusChange(stop, driving, driver, violations, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            before = stop;
        }
        Event off = status(driver, "OFF", 1, end);
        EventManagerUtil.UpdateValuesForDutyStatusChange(off, before, driver, violations, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        return ViolationBL.GetViolations(DRIVER_ID);
    }

    @Test
    public void usaDayInsideTheLimits() {
        Driver driver = driver(1);
        long now = System.currentTimeMillis() / 1000;
        long shiftStart = now - 11 * HOUR;
        // 4 h + 3.5 h of driving with a break, 10 h on duty.
        List<Violation> stored = day(driver, shiftStart, new double[][]{{0.5, 4.5}, {5.0, 8.5}}, shiftStart + 10 * HOUR);

        DriverAcum acum = DriverAcumBL.GetDriverAcum(DRIVER_ID);
        assertNotNull(acum);
        assertEquals(7.5, acum.getDrvShiftAcum(), 0.01);
        assertEquals(10.0, acum.getOnShiftAcum(), 0.01);
        int drivingLimit = EventManagerUtil.getDrivingShiftHoursAmount(1, 0, false);
        assertEquals(11, drivingLimit);
        assertEquals(14, EventManagerUtil.getOnDutyShiftHoursAmount(1, 0, false, false));
        // One hour off since: the 14 h window keeps running, driving and cycle do not.
        double[] clocks = clocks(driver);
        assertEquals(3.5, drivingLimit - clocks[0], 0.01);
        assertEquals(3.0, 14 - clocks[1], 0.01);
        assertEquals(70 - 10.0, EventManagerUtil.getOnDutyCycleHoursAmount(1, 0) - clocks[2], 0.01);
        assertTrue(stored.isEmpty());
    }

    @Test
    public void usaDayOverTheDrivingLimit() {
        Driver driver = driver(1);
        long now = System.currentTimeMillis() / 1000;
        long shiftStart = now - 14 * HOUR;
        // 12.5 h of driving in one block: the 11 h limit is broken 1.5 h before the stop.
        List<Violation> stored = day(driver, shiftStart, new double[][]{{0.5, 13.0}}, shiftStart + 13 * HOUR);

        DriverAcum acum = DriverAcumBL.GetDriverAcum(DRIVER_ID);
        assertEquals(12.5, acum.getDrvShiftAcum(), 0.01);
        int code = EventManagerUtil.getDrivingShiftViolationCode(1);
        Violation driving = find(stored, code);
        assertNotNull("11 h driving violation", driving);
        assertEquals(shiftStart + 13 * HOUR - (long) (1.5 * HOUR), driving.getViolationTimestamp());
        // No 30 min break in 8 h of driving: due 8 h after driving started.
        Violation noBreak = find(stored, EventManagerUtil.getShiftBreakViolationCode(1));
        assertNotNull("30 min break violation", noBreak);
        assertEquals(shiftStart + (long) (8.5 * HOUR), noBreak.getViolationTimestamp());
    }

    @Test
    public void canadaDayInsideTheLimits() {
        Driver driver = driver(5);
        long now = System.currentTimeMillis() / 1000;
        long shiftStart = now - 13 * HOUR;
        // 11 h of driving, 12 h on duty.
        List<Violation> stored = day(driver, shiftStart, new double[][]{{0.5, 6.5}, {7.0, 12.0}}, shiftStart + 12 * HOUR);

        DriverAcum acum = DriverAcumBL.GetDriverAcum(DRIVER_ID);
        assertEquals(11.0, acum.getDrvShiftAcum(), 0.01);
        double[] clocks = clocks(driver);
        assertEquals(2.0, EventManagerUtil.getDrivingShiftHoursAmount(5, 0, false) - clocks[0], 0.01);
        assertEquals(2.0, EventManagerUtil.getOnDutyShiftHoursAmount(5, 0, false, false) - clocks[1], 0.01);
        assertEquals(70 - 12.0, EventManagerUtil.getOnDutyCycleHoursAmount(5, 0) - clocks[2], 0.01);
        assertTrue(stored.isEmpty());

        // The next violation ahead is computed from the last status and the accumulator.
        Event last = EventBL.GetLastActiveDutyStatusChangeWithDriver(DRIVER_ID);
        ViolationManager manager = ViolationFactory.MakeViolationManager(5, driver, last);
        assertNotNull(manager);
        Violation next = manager.getNextViolation(driver, last, DriverAcumBL.GetDriverAcum(DRIVER_ID), 5, 13, 14, 70, 13, 14, 0);
        assertNotNull(next);
        assertTrue(next.getViolationTimestamp() > now);
    }

    @Test
    public void canadaDayOverTheDrivingLimit() {
        Driver driver = driver(5);
        long now = System.currentTimeMillis() / 1000;
        long shiftStart = now - 15 * HOUR;
        // 14 h of driving in one block: past the 13 h shift driving limit.
        List<Violation> stored = day(driver, shiftStart, new double[][]{{0.0, 14.0}}, shiftStart + 14 * HOUR);

        DriverAcum acum = DriverAcumBL.GetDriverAcum(DRIVER_ID);
        assertEquals(14.0, acum.getDrvShiftAcum(), 0.01);
        assertFalse(stored.isEmpty());
        Violation driving = find(stored, EventManagerUtil.getDrivingShiftViolationCode(5));
        assertNotNull("13 h shift driving violation", driving);
        assertEquals(shiftStart + 13 * HOUR, driving.getViolationTimestamp());
    }

    /**
     * Canada: an automatic driving event flagged with client data 1 takes the status of the event
     * before it. After 1 h on duty it counts as on duty, so the 2 h that follow are on duty too.
     */
    @Test
    public void canadaFlaggedAutomaticDrivingAfterOnDutyCountsAsOnDuty() {
        Driver driver = driver(5);
        long shiftStart = System.currentTimeMillis() / 1000 - 4 * HOUR;
        Event automatic = status(driver, "D", 3, shiftStart + HOUR);
        automatic.setEventOrigin(1);
        automatic.setClientData1(1);
        record(driver, status(driver, "OFF", 1, shiftStart - 12 * HOUR), status(driver, "ON", 4, shiftStart),
                automatic, status(driver, "OFF", 1, shiftStart + 3 * HOUR));

        assertEquals(3.0, DriverAcumBL.GetDriverAcum(DRIVER_ID).getOnShiftAcum(), 0.01);
    }

    /**
     * Each rule set's own engine, one long drive: the driving limit of its regulation is broken at
     * that many hours of driving (USA 1, Canada 5, Alaska 17, California 2, Texas 7, Oilfield 3,
     * Oilfield Canada 19, Passenger 9, Asphalt 13, Oversized 21, Ontario 29, Alberta 20, Mexico 8).
     */
    @Test
    public void everyRuleSetBreaksItsDrivingLimit() throws Exception {
        int[][] limits = {{1, 11}, {5, 13}, {17, 15}, {2, 12}, {7, 12}, {3, 11}, {19, 13}, {9, 10},
                {13, 11}, {21, 11}, {29, 13}, {20, 13}, {8, 14}};
        for (int[] limit : limits) {
            setUp();
            RuntimeEnvironment.getApplication().deleteDatabase("hosCompliance.db");
            Driver driver = driver(limit[0]);
            long shiftStart = System.currentTimeMillis() / 1000 - 18 * HOUR;
            List<Violation> stored = day(driver, shiftStart, new double[][]{{0.5, 16.5}}, shiftStart + (long) (16.5 * HOUR));
            assertEquals("rule set " + limit[0], limit[1], EventManagerUtil.getDrivingShiftHoursAmount(limit[0], 0, false));
            Violation driving = find(stored, EventManagerUtil.getDrivingShiftViolationCode(limit[0]));
            assertNotNull("rule set " + limit[0], driving);
            assertEquals("rule set " + limit[0], shiftStart + HOUR / 2 + limit[1] * HOUR, driving.getViolationTimestamp());
        }
    }

    /**
     * Mexico (rule set 8): 5 h driven before a break and 3.5 h driving since leave 5.5 h of the
     * 14 h of driving in 24 h, so that violation lies ahead.
     */
    @Test
    public void mexicoDrivingEvery24HoursLiesAhead() {
        Driver driver = driver(8);
        long now = System.currentTimeMillis() / 1000;
        record(driver, status(driver, "OFF", 1, now - 20 * HOUR), status(driver, "D", 3, now - 9 * HOUR),
                status(driver, "ON", 4, now - 4 * HOUR), status(driver, "D", 3, now - 7 * HOUR / 2));

        Event last = EventBL.GetLastActiveDutyStatusChangeWithDriver(DRIVER_ID);
        ViolationManager manager = ViolationFactory.MakeViolationManager(8, driver, last);
        List<Violation> ahead = manager.getNextViolations(driver, last, DriverAcumBL.GetDriverAcum(DRIVER_ID), 8, 14, 14, 70, 14, 14, 0);
        Violation every24Hours = find(ahead, 23);
        assertNotNull("14 h of driving in 24 h", every24Hours);
        assertEquals(now + (long) (5.5 * HOUR), every24Hours.getViolationTimestamp(), 60);
    }

    /**
     * An edit as the edit screen stores it (the original inactive, the edited status added and the
     * next status linked to it), then the recalculation of the log the screen starts after it.
     */
    private void edit(Driver driver, long timestamp, Event edited) {
        Event original = EventBL.GetEvent(DRIVER_ID, timestamp);
        Event next = EventBL.GetAfter(DRIVER_ID, timestamp);
        EventBL.disableEvent(original);
        EventBL.confirmAddEvent(edited, original, next, EventBL.GetBefore(DRIVER_ID, timestamp), true, false);
        EventManagerUtil.UpdateEventsForDutyStatusChange(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(DRIVER_ID), driver.getRuleSet()));
    }

    /**
     * Mexico (rule set 8): a 5.5 h drive passes the 5 h of driving allowed before a break. The
     * drive really started an hour later: after the edit, 4.5 h of driving need no break.
     */
    @Test
    public void mexicoADriveEditedShorterNeedsNoBreak() {
        Driver driver = driver(8);
        long now = System.currentTimeMillis() / 1000;
        record(driver, status(driver, "OFF", 1, now - 20 * HOUR), status(driver, "D", 3, now - 8 * HOUR),
                status(driver, "OFF", 1, now - 5 * HOUR / 2));
        assertNotNull(find(ViolationBL.GetViolations(DRIVER_ID), 4));

        edit(driver, now - 8 * HOUR, status(driver, "D", 3, now - 7 * HOUR));

        assertNull(find(ViolationBL.GetViolations(DRIVER_ID), 4));
    }

    /**
     * Mexico (rule set 8): two drives of 3 h pass the 5 h allowed before a break. The first was
     * really on duty: after the edit the second drive's break check counts 3 h and needs no break.
     */
    @Test
    public void mexicoAnEarlierDriveEditedToOnDutyNeedsNoBreakLater() {
        Driver driver = driver(8);
        long now = System.currentTimeMillis() / 1000;
        record(driver, status(driver, "OFF", 1, now - 20 * HOUR), status(driver, "D", 3, now - 10 * HOUR),
                status(driver, "ON", 4, now - 7 * HOUR), status(driver, "D", 3, now - 6 * HOUR),
                status(driver, "OFF", 1, now - 3 * HOUR));
        assertNotNull(find(ViolationBL.GetViolations(DRIVER_ID), 4));

        edit(driver, now - 10 * HOUR, status(driver, "ON", 4, now - 10 * HOUR));

        assertNull(find(ViolationBL.GetViolations(DRIVER_ID), 4));
    }

    /**
     * Mexico (rule set 8): 3 h of driving were really on duty. After the edit no driving counts
     * since the break, as the screens read it.
     */
    @Test
    public void mexicoDrivingEditedToOnDutyLeavesNoDrivingSinceTheBreak() {
        Driver driver = driver(8);
        long now = System.currentTimeMillis() / 1000;
        record(driver, status(driver, "OFF", 1, now - 20 * HOUR), status(driver, "D", 3, now - 8 * HOUR),
                status(driver, "ON", 4, now - 5 * HOUR));

        edit(driver, now - 8 * HOUR, status(driver, "ON", 4, now - 8 * HOUR));

        assertEquals(0.0, CurrentStatusManager.GetHoursSinceBreak(driver, DriverAcumBL.GetDriverAcum(DRIVER_ID),
                EventBL.GetLastActiveDutyStatusChangeWithDriver(DRIVER_ID), 0), 0.01);
    }

    /**
     * Canada: driving goes on past the 13 h limit and a second driving event follows the first
     * (D to D). The recalculation of the log records the shift driving violation once.
     */
    @Test
    public void canadaDrivingToDrivingRecordsOneDrivingViolation() {
        Driver driver = driver(5);
        long shiftStart = System.currentTimeMillis() / 1000 - 16 * HOUR;
        record(driver, status(driver, "OFF", 1, shiftStart - 12 * HOUR), status(driver, "ON", 4, shiftStart),
                status(driver, "D", 3, shiftStart + HOUR / 2), status(driver, "D", 3, shiftStart + (long) (14.5 * HOUR)),
                status(driver, "OFF", 1, shiftStart + 15 * HOUR));
        EventManagerUtil.UpdateEventsForDutyStatusChange(driver, shiftStart - 12 * HOUR);

        int code = EventManagerUtil.getDrivingShiftViolationCode(5);
        int count = 0;
        for (Violation violation : ViolationBL.GetViolations(DRIVER_ID)) {
            if (violation.getViolationCode() == code) {
                count++;
            }
        }
        assertEquals(1, count);
    }

    /**
     * Alaska: six days of 14 h on duty pass the 70 h cycle limit, and driving starts on the
     * seventh. The recalculation of the log raises the cycle violation when driving starts.
     */
    @Test
    public void alaskaDrivingPastTheCycleLimitIsAViolationAtItsStart() {
        Driver driver = driver(17);
        long start = System.currentTimeMillis() / 1000 - 7 * 24 * HOUR;
        List<Event> week = new ArrayList<>();
        for (int day = 0; day < 6; day++) {
            week.add(status(driver, "ON", 4, start + day * 24 * HOUR));
            week.add(status(driver, "OFF", 1, start + day * 24 * HOUR + 14 * HOUR));
        }
        long drivingStart = start + 6 * 24 * HOUR;
        week.add(status(driver, "D", 3, drivingStart));
        week.add(status(driver, "OFF", 1, drivingStart + HOUR));
        record(driver, week.toArray(new Event[0]));
        EventManagerUtil.UpdateEventsForDutyStatusChange(driver, start - HOUR);

        Violation cycle = find(ViolationBL.GetViolations(DRIVER_ID), EventManagerUtil.getOnDutyCycleViolationCode(17));
        assertNotNull("cycle violation", cycle);
        assertEquals(drivingStart, cycle.getViolationTimestamp());
    }

    /**
     * USA (11 h) and Alaska (15 h), driver under adverse conditions: 8 h of driving stay under the
     * normal driving limit, so neither the driving event nor the stop is marked adverse.
     */
    @Test
    public void adverseConditionsAreNotMarkedUnderTheNormalDrivingLimit() throws Exception {
        for (int ruleSet : new int[]{1, 17}) {
            setUp();
            RuntimeEnvironment.getApplication().deleteDatabase("hosCompliance.db");
            Driver driver = driver(ruleSet);
            long shiftStart = System.currentTimeMillis() / 1000 - 10 * HOUR;
            record(driver, status(driver, "OFF", 1, shiftStart - 12 * HOUR), status(driver, "ON", 4, shiftStart));
            driver.setAdverseConditions(1);
            Event driving = status(driver, "D", 3, shiftStart + HOUR);
            Event stop = status(driver, "ON", 4, shiftStart + 9 * HOUR);
            List<Violation> violations = new ArrayList<>();
            EventManagerUtil.UpdateValuesForDutyStatusChange(driving, EventBL.GetLastActiveDutyStatusChangeWithDriver(DRIVER_ID), driver, violations, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            EventManagerUtil.UpdateValuesForDutyStatusChange(stop, driving, driver, violations, Core.TransferMotive.ADD_EVENT.ordinal(), null);

            assertEquals("rule set " + ruleSet, 8.0, DriverAcumBL.GetDriverAcum(DRIVER_ID).getDrvShiftAcum(), 0.01);
            assertFalse("rule set " + ruleSet, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(ruleSet, stop.getAdverseConditions()));
            assertFalse("rule set " + ruleSet, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(ruleSet, driving.getAdverseConditions()));
        }
    }

    /**
     * Oilfield Canada (rule set 19): 72 h off duty fill the three 24 h off-duty slots with the
     * ends of its 24 h periods, the newest first.
     */
    @Test
    public void oilfieldCanadaThreeDaysOffFillTheOff24HourSlots() {
        Driver driver = driver(19);
        long end = System.currentTimeMillis() / 1000 - HOUR;
        record(driver, status(driver, "ON", 4, end - 80 * HOUR), status(driver, "OFF", 1, end - 72 * HOUR),
                status(driver, "ON", 4, end));

        DriverAcum acum = DriverAcumBL.GetDriverAcum(DRIVER_ID);
        assertEquals(end - 24 * HOUR, acum.getOff24HTimestamp2(), HOUR);
        assertEquals(end - 48 * HOUR, acum.getOff24HTimestamp3(), HOUR);
    }

    /** A stored status read twice gives two events with the same data, and they compare equal. */
    @Test
    public void aStatusReadTwiceIsEqual() {
        Driver driver = driver(1);
        record(driver, status(driver, "OFF", 1, System.currentTimeMillis() / 1000 - HOUR));

        Event first = EventBL.GetLastActiveDutyStatusChangeWithDriver(DRIVER_ID);
        assertTrue(first.isEqual(EventBL.GetLastActiveDutyStatusChangeWithDriver(DRIVER_ID)));
    }

    /** Driving, on-duty shift and cycle hours as the screens read them now (CurrentStatusManager). */
    private static double[] clocks(Driver driver) {
        DriverAcum acum = DriverAcumBL.GetDriverAcum(DRIVER_ID);
        Event last = EventBL.GetLastActiveDutyStatusChangeWithDriver(DRIVER_ID);
        int ruleSet = driver.getRuleSet();
        return new double[]{CurrentStatusManager.GetDrivingShift(acum, last, ruleSet, driver, 0),
                CurrentStatusManager.GetOnDutyShift(acum, last, ruleSet, driver, 0),
                CurrentStatusManager.GetOnDutyCycle(acum, last, ruleSet, driver, 0)};
    }

    private static Violation find(List<Violation> violations, int code) {
        for (Violation violation : violations) {
            if (violation.getViolationCode() == code) {
                return violation;
            }
        }
        return null;
    }
}

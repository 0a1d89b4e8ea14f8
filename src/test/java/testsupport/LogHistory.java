package testsupport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import modelClasses.Driver;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Days the logged-in driver has already driven: duty status changes at past times, stored the way
 * the change status screen stores one (same fields, then the rule set's engine through
 * EventManagerUtil, which keeps the event, the accumulators and the transfer to the backend).
 */
public final class LogHistory {
    private LogHistory() {
    }

    /** Midnight, in the driver's time zone, of the day the given number of days back (0 today). */
    public static long dayStart(Driver driver, int daysBack) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone(driver.TimeZone()));
        day.add(Calendar.DATE, -daysBack);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis() / 1000;
    }

    /** Changes the driver's duty status to status (OFF, SB, D, ON; event code 1..4) at timestamp. */
    public static Event status(Driver driver, String status, long timestamp) {
        int code = "OFF".equals(status) ? 1 : "SB".equals(status) ? 2 : "D".equals(status) ? 3 : 4;
        Event last = EventBL.GetBefore(driver.getHosDriverId(), timestamp);
        String mobileId = MySingleton.getInstance().getMobileId();
        Event event = new Event();
        event.setMobileId(mobileId);
        event.setHosClientId(driver.getHosClientId());
        event.setTimestamp(timestamp);
        event.setHosDriverId(driver.getHosDriverId());
        EventBL.SetVehicleProfileInfo(event, false);
        event.setType(Core.HeaderType.EVENT.ordinal());
        event.setEventStatus(EventStatus.ACTIVE.ordinal());
        event.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
        event.setEventType(1);
        event.setEventCode(code);
        event.setOldDriverStatus(last != null ? EventBL.GetNewDutyStatus(last) : "OFF");
        event.setNewDriverStatus(status);
        event.setHosRuleSetId(driver.getRuleSet());
        event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
        if (last != null) {
            event.setAdditionalData(EventBL.GetAdditionalData(driver, DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), event, last));
        }
        EventManagerUtil.UpdateValuesForDutyStatusChange(event, last, driver, new ArrayList<>(), Core.TransferMotive.ADD_EVENT.ordinal(), null);
        return event;
    }
}

package bussinessLogic.adverseConditions;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import modelClasses.DriverAcum;
import modelClasses.event.Event;

import utils.Utils;

/**
 * The adverse driving conditions rule of the US and Canadian rule sets: up to two more hours of
 * driving (and, in Canada, of on-duty time) in the shift when conditions turn bad. It is taken
 * once per shift: as soon as an event of the shift carries the rule set's adverse-condition bit
 * the extension is in use and can no longer be switched. Before that it can be switched on while
 * the driver is still within the normal limits of the shift (and, in Canada, of the day); once
 * those are used up it can no longer be claimed.
 */
class ShiftAdverseConditionsManager implements AdverseConditionsManager {

    @Override
    public String getAdverseConditionStatus(int ruleSetId, DriverAcum driverAcum, int jurisdictionCode, Event lastEvent) {
        if (driverAcum == null || lastEvent == null) {
            return AdverseConditionFactory.NORMAL_COND;
        }

        if (EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(ruleSetId, lastEvent.getAdverseConditions())
                && lastEvent.getTimestamp() >= driverAcum.getShiftStartTimestamp()) {
            return AdverseConditionFactory.DISABLE_ADV_COND;
        }

        // Time in the current status counts towards the limits when the driver is on duty.
        String status = EventBL.GetNewDutyStatus(lastEvent);
        double sinceLastEvent = Math.max(0, (System.currentTimeMillis() / 1000 - lastEvent.getTimestamp()) / 3600.0);
        double driving = driverAcum.getDrvShiftAcum() + ("D".equals(status) ? sinceLastEvent : 0);

        int drivingLimit = EventManagerUtil.getDrivingShiftHoursAmount(ruleSetId, jurisdictionCode, false);
        if (drivingLimit > 0 && driving >= drivingLimit) {
            return AdverseConditionFactory.NORMAL_COND;
        }
        if (Utils.isCanada(ruleSetId)) {
            boolean onDuty = "D".equals(status) || "ON".equals(status) || "YM".equals(status);
            double dailyDriving = driverAcum.getDrvDailyAcum() + ("D".equals(status) ? sinceLastEvent : 0);
            double dailyOnDuty = driverAcum.getOnDailyAcum() + (onDuty ? sinceLastEvent : 0);
            int dailyDrivingLimit = EventManagerUtil.getDrivingDailyHoursAmount(ruleSetId, jurisdictionCode, driverAcum.getDeferralDay(), false);
            int dailyOnDutyLimit = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSetId, jurisdictionCode, false);
            if ((dailyDrivingLimit > 0 && dailyDriving >= dailyDrivingLimit) || (dailyOnDutyLimit > 0 && dailyOnDuty >= dailyOnDutyLimit)) {
                return AdverseConditionFactory.NORMAL_COND;
            }
        }
        return AdverseConditionFactory.ENABLE_ADV_COND;
    }
}

package bussinessLogic.adverseConditions;

import modelClasses.DriverAcum;
import modelClasses.event.Event;

/**
 * Says whether the adverse driving conditions extension can be taken now:
 * "ENABLE_ADV_COND" the driver may switch it on, "DISABLE_ADV_COND" it is already in use for this
 * shift and can no longer be switched, "NORMAL_COND" it cannot be used and the normal limits
 * apply.
 */
public interface AdverseConditionsManager {
    String getAdverseConditionStatus(int ruleSetId, DriverAcum driverAcum, int jurisdictionCode, Event lastEvent);
}

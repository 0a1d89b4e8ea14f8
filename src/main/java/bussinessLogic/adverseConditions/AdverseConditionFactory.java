package bussinessLogic.adverseConditions;

import bussinessLogic.rulesets.EventManagerUtil;

import modelClasses.Driver;
import modelClasses.event.Event;

import utils.Utils;

/**
 * Gives the adverse conditions manager of a rule set (null where the rule set has no adverse
 * conditions extension) and the value of the driver's adverse-conditions flag that means "on".
 */
public class AdverseConditionFactory {
    static final String ENABLE_ADV_COND = "ENABLE_ADV_COND";
    static final String DISABLE_ADV_COND = "DISABLE_ADV_COND";
    static final String NORMAL_COND = "NORMAL_COND";

    public static AdverseConditionsManager MakeAdverseConditionsManager(int ruleSetId, Driver driver, Event lastEvent) {
        if (!EventManagerUtil.useAdverseCondition(ruleSetId)) {
            return null;
        }
        return new ShiftAdverseConditionsManager();
    }

    /**
     * The driver's flag is 1 while adverse conditions are switched on under a rule set that has
     * them; 0 for a rule set without them.
     */
    public static int getRuleSetCode(int ruleSetId) {
        return EventManagerUtil.useAdverseCondition(ruleSetId) ? 1 : 0;
    }

    /**
     * The flag is cleared when the new rule set has no adverse conditions, or when it keeps them
     * under the other country's rule (US and Canadian rule sets mark them differently on events).
     */
    public static boolean shouldResetAdverseConditionsGoingToRuleSet(int newRuleSetId, int oldRuleSetId) {
        if (!EventManagerUtil.useAdverseCondition(newRuleSetId)) {
            return true;
        }
        return Utils.isCanada(newRuleSetId) != Utils.isCanada(oldRuleSetId);
    }
}

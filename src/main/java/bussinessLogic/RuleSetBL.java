package bussinessLogic;

import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.RuleSet;

import utils.Utils;

/**
 * The rule sets (ids 0 to 32) with the names shown to the driver. A name is the jurisdiction of
 * the rule set followed by its on-duty cycle ("70 hours / 8 days"), both taken from the rules
 * engine (Utils and EventManagerUtil), so they always match the limits applied.
 */
public class RuleSetBL {
    private static final int LAST_RULE_SET_ID = 32;

    public static RuleSet getRuleSetName(int ruleSetId) {
        return new RuleSet(ruleSetId, buildName(ruleSetId));
    }

    /**
     * The rule sets the driver may choose: every rule set, the Canadian ones only when Canada may
     * be used (or the driver already works under one).
     */
    public static List<RuleSet> getRuleSetsForDriver(Driver driver) {
        boolean canada = Utils.isAllowToUseCanada() || (driver != null && Utils.isCanada(driver.getRuleSet()));
        List<RuleSet> ruleSets = new ArrayList<>();
        for (int id = 0; id <= LAST_RULE_SET_ID; id++) {
            if (Utils.isCanada(id) && !canada) {
                continue;
            }
            ruleSets.add(getRuleSetName(id));
        }
        return ruleSets;
    }

    /**
     * The current rule set first (keeping it), then those of the other side of the US-Canada
     * border: the federal US cycles from a Canadian rule set, the federal Canadian cycles from any
     * other when Canada may be used.
     */
    public static List<RuleSet> getRulesetsForCrossingBorder(int currentRuleSetId) {
        List<RuleSet> ruleSets = new ArrayList<>();
        ruleSets.add(getRuleSetName(currentRuleSetId));
        for (int id = 0; id <= LAST_RULE_SET_ID; id++) {
            boolean otherSide = Utils.isCanada(currentRuleSetId) ? Utils.isUSA(id) : (Utils.isCanadaOnly(id) && Utils.isAllowToUseCanada());
            if (otherSide && id != currentRuleSetId) {
                ruleSets.add(getRuleSetName(id));
            }
        }
        return ruleSets;
    }

    private static String buildName(int id) {
        String name;
        if (Utils.isUSA(id)) name = "USA";
        else if (Utils.isCalifornia(id)) name = "California";
        else if (Utils.isOilfield(id)) name = "USA Oilfield";
        else if (Utils.isCanadaOnly(id)) name = "Canada";
        else if (Utils.isTexas(id)) name = "Texas";
        else if (Utils.isMexico(id)) name = "Mexico";
        else if (Utils.isPassenger(id)) name = "USA Passenger";
        else if (Utils.isFlorida(id)) name = "Florida";
        else if (Utils.isAsphalt(id)) name = "USA Asphalt";
        else if (Utils.isAlaska(id)) name = "Alaska";
        else if (Utils.isOilfieldCanada(id)) name = "Canada Oilfield";
        else if (Utils.isAlberta(id)) name = "Alberta";
        else if (Utils.isOversized(id)) name = "USA Oversized";
        else if (Utils.isWisconsin(id)) name = "Wisconsin";
        else if (Utils.isUS7DaysSalesPerson(id) || Utils.isUS8DaysSalesPerson(id)) name = "USA Sales Person";
        else if (Utils.isAlaska7DaysOilfield(id)) name = "Alaska Oilfield";
        else if (Utils.isMaryland7DaysPropertyCarrying(id) || Utils.isMaryland8DaysPropertyCarrying(id)) name = "Maryland Property Carrying";
        else if (Utils.isOntarioCanada(id)) name = "Ontario";
        else if (Utils.isMichigan(id)) name = "Michigan";
        else name = "Rule set " + id;

        int hours = EventManagerUtil.getOnDutyCycleHoursAmount(id, 0);
        int days = EventManagerUtil.getDaysCycle(id);
        if (hours > 0 && days > 0) {
            name += " " + hours + " hours / " + days + " days";
        }
        return name;
    }
}

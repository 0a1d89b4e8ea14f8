package bussinessLogic;

import android.content.Context;

import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.List;

import modelClasses.exemption.Exemption;
import modelClasses.exemption.ExemptionType;

import utils.Core;
import utils.Utils;

/**
 * The exemptions a driver may declare under a rule set, and what a change of the declared
 * exemption means for the log (an exemption event is opened, closed or both).
 */
public class ExemptionBL {

    public enum ExemptionTransition {
        EXEMPTION_TRANSITION_NONE,
        EXEMPTION_TRANSITION_ACTIVATE,
        EXEMPTION_TRANSITION_DEACTIVATE,
        EXEMPTION_TRANSITION_SWITCH
    }

    /**
     * Exemption id 0 means none. Going from none to one activates, from one to none deactivates;
     * another id or another reason switches (the old one is closed, the new one opened).
     */
    public static ExemptionTransition getExemptionTransition(int currentExemptionId, String currentReason, int newExemptionId, String newReason) {
        if (currentExemptionId <= 0 && newExemptionId <= 0) {
            return ExemptionTransition.EXEMPTION_TRANSITION_NONE;
        }
        if (currentExemptionId <= 0) {
            return ExemptionTransition.EXEMPTION_TRANSITION_ACTIVATE;
        }
        if (newExemptionId <= 0) {
            return ExemptionTransition.EXEMPTION_TRANSITION_DEACTIVATE;
        }
        String oldReason = currentReason == null ? "" : currentReason.trim();
        String reason = newReason == null ? "" : newReason.trim();
        if (currentExemptionId != newExemptionId || !oldReason.equals(reason)) {
            return ExemptionTransition.EXEMPTION_TRANSITION_SWITCH;
        }
        return ExemptionTransition.EXEMPTION_TRANSITION_NONE;
    }

    /**
     * The exemptions of the rule set, the custom-reason exemption last (the screen lets the driver
     * type the reason for it). The adverse conditions exemption is offered only where the rule set
     * has adverse conditions, the 16-hour short-haul exemption only under US rule sets.
     */
    public static List<Exemption> getExemptionList(Context context, int ruleSetId) {
        List<Exemption> exemptions = new ArrayList<>();
        Exemption custom = null;
        for (ExemptionType type : ExemptionType.values()) {
            if (type == ExemptionType.UNKNOWN) {
                continue;
            }
            int id = type.getExemptionId();
            if (id == Core.EXEMPTION_ADVERSE_CONDITIONS && !EventManagerUtil.useAdverseCondition(ruleSetId)) {
                continue;
            }
            if (id == Core.EXEMPTION_SHORT_HAUL_16_HOURS && Utils.isCanada(ruleSetId)) {
                continue;
            }
            Exemption exemption = new Exemption(id, type.getShortName(), type.getDescription(context));
            if (type == ExemptionType.CUSTOM_REASON_EXEMPTION) {
                custom = exemption;
            } else {
                exemptions.add(exemption);
            }
        }
        if (custom != null) {
            exemptions.add(custom);
        }
        return exemptions;
    }
}

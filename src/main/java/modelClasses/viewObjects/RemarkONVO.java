/*
 * Holds the on-duty annotation choices as independent fields on top of the remark text kept by
 * RemarkVO. Each flag starts false, the fuel amount 0.0 and the rule set and jurisdiction null,
 * and each changes only through its own setter, so no field is kept in step with another by this
 * class.
 */
package modelClasses.viewObjects;

import modelClasses.RuleSet;

import utils.Core;

/**
 * Annotation choices for going on duty: inspections, fueling (with the gallons bought), loading,
 * hooking, repairs, DOT inspection, waiting time, and a border crossing with the rule set and
 * jurisdiction it leads to.
 */
public class RemarkONVO extends RemarkVO
{
    private boolean preti;
    private boolean postti;
    private boolean fueling;
    /**
     * Stored as given: nothing here ties it to fueling or rejects a zero or negative amount.
     */
    private double fuelGallonsAmount;
    private boolean loading;
    private boolean unloading;
    private boolean hooking;
    private boolean dropping;
    private boolean repairing;
    private boolean dotInspection;
    private boolean waitingTime;
    private boolean crossingBorder;
    /**
     * Stays null until setRuleSet is called; together with jurisdictionCode it describes where a
     * border crossing leads.
     */
    private RuleSet ruleSet;
    private Core.JurisdictionCode jurisdictionCode;

    public double getFuelGallonsAmount() { return fuelGallonsAmount; }

    public RuleSet getRuleSet() { return ruleSet; }

    public boolean isFueling() { return fueling; }

    public boolean isWaitingTime() { return waitingTime; }

    /**
     * Setting this flag leaves ruleSet and jurisdictionCode untouched, so a caller marking a
     * crossing must set those two itself.
     */
    public void setCrossingBorder(boolean crossingBorder) { this.crossingBorder = crossingBorder; }

    public void setDotInspection(boolean dotInspection) { this.dotInspection = dotInspection; }

    public void setDropping(boolean dropping) { this.dropping = dropping; }

    public void setFuelGallonsAmount(double fuelGallonsAmount) { this.fuelGallonsAmount = fuelGallonsAmount; }

    public void setFueling(boolean fueling) { this.fueling = fueling; }

    public void setHooking(boolean hooking) { this.hooking = hooking; }

    public void setJurisdictionCode(Core.JurisdictionCode jurisdictionCode) { this.jurisdictionCode = jurisdictionCode; }

    public void setLoading(boolean loading) { this.loading = loading; }

    public void setPostti(boolean postti) { this.postti = postti; }

    public void setPreti(boolean preti) { this.preti = preti; }

    public void setRepairing(boolean repairing) { this.repairing = repairing; }

    public void setRuleSet(RuleSet ruleSet) { this.ruleSet = ruleSet; }

    public void setUnloading(boolean unloading) { this.unloading = unloading; }

    public void setWaitingTime(boolean waitingTime) { this.waitingTime = waitingTime; }
}

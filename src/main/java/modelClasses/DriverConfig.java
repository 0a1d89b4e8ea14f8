package modelClasses;

import java.io.Serializable;

/**
 * Rule set and jurisdiction of a driver before (from his last event) and after (from the
 * server's driver record) a login. Kept as Gson JSON under the key "DriverConfigKey" until the
 * driver confirms the change.
 */
public class DriverConfig implements Serializable
{
    private int hosDriverId = 0;
    private int oldRuleSet = 0;
    private int newRuleSet = 0;
    private int oldJurisdiction = 0;
    private int newJurisdiction = 0;

    // The cycle follows the rule set, so a cycle change is a rule set change.
    public boolean changeCycle() { return changeRuleSet(); }

    public boolean changeJurisdiction() { return oldJurisdiction != newJurisdiction; }

    public boolean changeRuleSet() { return oldRuleSet != newRuleSet; }

    public int getNewJurisdiction() { return newJurisdiction; }

    public int getNewRuleSet() { return newRuleSet; }

    public int getOldJurisdiction() { return oldJurisdiction; }

    public int getOldRuleSet() { return oldRuleSet; }

    public void setHosDriverId(int hosDriverId) { this.hosDriverId = hosDriverId; }

    public void setNewJurisdiction(int newJurisdiction) { this.newJurisdiction = newJurisdiction; }

    public void setNewRuleSet(int newRuleSet) { this.newRuleSet = newRuleSet; }

    public void setOldJurisdiction(int oldJurisdiction) { this.oldJurisdiction = oldJurisdiction; }

    public void setOldRuleSet(int oldRuleSet) { this.oldRuleSet = oldRuleSet; }
}

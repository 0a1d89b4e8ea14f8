package apollo.hos.ruleset;

import apollo.hos.jurisdiction.JurisdictionDataManager;

import bussinessLogic.DriverBL;

import modelClasses.Driver;
import modelClasses.GPSLocation;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Checks the driver's rule set against where the vehicle is: a driver on a Canadian rule set who
 * is driving in the United States (or Alaska) is told once, until the vehicle is back in Canada or
 * the rule set is changed, that the rule set may need changing
 * (DriverBL.showChangeRuleSetNotification).
 */
public class RuleSetDataManager {

    private static RuleSetDataManager instance;

    /**
     * Driver and rule set the prompt was last shown for, so it is shown once per crossing.
     */
    private int notifiedHosDriverId = -1;
    private int notifiedRuleSet = -1;

    public static synchronized RuleSetDataManager getInstance() {
        if (instance == null) {
            instance = new RuleSetDataManager();
        }
        return instance;
    }

    private RuleSetDataManager() {
    }

    public void onGeolocationResultByGPS(GPSLocation gpsLocation) {
        Core.JurisdictionCoordinates coordinates = JurisdictionDataManager.getInstance().getJurisdictionByCoordinates(gpsLocation);
        Driver driver = MySingleton.getInstance().getActiveDriver();
        if (coordinates == null || driver == null)
            return;

        boolean inCanada = coordinates == Core.JurisdictionCoordinates.CANADA_NORTH || coordinates == Core.JurisdictionCoordinates.CANADA_SOUTH;
        boolean ruleSetFits = inCanada || !Utils.isCanada(driver.getRuleSet());

        synchronized (this) {
            if (ruleSetFits) {
                notifiedHosDriverId = -1;
                notifiedRuleSet = -1;
                return;
            }
            if (notifiedHosDriverId == driver.getHosDriverId() && notifiedRuleSet == driver.getRuleSet())
                return;
            notifiedHosDriverId = driver.getHosDriverId();
            notifiedRuleSet = driver.getRuleSet();
        }
        DriverBL.showChangeRuleSetNotification(driver);
    }
}

package bussinessLogic.violations;

import modelClasses.Driver;
import modelClasses.event.Event;

import utils.Utils;

/**
 * Hands out the violation manager of a rule set. The narrower Canadian rule sets are tested
 * before the federal one, as in EventManagerUtil. The US state rule sets without a manager of
 * their own (California, Texas, Florida, Wisconsin, Maryland, Michigan, the sales-person cycles)
 * follow the federal US limits, which they get from EventManagerUtil by rule set id.
 */
public class ViolationFactory {

    /**
     * Null for an id that is no rule set.
     */
    public static ViolationManager MakeViolationManager(int ruleSetId, Driver driver, Event lastEvent) {
        if (ruleSetId < 0 || ruleSetId > 32) {
            return null;
        }
        if (Utils.isMexico(ruleSetId)) {
            return new MexicoViolationManager();
        }
        if (Utils.isAlberta(ruleSetId)) {
            return new AlbertaViolationManager();
        }
        if (Utils.isOilfieldCanada(ruleSetId)) {
            return new OilfieldCanadaViolationManager();
        }
        if (Utils.isOntarioCanada(ruleSetId)) {
            return new OntarioViolationManager();
        }
        if (Utils.isCanada(ruleSetId)) {
            return new CanadaViolationManager();
        }
        if (Utils.isOilfield(ruleSetId)) {
            return new OilfieldViolationManager();
        }
        if (Utils.isPassenger(ruleSetId)) {
            return new PassengerViolationManager();
        }
        if (Utils.isAsphalt(ruleSetId)) {
            return new AsphaltViolationManager();
        }
        if (Utils.isAlaska(ruleSetId) || Utils.isAlaska7DaysOilfield(ruleSetId)) {
            return new AlaskaViolationManager();
        }
        if (Utils.isOversized(ruleSetId)) {
            return new OversizedViolationManager();
        }
        return new USAViolationManager();
    }
}

package modelClasses;

import java.util.HashMap;
import java.util.Map;

/**
 * Fuel totals of one tractor on the fuel receipt screens: gallons bought and the expenses per
 * currency code. hosAssetId -1 marks the all-vehicles entry.
 */
public class VehicleFuelData
{
    private Integer hosAssetId = 0;
    private String tractorNumber = "";
    private double fuelPurchased = 0;
    private Map<Integer, Double> expenseAmountMap = new HashMap<>();

    public Map<Integer, Double> getExpenseAmountMap() { return expenseAmountMap; }

    public double getFuelPurchased() { return fuelPurchased; }

    public String getTractorNumber() { return tractorNumber; }

    public void setExpenseAmountMap(Map<Integer, Double> expenseAmountMap) { this.expenseAmountMap = expenseAmountMap; }

    public void setFuelPurchased(double fuelPurchased) { this.fuelPurchased = fuelPurchased; }

    public void setHosAssetId(Integer hosAssetId) { this.hosAssetId = hosAssetId; }

    public void setTractorNumber(String tractorNumber) { this.tractorNumber = tractorNumber; }
}

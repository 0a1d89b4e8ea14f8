/*
 * Holds the three values of the firmware upgrade check and turns them into ContentValues for its
 * row.
 */
package modelClasses;

import android.content.ContentValues;

/**
 * State of the device firmware upgrade check: the single row of ecmLinkUpgrade.
 */
public class ECMLinkUpgrade
{
    private long checkTimestamp = 0;
    /**
     * numberTries and upgradeAvailable are plain ints stored as given; nothing here bounds or
     * resets them.
     */
    private int numberTries = 0;
    private int upgradeAvailable = 0;

    /**
     * Keys equal the field names, so renaming a field or a column means changing this map too.
     */
    public ContentValues ConvertToValues()
    {
        ContentValues values = new ContentValues();

        values.put("checkTimestamp", getCheckTimestamp());
        values.put("numberTries", getNumberTries());
        values.put("upgradeAvailable", getUpgradeAvailable());

        return values;
    }

    public long getCheckTimestamp() { return checkTimestamp; }

    public int getNumberTries() { return numberTries; }

    public int getUpgradeAvailable() { return upgradeAvailable; }

    public void setCheckTimestamp(long checkTimestamp) { this.checkTimestamp = checkTimestamp; }

    public void setNumberTries(int numberTries) { this.numberTries = numberTries; }

    public void setUpgradeAvailable(int upgradeAvailable) { this.upgradeAvailable = upgradeAvailable; }
}

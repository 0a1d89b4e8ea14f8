/*
 * Holds a snapshot of the driver's hours-of-service display state for the widget and floating
 * views. It has one flag per duty status for the selected button, enable flags for four of those
 * statuses, clocks pairing hours used with hours allowed, and several status texts. The only logic
 * is in two reset methods. resetStatus clears just the button flags. resetAll calls it and then
 * clears the clocks, texts and link flags, but leaves mAppWidgetId untouched so the placed widget
 * can still be addressed afterwards.
 */
package modelClasses;

import android.appwidget.AppWidgetManager;

/**
 * What the home-screen widget and the floating views show: which status button is selected or
 * enabled, the driving, shift and cycle clocks (hours used and hours allowed), the time in the
 * current status, the next violation, the user name and the device link. mAppWidgetId is the
 * placed widget, INVALID_APPWIDGET_ID while there is none.
 */
public class WidgetStatus
{
    /**
     * The platform's invalid-id constant marks that no widget is placed yet. Neither reset method
     * changes it.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Each flag has its own setter, and nothing here keeps them mutually exclusive. Selecting a
     * status without calling resetStatus first leaves an earlier flag set.
     */
    private boolean ON;
    private boolean D;
    private boolean OFF;
    private boolean SB;
    private boolean PS;
    private boolean YM;
    private boolean PU;
    /**
     * Only D, PS, YM and PU have enable flags; ON, OFF and SB have none here.
     */
    private boolean enableD;
    private boolean enablePS;
    private boolean enableYM;
    private boolean enablePU;
    /**
     * Used amounts are fractional while allowed amounts are whole hours. For example,
     * currentAmountDriving 5.5 with drivingShiftHoursAmount 11 means half the driving allowance is
     * used.
     */
    private double currentAmountDriving;
    private double currentAmountShift;
    private double currentAmountCycle;
    private int drivingShiftHoursAmount;
    private int onDutyShiftHoursAmount;
    private int cycleHoursAmount;
    /**
     * The text fields start as empty strings, and resetAll restores them to empty strings rather
     * than null.
     */
    private String timeStatus = "";
    private String nextViolation = "";
    private String userName = "";
    /**
     * These flags describe the device link shown to the driver. resetAll clears both.
     */
    private boolean activeBluetooth;
    private boolean activeECM;
    /**
     * resetAll clears this flag along with the driver data.
     */
    private boolean principalActivityShow;

    // Clears the status buttons, selected and enabled.
    public void resetStatus()
    {
        ON = false;
        D = false;
        OFF = false;
        SB = false;
        PS = false;
        YM = false;
        PU = false;
        enableD = false;
        enablePS = false;
        enableYM = false;
        enablePU = false;
    }

    // Clears everything shown for a driver (on logout); the widget id is kept.
    public void resetAll()
    {
        // Clears the status and enable flags first, so resetAll needs no second call to
        // resetStatus.
        resetStatus();
        currentAmountDriving = 0;
        currentAmountShift = 0;
        currentAmountCycle = 0;
        drivingShiftHoursAmount = 0;
        onDutyShiftHoursAmount = 0;
        cycleHoursAmount = 0;
        timeStatus = "";
        nextViolation = "";
        userName = "";
        activeBluetooth = false;
        activeECM = false;
        principalActivityShow = false;
    }

    public double getCurrentAmountCycle() { return currentAmountCycle; }

    public double getCurrentAmountDriving() { return currentAmountDriving; }

    public double getCurrentAmountShift() { return currentAmountShift; }

    public int getCycleHoursAmount() { return cycleHoursAmount; }

    public int getDrivingShiftHoursAmount() { return drivingShiftHoursAmount; }

    /**
     * The getter keeps the field's m prefix in its name. It returns INVALID_APPWIDGET_ID until
     * setmAppWidgetId is called.
     */
    public int getmAppWidgetId() { return mAppWidgetId; }

    public String getNextViolation() { return nextViolation; }

    public int getOnDutyShiftHoursAmount() { return onDutyShiftHoursAmount; }

    public String getTimeStatus() { return timeStatus; }

    public String getUserName() { return userName; }

    public boolean isActiveBluetooth() { return activeBluetooth; }

    public boolean isActiveECM() { return activeECM; }

    public boolean isD() { return D; }

    public boolean isEnableD() { return enableD; }

    public boolean isEnablePS() { return enablePS; }

    public boolean isEnablePU() { return enablePU; }

    public boolean isEnableYM() { return enableYM; }

    public boolean isOFF() { return OFF; }

    public boolean isON() { return ON; }

    public boolean isPrincipalActivityShow() { return principalActivityShow; }

    public boolean isPS() { return PS; }

    public boolean isPU() { return PU; }

    public boolean isSB() { return SB; }

    public boolean isYM() { return YM; }

    public void setActiveBluetooth(boolean activeBluetooth) { this.activeBluetooth = activeBluetooth; }

    public void setActiveECM(boolean activeECM) { this.activeECM = activeECM; }

    public void setCurrentAmountCycle(double currentAmountCycle) { this.currentAmountCycle = currentAmountCycle; }

    public void setCurrentAmountDriving(double currentAmountDriving) { this.currentAmountDriving = currentAmountDriving; }

    public void setCurrentAmountShift(double currentAmountShift) { this.currentAmountShift = currentAmountShift; }

    public void setCycleHoursAmount(int cycleHoursAmount) { this.cycleHoursAmount = cycleHoursAmount; }

    /**
     * The parameter is lowercase d; the assignment needs no this qualifier because the field is
     * uppercase D.
     */
    public void setD(boolean d) { D = d; }

    public void setDrivingShiftHoursAmount(int drivingShiftHoursAmount) { this.drivingShiftHoursAmount = drivingShiftHoursAmount; }

    public void setEnableD(boolean enableD) { this.enableD = enableD; }

    public void setEnablePS(boolean enablePS) { this.enablePS = enablePS; }

    public void setEnablePU(boolean enablePU) { this.enablePU = enablePU; }

    public void setEnableYM(boolean enableYM) { this.enableYM = enableYM; }

    /**
     * This is the only way the widget id changes; neither reset method touches it.
     */
    public void setmAppWidgetId(int mAppWidgetId) { this.mAppWidgetId = mAppWidgetId; }

    public void setNextViolation(String nextViolation) { this.nextViolation = nextViolation; }

    public void setOFF(boolean OFF) { this.OFF = OFF; }

    public void setON(boolean ON) { this.ON = ON; }

    public void setOnDutyShiftHoursAmount(int onDutyShiftHoursAmount) { this.onDutyShiftHoursAmount = onDutyShiftHoursAmount; }

    public void setPrincipalActivityShow(boolean principalActivityShow) { this.principalActivityShow = principalActivityShow; }

    public void setPS(boolean PS) { this.PS = PS; }

    public void setPU(boolean PU) { this.PU = PU; }

    public void setSB(boolean SB) { this.SB = SB; }

    public void setTimeStatus(String timeStatus) { this.timeStatus = timeStatus; }

    public void setUserName(String userName) { this.userName = userName; }

    public void setYM(boolean YM) { this.YM = YM; }
}

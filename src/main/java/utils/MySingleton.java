/*
 * Holds the app-wide session state in one lazily created instance: the active driver and
 * co-driver, vehicle, ELD and client records, login flags, the screen in front, and the
 * home-screen widget's button state. Several getters load their value through the business-logic
 * layer the first time they find it null and keep it afterwards, so setting one of them to null
 * makes the next get reload it. When no active driver is in memory, getActiveDriver tries a fixed
 * chain of recovery strategies over stored preferences, the driver table and recent duty events.
 * It writes the chosen driver back as active, then refreshes duty statuses and the widget. Widget
 * flags come from the driver's last duty status change and are pushed to the widget only when a
 * widget id is set.
 */
package utils;

import android.app.Activity;
import android.appwidget.AppWidgetManager;

import apollo.hos.R;
import apollo.hos.widget.AppWidget;

import bussinessLogic.DTCCodeBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.VehicleProfileBL;

import distance.PUDistanceDataManager;

import java.util.List;

import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.HosClient;
import modelClasses.MovementProcess;
import modelClasses.MovementSnapshot;
import modelClasses.VehicleProfile;
import modelClasses.WidgetStatus;
import modelClasses.dtc.DTCReport;
import modelClasses.event.Event;
import modelClasses.event.Header;
import modelClasses.responses.LoginResponse;

import services.ApolloLogger;

public class MySingleton {
    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static MySingleton instance;

    /**
     * Read through getActiveDriver, which fills it by recovery when null; setActiveDriver also
     * sets isLoggedIn and the login timestamp.
     */
    private Driver activeDriver;
    private Long activeDriverLoginTimestamp; // Timestamp when driver logged in
    private Driver coDriver;
    private VehicleProfile vehicleProfile;
    private ELD eld;
    private Event lastDutyDriver;
    private Event lastDutyCoDriver;
    private Activity currentForegroundActivity;
    /**
     * Built once in getInstance from four fresh snapshots, two nulls and false; no setter replaces
     * it.
     */
    private MovementProcess movementProcess;
    private Integer codeLogin;
    private String messageFromServer;
    private boolean isLoginSupport;
    private boolean isLoggedIn;
    /**
     * Both automatic-creation flags default to true here and are set to true again in getInstance.
     */
    private boolean flagCreateDrivingAutomatic = true;
    private boolean flagCreateOnDutyAutomatic = true;
    private boolean isNightModeEnabled = false;
    private String vin;
    /**
     * Starts as "" and is replaced in getInstance by the stored ScreenConfig value, or "ON" when
     * that value is empty.
     */
    private String screenConfig = "";
    private HosClient hosAppClient;
    private List<LoginResponse.ELDCertification> eldCertifications;
    private Boolean flagStartActivity = false;
    private String HosBillingId;
    private DTCReport lastDTCReport;

    /**
     * Button and label state of the home-screen widget; ActivingButton and initWidgetData write
     * its flags, and initializeDriverDependencies passes it to AppWidget for redrawing.
     */
    private WidgetStatus widgetStatus;
    private boolean isLogoutCancelled = false;

    /**
     * Sets the widget's enable flags and raises the button for the event's duty status. Any
     * exception is reported to Crashlytics and logged, and flags set before the failure stay as
     * they are.
     */
    private void ActivingButton(Event event) {
        try {

            //region enableD
            if (coDriver != null) {
                // Reads the coDriver field rather than getCoDriver, so a co-driver not yet loaded
                // from the database counts as absent and D stays enabled.
                String statusDriver = DriverBL.GetNewDutyStatus(coDriver.getHosDriverId());
                if (statusDriver.equals("D")) {
                    widgetStatus.setEnableD(false);
                } else {
                    widgetStatus.setEnableD(true);
                }
            } else {
                widgetStatus.setEnableD(true);
            }
            //endregion enableD

            //region enablePS
            if (activeDriver != null && coDriver != null)
                widgetStatus.setEnablePS(true);
            else
                widgetStatus.setEnablePS(false);
            //endregion enablePS

            //region enablePU
            if (DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()) != null) {
                if (event != null)
                {
                    boolean inPU = PUDistanceDataManager.getInstance().isInPU();
                    widgetStatus.setEnablePU(inPU);
                }
            }
            //endregion enablePU

            String action = EventBL.GetNewDutyStatus(event);
            // OFF is raised first and lowered only by a matched status, so an unmatched string
            // leaves just OFF raised. Flags raised by earlier calls are not cleared here.
            widgetStatus.setOFF(true);
            switch (action) {
                case "YM":
                    widgetStatus.setYM(true);
                    widgetStatus.setOFF(false);
                    break;
                case "PS"://Personal Use
                    widgetStatus.setPS(true);
                    widgetStatus.setOFF(false);
                    break;
                case "ON":
                // "ON-WT" falls through and raises the same ON button as "ON".
                case "ON-WT":
                    widgetStatus.setON(true);
                    widgetStatus.setOFF(false);
                    break;
                case "D":
                    widgetStatus.setD(true);
                    widgetStatus.setOFF(false);
                    break;
                case "PU":
                    widgetStatus.setPU(true);
                    widgetStatus.setOFF(false);
                    break;
                case "SB":
                    widgetStatus.setSB(true);
                    widgetStatus.setOFF(false);
                    break;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySingleton.ActivingButton: ", ex.getMessage());
            ApolloLogger.getInstance().e("MySingleton", "Exception", ex);
        }
    }

    /**
     * Fills the instance only on the first call; later calls return it unchanged. If a step after
     * construction throws, the error is only logged and the partly filled instance is kept,
     * because later calls see it non-null.
     */
    public static MySingleton getInstance() {
            try {
                if (instance == null) {
                    instance = new MySingleton();
                    // The starting movement state is four new snapshots, two null values and
                    // false.
                    instance.movementProcess = new MovementProcess(new MovementSnapshot(),
                            new MovementSnapshot(), new MovementSnapshot(), new MovementSnapshot(),
                            null, null, false);
                    instance.widgetStatus = new WidgetStatus();
                    instance.messageFromServer = "";
                    instance.codeLogin = 0;
                    instance.isLoginSupport = false;
                    instance.isLoggedIn = false;
                    instance.flagCreateDrivingAutomatic = true;
                    instance.flagCreateOnDutyAutomatic = true;
                    // An empty or unset value (GetValue gives "" for both) becomes "ON".
                    instance.screenConfig = Utils.GetValue("ScreenConfig");
                    if (instance.screenConfig != null && instance.screenConfig.length() == 0) {
                        instance.screenConfig = "ON";
                    }
                }
            } catch (Exception ex) {
                ApolloLogger.getInstance().e("MySingleton", "Error in getInstance", ex);
            }
        return instance;
    }

    /**
     * Initialize driver-dependent resources and data after the driver context is recovered
     */
    private void initializeDriverDependencies() {
        try {
            if (activeDriver != null) {
                EventBL.GetLastActiveDutyStatus(activeDriver, true);
                // getCoDriver may load the co-driver from the database here, which fills the
                // coDriver field read on the next line.
                if (getCoDriver() != null) {
                    EventBL.GetLastActiveDutyStatus(coDriver, false);
                }
                // Runs after both duty-status lookups.
                initWidgetData();
                
                // With widget id 0 the widget is not redrawn, although initWidgetData has already
                // updated widgetStatus.
                if (getWidgetStatus().getmAppWidgetId() != 0) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
                    AppWidget.updateButtonsBackground(MyApplication.GetAppContext(), appWidgetManager, widgetStatus);
                    AppWidget.updateTextUserName(MyApplication.GetAppContext(), appWidgetManager, widgetStatus);
                }

            }
        } catch (Exception e) {
            ApolloLogger.getInstance().e("MySingleton", "Error initializing driver dependencies", e);
        }
    }

    /**
     * Recover active driver context by trying several strategies in order
     * @return Recovered driver or null if recovery fails
     */
    private Driver recoverActiveDriverContext() {
        try {
            ApolloLogger.getInstance().d("MySingleton", "Attempting to recover active driver context using established patterns");
            
            // STRATEGY 1: Try to recover from stored driver ID in SharedPreferences
            Driver recoveredDriver = recoverDriverFromStoredId();
            // Strategies run in fixed order and the first non-null driver wins; each success is
            // logged with the driver's id and first name.
            if (recoveredDriver != null) {
                ApolloLogger.getInstance().i("MySingleton", "Driver context recovered from stored ID: " 
                    + recoveredDriver.getHosDriverId() + " - " + recoveredDriver.getFirstName());
                return recoveredDriver;
            }
            
            // STRATEGY 2: Try DriverBL.GetActiveDriver()
            recoveredDriver = DriverBL.GetActiveDriver();
            if (recoveredDriver != null) {
                ApolloLogger.getInstance().i("MySingleton", "Driver context recovered via DriverBL.GetActiveDriver(): " 
                    + recoveredDriver.getHosDriverId() + " - " + recoveredDriver.getFirstName());
                return recoveredDriver;
            }

            // STRATEGY 3: Check if we have a login state but missing driver context
            if (isLoggedIn) {
                ApolloLogger.getInstance().w("MySingleton", "Login state is true but driver context is null - attempting recovery from recent events");
                
                // Try to recover driver from recent driver events (last 24 hours)
                recoveredDriver = recoverDriverFromRecentEvents();
                if (recoveredDriver != null) {
                    ApolloLogger.getInstance().i("MySingleton", "Driver context recovered from recent events: " 
                        + recoveredDriver.getHosDriverId() + " - " + recoveredDriver.getFirstName());
                    return recoveredDriver;
                }

                // Try to recover from vehicle profile association
                recoveredDriver = recoverDriverFromVehicleProfile();
                if (recoveredDriver != null) {
                    ApolloLogger.getInstance().i("MySingleton", "Driver context recovered from vehicle profile: " 
                        + recoveredDriver.getHosDriverId() + " - " + recoveredDriver.getFirstName());
                    return recoveredDriver;
                }
            }

            // STRATEGY 4: Last resort - use the only driver if it had activity in the last week
            recoveredDriver = recoverDriverFromAvailableDrivers();
            if (recoveredDriver != null) {
                ApolloLogger.getInstance().i("MySingleton", "Driver context recovered from available drivers: " 
                    + recoveredDriver.getHosDriverId() + " - " + recoveredDriver.getFirstName());
                return recoveredDriver;
            }

            ApolloLogger.getInstance().e("MySingleton", "CRITICAL: All driver context recovery strategies failed - this may require user re-authentication");
            
            // Force logout state if we can't recover
            isLoggedIn = false;
            return null;

        } catch (Exception e) {
            ApolloLogger.getInstance().e("MySingleton", "Exception during driver context recovery", e);
            Utils.SendErrorToFirebaseCrashlytics("MySingleton.recoverActiveDriverContext: ", e.getMessage());
            return null;
        }
    }

    /**
     * Try to recover driver from recent driver events (last 24 hours)
     * @return Recovered driver or null if none found
     */
    private Driver recoverDriverFromRecentEvents() {
        try {
            // Every driver in the table is checked, with one event lookup each.
            List<Driver> allDrivers = DriverBL.GetDrivers();
            if (allDrivers == null || allDrivers.isEmpty()) {
                return null;
            }

            // Find driver with most recent activity
            Driver mostRecentDriver = null;
            // Starting at 0 means only a positive timestamp can win; the strict comparison keeps
            // the earlier driver in list order on a tie.
            long mostRecentTimestamp = 0;

            for (Driver driver : allDrivers) {
                try {
                    // Check if this driver has recent events using existing EventBL methods
                    Header lastEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
                    if (lastEvent != null && lastEvent.getTimestamp() > mostRecentTimestamp) {
                        mostRecentTimestamp = lastEvent.getTimestamp();
                        mostRecentDriver = driver;
                    }
                } catch (Exception e) {
                    ApolloLogger.getInstance().w("MySingleton", "Error checking events for driver " 
                        + driver.getHosDriverId() + ": " + e.getMessage());
                }
            }

            // Only use the driver if they have recent activity (last 24 hours)
            long twentyFourHoursAgo = (System.currentTimeMillis() / 1000) - (24 * 60 * 60);
            if (mostRecentDriver != null && mostRecentTimestamp >= twentyFourHoursAgo) {
                // Set as active driver for future reference
                mostRecentDriver.setActive(1);
                DriverBL.UpdateDriver(mostRecentDriver);
                return mostRecentDriver;
            }

            return null;

        } catch (Exception e) {
            ApolloLogger.getInstance().e("MySingleton", "Error recovering driver from recent events", e);
            return null;
        }
    }

    /**
     * Try to recover driver from stored driver ID in SharedPreferences
     * @return Recovered driver or null if none found
     */
    private Driver recoverDriverFromStoredId() {
        try {
            // Check for driver ID stored in SharedPreferences
            String storedDriverIdStr = Utils.GetValue(String.valueOf(R.string.HOS_Driver_Id));
            
            if (storedDriverIdStr != null && !storedDriverIdStr.isEmpty()) {
                // Parse stored driver ID
                int storedDriverId;
                try {
                    storedDriverId = Integer.parseInt(storedDriverIdStr);
                } catch (NumberFormatException e) {
                    ApolloLogger.getInstance().w("MySingleton", 
                        "Invalid stored driver ID format: " + storedDriverIdStr);
                    return null;
                }
                    
                // Validate driver ID is positive
                if (storedDriverId <= 0) {
                    ApolloLogger.getInstance().d("MySingleton", 
                        "Stored driver ID is not valid: " + storedDriverId);
                    return null;
                }
                    
                // Get driver from database by ID
                Driver storedDriver = DriverBL.GetDriver(storedDriverId);
                    
                // Check if stored driver actually exists
                if (storedDriver == null) {
                    ApolloLogger.getInstance().w("MySingleton", 
                        "Driver not found in database for stored ID: " + storedDriverId);
                    return null;
                }
                    
                // Reject a driver whose last duty status change is older than two weeks
                Header lastEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(storedDriverId);
                long twoWeeksAgo = (System.currentTimeMillis() / 1000) - (14 * 24 * 60 * 60); // 2 weeks
                    
                // A driver with no recorded duty change passes; only an event older than the
                // cut-off rejects. With now at 2,000,000 s the cut-off is 2,000,000 − 1,209,600 =
                // 790,400.
                if (lastEvent != null && lastEvent.getTimestamp() < twoWeeksAgo) {
                    // Driver exists but has no recent activity - don't auto-restore
                    ApolloLogger.getInstance().w("MySingleton", 
                        "Stored driver ID " + storedDriverId + " has no recent activity (last event > 14 days ago) - requiring re-authentication");
                    return null;
                }

                // Restore BOTH isActive AND isLogged flags
                storedDriver.setActive(1);  // Restore isActive flag
                storedDriver.setLogged(1);  // Restore isLogged flag
                // Saves both restored flags through DriverBL before returning the driver.
                DriverBL.UpdateDriver(storedDriver);
                        
                ApolloLogger.getInstance().i("MySingleton", 
                    "Successfully recovered driver from stored ID: " + storedDriverId 
                    + " - " + storedDriver.getFirstName() + " " + storedDriver.getLastName()
                    + " (session flags restored)");
                        
                return storedDriver;
            } else {
                ApolloLogger.getInstance().d("MySingleton", 
                    "No stored driver ID found in SharedPreferences");
            }
            
            return null;
            
        } catch (Exception e) {
            ApolloLogger.getInstance().e("MySingleton", 
                "Error recovering driver from stored ID", e);
            return null;
        }
    }

    /**
     * Try to recover driver from vehicle profile association
     * @return Recovered driver or null if none found
     */
    private Driver recoverDriverFromVehicleProfile() {
        try {
            // getVehicleProfile may load the profile from the database on this call.
            VehicleProfile profile = getVehicleProfile();
            if (profile == null) {
                return null;
            }

            // Try to find driver associated with this vehicle
            List<Driver> allDrivers = DriverBL.GetDrivers();
            if (allDrivers == null || allDrivers.isEmpty()) {
                return null;
            }

            // Take the first driver whose last duty status change used this tractor
            for (Driver driver : allDrivers) {
                try {
                    Header lastEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
                    // Matching is by tractor number only; the first driver in list order whose
                    // last change carries it wins, and a profile with no tractor number matches no
                    // one.
                    if (lastEvent != null 
                        && profile.getTractorNumber() != null 
                        && profile.getTractorNumber().equals(lastEvent.getTractorNumber())) {
                        driver.setActive(1);
                        DriverBL.UpdateDriver(driver);
                        return driver;
                    }
                } catch (Exception e) {
                    ApolloLogger.getInstance().w("MySingleton", "Error checking vehicle association for driver " 
                        + driver.getHosDriverId() + ": " + e.getMessage());
                }
            }

            return null;

        } catch (Exception e) {
            ApolloLogger.getInstance().e("MySingleton", "Error recovering driver from vehicle profile", e);
            return null;
        }
    }

    /**
     * Try to recover driver from available drivers with reliable criteria
     * @return Recovered driver or null if none found
     */
    private Driver recoverDriverFromAvailableDrivers() {
        try {
            List<Driver> allDrivers = DriverBL.GetDrivers();
            if (allDrivers == null || allDrivers.isEmpty()) {
                return null;
            }

            // Only recover if there's exactly ONE driver in the system
            if (allDrivers.size() == 1) {
                Driver singleDriver = allDrivers.get(0);
                
                // Additional validation: check if this driver has recent activity
                Header lastEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(singleDriver.getHosDriverId());
                long oneWeekAgo = (System.currentTimeMillis() / 1000) - (7 * 24 * 60 * 60); // 1 week
                
                // Unlike the stored-ID check, a missing last event rejects here. With now at
                // 700,000 s the cut-off is 700,000 − 604,800 = 95,200.
                if (lastEvent != null && lastEvent.getTimestamp() >= oneWeekAgo) {
                    singleDriver.setActive(1);
                    DriverBL.UpdateDriver(singleDriver);
                    ApolloLogger.getInstance().i("MySingleton", 
                        "Auto-recovered single available driver: " + singleDriver.getHosDriverId() 
                        + " - " + singleDriver.getFirstName());
                    return singleDriver;
                }
            }
            
            return null;

        } catch (Exception e) {
            ApolloLogger.getInstance().e("MySingleton", "Error recovering from available drivers", e);
            return null;
        }
    }

    /**
     * While no driver is found, recovery runs again on every call and queries preferences and the
     * database each time. A recovered driver is assigned directly, not through setActiveDriver, so
     * isLoggedIn and the login timestamp are not updated by recovery.
     */
    public Driver getActiveDriver() {
        // Lazy initialization with recovery
        if (activeDriver == null) {
            activeDriver = recoverActiveDriverContext();
            
            // Initialize dependent resources when driver context is recovered
            if (activeDriver != null) {
                // Refreshes duty statuses and the widget once for each successful recovery.
                initializeDriverDependencies();
            }
        }
        return activeDriver;
    }
    public Long getActiveDriverLoginTimestamp() {
        return activeDriverLoginTimestamp;
    }


    /**
     * Returns "" when no driver can be found, otherwise the driver's client id as text; the first
     * getActiveDriver call may run recovery.
     */
    public String getCarrierId() {
        String carrierId = "";

        if (getActiveDriver() != null) {
            carrierId = String.valueOf(getActiveDriver().getHosClientId());
        }

        return carrierId;
    }

    public String getClientName() {
        String clientName = "";

        if (getHosAppClient() != null) {
            clientName = getHosAppClient().getCarrierName();
        }

        return clientName;
    }

    /**
     * A null result leaves the field null, so the database is queried again on each call until a
     * co-driver exists; setCoDriver(null) forces a reload.
     */
    public Driver getCoDriver() {
        // Lazy initialization - check database if not in memory
        if (coDriver == null)
            coDriver = DriverBL.GetCoDriver();

        return coDriver;
    }

    public Integer getCodeLogin() {
        return codeLogin;
    }

    public Activity getCurrentForegroundActivity() {
        return currentForegroundActivity;
    }

    /**
     * Get driver by hos_driver_id from memory (activeDriver or coDriver)
     * @param hosDriverId The hos_driver_id to search for
     * @return Driver if found in memory, null otherwise
     */
    public Driver getDriverByHosDriverId(int hosDriverId) {
        // Id 0 is treated as no driver. Only the in-memory fields are checked, with no lazy load
        // or recovery, so a co-driver not yet fetched is not found.
        if (hosDriverId == 0) return null;
        
        // Check activeDriver in memory
        if (activeDriver != null && activeDriver.getHosDriverId() == hosDriverId) {
            return activeDriver;
        }
        
        // Check coDriver in memory
        if (coDriver != null && coDriver.getHosDriverId() == hosDriverId) {
            return coDriver;
        }
        
        return null;
    }

    /**
     * Returns 0 when no active driver can be found or recovered.
     */
    public Integer getDriverID() {
        Integer driverID = 0;

        if (getActiveDriver() != null) {
            driverID = getActiveDriver().getHosDriverId();
        }

        return driverID;
    }

    public String getDriverName() {
        String driverName = "";

        // Last name comes first, then one space and the first name; String.format prints a null
        // part as "null".
        if (getActiveDriver() != null) {
            driverName = String.format("%s %s", getActiveDriver().getLastName(), getActiveDriver().getFirstName());
        }

        return driverName;
    }

    /**
     * Same reload rule as getCoDriver: a null from EldBL is retried on the next call.
     */
    public ELD getEld() {
        // Lazy initialization - check database if not in memory
        if (eld == null)
            eld = EldBL.GetELD();

        return eld;
    }

    public List<LoginResponse.ELDCertification> getEldCertifications() {
        return eldCertifications;
    }

    public Boolean getFlagStartActivity() {
        return flagStartActivity;
    }

    public String getHOSResellerID() {
        String hosResellerID = "";

        if (getActiveDriver() != null) {
            hosResellerID = String.valueOf(getActiveDriver().getHOSResellerId());
        }

        return hosResellerID;
    }

    /**
     * Falls back in order: the client matching the active driver's client id; with no driver, the
     * top client; otherwise a blank HosClient carrying the driver's client id or 0. Any fallback
     * is cached, so the database is not asked again until setHosAppClient(null).
     */
    public HosClient getHosAppClient() {
        // Lazy initialization - check database if not in memory
        if (hosAppClient == null) {
            if (getActiveDriver() != null) {
                // Reads the field after getActiveDriver has possibly filled it by recovery.
                hosAppClient = HosClientBL.GetHosClientById(activeDriver.getHosClientId());
                if (hosAppClient == null) {
                    hosAppClient = new HosClient();
                    hosAppClient.setHosClientId(activeDriver.getHosClientId());
                }
            } else {
                hosAppClient = HosClientBL.GetHosClientTop(); //get first client
                if (hosAppClient == null) {
                    hosAppClient = new HosClient();
                    hosAppClient.setHosClientId(0);
                }
            }
        }
        return hosAppClient;
    }

    public String getHosBillingId() {
        return HosBillingId;
    }

    /**
     * Same reload rule as getCoDriver: a null report is looked up again on the next call.
     */
    public DTCReport getLastDTCReport() {
        // Lazy initialization - check database if not in memory
        if (lastDTCReport == null)
            lastDTCReport = DTCCodeBL.getLastDTCCodesReport();

        return lastDTCReport;
    }

    public Event getLastDutyCoDriver() {
        return lastDutyCoDriver;
    }

    public Event getLastDutyDriver() {
        return lastDutyDriver;
    }


    public String getMessageFromServer() {
        return messageFromServer;
    }

    //region "Getters y Setters"
    public String getMobileId() {
        String mobileId = "";

        if (eld != null && eld.getMobileId() != null && !eld.getMobileId().equals("")) {
            mobileId = eld.getMobileId();
        } else {
            Utils.GetMobileId();
            mobileId = getEld().getMobileId();
        }

        return mobileId;
    }

    public MovementProcess getMovementProcess() {
        return movementProcess;
    }

    public String getScreenConfig() {
        return screenConfig;
    }

    /**
     * Same reload rule as getCoDriver; setVehicleProfile(null) makes the next call read the
     * database again.
     */
    public VehicleProfile getVehicleProfile() {
        // Lazy initialization - check database if not in memory
        if (vehicleProfile == null)
            vehicleProfile = VehicleProfileBL.GetVehicleProfile();

        return vehicleProfile;
    }

    public String getVin() {
        return vin;
    }

    public WidgetStatus getWidgetStatus() {
        return widgetStatus;
    }

    /**
     * Does nothing without an active driver in memory, because it reads the field and does not
     * trigger recovery. With no recorded duty change, only OFF is raised and the enable flags are
     * not recalculated.
     */
    public void initWidgetData() {
        if (activeDriver != null) {
            widgetStatus.setUserName(activeDriver.getHosUserName());
            // Get last status saved by the application
            Event event = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());

            if (event == null)
            {
                widgetStatus.setOFF(true);
                return;
            }

            ActivingButton(event);

        }

    }

    public boolean isFlagCreateDrivingAutomatic() {
        return flagCreateDrivingAutomatic;
    }

    public boolean isFlagCreateOnDutyAutomatic() {
        return flagCreateOnDutyAutomatic;
    }


    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public boolean isLoginSupport() {
        return isLoginSupport;
    }

    public boolean isLogoutCancelled() {
        return isLogoutCancelled;
    }

    //endregion

    public boolean isNightModeEnabled() {
        return isNightModeEnabled;
    }

    /**
     * A driver marks the session logged in and stamps the login time in epoch seconds, so
     * 5,000,999 ms becomes 5,000; null clears both the flag and the timestamp.
     */
    public void setActiveDriver(Driver activeDriver) {
        this.activeDriver = activeDriver;
        if (this.activeDriver != null) {
            this.isLoggedIn = true;
            // Record login timestamp when driver is set
            this.activeDriverLoginTimestamp = System.currentTimeMillis() / 1000;
            ApolloLogger.getInstance().d("MySingleton", "Active driver set: " + activeDriver.getHosDriverId() 
                + " - " + activeDriver.getFirstName() + " at timestamp: " + this.activeDriverLoginTimestamp);
        } else {
            this.isLoggedIn = false;
            this.activeDriverLoginTimestamp = null;
            ApolloLogger.getInstance().w("MySingleton", "Active driver cleared - login state reset");
        }
    }
    
    /**
     * Public method to set the active driver login timestamp explicitly
     * @param timestamp Login timestamp in seconds
     */
    public void setActiveDriverLoginTimestamp(Long timestamp) {
        // Unlike setActiveDriver, this changes neither isLoggedIn nor the driver.
        this.activeDriverLoginTimestamp = timestamp;
        ApolloLogger.getInstance().d("MySingleton", "Active driver login timestamp explicitly set to: " + timestamp);
    }

    public void setCoDriver(Driver coDriver) {
        this.coDriver = coDriver;
    }

    public void setCodeLogin(Integer codeLogin) {
        this.codeLogin = codeLogin;
    }

    public void setCurrentForegroundActivity(Activity currentForegroundActivity) {
        this.currentForegroundActivity = currentForegroundActivity;
    }

    public void setEld(ELD eld) {
        this.eld = eld;
    }

    public void setEldCertifications(List<LoginResponse.ELDCertification> eldCertifications) {
        this.eldCertifications = eldCertifications;
    }

    public void setFlagCreateDrivingAutomatic(boolean flagCreateDrivingAutomatic) {
        this.flagCreateDrivingAutomatic = flagCreateDrivingAutomatic;
    }

    public void setFlagCreateOnDutyAutomatic(boolean flagCreateOnDutyAutomatic) {
        this.flagCreateOnDutyAutomatic = flagCreateOnDutyAutomatic;
    }

    public void setFlagStartActivity(Boolean flagStartActivity) {
        this.flagStartActivity = flagStartActivity;
    }

    /** Clears the start flag only while the given screen is the one in front. */
    public void clearFlagStartActivity(Activity activity) {
        // Compares by reference, so another instance of the same screen class does not clear the
        // flag.
        if (currentForegroundActivity == activity) {
            this.flagStartActivity = false;
        }
    }

    public void setHosAppClient(HosClient hosAppClient) {
        this.hosAppClient = hosAppClient;
    }

    public void setHosBillingId(String hosBillingId) {
        HosBillingId = hosBillingId;
    }

    public void setLastDTCReport(DTCReport lastDTCReport) {
        this.lastDTCReport = lastDTCReport;
    }

    public void setLastDutyCoDriver(Event lastDutyCoDriver) {
        this.lastDutyCoDriver = lastDutyCoDriver;
    }

    public void setLastDutyDriver(Event lastDutyDriver) {
        this.lastDutyDriver = lastDutyDriver;
    }

    /**
     * Changing this directly decides whether strategy 3 is tried on the next recovery.
     */
    public void setLoggedIn(boolean loggedIn) {
        isLoggedIn = loggedIn;
    }

    public void setLoginSupport(boolean loginSupport) {
        isLoginSupport = loginSupport;
    }

    public void setLogoutCancelled(boolean logoutCancelled) {
        isLogoutCancelled = logoutCancelled;
    }

    public void setMessageFromServer(String messageFromServer) {
        this.messageFromServer = messageFromServer;
    }

    public void setNightModeEnabled(boolean nightModeEnabled) {
        isNightModeEnabled = nightModeEnabled;
    }

    public void setScreenConfig(String screenConfig) {
        this.screenConfig = screenConfig;
    }

    public void setVehicleProfile(VehicleProfile vehicleProfile) {
        this.vehicleProfile = vehicleProfile;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Replaces the object that later widget updates write to and that is passed to AppWidget for
     * redrawing.
     */
    public void setWidgetStatus(WidgetStatus wStatus) {
        this.widgetStatus = wStatus;
    }


}

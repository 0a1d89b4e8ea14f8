/*
 * Routes hours-of-service calculations and database updates to a per-rule-set manager chosen from
 * the driver's rule set id. It also holds static lookup tables, keyed by that id, for cycle days,
 * hour limits, extensions, reset hours and violation codes. Each dispatch method tests the id
 * against Utils predicates in a fixed order, and the first match decides the manager. Ids below 3,
 * Florida and Michigan are always tested first and sent to the USA managers. Lookups switch on raw
 * ids and return 0 for ids they do not list, and the cycle-timestamp helpers also treat 0 as "no
 * result". The class keeps no state beyond a log tag, but the deferral checks read the clock and
 * the event store, and the Canada deferral check writes to the DriverAcum it is given.
 */
package bussinessLogic.rulesets;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.alaska.EventManagerAlaska;
import bussinessLogic.rulesets.alaska.EventManagerDynamicAlaskaBL;
import bussinessLogic.rulesets.alberta.EventDynamicManagerAlbertaBL;
import bussinessLogic.rulesets.alberta.EventManagerAlberta;
import bussinessLogic.rulesets.asphalt.EventManagerAsphalt;
import bussinessLogic.rulesets.asphalt.EventManagerDynamicAsphaltBL;
import bussinessLogic.rulesets.california.EventManagerCalifornia;
import bussinessLogic.rulesets.california.EventManagerDynamicCaliforniaBL;
import bussinessLogic.rulesets.canada.EventDynamicManagerCanadaBL;
import bussinessLogic.rulesets.canada.EventManagerCanada;
import bussinessLogic.rulesets.mexico.EventDynamicManagerMexicoBL;
import bussinessLogic.rulesets.mexico.EventManagerMexico;
import bussinessLogic.rulesets.oilfield.EventManagerDynamicOilfieldBL;
import bussinessLogic.rulesets.oilfield.EventManagerOilfield;
import bussinessLogic.rulesets.oilfieldCanada.EventDynamicManagerOilfieldCanadaBL;
import bussinessLogic.rulesets.oilfieldCanada.EventManagerOilfieldCanada;
import bussinessLogic.rulesets.ontario.EventDynamicManagerOntarioBL;
import bussinessLogic.rulesets.ontario.EventManagerOntario;
import bussinessLogic.rulesets.oversized.EventManagerDynamicOversizedBL;
import bussinessLogic.rulesets.oversized.EventManagerOversized;
import bussinessLogic.rulesets.passenger.EventManagerDynamicPassengerBL;
import bussinessLogic.rulesets.passenger.EventManagerPassenger;
import bussinessLogic.rulesets.texas.EventDynamicManagerTexasBL;
import bussinessLogic.rulesets.texas.EventManagerTexas;
import bussinessLogic.rulesets.usa.EventManagerDynamicUSABL;
import bussinessLogic.rulesets.usa.EventManagerUSA;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import ecm.connection.ConnectionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventCodeDeferral;
import modelClasses.event.EventInformation;
import modelClasses.event.EventTypeInfo;

import services.ApolloLogger;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * This class is a routing class. depending on what ruleset the driver has, it
 * will call the respective method of the EventManagerXXX classes. EventManagerXXX classes
 * will implement the ruleset behavior.
 * 
 * Note that there are two groups of methods:
 * 	EventManagerXXX: they will implement the ruleset logic
 *  EventDynamicManagerXXXBL: they will implement the ruleset db operations
 */
public class EventManagerUtil {
	
	/**
	 * Tag used for every debug and error log line here, and as the prefix of the method name sent
	 * with error reports.
	 */
	private final static String TAG = "EventManagerUtil";
	
	/**
	 * Gets the timestamp where the current days cycle begins, keeping the time of day of the cycle start
	 * @param driverAcum
	 * @param ruleSetId
	 * @return
	 */
	public static long GetDaysCycleTimestamp(DriverAcum driverAcum, int ruleSetId) {
		// Any exception is swallowed and the method falls through to return 0, so callers cannot
		// tell a failure from "no cycle".
		try
		{
			if (driverAcum != null)
			{				
				// getDaysCycle returns 0 for unlisted ids, which makes onLastDay -1, fails the
				// check below and ends in the 0 return. onLastDay counts back to a start inside
				// today's window, and offLastDay goes one day further back.
				int days = getDaysCycle(ruleSetId);
				int onLastDay = days - 1;
				int offLastDay = days;
				
				// A one-day cycle (days = 1) also gives onLastDay 0 and returns 0, although no
				// listed rule set has fewer than 7 days.
				if( onLastDay > 0 )
				{
					// Current time in whole seconds, to match the second-based timestamps stored
					// in DriverAcum.
					long now = System.currentTimeMillis() / 1000;
					
					// The cycle start is stored in seconds and is widened to milliseconds for
					// Date. Only its hour, minute and second are used below, never its date.
					Date nowDate = new Date(driverAcum.getCycleStartTimestamp() * 1000L);
					
					Calendar startTime = Calendar.getInstance();
					startTime.setTime(nowDate);
					
					// Starts from the current instant in the JVM default time zone, then replaces
					// the time of day with the cycle start's. The result is today's date at the
					// cycle's starting clock time, and the leftover milliseconds are dropped by
					// the division below.
					Calendar currentTime = Calendar.getInstance();
					currentTime.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
					currentTime.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
					currentTime.set(Calendar.SECOND, startTime.get(Calendar.SECOND));
					
					long currentTime2 = currentTime.getTimeInMillis() / 1000;
							
					// If today's cycle-start clock time has already passed, the window reaches
					// back days-1 days, otherwise days days. Example with a 7-day rule set and a
					// 06:00 start: at 10:00 the result is 06:00 six days ago (minus 518400 s), and
					// at 05:00 it is 06:00 seven days ago (minus 604800 s).
					if(now >= currentTime2)
					{
						// The day count is multiplied as a double and cast back to long. Whole-day
						// values of 86400 s keep the result exact.
						return (long) (currentTime2 - (onLastDay * 86400.0d));
					}
					else
					{
						return (long) (currentTime2 - (offLastDay * 86400.0d));
					}
				}
			}			
		}
		catch (Exception ex)
		{
		}
		
		// Reached for a null DriverAcum, an unknown rule set or any exception.
		return 0l;
	}
	
	/**
	 * Used when user is unidentifed
	 * @param ruleSetId
	 * @param timezone
	 * @return
	 */
	public static long GetDaysCycleTimestampForUnidentified(int ruleSetId, String timezone) {
		// Unlike GetDaysCycleTimestamp, this uses local midnight in the given zone instead of a
		// stored cycle-start time, and it subtracts the full day count instead of days-1.
		// Exceptions are swallowed and give 0.
		try
		{
			long now = System.currentTimeMillis()/1000;
			
			int days = getDaysCycle(ruleSetId);
			
			// Unknown rule sets have 0 days and return 0 instead of a timestamp.
			if (days > 0)
			{					
				Calendar c = Calendar.getInstance();				
				c.setTimeInMillis(now*1000);	
				// The zone is set after the instant, so Calendar recomputes its fields in that
				// zone and the hour, minute and second set below give local midnight there.
				// TimeZone.getTimeZone falls back to GMT for an id it does not recognise.
				c.setTimeZone(TimeZone.getTimeZone(timezone));
				
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);	
				
				// Example for an 8-day rule set: local midnight today minus 8 × 86400 = 691200 s
				// gives midnight eight days ago.
				return (long) ((c.getTimeInMillis()/1000) - (days * 86400.0d));
			}	
		}
		catch (Exception ex)
		{
		}
		
		return 0l;
	}
	
	public static double GetOnDutyCycle(Driver driver, long startTimeStamp, long endTimeStamp) {
		// Stays 0 when the driver is null, when no branch matches (Mexico, for one, has no branch
		// here) or when the manager call throws.
		double result = 0;
		
		try
		{			
			if (driver != null)
			{				
				int ruleSetId = driver.getRuleSet();
				
				ApolloLogger.getInstance().d(TAG, "Inside checkAdjustCycle driver: " + new Gson().toJson(driver) +
						" startTimestamp: " + startTimeStamp + " endTimestamp: " + endTimeStamp + " ruleSetId: " + ruleSetId);

				// This test comes first, so any id below 3 is handled by the USA manager even if a
				// later predicate would also accept it. The first matching branch always wins.
				if (ruleSetId < 3 || Utils.isFlorida(ruleSetId) || Utils.isMichigan(ruleSetId))
				{
					result =  EventManagerUSA.getOnDutyCycle(driver.getHosDriverId(), startTimeStamp, endTimeStamp);
				}				
				else if(Utils.isOilfield(ruleSetId))
				{
					result =  EventManagerOilfield.getOnDutyCycle(driver.getHosDriverId(), startTimeStamp, endTimeStamp);
				}
				else if(Utils.isTexas(ruleSetId))
				{
					result =  EventManagerTexas.getOnDutyCycle(driver.getHosDriverId(), startTimeStamp, endTimeStamp);
				}
				else if(Utils.isAlberta(ruleSetId))
				{
					result =  EventManagerAlberta.getOnDutyCycle(driver.getHosDriverId(), startTimeStamp, endTimeStamp);
				}
				else if(Utils.isOilfieldCanada(ruleSetId))
				{
					result =  EventManagerOilfieldCanada.getOnDutyCycle(driver.getHosDriverId(), startTimeStamp, endTimeStamp);
				}
				else if(Utils.isOntarioCanada(ruleSetId))
				{
					result =  EventManagerOntario.getOnDutyCycle(driver.getHosDriverId(), startTimeStamp, endTimeStamp);
				}
				else if(Utils.isCanada(ruleSetId))
				{
					result =  EventManagerCanada.getOnDutyCycle(driver.getHosDriverId(), startTimeStamp, endTimeStamp);
				}				
				else if(Utils.isPassenger(ruleSetId))
				{
					result =  EventManagerPassenger.getOnDutyCycle(driver.getHosDriverId(), startTimeStamp, endTimeStamp);
				}
				else if(Utils.isAsphalt(ruleSetId))
				{
					result =  EventManagerAsphalt.getOnDutyCycle(driver.getHosDriverId(), startTimeStamp, endTimeStamp);
				}
				else if(Utils.isCalifornia(ruleSetId))
				{
					result =  EventManagerCalifornia.getOnDutyCycle(driver.getHosDriverId(), startTimeStamp, endTimeStamp);
				}
				else if(Utils.isAlaska(ruleSetId))
				{
					result =  EventManagerAlaska.getOnDutyCycle(driver.getHosDriverId(), startTimeStamp, endTimeStamp);
				}
				else if(Utils.isOversized(ruleSetId))
				{
					result =  EventManagerOversized.getOnDutyCycle(driver.getHosDriverId(), startTimeStamp, endTimeStamp);
				}
				else if(Utils.isWisconsin(ruleSetId))
				{
					result =  EventManagerUSA.getOnDutyCycle(driver.getHosDriverId(), startTimeStamp, endTimeStamp);
				}
				else if(Utils.isUS7DaysSalesPerson(ruleSetId))
				{
					result =  EventManagerUSA.getOnDutyCycle(driver.getHosDriverId(), startTimeStamp, endTimeStamp);
				}
				else if(Utils.isUS8DaysSalesPerson(ruleSetId))
				{
					result =  EventManagerUSA.getOnDutyCycle(driver.getHosDriverId(), startTimeStamp, endTimeStamp);
				}
				else if(Utils.isAlaska7DaysOilfield(ruleSetId))
				{
					result =  EventManagerAlaska.getOnDutyCycle(driver.getHosDriverId(), startTimeStamp, endTimeStamp);
				}
				else if (Utils.isMaryland7DaysPropertyCarrying(ruleSetId))
				{
					result =  EventManagerUSA.getOnDutyCycle(driver.getHosDriverId(), startTimeStamp, endTimeStamp);
				}
				else if (Utils.isMaryland8DaysPropertyCarrying(ruleSetId))
				{
					result =  EventManagerUSA.getOnDutyCycle(driver.getHosDriverId(), startTimeStamp, endTimeStamp);
				}
				else
				{
					// An unmatched rule set is only logged, and the method returns 0 hours.
					ApolloLogger.getInstance().d(TAG, "Outside checkAdjustCycle driver: " + new Gson().toJson(driver) +
							" startTimestamp: " + startTimeStamp + " endTimestamp: " + endTimeStamp + " ruleSetId: " + ruleSetId);
				}
			}
		}
		catch (Exception ex)
		{
			// The exception is reported and logged, not rethrown. The result keeps whatever value
			// it had before the failure, which is 0 in every path shown.
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkAdjustCycle: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
		
		return result;
	}
	
	public static int GetShiftBreakHoursAmount(int ruleSetId) {
		// Gives 8 hours for the USA-style and related families and 5 for Mexico. Rule sets with no
		// branch, such as Texas, Alberta, Canada, Alaska or Passenger, get 0.
		int hours = 0;
		
		if(Utils.isUSA(ruleSetId)) {
			hours = 8;
		}
		else if(Utils.isUS7DaysSalesPerson(ruleSetId)) {
			hours = 8;
		}
		else if(Utils.isUS8DaysSalesPerson(ruleSetId)) {
			hours = 8;
		}
		else if (Utils.isOilfield(ruleSetId)) {
			hours = 8;
		}
		else if (Utils.isFlorida(ruleSetId)) {
			hours = 8;
		}
		else if (Utils.isWisconsin(ruleSetId)) {
			hours = 8;
		}
		else if (Utils.isMaryland7DaysPropertyCarrying(ruleSetId)) {
			hours = 8;
		}
		else if (Utils.isMaryland8DaysPropertyCarrying(ruleSetId)) {
			hours = 8;
		}
		else if(Utils.isAsphalt(ruleSetId)) {
			hours = 8;
		}
		else if(Utils.isCalifornia(ruleSetId)) {
			hours = 8;
		}
		else if(Utils.isOversized(ruleSetId)) {
			hours = 8;
		}
		else if(Utils.isMichigan(ruleSetId)) {
			hours = 8;
		}
		else if(Utils.isMexico(ruleSetId)) {
			hours = 5;
		}
		
		return hours;		
	}
	
	/**
	 * Gets the start of day timestamp of the current status, depending on the driver's ruleset
	 * @param driver
	 * @param driverAcum
	 * @param currentTimestamp
	 * @param cycleStartTimestamp
	 * @return
	 */
	public static long GetStartDayInsideStatus(Driver driver, DriverAcum driverAcum, long currentTimestamp, long cycleStartTimestamp) {
		// Stays 0 for a null driver, an unmatched rule set (Mexico has no branch) or any
		// exception. A null driverAcum throws inside the branch and is caught, which also leaves
		// 0.
		long result = 0;
		
		try
		{			
			if (driver != null)
			{						
				int ruleSetId = driver.getRuleSet();
				
				ApolloLogger.getInstance().d(TAG, "Inside GetStartDayInsideStatus driver: " + new Gson().toJson(driver) +
						" driverAcum: " + new Gson().toJson(driverAcum) +
						" startTimestamp: " + currentTimestamp + " ruleSetId: " + ruleSetId);
				
				// The USA-family, Oilfield, Texas and Alaska 7-day oilfield branches pass the
				// cycle start as the first argument. Alberta, the Canadian rule sets, Passenger,
				// Asphalt, California, Alaska and Oversized pass the day start instead.
				if (ruleSetId < 3 || Utils.isFlorida(ruleSetId) || Utils.isMichigan(ruleSetId))
				{
					result =  EventManagerUSA.GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), currentTimestamp, cycleStartTimestamp);
				}				
				else if(Utils.isOilfield(ruleSetId))
				{
					result =  EventManagerOilfield.GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), currentTimestamp, cycleStartTimestamp);
				}
				else if(Utils.isTexas(ruleSetId))
				{
					result =  EventManagerTexas.GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), currentTimestamp, cycleStartTimestamp);
				}
				else if(Utils.isAlberta(ruleSetId))
				{
					// From here on the first argument is driverAcum's day start, not its cycle
					// start.
					result =  EventManagerAlberta.GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), currentTimestamp, cycleStartTimestamp);
				}
				else if(Utils.isOilfieldCanada(ruleSetId))
				{
					result =  EventManagerOilfieldCanada.GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), currentTimestamp, cycleStartTimestamp);				
				} 
				else if(Utils.isOntarioCanada(ruleSetId))
				{
					result =  EventManagerOntario.GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), currentTimestamp, cycleStartTimestamp);				
				} 
				else if(Utils.isCanada(ruleSetId))
				{
					result =  EventManagerCanada.GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), currentTimestamp, cycleStartTimestamp);				
				}
				else if(Utils.isPassenger(ruleSetId))
				{
					result =  EventManagerPassenger.GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), currentTimestamp, cycleStartTimestamp);				
				}
				else if(Utils.isAsphalt(ruleSetId))
				{
					result =  EventManagerAsphalt.GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), currentTimestamp, cycleStartTimestamp);				
				}
				else if(Utils.isCalifornia(ruleSetId))
				{
					result =  EventManagerCalifornia.GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), currentTimestamp, cycleStartTimestamp);				
				}
				else if(Utils.isAlaska(ruleSetId))
				{
					result =  EventManagerAlaska.GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), currentTimestamp, cycleStartTimestamp);				
				}
				else if(Utils.isOversized(ruleSetId))
				{
					result =  EventManagerOversized.GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), currentTimestamp, cycleStartTimestamp);				
				}
				else if(Utils.isWisconsin(ruleSetId))
				{
					result =  EventManagerUSA.GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), currentTimestamp, cycleStartTimestamp);
				}
				else if(Utils.isUS7DaysSalesPerson(ruleSetId))
				{
					result =  EventManagerUSA.GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), currentTimestamp, cycleStartTimestamp);
				}
				else if(Utils.isUS8DaysSalesPerson(ruleSetId))
				{
					result =  EventManagerUSA.GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), currentTimestamp, cycleStartTimestamp);
				}
				else if(Utils.isAlaska7DaysOilfield(ruleSetId))
				{
					// Alaska 7-day oilfield uses the Alaska manager but passes the cycle start,
					// unlike the plain Alaska branch above, which passes the day start.
					result =  EventManagerAlaska.GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), currentTimestamp, cycleStartTimestamp);
				}
				else if (Utils.isMaryland7DaysPropertyCarrying(ruleSetId))
				{
					result =  EventManagerUSA.GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), currentTimestamp, cycleStartTimestamp);
				}
				else if (Utils.isMaryland8DaysPropertyCarrying(ruleSetId))
				{
					result =  EventManagerUSA.GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), currentTimestamp, cycleStartTimestamp);
				}
				
				// Logs the same inputs again on exit. The computed result itself is not part of
				// the message.
				ApolloLogger.getInstance().d(TAG, "Outside GetStartDayInsideStatus driver: " + new Gson().toJson(driver) +
						" driverAcum: " + new Gson().toJson(driverAcum) +
						" startTimestamp: " + currentTimestamp + " ruleSetId: " + ruleSetId);					
			}
		}
		catch (Exception ex)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".IsStartDayInsideStatus: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
		
		return result;
	}
	
	/**
	 * Get the local day starting time stamp
	 * @return
	 */
	public static long GetStartingCycleTimestamp(Driver driver, long nowTimeStamp) {
		// The log call runs before the null check, so it also runs for a null driver.
		ApolloLogger.getInstance().d(TAG, "Inside GetStartingCycleTimestamp currentTime: " + nowTimeStamp + " driver: " + new Gson().toJson(driver));
		
		Calendar c = Calendar.getInstance();
		
		// Returns -1 for a null driver, which keeps it apart from the 0 that other helpers here
		// return on failure.
		if (driver == null) {
			return -1l;
		}
		
		// With the midnight start option the result is local midnight of nowTimeStamp in the
		// driver's time zone. With any other option the input is returned unchanged.
		if (driver.getStarting24hTime() == Core.Starting24hTime.MIDNIGHT.ordinal()) {
			c.setTimeInMillis(nowTimeStamp * 1000);		
			// The zone is set after the instant, so the hour, minute and second fields below are
			// applied in the driver's local time.
			c.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
			
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);	
			
			// Example: for a driver whose local time is 14:30, the result is that day's 00:00
			// local time expressed in epoch seconds.
			return c.getTimeInMillis() / 1000;
		} else {
			return nowTimeStamp;
		}
	}

	/**
	 * 
	 * @param driver
	 * @param lastDuty
	 * @param driverAcum 
	 * @return: 0 = Not Available, 1 = Available, 2 = No Allowed, 3 = Maximun Amount Exceeded, 4 = Exist previous deferral 
	 */
	public static int IsDeferralAvailable(Driver driver, Event lastDuty, DriverAcum driverAcum) {
		// A null DriverAcum returns 0 before anything is logged. Non-Canada rule sets also end
		// with 0, because only the Canada branch assigns a result.
		if (driverAcum == null) {
			return 0;	
		}
		
		int result = 0;		

		ApolloLogger.getInstance().d(TAG, "Inside IsDeferralAvailable driver: " + new Gson().toJson(driver) +
				" lastDuty: " + new Gson().toJson(lastDuty) +
				" driverAcum: " + new Gson().toJson(driverAcum));
		
		// Exceptions are reported and swallowed, and the method returns the result set before the
		// failure (0 if it failed first).
		try {			
			if (driver != null) {
				int ruleSetId = driver.getRuleSet();
				
				//Deferral logic for Canada
				if (Utils.isCanada(ruleSetId)) {		
					// Without a last duty event a Canada driver gets 2.
					if(lastDuty != null) {		
						long now = System.currentTimeMillis() / 1000;
						// Builds an unsaved event stamped now that flips the last status: OFF or
						// SB becomes ON, anything else becomes OFF. It is then passed to the
						// Canada manager.
						Event auxEvent = new Event();
						auxEvent.setTimestamp(now);
						auxEvent.setHosDriverId(driver.getHosDriverId());
						
						if ("OFF".equals(EventBL.GetNewDutyStatus(lastDuty)) || "SB".equals(EventBL.GetNewDutyStatus(lastDuty))) { //OFF or SB
							auxEvent.setNewDriverStatus("ON");
						} else {
							auxEvent.setNewDriverStatus("OFF");
						}
						auxEvent.setOldDriverStatus(EventBL.GetNewDutyStatus(lastDuty));
						
						// Runs before any DriverAcum value is read below, so the checks see
						// whatever this call leaves in driverAcum. The three lists are fresh and
						// empty on each call.
						EventDynamicManagerCanadaBL.updateValuesForNewDutyStatusChange(auxEvent, lastDuty, null, driver, driverAcum, 
																								new ArrayList<>(), 
																								new ArrayList<>(), 
																								new ArrayList<>());
						
						// This branch covers a last status other than OFF or SB, and it measures
						// the off-duty stretch between the start of the day and the start of the
						// shift.
						if (!("OFF".equals(EventBL.GetNewDutyStatus(lastDuty))) && !("SB".equals(EventBL.GetNewDutyStatus(lastDuty)))) {
							// ON DUTY or D or PU or YM or Driving
							if (driverAcum.getShiftStartTimestamp() > 0 && driverAcum.getDayStartTimestamp() > 0) {
								// The shift must start strictly after the day start. Otherwise, or
								// when either timestamp is zero or negative, the result is 2.
								if (driverAcum.getShiftStartTimestamp() > driverAcum.getDayStartTimestamp()) {
									// Use the accumulated off2HDailyAcum value, but ensure it hasn't exceeded the limit
									double off2HDailyAcum = driverAcum.getOff2HDailyAcum();
									
									// Validate the accumulated value - it should not accumulate indefinitely
									// If it's > 24 hours, something is wrong with the deferral logic
									if (off2HDailyAcum > 24.0 || off2HDailyAcum < 0) {
										// An accumulator above 24 h or below 0 is treated as 0
										// before it is compared.
										off2HDailyAcum = 0;
									}
									
									// Calculate deferrable time based on current off-duty period before shift start
									double offDutyDurationSeconds = driverAcum.getShiftStartTimestamp() - driverAcum.getDayStartTimestamp();
									double offDutyDurationHours = offDutyDurationSeconds / 3600.0;
									double deferrableTimeBeforeShift = Math.max(0, offDutyDurationHours - 8.0);
									
									// Use the maximum of accumulated value and calculated pre-shift value
									double deferrableTime = Math.max(off2HDailyAcum, deferrableTimeBeforeShift);
									
									// Log for debugging
									ApolloLogger.getInstance().d(TAG, "IsDeferralAvailable - Raw accumulated deferrable time: " + driverAcum.getOff2HDailyAcum() + "h");
									ApolloLogger.getInstance().d(TAG, "IsDeferralAvailable - Validated accumulated deferrable time: " + off2HDailyAcum + "h");
									ApolloLogger.getInstance().d(TAG, "IsDeferralAvailable - Off duty before shift start: " + offDutyDurationHours + "h");
									ApolloLogger.getInstance().d(TAG, "IsDeferralAvailable - Pre-shift deferrable time (max(0, offDuty-8)): " + deferrableTimeBeforeShift + "h");
									ApolloLogger.getInstance().d(TAG, "IsDeferralAvailable - Total deferrable time (max of accum/preShift): " + deferrableTime + "h");
									ApolloLogger.getInstance().d(TAG, "IsDeferralAvailable - Timestamps - Shift: " + driverAcum.getShiftStartTimestamp() + ", Day: " + driverAcum.getDayStartTimestamp());
									
									// Allow deferral if total deferrable time is less than 2 hours
									if (deferrableTime < 2) {
										ApolloLogger.getInstance().d(TAG, "IsDeferralAvailable - DEFERRAL AVAILABLE: " + deferrableTime + "h >= 2h requirement - returning 1");
										result = 1;
									} else {
										ApolloLogger.getInstance().d(TAG, "IsDeferralAvailable - DEFERRAL NOT AVAILABLE: " + deferrableTime + "h < 2h requirement - returning 2");
										result = 2;
									}
								} else {
									ApolloLogger.getInstance().d(TAG, "IsDeferralAvailable - Invalid timestamps: shift start <= day start");
									result = 2;
								}
							} else {
								ApolloLogger.getInstance().e(TAG, "IsDeferralAvailable - Invalid timestamps: shift=" + driverAcum.getShiftStartTimestamp() + ", day=" + driverAcum.getDayStartTimestamp());
								result = 2;
							}
						} else { //Last duty was OFF or SB
							// This branch covers a last status of OFF or SB, and it measures the
							// time elapsed since that status began, which may span several days.
							long offTime = now - lastDuty.getTimestamp();
							ApolloLogger.getInstance().d(TAG, "Off time across days: " + offTime + " seconds");
							
							// At least 28800 s (8 h) off: the accumulator on the passed DriverAcum
							// is overwritten with 2.0 and the result is 1. The caller's object is
							// changed in place.
							if (offTime >= 28800) { // 8 hours
								// MANUALLY SET OFF2H ACUM TO 2 HOURS
								ApolloLogger.getInstance().d("EventManagerUtilGetAcum", "Before driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
								driverAcum.setOff2HDailyAcum(2.0);
								ApolloLogger.getInstance().d("EventManagerUtilGetAcum", "After driverAcum.setOff2HDailyAcum: " + driverAcum.getOff2HDailyAcum());
								ApolloLogger.getInstance().d(TAG, "Manually setting off2HDailyAcum = 2");
								
								result = 1;
							} else if (offTime >= 7200) { // 2 hours
								result = 4;
							} else {
								result = 2;
							}
						}
					} else {
						result = 2;
					}
				}				
			}
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".IsDeferralAvailable: ", ex.getMessage());
			ApolloLogger.getInstance().e(TAG, "IsDeferralAvailable failed", ex);
		}	

		return result;
	}
	
	public static int IsDeferralAvailableForAlbertaCanada(Driver driver, Event lastDuty, DriverAcum driverAcum) {
		// Stays 0 for a null driver, a non-Alberta rule set or any exception, because the catch is
		// empty. Each failed check returns 2, 3 or 4 early. Only passing all checks, or having no
		// last duty, reaches 1.
		int result = 0;		

		//Deferral logic for Alberta Canada
		ApolloLogger.getInstance().d(TAG, "Inside IsDeferralAvailableForAlbertaCanada driver: " + new Gson().toJson(driver) +
				" lastDuty: " + new Gson().toJson(lastDuty) +
				" driverAcum: " + new Gson().toJson(driverAcum));
		
		try {
			// The clock is read once, and this value is used for the off-duty duration below.
			long now = System.currentTimeMillis() / 1000;
			
			// Check for deferral conditions
			if (driver != null && Utils.isAlberta(driver.getRuleSet())) {
				// With no last duty event all checks are skipped and the result is 1.
				if (lastDuty != null) {
					// 1. Off-duty time < 8 hours
					if (EventBL.newStatusIsOffTime(lastDuty)) {
						double offDutyHours = (now - lastDuty.getTimestamp()) / 3600.0;
						
						// Eight or more hours off already returns 2.
						if (offDutyHours >= 8) {
							return 2; // No deferral allowed
						}
						
						// Check for split-sleep provision
						if ("SB".equals(lastDuty.getNewDriverStatus()) && driverAcum.getSbSplitDuration() > 0) {
							boolean isTeam = EventManagerAlberta.IsTeamDriver(lastDuty);
							
							// Split-sleep requires 4 hours (team) or 2 hours (solo) minimum
							if ((offDutyHours >= 4 && isTeam) || (offDutyHours >= 2 && !isTeam)) {
								// The combined split total is 8 h, raised to 10 h for a solo
								// driver whose jurisdiction is the CANADA_SOUTH code.
								double totalIntermediaryRule = 8;
								if (offDutyHours >= 2 && !isTeam &&
										driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()) {
									totalIntermediaryRule = 10;
								}
								// Example: solo in CANADA_SOUTH with a 6 h stored split and a 4.5
								// h current segment gives 10.5, which is at least 10 and returns
								// 2. A team driver with 4 + 4 reaches 8 and also returns 2.
								if (driverAcum.getSbSplitDuration() + offDutyHours >= totalIntermediaryRule) {
									return 2; // No deferral allowed
								}
							}
						}
					}
					
					// 2. On-duty time in current cycle > 15 hours
					List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getCycleStartTimestamp(), driverAcum.getShiftStartTimestamp());
					double drivingHours = 0;
					
					// Walks backwards from the second-to-last event and credits each non-off event
					// with the time until the following event. The last event's own span is never
					// counted, and a list with fewer than two events adds nothing.
					for (int i = events.size() - 2; i >= 0; i--) {
						Event evt = events.get(i);
						Event lastEvt = events.get(i + 1);
						
						if (!EventBL.newStatusIsOffTime(evt) && lastEvt != null) {
							// Example: ON at 0 s, D at 3600 s and OFF at 10800 s give D 2 h and ON
							// 1 h, 3 h in all.
							drivingHours += ((double)(lastEvt.getTimestamp() - evt.getTimestamp())) / 3600.0;
						}
						
						// The walk stops after processing an event with reset type 1 or 2, so only
						// time back to the latest such reset is summed.
						if (evt.getResetType() == 1 || evt.getResetType() == 2) {
							break;
						}
					}
					
					// Strictly more than 15 h returns 3, so exactly 15 h still passes.
					if (drivingHours > 15) {
						return 3; // Maximum amount exceeded
					}
					
					// 3. Previous deferral in the last 7 days
					Calendar c = Calendar.getInstance();
					long currentTime = c.getTimeInMillis() / 1000;
					
					c.add(Calendar.DATE, -7);
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);
					
					long lastWeek = c.getTimeInMillis() / 1000;
					
					// A single-element list holding 20 is passed as the last argument of the
					// lookup below.
					List<Integer> auxList = new ArrayList<Integer>();		
					auxList.add(20);
					
					String allCodes = "";
					
					//added codes for searching using the IN function
					allCodes += "'" + EventCodeDeferral.DAY_2.getCode() + "'";
					
					// Any matching deferral event in the window returns 4.
					if(EventBL.existDeferralEventByCodeAndRuleSet(driver.getHosDriverId(), lastWeek, currentTime, allCodes, auxList) != null) {
						return 4; // Previous deferral exists in the last 7 days
					}
				}
				
				result = 1;
			}
		} catch (Exception e) {}		

		return result;
	}
	
	public static void UpdateEventsForDutyStatusChange(Driver driver, long startTimestamp) {
		
		// Only the database-side dynamic managers are called here. Nothing is returned, and
		// exceptions are reported and swallowed.
		try
		{			
			if (driver != null)
			{				
				int ruleSetId = driver.getRuleSet();
				
				ApolloLogger.getInstance().d(TAG, "Inside UpdateEventsForDutyStatusChange driver: " + new Gson().toJson(driver) +
						" startTimestamp: " + startTimestamp + " ruleSetId: " + ruleSetId);
				
				// The same branch order as the other dispatchers, so ids below 3, Florida and
				// Michigan go to the USA manager first.
				if (ruleSetId < 3 || Utils.isFlorida(ruleSetId) || Utils.isMichigan(ruleSetId))
				{
					EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, startTimestamp);					
				}				
				else if(Utils.isOilfield(ruleSetId))
				{
					EventManagerDynamicOilfieldBL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
				}
				else if(Utils.isTexas(ruleSetId))
				{
					EventDynamicManagerTexasBL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
				}
				else if(Utils.isAlberta(ruleSetId))
				{
					EventDynamicManagerAlbertaBL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
				}
				else if(Utils.isOilfieldCanada(ruleSetId))
				{
					EventDynamicManagerOilfieldCanadaBL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
				} 
				else if(Utils.isOntarioCanada(ruleSetId))
				{
					EventDynamicManagerOntarioBL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
				}
				else if(Utils.isCanada(ruleSetId))
				{
					EventDynamicManagerCanadaBL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
				}
				else if(Utils.isMexico(ruleSetId))
				{
					// The Mexico, Passenger, Asphalt and Oversized managers take only the driver,
					// so startTimestamp is ignored for them.
					EventDynamicManagerMexicoBL.UpdateValuesForDutyStatusChange(driver);
				}
				else if(Utils.isPassenger(ruleSetId))
				{
					EventManagerDynamicPassengerBL.UpdateValuesForDutyStatusChange(driver);
				}
				else if(Utils.isAsphalt(ruleSetId))
				{
					EventManagerDynamicAsphaltBL.UpdateValuesForDutyStatusChange(driver);
				}
				else if(Utils.isCalifornia(ruleSetId))
				{
					EventManagerDynamicCaliforniaBL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
				}
				else if(Utils.isAlaska(ruleSetId))
				{
					EventManagerDynamicAlaskaBL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
				}
				else if(Utils.isOversized(ruleSetId))
				{
					EventManagerDynamicOversizedBL.UpdateValuesForDutyStatusChange(driver);
				}
				else if(Utils.isWisconsin(ruleSetId))
				{
					EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, startTimestamp);	
				}
				else if(Utils.isUS7DaysSalesPerson(ruleSetId))
				{
					EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
				}
				else if(Utils.isUS8DaysSalesPerson(ruleSetId))
				{
					EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
				}
				else if(Utils.isAlaska7DaysOilfield(ruleSetId))
				{
					EventManagerDynamicAlaskaBL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
				}
				else if (Utils.isMaryland7DaysPropertyCarrying(ruleSetId))
				{
					EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
				}
				else if (Utils.isMaryland8DaysPropertyCarrying(ruleSetId))
				{
					EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, startTimestamp);
				}
				
				// Unmatched rule sets reach this log line without any update having been made.
				ApolloLogger.getInstance().d(TAG, "Outside UpdateEventsForDutyStatusChange driver: " + new Gson().toJson(driver) +
						" startTimestamp: " + startTimestamp);	
			}
		}
		catch (Exception ex)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateEventsForDutyStatusChange: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
		
	}
	
	public static void UpdateEventsForDutyStatusChange(Driver driver, DriverAcum driverAcum, List<Violation> violations, long timestamp) {
		
		// This overload forwards the DriverAcum, the violations list and a timestamp. Unlike the
		// overload above, many rule sets are deliberately left out.
		try
		{			
			if (driver != null)
			{				
				int ruleSetId = driver.getRuleSet();
				
				ApolloLogger.getInstance().d(TAG, "Inside UpdateEventsForDutyStatusChange driver: " + new Gson().toJson(driver) +
						" actualDriverAcum: " + new Gson().toJson(driverAcum) + " ruleSetId: " + ruleSetId);
				
				// This is the complement of the "below 3, Florida or Michigan" test used
				// elsewhere, so those ids take the USA call in the else branch.
				if (ruleSetId >= 3 && !Utils.isFlorida(ruleSetId) && !Utils.isMichigan(ruleSetId))
				{
					// Oilfield, Texas, Alberta, Oilfield Canada, Ontario, Canada, Mexico and Passenger are not updated here
					if (!Utils.isOilfield(ruleSetId) && !Utils.isTexas(ruleSetId) && !Utils.isAlberta(ruleSetId)
							&& !Utils.isOilfieldCanada(ruleSetId) && !Utils.isOntarioCanada(ruleSetId)
							&& !Utils.isCanada(ruleSetId) && !Utils.isMexico(ruleSetId) && !Utils.isPassenger(ruleSetId))
					{
						// Only Asphalt, California, Alaska, Oversized and the USA-derived variants
						// are dispatched. Any other id of 3 or more that passes the exclusions
						// above matches nothing and gets no update.
						if(Utils.isAsphalt(ruleSetId))
						{
							EventManagerDynamicAsphaltBL.UpdateValuesForDutyStatusChange(driver, driverAcum, violations, timestamp);
						}
						else if(Utils.isCalifornia(ruleSetId))
						{
							EventManagerDynamicCaliforniaBL.UpdateValuesForDutyStatusChange(driver, driverAcum, violations, timestamp);
						}
						else if(Utils.isAlaska(ruleSetId))
						{
							EventManagerDynamicAlaskaBL.UpdateValuesForDutyStatusChange(driver, driverAcum, violations, timestamp);
						}
						else if(Utils.isOversized(ruleSetId))
						{
							EventManagerDynamicOversizedBL.UpdateValuesForDutyStatusChange(driver, driverAcum, violations, timestamp);
						}
						else if(Utils.isWisconsin(ruleSetId))
						{
							EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, driverAcum, violations, timestamp);
						}
						else if(Utils.isUS7DaysSalesPerson(ruleSetId))
						{
							EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, driverAcum, violations, timestamp);
						}
						else if(Utils.isUS8DaysSalesPerson(ruleSetId))
						{
							EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, driverAcum, violations, timestamp);
						}
						else if(Utils.isAlaska7DaysOilfield(ruleSetId))
						{
							EventManagerDynamicAlaskaBL.UpdateValuesForDutyStatusChange(driver, driverAcum, violations, timestamp);
						}
						else if (Utils.isMaryland7DaysPropertyCarrying(ruleSetId))
						{
							EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, driverAcum, violations, timestamp);
						}
						else if (Utils.isMaryland8DaysPropertyCarrying(ruleSetId))
						{
							EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, driverAcum, violations, timestamp);
						}
					}
				}
				else
				{
					// Ids below 3, Florida and Michigan are updated through the USA dynamic
					// manager.
					EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, driverAcum, violations, timestamp);
				}
				
				ApolloLogger.getInstance().d(TAG, "Outside UpdateEventsForDutyStatusChange driver: " + new Gson().toJson(driver) +
						" actualDriverAcum: " + new Gson().toJson(driverAcum) + " ruleSetId: " + ruleSetId);	
			}
		}
		catch (Exception ex)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateEventsForDutyStatusChange: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
		
	}
	
	/**
	 * 
	 * @param actualDuty
	 * @param beforeDuty
	 * @param driver
	 * @return
	 */
	public static DriverAcum UpdateValuesForDutyStatusChange(Event actualDuty, Event beforeDuty, Driver driver, 
			List<Violation> violations, int ruleSetId, EventInformation eventInformation) {
		// Stays null for a null driver, an unmatched rule set or an exception, so callers must
		// handle a null DriverAcum.
		DriverAcum result = null;			

		try
		{			
			if (driver != null)
			{		
				int driverRuleSetId = driver.getRuleSet();
				
				ApolloLogger.getInstance().d(TAG, "Inside UpdateValuesForDutyStatusChange driver: " + new Gson().toJson(driver) +
						" actualDuty: " + new Gson().toJson(actualDuty) +
						" beforeDuty: " + new Gson().toJson(beforeDuty) +
						" ruleSetId: " + driverRuleSetId);
				
				// The branch is chosen from the driver's own rule set, while the ruleSetId
				// parameter is forwarded unchanged to whichever manager is picked.
				if (driverRuleSetId < 3 || Utils.isFlorida(driverRuleSetId) || Utils.isMichigan(driverRuleSetId))
				{
					result = EventManagerUSA.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, ruleSetId, eventInformation);					
				}				
				else if(Utils.isOilfield(driverRuleSetId))
				{
					result = EventManagerOilfield.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, ruleSetId, eventInformation);
				}
				else if(Utils.isTexas(driverRuleSetId))
				{
					result =  EventManagerTexas.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, ruleSetId, eventInformation);
				}
				else if(Utils.isAlberta(driverRuleSetId))
				{
					result =  EventManagerAlberta.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, ruleSetId, eventInformation);
				}
				else if(Utils.isOilfieldCanada(driverRuleSetId))
				{
					result =  EventManagerOilfieldCanada.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, ruleSetId, eventInformation);
				} 
				else if(Utils.isOntarioCanada(driverRuleSetId))
				{
					result =  EventManagerOntario.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, ruleSetId, eventInformation);
				}
				else if(Utils.isCanada(driverRuleSetId))
				{
					result =  EventManagerCanada.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, ruleSetId, eventInformation);
				}
				else if(Utils.isMexico(driverRuleSetId))
				{
					result =  EventManagerMexico.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, ruleSetId, eventInformation);
				} 
				else if(Utils.isPassenger(driverRuleSetId))
				{
					result =  EventManagerPassenger.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, ruleSetId, eventInformation);
				}
				else if(Utils.isAsphalt(driverRuleSetId))
				{
					result =  EventManagerAsphalt.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, ruleSetId, eventInformation);
				}
				else if(Utils.isCalifornia(driverRuleSetId))
				{
					result =  EventManagerCalifornia.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, ruleSetId, eventInformation);
				}
				else if(Utils.isAlaska(driverRuleSetId))
				{
					result =  EventManagerAlaska.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, ruleSetId, eventInformation);
				}
				else if(Utils.isOversized(driverRuleSetId))
				{
					result =  EventManagerOversized.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, ruleSetId, eventInformation);
				}
				else if(Utils.isWisconsin(driverRuleSetId))
				{
					result =  EventManagerUSA.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, ruleSetId, eventInformation);				
				}
				else if(Utils.isUS7DaysSalesPerson(driverRuleSetId))
				{
					result =  EventManagerUSA.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, ruleSetId, eventInformation);
				}
				else if(Utils.isUS8DaysSalesPerson(driverRuleSetId))
				{
					result =  EventManagerUSA.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, ruleSetId, eventInformation);
				}
				else if(Utils.isAlaska7DaysOilfield(driverRuleSetId))
				{
					result =  EventManagerAlaska.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, ruleSetId, eventInformation);
				}
				else if (Utils.isMaryland7DaysPropertyCarrying(driverRuleSetId))
				{
					result =  EventManagerUSA.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, ruleSetId, eventInformation);
				}
				else if (Utils.isMaryland8DaysPropertyCarrying(driverRuleSetId))
				{
					result =  EventManagerUSA.UpdateValuesForDutyStatusChange(actualDuty, beforeDuty, driver, violations, ruleSetId, eventInformation);
				}				
				
				ApolloLogger.getInstance().d(TAG, "Outside UpdateValuesForDutyStatusChange driver: " + new Gson().toJson(driver) +
						" actualDuty: " + new Gson().toJson(actualDuty) +
						" beforeDuty: " + new Gson().toJson(beforeDuty) +
						" ruleSetId: " + driverRuleSetId);
					
			}
		}
		catch (Exception ex)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
		
		return result;
	}
	
	
	/**
	 * 
	 * @param lastDuty
	 * @param driverAcum
	 * @param minimumLimit
	 * @return
	 */
	public static Event VerifyExistSplit(Event lastDuty, DriverAcum driverAcum, double minimumLimit) {
		// Any exception, including one from a null lastDuty or driverAcum, is swallowed and gives
		// null.
		Event result = null;
		
		try
		{
			// Looks up the event recorded exactly at the shift start, to learn how much off time
			// had been accumulated when the shift began.
			Event shiftEvent = EventBL.GetEvent(lastDuty.getHosDriverId(), driverAcum.getShiftStartTimestamp());
			
			long startTimestamp = driverAcum.getShiftStartTimestamp();
			
			if (shiftEvent != null)
			{
				double shiftOffAcum = shiftEvent.getOffAcumUSA();
				
				// Moves the window start back by that off time, converting hours to seconds.
				// Example: shift start 36000 with 10 h accumulated gives 36000 - 36000 = 0.
				startTimestamp = driverAcum.getShiftStartTimestamp() - (long) (shiftOffAcum * 60 * 60);
			}
			else
			{
				startTimestamp = driverAcum.getShiftStartTimestamp();
			}		
		
			// The window end is moved back by the last duty's own off accumulation. Example:
			// timestamp 80000 with 2 h gives 80000 - 7200 = 72800.
			long endTimestamp = lastDuty.getTimestamp() - (long) (lastDuty.getOffAcumUSA() * 60 * 60);
			
			List<Event> events = EventBL.GetEventsByTimestamps(lastDuty.getHosDriverId(), startTimestamp, endTimestamp);			
			
			// SplitManagerBL picks the sleeper event for a split from the events in this window,
			// using minimumLimit. Its null means no split was found.
			Event sbEvent = SplitManagerBL.checkSBEventForSplit(minimumLimit, events);
			
			if (sbEvent != null)
			{
				result = sbEvent;
			}
		}
		catch (Exception ex)
		{			
		}
		
		return result;
	}
	
	/**
	 * Gets if the Yard Move button is available to use (false=not available - true=available to use)
	 * @return
	 */
	public static boolean activateYardMoveButton(Driver fDriver, Driver fCoDriver) {
		// The checks run in order, and any one of them returning false ends the method. Only a
		// driver who passes all of them gets true.
		ApolloLogger.getInstance().d(TAG, "Inside activateYardMoveButton driver: " + new Gson().toJson(fDriver) +
				" coDriver: " + new Gson().toJson(fCoDriver));
		
		try
		{			
			if (fDriver == null)
			{
				return false;
			}	
			
			// A yard-move setting of 0 on the driver disables the button.
			if (fDriver.getYardMove() == 0)
			{
				return false;
			}
			
			// For Canada rule sets the button also requires the device connection reported by
			// ConnectionManager.
			if(Utils.isCanada(fDriver.getRuleSet()) && !ConnectionManager.getInstance().isDeviceConnected()) {
				return false;
			}
			
			// Disabled when the current vehicle profile's asset id equals Core.ASSET_ID_NOME. A
			// null profile or asset id throws and ends in the catch, which returns false.
			if(MySingleton.getInstance().getVehicleProfile().getHosAssetId().equals(Core.ASSET_ID_NOME)) {
				return false;
			}
			
			if (fCoDriver != null)
			{
				// If the co-driver is already in YM, D or PU, the button is disabled for this
				// driver.
				String newDutyStatus = DriverBL.GetNewDutyStatus(fCoDriver.getHosDriverId());
				
				if ("YM".equals(newDutyStatus) || "D".equals(newDutyStatus) || "PU".equals(newDutyStatus))
				{
					return false;
				}
			}
		}
		catch (Exception ex)
		{
			Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.activateYardMoveButton: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
			// Any failure disables the button instead of enabling it.
			return false;
		}
		
		return true;
	}
	
	public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver)
	{
		// Exceptions are reported and swallowed. Mexico and any other unmatched id are left
		// without an adjustment.
		try
		{			
			if (driver != null)
			{				
				int ruleSetId = driver.getRuleSet();
				
				ApolloLogger.getInstance().d(TAG, "Inside checkAdjustCycle driver: " + new Gson().toJson(driver) +
						" driverAcum: " + new Gson().toJson(driverAcum));
				
				//Comparare the cycle starting time with the local time of the driver. There is the posibility to have a new cycle to adjust
				if (ruleSetId < 3 || Utils.isFlorida(ruleSetId) || Utils.isMichigan(ruleSetId))
				{
					EventManagerUSA.checkAdjustCycle(driverAcum, driver);					
				}				
				else if(Utils.isOilfield(ruleSetId))
				{
					EventManagerOilfield.checkAdjustCycle(driverAcum, driver);
				}
				else if(Utils.isTexas(ruleSetId))
				{
					EventManagerTexas.checkAdjustCycle(driverAcum, driver);
				}
				else if(Utils.isAlberta(ruleSetId))
				{
					EventManagerAlberta.checkAdjustCycle(driverAcum, driver);
				}
				else if(Utils.isOilfieldCanada(ruleSetId))
				{
					EventManagerOilfieldCanada.checkAdjustCycle(driverAcum, driver);
				} 
				else if(Utils.isOntarioCanada(ruleSetId))
				{
					EventManagerOntario.checkAdjustCycle(driverAcum, driver);
				}
				else if(Utils.isCanada(ruleSetId))
				{
					EventManagerCanada.checkAdjustCycle(driverAcum, driver);
				} 
				else if(Utils.isPassenger(ruleSetId))
				{
					EventManagerPassenger.checkAdjustCycle(driverAcum, driver);
				}
				else if(Utils.isAsphalt(ruleSetId))
				{
					EventManagerAsphalt.checkAdjustCycle(driverAcum, driver);
				}
				else if(Utils.isCalifornia(ruleSetId))
				{
					// California's manager takes its arguments in the order (driver, driverAcum),
					// the reverse of the other branches.
					EventManagerCalifornia.checkAdjustCycle(driver, driverAcum);
				}
				else if(Utils.isAlaska(ruleSetId))
				{
					EventManagerAlaska.checkAdjustCycle(driverAcum, driver);
				}
				else if(Utils.isOversized(ruleSetId))
				{
					EventManagerOversized.checkAdjustCycle(driverAcum, driver);
				}
				else if(Utils.isWisconsin(ruleSetId))
				{
					EventManagerUSA.checkAdjustCycle(driverAcum, driver);
				}
				else if(Utils.isUS7DaysSalesPerson(ruleSetId))
				{
					EventManagerUSA.checkAdjustCycle(driverAcum, driver);
				}
				else if(Utils.isUS8DaysSalesPerson(ruleSetId))
				{
					EventManagerUSA.checkAdjustCycle(driverAcum, driver);
				}
				else if(Utils.isAlaska7DaysOilfield(ruleSetId))
				{
					EventManagerAlaska.checkAdjustCycle(driverAcum, driver);
				}
				else if (Utils.isMaryland7DaysPropertyCarrying(ruleSetId))
				{
					EventManagerUSA.checkAdjustCycle(driverAcum, driver);
				}
				else if (Utils.isMaryland8DaysPropertyCarrying(ruleSetId))
				{
					EventManagerUSA.checkAdjustCycle(driverAcum, driver);
				}	
				
				ApolloLogger.getInstance().d(TAG, "Outside checkAdjustCycle driver: " + new Gson().toJson(driver) +
						" driverAcum: " + new Gson().toJson(driverAcum));
			}
		}
		catch (Exception ex)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkAdjustCycle: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
	}
	
	public static int enableAdverseCondition(int ruleSetId, int adverseConditionId) {
		// Ids below 3, Florida, Wisconsin, both Maryland variants, Alaska and Michigan use the USA
		// manager. Among other ids only Canada reaches a manager, and the rest return 0.
		int result = 0;
		
		try {
			
			// The Canada test is reached only for ids that failed the USA list, so an id in both
			// lists goes to USA.
			if (ruleSetId >= 3 && !Utils.isFlorida(ruleSetId) && !Utils.isWisconsin(ruleSetId) && 
					!Utils.isMaryland7DaysPropertyCarrying(ruleSetId) && !Utils.isMaryland8DaysPropertyCarrying(ruleSetId) && !Utils.isAlaska(ruleSetId) && !Utils.isMichigan(ruleSetId)) {
				if (Utils.isCanada(ruleSetId))  {
					result = EventManagerCanada.EnableAdverseCondition(adverseConditionId);
				}
			} else {
				result = EventManagerUSA.EnableAdverseCondition(adverseConditionId);
			}			
				
		}
		catch (Exception ex)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".enableAdverseCondition: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
		
		return result;
	}
	
	
	/**
	 * Return number of days for each cycle policy
	 * @return
	 */
	public static int getDaysCycle(int ruleSetId) {		
		// Gives 7, 8 or 14 days and 0 for ids not listed. GetDaysCycleTimestamp,
		// GetDaysCycleTimestampForUnidentified and getDataRetentionDays all treat 0 as having no
		// cycle.
		int result = 0;
		
		switch (ruleSetId) {
			case 0:
			case 3:
			case 5:
			case 7:
			case 8:
			case 9:
			case 11:
			case 13:
			case 15:
			case 16:
			case 17:
			case 19:
			case 20:
			case 21:
			case 23:
			case 24:
			case 26:
			case 27:
			case 29:
			case 31:
				result = 7; //returns days on duty
				break;
			case 1:
			case 2:
			case 4:
			case 10:
			case 12:
			case 14:
			case 18:
			case 22:
			case 25:
			case 28:
			case 32:
				result = 8; //returns days on duty
				break;
			case 6:
			case 30:
				result = 14; //returns days on duty
				break;
		}
		
		return result;
	}
	
	public static int get72hOFFDailyViolationCode(int ruleSetId) {
		// Only id 19 has a code (31), and every other id returns 0.
		int result = 0;

		switch (ruleSetId) {
			case 19:
				result = 31;
				break;																				
		}

		return result;
	}
	
	public static int getOnDutyCycleViolationCode(int ruleSetId) {
		// The id groups match getOnDutyCycleHoursAmount exactly, so each id with a cycle-hour
		// limit there has a code here. Ids 8 and 20 appear in neither and return 0.
		int result = 0;
		
		switch (ruleSetId) {
			case 0:
			case 3:
			case 9:	
			case 13:	
			case 15:	
			case 21:	
			case 24:	
				result = 1;
				break;
			case 1:
			case 4:
			case 7:	
			case 10:
			case 11:
			case 14:
			case 16:	
			case 17:
			case 22:
			case 23:
			case 25:
			case 26:
			case 27:	
			case 31:
				result = 5;
				break;
			case 2:
			case 12:
			case 18:	
			case 28:
			case 32:
				result = 20;
				break;
			case 6:
			case 30:				
				result = 13;
				break;				
			case 5:
			case 19:
			case 29:				
				result = 12;
				break;
		}
		
		return result;
	}	
	
	public static int getDrivingDailyViolationCode(int ruleSetId, int teamType, int jurisdictionCode) {
		// Only ids 5, 6, 19, 20, 29 and 30 have a code, and all others return 0.
		int result = 0;
		
		switch (ruleSetId) {
			case 5:	
			case 6:	
			case 19:
			case 20:
			case 29:
			case 30:
				result = 6;
				// The jurisdiction is compared only when positive. A CANADA_NORTH match switches
				// the code from 6 to 29, and an exception keeps 6.
				try {
					if(jurisdictionCode > 0) {
						if(jurisdictionCode == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
							result = 29;
						}
					}
				}
				catch(Exception ex) {	}		
						
				// Team type 2 is checked last, so it gives 7 even in CANADA_NORTH. Example: id 5,
				// north and team type 2 give 7.
				if(teamType == 2) {
					result = 7;
				}
				
				break;				
		}
		
		return result;
	}
	
	public static int getShiftViolationCode(int ruleSetId) {
		// Gives 10 for ids 5, 6, 19, 20, 29 and 30, and 0 for everything else.
		int result = 0;
		
		switch (ruleSetId) {
			case 5:
			case 6:	
			case 19:
			case 20:
			case 29:
			case 30:			
				result = 10;
				break;				
		}
		
		return result;
	}
	
	public static int getDrivingShiftViolationCode(int ruleSetId) {
		// Every id from 0 to 32 is listed, so only ids outside that range return 0. Ids 5, 6, 19,
		// 20, 29 and 30 share code 8 here.
		int result = 0;
		
		switch (ruleSetId) {
			case 0:
			case 1:
			case 3:	
			case 4:	
			case 13:
			case 14:
			case 21:	
			case 22:	
			case 24:
			case 25:
				result = 3;
				break;	
			case 2:
			case 7:
			case 11:	
			case 12:	
			case 16:
			case 23:
			case 27:	
			case 28:	
			case 31:
			case 32:		
				result = 18;
				break;	
			case 5:
			case 6:	
			case 19:
			case 20:
			case 29:
			case 30: 					
				result = 8;
				break;	
			case 8:
				result = 22;
				break;	
			case 9:	
			case 10:
				result = 25;
				break;	
			case 15:		
				result = 26;
				break;	
			case 17:
			case 18:	
			case 26:	
				result = 27;
				break;	
		}
		
		return result;
	}

	public static int getOnDutyShiftViolationCode(int ruleSetId) {
		// Id 8 is the only value from 0 to 32 not listed, so it returns 0 along with out-of-range
		// ids.
		int result = 0;
		
		switch (ruleSetId) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 13:
			case 14:
			case 15:
			case 21:
			case 22:
			case 24:
			case 25:
				result = 2;
				break;
			case 2:
			case 11:
			case 12:
			case 23:
			case 27:
			case 28:
			case 31:
			case 32:
				result = 19;
				break;
			case 5:
			case 6:
			case 19:
			case 20:
			case 29:
			case 30:
				result = 9;
				break;
			case 7:
			case 16:
				result = 21;
				break;
			case 9:
			case 10:
				result = 24;
				break;
			case 17:
			case 18:
			case 26:
				result = 28;
				break;
		}
		
		return result;
	}

	public static int getShiftBreakViolationCode(int ruleSetId) {
		// Gives 4 for the USA-style families, Oilfield, Asphalt, California, Mexico, Oversized and
		// Michigan. Texas, Alberta, Canada, Alaska and Passenger get 0.
		if (Utils.isUSA(ruleSetId) || Utils.isUS7DaysSalesPerson(ruleSetId) ||
				Utils.isUS8DaysSalesPerson(ruleSetId) || Utils.isOilfield(ruleSetId) ||
				Utils.isFlorida(ruleSetId) || Utils.isWisconsin(ruleSetId) ||
				Utils.isMaryland7DaysPropertyCarrying(ruleSetId) || Utils.isMaryland8DaysPropertyCarrying(ruleSetId) ||
				Utils.isAsphalt(ruleSetId) || Utils.isCalifornia(ruleSetId) || Utils.isMexico(ruleSetId) || 
				Utils.isOversized(ruleSetId) || Utils.isMichigan(ruleSetId)) {
			return 4;
		}
		return 0;
	}
	
	/**
	 * Return number of hours for each On Duty Cycle policy
	 * @return
	 */
	public static int getOnDutyCycleHoursAmount(int ruleSetId, int jurisdictionCode) {
		// Ids 5, 19 and 29 start at 70 and rise to 80 only for the CANADA_NORTH code. Ids 8 and 20
		// are not listed and return 0.
		int result = 0;
		
		switch (ruleSetId) {
		case 0:
		case 3:
		case 9:
		case 13:
		case 15:
		case 21:
		case 24:
			result = 60;
			break;
		case 1:
		case 4:
		case 7:
		case 10:
		case 11:
		case 14:
		case 16:
		case 17:
		case 22:
		case 23:
		case 25:
		case 26:
		case 27:
		case 31:
			result = 70;
			break;
		case 2:
		case 12:
		case 18:
		case 28:
		case 32:
			result = 80;
			break;
		case 6:
		case 30:
			result = 120;
			break;
		case 5:
		case 19:
		case 29:
			result = 70;
			// A non-positive jurisdiction code skips the comparison, and an exception keeps 70.
			try {
				if(jurisdictionCode > 0) {
					if(jurisdictionCode == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
						result = 80;
					}
				}
			}
			catch(Exception ex) {
				
			}
			break;
		}
		
		return result;
	}

	/**
	 * Return the On Duty hours required in the cycle 2 for the 24 hours off rule
	 * @param ruleSetId
	 * @param jurisdictionCode
	 * @return
	 */
	public static int getOnDutyAmountFor24HoursOffInCycle2(int ruleSetId, int jurisdictionCode) {
		// Only ids 6 and 30 have a value: 80, or 70 when the jurisdiction equals the event code of
		// EventTypeInfo.JURISDICTION_CANADA_SOUTH. All other ids return 0.
		int result = 0;
		
		if (ruleSetId == 6 || ruleSetId == 30) {
			result = 80;
			
			if (jurisdictionCode == EventTypeInfo.JURISDICTION_CANADA_SOUTH.getEventCode().intValue()) {
				result = 70;
			}
		}
		
		return result;
	}

	/**
	 * Return number of hours for each Driving Daily policy
	 * @return
	 */
	public static int getDrivingDailyHoursAmount(int ruleSetId, int jurisdictionCode, int teamType, boolean withExtension) {
		// Ids 5, 6, 19, 29 and 30 start at 13 (15 in CANADA_NORTH), and team type 2 overrides
		// either to 26. Id 20 is not in this list.
		int result = 0;

		if(ruleSetId == 5 || ruleSetId == 6 || ruleSetId == 19 || ruleSetId == 29 || ruleSetId == 30) {
			result = 13;

			try {
				if(jurisdictionCode > 0) {
					if(jurisdictionCode == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
						result = 15;
					}
				}
			}
			catch(Exception ex) {	}

			if(teamType == 2) {
				result = 26;
			}
		}

		// The extension is added even when the base is 0. Example: id 0 with the extension returns
		// 0 + 2 = 2, and id 5 in CANADA_NORTH, solo, with the extension returns 15 + 2 = 17.
		try {
			if (withExtension) {
				result += getDrivingHoursExtensionAmount(ruleSetId);
			}
		}
		catch(Exception ex) {}

		return result;
	}

	/**
	 * Return number of hours for each On Duty Daily policy
	 * @return
	 */
	public static int getOnDutyDailyHoursAmount(int ruleSetId, int jurisdictionCode, boolean withExtension) {
		// Ids 5, 6, 19, 29 and 30 start at 14, or 18 in CANADA_NORTH, and the catch restores 14 if
		// the comparison throws.
		int result = 0;

		if(ruleSetId == 5 || ruleSetId == 6 || ruleSetId == 19 || ruleSetId == 29 || ruleSetId == 30) {
			result = 14;

			try {
				if(jurisdictionCode > 0) {
					if(jurisdictionCode == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
						result = 18;
					} 
				}
			}
			catch(Exception ex) {	

				result = 14;
			}								 						
		}

		// Unlike the shift-hour methods, the extension here is not limited by the Canada test.
		// Example: id 19 in CANADA_NORTH with the extension gives 18 + 2 = 20.
		if (withExtension) {
			result += getOnDutyHoursExtensionAmount(ruleSetId);
		}

		return result;
	}

	/**
	 * Return the violation code for each On Duty Daily policy
	 * @return
	 */
	public static int getOnDutyDailyViolationCode(int ruleSetId) {
		// Gives 30 for the same five ids as getOnDutyDailyHoursAmount, and 0 for others.
		int result = 0;

		if(ruleSetId == 5 || ruleSetId == 6 || ruleSetId == 19 || ruleSetId == 29 || ruleSetId == 30) {
			result = 30;
		}

		return result;
	}

	/**
	 * Return number of hours for each Shift policy
	 * @return
	 */
	public static int getShiftHoursAmount(int ruleSetId, int jurisdictionCode) {
		// Gives 16 for ids 5, 6, 19, 29 and 30, raised to 20 in CANADA_NORTH. Other ids return 0.
		int result = 0;
		
		if(ruleSetId == 5 || ruleSetId == 6 || ruleSetId == 19 || ruleSetId == 29 || ruleSetId == 30) {
			result = 16;
			
			// Unlike the neighbouring methods, this comparison has no positive-code check and no
			// try block.
			if(jurisdictionCode == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
				result = 20;
			}
		}					
		
		return result;
	}
	
	/**
	 * Return number of hours for each Driving Shift policy
	 * @return
	 */
	public static int getDrivingShiftHoursAmount(int ruleSetId, int jurisdictionCode, boolean withExtension) {
		// Every id from 0 to 32 has a base value. Ids 5, 6, 19, 29 and 30 use 13, or 15 in
		// CANADA_NORTH, while id 20 is fixed at 13.
		int result = 0;
		
		switch (ruleSetId) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 13:
			case 14:	
			case 21:
			case 22:	
			case 24:
			case 25:
				result = 11;
				break;
			case 2:
			case 7:
			case 11:
			case 12:
			case 16:
			case 23:
			case 27:
			case 28:
			case 31:
			case 32:
				result = 12;
				break;
			case 8:	
				result = 14;
				break;
			case 9:	
			case 10:
			case 15:
				result = 10;
				break;
			case 17:
			case 18:	
			case 26:	
				result = 15;
				break;
			case 5:
			case 6:
			case 19:
			case 29:
			case 30:
				result = 13;

				try {
					if(jurisdictionCode > 0) {
						if(jurisdictionCode == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {	
							result = 15;
						}									
					}
				}
				catch(Exception ex) {	}		

				break;
			case 20:
				result = 13;
				break;

		}

		// The extension is added for non-Canada rule sets and for Alberta only. Example: id 2 with
		// the extension on a non-Canada rule set gives 12 + 2 = 14.
		if (withExtension && (!Utils.isCanada(ruleSetId) || Utils.isAlberta(ruleSetId))) {
			result += getDrivingHoursExtensionAmount(ruleSetId);
		}

		return result;
	}
	
	/**
	 * Return number of hours for each Driving Shift extension policy
	 * @return
	 */
	public static int getDrivingHoursExtensionAmount(int ruleSetId) {
		// Gives 2 hours for every id from 0 to 32 except 8, 13, 14, 21 and 22, which get 0.
		int result = 0;

		switch (ruleSetId) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
		case 12:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
			result = 2;
			break;
		}

		return result;
	}

	/**
	 * Return number of hours for each On Duty extension policy
	 * @return
	 */
	private static int getOnDutyHoursExtensionAmount(int ruleSetId) {
		// Covers the same ids as the driving extension: 0 for 8, 13, 14, 21 and 22 and 2 for the
		// rest of 0 to 32. It is private and used only by the on-duty hour methods here.
		int result = 0;
		
		switch (ruleSetId) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 9:
			case 10:
			case 11:
			case 12:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
				result = 2;
				break;
		}
		
		return result;
	}
	
	/**
	 * Return number of hours for each On Duty short haul extension policy
	 * @return
	 */
	private static int getOnDutyHoursExtensionAmountShortHaul(int ruleSetId) {
		// Gives 2 only for ids 13, 14, 21 and 22, the ids that get no regular on-duty extension.
		int result = 0;
		
		switch (ruleSetId) {
			case 13:
			case 14:
			case 21:
			case 22:
				result = 2;
				break;
		}
		
		return result;
	}
	
	/**
	 * Return number of hours for each On Duty Shift policy
	 * @return
	 */
	public static int getOnDutyShiftHoursAmount(int ruleSetId, int jurisdictionCode, boolean withExtension, boolean shorHaul) {
		// Id 8 is not listed and starts at 0. Ids 5, 6, 19, 29 and 30 use 14, or 18 in
		// CANADA_NORTH.
		int result = 0;
		
		switch (ruleSetId) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 13:
			case 14:	
			case 15:	
			case 21:
			case 22:	
			case 24:	
			case 25:
				result = 14;
				break;
			case 2:
			case 11:
			case 12:	
			case 23:
			case 27:
			case 28:
			case 31:
			case 32:								
				result = 16;
				break;		
			case 7:
			case 9:
			case 10:	
			case 16:
			case 20:
				result = 15;
				break;
			case 17:
			case 18:
			case 26: 
				result = 20;
				break;
			case 5:
			case 6:
			case 19:	
			case 29:
			case 30:
				result = 14; 
				try {
					if(jurisdictionCode > 0) {
						if(jurisdictionCode == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {	
							result = 18;
						}									
					}
				}
				catch(Exception ex) {	}
				break;																																
		}	
		
		// The regular extension is added only for non-Canada rule sets or Alberta. Example: id 0
		// with the extension gives 14 + 2 = 16.
		if (withExtension && (!Utils.isCanada(ruleSetId) || Utils.isAlberta(ruleSetId))) {
			result += getOnDutyHoursExtensionAmount(ruleSetId);
		}
		
		// The short-haul addition does not depend on withExtension or the Canada test. Example: id
		// 13 with both flags gives 14 + 0 + 2 = 16.
		if (shorHaul) {
			result += getOnDutyHoursExtensionAmountShortHaul(ruleSetId);
		}	
		
		return result;
	}

	/**
	 * Return number of hours for each Shift reset policy
	 * @return
	 */
	public static int getShiftResetHours(int ruleSetId) {
		// Every id from 0 to 32 is listed, with 10 or 8 hours. Only ids outside that range return
		// 0.
		int result = 0;
		
		switch (ruleSetId) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 17:	
			case 18:
			case 21:
			case 22:
			case 23:
			case 24:	
			case 25:
			case 26:	
			case 27:
			case 28:	
			case 31:
			case 32:
				result = 10;
				break;
		
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 16:
			case 19:
			case 20:
			case 29:
			case 30:
				result = 8;
				break;
		}
		
		return result;
	}
	
	/**
	 * Return number of hours for each Cycle reset policy
	 * @return
	 */
	public static int getCycleResetHours(int ruleSetId, DriverAcum driverAcum) {
		// Ids 8, 9, 10 and 20 are not listed and return 0.
		int result = 0;
		
		switch (ruleSetId) {
		case 0:
		case 1:
		case 2:
		case 7:
		case 11:
		case 12:	
		case 15:
		case 17:
		case 18:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 31:
		case 32:
			result = 34;
			break;

		case 3:
		case 4:
		case 16:
			result = 24;
			break;	
		case 5:
		case 29:
			result = 36;
			break;
		case 6:
		case 19:
		case 30:
			result = 72;
			break;									
		case 13:
		case 14:
		case 21:
		case 22:
			// For ids 13, 14, 21 and 22 the reset is 34 h once driverAcum has a non-zero long-haul
			// timestamp. It is 24 h when that timestamp is 0 or driverAcum is null.
			if(driverAcum != null) {
				if(driverAcum.getLongHaulTimestamp() == 0) {
					result = 24;
				}
				else {
					result = 34;
				}
			}
			else {
				result = 24;
			}
			break;					
		}
		
		return result;
	}
	
	/**
	 * Return the number of days of ELD Events to store in Database
	 * @param ruleSetId
	 * @return
	 */
	public static int getDataRetentionDays(int ruleSetId) {
		// Canada rule sets keep 14 days, and others keep their cycle length, which is 0 for
		// unlisted ids.
		int result = 0;

		if (Utils.isCanada(ruleSetId)) {
			result = 14;
		} else {
			result = getDaysCycle(ruleSetId);
		}

		return result;
	}
	
	/**
	 * Return the off duty accumulated of the last duty, depending on the ruleset
	 * @param ruleSetId
	 * @param lastDuty
	 * @return
	 */
	public static double getOffDutyDuration(int ruleSetId, Event lastDuty) {
		// Gives 0 for a null event or on an exception.
		double result = 0;
		
		ApolloLogger.getInstance().d(TAG, "Inside getOffDutyDuration ruleSet: " + ruleSetId + " lastDuty: " + new Gson().toJson(lastDuty));
		
		try {
			if (lastDuty != null) {
				// Canada rule sets read the event's general off accumulation, and all others read
				// its USA off accumulation.
				if (Utils.isCanada(ruleSetId)) {
					result = lastDuty.getOffAcum();
				} else {
					result = lastDuty.getOffAcumUSA();
				}
			}
		}
		catch (Exception ex)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".getOffDutyDuration: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
		
		return result;
	}
		
	/**
	 * Return if a ruleset can use the SHORT HAUL EXEMPTION 16 HOURS
	 * @param ruleSetId
	 * @return
	 */
	public static boolean isRuleSetAllowToUse16ShortHaulExemption(int ruleSetId) {
		// True only for Asphalt and Oversized rule sets.
		boolean result = false;
		
		//List of rulesets
		if (Utils.isAsphalt(ruleSetId) || Utils.isOversized(ruleSetId)) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Return the Alberta violation code for the given shift break duration
	 * @param ruleSetId
	 * @param shiftBreakDuration
	 * @return
	 */
	public static int getShiftBreakViolationCode(int ruleSetId, int shiftBreakDuration) {
		// Only Alberta has codes. Durations 10, 30 and 31 each map to their own Alberta violation
		// code, and any other duration or rule set gives 0.
		int result = 0;		
		
		//List of rulesets
		if (Utils.isAlberta(ruleSetId)) {
			if (shiftBreakDuration == 10) {
				result = Core.ALBERTA_VIOLATION_CODE.MINUTES_BREAK_10.getCode();
			}	
			else 
				if (shiftBreakDuration == 30) {
					result = Core.ALBERTA_VIOLATION_CODE.MINUTES_BREAK_30.getCode();
				}
				else
					if (shiftBreakDuration == 31) {
						result = Core.ALBERTA_VIOLATION_CODE.MINUTES_BREAK_30_AFTER_6_HRS_DRIVING.getCode();
					}
		}
		
		return result;
	}
	
	/**
	 * Return if a Ruleset allow to use the Adverse Condition or not
	 * @param ruleSetId
	 * @return
	 */
	public static boolean useAdverseCondition(int ruleSetId) {
		// Lists the rule sets that show the adverse-condition option. Texas and Alaska 7-day
		// oilfield are listed here, but the two adverse-condition routers only reach a manager for
		// ids below 3, the USA exclusion list or Canada.
		boolean result = false;
		
		//List of rulesets
		if (Utils.isUSA(ruleSetId) || Utils.isFlorida(ruleSetId) || Utils.isCanada(ruleSetId) || Utils.isAlaska(ruleSetId) || Utils.isWisconsin(ruleSetId) || 
				Utils.isUS7DaysSalesPerson(ruleSetId) || Utils.isUS8DaysSalesPerson(ruleSetId) || Utils.isAlaska7DaysOilfield(ruleSetId) || Utils.isMaryland7DaysPropertyCarrying(ruleSetId) ||
				Utils.isMaryland8DaysPropertyCarrying(ruleSetId) || Utils.isMichigan(ruleSetId) || Utils.isTexas(ruleSetId)) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Uses the same routing as enableAdverseCondition: ids below 3, Florida, Wisconsin, both
	 * Maryland variants, Alaska and Michigan ask the USA manager, Canada asks the Canada manager,
	 * and any other id stays false.
	 */
	public static boolean isAdverseConditionEnabledUsingRuleSet(int ruleSetId, int adverseConditionId) {
		boolean result = false;		

		try
		{	

			if (ruleSetId >= 3 && !Utils.isFlorida(ruleSetId) && !Utils.isWisconsin(ruleSetId) && 
					!Utils.isMaryland7DaysPropertyCarrying(ruleSetId) && !Utils.isMaryland8DaysPropertyCarrying(ruleSetId) && !Utils.isAlaska(ruleSetId) && !Utils.isMichigan(ruleSetId)) {
				if (Utils.isCanada(ruleSetId))  {
					result = EventManagerCanada.IsAdverseConditionEnable(adverseConditionId);
				}
			} else {
				result = EventManagerUSA.IsAdverseConditionEnable(adverseConditionId);
			}

		}
		catch (Exception ex)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".isAdverseConditionEnable: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
		
		return result;
	}
	
}

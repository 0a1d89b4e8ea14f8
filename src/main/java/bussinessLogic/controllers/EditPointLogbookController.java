/*
 * Checks an edited point logbook entry against the current time, its neighbouring entries and the
 * driver's exemption mode, and returns a numeric code: 200 when the entry may be saved, otherwise
 * 502 to 507 for the rule that failed. The caller supplies the entries just before and after the
 * edited one, and timeToValidate is the edited entry's original timestamp. checkFromApp stops at
 * the first failed rule, so an entry that breaks several rules reports only the earliest in its
 * order. The public isXUpdated helpers compare a stored entry with values taken from an edit.
 */
package bussinessLogic.controllers;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.PointLogbook;

import utils.MySingleton;

public class EditPointLogbookController {

	/**
	 * Codigo 200 -> sin error , se procedera a guardar 
	 * 
	 * Codigo 502 -> Ya existe evento del mismo tipo en ese horario
	 * 
	 * Codigo 503 -> Ya existe evento del mismo tipo en ese horario
	 * 
	 * Codigo 504 -> No cumple con la estructura de la locacion
	 * */
	public static int checkFromApp(PointLogbook logbook,PointLogbook logbookBefore,PointLogbook logbookAfter,long timeToValidate,Driver d) {
		
		
		

		/**
		 * Si la fecha del evento seria posterior al dia actual
		 * */
		if(isEventLaterThanCurrentTime(logbook)) {
			// A timestamp later than now is rejected before any neighbour is looked at.
			return 506;
		}
		
		/**
		 * Si la fecha del evento ya existe con el mismo sttaus
		 * */
		if(eventEqualToBefore(logbook,logbookBefore,timeToValidate)) {
			// 502 when the previous entry has the same event name, so two identical statuses would
			// sit side by side.
			return 502;
		}
			
		
		/**
		 * Si la fecha del evento ya existe con el mismo sttaus
		 * */
		if(eventEqualToAfter(logbook,logbookAfter,timeToValidate)) {
			// 503 is the same rule applied to the following entry.
			return 503;
		}
		
		
		// This result depends only on the driver and the original timestamp, not on anything
		// edited in the entry.
		if(EventBL.ValidateEventInsideExemptionMode(d, timeToValidate)) {
			return 507;
		}
		
		// Location and remark are optional here: a null or empty value skips its format check, and
		// only a non-empty value is held to the length rules.
		if(logbook.getLocation() != null && !logbook.getLocation().isEmpty()) {
			if(!checkLocationFormat(logbook)) {
				return 504;
			}			
		}
		
		if(logbook.getRemark() != null && !logbook.getRemark().isEmpty()) {
			if(!checkReasonFormat(logbook)) {
				return 505;
			}				
		}
		
		
		
		return 200;
	}
	
	
	private static boolean checkLocationFormat(PointLogbook logbook) {
		// The trimmed location must be longer than 4 characters and the raw value at most 60, so a
		// 5-character value passes and a 4-character one fails.
		if(logbook.getLocation() == null ||
				logbook.getLocation().trim().length() <=4 ||
				logbook.getLocation().length() > 60) {
			return false;
		}else {
			return true;
		}
	}
	
	private static boolean checkReasonFormat(PointLogbook logbook) {
		// The reason rule is one character looser than the location rule: a trimmed length of
		// exactly 4 passes.
		if(logbook.getRemark() == null ||
				logbook.getRemark().trim().length() < 4 ||
				logbook.getRemark().length() > 60) {
			return false;
		}else {
			return true;
		}
	}
	
	private static boolean eventEqualToAfter(PointLogbook logbook,PointLogbook logbookAfter,long timeToValidate) {
		if(logbookAfter != null) {
			// A neighbour whose timestamp equals the original timestamp is the entry being edited,
			// so it is not counted as a duplicate.
			if(timeToValidate != logbookAfter.getTimestamp()) {
				if(logbookAfter.getEventName().equals(logbook.getEventName())) {
					return true;
				}else {
					return false;
				}
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
	
	private static boolean eventEqualToBefore(PointLogbook logbook,PointLogbook logbookBefore,long timeToValidate) {

		if(logbookBefore != null) {
			if(timeToValidate != logbookBefore.getTimestamp()) {
				if(logbookBefore.getEventName().equals(logbook.getEventName())) {
					return true;
				}else {
					return false;
				}
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
	

	private static boolean eventIsBeforeDaysTimestamp(PointLogbook logbook) {
		
		// Returns true only when both the accumulator and the active driver exist and the entry is
		// older than the cycle start worked out for the driver's rule set; either lookup being
		// null gives false.
		DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(logbook.getHosDriverId());
		Driver d = MySingleton.getInstance().getActiveDriver();
		if( driverAcum != null && d != null) {
			if(logbook.getTimestamp() < EventManagerUtil.GetDaysCycleTimestamp(driverAcum, d.getRuleSet())) {
				return true;
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
	
	public static boolean isDateUpdated(PointLogbook logbook,long timestamp) {
		if(timestamp != logbook.getTimestamp()) {
			return true;
		}else {
			
			return false;
		}
	}
	
	private static boolean isEventLaterThanCurrentTime(PointLogbook logbook) {
		if(logbook.getTimestamp() > (System.currentTimeMillis()/1000)) {
			return true;
		}else {
			return false;
		}
	}
	
	public static boolean isLocationUpdated(PointLogbook logbook,String location) {
		// The new location must be non-null; a stored null location counts as updated.
		if(location.equals(logbook.getLocation())) {
			return false;
		}else {
			return true;
		}
	}

	
	public static boolean isRemarkUpdated(PointLogbook logbook,String remark) {
		if(remark.equals(logbook.getRemark())) {
			return false;
		}else {
			return true;
		}
	}
	
	public static boolean isStatusUpdated(PointLogbook logbook,String status) {
		if(status.equals(logbook.getEventName())) {
			return false;
		}else {
			return true;
		}
		
	}
	
}

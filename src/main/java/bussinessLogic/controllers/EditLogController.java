package bussinessLogic.controllers;

import bussinessLogic.EventBL;

import java.util.List;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;

/**
 * Validates edits to a log event and detects which fields differ from the stored event. The check
 * methods return a numeric code; 200 means every check passed.
 */
public class EditLogController {
	
	/**
	 * Joins the event's two trailer numbers with "&" and compares them, ignoring case, with the
	 * numbers of the non-null assets in list order. Plates are compared only when the numbers
	 * match. Example: event "T1" and "T2" gives "T1&T2", and assets T1, T2 also give "T1&T2", so
	 * there is no change. Swapping the trailers counts as an update.
	 */
	public static boolean areTrailersUpdated(Event e, List<Asset> trailers) {
		String logBkTrailer = "";
		String trailer = "";
		String logBkTrailerPlate = "";
		String trailerPlate = "";
		
		
		
		// An event with one trailer has no second number (null or empty), so nothing is joined.
		boolean hasSecondTrailer = e.getTrailer2Number() != null && !e.getTrailer2Number().isEmpty();
		logBkTrailer = e.getTrailerNumber() + (hasSecondTrailer ? "&" + e.getTrailer2Number() : "");
		for(Asset a : trailers) {
			if(a != null) {
				trailer += a.getNumber() + "&";};
		}
		// Drops the trailing "&" so the format matches the event side. An empty list stays "".
		if(!trailer.isEmpty()) {
			if(trailer.endsWith("&")) {
				trailer = trailer.substring(0, trailer.length()-1);
			}
		}
		if(!logBkTrailer.equalsIgnoreCase(trailer)) {
			return true;
		}else {
			logBkTrailerPlate = e.getTrailerPlate() + (hasSecondTrailer ? "&" + e.getTrailer2Plate() : "");
			for(Asset a : trailers) {
				if(a != null) {
					trailerPlate += a.getPlate() + "&";
				}
			}
			if(!trailerPlate.isEmpty()) {
				if(trailerPlate.endsWith("&")) {
					trailerPlate = trailerPlate.substring(0, trailerPlate.length()-1);
				}
			}
			if(!logBkTrailerPlate.equalsIgnoreCase(trailerPlate)) {
				return true;
			}else {
				return false;
			}
		}

		
		

		
	}
	
	/**
	 * timeToValidate is the timestamp of the original event; zero or less means there is no
	 * original. The checks run in a fixed order and the first one that fails decides the code.
	 */
	public static int checkFromApp(Event event,long timeToValidate,Driver d) {
		Event eventOld = null;
		
		if(timeToValidate >0) {
			// Looks the event up by the original timestamp, not the edited one, so an event whose
			// time was moved is still found.
			eventOld = EventBL.GetEvent(event.getHosDriverId(), timeToValidate);			
		}
		
		/**
		 * Si el evento original existe en la bd
		 * */
		if(eventOld != null) {
			 /**
			 * Si se esta editando la locacion y hay una diferencia con la
			 * que esta en la bd
			 * */
			if(isLocationUpdated(eventOld, event.getLocation())) {
				// Location is format-checked only when it differs from the stored value, so an
				// unchanged location passes as it is.
				if(!checkLocationFormat(event)) {
					return 504;
				}
			}
		
			
			/**
			 * Si se esta editando el remark y hay una diferencia con la
			 * que esta en la bd
			 * */
			if(isRemarkUpdated(eventOld, event.getRemark())) {
				if(!checkReasonFormat(event)) {
					return 505;
				}
				
			}
		}else {
			/**
			 * Sin evento original obligamos a que se registre
			 * la razon y locacion
			 * */
			if(!checkLocationFormat(event)) {
				return 504;
			}
			if(!checkReasonFormat(event)) {
				return 505;
			}
			
		}
		
		
		/**
		 * Si fue grabado automaticamente se exige la razon
		 */
		if(event.getEventOrigin() == EventOrigin.AUTOMATICALLY_RECORDED.ordinal()) {
			if(!checkReasonFormat(event)) {
				return 505;
			}
		}
		
		
		/**
		 * Si la fecha del evento seria posterior al dia actual
		 * */
		if(isEventLaterThanCurrentTime(event)) {
			return 506;
		}
		
		/**
		 * Si la fecha del evento ya existe con el mismo sttaus
		 * */
		if(eventEqualToBefore(event,timeToValidate)) {
			return 502;
		}
			
		
		/**
		 * Si la fecha del evento ya existe con el mismo sttaus
		 * */
		if(eventEqualToAfter(event,timeToValidate)) {
			return 503;
		}
		
		
		/**
		 * Si la fecha del evento ya existe con el mismo sttaus
		 * */
		if(eventEqualToAfter(event,timeToValidate)) {
			return 503;
		}
		
		// Exemption mode is checked at the original timestamp, not the edited one.
		if(EventBL.ValidateEventInsideExemptionMode(d, timeToValidate)) {
			return 507;
		}
		
		
		return 200;
	}
	
	/**
	 * Same as checkFromApp, but without the location and reason checks.
	 */
	public static int checkFromServer(Event event,long timeToValidate,Driver d) {
		
		
		
		
		/**
		 * Si la fecha del evento seria posterior al dia actual
		 * */
		if(isEventLaterThanCurrentTime(event)) {
			return 506;
		}
		
		/**
		 * Si la fecha del evento ya existe con el mismo sttaus
		 * */
		if(eventEqualToBefore(event,timeToValidate)) {
			return 502;
		}
			
		
		/**
		 * Si la fecha del evento ya existe con el mismo sttaus
		 * */
		if(eventEqualToAfter(event,timeToValidate)) {
			return 503;
		}
		
		if(EventBL.ValidateEventInsideExemptionMode(d, timeToValidate)) {
			return 507;
		}
		
		
		return 200;
	}
	
	/**
	 * Needs at least 5 characters after trimming and at most 60 untrimmed. Example: "  Ab12 "
	 * trims to 4 characters and is rejected.
	 */
	private static boolean checkLocationFormat(Event event) {
		if(event.getLocation() == null ||
				event.getLocation().trim().length() <=4 ||
				event.getLocation().length() > 60) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * Needs at least 4 characters after trimming, one fewer than a location, and at most 60
	 * untrimmed.
	 */
	private static boolean checkReasonFormat(Event event) {
		if(event.getRemark() == null ||
				event.getRemark().trim().length() < 4 ||
				event.getRemark().length() > 60) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * True only when a later event exists, is not the event being edited, and has the same duty
	 * status.
	 */
	private static boolean eventEqualToAfter(Event event,long timeToValidate) {
		Event eventsAfter = EventBL.GetAfter(event.getHosDriverId(), event.getTimestamp());
		if(eventsAfter != null) {
			if(timeToValidate != eventsAfter.getTimestamp()) {
				if(EventBL.GetNewDutyStatus(eventsAfter).equals(EventBL.GetNewDutyStatus(event))) {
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
	
	private static boolean eventEqualToBefore(Event event,long timeToValidate) {
		
		Event eventBefore = EventBL.GetBefore(event.getHosDriverId(), event.getTimestamp());
		if(eventBefore != null) {
			if(timeToValidate != eventBefore.getTimestamp()) {
				if(EventBL.GetNewDutyStatus(eventBefore).equals(EventBL.GetNewDutyStatus(event))) {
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
	
	public static boolean isDateUpdated(Event e,long timestamp) {
		if(timestamp != e.getTimestamp()) {
			return true;
		}else {
			
			return false;
		}
	}
	
	private static boolean isEventLaterThanCurrentTime(Event event) {
		// A timestamp equal to the current second is allowed.
		if(event.getTimestamp() > (System.currentTimeMillis()/1000)) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Case-sensitive. A stored null location counts as updated.
	 */
	public static boolean isLocationUpdated(Event e,String location) {
		if(e.getLocation() != null && e.getLocation().equals(location)) {
			return false;
		}else {
			return true;
		}
	}
	
	public static boolean isOdometerUpdated(Event e,double odometer) {
		// Exact double equality; any difference counts as an update.
		if(odometer == e.getVehicleMiles()) {
			return false;
		}else {
			return true;
		}
	}
	
	public static boolean isRemarkUpdated(Event e,String remark) {
		if(e.getRemark() != null && e.getRemark().equals(remark)) {
			return false;
		}else {
			return true;
		}
	}
	
	public static boolean isStatusUpdated(Event e,String status) {
		if(status.equals(EventBL.GetNewDutyStatus(e))) {
			return false;
		}else {
			return true;
		}
		
	}
	
	/**
	 * Compares asset id first, then VIN, then plate. Dashes are removed from the event's VIN only,
	 * and case is ignored.
	 */
	public static boolean isTractorUpdated(Event e,Asset asset) {
		if(e.getHosAssetId() != asset.getAssetId()) {
			return true;
		}else {
			if(!e.getTractorVin().replace("-", "").equalsIgnoreCase(asset.getVin())) {
				return true;
			}else {
				if(!e.getTractorPlate().equalsIgnoreCase(asset.getPlate())) {
					return true;
				}else {
					return false;
				}
			}
		}
	}
	
	
}

/*
 * Recomputes a driver's hours-of-service totals and violations by replaying duty status events in
 * time order, where the gap from each event back to its predecessor is booked under the
 * predecessor's duty status. A DriverAcum carries the shift, driving and cycle totals, the shift
 * and cycle starts, the split and break markers and one flag per violation kind through the
 * replay, and each limit check adds a Violation only while its flag is 0. Off-type and sleeper
 * gaps can trigger a cycle or shift reset, or pair two rest periods into a split that moves the
 * shift start and calls resetViolations. The full recalculation finds the shift after the latest
 * cycle reset, replays from there on a fresh accum, then stores changed events, the accum, a
 * dashboard and the new violations; the other public overload replays only the current shift to
 * refresh break and shift flags. Two static fields, the adverse conditions flag and
 * cycleStartTimestamp, carry state between calls.
 */
package bussinessLogic.rulesets.usa;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Transfer;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventTypeInfo;
import modelClasses.event.Header;
import modelClasses.responses.ViolationResponse;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.Core;
import utils.Utils;

/**
 * Every member is static, so the two static fields below are shared by all callers and keep their
 * values from one call to the next.
 */
public class EventManagerDynamicUSABL {
	private static final String TAG = "EventManagerDynamicUSABL";

	/**
	 * Set by updateAdverseConditions on the first replayed driving event whose rule set and flags
	 * enable adverse conditions, and cleared at the start of a full recalculation and on every
	 * shift or cycle reset; while set, shift limits are looked up with adverse conditions and each
	 * later event gets them enabled.
	 */
	private static boolean isAdverseConditionsStarted = false;

	//USA BUSSINESS RULES FOR DYNAMIC ALGORITHM

	//# region USA

	private static void CheckViolationsForNewStatusDriving(Event ev, Event pE, DriverAcum driverAcum, Driver driver, List<Violation> violations) {
			// Runs when the event just replayed is itself a driving status, so it checks limits
			// already reached at that instant and uses the event timestamp for both the start and
			// the occurrence of a violation; nothing is checked when driverAcum is null.
			try {
				//verify violations for shift hour limits
				if (driverAcum != null) {
					int onDutyHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
					int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, isAdverseConditionsStarted, ev.getIsShortHaulEnabled());
					int onDutyShiftId = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

					// The shift check fires at or above the limit: with a limit of 14 and a shift
					// total of exactly 14.0 it triggers, while the flag keeps it to one violation
					// until UpdateDriverAcum clears the flags on a reset.
					if (onDutyShiftId > 0 && onDutyShiftHoursAmount > 0 && driverAcum.getOnShiftAcum() >= onDutyShiftHoursAmount) {
						// Check if the Shift On Violation has been triggered
						if (driverAcum.getVioOnShift() == 0) {
							Violation violation = new Violation(ev.getHosDriverId(), ev.getTimestamp(), ev.getTimestamp(), onDutyShiftId, onDutyShiftHoursAmount + "-Hours Shift OnDuty Limit");
							ApolloLogger.getInstance().d("EventManagerDynamicUSABL", "In CheckViolationsForNewStatusDriving 1 Triggered violation: " + onDutyHoursAmount + " Hours On-Duty Limit" + new Gson().toJson(violation));
							driverAcum.setVioOnShift(1);
							violations.add(violation);
						}
					}

					//verify violations for cycle hour limits
					int onDutyCycleId = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
					// The cycle check follows the same rule with its own flag, so a shift
					// violation on this event does not stop it.
					if (onDutyCycleId > 0 && onDutyHoursAmount > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() >= onDutyHoursAmount) {
						// Check if the Cycle On Duty Violation has been triggered
						Violation violation = new Violation(ev.getHosDriverId(), ev.getTimestamp(), ev.getTimestamp(), onDutyCycleId, onDutyHoursAmount + "-Hours Cycle Limit");
						ApolloLogger.getInstance().d("EventManagerDynamicUSABL", "In CheckViolationsForNewStatusDriving 2 Triggered violation: " + onDutyHoursAmount + " -Hours Cycle Limit" + new Gson().toJson(violation));
						driverAcum.setVioOnCycle(1);
						violations.add(violation);
						return;
					}
				}
			} catch (Exception ex) {
				// Exceptions are reported and logged but not rethrown, so the replay goes on with
				// the next event and keeps whatever violations were added before the failure.
				Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicUSABL.CheckViolationsForNewStatusDriving: ", ex.getMessage());
				ApolloLogger.getInstance().e("", "Exception", ex);
			}
	}

	/**
	 * Runs after a driving gap has been added to the totals, so limits may have been crossed
	 * inside that gap; each violation starts at the previous event and its occurrence time is
	 * worked back from the current timestamp by the hours over the limit.
	 */
	private static void CheckViolationsForOldStatusDriving(Event ev, Event pE, DriverAcum driverAcum, Driver driver, List<Event> events, List<Violation> violations) {
		try {

			// Verify Violations for 30 min breaks.
			if (driverAcum.getVioBreak() == 0 && (ev.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0 > 8) {
				// A break violation needs more than 8 hours since the last break and more than 8
				// hours of driving since the event at the last break timestamp, which must be
				// found by exact timestamp in events; if it is not in the list, no break violation
				// is raised.
				Event f30Event = GetEvent(driverAcum.getLastBreakTimestamp(), events);
				if (f30Event != null) {
					double accumDifference = ev.getdAcum() - f30Event.getdAcum();
					if (accumDifference > 8) {
						// Calculate the time when the violation happened
						long extraTime = (long) (3600 * (accumDifference - 8));
						// Example: dAcum 1.0 at the break event and 9.5 now gives 8.5, so the
						// extra is 0.5 hours or 1800 seconds and the violation happened 1800
						// seconds before the current event.
						long timeWhenHappen = ev.getTimestamp() - extraTime;

						Violation violation = new Violation(ev.getHosDriverId(), pE.getTimestamp(), timeWhenHappen, 4, "30 Minutes break");
						ApolloLogger.getInstance().d("EventManagerDynamicUSABL", "In CheckViolationsForOldStatusDriving 1 Triggered violation: 30 Minutes break" + new Gson().toJson(violation));
						driverAcum.setVioBreak(1);
						violations.add(violation);
					}
				}
			}

			// Verify Driving Shift Violations
			int drivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(),0, isAdverseConditionsStarted);
			int drivingShiftId = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
			if (drivingShiftId > 0 && drivingShiftHoursAmount > 0 && driverAcum.getVioDrvShift() == 0) {
				// Unlike the new-status check, this needs the total strictly above the limit.
				// Example: a limit of 11 and a driving total of 11.75 put the occurrence 0.75
				// hours, 2700 seconds, before the current event.
				if (driverAcum.getDrvShiftAcum() > drivingShiftHoursAmount) {
					// Calculate the time when the violation happened
					long timeWhenHappen = (long) (ev.getTimestamp() - 3600 * (driverAcum.getDrvShiftAcum() - drivingShiftHoursAmount));

					Violation violation = new Violation(ev.getHosDriverId(), pE.getTimestamp(), timeWhenHappen, drivingShiftId, drivingShiftHoursAmount + "-Hours Shift Driving Limit");
					ApolloLogger.getInstance().d("EventManagerDynamicUSABL", "In CheckViolationsForOldStatusDriving 2 Triggered violation: "+ drivingShiftHoursAmount + "-Hours Shift Driving Limit" + new Gson().toJson(violation));
					driverAcum.setVioDrvShift(1);
					violations.add(violation);
				}
			}

			// Verify Shift Hour Limit Violations
			int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(),0, isAdverseConditionsStarted, ev.getIsShortHaulEnabled());
			int onDutyShiftId = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
			if (onDutyShiftId > 0 && onDutyShiftHoursAmount > 0 && driverAcum.getVioOnShift() == 0) {
				if (driverAcum.getOnShiftAcum() > onDutyShiftHoursAmount) {
					// Add the sleeper berth time to the On Duty Shift Hours Amount
					// and check if the Shift is over this time
					double breakShift = onDutyShiftHoursAmount * 3600;
					if(driverAcum.getSb8H() == 1) {
						breakShift = breakShift + (driverAcum.getSbSplitDuration() * 3600);
					}

					// The window is the shift limit in seconds, widened by the recorded sleeper
					// split duration when sb8H is 1; the violation is raised only if shift start
					// plus that window falls strictly between the previous and the current event,
					// so only the driving gap that crossed it reports. Example: start at hour 0,
					// limit 14 and an 8-hour split give a window ending at hour 22; with the gap
					// from hour 20 to 23, seconds is one hour and the occurrence is hour 22.
					if ((driverAcum.getShiftStartTimestamp() + breakShift) > pE.getTimestamp() &&
							(driverAcum.getShiftStartTimestamp() + breakShift) < ev.getTimestamp()) {
						double seconds = (ev.getTimestamp() - driverAcum.getShiftStartTimestamp()) - breakShift;

						// Calculate the time when the violation happened
						long timeWhenHappen = (long) (ev.getTimestamp() - seconds);

						Violation violation = new Violation(ev.getHosDriverId(), pE.getTimestamp(), timeWhenHappen, onDutyShiftId, onDutyShiftHoursAmount + "-Hours Shift OnDuty Limit");
						ApolloLogger.getInstance().d("EventManagerDynamicUSABL", "In CheckViolationsForOldStatusDriving 3 Triggered violation: " + onDutyShiftHoursAmount + "-Hours Shift OnDuty Limit" + new Gson().toJson(violation));
						driverAcum.setVioOnShift(1);
						violations.add(violation);
					}
				}
			}

			// Verify Cycle Hour limit violations
			int onDutyCycleHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(),0);
			int onDutyCycleId = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
			if (onDutyCycleId > 0 && onDutyCycleHoursAmount > 0 && driverAcum.getVioOnCycle() == 0) {
				if (driverAcum.getOnCycleAcum() > onDutyCycleHoursAmount) {
					// Calculate the time when the violation happened
					double extra = (driverAcum.getOnCycleAcum() - onDutyCycleHoursAmount) * 3600;
					// Example: a limit of 70 with a cycle total of 70.5 gives 1800 extra seconds,
					// so the occurrence is half an hour before the current event.
					long timeWhenHappen = (long) (ev.getTimestamp() - extra);

					Violation violation = new Violation(ev.getHosDriverId(), pE.getTimestamp(), timeWhenHappen, onDutyCycleId, onDutyCycleHoursAmount + " Hours On-Duty Limit");
					ApolloLogger.getInstance().d("EventManagerDynamicUSABL", "In CheckViolationsForOldStatusDriving 4 Triggered violation: " + onDutyCycleHoursAmount + " Hours On-Duty Limit" + new Gson().toJson(violation));
					driverAcum.setVioOnCycle(1);
					violations.add(violation);
				}
			}
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicUSABL.CheckViolationsForOldStatusDriving: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
	}

	/**
	 * Written by the full recalculation before findFirstShiftLaterThanCycleReset, which moves it
	 * to each cycle reset event it replays, and read back right after; parameters and locals with
	 * the same name elsewhere in the class hide it.
	 */
	private static long cycleStartTimestamp;

	/**
	 * Starts a new cycle at this event: shift, driving and cycle totals and all violation flags
	 * are cleared, the cycle start comes from GetStartingCycleTimestamp for the event time, and
	 * the split and break markers move to the event; a reset marker left on the previous event is
	 * cleared so only the current event, which each caller then marks type 2, carries one.
	 */
	private static void CycleReset(Driver driver, DriverAcum driverAcum, Event ev, Event pE) {
		try {
			// Reset Driver Accum
			UpdateDriverAcum(driverAcum, 0, 0, ev.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, ev.getTimestamp()), ev.getTimestamp(), ev.getTimestamp(), ev.getTimestamp());

			// Check if the previous Event wasn't a cycle reset event
			if (pE.getResetType() != 0) {
				// Reset previous event
				UpdateEventAcum(pE, pE.getOnAcum(), pE.getdAcum(), 0, pE.getOffDuty(), pE.getOnDuty(), pE.getOnDuty24H());
			}
			resetAdverseConditions(driver);
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicUSABL.CycleReset: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
	}

	/**
	 * Scans from the newest event back and returns the first with exactly this timestamp; returns
	 * null when none matches or on an exception, such as a null list.
	 */
	private static Event GetEvent(long timestamp, List<Event> events) {
		try {
			for (int i = events.size() - 1; i >= 0; i--) {
				Event ev = events.get(i);
				if (ev.getTimestamp() == timestamp) {
					return ev;
				}
			}
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicUSABL.GetEvent: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}

		return null;
	}

	/**
	 * Returns the hours of the gap from sTimestamp to eTimestamp that fall after the daily
	 * boundary given by the time of day of cycleStartTimestamp, placed on the start date and the
	 * end date in the default time zone. Example: cycle start at 06:00 and a gap from 04:00 to
	 * 09:00 on one day put the boundary inside, so the result is 3.0; a gap that contains no
	 * boundary, or touches it only at an end, gives 0.
	 */
	private static double GetOnDuty24HBetweenStatus(long sTimestamp, long eTimestamp, long cycleStartTimestamp, double splitExcessSb) {
		try {
			Date newB = new Date(sTimestamp * 1000);
			Date newE = new Date(eTimestamp * 1000);

			Date accumB = new Date(cycleStartTimestamp * 1000);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(accumB);
			int hours = calendar.get(Calendar.HOUR_OF_DAY);
			int minutes = calendar.get(Calendar.MINUTE);
			int seconds = calendar.get(Calendar.SECOND);

			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTime(newB);
			calendar1.set(Calendar.HOUR_OF_DAY, hours);
			calendar1.set(Calendar.MINUTE, minutes);
			calendar1.set(Calendar.SECOND, seconds);
			accumB = calendar1.getTime();

			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTime(newE);
			calendar2.set(Calendar.HOUR_OF_DAY, hours);
			calendar2.set(Calendar.MINUTE, minutes);
			calendar2.set(Calendar.SECOND, seconds);
			Date accumE = calendar2.getTime();

			Date comparer = null;
			if (newB.before(accumB) && newE.after(accumB)) {
				comparer = accumB;
			} else if (newB.before(accumE) && newE.after(accumE)) {
				comparer = accumE;
			}

			if (comparer != null) {
				double finalDiff;
				// Every call in this class passes 0 for splitExcessSb, so only this branch runs
				// here; it measures from the boundary to the end of the gap.
				if (splitExcessSb == 0) {
					double accumDiff = comparer.getTime() / 1000;
					finalDiff = eTimestamp - accumDiff;
				} else if (splitExcessSb > 0) {
					// A positive excess skips the first splitExcessSb hours of the gap: if the
					// boundary falls within them, the hours from that later point to the end are
					// returned instead.
					if (comparer.getTime() < newB.getTime() + 3600000 * splitExcessSb) {
						return (eTimestamp - (sTimestamp + 3600 * splitExcessSb)) / 3600;
					}
					double accumDiff = comparer.getTime() / 1000;
					finalDiff = eTimestamp - accumDiff;
				} else {
					// A negative excess shortens the end of the gap by that many hours; a boundary
					// at or after the shortened end gives 0, otherwise the result is the hours
					// from the boundary to the shortened end.
					if (!(comparer.getTime() < newE.getTime() + 3600000 * splitExcessSb)) {
						return 0;
					}
					finalDiff = eTimestamp + 3600 * splitExcessSb - comparer.getTime() / 1000;
				}
				double finalDiffSplitExcessSb = finalDiff / 3600;
				return finalDiffSplitExcessSb;
			} else {
				return 0;
			}
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicUSABL.GetOnDuty24HBetweenStatus: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}

		return 0;
	}

	/**
	 * Starts a new shift once the event's chained off duty total reaches the rule set's shift
	 * reset hours, keeping the cycle total and cycle start. When the event holds both off and on
	 * duty time, the reset moves back by the on duty hours and that time opens the new shift: an
	 * event at 20:00 with 0.5 on duty hours resets at 19:30 with a shift total of 0.5. The event
	 * is marked type 1, and a type 1 on the previous event is cleared so the marker stays on the
	 * latest one.
	 */
	private static void ShiftReset(DriverAcum driverAcum, Event ev, Event pE, Driver driver) {
		try {
			// First check if the shift hours has arrived to reset time
			if (ev.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {
				//Check if previous event has Reset = 1, and change it to 0
				if (pE.getResetType() == 1) {
					pE.setResetType(0);
				}

				// When the event has both off duty and on duty time, move the reset back by the on duty part
				long resetTimestamp = ev.getTimestamp();
				double sumOnDuty = 0;
				if (ev.getOffDuty() > 0 && ev.getOnDuty() > 0) {
					resetTimestamp = (long) (resetTimestamp - 3600 * ev.getOnDuty());
					sumOnDuty = ev.getOnDuty();
				}

				// Reset all shift hours of the acum
				UpdateDriverAcum(driverAcum, sumOnDuty, driverAcum.getOnCycleAcum(), resetTimestamp, driverAcum.getCycleStartTimestamp(), resetTimestamp, resetTimestamp, resetTimestamp);

				// Set Reset type to 1
				ev.setResetType(1);
				resetAdverseConditions(driver);
			}
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicUSABL.DailyClean: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
	}

	/**
	 * Shared by both resets: the driving total, every violation flag, the sleeper 8-hour marker
	 * and split duration and the off split marker are cleared, while the totals and timestamps
	 * passed in are stored as given; the cycle reset passes zero cycle hours and the shift reset
	 * passes the current cycle total.
	 */
	private static void UpdateDriverAcum(DriverAcum driverAcum, double onDutyShiftAcum, double onDutyCycleAcum, long shiftStartTimestamp, long cycleStartTimestamp, long sbSplitTimestamp, long offSplitTimestamp, long lastBreakTimestamp) {
		try {
			driverAcum.setDrvShiftAcum(0);
			driverAcum.setOnShiftAcum(onDutyShiftAcum);
			driverAcum.setOnCycleAcum(onDutyCycleAcum);
			driverAcum.setShiftStartTimestamp(shiftStartTimestamp);
			driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
			driverAcum.setVioDrvShift(0);
			driverAcum.setVioOnShift(0);
			driverAcum.setVioOnCycle(0);
			driverAcum.setSb8H(0);
			driverAcum.setSbSplitDuration(0);
			driverAcum.setSbSplitTimestamp(sbSplitTimestamp);
			driverAcum.setOffSplit(0);
			driverAcum.setOffSplitTimestamp(offSplitTimestamp);
			driverAcum.setVioBreak(0);
			driverAcum.setLastBreakTimestamp(lastBreakTimestamp);
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicUSABL.UpdateDriverAcum: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
	}

	/**
	 * Writes one event's computed values; the offAcum argument is stored as both offAcum and
	 * offDuty.
	 */
	private static void UpdateEventAcum(Event ev, double onAcum, double dAcum, int resetType, double offAcum, double onDuty, double onDuty24H) {
		try {
			ev.setOnAcum(onAcum);
			ev.setdAcum(dAcum);
			ev.setResetType(resetType);
			ev.setOffAcum(offAcum);
			ev.setOffDuty(offAcum);
			ev.setOnDuty(onDuty);
			ev.setOnDuty24H(onDuty24H);
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicUSABL.UpdateEventAcum: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
	}

	// Recalculates the current shift on a temporary acum and copies the break and shift violation flags back
	public static void UpdateValuesForDutyStatusChange(Driver driver, DriverAcum driverAcum, List<Violation> violations, long eTimestamp) {
		// Replays the events from the stored shift start up to eTimestamp on a temporary accum,
		// then copies back only the break flag, the last break timestamp and the two shift flags;
		// driverAcum's totals are left as they were. Violations found are appended to the caller's
		// list, and a split met during the replay can also remove entries from that list and
		// delete stored violations through resetViolations.
		try {
			DriverAcum driverAcum2;
			long sTimestamp = driverAcum.getShiftStartTimestamp();

			List<Event> events2 = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), eTimestamp);

			EventBL.RemoveDrivingAutomaticsDisableEvents(events2);

			// Read from storage only for the deferral values, which stay 0 when no accum is
			// stored.
			DriverAcum currentAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());

			int deferralDay = 0;
			long deferralTimestamp = 0;
			int offDutyTimeDeferred = 0;

			if (currentAcum != null) {
				deferralDay = currentAcum.getDeferralDay();
				deferralTimestamp = currentAcum.getDeferralTimestamp();
				offDutyTimeDeferred = currentAcum.getOffDutyTimeDeferred();
			}

			// Built like the full recalculation's fresh accum, with zero shift and driving totals
			// and the split timestamps at the shift start, except that driverAcum's cycle total,
			// cycle violation flag and last break timestamp are passed where that one passes its
			// computed cycle total, 0 and the shift start.
			driverAcum2 = new DriverAcum(
					driver.getHosDriverId(),
					0,
					0,
					driverAcum.getOnCycleAcum(),
					sTimestamp,
					driverAcum.getCycleStartTimestamp(),
					0,
					0,
					driverAcum.getVioOnCycle(),
					0,
					0,
					sTimestamp,
					0,
					sTimestamp,
					0,
					driverAcum.getLastBreakTimestamp(),
					deferralDay,
					deferralTimestamp,
					0,
					0,
					0,
					0,
					0,
					0,
					0,
					sTimestamp,
					sTimestamp,
					0,
					0,
					0,
					0,
					0,
					0,
					0,
					offDutyTimeDeferred,
					0,
					0);

			List<Event> dummyEvents = new ArrayList<>();

			for(int i=0; i<events2.size(); i++) {
				Event ev = (Event) events2.get(i).clone();
				// Events after eTimestamp end the replay.
				if(ev.getTimestamp() > eTimestamp) {
					break;
				}
				// Each event's predecessor is the previous replayed entry; the first one takes the
				// stored event before it.
				Event pE = (i != 0 && dummyEvents.size() > 0) ? dummyEvents.get(dummyEvents.size() -1) : null;
				Event prevPrevEvent = (i > 1 && dummyEvents.size() > 1) ? dummyEvents.get(dummyEvents.size() -2) : null;
				// As in the full recalculation, the first event here gets the stored event before
				// it, or a synthetic OFF predecessor at timestamp 0 when there is none.
				if (pE == null) {
					pE = EventBL.GetBefore(driver.getHosDriverId(), ev.getTimestamp());
					if (pE == null) {
						pE = new Event();
						pE.setNewDriverStatus("OFF");
						pE.setHosHeaderId(0);
						pE.setTimestamp(0);
					}
				}
				if (prevPrevEvent == null) {
					prevPrevEvent = new Event();
					prevPrevEvent.setNewDriverStatus("OFF");
				}
				updateValuesForNewDutyStatusChange(ev, pE, prevPrevEvent, driver, driverAcum2, dummyEvents, violations);

				if (dummyEvents.size() > 0) {
					dummyEvents.set(dummyEvents.size() - 1, pE);
				}
				dummyEvents.add(ev);
			}
			driverAcum.setVioBreak(driverAcum2.getVioBreak());
			driverAcum.setLastBreakTimestamp(driverAcum2.getLastBreakTimestamp());
			driverAcum.setVioOnShift(driverAcum2.getVioOnShift());
			driverAcum.setVioDrvShift(driverAcum2.getVioDrvShift());
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
	}

	/**
	 * Tells whether this event would raise a break violation, with the same test as
	 * CheckViolationsForOldStatusDriving but with the event at the last break timestamp looked up
	 * in storage through EventBL.GetEvent; any exception gives false.
	 */
	private static boolean existVioBreak(Event ev, DriverAcum accum) {
		// For finding out if this event will force to the driver to have a violation
		try {
			if (accum.getVioBreak() == 0 && ((ev.getTimestamp() - accum.getLastBreakTimestamp()) / 3600.0) > 8) {
				Event f30Event = EventBL.GetEvent(ev.getHosDriverId(), accum.getLastBreakTimestamp());
				if (f30Event != null) {
					double accumDiff = ev.getdAcum() - f30Event.getdAcum();
					if (accumDiff > 8) {
						return true;
					}
				}
			}
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Replays the cycle's events on a blank DriverAcum, collecting violations in a local list that
	 * is not returned, so that each event gets its reset type, then returns where the full replay
	 * should start. Reset events at or after cycleTimeStamp are recorded as they appear, and the
	 * first non-reset event after one returns the last reset's timestamp. Example: t1 without
	 * reset, t2 and t3 with resets and t4 without, all after cycleTimeStamp, give t3. With no such
	 * reset, or when the run of resets reaches the end of the list, cycleTimeStamp is returned.
	 */
	private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> eventsCycle, long cycleTimeStamp) {
		if (eventsCycle != null) {
			// define new violations and new events here, for deleting the old ones
			List<Violation> newViolations = new ArrayList<>();
			List<Event> newEvents = new ArrayList<>();

			// this acum is temporal
			DriverAcum newAcum = new DriverAcum();
			long firstShiftToCheck = 0;

			for (int i = 0; i < eventsCycle.size(); i++) {
				Event pE = null;
				if (i > 0) {
					pE = eventsCycle.get(i - 1);
				}
				Event prevPrevEvent = null;
				if (i > 1) prevPrevEvent = eventsCycle.get(i - 2);
				if (pE == null) {
					pE = new Event();
					pE.setNewDriverStatus("OFF");
					pE.setHosHeaderId(0);
					pE.setTimestamp(0);
				}
				if (prevPrevEvent == null) {
					prevPrevEvent = new Event();
					prevPrevEvent.setNewDriverStatus("OFF");
				}
				updateValuesForNewDutyStatusChange(eventsCycle.get(i), pE, prevPrevEvent, driver, newAcum, newEvents, newViolations);

				if (eventsCycle.get(i).getResetType() > 0 && eventsCycle.get(i).getTimestamp() >= cycleTimeStamp) {
					if (eventsCycle.get(i).getResetType() == 2) {
						// A type 2 marks a cycle reset, so the shared cycleStartTimestamp moves to
						// it for the caller to read.
						cycleStartTimestamp = eventsCycle.get(i).getTimestamp();
					}
					firstShiftToCheck = eventsCycle.get(i).getTimestamp();
				} else if (firstShiftToCheck != 0) {
					return firstShiftToCheck;
				}
			}
		}
		return cycleTimeStamp;
	}

	/**
	 * Sums the hours spent in ON, D or YM between the two timestamps from stored events: each
	 * event after the start adds the gap since its predecessor when that predecessor is on duty
	 * and not an automatic driving event marked as error, clipped at the start, and the last event
	 * adds time up to the earlier of now and the end. Example: start 06:00 and a first event at
	 * 08:00 whose stored predecessor is ON from 05:00 add 2.0 hours. The result is 0 when start is
	 * not positive or not before the end, and an exception returns the sum so far.
	 */
	public static double getOnDutyCycle(int driverId, long cycleStartTimestamp, long cycleEndTimestamp) {
		double residual = 0;
		if (cycleStartTimestamp > 0 && cycleStartTimestamp < cycleEndTimestamp) {
			try {
				Event lastEvent = null;
				String status;
				double onDutyAmount;
				List<Event> events = EventBL.GetEventsByTimestamps(driverId, cycleStartTimestamp, cycleEndTimestamp);
				for (Event ev : events) {
					Event prevEvent = lastEvent;
					lastEvent = ev;
					if (ev.getTimestamp() > cycleStartTimestamp) {
						if (prevEvent == null) {
							prevEvent = EventBL.GetBefore(driverId, ev.getTimestamp());
						}

						if (prevEvent == null) {
							prevEvent = new Event();
							prevEvent.setNewDriverStatus("OFF");
						}

						status = EventBL.GetNewDutyStatus(prevEvent);
						onDutyAmount = 0;
						if ("ON".equals(status) || "D".equals(status) || "YM".equals(status)) {
							if (!EventBL.isAutomaticDrivingEventMarkedAsError(prevEvent)) {
								if (prevEvent.getTimestamp() >= cycleStartTimestamp) {
									double onDutySeconds = ev.getTimestamp() - prevEvent.getTimestamp();
									onDutyAmount = onDutySeconds / 3600;
								} else if (prevEvent.getTimestamp() < cycleStartTimestamp) {
									double onDutySeconds = ev.getTimestamp() - cycleStartTimestamp;
									onDutyAmount = onDutySeconds / 3600;
								}
								residual += onDutyAmount;
							}
						}
					}
				}
				// The last event counts until now or the end of the range
				if (lastEvent != null) {
					status = EventBL.GetNewDutyStatus(lastEvent);
					if ("ON".equals(status) || "D".equals(status) || "YM".equals(status)) {
						// A last event marked as error ends the sum without its open time.
						if (EventBL.isAutomaticDrivingEventMarkedAsError(lastEvent)) {
							return residual;
						}
						onDutyAmount = 0;
						double lastTimestamp = Math.min(System.currentTimeMillis() / 1000, cycleEndTimestamp);
						// When the last event is at or after that point, nothing more is added.
						if (lastEvent.getTimestamp() < lastTimestamp) {
							if (lastEvent.getTimestamp() >= cycleStartTimestamp) {
								double onDutySeconds = lastTimestamp - lastEvent.getTimestamp();
								onDutyAmount = onDutySeconds / 3600;
							} else if (lastEvent.getTimestamp() < cycleStartTimestamp) {
								double onDutySeconds = lastTimestamp - cycleStartTimestamp;
								onDutyAmount = onDutySeconds / 3600;
							}
							residual += onDutyAmount;
						}
					}
				}
			} catch (Exception ex) {
			}
		}

		return residual;
	}

	/**
	 * Clears both the shared flag and the driver's flag; the driver is stored by the full
	 * recalculation through DriverBL.UpdateDriver.
	 */
	private static void resetAdverseConditions(Driver driver) {
		isAdverseConditionsStarted = false;
		driver.setAdverseConditions(0);
	}

	/**
	 * Called after a split moves the shift start. Break, driving shift and on duty shift
	 * violations dated at or after the new start are removed from the in-memory list, and stored
	 * ones returned by ViolationBL.GetViolationsByTimestamp with those codes are deleted, each
	 * with a delete transfer queued. Exceptions are ignored without logging.
	 */
	private static void resetViolations(Event ev, DriverAcum driverAcum, List<Violation> systemGeneratedViolations, Driver driver, long timeUnit) {
		try {
			List<Integer> violationCodes = new ArrayList<>();
			violationCodes.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
			violationCodes.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
			violationCodes.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));

			// Clean new violations for being re-update violations related to these acumulators
			List<Violation> violationsToDelete = new ArrayList<>();
			if (systemGeneratedViolations != null && systemGeneratedViolations.size() != 0) {
				for (int j = 0; j < systemGeneratedViolations.size(); j++) {
					Violation v = systemGeneratedViolations.get(j);
					// Break, driving shift or on duty shift violation inside the current shift
					if (violationCodes.contains(v.getViolationCode()) && v.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp()) {
						violationsToDelete.add(systemGeneratedViolations.get(j));
					}
				}
				systemGeneratedViolations.removeAll(violationsToDelete);
			}


			// Clean existing violations for being re-update violations related to these acumulators
			List<Violation> existedVioShift = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp());
			if (existedVioShift != null && existedVioShift.size() > 0) {
				for (int i = 0; i < existedVioShift.size(); i++) {
					Violation v = existedVioShift.get(i);
					if (violationCodes.contains(v.getViolationCode())) {
						Gson gson = new Gson();
						String violationObject;
						// A violation whose hosViolationId is 0 is sent whole; otherwise only that
						// id goes in the payload.
						if (v.getHosViolationId() == 0) {
							violationObject = gson.toJson(v);
						} else {
							ViolationResponse vR = new ViolationResponse();
							vR.setHosViolationId(v.getHosViolationId());
							violationObject = gson.toJson(vR);
						}
						Transfer transfer = new Transfer();
						transfer.setData(violationObject);
						transfer.setHosDriverId(driver.getHosDriverId());
						transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
						TransferBL.AddTransferToTransfer(transfer);
						ViolationBL.DeleteViolationsByLocalId(v.getLocalViolationId());
					}
				}
			}
			//redo calculations between events
			if(violationsToDelete.size()>0) {
				// Events are recalculated again only when in-memory violations were removed and
				// the shift already has more than 8 driving hours or has reached the on duty shift
				// limit, which here uses the event's own adverse conditions setting rather than
				// the shared flag; timeUnit is passed on to
				// EventManagerUtil.UpdateEventsForDutyStatusChange.
				int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(ev.getHosRuleSetId(), ev.getAdverseConditions()), ev.getIsShortHaulEnabled());
				if(driverAcum.getDrvShiftAcum() > 8 || onDutyShiftHoursAmount <= driverAcum.getOnShiftAcum()) {
					EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, systemGeneratedViolations, timeUnit);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Moves the last break marker, never onto the same timestamp again and never when pE is a
	 * driving event by type and code. If pE was the last break, the marker moves forward to ev
	 * with the break flag untouched, extending that break. Otherwise a gap of at least half an
	 * hour, or a chained off total of half an hour, starts a new break and clears the break flag;
	 * e.g. pE at 10:00 and ev at 10:40 give 0.67 hours. Failing both, the break counts when ev is
	 * at least half an hour after the header EventBL.getNextToFirstPreviousDriving returns for the
	 * current shift.
	 */
	private static void setLast30BreakTimestamp(Event ev, Event pE, DriverAcum driverAcummulators, List<Event> events) {
		if (ev.getTimestamp() == driverAcummulators.getLastBreakTimestamp()) {
			return;
		}
		if (pE.getEventType() == EventTypeInfo.DUTY_STATUS_D.getEventType() && pE.getEventCode() == EventTypeInfo.DUTY_STATUS_D.getEventCode()) {
			return;
		}
		if (pE.getTimestamp() == driverAcummulators.getLastBreakTimestamp()) {
			driverAcummulators.setLastBreakTimestamp(ev.getTimestamp());
			return;
		}
		if (ev.getDurationTime() >= 0.5 || ev.getOffAcumUSA() >= 0.5) {
			driverAcummulators.setLastBreakTimestamp(ev.getTimestamp());
			driverAcummulators.setVioBreak(0);
		} else {
			Header header = EventBL.getNextToFirstPreviousDriving(events, driverAcummulators.getShiftStartTimestamp(), ev.getTimestamp());
			if (header != null) {
				if ((ev.getTimestamp() - header.getTimestamp()) / 3600.0 >= 0.5) {
					driverAcummulators.setLastBreakTimestamp(ev.getTimestamp());
					driverAcummulators.setVioBreak(0);
				}
			}
		}
	}

	/**
	 * Turns the shared flag on at most once between resets, on a driving event whose rule set and
	 * flags enable adverse conditions, and marks the driver; from then on every replayed event has
	 * its adverse conditions value passed through enableAdverseCondition.
	 */
	private static void updateAdverseConditions(Event ev, Driver driver) {
		if (!isAdverseConditionsStarted && EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(ev.getHosRuleSetId(), ev.getAdverseConditions()) && EventBL.GetNewDutyStatus(ev).equals("D")) {
			isAdverseConditionsStarted = true;
			driver.setAdverseConditions(1);
		}
		if (isAdverseConditionsStarted) {
			ev.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), ev.getAdverseConditions()));
		}
	}

	/**
	 * Core of the replay: zeroes the event's computed values, books the gap since pE under pE's
	 * duty status, updates driverAcum and sometimes pE itself, then moves the break marker and
	 * checks the limits a driving event has already reached. Callers pass pE and prevPrevEvent as
	 * the two events before ev and events as the replayed entries so far.
	 */
	private static void updateValuesForNewDutyStatusChange(Event ev, Event pE, Event prevPrevEvent, Driver driver, DriverAcum driverAcum, List<Event> events, List<Violation> systemGeneratedViolations) {
		try {
			// Every computed value is cleared first so nothing from an earlier calculation stays
			// on the event.
			ev.setResetType(0);
			ev.setOnAcum(0);
			ev.setdAcum(0);
			ev.setOnDuty(0);
			ev.setOffAcum(0);
			ev.setOnDuty24H(0);
			ev.setOffDuty(0);
			ev.setOffDuty24H(0);
			ev.setDriving(0);
			ev.setDriving24H(0);
			ev.setOffAcumUSA(0);
			ev.setRightOffDuty(0);
			if (pE != null) {
				// Calculate the time difference between events.
				double diffSeconds = ev.getTimestamp() - pE.getTimestamp();
				double timeDiff = diffSeconds / 3600;
				// Duration is in hours: a gap of 5400 seconds gives 1.5.
				ev.setDurationTime(timeDiff);

				// An automatic driving event flagged in its client data takes the duty status of the event before it
				String pEDutyStatus;
				if (EventBL.isEventDrivingAutomatic(pE) && pE.getClientData1() == 1) {
					Event eventBeforePE;
					// The event before pE is looked up in the replayed list, then in storage, and
					// an OFF event at pE's time stands in when neither has one.
					int pEIndex = events.indexOf(pE);
					if (pEIndex > 0) {
						eventBeforePE = events.get(pEIndex - 1);
					} else {
						eventBeforePE = EventBL.GetBefore(pE.getHosDriverId(), pE.getTimestamp());
					}
					if (eventBeforePE == null) {
						eventBeforePE = new Event();
						eventBeforePE.setNewDriverStatus("OFF");
						eventBeforePE.setEventType(EventTypeInfo.DUTY_STATUS_OFF.getEventType());
						eventBeforePE.setEventCode(EventTypeInfo.DUTY_STATUS_OFF.getEventCode());
						eventBeforePE.setTimestamp(pE.getTimestamp());
					}
					String statusBeforePE = EventBL.GetNewDutyStatus(eventBeforePE);
					pEDutyStatus = statusBeforePE;
				} else {
					pEDutyStatus = EventBL.GetNewDutyStatus(pE);
				}
				switch (pEDutyStatus) {
					case "OFF":
					case "PU":
					case "ON-WT":
						// State: Off-Duty - Starting a new Duty Status event.
						// Set the Off-Duty amount and Calculate the Off-Duty acum with previous one.
						ev.setOffAcumUSA(pE.getOffAcumUSA() + timeDiff);

						// OFF, PU and ON-WT gaps chain into offAcumUSA: with 20 hours carried on
						// pE and a gap of 14, the event has 34; once that reaches the rule set's
						// cycle reset hours the cycle restarts here, the event is marked type 2
						// and its on and driving totals are 0.
						if (ev.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
							CycleReset(driver, driverAcum, ev, pE);
							UpdateEventAcum(ev, 0, 0, 2, timeDiff, 0, 0);
							break;
						}

						ev.setOffAcum(timeDiff);
						ev.setOffDuty(timeDiff);

						// Runs after the off values are set, since ShiftReset reads this event's
						// offAcumUSA and its off and on duty hours.
						ShiftReset(driverAcum, ev, pE, driver);

						if (ev.getResetType() != 1) {
							double dAcum = pE.getdAcum();
							double onAcum = pE.getOnAcum();
							double onDutyShiftAcum = driverAcum.getOnShiftAcum();
							// Only a gap after OFF runs the shift clock; this addition is
							// provisional, because the split branch takes it back out and the
							// no-split branch below rebuilds both totals from pE's values.
							if ("OFF".equals(pEDutyStatus)) {
								onAcum += timeDiff;
								driverAcum.setOnShiftAcum(onDutyShiftAcum + timeDiff);
							}
							boolean splitNotApplied = true;
							// Two or more chained off hours can be the short part of a split. The
							// search runs from the shift start, moved back by the off total of the
							// event that reset the shift when one is found, to the start of this
							// off period: with ev at 18:00 and 3 chained hours, endTimestamp is
							// 15:00.
							if (ev.getOffAcumUSA() >= 2) {
								driverAcum.setOffSplit(1);
								driverAcum.setOffSplitTimestamp(ev.getTimestamp());

								Event shiftResetEvent = EventBL.findEventOfShitReset(driverAcum, events);
								long startTimestamp = shiftResetEvent != null ? (driverAcum.getShiftStartTimestamp() - (long) (shiftResetEvent.getOffAcumUSA() * 3600)) : driverAcum.getShiftStartTimestamp();
								long endTimestamp = ev.getTimestamp() - (long) (ev.getOffAcumUSA() * 3600);
								Event remEvent = SplitManagerBL.checkSBEventForSplitDynamic(startTimestamp, endTimestamp, ev.getOffAcumUSA(), events);
								if (remEvent != null) {
									// Applied only where the chained off total first reaches 2
									// hours. The paired event's on and driving totals and pE's off
									// total leave the shift, and the shift start moves to the
									// paired event; when that event is not after the shift start,
									// only pE's off total is removed.
									if (pE.getOffAcumUSA() < 2) {
										if (remEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
											double amountToDelete = remEvent.getOnAcum() + pE.getOffAcumUSA();
											onAcum -= amountToDelete;
											dAcum -= remEvent.getdAcum();

											driverAcum.setOnShiftAcum(onDutyShiftAcum - amountToDelete);
											driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - remEvent.getdAcum());
										} else {
											double amountToDelete = pE.getOffAcumUSA();
											onAcum -= amountToDelete;
											driverAcum.setOnShiftAcum(onDutyShiftAcum - amountToDelete);
										}
										driverAcum.setShiftStartTimestamp(remEvent.getTimestamp());

										// Also delete the sleeper berth events that create the accums
										driverAcum.setSb8H(0);
										driverAcum.setSbSplitTimestamp(0);
										driverAcum.setSbSplitDuration(0);

										// Violations of the moved shift are removed and, when
										// needed, the events are recalculated from endTimestamp.
										resetViolations(ev, driverAcum, systemGeneratedViolations, driver, endTimestamp);
										splitNotApplied = false;
									}
									// The OFF gap added above comes back out whenever a paired
									// event is found, even when the split itself is not applied on
									// this event. The shift total is set by an applied split, or
									// below when none is.
									if ("OFF".equals(pEDutyStatus)) {
										onAcum -= timeDiff;
									}
								}
							}

							if (splitNotApplied) {
								// The exemption EventBL.GetAmountExemption gives for this pair is
								// taken out of the gap and the absolute value kept; with a zero
								// exemption a 1.5-hour gap adds 1.5. Only a gap after OFF adds to
								// the event's and the shift's on totals here.
								double _timeExemption = Math.abs(timeDiff - EventBL.GetAmountExemption(pE, ev, driver));
								if ("OFF".equals(pEDutyStatus)) {
									onAcum = pE.getOnAcum() + _timeExemption;
									driverAcum.setOnShiftAcum(onDutyShiftAcum + _timeExemption);
								}
							}

							// The reset type stays 0 here; an event marked by ShiftReset skips
							// this and keeps its off values with zero on totals.
							UpdateEventAcum(ev, onAcum, dAcum, 0, timeDiff, 0, 0);
						}
						break;
					// For a sleeper gap of 8 hours or more after personal use, pE holds that
					// personal use as on duty, and up to 2 of those hours become off duty.
					// Example: 3.5 hours leave 1.5 on and set pE's off total to 2; 1.2 hours all
					// become off, and pE's off total then chains from prevPrevEvent plus pE's
					// duration. The cycle total drops by the same amount only when it holds at
					// least that much.
					case "SB":
						// State: Sleeper Berth. A long sleeper period after personal use turns up to 2 hours of that personal use into off duty
						if (timeDiff >= 8 && EventBL.GetNewDutyStatus(prevPrevEvent).equals("PS") && pE.getOnDuty() > 0) {
							double offDuty;
							if (pE.getOnDuty() > 2) {
								offDuty = 2;
							} else {
								offDuty = pE.getOnDuty();
							}
							double remainingOnDuty = pE.getOnDuty() - offDuty;
							pE.setOnDuty(remainingOnDuty);
							pE.setOnAcum(0);
							pE.setRightOffDuty(offDuty);
							if (remainingOnDuty == 0) {
								pE.setOffAcumUSA(prevPrevEvent.getOffAcumUSA() + pE.getDurationTime());
							} else {
								pE.setOffAcumUSA(offDuty);
							}
							if (offDuty <= driverAcum.getOnCycleAcum()) {
								driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - offDuty);
							}
						}
						// The sleeper gap itself chains into the off total and counts as off duty
						// on the event.
						ev.setOffAcumUSA(pE.getOffAcumUSA() + timeDiff);
						ev.setOffAcum(timeDiff);
						ev.setOffDuty(timeDiff);

						if (ev.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
							CycleReset(driver, driverAcum, ev, pE);
							UpdateEventAcum(ev, 0, 0, 2, timeDiff, 0, 0);
						} else {
							ShiftReset(driverAcum, ev, pE, driver);

							if (ev.getResetType() != 1) {
								double onAcum = pE.getOnAcum();
								double dAcum = pE.getdAcum();
								double onDutyShiftAcum = driverAcum.getOnShiftAcum();
								Event remEvent;
								// Seven or more hours in the sleeper can be the long part of a
								// split. A paired off event between the shift start and pE moves
								// the shift start to it and takes its on and driving totals out;
								// the sleeper duration is kept so
								// CheckViolationsForOldStatusDriving widens the shift window by
								// it, e.g. by 8 hours after an 8-hour sleeper.
								if (timeDiff >= 7) {
									// For sleeper berth with at least a break of 7 contiguous hours
									remEvent = SplitManagerBL.checkOffTimeEventForSplitDynamic(driverAcum.getShiftStartTimestamp(), pE.getTimestamp(), timeDiff, events);
									if (remEvent != null && remEvent.getTimestamp() != driverAcum.getShiftStartTimestamp()) {
										driverAcum.setShiftStartTimestamp(remEvent.getTimestamp());
										driverAcum.setOnShiftAcum(onDutyShiftAcum - remEvent.getOnAcum());
										driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - remEvent.getdAcum());

										onAcum -= remEvent.getOnAcum();
										dAcum -= remEvent.getdAcum();

										resetViolations(ev, driverAcum, systemGeneratedViolations, driver, pE.getTimestamp());
									}
									driverAcum.setSb8H(1);
									driverAcum.setSbSplitDuration(timeDiff);
									driverAcum.setSbSplitTimestamp(ev.getTimestamp());
								} else if(ev.getOffAcumUSA() >= 2) {
									driverAcum.setOffSplit(1);
									driverAcum.setOffSplitTimestamp(ev.getTimestamp());

									Event shiftResetEvent = EventBL.findEventOfShitReset(driverAcum, events);
									long startTimestamp = shiftResetEvent != null ? (driverAcum.getShiftStartTimestamp() - (long) (shiftResetEvent.getOffAcumUSA() * 3600)) : driverAcum.getShiftStartTimestamp();
									long endTimestamp = ev.getTimestamp() - (long) (ev.getOffAcumUSA() * 3600);
									remEvent = SplitManagerBL.checkSBEventForSplitDynamic(startTimestamp, endTimestamp, ev.getOffAcumUSA(), events);
									if (remEvent != null && pE.getOffAcumUSA() < 2) {
										if (remEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
											double amountToDelete = remEvent.getOnAcum() + pE.getOffAcumUSA();
											onAcum -= amountToDelete;
											dAcum -= remEvent.getdAcum();

											driverAcum.setOnShiftAcum(onDutyShiftAcum - amountToDelete);
											driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - remEvent.getdAcum());
										} else {
											double amountToDelete = pE.getOffAcumUSA();
											onAcum -= amountToDelete;
											driverAcum.setOnShiftAcum(onDutyShiftAcum - amountToDelete);
										}
										driverAcum.setShiftStartTimestamp(remEvent.getTimestamp());

										// Also delete the sleeper berth events that create the accums
										driverAcum.setSb8H(0);
										driverAcum.setSbSplitTimestamp(0);
										driverAcum.setSbSplitDuration(0);

										resetViolations(ev, driverAcum, systemGeneratedViolations, driver, endTimestamp);
									}
								} else {
									remEvent = null;
								}

								// Only a sleeper gap under 7 hours with no paired event runs the
								// shift clock, less any exemption.
								if (remEvent == null && timeDiff < 7) {
									// Short sleeper periods count as on duty time in the shift
									double _timeExemption = Math.abs(timeDiff - EventBL.GetAmountExemption(pE, ev, driver));
									onAcum += _timeExemption;
									driverAcum.setOnShiftAcum(onDutyShiftAcum + _timeExemption);
								}

								UpdateEventAcum(ev, onAcum, dAcum, 0, timeDiff, 0, 0);
							}
						}
						break;
					// Adds nothing when pE is an automatic driving event flagged in client data 1,
					// whose status here was taken from the event before it.
					case "D":
						// Driver Continously in the Driving Duty Status. No new Off-Duty Status have been triggered,
						// so add the new time difference to the acum and On-Duty acum
						if (!EventBL.isEventDrivingAutomatic(pE) || pE.getClientData1() != 1) {
							// Driving time, less any exemption, adds to the event's on and driving
							// totals and to the shift, driving and cycle totals; onDuty24H holds
							// the part after the daily cycle boundary.
							double _drivingTimeExemption = Math.abs(timeDiff - EventBL.GetAmountExemption(pE, ev, driver));
							double onDuty24H = GetOnDuty24HBetweenStatus(pE.getTimestamp(), ev.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
							UpdateEventAcum(ev, pE.getOnAcum() + _drivingTimeExemption, pE.getdAcum() + _drivingTimeExemption, 0, 0, _drivingTimeExemption, onDuty24H);
							driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + _drivingTimeExemption);
							driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + _drivingTimeExemption);
							driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + _drivingTimeExemption);

							//Verify for old Driving event violations of a driving Status
							CheckViolationsForOldStatusDriving(ev, pE, driverAcum, driver, events, systemGeneratedViolations);
						}
						break;
					case "PS":
						// State: PERSONAL USE - Personal Use TRANSITION
						//if Previous to this QUEUE has PROLONG SB, should be separated from the count of PU
						if (EventBL.GetNewDutyStatus(prevPrevEvent).equals("SB") && pE.getDurationTime() >= 8) {
							// Personal use right after a sleeper gap of 8 hours or more: up to 2
							// hours, less what the sleeper event already turned off, count as off,
							// so personal use on both sides of one long sleeper shares those 2
							// hours. Example: nothing turned off before and a gap of 3 give 2 off
							// and 1 on, and the chained off total restarts at 0; a gap of 1.5 is
							// all off and extends pE's off total. Only the on part reaches the
							// shift and cycle totals.
							double onDuty;
							double offDuty;
							double remOn;
							double amountOffDuty = 0;
							double previousOffDuty = prevPrevEvent.getRightOffDuty();
							if (2 - previousOffDuty > timeDiff) {
								offDuty = timeDiff;
							} else {
								offDuty = 2 - previousOffDuty;
							}
							amountOffDuty += offDuty;
							onDuty = timeDiff - offDuty;

							//update current event
							ev.setOnDuty(onDuty);
							ev.setOnAcum(onDuty);
							ev.setOffAcum(amountOffDuty);
							ev.setOffDuty(amountOffDuty);
							if (onDuty == 0) {
								ev.setOffAcumUSA(pE.getOffAcumUSA() + amountOffDuty);
							} else {
								ev.setOffAcumUSA(0);
							}

							//update accums
							remOn = timeDiff - offDuty;
							driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + remOn);
							driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + remOn);

						} else { //just keep counting
							double onDuty24H = GetOnDuty24HBetweenStatus(pE.getTimestamp(), ev.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
							UpdateEventAcum(ev, pE.getOnAcum() + timeDiff, pE.getdAcum(), 0, 0, timeDiff, onDuty24H);
							driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + timeDiff);
							driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + timeDiff);
						}

						// This event's off total is set only by the path after a long sleeper;
						// otherwise it stays at the zero set at the start.
						if (ev.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
							CycleReset(driver, driverAcum, ev, pE);
							UpdateEventAcum(ev, 0, 0, 2, timeDiff, 0, 0);
						} else {
							ShiftReset(driverAcum, ev, pE, driver);
						}
						break;
					case "YM":
					case "ON":
						// State: On-Duty Not Driving - Yard Moves Duty Transition
						// Driver Continously in same Duty Status. No new Off-Duty Status have been triggered,
						// so add the new time difference to the acum and shift acum
						double onDutyTimeExemption = Math.abs(timeDiff - EventBL.GetAmountExemption(pE, ev, driver));
						double onDuty24H = GetOnDuty24HBetweenStatus(pE.getTimestamp(), ev.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
						UpdateEventAcum(ev, pE.getOnAcum() + onDutyTimeExemption, pE.getdAcum(), 0, 0, onDutyTimeExemption, onDuty24H);
						driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onDutyTimeExemption);
						driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onDutyTimeExemption);
						break;
				}

				//Verify for old On-Duty event violations after this change
				setLast30BreakTimestamp(ev, pE, driverAcum, events);
				// The break marker has already moved for every branch, after the totals were
				// updated; only an event whose own status is driving then checks the limits
				// already reached.
				if(EventBL.GetNewDutyStatus(ev).equals("D")) {
					CheckViolationsForNewStatusDriving(ev, pE, driverAcum, driver, systemGeneratedViolations);
				}
			}
			// Runs after the totals, so adverse conditions started on this event affect the limits
			// looked up for the following events.
			updateAdverseConditions(ev, driver);
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("Utils.UpdateValuesForNewDutyStatusChange: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
	}

	// Recalculates the accums, events and violations of the driver from the first shift of the current cycle
	public static void UpdateValuesForDutyStatusChange(Driver driver, long timestamp) {
		// Full recalculation from the shift after the latest cycle reset up to the newest events;
		// nothing is stored when no accum exists for the driver or no events are found.
		try {
			// Cleared so the replay starts without adverse conditions left from an earlier call.
			isAdverseConditionsStarted = false;
			DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
			if (driverAcum != null) {
				long endTimestamp = 0;
				long cycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, timestamp);
				// findFirstShiftLaterThanCycleReset moves this static value to any later cycle reset it finds
				EventManagerDynamicUSABL.cycleStartTimestamp = cycleStartTimestamp;
				long shiftStartTimestamp = findFirstShiftLaterThanCycleReset(driver, EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleStartTimestamp, endTimestamp), cycleStartTimestamp);
				long lastCycleResetTimestamp = EventManagerDynamicUSABL.cycleStartTimestamp;
				// When the scan found a later cycle reset, the cycle start is worked out again
				// from it.
				if (cycleStartTimestamp != lastCycleResetTimestamp) {
					cycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, lastCycleResetTimestamp);
				}

				// Cycle hours worked before the replay start are taken from stored events and seed
				// the fresh accum's cycle total.
				double newCurrentCycleAccum = getOnDutyCycle(driver.getHosDriverId(), cycleStartTimestamp, shiftStartTimestamp);

				List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), shiftStartTimestamp, endTimestamp);
				EventBL.RemoveDrivingAutomaticsDisableEvents(events);

				int deferralDay = driverAcum.getDeferralDay();
				long deferralTimestamp = driverAcum.getDeferralTimestamp();
				int offDutyTimeDeferred = driverAcum.getOffDutyTimeDeferred();
				if (events != null && events.size() > 0) {
					DriverAcum driverAcum2;
					// Fresh accum: zero shift and driving totals, the cycle total from above, and
					// shift start, split and break timestamps at shiftStartTimestamp; only the
					// deferral values carry over from the stored accum.
					driverAcum2 = new DriverAcum(driver.getHosDriverId(), 0, 0,
							newCurrentCycleAccum, shiftStartTimestamp,
							cycleStartTimestamp, 0, 0, 0, 0, 0,
							shiftStartTimestamp, 0, shiftStartTimestamp,
							0, shiftStartTimestamp, deferralDay,
							deferralTimestamp, 0, 0, 0,
							0, 0, 0, 0,
							shiftStartTimestamp, shiftStartTimestamp,
							0, 0, 0,
							0, 0, 0,
							0, offDutyTimeDeferred, 0, 0);

					List<Violation> systemGeneratedViolations = new ArrayList<>();
					List<Event> events2 = new ArrayList<>();
					for (int i = 0; i < events.size(); i++) {
						// Replayed on clones, so the loaded events stay available for the
						// comparison below.
						Event current = (Event) events.get(i).clone();
						Event pE = null;
						if (i != 0 && events2.size() > 0) {
							pE = events2.get(events2.size() - 1);
						}
						Event prevPrevEvent = null;
						if (i > 1 && events2.size() > 1) {
							prevPrevEvent = events2.get(events2.size() - 2);
						}
						if (pE == null) {
							pE = EventBL.GetBefore(driver.getHosDriverId(), current.getTimestamp());
							if (pE == null) {
								pE = new Event();
								pE.setNewDriverStatus("OFF");
								pE.setHosHeaderId(0);
								pE.setTimestamp(0);
							}
						}
						if (prevPrevEvent == null) {
							prevPrevEvent = new Event();
							prevPrevEvent.setNewDriverStatus("OFF");
						}
						// The first event of a new cycle starts from a clean off duty state
						if (i == 0) {
							// Applies when the replay start still lies in the cycle in use; the
							// first event then gets new OFF events as its predecessors instead of
							// the stored one.
							if (cycleStartTimestamp == EventManagerUtil.GetStartingCycleTimestamp(driver, shiftStartTimestamp)) {
								pE = new Event();
								pE.setNewDriverStatus("OFF");
								prevPrevEvent = new Event();
								prevPrevEvent.setNewDriverStatus("OFF");
							}
						}
						updateValuesForNewDutyStatusChange(current, pE, prevPrevEvent, driver, driverAcum2, events2, systemGeneratedViolations);
						if (events2.size() > 0) {
							events2.set(events2.size() - 1, pE);
						}
						events2.add(current);
					}

					// Only the recalculated events that changed are saved and sent
					int read = -1;
					for (Event event : events2) {
						read++;
						if (event.isEqual(events.get(read))) {
							continue;
						}
						EventBL.UpdateEvent(event);
						EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal());
					}
					// Stores the driver, whose adverse conditions flag the replay may have
					// changed.
					DriverBL.UpdateDriver(driver);
					DriverAcumBL.UpdateDriverAcum(driverAcum2, TAG + " 0");
					DriverAcum accum = driverAcum2;
					// events is not empty here, so events2 has a last entry.
					Event lastEvent = events2.get(events2.size() - 1);
					Dashboard dashboard = null;
					if (lastEvent != null) {
						ScheduleBL.UpdateChangeStatusSchedule(lastEvent, driver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(lastEvent.getHosRuleSetId(), lastEvent.getAdverseConditions()));
						String dutyStatus = EventBL.GetNewDutyStatus(lastEvent);
						dashboard = new Dashboard(accum.getHosDriverId(), accum.getOnShiftAcum(), accum.getDrvShiftAcum(), accum.getOnCycleAcum(), accum.getLastBreakTimestamp(), dutyStatus, lastEvent.getTimestamp(), lastEvent.getLocation(), driver);
						if (dutyStatus.equals("D")) {
							int shiftBreakHoursAmount = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
							// The next break is due the rule set's shift break hours after the
							// last break: a break at 08:00 with 8 hours gives 16:00.
							dashboard.setNext30Break((long) (accum.getLastBreakTimestamp() + shiftBreakHoursAmount * 3600.0));
						}
					}
					if (dashboard != null) {
						DriverAcumBL.AddDriverAcumDashboardToTransfer(accum, dashboard);
					} else {
						DriverAcumBL.AddDriverAcumToTransfer(accum);
					}
					// All stored violations after the replay start are removed before the new ones
					// are added. The delete transfer is queued only when something was deleted.
					if (ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), shiftStartTimestamp) > 0) {
						JSONObject obj = new JSONObject();
						obj.put("timestamp", shiftStartTimestamp);
						Transfer transfer = new Transfer();
						transfer.setData(obj.toString());
						transfer.setHosDriverId(driver.getHosDriverId());
						transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
						TransferBL.AddTransferToTransfer(transfer);
					}
					// Repeated violations are removed, and each remaining one is checked against
					// the loaded events, not the recalculated clones, before it is stored and its
					// local id is set ahead of the transfer.
					List<Violation> filteredViolations = ViolationBL.RemoveRepeatedViolations(systemGeneratedViolations);
					for (Violation violation : filteredViolations) {
						if (EventBL.ValidateViolation(violation, events)) {
							violation.setLocalViolationId(ViolationBL.AddViolation(violation));
							ViolationBL.AddViolationToTransferByDynamicAlgorithm(violation);
						}
					}
				}
			}
		} catch (Exception ex){
			Utils.SendErrorToFirebaseCrashlytics("EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange: ", ex.getMessage());
			ApolloLogger.getInstance().e("", "Exception", ex);
		}
	}

	//#endregion USA
}

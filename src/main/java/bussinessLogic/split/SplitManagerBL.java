/*
 * Searches a time-ordered list of duty events, newest first, for an earlier rest period that can
 * pair with a period of newEventHours to form a split rest. Each method walks the list backwards
 * by index and treats index order as time order. The off-time checks use each event's accumulated
 * off-duty hours (offAcumUSA) and need 10 h combined. The sleeper-berth checks measure the gap
 * from a SLEEPER_BERTH duty-status event to the event after it. That gap must be at least 7 h and
 * reach 10 h combined, or in the Texas variants at least 2 h and reach 8 h combined. The Dynamic
 * variants limit the scan to a minDate and maxDate window. Every method returns the matching event
 * or null, and any exception also gives null.
 */
package bussinessLogic.split;

import bussinessLogic.EventBL;

import java.util.List;

import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventType;

public class SplitManagerBL {

    private static final String TAG = "SplitManagerBL";

    /**
     * Returns the latest event after currentTime whose offAcumUSA is at least 2 and reaches 10
     * together with newEventHours. Example: offAcumUSA 3 plus newEventHours 7 gives 10, so that
     * event is returned.
     */
    public static Event checkOffTimeEventForSplit(long currentTime, double newEventHours, List<Event> originalEvents) {
        try {
            // An empty list makes size -1, so the loop is skipped and null is returned.
            int size = originalEvents.size() - 1;
            for (int i = size; i >= 0; i--) {
                Event event = originalEvents.get(i);
                if (event.getTimestamp() > currentTime) {
                    if (event.getOffAcumUSA() >= 2 && event.getOffAcumUSA() + newEventHours >= 10) {
                        return event;
                    }
                } else {
                    return null;
                }
            }
        } catch (Exception exception) {
        }
        return null;
    }

    /**
     * Like the method above, but the window is minDate to maxDate inclusive, and offAcumUSA must
     * be strictly above 2. A tail event later than maxDate also ends the scan with null.
     */
    public static Event checkOffTimeEventForSplitDynamic(long minDate, long maxDate, double newEventHours, List<Event> originalEvents) {
        try {
            int size = originalEvents.size() - 1;
            for (int i = size; i >= 0; i--) {
                Event event = originalEvents.get(i);
                if (event.getTimestamp() >= minDate && event.getTimestamp() <= maxDate) {
                    if (event.getOffAcumUSA() > 2 && event.getOffAcumUSA() + newEventHours >= 10) {
                        return event;
                    }
                } else {
                    return null;
                }
            }
        } catch (Exception exception) {
        }
        return null;
    }

    /**
     * The first pass finds the latest gap of at least 7 h that starts at an event of type 1 with
     * the SLEEPER_BERTH code and reaches 10 h together with newEventHours (e.g. 7.5 + 2.5).
     * The event that closes that gap becomes the candidate. Fewer than two events, or any
     * exception, gives null.
     */
    public static Event checkSBEventForSplit(double newEventHours, List<Event> originalEvents) {
        try {
            int size = originalEvents.size() - 1;
            Event sbEvent = null;
            double prevHours = 0;
            // The loop stops at index 1, so each step pairs an event with the one before it, and
            // index 0 is only ever the opening event of a gap.
            for (int i = size; i > 0; i--) {
                double hours;
                Event newEvent = originalEvents.get(i);
                Event originalEvent = originalEvents.get(i-1);
                if( originalEvent.getEventType() == EventType.DUTY_STATUS.ordinal()
                        && originalEvent.getEventCode() == EventCode.SLEEPER_BERTH.getCode()) {
                    // Timestamps are in seconds, so dividing by 3600.0 gives fractional hours.
                    hours = (newEvent.getTimestamp() - originalEvent.getTimestamp()) / 3600.0;
                    if(hours >= 7 && newEventHours + hours >= 10) {
                        sbEvent = newEvent;
                        prevHours = hours;
                        break;
                    }
                }
            }
            // The second pass looks only at pairs whose closing event is later than sbEvent. It
            // rejects the candidate when one of those pairs is an off-time stretch whose
            // accumulated hours also reach 10 with the sleeper gap.
            if(sbEvent != null) {
                for (int i = size; i > 0; i--) {
                    Event newEvent = originalEvents.get(i);
                    Event originalEvent = originalEvents.get(i-1);

                    if(newEvent.getTimestamp() == sbEvent.getTimestamp())
                        break;

                    if(EventBL.newStatusIsOffTime(originalEvent)) {
                        if(newEvent.getOffAcumUSA() >= 2) {
                            // This is the start of the accumulated off time. Example: a closing
                            // event at T with offAcumUSA 2.5 gives T - 9000. With prevHours 8, the
                            // total is 10.5, so the candidate is dropped if sbEvent is at or
                            // before that start.
                            long minDate = (long) (newEvent.getTimestamp() - newEvent.getOffAcumUSA() * 3600);
                            if(newEvent.getOffAcumUSA() + prevHours >= 10 && sbEvent.getTimestamp() <= minDate)
                                return null;
                        }
                    }
                }
            }

            return sbEvent;
        } catch (Exception exception) {
        }
        return null;
    }

    /**
     * Same two passes as checkSBEventForSplit, limited to a window. Gaps count only if they close
     * at or before maxDate.
     */
    public static Event checkSBEventForSplitDynamic(long minDate, long maxDate, double newEventHours, List<Event> originalEvents) {
        try {
            int size = originalEvents.size() - 1;
            Event sbEvent = null;
            double prevHours = 0;
            for (int i = size; i > 0; i--) {
                double hours;
                Event newEvent = originalEvents.get(i);
                Event originalEvent = originalEvents.get(i-1);
                if(newEvent.getTimestamp() <= maxDate && originalEvent.getEventType() == EventType.DUTY_STATUS.ordinal()
                        && originalEvent.getEventCode() == EventCode.SLEEPER_BERTH.getCode()) {
                    hours = (newEvent.getTimestamp() - originalEvent.getTimestamp()) / 3600.0;
                    if(hours >= 7 && newEventHours + hours >= 10) {
                        sbEvent = newEvent;
                        prevHours = hours;
                        break;
                    }
                }
                // The scan stops once it has examined the pair that closes exactly at minDate. If
                // no timestamp equals minDate, it runs back to the start of the list.
                if(newEvent.getTimestamp() == minDate)
                    break;
            }
            if(sbEvent != null) {
                for (int i = size; i > 0; i--) {
                    Event newEvent = originalEvents.get(i);
                    Event originalEvent = originalEvents.get(i-1);

                    // The second pass also stops at minDate, so off-time stretches closing at or
                    // before minDate cannot reject the candidate.
                    if(newEvent.getTimestamp() == sbEvent.getTimestamp() || newEvent.getTimestamp() == minDate)
                        break;

                    if(EventBL.newStatusIsOffTime(originalEvent)) {
                        if(newEvent.getOffAcumUSA() >= 2) {
                            long minDate1 = (long) (newEvent.getTimestamp() - newEvent.getOffAcumUSA() * 3600);
                            if(newEvent.getOffAcumUSA() + prevHours >= 10 && sbEvent.getTimestamp() <= minDate1)
                                return null;
                        }
                    }
                }
            }

            return sbEvent;
        } catch (Exception exception) {
        }
        return null;
    }

    /**
     * Texas variant: a sleeper gap of at least 2 h that reaches 8 h with newEventHours. A later
     * sleeper gap that would also reach 8 h with the found gap cancels the match.
     */
    public static Event checkSBEventForSplitTexas(double newEventHours, List<Event> originalEvents) {
        try {
            int size = originalEvents.size() - 1;
            Event sbEvent = null;
            double prevHours = 0;
            for (int i = size; i > 0; i--) {
                double hours;
                Event newEvent = originalEvents.get(i);
                Event originalEvent = originalEvents.get(i-1);
                if( originalEvent.getEventType() == EventType.DUTY_STATUS.ordinal()
                        && originalEvent.getEventCode() == EventCode.SLEEPER_BERTH.getCode()) {
                    hours = (newEvent.getTimestamp() - originalEvent.getTimestamp()) / 3600.0;
                    if(hours >= 2 && newEventHours + hours >= 8) {
                        sbEvent = newEvent;
                        prevHours = hours;
                        break;
                    }
                }
            }
            if(sbEvent != null) {
                for (int i = size; i > 0; i--) {
                    Event newEvent = originalEvents.get(i);
                    Event originalEvent = originalEvents.get(i-1);

                    if(newEvent.getTimestamp() == sbEvent.getTimestamp())
                        break;

                    // Example: newEventHours 2 and a found gap of 6 h give 8. A later 3 h sleeper
                    // gap was skipped in the first pass because 3 + 2 is only 5, but here 3 + 6 =
                    // 9, so null is returned.
                    double hours = (newEvent.getTimestamp() - originalEvent.getTimestamp()) / 3600.0;
                    if( originalEvent.getEventType() == EventType.DUTY_STATUS.ordinal()
                            && originalEvent.getEventCode() == EventCode.SLEEPER_BERTH.getCode()
                            && hours >= 2
                            && hours + prevHours >= 8) {
                        return null;
                    }

                }
            }

            return sbEvent;
        } catch (Exception exception) {
        }
        return null;
    }

    /**
     * Texas rules applied inside the window: candidate gaps must close at or before maxDate, and
     * both passes stop at the event timestamped exactly minDate.
     */
    public static Event checkSBEventForSplitTexasDynamic(long minDate, long maxDate, double newEventHours, List<Event> originalEvents) {
        try {
            int size = originalEvents.size() - 1;
            Event sbEvent = null;
            double prevHours = 0;
            for (int i = size; i > 0; i--) {
                double hours;
                Event newEvent = originalEvents.get(i);
                Event originalEvent = originalEvents.get(i-1);
                if(newEvent.getTimestamp() <= maxDate && originalEvent.getEventType() == EventType.DUTY_STATUS.ordinal()
                        && originalEvent.getEventCode() == EventCode.SLEEPER_BERTH.getCode()) {
                    hours = (newEvent.getTimestamp() - originalEvent.getTimestamp()) / 3600.0;
                    if(hours >= 2 && newEventHours + hours >= 8) {
                        sbEvent = newEvent;
                        prevHours = hours;
                        break;
                    }
                }
                if(newEvent.getTimestamp() == minDate)
                    break;
            }
            if(sbEvent != null) {
                for (int i = size; i > 0; i--) {
                    Event newEvent = originalEvents.get(i);
                    Event originalEvent = originalEvents.get(i-1);

                    if(newEvent.getTimestamp() == sbEvent.getTimestamp() || newEvent.getTimestamp() == minDate)
                        break;

                    double hours = (newEvent.getTimestamp() - originalEvent.getTimestamp()) / 3600.0;
                    if( originalEvent.getEventType() == EventType.DUTY_STATUS.ordinal()
                            && originalEvent.getEventCode() == EventCode.SLEEPER_BERTH.getCode()
                            && hours >= 2
                            && hours + prevHours >= 8) {
                        return null;
                    }

                }
            }

            return sbEvent;
        } catch (Exception exception) {
        }
        return null;
    }
}

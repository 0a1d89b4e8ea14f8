package modelClasses.event;

/**
 * Codes of a driving event reassignment between driver and co-driver. The source follows the
 * EventOrigin order; the ack values are the messages both sides write to the assignment node.
 */
public class DrivingEventAssignments {

    public enum DrivingEventSource {
        NONE,
        AUTOMATICALLY_RECORDED,
        EDITED_ENTERED_BY_DRIVER,
        EDIT_REQUESTED_BY_OTHER_DRIVER,
        ASSUMED_FROM_UNIDENTIFIED_DRIVER
    }

    public enum DrivingEventAssignmentAck {
        INITIATED("initiated"),
        ACCEPTED("accepted"),
        REJECTED("rejected"),
        DRIVER_REJECTED("driverRejected"),
        EVENT_REASSIGNED("eventReassigned"),
        ACKNOWLEDGED("acknowledged");

        private final String value;

        DrivingEventAssignmentAck(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}

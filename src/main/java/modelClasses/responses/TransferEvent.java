package modelClasses.responses;

import modelClasses.event.Event;

/**
 * Data of an HOS transfer that adds, edits or deletes one event: the driver's event and, for a
 * carrier edit, the carrier's event.
 */
public class TransferEvent {
    private Event driverEvent;
    private Event carrierEvent;

    public Event getDriverEvent() {
        return driverEvent;
    }

    public Event getCarrierEvent() {
        return carrierEvent;
    }
}

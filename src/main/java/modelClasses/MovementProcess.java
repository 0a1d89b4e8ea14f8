/*
 * Carries the movement-detection state between calls. The four snapshot references are final, so
 * only their contents can change, through MovementSnapshot's setters. The idle and movement
 * locations, odometers, engine hours and ECMValid can each be replaced through a setter. The
 * odometer and engine-hour fields are not constructor arguments, so they read 0 until their
 * setters run.
 */
package modelClasses;

import android.location.Location;

/**
 * The state of the automatic driving / on-duty detection: the first and last snapshots in motion
 * and stopped, the last positions seen idle and moving with their odometer and engine hours, and
 * whether the engine data (ECM) can be trusted.
 */
public class MovementProcess
{
    /**
     * These references are fixed, so a caller cannot swap in another snapshot and must change the
     * existing one's fields instead.
     */
    private final MovementSnapshot firstInMotion;
    private final MovementSnapshot lastInMotion;
    private final MovementSnapshot firstStopped;
    private final MovementSnapshot lastStopped;
    private Location lastIdleKnownLocation;
    private Location lastMovementKnownLocation;
    private boolean ECMValid;
    /**
     * The idle and moving readings form pairs of location, odometer and engine hours, but each
     * value has its own setter and nothing keeps a pair together. A caller that updates one
     * position should also update its odometer and engine hours.
     */
    private double lastIdleOdometer = 0;
    private double lastMovementOdometer = 0;
    private double lastIdleEngineHours = 0;
    private double lastMovementEngineHours = 0;

    /**
     * The snapshots and Location objects are stored as given, not copied, so later changes made
     * through the caller's references show up here. Either location may be null.
     */
    public MovementProcess(MovementSnapshot firstInMotion, MovementSnapshot lastInMotion, MovementSnapshot firstStopped,
                           MovementSnapshot lastStopped, Location lastIdleKnownLocation, Location lastMovementKnownLocation,
                           boolean ECMValid)
    {
        this.firstInMotion = firstInMotion;
        this.lastInMotion = lastInMotion;
        this.firstStopped = firstStopped;
        this.lastStopped = lastStopped;
        this.lastIdleKnownLocation = lastIdleKnownLocation;
        this.lastMovementKnownLocation = lastMovementKnownLocation;
        this.ECMValid = ECMValid;
    }

    public MovementSnapshot getFirstInMotion() { return firstInMotion; }

    public MovementSnapshot getFirstStopped() { return firstStopped; }

    public double getLastIdleEngineHours() { return lastIdleEngineHours; }

    public Location getLastIdleKnownLocation() { return lastIdleKnownLocation; }

    // The fix time (ms) of the last idle position, 0 without one.
    public long getLastIdleKnownTimestamp() { return lastIdleKnownLocation != null ? lastIdleKnownLocation.getTime() : 0L; }

    public double getLastIdleOdometer() { return lastIdleOdometer; }

    public MovementSnapshot getLastInMotion() { return lastInMotion; }

    public Location getLastMovementKnownLocation() { return lastMovementKnownLocation; }

    public MovementSnapshot getLastStopped() { return lastStopped; }

    public void setECMValid(boolean ECMValid) { this.ECMValid = ECMValid; }

    public void setLastIdleEngineHours(double lastIdleEngineHours) { this.lastIdleEngineHours = lastIdleEngineHours; }

    public void setLastIdleKnownLocation(Location lastIdleKnownLocation) { this.lastIdleKnownLocation = lastIdleKnownLocation; }

    public void setLastIdleOdometer(double lastIdleOdometer) { this.lastIdleOdometer = lastIdleOdometer; }

    public void setLastMovementEngineHours(double lastMovementEngineHours) { this.lastMovementEngineHours = lastMovementEngineHours; }

    public void setLastMovementKnownLocation(Location lastMovementKnownLocation) { this.lastMovementKnownLocation = lastMovementKnownLocation; }

    public void setLastMovementOdometer(double lastMovementOdometer) { this.lastMovementOdometer = lastMovementOdometer; }
}

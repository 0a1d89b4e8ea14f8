/*
 * Holds one snapshot of a vehicle's motion state: when motion and stops were first and last seen,
 * and where it was last idle, last moving and at a pivot point, each position with its own
 * timestamp. It also carries ECM and location flags, a motive code and a status text. Every field
 * has a setter, but only firstInMotion, firstStopped, motive and status have getters here. It
 * implements Serializable, so the whole object can go through Java object serialization.
 */
package modelClasses.event;

import java.io.Serializable;

public class EventInformation implements Serializable {

    /**
     * The two flags start false, motive starts at 0 and status starts null, as Java defaults for
     * fields that have no initialiser.
     */
    private boolean ecmConnected;
    /**
     * Every timestamp and coordinate starts at -1 until its setter runs, so -1 marks a value not
     * yet recorded rather than zero. Zero would look the same as a real reading at the equator or
     * prime meridian.
     */
    private long firstInMotion = -1;
    private long firstStopped = -1;
    /**
     * Each idle position is three separate fields with separate setters. Nothing here keeps
     * latitude, longitude and timestamp in step, so callers must set all three together.
     */
    private double lastIdleLocationLatitude = -1;
    private double lastIdleLocationLongitude = -1;
    private long lastIdleLocationTimestamp = -1;
    private long lastInMotion = -1;
    private double lastMovementLocationLatitude = -1;
    private double lastMovementLocationLongitude = -1;
    private long lastMovementLocationTimestamp = -1;
    private long lastStopped = -1;
    private boolean locationEnabled;
    private int motive;
    /**
     * The pivot point is a third position with its own timestamp, set independently of the idle
     * and movement positions; no method here links the three.
     */
    private double pivotLocationLatitude = -1;
    private double pivotLocationLongitude = -1;
    private long pivotLocationTimestamp = -1;
    private String status;

    public long getFirstInMotion() {
        return firstInMotion;
    }

    public long getFirstStopped() {
        return firstStopped;
    }

    public int getMotive() {
        return motive;
    }

    public String getStatus() {
        return status;
    }

    public void setEcmConnected(boolean ecmConnected) {
        this.ecmConnected = ecmConnected;
    }

    public void setFirstInMotion(long firstInMotion) {
        this.firstInMotion = firstInMotion;
    }

    public void setFirstStopped(long firstStopped) {
        this.firstStopped = firstStopped;
    }

    public void setLastIdleLocationLatitude(double lastIdleLocationLatitude) {
        this.lastIdleLocationLatitude = lastIdleLocationLatitude;
    }

    public void setLastIdleLocationLongitude(double lastIdleLocationLongitude) {
        this.lastIdleLocationLongitude = lastIdleLocationLongitude;
    }

    public void setLastIdleLocationTimestamp(long lastIdleLocationTimestamp) {
        this.lastIdleLocationTimestamp = lastIdleLocationTimestamp;
    }

    public void setLastInMotion(long lastInMotion) {
        this.lastInMotion = lastInMotion;
    }

    public void setLastMovementLocationLatitude(double lastMovementLocationLatitude) {
        this.lastMovementLocationLatitude = lastMovementLocationLatitude;
    }

    public void setLastMovementLocationLongitude(double lastMovementLocationLongitude) {
        this.lastMovementLocationLongitude = lastMovementLocationLongitude;
    }

    public void setLastMovementLocationTimestamp(long lastMovementLocationTimestamp) {
        this.lastMovementLocationTimestamp = lastMovementLocationTimestamp;
    }

    public void setLastStopped(long lastStopped) {
        this.lastStopped = lastStopped;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public void setMotive(int motive) {
        this.motive = motive;
    }

    public void setPivotLocationLatitude(double pivotLocationLatitude) {
        this.pivotLocationLatitude = pivotLocationLatitude;
    }

    public void setPivotLocationLongitude(double pivotLocationLongitude) {
        this.pivotLocationLongitude = pivotLocationLongitude;
    }

    public void setPivotLocationTimestamp(long pivotLocationTimestamp) {
        this.pivotLocationTimestamp = pivotLocationTimestamp;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

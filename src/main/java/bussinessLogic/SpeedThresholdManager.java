package bussinessLogic;

/**
 * Speed limits (mph) used to decide that the vehicle moves or stopped. An ELD must switch to
 * driving once the vehicle moves at 5 mph or more; while a movement is already being tracked
 * (a first in-motion snapshot exists) any speed above the stop threshold keeps it moving.
 */
public class SpeedThresholdManager {
    private static final double DRIVING_THRESHOLD_MPH = 5;
    private static final double STOP_THRESHOLD_MPH = 0;
    private static final double MAX_VALID_SPEED_MPH = 200;
    private static final int TIME_BEFORE_TRANSITION_SECONDS = 120;

    public static double getDrivingThresholdMPH() {
        return DRIVING_THRESHOLD_MPH;
    }

    public static double getStopThresholdMPH() {
        return STOP_THRESHOLD_MPH;
    }

    /**
     * How long the vehicle must keep moving before the status changes to driving.
     */
    public static int getTimeBeforeTransitionSeconds() {
        return TIME_BEFORE_TRANSITION_SECONDS;
    }

    /**
     * Rejects readings a vehicle cannot have: negative, not a number, or above 200 mph.
     */
    public static boolean isValidSpeed(double speed) {
        return !Double.isNaN(speed) && speed >= 0 && speed <= MAX_VALID_SPEED_MPH;
    }

    public static boolean shouldTransitionToDriving(double speed, boolean hasFirstInMotionSnapshot) {
        if (!isValidSpeed(speed)) {
            return false;
        }
        return hasFirstInMotionSnapshot ? speed > STOP_THRESHOLD_MPH : speed >= DRIVING_THRESHOLD_MPH;
    }
}

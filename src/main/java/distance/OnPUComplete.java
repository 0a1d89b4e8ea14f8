package distance;

/**
 * Told when the personal-use distance allowed for the day has been driven.
 */
public interface OnPUComplete {
    void PUDistanceCompleteForTheDay();
}

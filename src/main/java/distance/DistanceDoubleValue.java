package distance;

/**
 * A distance travelled, in miles, and who measured it (Core.DistanceProvider ordinal: GPS or ECM).
 */
public class DistanceDoubleValue {
    private final double value;
    private final int provider;
    private final long timestamp;

    public DistanceDoubleValue(double value, int provider) {
        this.value = value;
        this.provider = provider;
        this.timestamp = System.currentTimeMillis() / 1000;
    }

    public double getValue() {
        return value;
    }

    public int getProvider() {
        return provider;
    }

    public long getTimestamp() {
        return timestamp;
    }
}

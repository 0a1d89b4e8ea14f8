package ecm.processors.geometris;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects the notification packets of one measurement record. Each packet starts with its index
 * and the packet count of the record, followed by a slice of the record:
 * [index][count][payload...]. The joined payload is a list of fields, each
 * [id][length][ASCII value]: 1 VIN, 2 engine RPM, 3 vehicle speed (km/h), 4 odometer (km),
 * 5 total engine hours. A packet with index 0 starts a new record.
 */
public class OBDDataInfo {
    private static final int FIELD_VIN = 1;
    private static final int FIELD_RPM = 2;
    private static final int FIELD_SPEED = 3;
    private static final int FIELD_ODOMETER = 4;
    private static final int FIELD_ENGINE_HOURS = 5;

    private final ByteArrayOutputStream payload = new ByteArrayOutputStream();
    private int expectedPackets = -1;
    private int nextIndex = 0;

    /**
     * Packets out of order drop the partial record; the record is rebuilt from the next packet
     * with index 0.
     */
    public void insertPacket(byte[] data) {
        if (data == null || data.length < 2) {
            return;
        }
        int index = data[0] & 0xFF;
        int count = data[1] & 0xFF;
        if (index == 0) {
            payload.reset();
            expectedPackets = count;
            nextIndex = 0;
        }
        if (expectedPackets <= 0 || index != nextIndex || count != expectedPackets) {
            payload.reset();
            expectedPackets = -1;
            nextIndex = 0;
            return;
        }
        payload.write(data, 2, data.length - 2);
        nextIndex++;
    }

    public boolean isFull() {
        return expectedPackets > 0 && nextIndex == expectedPackets;
    }

    /**
     * Returns null when the record is incomplete, malformed or holds none of the known fields.
     */
    public GeoData getGeoData() {
        if (!isFull()) {
            return null;
        }
        byte[] record = payload.toByteArray();
        GeoData geoData = new GeoData();
        boolean found = false;
        int pos = 0;
        try {
            while (pos + 2 <= record.length) {
                int id = record[pos] & 0xFF;
                int length = record[pos + 1] & 0xFF;
                pos += 2;
                if (pos + length > record.length) {
                    return null;
                }
                String value = new String(record, pos, length, StandardCharsets.US_ASCII).trim();
                pos += length;
                switch (id) {
                    case FIELD_VIN:
                        geoData.setVin(value);
                        found = true;
                        break;
                    case FIELD_RPM:
                        geoData.setEngineRPM(Double.parseDouble(value));
                        found = true;
                        break;
                    case FIELD_SPEED:
                        geoData.setVehicleSpeed(Double.parseDouble(value));
                        found = true;
                        break;
                    case FIELD_ODOMETER:
                        geoData.setOdometer(Double.parseDouble(value));
                        found = true;
                        break;
                    case FIELD_ENGINE_HOURS:
                        geoData.setEngTotalHours(Double.parseDouble(value));
                        found = true;
                        break;
                    default:
                        break;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return found ? geoData : null;
    }
}

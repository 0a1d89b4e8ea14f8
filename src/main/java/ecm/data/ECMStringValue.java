package ecm.data;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * A text reading from the ECM, such as the VIN or the firmware version, with the time it was
 * taken (now, unless the driver sets the device's time).
 */
public class ECMStringValue implements Serializable {

    private String value;
    private Date timestamp;

    public ECMStringValue(String value) {
        this.value = value;
        this.timestamp = Calendar.getInstance().getTime();
    }

    public String getValue() {
        return value;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}

package ecm.data;

import java.io.Serializable;

/**
 * A text reading from the ECM, such as the VIN or the firmware version.
 */
public class ECMStringValue implements Serializable {

    private String value;

    public ECMStringValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

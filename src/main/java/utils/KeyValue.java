package utils;

import java.io.Serializable;

/**
 * A choice of a list: its id, the text shown, and an optional second text (e.g. a state's
 * abbreviation beside its full name).
 */
public class KeyValue implements Serializable {
    private final int id;
    private final String value;
    private final String value2;

    public KeyValue(int id, String value) {
        this(id, value, "");
    }

    public KeyValue(int id, String value, String value2) {
        this.id = id;
        this.value = value;
        this.value2 = value2;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getValue2() {
        return value2;
    }

    @Override
    public String toString() {
        return value;
    }
}

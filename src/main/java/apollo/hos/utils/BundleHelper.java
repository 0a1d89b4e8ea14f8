package apollo.hos.utils;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Reads serializable extras with their type checked, so a missing or different value gives null.
 */
public class BundleHelper {

    @SuppressWarnings("deprecation")
    public static <T> T getSerializable(Bundle bundle, String key, Class<T> type) {
        if (bundle == null) {
            return null;
        }
        Object value = bundle.getSerializable(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public static <T> T getSerializableExtra(Intent intent, String key, Class<T> type) {
        return intent != null ? getSerializable(intent.getExtras(), key, type) : null;
    }

    /** A list put as a Serializable ArrayList; null when absent. */
    @SuppressWarnings({"deprecation", "unchecked"})
    public static <T> ArrayList<T> getSerializableArrayList(Bundle bundle, String key) {
        if (bundle == null) {
            return null;
        }
        Object value = bundle.getSerializable(key);
        return value instanceof ArrayList ? (ArrayList<T>) value : null;
    }

    public static <T> ArrayList<T> getSerializableArrayListExtra(Intent intent, String key) {
        return intent != null ? getSerializableArrayList(intent.getExtras(), key) : null;
    }
}

package apollo.hos.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import services.ApolloLogger;

/**
 * Remembers which behaviours of a custom build took effect, as a set of tags kept with the app.
 */
public class CustomBuildTagTracker {
    private static final String PREFERENCES_NAME = "CustomBuildTags";
    private static final String TAGS_KEY = "tags";

    public static void addTag(Context context, String tag) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Set<String> tags = new HashSet<>(preferences.getStringSet(TAGS_KEY, new HashSet<>()));
        if (tags.add(tag)) {
            preferences.edit().putStringSet(TAGS_KEY, tags).apply();
            ApolloLogger.getInstance().i("CustomBuildTagTracker", "Custom build tag: " + tag);
        }
    }
}

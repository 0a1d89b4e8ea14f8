package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's language, kept apart from the phone's. The chosen code is stored and applied to
 * every context an activity is built on.
 */
public class LocaleManager {

    private static final String LANGUAGE_KEY = "language_key";

    /** Language codes offered, in the order of the language pickers; the language id is the index plus one. */
    static final String[] LANGUAGES = {"en", "es", "fr"};
    private static final String[] LANGUAGE_NAMES = {"English", "Español", "Français"};

    private static SharedPreferences getPreferences(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return appContext.getSharedPreferences("LocaleManager", Context.MODE_PRIVATE);
    }

    /** Language code in use; English when none was chosen. */
    public static String getLanguage() {
        Context context = MyApplication.GetAppContext();
        if (context == null) {
            return LANGUAGES[0];
        }
        return getPreferences(context).getString(LANGUAGE_KEY, LANGUAGES[0]);
    }

    /** Language id of the code in use: 1 English, 2 Spanish, 3 French. */
    public static Integer getLangId() {
        int index = getLenOption().indexOf(getLanguage());
        return index < 0 ? 1 : index + 1;
    }

    /** Language codes, in picker order. */
    public static ArrayList<String> getLenOption() {
        return new ArrayList<>(Arrays.asList(LANGUAGES));
    }

    /** Language names, in picker order. */
    public static List<String> getLenguageOption() {
        return new ArrayList<>(Arrays.asList(LANGUAGE_NAMES));
    }

    /** Wraps the context so its resources use the stored language. */
    public static Context setLocale(Context context) {
        String language = getPreferences(context).getString(LANGUAGE_KEY, LANGUAGES[0]);
        return updateResources(context, language);
    }

    /** Stores the language and wraps the context with it. */
    public static Context setNewLocale(Context context, String language) {
        getPreferences(context).edit().putString(LANGUAGE_KEY, language).apply();
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}

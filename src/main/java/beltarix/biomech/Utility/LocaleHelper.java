package beltarix.biomech.Utility;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the app language that ConfigTableLoader stores under "SELECTED_LANGUAGE"; until the
 * server has sent one, the device language stays.
 */
public class LocaleHelper {

    public static String getSavedLanguage(Context context) {
        // Until a language is stored, the device language is returned.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("SELECTED_LANGUAGE", Locale.getDefault().getLanguage());
    }

    public static Context wrapContext(Context context, String language) {
        // Only the locale of a copy of the current configuration changes. The returned context
        // must be used for resources to follow the language.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }
}

/*
 * Returns a context whose resources use the language code saved under "language" in the settings
 * preferences, or the given context unchanged when none is saved.
 */
package ext.app.context.locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context in the app's saved language; with none saved, the device's.
 */
public class LocaleHelper {
    public static Context wrapContext(Context context) {
        String language = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("language", "");
        if (language.isEmpty()) {
            return context;
        }
        // The configuration is copied, so the caller's own keeps its locale; "fr" here yields
        // French resources.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        return context.createConfigurationContext(config);
    }
}

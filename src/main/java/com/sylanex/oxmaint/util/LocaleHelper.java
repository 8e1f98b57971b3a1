/*
 * Switches the app to a language code: sets the JVM default locale, writes a copied configuration
 * with that locale and its layout direction into the context's resources, and returns a context
 * built from the same configuration.
 */
package com.sylanex.oxmaint.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** Applies the language the user picked to a context's resources. */
public class LocaleHelper {

    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}

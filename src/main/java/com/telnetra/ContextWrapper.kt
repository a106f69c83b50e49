/*
 * Builds a context whose resources use a requested language. wrap reads the current locale, and
 * when language is non-empty and differs from it, makes it the JVM default and writes it into the
 * configuration. It then derives a configuration context, or updates the resources in place on
 * older APIs, and wraps the result. The helper methods split locale access between the Android N
 * locale list and the older single locale field.
 */
package com.telnetra

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

class ContextWrapper(base: Context) : android.content.ContextWrapper(base) {

    companion object {

        fun wrap(context: Context, language: String?): ContextWrapper {
            var context = context
            val res = context.resources
            val configuration = res.configuration

            val sysLocale: Locale
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sysLocale = getSystemLocale(configuration)
            } else {
                sysLocale = getSystemLocaleLegacy(configuration)
            }

            // Example: with a system language of en, passing de switches the locale, while passing
            // en or an empty string leaves the configuration unchanged.
            if (language != "" && !sysLocale.language.equals(language)) {
                val locale = Locale(language)
                Locale.setDefault(locale)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setSystemLocale(configuration, locale)
                } else {
                    setSystemLocaleLegacy(configuration, locale)
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Returns a new context built from the configuration; before API 17 the existing
                // resources are updated in place instead.
                context = context.createConfigurationContext(configuration)
            } else {
                context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
            }
            return ContextWrapper(context)
        }

        @SuppressWarnings("deprecation")
        fun getSystemLocaleLegacy(config: Configuration): Locale {
            return config.locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun getSystemLocale(config: Configuration): Locale {
            // Index 0 is the highest-priority locale in the list.
            return config.locales[0]
        }

        @SuppressWarnings("deprecation")
        fun setSystemLocaleLegacy(config: Configuration, locale: Locale) {
            config.locale = locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun setSystemLocale(config: Configuration, locale: Locale) {
            config.setLocale(locale)
        }
    }
}

/*
 * Applies the language saved in RecorderPreferences to a Context and wraps the result, so
 * resources resolve in the chosen language. applyLocale parses the saved code into a Locale, sets
 * it as the JVM default, writes it into the application resources configuration and, on API 17 and
 * later, derives a context from that configuration. The get and set helpers choose the API 24
 * locale-list calls or the deprecated single locale field by SDK level.
 */
package com.torneren.V3;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class V3ContextWrapper extends ContextWrapper {

    public V3ContextWrapper(Context base) {
        super(base);
    }

    /**
     * 封装context，应用选择的语言
     *
     * @param context
     * @return
     */
    public static ContextWrapper wrapContext(Context context) {
        Context c = applyLocale(context);

        return new V3ContextWrapper(c);
    }

    public static Context applyLocale(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = parseLocale(RecorderPreferences.getLanguageCode(context));
        // Setting the default too makes Locale-dependent formatting elsewhere in the process
        // follow the chosen language.
        Locale.setDefault(locale);
        setLocale(configuration, locale);
        // Updates the application configuration in place, so lookups through the application
        // context see the locale as well; createConfigurationContext alone would affect only the
        // returned context.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= 17) {
            context = context.createConfigurationContext(configuration);
        }
        return context;
    }

    private static Locale parseLocale(String language) {
        Locale locale;
        if (language.contains("-")) {
            // "zh-CN" gives Locale("zh", "CN"); a bare code such as "en" takes the else branch
            // with no country.
            String[] args = language.split("-");

            locale = new Locale(args[0], args[1]);
        } else {
            locale = new Locale(language);
        }

        return locale;
    }

    /**
     * 得到系统当前的语言类别
     *
     * @param context
     */
    public static Locale getAppLocale(Context context) {
        Resources res = context.getApplicationContext().getResources();
        Configuration config = res.getConfiguration();
        return getLocale(config);
    }

    public static Locale getLocale(Configuration config) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? getLocaleApi24(config) : getLocaleLegacy(config);
    }

    @SuppressWarnings("deprecation")
    public static void setLocale(Configuration config, Locale target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setLocaleApi24(config, target);
        } else {
            setLocaleLegacy(config, target);
        }
    }

    @SuppressWarnings("deprecation")
    public static Locale getLocaleLegacy(Configuration config) {
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocaleApi24(Configuration config) {
        // On API 24 and later the first entry of the locale list is the primary locale.
        return config.getLocales().get(0);
    }

    @SuppressWarnings("deprecation")
    public static void setLocaleLegacy(Configuration config, Locale locale) {
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setLocaleApi24(Configuration config, Locale locale) {
        config.setLocale(locale);
    }

    @Override
    public Object getSystemService(String name) {
        // Audio service requests go to the application context instead of this wrapper's base
        // context.
        if (Context.AUDIO_SERVICE.equals(name))
            return getApplicationContext().getSystemService(name);
        return super.getSystemService(name);
    }
}

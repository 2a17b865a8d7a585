/*
 * An eagerly built singleton with no state; getLanguage reads the language code of the primary
 * locale in the given context's current configuration.
 */
package com.common.common.utils;

import android.content.Context;

public class LocaleUtils {
    private static final LocaleUtils instance = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return instance;
    }

    /**
     * The language code of the device locale, e.g. "en".
     */
    public String getLanguage(Context ctx) {
        return ctx.getResources().getConfiguration().locale.getLanguage();
    }
}

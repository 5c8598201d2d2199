/*
 * Reads the device's system locale rather than the app's, from the system Resources configuration.
 */
package com.rallavex.pawfit.ext

import android.content.res.Resources
import android.os.Build
import android.os.LocaleList

import java.util.Locale

fun getSystemLocale(): Locale? {
    var locale: Locale? = null
    runSafely {
        // From API 24 the first entry of the locale list is used; below it, or when the list is
        // empty, the deprecated single locale field is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList: LocaleList = Resources.getSystem().configuration.locales
            locale = if (localeList.isEmpty) {
                null
            } else {
                localeList.get(0)
            }
        }
        if (locale == null) {
            locale = Resources.getSystem().configuration.locale
        }
    }
    return locale
}

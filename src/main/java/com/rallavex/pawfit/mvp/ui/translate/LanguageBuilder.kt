/*
 * Keeps one ILanguage instance matched to the app's language setting. It resolves the locale on
 * every call but rebuilds the instance only when that locale changes.
 */
package com.rallavex.pawfit.mvp.ui.translate

import com.rallavex.pawfit.common.util.LangUtils
import com.rallavex.pawfit.value.ConstValue
import java.util.Locale

object LanguageBuilder {
    private lateinit var languageImpl:ILanguage
    private var cachedLocale: Locale?=null
    fun currentLanguage(): ILanguage {
        val cached = cachedLocale
        val locale = ConstValue.toLocale(LangUtils.getLanguage())
        if (locale != cached) {
            cachedLocale = locale

            // Locale.CHINA gets the Chinese implementation, and every other locale falls back to
            // English.
            languageImpl = when (locale) {
                Locale.CHINA  -> {
                    ChineseLanguage()
                }
                else ->{
                    EnglishLanguage()
                }
            }
        }
        return languageImpl
    }
}

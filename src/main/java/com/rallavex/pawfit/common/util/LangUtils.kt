/*
 * Keeps the app's display language in step with a code stored in recordRepository on the App
 * object. setLanguage stores a code, then applyLocale reads it back, builds a Locale through
 * ConstValue.toLocale, and writes it into a Context's resource configuration and the process
 * default. applyLocale then stores the tag returned by getCurrentLanguage. wrapContext applies the
 * same stored code when a Context is being set up and returns the context to use.
 */
package com.rallavex.pawfit.common.util

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.ext.appContext
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.value.ConstValue
import java.util.Locale

object LangUtils {
    /**
     * 获取指定语言的Locale语言环境
     * @param lang 语言码
     * @return java.util.Locale
     */
    @JvmStatic
    fun getLangLocate(lang: String?): Locale {
        return ConstValue.toLocale(lang)
    }

    /**
     * 将当前语言应用到Context，并保存当前语言
     * @param context the context
     */
    @JvmStatic
    fun applyLocale(context: Context) {
        // This reads the stored code first, so callers must save a new code before calling here,
        // as setLanguage does.
        updateResources(context, getLanguage())
        saveLanguage(getCurrentLanguage().languageTag)
    }

    /**
     * 将当前语言应用到Context
     * @param ctx the context
     * @param language the language
     */
    @JvmStatic
    private fun updateResources(ctx: Context, language: String?) {
        val res = ctx.resources
        val config = res.configuration
        val dm = res.displayMetrics
        val locale = getLangLocate(language)
        // This also changes Locale.getDefault for the whole process, not only this Context's
        // resources.
        setConfigLocale(config, locale)
        res.updateConfiguration(config, dm)
    }

    private fun setConfigLocale(config: Configuration, loc: Locale) {
        config.setLocale(loc)
        Locale.setDefault(loc)
    }

    /**
     * 改变app语言
     * @param language 语言码
     */
    @JvmStatic
    fun setLanguage(language: String?) {
        // Saving must come first, because applyLocale reads the language back from the repository.
        saveLanguage(language)
        applyLocale(appContext)
    }

    /**
     * 获取当前的语言
     */
    fun getLanguage(): String? {
        return getApp().recordRepository.language
    }

    fun wrapContext(context: Context): Context {
        val resultContext: Context
        // From Android N the result is a new context built from the updated configuration; below
        // that the passed context is updated in place and returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            updateResources(context, getLanguage())
            resultContext = context.createConfigurationContext(context.resources.configuration)
        } else {
            updateResources(context, getLanguage())
            resultContext = context
        }
        return resultContext
    }

    fun saveLanguage(language: String?) {
        getApp().recordRepository.language = language
    }
}

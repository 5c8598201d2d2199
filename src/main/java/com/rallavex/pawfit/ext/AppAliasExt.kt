/*
 * Top-level shortcuts: darkUtils and appContext call getDarkUtils() and getAppContext() on every
 * read, and getCurrentLanguage returns currentLanguage.
 */
@file:JvmName("AppAliasExtKt")

package com.rallavex.pawfit.ext

import android.content.Context
import com.rallavex.pawfit.mvp.ui.translate.ILanguage
import com.rallavex.pawfit.mvp.ui.view.DarkUtils

val darkUtils: DarkUtils get() = getDarkUtils()

val appContext: Context get() = getAppContext()

fun getCurrentLanguage(): ILanguage = currentLanguage

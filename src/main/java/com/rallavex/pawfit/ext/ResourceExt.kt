/*
 * Top-level helpers that read app resources, convert between dp, sp and px, and build resources
 * for a given locale without a Context at the call site. String, array, integer, boolean and
 * plural lookups go through appResources, read from getCurrentLanguage() on each access, so they
 * follow the app's chosen language. Colors, drawables and dimensions come from appContext instead.
 * The per-locale helpers copy the current configuration, replace only the locale, and create a new
 * configuration context on every call. The View variants use the view's own resources in edit
 * mode.
 */
package com.rallavex.pawfit.ext

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.ViewConfiguration
import androidx.annotation.ArrayRes
import androidx.annotation.BoolRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.IntegerRes
import androidx.annotation.PluralsRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.pawfit.common.util.ResourcesCompat
import com.rallavex.pawfit.mvp.ui.view.DividerItemDecoration
import java.util.Locale

/**
 * Rescales a size by app density over system density, rounding half up. With app density 2.0 and
 * system density 3.0, 90 becomes 90*2/3+0.5 = 60.5, so 60; equal densities leave it unchanged.
 */
fun scaleHeightToDevice(originHeight: Int): Int {
    return (originHeight * appContext.resources.displayMetrics.density / Resources.getSystem().displayMetrics.density + 0.5).toInt()
}

fun getDimenAdapted(@DimenRes resId: Int): Int {
    return (scaleDimenToDevice(getDimenFloat(resId)))
}

/**
 * Layout previews take the view's own resources; at runtime the appContext resources are used.
 */
private fun View.getResourcesOf(): Resources {
    return if (isInEditMode) resources else appContext.resources
}

fun getTouchSlop(): Int {
    return ViewConfiguration.get(appContext).scaledTouchSlop
}

fun getRawResourceUri(@RawRes soundId: Int): Uri {
    return Uri.parse("android.resource://" + appContext.packageName + "/" + soundId)
}

/**
 * Looks the dimen up by name among framework resources; getIdentifier returns 0 when it is
 * missing, and then the height is 0.
 */
fun getStatusBarHeight(): Int {
    @SuppressLint("InternalInsetResource", "DiscouragedApi") val resourceId =
        appResources.getIdentifier(
            "status_bar_height",
            "dimen",
            "android"
        )
    // Scales by system density over app density, the inverse of scaleHeightToDevice, then rounds
    // half up.
    return if (resourceId > 0) (appResources.getDimension(resourceId) * Resources.getSystem().displayMetrics.density / appContext.resources.displayMetrics.density + 0.5).toInt() else 0
}

fun getStringArray(@ArrayRes resId: Int): Array<String> {
    return appResources.getStringArray(resId)
}

fun getString(@StringRes resId: Int): String {
    return appResources.getString(resId)
}

/**
 * Resolved in the given locale whatever the app language is; each call builds a new configuration
 * context.
 */
fun getStringForLocale(@StringRes resId: Int, locale: Locale): String {
    return getLocaleResource(locale).getString(resId)
}

fun getStringValue(@StringRes resId: Int): String {
    return getString(resId)
}

fun getTextArray(@ArrayRes resId: Int): Array<CharSequence> {
    return appResources.getTextArray(resId)
}

fun createDividerDecoration(@DrawableRes drawableRes: Int, height: Int = 1): RecyclerView.ItemDecoration {
    return DividerItemDecoration(appContext, 1, getDrawableRes(drawableRes)).apply {
        setDividerHeight(height)
    }
}

/**
 * Uses the system density, so it can differ from appDpToPx when the app's density is not the
 * system's. For example, 8dp at density 2.75 gives 8*2.75+0.5 = 22.5, so 22.
 */
fun dpToPx(dp: Float): Int {
    val density: Float = Resources.getSystem().displayMetrics.density
    return (dp * density + 0.5f).toInt()
}

fun View.viewDpToPx(dp: Float): Int {
    val density: Float = resources.displayMetrics.density
    return (dp * density + 0.5f).toInt()
}

fun Context.contextDpToPx(dp: Float): Int {
    val density: Float = applicationContext.resources.displayMetrics.density
    return (dp * density + 0.5f).toInt()
}

fun appDpToPx(dp: Float): Int {
    val density: Float = appContext.resources.displayMetrics.density
    return (dp * density + 0.5f).toInt()
}

/**
 * Without this JvmName, both appDpToPx forms would compile to the same static method taking a
 * float and clash.
 */
@JvmName("appDpToPxOf")
fun Float.appDpToPx(): Int = appDpToPx(this)

fun View.viewDpToPxEdit(dp: Float): Int {
    val density: Float = getResourcesOf().displayMetrics.density
    return (dp * density + 0.5f).toInt()
}

/**
 * Treats sp as dp, so the user's font scale is not applied; 14 at density 2 gives 28 px.
 */
fun spToPx(sp: Int): Int {
    return appDpToPx(sp.toFloat())
}

fun Int.pxToDp(): Float {
    val density: Float = appContext.resources.displayMetrics.density
    // Rounds to a whole dp before returning a Float: 45 px at density 2 is 22.5+0.5, truncated to
    // 23, giving 23.0.
    return (this / density + 0.5f).toInt().toFloat()
}

fun View.pxToDpOfView(px: Int): Float {
    val density: Float = getResourcesOf().displayMetrics.density
    return (px / density + 0.5f).toInt().toFloat()
}

fun pxToDpCurrent(px: Int): Float {
    val density: Float = appContext.resources.displayMetrics.density
    return (px / density + 0.5f).toInt().toFloat()
}

fun getResourceUriString(@DrawableRes resId: Int): String {
    return ResourcesCompat.toUriString(resId)
}

private val resources get() = appContext.resources

fun getBoolean(@BoolRes resId: Int): Boolean = appResources.getBoolean(resId)

fun getColor(@ColorRes resId: Int): Int = ContextCompat.getColor(appContext, resId)


/**
 * In edit mode, reads the color from the view's resources without a theme.
 */
fun View.getColorForView(@ColorRes resId: Int): Int = if (isInEditMode) resources.getColor(resId) else ContextCompat.getColor(appContext, resId)

fun getColorStateList(@ColorRes resId: Int): ColorStateList? =
    ContextCompat.getColorStateList(appContext, resId)

fun getDefaultCountry() : String {
    val systemLocales = Resources.getSystem().configuration.locale.country
    // A language-only locale such as plain English has an empty country, so GB is returned.
    return if (systemLocales.isNullOrBlank()) "GB" else systemLocales
}

fun getDimenFloat(@DimenRes resId: Int): Float {
    return resources.getDimension(resId)
}

fun getDimenPixelSize(@DimenRes resId: Int): Int {
    return resources.getDimensionPixelSize(resId)
}

fun decodeBitmap(@DrawableRes resId: Int) = BitmapFactory.decodeResource(appResources, resId)

fun getDrawableRes(@DrawableRes resId: Int): Drawable? {
    return ContextCompat.getDrawable(appContext, resId)
}

@JvmName("getDrawableResOf")
fun @receiver:DrawableRes Int.getDrawableRes(): Drawable = getDrawableRes(this)!!

fun getIntArray(@ArrayRes resId: Int): IntArray {
    return appResources.getIntArray(resId)
}

fun getInteger(@IntegerRes resId: Int): Int {
    return appResources.getInteger(resId)
}

// Resources of the localized application context
private val appResources get() = getCurrentLanguage().context.resources

/**
 * Public view of the localized resources, fetched again on each read, so it follows language
 * changes.
 */
val resourcesNonNull: Resources get() = appResources


fun createLocaleContext(locale: Locale): Context {
    // Copying the current configuration keeps density, orientation and other settings; only the
    // locale changes.
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(locale)
    return appContext.createConfigurationContext(configuration)
}

fun getLocaleResource(locale: Locale): Resources {
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(locale)
    return appContext.createConfigurationContext(configuration).resources
}

@SuppressLint("InternalInsetResource")
fun getNavigationBarHeight(): Int {
    var resourceId = appResources.getIdentifier("navigation_bar_height", "dimen", "android")
    return appResources.getDimensionPixelSize(resourceId)
}

/**
 * The quantity picks the plural form under the given locale's rules, and formatArgs fill the
 * chosen string, so the number must also be in formatArgs if the text shows it.
 */
fun getQuantityStringForLocale(@PluralsRes resId: Int, locale: Locale, quantity: Int, vararg formatArgs: Any): String {
    return getLocaleResource(locale).getQuantityString(resId, quantity, *formatArgs)
}

fun Bitmap.getBitmapHeightAdapted(): Int {
    return (scaleHeightToDevice(height))
}

/**
 * Width goes through the same density ratio as height, since scaleHeightToDevice only multiplies
 * by that ratio.
 */
fun Bitmap.getBitmapWidthAdapted(): Int {
    return (scaleHeightToDevice(width))
}

fun getQuantityString(@PluralsRes resId: Int, quantity: Int, vararg formatArgs: Any): String {
    return appResources.getQuantityString(resId, quantity, *formatArgs)
}

/**
 * Float input counterpart of scaleHeightToDevice, with the same ratio and rounding.
 */
fun scaleDimenToDevice(originHeight: Float): Int {
    return (originHeight * appContext.resources.displayMetrics.density / Resources.getSystem().displayMetrics.density + 0.5).toInt()
}

/**
 * The string of the current language, formatted with formatArgs when there are any.
 */
fun getString2(@StringRes resId: Int, vararg formatArgs: Any): String =
    if (formatArgs.isEmpty()) getString(resId) else appResources.getString(resId, *formatArgs)

/**
 * The call is package-qualified so it resolves to the top-level getString2 and not back to this
 * extension with the Int as implicit receiver. The JvmName avoids a clash with the top-level form
 * on the JVM.
 */
@JvmName("getString2Of")
fun @receiver:StringRes Int.getString2(vararg formatArgs: Any): String = com.rallavex.pawfit.ext.getString2(this, *formatArgs)

fun getColor2(@ColorRes resId: Int): Int = getColor(resId)

/**
 * Both getColor2 forms forward to getColor; the JvmName keeps their static JVM signatures apart.
 */
@JvmName("getColor2Of")
fun @receiver:ColorRes Int.getColor2(): Int = getColor(this)

/*
 * Holds a theme mode (follow system, light or dark) and a cached dark flag, and answers every
 * colour, drawable and resource choice from that flag. reloadMode reads the stored mode from the
 * app's record repository, setThemeMode writes it back, and refresh or updateOnConfigChanged
 * recompute the flag. The pickers read only the cached flag, so they stay stale until one of those
 * calls runs. Some helpers read the flag through getDarkUtils() instead of this object's field.
 * refreshThemeViews walks a view tree and asks each themed view to restyle itself.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.Theme
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.clearTint
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setStatusBarDarkFont
import com.rallavex.pawfit.ext.setTint

class DarkUtils constructor(
    ctx: Context
) {
    private val context = ctx
    /**
     * Starts as follow-system until reloadMode or setThemeMode replaces it.
     */
    private var themeMode: Int = MODE_FOLLOW_SYSTEM
    /**
     * Stays false until the first reloadMode or refresh, so before that every picker returns its
     * light value even when the system is in night mode.
     */
    private var dark = false

    companion object {
        const val MODE_FOLLOW_SYSTEM = 0
        const val MODE_LIGHT = 1
        const val MODE_DARK = 2

        /**
         * Any value other than light or dark, including an unknown int, gets the follow-system
         * name, which matches how resolveDark treats it.
         */
        fun getModeName(mode: Int): String {
            return when (mode) {
                MODE_LIGHT -> getString2(R.string.Normal_mode)
                MODE_DARK -> getString2(R.string.Dark_mode)
                else -> getString2(R.string.follow_system)
            }
        }
    }

    /**
     * MODE_DARK gives true whatever the system says; 0 or an out-of-range value such as 7 falls to
     * the else branch and follows the system night flag.
     */
    private fun resolveDark(context: Context): Boolean {
        return when (themeMode) {
            MODE_LIGHT -> false
            MODE_DARK -> true
            else -> isSystemDark(context)
        }
    }

    fun getThemeMode(): Int = themeMode

    /**
     * The mode must be read before resolving, because resolveDark branches on themeMode.
     */
    fun reloadMode() {
        themeMode = App.instance.recordRepository.themeMode
        dark = resolveDark(context)
    }

    fun isDark(): Boolean = dark

    fun isSystemDark(context: Context): Boolean {
        // Keeps only the night bits of uiMode, so both UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED count as not dark.
        return context.resources.configuration.uiMode and
                android.content.res.Configuration.UI_MODE_NIGHT_MASK ==
                android.content.res.Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Refreshes the dark flag and always returns true.
     */
    fun updateOnConfigChanged(newConfig: Configuration?): Boolean {
        // newConfig is not read; refresh resolves from the stored context's configuration, so the
        // flag follows only what that context's resources report.
        refresh()
        return true
    }

    fun setThemeMode(newMode: Int) {
        // Unknown values are kept as follow-system in memory. The raw value is stored below, so 7
        // becomes 0 here while the repository holds 7; a later reloadMode reads 7, and resolveDark
        // still treats it as follow-system.
        themeMode = when (newMode) {
            MODE_LIGHT -> MODE_LIGHT
            MODE_DARK -> MODE_DARK
            else -> MODE_FOLLOW_SYSTEM
        }
        App.instance.recordRepository.themeMode = newMode
        refresh()
    }

    fun selectDrawable(lightDrawable: Drawable?, darkDrawable: Drawable?): Drawable? {
        return if (dark) darkDrawable else lightDrawable
    }

    fun selectDrawableLazy(
        getLightDrawable: () -> Drawable,
        getDarkDrawable: () -> Drawable
    ): Drawable? {
        // Only the chosen lambda runs, so the other theme's drawable is never loaded.
        return if (dark) getDarkDrawable.invoke() else getLightDrawable.invoke()
    }

    fun selectRes(lightRes: Int, darkRes: Int): Int {
        return if (dark) darkRes else lightRes
    }

    fun applyToolbarColor(toolbar: Toolbar) {
        if (dark) {
            toolbar.setBackgroundColor(getColor2(R.color.colorBackgroundBlack))
        } else {
            toolbar.setBackgroundColor(Color.WHITE)
        }
    }

    fun applyToolbarBackground(toolbar: Toolbar) {
        if (dark) {
            toolbar.setBackgroundColor(getColor2(R.color.colorBackgroundBlack))
        } else {
            // The light theme uses the shape_main drawable here, while applyToolbarColor uses
            // plain white.
            toolbar.setBackgroundResource(R.drawable.shape_main)
        }
    }

    /**
     * On light, getImageTint is null and no light colour is passed, so the clear icon has its tint
     * removed; on dark, it gets the dark-mode image tint. The item icon follows the same rule only
     * when tintIcon is true.
     */
    fun applyPetEditorItem(item: PetEditorItemView, tintIcon: Boolean = false) {
        item.editText.setTextColor(getDarkUtils().getTextPrimaryColor())
        item.editText.setHintTextColor(getDarkUtils().getTextDisabledColor())
        item.setBackgroundColor(getDarkUtils().getCardColor())
        item.setDecLineColor(getDarkUtils().getDecLineColor())
        item.getArrowIcon().setTint(getDarkUtils().getArrowColor())
        getDarkUtils().tintImage(
            imageView = item.getClearEditIcon(),
            darkColor = getDarkUtils().getImageTint()
        )
        if (tintIcon) {
            getDarkUtils().tintImage(
                imageView = item.getIcon(),
                darkColor = getDarkUtils().getImageTint()
            )
        }
    }

    fun applyProfileEditLayout(item: ProfileEditLayout, tintIcon: Boolean = false) {
        item.editText.setTextColor(getDarkUtils().getTextPrimaryColor())
        item.getExtrasText().setTextColor(getDarkUtils().getTextPrimaryColor())
        item.editText.setHintTextColor(getDarkUtils().getTextDisabledColor())
        item.editText.setBackgroundColor(getDarkUtils().getCardColor())
        getDarkUtils().tintImage(
            imageView = item.getClearEditIcon(),
            darkColor = getDarkUtils().getImageTint()
        )
    }

    fun applyStatusBarDarkFont(activity: Activity) {
        // The inverted flag asks for dark status-bar icons on the light theme and light icons on
        // the dark theme.
        activity.setStatusBarDarkFont(!getDarkUtils().isDark())
    }

    fun tintImage(
        imageView: ImageView,
        lightColor: Int? = null,
        darkColor: Int? = null,
    ) {
        // A null colour for the active theme clears any earlier tint instead of keeping it, so
        // switching themes never leaves the other theme's tint behind.
        if (dark) {
            if (darkColor == null) {
                imageView.clearTint()
            } else {
                imageView.setTint(darkColor)
            }
        } else {
            if (lightColor == null) {
                imageView.clearTint()
            } else {
                imageView.setTint(lightColor)
            }
        }
    }

    fun refreshThemeViews(parent: ViewGroup, isInit: Boolean) {
        // The parent is styled before its children, so the walk is depth-first and pre-order.
        if (parent is IThemeView && parent !is IThemeExclude) {
            parent.applyTheme(isInit)
        }
        for (index in 0 until parent.childCount) {
            // The ViewGroup branch comes first, so an excluded group is not styled itself, but its
            // children are still visited and checked on their own.
            when (val child = parent.getChildAt(index)) {
                is ViewGroup -> {
                    refreshThemeViews(child, isInit)
                }

                // Plain views that are not themed, or that are excluded, are left as they are.
                !is IThemeView ,
                is IThemeExclude -> {
                    // not themed or explicitly excluded
                }

                else -> {
                    child.applyTheme(isInit)
                }
            }
        }
    }

    /**
     * Keeps themeMode and only recomputes the flag, which matters under follow-system after the
     * system night mode changes.
     */
    fun refresh() {
        dark = resolveDark(context)
    }

    val dialogTheme: Theme
        get() {
            // Gives material dialogs the theme matching the flag.
            return if (getDarkUtils().isDark()) Theme.DARK else Theme.LIGHT
        }

    // drawables
    val tipBackground: Int
        get() {
            return if (dark) {
                R.drawable.bg_tip_dark
            } else {
                R.drawable.bg_tip
            }
        }

    /**
     * Only the dark variant differs from tipBackground; on light both return bg_tip.
     */
    val tipBackgroundSecondary: Int
        get() {
            return if (dark) {
                R.drawable.bg_tip_dark2
            } else {
                R.drawable.bg_tip
            }
        }

    fun getRippleBackground(): Drawable? {
        // Picks the ripple resource id first, then resolves it to a drawable, which may be null.
        return getDrawableRes(getDarkUtils().selectRes(R.drawable.ripple_bg_white,R.drawable.ripple_bg_dark))
    }

    // colors
    fun getButtonTextColor(): Int {
        return getColor2(
            getDarkUtils().selectRes(
                R.color.colorButtonTextGrey,
                R.color.colorTextPrimaryBlack
            )
        )
    }

    fun getActiveTextColors(): ColorStateList? {
        return ContextCompat.getColorStateList(
            context,
            if (dark) {
                R.color.color_status_active_text_dark
            } else {
                R.color.color_status_active_text
            }
        )
    }

    fun getPageBackgroundColor(): Int {
        return getColor2(
            if (dark) {
                R.color.colorBackgroundBlack
            } else {
                R.color.colorBackgroundDark
            }
        )
    }

    fun getBackgroundColor(): Int {
        return getColor2(
            if (dark) {
                R.color.colorBackgroundBlack
            } else {
                R.color.colorBackgroundWhite
            }
        )
    }

    fun getCardColor(): Int {
        return getColor2(if (dark) R.color.colorCardDark else R.color.white)
    }

    fun getIconTint(): ColorStateList? {
        return ContextCompat.getColorStateList(
            context,
            if (dark) R.color.color_icon_tint_dark else R.color.color_icon_tint
        )
    }

    /**
     * Returns null on light, which tintImage reads as clearing the tint, so images keep their own
     * colours.
     */
    fun getImageTint(): Int? {
        return if (dark) {
            getColor2(R.color.colorImageDarkModeTint)
        } else {
            null
        }
    }

    /**
     * The reverse of getImageTint: it has a colour on light and is null on dark, where the arrow
     * is left untinted.
     */
    fun getArrowTint(): Int? {
        return if (dark) {
            null
        } else {
            getColor2(R.color.colorArrowOnLight)
        }
    }

    /**
     * Unlike getArrowTint, this always resolves a colour, so setTint always receives a value.
     */
    fun getArrowColor(): Int {
        return getColor2(
            if (dark) {
                R.color.colorImageDarkModeTint
            } else {
                R.color.colorArrowOnLight
            }
        )
    }

    fun getMapInitColor(): Int {
        return getColor2(
            if (dark) {
                R.color.colorGoogleMapInitDark
            } else {
                R.color.colorGoogleMapInit
            }
        )
    }

    /**
     * The grey veil laid over a map while no location is picked.
     */
    fun getMapMaskColor(): Int {
        return getColor2(
            if (dark) {
                R.color.colorTextPrimaryBlackAlpha60
            } else {
                R.color.colorTextPrimaryBlackAlpha40
            }
        )
    }

    /**
     * The block shown where an image is still missing.
     */
    fun getPlaceholderColor(): Int {
        return getColor2(
            if (dark) {
                R.color.colorCardDark
            } else {
                R.color.colorBlackAlpha10
            }
        )
    }

    /**
     * Takes colours that are already resolved, while pickRes and selectRes return unresolved
     * resource ids.
     */
    fun pickColor(lightColor: Int, darkColor: Int): Int {
        return if (dark) {
            darkColor
        } else {
            lightColor
        }
    }

    fun getDecLineColor(): Int {
        return getColor2(
            if (dark) {
                R.color.colorProfileDecLineDark
            } else {
                R.color.colorProfileDecLine
            }
        )
    }

    fun pickRes(lightColorRes: Int, darkColorRes: Int): Int {
        return if (dark) {
            darkColorRes
        } else {
            lightColorRes
        }
    }

    fun getTextDisabledColor(): Int {
        return getColor2(
            if (dark) {
                R.color.colorTextPrimaryWhiteDisable
            } else {
                R.color.colorTextPrimaryDisable
            }
        )
    }

    @ColorInt
    fun getTextPrimaryColor(): Int {
        return getColor2(
            if (dark) {
                R.color.colorTextPrimaryWhite
            } else {
                R.color.colorTextPrimaryBlack
            }
        )
    }

    fun getTextAlpha40Color(): Int {
        return getColor2(
            if (dark) {
                R.color.colorTextPrimaryWhiteAlpha40
            } else {
                R.color.colorTextPrimaryBlackAlpha40
            }
        )
    }

    fun getTextAlpha50Color(): Int {
        return getColor2(
            if (dark) {
                R.color.colorTextPrimaryWhiteAlpha50
            } else {
                R.color.colorTextPrimaryBlackAlpha50
            }
        )
    }

    fun getTextAlpha60Color(): Int {
        return getColor2(
            if (dark) {
                R.color.colorTextPrimaryWhiteAlpha60
            } else {
                R.color.colorTextPrimaryBlackAlpha60
            }
        )
    }

    fun getTextAlpha80Color(): Int {
        return getColor2(
            if (dark) {
                R.color.colorTextPrimaryWhiteAlpha80
            } else {
                R.color.colorTextPrimaryBlackAlpha80
            }
        )
    }

    fun getTextAlpha90Color(): Int {
        return getColor2(
            if (dark) {
                R.color.colorTextPrimaryWhiteAlpha90
            } else {
                R.color.colorTextPrimaryBlackAlpha90
            }
        )
    }

    /**
     * Secondary text uses the 50 percent alpha colour of the active theme.
     */
    fun getTextSecondaryColor(): Int {
        return getTextAlpha50Color()
    }

    fun getPrimaryTextColors(): ColorStateList? {
        return ContextCompat.getColorStateList(
            context,
            if (dark) {
                R.color.color_status_primary_text_dark
            } else {
                R.color.color_status_primary_text
            }
        )
    }

    fun getRed40(): Int {
        // This helper and getBlack10 ignore the flag and return the same colour in both themes.
        return getColor2(R.color.colorInfoErrorAlpha40)
    }

    fun getBlack10(): Int {
        return getColor2(R.color.colorBlackAlpha10)
    }

    fun highlightTextColor(): Int {
        return getColor2(
            if (dark) {
                R.color.color_click_primary_dark
            } else {
                R.color.color_click_primary
            }
        )
    }

    fun avatarBackgroundColor(): Int {
        return getColor2(
            if (dark) {
                R.color.colorCardDark
            } else {
                R.color.colorBlackAlpha5
            }
        )
    }

    /**
     * Backdrop of a selected tab card: the card colour of the theme.
     */
    fun selectedColor(): Int {
        // Follows getCardColor: white on light, the dark card colour on dark.
        return getCardColor()
    }

    /**
     * The dark ink of the theme: black on light, white on dark.
     */
    fun styleBlackColor(): Int {
        return getColor2(if (dark) R.color.white else R.color.colorBlack)
    }

    /**
     * The ink of a plain round button's logo on its white (light) or dark card: the primary dark
     * on light, white on dark.
     */
    fun styleWhiteColor(): Int {
        return getColor2(if (dark) R.color.white else R.color.colorPrimaryDark)
    }

    fun getDialogStyle(): Int {
        // Returns 0 on light, which is not a resource id, so callers must treat it as having no
        // dialog style.
        return if (getDarkUtils().isDark()) R.style.DarkDialogTheme else 0
    }
}

/*
 * Holds five shared system sans-serif typefaces in different weights, each created only on first
 * access through a lazy delegate and then reused; the JvmStatic getters let Java callers read them
 * as static members.
 */
package com.rallavex.pawfit.mvp.model

import android.graphics.Typeface

object FontConstant {
    /**
     * The default lazy delegate is synchronized, so concurrent first reads still create the
     * typeface once.
     */
    private val fontBoldLazy = lazy {
        Typeface.create("sans-serif-medium", Typeface.BOLD)
    }

    @JvmStatic
    val fontBold: Typeface
        get() = fontBoldLazy.value

    private val fontMediumLazy = lazy {
        Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }

    @JvmStatic
    val fontMedium: Typeface
        get() = fontMediumLazy.value

    private val fontLightLazy = lazy {
        Typeface.create("sans-serif-light", Typeface.NORMAL)
    }

    @JvmStatic
    val fontLight: Typeface
        get() = fontLightLazy.value

    private val fontRegularLazy = lazy {
        Typeface.create("sans-serif", Typeface.NORMAL)
    }

    @JvmStatic
    val fontRegular: Typeface
        get() = fontRegularLazy.value

    private val fontThinLazy = lazy {
        Typeface.create("sans-serif-thin", Typeface.NORMAL)
    }

    @JvmStatic
    val fontThin: Typeface
        get() = fontThinLazy.value
}

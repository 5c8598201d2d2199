package com.rallavex.pawfit.common.base

/**
 * Activity base class WITHOUT XML layout (Compose-only).
 */
abstract class BaseComposeActivity : BaseSimpleActivity() {

    /** Compose screens do not use XML layouts. */
    override fun getLayoutResId(): Int =
        0

    /**
     * Layout is treated as custom because layoutResId is 0 here.
     */
    override fun isCustomLayout(): Boolean = true
}

/*
 * As a fun interface, this can be passed as a lambda that returns true to intercept the back
 * press.
 */
package com.rallavex.pawfit.mvp.ui.callback

fun interface OnBackPressCallback {
    /**
     * @return 是否需要拦截
     */
    fun onBackPressed(): Boolean
}

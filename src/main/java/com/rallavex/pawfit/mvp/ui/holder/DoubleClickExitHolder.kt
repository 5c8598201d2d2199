/*
 * Makes the back key need repeated presses to leave the app. The key test (back key, ACTION_DOWN),
 * a toast and an app exit are handed to DoubleClickChecker, which decides which runs. The handler
 * returns true when the event was consumed and null otherwise, so the caller can fall back to
 * default handling.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.app.Activity
import android.view.KeyEvent
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.DoubleClickChecker
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.ext.showToast
/**
 * @Desc back键双击退出app
 *
 */
class DoubleClickExitHolder(private val act: Activity) {
    private val doubleClickChecker: DoubleClickChecker by lazy {
        DoubleClickChecker()
    }

    fun handleOnKeyDown(keyCode: Int, event: KeyEvent?): Boolean? {
        return if (doubleClickChecker.handleDoubleClick({
                keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN
            }, {
                act.showToast(R.string.tip_ensure_exit)
            }, {
                //确定退出
                getApp().exitApp()
            })) {
            true
        } else {
            null
        }
    }
}

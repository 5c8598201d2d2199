/*
 * Lets a screen report whether it holds edits not yet saved.
 */
package com.rallavex.pawfit.mvp.ui.callback

/**
 * description：是否有未保存的编辑
 */
interface HaveEditListener {
    fun hasUnsavedEdits():Boolean
}

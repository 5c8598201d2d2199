/*
 * Lets an editor report, and expose, whether its contents may be saved.
 */
package com.rallavex.pawfit.mvp.ui.callback

interface EditerSaveableCallback {
    /**
     * @see .setSaveEnabled
     */
    val isSaveable: Boolean

    /**
     * 用于标注是否能够保存
     */
    fun setSaveEnabled(saveable: Boolean)
}

/*
 * Exposes whether the implementer's content has been edited.
 */
package com.rallavex.pawfit.mvp.ui.callback

interface HasEditListener {
    val isEditing: Boolean //是否编辑了内容
}

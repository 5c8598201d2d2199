/*
 * Immutable options for a user-location request, where only move has no default.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class UserLocateOptions(
    /**
     * 是否移动地图
     */
    val move: Boolean,
    /**
     * 是否如果异常反馈异常信息
     */
    val showErr: Boolean = false,
    val first: Boolean = false,
    val scale: Boolean = true
) {
    /**
     * Java-style getter that returns showErr.
     */
    fun isShowErr(): Boolean = showErr
}

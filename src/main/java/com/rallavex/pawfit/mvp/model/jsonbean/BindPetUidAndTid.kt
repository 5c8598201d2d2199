package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * 用来传递绑定宠物对应uid和tid
 */
data class BindPetUidAndTid(
    /**
     * 宠物uid
     */
    val uid: Long,
    val tid: Long) {
}

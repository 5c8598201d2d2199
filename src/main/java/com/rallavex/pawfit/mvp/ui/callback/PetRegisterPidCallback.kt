package com.rallavex.pawfit.mvp.ui.callback

/**
 * The pid is a primitive Long, so it is never null here.
 */
interface PetRegisterPidCallback {

    /**
     * 宠物注册后获得 pid 回调
     */
    fun setPid(pid: Long)
}

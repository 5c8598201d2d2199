package com.rallavex.pawfit.mvp.ui.callback

/**
 * A suspend function, so callers must invoke it from a coroutine, and the check may suspend before
 * the request starts.
 */
interface OnRequestBeforeListener {

    /**
     * 是否继续拉起网络请求
     * @param [tag] 请求 tag
     * @return 是否继续请求
     */
    suspend fun checkRequest(tag: String): Boolean
}

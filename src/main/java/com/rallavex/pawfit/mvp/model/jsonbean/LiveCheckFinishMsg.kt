package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * livecheck结束的消息
 */
class LiveCheckFinishMsg(val pid: Long) {
}

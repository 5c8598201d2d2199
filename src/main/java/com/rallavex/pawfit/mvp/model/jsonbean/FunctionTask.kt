package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A job waiting for the broker connection: successTask runs once the message is sent, errorTask
 * when it can't be; createTime tells how long it waited.
 */
class FunctionTask private constructor(
    val successTask: Runnable,
    val errorTask: Runnable
) {
    val createTime: Long = System.currentTimeMillis()

    companion object {
        @JvmStatic
        fun create(success: () -> Unit, error: () -> Unit): FunctionTask {
            return FunctionTask(Runnable(success), Runnable(error))
        }
    }
}

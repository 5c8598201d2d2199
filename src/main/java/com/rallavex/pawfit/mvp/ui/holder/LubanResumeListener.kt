package com.rallavex.pawfit.mvp.ui.holder

import com.rallavex.pawfit.mvp.model.SuspendResult
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import top.zibin.luban.OnCompressListener

/**
 * Resumes the waiting compression with the compressed file or with the error.
 */
class LubanResumeListener(private val cont: Continuation<SuspendResult<File>>) : OnCompressListener {

    override fun onStart() {
        // Nothing to do until the result arrives.
    }

    override fun onSuccess(file: File) {
        cont.resume(SuspendResult.Content(file))
    }

    override fun onError(e: Throwable) {
        cont.resume(SuspendResult.Error(e))
    }
}

/*
 * Compresses a photo from a content Uri or from a file with Luban and returns the outcome as a
 * SuspendResult. Both entry points share compressWithBuilder, which suspends until the listener
 * built from the continuation resumes it.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.Context
import android.net.Uri
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.sizeStr
import com.rallavex.pawfit.mvp.model.SuspendResult
import java.io.File
import kotlin.coroutines.suspendCoroutine
import top.zibin.luban.Luban

object CompressPhotoHolder {

    suspend fun compressUri(context: Context, uri: Uri): SuspendResult<File> {
        return compressWithBuilder(context) { builder ->
            val bitmap = StoreConstant.copyUriToTempFile(context, uri)
            builder.load(bitmap)
        }
    }

    suspend fun compressFile(context: Context, originFile: File): SuspendResult<File> {
        AppLog.debug("compressPhoto, before ${originFile.sizeStr()} ")
        return compressWithBuilder(context) { builder ->
            builder.load(originFile)
        }
    }

    private suspend fun compressWithBuilder(
        context: Context,
        onLoad: (build: Luban.Builder) -> Unit
    ): SuspendResult<File> = suspendCoroutine { cont ->
        val builder = Luban.with(context)
        onLoad(builder)
        // Luban leaves sources under 200 KB uncompressed; output goes to the app files folder
        // without keeping alpha.
        builder.ignoreBy(200)
            .setFocusAlpha(false)
            .setTargetDir(StoreConstant.filesDirFolder().absolutePath)
            .setCompressListener(LubanResumeListener(cont))
            .launch()
    }
}

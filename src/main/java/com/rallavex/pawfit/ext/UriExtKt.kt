/*
 * Uri helpers for dropping query parameters and turning a Uri's path into a File.
 */
package com.rallavex.pawfit.ext

import android.net.Uri
import java.io.File

/**
 * 删除 Uri 中指定的查询参数
 * @param keys 要删除的参数名数组
 * @return 新的 Uri 实例
 */
fun Uri.removeQueryParameters(vararg keys: String): Uri {
    val existingParams = this.queryParameterNames
    val keysToRemoveSet = keys.toSet()
    val builder = this.buildUpon()
    builder.clearQuery()
    // Each kept name is re-added with getQueryParameter, which keeps only its first value.
    for (key in existingParams) {
        if (!keysToRemoveSet.contains(key)) {
            builder.appendQueryParameter(key, this.getQueryParameter(key))
        }
    }
    return builder.build()
}


fun Uri.toFile(): File{
    return File(path)
}

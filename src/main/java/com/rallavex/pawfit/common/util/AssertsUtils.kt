/*
 * Reads a text file from the app's assets as UTF-8 and joins its lines with no separator, so
 * "a\nb" becomes "ab".
 */
package com.rallavex.pawfit.common.util

import android.content.Context
import com.rallavex.pawfit.ext.appContext
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object AssertsUtils {

    /**
     * 读取assets中的文件内容（不保留换行）
     */
    @Throws(IOException::class)
    fun readAsset(context: Context, fileName: String): String? {
        val builder = StringBuilder()
        // use closes both readers even when reading throws, and a missing asset throws IOException
        // from open.
        InputStreamReader(context.applicationContext.assets.open(fileName), "utf-8").use { reader ->
            BufferedReader(reader).use { bufferedReader ->
                while (true) {
                    val line = bufferedReader.readLine() ?: break
                    builder.append(line)
                }
            }
        }
        return builder.toString()
    }

    @Throws(IOException::class)
    fun readAsset(fileName: String): String? {
        // Same as above, but uses the global appContext instead of a passed-in context.
        return readAsset(appContext, fileName)
    }
}

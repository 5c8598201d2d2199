/*
 * Writes log lines to rotating files on a handler's looper thread. log only posts the formatted
 * message, so callers never block on disk and writes keep the order they were posted in.
 * WriteHandler keeps one open writer and starts a new file once the current one reaches
 * maxFileSize. When a file count limit is set, it first deletes the oldest files in the folder.
 */
package com.rallavex.pawfit.common.util

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.orhanobut.logger.LogStrategy
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class DamonDiskLogStrategy(private val handler: Handler) : LogStrategy {

    override fun log(level: Int, tag: String?, message: String) {
        // The level becomes the message's what field and is not used when writing.
        handler.sendMessage(handler.obtainMessage(level, message))
    }

    class WriteHandler(looper: Looper, private val folder: File, private val maxFileSize: Int, private val maxFileCount: Int = 0): Handler(looper) {
        var currentFile: File? = null
        var writer: FileWriter? = null
        var fileIndex = 0

        private fun getNextLogFile(folder: File, fileName: String): File {
            if (!folder.exists()) {
                folder.mkdirs()
            }
            // A count of 0 turns pruning off. Otherwise the oldest entries in the folder are
            // deleted so that at most maxFileCount remain once the new file is added. For example,
            // with a limit of 10 and 12 entries, indices 0 to 2 are deleted.
            if (maxFileCount != 0){
                folder.listFiles()?.let { logDirs ->
                    if (logDirs.size >= maxFileCount) {
                        if (logDirs.size > 1) {
                            logDirs.sortBy { it.lastModified() }
                        }
                        for (i in 0..logDirs.size - maxFileCount) {
                            logDirs[i].delete()
                        }
                    }
                }
            }
            // hh is the 12-hour clock, so morning and evening timestamps can match. The
            // per-handler fileIndex suffix keeps the names distinct.
            val namePattern = "yyyy-MM-dd-hh.mm.ss"
            val sdf = SimpleDateFormat(namePattern).format(Date())
            val newFile = "$sdf.$fileIndex.txt"
            currentFile = File(folder, newFile)
            fileIndex++
            return currentFile as File
        }

        @Throws(IOException::class)
        fun openWriter(): FileWriter {
            if (writer != null && currentFile != null) {
                // Size is checked before appending, so a file can grow past maxFileSize by the
                // last message written.
                if (currentFile!!.length() < maxFileSize) {
                    return writer!!
                }
            }
            try {
                // A close failure is ignored so that rotation can still open the next file.
                writer?.close()
            } catch (ignored: Exception) {
                //ignored
            }

            val fileName = "logs"
            val logFile = getNextLogFile(folder, fileName)
            // Opened in append mode, so an existing file with the same name is extended rather
            // than replaced.
            writer = FileWriter(logFile, true)
            return writer!!
        }

        override fun handleMessage(msg: Message) {
            // log posts a String as obj, which this cast relies on.
            val content = msg.obj as String
            var fileWriter: FileWriter? = null
            try {
                fileWriter = openWriter()
                fileWriter.append(content)
                // Flushing after each message keeps currentFile.length() current for the rotation
                // check.
                fileWriter.flush()
            } catch (e: IOException) {
                //日志输出异常
                if (fileWriter != null) {
                    try {
                        fileWriter.flush()
                        fileWriter.close()
                    } catch (e1: IOException) { /* fail silently */
                    }
                    // Clearing writer makes the next message open a fresh file through openWriter.
                    writer = null
                }
            }
        }

    }

}

/*
 * Buffers timestamped log lines, passes each one through AesKt.encryptGcm and appends the results
 * to one file per day. All buffer access happens under the lock on buffer. currentLogSession
 * records which day and file the pending bytes belong to. Entries reach disk when more than 50 are
 * pending, at level E or above, when the day changes, or when flush is called.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.base.model.jsonbean.LogLevel
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.isSameDay
import com.rallavex.pawfit.ext.now
import java.io.File
import java.io.FileOutputStream
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 加密日志工具类，同一天的日志内容，追加到当前文件中.
 *
 * */
object FileLog {
    const val TAG = "FileLog"
    /**
     * Holds the day and target file of the bytes now in buffer. It stays null until the first
     * write.
     */
    private var currentLogSession: Pair<Calendar, File>? = null
    /**
     * SimpleDateFormat is not thread-safe, and it is used only inside the lock on buffer.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
    private val buffer = mutableListOf<ByteArray>() // 缓冲区
    private val keyBytes = "REPLACE_WITH_32_BYTE_LOG_AES_KEY".toByteArray()
    private val lazyKey = lazy {
        String(keyBytes, StandardCharsets.UTF_8)
    }

    private fun flushIfNeeded(file: File, mustWrite: Boolean = false) {
        // 当需要立即写入或缓冲区超过阈值时写入文件
        if (mustWrite || buffer.size > 50) {
            flushToFile(file)
            buffer.clear()
        }
    }

    private fun getKey() = lazyKey.value

    /**
     * Appends every buffered chunk to the file. Failures are caught and ignored, so callers clear
     * the buffer either way.
     */
    private fun flushToFile(file: File) {
        try {
            synchronized(buffer) {
                FileOutputStream(file, true).use { fos ->
                    buffer.forEach { fos.write(it) }
                }
            }
        } catch (e: Throwable) {
        }
    }

    fun log(level: LogLevel, tag: String?, message: String) {
        if ((level >= LogLevel.I) || tag == "Pawfit_TAG") {
            try {
                writeLog(level, tag, message)
            } catch (e: Throwable) {
                AppLog.logThrowable(e)
            }
        }
    }

    private fun writeLog(level: LogLevel, tag: String?, message: String) {
        synchronized(buffer) {
            val now = now()
            val logEntry = "${timeFormat.format(now.timeInMillis)} ${level.name} ${Thread.currentThread().name} ${tag ?: "DefaultLog"} $message"
            val bytes = "${AesKt.encryptGcm(getKey(), logEntry, StandardCharsets.UTF_8)}\n\n".toByteArray()

            // 确保日志日期有效
            val session = currentLogSession
            // On a new day, the pending bytes go to the old file before the session switches, so
            // no entry lands in another day's file.
            if (session == null || !session.first.isSameDay(now)) {
                // 刷新旧缓冲区、切换新文件
                session?.let {
                    flushToFile(it.second)
                    buffer.clear()
                }
                val newLogPath = StoreConstant.logFileForDate(now)
                currentLogSession = now to newLogPath
                buffer += bytes
                flushIfNeeded(newLogPath, level >= LogLevel.E)
            } else {
                buffer += bytes
                flushIfNeeded(session.second, level >= LogLevel.E)
            }
        }
    }

    fun cleanupExpired() {
        val now = now()
        StoreConstant.cleanExpiredLogs(now)
    }

    fun flush() {
        synchronized(buffer) {
            // 刷新缓冲区
            currentLogSession?.let {
                flushToFile(it.second)
                buffer.clear()
            }
        }
    }

    fun zipLogs(): File {
        val folder = StoreConstant.logFolder()
        val outFile = StoreConstant.logZipFile()
        // Holding the lock keeps writeLog and flush from appending while the folder is zipped.
        synchronized(buffer) {
            ZipFileUtils.zipFile(folder.canonicalPath, outFile.canonicalPath)
        }
        return outFile
    }

}

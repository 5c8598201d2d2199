/*
 * Logger adapter that accepts every priority and hands each message to a format strategy. By
 * default this is a CSV formatter writing through DamonDiskLogStrategy on its own background
 * thread.
 */
package com.rallavex.pawfit.common.util

import android.os.HandlerThread
import com.orhanobut.logger.CsvFormatStrategy
import com.orhanobut.logger.FormatStrategy
import com.orhanobut.logger.LogAdapter
import java.io.File

class DamonDiskLogAdapter :
    LogAdapter {

    private val formatStrategy: FormatStrategy

    /**
     * Each call starts a new HandlerThread whose looper serializes the writes. Defaults are 512000
     * bytes per file and 10 files.
     */
    constructor(folder: File, maxFileSize: Int = 512000,maxFileCount:Int = 10) {
        val ht = HandlerThread("AndroidFileLogger.$folder")
        ht.start()
        val handler = DamonDiskLogStrategy.WriteHandler(ht.looper, folder, maxFileSize,maxFileCount)
        val strategy = DamonDiskLogStrategy(handler)
        formatStrategy = CsvFormatStrategy.newBuilder()
            .logStrategy(strategy)
            .build()
    }

    /**
     * Uses the given strategy as it is; no thread or files are created.
     */
    constructor(formatStrategy: FormatStrategy) {
        this.formatStrategy = formatStrategy
    }

    override fun isLoggable(priority: Int, tag: String?): Boolean {
        return true
    }

    override fun log(priority: Int, tag: String?, message: String) {
        formatStrategy.log(priority, tag, message)
    }
}

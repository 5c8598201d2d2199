package com.rallavex.imap

import android.util.Log

/**
 * Log of the map layers. Levels are 0 verbose, 1 debug, 2 info, 3 warn, 4 error; the app hands its
 * own logger in through setLogger, until then lines go to android.util.Log.
 */
object MapLog {

    private var logger: (level: Int, tag: String, msg: String) -> Unit = { level, tag, msg ->
        Log.println(Log.VERBOSE + level, tag, msg)
    }

    fun setLogger(logger: (level: Int, tag: String, msg: String) -> Unit) {
        this.logger = logger
    }

    fun log(tag: String, msg: String) {
        logger(1, tag, msg)
    }

    fun info(tag: String, msg: String) {
        logger(2, tag, msg)
    }

    fun e(tag: String, msg: String) {
        logger(4, tag, msg)
    }

    fun error(tag: String, msg: String) {
        e(tag, msg)
    }
}

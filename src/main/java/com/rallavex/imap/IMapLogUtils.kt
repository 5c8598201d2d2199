package com.rallavex.imap

/**
 * Five log levels from verbose to error, each taking a tag and a message.
 */
interface IMapLogUtils {
    fun v(tag: String, msg: String)
    fun d(tag: String, msg: String)
    fun i(tag: String, msg: String)
    fun w(tag: String, msg: String)
    fun e(tag: String, msg: String)
}

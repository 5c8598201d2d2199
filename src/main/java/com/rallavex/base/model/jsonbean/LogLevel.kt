/*
 * Six fixed log levels, V through WTF, each with a name and a priority that compareTo uses, so E
 * ranks above W.
 */
package com.rallavex.base.model.jsonbean

sealed class LogLevel(val name: String, val priority: Int) : Comparable<LogLevel> {

    object V:LogLevel("V",0)

    object D: LogLevel("D",1)

    object I: LogLevel("I",2)

    object W: LogLevel("W",3)

    object E:LogLevel("E",4)

    object WTF:LogLevel("WTF",5)

    override fun compareTo(other: LogLevel): Int {
        return priority.compareTo(other.priority)
    }
}

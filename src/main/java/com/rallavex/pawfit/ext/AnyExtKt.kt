/*
 * Helpers on any value: a string-or-empty cast, a null fallback, reflective field access through
 * ReflectInfoParser, and JSON output through GsonsHolder's converter.
 */
package com.rallavex.pawfit.ext

import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.common.util.ReflectInfoParser

@Suppress("unused")
fun Any?.asStringOrEmpty() =
    if (this is String) this else ""

@Suppress("unused")
inline fun <T> T?.orElse(next: () -> T): T? {
    return this ?: next.invoke()
}

@Suppress("unused")
@Throws(IllegalAccessException::class, NoSuchMethodException::class, java.lang.reflect.InvocationTargetException::class)
fun Any?.setFieldValue(name: String, value: Any?) {
    ReflectInfoParser.setFieldValue(this, name, value)
}

@Suppress("unused")
@Throws(NoSuchFieldException::class)
fun Any?.getRemoteFieldName(name: String) = ReflectInfoParser.getRemoteFieldName(this, name)

fun Any?.toJson2(): String {
    return GsonsHolder.getConvertor().toJson(this)
}

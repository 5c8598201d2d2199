/*
 * TypeToken subclasses keep the reified T, generics included, so Gson can parse JSON text or a map
 * into it.
 */
package com.rallavex.pawfit.ext

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

inline fun <reified T> Gson.fromJson(json: String): T = fromJson(json, object : TypeToken<T>() {}.type)

inline fun <reified T> Gson.fromJsonMap(m: Map<*, *>): T = fromJson(toJsonTree(m), object : TypeToken<T>() {}.type)

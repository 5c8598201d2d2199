/*
 * Keeps values of any type under string keys in one in-memory map; get only reads, take reads and
 * then removes, and consume hands the value to a callback before removing it.
 */
package com.rallavex.pawfit.mvp

class ShareBox {

    private val store = HashMap<String, Any?>()

    fun remove(key: String) {
        store.remove(key)
    }

    fun put(key: String, value: Any?) {
        store[key] = value
    }

    fun <T> get(key: String): T? {
        // The cast is unchecked, so a wrong T fails only where the caller uses the value, not
        // here.
        return store[key] as T?
    }

    fun <T> take(key: String): T? {
        return get<T>(key).apply {
            remove(key)
        }
    }

    fun <T> consume(key: String, call: ((T?) -> Unit)) {
        val value = get<T>(key)
        // The key is removed only after call returns, so a callback that throws leaves the value
        // stored.
        call(value)
        remove(key)
    }
}

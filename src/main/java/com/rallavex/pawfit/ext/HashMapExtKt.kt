/*
 * Filters a HashMap in place, keeping entries that pass check, and casts a nested value to a map.
 */
package com.rallavex.pawfit.ext

@Suppress("UNCHECKED_CAST")
fun <K, V> HashMap<K, V>.retainEntriesIfNotifying(check: (K, V) -> Boolean, beforeRemove: ((K, V) -> Unit)? = null) {
    with(this.keys.iterator()) {
        while (this.hasNext()) {
            val k = this.next()
            val v = this@retainEntriesIfNotifying[k] as V
            // check must not change the map while the iteration runs.
            if (!check(k, v)) {
                beforeRemove?.invoke(k, v)
                // Removing through the key iterator deletes the entry without a
                // ConcurrentModificationException; beforeRemove sees the entry while it is still
                // present.
                this.remove()
            }
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun <K, V> HashMap<K, V>.retainEntriesIf(check: (K, V) -> Boolean) {
    with(this.keys.iterator()) {
        while (this.hasNext()) {
            val k = this.next()
            if (!check(k, this@retainEntriesIf[k] as V)) {
                this.remove()
            }
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun HashMap<String, Any>.getMapOrNull(key: String): HashMap<String, Any>? {
    return this[key] as? HashMap<String, Any>
}

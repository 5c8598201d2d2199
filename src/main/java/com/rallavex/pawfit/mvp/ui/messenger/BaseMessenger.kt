package com.rallavex.pawfit.mvp.ui.messenger

import com.rallavex.pawfit.mvp.ui.messenger.message.EventMsg
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each posted message to every registered callback, in the order they were registered.
 */
open class BaseMessenger<C : BaseMessenger.Callback<M>, M : EventMsg> {

    interface Callback<M : EventMsg> {
        fun onMessage(msg: M)
    }

    private val callbacks = CopyOnWriteArrayList<C>()

    fun register(callback: C) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    fun unregister(callback: C) {
        callbacks.remove(callback)
    }

    fun post(msg: M) {
        callbacks.forEach { it.onMessage(msg) }
    }
}

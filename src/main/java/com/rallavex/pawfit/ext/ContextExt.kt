/*
 * Registers a broadcast receiver through ContextCompat, choosing the exported or non-exported flag
 * from a boolean.
 */
package com.rallavex.pawfit.ext

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/**
 * broadcast接收器的exported属性主要规定了是否接收外部应用传入的广播
 * export为true时允许接收外部应用的广播, 默认只接收内部广播
 */
fun Context.registerReceiver(receiver: BroadcastReceiver, filter: IntentFilter, export: Boolean = false) {
    // Context already has a two-argument registerReceiver member, and members win over extensions.
    // This function is therefore only used when export is passed explicitly.
    ContextCompat.registerReceiver(this, receiver, filter, if (export) {
        ContextCompat.RECEIVER_EXPORTED
    } else {
        ContextCompat.RECEIVER_NOT_EXPORTED
    })
}

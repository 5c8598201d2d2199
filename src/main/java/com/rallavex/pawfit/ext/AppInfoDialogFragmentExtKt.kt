/*
 * Hooks a listener to AppInfoWithResultDialogFragment results under requestKey. The dialog's
 * string is read from the result bundle with getResult and passed to listener, and it may be null.
 * Fragments register through fragment-ktx on their parent fragment manager, while activities
 * register on supportFragmentManager tied to their own lifecycle.
 */
package com.rallavex.pawfit.ext

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.LifecycleOwner
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoWithResultDialogFragment

/**
 * Registers a result listener for [AppInfoWithResultDialogFragment] on a Fragment or AppCompatActivity owner.
 */
fun LifecycleOwner.setAppInfoWithResultDialogResultListener(
    requestKey: String,
    listener: (String?) -> Unit
) {
    // Any other LifecycleOwner registers nothing.
    when (this) {
        is Fragment -> {
            setFragmentResultListener(requestKey) { _, bundle ->
                val result = AppInfoWithResultDialogFragment.getResult(bundle)
                listener(result)
            }
        }

        is AppCompatActivity -> {
            supportFragmentManager.setFragmentResultListener(requestKey, this) { key, bundle ->
                dispatchAppInfoResult(listener, key, bundle)
            }
        }
    }
}

private fun dispatchAppInfoResult(
    listener: (String?) -> Unit,
    requestKey: String,
    bundle: Bundle
) {
    listener(AppInfoWithResultDialogFragment.getResult(bundle))
}

/*
 * Binds a loading dialog holder's teardown to a LifecycleOwner. The secondary constructors let an
 * AppCompatActivity or a Fragment serve as both the context and the owner.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.rallavex.pawfit.common.util.DialogCompose

/**
 * A LoadingDialogHolder that calls destroy() once its lifecycle owner is destroyed.
 */
class LifeCycleLoadingDialogHolder(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    dialogCompose: DialogCompose? = null) : LoadingDialogHolder(context, dialogCompose) {

    constructor(
        activity: AppCompatActivity,
        dialogCompose: DialogCompose? = null
    ): this(activity, activity, dialogCompose)

    /**
     * requireContext throws IllegalStateException when the fragment is not attached, so build this
     * holder only after the fragment is attached. The fragment itself is the owner, not its view
     * lifecycle, so teardown follows the fragment's onDestroy.
     */
    constructor(
        fragment: Fragment,
        dialogCompose: DialogCompose? = null
    ): this(fragment.requireContext(), fragment, dialogCompose)

    /**
     * The observer is added once per instance in init, so no extra registration step is needed by
     * callers.
     */
    init {
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                destroy()
            }
        })
    }
}

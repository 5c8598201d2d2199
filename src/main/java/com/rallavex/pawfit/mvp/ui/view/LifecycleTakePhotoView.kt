/*
 * Ties a TakePhotoView to the lifecycle of whichever Fragment or FragmentActivity it is attached
 * to, so it calls detach when that host is destroyed.
 */
package com.rallavex.pawfit.mvp.ui.view

import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

@StabilityInferred(parameters = LifecycleTakePhotoView.STABILITY_FLAGS)
class LifecycleTakePhotoView : TakePhotoView(), LifecycleObserver {
    companion object {
        const val STABILITY_FLAGS = 0
    }

    override fun attachFragment(fragment: Fragment) {
        super.attachFragment(fragment)
        fragment.lifecycle.addObserver(this)
        getActivity()?.lifecycle?.removeObserver(this)
    }

    override fun attachActivity(activity: FragmentActivity) {
        super.attachActivity(activity)
        activity.lifecycle.addObserver(this)
        // Drops the registration on the fragment the base class may still hold, so only the newest
        // host triggers onDestroy.
        getFragment()?.lifecycle?.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        detach()
    }
}

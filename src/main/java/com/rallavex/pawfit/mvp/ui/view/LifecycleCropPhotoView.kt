/*
 * Extends CropPhotoView so that it registers itself as a lifecycle observer of whichever fragment
 * or activity it is attached to and removes itself from the other host. It receives ON_DESTROY
 * through onDestroy.
 */
package com.rallavex.pawfit.mvp.ui.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class LifecycleCropPhotoView : CropPhotoView(), LifecycleObserver {

    override fun attachFragment(fragment: Fragment) {
        super.attachFragment(fragment)
        fragment.lifecycle.addObserver(this)
        activity?.lifecycle?.removeObserver(this)
    }

    override fun attachActivity(activity: FragmentActivity) {
        super.attachActivity(activity)
        activity.lifecycle.addObserver(this)
        fragment?.lifecycle?.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
    }
}

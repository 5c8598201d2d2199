/*
 * These helpers create view bindings by reflection: for the reified VB they find the static
 * inflate(LayoutInflater) method and invoke it with a null receiver. The lazy variants put off
 * inflation until first access. lazyInflateActivity and lazyInflateDialog also set the binding
 * root as content view.
 */
package com.rallavex.pawfit.ext

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding

inline fun <reified VB : ViewBinding> Activity.lazyInflateActivity() = lazy {
    (VB::class.java.getMethod("inflate", LayoutInflater::class.java)(null, layoutInflater) as VB)
            .also { setContentView(it.root) }
}

inline fun <reified VB : ViewBinding> Dialog.lazyInflateDialog() = lazy {
    (VB::class.java.getMethod("inflate", LayoutInflater::class.java)(null, layoutInflater) as VB)
            .also { setContentView(it.root) }
}

inline fun <reified VB : ViewBinding> inflateLayout(layoutInflater: LayoutInflater): VB {
    //为传输的泛型创建inflate(LayoutInflater inflater)方法
    val method = VB::class.java.getMethod("inflate", LayoutInflater::class.java)

    return method.invoke(null, layoutInflater) as VB
}

/**
 * Unlike lazyInflateActivity, this only returns the binding, so the caller must attach its root.
 */
inline fun <reified VB : ViewBinding> Activity.lazyInflateActivityVB() = lazy {
    val method = VB::class.java.getMethod("inflate", LayoutInflater::class.java)
    return@lazy method.invoke(null, layoutInflater) as VB
}

/**
 * Returns the binding without attaching it, so the caller has to place its root itself.
 */
inline fun <reified VB : ViewBinding> DialogFragment.lazyInflateFragmentVB() = lazy {
    val method = VB::class.java.getMethod("inflate", LayoutInflater::class.java)
    return@lazy method.invoke(null, layoutInflater) as VB
}

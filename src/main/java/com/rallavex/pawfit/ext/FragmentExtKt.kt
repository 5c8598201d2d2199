/*
 * Fragment helpers for runtime permissions through RxPermissions, for child fragment transactions
 * and for access to the host activity only while the fragment is added. Both permission helpers
 * register the requested permissions with App.instance.permissionUtils when the stream is
 * subscribed, before any prompt appears.
 */
package com.rallavex.pawfit.ext

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.rallavex.pawfit.App
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable

fun Fragment.requestPermissions(vararg permissions: String): Observable<Boolean> {
    return RxPermissions(this).request(*permissions)
        .doOnSubscribe {
            App.instance.permissionUtils.addPermissions(*permissions)
        }
}

/**
 * Emits true at once when hasAnyPermission(needPermissions) holds. Otherwise it requests all of
 * permissions and emits a single value, true if at least one of needPermissions was granted.
 */
fun Fragment.requestPermissionsIfNeeded(permissions: Array<String>, needPermissions: Array<String>): Observable<Boolean> {
    if (hasAnyPermission(*needPermissions)) {
        return Observable.just(true)
    }
    return RxPermissions(this).requestEach(*permissions).toList().toObservable().map { list ->
        val set = list.filter {
            it.granted
        }.map {
            it.name
        }.toHashSet()
        needPermissions.any {
            set.contains(it)
        }
    }.doOnSubscribe {
        App.instance.permissionUtils.addPermissions(*permissions)
    }
}

@Suppress("UNCHECKED_CAST")
fun <T : FragmentActivity> Fragment.getAttachedActivity(): T? {
    // Null whenever the fragment is not added to its activity.
    return if (isAdded) activity as? T else null
}

fun Fragment.addChildFragment(frameId: Int, fragment: Fragment) {
    childFragmentManager.beginTransaction().apply {
        add(frameId, fragment)
        commit()
    }
}

fun Fragment.removeChildFragment(fragment: Fragment) {
    childFragmentManager.beginTransaction().apply {
        remove(fragment)
        commit()
    }
}

fun Fragment.addChildFragmentToBackStack(
    frameId: Int,
    fragment: Fragment,
    tag: String? = null
) {
    childFragmentManager.beginTransaction().apply {
        add(frameId, fragment, tag)
        // The same tag names both the fragment and the back stack entry.
        addToBackStack(tag)
        commit()
    }
}

fun Fragment.runIfAdded(callback: () -> Unit) {
    if (isAdded) {
        callback.invoke()
    }
}

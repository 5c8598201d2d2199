/*
 * Tags a map holder by its language plus provider name, and moves the camera, animated or not.
 */
package com.rallavex.pawfit.ext

import com.rallavex.imap.CameraUpdate
import com.rallavex.imap.ICancelableCallback
import com.rallavex.imap.IMap
import com.rallavex.imap.IMapHolder

fun IMapHolder.tagWithLang(): String {
    return currentLanguage.languageTag + getProviderName()
}

fun IMap.animateCameraOrMove(update: CameraUpdate, time: Long, cancelCallback: ICancelableCallback? = null) {
    val target = cameraPosition.target
    if (target.isValid() && target.isFarFromZero()) {
        animateCamera(update, time, cancelCallback)
    } else {
        // The camera jumps when the current target fails either check; onFinish still fires, so
        // callers see completion.
        moveCamera(update)
        cancelCallback?.onFinish()
    }
}

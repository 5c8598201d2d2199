/*
 * Attaches listeners that run a callback when an Animator finishes. addOnEndCallback fires on
 * every end event, so a cancel is reported through the end that follows it.
 * addOnEndOrCancelCallback fires once per run, on cancel or on a normal end.
 */
package com.rallavex.pawfit.ext

import android.animation.Animator

fun Animator.addOnEndCallback(onEndCallback: () -> Unit) {
    addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            onEndCallback()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    })
}

fun Animator.addOnEndOrCancelCallback(onEndCallback: () -> Unit) {
    // Android follows onAnimationCancel with onAnimationEnd, so the end that follows a cancel
    // is skipped.
    addListener(object : Animator.AnimatorListener {
        // Cleared at each start, so a cancel in an earlier run does not suppress the end of a
        // later run.
        private var cancelled = false

        override fun onAnimationStart(animation: Animator) {
            cancelled = false
        }

        override fun onAnimationEnd(animation: Animator) {
            if (!cancelled) onEndCallback()
        }

        override fun onAnimationCancel(animation: Animator) {
            cancelled = true
            onEndCallback()
        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    })
}

package com.rallavex.pawfit.ext

import android.animation.Animator

/**
 * Android also calls onAnimationEnd after a cancel, so this runs then too. Each call adds another
 * listener.
 */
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
    // Android follows onAnimationCancel with onAnimationEnd, so one cancel reaches the callback
    // through both methods.
    addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            onEndCallback()
        }

        override fun onAnimationCancel(animation: Animator) {
            onEndCallback()
        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    })
}

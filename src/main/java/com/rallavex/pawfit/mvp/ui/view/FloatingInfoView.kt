/*
 * Shows queued info messages one at a time in a card that fades in, stays for the message's
 * duration and then fades out. The head of the queue is the message on screen. It is removed only
 * when its fade-out ends, and the next head is then shown if the parent has reported itself
 * attached. enqueue, onParentAttached and the end of a fade-out are where showMessage gets called,
 * and showMessage arms the Rx timer that starts the fade-out.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.databinding.ViewFloatingInfoBinding
import com.rallavex.pawfit.ext.addOnEndCallback
import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.LinkedList
import java.util.concurrent.TimeUnit

import kotlin.math.abs

class FloatingInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context, attrs, defStyleAttr
) {

    private val binding: ViewFloatingInfoBinding


    companion object {
        const val TAG = "FloatingInfoView"
    }

    init {
        binding = ViewFloatingInfoBinding.inflate(LayoutInflater.from(context), this, true)
        visibility = View.GONE
        alpha = 0f
        binding.cardRoot.onClick {
            mainListener?.invoke()
        }
    }


    private var animator: Animator? = null
    private var timer: Disposable? = null
    private var mainListener: (() -> Unit)? = null

    private data class MessageWithTime(val msg: String, val millSec: Long)

    private val queue = LinkedList<MessageWithTime>()
    /**
     * Set only by onParentAttached and onParentDetached, not by this view's own window attachment.
     * While it is false, enqueued messages wait in the queue.
     */
    private var attached = false

    /**
     * Re-shows the current head, which may be a message that was already on screen before the
     * parent detached.
     */
    fun onParentAttached() {
        attached = true
        Logger.t(TAG).d("attachParent queue.size = ${queue.size}")
        if (queue.isNotEmpty()) {
            val front = queue.first
            showMessage(
                front.msg,
                front.millSec,
            )
        }
    }

    fun clearListener() {
        this.mainListener = null
    }

    fun onParentDetached() {
        Logger.t(TAG).d("detachedParent queue.size = ${queue.size}")
        attached = false
    }

    fun hideAnimating() {
        timer?.dispose()
        timer = null
        tag = null

        animator?.cancel()
        animator = null

        val to = 0f
        val duration = (abs(to - alpha) * 500).toLong()

        // The animator is started even when alpha is already 0 and the duration is 0, so removing
        // the head and showing the next message stay in the end step.
        animator = ValueAnimator.ofFloat(alpha, to).apply {
            this@apply.interpolator = LinearInterpolator()
            this@apply.duration = duration
            this@apply.addUpdateListener {
                alpha = it.animatedValue as Float
            }
            this@apply.addOnEndCallback {
                // Drops the message that was just displayed: with A shown and B waiting, A is
                // removed here and B is shown next.
                queue.pollFirst()
                visibility = GONE
                alpha = 0f

                if (attached) {
                    if (queue.isNotEmpty()) {
                        val front = queue.first
                        showMessage(
                            front.msg,
                            front.millSec,
                        )
                    }
                }
            }
        }
        animator?.start()

    }

    /**
     * Hides without touching the queue, so the head stays in place and no next message is shown.
     */
    fun hideImmediately() {

        tag = null

        timer?.dispose()
        timer = null

        animator?.cancel()
        animator = null

        visibility = GONE
        alpha = 0f
    }

    /**
     * add to queue last
     * show animator
     * wait ends durationTime millis
     * hide animator
     * remove from queue
     * show next message again
     */
    fun enqueue(message: String = "",durationTime: Long, mainListener: (() -> Unit)? = null) {
        // A null listener keeps the earlier one, so a card-click callback carries over to later
        // messages until clearListener runs.
        if (mainListener != null) {
            this.mainListener = mainListener
        }
        // Checked before adding. The new message shows at once only when nothing is queued ahead
        // of it; otherwise it waits for the current head to fade out.
        val show = (queue.isEmpty()) && attached
        queue.addLast(MessageWithTime(message, durationTime))
        if (show) {
            showMessage(
                message,
                durationTime,
                mainListener,
            )
        }
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Discards every pending message, so none of them is shown after the view returns to a
        // window.
        queue.clear()
        timer?.dispose()
        timer = null
        animator?.cancel()
        animator = null
    }

    fun showMessage(
        message: String = "", durationTime: Long, mainListener: (() -> Unit)? = null
    ) {
        Logger.t(TAG).d("show")

        timer?.dispose()
        timer = null

        if (mainListener != null) {
            this.mainListener = mainListener
        }
        animator?.cancel()
        binding.tvInfoText.text = message

        visibility = View.VISIBLE
        val alphaTo = 1f

        // From alpha 0 the fade-in takes 500 ms; from 0.5 it takes 250 ms.
        val duration = ((alphaTo - alpha) * 500).toLong()

        animator = ValueAnimator.ofFloat(alpha, alphaTo).apply {
            this@apply.interpolator = LinearInterpolator()
            this@apply.duration = duration
            this@apply.addUpdateListener {
                alpha = it.animatedValue as Float
            }
            this@apply.addOnEndCallback {
                alpha = alphaTo
            }
        }

        animator?.start()

        // The timer runs alongside the fade-in. With durationTime 2000 starting from alpha 0, the
        // message stays fully opaque for about 1500 ms before hideAnimating starts; an error also
        // hides it.
        timer = Observable.just(0).delay(durationTime, TimeUnit.MILLISECONDS).observeOnMainThread().subscribe(
            {
                hideAnimating()
            },
            {
                hideAnimating()
            }
        )
    }

}

/*
 * Drives a side panel listing location-sharing friends. The panel is inflated from a ViewStub on
 * first use and slides in from the right by animating its content's translationX from the
 * content's own width down to 0. show() makes the root visible, waits for a layout pass so the
 * width is known, then starts the slide-in; hide() or a tap on the backdrop starts the slide-out.
 * A horizontal drag moves the content directly, and releasing it settles the panel open or closed.
 * The showing flag gates deferred layout, refresh and theme work, and the single animator field
 * lets each new slide cancel the previous one.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.ComponentCallbacks
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.DialogShareLocationBinding
import com.rallavex.pawfit.ext.addOnEndCallback
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getTouchSlop
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationStatus
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.ui.view.IThemeExclude
import com.rallavex.pawfit.mvp.ui.view.IThemeView
import com.rallavex.pawfit.mvp.ui.view.ShareLocationAdapter
import kotlin.math.abs

class ShareLocationNoDialog(private val context: Context, sub: ViewStub) : IThemeView,
    IThemeExclude {

    /**
     * The one running slide. Both slide methods cancel it before starting their own, so two
     * animations never drive translationX at once.
     */
    private var animator: Animator? = null
    /**
     * True from show() until hide(), reset() or release(). Deferred callbacks check it to drop
     * work for a panel that was closed in the meantime.
     */
    private var showing = false
    /**
     * Set only when the slide-in has reached the open position, and cleared at the start of every
     * slide.
     */
    private var expanded = false
    /**
     * Invoked by the end button, which is wired only when the user's share status is Host or
     * Friend.
     */
    var onEndClick: (() -> Unit)? = null
    private var lastTranslationX = 0f

    /**
     * Raw X of the finger and the panel's translationX at ACTION_DOWN; a move sets the panel to
     * that start offset plus the finger's distance.
     */
    private var touchStartX = 0f
    private var startTranslationX = 0f
    /**
     * Latches true once the finger passes the touch slop, and stays true until the next
     * ACTION_DOWN.
     */
    private var dragging = false


    /**
     * Any first access to binding, the list or the adapter inflates the stub, and so do the
     * callback setters below. The root starts GONE so that inflating it does not show it.
     */
    private val rootView: View by lazy {
        sub.inflate().findViewById<View>(R.id.fl_root).apply {
            visibility = View.GONE
        }
    }


    private val contentView by lazy {
        binding.clContent
    }

    private val binding: DialogShareLocationBinding by lazy { DialogShareLocationBinding.bind(rootView) }


    private val endView: TextView by lazy { binding.tvEnd }


    private val sharingList: RecyclerView by lazy { binding.rvSharingFriends }

    private val user: UserRecord by lazy {
        getCurrentUserRecord()
    }

    /**
     * Creating the adapter also gives the list its layout manager and binds the adapter to it, so
     * whichever member touches the adapter first sets up the list.
     */
    private val adapter: ShareLocationAdapter by lazy {
        ShareLocationAdapter().apply {
            sharingList.layoutManager = LinearLayoutManager(context)
            bindToRecyclerView(sharingList)
        }
    }

    /**
     * These three properties store nothing here; they read and write the adapter's own callbacks.
     */
    var onRefresh: (() -> Unit)?
        get() = adapter.onAddClick
        set(value) {
            adapter.onAddClick = value
        }

    var onFriendClick: ((WalkFriendRecord) -> Unit)?
        get() = adapter.onHeaderClick
        set(value) {
            adapter.onHeaderClick = value
        }

    var onFriendLongClick: ((WalkFriendRecord) -> Unit)?
        get() = adapter.onDeleteClick
        set(value) {
            adapter.onDeleteClick = value
        }

    val isShowing: Boolean
        get() = showing

    /**
     * Points the share guide at the sharing list once the panel is shown and fully expanded.
     */
    private fun refreshGuide() {
        if (!expanded || !showing) return
        with(binding.guideShare) {
            queueWaitCheck(sharingList)
            queueInvisibleCheck(sharingList)
            checkWaitDismissed()
            checkInvisibleDismissed()
        }
    }

    /**
     * Slides the content right to its full width, with a duration proportional to the distance
     * left. For example, width 600 and translationX 150 give 300 × 450 / 600 = 225 ms.
     */
    private fun hideAnimated() {
        AppLog.debugWithTag(TAG, "hideAni")
        expanded = false
        binding.guideShare.dismissGuide()
        animator?.cancel()
        animator = null
        // With zero width nothing is laid out, so only the showing flag is cleared.
        if (this.contentView.width == 0) {
            showing = false
            return
        }
        val sumTransX = this.contentView.width.toFloat()
        val duration =
            (AnimatorDuration * (abs(sumTransX - this.contentView.translationX)) / sumTransX).toInt()
        AppLog.debugWithTag(TAG, "hide ani duration = $duration")
        // A panel already at its width has nothing to animate, so it is hidden at once.
        if (duration == 0) {
            contentView.translationX = sumTransX
            AppLog.debugWithTag(TAG, "duration = 0 view.visibility = View.GONE")
            rootView.visibility = View.GONE
            return
        }
        ValueAnimator.ofFloat(contentView.translationX, sumTransX).apply {
            this.duration = duration.toLong()
            addUpdateListener {
                contentView.translationX = it.animatedValue as Float
            }
            addOnEndCallback {
                AppLog.debugWithTag(
                    TAG,
                    "finish view.visibility = View.GONE " + this@ShareLocationNoDialog.isShowing
                )
                // hide() clears showing right after starting this animation, so the root goes GONE
                // at the end unless show() was called meanwhile.
                if (!this@ShareLocationNoDialog.isShowing) {
                    rootView.visibility = View.GONE
                }
            }
        }.run {
            start()
            animator = this
        }

    }

    /**
     * Called when a drag ends. More than 40 dp off the open position closes the panel; anything
     * less springs it back. At density 2, a 120 px drag exceeds the 80 px threshold and hides the
     * panel.
     */
    private fun settle() {
        if (contentView.translationX > appDpToPx(40f)) {
            hide()
        } else {
            showAnimated()
        }
    }

    private fun applyTheme() {
        binding.clContent.setBackgroundColor(getDarkUtils().getRed40())
        binding.tvShareTitle.setTextColor(getDarkUtils().getBlack10())
    }

    /**
     * Slides the content back to translationX 0 over a time scaled to the distance. From 600 px on
     * a 600 px panel it takes the full 300 ms; from 150 px it takes 75 ms.
     */
    private fun showAnimated() {
        expanded = false
        // The cast requires the context to implement ComponentCallbacks, otherwise this throws
        // ClassCastException.
        binding.guideShare.attach(context as ComponentCallbacks)
        animator?.cancel()
        animator = null
        val sumTransX = this.contentView.width.toFloat()
        val duration =
            (AnimatorDuration * (abs(this.contentView.translationX)) / sumTransX).toInt()
        AppLog.debugWithTag(TAG, "duration = $duration")
        // The panel is already open, so the guide is refreshed immediately instead of after an
        // animation.
        if (duration == 0) {
            contentView.translationX = DefaultTranslationX
            expanded = true
            refreshGuide()
            return
        }
        ValueAnimator.ofFloat(contentView.translationX, 0f).apply {
            this.duration = duration.toLong()
            addUpdateListener {
                contentView.translationX = it.animatedValue as Float
            }
            addOnEndCallback {
                expanded = true
                refreshGuide()
            }
        }.run {
            start()
            animator = this
        }
        AppLog.debugWithTag(TAG, "sumTransx = $sumTransX")
    }


    /**
     * Runs after the first global layout following show(), when the content width is known. If
     * hide() came first, it does nothing.
     */
    private fun onLayoutReady() {
        if (!showing) return
        // Shifting the content out by its full width makes the slide-in cover the whole distance.
        this.contentView.translationX = contentView.width.toFloat()
        showAnimated()
        if (showing) {
            adapter.updateData()
        }
    }

    /**
     * Drops the state and the running slide without touching visibility or the callbacks;
     * release() also clears onEndClick.
     */
    fun reset() {
        animator?.cancel()
        animator = null
        expanded = false
        showing = false
    }

    /**
     * Only a visible panel reloads the list and re-points the guide.
     */
    fun refresh() {
        if (showing) {
            adapter.updateData()
            refreshGuide()
        }
    }

    fun show() {
        animator?.cancel()
        animator = null
        showing = true
        AppLog.debugWithTag(TAG, "showOnWindows view.visibility = View.VISIBLE")
        rootView.visibility = View.VISIBLE
        sharingList.disableChangeAnimations()
        adapter.notifyDataSetChanged()
        // Sizes are unknown right after the root becomes visible, so the slide-in waits for
        // layout.
        ViewGlobal.doOnGlobalLayout(sharingList) { onLayoutReady() }
        applyTheme()

        // Taps on the backdrop around the content close the panel.
        fun hideWhenNotContent(flRoot: View) {
            flRoot.onClick {
                hide()
            }
        }
        hideWhenNotContent(binding.flRoot)

        // Horizontal drag moves the panel; releasing after a drag settles it open or closed.
        binding.clContent.overrideDispatchTouchEvent = { ev ->
            ev?.let {
                when (it.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startTranslationX = contentView.translationX
                        touchStartX = it.rawX
                        lastTranslationX = touchStartX
                        dragging = false
                    }

                    MotionEvent.ACTION_MOVE -> {
                        if (!dragging) {
                            // The panel does not move until the finger has travelled at least the
                            // touch slop horizontally from the down point.
                            dragging = abs(it.rawX - touchStartX) >= getTouchSlop()
                        }
                        if (dragging) {
                            val d = it.rawX - touchStartX
                            // Clamping keeps the panel between fully open (0) and fully out (its
                            // width).
                            val translationX = (startTranslationX + d).coerceAtLeast(0f)
                            contentView.translationX =
                                translationX.coerceAtMost(contentView.width.toFloat())
                        }
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // A release without a drag leaves the panel where it is.
                        if (dragging) {
                            touchStartX = 0f
                            settle()
                        }
                    }
                }
            }
            AppLog.debug("SwitchMapNoDialog onMove = $dragging $ev ")
            if (dragging) true else null
        }

        // For Host and Friend the end button is shown and wired to onEndClick; any other status
        // hides it and removes its listener.
        when (user.shareLocationStatus.status) {
            is ShareLocationStatus.Status.Host -> {
                endView.onClick {
                    onEndClick?.invoke()
                }
                endView.visibility = View.VISIBLE
            }

            is ShareLocationStatus.Status.Friend -> {
                endView.onClick {
                    onEndClick?.invoke()
                }
                endView.visibility = View.VISIBLE
            }

            else -> {
                endView.setOnClickListener(null)
                endView.visibility = View.GONE
            }
        }
    }

    /**
     * Theme changes during initialisation or while hidden are skipped, because show() applies the
     * theme itself each time.
     */
    override fun applyTheme(isInit: Boolean) {
        if (isInit) return
        if (!showing) return
        applyTheme()
        adapter.notifyDataSetChanged()
    }

    /**
     * showing is cleared after hideAnimated starts, and the animation's end callback relies on
     * this to hide the root.
     */
    fun hide() {
        hideAnimated()
        expanded = false
        showing = false
    }

    /**
     * Ends the panel with its screen: a running slide is stopped and the screen's callbacks are
     * dropped.
     */
    fun release() {
        animator?.cancel()
        animator = null
        showing = false
        expanded = false
        onEndClick = null
    }

    companion object {
        /**
         * Full slide time in ms for a distance equal to the content width.
         */
        private const val AnimatorDuration = 300
        /**
         * The open position of the content.
         */
        private const val DefaultTranslationX = 0f
        const val TAG = "ShareLocationNoDialog"
    }

}

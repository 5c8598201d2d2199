/*
 * Queues onboarding hints for the location-sharing dialog and shows them one at a time over a
 * target view. Callers queue a check for the host's first friend who is confirmed but not visible,
 * or who is not yet confirmed. advanceCheck then takes checks off the queue, sets the matching
 * repository flag so that hint is shown once, and lays out the guide under that friend's row. An
 * ACTION_UP on the overlay closes the guide and moves to the next check, while the check*Dismissed
 * methods close it once the friend's state no longer matches. guideShowing and currentCheck are
 * shared by all these paths and stop a second guide from starting while one is up.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.rallavex.base.ext.getScreenLocation
import com.rallavex.base.utils.AppLog
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getTouchSlop
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationStatus
import com.rallavex.pawfit.mvp.model.source.user.AppUser

import java.util.LinkedList

import kotlin.jvm.JvmOverloads
import kotlin.math.abs

class NeoShareLocationDialogGuideLayout @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) : NeoBaseGuideLayout(context, attr, defStyle) {

    /**
     * True while a queued guide is on screen; showNextIfIdle starts a new one only when this is
     * false, and removeGuideView clears it.
     */
    private var guideShowing = false

    /**
     * FIFO of waiting checks, filled by the queue methods and drained from the head by
     * advanceCheck.
     */
    private val pendingChecks = LinkedList<CheckType>()

    /** 当前正在显示的检查类型 */
    private var currentCheck: CheckType? = null

    protected var showingPetGuide = false

    /**
     * 新增不可见引导
     */
    fun queueInvisibleCheck(targetView: View) {
        // Queues nothing when there is no repository or this hint has already been marked shown.
        val repository = walkGuideDataRepository ?: return
        if (repository.shareLocationInvisible) return
        val user = AppUser.getCurrentUser()
        val status = user?.shareLocationStatus?.status as? ShareLocationStatus.Status.Host ?: return
        // Picks the first friend who is confirmed but missing from visibleUids. For friends [A, B,
        // C] with only B confirmed and hidden, the index is 1, which later places the guide under
        // the second row.
        val index = status.friends.withIndex().find { it.value.uid in status.confirmedUids && it.value.uid !in status.visibleUids } ?: return
        pendingChecks.add(CheckType.TypeInvisible(targetView, index.index, index.value.uid))
        showNextIfIdle()
    }

    /**
     * 新增等待引导
     */
    fun queueWaitCheck(view: View) {
        val repository = walkGuideDataRepository ?: return
        if (repository.shareLocationWaiting) return
        val user = AppUser.getCurrentUser()
        val status = user?.shareLocationStatus?.status as? ShareLocationStatus.Status.Host ?: return
        // Picks the first friend not in confirmedUids and keeps that friend's list position for
        // layout.
        val index = status.friends.withIndex().find { it.value.uid !in status.confirmedUids } ?: return
        pendingChecks.add(CheckType.TypeWait(view, index.index, index.value.uid))
        showNextIfIdle()
    }

    /**
     * Acts only while an invisible-friend check is current. The guide is removed when there is no
     * host status, when the friend has left the list, or when the friend is now visible; otherwise
     * it stays.
     */
    fun checkInvisibleDismissed() {
        val check = currentCheck ?: return
        if (check !is CheckType.TypeInvisible) return
        val user = AppUser.getCurrentUser()
        val status = user?.shareLocationStatus?.status as? ShareLocationStatus.Status.Host ?: run {
            removeGuideView()
            return
        }
        val uid = check.uid
        if (status.friends.find { it.uid == uid } == null) {
            // 当前引导对应的好友已不在列表中
            removeGuideView()
            return
        }
        // 仍满足引导条件时保留引导
        if (uid !in status.visibleUids) return
        removeGuideView()
    }

    /**
     * Mirrors checkInvisibleDismissed for the waiting guide, except that the guide goes once the
     * friend appears in confirmedUids.
     */
    fun checkWaitDismissed() {
        val check = currentCheck ?: return
        if (check !is CheckType.TypeWait) return

        val user = AppUser.getCurrentUser()
        val status = user?.shareLocationStatus?.status as? ShareLocationStatus.Status.Host ?: run {
            removeGuideView()
            return
        }
        val uid = check.uid
        if (status.friends.find { it.uid == uid } == null) {
            // 当前引导对应的好友已不在列表中
            removeGuideView()
            return
        }
        // 仍满足引导条件时保留引导
        if (uid !in status.confirmedUids) return
        removeGuideView()
    }

    /**
     * Returns null when there are no guide bounds or no event, otherwise true. ACTION_DOWN records
     * whether the touch began inside targetRectF, and a move beyond touch slop clears touchIcon.
     * ACTION_UP closes the guide wherever the finger lifts and shows the next queued check.
     */
    override var onInnerTouchEventListener: ((MotionEvent?) -> Boolean?)? = { event ->
        val rectF = targetRectF
        if (rectF == null || event == null) {
            null
        } else {
            val x = event.x
            val y = event.y
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchIcon = rectF.contains(x, y)
                    actionDownDispatch = touchIcon
                }
                MotionEvent.ACTION_MOVE -> {
                    val moveX = x - lastTouchX
                    val moveY = y - lastTouchY
                    if (abs(moveX) > getTouchSlop() || abs(moveY) > getTouchSlop()) {
                        touchIcon = false
                    }
                }

                MotionEvent.ACTION_UP -> {
                    removeGuideView()
                    advanceCheck()
                }
            }
            // Saved after handling so ACTION_MOVE measures movement from the previous event rather
            // than from the down point.
            lastTouchX = x
            lastTouchY = y
            if (actionDownDispatch) true else true
        }

    }

    /**
     * Clears the current check and the showing flag so a later advanceCheck or showNextIfIdle
     * treats the overlay as idle.
     */
    override fun removeGuideView() {
        currentCheck = null
        guideShowing = false
        super.removeGuideView()
        showingPetGuide = false
    }

    override fun dismissGuide() {
        super.dismissGuide()
    }

    private fun showNextIfIdle() {
        if (guideShowing) return
        advanceCheck()
    }

    /**
     * Keeps taking checks until one is actually shown. A check whose repository flag is already
     * set, or that has no repository, leaves currentCheck null. guideShowing then stays false and
     * the method recurses to the next check, stopping when the queue is empty.
     */
    private fun advanceCheck() {
        if (pendingChecks.isEmpty()) return
        val nextCheck = pendingChecks.pollFirst()
        when (nextCheck) {
            is CheckType.TypeWait -> {
                targetView = nextCheck.targetView
                showWaitCheck(nextCheck)
            }
            is CheckType.TypeInvisible -> {
                targetView = nextCheck.targetView
                showInvisibleCheck(nextCheck)
            }
        }
        guideShowing = currentCheck != null
        if (!guideShowing) advanceCheck()
    }

    private fun showInvisibleCheck(type: CheckType.TypeInvisible) {
        showingPetGuide = false
        val repository = walkGuideDataRepository ?: return
        if (repository.shareLocationInvisible) return
        currentCheck = type
        val index = type.index
        // Set before the layout callback, so the hint counts as shown even if it is never laid
        // out, and queueInvisibleCheck stops adding more.
        repository.shareLocationInvisible = true
        // Deferred until this layout has been laid out, so the target and guide positions are
        // measured.
        ViewGlobal.doOnGlobalLayout(this) { showInvisibleGuide(index) }
    }

    private fun showWaitCheck(type: CheckType.TypeWait) {
        showingPetGuide = false
        val repository = walkGuideDataRepository ?: return
        if (repository.shareLocationWaiting) return
        currentCheck = type
        val index = type.index
        repository.shareLocationWaiting = true
        ViewGlobal.doOnGlobalLayout(this) { showWaitGuide(index) }
    }

    private fun showInvisibleGuide(index: Int) {
        val target = targetView ?: return
        val inflate = findViewById<View>(R.id.guide_location_invisible)
        inflate.visibility = VISIBLE
        ViewGlobal.doOnGlobalLayout(target) {
            val position = target.getScreenLocation()
            val parentPosition = getScreenLocation()
            ViewGlobal.doOnGlobalLayout(inflate) {
                AppLog.debug("showScanViewLayout target = $position")
                // Treats rows as 56dp tall to place the guide under the friend's row. Index 1 puts
                // its top at the target's screen y + 112dp − 8dp.
                inflate.y = (position.y + (index + 1) * viewDpToPxEdit(56f) - viewDpToPxEdit(8f)).toFloat()
                // Moves the background's pointer away from the guide's centre. For a 300px-wide
                // guide at density 1 this is 150 + 26 − 100 = 76px.
                findGuideBackgroundView(inflate)?.offsetOfCenter = inflate.width / 2f + viewDpToPxEdit(26f) - viewDpToPxEdit(100f)
                // Touch area used by the overlay handler; set only after the guide is laid out, so
                // its bounds are measured.
                targetRectF = getGuideBounds(inflate)
            }
            // Runs in the outer callback, so guideView is assigned before the inner callback
            // positions the guide.
            guideView = inflate
        }

    }

    private fun showWaitGuide(index: Int) {
        val target = targetView ?: return
        val inflate = findViewById<View>(R.id.guide_share_waiting)
        inflate.visibility = VISIBLE
        ViewGlobal.doOnGlobalLayout(target) {
            val position = target.getScreenLocation()
            val parentPosition = getScreenLocation()
            ViewGlobal.doOnGlobalLayout(inflate) {
                AppLog.debug("showScanViewLayout target = $position")
                inflate.y = (position.y + (index + 1) * viewDpToPxEdit(56f) - viewDpToPxEdit(8f)).toFloat()
                // Same placement as the invisible guide, but with a 37dp pointer offset instead of
                // 26dp.
                findGuideBackgroundView(inflate)?.offsetOfCenter = inflate.width / 2f + viewDpToPxEdit(37f) - viewDpToPxEdit(100f)
                targetRectF = getGuideBounds(inflate)
            }
            guideView = inflate
        }
    }

    /** 广度优先查找引导布局中的 GuideBackgroundView */
    private fun findGuideBackgroundView(view: View): GuideBackgroundView? {
        // Returns null for a non-group root. The root itself is never tested; its descendants are
        // searched level by level and the first match is returned.
        val group = view as? ViewGroup ?: return null
        val queue = LinkedList<ViewGroup>()
        queue.add(group)
        while (queue.isNotEmpty()) {
            val current = queue.pollFirst()
            for (i in 0 until current.childCount) {
                val child = current.getChildAt(i)
                if (child is GuideBackgroundView) return child
                if (child is ViewGroup) queue.add(child)
            }
        }
        return null
    }

    /**
     * Each check holds the anchor view, the friend's index in the friends list (used for vertical
     * placement) and the uid (used to re-check the friend's state when deciding whether to
     * dismiss).
     */
    private sealed class CheckType {
        class TypeInvisible(val targetView: View, val index: Int, val uid: Long) : CheckType()
        class TypeWait(val targetView: View, val index: Int, val uid: Long) : CheckType()
    }
}

/*
 * Shows a panel of pets that currently have a walking companion, which slides off the left edge to
 * hide and back to show. One touch view handles every gesture: taps toggle the panel, horizontal
 * drags move translationX between 0 and -sumTransX and then settle, and vertical drags that begin
 * over the list are passed on to the RecyclerView. After start(), a main-thread coroutine runs
 * once a second. It rebuilds the list and replaces the adapter data only when it has changed;
 * otherwise it may auto-scroll a looping list. animateShow and animateHide both cancel the running
 * animator first, then move translationX and set the expanded flag and the switch icon's scaleX to
 * match.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import com.rallavex.base.ext.isPointInView
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.LayoutCompanionBinding
import com.rallavex.pawfit.ext.addOnEndCallback
import com.rallavex.pawfit.ext.findWalkFriendByUid
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getTouchSlop
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.ui.adapter.CompanionAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.math.abs

class CompanionLayout @JvmOverloads

constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    companion object {
        const val TAG = "CompanionLayout"
    }

    // The two-argument inflate adds the layout's children directly to this ConstraintLayout.
    private val binding = LayoutCompanionBinding.inflate(LayoutInflater.from(context),
        this)

    private val companionAdapter: CompanionAdapter by lazy {
        CompanionAdapter()
    }
    private val layoutManager = LinearLayoutManager(context)

    // Work launched here runs on the main thread, so autoScroll can touch views and the adapter
    // directly.
    val scope: CoroutineScope = CoroutineScope(Job()+ Dispatchers.Main)

    // Maps a pet id to the time this view first saw it with a companion. Entries survive across
    // refreshes so the newest-first order stays stable.
    private var companionStartTimes = hashMapOf<Long,Long>()

    // Read once, on the first refresh; later refreshes use the same record object.
    private val user by lazy {
        getCurrentUserRecord()
    }

    private var expanded = false

    init {
        binding.rvCompanion.layoutManager = layoutManager

        // Makes flings on the list come to rest on an item.
        LinearSnapHelper().apply {
            attachToRecyclerView(binding.rvCompanion)
        }

        binding.rvCompanion.adapter = companionAdapter

        binding.vCompanionTouch.onClick {
            if (isExpanded()) {
                animateHide()
            } else {
                animateShow()
            }
        }
        // The panel starts shown, with the switch icon unflipped (scaleX 1).
        expanded = true
        binding.ivCompanionSwitch.scaleX = 1f

        // Consumes every event (returns true), so this listener alone decides what reaches the
        // list.
        binding.vCompanionTouch.setOnTouchListener { _, event ->
            when (event?.action) {
                // Records the starting translation and raw coordinates and resets both drag flags.
                // touchedList notes whether the gesture began over the list, which is the only
                // case where vertical dragging is allowed.
                MotionEvent.ACTION_DOWN -> {
                    touching = true
                    dragStartTranslationX = translationX
                    touchDownX = event.rawX
                    lastRawX = touchDownX
                    touchDownY = event.rawY
                    lastRawY = touchDownY
                    horizontalDragging = false
                    verticalDragging = false
                    touchedList = binding.rvCompanion.isPointInView(touchDownX, touchDownY)
                }
                MotionEvent.ACTION_MOVE -> {
                    // The drag direction is decided once per gesture
                    if (!horizontalDragging && !verticalDragging) {
                        // lastRawX and lastRawY are set only on ACTION_DOWN, so movement is
                        // measured from the touch-down point. If both axes pass the slop in the
                        // same event, vertical wins, because the branch below requires
                        // !verticalDragging.
                        verticalDragging = touchedList && (abs(event.rawY - lastRawY) >= getTouchSlop())
                        horizontalDragging = abs(event.rawX - lastRawX) >= getTouchSlop()
                    }
                    if (!verticalDragging && horizontalDragging) {
                        // Example: starting at 0, a finger 50 px left gives -50. Moving right of
                        // the start is clamped at 0, and the fully hidden offset -sumTransX is the
                        // lower bound.
                        translationX = (dragStartTranslationX + (event.rawX - lastRawX))
                            .coerceAtMost(0f).coerceAtLeast(-sumTransX)
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    // Stamping the time makes autoScroll wait a further 3600 ms after the finger
                    // lifts.
                    lastScrollTime = System.currentTimeMillis()
                    touching = false
                    if (horizontalDragging) {
                        settle()
                    }
                }
                MotionEvent.ACTION_UP -> {
                    lastScrollTime = System.currentTimeMillis()
                    touching = false
                    when {
                        horizontalDragging -> {
                            settle()
                        }
                        // A tap (no drag in either direction) toggles only if it began inside
                        // flCompanionSwitch.
                        !verticalDragging -> {
                            if (binding.flCompanionSwitch.isPointInView(touchDownX, touchDownY)) {
                                if (isExpanded()) {
                                    animateHide()
                                } else {
                                    animateShow()
                                }
                            }
                        }
                    }
                }
            }

            // ACTION_DOWN is always forwarded so the list sees the start of the gesture. Later
            // events are forwarded only once a vertical drag over the list is decided.
            if (event?.action == MotionEvent.ACTION_DOWN || (verticalDragging && touchedList)) {
                binding.rvCompanion.dispatchTouchEvent(event)
            }

            true
        }

        updateVisibility()
    }

    // Each call launches another loop, and loops run until the scope is cancelled.
    fun start() {
        scope.launch {
            while (isActive) {
                delay(1000L)
                autoScroll()
            }
        }
    }

    // Returns true only when the adapter data was replaced.
    private fun refreshCompanions(): Boolean {
        val list = user.allPets.apply { reverse() }.asSequence().filter {
            it.hasTracker()
        }.mapNotNull {
            val extras = it.getNotNullTrackerExtras()
            // The expiry is in seconds and is scaled to milliseconds before comparing. A value of
            // 0 means no companion.
            if (extras.companionUserExpireTime == 0L || extras.companionUserExpireTime * 1000 <= System.currentTimeMillis()) {
                null
            } else {
                val friend = user.findWalkFriendByUid(extras.companionUserId)
                val name = friend?.name
                // Pets whose companion id matches no walk friend with a non-empty name are left
                // out.
                if (name.isNullOrEmpty()) {
                    null
                } else {
                    // The first sighting stores the current time; later refreshes reuse it.
                    val start = companionStartTimes[it.getPid()] ?: System.currentTimeMillis().also { s ->
                        companionStartTimes[it.getPid()] = s
                    }
                    it to (name to start)
                }
            }
        }.sortedByDescending { it.second.second }
            .map { it.first to it.second.first }
            .toList()

        var changed: Boolean

        // A size difference always counts as changed. At equal sizes, it is unchanged only if
        // every old entry's name equals the name of the new entry with the same pid. Example: old
        // [(A,"x")] and new [(A,"y")] is changed. A pure reorder with the same names is unchanged.
        changed = let {
            val old = companionAdapter.data
            val new = list
            if (new.size == old.size) {
                old.all { op ->
                    op.second == new.firstOrNull {
                        it.first.getPid() ==  op.first.getPid()
                    }?.second
                }.not()
            } else {
                true
            }
        }

        // Drop start times of pets that no longer have a companion
        val newPidSet = list.asSequence().map {
            it.first.getPid()
        }.toHashSet()
        val iterator = companionStartTimes.entries.iterator()
        while (iterator.hasNext()) {
            val (pid, _) = iterator.next()
            if (!newPidSet.contains(pid)) {
                iterator.remove()
            }
        }

        if (changed) {
            companionAdapter.setNewData(list)
            val size = companionAdapter.data.size
            // A looping adapter starts near the middle of its range
            val pos = if (companionAdapter.isLooping()) {
                // base is 1073741823. For size 2, base % 2 is 1, so pos is 1073741822, always a
                // multiple of size.
                val base = Int.MAX_VALUE / 2
                base - (base % size)
            } else {
                0
            }

            if (pos != 0) {
                // Scrolls to pos + 2 when pos lies ahead of the first visible item, otherwise to
                // pos itself.
                if (pos > layoutManager.findFirstVisibleItemPosition()) {
                    layoutManager.scrollToPosition(pos + 2)
                }else{
                    layoutManager.scrollToPosition(pos)
                }
            }else{
                layoutManager.scrollToPosition(pos)
            }

            // Visibility and background are updated only when the data changed.
            updateVisibility()
        }
        return changed
    }
    var job : Job? = null

    var lastScrollTime = 0L

    private val smoothScroller by lazy { StartToStartLinearSmoothScroller(binding.rvCompanion.context) }

    private fun autoScroll() {
        if (refreshCompanions()) {
            lastScrollTime = System.currentTimeMillis()
        } else {
            // Because the loop ticks every second, a looping list advances about every 4 seconds
            // while untouched. Any refresh that changes the data restarts the wait.
            if ((System.currentTimeMillis() - lastScrollTime >= 3600) && companionAdapter.isLooping() && touching.not()) {
                // The target is the item just before the last visible one.
                smoothScroller.targetPosition = layoutManager.findLastVisibleItemPosition() - 1
                smoothScroller.isSlowScrollEnabled = true
                layoutManager.startSmoothScroll(smoothScroller)
                lastScrollTime = System.currentTimeMillis()
            }
        }
    }

    // True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. It blocks auto-scrolling.
    private var touching = false

    private fun animateHide() {
        AppLog.debugWithTag(TAG, "hideAni")
        currentAnimator?.cancel()
        currentAnimator = null
        // With zero width the view is not laid out yet, so only the flag changes.
        if (width == 0) {
            expanded = false
            return
        }
        val distance = abs(-sumTransX + translationX)
        // Duration scales with the remaining distance: 300 ms for the full width. Example:
        // sumTransX 400 and translationX -100 give distance 300, so 225 ms.
        val aniDuration = (300 * distance / sumTransX).toInt()
        // Already at the hidden offset (or under 1 ms away), so it snaps to the end state without
        // animating.
        if (aniDuration == 0) {
            translationX = -sumTransX
            binding.ivCompanionSwitch.scaleX = -1f
            expanded = false
            return
        }
        currentAnimator = ValueAnimator.ofFloat(translationX, -sumTransX).apply {
            duration = aniDuration.toLong()
            addUpdateListener { animation ->
                translationX = animation.animatedValue as Float
            }
            // The icon flip and the flag change happen only at the end, so isExpanded stays true
            // while hiding.
            addOnEndCallback {
                binding.ivCompanionSwitch.scaleX = -1f
                expanded = false
            }
        }.also {
            it.start()
        }
    }



    private fun settle() {
        // Example: with 30dp = 90 px, a release at -100 hides the panel and a release at -60 shows
        // it again.
        if (translationX < -viewDpToPxEdit(30f)) {
            animateHide()
        } else{
            animateShow()
        }
    }

    // With no companions the whole view is GONE. The background differs between one item and
    // several.
    private fun updateVisibility() {
        val size = companionAdapter.data.size
        when(size) {
            0 -> {
                binding.rvBg.background = null
                visibility = View.GONE
            }
            1 -> {
                binding.rvBg.setBackgroundResource(R.drawable.bg_companion_single)
                visibility = View.VISIBLE
            }
            else -> {
                binding.rvBg.setBackgroundResource(R.drawable.bg_companion)
                visibility = View.VISIBLE
            }
        }
    }

    private fun animateShow() {
        AppLog.debugWithTag(TAG, "showAni")
        currentAnimator?.cancel()
        currentAnimator = null
        val distance = abs(translationX)
        // Example: translationX -200 and sumTransX 400 give 150 ms.
        val aniDuration = (300 * distance / sumTransX).toInt()
        if (aniDuration == 0) {
            translationX = 0f
            expanded = true
            binding.ivCompanionSwitch.scaleX = 1f
            return
        }
        // expanded and the icon are set as soon as the first frame updates, not only at the end.
        currentAnimator = ValueAnimator.ofFloat(translationX, 0f).apply {
            addUpdateListener { animation ->
                duration = aniDuration.toLong()
                translationX = animation.animatedValue as Float
                expanded =  true
                binding.ivCompanionSwitch.scaleX = 1f
            }
            addOnEndCallback {
                expanded =  true
            }
        }.also {
            it.start()
        }
    }

    // The list width plus 12dp, the offset that moves the list and its margin fully out of view.
    // It is recomputed on every read.
    private val sumTransX: Float
        get() = (binding.rvCompanion.getWidth() + viewDpToPxEdit(12f)).toFloat()

    // These fields hold gesture state for the touch listener and are set on ACTION_DOWN.
    private var touchDownX = 0f
    private var lastRawX = 0f
    private var touchDownY = 0f
    private var lastRawY = 0f
    private var dragStartTranslationX = 0f
    private var horizontalDragging = false
    private var verticalDragging = false
    private var touchedList = false

    // Holds the single running show or hide animation.
    private var currentAnimator: Animator? = null

    fun isExpanded(): Boolean {
        return expanded
    }

    // Waits for rvCompanion's layout so widths are known, then places the view one full width to
    // the right and animates it back to 0. When width exceeds sumTransX, the duration goes past
    // 300 ms.
    fun showOnWindow() {
        currentAnimator?.cancel()
        currentAnimator = null
        expanded = true
        AppLog.debugWithTag(TAG, "showOnWindows")
        ViewGlobal.doOnGlobalLayout(binding.rvCompanion) {
            translationX = width.toFloat()
            animateShow()
        }
    }
    fun onPause() {

    }

    fun onResume() {

    }
}

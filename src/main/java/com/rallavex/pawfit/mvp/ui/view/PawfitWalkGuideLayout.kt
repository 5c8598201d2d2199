/*
 * Shows one coaching bubble at a time over the walk screen, each pointing at a view the caller
 * passes in. The public add and schedule methods queue CheckType entries in pendingChecks, some
 * only after a 15 s or 30 s Rx delay. requestNextCheck starts the queue only when no guide is up,
 * and showNextCheck polls entries until one matches the current PawfitWalkMainStatus class, then
 * hands it to its show method. Each show method checks a session flag or a stored repository flag
 * or counter, sets currentCheckType, then nests ViewGlobal.doOnGlobalLayout callbacks so sizes and
 * screen positions are known before it places the bubble and sets targetRectF. A tap-up while
 * checks are queued closes the guide and shows the next; a status change or dismissGuide removes
 * the guide and cancels the timers.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.rallavex.base.ext.getScreenLocation
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.common.util.glide.GlideImageLoader
import com.rallavex.pawfit.common.util.glide.GlideResource
import com.rallavex.pawfit.constant.ColorsConstants
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.getTouchSlop
import com.rallavex.pawfit.ext.setTintRes
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMainStatus
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMarkerGroup
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMarkerType
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRecord
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRvData

import io.reactivex.Observable

import java.util.LinkedList
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmOverloads
import kotlin.math.abs

/**
 * Builds on BaseGuideLayout, whose targetRectF, guideView, walkGuideDataRepository and
 * createGuideViewForResScaled are set and called here.
 */
class PawfitWalkGuideLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : BaseGuideLayout(context, attr, defStyle) {

    /**
     * Returns null while no guide rectangle has been set or when the event is null. Otherwise it
     * either hands the event to the base listener or reports it as handled.
     */
    override var onInnerTouchEventListener: ((MotionEvent?) -> Boolean?)? = { event ->
        val rectF = targetRectF
        if (rectF == null) {
            null
        } else if (event == null) {
            null
        } else {
            val x = event.x
            val y = event.y
            // 没有等待中的检查时交给父类处理
            if (pendingChecks.size == 0) {
                super.onInnerTouchEventListener?.invoke(event)
            } else {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // touchIcon records whether the press landed inside the bubble's
                        // rectangle, and actionDownDispatch keeps that result.
                        touchIcon = rectF.contains(x, y)
                        actionDownDispatch = touchIcon
                    }

                    MotionEvent.ACTION_UP -> {
                        // Every up event, inside or outside the bubble and even after a drag,
                        // closes the current guide and pops the next queued check; touchIcon is
                        // not read here.
                        removeGuideView()
                        showNextCheck()
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // The delta is measured from the previous event, not from the down point.
                        // With a slop of 8 px, a drag made of 5 px steps never clears touchIcon.
                        val dX = x - lastTouchX
                        val dY = y - lastTouchY
                        if (abs(dX) > getTouchSlop() || abs(dY) > getTouchSlop()) {
                            touchIcon = false
                        }
                    }
                }
                // Saved after every action so the next ACTION_MOVE can measure its step from here.
                lastTouchX = x
                lastTouchY = y
                // Both branches give true, so while checks are pending each event is reported as
                // handled.
                if (actionDownDispatch) true else true
            }
        }
    }

    /**
     * Starts as Loading. showNextCheck compares the runtime class of this value with each check's
     * status.
     */
    private var status: PawfitWalkMainStatus = PawfitWalkMainStatus.Loading

    /**
     * The setter raises hasCheck for a non-null value but does not lower it for null, so
     * removeGuideView clears both. showNextCheck reads a null value here to learn that a show
     * method bailed out.
     */
    private var currentCheckType: CheckType? = null
        set(value) {
            if (value != null) {
                hasCheck = true
            }
            field = value
        }

    /**
     * These flags last only as long as this view. resetLockAndLiveFlags clears lockShown and
     * liveShareShown; nothing in this class clears appendPetShown.
     */
    private var liveShareShown = false
    private var lockShown = false
    private var appendPetShown = false

    /**
     * onWalkHistoryDone clears walkHistoryShown; nothing in this class clears friendListShown.
     */
    private var friendListShown = false
    private var walkHistoryShown = false
    /** 是否允许非点击触发历史记录按钮的引导 */
    private var walkHistoryAllowed = false

    /** 检查类只有加到这个容器里面，只有退出当前引导的情况下，才会开始下一个 */
    private val pendingChecks = LinkedList<CheckType>()

    /** 是否有检查在执行中，如果执行中，则尝试其它 check 时会提前结束 */
    private var hasCheck = false

    /** 延迟15s后检查是否需要开始走的引导 */
    private var startWalkDisposables: IDisposables = IDisposablesImpl()
    /**
     * checkDisposables holds the 30 s live-share and lock timers; startWalkDisposables holds the
     * 15 s start-walk timer.
     */
    private var checkDisposables: IDisposables = IDisposablesImpl()
    /**
     * Cancels every pending timer. It then swaps in new containers so the next schedule call adds
     * to a fresh one rather than a disposed one.
     */
    private fun resetDisposables() {
        checkDisposables.dispose()
        checkDisposables = IDisposablesImpl()
        startWalkDisposables.dispose()
        startWalkDisposables = IDisposablesImpl()
    }

    /**
     * Falls back to 0 without a repository; any value below 1 makes the marker add methods return
     * early.
     */
    private val startWalkCount get() = walkGuideDataRepository?.startWalkCount ?: 0

    /** 状态变化时移除引导并取消等待中的检查 */
    var currentStatus: PawfitWalkMainStatus
        set(value) {
            // The new value is stored in every case, but only a change that sameStateAs treats as
            // different removes the guide and cancels timers. Queued checks stay; showNextCheck
            // later drops those whose status class no longer matches.
            val isSameStatus = status.sameStateAs(value)
            status = value
            if (!isSameStatus) {
                removeGuideView()
                resetDisposables()
            }
        }
        get() = status

    /**
     * Unlike a status change, this also empties the queue, so nothing left over shows later.
     */
    override fun dismissGuide() {
        super.dismissGuide()
        resetDisposables()
        pendingChecks.clear()
    }

    /**
     * Clears currentCheckType and hasCheck first, so a showNextCheck or requestNextCheck that
     * follows sees the layout as idle. removeAllViews also drops any fake marker view.
     */
    override fun removeGuideView() {
        currentCheckType = null
        hasCheck = false
        super.removeGuideView()
        removeAllViews()
    }

    /**
     * A check queued while a guide is showing waits here; the tap-up path calls showNextCheck
     * directly and starts it.
     */
    private fun requestNextCheck() {
        if (hasCheck) return
        showNextCheck()
    }

    /**
     * Shows once per session until resetLockAndLiveFlags runs. The bubble's right edge sits
     * viewDpToPxEdit(22f) right of the target's left edge, and its bottom sits 8 units above the
     * target. Example: target at screen x 300, layout at 0, offset 66 px, bubble width 200 gives x
     * = 166.
     */
    private fun showLockGuide(checkType: CheckType.TypeLock) {
        if (lockShown) return
        lockShown = true
        val rootView = checkType.targetView
        currentCheckType = checkType
        // The waits are nested: this layout first, then the target, then the bubble itself, so
        // every width, height and screen location read below is measured.
        ViewGlobal.doOnGlobalLayout(this) {
            val guideView =
                createGuideViewForResScaled(
                    R.layout.view_walk_guide_5, 1f, R.string.tip_lock_walk, 0.7f
                )
            ViewGlobal.doOnGlobalLayout(rootView) {
                // Subtracting this layout's own screen location turns the target's screen
                // coordinates into coordinates inside this FrameLayout.
                val point = rootView.getScreenLocation()
                val rootPoint = getScreenLocation()
                ViewGlobal.doOnGlobalLayout(guideView) {
                    guideView.x = point.x.toFloat() - rootPoint.x + viewDpToPxEdit(22f) - guideView.width
                    guideView.y = point.y.toFloat() - guideView.height - viewDpToPxEdit(8f) - rootPoint.y
                    // Set only after the bubble is placed; until then the touch listener returns
                    // null.
                    targetRectF = getGuideRect(guideView)
                }
                // Assigned in the target's callback, which can run before the bubble's own
                // callback has moved it.
                this@PawfitWalkGuideLayout.guideView = guideView
            }
        }
    }

    /**
     * Guarded by walkHistoryShown, which onWalkHistoryDone clears. The bubble's right edge is 36
     * units right of the target's left edge, and its top is 4 units below the target's bottom.
     */
    private fun showWalkHistoryGuide(checkType: CheckType.TypeWalkHistory) {
        if (walkHistoryShown) return
        walkHistoryShown = true
        currentCheckType = checkType
        val rootView = checkType.targetView
        ViewGlobal.doOnGlobalLayout(this) {
            val guideView =
                createGuideViewForResScaled(R.layout.view_walk_guide_3, -1f, R.string.tip_walk_history)
            ViewGlobal.doOnGlobalLayout(rootView) {
                val point = rootView.getScreenLocation()
                val rootPoint = getScreenLocation()
                ViewGlobal.doOnGlobalLayout(guideView) {
                    guideView.x = point.x.toFloat() - rootPoint.x + viewDpToPxEdit(36f) - guideView.width
                    guideView.y = point.y.toFloat() + rootView.height + viewDpToPxEdit(4f) - rootPoint.y
                    targetRectF = getGuideRect(guideView)
                }
                this@PawfitWalkGuideLayout.guideView = guideView
            }
        }
    }

    /**
     * The stored walksStartTip counter is raised before the bubble is built, so at most three
     * showings happen across sessions. At 3 the method returns without setting currentCheckType,
     * and showNextCheck moves on.
     */
    private fun showWalkStartedGuide(checkType: CheckType.TypeWalkStarted) {
        val repository = walkGuideDataRepository ?: return
        if (repository.walksStartTip >= 3) {
            return
        }
        repository.walksStartTip = repository.walksStartTip + 1
        val rootView = checkType.targetView
        currentCheckType = checkType
        ViewGlobal.doOnGlobalLayout(this) {
            val guideView =
                createGuideViewForResScaled(R.layout.view_walk_guide_1, 1f, R.string.tip_start_walk, gravity = Gravity.CENTER)
            ViewGlobal.doOnGlobalLayout(rootView) {
                val point = rootView.getScreenLocation()
                val rootPoint = getScreenLocation()
                ViewGlobal.doOnGlobalLayout(guideView) {
                    // Centres the bubble over the target. Both halves use integer division: a
                    // target of width 101 at x 400 and a bubble of width 201 give 400 - 100 + 50 =
                    // 350.
                    guideView.x = point.x.toFloat() - guideView.width / 2 + rootView.width / 2 - rootPoint.x
                    guideView.y = point.y.toFloat() - guideView.height - viewDpToPxEdit(8f) - rootPoint.y
                    targetRectF = getGuideRect(guideView)
                }
                this@PawfitWalkGuideLayout.guideView = guideView
            }
        }
    }

    /**
     * Shows once, guarded by the stored activityMarkerTip flag. It draws a stand-alone copy of a
     * marker inside this layout, and the bubble points at that copy rather than at the real
     * marker.
     */
    private fun showActivityMarkerGuide(checkType: CheckType.TypeActivityMarker) {
        val repository = walkGuideDataRepository ?: return
        if (repository.activityMarkerTip) {
            return
        }
        repository.activityMarkerTip = true
        val rootView = checkType.targetView
        val marker = checkType.marker
        currentCheckType = checkType
        ViewGlobal.doOnGlobalLayout(this) {
            // Inflated without being attached, then added with wrap-content size below;
            // removeGuideView later removes it through removeAllViews.
            val fakeMarkerView = LayoutInflater.from(context).inflate(R.layout.view_walk_marker, this, false)
            val guideView =
                createGuideViewForResScaled(R.layout.view_walk_guide_1, 1f, R.string.tip_activity_marker, gravity = Gravity.START)
            val background =
                getDrawableRes(R.drawable.bg_colorful_circle) as GradientDrawable
            // The background is tinted with the colour at index 0 whatever the marker type is.
            val colorRes = ColorsConstants.colorFor(0)
            background.setColor(colorRes)
            fakeMarkerView.findViewById<ImageView>(R.id.iv_icon).apply {
                this.background = background
                setTintRes(R.color.white)
                val rvData = WalkMarkerRvData.forType(marker.type)
                // forType may return null, which leaves the icon without a drawable.
                setImageDrawable(rvData?.icon?.invoke())
            }
            fakeMarkerView.findViewById<TextView>(R.id.tv_count).visibility = View.GONE
            addView(fakeMarkerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            ViewGlobal.doOnGlobalLayout(rootView) {
                val rootPoint = getScreenLocation()
                ViewGlobal.doOnGlobalLayout(fakeMarkerView) {
                    // Only the target's size is used, not its screen position. Example: target
                    // 1080x1920, copy 120x120, layout at (0,0), offset 84 px gives x = 540 - 60 -
                    // 84 = 396, y = 960 - 60 = 900.
                    fakeMarkerView.x = rootView.width / 2f - fakeMarkerView.width / 2 - rootPoint.x - viewDpToPxEdit(28f)
                    fakeMarkerView.y = rootView.height / 2f - fakeMarkerView.height / 2 - rootPoint.y
                    ViewGlobal.doOnGlobalLayout(guideView) {
                        // Centres the bubble horizontally on the marker copy and places it 4 units
                        // above it.
                        guideView.x = fakeMarkerView.x + fakeMarkerView.width/2 - guideView.width/2
                        guideView.y = fakeMarkerView.y - guideView.height - viewDpToPxEdit(4f)
                        targetRectF = getGuideRect(guideView)
                    }
                    this@PawfitWalkGuideLayout.guideView = guideView
                }
            }
        }
    }

    /**
     * Same flow as the activity-marker guide, but it is guarded by mediaMarkerTip and fills a
     * photo view through GlideImageLoader.
     */
    private fun showMediaMarkerGuide(checkType: CheckType.TypeMediaMarker) {
        val repository = walkGuideDataRepository ?: return
        if (repository.mediaMarkerTip) {
            return
        }
        repository.mediaMarkerTip = true
        val rootView = checkType.targetView
        val marker = checkType.marker
        currentCheckType = checkType
        ViewGlobal.doOnGlobalLayout(this) {
            val fakeMarkerView = LayoutInflater.from(context).inflate(R.layout.view_walk_photo, this, false)
            val guideView =
                createGuideViewForResScaled(R.layout.view_walk_guide_1, 1f, R.string.tip_media_marker, gravity = Gravity.START)
            fakeMarkerView.findViewById<ImageView>(R.id.iv_photo).apply {
                // A null icon is passed on as an empty string before toAbsoluteUrl.
                GlideImageLoader.load(this, GlideResource(StoreConstant.toAbsoluteUrl(marker.icon.orEmpty())))
            }
            fakeMarkerView.findViewById<TextView>(R.id.tv_count).visibility = View.GONE
            addView(fakeMarkerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            ViewGlobal.doOnGlobalLayout(rootView) {
                val rootPoint = getScreenLocation()
                ViewGlobal.doOnGlobalLayout(fakeMarkerView) {
                    fakeMarkerView.x = rootView.width / 2f - fakeMarkerView.width / 2 - rootPoint.x - viewDpToPxEdit(28f)
                    fakeMarkerView.y = rootView.height / 2f - fakeMarkerView.height / 2 - rootPoint.y
                    ViewGlobal.doOnGlobalLayout(guideView) {
                        guideView.x = fakeMarkerView.x + fakeMarkerView.width/2 - guideView.width/2
                        guideView.y = fakeMarkerView.y - guideView.height - viewDpToPxEdit(4f)
                        targetRectF = getGuideRect(guideView)
                    }
                    this@PawfitWalkGuideLayout.guideView = guideView
                }
            }
        }
    }

    /**
     * Same layout and placement as the activity-marker guide; only the stored reactionMarkerTip
     * flag and the tip text differ.
     */
    private fun showReactionMarkerGuide(checkType: CheckType.TypeReactionMarker) {
        val repository = walkGuideDataRepository ?: return
        if (repository.reactionMarkerTip) {
            return
        }
        repository.reactionMarkerTip = true
        val rootView = checkType.targetView
        val marker = checkType.marker
        currentCheckType = checkType
        ViewGlobal.doOnGlobalLayout(this) {
            val fakeMarkerView = LayoutInflater.from(context).inflate(R.layout.view_walk_marker, this, false)
            val guideView =
                createGuideViewForResScaled(R.layout.view_walk_guide_1, 1f, R.string.tip_reaction_marker, gravity = Gravity.START)
            val background =
                getDrawableRes(R.drawable.bg_colorful_circle) as GradientDrawable
            val colorRes = ColorsConstants.colorFor(0)
            background.setColor(colorRes)
            fakeMarkerView.findViewById<ImageView>(R.id.iv_icon).apply {
                this.background = background
                setTintRes(R.color.white)
                val rvData = WalkMarkerRvData.forType(marker.type)
                setImageDrawable(rvData?.icon?.invoke())
            }
            fakeMarkerView.findViewById<TextView>(R.id.tv_count).visibility = View.GONE
            addView(fakeMarkerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            ViewGlobal.doOnGlobalLayout(rootView) {
                val rootPoint = getScreenLocation()
                ViewGlobal.doOnGlobalLayout(fakeMarkerView) {
                    fakeMarkerView.x = rootView.width / 2f - fakeMarkerView.width / 2 - rootPoint.x - viewDpToPxEdit(28f)
                    fakeMarkerView.y = rootView.height / 2f - fakeMarkerView.height / 2 - rootPoint.y
                    ViewGlobal.doOnGlobalLayout(guideView) {
                        guideView.x = fakeMarkerView.x + fakeMarkerView.width/2 - guideView.width/2
                        guideView.y = fakeMarkerView.y - guideView.height - viewDpToPxEdit(4f)
                        targetRectF = getGuideRect(guideView)
                    }
                    this@PawfitWalkGuideLayout.guideView = guideView
                }
            }
        }
    }

    /**
     * Shows once, guarded by the stored startWalkTip, and placed like the walk-started bubble:
     * centred above the target with an 8-unit gap.
     */
    private fun showStartWalkGuide(checkType: CheckType.TypeStartWalk) {
        val repository = walkGuideDataRepository ?: return
        if (repository.startWalkTip) {
            return
        }
        repository.startWalkTip = true
        val rootView = checkType.targetView
        currentCheckType = checkType
        ViewGlobal.doOnGlobalLayout(this) {
            val guideView =
                createGuideViewForResScaled(R.layout.view_walk_guide_1, 1f, R.string.tip_start_walk, gravity = Gravity.CENTER)
            ViewGlobal.doOnGlobalLayout(rootView) {
                val point = rootView.getScreenLocation()
                val rootPoint = getScreenLocation()
                ViewGlobal.doOnGlobalLayout(guideView) {
                    guideView.x = point.x.toFloat() - guideView.width / 2 + rootView.width / 2 - rootPoint.x
                    guideView.y = point.y.toFloat() - guideView.height - viewDpToPxEdit(8f) - rootPoint.y
                    targetRectF = getGuideRect(guideView)
                }
                this@PawfitWalkGuideLayout.guideView = guideView
            }
        }
    }

    /**
     * Shows once, guarded by takePhotoTip. The bubble sits to the left of the target with an
     * 8-unit gap and is centred vertically on it, using integer halves of both heights.
     */
    private fun showTakePhotoGuide(checkType: CheckType.TypeTakePhoto) {
        val rootView = checkType.targetView
        val repository = walkGuideDataRepository ?: return
        if (repository.takePhotoTip) {
            return
        }
        repository.takePhotoTip = true
        currentCheckType = checkType
        ViewGlobal.doOnGlobalLayout(this) {
            val guideView =
                createGuideViewForResScaled(R.layout.view_walk_guide_7, 1f, R.string.tip_take_photo, 0.7f)
            ViewGlobal.doOnGlobalLayout(rootView) {
                val point = rootView.getScreenLocation()
                val rootPoint = getScreenLocation()
                ViewGlobal.doOnGlobalLayout(guideView) {
                    guideView.x = point.x.toFloat() - guideView.width - rootPoint.x - viewDpToPxEdit(8f)
                    guideView.y = point.y.toFloat() + rootView.height/2 - guideView.height/2 - rootPoint.y
                    targetRectF = getGuideRect(guideView)
                }
                this@PawfitWalkGuideLayout.guideView = guideView
            }
        }
    }

    /**
     * friendListShown is set before the stored tip is checked, so even a skipped check marks the
     * guide as done for this session.
     */
    private fun showFriendListGuide(checkType: CheckType.TypeFriendList) {
        val repository = walkGuideDataRepository ?: return
        if (friendListShown) {
            return
        }
        friendListShown = true
        if (repository.friendListTip) {
            return
        }
        repository.friendListTip = true
        val rootView = checkType.targetView
        currentCheckType = checkType
        ViewGlobal.doOnGlobalLayout(this) {
            val guideView =
                createGuideViewForResScaled(R.layout.view_walk_guide_2, 1f, R.string.tip_friend_list)
            ViewGlobal.doOnGlobalLayout(rootView) {
                val point = rootView.getScreenLocation()
                val rootPoint = getScreenLocation()
                ViewGlobal.doOnGlobalLayout(guideView) {
                    // The bubble's right edge lines up with the target's horizontal centre, and
                    // its top is 52 units below the target's top.
                    guideView.x = point.x.toFloat() + rootView.width/2 - guideView.width - rootPoint.x
                    guideView.y = point.y.toFloat() + viewDpToPxEdit(52f) - rootPoint.y
                    targetRectF = getGuideRect(guideView)
                }
                this@PawfitWalkGuideLayout.guideView = guideView
            }
        }
    }

    /**
     * Visibility is checked before liveShareShown is set, so a hidden target does not use up this
     * session's single showing.
     */
    private fun showLiveShareGuide(checkType: CheckType.TypeLiveShare) {
        val rootView = checkType.targetView
        // 目标不可见时不展示引导
        if (rootView.visibility != VISIBLE) return
        if (liveShareShown) return
        liveShareShown = true
        currentCheckType = checkType
        ViewGlobal.doOnGlobalLayout(this) {
            val guideView = createGuideViewForResScaled(R.layout.view_walk_guide_6, 1f, R.string.tip_live_share, gravity = Gravity.START)
            ViewGlobal.doOnGlobalLayout(rootView) {
                val rootPoint = getScreenLocation()
                val point = rootView.getScreenLocation()
                ViewGlobal.doOnGlobalLayout(guideView) {
                    // The bubble's left edge sits 9 units right of the target's left edge, and its
                    // bottom is 8 units above the target's top.
                    guideView.x = point.x.toFloat() - rootPoint.x + viewDpToPxEdit(9f)
                    guideView.y = point.y.toFloat() - guideView.height - viewDpToPxEdit(8f) - rootPoint.y
                    targetRectF = getGuideRect(guideView)
                }
                this@PawfitWalkGuideLayout.guideView = guideView
            }
        }
    }

    /**
     * Uses only the session flag; the stored clickAppendPet, set by markGuideStepOne, is checked
     * earlier in addAppendPetCheck.
     */
    private fun showAppendPetGuide(checkType: CheckType.TypeAppendPet) {
        if (appendPetShown) {
            return
        }
        appendPetShown = true
        val rootView = checkType.targetView
        currentCheckType = checkType
        ViewGlobal.doOnGlobalLayout(this) {
            val guideView = createGuideViewForResScaled(R.layout.view_walk_guide_3, 1f, R.string.tip_append_pet, gravity = Gravity.START)
            ViewGlobal.doOnGlobalLayout(rootView) {
                val point = rootView.getScreenLocation()
                val rootPoint = getScreenLocation()
                ViewGlobal.doOnGlobalLayout(guideView) {
                    // The bubble's left edge sits 13 units right of the target's left edge, and
                    // its top is 16 units above the target's bottom, so the two overlap.
                    guideView.x = point.x.toFloat() - rootPoint.x + viewDpToPxEdit(13f)
                    guideView.y = point.y.toFloat() + rootView.height - viewDpToPxEdit(16f) - rootPoint.y
                    targetRectF = getGuideRect(guideView)
                }
                this@PawfitWalkGuideLayout.guideView = guideView
            }
        }
    }

    /**
     * Without a repository the queue is left as it is, and nothing shows until a later call finds
     * one.
     */
    private fun showNextCheck() {
        if (pendingChecks.isEmpty()) return
        if (walkGuideDataRepository == null) return

        var checkType: CheckType?
        do {
            if (pendingChecks.isEmpty()) {
                checkType = null
                break
            }
            // Dropped checks are lost, not re-queued. Example: queue [TypeStartWalk (Pending),
            // TypeLock (Started)] with status Started drops TypeStartWalk and shows TypeLock.
            // isInstance also accepts subclasses of the status's runtime class.
            checkType = pendingChecks.pollFirst()
        } while (!status.javaClass.isInstance(checkType?.status))

        // The else branch is reached only when the loop emptied the queue without a match.
        when (checkType) {
            is CheckType.TypeStartWalk -> {
                showStartWalkGuide(checkType)
            }
            is CheckType.TypeWalkStarted -> {
                showWalkStartedGuide(checkType)
            }
            is CheckType.TypeLiveShare -> {
                showLiveShareGuide(checkType)
            }
            is CheckType.TypeLock -> {
                showLockGuide(checkType)
            }
            is CheckType.TypeActivityMarker -> {
                showActivityMarkerGuide(checkType)
            }
            is CheckType.TypeMediaMarker -> {
                showMediaMarkerGuide(checkType)
            }
            is CheckType.TypeReactionMarker -> {
                showReactionMarkerGuide(checkType)
            }
            is CheckType.TypeAppendPet -> {
                showAppendPetGuide(checkType)
            }
            is CheckType.TypeFriendList -> {
                showFriendListGuide(checkType)
            }
            is CheckType.TypeTakePhoto -> {
                showTakePhotoGuide(checkType)
            }
            is CheckType.TypeWalkHistory -> {
                showWalkHistoryGuide(checkType)
            }
            else -> Unit
        }
        // A check whose guide did not start leaves the layout idle, so the next one is tried.
        if (checkType != null && currentCheckType == null) showNextCheck()
    }

    /**
     * Queues a check when the guide hasn't shown this session, the user hasn't tapped append-pet,
     * and either enterWalkCount is exactly 2 or size is 0. Example: enter 3 and size 1 gives
     * false; enter 5 and size 0 gives true.
     */
    fun addAppendPetCheck(view: View, size: Int): Boolean {
        val repository = walkGuideDataRepository ?: return false
        val enter = repository.enterWalkCount
        return if (!appendPetShown && (enter == 2 || size == 0) && !repository.clickAppendPet) {
            pendingChecks.add(CheckType.TypeAppendPet(view))
            requestNextCheck()
            true
        } else {
            false
        }
    }

    /**
     * Unlike most add methods it does not call requestNextCheck, so the check waits for a later
     * showNextCheck. The stored friendListTip is tested again when it is shown.
     */
    fun addFriendListCheck(view: View): Boolean {
        val repository = walkGuideDataRepository ?: return false
        val enter = repository.enterWalkCount
        return if (!friendListShown && enter >= 2 && !repository.friendListTip) {
            pendingChecks.add(CheckType.TypeFriendList(view))
            true
        } else {
            false
        }
    }

    /**
     * showTakePhotoGuide itself skips the guide once the take-photo tip was stored.
     */
    fun addTakePhotoCheck(view: View) {
        // Queued without any test, so showNextCheck consumes it even when the stored tip makes the
        // show method bail out.
        pendingChecks.add(CheckType.TypeTakePhoto(view))
        requestNextCheck()
    }

    /**
     * These five methods store the user's taps. clickAppendPet, clickLiveShare, clickLockScreen
     * and clickWalkReport are read by the add and schedule methods below.
     */
    fun markGuideStepOne() {
        walkGuideDataRepository?.clickAppendPet = true
    }

    fun markGuideStepTwo() {
        walkGuideDataRepository?.clickLiveShare = true
    }

    fun markGuideStepThree() {
        walkGuideDataRepository?.clickLockScreen = true
    }

    fun markGuideStepFour() {
        walkGuideDataRepository?.clickTakePhoto = true
    }

    fun markGuideStepFive() {
        walkGuideDataRepository?.clickWalkReport = true
    }

    /**
     * enterWalkCount drives addAppendPetCheck (exactly 2) and addFriendListCheck (2 or more).
     */
    fun incrementGuideCount() {
        walkGuideDataRepository?.run {
            enterWalkCount = enterWalkCount + 1
        }
    }

    /**
     * 重新开启共享与上锁的引导
     */
    fun resetLockAndLiveFlags() {
        // finishWalkCount drives scheduleLockScreenCheck (3 or more) and addWalkHistoryCheck (more
        // than 3 blocks it). After the third call the lock guide can be scheduled; after the
        // fourth the history guide is blocked.
        walkHistoryAllowed = true
        lockShown = false
        liveShareShown = false
        walkGuideDataRepository?.run {
            finishWalkCount = finishWalkCount + 1
        }
    }

    /**
     * Needs startWalkCount of at least 1, which onWalkHistoryDone raises, and a marker whose group
     * is ACTIVITY.
     */
    fun addActivityMarkerCheck(view: View, marker: WalkMarkerRecord) {
        val repository = walkGuideDataRepository ?: return
        if (repository.activityMarkerTip || startWalkCount < 1) return
        when (marker.type.group) {
            PawfitWalkMarkerGroup.ACTIVITY -> {
                pendingChecks.add(CheckType.TypeActivityMarker(view, marker))
                requestNextCheck()
            }
            else -> return
        }
    }

    /**
     * Only PHOTO and VIDEO markers qualify; the same startWalkCount of at least 1 applies.
     */
    fun addMediaMarkerCheck(view: View, marker: WalkMarkerRecord) {
        val repository = walkGuideDataRepository ?: return
        if (repository.mediaMarkerTip || startWalkCount < 1) return
        when (marker.type) {
            PawfitWalkMarkerType.PHOTO, PawfitWalkMarkerType.VIDEO -> {
                pendingChecks.add(CheckType.TypeMediaMarker(view, marker))
                requestNextCheck()
            }
            else -> return
        }
    }

    /**
     * Only markers whose group is REACTION qualify, under the same stored-flag and startWalkCount
     * rules.
     */
    fun addReactionMarkerCheck(view: View, marker: WalkMarkerRecord) {
        val repository = walkGuideDataRepository ?: return
        if (repository.reactionMarkerTip || startWalkCount < 1) return
        when (marker.type.group) {
            PawfitWalkMarkerGroup.REACTION -> {
                pendingChecks.add(CheckType.TypeReactionMarker(view, marker))
                requestNextCheck()
            }
            else -> return
        }
    }

    /**
     * Inside run, startWalkCount is the repository's counter, so this enables the marker checks;
     * clearing walkHistoryShown lets the history guide show again.
     */
    fun onWalkHistoryDone() {
        walkGuideDataRepository?.run {
            startWalkCount = startWalkCount + 1
        }
        walkHistoryShown = false
    }

    /**
     * Ignores both arguments and returns false.
     */
    fun checkLiveShareVisible(view: View, byClickOrLiveShare: Boolean): Boolean {
        return false
    }

    fun checkAppendPetVisible(view: View): Boolean {
        return false
    }

    /**
     * If live share hasn't been tapped, the check is queued on the main thread 30 s later, and
     * errors are ignored. The timer is in checkDisposables, so a status change or dismissGuide
     * cancels it. The method returns false in every case.
     */
    fun scheduleLiveShareCheck(view: View): Boolean {
        val repository = walkGuideDataRepository ?: return false
        if (!repository.clickLiveShare) {
            Observable.just(0).delay(30, TimeUnit.SECONDS)
                .observeOnMainThread()
                .subscribe({
                    pendingChecks.add(CheckType.TypeLiveShare(view))
                    requestNextCheck()
                }, {})
                .also { checkDisposables.add(it) }
        }
        return false
    }

    fun checkLockScreenVisible(view: View): Boolean = false

    /**
     * Needs finishWalkCount of at least 3 and no stored lock tap; after 30 s the check is queued
     * on the main thread.
     */
    fun scheduleLockScreenCheck(view: View) {
        val repository = walkGuideDataRepository ?: return
        if (!repository.clickLockScreen && repository.finishWalkCount >= 3) {
            Observable.just(0).delay(30, TimeUnit.SECONDS)
                .observeOnMainThread()
                .subscribe({
                    pendingChecks.add(CheckType.TypeLock(view))
                    requestNextCheck()
                }, {})
                .also { checkDisposables.add(it) }
        }
    }

    fun checkStartWalkVisible(view: View): Boolean = false

    /**
     * startWalkTip is read when the 15 s timer fires, not at scheduling time, so a tip stored
     * during the wait cancels the check.
     */
    fun scheduleStartWalkCheck(view: View) {
        val repository = walkGuideDataRepository ?: return
        Observable.just(0).delay(15, TimeUnit.SECONDS)
            .observeOnMainThread()
            .subscribe({
                if (!repository.startWalkTip) {
                    pendingChecks.add(CheckType.TypeStartWalk(view))
                    requestNextCheck()
                }
            }, {})
            .also { startWalkDisposables.add(it) }
    }

    /**
     * This pre-check matches the cap in showWalkStartedGuide, which raises the counter only when
     * it actually shows.
     */
    fun addWalkStartedCheck(view: View) {
        val repository = walkGuideDataRepository ?: return
        if (repository.walksStartTip < 3) {
            pendingChecks.add(CheckType.TypeWalkStarted(view))
            requestNextCheck()
        }
    }

    fun addWalkHistoryCheck(view: View, byClick: Boolean): Boolean {
        val repository = walkGuideDataRepository ?: return false
        // && binds tighter than ||, so the check is refused when it is neither allowed nor
        // clicked, already shown, its report was tapped, or finishWalkCount is above 3. Example:
        // allowed, not clicked, finishWalkCount 2 passes.
        if (!walkHistoryAllowed && !byClick || walkHistoryShown || repository.clickWalkReport ||
            repository.finishWalkCount > 3
        ) {
            return false
        }
        pendingChecks.add(CheckType.TypeWalkHistory(view))
        requestNextCheck()
        return true
    }

    /**
     * Only the runtime class of status matters, since showNextCheck compares classes. Each
     * Started() call makes a new instance, which matches any Started value.
     */
    private sealed class CheckType(
        val status: PawfitWalkMainStatus,
    ) {
        class TypeStartWalk(
            val targetView: View
        ) : CheckType(PawfitWalkMainStatus.Pending)

        class TypeWalkStarted(
            val targetView: View
        ) : CheckType(PawfitWalkMainStatus.Started())

        class TypeLiveShare(
            val targetView: View
        ) : CheckType(PawfitWalkMainStatus.Started())

        class TypeLock(
            val targetView: View
        ) : CheckType(PawfitWalkMainStatus.Started())

        class TypeAppendPet(
            val targetView: View
        ) : CheckType(PawfitWalkMainStatus.Pending)

        class TypeFriendList(
            val targetView: View
        ) : CheckType(PawfitWalkMainStatus.Pending)

        class TypeActivityMarker(
            val targetView: View,
            val marker: WalkMarkerRecord,
        ) : CheckType(PawfitWalkMainStatus.Started())

        class TypeMediaMarker(
            val targetView: View,
            val marker: WalkMarkerRecord,
        ) : CheckType(PawfitWalkMainStatus.Started())

        class TypeReactionMarker(
            val targetView: View,
            val marker: WalkMarkerRecord,
        ) : CheckType(PawfitWalkMainStatus.Started())

        class TypeTakePhoto(
            val targetView: View
        ) : CheckType(PawfitWalkMainStatus.Started())

        class TypeWalkHistory(
            val targetView: View
        ) : CheckType(PawfitWalkMainStatus.Pending)
    }

}

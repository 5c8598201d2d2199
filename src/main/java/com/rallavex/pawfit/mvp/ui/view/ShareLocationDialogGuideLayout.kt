/*
 * A guide overlay that shows share-location tips to a host user, one tip at a time, each pointing
 * at a friend in a target view. addInvisibleCheck and addWaitCheck look at the repository's
 * shown-once flags and the current user's Host status, queue a CheckType and try to show it.
 * showNextGuide takes items off the queue in order and hands each to a show method, which sets
 * currentCheck, sets the repository flag, and then places the tip after three nested layout
 * passes. A touch-up dismisses the tip and moves to the next queued item, while the refresh
 * methods close a tip whose friend state has changed.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.base.ext.getScreenLocation
import com.rallavex.base.ext.toPointF
import com.rallavex.base.utils.AppLog
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getTouchSlop
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationStatus
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import java.util.LinkedList

class ShareLocationDialogGuideLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null, defStyle:Int = 0
) :WalkGuideLayout(context,attr,defStyle){

    /**
     * Returns null when no targetRectF is set or the event is null; otherwise it returns true for
     * every event. targetRectF is the tip's own rectangle, set by the show methods once the tip is
     * placed.
     */
    override var onInnerTouchEventListener: ((MotionEvent?) -> Boolean?)? = l@{ e: MotionEvent? ->
        val targetRect = targetRectF ?: return@l null
        e ?: return@l null

        val x = e.x
        val y = e.y

        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                // touchIcon records whether the press started inside the tip; actionDownDispatch
                // keeps that result for the rest of the gesture.
                touchIcon = targetRect.contains(x, y)
                actionDownDispatch = touchIcon
            }

            MotionEvent.ACTION_MOVE -> {
                // The distance is measured from the previous event, not from the down point, so
                // slop applies to each step of the move. For example, with a slop of 8 px, a 10 px
                // jump clears touchIcon, but several 5 px steps never do.
                val distanceX = x - lastTouchX
                val distanceY = y - lastTouchY
                if (Math.abs(distanceX) > getTouchSlop() || Math.abs(distanceY) > getTouchSlop()) {
                    touchIcon = false
                }
            }

            MotionEvent.ACTION_UP -> {
                // dismiss clears currentCheck and showingGuide, so showNextGuide starts from an
                // idle state.
                dismiss()
                showNextGuide()
            }

            else -> {
            }
        }

        lastTouchX = x
        lastTouchY = y

        if (actionDownDispatch) return@l true

        return@l true
    }

    /**
     * index is the friend's position in the Host friends list and sets where the tip's pointer
     * sits. uid lets the refresh methods find the same friend again.
     */
    private sealed class CheckType{
        class TypeInvisible(
            val targetView: View, val index: Int,
            val uid: Long
        ):CheckType()

        class TypeWait(
            val targetView: View,
            val index: Int, val uid: Long
        ):CheckType()
    }

    protected var showingPetGuide = false

    /**
     * Items are shown first in, first out. Two adds made before anything is shown can queue two
     * items of one type; the second is then dropped by the repository flag check in its show
     * method.
     */
    private val checkQueue = LinkedList<CheckType>()
    /**
     * While this is true, tryShowNext does nothing, so newly queued tips wait until the touch
     * handler advances the queue.
     */
    private var showingGuide = false

    private var currentCheck: CheckType? = null

    private fun tryShowNext(){
        if (showingGuide) return
        showNextGuide()
    }


    private fun showNextGuide(){
        // currentCheck is set only when a show method gets past its repository flag check, so it
        // decides whether anything was shown.
        if (checkQueue.isEmpty()) return
        val item = checkQueue.pollFirst()
        if (item is CheckType.TypeWait) {
            targetView = item.targetView
            showWaitingLayout(item)
        }else if (item is CheckType.TypeInvisible) {
            targetView = item.targetView
            showInvisibleLayout(item)
        }
        showingGuide = currentCheck != null
        // A tip that was already shown is skipped, and the next queued one is tried.
        if (!showingGuide) showNextGuide()
    }

    override fun update() {
        super.update()

    }

    /**
     * Clearing the state does not show the next item; only the touch-up path calls showNextGuide
     * after dismissing.
     */
    override fun dismiss() {
        currentCheck = null
        showingGuide = false
        super.dismiss()
        showingPetGuide = false
    }

    fun addInvisibleCheck(targetView: View) {
        val guideRepository = walkGuideDataRepository ?: return
        if (guideRepository.shareLocationInvisible) return
        val target = AppUser.currentUser() ?: return
        // Nothing is queued unless the current user's share-location status is Host.
        val index = target.shareLocationStatus?.status as? ShareLocationStatus.Status.Host ?: return
        // Picks the first friend who is in confirmedUids but not yet in visibleUids.
        var item = index.friends.withIndex().find { index.confirmedUids.contains(it.value.uid) && !index.visibleUids.contains(it.value.uid) }
        if (item != null){
            checkQueue.add(CheckType.TypeInvisible(targetView, item.index, item.value.uid))
            tryShowNext()
        }
    }

    fun addWaitCheck(view: View) {
        val guideRepository = walkGuideDataRepository ?: return
        if (guideRepository.shareLocationWaiting) return
        val target = AppUser.currentUser() ?: return
        val index = target.shareLocationStatus?.status as? ShareLocationStatus.Status.Host ?: return
        // Picks the first friend whose uid is not in confirmedUids.
        val item = index.friends.withIndex().find { !index.confirmedUids.contains(it.value.uid) }
        if (item != null){
            checkQueue.add(CheckType.TypeWait(view, item.index, item.value.uid))
            tryShowNext()
        }
    }
    /**
     * Closes an invisible tip if the user is no longer host, the friend has left the list, or the
     * friend is now in visibleUids.
     */
    fun refreshInvisibleCheck(){
        when(val v = currentCheck){
            is CheckType.TypeWait -> {

            }
            is CheckType.TypeInvisible -> {
               val  target = AppUser.currentUser()
               var status = (target?.shareLocationStatus?.status as? ShareLocationStatus.Status.Host)
               val id2 = v.uid
               var shouldDismiss = true
               if(status != null){
                   var friend = status.friends.find {
                       it.uid == id2
                   }
                   if(friend != null){
                       shouldDismiss = status.visibleUids.contains(id2)
                   }
               }
               if(shouldDismiss){
                   dismiss()
               }
            }

            else ->{}
        }
    }

    /**
     * Closes a wait tip if the user is no longer Host or the friend is gone from friends. Unlike
     * the invisible check, confirmation is not looked at here, so the tip stays up while the
     * friend is still listed.
     */
    fun refreshWaitCheck(){
        when(val v = currentCheck){
            is CheckType.TypeWait -> {
                val  target = AppUser.currentUser()
                var status = (target?.shareLocationStatus?.status as? ShareLocationStatus.Status.Host)
                val id3 = v.uid
                var shouldDismiss = true
                if(status != null){
                    var friend = status.friends.find {
                        it.uid == id3
                    }
                    if(friend != null){
                        shouldDismiss = false
                    }
                }
                if(shouldDismiss){
                    dismiss()
                }
            }
            is CheckType.TypeInvisible -> {

            }

            else ->{}
        }
    }




    private fun showInvisibleLayout(type : CheckType.TypeInvisible){
        showingPetGuide = false
        // If the tip was already shown, this returns before currentCheck is set, and showNextGuide
        // then skips to the next item.
        val guideRepository = walkGuideDataRepository ?: return
        if (guideRepository.shareLocationInvisible) return
        currentCheck = type
        val index = type.index
        // The flag is set before the view is built, so the tip counts as shown even if a later
        // layout callback returns early.
        guideRepository.shareLocationInvisible = true
        // Each nested callback waits for a layout pass: first this overlay, then the target, then
        // the tip. This way every width, height and screen position used below is measured.
        ViewGlobal.doOnGlobalLayout(this,object : ViewGlobal.OnViewGlobalOnceListener{
            override fun onGlobalLayout() {
                val target = targetView?:return
                val layout = createGuideView(
                    R.layout.view_walk_guide_9,
                    1f,
                    R.string.share_location_invisible_tip,
                    0.95f,
                    Gravity.CENTER
                )

                ViewGlobal.doOnGlobalLayout(target,object : ViewGlobal.OnViewGlobalOnceListener{
                    override fun onGlobalLayout() {
                        val targetPoint = target.getScreenLocation()
                        val selfPoint = this@ShareLocationDialogGuideLayout.getScreenLocation().toPointF()

                        val backgroundView = layout.findViewById<GuideBackgroundView>(cn.rallavex.pawfit.R.id.v_bg)
                        // (index*2+1)/8 is the centre of the index-th quarter of the target's
                        // width. For index 1 and a width of 800 px: 800 × (0.375 − 0.025) = 280
                        // px, minus 18 dp.
                        val corCenter = target.width * ((index*2+1)/8f - 0.025f  ) - appDpToPx(18f)
                        backgroundView.setCurcorCenter(corCenter)
                        // The listener is registered before setGuideView is called. The tip's
                        // final position is applied only after it has a measured width and height.
                        ViewGlobal.doOnGlobalLayout(layout,object : ViewGlobal.OnViewGlobalOnceListener{
                            override fun onGlobalLayout() {
                                AppLog.log("showScanViewLayout target = $targetPoint")
                                // This centres the tip horizontally on the target. Subtracting
                                // selfPoint turns screen coordinates into this overlay's
                                // coordinates.
                                layout.x = targetPoint.x.toFloat() + target.width/2 - layout.width/2 - selfPoint.x
                                // The tip's bottom edge sits 20 dp above the target's bottom edge,
                                // so it covers the lower part of the target.
                                layout.y = targetPoint.y + target.height -layout.height- appDpToPx(20f) - selfPoint.y
                                // This is the rectangle the touch listener tests ACTION_DOWN
                                // against.
                                targetRectF = getViewRectF(layout)
                            }
                        })
                        setGuideView(layout)
                    }

                })
            }
        })

    }

    private fun showWaitingLayout(type : CheckType.TypeWait){
        showingPetGuide = false
        val guideRepository = walkGuideDataRepository ?: return
        // This is the same skip-if-shown rule as the invisible tip, using the shareLocationWaiting
        // flag.
        if (guideRepository.shareLocationWaiting) return
        currentCheck = type
        val index = type.index
        guideRepository.shareLocationWaiting = true

        ViewGlobal.doOnGlobalLayout(this,object : ViewGlobal.OnViewGlobalOnceListener{
            override fun onGlobalLayout() {
                val target = targetView?:return
                val layout = createGuideView(
                    R.layout.view_walk_guide_9,
                    1f,
                    R.string.share_location_waiting_tip,
                    0.9f,
                    Gravity.CENTER
                )

                ViewGlobal.doOnGlobalLayout(target,object : ViewGlobal.OnViewGlobalOnceListener{
                    override fun onGlobalLayout() {
                        val targetPoint = target.getScreenLocation()
                        val selfPoint = this@ShareLocationDialogGuideLayout.getScreenLocation().toPointF()

                        val backgroundView = layout.findViewById<GuideBackgroundView>(cn.rallavex.pawfit.R.id.v_bg)
                        // This is the quarter-centre rule with a larger shift and no dp offset.
                        // For index 0 and a width of 800 px: 800 × (0.125 − 0.05) = 60 px.
                        val corCenter = target.width * ((index*2+1)/8f - 0.05f  )
                        backgroundView.setCurcorCenter(corCenter)
                        ViewGlobal.doOnGlobalLayout(layout,object : ViewGlobal.OnViewGlobalOnceListener{
                            override fun onGlobalLayout() {
                                AppLog.log("showScanViewLayout target = $targetPoint")
                                layout.x = targetPoint.x.toFloat() + target.width/2 - layout.width/2 - selfPoint.x
                                // The tip's bottom edge sits 2 dp above the target's top edge, so
                                // the tip appears above the target rather than over it.
                                layout.y = targetPoint.y - layout.height- appDpToPx(2f) - selfPoint.y
                                targetRectF = getViewRectF(layout)
                            }
                        })
                        setGuideView(layout)
                    }

                })
            }
        })

    }
}

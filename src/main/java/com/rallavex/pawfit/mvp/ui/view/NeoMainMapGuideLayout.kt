/*
 * Runs a first-time tutorial overlay on the walk map. The public enqueue methods check a per-guide
 * seen flag in walkGuideDataRepository and add a CheckType to a FIFO queue; pet card guides first
 * pick the first visible card whose tracker state fits. processNext takes one entry at a time
 * while busy is false, marks that guide's flag as seen and sets currentCheckType. Drawing is
 * deferred through two postGuide layout passes, first of this layout and then of the target view,
 * then places a tip above the target, moves the v_show_guide highlight over it and reports pet
 * card state through onPetCardGuideCall. A tap on the overlay calls removeGuideView, which reports
 * the finished type, hides everything and clears busy, and then processNext shows the next entry.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.ComponentCallbacks
import android.content.Context
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.rallavex.base.ext.getScreenLocation
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isTR3OrAbove
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.adapter.NeoPetSelectedCardAdapter
import java.util.LinkedList
import kotlin.math.abs

/**
 * Queues the walk map guides and shows them one at a time.
 */
class NeoMainMapGuideLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : NeoBaseGuideLayout(context, attr, defStyle) {

    /**
     * Called with the finished guide type.
     */
    private var guideFinishListener: ((CheckType) -> Unit)? = null

    /**
     * Calls pet card guide event.
     */
    private var petCardGuideCall: ((Boolean, BasePetRecord?) -> Unit)? = null

    /**
     * Overrides the base property; the init block below sets its value once.
     */
    override var onInnerTouchEventListener: ((MotionEvent?) -> Boolean?)? = null

    /**
     * Initializes main map guide layout.
     *
     * @param context Parameter.
     * @param attr Parameter.
     * @param defStyle Parameter.
     */
    init {
        // Returns null when the event is null or no guide is up. While a guide is shown it returns
        // true for every event and closes the guide on a qualifying tap.
        onInnerTouchEventListener = {
            when {
                it == null -> {
                    null
                }

                // No guide is on screen, so the pet card listener is told to clear its state, and
                // null is returned instead of true.
                currentCheckType == null -> {
                    petCardGuideCall?.invoke(false, null)
                    null
                }

                else -> {
                    when (it.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // A press counts only when more than 100 ms have passed since the last
                            // tap that closed a guide. Example: a guide closed at uptime 5000 ms
                            // and a press at 5080 gives 80, so touchPressed is false and the
                            // release is ignored. A press at 5150 gives 150, and its release
                            // closes the next guide. This keeps one quick double tap from
                            // dismissing two guides in a row.
                            touchPressed = abs(SystemClock.uptimeMillis() - lastTouchTime) > 100
                        }

                        MotionEvent.ACTION_UP -> {
                            if (touchPressed) {
                                // The time is stamped before removal so the next press is measured
                                // from this close. removeGuideView clears busy, which processNext
                                // needs before it will show another entry.
                                lastTouchTime = SystemClock.uptimeMillis()
                                removeGuideView()
                                processNext()
                            }
                        }
                    }
                    // Moves, cancels and ignored releases are all consumed too while a guide is
                    // current.
                    true
                }
            }
        }
    }

    /**
     * Handles show target rect.
     *
     * @param targetView View.
     */
    /**
     * Shared rect for the highlighted area, overwritten in place for each guide.
     */
    private val viewRect = RectF()

    /**
     * Moves the highlight (v_show_guide) over [rect], given in this view's parent coordinates as
     * x/y are; the parent's screen offset carries it to the overlay's screen-based coordinates.
     */
    private fun View.setViewRect(rect: RectF) {
        // Extension on the target view. x and y are relative to the parent, while
        // getScreenLocation is screen-based, so their difference shifts rect into the highlight's
        // coordinates. Example: a target at x=20, y=100 with screen location (20, 180) gives an
        // offset of (0, 80), so a rect top of 100 puts the highlight at y=180. The size comes
        // straight from rect, so any padding the caller adds widens the highlight.
        val highlight = this@NeoMainMapGuideLayout.findViewById<View>(R.id.v_show_guide)
        val location = getScreenLocation()
        val offsetX = location.x - x
        val offsetY = location.y - y
        // The new LayoutParams take their width and height from the rect, truncated to whole
        // pixels.
        highlight.layoutParams = ConstraintLayout.LayoutParams(rect.width().toInt(), rect.height().toInt())
        highlight.x = rect.left + offsetX
        highlight.y = rect.top + offsetY
        highlight.isVisible = true
        highlight.requestLayout()
    }

    /**
     * Draws the highlight as a box 4 dp larger than targetView on every side, at the target's
     * screen location. Example: a 100×40 px target at screen (50, 300), with 4 dp = 8 px, gives a
     * 116×56 box at (42, 292). The highlight is made invisible while its size and position change
     * and visible again afterwards.
     */
    private fun showTargetRect(targetView: View) {
        val rect = findViewById<View>(R.id.v_show_guide)
        rect.isInvisible = true
        // padding is in pixels from viewDpToPxEdit, and the lazy delegate computes it once per
        // call.
        val padding by lazy {
            viewDpToPxEdit(4f)
        }
        rect.layoutParams = ConstraintLayout.LayoutParams(
            targetView.width + padding * 2,
            targetView.height + padding * 2
        )
        val location = targetView.getScreenLocation()
        rect.x = (location.x - padding).toFloat()
        rect.y = (location.y - padding).toFloat()
        rect.isVisible = true
        rect.requestLayout()
    }

    /**
     * Handles time hint.
     *
     * @param c CheckType.TypeTime.
     */
    private fun showTimeGuide(c: CheckType.TypeTime) {
        // When the tip was already seen, this returns without setting busy, which lets processNext
        // move on to the next queued entry.
        val guideData = walkGuideDataRepository?: return
        if (guideData.cardTimeTipV2){
            return
        }
        // The seen flag is written before anything is drawn, so the tip counts as shown even if
        // the target never lays out or the guide is closed first.
        guideData.cardTimeTipV2 = true
        //show logic
        setCurrentCheckType(c)
        //show tip here
        val cardView = c.pet
        // The card view is bound through the adapter's item binding to reach its timeStatusLayout
        // child. The tip points at that child, not at the whole card.
        val timeView = NeoPetSelectedCardAdapter.RvItemBindViewBinding(c.targetView).timeStatusLayout
        // There are two layout waits: the first on this layout, the second on the time child. Each
        // step runs only while a TypeTime is still current, as runIfCurrent checks.
        postGuide(this, c) {
            val guideContainer = findViewById<View>(R.id.cl_guide_dynamic)
            // INVISIBLE rather than GONE keeps the container measured, so positionGuideView can
            // read its width and height before it is shown. The other dynamic tips below hide
            // their container the same way.
            guideContainer.isInvisible = true
            val guideView = guideContainer.findViewById<AppGuideView>(R.id.guide_dynamic)
            guideView.content = R.string.tip_elapsed_time.getString2()
            postGuide(timeView, c, timeGuideCallback(guideContainer, timeView, c))
        }
    }

    /**
     * Wraps showCardGuideContainer in a lambda so postGuide can run it later with the time child
     * as the target.
     */
    private fun timeGuideCallback(container: View, timeView: View, type: CheckType.TypeTime) = {
        showCardGuideContainer(container, timeView, type)
    }

    private fun showCardGuideContainer(
        container: View,
        targetView: View,
        type: CheckType
    ) {
        // Drawing path shared by every tip that uses cl_guide_dynamic. It shows the container,
        // stores the target rect and the container in the inherited targetRectF and guideView,
        // places the tip, then the highlight, and last reports pet card state.
        container.isVisible = true
        // The rect uses x and y, which are relative to the target's parent; setViewRect later adds
        // the parent's screen offset.
        val targetRectF = RectF(
            targetView.x,
            targetView.y,
            targetView.x + targetView.width.toFloat(),
            targetView.y + targetView.height.toFloat()
        )
        this.targetRectF = targetRectF
        positionGuideView(container, targetView)
        guideView = container
        guideView?.requestLayout()
        // showTargetRect and setViewRect both write v_show_guide. setViewRect runs last, so the
        // highlight ends with the unpadded rect held in viewRect.
        showTargetRect(targetView)
        val rectF = viewRect
        rectF.set(targetRectF)
        targetView.setViewRect(rectF)
        // isPetCard is true only for TypePetCard subclasses, so the cast holds. Voice, audio, live
        // check and light report no pet card.
        if (type.isPetCard) {
            petCardGuideCall?.invoke(true, (type as CheckType.TypePetCard).pet)
        } else {
            petCardGuideCall?.invoke(false, null)
        }
    }

    /**
     * Handles voice hint.
     *
     * @param c CheckType.TypeVoice.
     */
    private fun showVoiceGuide(c: CheckType.TypeVoice) {
        // Same flow as showTimeGuide, but the tip points at the given view itself rather than at a
        // child of a pet card.
        val data = walkGuideDataRepository?: return
        if (data.voiceCheckTipV2){
            return
        }
        data.voiceCheckTipV2 = true
        val targetView = c.targetView
        //show logic
        setCurrentCheckType(c)
        //show tip here
        postGuide(this, c) {
            val guideContainer = findViewById<View>(R.id.cl_guide_dynamic)
            guideContainer.isInvisible = true
            val guideView = guideContainer.findViewById<AppGuideView>(R.id.guide_dynamic)
            guideView.content = R.string.tip_pawfit_voices.getString2()
            // The second wait is on the target view, so the tip is placed only after that view has
            // its final size.
            postGuide(targetView, c, voiceGuideCallback(guideContainer, c, targetView))
        }
    }

    /**
     * Builds the deferred draw for the voice tip with the given view as the target.
     */
    private fun voiceGuideCallback(
        container: View,
        type: CheckType.TypeVoice,
        targetView: View
    ) = {
        showCardGuideContainer(container, targetView, type)
    }

    /**
     * Sets the current guide type; a non-null type marks the layout busy.
     *
     * @param value CheckType?
     */
    private fun setCurrentCheckType(value: CheckType?) {
        // Only a non-null value sets busy. Clearing the type leaves busy unchanged, so
        // removeGuideView resets busy itself.
        if (value != null) {
            busy = true
        }
        currentCheckType = value
    }

    /**
     * Shows the next queued guide.
     */
    private fun processNext() {
        // Shows one queued guide. A guide already on screen, an empty queue or a missing
        // repository leaves the queue untouched, and the entries wait for a later call from
        // enqueue or from a tap.
        if (busy) return // 被占用
        if (pendingQueue.isEmpty()) return // 没有缓存
        walkGuideDataRepository ?: return // 配置没有获取到
        // The entry leaves the queue before its show method runs, so a skipped entry is gone for
        // good. The call at the end of this method repeats at most once per queued entry, because
        // each pass removes one.
        val type = pendingQueue.pollFirst() ?: return
        //show logic select by type
        when (type) {
            is CheckType.TypeVoice -> showVoiceGuide(type)
            is CheckType.TypeAudio -> showAudioGuide(type)
            is CheckType.TypeLiveCheck -> showLiveCheckGuide(type)
            is CheckType.TypeLight -> showLightGuide(type)
            is CheckType.TypeHelp -> showHelpGuide(type)
            is CheckType.TypeSwitchMap -> showSwitchMapGuide(type)
            is CheckType.TypeNearBy -> showNearByGuide(type)
            is CheckType.TypeGpsWeak -> showGpsWeakGuide(type)
            is CheckType.TypeGpsFound -> showGpsFoundGuide(type)
            is CheckType.TypeTime -> showTimeGuide(type)
            is CheckType.TypePower -> showPowerGuide(type)
            is CheckType.TypeP3WiFi -> showP3WifiGuide(type)
            is CheckType.TypeSignal -> showSignalGuide(type)
            is CheckType.TypeShareLocation -> showShareLocationGuide(type)
        }
        // A guide that was already shown is skipped, and the next queued one is tried.
        if (!busy) processNext()
    }

    /**
     * Hides all guides.
     *
     */
    private fun hideAllGuides() {
        // 关闭所有
        var i = 0
        // Hides every direct child except StatusBarHolderView, including v_show_guide and all tip
        // views. It then drops the target and guide references and tells the pet card listener
        // that nothing is shown. The loop only changes visibility, so the cached count stays
        // valid.
        val childCount = childCount
        while (i < childCount) {
            val child = getChildAt(i)
            if (child !is StatusBarHolderView) {
                child.isVisible = false
            }
            i++
        }
        targetRectF = null
        guideView = null
        // removeGuideView sends its own pet card call right after this one, so the listener ends
        // with that later state.
        petCardGuideCall?.invoke(false, null)
    }

    /**
     * Handles help hint.
     *
     * @param c CheckType.TypeHelp.
     */
    private fun showHelpGuide(c: CheckType.TypeHelp) {
        // Help uses its own guide_help view, placed by AppGuideView.updatePosition rather than
        // positionGuideView, and never calls the pet card listener.
        val guideData = walkGuideDataRepository ?: return
        if (guideData.helpTipV2) {
            // 不展示
            return
        }
        val targetView = c.targetView
        setCurrentCheckType(c)
        guideData.helpTipV2 = true
        // show tip here
        postGuide(this, c) {
            val guideView = findViewById<AppGuideView>(R.id.guide_help)
            // Kept INVISIBLE until the callback runs, so the view keeps its measured size while it
            // is hidden.
            guideView.isInvisible = true
            postGuide(targetView, c, helpGuideCallback(targetView, this, guideView, c))
        }
    }

    /**
     * The highlight reaches 10 px above and 20 px below the target, in raw pixels rather than dp,
     * at the same width. Example: a target at x 30, top 200, 80 wide and 60 high gives a highlight
     * rect of 30..110 by 190..280 before setViewRect adds the screen offset. The tip itself is
     * positioned from the unextended targetRectF.
     */
    private fun helpGuideCallback(targetView: View, view: NeoMainMapGuideLayout, guideView: AppGuideView, type: CheckType.TypeHelp) = {
        val targetRectF = RectF(
            targetView.x,
            targetView.y,
            targetView.x + targetView.width.toFloat(),
            targetView.y + targetView.height.toFloat()
        )
        view.targetRectF = targetRectF
        guideView.updatePosition(targetRectF)
        val rectF = viewRect
        rectF.set(targetRectF.left, targetRectF.top - 10, targetRectF.left + targetView.width, targetRectF.bottom + 20)
        targetView.setViewRect(rectF)
        guideView.isVisible = true
        guideView.requestLayout()
    }

    /**
     * Handles switch map hint.
     *
     * @param c CheckType.TypeSwitchMap.
     */
    private fun showSwitchMapGuide(c: CheckType.TypeSwitchMap) {
        // Same flow as the help guide, with guide_switch_map_type as the tip view.
        val guideData = walkGuideDataRepository ?: return
        if (guideData.switchMapTipV2) return
        val targetView = c.targetView
        setCurrentCheckType(c)
        // show logic
        guideData.switchMapTipV2 = true
        //show tip here
        postGuide(this, c) {
            val guideView = findViewById<AppGuideView>(R.id.guide_switch_map_type)
            guideView.isInvisible = true
            postGuide(targetView, c, switchMapGuideCallback(targetView, this, guideView, c))
        }
    }

    /**
     * The highlight is the target rect with its bottom moved down by 16 dp, and the tip uses the
     * unchanged rect. Example: a target spanning y 100..150, with 16 dp = 48 px, gets a highlight
     * spanning 100..198.
     */
    private fun switchMapGuideCallback(targetView: View, view: NeoMainMapGuideLayout, guideView: AppGuideView, c: CheckType.TypeSwitchMap) = {
        val targetRectF = RectF(
            targetView.x,
            targetView.y,
            targetView.x + targetView.width.toFloat(),
            targetView.y + targetView.height.toFloat()
        )
        view.targetRectF = targetRectF
        guideView.updatePosition(targetRectF)
        val rectF = viewRect
        rectF.set(targetRectF)
        rectF.bottom += viewDpToPxEdit(16f)
        targetView.setViewRect(rectF)
        guideView.isVisible = true
        guideView.requestLayout()
    }

    /**
     * Handles share location hint.
     *
     * @param c CheckType.TypeShareLocation.
     */
    private fun showShareLocationGuide(c: CheckType.TypeShareLocation) {
        // Same flow as the help guide, with guide_share_location as the tip view.
        val guideData = walkGuideDataRepository ?: return
        if (guideData.shareLocationTipV2) return
        val targetView = c.targetView
        //show logic
        setCurrentCheckType(c)
        guideData.shareLocationTipV2 = true
        postGuide(this, c) {
            val guideView = findViewById<AppGuideView>(R.id.guide_share_location)
            guideView.isInvisible = true
            postGuide(targetView, c, shareLocationGuideCallback(targetView, this, guideView, c))
        }
    }

    /**
     * The highlight matches the target rect exactly, with no padding.
     */
    private fun shareLocationGuideCallback(targetView: View, view: NeoMainMapGuideLayout, guideView: AppGuideView, type: CheckType.TypeShareLocation) = {
        val targetRectF = RectF(
            targetView.x,
            targetView.y,
            targetView.x + targetView.width.toFloat(),
            targetView.y + targetView.height.toFloat()
        )
        view.targetRectF = targetRectF
        guideView.updatePosition(targetRectF)
        val rectF = viewRect
        rectF.set(targetRectF)
        targetView.setViewRect(rectF)
        guideView.isVisible = true
        guideView.requestLayout()
    }

    /**
     * Handles power hint.
     *
     * @param c CheckType.TypePower.
     */
    private fun showPowerGuide(c: CheckType.TypePower) {
        // Same flow as showTimeGuide, but the tip targets the card's trackerPower child and shows
        // tip_power.
        val guideData = walkGuideDataRepository?: return
        if (guideData.powerTipV2){
            return
        }
        guideData.powerTipV2 = true
        //show logic
        setCurrentCheckType(c)
        val cardView = c.pet
        val timeView = NeoPetSelectedCardAdapter.RvItemBindViewBinding(c.targetView).trackerPower
        //show tip here
        postGuide(this, c) {
            val guideContainer = findViewById<View>(R.id.cl_guide_dynamic)
            guideContainer.isInvisible = true
            val guideView = guideContainer.findViewById<AppGuideView>(R.id.guide_dynamic)
            guideView.content = R.string.tip_power.getString2()
            postGuide(timeView, c, powerGuideCallback(timeView, this, guideContainer, c))
        }
    }

    /**
     * Builds the deferred draw for the power tip with the trackerPower child as the target.
     */
    private fun powerGuideCallback(timeView: View, view: View, guideContainer: View, type: CheckType.TypePower) = {
        showCardGuideContainer(guideContainer, timeView, type)
    }

    /**
     * Handles P3 WiFi hint.
     *
     * @param c CheckType.TypeP3WiFi.
     */
    private fun showP3WifiGuide(c: CheckType.TypeP3WiFi) {
        // Targets the card's signalIcon, the same child the signal tip uses. The filters in
        // enqueueP3WifiGuide and enqueueSignalGuide decide which of the two a given card gets.
        val guideData = walkGuideDataRepository?: return
        if (guideData.p3WifiTipV2){
            return
        }
        guideData.p3WifiTipV2 = true
        //show logic
        setCurrentCheckType(c)
        val cardView = c.pet
        val p3WifiView = NeoPetSelectedCardAdapter.RvItemBindViewBinding(c.targetView).signalIcon
        //show tip here
        postGuide(this, c) {
            val guideContainer = findViewById<View>(R.id.cl_guide_dynamic)
            guideContainer.isInvisible = true
            val guideView = guideContainer.findViewById<AppGuideView>(R.id.guide_dynamic)
            guideView.content = R.string.tip_p3_wifi.getString2()
            postGuide(p3WifiView, c, p3WifiGuideCallback(p3WifiView, this, guideContainer, c))
        }
    }

    private fun p3WifiGuideCallback(p3WifiView: View, view: View, guideContainer: View, type: CheckType.TypeP3WiFi) = {
        showCardGuideContainer(guideContainer, p3WifiView, type)
    }

    /**
     * Handles signal hint.
     *
     * @param c CheckType.TypeSignal.
     */
    private fun showSignalGuide(c: CheckType.TypeSignal) {
        // Same card flow as the P3 WiFi tip, on signalIcon, with pet_card_signal_tip as the text.
        val guideData = walkGuideDataRepository?: return
        if (guideData.signalTipV2){
            return
        }
        guideData.signalTipV2 = true
        //show logic
        setCurrentCheckType(c)
        val cardView = c.pet
        val signalView = NeoPetSelectedCardAdapter.RvItemBindViewBinding(c.targetView).signalIcon
        //show tip here
        postGuide(this, c) {
            val guideContainer = findViewById<View>(R.id.cl_guide_dynamic)
            guideContainer.isInvisible = true
            val guideView = guideContainer.findViewById<AppGuideView>(R.id.guide_dynamic)
            guideView.content = R.string.pet_card_signal_tip.getString2()
            postGuide(signalView, c, signalGuideCallback(signalView, this, guideContainer, c))
        }
    }

    /**
     * Returns the deferred draw with signalIcon as the target; its body matches the other card
     * callbacks.
     */
    private fun signalGuideCallback(signalView: View, view: View, guideContainer: View, type: CheckType.TypeSignal) : () -> Unit {
        return {
            showCardGuideContainer(guideContainer, signalView, type)
        }
    }

    /**
     * Handles gps weak hint.
     *
     * @param c CheckType.TypeGpsWeak.
     */
    private fun showGpsWeakGuide(c: CheckType.TypeGpsWeak) {
        // Targets gpsStatusLayout, which the gps found and nearby tips share. Each of the three is
        // shown at most once, by its own flag.
        val guideData = walkGuideDataRepository?: return
        if (guideData.gpsWeakV2){
            return
        }
        guideData.gpsWeakV2 = true
        //show logic
        setCurrentCheckType(c)
        val cardView = c.pet
        val gpsView = NeoPetSelectedCardAdapter.RvItemBindViewBinding(c.targetView).gpsStatusLayout
        //show tip here
        postGuide(this, c) {
            val guideContainer = findViewById<View>(R.id.cl_guide_dynamic)
            guideContainer.isInvisible = true
            val guideView = guideContainer.findViewById<AppGuideView>(R.id.guide_dynamic)
            guideView.content = R.string.tip_search_gps.getString2()
            postGuide(gpsView, c, gpsWeakGuideCallback(gpsView, this, guideContainer, c))
        }
    }

    private fun gpsWeakGuideCallback(gpsView: View, view: View, guideContainer: View, type: CheckType.TypeGpsWeak) : () -> Unit {
        return {
            showCardGuideContainer(guideContainer, gpsView, type)
        }
    }

    /**
     * Handles gps found hint.
     *
     * @param c CheckType.TypeGpsFound.
     */
    private fun showGpsFoundGuide(c: CheckType.TypeGpsFound) {
        // Same card flow on gpsStatusLayout, showing tip_gps_found.
        val guideData = walkGuideDataRepository?: return
        if (guideData.gpsFoundV2){
            return
        }
        guideData.gpsFoundV2 = true
        //show logic
        setCurrentCheckType(c)
        val cardView = c.pet
        val gpsView = NeoPetSelectedCardAdapter.RvItemBindViewBinding(c.targetView).gpsStatusLayout
        //show tip here
        postGuide(this, c) {
            val guideContainer = findViewById<View>(R.id.cl_guide_dynamic)
            guideContainer.isInvisible = true
            val guideView = guideContainer.findViewById<AppGuideView>(R.id.guide_dynamic)
            guideView.content = R.string.tip_gps_found.getString2()
            postGuide(gpsView, c, gpsFoundGuideCallback(gpsView, this, guideContainer, c))
        }
    }

    private fun gpsFoundGuideCallback(gpsView: View, view: View, guideContainer: View, type: CheckType.TypeGpsFound) : () -> Unit {
        return {
            showCardGuideContainer(guideContainer, gpsView, type)
        }
    }

    /**
     * Handles live check hint.
     *
     * @param c CheckType.TypeLiveCheck.
     */
    private fun showLiveCheckGuide(c: CheckType.TypeLiveCheck) {
        // Targets the given view directly and shows tip_live_check. Unlike most tips, it becomes
        // current before its flag is set, but nothing runs between the two steps.
        val guideData = walkGuideDataRepository?: return
        if (guideData.liveCheckTipV2){
            return
        }
        val targetView = c.targetView
        //show logic
        setCurrentCheckType(c)
        guideData.liveCheckTipV2 = true
        //show tip here
        postGuide(this, c) {
            val guideContainer = findViewById<View>(R.id.cl_guide_dynamic)
            guideContainer.isInvisible = true
            val guideView = guideContainer.findViewById<AppGuideView>(R.id.guide_dynamic)
            guideView.content = R.string.tip_live_check.getString2()
            postGuide(targetView, c, liveCheckGuideCallback(guideContainer, c, targetView))
        }
    }

    private fun liveCheckGuideCallback(guideContainer: View, type: CheckType.TypeLiveCheck, targetView: View) : () -> Unit {
        return {
            showCardGuideContainer(guideContainer, targetView, type)
        }
    }

    /**
     * Handles light hint.
     *
     * @param c CheckType.TypeLight.
     */
    private fun showLightGuide(c: CheckType.TypeLight) {
        // Targets the given view directly and shows tip_light in the dynamic container.
        val guideData = walkGuideDataRepository?: return
        if (guideData.lightCheckTipV2){
            return
        }
        guideData.lightCheckTipV2 = true
        val targetView = c.targetView
        //show logic
        setCurrentCheckType(c)
        //show tip here
        postGuide(this, c) {
            val guideContainer = findViewById<View>(R.id.cl_guide_dynamic)
            guideContainer.isInvisible = true
            val guideView = guideContainer.findViewById<AppGuideView>(R.id.guide_dynamic)
            guideView.content = R.string.tip_light.getString2()
            postGuide(targetView, c, lightGuideCallback(guideContainer, c, targetView))
        }
    }
    private fun lightGuideCallback(guideContainer: View, type: CheckType.TypeLight, targetView: View) : () -> Unit {
        return {
            showCardGuideContainer(guideContainer, targetView, type)
        }
    }

    /**
     * Handles nearBy hint.
     *
     * @param c CheckType.TypeNearBy.
     */
    private fun showNearByGuide(c: CheckType.TypeNearBy) {
        // Card flow on gpsStatusLayout, showing tip_near_by.
        val guideData = walkGuideDataRepository?: return
        if (guideData.nearByV2){
            return
        }
        guideData.nearByV2 = true
        //show logic
        setCurrentCheckType(c)
        val cardView = c.pet
        val gpsView = NeoPetSelectedCardAdapter.RvItemBindViewBinding(c.targetView).gpsStatusLayout
        //show tip here
        postGuide(this, c) {
            val guideContainer = findViewById<View>(R.id.cl_guide_dynamic)
            guideContainer.isInvisible = true
            val guideView = guideContainer.findViewById<AppGuideView>(R.id.guide_dynamic)
            guideView.content = R.string.tip_near_by.getString2()
            postGuide(gpsView, c, nearByGuideCallback(gpsView, this, guideContainer, c))
        }
    }
    private fun nearByGuideCallback(gpsView: View, view: View, guideContainer: View, type: CheckType.TypeNearBy) : () -> Unit {
        return {
            showCardGuideContainer(guideContainer, gpsView, type)
        }
    }

    /**
     * Handles audio hint.
     *
     * @param c CheckType.TypeAudio.
     */
    private fun showAudioGuide(c: CheckType.TypeAudio) {
        // Targets the given view directly and shows tip_audio in the dynamic container.
        val guideData = walkGuideDataRepository?: return
        if (guideData.audioCheckTipV2){
            return
        }
        guideData.audioCheckTipV2 = true
        val targetView = c.targetView
        //show logic
        setCurrentCheckType(c)
        //show tip here
        postGuide(this, c) {
            val guideContainer = findViewById<View>(R.id.cl_guide_dynamic)
            guideContainer.isInvisible = true
            val guideView = guideContainer.findViewById<AppGuideView>(R.id.guide_dynamic)
            guideView.content = R.string.tip_audio.getString2()
            postGuide(targetView, c, audioGuideCallback(guideContainer, c, targetView))
        }
    }

    private fun audioGuideCallback(guideContainer: View, type: CheckType.TypeAudio, targetView: View) : () -> Unit {
        return {
            showCardGuideContainer(guideContainer, targetView, type)
        }
    }

    /**
     * Posts guide.
     *
     * @param view View.
     * @param type CheckType.
     * @param callback Function0<Unit>.
     */
    private fun postGuide(
        view: View,
        type: CheckType,
        callback: () -> Unit
    ) {
        // Defers callback through ViewGlobal.doOnGlobalLayout on view. When it fires, the guide
        // may already be closed or replaced, so runIfCurrent checks it again.
        ViewGlobal.doOnGlobalLayout(view) {
            // isCurrentType compares classes, not instances, and Class.isInstance returns false
            // for null. If the guide was closed before layout, the callback is dropped, while
            // another entry of the same kind would still pass.
            runIfCurrent(type, callback)
        }
    }

    /**
     * Executes guide callback when type matches.
     *
     * @param type CheckType.
     * @param callback Function0<Unit>.
     */
    private inline fun runIfCurrent(type: CheckType, callback: () -> Unit) {
        if (isCurrentType(type)) {
            callback.invoke()
        }
    }

    /**
     * Positions guide view.
     *
     * @param guideView View.
     * @param targetView View.
     */
    private fun positionGuideView(
        guideView: View,
        targetView: View
    ) {
        // Centres the tip on the target while keeping it inside this layout: the fraction of the
        // layout width at which the target's centre lies sets how much of the tip sits to its
        // left. Example: with a layout 1000 wide and the target centre at 250, the fraction is
        // 0.25, and a 400 px tip gets left = 250 − 100 = 150, spanning 150..550. At fraction 0 the
        // tip starts at the centre, and at 1 it ends there.
        val position = targetView.getScreenLocation()
        //offset
        val guideView1 = guideView.findViewById<AppGuideView>(R.id.guide_dynamic)
        val centerX = (position.x + (targetView.width / 2)).toFloat()
        val center = centerX / width
        val left =
            centerX - (guideView1.width * center)
        guideView.x = left

        //change offset
        val childPool = LinkedList<View>().apply {
            // 队列
            if (guideView is ViewGroup) {
                this.add(guideView)
            }
        }
        // Breadth-first search for the first GuideBackgroundView under guideView; the labelled
        // break stops at the first match. If guideView is not a ViewGroup, the pool starts empty
        // and no arrow offset is set.
        var guideBv: GuideBackgroundView? = null
        l1@ while (childPool.isNotEmpty()) {
            val group = childPool.pollFirst() as ViewGroup
            val childCount = group.childCount
            for (index in 0 until childCount) {
                val child = group.getChildAt(index)
                if (child is GuideBackgroundView) {
                    guideBv = child
                    break@l1
                }
                if (child is ViewGroup) {
                    // 进入队列
                    childPool.add(child)
                }
            }
        }
        // Offset of the arrow from the tip's centre to the target's centre. Continuing the
        // example: −200 + 250 − 150 = −100, so the arrow sits 100 px left of the tip's centre, at
        // screen x 250.
        guideBv?.offsetOfCenter =
            (-guideView1.width / 2f) + position.x + targetView.width / 2 - left
        //change offset
        val top = position.y - viewDpToPxEdit(4f) - guideView.height
        guideView.y = top.toFloat()
    }

    /**
     * Checks whether the given type matches the current guide type.
     *
     * @param type CheckType
     * @return Boolean
     */
    private fun isCurrentType(type: CheckType): Boolean {
        // 判断内存类型是否与期望类型相同
        return type::class.java.isInstance(currentCheckType)
    }

    /**
     * Queues guide.
     *
     * @param checkType CheckType.
     */
    private fun enqueue(checkType: CheckType) {
        // Pet card guides notify the listener with their pet as soon as they are queued, before
        // they are drawn.
        if (checkType is CheckType.TypePetCard) {
            petCardGuideCall?.invoke(true, checkType.pet)
        }
        // Duplicates are not filtered. A second entry of a kind that was already shown is dropped
        // later, when its show method finds the seen flag set.
        pendingQueue.add(checkType)
        tryProcessNext()
    }

    /**
     * Processes next when idle.
     *
     */
    private fun tryProcessNext() {
        if (busy) return // 被占用
        processNext()
    }

    /**
     * The guide now shown, or null when none is. It is changed only through setCurrentCheckType.
     */
    private var currentCheckType: CheckType? = null
    /**
     * FIFO of waiting guides: enqueue appends, and processNext polls from the front.
     */
    private val pendingQueue = LinkedList<CheckType>()
    /**
     * True from the moment a guide becomes current until removeGuideView or attachWithTarget
     * resets it. processNext does nothing while it is set.
     */
    private var busy = false
    /**
     * Uptime in ms of the last tap that closed a guide, used by the 100 ms check.
     */
    private var lastTouchTime = 0L
    /**
     * Disposed and replaced in dismissGuide, so later additions go to a fresh container.
     */
    private var disposables3: IDisposables = IDisposablesImpl()
    /**
     * Whether the current press began outside the 100 ms window; it is read on release.
     */
    private var touchPressed = false

    /**
     * Queues audio guide.
     *
     * @param view View
     * @param pets List<BasePetRecord>
     */
    fun enqueueAudioGuide(
        view: View,
        pets: List<BasePetRecord>
    ) {
        //walk_guide_data_repo
        val guideData = walkGuideDataRepository ?: return
        // The same flag is checked again in showAudioGuide, because it can turn true while this
        // entry waits, if an earlier duplicate is shown first.
        if (guideData.audioCheckTipV2) return //v2
        // With an empty pet list, nothing is queued.
        if (pets.isEmpty()) return
        enqueue(CheckType.TypeAudio(view))
    }

    /**
     * Queues time guide.
     *
     * @param selectedCardView NeoPetSelectedCardView
     */
    fun enqueueTimeGuide(
        selectedCardView: NeoPetSelectedCardView
    ) {
        //walk_guide_data_repo
        val guideData = walkGuideDataRepository ?: return
        if (guideData.cardTimeTipV2) return //v2
        // Picks the first card, in the order toList yields, whose pet has a tracker whose extras
        // exist and report no GPS location, and which is online. This test matches
        // enqueueGpsWeakGuide's, so both guides pick the same card when queued together.
        val cardView =
            selectedCardView.currentCompleteVisibleMap.toList()
                .firstOrNull {
                    val record = it.first
                    if (!record.hasTracker()) return@firstOrNull false
                    val extras = record.trackerExtras
                    if (extras == null || extras.isGpsLocation) {
                        return@firstOrNull false
                    }
                    val trackerExtras = record.trackerExtras
                    if (trackerExtras == null || !trackerExtras.isOnline) {
                        return@firstOrNull false
                    }
                    true
                }
        // When no card matches, nothing is queued.
        if (cardView == null) return
        enqueue(CheckType.TypeTime(cardView.first, cardView.second))
    }

    /**
     * Queues share location guide.
     *
     * @param view View
     */
    fun enqueueShareLocationGuide(view: View) {
        //walk_guide_data_repo
        val guideData = walkGuideDataRepository ?: return
        // Needs a logged-in user, and queues only when that user has family friends.
        val userRecord = AppUser.getUser() ?: return
        if (guideData.shareLocationTipV2) return
        if (userRecord.familyFriends.isNotEmpty()) {
            enqueue(CheckType.TypeShareLocation(view))
        }
    }

    /**
     * Queues gps found guide.
     *
     * @param selectedCardView NeoPetSelectedCardView
     */
    fun enqueueGpsFoundGuide(selectedCardView: NeoPetSelectedCardView) {
        //walk_guide_data_repo
        val guideData = walkGuideDataRepository ?: return
        if (guideData.gpsFoundV2) return //v2
        // Matches tracker pets whose extras report a GPS location and that are online, the
        // opposite location test to the time and gps weak guides.
        val cardView =
            selectedCardView.currentCompleteVisibleMap.toList()
                .firstOrNull {
                    val record = it.first
                    if (!record.hasTracker()) return@firstOrNull false
                    val extras = record.trackerExtras
                    if (extras == null || !extras.isGpsLocation) {
                        return@firstOrNull false
                    }
                    val trackerExtras = record.trackerExtras
                    if (trackerExtras == null || !trackerExtras.isOnline) {
                        return@firstOrNull false
                    }
                    true
                }
        if (cardView == null) return
        enqueue(CheckType.TypeGpsFound(cardView.first, cardView.second))
    }

    /**
     * Queues gps weak guide.
     *
     * @param selectedCardView NeoPetSelectedCardView
     */
    fun enqueueGpsWeakGuide(selectedCardView: NeoPetSelectedCardView) {
        //walk_guide_data_repo
        val guideData = walkGuideDataRepository ?: return
        if (guideData.gpsWeakV2) return //v2
        //公式： （在线 & 不是gps & 有定位数据）
        val cardView =
            selectedCardView.currentCompleteVisibleMap.toList()
                .firstOrNull {
                    val record = it.first
                    if (!record.hasTracker()) return@firstOrNull false
                    val extras = record.trackerExtras
                    if (extras == null || extras.isGpsLocation) {
                        return@firstOrNull false
                    }
                    val trackerExtras = record.trackerExtras
                    if (trackerExtras == null || !trackerExtras.isOnline) {
                        return@firstOrNull false
                    }
                    true
                }
        if (cardView == null) return
        enqueue(CheckType.TypeGpsWeak(cardView.first, cardView.second))
    }

    /**
     * Queues light guide.
     *
     * @param view View
     * @param pets List<BasePetRecord>
     * @param page Int?
     */
    fun enqueueLightGuide(
        view: View,
        pets: List<BasePetRecord>,
        page: Int? = null
    ) {
        //walk_guide_data_repo
        val guideData = walkGuideDataRepository ?: return
        // Same checks as enqueueAudioGuide, with the light flag.
        if (guideData.lightCheckTipV2) return // v2
        if (pets.isEmpty()) return
        enqueue(CheckType.TypeLight(view))
    }

    /**
     * Queues live check guide.
     *
     * @param view View
     */
    fun enqueueLiveCheckGuide(
        view: View,
        pets: List<BasePetRecord>
    ) {
        //walk_guide_data_repo
        val guideData = walkGuideDataRepository ?: return
        if (guideData.liveCheckTipV2) return // v2
        enqueue(CheckType.TypeLiveCheck(view))
    }

    /**
     * Queues help guide.
     *
     * @param view View
     */
    fun enqueueHelpGuide(
        view: View,
    ) {
        //walk_guide_data_repo
        val guideData = walkGuideDataRepository ?: return
        val userRecord = AppUser.getUser() ?: return
        val allPets = userRecord.allPets
        //所有设备
        if (allPets.isNotEmpty()) {
            // Requires at least one pet with a tracker; both an empty list and a list with no
            // tracker return here.
            allPets.firstOrNull {
                it.hasTracker()
            } ?: return //没有设备
        } else {
            return
        }
        //所有引导展示完毕后
        if (!guideData.signalTipV2) return
        if (!guideData.powerTipV2) return
        if (!guideData.gpsFoundV2) return
        if (!guideData.gpsWeakV2) return
        if (!guideData.cardTimeTipV2) return
        if (!guideData.liveCheckTipV2) return
        if (!guideData.audioCheckTipV2) return
        if (!guideData.lightCheckTipV2) return
        if (!guideData.voiceCheckTipV2) return
        if (guideData.helpTipV2) return // v2
        enqueue(CheckType.TypeHelp(view))
    }

    /**
     * Queues nearBy guide.
     *
     * @param selectedCardView NeoPetSelectedCardView
     */
    fun enqueueNearByGuide(selectedCardView: NeoPetSelectedCardView) {
        //walk_guide_data_repo
        val guideData = walkGuideDataRepository ?: return
        // 公式：（tr3及以上 & 蓝牙 & 有定位 & 不在线）
        if (guideData.nearByV2) return //v2
        // Matches TR3-or-above trackers with a Bluetooth location that are offline. Its isOnline
        // test is the reverse of the other card filters.
        val cardView =
            selectedCardView.currentCompleteVisibleMap.toList()
                .firstOrNull {
                    val record = it.first
                    if (!record.hasTracker()) return@firstOrNull false
                    if (!record.isTR3OrAbove()) return@firstOrNull false
                    val extras = record.trackerExtras
                    if (extras == null || !extras.isBluetoothLocation) {
                        return@firstOrNull false
                    }
                    val trackerExtras = record.trackerExtras
                    if (trackerExtras == null || trackerExtras.isOnline) {
                        return@firstOrNull false
                    }
                    true
                }
        if (cardView == null) return
        enqueue(CheckType.TypeNearBy(cardView.first, cardView.second))
    }

    /**
     * Queues P3 WiFi guide.
     *
     * @param selectedCardView NeoPetSelectedCardView
     */
    fun enqueueP3WifiGuide(selectedCardView: NeoPetSelectedCardView) {
        //walk_guide_data_repo
        val guideData = walkGuideDataRepository ?: return
        if (guideData.p3WifiTipV2) return //v2
        // Matches TR3-or-above trackers whose extras exist with a networkType above 0.
        val cardView =
            selectedCardView.currentCompleteVisibleMap.toList()
                .firstOrNull {
                    val record = it.first
                    if (!record.hasTracker()) return@firstOrNull false
                    if (!record.isTR3OrAbove()) return@firstOrNull false
                    val extras = record.trackerExtras
                    if (extras == null || extras.networkType <= 0) {
                        return@firstOrNull false
                    }
                    true
                }
        if (cardView == null) return
        enqueue(CheckType.TypeP3WiFi(cardView.first, cardView.second))
    }

    /**
     * Queues power guide.
     *
     * @param selectedCardView NeoPetSelectedCardView
     */
    fun enqueuePowerGuide(selectedCardView: NeoPetSelectedCardView) {
        //walk_guide_data_repo
        val guideData = walkGuideDataRepository ?: return
        if (guideData.powerTipV2) return //v2
        // Matches any card whose pet has a tracker, taking the first in the order toList yields.
        val cardView =
            selectedCardView.currentCompleteVisibleMap.toList()
                .firstOrNull { pair ->
                    pair.first.hasTracker()
                }
        if (cardView == null) return
        enqueue(CheckType.TypePower(cardView.first, cardView.second))
    }

    /**
     * Queues signal guide.
     *
     * @param selectedCardView NeoPetSelectedCardView
     */
    fun enqueueSignalGuide(selectedCardView: NeoPetSelectedCardView) {
        //walk_guide_data_repo
        val guideData = walkGuideDataRepository ?: return
        if (guideData.signalTipV2) return // v2
        // a tracker that is below tr3 or has no network type
        val cardView =
            selectedCardView.currentCompleteVisibleMap.toList()
                .firstOrNull {
                    val record = it.first
                    if (!record.hasTracker()) return@firstOrNull false
                    // A tracker below TR3 matches at once, before its extras are read. Together
                    // with the next check, this filter is the exact complement of the P3 WiFi
                    // filter among tracker cards, so each tracker card fits exactly one of the
                    // two.
                    if (!record.isTR3OrAbove()) return@firstOrNull true
                    val extras = record.trackerExtras
                    if (extras == null || extras.networkType <= 0) {
                        return@firstOrNull true
                    }
                    false
                }
        if (cardView == null) return
        enqueue(CheckType.TypeSignal(cardView.first, cardView.second))
    }

    /**
     * Queues switch map guide.
     *
     * @param view View
     */
    fun enqueueSwitchMapGuide(
        view: View,
    ) {
        //walk_guide_data_repo
        val guideData = walkGuideDataRepository ?: return
        // Queues only while AppUser has a user.
        AppUser.getUser() ?: return
        if (guideData.switchMapTipV2) return // v2
        enqueue(CheckType.TypeSwitchMap(view))
    }

    /**
     * Queues voice guide.
     *
     * @param view View
     * @return Boolean
     */
    fun enqueueVoiceGuide(
        view: View
    ): Boolean {
        //walk_guide_data_repo
        val guideData = walkGuideDataRepository ?: return false
        // false means nothing was queued, because there is no repository yet or the tip was
        // already seen. true means queued, not necessarily shown.
        if (guideData.voiceCheckTipV2) return false
        enqueue(CheckType.TypeVoice(view))
        return true
    }

    /**
     * True after attachWithTarget and false after dismissGuide.
     */
    val isAttached: Boolean get() = attached


    /**
     * Clears pending guides and removes the current one.
     *
     */
    fun clearQueue() {
        // The queue is cleared first, so removeGuideView reports no pending pet card guide to the
        // listener, and nothing is left to show afterwards.
        pendingQueue.clear()
        removeGuideView()
    }

    /**
     * Increments the enter map count.
     *
     */
    fun incrementGuideCount() {
        val guideData = walkGuideDataRepository ?: return
        // Without a repository, the count is left unchanged.
        guideData.enterMapCount = guideData.enterMapCount + 1
    }

    private var attached = false

    /**
     * Attaches component.
     *
     * @param component ComponentCallbacks.
     * @param targetView View?.
     */
    override fun attachWithTarget(component: ComponentCallbacks, targetView: View?) {
        super.attachWithTarget(component, targetView)
        // busy is reset so the queue can move again after attaching; currentCheckType is left as
        // it was.
        attached = true
        // 内部变量重置
        busy = false
    }

    /**
     * Dismisses guide.
     *
     */
    override fun dismissGuide() {
        // attached is cleared before the base dismissal, and the queue is emptied last, so no
        // entry carries over to the next attach. busy and currentCheckType are not touched here.
        attached = false
        super.dismissGuide()
        disposables3.dispose()
        disposables3 = IDisposablesImpl()
        pendingQueue.clear()
    }

    /**
     * Removes guide view.
     *
     */
    override fun removeGuideView() {
        // The finish listener gets the closing type before it is cleared; when no guide was
        // current, nothing is reported.
        currentCheckType?.let { guideFinishListener?.invoke(it) }
        findViewById<View>(R.id.v_show_guide).isVisible = false
        setCurrentCheckType(null)
        // Needed because setCurrentCheckType(null) leaves busy unchanged.
        busy = false // 内部变量重置
        hideAllGuides()
        // Runs after the false report from hideAllGuides, so the listener ends on whether any pet
        // card guide is still queued. It does not start the next guide; the touch handler calls
        // processNext after this.
        petCardGuideCall?.invoke(pendingQueue.any { it.isPetCard }, null) // 展示宠物卡片引导文字
    }

    /**
     * Public access to guideFinishListener, which receives each guide type as it closes.
     */
    var onGuideFinishListener: ((CheckType) -> Unit)?
        get() = guideFinishListener
        set(value) {
            guideFinishListener = value
        }

    /**
     * Receives (true, pet) when a pet card guide is queued or drawn, and (false, null) when a
     * non-card dynamic tip is drawn, when guides are hidden, or when a touch arrives with no guide
     * current. After a guide closes, it receives whether a pet card guide is still queued, with
     * null.
     */
    var onPetCardGuideCall: ((Boolean, BasePetRecord?) -> Unit)?
        get() = petCardGuideCall
        set(value) {
            petCardGuideCall = value
        }

    /**
     * Sealed set of guide kinds. Pet card kinds extend TypePetCard, which passes true, and every
     * other kind passes false. processNext matches on the concrete classes, and isCurrentType
     * compares by class, so two entries of one kind count as the same guide.
     */
    sealed class CheckType(private val petCard: Boolean) {
        /**
         * Whether the guide points at a pet card.
         *
         */
        val isPetCard get() = petCard

        /**
         * Guide on a pet card.
         *
         * @property pet BasePetRecord.
         */
        sealed class TypePetCard(
            val pet: BasePetRecord,
        ) : CheckType(true)

        /**
         * Voice guide.
         *
         * @property targetView View.
         */
        class TypeVoice(
            val targetView: View,
        ) : CheckType(false)

        /**
         * Audio guide.
         *
         * @property targetView View.
         */
        class TypeAudio(
            val targetView: View,
        ) : CheckType(false)

        /**
         * Live check guide.
         *
         * @property targetView View.
         */
        class TypeLiveCheck(
            val targetView: View,
        ) : CheckType(false)

        /**
         * Light guide.
         *
         * @property targetView View.
         */
        class TypeLight(
            val targetView: View,
        ) : CheckType(false)

        /**
         * Help guide.
         *
         * @property targetView View.
         */
        class TypeHelp(
            val targetView: View,
        ) : CheckType(false)

        /**
         * Switch map guide.
         *
         * @property targetView View.
         */
        class TypeSwitchMap(
            val targetView: View,
        ) : CheckType(false)

        /**
         * Share location guide.
         *
         * @property targetView View.
         */
        class TypeShareLocation(
            val targetView: View,
        ) : CheckType(false)

        /**
         * Gps weak guide on a pet card.
         *
         * @property targetView View.
         */
        class TypeGpsWeak(
            pet: BasePetRecord,
            val targetView: View,
        ) : TypePetCard(pet)

        /**
         * Gps found guide on a pet card.
         *
         * @property targetView View.
         */
        class TypeGpsFound(
            pet: BasePetRecord,
            val targetView: View,
        ) : TypePetCard(pet)

        /**
         * Time guide on a pet card.
         *
         * @property targetView View.
         */
        class TypeTime(
            pet: BasePetRecord,
            val targetView: View,
        ) : TypePetCard(pet)

        /**
         * Power guide on a pet card.
         *
         * @property targetView View.
         */
        class TypePower(
            pet: BasePetRecord,
            val targetView: View,
        ) : TypePetCard(pet)

        /**
         * P3 WiFi guide on a pet card.
         *
         * @property targetView View.
         */
        class TypeP3WiFi(
            pet: BasePetRecord,
            val targetView: View,
        ) : TypePetCard(pet)

        /**
         * Signal guide on a pet card.
         *
         * @property targetView View.
         */
        class TypeSignal(
            pet: BasePetRecord,
            val targetView: View,
        ) : TypePetCard(pet)

        /**
         * Nearby guide on a pet card.
         *
         * @property targetView View.
         */
        class TypeNearBy(
            pet: BasePetRecord,
            val targetView: View,
        ) : TypePetCard(pet)
    }

    /**
     * Static wrappers that give outside code the private drawing helpers of a given layout.
     */
    companion object {
        const val TAG = "MainMapGuideLayout"
        const val DEBUG = false

        /**
         * Draws the padded highlight over [targetView], as the card guides do before their tip.
         */
        fun showTargetRectStatic(layout: NeoMainMapGuideLayout, targetView: View) {
            layout.showTargetRect(targetView)
        }

        /**
         * Runs [callback] once [guideView] has laid out, and only while [type] is still the guide
         * being shown.
         */
        fun showGuide(layout: NeoMainMapGuideLayout, guideView: View, type: CheckType, callback: () -> Unit) {
            layout.postGuide(guideView, type, callback)
        }

        /**
         * Places [guideView] above [targetView] with its arrow on the target's centre.
         */
        fun positionGuide(layout: NeoMainMapGuideLayout, guideView: View, targetView: View) {
            layout.positionGuideView(guideView, targetView)
        }
    }
}

/*
 * Runs a queue of one-at-a-time guide tips over the main map screen, where each kind is shown only
 * while its flag on walkGuideDataRepository is unset. Callers queue guides through the add
 * methods, which filter by those flags and by the pets or views passed in; startGpsFoundCheck and
 * startSignalCheck queue theirs after a 10-second Rx timer. showNextGuide polls the head of
 * checkQueue and hands it to a matching check method, which sets the flag, records
 * currentCheckType and then builds and places a tip, plus a PetCardGuideView for pet-based kinds,
 * through a chain of global-layout callbacks. A touch release while guides remain queued ends the
 * current guide through removeGuideView, which fires the finish and card-hide callbacks and clears
 * guideShowing, and then advances the queue. dismissGuide cancels pending timers and drops the
 * queue and all callbacks.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.ComponentCallbacks
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.rallavex.base.ext.getScreenLocation
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.ext.getTouchSlop
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.model.jsonbean.PetCardGuideType
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.source.guide.walk.WalkGuideDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import io.reactivex.Observable
import java.util.LinkedList
import java.util.concurrent.TimeUnit

/**
 * description: 主页面新手引导控件
 * 引导按加入队列的顺序逐个显示；队列非空时，触摸事件全部由本控件消耗
 */
class MainMapGuideLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : BaseGuideLayout(context, attr, defStyle) {

    /**
     * Log tag used by showNextGuide and removeGuideView.
     */
    companion object {
        const val TAG = "MainMapGuideLayout"
    }
    /**
     * Each subtype is one guide kind carried through checkQueue. petCard is true for the seven
     * kinds built from a BasePetRecord, which render a PetCardGuideView and trigger the card show
     * and hide callbacks, and false for the six kinds that point at a caller-supplied view.
     * showNextGuide's when has a branch for every subtype, so a new subtype needs a branch there
     * and a matching check method.
     */
    sealed class CheckType(val petCard: Boolean) {
        class TypeSwitchPet(val targetView: View) : CheckType(false)
        class TypeAudio(val targetView: View) : CheckType(false)

        class TypeLiveCheck(val targetView: View) : CheckType(false)
        class TypeLight(val targetView: View) : CheckType(false)
        class TypeGpsWeak(val pet:BasePetRecord):CheckType(true)
        class TypeGpsFound(val pet:BasePetRecord):CheckType(true)
        class TypeTime(val pet:BasePetRecord):CheckType(true)
        class TypeSignal(val pet:BasePetRecord):CheckType(true)
        class TypeSignalPoor(val pet:BasePetRecord):CheckType(true)
        class TypeLowPower(val pet:BasePetRecord):CheckType(true)
        class TypeCharging(val pet:BasePetRecord):CheckType(true)
        class TypeGpsTime(val targetView: View) : CheckType(false)
        class TypeShareLocation(val targetView: View) : CheckType(false)
    }

    /**
     * Invoked from the currentCheckType setter when a pet-card guide becomes current, which
     * happens before the card view itself is created in the deferred layout callback.
     */
    var onPetCardGuideShowCallback:(()->Unit)? = null
    /**
     * Invoked by removeGuideView only when the guide being removed has petCard set, so it follows
     * a show call for the same guide.
     */
    var onPetCardGuideHideCallback:(()->Unit)? = null
    /**
     * True from the moment a check method claims a guide until removeGuideView; tryShowNext and
     * showNextGuide both refuse to start another guide while it is set. It is raised by the
     * currentCheckType setter or directly by checkGpsTime, and lowered by removeGuideView, attach
     * and showGpsTimeTarget.
     */
    private var guideShowing = false
    /**
     * Guide currently on screen. The setter raises guideShowing for a non-null value but never
     * lowers it for null, which is why removeGuideView clears both fields separately.
     */
    private var currentCheckType: CheckType? = null
        set(value) {
            value?.let {
                guideShowing = true
                if (value.petCard){
                    onPetCardGuideShowCallback?.invoke()
                }
            }
            field = value
        }

    /**
     * Called from removeGuideView with the guide that was current, after the card-hide callback;
     * dismissGuide sets it to null.
     */
    var onGuideFinishListener:((CheckType)-> Unit)? = null

    /**
     * Pending guides in FIFO order: entries are appended with add and removed only by pollFirst or
     * dismissGuide's clear, so guides show in the order callers queued them. No deduplication
     * happens here; a second entry of a kind already shown is dropped later by the flag check in
     * its check method.
     */
    private val checkQueue = LinkedList<CheckType>()

    /**
     * Holds the delayed subscriptions from startGpsFoundCheck and startSignalCheck. dismissGuide
     * disposes it and swaps in a fresh instance, so timers started after a dismissal can still be
     * added and cancelled.
     */
    private var checkDisposables:IDisposables = IDisposablesImpl()

    /**
     * Set by attach and cleared by dismissGuide; this class reads it only through isAttached.
     */
    private var attached:Boolean = false

    fun isAttached(): Boolean {
        return attached
    }

    // With no guide queued the event goes to the base listener, otherwise it is always consumed here
    override var onInnerTouchEventListener: ((MotionEvent?) -> Boolean?)? = { ev ->
        val rect = targetRectF
        if (rect != null){
            // Only handled when the base class has a targetRectF from a placed tip and the event
            // is non-null; otherwise the listener returns null.
            if (ev != null){
                val x = ev.x
                val y = ev.y
                // showNextGuide polls the entry it displays, so the queue is already empty while
                // the last guide is on screen; that guide's touches take this base-listener path
                // and are not closed by the ACTION_UP branch below.
                if (checkQueue.size == 0){
                    super.onInnerTouchEventListener?.invoke(ev)
                }else{
                    when (ev.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // Records whether the press landed inside the placed tip's rectangle;
                            // actionDownDispatch keeps that result for the rest of the gesture.
                            touchIcon = rect.contains(x, y)
                            actionDownDispatch  = touchIcon
                        }
                        MotionEvent.ACTION_MOVE -> {
                            val offsetX = x - lastTouchX
                            val offsetY = y - lastTouchY
                            // Compares against the previous event's coordinates, not the down
                            // point, because lastTouchX and lastTouchY are rewritten after every
                            // event; a step larger than the touch slop on either axis clears
                            // touchIcon.
                            if (Math.abs(offsetX) > getTouchSlop() || Math.abs(offsetY) > getTouchSlop()) {
                                touchIcon = false
                            }
                        }
                        MotionEvent.ACTION_UP -> {
                            // Any release, inside the tip or not, ends the current guide.
                            // removeGuideView clears guideShowing first, which is what lets
                            // showNextGuide move on instead of returning at its first check.
                            removeGuideView()
                            showNextGuide()
                        }
                    }
                    lastTouchX = x
                    lastTouchY = y
                    if (actionDownDispatch) {
                        true
                    } else {
                        true
                    }
                }
            }else{
                null
            }
        }else{
            null
        }
    }

    /**
     * Takes the next queued guide and shows it, unless a guide is already showing.
     */
    private fun showNextGuide(){
        if (guideShowing){
            return
        }
        if (checkQueue.isEmpty()) {
            return
        }
        // Clears what the previous guide left, such as a pet card or tip view, before the next one
        // is built.
        removeAllViews()
        // Without a repository nothing is polled, so the queue stays intact for a later call.
        walkGuideDataRepository ?: return
        val next = checkQueue.pollFirst() ?:return
        AppLog.debugWithTag(TAG,"checkNext: $next")
        // Each check method re-reads its repository flag; when it shows the guide it sets
        // currentCheckType (or guideShowing directly for TypeGpsTime), and when the flag is
        // already set it returns without claiming anything.
        when (next) {
            is CheckType.TypeSwitchPet -> {
                checkSwitchPet(next)
            }
            is CheckType.TypeAudio -> {
                checkAudio(next)
            }
            is CheckType.TypeLiveCheck -> {
                checkLiveCheck(next)
            }
            is CheckType.TypeLight -> {
                checkLight(next)
            }
            is CheckType.TypeGpsWeak -> {
                checkGpsWeak(next)
            }
            is CheckType.TypeGpsFound -> {
                checkGpsFound(next)
            }
            is CheckType.TypeTime -> {
                checkTime(next)
            }
            is CheckType.TypeSignal -> {
                checkSignal(next)
            }
            is CheckType.TypeSignalPoor -> {
                checkSignalPoor(next)
            }
            is CheckType.TypeLowPower -> {
                checkLowPower(next)
            }
            is CheckType.TypeCharging -> {
                checkCharging(next)
            }
            is CheckType.TypeGpsTime -> {
                checkGpsTime(next)
            }
            is CheckType.TypeShareLocation -> {
                checkShareLocation(next)
            }
        }
        // Skipped entries leave guideShowing false, so this recursion keeps polling until one
        // guide is claimed or the queue runs out. Example: queue [TypeAudio, TypeLight] with
        // audioCheckTipV2 already true drops the audio entry, recurses and shows the light guide.
        if (!guideShowing) showNextGuide()
    }

    /**
     * Marks the layout attached and clears guideShowing so guides can start after a fresh attach
     * even if one was marked showing before; the queue itself is left as it is.
     */
    override fun attach(component: ComponentCallbacks, targetView: View?) {
        super.attach(component, targetView)
        AppLog.debug("isActivityStartingActivity attach")
        attached = true
        guideShowing = false
    }

    /**
     * Tears down in order: removes the child views, lets the base class dismiss, disposes pending
     * timers and replaces the container, then drops all callbacks and queued guides. Repository
     * flags set by guides already shown are not reset.
     */
    override fun dismissGuide() {
        AppLog.debug("isActivityStartingActivity detach")
        attached = false
        removeAllViews()
        super.dismissGuide()
        checkDisposables.dispose()
        checkDisposables = IDisposablesImpl()

        onGuideFinishListener = null
        onPetCardGuideShowCallback = null
        onPetCardGuideHideCallback = null
        checkQueue.clear()
    }

    /**
     * Ends the current guide: fires the card-hide callback for pet-card kinds, then
     * onGuideFinishListener with the same CheckType, then clears currentCheckType and guideShowing
     * before the base removal and removeAllViews. With no current guide only the clearing and view
     * removal run.
     */
    override fun removeGuideView() {
        AppLog.debugWithTag(TAG,"removeGuideView")
        val lastCurrent = currentCheckType
        if (lastCurrent != null && lastCurrent.petCard){
            onPetCardGuideHideCallback?.invoke()
        }
        if (lastCurrent != null){
            onGuideFinishListener?.invoke(lastCurrent)
        }
        currentCheckType = null
        guideShowing = false
        super.removeGuideView()
        removeAllViews()
    }

    /**
     * Queues the switch-pet guide only while switchPet is unset and at least two pets are listed.
     * The flag is tested again in checkSwitchPet because it is only set when the guide is actually
     * shown.
     */
    fun addSwitchPet(switchView: View, list: List<BasePetRecord>){
        val repository = walkGuideDataRepository ?: return
        if (repository.switchPet){
            return
        }
        if (list.size < 2){
            return
        }
        checkQueue.add(CheckType.TypeSwitchPet(switchView))
        tryShowNext()
    }

    /**
     * Queues the share-location guide when a current user exists and has at least one
     * familyFriends entry. Unlike the other add methods it does not test its repository flag here;
     * shareLocationTipV2 is only tested in checkShareLocation.
     */
    fun addShareLocation(view:View) {
        walkGuideDataRepository ?: return
        val user = AppUser.currentUser() ?: return
        val nearbyFriends = user.familyFriends
        if (nearbyFriends.isEmpty()){
            return
        }
        checkQueue.add(CheckType.TypeShareLocation(view))
        tryShowNext()
    }

    /**
     * Needs audioCheckTipV2 unset and a non-empty pet list; the list's contents are not otherwise
     * read.
     */
    fun addAudioGuide(itemView: View, itemViewResource: List<BasePetRecord>){
        val repository = walkGuideDataRepository ?: return
        if (repository.audioCheckTipV2){
            return
        }
        if (itemViewResource.isEmpty()){
            return
        }
        checkQueue.add(CheckType.TypeAudio(itemView))
        tryShowNext()
    }

    /**
     * Queues whenever liveCheckTipV2 is unset.
     */
    fun addLiveCheck(liveCheckView: View, pets: List<BasePetRecord>){
        val repository = walkGuideDataRepository ?: return
        if (repository.liveCheckTipV2){
            return
        }
        checkQueue.add(CheckType.TypeLiveCheck(liveCheckView))
        tryShowNext()
    }

    /**
     * Needs lightCheckTipV2 unset and at least one pet.
     */
    fun addLight(lightView: View, pets: List<BasePetRecord>,page:Int? = null){
        val repository = walkGuideDataRepository ?: return
        if (repository.lightCheckTipV2){
            return
        }
        if (pets.isEmpty()){
            return
        }
        checkQueue.add(CheckType.TypeLight(lightView))
        tryShowNext()
    }

    /**
     * Targets the first pet whose tracker is enabled but whose tracker extras report no GPS
     * location; with no such pet nothing is queued. The card later shows that pet, so list order
     * decides which pet is featured.
     */
    fun addGpsWeak(pets: List<BasePetRecord>){
        val repository = walkGuideDataRepository ?: return
        if (repository.gpsWeakV2){
            return
        }
        val target = pets.firstOrNull {it.hasEnableTracker() && !it.notNullTrackerExtras.isGpsLocation() }
        if (target != null){
            checkQueue.add(CheckType.TypeGpsWeak(target))
            tryShowNext()
        }
    }

    /**
     * Picks the first pet that already has a GPS location and waits 10 seconds on an Rx timer
     * before queueing. The callback re-reads the same pet record and drops the guides if it lost
     * its GPS location meanwhile; otherwise it queues TypeGpsFound then TypeTime for that pet, so
     * the elapsed-time tip follows the GPS-found tip. The timer is kept in checkDisposables so
     * dismissGuide cancels it.
     */
    fun startGpsFoundCheck(pets: List<BasePetRecord>){
        val repository = walkGuideDataRepository ?: return
        if (repository.gpsFoundV2) {
            return
        }

        val target = pets.firstOrNull {it.notNullTrackerExtras.isGpsLocation() }
        if (target != null){
            val d = Observable.just(0).delay(10,TimeUnit.SECONDS).observeOnMainThread().subscribe({
                if (!target.notNullTrackerExtras.isGpsLocation()){ return@subscribe }
                checkQueue.add(CheckType.TypeGpsFound(target))
                checkQueue.add(CheckType.TypeTime(target))
                tryShowNext()
            },{
            })
            checkDisposables.add(d)
        }
    }
    /**
     * Both checks run independently, so one call can queue a low-power guide and then a charging
     * guide. The low-power guide uses the first pet without inspecting its power; the charging
     * guide uses the first pet whose trackerExtras power equals 5, and a null trackerExtras never
     * matches. An empty list queues nothing.
     */
    fun addLowPowerOrCharging(pets: List<BasePetRecord>){
        val repository = walkGuideDataRepository ?: return
        if (pets.isEmpty()){ return }
        if (!repository.lowPowerTip){
            val target = pets.firstOrNull()
            if (target != null){
                checkQueue.add(CheckType.TypeLowPower(target))
                tryShowNext()
            }
        }
        if (!repository.chargingTip){
            val target = pets.firstOrNull { it.trackerExtras?.power == 5 }
            if (target != null){
                checkQueue.add(CheckType.TypeCharging(target))
                tryShowNext()
            }
        }
    }
    /**
     * Selects the first pet with a tracker, a signal above 0 and an online tracker, then queues
     * TypeSignal after a 10-second delay kept in checkDisposables. Unlike startGpsFoundCheck, the
     * callback does not recheck the pet's state before queueing.
     */
    fun startSignalCheck(pets: List<BasePetRecord>){
        val repository = walkGuideDataRepository ?: return
        if (repository.signalTipV2){
            return
        }
        val target = pets.firstOrNull { it.hasTracker() &&  it.notNullTrackerExtras.signal > 0 && it.notNullTrackerExtras.isOnline() }
        if (target != null){
            val d = Observable.just(0).delay(10,TimeUnit.SECONDS).observeOnMainThread().subscribe({
                checkQueue.add(CheckType.TypeSignal(target))
                tryShowNext()
            },{
            })
            checkDisposables.add(d)
        }
    }
    /**
     * Among pets with a tracker, picks one with signal exactly 0 or an offline tracker and queues
     * it at once. A negative signal on an online tracker matches neither this method nor
     * startSignalCheck.
     */
    fun addSignalPoor(pets: List<BasePetRecord>){
        val repository = walkGuideDataRepository ?: return
        if (repository.signalPoorTip){
            return
        }
        val target = pets.firstOrNull { it.hasTracker() && (it.notNullTrackerExtras.signal == 0 || !it.notNullTrackerExtras.isOnline()) }
        if (target != null){
            checkQueue.add(CheckType.TypeSignalPoor(target))
            tryShowNext()
        }
    }

    /**
     * Queues while gpsTimeTip is unset; the view's visibility and position are only examined when
     * the guide comes up in checkGpsTime.
     */
    fun addGpsTime(view: View) {
        val repository = walkGuideDataRepository ?: return
        if (repository.gpsTimeTip){
            return
        }
        checkQueue.add(CheckType.TypeGpsTime(view))
        tryShowNext()
    }

    /**
     * Bumps the repository's enterMapCount; does nothing when there is no repository.
     */
    fun incrementEnterMapCount(){
        val repository = walkGuideDataRepository ?: return
        repository.enterMapCount++
        AppLog.debug("MARK walkGuideDataRepository.enterMapCount = ${repository.enterMapCount}")
    }

    /**
     * Called by every add method and by the delayed start callbacks; returning while a guide shows
     * leaves the new entry queued until removeGuideView clears guideShowing and the queue is
     * advanced.
     */
    private fun tryShowNext(){
        if (guideShowing){
            return
        }
        showNextGuide()
    }

    /**
     * Adds a wrap-content PetCardGuideView centred in this layout; the removeAllViews calls in
     * removeGuideView and showNextGuide take it away again.
     */
    private fun createPetCardGuide(): PetCardGuideView {
        val view = PetCardGuideView(context)
        addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        return view
    }

    // ---------------------- switch pet -- start----------------------
    private fun checkSwitchPet(target: CheckType.TypeSwitchPet){
        // Rechecks the flag because a duplicate entry may have been queued before the first one
        // was shown. The flag is set before any view exists, so the guide counts as shown even if
        // the layout callbacks never fire.
        val repository = walkGuideDataRepository ?: return
        if (repository.switchPet){
            return
        }
        repository.switchPet = true
        val view = target.targetView
        currentCheckType = target
        // Building waits for this layout's global layout pass, then the anchor's, then the tip's
        // own, because each step reads positions or sizes of the view it waited on.
        ViewGlobal.doOnGlobalLayout(this){
            showSwitchPetTarget(this, view)
        }
    }

    private fun showSwitchPetTarget(layout: MainMapGuideLayout, anchorView:View){
        val guideView = layout.createGuideViewForResScaled(R.layout.view_walk_guide_3,-1f,R.string.tip_switch_pet)
        // Unlike the other guides, the layout's screen position is captured here, before the
        // anchor's layout callback runs.
        val parentPoint = layout.getScreenLocation()
        ViewGlobal.doOnGlobalLayout(anchorView){
            showSwitchPetTip(anchorView,guideView,layout,parentPoint)
        }
    }

    private fun showSwitchPetTip(anchorView:View,guideView:View,layout:MainMapGuideLayout,parentPoint: Point){
        // The anchor's position is read now, but the tip is placed only after its own layout,
        // since placement needs guideView.width.
        val point = anchorView.getScreenLocation()
        ViewGlobal.doOnGlobalLayout(guideView){
            placeSwitchPetTip(guideView,point,anchorView,layout,parentPoint)
        }
        layout.guideView = guideView
    }

    private fun placeSwitchPetTip(guideView:View,location: Point,anchorView:View,layout:MainMapGuideLayout,parentPoint: Point){
        // Aligns the tip's right edge 8dp left of the anchor's right edge; subtracting the
        // layout's screen position turns the screen coordinate into the parent-relative one that
        // View.x uses. Example: anchor at x 900 with width 100, tip width 400, layout at x 0 and
        // 24 px for the 8dp gives 900 - 400 + 100 - 24 = 576, so the tip spans 576 to 976.
        guideView.x = location.x.toFloat() -guideView.width + anchorView.width - layout.viewDpToPxEdit(8f) - parentPoint.x
        // Places the tip 4dp below the anchor's bottom edge.
        guideView.y = location.y.toFloat() + layout.viewDpToPxEdit(4f) + anchorView.height - parentPoint.y
        // The rectangle stored here is what the touch listener tests ACTION_DOWN against.
        layout.targetRectF = layout.getGuideRect(guideView)
    }
    // ---------------------- switch pet -- end----------------------

    // ---------------------- audio -- start----------------------
    private fun checkAudio(target: CheckType.TypeAudio){
        // Same claim-then-build sequence as checkSwitchPet, keyed on audioCheckTipV2.
        val repository = walkGuideDataRepository ?: return
        if (repository.audioCheckTipV2){
            return
        }
        repository.audioCheckTipV2 = true
        val view = target.targetView
        currentCheckType = target
        ViewGlobal.doOnGlobalLayout(this){
            showAudioTip(this, view)
        }
    }

    private fun showAudioTip(layout: MainMapGuideLayout, anchorView:View){
        val guideView = layout.createGuideViewForResScaled(R.layout.view_walk_guide_7,1f,R.string.tip_audio)
        ViewGlobal.doOnGlobalLayout(anchorView){
            showAudioTarget(anchorView,layout,guideView)
        }
    }

    private fun showAudioTarget(anchorView:View,layout:MainMapGuideLayout,guideView:View){
        val location = anchorView.getScreenLocation()
        val parentPoint = layout.getScreenLocation()
        ViewGlobal.doOnGlobalLayout(guideView){
            placeAudioTip(guideView,location,parentPoint,layout,anchorView)
        }
        // guideView is assigned at once, while its placement still waits for the tip's own layout
        // pass.
        layout.guideView = guideView
    }

    private fun placeAudioTip(guideView:View,location: Point,parentPoint: Point,layout:MainMapGuideLayout,anchorView:View){
        // Puts the tip to the left of the anchor with a 4dp gap and centres it vertically on the
        // anchor. Example: anchor at y 600 and height 120, tip height 80, layout at y 100 gives
        // 600 + 60 - 40 - 100 = 520; the halves use integer division, so an odd height such as 121
        // also contributes 60.
        guideView.x = location.x.toFloat() -guideView.width -parentPoint.x -layout.viewDpToPxEdit(4f)
        guideView.y = location.y.toFloat() + anchorView.height /2 - guideView.height/2 - parentPoint.y
        layout.targetRectF = layout.getGuideRect(guideView)
    }
    // ---------------------- audio -- end----------------------

    // ---------------------- signal -- start----------------------
    private fun checkSignal(target: CheckType.TypeSignal){
        val repository = walkGuideDataRepository ?: return
        if (repository.signalTipV2){
            return
        }
        repository.signalTipV2 = true
        currentCheckType = target
        ViewGlobal.doOnGlobalLayout(this){
            showSignalCard(target, this)
        }
    }

    /**
     * Pet-card guides first add the card, then anchor the tip to an icon inside it (here
     * iv_signal_status), so the tip can only be positioned after the card has been laid out.
     */
    private fun showSignalCard(target: CheckType.TypeSignal, layout: MainMapGuideLayout){
        val pet = target.pet
        val petCardView = layout.createPetCardGuide()
        petCardView.setPet(pet, PetCardGuideType.SIGNAL)
        val anchorView = petCardView.findViewById<View>(R.id.iv_signal_status)
        ViewGlobal.doOnGlobalLayout(anchorView){
            showSignalTip(layout, anchorView)
        }
    }

    private fun showSignalTip(layout: MainMapGuideLayout, anchorView:View){
        val guideView = layout.createGuideViewForResScaled(R.layout.view_walk_guide_6,-1f,R.string.pet_card_signal_tip,0.7f)
        val myPoint = anchorView.getScreenLocation()
        val parentPoint = layout.getScreenLocation()
        ViewGlobal.doOnGlobalLayout(guideView){
            placeSignalTip(guideView,myPoint,layout,parentPoint)
        }
        layout.guideView = guideView
    }

    private fun placeSignalTip(guideView:View,location: Point,layout:MainMapGuideLayout,parentPoint:Point){
        // The tip sits above the icon with an 8dp gap, its right edge 26dp right of the icon's
        // left edge. Example: icon at x 500, y 1200, tip 300 by 90, layout at 0,0 and 78 and 24 px
        // for the dp values gives x = 500 - 300 + 78 = 278 and y = 1200 - 90 - 24 = 1086.
        guideView.x = location.x.toFloat() -guideView.width +layout.viewDpToPxEdit(26f) - parentPoint.x
        guideView.y = location.y.toFloat() -guideView.height - layout.viewDpToPxEdit(8f) - parentPoint.y
        layout.targetRectF = layout.getGuideRect(guideView)
    }
    // ---------------------- signal -- end----------------------

    // ---------------------- signal poor -- start----------------------
    private fun checkSignalPoor(target: CheckType.TypeSignalPoor){
        val repository = walkGuideDataRepository ?: return
        // This is tested against signalPoorTip, the same flag addSignalPoor tests when
        // queueing.
        if (repository.signalPoorTip){
            return
        }
        repository.signalPoorTip = true
        currentCheckType = target
        ViewGlobal.doOnGlobalLayout(this){
            showSignalPoorCard(target, this)
        }
    }

    /**
     * Same card icon as the signal guide but with PetCardGuideType.NO_SIGNAL and its own string;
     * the placement matches placeSignalTip.
     */
    private fun showSignalPoorCard(target: CheckType.TypeSignalPoor, layout: MainMapGuideLayout){
        val pet = target.pet
        val petCardView = layout.createPetCardGuide()
        petCardView.setPet(pet, PetCardGuideType.NO_SIGNAL)
        val anchorView = petCardView.findViewById<View>(R.id.iv_signal_status)
        ViewGlobal.doOnGlobalLayout(anchorView){
            showSignalPoorTip(layout, anchorView)
        }
    }

    private fun showSignalPoorTip(layout: MainMapGuideLayout, anchorView:View){
        val guideView = layout.createGuideViewForResScaled(R.layout.view_walk_guide_6,-1f,R.string.pet_card_signal_poor_tip,0.7f)
        val myPoint = anchorView.getScreenLocation()
        val parentPoint = layout.getScreenLocation()
        ViewGlobal.doOnGlobalLayout(guideView){
            placeSignalPoorTip(guideView,myPoint,layout,parentPoint)
        }
        layout.guideView = guideView
    }

    private fun placeSignalPoorTip(guideView:View,location: Point,layout:MainMapGuideLayout,parentPoint:Point){
        guideView.x = location.x.toFloat() -guideView.width +layout.viewDpToPxEdit(26f) - parentPoint.x
        guideView.y = location.y.toFloat() -guideView.height - layout.viewDpToPxEdit(8f) - parentPoint.y
        layout.targetRectF = layout.getGuideRect(guideView)
    }
    // ---------------------- signal poor -- end----------------------

    // ---------------------- low power -- start----------------------
    private fun checkLowPower(target: CheckType.TypeLowPower){
        val repository = walkGuideDataRepository ?: return
        if (repository.lowPowerTip){
            return
        }
        repository.lowPowerTip = true
        currentCheckType = target
        ViewGlobal.doOnGlobalLayout(this){
            showLowPowerCard(target, this)
        }
    }

    private fun showLowPowerCard(target: CheckType.TypeLowPower, layout: MainMapGuideLayout){
        val pet = target.pet
        val petCardView = layout.createPetCardGuide()
        petCardView.setPet(pet, PetCardGuideType.LOW_POWER)
        // Low-power and charging cards both anchor their tip to iv_power_status.
        val anchorView = petCardView.findViewById<View>(R.id.iv_power_status)
        ViewGlobal.doOnGlobalLayout(anchorView){
            showLowPowerTip(layout, anchorView)
        }
    }

    private fun showLowPowerTip(layout: MainMapGuideLayout, anchorView:View){
        val guideView = layout.createGuideViewForResScaled(R.layout.view_walk_guide_6,-1f,R.string.tip_low_power,0.7f)
        val myPoint = anchorView.getScreenLocation()
        val parentPoint = layout.getScreenLocation()
        ViewGlobal.doOnGlobalLayout(guideView){
            placeLowPowerTip(guideView,myPoint,layout,parentPoint)
        }
        layout.guideView = guideView
    }

    private fun placeLowPowerTip(guideView:View,location: Point,layout:MainMapGuideLayout,parentPoint:Point){
        guideView.x = location.x.toFloat() -guideView.width +layout.viewDpToPxEdit(26f) - parentPoint.x
        // Same horizontal rule as the signal tips, but with a 4dp gap above the power icon instead
        // of 8dp.
        guideView.y = location.y.toFloat() -guideView.height - layout.viewDpToPxEdit(4f) - parentPoint.y
        layout.targetRectF = layout.getGuideRect(guideView)
    }
    // ---------------------- low power -- end----------------------

    // ---------------------- charging -- start----------------------
    private fun checkCharging(target: CheckType.TypeCharging){
        val repository = walkGuideDataRepository ?: return
        if (repository.chargingTip){
            return
        }
        repository.chargingTip = true
        currentCheckType = target
        ViewGlobal.doOnGlobalLayout(this){
            showChargingCard(target, this)
        }
    }

    private fun showChargingCard(target: CheckType.TypeCharging, layout: MainMapGuideLayout){
        val pet = target.pet
        val petCardView = layout.createPetCardGuide()
        // The charging guide shows the card with PetCardGuideType.CHARGING and anchors to the
        // power icon.
        petCardView.setPet(pet, PetCardGuideType.CHARGING)
        val anchorView = petCardView.findViewById<View>(R.id.iv_power_status)
        ViewGlobal.doOnGlobalLayout(anchorView){
            showChargingTip(layout, anchorView)
        }
    }

    private fun showChargingTip(layout: MainMapGuideLayout, anchorView:View){
        val guideView = layout.createGuideViewForResScaled(R.layout.view_walk_guide_6,-1f,R.string.tip_charging,0.7f)
        val myPoint = anchorView.getScreenLocation()
        val parentPoint = layout.getScreenLocation()
        ViewGlobal.doOnGlobalLayout(guideView){
            placeChargingTip(guideView,myPoint,layout,parentPoint)
        }
        layout.guideView = guideView
    }

    private fun placeChargingTip(guideView:View,location: Point,layout:MainMapGuideLayout,parentPoint:Point){
        // Identical placement to placeLowPowerTip.
        guideView.x = location.x.toFloat() -guideView.width +layout.viewDpToPxEdit(26f) - parentPoint.x
        guideView.y = location.y.toFloat() -guideView.height - layout.viewDpToPxEdit(4f) - parentPoint.y
        layout.targetRectF = layout.getGuideRect(guideView)
    }
    // ---------------------- charging -- end----------------------

    // ---------------------- gps weak -- start----------------------
    private fun checkGpsWeak(target: CheckType.TypeGpsWeak){
        val repository = walkGuideDataRepository ?: return
        if (repository.gpsWeakV2){
            return
        }
        repository.gpsWeakV2 = true
        currentCheckType = target
        ViewGlobal.doOnGlobalLayout(this){
            showGpsWeakCard(target, this)
        }
    }

    private fun showGpsWeakCard(target: CheckType.TypeGpsWeak, layout: MainMapGuideLayout){
        val pet = target.pet
        val petCardView = layout.createPetCardGuide()
        petCardView.setPet(pet, PetCardGuideType.GPS_WEAK)
        // Both GPS guides anchor their tip to tv_locate_status on the card.
        val anchorView = petCardView.findViewById<View>(R.id.tv_locate_status)
        ViewGlobal.doOnGlobalLayout(anchorView){
            showGpsWeakTip(layout, anchorView)
        }
    }

    private fun showGpsWeakTip(layout: MainMapGuideLayout, anchorView:View){
        val guideView = layout.createGuideViewForResScaled(R.layout.view_walk_guide_1,1f,R.string.tip_search_gps,gravity = Gravity.CENTER)
        val myPoint = anchorView.getScreenLocation()
        val parentPoint = layout.getScreenLocation()
        ViewGlobal.doOnGlobalLayout(guideView){
            placeGpsWeakTip(guideView,myPoint,layout,parentPoint)
        }
        layout.guideView = guideView
    }

    private fun placeGpsWeakTip(guideView:View,location: Point,layout:MainMapGuideLayout,parentPoint:Point){
        // Centres the tip on a point 16dp right of the anchor's left edge and puts it 4dp above
        // the anchor. Example: anchor x 400, tip width 240, 48 px for 16dp and layout x 0 give 400
        // - 120 + 48 = 328; an odd width such as 241 also halves to 120.
        guideView.x = location.x.toFloat() -guideView.width/2+layout.viewDpToPxEdit(16f) - parentPoint.x
        guideView.y = location.y.toFloat() -guideView.height - layout.viewDpToPxEdit(4f) - parentPoint.y
        layout.targetRectF = layout.getGuideRect(guideView)
    }
    // ---------------------- gps weak -- end----------------------

    // ---------------------- gps found -- start----------------------
    private fun checkGpsFound(target: CheckType.TypeGpsFound){
        val repository = walkGuideDataRepository ?: return
        if (repository.gpsFoundV2){
            return
        }
        repository.gpsFoundV2 = true
        currentCheckType = target
        ViewGlobal.doOnGlobalLayout(this){
            showGpsFoundCard(target, this)
        }
    }

    private fun showGpsFoundCard(target: CheckType.TypeGpsFound, layout: MainMapGuideLayout){
        val pet = target.pet
        val petCardView = layout.createPetCardGuide()
        petCardView.setPet(pet, PetCardGuideType.GPS_FOUND)
        val anchorView = petCardView.findViewById<View>(R.id.tv_locate_status)
        ViewGlobal.doOnGlobalLayout(anchorView){
            showGpsFoundTip(layout, anchorView)
        }
    }

    private fun showGpsFoundTip(layout: MainMapGuideLayout, anchorView:View){
        val guideView = layout.createGuideViewForResScaled(R.layout.view_walk_guide_1,1f,R.string.tip_gps_found,gravity = Gravity.CENTER)
        val myPoint = anchorView.getScreenLocation()
        val parentPoint = layout.getScreenLocation()
        ViewGlobal.doOnGlobalLayout(guideView){
            placeGpsFoundTip(guideView,myPoint,layout,parentPoint)
        }
        layout.guideView = guideView
    }

    private fun placeGpsFoundTip(guideView:View,location: Point,layout:MainMapGuideLayout,parentPoint:Point){
        // Same placement as placeGpsWeakTip; only the card type and text differ.
        guideView.x = location.x.toFloat() -guideView.width/2+layout.viewDpToPxEdit(16f) - parentPoint.x
        guideView.y = location.y.toFloat() -guideView.height - layout.viewDpToPxEdit(4f) - parentPoint.y
        layout.targetRectF = layout.getGuideRect(guideView)
    }
    // ---------------------- gps found -- end----------------------

    // ---------------------- time -- start----------------------
    private fun checkTime(target: CheckType.TypeTime){
        val repository = walkGuideDataRepository ?: return
        if (repository.cardTimeTipV2){
            return
        }
        repository.cardTimeTipV2 = true
        currentCheckType = target
        ViewGlobal.doOnGlobalLayout(this){
            showTimeCard(target, this)
        }
    }

    /**
     * The tip is only built when tv_wait_time is visible after setPet; otherwise the card is shown
     * without a tip while the guide still counts as current.
     */
    private fun showTimeCard(target: CheckType.TypeTime, layout: MainMapGuideLayout){
        val pet = target.pet
        val petCardView = layout.createPetCardGuide()
        petCardView.setPet(pet, PetCardGuideType.LOCATION_TIME)
        val anchorView = petCardView.findViewById<View>(R.id.tv_wait_time)
        if (anchorView.visibility == View.VISIBLE){
            ViewGlobal.doOnGlobalLayout(anchorView){
                showWaitTimeTip(anchorView, layout)
            }
        }
    }

    private fun showWaitTimeTip(anchorView:View, layout: MainMapGuideLayout){
        // Visibility is tested again because it can change between setPet and the anchor's layout
        // callback.
        if (anchorView.visibility == View.VISIBLE){
            val guideView = layout.createGuideViewForResScaled(R.layout.view_walk_guide_4,1f,R.string.tip_elapsed_time,gravity = Gravity.CENTER)
            val myPoint = anchorView.getScreenLocation()
            val parentPoint = layout.getScreenLocation()
            ViewGlobal.doOnGlobalLayout(guideView){
                placeWaitTimeTip(guideView,myPoint,layout,parentPoint,anchorView)
            }
            layout.guideView = guideView
        }
    }

    private fun placeWaitTimeTip(guideView:View,location: Point,layout:MainMapGuideLayout,parentPoint:Point,anchorView:View){
        guideView.x = location.x.toFloat() -guideView.width/2+layout.viewDpToPxEdit(16f) - parentPoint.x
        // Unlike the other card tips this one sits 4dp below the anchor, with the same horizontal
        // centring as the GPS tips.
        guideView.y = location.y.toFloat() + anchorView.height+layout.viewDpToPxEdit(4f) - parentPoint.y
        layout.targetRectF = layout.getGuideRect(guideView)
    }
    // ---------------------- time -- end----------------------

    // ---------------------- gpsTime -- start----------------------
    private fun checkGpsTime(target: CheckType.TypeGpsTime){
        // This guide claims itself in two steps: guideShowing is raised here so showNextGuide's
        // trailing recursion stops, while the flag and currentCheckType are set only once the
        // anchor has a usable screen position.
        val repository = walkGuideDataRepository ?: return
        if (repository.gpsTimeTip){
            return
        }
        val view = target.targetView
        // A GONE view returns without raising guideShowing, so showNextGuide moves on to the next
        // entry and gpsTimeTip stays unset.
        if (view.visibility == View.GONE){
            return
        }
        guideShowing = true
        ViewGlobal.doOnGlobalLayout(view){
            showGpsTimeTarget(view, repository, this, target)
        }
    }

    private fun showGpsTimeTarget(view: View, repository: WalkGuideDataRepository, layout: MainMapGuideLayout, target: CheckType.TypeGpsTime){
        val point = view.getScreenLocation()
        // A screen location of (0,0) is treated as an anchor not yet placed: guideShowing is
        // lowered and the queue advances, leaving gpsTimeTip unset so a later addGpsTime can queue
        // the guide again.
        if (point.equals(0,0)){
            guideShowing = false
            showNextGuide()
            return
        }
        repository.gpsTimeTip = true
        layout.currentCheckType = target
        ViewGlobal.doOnGlobalLayout(layout){
            showGpsTimeTip(layout, point, view)
        }
    }

    private fun showGpsTimeTip(layout: MainMapGuideLayout,point: Point,anchorView:View){
        val guideView = layout.createGuideViewForResScaled(R.layout.view_walk_guide_8, -1f, R.string.tip_live_check_time,0.6f)
        val parentPoint = layout.getScreenLocation()
        ViewGlobal.doOnGlobalLayout(guideView){
            placeGpsTimeTip(guideView,point,anchorView,layout,parentPoint)
        }
        layout.guideView = guideView
    }

    private fun placeGpsTimeTip(guideView:View, location: Point, anchorView: View,layout:MainMapGuideLayout, parentPoint: Point){
        // Puts the tip 24dp right of the anchor's right edge, centred vertically on it.
        guideView.x = location.x.toFloat() +anchorView.width + layout.viewDpToPxEdit(24f) - parentPoint.x
        guideView.y = location.y.toFloat()+anchorView.height/2-guideView.height/2 - parentPoint.y
        layout.targetRectF = layout.getGuideRect(guideView)
    }
    // ---------------------- gpsTime -- end----------------------

    // ---------------------- share location -- start----------------------
    private fun checkShareLocation(target: CheckType.TypeShareLocation){
        // The only place shareLocationTipV2 is tested; entries queued after the tip was shown end
        // here, and showNextGuide's recursion moves on to the next one.
        val repository = walkGuideDataRepository ?: return
        if (repository.shareLocationTipV2){
            return
        }
        val itemView = target.targetView
        currentCheckType = target
        repository.shareLocationTipV2 = true
        ViewGlobal.doOnGlobalLayout(this){
            showShareLocationTip(this, itemView)
        }

    }

    private fun showShareLocationTip(layout: MainMapGuideLayout, anchorView:View){
        val guideView = layout.createGuideViewForResScaled(R.layout.view_walk_guide_7,1f,R.string.share_location_tip)
        ViewGlobal.doOnGlobalLayout(anchorView){
            showShareLocationTarget(anchorView,layout,guideView)
        }
    }

    private fun showShareLocationTarget(anchorView:View,layout:MainMapGuideLayout,guideView:View){
        val location = anchorView.getScreenLocation()
        val parentPoint = layout.getScreenLocation()
        ViewGlobal.doOnGlobalLayout(guideView){
            placeShareLocationTip(guideView,location,parentPoint,layout,anchorView)
        }
        layout.guideView = guideView
    }

    private fun placeShareLocationTip(guideView:View,location: Point,parentPoint: Point,layout:MainMapGuideLayout,anchorView:View){
        // Same left-of-anchor, vertically centred rule as the audio, light and live-check tips.
        guideView.x = location.x.toFloat() -guideView.width -parentPoint.x -layout.viewDpToPxEdit(4f)
        guideView.y = location.y.toFloat() + anchorView.height /2 - guideView.height/2 - parentPoint.y
        layout.targetRectF = layout.getGuideRect(guideView)
    }
    // ---------------------- share location -- end----------------------

    // ---------------------- check light -- start----------------------
    private fun checkLight(target: CheckType.TypeLight){
        val repository = walkGuideDataRepository ?: return
        if (repository.lightCheckTipV2){
            return
        }
        // Same claim-then-build sequence keyed on lightCheckTipV2; the tip reuses the audio tip's
        // layout resource.
        repository.lightCheckTipV2 = true
        val lightView = target.targetView
        currentCheckType = target
        ViewGlobal.doOnGlobalLayout(this){
            showLightTip(this, lightView)
        }
    }

    private fun showLightTip(layout: MainMapGuideLayout, anchorView:View){
        val guideView = layout.createGuideViewForResScaled(R.layout.view_walk_guide_7,1f,R.string.tip_light)
        ViewGlobal.doOnGlobalLayout(anchorView){
            showLightTarget(anchorView,layout,guideView)
        }
    }

    private fun showLightTarget(anchorView:View,layout:MainMapGuideLayout,guideView:View){
        val location = anchorView.getScreenLocation()
        val parentPoint = layout.getScreenLocation()
        ViewGlobal.doOnGlobalLayout(guideView){
            placeLightTip(guideView,location,parentPoint,layout,anchorView)
        }
        layout.guideView = guideView
    }


    private fun placeLightTip(guideView:View,location: Point,parentPoint: Point,layout:MainMapGuideLayout,anchorView:View){
        guideView.x = location.x.toFloat() -guideView.width -parentPoint.x -layout.viewDpToPxEdit(4f)
        guideView.y = location.y.toFloat() + anchorView.height /2 - guideView.height/2 - parentPoint.y
        layout.targetRectF = layout.getGuideRect(guideView)
    }
    // ---------------------- check light -- end----------------------

    // ---------------------- check live check -- start----------------------
    private fun checkLiveCheck(target: CheckType.TypeLiveCheck){
        val repository = walkGuideDataRepository ?: return
        if (repository.liveCheckTipV2){
            return
        }
        val liveCheckView = target.targetView

        // Claims the guide like checkLight, keyed on liveCheckTipV2.
        currentCheckType = target
        repository.liveCheckTipV2 = true
        ViewGlobal.doOnGlobalLayout(this){
            showLiveCheckTip(this, liveCheckView)
        }
    }

    private fun showLiveCheckTip(layout: MainMapGuideLayout, anchorView:View){
        val guideView = layout.createGuideViewForResScaled(R.layout.view_walk_guide_7,1f,R.string.tip_live_check)
        ViewGlobal.doOnGlobalLayout(anchorView){
            showLiveCheckTarget(anchorView,layout,guideView)
        }
    }

    private fun showLiveCheckTarget(anchorView:View,layout:MainMapGuideLayout,guideView:View){
        val location = anchorView.getScreenLocation()
        val parentPoint = layout.getScreenLocation()
        ViewGlobal.doOnGlobalLayout(guideView){
            placeLiveCheckTip(guideView,location,parentPoint,layout,anchorView)
        }
        layout.guideView = guideView
    }

    private fun placeLiveCheckTip(guideView:View,location: Point,parentPoint: Point,layout:MainMapGuideLayout,anchorView:View){
        // Same placement as placeAudioTip: 4dp left of the anchor, centred on its vertical
        // midpoint.
        guideView.x = location.x.toFloat() -guideView.width -parentPoint.x -layout.viewDpToPxEdit(4f)
        guideView.y = location.y.toFloat() + anchorView.height /2 - guideView.height/2 - parentPoint.y
        layout.targetRectF = layout.getGuideRect(guideView)
    }
    // ---------------------- check live check -- end----------------------

}

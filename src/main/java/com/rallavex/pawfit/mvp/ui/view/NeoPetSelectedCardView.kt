/*
 * Hosts a horizontal list of pet cards inside a panel that the user drags vertically, moving the
 * whole view through translationY between five states held in status. dispatchTouchEvent decides
 * per gesture whether it is horizontal, so it goes to the list, its snap helper and the
 * ItemTouchHelper reorder drag, or vertical, so the panel follows the finger; on release
 * updateStatusByTranslation picks a state and animateToStatus slides to it. DragItemCallback and
 * dispatchTouchEvent share the intercepted and verticalDrag flags to keep these two gestures
 * apart. New pet lists arrive through onPetsChanged, which refills the adapter, restores the
 * selection and jumps the panel to the position for the current status.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.base.utils.AppLog
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ViewNeoPetSelectedCardBinding
import com.rallavex.pawfit.ext.addOnEndCallback
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getTouchSlop
import com.rallavex.pawfit.ext.stopGlideOnScroll
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.mixmap.MixMapLogoView
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.adapter.NeoPetSelectedCardAdapter
import com.rallavex.pawfit.mvp.ui.callback.OnPetSelectedRefreshListener
import com.rallavex.pawfit.mvp.ui.callback.PetSelectedStatusRefreshListener
import com.rallavex.pawfit.mvp.ui.view.functionbutton.NeoExtensionFloatActionButton
import com.rallavex.pawfit.point.recordPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlin.math.abs

/**
 * 上下拖动的Card
 */
class NeoPetSelectedCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context,attrs,defStyleAttr), OnPetSelectedRefreshListener, IThemeView, IThemeExclude{

    private var listener: PetSelectedStatusRefreshListener? = null

    /**
     * Inflating with this as the parent attaches the layout's views directly to this
     * ConstraintLayout.
     */
    private val binding = ViewNeoPetSelectedCardBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Shared with the adapter and cancelled in onDetachedFromWindow; a cancelled scope stays
     * cancelled.
     */
    val scope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * Each state maps to a translationY target in animateToStatus and refreshCardPosition; a
     * larger translation belongs to EXPANDED and 0 to COLLAPSED.
     */
    private var status: Int = STATE_LOW
    private val neoPetSelectedCardAdapter: NeoPetSelectedCardAdapter by lazy {
        NeoPetSelectedCardAdapter(scope)
    }
    /**
     * Always 0 here, so functionHeight and the two collapse heights are just their dp conversions.
     */
    private val heightOffset: Int by lazy {
        0
    }

    private val petLocationHeight by lazy { viewDpToPxEdit(60.0f) }
    /**
     * Half the location strip minus 2 dp; the translation used for STATE_HIDDEN.
     */
    private val locationSideHeight: Int by lazy { petLocationHeight / 2 - viewDpToPxEdit(2.0f) }
    private val functionHeight: Int by lazy { (viewDpToPxEdit(41.0f) - heightOffset) }
    /**
     * Re-read from the adapter size on every access, so drag thresholds and animation targets
     * follow the current pet count: 0 or 1 item gives 0, 2 items give cardCollposeHeight2, 3 or
     * more give cardCollposeHeight3.
     */
    private val cardCloseHeight: Int
        get() {
            return when (neoPetSelectedCardAdapter.data.size) {
                0,1 -> 0
                2 ->cardCollposeHeight2
                else -> cardCollposeHeight3
            }
        }
    private val cardCollposeHeight3: Int by lazy {
        viewDpToPxEdit(56.0f) + heightOffset
    }
    private val cardCollposeHeight2: Int by lazy {
        viewDpToPxEdit(35.0f) + heightOffset
    }
    /**
     * Called with the pids in adapter order after a drag reorder ends and after a new list is
     * loaded.
     */
    var onAddPetClickListener: (() -> Unit)? = null
    var onPetListSeqChange: ((pets: List<Long>) -> Unit)? = null
    /**
     * Runs when a settle animation ends, or straight away when there is nothing to animate.
     */
    var onCardAniFinish:(()->Unit)? = null
    var onRecyclerViewIdleListener :(() -> Unit)? = null
    private val smoothScroller:StartToStartLinearSmoothScroller by lazy {
        StartToStartLinearSmoothScroller(binding.rvPetInfoCard.context)
    }
    private var animator: Animator? = null
    /**
     * Set by the list's own down events and cleared on up or cancel, by this view on up or cancel,
     * or from outside through setTouching; runWhenIdle waits on it.
     */
    val isTouching :Boolean
        get() = touching
    private var touching = false

    private val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }
    val fabs: NeoExtensionFloatActionButton
        get() = binding.llButton

    val ivIconPosition: CircleFunctionView
        get() = binding.ivIconPosition

    val mapLogo: MixMapLogoView
        get() = binding.mapLogo

    val vPetLocation: PetLocationLayoutView
        get() = binding.vPetLocation

    val rvPetInfoCard: DispatchTouchEventRecyclerView
        get() = binding.rvPetInfoCard


    /**
     * Passed to the adapter as its selecting flag; clearCards sets it to true.
     */
    fun setCardFreeze(isCardFreeze:Boolean){
        neoPetSelectedCardAdapter.selecting = isCardFreeze
    }

    init {
        binding.rvPetInfoCard.disableChangeAnimations()
        binding.rvPetInfoCard.layoutManager = linearLayoutManager
        neoPetSelectedCardAdapter.bindToRecyclerView(binding.rvPetInfoCard)
        // Tapping a card while the panel is HALF or EXPANDED first drops it to LOW. A different
        // card becomes the selection without a full list refresh; tapping the selected card only
        // asks the listener to refresh its status.
        neoPetSelectedCardAdapter.onItemClick = { _, index ->
            if(status == STATE_HALF || status == STATE_EXPANDED){
                setStatus(STATE_LOW)
            }
            if (index != neoPetSelectedCardAdapter.selectedIndex) {
                resetSelection(index, refreshList = false)
                listener?.onOtherPetPicked()
            }else{
                listener?.onStatusRefresh()
            }
        }
        neoPetSelectedCardAdapter.onAppendClick = {
            onAddPetClickListener?.invoke()
        }
        // The snap helper and the ItemTouchHelper attach to the same list; DragItemCallback turns
        // drags off while the panel is being dragged vertically.
        MySnapHelper().attachToRecyclerView(binding.rvPetInfoCard)
        val callback = DragItemCallback()
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(binding.rvPetInfoCard)
        rvPetInfoCard.addOnScrollListener(object:RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    onRecyclerViewIdleListener?.invoke()
                }
            }
        })

        // Tracks touching from the events the list itself receives, so a finger resting on a card
        // counts as touching even when this view does not intercept.
        rvPetInfoCard.overrideDispatchTouchEvent = {
            when(it?.action){
                MotionEvent.ACTION_DOWN -> {//首先要在down的时候设置成正在touching状态
                    touching = true
                }
                MotionEvent.ACTION_CANCEL -> {
                    touching = false
                }
                MotionEvent.ACTION_UP -> {
                    touching = false
                }
            }
            null
        }
    }


    /**
     * Gesture state for dispatchTouchEvent, reset on every ACTION_DOWN. intercepted means the
     * gesture belongs to the list or to an item drag; verticalDrag means the panel is following
     * the finger.
     */
    private var touchStartY = 0f
    private var touchStartX = 0f
    private var verticalDrag = false
    private var intercepted = false
    inner class DragItemCallback: ItemTouchHelper.Callback(){
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // Movement flags of ACTION_STATE_IDLE (0) turn dragging off, so items cannot be
            // reordered once a vertical panel drag has begun or when fewer than two items exist.
            return if(verticalDrag|| neoPetSelectedCardAdapter.data.size <2){
                makeMovementFlags(ItemTouchHelper.ACTION_STATE_IDLE, 0)
            }else{
                makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
            }
        }
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // Moves the dragged item one swap at a time and keeps selectedIndex on the same pet.
            // Example with selectedIndex 1, dragging 0 to 2: swap(0,1) brings the selected pet to
            // 0, so selectedIndex becomes 0; swap(1,2) leaves it alone. Dragging the selected pet
            // from 0 to 2 matches nothing in the loop, and the check after the loop moves
            // selectedIndex to 2.
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition
            var shifted = false
            val adapter =neoPetSelectedCardAdapter
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    adapter.swapItems(i, i + 1)
                    if (adapter.selectedIndex == i + 1 && !shifted) {
                        adapter.selectedIndex = i
                        shifted = true
                    }
                }
            } else if (toPosition + 1 <= fromPosition) {
                for (i in fromPosition downTo toPosition + 1) {
                    adapter.swapItems(i, i - 1)
                    if (adapter.selectedIndex == i - 1 && !shifted) {
                        adapter.selectedIndex = i
                        shifted = true
                    }
                }
            }

            if (adapter.selectedIndex == fromPosition && !shifted) {
                adapter.selectedIndex = toPosition
            }
            // Only one move notification for the whole range; the swaps above already reordered
            // the data.
            adapter.notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            // Marks the gesture as owned by the list, so dispatchTouchEvent passes later moves
            // through and never starts a vertical drag. The picked-up item is scaled to 1.1 while
            // dragged.
            intercepted = true
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder?.itemView?.scaleX=1.1f
                viewHolder?.itemView?.scaleY=1.1f
            }
            super.onSelectedChanged(viewHolder, actionState)
        }

        override fun clearView(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ) {
            // Frees the gesture, restores the item's scale and reports the new pid order, but only
            // when records exist.
            intercepted = false
            super.clearView(recyclerView, viewHolder)
            viewHolder.itemView.scaleX=1.0f
            viewHolder.itemView.scaleY=1.0f
            val adapter = neoPetSelectedCardAdapter
            if(adapter.petRecords.isNotEmpty()){
                onPetListSeqChange?.let { onPetListSeqChange -> onPetListSeqChange(adapter.petRecords.map { it.pid }) }
            }
        }
    }

    private fun cancelAnimator() {
        animator?.cancel()
        animator = null
    }

    /**
     * With no pets the view behaves like a plain ConstraintLayout and nothing is dragged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        StringBuilder().apply {
            append("dispatchTouchEvent = ")
            append(status)
        }
        if(!neoPetSelectedCardAdapter.hasPets()){
            return super.dispatchTouchEvent(ev)
        }

        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch stops any settle animation so the panel can be caught mid-slide.
                cancelAnimator()
                verticalDrag = false
                intercepted = false
                touchStartY = ev.rawY
                touchStartX = ev.rawX
            }
            MotionEvent.ACTION_MOVE -> {
                // Once the list owns the gesture, every later move goes straight to the children.
                if (intercepted && !verticalDrag) return super.dispatchTouchEvent(ev)
                val deltaY = ev.rawY - touchStartY
                val deltaX = ev.rawX - touchStartX
                // Horizontal movement is measured from the down point; passing the touch slop
                // hands the gesture to the list before any vertical drag can start.
                if (!intercepted && !verticalDrag && abs(deltaX) >= getTouchSlop()) {
                    // 水平方向手势优先交给内部列表
                    intercepted = true
                }
                if (intercepted) {
                    verticalDrag = false
                    return super.dispatchTouchEvent(ev)
                }
                // Before dragging starts, deltaY is measured from the down point; after that
                // touchStartY moves with each event, so deltaY is the step since the last move.
                if (!verticalDrag && abs(deltaY) >= getTouchSlop()) {
                    verticalDrag = true
                    // A synthetic cancel makes the children, the list and its ItemTouchHelper
                    // included, drop the gesture they had begun.
                    val cancelEvent = MotionEvent.obtain(ev)
                    cancelEvent.action = MotionEvent.ACTION_CANCEL
                    super.dispatchTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                }
                if (verticalDrag) {
                    // The first step includes the whole distance travelled to pass the slop, so
                    // the panel does not lag behind the finger.
                    translationY = clampTranslation(translationY + deltaY)
                    touchStartY = ev.rawY
                }
            }
            // verticalDrag stays set until the next down, so the up event is consumed too and the
            // panel settles only when it was dragged.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touching = false
                touchStartY =0f
                if (verticalDrag) {
                    updateStatusByTranslation()
                    animateToStatus()
                }
            }
        }
        // While dragging vertically every event is consumed, so children get nothing after the
        // cancel.
        val result = if (verticalDrag) true else super.dispatchTouchEvent(ev)
        return result
    }
    /**
     * 是否有可见卡片
     */
    fun hasVisibleCards()=neoPetSelectedCardAdapter.petRecords.size.let { it!=0&&(it==1||status!=STATE_EXPANDED) }
    /**
     * Only a real change animates; setting the current state does nothing.
     */
    fun setStatus(state:Int){
        if(status != state){
            status = state
            animateToStatus()
        }
    }
    /**
     * Lifts LOW, COLLAPSED or HIDDEN to HALF; HALF and EXPANDED stay as they are.
     */
    fun restoreExpandedStatus() {
        when (status) {
            STATE_LOW, STATE_COLLAPSED, STATE_HIDDEN -> setStatus(STATE_HALF)
        }
    }
    /**
     * Snaps by thresholds at midpoints between targets. Example with F=123, P=180, C=168 px: 387
     * or more with over one item is EXPANDED, 241.5 or more is HALF, 90 or more is LOW, anything
     * below is COLLAPSED. HIDDEN is never picked here.
     */
    private fun updateStatusByTranslation() {
        val oldStatus =status
        if(!neoPetSelectedCardAdapter.hasPets()){
            status = STATE_HALF
            return
        }
        val functionHeight = functionHeight.toFloat()
        val cardCloseHeight = cardCloseHeight.toFloat()
        val petLocationHeight = petLocationHeight.toFloat()
        when {
            translationY >= functionHeight + petLocationHeight + cardCloseHeight/2
                    && neoPetSelectedCardAdapter.data.size>1 -> status = STATE_EXPANDED

            translationY >= functionHeight/2 + petLocationHeight -> status = STATE_HALF
            translationY >= petLocationHeight / 2 -> status = STATE_LOW
            else ->{
                status = STATE_COLLAPSED
                // The navi_show point is recorded only on entering COLLAPSED, not on repeated
                // snaps to it.
                if(oldStatus != STATE_COLLAPSED){
                    recordPoint("navi_show")
                }
            }
        }
    }

    /**
     * Slides linearly from the current translation to the target for status; a full-range move
     * lasts 200 ms. Example with F=123, P=180, C=168: going from 0 to HALF (303) takes
     * 303*200/471, about 128 ms.
     */
    private fun animateToStatus() {
        cancelAnimator()
        if(!neoPetSelectedCardAdapter.hasPets()){
            return
        }
        val functionHeight = functionHeight.toFloat()
        val cardCloseHeight = cardCloseHeight.toFloat()
        val petLocationHeight = petLocationHeight.toFloat()
        val smallPetLocationHeight = locationSideHeight.toFloat()
        val start = translationY
        val target = when (status) {
            STATE_EXPANDED -> functionHeight + cardCloseHeight + petLocationHeight
            STATE_HALF -> functionHeight + petLocationHeight
            STATE_LOW -> petLocationHeight
            STATE_HIDDEN -> smallPetLocationHeight
            else -> 0f
        }
        val diff = abs(target - start)
        val duration = (diff*200 / (functionHeight + petLocationHeight + cardCloseHeight)).toLong()
        // Zero duration means the panel is already at, or within a fraction of a millisecond of,
        // the target; the finish callback still runs so callers always hear back.
        if (duration<=0) {
            onCardAniFinish?.invoke()
            return
        }
        val animator = ValueAnimator.ofFloat(start, target).apply {
            interpolator = LinearInterpolator()
            this.duration = duration
            addUpdateListener { translationY = it.animatedValue as Float }
            addOnEndCallback{
                onCardAniFinish?.invoke()
            }
        }
        animator.start()
        // Kept so the next touch, state change or position refresh can cancel it.
        this.animator = animator
    }
    /**
     * Keeps a dragged panel between 0 (COLLAPSED) and the EXPANDED target.
     */
    private fun clampTranslation(value: Float): Float {
        val maxTranslation = functionHeight + petLocationHeight + cardCloseHeight
        return value.coerceAtMost(maxTranslation.toFloat()).coerceAtLeast(0f)
    }

    /**
     * 刷新选中项
     */
    private fun resetSelection(index:Int, refreshList :Boolean){
        // Without a full refresh, only the old and new rows are rebound. With refreshList the
        // listener is told to deselect all first; onSelectAll runs in both cases.
        AppLog.debug("resetSelection = $index, refreshList = $refreshList")
        if (index != neoPetSelectedCardAdapter.selectedIndex && !refreshList) {
            val oldIndex = neoPetSelectedCardAdapter.selectedIndex
            neoPetSelectedCardAdapter.apply {
                selectedIndex = index
                notifyItemChanged(oldIndex)
                notifyItemChanged(index)
            }
        }
        if (refreshList) {
            listener?.onDeselectAll()
        }
        listener?.onSelectAll()
    }


    /**
     * 刷新卡片位置
     */
    private fun refreshCardPosition() {
        // Jumps straight to the target with no animation. With no pets the panel rests at the
        // location height and the cursor is hidden.
        cancelAnimator()
        if(!neoPetSelectedCardAdapter.hasPets()){
            translationY = petLocationHeight.toFloat()
            binding.flCursor.visibility = View.INVISIBLE
            return
        }
        // While the stored FirstInApp flag is false, the panel starts HIDDEN and the flag is then
        // stored as true, so this happens once per user store.
        if(!isFirstInApp){
            status = STATE_HIDDEN
            setFirstInApp(true)
        }
        binding.flCursor.visibility = View.VISIBLE
        var end = 0f
        val functionHeightFloat = functionHeight.toFloat()
        val petLocationHeight = petLocationHeight.toFloat()
        val cardCloseHeight = cardCloseHeight.toFloat()
        val smallLocationHeightFloat = locationSideHeight.toFloat()
        // COLLAPSED has no branch and keeps end at 0, matching the 0f target in animateToStatus.
        when(status){
            STATE_EXPANDED -> {
                end = functionHeightFloat + petLocationHeight + cardCloseHeight
            }
            STATE_HALF->{
                end = functionHeightFloat + petLocationHeight
            }
            STATE_LOW->{
                end = petLocationHeight
            }
            STATE_HIDDEN->{
                end = smallLocationHeightFloat
            }
        }
        AppLog.debug("refreshCardPosition currentStatus = $status, end = $end, cardCloseHeight = $cardCloseHeight,"
                + "neoPetSelectedCardAdapter.data.size = ${neoPetSelectedCardAdapter.data.size}")
        translationY = end
    }

    /**
     * Stored in the user store under FirstInApp; isFirstInApp reads it with false as default.
     */
    private fun setFirstInApp(value:Boolean) {
        App.instance.getUserStore().edit().putBoolean("FirstInApp", value).apply()
    }

    private val isFirstInApp:Boolean
        get(){
            return App.instance.getUserStore().getBoolean("FirstInApp", false)
        }

    /**
     * Only a list change touches the adapter, scroll position and panel position; otherwise just
     * the selection is refreshed.
     */
    override fun onPetsChanged(newPets: List<BasePetRecord>, listChange: Boolean, selection: Int) {
        if(listChange){
            val user = AppUser.currentUser()
            // Clears the cards when the new list is empty unless the current user's pet list is
            // known to be empty; in that case the empty list is loaded through the else branch
            // instead.
            if(user?.pets?.isNotEmpty() != false && newPets.isEmpty()) {
                neoPetSelectedCardAdapter.selectedIndex = -1
                neoPetSelectedCardAdapter.setRecords(null)
            }else{
                if(neoPetSelectedCardAdapter.selectedIndex == -1){
                    neoPetSelectedCardAdapter.selectedIndex =selection
                    neoPetSelectedCardAdapter.setRecords(newPets)
                }else{
                    neoPetSelectedCardAdapter.selectedIndex =selection
                    neoPetSelectedCardAdapter.setRecords(newPets)
                }
                (binding.rvPetInfoCard.layoutManager as? LinearLayoutManager)?.scrollToPosition(selection)
                onPetListSeqChange?.let { onPetListSeqChange -> onPetListSeqChange(newPets.map { it.pid }) }
            }
        }
        resetSelection(selection,listChange)
        if(listChange){
            refreshCardPosition()
        }
    }

    override fun onPetRefresh() {
        listener?.onPetRefresh()
    }

    /**
     * Runs the callback after the next global layout, but only if no settle animation, touch or
     * scroll is active at call time; otherwise it is dropped, not queued. At layout time, touch
     * and animation are checked again.
     */
    fun runWhenIdle(callback: () -> Unit) {
        val scrollState = rvPetInfoCard.scrollState
        val scrolling = scrollState != RecyclerView.SCROLL_STATE_IDLE
        // 动画、触摸、列表滚动都停止时才执行
        if (animator?.isRunning != true && !touching && !scrolling) {
            ViewGlobal.doOnGlobalLayout(binding.rvPetInfoCard) {
                if (!touching && animator?.isRunning != true && !scrolling) {
                    callback()
                }
            }
        }
    }

    /**
     * Cancels coroutines the adapter started in scope.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scope.cancel()
    }

    fun setPetSelectedRefreshListener(petSelectedRefreshListener: PetSelectedStatusRefreshListener){
        listener =petSelectedRefreshListener
    }

    /**
     * Value 0 picks the light cursor background; any other value picks the dark one. The value is
     * also passed to the map logo.
     */
    fun setMapValue(mapValue: Int) {
        binding.vCursor.setBackgroundResource(if (mapValue == 0) R.drawable.bg_cursor_light else R.drawable.bg_cursor_dark)
        binding.mapLogo.setMapValue(mapValue)
    }

    fun setTouching(flag: Boolean) {
        touching = flag
    }

    /**
     * 刷新跟随主题色
     */
    override fun applyTheme(isInit: Boolean) {
        binding.vShadow.setBackgroundResource(
            getDarkUtils().selectRes(
                R.drawable.bg_pet_card_selected,
                R.drawable.bg_pet_card_selected_dark
            )
        )
        binding.vShadowBottom.setBackgroundColor(
            getDarkUtils().getBackgroundColor()
        )
        if (!isInit) {
            binding.vPetLocation.applyTheme(isInit)
            binding.ivIconPosition.applyTheme(isInit)
            //整体刷新一次
            neoPetSelectedCardAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 获取当前完全可见的
     */
    val currentCompleteVisibleMap: LinkedHashMap<BasePetRecord, View>
        get() {
            neoPetSelectedCardAdapter.petRecords.let { list ->
                if (list.isEmpty()){
                    return LinkedHashMap()
                }
                LinkedHashMap<BasePetRecord, View>().apply {
                    val startPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                    val endPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                    if ((startPosition == -1) || (endPosition == -1)) {
                        return LinkedHashMap<BasePetRecord, View>()
                    }
                    for (d in startPosition..endPosition) {
                        this[list[d]] = getViewAt(d)!!
                    }
                    return this
                }
            }
        }

    /**
     * Returns null when the position has no laid-out view or its view is not a ViewGroup.
     */
    private fun getViewAt(position: Int) :ViewGroup? {
        val view = linearLayoutManager.findViewByPosition(position)
        return if (view is ViewGroup) view else null
    }

    fun observeLifecycle(lifecycleOwner: LifecycleOwner) {
        binding.rvPetInfoCard.stopGlideOnScroll(lifecycleOwner)
    }

    /**
     * Shows the location view only for a non-null pet, but always passes the pet, null included,
     * on to setPet.
     */
    fun bindPetLocation(pet: BasePetRecord?, lifecycleCoroutineScope: LifecycleCoroutineScope) {
        if (pet == null) {
            vPetLocation.visibility = View.INVISIBLE
        } else {
            vPetLocation.visibility = View.VISIBLE
        }
        vPetLocation.setPet(pet, lifecycleCoroutineScope)
    }

    /**
     * Toggles between the resting states: LOW, COLLAPSED and HIDDEN go to HALF, HALF goes to LOW,
     * EXPANDED stays. It always animates, so an unchanged state re-snaps to its target.
     */
    fun settleCard() {
        when (status) {
            STATE_LOW,STATE_COLLAPSED,STATE_HIDDEN -> {
                status = STATE_HALF
            }
            STATE_HALF -> status = STATE_LOW
        }
        animateToStatus()
    }

    val currentEnablePets: List<BasePetRecord>
        get() = neoPetSelectedCardAdapter.pets

    /**
     * Rebinds only the card for that pid; unknown pids are ignored.
     */
    fun refreshPet(basePetRecord: BasePetRecord) {
        neoPetSelectedCardAdapter.indexOfPid(basePetRecord.pid)?.let { index ->
            neoPetSelectedCardAdapter.notifyItemChanged(index)
        }
    }

    /**
     * Drops the idle listener, empties the adapter and freezes card selection.
     */
    fun clearCards() {
        onRecyclerViewIdleListener = null
        neoPetSelectedCardAdapter.clear()
        setCardFreeze(true)
    }

    /**
     * Unknown pids do nothing. A different pet is selected and recorded first; the slow smooth
     * scroll then runs even when the pet was already selected.
     */
    fun scrollToPet(pid: Long) {
        val currentIndex = neoPetSelectedCardAdapter.indexOfPid(pid)
        if (currentIndex != null) {
            if (currentIndex != neoPetSelectedCardAdapter.selectedIndex) {
                recordPoint("clk_map_card_selected")
                resetSelection(currentIndex, false)
            }
            smoothScroller.targetPosition = currentIndex
            smoothScroller.isSlowScrollEnabled = true
            (binding.rvPetInfoCard.layoutManager as? LinearLayoutManager)?.startSmoothScroll(smoothScroller)
        }
    }

    /**
     * 当前选中的pets
     */
    val currentSelectPets: List<BasePetRecord>
        get() = neoPetSelectedCardAdapter.getSelectedPets()

    /**
     * The state values are compared in the when blocks above; updateStatusByTranslation never
     * yields HIDDEN, which only setStatus and refreshCardPosition set.
     */
    companion object {
        const val TAG = "NeoPetSelectedCardView"
        const val STATE_EXPANDED = 0
        const val STATE_HALF = 1
        const val STATE_LOW = 2
        const val STATE_HIDDEN = 3
        const val STATE_COLLAPSED:Int = 4
    }
}

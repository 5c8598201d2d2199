/*
 * Connects a pet-menu view, a popup grid of pets and a card stack of the selected pets. A click on
 * the menu view opens the popup, and picking a grid item moves the adapter's selection.
 * updateSelection then rebuilds the card stack and notifies the listener. onPetsChanged feeds new
 * pet lists through that same path. The drag fields are shared state across one touch gesture on
 * the popup, so a swipe upward can close it.
 */
package com.rallavex.pawfit.mvp.holder

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.base.ext.onClick as setOnClickListenerExt
import com.rallavex.base.utils.AppLog
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.PopupViewPetListBinding
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getTouchSlop
import com.rallavex.pawfit.ext.removeItemAnimator
import com.rallavex.pawfit.ext.setOnItemMultiClickListener
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.adapter.RvSelectPetAdapter
import com.rallavex.pawfit.mvp.ui.adapter.SvPetCardStackAdapter
import com.rallavex.pawfit.mvp.ui.callback.OnPetSelectedRefreshListener
import com.rallavex.pawfit.mvp.ui.callback.PetSelectedStatusRefreshListener
import com.rallavex.pawfit.mvp.ui.view.DispatchTouchEventConstraintLayout
import com.rallavex.pawfit.mvp.ui.view.IThemeView
import com.rallavex.pawfit.mvp.ui.view.SelectPetPopupWindow
import com.rallavex.pawfit.mvp.ui.view.ShadowDrawable
import com.rallavex.pawfit.point.recordPoint
import com.rallavex.pawfit.value.TypeConst
import kotlin.math.abs

class SelectPetHolder(
        private val activity: Activity,
        private val petMenuView: ViewGroup,
        private val currentPetView: FrameLayout,
        private val showAll: Boolean = true
) : OnPetSelectedRefreshListener, IThemeView {
    /**
     * Stays null until setListener is called, so every callback through it is skipped until then,
     * including the menu click check.
     */
    private var listener: PetSelectedStatusRefreshListener? = null
    /**
     * Stays null until the popup is first opened, and each opening replaces it. applyTheme does
     * nothing while it is null.
     */
    private var binding: PopupViewPetListBinding? = null

    private val petSelectAdapter: RvSelectPetAdapter = RvSelectPetAdapter(showAll)

    private val cardStackAdapter: SvPetCardStackAdapter = SvPetCardStackAdapter(activity)
    private val popupWindow = SelectPetPopupWindow(activity)
    /**
     * Together with dragging and startTranslationY, this holds the state of one gesture.
     * ACTION_DOWN resets all three.
     */
    private var dragStartY = 0f
    private var dragging = false
    private var startTranslationY = 0f


    init {
        // Picking a different item changes the selection, and picking the selected one only asks
        // for a status refresh. The popup closes in both cases.
        petSelectAdapter.setOnItemMultiClickListener { _, _, position ->
            if (petSelectAdapter.selectedIndex != position) {
                listener?.onOtherPetPicked()
                updateSelection(position, false)
            } else {
                listener?.onStatusRefresh()
            }
            popupWindow.dismiss()
        }
        // The card stack is attached once, here, and is only detached again through
        // clearCardStack.
        cardStackAdapter.attachTo(currentPetView)

        petMenuView.setOnClickListenerExt {
            // The popup opens only when a listener is set and its isSelectable() returns false. A
            // null listener makes the comparison false, so nothing opens.
            if (listener?.isSelectable() == false) {
                showPetSelectPopupMenu()
            }
        }
    }

    /**
     * Returns a new list each call, so callers can change it without touching the adapter's data.
     */
    fun getDisplayedPets(): MutableList<BasePetRecord> {
        return petSelectAdapter.getPetRecordsExcludingAll().toMutableList()
    }

    fun getSelectedPets(): MutableList<BasePetRecord> {
        return petSelectAdapter.getSelectedPetRecords().toMutableList()
    }

    private fun DispatchTouchEventConstraintLayout.bindDropTouch() {
        translationY = 0f
        overrideDispatchTouchEvent = { event: MotionEvent? ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // rawY is in screen coordinates. The delta therefore stays correct while this
                    // view's own translation moves under the finger.
                    dragStartY = event.rawY
                    dragging = false
                    startTranslationY = translationY
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaY = event.rawY - dragStartY
                    // Once the movement passes the touch slop, dragging stays true until the next
                    // ACTION_DOWN. Small jitter later in the gesture cannot end the drag.
                    if (!dragging) {
                        dragging = abs(deltaY) >= getTouchSlop()
                    }
                    if (dragging) {
                        // 限制拖动范围：0（原始位置）到 -height（完全隐藏）
                        val targetTranslation = (startTranslationY + deltaY).coerceAtLeast(-height.toFloat()).coerceAtMost(0f)
                        translationY = targetTranslation
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (dragging) {
                        // Past 40dp of upward travel the panel finishes sliding out and the popup
                        // is dismissed. Below that, it springs back. A release without a drag
                        // leaves the translation unchanged.
                        if (abs(translationY) > appDpToPx(40f)) {
                            // 达到关闭阈值，执行关闭动画并 dismiss
                            animate().translationY(-height.toFloat()).setDuration(220).withEndAction { popupWindow.dismiss() }.start()
                        } else {
                            // 未到阈值，回弹到原始位置
                            animate().translationY(0f).setDuration(200).start()
                        }
                    }
                }
            }
            AppLog.debug("setDropTop onMove = $dragging $event ")
            if (dragging) {
                true
            } else {
                null
            }
        }
    }

    private fun showPetSelectPopupMenu() {
        val count = petSelectAdapter.data.size
        // With more than one pet the popup is built and shown. With exactly one, the listener's
        // onClear is called. With none, nothing happens.
        if (count>1){
            // A new binding and a new scroll listener are created on every opening, while the
            // adapter instance is shared across openings.
            binding = PopupViewPetListBinding.inflate(LayoutInflater.from(activity))
            binding?.apply {
                val darkUtils = getDarkUtils()
                rvSelectPet.setBackgroundColor(darkUtils.getBackgroundColor())
                flShowMorePet.setBackgroundResource(darkUtils.selectRes(R.drawable.bg_colorful_trip_day,R.drawable.bg_colorful_trip_day_dark))
                rvSelectPet.removeItemAnimator()
                val gridLayoutManager =
                    GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false)
                rvSelectPet.layoutManager = gridLayoutManager
                rvSelectPet.adapter = petSelectAdapter
                rvSelectPet.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        val canScrollVertically = rvSelectPet.canScrollVertically(1)
                        // canScrollVertically(1) is true when more rows remain below. The
                        // more-pets arrow then shows and the end view hides.
                        vSelectedShowMorePetEnd.visibility = if (canScrollVertically) View.GONE else View.VISIBLE
                        ivSelectedShowMorePet.visibility = if (canScrollVertically) View.VISIBLE else View.GONE
                    }
                })
                // The same indicator check runs in three places: when scrolling settles, when the
                // adapter's data changes and after layout. The first layout gives the initial
                // state before any scroll or data change.
                petSelectAdapter.onDataChanged = {
                    val canScrollVertically = rvSelectPet.canScrollVertically(1)
                    vSelectedShowMorePetEnd.visibility = if (canScrollVertically) View.GONE else View.VISIBLE
                    ivSelectedShowMorePet.visibility = if (canScrollVertically) View.VISIBLE else View.GONE
                }
                ViewGlobal.doOnGlobalLayout(rvSelectPet) {
                    val canScrollVertically = rvSelectPet.canScrollVertically(1)
                    vSelectedShowMorePetEnd.visibility = if (canScrollVertically) View.GONE else View.VISIBLE
                    ivSelectedShowMorePet.visibility = if (canScrollVertically) View.VISIBLE else View.GONE
                }

                ShadowDrawable.setShadowDrawable(
                    llBg, getColor2(R.color.transparent),
                    0, getColor2(R.color.colorTripDay),
                    appDpToPx(17f), 0, appDpToPx(10f),
                    ShadowDrawable.Direct(false, false, false, true)
                )


                // The drag handler is bound before the content is handed to the popup, and it
                // resets translationY to 0 first.
                clRoot.bindDropTouch()
                popupWindow.setContent(root)
                popupWindow.showAsDropDown(petMenuView)
            }
        }else if (count==1){
            listener?.onClear()
        }
    }


    private fun onPetLongPress(view: View): Boolean {
        TypeConst.onDestroy(activity)
        return true
    }

    private fun updateSelection(selection: Int, refreshList: Boolean) {
        // Every later read of selected records depends on the adapter having this index first.
        petSelectAdapter.selectedIndex = selection
        val selectedCount = petSelectAdapter.getSelectedPetRecords().size
        // For example, with 7 selected the stack gets the first 4 records plus petOfOverCount(3),
        // giving 5 cards. With 4 or fewer, all selected records are shown.
        if (selectedCount > 4) {
            // Show the first four pets plus one card counting the rest
            val petRecords = petSelectAdapter.getSelectedPetRecords().take(4).toMutableList()
            val petOfOverCount = PetRecord.petOfOverCount(selectedCount - 4)
            petRecords.add(petOfOverCount)
            cardStackAdapter.pets = petRecords.toList()
        } else {
            cardStackAdapter.pets = petSelectAdapter.getSelectedPetRecords().toList()
        }
        // When refreshList is true, onDeselectAll fires before onSelectAll. onSelectAll fires on
        // every call.
        if (refreshList) {
            listener?.onDeselectAll()
        }
        listener?.onSelectAll()
    }

    fun selectPetByPid(pid: Long) {
        // A pid that is not in the adapter, or one that is already selected, is ignored, and no
        // point is recorded.
        petSelectAdapter.indexOfPet(pid)?.let { it ->
            if (it != petSelectAdapter.selectedIndex) {
                recordPoint("clk_map_card_selected")
                updateSelection(it,false)
            }
        }
    }

    fun setListener(listener: PetSelectedStatusRefreshListener) {
        this.listener = listener
    }

    fun clearCardStack() {
        cardStackAdapter.release()
    }

    override fun onPetRefresh() {
        listener?.onSelectionChanged()
    }

    override fun applyTheme(init: Boolean) {
        binding?.apply {
            val darkUtils = getDarkUtils()
            rvSelectPet.setBackgroundColor(darkUtils.getBackgroundColor())
            flShowMorePet.setBackgroundResource(darkUtils.selectRes(R.drawable.bg_colorful_trip_day,R.drawable.bg_colorful_trip_day_dark))
            // Only the popup's views are restyled, so the rebind lets the items pick up the new
            // theme colours.
            petSelectAdapter.notifyDataSetChanged()
        }
    }

    override fun onPetsChanged(
        newPets: List<BasePetRecord>,
        listChange: Boolean,
        selection: Int
    ) {
        // The records must be set before updateSelection, because it reads the selection from this
        // new list.
        petSelectAdapter.setPetRecords(newPets)
        updateSelection(selection, listChange)
        if (newPets.isEmpty()){
            petMenuView.visibility = View.GONE
        }else{
            petMenuView.visibility = View.VISIBLE
            // The dropdown arrow shows only when there is more than one pet. This matches
            // showPetSelectPopupMenu, which opens the popup only for more than one pet.
            petMenuView.findViewById<ImageView>(R.id.iv_arrow).visibility = if (newPets.size > 1) View.VISIBLE else View.GONE
        }
    }

    fun dismissPopup() {
        popupWindow.dismiss()
    }
}

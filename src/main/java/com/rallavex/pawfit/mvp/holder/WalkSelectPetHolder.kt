/*
 * Drives a pet picker for walks. setPets fills the list adapter, adding a leading all-pets entry
 * when showAll is set. Every selection change passes through applySelection, which copies the
 * adapter's selected pets into the card stack attached to currentPet and then notifies the
 * listener. Tapping petMenu opens a bubble popup that hosts the same list adapter, and picks made
 * in that popup go back through applySelection. The listener is optional and set separately, so
 * callbacks fired before setListener are dropped.
 */
package com.rallavex.pawfit.mvp.holder

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.setOnItemMultiClickListener
import com.rallavex.pawfit.ext.setupList
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.adapter.RvWalkSelectPetAdapter
import com.rallavex.pawfit.mvp.ui.adapter.SvWalkPetCardStackAdapter
import com.rallavex.pawfit.mvp.ui.callback.PetSelectedStatusRefreshListener
import com.rallavex.pawfit.mvp.ui.view.BubblePopupWindow
import com.rallavex.pawfit.point.recordPoint

class WalkSelectPetHolder(
    internal val activity: Activity,
    private val petMenu: ViewGroup,
    private val currentPet: FrameLayout,
    private val showAll: Boolean = true,
) {

    /**
     * One adapter serves both the popup list and the selection state; the holder reads the current
     * choice back from its selectedPosition.
     */
    private val petAdapter = RvWalkSelectPetAdapter(showAll)
    private val cardStackAdapter = SvWalkPetCardStackAdapter(activity)
    private val popupWindow = BubblePopupWindow(activity)
    /**
     * Null until setListener is called; every callback uses a safe call, so nothing is delivered
     * before then.
     */
    private var listener: PetSelectedStatusRefreshListener?=null

    init {
        // Picking a different row applies it and reports onOtherPetPicked, while picking the
        // current row only asks for onStatusRefresh; either way the popup is closed.
        petAdapter.setOnItemMultiClickListener { _, _, position ->
            if (petAdapter.selectedPosition != position) {
                //选中宠物改变
                applySelection(position,false)
                listener?.onOtherPetPicked()
            }else{
                listener?.onStatusRefresh()
            }
            popupWindow.dismiss()
        }
        cardStackAdapter.attachTo(currentPet)
        petMenu.onClick {
            openPetDropdown()
        }
    }
    /**
     * Stores the selection in the adapter, then rebuilds the card stack from the adapter's
     * selected pets. Above four, only four are shown plus an overflow card: 7 selected gives 4
     * cards plus petOfOverCount(3).
     */
    private fun applySelection(selection:Int,refreshList:Boolean){
        petAdapter.selectedPosition=selection
        val selectedCount=petAdapter.getSelectedPets().size
        //叠卡片
        if (selectedCount>4){
            //选中宠物大于4只
            val list= petAdapter.getSelectedPets().take(4).toMutableList()
            val others=selectedCount-4
            val petOfOverCount=PetRecord.petOfOverCount(others)
            list.add(petOfOverCount)
            cardStackAdapter.pets = list.toList()

        }else{
            cardStackAdapter.pets = petAdapter.getSelectedPets().toList()
        }
        //刷新列表
        if (refreshList){
            listener?.onDeselectAll()
        }
        listener?.onSelectAll()
    }

    private fun openPetDropdown() {


        val popupSize = petAdapter.data.size
        // More than one entry opens the popup, a single entry sends onClear, and an empty list
        // does nothing.
        if (popupSize > 1) {
            val contentView = LayoutInflater.from(activity)
                .inflate(R.layout.popup_view_pet_list, null)
            // The content view is inflated anew on each open and the shared adapter is attached to
            // it.
            contentView.findViewById<RecyclerView>(R.id.rv_select_pet).setupList()
            contentView.findViewById<RecyclerView>(R.id.rv_select_pet).adapter = petAdapter
            popupWindow.setBubbleView(contentView)
            popupWindow.showAsDropDown(petMenu)
        } else if (popupSize == 1) {
            listener?.onClear()
        }
    }

    fun getPets(): List<IWalkPet> {
        return petAdapter.getStackPets()
    }

    val selectedPets:List<IWalkPet> get() {
        return petAdapter.getSelectedPets()
    }

    fun dismissPopup(){
        popupWindow.dismiss()
    }




    /**
     * With showAll and more than one pet, an all-records entry is placed first, so three pets give
     * four rows and one pet gives one row. An empty input clears the list and hides petMenu.
     */
    fun setPets(newPets: List<IWalkPet>, selection: Int=0) {

        val petWalk = ArrayList<IWalkPet>()
        if (newPets.isNotEmpty()) {
            //添加头部
            if (showAll){
                if (newPets.size>1){
                    petWalk.add(PetRecord.petOfAllRecords())
                }
            }
            petWalk.addAll(newPets)
        }

        petAdapter.setPets(petWalk)
        // Runs after the adapter holds the new rows; the default index 0 is the all-records entry
        // when one was added.
        applySelection(selection,true)
        if (petWalk.isEmpty()) {
            petMenu.visibility = View.GONE
        } else {
            petMenu.visibility = View.VISIBLE
            // The arrow only shows when there is more than one pet to choose from.
            petMenu.findViewById<ImageView>(cn.rallavex.pawfit.R.id.iv_arrow).visibility =
                if (newPets.size > 1) View.VISIBLE else View.GONE
        }

    }

    fun notifyCardStackTap(){
        listener?.onCardStackTap()
    }

    /**
     * An unknown id or the already selected row leaves everything as is. Otherwise a click point
     * is recorded and the row is applied without the refreshList callbacks.
     */
    fun selectPetById(pid:Long){
        val position=petAdapter.getPositionByPid(pid)
        if (position!=null){
            val pos=position.toInt()
            if (pos!=petAdapter.selectedPosition){
                recordPoint("clk_map_card_selected")
                applySelection(position.toInt(),false)
            }
        }
    }


    fun setListener(listener: PetSelectedStatusRefreshListener){
        this.listener=listener
    }

    fun clearCardStack(){
        cardStackAdapter.release()
    }


}

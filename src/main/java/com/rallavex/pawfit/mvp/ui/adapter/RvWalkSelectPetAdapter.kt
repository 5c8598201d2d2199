/*
 * Lets the user pick which pets a walk is for, in a list that mixes two row types. Rows of type 0
 * use the aggregate layout, with a stacked header of up to four pets taken from every entry after
 * the first. Rows of type 1 show one pet each. A single selectedPosition, set by callers, decides
 * which row shows its marker and what getSelectedPets returns. setPets replaces the data, and once
 * the list has two or more entries the query methods treat index 0 as the aggregate row.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.ui.adapter.mulit.WalkPetStackEntity
import com.rallavex.pawfit.mvp.ui.view.WalkPetHeaderStackView
import com.rallavex.pawfit.mvp.ui.view.WalkPetImageView

/**
 * showAll tells getSelectedPets whether position 0 stands for every pet or for one pet.
 */
class RvWalkSelectPetAdapter(private val showAll:Boolean) : BaseMultiItemQuickAdapter<WalkPetStackEntity, RvWalkSelectPetAdapter.ViewHolder>(
    mutableListOf()) {

    /**
     * Type 0 maps to the all-pets layout and type 1 to the single-pet layout, and each entry's
     * itemType picks which one it is bound with.
     */
    init {
        addItemType(0, R.layout.rv_item_select_walk_all_pet)
        addItemType(1, R.layout.rv_item_select_walk_pet)
    }

    override fun convert(helper: ViewHolder, item: WalkPetStackEntity) {
        helper.bind(item)
    }

    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        private val itemRoot = view

        fun bind(petStackEntity: WalkPetStackEntity) {
            val record = petStackEntity.pet
            // The marker is made INVISIBLE rather than GONE, so it keeps its space and the row's
            // layout stays the same whether or not it is selected.
            val visibility = if (adapterPosition == getSelectedPosition()) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            if (petStackEntity.itemType == 0) {
                itemRoot.findViewById<TextView>(R.id.tv_pet_stack_name).text = record.getName()
                // Skips the first entry, which is this aggregate row, and passes at most four
                // pets; with six entries the header gets the pets of entries 1 to 4.
                itemRoot.findViewById<WalkPetHeaderStackView>(R.id.iv_pet_stack_header).setPets(data.drop(1).map { it->it.pet }.take(4))
                itemRoot.findViewById<ImageView>(R.id.iv_stack_is_current).visibility = visibility
            } else {
                itemRoot.findViewById<TextView>(R.id.tv_pet_name).text = record.getName()
                itemRoot.findViewById<ImageView>(R.id.iv_is_current).visibility = visibility
                itemRoot.findViewById<WalkPetImageView>(R.id.iv_pet_header).load(record)
            }
        }
    }

    /**
     * Lists with fewer than two entries always give null. The returned position is the index of
     * the match in data, with or without showAll.
     */
    fun getPositionByPid(pid:Long):Int?{
        return when(data.size){
            0->null
            1->{
                null
            }
            else->{
                val index = data.indexOfFirst { it.pet.pid == pid }
                if (index == -1){
                    null
                }else{
                    if (showAll){
                        index
                    }else{
                        index
                    }
                }
            }
        }
    }


    /**
     * The JvmName overrides stop the property's generated accessors from clashing on the JVM with
     * the explicit getSelectedPosition and setSelectedPosition functions below.
     */
    @get:JvmName("selectedPositionValue") @set:JvmName("selectedPositionValue")
    var selectedPosition:Int = 0

    fun getSelectedPosition():Int{
        return selectedPosition
    }

    fun setSelectedPosition(position:Int){
        this.selectedPosition = position
    }

    /**
     * Indexes into data, so with two or more entries selectedPosition must be below data.size.
     * Example with four entries: showAll and position 0 give the pets of entries 1 to 3, while
     * position 2 gives only the pet of entry 2.
     */
    fun getSelectedPets():List<IWalkPet>{
        return when(data.size){
            0 -> emptyList()
            1 -> listOf(data[0].pet)
            else ->{
                if (showAll){
                    if (selectedPosition == 0){
                        data.drop(1).map { it.pet }
                    }else{
                        listOf(data[selectedPosition].pet)
                    }
                }else{
                    listOf(data[selectedPosition].pet)
                }
            }
        }
    }

    /**
     * With a single entry that entry's own pet is returned, since there is no aggregate row to
     * skip.
     */
    fun getStackPets():List<IWalkPet>{
        return when(data.size){
            0 -> emptyList()
            1 -> listOf(data[0].pet)
            else -> data.drop(1).map { it.pet }
        }
    }

    fun setPets(records:List<IWalkPet>?){
        // A null list clears the adapter instead of leaving the old rows in place.
        if (records == null){
            super.setNewData(arrayListOf())
        }else{
            super.setNewData(records.map { WalkPetStackEntity(it) })
        }
    }

}

/*
 * Lists pet entries to pick from, using the all-pets layout for item type 0 and the single-pet
 * layout for type 1. Callers load data through setPetRecords, which fires onDataChanged. They then
 * read the choice with getSelectedPetRecords or look up an index with indexOfPet.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.ui.adapter.mulit.PetStackEntity
import com.rallavex.pawfit.mvp.ui.view.HeaderImageView

class RvSelectPetAdapter(
    private val showAll: Boolean
) :
    BaseMultiItemQuickAdapter<PetStackEntity, RvSelectPetAdapter.ViewHolder>(ArrayList()) {
    init {
        addItemType(0, R.layout.rv_item_select_all_pet)
        addItemType(1, R.layout.rv_item_select_pet)
    }

    /**
     * Index into data. Callers must keep it within data's size, since each branch of
     * getSelectedPetRecords for two or more entries reads data[selectedIndex].
     */
    var selectedIndex = 0
    inner class ViewHolder constructor(private val rootView: View) :
        BaseViewHolder(rootView) {

        fun bindPet(petStackEntity: PetStackEntity) {
            val petRecord = petStackEntity.pet
            // The all-pets row has no name or header views to fill, so binding stops here.
            if (petStackEntity.itemType == 0) {
                return
            }
            rootView.findViewById<TextView>(R.id.tv_pet_name)?.apply {
                text = petRecord.name
                setTextColor(getDarkUtils().getTextPrimaryColor())
            }
            val headImageView = rootView.findViewById<HeaderImageView>(R.id.iv_pet_header)
            headImageView.refreshFrom(petRecord)
        }
    }

    override fun convert(helper: ViewHolder, item: PetStackEntity) {
        helper.bindPet(item)
    }

    var onDataChanged: (() -> Unit)? = null

    /**
     * A lone entry is returned whatever selectedIndex is. Otherwise, with showAll set and
     * selectedIndex 0, every entry after the first is returned: three entries give entries 1 and
     * 2, while selectedIndex 2 gives entry 2 alone.
     */
    fun getSelectedPetRecords(): List<BasePetRecord> {
        when (data.size) {
            0 -> return emptyList()
            1 -> return listOf(data[0].pet)
            else -> {
                if (showAll) {
                    //0 is all position
                    if (selectedIndex == 0) {
                        return data.drop(1).map { it.pet }
                    } else {
                        return listOf(data[selectedIndex].pet)
                    }
                } else {
                    return listOf(data[selectedIndex].pet)
                }
            }
        }
    }

    /**
     * Unlike getSelectedPetRecords, this ignores selectedIndex and showAll, and a lone entry is
     * kept rather than dropped.
     */
    fun getPetRecordsExcludingAll(): List<BasePetRecord> {
        return when (data.size) {
            0 -> return emptyList()
            1 -> return listOf(data[0].pet)
            else -> {
                //0 is all position
                return data.drop(1).map { it.pet }
            }
        }
    }

    /**
     * With two or more entries and the pid at index 1, this returns 1 when showAll is set and 2
     * when it is not. An unknown pid or fewer than two entries gives null.
     */
    fun indexOfPet(pid: Long): Int? {
        return when (data.size) {
            0 -> null
            1 -> {
                // a single entry never yields an index
                data.getOrNull(0)?.pet?.pid
                null
            }
            else -> {
                //0 is all position
                val index = data.indexOfFirst { it.pet.pid == pid }
                when {
                    index == -1 -> null
                    !showAll -> index + 1
                    else -> index
                }
            }
        }
    }

    /**
     * A null list clears the adapter. The callback runs after the new data is in place, so
     * listeners read the updated list.
     */
    fun setPetRecords(records: List<BasePetRecord>?) {
        if (records == null) {
            super.setNewData(arrayListOf())
        } else {
            super.setNewData(records.map { PetStackEntity(it) })
        }
        onDataChanged?.invoke()
    }
}

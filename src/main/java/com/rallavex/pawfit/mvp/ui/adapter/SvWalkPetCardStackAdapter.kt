/*
 * Supplies one walk-pet card per entry in pets to a stack view, and each card hands its pet to
 * WalkPetImageView.load. The adapter also owns a map of property-change listeners keyed by pet
 * record and a subscription holder. Replacing pets and calling release() both detach every
 * listener from its pet and dispose the holder.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.ISubscriptioner
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.ui.view.BaseStackAdapter
import com.rallavex.pawfit.mvp.ui.view.WalkPetImageView

/**
 * 卡片栈布局使用的adapter
 */
class SvWalkPetCardStackAdapter(private val context: Context) :
    BaseStackAdapter<SvWalkPetCardStackAdapter.ViewHolder>() {

    private var subscriptioner: ISubscriptioner = Subscriptioner()

    private val listeners = HashMap<BasePetRecord, FieldChangeRxListener>()

    var pets: List<IWalkPet> = emptyList()
        set(value) {
            // Listeners are removed from the old records before the list is swapped, so those
            // records stop calling back into this adapter.
            listeners.forEach { (pet, listener) ->
                pet.removePropertyChangeListener(listener)
            }
            listeners.clear()
            subscriptioner.dispose()
            // The disposed holder is replaced, so the new list starts with a fresh one.
            subscriptioner = Subscriptioner()
            field = value
            notifyDataSetChanged()
        }

    /**
     * 释放资源
     */
    override fun release() {
        super.release()
        // This is the same teardown as the setter, but no new holder is created afterwards.
        listeners.forEach { (pet, listener) ->
            pet.removePropertyChangeListener(listener)
        }
        listeners.clear()
        subscriptioner.dispose()
    }

    override fun getItemCount(): Int {
        return pets.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root = LayoutInflater.from(context).inflate(
            R.layout.sv_item_walk_pet_card
            , parent, false
        )
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, viewType: Int) {
        // Positions map directly to pets, with no leading item.
        holder.bind(pets[position])
    }

    inner class ViewHolder(private val rootView: View) : BaseStackAdapter.ViewHolder(rootView) {

        fun bind(pet: IWalkPet) {
            rootView.findViewById<WalkPetImageView>(R.id.iv_pet_stack_header)
                .apply {
                    load(pet)
                }
        }

    }


}

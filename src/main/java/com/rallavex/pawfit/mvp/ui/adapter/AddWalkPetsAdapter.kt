/*
 * Lists walk pets grouped under section headers and lets the user tap a pet to add it to or remove
 * it from a PawfitWalkStatus selection. Items are HeaderItemEntry values: headers use view type 0
 * and show a title, while data rows use type 1 and are inflated through data binding so convert
 * can push the pet and its selected state into the binding. Tapping a row changes the shared
 * status and re-runs that row's binding, so its listener and selected flag follow the new
 * membership.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemAddPetWalkBinding
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkStatus
import com.rallavex.pawfit.mvp.model.observable.BasePetObservable
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.ui.adapter.mulit.HeaderItemEntry
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration

class AddWalkPetsAdapter(
    private val pawfitWalkStatus: PawfitWalkStatus
) : BaseMultiItemQuickAdapter<HeaderItemEntry<IWalkPet>, AddWalkPetsAdapter.ViewHolder>(
    ArrayList()
) {

    init {
        // Type 0 is also the type handed to PinnedHeaderItemDecoration, so header rows stick at
        // the top while scrolling.
        addItemType(1, R.layout.rv_item_add_pet_walk)
        addItemType(0, R.layout.rv_title_add_pet_walk)
    }

    override fun bindToRecyclerView(recyclerView: RecyclerView?) {
        super.bindToRecyclerView(recyclerView)
        recyclerView?.addItemDecoration(
            PinnedHeaderItemDecoration.Builder(
                0
            )
                .enableDivider(false)
                .create()
        )
    }

    override fun convert(helper: ViewHolder, item: HeaderItemEntry<IWalkPet>) {
        when (item) {
            is HeaderItemEntry.DataItem -> {
                helper.getBinding()?.apply {
                    // Pets that are not BasePetObservable set null on the binding;
                    // executePendingBindings applies it now so a recycled row does not keep
                    // showing the previous pet.
                    setPet(item.value as? BasePetObservable)
                    executePendingBindings()
                }
                helper.bindItem(
                    item.value,
                    pawfitWalkStatus,
                    this,
                    helper.adapterPosition
                )
            }
            is HeaderItemEntry.HeaderItem -> {
                helper.setTitleText(item.title)
            }
        }
    }

    fun getPet(position: Int): IWalkPet? {
        val entry = data[position]
        // Headers yield null; a position outside data throws.
        return if (entry is HeaderItemEntry.DataItem) entry.value as IWalkPet else null
    }


    override fun getItemView(layoutResId: Int, parent: ViewGroup?): View {
        if (layoutResId == R.layout.rv_item_add_pet_walk) {
            val binding =
                DataBindingUtil.inflate<RvItemAddPetWalkBinding>(mLayoutInflater, layoutResId, parent, false)

            if (binding != null) {
                val view: View = binding.root
                // Stored as a tag so ViewHolder.getBinding can recover it; other layouts, or a
                // null binding, fall back to plain inflation.
                view.setTag(R.id.BaseQuickAdapter_databinding_support, binding)
                return view
            }
        }
        return super.getItemView(layoutResId, parent)
    }

    class ViewHolder(private val view: View) : BaseViewHolder(view) {
        fun bindItem(
            pet: IWalkPet,
            pawfitWalkStatus: PawfitWalkStatus,
            adapter: AddWalkPetsAdapter,
            position: Int
        ) {

            fun bind() {
                val record =
                    pawfitWalkStatus.selectedPets.find { it.pid == pet.pid }
                // 如果 本宠物 为 已加入 的宠物
                if (record != null) {
                    itemView.setOnClickListener {
                        pawfitWalkStatus.removePet(record)
                        // Re-running bind swaps the listener to the opposite action and refreshes
                        // the selected flag without rebinding the whole adapter.
                        bind()
                    }
                } else {
                    // 如果 本宠物 为 未加入 的宠物
                    itemView.setOnClickListener {
                        pawfitWalkStatus.addPet(pet)
                        bind()
                    }
                }
                getBinding()?.setSelected(record != null)
            }
            bind()
        }

        fun setTitleText(title: String) {
            view.findViewById<TextView>(R.id.tv_title)
                .text = title
        }

        fun getBinding(): RvItemAddPetWalkBinding? {
            val tag = itemView.getTag(R.id.BaseQuickAdapter_databinding_support)
            // Header rows carry no such tag, so they get null.
            if (tag is RvItemAddPetWalkBinding) {
                return tag
            }
            return null
        }
    }

}

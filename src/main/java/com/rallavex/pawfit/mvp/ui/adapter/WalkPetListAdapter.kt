/*
 * Shows pets that can go on a walk, grouped under section headers that stay pinned at the top, and
 * lets the user pick pets when a walk status is given. convert fills each pet row with names,
 * colours for the current theme and a tracker label. The label's text, background and
 * strikethrough depend on whether the user's own or invited pets use the device, and on
 * selectedPets. Tapping a selected row removes it. Tapping any other row asks checkListener, which
 * may add the pet. After either tap, dataChangedListener fires and every row is redrawn.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemWalkPetBinding
import com.rallavex.pawfit.databinding.RvTitleAddPetWalkBinding
import com.rallavex.pawfit.ext.bind
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getBinding
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkStatus
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.adapter.mulit.HeaderItemEntry
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration

/**
 * user supplies the own and invitee pet lists used to judge tracker use. A non-null
 * pawfitWalkStatus sets the first selection and makes rows selectable.
 */
class WalkPetListAdapter(
    private val user: UserRecord,
    pawfitWalkStatus: PawfitWalkStatus? = null
) : BaseMultiItemQuickAdapter<HeaderItemEntry<IWalkPet>, BaseViewHolder>(
    ArrayList()
) {

    /**
     * This is a new mutable copy, so adding or removing pets here leaves the walk status's list as
     * it is. Without a walk status it starts empty.
     */
    val selectedPets = (pawfitWalkStatus?.selectedPets ?: emptyList()).toMutableList()

    /**
     * Set once at construction and decides which branch of convert runs for every pet row.
     */
    private val walkStatusPresent = pawfitWalkStatus != null
    val isWalkStatusPresent: Boolean
        get() = walkStatusPresent

    /**
     * Gets the current selection, the tapped pet and a callback. Passing true to the callback adds
     * the pet, and either answer redraws the list. While this is null, tapping an unselected row
     * does nothing.
     */
    var checkListener: ((selectedPets: List<IWalkPet>, IWalkPet, (Boolean) -> Unit) -> Unit)? =
        null
    var dataChangedListener: (() -> Unit)? = null

    init {
        // Type 0 is also the header type given to PinnedHeaderItemDecoration in
        // bindToRecyclerView, so the two numbers must stay in sync.
        addItemType(1, R.layout.rv_item_walk_pet)
        addItemType(0, R.layout.rv_title_add_pet_walk)
    }

    override fun bindToRecyclerView(recyclerView: RecyclerView?) {
        super.bindToRecyclerView(recyclerView)
        recyclerView?.addItemDecoration(
            PinnedHeaderItemDecoration
                .Builder(0)
                .enableDivider(false)
                .create()
        )
    }

    /**
     * Attaches a view binding chosen by layout to each holder so convert can read it back with
     * getBinding. Any other layout throws, so a new item type needs a case here.
     */
    override fun createBaseViewHolder(parent: ViewGroup?, layoutResId: Int): BaseViewHolder {
        return super.createBaseViewHolder(
            parent,
            layoutResId
        ).run {
            when (layoutResId) {
                R.layout.rv_item_walk_pet -> this.bind(RvItemWalkPetBinding::bind)
                R.layout.rv_title_add_pet_walk -> this.bind(RvTitleAddPetWalkBinding::bind)
                else -> throw IllegalStateException()
            }
        }
    }

    override fun convert(helper: BaseViewHolder, headerItem: HeaderItemEntry<IWalkPet>) {
        if (headerItem is HeaderItemEntry.DataItem) {
            val binding = helper.getBinding<RvItemWalkPetBinding>()
            val b = headerItem.value
            binding.tvPetName.text = b.name
            binding.tvOwnerName.text = b.ownerName
            // Colours are set again on every bind because rows are recycled between pets.
            binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
            binding.vDecLine.setBackgroundColor(darkUtils.getDecLineColor())
            binding.tvPetName.setTextColor(darkUtils.getTextPrimaryColor())
            binding.tvOwnerName.setTextColor(
                getColor2(
                    darkUtils.pickRes(
                        R.color.colorTextPrimaryBlackAlpha90,
                        R.color.colorPrimaryDark
                    )
                )
            )
            // Reset here because an earlier bind of this recycled view may have hidden the label.
            binding.tvTrackerId.visibility = View.VISIBLE
            binding.ivPetHeader.load(
                b
            )
            // Clears only the strikethrough bit, by ANDing with its inverse, and keeps the other
            // paint flags.
            binding.tvTrackerId.paintFlags =
                binding.tvTrackerId.paintFlags.and(Paint.STRIKE_THRU_TEXT_FLAG.inv())
            val bDeviceId = b.deviceId
            // True when an own pet with a tracker has this device identity. It is also true when
            // an invitee pet with a tracker has this identity and its pid equals this pet's
            // originPetId. A pet with a null or empty deviceId can still match here, but that
            // result is only used after a non-empty check.
            val isPetInUsingTracker =
                user.pets.any { it.hasTracker() && it.identity == bDeviceId } || user.inviteePets.any {
                    it.hasTracker() && b.originPetId == it.pid && it.identity == bDeviceId
                }
            if (walkStatusPresent) {
                // Pets are matched by pid, not by object identity.
                val selectedPet = selectedPets.firstOrNull { it.pid == b.pid }
                // True when some selected pet already uses this device. A null or empty device id
                // never counts as taken.
                val deviceSeledted =
                    !bDeviceId.isNullOrEmpty() && selectedPets.any { it.walkExtras.deviceId == bDeviceId }
                if (selectedPet != null) {
                    binding.ivCheck.visibility = View.VISIBLE
                    binding.tvTrackerId.setBackgroundResource(R.drawable.bg_primary_label_dp16)
                    binding.tvTrackerId.setTextColor(getColor2(R.color.white))
                    // A selected row shows the device stored in its walk extras rather than
                    // b.deviceId, and shows "Phone" when that is empty.
                    val innerDeviceId = b.walkExtras.deviceId
                    if (!innerDeviceId.isNullOrEmpty()) {
                        binding.tvTrackerId.text = innerDeviceId
                    } else {
                        binding.tvTrackerId.text = getString2(R.string.Phone)
                    }
                    // Clears the pet's walk extras before removing it. The whole list is redrawn
                    // because freeing a device changes the label style of other rows that share
                    // it.
                    binding.root.onClick {
                        selectedPet.walkExtras.clearSelected()
                        selectedPets.remove(selectedPet)
                        dataChangedListener?.invoke()
                        notifyDataSetChanged()
                    }

                } else {
                    // The text falls back from device id to "Phone" to a hidden label. This only
                    // affects the text: the styling below is still applied.
                    if (!bDeviceId.isNullOrEmpty()) {
                        binding.tvTrackerId.text = bDeviceId
                    } else if (b.isUseMobile) {
                        binding.tvTrackerId.text = getString2(R.string.Phone)
                    } else {
                        binding.tvTrackerId.text = ""
                        binding.tvTrackerId.visibility = View.GONE
                    }
                    // The style is chosen in this order: the device is already taken by a selected
                    // pet (grey fill), then the device is not in use by any tracker (grey outline
                    // with strikethrough), then the default primary outline.
                    if (deviceSeledted) {
                        binding.tvTrackerId.setBackgroundResource(R.drawable.bg_grey_label_dp16)
                        binding.tvTrackerId.setTextColor(
                            getColor2(
                                darkUtils.pickRes(
                                    R.color.white,
                                    R.color.colorTextPrimaryBlack
                                )
                            )
                        )
                    } else if (!bDeviceId.isNullOrEmpty() && !isPetInUsingTracker) {
                        binding.tvTrackerId.paintFlags =
                            binding.tvTrackerId.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        binding.tvTrackerId.setTextColor(
                            getColor2(
                                R.color.colorGreyD6
                            )
                        )
                        binding.tvTrackerId.setBackgroundResource(
                            darkUtils
                                .pickRes(
                                    R.drawable.bg_grey_stoke_label_dp16,
                                    R.drawable.bg_grey_stoke_label_dp16_dark
                                )
                        )
                    } else {
                        binding.tvTrackerId.setBackgroundResource(
                            darkUtils
                                .pickRes(
                                    R.drawable.bg_primary_stoke_label_dp16,
                                    R.drawable.bg_primary_stoke_label_dp16_dark
                                )
                        )
                        binding.tvTrackerId.setTextColor(getColor2(R.color.colorPrimaryDark))
                    }
                    binding.ivCheck.visibility = View.INVISIBLE
                    binding.root.onClick {
                        // The adapter does not select the pet itself; it adds b only when the
                        // listener answers true. Refreshing on false as well lets the listener's
                        // own changes show.
                        checkListener?.invoke(selectedPets, b) { willCheck ->
                            if (willCheck) {
                                selectedPets.add(b)
                            }
                            dataChangedListener?.invoke()
                            notifyDataSetChanged()
                        }
                    }
                }
            } else {
                // Display-only mode: no check mark and no click handler. The label is styled from
                // tracker use alone.
                binding.ivCheck.visibility = View.INVISIBLE
                binding.tvTrackerId.setBackgroundResource(
                    darkUtils.pickRes(
                        R.drawable.bg_primary_stoke_label_dp16,
                        R.drawable.bg_primary_stoke_label_dp16_dark
                    )
                )
                binding.tvTrackerId.setTextColor(getColor2(R.color.colorPrimaryDark))
                if (!bDeviceId.isNullOrEmpty()) {
                    binding.tvTrackerId.text = bDeviceId
                    if (!isPetInUsingTracker) {
                        binding.tvTrackerId.paintFlags =
                            binding.tvTrackerId.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        binding.tvTrackerId.setTextColor(
                            getColor2(
                                R.color.colorGreyD6
                            )
                        )
                        binding.tvTrackerId.setBackgroundResource(
                            darkUtils
                                .pickRes(
                                    R.drawable.bg_grey_stoke_label_dp16,
                                    R.drawable.bg_grey_stoke_label_dp16_dark
                                )
                        )
                    }
                } else if (b.isUseMobile) {
                    binding.tvTrackerId.text = getString2(R.string.Phone)
                } else {
                    binding.tvTrackerId.text = ""
                    binding.tvTrackerId.visibility = View.GONE
                }
            }
        } else if (headerItem is HeaderItemEntry.HeaderItem) {
            // Header rows only set the title text and theme colours.
            val binding = helper.getBinding<RvTitleAddPetWalkBinding>()
            binding.tvTitle.text = headerItem.title
            binding.tvTitle.setTextColor(darkUtils.getTextPrimaryColor())
            binding.tvTitle.setBackgroundColor(
                getColor2(
                    darkUtils.pickRes(
                        R.color.colorBackgroundDark,
                        R.color.colorBackgroundBlack
                    )
                )
            )
        }
    }

    /**
     * Returns null for header rows. A position outside data throws instead of returning null.
     */
    fun getPetAt(position: Int): IWalkPet? {
        val item = data[position]
        return if (item is HeaderItemEntry.DataItem) {
            item.value
        } else {
            null
        }
    }
}

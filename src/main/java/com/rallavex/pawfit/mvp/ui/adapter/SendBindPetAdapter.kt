/*
 * Shows pets as selectable cards for a bind request, collecting chosen pet ids in selectedPids.
 * For each pet, convert looks up the user's authorisation history. A pet with a tracker and a
 * valid record shows its pending or active status, opens onAuthInfoClick when tapped and cannot be
 * selected. Every other pet toggles its selection on tap and reports it through
 * onSelectionChanged.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import androidx.core.view.isVisible
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ItemBindPetCardBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setBackgroundTint
import com.rallavex.pawfit.mvp.model.jsonbean.AuthPetHistory
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

class SendBindPetAdapter(
    private val user: UserRecord
) : BaseVBindingQuickAdapter<PetRecord, ItemBindPetCardBinding>() {

    /**
     * Ids of ticked pets; convert reads it on every bind to pick the tick icon, so selection
     * survives scrolling and rebinding.
     */
    val selectedPids = HashSet<Long>()
    var onSelectionChanged: (() -> Unit)? = null
    var onAuthInfoClick: ((history: AuthPetHistory) -> Unit)? = null

    override fun convert(
        helper: BaseVBViewHolder<ItemBindPetCardBinding>,
        pet: PetRecord
    ) {
        val binding = helper.binding
        binding.cvItem.setBackgroundTint(darkUtils.getCardColor())
        binding.tvPetName.setTextColor(darkUtils.getTextPrimaryColor())
        binding.ivPetHeader.refreshFrom(pet)
        binding.tvPetName.text = pet.name

        if (pet.hasTracker()) {
            binding.tvTrackerId.isVisible = true
            binding.tvTrackerId.text = getString2(R.string.Tracker_ID) + ": ${pet.identity}"
        } else {
            binding.tvTrackerId.isVisible = false
        }

        // 检查是否有有效的授权记录
        val authHistory = user.authPetInfoHolder.findHistory(pet.pid)
        // One timestamp feeds both the validity and the pending checks so the two agree within
        // this bind.
        val currentTime = System.currentTimeMillis()

        if (pet.hasTracker() && authHistory != null && authHistory.isValid(currentTime)) {
            // 如果被授权中，显示授权状态
            if (authHistory.isPending(currentTime)) {
                binding.tvAuthStatus.setText(R.string.pending_authorised)
            } else {
                binding.tvAuthStatus.setText(R.string.being_authorised)
            }
            binding.flAuthInfo.isVisible = true
            binding.flAuthInfo.onClick {
                onAuthInfoClick?.invoke(authHistory)
            }
            binding.ivSelected.setImageResource(R.drawable.ic_choose_disable)
            // Clearing the listener matters because holders are reused: a card last bound to a
            // selectable pet would otherwise keep toggling its selection.
            binding.cvPetCard.setOnClickListener(null)
        } else {
            // 如果没有授权 或授权失效，显示选择状态
            binding.flAuthInfo.isVisible = false
            // Cleared likewise so a reused holder cannot open the history of a previously bound
            // pet.
            binding.flAuthInfo.setOnClickListener(null)
            binding.ivSelected.setImageResource(
                if (selectedPids.contains(pet.pid)) {
                    R.drawable.ic_choose_selected
                } else {
                    R.drawable.ic_choose_unselected
                }
            )
            binding.cvPetCard.onClick {
                if (selectedPids.contains(pet.pid)) {
                    selectedPids.remove(pet.pid)
                    // The icon is changed in place instead of redrawing the row; a later bind
                    // reads selectedPids and shows the same state.
                    binding.ivSelected.setImageResource(R.drawable.ic_choose_unselected)
                } else {
                    selectedPids.add(pet.pid)
                    binding.ivSelected.setImageResource(R.drawable.ic_choose_selected)
                }
                onSelectionChanged?.invoke()
            }
        }
    }

}

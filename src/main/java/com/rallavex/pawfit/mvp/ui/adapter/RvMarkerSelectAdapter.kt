/*
 * The selection is kept as a set of pids, separate from the pet objects. updatePets replaces both
 * the selection and the list. A tap toggles one pid and redraws only that row's icon.
 * getSelectedPets rebuilds the result from the current list, so a selected pid with no pet in the
 * list is left out.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemMarkerSelectPetBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet

/**
 * The pets of a walk to put a marker on, several at a time: a tap checks or unchecks a pet.
 * Pets are told apart by pid, as in SharePetSelectAdapter.
 */
class RvMarkerSelectAdapter : BaseVBindingQuickAdapter<IWalkPet, RvItemMarkerSelectPetBinding>() {

    private val selectedPids = HashSet<Long>()

    fun updatePets(pets: List<IWalkPet>, selected: HashSet<IWalkPet>) {
        selectedPids.clear()
        // Only the pids of the given pets are kept, so later changes to that set do not reach this
        // adapter.
        selected.mapTo(selectedPids) { it.pid }
        setNewData(pets.toMutableList())
    }

    fun getSelectedPets(): HashSet<IWalkPet> {
        // The returned pets are the instances from the list, not the ones given to updatePets.
        return data.filterTo(HashSet()) { selectedPids.contains(it.pid) }
    }

    override fun convert(
        helper: BaseVBindingQuickAdapter.BaseVBViewHolder<RvItemMarkerSelectPetBinding>,
        pet: IWalkPet
    ) {
        helper.binding.run {
            tvPetName.text = pet.name
            ivPetHeader.load(pet)
            clItemRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
            tvPetName.setTextColor(getDarkUtils().getTextPrimaryColor())
            updateSelectedIcon(pet)
            // The listener is set again on every bind and captures that row's pet, so a recycled
            // row toggles its new pet.
            root.onClick {
                // remove returns false when the pid was not there, so a single tap checks an
                // unchecked pet and unchecks a checked one.
                if (!selectedPids.remove(pet.pid)) {
                    selectedPids.add(pet.pid)
                }
                // Only this row's icon is redrawn; the adapter is not notified.
                updateSelectedIcon(pet)
            }
        }
    }

    private fun RvItemMarkerSelectPetBinding.updateSelectedIcon(pet: IWalkPet) {
        if (selectedPids.contains(pet.pid)) {
            ivSelected.setImageResource(R.drawable.ic_marker_pet_select)
        } else {
            ivSelected.setImageResource(R.drawable.ic_marker_pet_unselect)
        }
    }
}

/*
 * Shows which companion each pet is with, as a RecyclerView adapter over pet and owner pairs. With
 * more than three items it reports Int.MAX_VALUE rows and maps each position back onto data with a
 * modulo, so the list wraps around. Otherwise it shows one row per item. setNewData() replaces the
 * list and redraws all rows.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ItemCompanionBinding
import com.rallavex.pawfit.ext.getString
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.ui.view.HeaderImageView

class CompanionAdapter : RecyclerView.Adapter<CompanionAdapter.CompanionViewHolder>() {

    companion object {
        const val TAG = "CompanionAdapter"
    }

    /**
     * Read-only from outside, so replace it only through setNewData() to make sure the adapter is
     * notified.
     */
    var data: List<Pair<BasePetRecord, String?>> = emptyList()
        private set

    override fun getItemCount(): Int {
        return if (isLooping()) {
            Int.MAX_VALUE
        } else {
            data.size
        }
    }

    // more than three items scroll endlessly
    fun isLooping(): Boolean {
        return data.size > 3
    }

    override fun onBindViewHolder(
        holder: CompanionViewHolder,
        position: Int
    ) {
        // Avoids a modulo by zero when data is empty.
        if (data.isEmpty()) return
        // Wraps positions onto the list, so with 5 items position 12 shows item 12 % 5 = 2.
        val pair = data[position % data.size]
        val pet = pair.first
        val owner = pair.second
        holder.binding.ivPetHeader.refreshFrom(pet)
        // A null owner means the pet is with the user, so the trailing text is cleared.
        if (owner == null) {
            holder.binding.tvWithTextBefore.text = String.format(getString(R.string.pet_is_with_you))
            holder.binding.tvWithTextAfter.text = ""
        } else {
            holder.binding.tvWithTextBefore.text = String.format(
                getString(R.string.pet_is_with_who_before),
                owner
            )
            holder.binding.tvWithTextAfter.text = getString(R.string.pet_is_with_who_after)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CompanionViewHolder {
        val binding: ItemCompanionBinding =
            ItemCompanionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CompanionViewHolder(binding)
    }

    fun setNewData(newData: List<Pair<BasePetRecord, String?>>) {
        this.data = newData
        notifyDataSetChanged()
    }

    class CompanionViewHolder(val binding: ItemCompanionBinding) :
        RecyclerView.ViewHolder(binding.root)

}

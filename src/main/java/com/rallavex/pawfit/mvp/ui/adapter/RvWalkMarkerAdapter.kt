/*
 * Binds each pair of a walk pet and a marker record to one row, showing the pet's avatar and name
 * and the record's time as hour and minute. The delete icon appears only while a deleteListener is
 * set, and a tap hands both halves of the pair to that listener.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.RvItemMarkerDialogBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getHourMinPattern
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRecord
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import java.text.SimpleDateFormat

class RvWalkMarkerAdapter : BaseVBindingQuickAdapter<Pair<IWalkPet,WalkMarkerRecord>, RvItemMarkerDialogBinding>(){

    /**
     * Created once per adapter with the hour-minute pattern and reused for every row's time.
     */
    val timeFormat: SimpleDateFormat = newFormat(getHourMinPattern())

    var deleteListener: ((IWalkPet, WalkMarkerRecord) -> Unit)? = null

    override fun convert(
        helper: BaseVBViewHolder<RvItemMarkerDialogBinding>,
        entry: Pair<IWalkPet, WalkMarkerRecord>
    ) {
        val binding = helper.binding
        val (pet, record) = entry
        binding.ivPetHeader.load(pet)
        binding.tvPetName.text = pet.name
        binding.tvTime.text = timeFormat.format(record.time)

        binding.tvPetName.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvTime.setTextColor(getDarkUtils().getTextPrimaryColor())

        binding.ivDelete.onClick {
            deleteListener?.invoke(pet, record)
        }
        // Visibility is decided only when a row is bound, so rows already on screen change only
        // after they are bound again. The click lambda reads deleteListener at tap time.
        binding.ivDelete.visibility = if (deleteListener == null) View.GONE else View.VISIBLE
    }
}

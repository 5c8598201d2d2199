/*
 * Draws a horizontal strip of pet avatars for a walk report, with one pet marked as current and
 * every shared pet marked with a check. The host moves the highlight with selectPosition and
 * records shares with addSharedPet, and each call then rebinds the affected rows. Taps are
 * reported by position through itemClickListener, and the tap itself leaves the selection
 * unchanged.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.constant.ColorsConstants
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.ui.view.WalkPetImageView

class WalkReportBottomAdapter(
    val pets: List<IWalkPet>,
) : RecyclerView.Adapter<WalkReportBottomAdapter.ViewHolder>() {

    /**
     * Index into pets of the highlighted item; it starts at the first pet.
     */
    var selectedPosition: Int = 0
    var itemClickListener: ((position: Int)->Unit)?= null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The view is inflated without a parent, so its layout params are set by hand from the
        // parent's measured size: a 1080 px parent gives 360 px items for three pets and 196 px
        // items for eight.
        val view = LayoutInflater.from(parent.context).inflate(com.rallavex.pawfit.R.layout.rv_item_walk_report_bottom, null)
        // Items share the parent's width; with more than five pets, 5.5 items fit in it
        view.layoutParams = RecyclerView.LayoutParams(
            if (pets.size>5) (parent.measuredWidth/5.5).toInt() else parent.measuredWidth/pets.size,
            parent.measuredHeight)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return pets.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Selection and shared state come from adapter fields, so a change to either needs a
        // notify call before the row redraws.
        holder.bind(pets[position], selectedPosition == position, sharedPetIds.contains(pets[position].pid))
        holder.itemView.onClick {
            itemClickListener?.invoke(position)
        }
    }

    private val sharedPetIds = hashSetOf<Long>()

    /**
     * A pid that is already recorded is ignored, which avoids a needless rebind; a new pid redraws
     * every row, because the shared pet's position is not looked up.
     */
    fun addSharedPet(pid: Long) {
        if (sharedPetIds.contains(pid)) {
            return
        }
        sharedPetIds.add(pid)
        notifyDataSetChanged()
    }

    /**
     * Rebinds only the previously highlighted row and the newly highlighted row; passing the
     * current position does nothing.
     */
    fun selectPosition(position: Int) {
        if (selectedPosition == position) {
            return
        }
        val oldSelect = selectedPosition
        selectedPosition = position
        notifyItemChanged(oldSelect)
        notifyItemChanged(position)
    }

    class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        val dimAlpha: Float = 0.7f

        fun bind(item: IWalkPet, isCurrent: Boolean, isShared: Boolean) {
            val uri = item.imageUri ?: ""
            val iv = itemView.findViewById<WalkPetImageView>(com.rallavex.pawfit.R.id.iv_pet_header)
            val ivCheckSend = itemView.findViewById<View>(com.rallavex.pawfit.R.id.iv_check_send)
            val ivPetStoke = itemView.findViewById<View>(com.rallavex.pawfit.R.id.iv_pet_stoke_bg)
            // The 2 dp ring takes its colour from the pet's colour index, so each pet keeps its
            // own colour.
            ivPetStoke.background = (getDrawableRes(com.rallavex.pawfit.R.drawable.bg_pet_card_2dp) as GradientDrawable).apply {
                setStroke(appDpToPx(2f), ColorsConstants.colorFor(item.walkExtras.colorIndex))
            }
            // Reload the pet image only when its uri differs from the one last shown
            if (itemView.tag != uri) {
                iv.load(item)
                itemView.tag = uri
            }
            ivPetStoke.let {
                // Pets other than the current one shrink to 70 percent of their size, together
                // with their ring and check mark.
                val scale = if (isCurrent) 1f else dimAlpha
                iv.scaleX = scale
                iv.scaleY = scale
                ivCheckSend.scaleX = scale
                ivCheckSend.scaleY  = scale
                it.scaleY  = scale
                it.scaleX  = scale
                ivCheckSend.visibility = if (isShared) View.VISIBLE else View.GONE
            }
        }
    }
}

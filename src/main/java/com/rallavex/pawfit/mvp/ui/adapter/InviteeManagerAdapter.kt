package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.glide.GlideImageLoader
import com.rallavex.pawfit.common.util.glide.GlideImageOptions
import com.rallavex.pawfit.common.util.glide.GlideResource
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord
import com.rallavex.pawfit.mvp.ui.adapter.mulit.NormalItemEntry

/**
 * The people a pet is shared with. Normally each row offers the rename button (child click
 * R.id.iv_edit_invitee); in check mode the rows show a check box instead and a tap checks that
 * row (one at a time, a second tap unchecks it), which is reported to the check listener.
 * -1 stands for no row checked.
 */
class InviteeManagerAdapter :
    BaseMultiItemQuickAdapter<NormalItemEntry<InviteeRecord>, BaseViewHolder>(ArrayList()) {

    private var checkMode = false

    private var checkedPosition = NO_POSITION

    private var onCheckChanged: (() -> Unit)? = null

    init {
        addItemType(NormalItemEntry.TYPE_NORMAL, R.layout.rv_item_invitee_manager)
    }

    fun isCheckMode(): Boolean = checkMode

    fun getCheckedPosition(): Int = checkedPosition

    fun getCheckedItem(): InviteeRecord? = data.getOrNull(checkedPosition)?.data

    fun setOnCheckChangedListener(listener: () -> Unit) {
        onCheckChanged = listener
    }

    /**
     * Starts check mode with the row at [position] checked (-1 for none).
     */
    fun enterCheckMode(position: Int) {
        checkMode = true
        checkedPosition = position
        notifyDataSetChanged()
    }

    /**
     * Ends check mode; [position] is the row that stays marked afterwards (-1 for none).
     */
    fun exitCheckMode(position: Int) {
        checkMode = false
        checkedPosition = position
        notifyDataSetChanged()
    }

    fun setCheckedPosition(position: Int) {
        val old = checkedPosition
        checkedPosition = position
        if (old != NO_POSITION) notifyItemChanged(old + headerLayoutCount)
        if (position != NO_POSITION) notifyItemChanged(position + headerLayoutCount)
    }

    override fun convert(helper: BaseViewHolder, item: NormalItemEntry<InviteeRecord>) {
        val invitee = item.data
        val darkUtils = getDarkUtils()
        val position = helper.adapterPosition - headerLayoutCount
        helper.getView<View>(R.id.cl_item).setBackgroundColor(darkUtils.getBackgroundColor())
        helper.getView<View>(R.id.v_dec_line).setBackgroundColor(darkUtils.getDecLineColor())
        helper.getView<TextView>(R.id.tv_invitee_name).apply {
            text = invitee.nickname?.takeIf { it.isNotEmpty() } ?: invitee.customer.orEmpty()
            setTextColor(darkUtils.getTextPrimaryColor())
        }
        GlideImageLoader.load(
            helper.getView(R.id.iv_invitee_header),
            GlideResource(invitee.image),
            GlideImageOptions().apply {
                placeholder(R.drawable.ic_default_header_with_bg)
                transform(CircleCrop(), CenterCrop())
            })
        helper.getView<ImageView>(R.id.iv_check).apply {
            visibility = if (checkMode) View.VISIBLE else View.GONE
            setImageResource(
                if (checkMode && position == checkedPosition) R.drawable.ic_choose_selected
                else R.drawable.ic_choose_unselected
            )
        }
        helper.getView<View>(R.id.iv_edit_invitee).visibility =
            if (checkMode) View.GONE else View.VISIBLE
        helper.addOnClickListener(R.id.iv_edit_invitee)
        helper.itemView.setOnClickListener {
            if (!checkMode) return@setOnClickListener
            val clicked = helper.adapterPosition - headerLayoutCount
            setCheckedPosition(if (clicked == checkedPosition) NO_POSITION else clicked)
            onCheckChanged?.invoke()
        }
    }

    companion object {
        const val NO_POSITION = -1
    }
}

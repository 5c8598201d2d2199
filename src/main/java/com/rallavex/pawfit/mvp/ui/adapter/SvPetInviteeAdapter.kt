/*
 * Shows a row of invitee avatars in a stack view, preceded by one fixed leading item that carries
 * no data. The item count, the view type and the binding share one offset: position 0 is the
 * leading item and position n maps to invitees[n - 1], so these three methods must change
 * together. Assigning a new list redraws every item.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.glide.GlideImageLoader
import com.rallavex.pawfit.common.util.glide.GlideImageOptions
import com.rallavex.pawfit.common.util.glide.GlideResource
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord
import com.rallavex.pawfit.mvp.ui.view.BaseStackAdapter

class SvPetInviteeAdapter(private val context: Context) :
    BaseStackAdapter<SvPetInviteeAdapter.ViewHolder>() {


    /**
     * 邀请者
     */
    var invitees: List<InviteeRecord> = emptyList()
        set(value) {
            // Only reassigning the list triggers a refresh, and there are no per-item change
            // notifications.
            field = value
            notifyDataSetChanged()
        }


    override fun getItemCount(): Int {
        // An empty list hides the leading item as well, so nothing is shown; with 3 invitees the
        // count is 4.
        return if (invitees.isEmpty()) {
            0
        } else {
            // 第一个位置是起始项
            invitees.size + 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_START
        } else {
            TYPE_INVITEE
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, viewType: Int) {
        if (viewType == TYPE_INVITEE) {
            // The leading item is left unbound, and position 3 binds invitees[2].
            holder.bind(invitees[position - 1])
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root = LayoutInflater.from(context).inflate(
            if (viewType == TYPE_INVITEE) {
                R.layout.sv_item_invitee
            } else {
                R.layout.sv_item_invitee_start
            }, parent, false
        )
        return ViewHolder(root)
    }


    inner class ViewHolder(private val rootView: View) : BaseStackAdapter.ViewHolder(rootView) {

        fun bind(invitee: InviteeRecord) {
            rootView.findViewById<ImageView>(R.id.iv_invitee_header)
                .apply {
                    // Loads the avatar circle-cropped and passes imageSignKey as the signature
                    // alongside the URI.
                    GlideImageLoader.load(this, GlideResource(invitee.imageUri), GlideImageOptions().apply {
                        placeholder(R.drawable.ic_default_header_with_bg)
                        transform(CircleCrop(), CenterCrop())
                        signature(invitee.imageSignKey)
                    })
                }
        }

    }


    companion object {

        /**
         * Returned by getItemViewType and used to pick the layout in onCreateViewHolder.
         */
        private const val TYPE_START = 0

        private const val TYPE_INVITEE = 1

    }


}

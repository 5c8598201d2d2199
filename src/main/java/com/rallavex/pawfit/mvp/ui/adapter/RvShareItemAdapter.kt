/*
 * Shows one horizontal share row made of a pet header, friend entries and a trailing append
 * button, using item types 0, 1 and 2 for the three layouts. convert picks the binder from the
 * entry's subclass, and clicks leave through nullable callbacks that do nothing while unset. The
 * owner supplies these callbacks and must keep any list behind the entries in step when a friend
 * is removed.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.constant.ColorsConstants
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.loadFriendImage
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.ui.adapter.mulit.BottomSideItemEntry
import com.rallavex.pawfit.mvp.ui.view.WalkPetImageView

class RvShareItemAdapter :
    BaseMultiItemQuickAdapter<BottomSideItemEntry<WalkFriendRecord>, RvShareItemAdapter.ViewHolder>(
        arrayListOf()
    ) {

    init {
        addItemType(0, R.layout.rv_item_share_header)
        addItemType(1, R.layout.rv_item_share_friend)
        addItemType(2, R.layout.rv_item_share_footer)
    }

    inner class ViewHolder(private val rootView: View) : BaseViewHolder(rootView) {
        /**
         * position is the holder's adapter position taken at bind time, and that stored value is
         * what onRemoveClick later receives.
         */
        fun bindFriend(friend: WalkFriendRecord, position: Int) {
            val iv = rootView.findViewById<ImageView>(R.id.iv_friend_header)
            // Glide center-crops and then circle-crops the friend image, showing the default
            // header until it loads. With no image URI, the default is set at once.
            if (friend.imageUriWithDefault != null) {
                Glide.with(iv)
                    .asDrawable()
                    .apply(
                        RequestOptions()
                            .transform(CenterCrop(), CircleCrop())
                            .dontAnimate()
                    )
                    .placeholder(R.drawable.ic_default_header_with_bg)
                    .loadFriendImage(friend)
                    .into(iv)
            } else {
                iv.setImageResource(R.drawable.ic_default_header_with_bg)
            }
            rootView.findViewById<TextView>(R.id.tv_friend_name).apply {
                text = friend.name
                setTextColor(getDarkUtils().getTextPrimaryColor())
            }
            rootView.findViewById<ImageView>(R.id.iv_remove_share).onClick {
                onRemoveClick?.invoke(position)
            }
        }

        fun bindFooter() {
            rootView.findViewById<ImageView>(R.id.iv_append).onClick {
                onFooterClick?.invoke()
            }
        }

        fun bindPet(pet: IWalkPet) {
            val iv = rootView.findViewById<WalkPetImageView>(R.id.iv_pet_header)
            iv.load(pet)
            rootView.findViewById<TextView>(R.id.tv_pet_name).apply {
                text = pet.name
                setTextColor(getDarkUtils().getTextPrimaryColor())
            }
            rootView.findViewById<ImageView>(R.id.iv_share).apply {
                // The tint is the colour ColorsConstants maps from the pet's walk colour index.
                setTint(ColorsConstants.colorFor(pet.walkExtras.colorIndex))
            }
        }


        /**
         * Passes the friend to onFriendLongClick and always yields true.
         */
        private fun onFriendLongPress(
            adapter: RvShareItemAdapter,
            friend: WalkFriendRecord,
            view: View
        ) = true.also {
            adapter.onFriendLongClick?.invoke(friend)
        }
    }


    override fun convert(helper: ViewHolder, item: BottomSideItemEntry<WalkFriendRecord>) {
        // Dispatch follows the entry's subclass rather than its item type. A header whose value is
        // not an IWalkPet leaves the recycled view as it was.
        when (item) {
            is BottomSideItemEntry.HeaderItem -> {
                (item.value as? IWalkPet)?.let {
                    helper.bindPet(it)
                }
            }
            is BottomSideItemEntry.DataItem -> helper.bindFriend(
                item.value,
                helper.adapterPosition
            )
            is BottomSideItemEntry.FooterItem -> helper.bindFooter()
        }
    }

    /**
     * Fired by the footer's append icon, with no arguments.
     */
    var onFooterClick: (() -> Unit)? = null
    /**
     * Receives the adapter position recorded when the friend row was last bound.
     */
    var onRemoveClick: ((Int) -> Unit)? = null
    var onFriendLongClick: ((WalkFriendRecord) -> Unit)? = null
}

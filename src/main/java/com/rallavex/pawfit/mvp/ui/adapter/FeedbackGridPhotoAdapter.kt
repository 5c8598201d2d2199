/*
 * Shows feedback photos in a grid whose cells are each a quarter of the parent's width, followed
 * by an add-photo cell while there are fewer than eight photos. The photos list is the source of
 * truth. addPhoto, addPhotos and the delete action each change it and then rebuild the adapter
 * data as a copy with a trailing null, which convert draws as the add cell. Taps leave the adapter
 * through addPhotoListener for the add cell and itemClickListener for a photo.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.glide.GlideImageLoader
import com.rallavex.pawfit.common.util.glide.GlideResource
import com.rallavex.pawfit.databinding.RvItemFeedBackGridBinding
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.ImageWrapper

class FeedbackGridPhotoAdapter : BaseVBindingQuickAdapter<ImageWrapper, RvItemFeedBackGridBinding>() {

    companion object {
        /**
         * Counts photos only: with 3 photos the data holds those 3 plus the null add cell, and
         * with 8 it holds just the photos.
         */
        private const val MAX_PHOTO_COUNT = 8
    }

    /**
     * Holds real photos only, never the null placeholder, so it can be one item shorter than the
     * adapter data.
     */
    var photos: MutableList<ImageWrapper> = mutableListOf()

    fun addPhoto(uri: ImageWrapper) {
        photos.add(uri)
        // a trailing null item shows the add-photo cell
        setNewData(photos.toMutableList<ImageWrapper?>().apply {
            if (this.size < MAX_PHOTO_COUNT) {
                add(null)
            }
        })
        notifyDataSetChanged()
    }

    fun addPhotos(photos: List<ImageWrapper>) {
        this.photos.addAll(photos)
        setNewData(this.photos.toMutableList<ImageWrapper?>().apply {
            if (this.size < MAX_PHOTO_COUNT) {
                add(null)
            }
        })
        notifyDataSetChanged()
    }

    var addPhotoListener: (() -> Unit)? = null

    var itemClickListener: ((ImageWrapper, Int) -> Unit)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseVBViewHolder<RvItemFeedBackGridBinding> {
        return super.onCreateViewHolder(parent, viewType).apply {
            // Gives four cells per row: a parent measured at 1080 px gives cells 270 px wide.
            itemView.layoutParams.width = parent.measuredWidth / 4
        }
    }

    override fun convert(helper: BaseVBViewHolder<RvItemFeedBackGridBinding>, item: ImageWrapper?) {
        if (item == null) {
            helper.binding.flAddPhoto.visibility = View.VISIBLE
            getDarkUtils().tintImage(helper.binding.ivAddPhoto, darkColor = getColor2(R.color.colorBackgroundBlack))
            helper.binding.ivPhoto.visibility = View.GONE
            helper.binding.flAddPhoto.onClick {
                addPhotoListener?.invoke()
            }
            // the add cell has no delete action
            helper.binding.ivCheck.onClick {

            }
            helper.binding.ivCheck.visibility = View.GONE
        } else {
            helper.binding.ivPhoto.visibility = View.VISIBLE
            helper.binding.flAddPhoto.visibility = View.GONE
            helper.binding.ivCheck.onClick {
                // Removes the first photo equal to this item, then rebuilds the data so the add
                // cell comes back once the count drops under the cap.
                photos.remove(item)
                setNewData(photos.toMutableList<ImageWrapper?>().apply {
                    if (this.size < MAX_PHOTO_COUNT) {
                        add(null)
                    }
                })
                notifyDataSetChanged()
            }
            helper.binding.ivCheck.visibility = View.VISIBLE
            helper.binding.ivCheck.setImageResource(R.drawable.ic_delete_walk_photo)
            GlideImageLoader.load(
                helper.binding.ivPhoto,
                GlideResource(
                    (when (item) {
                        is ImageWrapper.FileImage -> Uri.fromFile(item.file)
                        is ImageWrapper.UriImage -> item.uri
                    }).toString()
                )
            )
            helper.binding.ivPhoto.onClick {
                // The position is read at tap time, so it reflects any rebuild made since this
                // cell was bound.
                itemClickListener?.invoke(item, helper.adapterPosition)
            }
        }
    }
}

/*
 * Shows walk photos and videos as thumbnails loaded through Glide, with a loading spinner until
 * each load ends. In normal mode it shows every item and reports photo taps by adapter position.
 * In check mode, selected starts with every item, each row shows a delete badge, and any item
 * removed from selected is hidden. startCheck and stopCheck switch modes, fill or clear selected,
 * and redraw the whole list.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.glide.GlideImageLoader
import com.rallavex.pawfit.common.util.glide.GlideImageOptions
import com.rallavex.pawfit.common.util.glide.GlideResource
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.databinding.RvReportCardPhotoBinding
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRecord
import java.util.HashSet

class ReportPhotoAdapter :
    BaseVBindingQuickAdapter<WalkMarkerRecord, RvReportCardPhotoBinding>() {

    /**
     * Receives the adapter position captured when the tapped row was bound.
     */
    var listener: ((Int) -> Unit)? = null

    /**
     * Membership uses WalkMarkerRecord's equals and hashCode, so equal records share one entry. In
     * check mode the set holds the items still shown.
     */
    var selected = HashSet<WalkMarkerRecord>()

    /**
     * Only startCheck and stopCheck change this, and both redraw the list.
     */
    var isCheckMode = false
        private set

    /**
     * The new 0x0 params, together with GONE, keep the hidden item from taking space in the list.
     */
    private fun hideView(view: View) {
        view.visibility = View.GONE
        view.layoutParams = RecyclerView.LayoutParams(0, 0)
    }

    /**
     * Fresh params are built each time, so a previously hidden row returns at wrap-content size
     * with 4dp side margins.
     */
    private fun showView(view: View) {
        view.visibility = View.VISIBLE
        val params = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.marginStart = appDpToPx(4f)
        params.marginEnd = appDpToPx(4f)
        view.layoutParams = params
    }

    override fun convert(
        helper: BaseVBViewHolder<RvReportCardPhotoBinding>,
        marker: WalkMarkerRecord
    ) {
        val position = helper.adapterPosition
        val binding = helper.binding
        val rawUrl = marker.content
        // A null content becomes an empty string before it is turned into an absolute address.
        val url = StoreConstant.toAbsoluteUrl(rawUrl.orEmpty())
        val lvLoading = binding.lvLoading
        lvLoading.visibility = View.VISIBLE
        lvLoading.start()
        // Reset on every bind because views are reused; the video badge comes back only after a
        // successful load.
        binding.ivVideo.visibility = View.GONE
        GlideImageLoader.load(
            binding.ivPhoto,
            GlideResource(url),
            GlideImageOptions().apply {
                placeholder(R.drawable.bg_grey_round_4dp)
                error(R.drawable.ic_report_place_holder)
                transform(CenterCrop())
                listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        lvLoading.visibility = View.GONE
                        lvLoading.stop()
                        AppLog.debug("RequestListener fail")
                        // Returning false lets Glide still place the error drawable into the image
                        // view.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        lvLoading.visibility = View.GONE
                        lvLoading.stop()
                        // The match ignores case, so a name ending in .MP4 also gets the video
                        // badge.
                        if (url.endsWith(".mp4", true)) {
                            binding.ivVideo.visibility = View.VISIBLE
                        }
                        AppLog.debug("RequestListener ready")
                        // Returning false lets Glide set the loaded drawable itself.
                        return false
                    }
                })
            }
        )
        binding.ivPhoto.onClick {
            listener?.invoke(position)
        }
        if (isCheckMode) {
            binding.ivCheck.visibility = View.VISIBLE
            binding.ivCheck.setImageResource(R.drawable.ic_delete_walk_photo)
            // Items removed from selected are not drawn, so removing one in check mode looks like
            // deleting it.
            if (selected.contains(marker)) {
                showView(binding.root)
            } else {
                hideView(binding.root)
            }
            binding.ivCheck.onClick {
                // Tapping the badge removes an item that is still selected; the full redraw then
                // hides that row.
                if (selected.contains(marker)) {
                    selected.remove(marker)
                    notifyDataSetChanged()
                }
            }
        } else {
            showView(binding.root)
            binding.ivCheck.visibility = View.GONE
            // Clears any badge click handler left from check mode on reused views.
            binding.ivCheck.setOnClickListener(null)
        }
    }

    fun startCheck() {
        AppLog.debug("ReportPhotoAdapter startCheck")
        // Every current item starts out selected, so check mode opens with all items visible.
        selected.clear()
        isCheckMode = true
        for (index in 0 until data.size) {
            selected.add(data[index])
        }
        notifyDataSetChanged()
    }

    fun stopCheck() {
        AppLog.debug("ReportPhotoAdapter stopCheck")
        // Clearing selected hides nothing here, because outside check mode every row is shown.
        selected.clear()
        isCheckMode = false
        notifyDataSetChanged()
    }
}

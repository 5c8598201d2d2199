/*
 * Binds banner ads into an image row. A missing ad shows the bundled default image and runs the
 * default ad's action on tap. A present ad loads its primary image file through Glide and runs its
 * own action on tap against the activity passed in.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.net.Uri
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.glide.GlideImageLoader
import com.rallavex.pawfit.common.util.glide.GlideImageOptions
import com.rallavex.pawfit.common.util.glide.GlideResource
import com.rallavex.pawfit.databinding.ItemViewAdBinding
import com.rallavex.pawfit.ext.getDefaultAd
import com.rallavex.pawfit.ext.getPrimaryImageFile
import com.rallavex.pawfit.ext.handleAction
import com.rallavex.pawfit.ext.performAction
import com.rallavex.pawfit.mvp.model.jsonbean.AdUrlWithAction

class BannerAdapter(
    private val activity: BaseSimpleActivity
) : BaseVBindingQuickAdapter<AdUrlWithAction, ItemViewAdBinding>() {
    override fun convert(
        helper: BaseVBViewHolder<ItemViewAdBinding>,
        ad: AdUrlWithAction?
    ) {
        val binding = helper.binding
        if (ad == null) {
            binding.ivAd.setImageResource(R.drawable.ic_default_profile_ad)
            binding.ivAd.onClick {
                getDefaultAd().performAction(activity)
            }
        } else {
            // The default drawable is set first, so a recycled view never keeps a previous ad's
            // image while Glide loads or when this ad has no primary file.
            binding.ivAd.setImageResource(R.drawable.ic_default_profile_ad)
            ad.getPrimaryImageFile()?.let { firstAdImage ->
                GlideImageLoader.load(
                    binding.ivAd,
                    GlideResource(Uri.fromFile(firstAdImage).toString()),
                    GlideImageOptions().apply {
                        placeholder(R.drawable.ic_default_profile_ad)
                    })
            }
            binding.ivAd.onClick {
                ad.handleAction(activity)
            }
        }
    }

}

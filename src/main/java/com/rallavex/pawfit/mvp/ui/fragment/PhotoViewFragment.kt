/*
 * Shows one image loaded from a URL that is passed through newInstance. initView reads the URL
 * from the arguments, shows and starts a loading view, and then loads the image into photoView
 * through GlideImageLoader. The request listener hides and stops the loading view once the request
 * ends, on both failure and success. When no URL was supplied, nothing is loaded and the loading
 * view keeps the state the layout gives it.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.glide.GlideImageLoader
import com.rallavex.pawfit.common.util.glide.GlideImageOptions
import com.rallavex.pawfit.common.util.glide.GlideResource
import com.rallavex.pawfit.databinding.FragmentPhotoViewBinding

class PhotoViewFragment : BaseSimpleFragment() {
    companion object {
        private const val urlKey = "Url"
        @JvmStatic
        fun newInstance(url: String): PhotoViewFragment {
            val fragment = PhotoViewFragment()
            val bundle = Bundle()
            bundle.putString(urlKey, url)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var binding: FragmentPhotoViewBinding

    override fun getLayoutId(): Int {
        return layoutRes
    }

    private val layoutRes = R.layout.fragment_photo_view
    /**
     * Lazy, so the arguments are read on first use in initView; null when the fragment was created
     * without the Url argument.
     */
    private val url by lazy { arguments?.getString(urlKey) }


    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentPhotoViewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Without a URL the method returns before the loading view is shown or started.
        val url = url ?: return
        binding.lvLoading.setVisibility(View.VISIBLE)
        binding.lvLoading.start()
        GlideImageLoader.load(binding.photoView, GlideResource(url),
            GlideImageOptions(this).apply {
                listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The loading view is removed (GONE frees its space) and stopped on
                        // failure as well, so it does not keep spinning after an error.
                        binding.lvLoading.setVisibility(View.GONE)
                        binding.lvLoading.stop()
                        // Returning false lets Glide go on to notify the target as it normally
                        // would.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        binding.lvLoading.setVisibility(View.GONE)
                        binding.lvLoading.stop()
                        // Returning false lets Glide still put the drawable into photoView; true
                        // would mean the listener handled that itself.
                        return false
                    }

                })
            }
        )
    }
}

/*
 * Plays one video from the URL in the fragment arguments and shows a Glide-loaded poster with a
 * loading indicator until the poster loads or fails. initView first works out the address to play.
 * For strings starting with "http" in any case, it uses the record repository's cached file if
 * that file still exists, otherwise the proxy cache server's URL. Any other string is used as
 * given. Local sources load their poster after a one-second delay, and onCleanup disposes that
 * pending subscription.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.FragmentVideoViewBinding
import com.rallavex.pawfit.ext.disposeAndNull
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit

class VideoViewFragment : BaseSimpleFragment() {
    private lateinit var binding: FragmentVideoViewBinding
    /**
     * Falls back to an empty string when the arguments or the key are missing, and an empty string
     * then takes the non-http branch and reaches the player unchanged.
     */
    private val url by lazy { arguments?.getString(ARG_URL) ?: "" }


    override fun getLayoutId(): Int {
        return R.layout.fragment_video_view
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        binding = FragmentVideoViewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val cacheUrl = url
        val proxyUrl: String
        if (cacheUrl.startsWith("http", true)) {
            // Prefer a locally cached file, otherwise stream through the proxy cache
            proxyUrl = app.recordRepository.fileCache[cacheUrl]?.let { File(it) }
                ?.takeIf { it.exists() }
                ?.absolutePath
                ?:App.instance.proxyCacheServer.getProxyUrl(cacheUrl)
        } else {
            // Non-http input such as a file path skips both the cache lookup and the proxy.
            proxyUrl = cacheUrl
        }

        binding.lvLoading.setVisibility(View.VISIBLE)
        binding.lvLoading.start()
        // Both callbacks return false, so Glide still places the drawable or error handling on the
        // poster view, and the listener only ends the loading indicator.
        val requestListener: RequestListener<Drawable?> = object :
            RequestListener<Drawable?> {
            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable?>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                binding.lvLoading.setVisibility(View.GONE)
                binding.lvLoading.stop()
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable?>?,
                isFirstResource: Boolean
            ): Boolean {
                binding.lvLoading.setVisibility(View.GONE)
                binding.lvLoading.stop()
                return false
            }
        }
        val factory: DrawableCrossFadeFactory = DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true)
            .build()
        binding.jzVideo.posterImageView.adjustViewBounds = true
        binding.jzVideo.posterImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        // A cache hit produces an absolute file path even for an http input, so that case takes
        // the delayed branch below.
        if(proxyUrl.startsWith("http", true)) {
            Glide.with(this@VideoViewFragment)
                .load(proxyUrl)
                .transition(
                    DrawableTransitionOptions
                        .withCrossFade(factory)
                )
                .listener(requestListener)
                .into(binding.jzVideo.posterImageView)
        }else{
            // Local sources wait one second before the poster loads, and the result is delivered
            // on the main thread. Errors go to the empty handler.
            disposable = Observable.just(0).delay(1, TimeUnit.SECONDS )
                .observeOnMainThread ()
                .subscribe({
                    Glide.with(this@VideoViewFragment)
                        .load(proxyUrl)
                        .listener(requestListener)
                        .transition(DrawableTransitionOptions.withCrossFade(factory))
                        .into(binding.jzVideo.posterImageView)
                },{})
        }

        // Runs right after the poster load is started or scheduled, so player setup never waits
        // for the poster. The title is left empty.
        binding.jzVideo.setUp(proxyUrl, "")
    }

    /**
     * Holds only the delayed poster subscription and stays null on the http branch.
     */
    private var disposable: Disposable? = null


    override fun onCleanup() {
        // Disposing stops a still-pending delayed poster load from touching the binding after
        // cleanup.
        disposable = disposable?.disposeAndNull()
        super.onCleanup()
    }

    companion object {
        private const val ARG_URL = "Url"

        @JvmStatic
        fun newInstance(url: String): VideoViewFragment {
            // Delegates to create, so both factories build the same argument bundle.
            return create(url)
        }

        @JvmStatic
        fun create(url: String): VideoViewFragment {
            val fragment = VideoViewFragment()
            // The URL stored under ARG_URL here is what the lazy url property reads back.
            fragment.arguments = Bundle().apply {
                putString(ARG_URL, url)
            }

            return fragment
        }
    }
}

/*
 * Shows one media URL full screen, picking a video fragment when the URL ends with "mp4" (any
 * case) and a photo fragment otherwise. Callers build the launch Intent with createIntent, and the
 * URL and save flag are read lazily from its extras. initContent sets up the toolbar and the
 * fragment, then calls dispatchUpdate(true). Video playback goes through Jzvd, which gets the
 * first chance at back presses and has all videos released on pause.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.jzvd.Jzvd
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.AcitivityVideoViewBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.ui.fragment.PhotoViewFragment
import com.rallavex.pawfit.mvp.ui.fragment.VideoViewFragment

class SingleMediaViewActivity : BaseSimpleActivity() {

    companion object {

        private const val URL_EXTRA = "Url"

        private const val SHOW_SAVE_EXTRA = "ShowSave"

        @JvmStatic
        fun createIntent(
            context: Context,
            url: String,
            showSave: Boolean = false
        ): Intent {
            val intent = Intent(context, SingleMediaViewActivity::class.java)

            intent.putExtra(URL_EXTRA, url)

            intent.putExtra(SHOW_SAVE_EXTRA, showSave)

            return intent
        }
    }

    private lateinit var binding: AcitivityVideoViewBinding

    private val url: String by lazy {
        // A missing extra becomes an empty string, which does not end with "mp4" and so opens the
        // photo fragment.
        intent.getStringExtra(URL_EXTRA).orEmpty()
    }

    private val showSave: Boolean by lazy {
        intent.getBooleanExtra(SHOW_SAVE_EXTRA, false)
    }

    override fun getLayoutResId(): Int = R.layout.acitivity_video_view

    private fun initFragment() {
        initTitle()
        // Adding is skipped when fl_content already holds a fragment, for example one restored
        // after recreation, so a second copy is not stacked.
        if (supportFragmentManager.findFragmentById(R.id.fl_content) == null) {
        // ignoreCase is true, so "clip.MP4" opens as video, while "clip.mp4?x=1" does not match
        // and opens as a photo.
        if (url.endsWith("mp4", true)) {
            addFragment(R.id.fl_content, VideoViewFragment.newInstance(url))
        } else {
            addFragment(R.id.fl_content, PhotoViewFragment.newInstance(url))
        }
        }
    }


    private fun initTitle() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.initStyle()
        binding.tbTitle.setNavigationOnClickListener { finish() }
        if (showSave) {
            binding.includeSave.tvSave.visibility = View.VISIBLE
            binding.includeSave.tvSave.onClick {
                // Only the save button returns RESULT_OK; the navigation button finishes without
                // setting a result.
                setResult(Activity.RESULT_OK)
                finish()
            }
        } else {
            binding.includeSave.tvSave.visibility = View.GONE
        }
    }

    override fun createView(): View {
        // binding is lateinit, so initTitle and onPostUpdate depend on this having run first.
        binding = AcitivityVideoViewBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initFragment()
        dispatchUpdate(true)
    }

    override fun onBackPressed() {
        // While Jzvd.backPress() returns true, the back press is consumed and the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Releasing here stops playback whenever the activity leaves the foreground.
        Jzvd.releaseAllVideos()
    }
}

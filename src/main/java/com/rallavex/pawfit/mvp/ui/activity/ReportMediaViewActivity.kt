/*
 * Shows a full-screen pager of media addresses passed in the intent and opens it at a given index.
 * Each page is a video fragment when its address contains "mp4" in any case, and a photo fragment
 * otherwise. Video playback goes through Jzvd: the back press is offered to it first, and every
 * video is released on pause. initContent builds the pager, then calls dispatchUpdate(true), which
 * leads to onPostUpdate applying the themed toolbar background.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import cn.jzvd.Jzvd

import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityReportMediaViewBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.ui.fragment.PhotoViewFragment
import com.rallavex.pawfit.mvp.ui.fragment.VideoViewFragment

/**
 * 报告下媒体全屏预览 Activity
 *
 */
@StabilityInferred(parameters = 0) class ReportMediaViewActivity :BaseSimpleActivity() {

    private val layoutId: Int = R.layout.activity_report_media_view
    private lateinit var binding: ActivityReportMediaViewBinding
    /**
     * The urls extra is required; the !! throws on first access if it is absent.
     */
    private val urlsLazy: Lazy<Array<String>> = lazy { intent.getStringArrayExtra(EXTRA_URLS)!! }
    private val positionLazy: Lazy<Int> = lazy { intent.getIntExtra(EXTRA_POSITION,0) }
    private val urls by urlsLazy
    private val position by positionLazy

    override fun createView(): View {
        binding = ActivityReportMediaViewBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initPager()
        dispatchUpdate(true)
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        //更新主题
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
    }

    override fun onBackPressed() {
        // When Jzvd reports true, the player has handled the press and the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    private fun initPager(){
        initToolbar()
        val adapter = PhotoFragmentPageAdapter(supportFragmentManager, urls)
        binding.vpMedias.adapter = adapter
        // An out-of-range index is ignored and the pager stays on page 0. For example, with 3
        // addresses and position 5, page 0 is shown.
        if (urls.size > position) {
            binding.vpMedias.currentItem = position
        }
    }

    private fun initToolbar() {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener { finish() }
    }

    /**
     * Builds one fragment per address, in array order, so page i always shows urls[i].
     */
    class PhotoFragmentPageAdapter(fg: FragmentManager, private val urls: Array<String>) : FragmentStatePagerAdapter(fg) {
        override fun getCount(): Int {
            return urls.size
        }
        override fun getItem(i: Int): Fragment {
            val url = urls[i]
            // "mp4" can match anywhere in the address, so "clip.MP4?x=1" opens as a video.
            return if (url.contains("mp4",true)){
                VideoViewFragment.newInstance(url)
            } else {
                PhotoViewFragment.newInstance(url)
            }
        }
    }

    companion object {
        private const val EXTRA_URLS: String = "Urls"
        private const val EXTRA_POSITION: String = "Position"

        @JvmStatic
        fun createIntent(context: Context, urls:Array<String>,position:Int = 0): Intent {
            val intent = Intent(context, ReportMediaViewActivity::class.java)
            intent.putExtra(EXTRA_URLS, urls)
            intent.putExtra(EXTRA_POSITION, position)
            return intent
        }
    }
}

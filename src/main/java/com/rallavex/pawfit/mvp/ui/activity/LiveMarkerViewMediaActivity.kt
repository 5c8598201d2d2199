/*
 * Shows the photos and videos attached to walk markers as a swipeable pager, with a caption giving
 * the pet name, the time and the page position. createIntent stores an array of MediaMarkerInfo in
 * the intent, and markerInfos reads it back when first used. initContent closes the screen if that
 * list is empty; otherwise it builds the pager, and each page change refreshes the caption. The
 * activity registers with EventBus in initContent, unregisters in onRecycle, and closes itself
 * when a LiveStopWalkMessage arrives. Video playback is released on pause, and the Jzvd player
 * gets the back press first.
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
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.databinding.ActivityMarkerViewMediaBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getHourMinPattern
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.mvp.model.jsonbean.MediaMarkerInfo
import com.rallavex.pawfit.mvp.ui.fragment.PhotoViewFragment
import com.rallavex.pawfit.mvp.ui.fragment.VideoViewFragment
import com.rallavex.pawfit.mvp.ui.messenger.message.LiveStopWalkMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@StabilityInferred(parameters = 0)
class LiveMarkerViewMediaActivity : BaseSimpleActivity() {

    private lateinit var binding: ActivityMarkerViewMediaBinding

    override fun getLayoutResId(): Int = R.layout.activity_marker_view_media

    /**
     * Built once, on first use, from the hour-minute pattern; it formats every caption time.
     */
    private val dateFormat by lazy {
        newFormat(getHourMinPattern())
    }

    /**
     * A missing extra gives an empty list, and entries that are not MediaMarkerInfo are dropped,
     * so page indices count only the kept entries.
     */
    private val markerInfos by lazy {
        intent.getParcelableArrayExtra(MARKERS_EXTRA)?.mapNotNull { parcelable ->
            parcelable as? MediaMarkerInfo
        } ?: emptyList()
    }

    override fun createView(): View {
        binding = ActivityMarkerViewMediaBinding.inflate(layoutInflater)
        return binding.root
    }

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.initStyle()
        binding.tbTitle.setNavigationOnClickListener {
            finish()
        }
        binding.ivGrabage.visibility = View.GONE
    }

    /**
     * position must be a valid index into markerInfos; the pager and the adapter share that list,
     * so page indices line up with it.
     */
    private fun showMarkerInfo(position: Int) {
        val markerInfo = markerInfos[position]
        binding.tvPetName.text = markerInfo.petName
        binding.tvTime.text = dateFormat.format(markerInfo.time)
        // Shows a 1-based position, so the second of five pages reads "2/5".
        binding.tvCount.text = "${position + 1}/${markerInfos.size}"
    }

    private fun setupViewPager() {
        initToolbar()
        // The adapter gets the same list that showMarkerInfo indexes, so page N and caption N
        // always describe the same marker.
        binding.vpMedias.adapter = PhotoFragmentPageAdapter(supportFragmentManager, markerInfos)
        binding.vpMedias.currentItem = 0
        // The listener is attached only after this, so it cannot report the first page; page 0's
        // caption is filled in directly.
        showMarkerInfo(0)
        binding.vpMedias.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {

            }

            override fun onPageSelected(position: Int) {
                showMarkerInfo(position)
            }

        })
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
    }

    override fun initContent(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        // Exits before setupViewPager runs, because showMarkerInfo(0) would index into an empty
        // list.
        if (markerInfos.isEmpty()) {
            finish()
            return
        }
        setupViewPager()
        dispatchUpdate(true)
    }

    /**
     * Delivered on the main thread; any non-null stop message closes the viewer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(stopMessage: LiveStopWalkMessage?) {
        if (stopMessage != null) {
            finish()
        }
    }

    /**
     * Creates one fragment per marker on demand, choosing the fragment type from the marker's URL.
     */
    class PhotoFragmentPageAdapter(fg: FragmentManager, private val markerInfos: List<MediaMarkerInfo>) : FragmentStatePagerAdapter(fg) {

        override fun getItem(position: Int): Fragment {
            val url = StoreConstant.toAbsoluteUrl(markerInfos[position].url)
            // The URL is tested case-insensitively, so "clip.MP4" opens the video fragment; every
            // other URL opens the photo fragment.
            return if (url.endsWith("mp4", true)) {
                VideoViewFragment.newInstance(url)
            } else {
                PhotoViewFragment.newInstance(url)
            }
        }

        override fun getCount(): Int = markerInfos.size

        /**
         * POSITION_NONE makes ViewPager treat every existing page as stale whenever the adapter
         * data changes, so it rebuilds the pages rather than reusing them.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

    }

    override fun onBackPressed() {
        // If the Jzvd player handles back itself and returns true, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Stops any playing video whenever the activity leaves the foreground.
        Jzvd.releaseAllVideos()
    }

    override fun onRecycle() {
        EventBus.getDefault().unregister(this)
        super.onRecycle()
    }

    companion object {
        private const val MARKERS_EXTRA = "Markers"

        @JvmStatic
        fun createIntent(context: Context, markerInfos: Array<MediaMarkerInfo>): Intent {
            return Intent(context, LiveMarkerViewMediaActivity::class.java)
                .putExtra(MARKERS_EXTRA, markerInfos)
        }

    }


}

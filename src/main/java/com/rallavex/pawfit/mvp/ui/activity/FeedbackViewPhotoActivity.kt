/*
 * Shows the feedback photos passed in the launch intent in a swipeable pager, starting at a given
 * index, and lets the user delete the photo on screen. createIntent packs the ImageWrapper array
 * and start position. initContent closes the screen at once if there are no photos; otherwise
 * initPager wires up the toolbar, pager, page listener and delete button. The activity and its
 * page adapter share one mutable list. A delete edits that list, refreshes the pager and posts the
 * remaining photos as the result, which the caller reads back with parseImages.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.databinding.ActivityMarkerViewMediaBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.ImageWrapper
import com.rallavex.pawfit.mvp.ui.fragment.PhotoViewFragment

@StabilityInferred(parameters = 0)
class FeedbackViewPhotoActivity : BaseViewBindingActivity<ActivityMarkerViewMediaBinding>() {

    /**
     * Keeps only ImageWrapper entries from the parcelable array extra and copies them into a
     * mutable list; a missing extra gives an empty list, so initContent closes the screen.
     */
    private val images by lazy {
        intent.getParcelableArrayExtra(EXTRA_IMAGES)?.filterIsInstance<ImageWrapper>()?.toMutableList() ?: mutableListOf()
    }
    private val initialPosition by lazy {
        // Falls back to the first page when no position was passed.
        intent.getIntExtra(EXTRA_POSITION, 0)
    }

    @StabilityInferred(parameters = 0)
    class PhotoFragmentPageAdapter(
        fg: FragmentManager,
        private val images: List<ImageWrapper>
    ) : FragmentStatePagerAdapter(fg) {

        override fun getCount(): Int {
            return images.size
        }

        // Forces pages to be recreated after the list changes
        override fun getItemPosition(item: Any): Int {
            return POSITION_NONE
        }

        override fun getItem(position: Int): Fragment {
            // Each page is a new PhotoViewFragment built from the photo's URI string; the list is
            // the activity's own, so deletions made there show up here.
            return PhotoViewFragment.newInstance(images[position].uriString())
        }
    }

    private fun initPager(images: MutableList<ImageWrapper>) {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.initStyle()
        binding.tbTitle.setNavigationOnClickListener {
            finish()
        }
        val adapter = PhotoFragmentPageAdapter(supportFragmentManager, images)
        binding.vpMedias.adapter = adapter
        // Set after the adapter is attached, since ViewPager ignores a current item while it has
        // no adapter.
        binding.vpMedias.currentItem = initialPosition
        binding.vpMedias.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                updateCounter(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        binding.ivGrabage.onClick {
            if (images.size <= 0) {
                finish()
            } else {
                try {
                    val position = binding.vpMedias.currentItem
                    // The shared list loses the item first, so notifyDataSetChanged rebuilds the
                    // pages from the shortened list.
                    images.removeAt(position)
                    binding.vpMedias.adapter?.notifyDataSetChanged()
                    // The result is refreshed after every delete, so leaving at any point returns
                    // the photos that are left.
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra(EXTRA_IMAGES, images.toTypedArray())
                    })
                    if (images.size <= 0) {
                        finish()
                    } else {
                        // Steps back one page, or stays at 0: deleting index 1 of three photos
                        // selects index 0, and the counter then reads 1/2.
                        binding.vpMedias.currentItem = Math.max(position - 1, 0)
                        updateCounter(binding.vpMedias.currentItem)
                    }
                } catch (e: Exception) {
                    finish()
                }
            }
        }
        // The listener only fires on later page changes, so the counter for the starting page is
        // set here.
        updateCounter(binding.vpMedias.currentItem)
    }

    private fun updateCounter(page: Int) {
        // Index 2 of 5 photos shows 3/5; a page past the end leaves the text unchanged.
        if (page < images.size) {
            binding.tvCount.text = "${page + 1}/${images.size}"
        }
    }


    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
    }

    override fun initContent(savedInstanceState: Bundle?) {
        if (images.isEmpty()) {
            finish()
            return
        }
        initPager(images)
        dispatchUpdate(true)
    }

    companion object {
        const val EXTRA_IMAGES = "Images"
        const val EXTRA_POSITION = "Position"
        @JvmStatic
        fun createIntent(context: Context, images: Array<ImageWrapper>, position: Int): Intent {
            return Intent(context, FeedbackViewPhotoActivity::class.java).apply {
                putExtra(EXTRA_IMAGES, images)
                putExtra(EXTRA_POSITION, position)
            }
        }

        @JvmStatic
        fun parseImages(data: Intent?): List<ImageWrapper> {
            // Reads the remaining photos from a returned result intent, giving an empty list when
            // there is none.
            return data?.getParcelableArrayExtra(EXTRA_IMAGES)?.filterIsInstance<ImageWrapper>() ?: emptyList()
        }
    }
}

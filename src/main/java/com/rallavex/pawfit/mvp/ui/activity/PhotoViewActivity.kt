/*
 * Shows a swipeable photo gallery. The URL array and start position passed in the intent feed a
 * PhotoFragmentPageAdapter, which builds one PhotoViewFragment per URL for the vpPhotos pager.
 * initContent sets the adapter first and then selects the requested page. Toolbar navigation
 * simply finishes the activity.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityPhotoViewBinding
import com.rallavex.pawfit.mvp.ui.fragment.PhotoViewFragment

class PhotoViewActivity : BaseSimpleActivity() {

    private lateinit var binding: ActivityPhotoViewBinding

    override fun createView(): View {
        binding = ActivityPhotoViewBinding.inflate(layoutInflater)
        return binding.root
    }

    private fun onNavigationClick(v: View) {
        finish()
    }

    private val layoutId: Int = R.layout.activity_photo_view
    override fun getLayoutResId(): Int {
        return layoutId
    }

    private val urlsLazy = lazy {
        // The array extra is required; launching without it throws on first access.
        intent.getStringArrayExtra(EXTRA_URLS)!!
    }

    private fun getUrls(): Array<String> {
        return urlsLazy.value
    }

    private val positionLazy = lazy {
        intent.getIntExtra(EXTRA_POSITION, 0)
    }

    private fun getPosition(): Int {
        return positionLazy.value
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        val urls: Array<String> = getUrls()
        val adapter =
            PhotoFragmentPageAdapter(supportFragmentManager, urls)
        binding.vpPhotos.adapter = adapter
        // The page is moved only when the position is below the array size. With three URLs,
        // position 2 opens the third photo, while position 5 leaves the pager on the first one.
        if (getUrls().size > getPosition()) {
            binding.vpPhotos.currentItem = getPosition()
        }
    }

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener { v -> onNavigationClick(v) }
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby pages alive and saves the state of the others.
     * getItem therefore builds a fresh fragment from the URL at that index each time a page is
     * needed.
     */
    class PhotoFragmentPageAdapter(fm: FragmentManager, private val urls: Array<String>) :
        FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int {
            return urls.size
        }

        override fun getItem(position: Int): PhotoViewFragment {
            return PhotoViewFragment.newInstance(urls[position])
        }
    }

    companion object {
        private const val EXTRA_URLS: String = "Urls"
        private const val EXTRA_POSITION: String =
            "Position"

        @JvmStatic
        fun newIntent(context: Context, urls: Array<String>, position: Int = 0): Intent {
            val intent = Intent(context, PhotoViewActivity::class.java)
            intent.putExtra(EXTRA_URLS, urls)
            intent.putExtra(EXTRA_POSITION, position)
            return intent
        }
    }
}

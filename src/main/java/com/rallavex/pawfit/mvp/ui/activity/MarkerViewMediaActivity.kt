package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.databinding.ActivityMarkerViewMediaBinding
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getHourMinPattern
import com.rallavex.pawfit.ext.newFormat
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRecord
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.fragment.PhotoViewFragment
import com.rallavex.pawfit.mvp.ui.fragment.VideoViewFragment
import com.rallavex.pawfit.mvp.ui.messenger.message.StopWalkMessage
import com.rallavex.pawfit.mvp.viewmodel.PawfitWalkViewModel
import kotlin.jvm.JvmStatic
import kotlin.math.max
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class MarkerViewMediaActivity : BaseSimpleActivity() {

    private lateinit var binding: ActivityMarkerViewMediaBinding

    private val layoutId: Int = R.layout.activity_marker_view_media

    private val pidToMarkerIdMap by lazy {
        intent.getSerializableExtra(EXTRA_PID_TO_MARKER_ID_MAP) as HashMap<Long, Long>
    }

    private val user by lazy {
        getCurrentUserRecord()
    }

    private val markerPairs = ArrayList<Pair<IWalkPet, WalkMarkerRecord>>()

    private var removePosition: Int? = null

    private val dateFormat by lazy {
        newFormat(getHourMinPattern())
    }

    private val viewModel: PawfitWalkViewModel by viewModel()

    private val loadingDialogHolder by lazy {
        LoadingDialogHolder(this)
    }

    override fun createView(): View {
        binding = ActivityMarkerViewMediaBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        val helper = getDarkUtils()
        helper.applyToolbarBackground(binding.tbTitle)
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun initContent(savedInstanceState: Bundle?) {
        val record = user.pawfitWalkStatus.walkRecord
        // Without an active walk record there are no markers to show, so the screen closes.
        if (record == null) {
            finish()
            return
        }
        val pids = pidToMarkerIdMap.keys
        val pets = record.pets.filter {
            it.walkExtras.selectedPetId in pids
        }
        // Closes when none of the walk's pets appear in the passed map.
        if (pets.isEmpty()) {
            finish()
            return
        }
        // Pair each pet with the marker whose id was passed in for it
        for (pet in pets) {
            // Pets with no selected id, or whose markers lack the requested id, are skipped, so
            // there can be fewer pages than map entries.
            val pid = pet.walkExtras.selectedPetId ?: continue
            val markerId = pet.walkExtras.markers.firstOrNull {
                it.id == pidToMarkerIdMap[pid]
            } ?: continue
            markerPairs.add(Pair(pet, markerId))
        }

        setupPager()
        // onPageSelected is not called for the initial page, so the first page's labels are filled
        // here.
        val pos = binding.vpMedias.currentItem
        showPage(pos)

        viewModel.successEvent.observeData(this) {
            // The view model's events are shared, so only the removal tag is handled here.
            if (it.tag == "SuccessRemoveMarker") {
                loadingDialogHolder.hideLoadingDialog()
                removeCurrentMarker()
            }
        }
        viewModel.errorEvent.observeData(this) {
            val tag = it.tag
            val throwable = it.throwable
            // Only removal failures are shown here; other error tags are ignored.
            if (tag == "ErrorRemoveMarker") {
                loadingDialogHolder.hideLoadingDialog()
                showToastText(throwable.getErrorMessage())
            }
        }

        EventBus.getDefault().register(this)
        dispatchUpdate(true)
    }

    private fun setupToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener {
            finish()
        }
    }

    private fun setupPager() {
        setupToolbar()

        val pagerAdapter = PhotoFragmentPageAdapter(supportFragmentManager, markerPairs)
        binding.vpMedias.adapter = pagerAdapter
        binding.vpMedias.currentItem = 0

        binding.vpMedias.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {
                showPage(position)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

        })
        binding.ivGrabage.onClick {
            // With nothing left to delete, the button just closes the screen.
            if (markerPairs.size <= 0) {
                finish()
            } else {
                try {
                    removePosition = binding.vpMedias.currentItem

                    val (pet, content) = markerPairs[removePosition ?: return@onClick]
                    val url = StoreConstant.toAbsoluteUrl(content.content)
                    AppInfoDialogFragment.Builder()
                        .setPositiveRes(R.string.choice_yes)
                        .setNegativeRes(R.string.choice_no)
                        .setTitleRes(R.string.title_warning)
                        .setContentRes(if (url.endsWith("mp4", true)) R.string.warning_delete_video else R.string.warning_delete_photo)
                        .setPositiveListener {
                            loadingDialogHolder.showLoadingDialog()
                            viewModel.removeMarker(pet, content)
                        }
                        .build2()
                        .showDialog(supportFragmentManager)
                } catch (e: Exception) {
                    finish()
                }
            }
        }
    }

    private fun showPage(page: Int) {
        // Guards against a position beyond the list, e.g. while the adapter catches up after a
        // removal.
        if (page < markerPairs.size) {
            val (pet, content) = markerPairs[page]
            binding.tvPetName.text = pet.name
            binding.tvTime.text = dateFormat.format(content.time)
            // Counter is 1-based: the second of five pages shows "2/5".
            binding.tvCount.text = "${page + 1}/${markerPairs.size}"
        }
    }

    private fun removeCurrentMarker() {
        // Set on every successful removal so the caller knows its marker list changed, even if
        // more pages remain.
        setResult(Activity.RESULT_OK)
        removePosition?.let {
            // Removes the index captured when the delete dialog was opened, not the page shown
            // when the server reply arrives.
            markerPairs.removeAt(it)
            binding.vpMedias.adapter?.notifyDataSetChanged()
            if (markerPairs.isEmpty()) {
                finish()
            } else {
                // Steps back one page so the viewer lands next to the removed item: removing index
                // 2 of 4 shows index 1, and removing index 0 stays on 0.
                binding.vpMedias.currentItem = max(it - 1, 0)
                showPage(binding.vpMedias.currentItem)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(stopwalk: StopWalkMessage?) {
        // Any stop-walk message closes the viewer, because its markers come from the active walk.
        if (stopwalk != null) {
            finish()
        }
    }

    override fun onBackPressed() {
        // When the player reports it handled back, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }

        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    override fun onRecycle() {
        EventBus.getDefault().unregister(this)
        loadingDialogHolder.destroy()
        super.onRecycle()
    }

    /**
     * One page per pet/marker pair; a URL ending in mp4 gets a video page, anything else a photo
     * page.
     */
    class PhotoFragmentPageAdapter(fg: FragmentManager, private val pairs: List<Pair<IWalkPet, WalkMarkerRecord>>) : FragmentStatePagerAdapter(fg) {

        override fun getCount(): Int {
            return pairs.size
        }

        // Always recreate pages so removed items disappear after notifyDataSetChanged
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        override fun getItem(position: Int): Fragment {
            val content = pairs[position].second.content
            val url = StoreConstant.toAbsoluteUrl(content)
            return when {
                url.endsWith("mp4", true) -> VideoViewFragment.Companion.newInstance(url)
                else -> PhotoViewFragment.newInstance(url)
            }
        }

    }

    companion object {
        private const val EXTRA_PID_TO_MARKER_ID_MAP = "PidToMarkerIdMap"

        @JvmStatic
        fun newIntent(context: Context, pidToMarkerIdMap: HashMap<Long, Long>): Intent = Intent(context, MarkerViewMediaActivity::class.java)
            .also {
                it.putExtra(EXTRA_PID_TO_MARKER_ID_MAP, pidToMarkerIdMap)
            }
    }
}

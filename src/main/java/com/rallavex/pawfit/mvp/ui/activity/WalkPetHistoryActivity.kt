/*
 * Shows a pet's walk history as a list and draws each walk's path on a map as rows scroll into
 * view. The view model loads the records. On success the adapter gets them along with an
 * empty-state view; on error an error view appears with a retry that loads again. A scroll
 * listener raises lastPosition to the furthest visible row, and runCheckAndSend sends only the
 * rows between currentPosition and that mark to the path drawer, so rows already sent are not
 * drawn again. The drawer reports back each record it has prepared so the adapter can refresh that
 * row, and theme updates restyle the toolbar, list and map.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.IMapActivity
import com.rallavex.pawfit.databinding.ActivityWalkPetHistoryBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.inflateItemView
import com.rallavex.pawfit.ext.stopGlideOnScroll
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.room.record.PawfitWalkRecord
import com.rallavex.pawfit.mvp.ui.adapter.WalkHistoryAdapter
import com.rallavex.pawfit.mvp.ui.holder.WalkPathDrawHolder
import com.rallavex.pawfit.mvp.viewmodel.ListWalkViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.math.max

class WalkPetHistoryActivity : IMapActivity() {

    override fun getLayoutResId(): Int {
        return layoutId
    }

    private lateinit var binding: ActivityWalkPetHistoryBinding
    private val layoutId = R.layout.activity_walk_pet_history
    private val walkHistoryAdapter by lazy {
        WalkHistoryAdapter()
    }
    private val viewModel: ListWalkViewModel by viewModel()
    override fun getContainerId(): Int {
        return  R.id.fragment_google_map

    }
    private val walkPathDrawHolder: WalkPathDrawHolder by lazy {
        WalkPathDrawHolder(this, this)
    }

    private val loadingDialogHolder: LoadingDialogHolder by lazy {
        LoadingDialogHolder(this)
    }

    private val emptyView: View by lazy {
        val view = binding.rvWalkHistory.inflateItemView(R.layout.layout_walk_empty)
        view.findViewById<ImageView>(R.id.iv_logo)
            .setImageResource(R.drawable.ic_walk_history_empty)
        view.findViewById<TextView>(R.id.tv_empty)
            .setText(R.string.empty_walk_histories)
        return@lazy view
    }

    /**
     * Furthest row index seen by the scroll listener; it only grows because each update takes the
     * max with the old value, and -1 means no row seen yet.
     */
    private var lastPosition: Int = -1
    /**
     * Last row index already passed to the path drawer; -1 means none, so the first pass starts at
     * row 0.
     */
    private var currentPosition: Int = -1

    // Draws the paths of records that have scrolled into view since the last check.
    private fun runCheckAndSend() {
        AppLog.debug("checkAndSend currentPosition = $currentPosition, lastPosition = $lastPosition")
        // Scrolling back up leaves lastPosition unchanged, and after a pass currentPosition equals
        // it, so nothing new is drawn.
        if (currentPosition >= lastPosition) {
            return
        }
        val historyList = walkHistoryAdapter.data
        // The range starts after the last checked position. On the first call, with currentPosition -1 and
        // lastPosition 3, rows 0 to 3 are drawn.
        for (i in (currentPosition + 1)..lastPosition) {
            // Skips any position beyond the loaded data.
            if (i in historyList.indices) {
                AppLog.debug("checkAndSend $i")
                walkPathDrawHolder.draw(historyList[i])
            }
        }
        // Marks the whole range as handled, so the next scroll only sends rows revealed beyond
        // this point.
        currentPosition = lastPosition
    }


    override fun createView(): View {
        binding = ActivityWalkPetHistoryBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * initContent calls this with isInit true; later updates pass false and also refresh the rows
     * and the map mode, redrawing paths only once the map has loaded.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.rvWalkHistory.setBackgroundColor(darkUtils.getPageBackgroundColor())
        if (!isInit) {
            walkHistoryAdapter.notifyDataSetChanged()
            applyDarkTheme()
            if (isMapLoaded) {
                walkPathDrawHolder.redraw()
            }
        }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        initView()
        viewModel.history.observe(this) { onHistoryLoaded(it) }
        viewModel.error.observe(this) { onHistoryError(it) }
        // The drawer hands back a record once it is ready, and the adapter updates that record's
        // row.
        walkPathDrawHolder.onRecordInitListener = { walkHistoryAdapter.refreshRecord(it) }
        walkHistoryAdapter.setOnItemClickListener { adapter, view, position ->
            onHistoryItemClick(adapter, view, position)
        }
        loadWalkHistory()
        // Runs the first theme pass, which styles the toolbar and list background.
        dispatchUpdate(true)
    }

    private fun onHistoryLoaded(list: MutableList<PawfitWalkRecord>?) {
        loadingDialogHolder.hideLoadingDialog()
        // The empty view is set before the data, so a load that returns no records shows the empty
        // layout instead of a blank list.
        walkHistoryAdapter.setEmptyView(emptyView)
        walkHistoryAdapter.setNewData(list)
    }

    private fun onHistoryError(e: Throwable) {
        loadingDialogHolder.hideLoadingDialog()
        binding.fevError.show(e.getErrorMessage())
    }

    private fun onHistoryItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // getOrNull ignores a click whose position lies outside the current data.
        walkHistoryAdapter.data.getOrNull(position)?.let { record ->
            runOnce {
                startActivity(WalkReportMapActivity.createIntentForWalk(this@WalkPetHistoryActivity, record.id))
            }
        }
    }

    override fun onMapCreated() {
        super.onMapCreated()
        applyDarkTheme()
    }

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener(::onNavigationClick)
    }

    private fun onNavigationClick(view: View) {
        finish()
    }

    private fun initView() {
        initToolbar()
        binding.rvWalkHistory.disableChangeAnimations()
        walkHistoryAdapter.bindToRecyclerView(binding.rvWalkHistory)
        // A retry hides the error view and repeats the load, which shows the loading dialog again.
        binding.fevError.setOnRefreshClickListener {
            binding.fevError.animateHide()
            loadWalkHistory()
        }
        // Both marks start at -1, so the first scroll or layout pass draws from row 0 up to the
        // last visible row.
        lastPosition = -1
        currentPosition = -1
        binding.rvWalkHistory.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // RecyclerView also calls this with dx and dy at 0 after a layout pass, so the rows
            // first shown after data loads get drawn without any user scrolling.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                (binding.rvWalkHistory.layoutManager as? LinearLayoutManager)
                    ?.findLastVisibleItemPosition()
                    ?.let {
                        lastPosition = max(it, lastPosition)
                        runCheckAndSend()
                    }
            }

        })
        binding.rvWalkHistory.stopGlideOnScroll(this)
    }

    override fun onRecycle() {
        // Clears the drawn paths before the base class recycles.
        walkPathDrawHolder.clear()
        super.onRecycle()
    }

    private fun applyDarkTheme() {
        // The map is styled only once it exists; onMapCreated calls this again, so a theme chosen
        // earlier is still applied.
        if (isMapCreated) {
            iMap.setDarkMode(darkUtils.isDark())
        }
    }

    private fun loadWalkHistory() {
        loadingDialogHolder.showLoadingDialog()
        viewModel.requestHistory()
    }

    override fun onMapLoaded() {
        super.onMapLoaded()
        // The drawer gets the map only after it has loaded, which is also the condition checked
        // before a redraw in onPostUpdate.
        walkPathDrawHolder.setMap(iMap)
    }

    companion object {

        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, WalkPetHistoryActivity::class.java)
        }
    }
}

/*
 * Shows one month of activity statistics per page in a ViewPager, kept in step with a scaling,
 * snapping RecyclerView of month titles and with left and right arrow buttons. Both widgets read
 * the month list from the parent fragment's ActivityStatisticsProvider, but in opposite order:
 * pager page p shows months[count - 1 - p], while the title list index equals the months index.
 * Each page change refreshes the progress bar, step text and arrows, and reports the month's goal
 * and first day to the parent's ActivityStatusRefreshListener. Theme colours are reapplied in
 * onInit.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.rallavex.base.ext.setOnMultiClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.FragmentMonthCountBinding
import com.rallavex.pawfit.databinding.RvItemMonthCountBinding
import com.rallavex.pawfit.ext.addOnPageChangedListener
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityStatistics
import com.rallavex.pawfit.mvp.ui.adapter.PetMonthTitleAdapter
import com.rallavex.pawfit.mvp.ui.callback.ActivityStatisticsProvider
import com.rallavex.pawfit.mvp.ui.callback.ActivityStatusRefreshListener
import com.rallavex.pawfit.mvp.ui.callback.OnMainActivityListener
import com.rallavex.pawfit.mvp.ui.viewpagerlayoutmanager.PageSnapHelper
import com.rallavex.pawfit.mvp.ui.viewpagerlayoutmanager.ScaleLayoutManager

import java.text.NumberFormat
import java.util.Locale

import kotlin.jvm.JvmStatic

class MonthCountFragment : BaseSimpleFragment(), OnMainActivityListener {
    private lateinit var binding: FragmentMonthCountBinding
    private val layoutId: Int = R.layout.fragment_month_count
    /**
     * Created lazily because it needs layoutInflater, which is only usable once the fragment is
     * attached.
     */
    private val pagerAdapter by lazy {
        MonthCountViewPagerAdapter(layoutInflater)
    }
    private val titleAdapter = PetMonthTitleAdapter()
    private val snapHelper = PageSnapHelper()
    private val layoutManager by lazy {
        // The layout manager is recreated-free: onInit detaches and reattaches this same instance
        // to force a relayout.
        ScaleLayoutManager(act2, 0, 0, true).apply {
            //设置缩放比例
            setMinScale(0.7f)
            setMoveSpeed(0.4f)
        }
    }

    companion object {
        @JvmStatic
        fun create() = MonthCountFragment().apply {

        }

        const val TAG = "MonthCountFragment"
    }

    /**
     * Read fresh on every access; the unchecked cast throws if the parent fragment is missing or
     * does not implement ActivityStatisticsProvider.
     */
    private val activityStatistics: ActivityStatistics
        get() {
            return (parentFragment as ActivityStatisticsProvider).provideActivityStatistics()
        }

    private fun notifyDaySelected() {
        // Reverses the pager index, e.g. with 12 months, page 11 maps to months[0]; first() throws
        // if that month has no days.
        val month = activityStatistics.months[pagerAdapter.count - 1 - binding.vpMonthCount.currentItem]
        (parentFragment as? ActivityStatusRefreshListener)?.onDaySelected(month.getDays().first())
    }

    private fun refreshProgress() {
        val month = activityStatistics.months[pagerAdapter.count - 1 - binding.vpMonthCount.currentItem]
        val goalCount = activityStatistics.getMonthGoal(month)
        // No goal data shows zero progress against the month's day count, e.g. "0/30".
        if (goalCount == null) {
            binding.vProgress.setProgressWithAni(0f)
            binding.tvFinishProgress.text = "0/${month.getDayCount()}"
            binding.tvSteps.text = "0"
        } else {
            // Example: 12 completed days in a 30-day month gives progress 0.4 and text "12/30";
            // the pace uses US grouping, so 12345 becomes "12,345".
            binding.vProgress.setProgressWithAni(goalCount.completedDays * 1f / month.getDayCount())
            binding.tvFinishProgress.text = "${goalCount.completedDays}/${month.getDayCount()}"
            binding.tvSteps.text = NumberFormat.getNumberInstance(Locale.US).format(goalCount.averagePace)
        }
    }

    private fun refreshStatistics() {
        // Parent callbacks are skipped while this fragment is hidden; onHiddenChange re-sends them
        // when it is shown again.
        if (!isHidden) {
            val month = activityStatistics.months[pagerAdapter.count - 1 - binding.vpMonthCount.currentItem]
            (parentFragment as? ActivityStatusRefreshListener)?.onGoalCountUpdated(activityStatistics.getMonthGoal(month))
            (parentFragment as? ActivityStatusRefreshListener)?.onDaySelected(month.getDays().first())
        }
    }

    private fun updateArrows(position: Int) {
        // 控制左箭头的可见性
        binding.ivLeftArrow.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE

        // 控制右箭头的可见性
        binding.ivRightArrow.visibility = if (position == activityStatistics.months.size - 1) View.INVISIBLE else View.VISIBLE
    }

    private fun setMonthPosition(position: Int) {
        // Converts a title-list index back to a pager index; setting a different item fires
        // onPageSelected, which scrolls the title list to this same index, so the two stay
        // consistent.
        binding.vpMonthCount.currentItem = pagerAdapter.count - 1 - position
    }

    override fun getLayoutId() = layoutId


    override fun createContentView(
            inflater: LayoutInflater,
            container: ViewGroup?
    ): View {
        binding = FragmentMonthCountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        binding.rvMonth.layoutManager = layoutManager
        snapHelper.attachToRecyclerView(binding.rvMonth)
        titleAdapter.bindToRecyclerView(binding.rvMonth)
        titleAdapter.setNewData(activityStatistics.months)
        // Statistics must be set before the adapter is attached, otherwise getCount returns 0 and
        // the currentItem below has no page to select.
        pagerAdapter.statistics = activityStatistics
        binding.vpMonthCount.adapter = pagerAdapter
        // Starts on the last page, which shows months[0] and matches title index 0.
        binding.vpMonthCount.currentItem = pagerAdapter.count - 1
        refreshProgress()

        // 左箭头点击监听器，用于跳转到上一个月
        binding.ivLeftArrow.setOnMultiClick {
            if (binding.vpMonthCount.currentItem != 0) {
                binding.vpMonthCount.currentItem = binding.vpMonthCount.currentItem - 1
            }
        }

        // 右箭头点击监听器，用于跳转到下一个月
        binding.ivRightArrow.setOnMultiClick {
            if (binding.vpMonthCount.currentItem != pagerAdapter.count - 1) {
                binding.vpMonthCount.currentItem = binding.vpMonthCount.currentItem + 1
            }
        }

        // ViewPager 页面改变监听器，在页面改变时刷新进度和统计信息
        binding.vpMonthCount.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Scrolls the title list to the months index of the new page.
                binding.rvMonth.smoothScrollToPosition(pagerAdapter.count - 1 - position)
                refreshProgress()
                refreshStatistics()
                notifyDaySelected()
                updateArrows(position)
            }
        })

        // 月份标题列表滚动改变月份位置
        binding.rvMonth.addOnPageChangedListener { position ->
            if (!isDetached) {
                setMonthPosition(position)
            }
        }

        updateArrows(binding.vpMonthCount.currentItem)

        dispatchInit(true)
    }

    override fun onRefresh() {
        if (isAdded) {
            pagerAdapter.notifyDataSetChanged()
            refreshProgress()
            refreshStatistics()
        }
    }

    override fun onHiddenChange(hide: Boolean) {
        super.onHiddenChange(hide)
        if (!hide) {
            refreshStatistics()
        }
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        // On a non-initial call the snap helper is detached and the layout manager reassigned so
        // the title list lays itself out again, then the pager is moved to the month the title
        // list currently centres.
        if(!isInit){
            snapHelper.attachToRecyclerView(null)
            binding.rvMonth.layoutManager = null
            binding.rvMonth.layoutManager = layoutManager
            snapHelper.attachToRecyclerView(binding.rvMonth)
            titleAdapter.notifyDataSetChanged()
            pagerAdapter.notifyDataSetChanged()
            setMonthPosition(layoutManager.getCurrentPosition())
        }
        binding.ivLeftArrow.setTint(getDarkUtils().getArrowColor())
        binding.ivRightArrow.setTint(getDarkUtils().getArrowColor())
        binding.constraintLayout2.setBackgroundResource(getDarkUtils().selectRes(R.drawable.bg_acerage_step,R.drawable.bg_dark_round_dp_7_5))
        binding.tvAva.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvSteps.setTextColor(getDarkUtils().pickColor(getColor2(R.color.colorTextPrimaryBlack),getColor2(R.color.colorPrimaryDark)))
        binding.tvFinishProgress.setTextColor(getDarkUtils().getTextPrimaryColor())
        // All colours above are picked from the current dark/light state, so they run on both the
        // first and later calls.
        binding.vBgMonthCount.applyTheme(isInit)
    }

    class MonthCountViewPagerAdapter(val layoutInflater: LayoutInflater) : PagerAdapter() {
        var statistics: ActivityStatistics? = null

        /**
         * Each call inflates a new page; without statistics the page is added empty.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val binding = RvItemMonthCountBinding.inflate(layoutInflater)
            statistics?.let {
                binding.viewMonthCount.activityStatistics = it
                binding.viewMonthCount.month = it.months[count - 1 - position]
            }
            container.addView(binding.root)
            return binding.root
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page, so
         * onRefresh and onInit rebuild pages from the latest statistics.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            // Zero pages until statistics is assigned.
            return statistics?.months?.size ?: 0
        }
    }
}

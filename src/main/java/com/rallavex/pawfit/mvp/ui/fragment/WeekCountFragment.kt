/*
 * Shows weekly activity statistics one week per page: a snapping, scaling horizontal list of week
 * titles, plus a chart, a progress bar and counters for the selected week. The data is fetched
 * from the parent fragment on every access, and the parent also receives the selected week's goal
 * and last day when it implements ActivityStatusRefreshListener. Both swipes and arrow clicks
 * change currentItem, while page-change callbacks go through updatePosition to refresh the
 * counters, arrows and parent. onInit reapplies dark or light colours and, on re-init, rebuilds
 * the list layout.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.FragmentWeekCountBinding
import com.rallavex.pawfit.ext.addOnPageChangedListener
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getColor
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityStatistics
import com.rallavex.pawfit.mvp.ui.adapter.PetWeekTitleAdapter
import com.rallavex.pawfit.mvp.ui.callback.ActivityStatisticsProvider
import com.rallavex.pawfit.mvp.ui.callback.ActivityStatusRefreshListener
import com.rallavex.pawfit.mvp.ui.callback.OnMainActivityListener
import com.rallavex.pawfit.mvp.ui.viewpagerlayoutmanager.PageSnapHelper
import com.rallavex.pawfit.mvp.ui.viewpagerlayoutmanager.ScaleLayoutManager

import java.text.NumberFormat
import java.util.Locale

import kotlin.properties.Delegates

import kotlin.jvm.JvmStatic

/**
 * 周记录展示fragment
 */
class WeekCountFragment : BaseSimpleFragment(), OnMainActivityListener {

    companion object {
        @JvmStatic
        fun newInstance() = WeekCountFragment()
        const val TAG = "WeekCountFragment"
    }

    private lateinit var binding: FragmentWeekCountBinding

    private val weekTitleAdapter = PetWeekTitleAdapter()

    /**
     * Lazy, so it is built only once act is available. onInit reattaches this same instance.
     */
    private val layoutManager by lazy {
        ScaleLayoutManager(act, 0, 0, true).apply {
            setMinScale(0.7f)
            setMoveSpeed(0.4f)
        }
    }
    private val snapHelper by lazy {
        //滚动辅助类
        PageSnapHelper()
    }

    /**
     * Reading this before initView sets it to 0 throws IllegalStateException. Every week lookup
     * indexes weeks with it.
     */
    private var currentItem by Delegates.notNull<Int>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_week_count
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {

        // The binding is lateinit, so every other method here must run after this one.
        binding = FragmentWeekCountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

        // activityStatistics casts the parent, so a parent that is not an
        // ActivityStatisticsProvider fails here with ClassCastException.
        binding.vWeekCount.activityStatistics = activityStatistics
        binding.rvWeek.layoutManager = layoutManager
        snapHelper.attachToRecyclerView(binding.rvWeek)
        weekTitleAdapter.bindToRecyclerView(binding.rvWeek)

        weekTitleAdapter.startTime = activityStatistics.today.startTime
        weekTitleAdapter.setNewData(activityStatistics.weeks)

        // Touches on the chart are forwarded to the list, so swiping over the chart also pages
        // weeks. The list's result decides whether the touch is consumed.
        binding.vWeekCount.setOnTouchListener { v, event ->
            binding.rvWeek.onTouchEvent(event)
        }

        binding.ivLeftArrow.onClick {
            // The index is capped at the adapter size minus one. With 4 weeks it stops at 3.
            if (currentItem < weekCount - 1) {
                currentItem++
                binding.rvWeek.smoothScrollToPosition(currentItem)
            }
        }
        binding.ivRightArrow.onClick {
            if (currentItem > 0) {
                currentItem--
                binding.rvWeek.smoothScrollToPosition(currentItem)
            }
        }
        binding.rvWeek.addOnPageChangedListener {
            if (!isDetached) {
                updatePosition(it)
            }
        }
        // This is set after the listeners are registered and before refreshWeekData, which reads
        // weeks[currentItem]. An empty weeks list throws at that read.
        currentItem = 0
        updateArrowVisibility(currentItem)

        refreshWeekData()
        dispatchInit(true)
    }

    /**
     * Skipped while detached, because the refresh touches the binding and the parent fragment.
     */
    override fun onRefresh() {
        if (isAdded) {
            refreshWeekData()
            notifyStatisticsChanged()
        }
    }


    override fun onHiddenChange(hide: Boolean) {
        super.onHiddenChange(hide)
        if (!hide) {
            notifyStatisticsChanged()
        }
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        // On re-init, the snap helper and layout manager are detached and reattached. The adapter
        // is then redrawn and scrolled back to currentItem.
        if (!isInit) {
            snapHelper.attachToRecyclerView(null)
            binding.rvWeek.layoutManager = null
            binding.rvWeek.layoutManager = layoutManager
            snapHelper.attachToRecyclerView(binding.rvWeek)
            weekTitleAdapter.notifyDataSetChanged()
            updatePosition(currentItem)
        }

        binding.ivLeftArrow.imageTintList = darkUtils.getIconTint()
        binding.ivRightArrow.imageTintList = darkUtils.getIconTint()
        binding.clStatus.setBackgroundResource(
            darkUtils.selectRes(
                R.drawable.bg_acerage_step,
                R.drawable.bg_dark_round_dp_7_5
            )
        )
        binding.tvAva.setTextColor(
            darkUtils.getTextPrimaryColor()
        )
        binding.tvSteps.setTextColor(
            darkUtils.pickColor(
                getColor(R.color.colorTextPrimaryBlack),
                getColor(R.color.colorPrimaryDark)
            )
        )
        binding.tvFinishProgress.setTextColor(
            darkUtils.getTextPrimaryColor()
        )
        binding.vWeekCount.applyTheme(isInit)
    }

    /**
     * Counts the adapter's data, which initView fills from the same weeks list.
     */
    private val weekCount: Int
        get() = weekTitleAdapter.data.size

    private fun notifyDaySelected() {
        // Sends the last day of the selected week. Nothing is sent if the week has no days or the
        // parent is not a listener.
        activityStatistics.weeks[currentItem].days.lastOrNull()?.let {
            (parentFragment as? ActivityStatusRefreshListener)?.onDaySelected(it)
        }
    }

    private fun refreshWeekData() {
        val currentWeek = activityStatistics.weeks[currentItem]
        binding.vWeekCount.week = currentWeek
        val goal = activityStatistics.getWeekGoal(currentWeek)
        //更新平均步数和完成天数
        goal?.let {
            // Completed days are shown out of 7. For example, 3 gives a progress of 0.4286 and the
            // text "3/7".
            binding.vProgress.setProgressWithAni(it.completedDays * 1.0f / 7)
            binding.tvFinishProgress.text = "${it.completedDays}/7"
            // Locale.US groups digits with commas, so 12345 shows as "12,345".
            binding.tvSteps.text =
                NumberFormat.getNumberInstance(Locale.US)
                    .format(goal.averagePace)
        } ?: let {
            // A week without a goal resets every counter to zero.
            binding.vProgress.setProgressWithAni(0f)
            binding.tvFinishProgress.text = "0/7"
            binding.tvSteps.text = "0"
        }
    }

    /**
     * 把当前周的目标统计通知给父fragment
     */
    private fun notifyStatisticsChanged() {
        // Skipped while hidden. onHiddenChange sends the update again when the fragment is shown.
        if (!isHidden) {
            val currentWeek = activityStatistics.weeks[currentItem]
            (parentFragment as? ActivityStatusRefreshListener)?.onGoalCountUpdated(
                activityStatistics.getWeekGoal(currentWeek)
            )
        }
    }

    /**
     * 按钮可点击状态
     */
    private fun updateArrowVisibility(position: Int) {
        // INVISIBLE keeps each arrow's space in the layout. With a single week, both arrows are
        // hidden.
        binding.ivLeftArrow.visibility =
            if (position == activityStatistics.weeks.lastIndex) View.INVISIBLE else View.VISIBLE
        binding.ivRightArrow.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
    }

    /**
     * 点击按钮或是滑动recyclerview停止时，更改position
     */
    private fun updatePosition(position: Int) {
        // currentItem must be set before the notify and refresh calls, since each of them indexes
        // weeks with it.
        binding.rvWeek.smoothScrollToPosition(position)
        currentItem = position
        notifyStatisticsChanged()
        notifyDaySelected()
        //更新周完成情况显示
        refreshWeekData()
        updateArrowVisibility(currentItem)
    }

    /**
     * Fetched anew on each access rather than cached, and a parent that is not a provider causes a
     * hard cast failure.
     */
    private val activityStatistics: ActivityStatistics
        get() = (parentFragment as ActivityStatisticsProvider).provideActivityStatistics()

}

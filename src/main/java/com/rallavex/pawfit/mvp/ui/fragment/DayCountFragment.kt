/*
 * Shows a pet's daily activity as a horizontally snapping list of days, with a minute-by-minute
 * chart of the centred day below it. The statistics come from the parent fragment on every read,
 * so the parent must implement ActivityStatisticsProvider. Page changes, refreshes and
 * re-initialisation all end in updatePosition or updateChart, which set the selected day, redraw
 * the chart and report the day's goal and the previous day to the parent if it is an
 * ActivityStatusRefreshListener. A listener on the pet's property changes is added in initView and
 * removed in onDestroyView, and it refreshes the adapter when "imageSignKey" changes.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.rallavex.base.ext.runRxUIThread
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.databinding.FragmentDayCountBinding
import com.rallavex.pawfit.ext.addOnPageChangedListener
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityStatistics
import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.mvp.ui.adapter.PetCircleDayCountAdapter
import com.rallavex.pawfit.mvp.ui.callback.ActivityStatisticsProvider
import com.rallavex.pawfit.mvp.ui.callback.ActivityStatusRefreshListener
import com.rallavex.pawfit.mvp.ui.callback.OnMainActivityListener
import com.rallavex.pawfit.mvp.ui.interfaces.OnShareCallback
import com.rallavex.pawfit.mvp.ui.viewpagerlayoutmanager.CenterSnapHelper
import com.rallavex.pawfit.mvp.ui.viewpagerlayoutmanager.ScaleLayoutManager
import io.reactivex.Observable

class DayCountFragment : BaseSimpleFragment(), OnMainActivityListener, OnShareCallback {

    companion object {
        @JvmStatic
        fun newInstance(): DayCountFragment {
            return DayCountFragment()
        }

        const val TAG = "DayCountFragment"
    }

    private lateinit var binding: FragmentDayCountBinding

    private val layoutId = R.layout.fragment_day_count

    /**
     * Created lazily on first use; onInit detaches and reattaches this same instance rather than
     * building a new one.
     */
    private val layoutManager: ScaleLayoutManager by lazy {
        ScaleLayoutManager(act2,
                -appDpToPx(20f), 0, true).apply {
            setMinScale(0.30882353f)
            setMoveSpeed(0.5f)
        }
    }

    private val fieldChangeListener = FieldChangeRxListener()
    private lateinit var petCircleDayCountAdapter: PetCircleDayCountAdapter

    private val snapHelper = CenterSnapHelper()

    private lateinit var selectDay: Day

    /**
     * Not cached: each read casts parentFragment, so it throws if the parent is not an
     * ActivityStatisticsProvider, and it must only be read while this fragment has a parent.
     */
    private val activityStatistics: ActivityStatistics
        get() = (parentFragment as ActivityStatisticsProvider).provideActivityStatistics()


    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return FragmentDayCountBinding.inflate(inflater, container, false)
                .apply {
                    binding = this
                }
                .root
    }

    override fun resetScrollPosition() {
        if (!isDetached) {
            binding.rvPetDayCount.stopScroll()
            binding.rvPetDayCount.scrollToPosition(layoutManager.getCurrentPosition())
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // selectDay must be set before updateChart and updateArrows run, because both read it; it
        // starts on today, whatever item the list shows.
        setSelectDay(activityStatistics.today)
        binding.rvPetDayCount.layoutManager = layoutManager
        petCircleDayCountAdapter = PetCircleDayCountAdapter(activityStatistics)
        petCircleDayCountAdapter.bindToRecyclerView(binding.rvPetDayCount)
        petCircleDayCountAdapter.setNewData(activityStatistics.days)
        snapHelper.attachToRecyclerView(binding.rvPetDayCount)
        // The arrow handlers capture this count once, at setup, so if the list was empty then,
        // both arrows do nothing.
        val itemCount = petCircleDayCountAdapter.itemCount
        binding.ivRightArrow.onClick {
            if (itemCount == 0) {
                return@onClick
            }
            // Moves to the previous index, clamped at 0: from position 3 it scrolls to 2, and from
            // 0 it stays at 0.
            binding.rvPetDayCount.smoothScrollToPosition(
                    Math.max(layoutManager.getCurrentPosition() - 1, 0)
            )
        }

        binding.ivLeftArrow.onClick {
            if (itemCount == 0) {
                return@onClick
            }
            // Moves to the next index, for example from 3 to 4.
            binding.rvPetDayCount.smoothScrollToPosition(
                    Math.min(itemCount, layoutManager.getCurrentPosition() + 1)
            )
        }
        // Every page change goes through updatePosition, which keeps the chart, the parent and the
        // arrows in step with the centred day.
        binding.rvPetDayCount.addOnPageChangedListener {
            if (!isDetached) {
                updatePosition(it)
            }
        }
        updateChart()

        fieldChangeListener.addRxListener("imageSignKey") {
            bindImageSignObservable(it)
        }
        // This registration must be paired with the removal in onDestroyView, or the pet keeps a
        // listener that touches a destroyed view.
        activityStatistics.pet.addPropertyChangeListener(fieldChangeListener)
        updateArrows(layoutManager.getCurrentPosition())

        // The detail popup starts hidden. A touch on the chart shows it for that position and
        // hour, and it hides again when the chart's scroll ends.
        binding.flDayDetail.hide()
        binding.tvDayCount.run {
            onItemTouchListener = { position, hour, event ->
                binding.flDayDetail.show(position, hour, event)
            }
            onScrollEndListener = {
                binding.flDayDetail.hide()
            }
        }

        // Returns false, so the touch is not consumed and still reaches the views beneath.
        binding.flDismissDayCount.setOnTouchListener(this::onDetailTouch)
        dispatchInit(true)
    }

    override fun onDestroyView() {
        activityStatistics.pet.removePropertyChangeListener(fieldChangeListener)
        super.onDestroyView()

    }

    override fun onRefresh() {
        // A refresh can arrive while the fragment is not added, when the adapter and parent lookup
        // are not usable.
        if (isAdded) {
            petCircleDayCountAdapter.notifyDataSetChanged()
            updateChart()
            notifyStatistics()
        }
    }

    private fun bindImageSignObservable(observable: Observable<*>) {
        observable.runRxUIThread {
            petCircleDayCountAdapter.notifyDataSetChanged()
        }
    }

    override fun onHiddenChange(hide: Boolean) {
        super.onHiddenChange(hide)
        // notifyStatistics skips work while hidden, so becoming visible again re-sends the current
        // day's goal.
        if (hide) {
            binding.flDayDetail.hide()
        } else {
            notifyStatistics()
        }
    }

    private fun setSelectDay(day: Day) {
        selectDay = day
        binding.tvDayCount.selectDay = selectDay
    }

    private fun notifySelectedDay() {
        (parentFragment as? ActivityStatusRefreshListener)?.run {
            // The parent is told about the day before selectDay, not selectDay itself.
            onDaySelected(selectDay.previous())
        }
    }

    private fun notifyStatistics() {
        // Goal updates are dropped while hidden; onHiddenChange(false) sends them once the
        // fragment is shown again.
        if (isHidden) {
            return
        }
        (parentFragment as? ActivityStatusRefreshListener)?.run {
            onGoalCountUpdated(activityStatistics.getDayGoal(selectDay))
        }
    }

    private fun updateChart() {
        // The whole chart data set is replaced from the selected day's per-minute counts.
        val map = activityStatistics.countForMinutes(selectDay)
        binding.tvDayCount.data = map
    }

    private fun updatePosition(position: Int) {
        "day updatePosition position = $position"
        // The day comes from the layout manager's current position; the position argument only
        // drives the arrows.
        setSelectDay(activityStatistics.days[layoutManager.getCurrentPosition()])
        updateChart()
        // These run after setSelectDay because each of them reads the new selectDay.
        notifyStatistics()
        notifySelectedDay()
        updateArrows(position)
    }


    // Hides the arrow that would scroll past either end of the day list
    private fun updateArrows(position: Int) {

        // With 7 days, the left arrow hides at index 6 and the right arrow hides at index 0,
        // matching the scroll directions of the click handlers.
        binding.ivLeftArrow.visibility = if (position == activityStatistics.days.size - 1) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
        binding.ivRightArrow.visibility = if (position == 0) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
    }


    /**
     * Any touch on the dismiss area closes the popup.
     */
    private fun onDetailTouch(view: View, event: MotionEvent): Boolean {
        binding.flDayDetail.hide()
        return false
    }

    override fun onTouchEvent(event: MotionEvent) {
        // Calls OnMainActivityListener's own onTouchEvent first, then closes the popup.
        super<OnMainActivityListener>.onTouchEvent(event)
        binding.flDayDetail.hide()
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        // On a later init, the snap helper and layout manager are detached and reattached in the
        // same order as in initView so the list lays out again, and then the selection is
        // recomputed.
        if (!isInit) {
            snapHelper.attachToRecyclerView(null)
            binding.rvPetDayCount.layoutManager = null
            binding.rvPetDayCount.layoutManager = layoutManager
            snapHelper.attachToRecyclerView(binding.rvPetDayCount)
            petCircleDayCountAdapter.notifyDataSetChanged()
            updatePosition(layoutManager.getCurrentPosition())
        }
        // The theme and colours from darkUtils are applied on both the first and later inits.
        binding.tvDayCount.run {
            applyTheme(isInit)
            setBackgroundColor(darkUtils.getBackgroundColor())
        }
        binding.ivLeftArrow.setTint(darkUtils.getArrowColor())
        binding.ivRightArrow.setTint(darkUtils.getArrowColor())
    }
}

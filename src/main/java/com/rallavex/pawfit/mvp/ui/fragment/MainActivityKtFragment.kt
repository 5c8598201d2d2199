/*
 * Shows one pet's activity statistics: a pet selector, a day/week/month tab strip that swaps three
 * child fragments inside fl_count, four summary figures with help bubbles, and a share button.
 * Picking a pet resets the shared ActivityStatistics object, and refreshStatistics then asks
 * MainActivityViewModel to load activities. The observed results are merged into
 * statistics.activityByDay, and the child pages are told to refresh; they read the data back
 * through provideActivityStatistics. EventBus and the day-change holder are registered only while
 * the page is visible. Sharing crops the screen below fl_count into a bitmap, caches it and opens
 * ShareActivity, with a flag and a touch lock that block a second share from starting.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayout
import com.rallavex.base.ext.isPointInView
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.onClick
import com.rallavex.base.ext.subscribeOnMainThread
import com.rallavex.base.ext.toBitmap
import com.rallavex.base.utils.AppLog
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.util.ShareUtils
import com.rallavex.pawfit.databinding.FragmentMainActivityBinding
import com.rallavex.pawfit.databinding.PopupQuestionViewBinding
import com.rallavex.pawfit.databinding.TlItemDayCountBinding
import com.rallavex.pawfit.ext.addOnEndCallback
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.isOutOfSessionError
import com.rallavex.pawfit.ext.isToday
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.toFixedFloor
import com.rallavex.pawfit.mvp.holder.DayChangeHolder
import com.rallavex.pawfit.mvp.holder.SelectPetHolder
import com.rallavex.pawfit.mvp.model.exceptions.WrapperThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityStatistics
import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.mvp.model.jsonbean.GoalCount
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.activity.ShareActivity
import com.rallavex.pawfit.mvp.ui.callback.ActivityStatisticsProvider
import com.rallavex.pawfit.mvp.ui.callback.ActivityStatusRefreshListener
import com.rallavex.pawfit.mvp.ui.callback.OnMainActivityListener
import com.rallavex.pawfit.mvp.ui.callback.PetSelectedStatusRefreshListener
import com.rallavex.pawfit.mvp.ui.holder.LottieLoadingHolder
import com.rallavex.pawfit.mvp.ui.holder.PetActivityShareView
import com.rallavex.pawfit.mvp.ui.holder.PetDayCountShareView
import com.rallavex.pawfit.mvp.ui.interfaces.OnShareCallback
import com.rallavex.pawfit.mvp.ui.interfaces.TouchableView
import com.rallavex.pawfit.mvp.ui.messenger.message.StepUpdateMessage
import com.rallavex.pawfit.mvp.ui.translate.unit.UnitHolder
import com.rallavex.pawfit.mvp.ui.translate.unit.length.Length
import com.rallavex.pawfit.mvp.ui.translate.unit.length.LengthUnit
import com.rallavex.pawfit.mvp.ui.view.BubblePopupWindow
import com.rallavex.pawfit.mvp.viewmodel.MainActivityViewModel
import com.rallavex.pawfit.point.UiPointor
import com.rallavex.pawfit.point.recordPoint
import com.rallavex.pawfit.point.setClickListener
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.min
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * selectPetHolder reports pet picks to this fragment, which it registers as its listener in its
 * lazy initializer. The fragment also hands its current statistics to the child pages and reloads
 * data on steps, day changes and retries.
 */
class MainActivityKtFragment : BaseSimpleFragment(), UiPointor, ActivityStatisticsProvider,
    ActivityStatusRefreshListener, PetSelectedStatusRefreshListener {

    private lateinit var binding: FragmentMainActivityBinding
    private val layoutId = R.layout.fragment_main_activity

    /**
     * Starts as an empty-records placeholder, so provideActivityStatistics always has an object to
     * return. It is replaced whole when the pet changes and mutated in place otherwise, by
     * updateGoals, refreshMinDay and activityByDay.putAll.
     */
    private var statistics = ActivityStatistics(PetRecord.petOfEmptyRecords())
    private var isInitialized = false
    /**
     * Index 0..2 into titles and fragments. It outlives removeAllFragments, so the same tab is
     * shown again after a pet change.
     */
    private var selectedTab = 0
    /**
     * Holds the spacer fade started in adjustSpacerHeights, so onDestroyView can cancel it.
     */
    private var animator: Animator? = null
    /**
     * The share pipeline in flight. It is disposed before a new share starts and again in
     * onDestroyView.
     */
    private var shareDisposable: Disposable? = null

    /**
     * Creating this also creates selectPetHolder, which reads binding, so the first access must
     * come after createContentView.
     */
    private val baseMainPetRefreshUtils by lazy {
        PetRefreshUtils(true).apply {
            setListener(selectPetHolder)
        }
    }
    /**
     * Built from binding views, so it must not be touched before createContentView has set
     * binding.
     */
    private val selectPetHolder by lazy {
        SelectPetHolder(act2, binding.flPetsWithArrow, binding.flCurrentPets, false).apply {
            setListener(this@MainActivityKtFragment)
        }
    }
    private val titles by lazy { arrayOf(getString2(R.string.DAY), getString2(R.string.WEEK), getString2(R.string.MONTH)) }
    /**
     * One slot per tab, in the same order as titles. A slot stays null until its tab is first
     * shown, and is null again after removeAllFragments.
     */
    private val fragments: Array<Fragment?> by lazy { arrayOfNulls<Fragment>(3) }
    /**
     * A single window serves every help bubble; showHelpPopup swaps its content view each time.
     */
    private val questionPopupWindow by lazy {
        BubblePopupWindow(act2)
    }
    private val viewModel: MainActivityViewModel by viewModel()
    private val loadingBarHolder by lazy {
        LottieLoadingHolder()
    }
    /**
     * Registered and unregistered in onHiddenChange, so day changes are only reported while the
     * page is visible.
     */
    private val dayChangeHolder by lazy {
        DayChangeHolder(act2)
    }

    /**
     * This is the first displayed pet, or null when there is none.
     */
    private val currentPet: BasePetRecord? get() = selectPetHolder.getDisplayedPets().getOrNull(0)

    override fun getPageName(): String = "activity"

    override fun getLayoutId() = layoutId

    override fun provideActivityStatistics(): ActivityStatistics = statistics

    override fun isSelectable(): Boolean = isInvisible()

    /**
     * With no pet, the page falls back to placeholder statistics with zeroed figures, and the
     * share button is dimmed to 0.2 alpha and disabled. With a pet, the work is skipped when the
     * statistics still cover today for the same pet, the same tracker and the same premium state.
     * Otherwise the statistics are rebuilt, reloaded behind the loading overlay, and the current
     * tab is shown again.
     */
    override fun onSelectAll() {
        val selectedPet = currentPet
        if (selectedPet == null) {
            removeAllFragments()
            hideLoadingOverlay()
            val statistics = ActivityStatistics(PetRecord.petOfEmptyRecords())
            binding.tvPetName.text = statistics.pet.name
            this.statistics = statistics
            onGoalCountUpdated(null)
            // Selecting the tab fires onTabSelected, which also calls showFragment. The call below
            // still runs when the tab was already selected, so that child gets created.
            if (binding.tlDaySelect.selectedTabPosition != selectedTab) {
                binding.tlDaySelect.getTabAt(selectedTab)?.select()
            }
            showFragment(selectedTab)
            binding.ivActivityShare.alpha = 0.2f
            binding.ivActivityShare.isEnabled = false
        } else {
            // Statistics built on an earlier day are rebuilt even for the same pet, so that today
            // moves forward.
            if (calendarFromMillis(statistics.today.startTime).isToday) {
                // 同一宠物、同一设备且会员状态未变时无需重新加载
                if (statistics.pet.pid == selectedPet.pid && statistics.tracker4 == (selectedPet as? PetRecord)?.tracker && statistics.isPremium2 == statistics.pet.notNullTrackerExtras.isPremium()) {
                    return
                } else {
                    AppLog.info("isToday")
                }
            } else {
                AppLog.info("isNotToday")
            }
            // Old children are dropped first, so the children showFragment creates below start
            // against the new statistics object.
            removeAllFragments()
            statistics = ActivityStatistics(selectedPet)
            binding.flCount.visibility = View.VISIBLE
            binding.tlDaySelect.visibility = View.VISIBLE
            binding.tvPetName.text = selectedPet.name
            // Passing true puts up the loading overlay; onQuerySuccess or onQueryError takes it
            // down.
            refreshStatistics(true)

            if (binding.tlDaySelect.selectedTabPosition != selectedTab) {
                binding.tlDaySelect.getTabAt(selectedTab)?.select()
            }
            showFragment(selectedTab)
            binding.ivActivityShare.alpha = 1f
            binding.ivActivityShare.isEnabled = true
        }
        // Only a hint to the runtime; it does not change the page state.
        System.gc()
    }

    override fun onClear() {
    }

    /**
     * The pet already shown was picked again: its activities are loaded again.
     */
    override fun onStatusRefresh() {
        // Passing true shows the overlay, as a full pet change does.
        refreshStatistics(true)
    }

    override fun onSelectionChanged() {
        // This is the light path: it runs only if the premium state stored in statistics still
        // matches its pet's tracker extras and today is still today. Then only the name, the goals
        // and the data are refreshed, with no overlay; any other case takes the full onSelectAll
        // path.
        if (statistics.isPremium2 == statistics.pet.notNullTrackerExtras.isPremium() && statistics.today.toCalendar().isToday) {
            currentPet?.let {
                binding.tvPetName.text = it.name
            }
            statistics.updateGoals()
            refreshStatistics(false)
        } else {
            onSelectAll()
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentMainActivityBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Attached first, so any later showLoading or hideLoading finds the holder ready.
        loadingBarHolder.attach(binding.layoutLottieLoading.root)
        initTitle()
        initEvent()
        initTabs()
        initShare()
        initCompat()
        observeViewModel()

        // With null every average becomes 0.0, so the four figures show zero values instead of
        // staying blank before data arrives.
        onGoalCountUpdated(null)
        // Forwards touches that land outside fl_count to the active child; see onActivityTouch.
        binding.vActivityTouch.setOnTouchListener(this::onActivityTouch)

        dayChangeHolder.setDayChangeListener {
            // The callback can arrive after the fragment is detached; in that case it is ignored.
            if (isAdded) {
                onSelectAll()
            }
        }

        // tvFit reports one pixel size, and all four titles take that size so that they match.
        binding.tvFit.onRefitCallback = {
            binding.tvTitleActiveHours.setTextSize(TypedValue.COMPLEX_UNIT_PX, it)
            binding.tvTitlePetDinstance.setTextSize(TypedValue.COMPLEX_UNIT_PX, it)
            binding.tvTitleRestHours.setTextSize(TypedValue.COMPLEX_UNIT_PX, it)
            binding.tvCaloriBurn.setTextSize(TypedValue.COMPLEX_UNIT_PX, it)
        }

        dispatchInit(true)
    }

    override fun onOtherPetPicked() {
        recordPoint("clk_act_menu_selected")
    }

    /**
     * Children are removed while childFragmentManager is still usable. The share stream is
     * disposed, and then the animator is cancelled before the base class tears down the view.
     */
    override fun onDestroyView() {
        hideLoadingOverlay()
        removeAllFragments()
        selectPetHolder.clearCardStack()
        shareDisposable = shareDisposable?.disposeAndNull()
        // Disposing the stream above means its handlers never clear the flag or the lock. Both are
        // reset here; otherwise the host activity would stay untouchable.
        if (isSharing()) {
            setSharingState(false)
            setActivityTouchable(true)
        }
        animator?.cancel()
        animator = null
        super.onDestroyView()
    }

    /**
     * Delivered on the main thread, and only while the page is registered, that is, while it is
     * visible. A message for the shown pet's tid reloads silently; messages for other ids are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStepUpdate(message: StepUpdateMessage?) {
        if (message == null) {
            return
        }
        // With no pet shown there is nothing to reload.
        val selectedPet = currentPet ?: return
        if (message.id == selectedPet.tid) {
            refreshStatistics(false)
        }
    }

    /**
     * @param hide true 隐藏，false 显示
     */
    override fun onHiddenChange(hide: Boolean) {
        super.onHiddenChange(hide)
        // Hiding dismisses both popups and the error view. It also stops EventBus delivery and
        // asks the view model to cancel its jobs.
        if (hide) {
            questionPopupWindow.dismiss()
            dayChangeHolder.unregister()
            selectPetHolder.dismissPopup()
            binding.fevError.hideImmediately()
            unregisterEventBus()
            viewModel.cancelJobs()
        } else {
            dayChangeHolder.register()
            registerEventBus()
        }
        // Forwarded for both states.
        baseMainPetRefreshUtils.onHiddenChanged(hide)
    }

    override fun onDaySelected(day: Day) {
        // refreshMinDay reports whether the day range changed. Only then does the page reload,
        // without the overlay.
        if (statistics.refreshMinDay(day)) {
            refreshStatistics(false)
        }
    }

    override fun onInit(isFirstTime: Boolean) {
        super.onInit(isFirstTime)
        // On later theme passes, only unselected tab labels are recoloured; the selected tab keeps
        // colorPrimaryDark.
        if (!isFirstTime) {
            for (i in 0 until binding.tlDaySelect.tabCount) {
                val tab = binding.tlDaySelect.getTabAt(i)
                if (tab != null && tab.customView != null && !tab.isSelected) {
                    tab.customView?.findViewById<TextView>(R.id.tv_tab)?.setTextColor(darkUtils.getTextPrimaryColor())
                }
            }
            selectPetHolder.applyTheme(isFirstTime)
        }
        // These theme colours are applied on every call, the first one included.
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.tvPetName.setTextColor(darkUtils.getTextPrimaryColor())
        binding.clContainer.setBackgroundColor(darkUtils.getBackgroundColor())
        darkUtils.tintImage(binding.ivArrow, darkColor = getColor2(R.color.colorImageDarkModeTint))
        darkUtils.tintImage(binding.ivActivityShare, darkColor = getColor2(R.color.colorImageDarkModeTint))

        binding.vLoadingWhite.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.vSpace.setBackgroundColor(darkUtils.getBackgroundColor())

        binding.tvTitleActiveHours.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvTitleRestHours.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvCaloriBurn.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvTitlePetDinstance.setTextColor(darkUtils.getTextPrimaryColor())

        darkUtils.tintImage(binding.criIvQuestionRestHours, darkColor = getColor2(R.color.colorImageDarkModeTint))
        darkUtils.tintImage(binding.criIvQuestionActiveHours, darkColor = getColor2(R.color.colorImageDarkModeTint))
        darkUtils.tintImage(binding.criIvQuestionPetDinstance, darkColor = getColor2(R.color.colorImageDarkModeTint))
        darkUtils.tintImage(binding.criIvQuestionCaloriBurn, darkColor = getColor2(R.color.colorImageDarkModeTint))
    }

    override fun onGoalCountUpdated(goalCount: GoalCount?) {
        // A null goalCount prints every figure as 0.0. Distance is read as meters and printed by
        // the current unit holder with 2 decimals.
        AppLog.infoWithTag("setAppLocate", "onActivityStatusRefresh " + Locale.getDefault())
        binding.criTvContentActiveHours.text = getString(R.string.unit_hours).format(
            (goalCount?.averageActive ?: 0.0).toFixedFloor(1)
        )
        val calories = goalCount?.averageCalorie ?: 0.0
        binding.caiTvContentCaloriBurn.text = getString2(R.string.unit_calories).format(calories.toFixedFloor(1))
        binding.caiTvContentRestHours.text = getString2(R.string.unit_hours).format(
            (goalCount?.averageRest ?: 0.0).toFixedFloor(1)
        )
        val distance = goalCount?.averageDistance ?: 0.0
        binding.criTvContentPetDinstance.text = UnitHolder.getUnit().formatLength(Length(distance, LengthUnit.M), 2)
    }

    private fun onQuerySuccess(success: TagSuccess) {
        // Only the activity query tag is handled; any other success tag is ignored.
        when (success.tag) {
            "QueryActivitySuccess" -> {
                hideLoading()
            }
        }
    }

    private fun onQueryError(records: TagThrowable) {
        val tag = records.tag
        val throwable = records.throwable
        // The overlay is hidden in every branch. A session error gets only a toast, a
        // WrapperThrowable shows its own message in the error view, and any other throwable shows
        // the generic load-failure text.
        when (tag) {
            "QueryActivityError" -> {
                hideLoading()
                if (throwable.isOutOfSessionError) {
                    act2.showToastText(throwable.getErrorMessage())
                } else if (throwable is WrapperThrowable) {
                    binding.fevError.show(throwable.getErrorMessage())
                } else {
                    binding.fevError.show(getString2(R.string.error_loading_activity_fail))
                }
            }
        }
    }

    private fun refreshStatistics(needAnimate: Boolean = false) {
        // Does nothing until a pet is shown. The query covers the showMinDay, minDay and today
        // range held in statistics.
        val selectedPet = currentPet ?: return
        binding.fevError.animateHide()
        if (needAnimate) {
            showLoading()
        }
        // Results come back through the observers set in observeViewModel, not from this call.
        viewModel.loadActivities(selectedPet, statistics.showMinDay, statistics.minDay, statistics.today)
    }

    private fun notifyChildListeners() {
        // Children that are not yet created, or that do not implement OnMainActivityListener, are
        // skipped.
        fragments.forEach {
            (it as? OnMainActivityListener)?.onRefresh()
        }
    }

    private fun removeAllFragments() {
        // commitNow finishes the removal before showFragment adds new children in the same caller.
        childFragmentManager.beginTransaction().apply {
            for (i in fragments.indices) {
                fragments[i]?.let {
                    // 移除失败时忽略
                    try {
                        remove(it)
                    } catch (e: Throwable) {
                        Unit
                    }
                }
                // The slot is cleared even when remove threw, so showFragment will create a fresh
                // child.
                fragments[i] = null
            }
        }.commitNow()
    }

    /**
     * Only the child at position is shown. The others are hidden, not removed, so they keep their
     * state. A child is created and added to fl_count the first time its tab is shown.
     * Positions outside 0..2 throw.
     */
    private fun showFragment(position: Int) {
        // The divider is shown only for the day tab.
        binding.viewDec.visibility = if (position == 0) View.VISIBLE else View.GONE
        childFragmentManager.beginTransaction().run {
            for (i in fragments.indices) {
                if (position != i) {
                    fragments[i]?.let(::hide)
                } else {
                    // Switching from day to week for the first time hides slot 0, creates
                    // WeekCountFragment, adds it to fl_count and shows it. Switching back to day
                    // only shows slot 0 again.
                    val fragment = (fragments[i] ?: let {
                        when (i) {
                            0 -> DayCountFragment.newInstance()
                            1 -> WeekCountFragment.newInstance()
                            2 -> MonthCountFragment.create()
                            else -> throw IndexOutOfBoundsException("")
                        }.also {
                            add(R.id.fl_count, it)
                            fragments[i] = it
                        }
                    }).also(::show)
                }
            }
            // Committed at once, so the child is attached before any code that follows reads
            // fragments.
            commitNow()
        }
    }
    private fun onActivityTouch(view: View, event: MotionEvent): Boolean {
        // 触摸点不在统计区域内时，交给当前子页面处理
        if (!binding.flCount.isPointInView(
                event.rawX,
                event.rawY
            )
        ) {
            (fragments[selectedTab] as? OnMainActivityListener)?.onTouchEvent(event)
        }
        // Returning false lets the event go on to the views underneath.
        return false
    }
    private fun registerEventBus() {
        // EventBus throws when the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * The bubble arrow is shifted 28dp from centre: to the left when isLeft is true, to the right
     * otherwise.
     */
    private fun showHelpPopup(anchorView: View, @StringRes msg: Int, isLeft: Boolean) {
        val view = PopupQuestionViewBinding.inflate(layoutInflater)
        if (isInvisible()) {
            return
        }
        view.blQuestion.offsetOfCenter = ((if (isLeft) -1 else 1) * 28f.appDpToPx()).toFloat()
        view.tvQuestion.setText(msg)
        questionPopupWindow.setBubbleView(view.root)
        questionPopupWindow.show(anchorView, Gravity.BOTTOM)
    }

    private fun createBitmapObservable(pet: BasePetRecord, position: Int): Observable<Bitmap> {
        // Day: the capture runs synchronously when subscribed. Week and month: the capture runs in
        // a message posted later, and the image is emitted from a callback. Any other position
        // throws.
        return when (position) {
            0 -> Observable.fromCallable { captureCurrentBitmap(pet) }
                .subscribeOnMainThread()

            1, 2 -> Observable.create<Bitmap> { emitter ->
                createBitmapEmitter(pet, emitter)
            }.subscribeOnMainThread()
            else -> throw IndexOutOfBoundsException("")
        }
    }

    /**
     * Keeps only the part of the container from fl_count's top down. For a container 2000 px high
     * with fl_count at y 600, the crop is 1400 px high and starts at row 600.
     */
    private fun captureCurrentBitmap(pet: BasePetRecord): Bitmap {
        val bitmap = binding.clContainer.toBitmap(measure = false)
        val start = binding.flCount.y.toInt()
        return PetDayCountShareView.createShareImage(
            act2,
            pet,
            Bitmap.createBitmap(
                bitmap,
                0,
                start,
                bitmap.width,
                bitmap.height - start
            )
        )
    }

    private fun createBitmapEmitter(
        pet: BasePetRecord,
        emitter: ObservableEmitter<Bitmap>
    ) {
        // A no-argument Handler binds to the looper of the calling thread, so the capture runs in
        // a later message on that thread.
        Handler().post {
            postBitmapCapture(emitter, pet)
        }
    }

    private fun postBitmapCapture(
        emitter: ObservableEmitter<Bitmap>,
        pet: BasePetRecord
    ) {
        // If the fragment was detached before the message ran, an error is emitted, and the
        // share's error handler unlocks touch.
        if (!isAdded) {
            emitter.onError(Throwable(""))
            return
        }
        try {
            val b = binding.clContainer.toBitmap(measure = false)
            val start = binding.flCount.y.toInt()
            // Same crop as captureCurrentBitmap. The callback emits one image and then completes
            // the stream.
            PetActivityShareView.addAppIconToBitmap(
                act2,
                pet,
                Bitmap.createBitmap(
                    b,
                    0,
                    start,
                    b.width,
                    b.height - start
                )
            ) {
                emitter.onNext(it)
                emitter.onComplete()
            }
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }

    private fun setActivityTouchable(isTouchable: Boolean) {
        (act2 as? TouchableView)?.setTouchable(isTouchable)
    }

    /**
     * The white cover swallows every touch until hideLoading or hideLoadingOverlay removes it.
     */
    fun showLoading() {
        loadingBarHolder.show()
        binding.vLoadingWhite.visibility = View.VISIBLE
        binding.vLoadingWhite.alpha = 1f
        binding.vLoadingWhite.setOnTouchListener { view, event ->
            consumeTouch(view, event)
        }
    }

    fun hideLoading() {
        loadingBarHolder.hide()
        binding.vLoadingWhite.alpha = 0f
        binding.vLoadingWhite.visibility = View.GONE
        binding.vLoadingWhite.setOnTouchListener(null)
    }

    private fun consumeTouch(v: View, event: MotionEvent): Boolean {
        // 消耗掉点击事件，这样用户就无法点击操作之后的页面
        return true
    }

    /**
     * Has the same effect as hideLoading; it is used on the no-pet path and in onDestroyView.
     */
    private fun hideLoadingOverlay() {
        loadingBarHolder.hide()
        binding.vLoadingWhite.visibility = View.GONE
        binding.vLoadingWhite.setOnTouchListener(null)
        binding.vLoadingWhite.alpha = 0f
    }

    private fun initCompat() {
        // vSpace starts opaque over the content and is faded out after the first layout pass.
        binding.vSpace.apply {
            visibility = View.VISIBLE
            alpha = 1f
        }
        ViewGlobal.doOnGlobalLayout(binding.criTvContentPetDinstance) {
            adjustSpacerHeights()
        }
    }

    /**
     * bottomSpacing is the container height minus the bottom of the distance text minus 24dp, and
     * each spacer gets the smaller of a third of that and 15dp. Example, if 24dp is 72 px and 15dp
     * is 45 px: container 1800, text bottom 1500, spacing 228, a third is 76, so each spacer is
     * 45.
     */
    private fun adjustSpacerHeights() {
        val scrollableHeight = binding.clContainer.height
        val bottomSpacing =
            scrollableHeight - (binding.criTvContentPetDinstance.y.toInt() + binding.criTvContentPetDinstance.height) - 24f.appDpToPx()
        val dy = min(bottomSpacing / 3, 15f.appDpToPx())
        // With 1 px or less to spare, including negative space, the spacers keep their layout
        // heights.
        if (dy > 1) {
            binding.spTop.run {
                layoutParams.height = dy
            }
            binding.spTop2.run {
                layoutParams.height = dy
            }
            binding.spTop3.run {
                layoutParams.height = dy
            }
        }
        // Holds full alpha for 800 ms, fades linearly to 0 over 300 ms, then removes vSpace from
        // layout.
        animator = ValueAnimator.ofFloat(1f, 0f).apply {
            startDelay = 800
            addUpdateListener { updateSpacerAlpha(it) }
            interpolator = LinearInterpolator()
            duration = 300
            addOnEndCallback { binding.vSpace?.visibility = View.GONE }
            start()
        }
    }

    private fun updateSpacerAlpha(it: ValueAnimator) {
        binding.vSpace?.alpha = it.animatedValue as Float
    }

    private fun initTabs() {
        // Tabs are added in titles order, so a tab's position matches both its fragments index and
        // selectedTab.
        titles.forEachIndexed { i, _ ->
            val tab = binding.tlDaySelect.newTab()
            val tabView = TlItemDayCountBinding.inflate(layoutInflater)
            tab.customView = tabView.root
            tabView.tvTab.text = titles[i]
            tabView.tvTab.setTextColor(
                if (i == selectedTab) getColor2(R.color.colorPrimaryDark) else darkUtils.getTextPrimaryColor()
            )
            binding.tlDaySelect.addTab(tab)
        }

        binding.tlDaySelect.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                (tab.customView?.findViewById<TextView>(R.id.tv_tab))?.setTextColor(
                    getColor2(R.color.colorPrimaryDark)
                )

                // selectedTab is updated before showFragment, so touch forwarding and sharing use
                // the new tab.
                selectedTab = tab.position
                showFragment(selectedTab)
                // Each tab records its own analytics point.
                when (selectedTab) {
                    0 -> {
                        recordPoint("clk_act_seg_day")
                    }
                    1 -> {
                        recordPoint("clk_act_seg_week")
                    }
                    2 -> {
                        recordPoint("clk_act_seg_mon")
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                (tab.customView?.findViewById<TextView>(R.id.tv_tab))?.setTextColor(
                    darkUtils.getTextPrimaryColor()
                )
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        // 拦截事件，不让穿透
        binding.vLoadingWhite.setOnTouchListener { view, event -> consumeTouch(view, event) }
    }

    private fun initEvent() {
        // Each help area records its own click point. Active hours and calories shift the bubble
        // left, rest and distance shift it right.
        binding.touchActiveHours.setClickListener("clk_act_tips_activity") {
            showHelpPopup(binding.touchActiveHours, R.string.help_active_hours, true)
        }
        binding.touchRestHours.setClickListener("clk_act_tips_rest") {
            showHelpPopup(binding.touchRestHours, R.string.help_rest_hours, false)
        }
        binding.touchCaloriBurn.setClickListener("clk_act_tips_calories") {
            showHelpPopup(binding.touchCaloriBurn, R.string.help_active_calories, true)
        }
        binding.touchPetDinstance.setClickListener("clk_act_tips_distance") {
            showHelpPopup(binding.touchPetDinstance, R.string.help_distance, false)
        }
    }

    /**
     * Set when a share starts, and cleared by the stream's error or completion handler or in
     * onDestroyView.
     */
    private var sharing = false

    private fun isSharing(): Boolean = sharing

    private fun setSharingState(isSharing: Boolean) {
        sharing = isSharing
    }

    private fun initShare() {
        binding.ivActivityShare.onClick {
            // Taps while a share is running are ignored.
            if (isSharing()) {
                return@onClick
            }
            setSharingState(true)
            // The pet and the tab are captured at tap time, so later changes do not affect this
            // share.
            val pet = statistics.pet
            shareDisposable = shareDisposable?.disposeAndNull()
            val position = selectedTab
            (fragments[position] as? OnShareCallback)?.onShareStart()
            when (position) {
                0 -> recordPoint("clk_act_share_day")
                1 -> recordPoint("clk_act_share_week")
                2 -> recordPoint("clk_act_share_month")
            }
            setActivityTouchable(false)
            // Waits 300 ms after onShareStart, then captures, saves to the share cache, and
            // switches to the main thread.
            shareDisposable = Observable.just(0)
                .delay(300, TimeUnit.MILLISECONDS)
                .flatMap { createBitmapObservable(pet, position) }
                .flatMap { ShareUtils.saveShareCacheAsync(act2, it) }
                .observeOnMainThread()
                .subscribe({
                    // The launch waits until the lifecycle is at least CREATED before starting
                    // ShareActivity.
                    lifecycleScope.launchWhenCreated {
                        startActivity(ShareActivity.createIntent(act2, pet.name, 1, it))
                        setActivityTouchable(true)
                    }
                }, {
                    setSharingState(false)
                    setActivityTouchable(true)
                }) {
                    setSharingState(false)
                    setActivityTouchable(true)
                }
        }
    }

    private fun initTitle() {
        // The retry button hides the error view and shows only the lottie bar, not the white
        // cover. It reloads without the overlay, and the query result hides the bar.
        binding.tbTitle.initStyle()
        binding.fevError.setOnRefreshClickListener {
            binding.fevError.animateHide()
            loadingBarHolder.show()
            refreshStatistics(false)
        }
    }

    private fun observeViewModel() {
        // New results are merged into goalCounts, so keys missing from this batch keep their old
        // values. Children are then told to re-read the data through provideActivityStatistics.
        viewModel.activities.observe(this) {
            // Days in the new batch overwrite the same keys in activityByDay; days not in the
            // batch keep their old values.
            statistics.activityByDay.putAll(it)
            notifyChildListeners()
        }
        viewModel.tagSuccess.observe(this) {
            onQuerySuccess(it)
        }
        viewModel.tagError.observe(this) {
            onQueryError(it)
        }
    }

    companion object {
        const val TAG = "MainActivityKtFragment"

        @JvmStatic
        fun getInstance() = MainActivityKtFragment()
    }
}

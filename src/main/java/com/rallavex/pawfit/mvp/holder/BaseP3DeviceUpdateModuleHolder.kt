/*
 * Drives a firmware update for one tracker, from the version check through the battery check, the
 * upgrade request and the wait for completion, and shows each stage through the loading dialog and
 * the shower. Presenter results come back through showSuccess and showFail, and device events come
 * back through four local broadcasts filtered by the tracker's tid. Each stage arms the next: a
 * power reply starts the upgrade, the upgrade broadcast starts a once-per-second ticker, and the
 * ticker starts a 15-second background version poll. Shared flags in UpdateStatus and
 * upgradeRequested gate which broadcasts are acted on. Call start before startUpdate or
 * onUpdateStatus, and call stop3 to unregister and dispose everything.
 */
package com.rallavex.pawfit.mvp.holder

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.subscribeOnNewThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.DeviceOnlineBroadcast
import com.rallavex.pawfit.broadcast.P3UpgradeDeviceBroadcast
import com.rallavex.pawfit.broadcast.P3UpgradeDeviceFailBroadcast
import com.rallavex.pawfit.broadcast.QueryPowerBroadcast
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.ext.compareVersionStrings
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getUpdateDuration
import com.rallavex.pawfit.ext.versionText
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.DeviceVersionContract
import com.rallavex.pawfit.mvp.contract.FotaUpgradeContract
import com.rallavex.pawfit.mvp.contract.P3DeviceUpdateModuleContract
import com.rallavex.pawfit.mvp.contract.QueryPowerContract
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceUpdateStatus
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerVersion
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.service.MqttService
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Acts as the view for the power, version and FOTA presenters, which are injected with this
 * instance as their parameter, so their callbacks land in showSuccess and showFail below.
 */
open class BaseP3DeviceUpdateModuleHolder(
    protected val ctx: BaseSimpleActivity,
    protected val app: App,
    protected val loadingView: ILoadingDialogView,
    protected val shower: P3DeviceUpdateModuleContract.Shower,
    protected val pidArray: LongArray
) :
    QueryPowerContract.IView, DeviceVersionContract.IView, FotaUpgradeContract.IView {

    companion object {
        const val TAG = "BaseP3DeviceUpdateModuleHolder"
        /**
         * Serves both as the ticker period in milliseconds and as the divisor that turns elapsed
         * milliseconds into seconds, so changing it changes both the tick rate and the count
         * scale.
         */
        val interval: Long
            get() = 1000L
    }

    /**
     * Only the first id is used to find the pet, and an empty array throws here when the holder is
     * constructed.
     */
    private val pid = pidArray[0]
    private var started = false
    private var queryPowerTimeout: Disposable? = null
    private var requestUpgradeTimeout: Disposable? = null
    private var waitingUpgrade: Disposable? = null
    private var queryVersion: Disposable? = null
    protected var upgradeRequested: Boolean = false
    /**
     * updateTimeNeed is fixed when status is first read, from the tracker's latest-version
     * duration at that moment, and later reads of the version do not change it.
     */
    private val status: UpdateStatus by lazy { UpdateStatus(trackerLatestVersion.getUpdateDuration(true)) }
    private val queryPowerBroadcast: QueryPowerBroadcast by lazy { QueryPowerBroadcast() }
    private val deviceOnlineBroadcast: DeviceOnlineBroadcast by lazy { DeviceOnlineBroadcast() }
    private val p3UpgradeDeviceBroadcast: P3UpgradeDeviceBroadcast by lazy { P3UpgradeDeviceBroadcast() }
    private val p3UpgradeFailDeviceBroadcast: P3UpgradeDeviceFailBroadcast by lazy { P3UpgradeDeviceFailBroadcast() }
    protected val pet by lazy { AppUser.getUser().getPetsById(pid) }
    /**
     * Throws if the pet has no tracker, so callers need a pet with a bound tracker.
     */
    private val tracker: TrackerRecord by lazy { pet.tracker!! }
    private val trackerLatestVersion: TrackerVersion get() = tracker.latestVersion

    private fun hideLoading() {
        loadingView.dismissLoadingDialog()
    }

    private fun registerBroadcasts() {
        queryPowerBroadcast.setListener {
            // Acts only while the power query is pending, so a late reply after the 45 s timeout
            // or a cancel is ignored.
            if (it.trackId == tracker.tid && status.waitingFinish) {
                cancelQueryPowerTimeout()
                // Upgrading goes ahead when the tracker is charging or at 40 or more on the P3
                // power scale, and otherwise the whole flow is stopped with a low-power notice.
                if (TrackerExtras.isP3Charging(it.power) || TrackerExtras.getP3PowerLevel(it.power) >= 40) {
                    fotaUpdatePresenter.startUpgrade(tracker, trackerLatestVersion, pidArray)
                    return@setListener
                }
                hideLoading()
                status.stop4()
                shower.stop()
                shower.showPowerLess()
            }
        }
        p3UpgradeFailDeviceBroadcast.setListener {
            // downloadFinished is set only once waiting has begun, so failure broadcasts before
            // the upgrade started are ignored.
            if (it.trackId == tracker.tid && status.downloadFinished) {
                finishUpdate()
                shower.showUpdateFail()
            }
        }
        p3UpgradeDeviceBroadcast.setListener {
            // upgradeRequested is true only between a successful FOTA request and its 45 s
            // timeout, so this is the only path from request to the waiting ticker.
            if (it.trackId == tracker.tid && upgradeRequested) {
                cancelRequestUpgradeTimeout()
                beginWaitingUpgrade()
                hideLoading()
            }
        }
        deviceOnlineBroadcast.setListener {
            // A device coming back online counts as success only if its reported version has
            // reached the latest version, and otherwise the ticker keeps waiting.
            if (it.trackId == tracker.tid && status.downloadFinished) {
                //升级完成
                if (tracker.version.compareVersionStrings(trackerLatestVersion.versionText) >= 0) {
                    finishUpdate()
                    cancelWaitingUpgrade()
                    shower.showUpdateSuccess()
                }
            }
        }

        localBroadcastManager.registerReceiver(queryPowerBroadcast, QueryPowerBroadcast.createIntentFilter())
        localBroadcastManager.registerReceiver(deviceOnlineBroadcast, DeviceOnlineBroadcast.createIntentFilter())
        localBroadcastManager.registerReceiver(p3UpgradeDeviceBroadcast, P3UpgradeDeviceBroadcast.createIntentFilter())
        localBroadcastManager.registerReceiver(p3UpgradeFailDeviceBroadcast, P3UpgradeDeviceFailBroadcast.createIntentFilter())
    }


    private val localBroadcastManager: LocalBroadcastManager by lazy { LocalBroadcastManager.getInstance(ctx) }
    /**
     * Tokens for the version poll thread: true lets it run one more query and false ends it, and
     * each query's callback puts the next true.
     */
    private val queue = LinkedBlockingQueue<Boolean>()


    /**
     * Runs queryVersionLoop on a new thread, and both subscriber callbacks are empty because
     * results arrive through the presenter callback and tracker state.
     */
    private fun startVersionQueryLoop() {
        queryVersion = Observable.create<Boolean> { emitter ->
            queryVersionLoop(emitter)
        }
            .subscribeOnNewThread()
            .subscribe({

            }, {

            })
    }

    private fun queryVersionLoop(emitter: ObservableEmitter<Boolean>) {
        while (true) {
            // take blocks until a token arrives, so the thread sleeps between queries and wakes on
            // the false from stopVersionQueryLoop.
            if (!queue.take() || Thread.interrupted() || emitter.isDisposed) {
                return
            }
            // The callback re-arms the loop, so a query that never calls back leaves the thread
            // blocked on the next take.
            deviceVersionPresenter.queryCurrentVersion(tracker, true) {
                queue.put(true)
            }
            try {
                // With the sleep, queries are spaced at least 15 s apart, and interruption through
                // dispose ends the loop.
                Thread.sleep(15000L)
            } catch (e: InterruptedException) {
                return
            }
        }
    }

    //放入 false 以结束版本查询循环
    private fun stopVersionQueryLoop() {
        // A false is added only to an empty queue, which is the state of a thread blocked in take,
        // so that thread wakes and returns.
        if (queue.isEmpty()) {
            queue.put(false)
        }
        queryVersion?.dispose()
        queryVersion = null
    }

    private fun cancelWaitingUpgrade() {
        stopVersionQueryLoop()
        waitingUpgrade?.dispose()
        waitingUpgrade = null
    }

    private fun cancelQueryPowerTimeout() {
        status.waitingFinish = false
        queryPowerTimeout?.dispose()
        queryPowerTimeout = null
    }

    private fun cancelRequestUpgradeTimeout() {
        upgradeRequested = false
        requestUpgradeTimeout?.dispose()
        requestUpgradeTimeout = null
    }

    private fun release() {
        shower.stop()
        status.stop4()
        cancelRequestUpgradeTimeout()
        cancelQueryPowerTimeout()
        cancelWaitingUpgrade()
        fotaUpdatePresenter.dispose()
        deviceVersionPresenter.dispose()
        queryPowerPresenter.dispose()
    }


    private val deviceVersionPresenter: DeviceVersionContract.Presenter by ctx.inject { parametersOf(this) }
    private val fotaUpdatePresenter: FotaUpgradeContract.Presenter by ctx.inject { parametersOf(this) }
    protected val queryPowerPresenter: QueryPowerContract.Presenter by ctx.inject { parametersOf(this) }

    /**
     * If no matching power broadcast cancels it within 45 s, the tracker is reported offline and
     * the flow is stopped, and the error path does the same.
     */
    private fun startQueryPowerTimeout() {
        queryPowerTimeout = Observable.just(0).delay(45, TimeUnit.SECONDS)
            .observeOnMainThread()
            .subscribe({
                cancelQueryPowerTimeout()
                shower.showTrackerOffline()
                hideLoading()
                status.stop4()
                shower.stop()
            }, {
                shower.showTrackerOffline()
                hideLoading()
                status.stop4()
                shower.stop()
                cancelQueryPowerTimeout()
            })
    }

    /**
     * Must run before any update, because stop3 does nothing unless started is set.
     */
    fun start() {
        started = true
        registerBroadcasts()
    }

    fun startUpdate() {
        // active is set by reset and cleared by stop4, so a second call while an update is in
        // progress is ignored.
        if (status.active) {
            return
        }
        status.reset()
        showRequesting()
        deviceVersionPresenter.checkVersionUpdate(tracker) { available, error ->
            if (error == null) {
                shower.showVersions()
                if (available) {
                    MqttService.startIfNeeded()
                    // Only queues the request; the flow continues in showSuccess with
                    // QueryPowerSendSuccess and then in the power broadcast.
                    queryPowerPresenter.queryPowerByTid(tracker.tid)
                } else {
                    hideLoading()
                    shower.stop()
                    status.stop4()
                    shower.showUpToDate()
                }
            } else {
                hideLoading()
                shower.stop()
                status.stop4()
                this.ctx.showToastText(error.getErrorMessage())
            }
        }
    }

    /**
     * Resumes an update already under way, with elapsed seconds taken from the reported start
     * time.
     */
    fun onUpdateStatus(deviceUpdateStatus: DeviceUpdateStatus) {
        status.updateFrom(deviceUpdateStatus)
        // If the expected duration has already passed, a single version query decides success or
        // failure instead of restarting the ticker.
        if (status.isTimeElapsed()) {
            showRequesting()
            deviceVersionPresenter.queryCurrentVersion(tracker, true) {
                hideLoading()
                //已经升级完成
                if (tracker.version.compareVersionStrings(trackerLatestVersion.versionText) >= 0) {
                    finishUpdate()
                    shower.showUpdateSuccess()
                } else {
                    finishUpdate()
                    shower.showUpdateFail()
                }
            }
        } else {
            shower.start()
            beginWaitingUpgrade()
        }
    }

    private fun showRequesting() {
        loadingView.showLoadingDialog(getString2(R.string.msg_requesting), null)
    }

    private fun beginWaitingUpgrade() {
        startWaitingUpgradeFinish()
    }

    /**
     * Every terminal path goes through here, and stop4 clears downloadFinished, which stops later
     * broadcasts and ticks from acting.
     */
    private fun finishUpdate() {
        fotaUpdatePresenter.requestFota(tracker)
        shower.stop()
        status.stop4()
    }

    override fun showSuccess(tag: String, msg: String?) {
        when (tag) {
            "QueryPowerSendSuccess" -> {
                // Opens the window in which the power broadcast is accepted, and the 45 s timeout
                // closes it.
                status.waitingFinish = true
                startQueryPowerTimeout()
            }
            "FotaRequestSuccess" -> {
                // Fed by startUpgrade from the power broadcast, this arms the upgrade broadcast
                // listener under a 45 s timeout.
                upgradeRequested = true
                startRequestUpgradeTimeout()
            }

        }
    }

    override fun showFail(tag: String, msg: String?) {
        when (tag) {
            "QueryPowerSendFail" -> {
                msg?.let {
                    this.ctx.showToastText(it)
                }
                hideLoading()
                shower.stop()
                status.stop4()
            }
            "FotaRequestFail" -> {
                msg?.let {
                    this.ctx.showToastText(it)
                }
                shower.stop()
                status.stop4()
                hideLoading()
            }
        }
    }

    /**
     * Unregistering comes before release, so no broadcast can act on a status that release has
     * just reset.
     */
    fun stop3() {
        if (!started) {
            return
        }
        unregisterBroadcasts()
        release()
    }

    private fun unregisterBroadcasts() {
        localBroadcastManager.unregisterReceiver(p3UpgradeFailDeviceBroadcast)
        localBroadcastManager.unregisterReceiver(p3UpgradeDeviceBroadcast)
        localBroadcastManager.unregisterReceiver(queryPowerBroadcast)
        localBroadcastManager.unregisterReceiver(deviceOnlineBroadcast)
    }

    /**
     * Same handling as the power timeout, but for a missing upgrade broadcast after the FOTA
     * request.
     */
    private fun startRequestUpgradeTimeout() {
        requestUpgradeTimeout = Observable.just(0).delay(45, TimeUnit.SECONDS)
            .observeOnMainThread()
            .subscribe({
                cancelRequestUpgradeTimeout()
                shower.showTrackerOffline()
                hideLoading()
                status.stop4()
                shower.stop()
            }, {
                shower.showTrackerOffline()
                hideLoading()
                status.stop4()
                shower.stop()
                cancelRequestUpgradeTimeout()
            })
    }

    private fun startWaitingUpgradeFinish() {
        AppLog.debugWithTag(
            TAG,
            "waitingUpgradeFinish"
        )

        // Arms the online and failure broadcast listeners, and checkUpgradeTick's finishUpdate
        // clears it again.
        status.downloadFinished = true
        trackerLatestVersion.getUpdateDuration(true)
        waitingUpgrade?.dispose()
        waitingUpgrade = null
        // Any earlier ticker is disposed first, so only one counts at a time.
        waitingUpgrade = Observable.interval(interval, TimeUnit.MILLISECONDS)
            .observeOnMainThread()
            .doOnSubscribe {
                // Checks straight away at elapsedSeconds, and if that check already ended the
                // update (downloadFinished is cleared by stop4), the ticker is disposed before its
                // first tick.
                checkUpgradeTick(status.elapsedSeconds)
                if (!status.downloadFinished) {
                    it.dispose()
                }
            }
            .observeOnMainThread()
            .subscribe({
                // interval emits 0 after the first second, so with elapsedSeconds = 10 the counts
                // run 10 at subscribe, then 11, 12 and on.
                checkUpgradeTick(it + status.elapsedSeconds + 1)
            }, {
                AppLog.errorWithTag(
                    TAG,
                    "waitingUpgradeFinish err = ${it.message}")
            })
    }

    /**
     * it is the count of seconds since the upgrade started, and it is stored as currentCount
     * before the checks.
     */
    private fun checkUpgradeTick(it: Long) {
        AppLog.debugWithTag(
            TAG,
            "waitingUpgradeFinish count = $it"
        )
        status.currentCount = it
        // The local copy shadows the field, so the elapsed check and the progress use values from
        // before finishUpdate resets the real status.
        val status = status.clone()

        //再次确保升级真正完成
        if (tracker.version.compareVersionStrings(
                trackerLatestVersion.versionText
            ) >= 0
        ) {
            finishUpdate()
            cancelWaitingUpgrade()
            shower.showUpdateSuccess()
        } else if (status.isTimeElapsed()) {
            finishUpdate()
            cancelWaitingUpgrade()
            shower.hideProgress()
            shower.showUpdateFail()
        } else {
            //如果等待时间超过15s
            if (it >= 15L) {
                if (queryVersion == null) {
                    // Clearing first drops a leftover false from an earlier stop, which would
                    // otherwise end the new loop at once.
                    queue.clear()
                    startVersionQueryLoop()
                    queue.put(true)
                }
            }
            shower.updateProgress(status.getEstimatedProgress())
        }
    }


    /**
     * Tracks counts in interval units (seconds), and updateTimeNeed is the count at which the
     * upgrade is treated as overdue.
     */
    class UpdateStatus(
        val updateTimeNeed: Long  //升级所需时间
    ) : Cloneable {
        var active = false
        var waitingFinish = false
        var downloadFinished: Boolean = false
        var elapsedSeconds = 0L
        var currentCount: Long = 0L  //当前实时计数
        var realProgress: Double = 0.0  //服务器返回的实时下载进度, 上一条,
        var lastProgressCount: Long = 0L  //realProgress对应的有效时间
        var downloadFinishTime: Long = -1L

        /**
         * reset runs first, so this also marks the status active and clears downloadFinished and
         * waitingFinish.
         */
        fun updateFrom(deviceUpdateStatus: DeviceUpdateStatus) {
            reset()
            // For example, a start 90 000 ms ago gives elapsedSeconds = 90.
            elapsedSeconds =
                (System.currentTimeMillis() - deviceUpdateStatus.startTime) / interval

            currentCount = elapsedSeconds
            realProgress = deviceUpdateStatus.realProgress
            downloadFinishTime = deviceUpdateStatus.isDownloadFinish()
            lastProgressCount = deviceUpdateStatus.lastProgressCount
        }

        /**
         * A shallow copy is a full snapshot here because every field is a primitive.
         */
        public override fun clone(): UpdateStatus {
            return super.clone() as UpdateStatus
        }

        /**
         * Marks the status active while clearing every progress field, so startUpdate and
         * updateFrom begin from zero.
         */
        fun reset() {
            waitingFinish = false
            active = true
            downloadFinishTime = -1L
            realProgress = 0.0
            downloadFinished = false
            lastProgressCount = 0L
            currentCount = 0L
            elapsedSeconds = 0L
        }

        /**
         * 返回预估进度
         * progress = realProgress + (currentCount - lastProgressCount) * (1 - realProgress) / (updateTimeNeed - lastProgressCount)
         */
        fun getEstimatedProgress(): Double {
            // Interpolates linearly from the last reported progress to 1.0 at updateTimeNeed; for
            // example, realProgress 0.4, lastProgressCount 20, updateTimeNeed 120 and currentCount
            // 70 give 0.4 + 50 × 0.6 / 100 = 0.7.
            return (realProgress + (currentCount - lastProgressCount) * (1.0 - realProgress) / (updateTimeNeed - lastProgressCount)) * 1f
        }

        fun isTimeElapsed(): Boolean {
            return currentCount >= updateTimeNeed
        }

        /**
         * Clears everything like reset but leaves active false, which lets startUpdate run again.
         */
        fun stop4() {
            reset()
            active = false
        }

    }

}

/*
 * Drives a firmware upgrade of one pet's tracker from version check to success or failure,
 * reporting each stage to the shower and the loading dialog. startUpdate checks the version and
 * asks for the battery level. The "QueryPowerSendSuccess" callback arms a 30-second timeout, and a
 * matching power broadcast with enough charge starts the upgrade. The "FotaRequestSuccess"
 * callback begins a once-per-second tick loop; each tick and the local broadcasts for file
 * progress, download completion and the device coming online update the shared UpdateStatus, which
 * yields the estimated progress and the time limit. start must run before broadcasts arrive, and
 * stopIfStarted unregisters them and disposes every timer and presenter.
 */
package com.rallavex.pawfit.mvp.holder

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.subscribeOnNewThread
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.DeviceOnlineBroadcast
import com.rallavex.pawfit.broadcast.FileProgressBroadcast
import com.rallavex.pawfit.broadcast.FotaUpgradeBroadcast
import com.rallavex.pawfit.broadcast.QueryPowerBroadcast
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.ext.compareVersionStrings
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getUpdateDuration
import com.rallavex.pawfit.ext.versionText
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.DeviceUpdateModuleContract
import com.rallavex.pawfit.mvp.contract.DeviceVersionContract
import com.rallavex.pawfit.mvp.contract.FotaUpgradeContract
import com.rallavex.pawfit.mvp.contract.QueryPowerContract
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceUpdateStatus
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerVersion
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.service.MqttService
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * Acts as the view of the power, version and upgrade contracts. pidArray must not be empty,
 * because its first entry is read when the holder is built and selects the pet.
 */
open class BaseDeviceUpdateModuleHolder(
    protected val ctx: BaseSimpleActivity,
    protected val app: App,
    protected val loadingView: ILoadingDialogView,
    protected val shower: DeviceUpdateModuleContract.Shower,
    protected val pidArray: LongArray
) : QueryPowerContract.IView, DeviceVersionContract.IView, FotaUpgradeContract.IView {

    private val pid: Long = pidArray[0]
    private var started = false
    /**
     * Built on first use, so the update duration taken from the tracker's latest version stays
     * fixed for this holder's lifetime.
     */
    private val status by lazy {
        UpdateStatus(latestVersion2.getUpdateDuration(false))
    }
    private var queryPowerTimeout: Disposable? = null
    private var versionQueryDisposable: Disposable? = null
    private var upgradeWaitDisposable: Disposable? = null
    private val queryPowerBroadcast: QueryPowerBroadcast by lazy { QueryPowerBroadcast() }
    private val fileProgressBroadcast: FileProgressBroadcast by lazy { FileProgressBroadcast() }
    private val fotaUpgradeBroadcast: FotaUpgradeBroadcast by lazy { FotaUpgradeBroadcast() }
    private val deviceOnlineBroadcast: DeviceOnlineBroadcast by lazy { DeviceOnlineBroadcast() }
    protected val pet: PetRecord by lazy { AppUser.getUser().getPetsById(pid) }
    protected val petRecord: PetRecord
        get() = pet
    /**
     * Throws if the pet has no tracker; every tid check in the broadcast listeners goes through
     * this record.
     */
    private val tracker: TrackerRecord by lazy { petRecord.tracker!! }
    private val trackerRecord: TrackerRecord
        get() = tracker
    private val localBroadcastManager: LocalBroadcastManager by lazy { LocalBroadcastManager.getInstance(ctx) }
    /**
     * Hands tokens to the version-query thread: true lets it run one more query, and false makes
     * it exit.
     */
    private val versionQueue = LinkedBlockingQueue<Boolean>()
    /**
     * Each presenter is resolved lazily from the activity's Koin scope with this holder as its
     * view.
     */
    private val deviceVersionPresenter by ctx.inject<DeviceVersionContract.Presenter> {
        parametersOf(this)
    }
    private val fotaUpgradePresenter by ctx.inject<FotaUpgradeContract.Presenter> {
        parametersOf(this)
    }
    private val queryPowerPresenter by ctx.inject<QueryPowerContract.Presenter> {
        parametersOf(this)
    }
    protected val queryPowerPresenterValue: QueryPowerContract.Presenter
        get() = queryPowerPresenter
    private val latestVersion2: TrackerVersion
        get() {
            return trackerRecord.latestVersion
        }

    private fun showRequesting() {
        loadingView.showLoadingDialog(getString2(R.string.msg_requesting), null)
    }

    /**
     * stop2 drops active and waitingUpgrade, so pending listeners and a running tick loop treat
     * the upgrade as over.
     */
    private fun finishUpgrade() {
        fotaUpgradePresenter.requestFota(trackerRecord)
        shower.stop()
        status.stop2()
    }

    private fun unregisterReceivers() {
        localBroadcastManager.unregisterReceiver(fotaUpgradeBroadcast)
        localBroadcastManager.unregisterReceiver(queryPowerBroadcast)
        localBroadcastManager.unregisterReceiver(deviceOnlineBroadcast)
        localBroadcastManager.unregisterReceiver(fileProgressBroadcast)
    }

    private fun waitUpgradeFinish() {
        status.waitingUpgrade = true
        latestVersion2.getUpdateDuration(false)
        upgradeWaitDisposable?.dispose()
        upgradeWaitDisposable = null
        upgradeWaitDisposable =
            Observable.interval(getPollInterval(), TimeUnit.MILLISECONDS)
                .observeOnMainThread()
                .doOnSubscribe {
                    // Runs one check at the restored tick before the first interval fires. If that
                    // check already ended the wait, the subscription is disposed here, because
                    // upgradeWaitDisposable is not yet assigned and stopWaitUpgrade cannot reach
                    // it.
                    checkUpgradeFinish(status.estimatedTime)
                    if (!status.waitingUpgrade) {
                        it.dispose()
                    }
                }
                .observeOnMainThread()
                .subscribe({
                    // Interval emits 0, 1, 2, so with estimatedTime 40 the ticks after the initial
                    // check are 41, 42 and so on, continuing the restored count.
                    checkUpgradeFinish(it + status.estimatedTime + 1)
                }, {
                })
    }

    /**
     * If no matching power reply clears this within 30 seconds, the tracker is reported offline
     * and the attempt stops; the error branch does the same.
     */
    private fun createQueryPowerTimeout() {
        queryPowerTimeout = Observable.just(0)
            .delay(30, TimeUnit.SECONDS)
            .observeOnMainThread()
            .subscribe({
                stopQueryPowerTimeout()
                shower.showTrackerOffline()
                hideLoading()
                status.stop2()
                shower.stop()
            }, {
                shower.showTrackerOffline()
                hideLoading()
                status.stop2()
                shower.stop()
                stopQueryPowerTimeout()
            })
    }

    private fun checkUpgradeFinish(count: Long) {
        status.elapsed = count
        // Shallow copy, so the time-up test and the progress read below use one snapshot of the
        // fields set here.
        val isTimeUp = status.clone()
        val isVersionMatch = trackerRecord.version.compareVersionStrings(latestVersion2.versionText) >= 0
        // A version at or above the latest wins over the time limit, and the bar moves only when
        // neither holds.
        when {
            isVersionMatch -> {
                finishUpgrade()
                stopWaitUpgrade()
                shower.showUpdateSuccess()
            }
            isTimeUp.isTimeUp() -> {
                finishUpgrade()
                stopWaitUpgrade()
                shower.hideProgress()
                shower.showFailed()
            }
            else -> {
                // From tick 15 on, starts the polling thread once and seeds the queue with a
                // single true so that it queries right away.
                if (count >= 15 && versionQueryDisposable == null) {
                    versionQueue.clear()
                    startVersionQuery()
                    versionQueue.put(true)
                }
                shower.showProgress(isTimeUp.estimatedProgress)
            }
        }

    }

    private fun stopVersionQuery() {
        // A false is added only when the queue is empty; it wakes a thread blocked in take so that
        // the thread exits.
        if (versionQueue.isEmpty()) {
            versionQueue.put(false)
        }
        versionQueryDisposable?.dispose()
        versionQueryDisposable = null
    }

    private fun stopWaitUpgrade() {
        stopVersionQuery()
        upgradeWaitDisposable?.dispose()
        upgradeWaitDisposable = null
    }

    private fun stopQueryPowerTimeout() {
        status.running = false
        queryPowerTimeout?.dispose()
        queryPowerTimeout = null
    }

    /**
     * Stops the timers and the query thread before disposing the presenters, so no tick or query
     * reaches a disposed presenter.
     */
    private fun release() {
        shower.stop()
        status.stop2()
        stopQueryPowerTimeout()
        stopWaitUpgrade()
        fotaUpgradePresenter.dispose()
        deviceVersionPresenter.dispose()
        queryPowerPresenter.dispose()
    }

    private fun hideLoading() {
        loadingView.dismissLoadingDialog()
    }


    private fun initBroadcasts() {
        queryPowerBroadcast.setListener {
            // Replies count only for this tracker and only while running is set;
            // stopQueryPowerTimeout clears it, so a reply after the timeout is ignored.
            if (it.trackId == trackerRecord.tid && status.running) {
                stopQueryPowerTimeout()
                // A reported power below 2 ends the attempt as too low to upgrade.
                if (it.power < 2) {
                    hideLoading()
                    status.stop2()
                    shower.stop()
                    shower.showPowerLess()
                } else {
                    //开始升级
                    fotaUpgradePresenter.startUpgrade(trackerRecord, latestVersion2, pidArray)
                }
            }
        }

        fotaUpgradeBroadcast.setListener {
            // Only the first notice counts: once downloadFinish holds a tick, later notices are
            // ignored.
            if (it.trackId == trackerRecord.tid && status.waitingUpgrade && status.downloadFinish == -1L) {
                startUpgradeProgress()
            }
        }

        /**
         * 设备从离线到在线，回调此方法
         */
        deviceOnlineBroadcast.setListener {
            // A reconnect ends the wait early when the stored version already matches, without
            // waiting for the next tick.
            if (it.trackId == trackerRecord.tid && status.waitingUpgrade) {
                val isVersionMatch =
                    trackerRecord.version.compareVersionStrings(latestVersion2.versionText) >= 0
                if (isVersionMatch) {
                    finishUpgrade()
                    stopWaitUpgrade()
                    shower.showUpdateSuccess()
                }
            }
        }

        fileProgressBroadcast.setListener {
            if (it.trackId == trackerRecord.tid && it.isFota) {
                if (status.downloadFinish != -1L) {
                    return@setListener
                }
                // A value that would pull the bar back is dropped. With estimatedProgress 0.44, a
                // report of 0.5 scales to 0.4 and is ignored, while 0.6 scales to 0.48 and is
                // kept.
                if (status.estimatedProgress > it.value * 0.8) {
                    return@setListener
                }
                status.progress = Math.max(it.value, status.progress)
                // Anchors the extrapolation in estimatedProgress at this tick, so the bar grows
                // from the reported value.
                status.lastProgressCount = status.elapsed
                fotaUpgradePresenter.updateProgress(trackerRecord, status.progress, status.lastProgressCount)
            }
        }

        localBroadcastManager.registerReceiver(fileProgressBroadcast, FileProgressBroadcast.createIntentFilter())
        localBroadcastManager.registerReceiver(queryPowerBroadcast, QueryPowerBroadcast.createIntentFilter())
        localBroadcastManager.registerReceiver(fotaUpgradeBroadcast, FotaUpgradeBroadcast.createIntentFilter())
        localBroadcastManager.registerReceiver(deviceOnlineBroadcast, DeviceOnlineBroadcast.createIntentFilter())
    }

    /**
     * Each loop on its own thread blocks for a token, asks for the current version and sleeps 15
     * seconds. Queries therefore come no faster than every 15 seconds, and only after the previous
     * callback put a token back.
     */
    private fun startVersionQuery() {
        versionQueryDisposable = Observable.create<Boolean> { emitter ->
            while (true) {
                val isAlive = versionQueue.take()
                // The loop ends on a false token, an interrupt or disposal of the emitter.
                if (!isAlive || Thread.interrupted() || emitter.isDisposed) {
                    break
                }
                deviceVersionPresenter.queryCurrentVersion(trackerRecord, true) {
                    versionQueue.put(true)
                }
                try {
                    Thread.sleep(15000L)
                } catch (e: InterruptedException) {
                    break
                }

            }
        }.subscribeOnNewThread()
            .subscribe({

            }, {

            })
    }

    /**
     * Setting progress to full and recording this tick in downloadFinish and lastProgressCount
     * switches estimatedProgress to its second phase, starting at 0.8.
     */
    private fun startUpgradeProgress() {
        status.progress = 1.0
        status.downloadFinish = status.elapsed
        status.lastProgressCount = status.downloadFinish
        fotaUpgradePresenter.reportCount(trackerRecord, status.downloadFinish)
        shower.showDownloaded()
    }


    /**
     * Either failure tag stops the attempt and shows the message when one is given; other tags are
     * ignored.
     */
    override fun showFail(tag: String, msg: String?) {
        when (tag) {
            "QueryPowerSendFail" -> {
                if (msg != null) {
                    ctx.showToastText(msg)
                }
                hideLoading()
                shower.stop()
                status.stop2()
            }
            "FotaRequestFail" -> {
                if (msg != null) {
                    ctx.showToastText(msg)
                }
                shower.stop()
                status.stop2()
                hideLoading()
            }
        }
    }


    fun startUpdate() {
        // An active attempt blocks a second start. reset sets active, and stop2 clears it on every
        // path that ends the attempt.
        if (status.active) {
            return
        }
        status.reset()
        showRequesting()
        deviceVersionPresenter.checkVersionUpdate(trackerRecord) { needUpdate, versionError ->
            if (versionError == null) {
                shower.showVersions()
                if (needUpdate) {
                    MqttService.startIfNeeded()
                    queryPowerPresenter.queryPowerByTid(trackerRecord.tid)
                } else {
                    hideLoading()
                    shower.stop()
                    status.stop2()
                    shower.showUpToDate()
                }
            } else {
                hideLoading()
                shower.stop()
                status.stop2()
                ctx.showToastText(versionError
                    .getErrorMessage())
            }
        }
    }

    /**
     * The flag lets stopIfStarted skip unregistering receivers that were never registered.
     */
    fun start() {
        started = true
        initBroadcasts()
    }

    fun onDeviceUpdateStatus(deviceUpdateStatus: DeviceUpdateStatus) {
        status.applyDeviceStatus(deviceUpdateStatus)
        // If the saved run has already used up the update duration, one version query decides
        // success or failure instead of resuming the tick loop.
        if (status.isTimeUp()) {
            showRequesting()
            deviceVersionPresenter.queryCurrentVersion(trackerRecord, true) {
                hideLoading()
                val isVersionMatch = trackerRecord.version.compareVersionStrings(latestVersion2.versionText) >= 0
                if (isVersionMatch) {
                    finishUpgrade()
                    shower.showUpdateSuccess()
                } else {
                    finishUpgrade()
                    shower.showFailed()
                }
            }

        } else {
            shower.start()
            if (status.downloadFinish != -1L) {
                shower.showDownloaded()
            }
            // Reuses the upgrade-request success path, so the tick loop restarts from the restored
            // tick count.
            showSuccess("FotaRequestSuccess")
        }
    }

    fun stopIfStarted() {
        if (!started) {
            return
        }
        unregisterReceivers()
        release()
    }

    override fun showSuccess(tag: String, msg: String?) {
        when (tag) {
            "QueryPowerSendSuccess" -> {
                status.running = true
                createQueryPowerTimeout()
            }
            "FotaRequestSuccess" -> {
                waitUpgradeFinish()
                hideLoading()
            }
        }

    }

    companion object {
        const val TAG = "DeviceUpdateModule"

        /**
         * 升级等待时，轮询一次需要的时间
         */
        fun getPollInterval(): Long {
            // One tick is one second; both the wait loop and the tick count restored from a start
            // time use this length.
            return 1000L
        }

    }

    /**
     * Mutable state of one upgrade attempt, counted in ticks, with updateTimeNeed as the tick
     * limit.
     */
    class UpdateStatus(val updateTimeNeed: Long) : Cloneable {

        var active: Boolean = false//是否在更新
        var running: Boolean = false
        var waitingUpgrade: Boolean = false //是否在等待升级
        var downloadFinish: Long = -1L//下载完成的，比较下次返回时得时间  -1 表示未下载完成  否则为下载完成时得次数
        var estimatedTime: Long = 0L//恢复状态时已经过的 tick 数
        var elapsed: Long = 0L//已经过的 tick 数
        var progress: Double = 0.0
        var lastProgressCount = 0L

        public override fun clone(): UpdateStatus {
            return super.clone() as UpdateStatus
        }

        /**
         * 应用广播的状态。
         * 通过现在时间和开始升级时间 做差，计算出更新过了多少 tick
         */
        fun applyDeviceStatus(deviceUpdateStatus: DeviceUpdateStatus) {
            reset()
            // Example: a start time 90,500 ms ago gives 90 ticks after integer division by 1000.
            // The same value seeds estimatedTime so that the wait loop continues from there.
            elapsed = (System.currentTimeMillis() - deviceUpdateStatus.startTime) / getPollInterval()
            estimatedTime = elapsed
            progress = deviceUpdateStatus.getRealProgress()
            downloadFinish = deviceUpdateStatus.isDownloadFinish
            lastProgressCount = deviceUpdateStatus.lastProgressCount
        }

        val estimatedProgress: Double
            get() {
                if (downloadFinish == -1L) {
                    // Before the download ends, the remaining share is spread linearly up to
                    // updateTimeNeed and scaled to 0.8. For example, progress 0.5, elapsed 30,
                    // lastProgressCount 20 and updateTimeNeed 120 give (0.5 + 10 × 0.5 / 100) ×
                    // 0.8 = 0.44.
                    return (progress + (elapsed - lastProgressCount) * (1.0 - progress) / (updateTimeNeed - lastProgressCount)) * 0.8
                } else {
                    val afterDownloaded = 0.2
                    // 表示下载完成后，开始等待升级，progress从0.8 到 1 再到提示升级成功
                    val percent = 0.8
                    // After the download, progress is 1.0, so the bar starts at 0.8 and gains the
                    // last 0.2 linearly: 50 ticks into a remaining span of 100 gives 0.9.
                    return progress.times(percent) + afterDownloaded.times(elapsed - lastProgressCount) / (updateTimeNeed - lastProgressCount)
                }
            }

        /**
         * Marks the attempt active while zeroing every counter; downloadFinish returns to -1,
         * meaning not downloaded.
         */
        fun reset() {
            running = false
            active = true
            downloadFinish = -1L
            progress = 0.0
            waitingUpgrade = false
            estimatedTime = 0L
            lastProgressCount = 0L
            elapsed = 0L
        }

        /**
         * Clears the counters like reset, but leaves active false so that startUpdate may run
         * again.
         */
        fun stop2() {
            reset()
            active = false
        }

        /**
         * With updateTimeNeed 120, the attempt counts as timed out from tick 120 on.
         */
        fun isTimeUp(): Boolean {
            return elapsed >= updateTimeNeed
        }
    }

}

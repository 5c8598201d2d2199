/*
 * Finds which of the user's pets have trackers whose firmware can be updated, and keeps a saved
 * update status limited to pets that still have trackers. saveGuideShown queries the current and
 * latest version of every tracker-bearing pet concurrently and collects the trackers that are
 * behind. On the main thread it applies a once-per-day gate through lastDeviceUpdateCheckTime
 * before showing their pet ids. queryLastUpdate reads the stored DeviceUpdateStatus synchronously
 * and either clears it or rewrites it with the filtered pid list.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.ext.compareVersion
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.getTrackerRecordByTid
import com.rallavex.pawfit.ext.isToday
import com.rallavex.pawfit.mvp.contract.DeviceUpdateCheckerContract
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceUpdateStatus
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerVersion
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import java.util.LinkedList

class DeviceUpdateCheckerPresenter(
    private val view: DeviceUpdateCheckerContract.IView,
    private val recordDataRepository: RecordDataRepository,
    private val trackDataRepository: TrackDataRepository
) : DeviceUpdateCheckerContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun checkUpdate() {
    }

    /**
     * When the flag is false, the view is told there is no update even if some trackers are
     * behind.
     */
    override fun saveGuideShown(isPetCardFunctionGuideShow: Boolean) {
        val user = AppUser.getUser()
        //只抽出有tracker的宠物，并发请求检查每个Tracker的更新。
        add(Observable.fromIterable(user.pets.filter { it.hasTracker() })
            .flatMap { pet ->
                val tracker = pet.tracker ?: return@flatMap Observable.empty()
                //检查tracker是否可以更新到最新版本
                val currentObservable = trackDataRepository.queryCurrentVersion(user, tracker, false)
                    .onErrorResumeNext(Observable.empty())
                    .map { tracker to it }
                // If the current-version query fails, it resumes as empty, so zip completes
                // without emitting and only that tracker is dropped. An error from
                // queryLatestVersion is not caught here and reaches the error handler below.
                Observable.zip(
                    currentObservable,
                    trackDataRepository.queryLatestVersion(user, tracker),
                    BiFunction<Pair<TrackerRecord, TrackerVersion>, TrackerVersion, Pair<TrackerRecord, Boolean>> { trackerWithVersion, lastestVersion ->
                        //tracker的最新版本大于本地版本则需要更新
                        if (trackerWithVersion.second.compareVersion(lastestVersion) < 0) {
                            tracker to true
                        } else {
                            tracker to false
                        }
                    })
                    .filter { it.second }
                    .map { it.first }
            }
            .toList()
            .observeOnMainThread()
            .subscribe({
                val trackers = it.filterIsInstance<TrackerRecord>()
                // Each collected tracker is looked up again among the user's records by tid, and
                // any tid the user no longer has is dropped.
                val currentVersion =  trackers.map { tracker ->
                    user.getTrackerRecordByTid(tracker.tid)
                }.filterNotNull()
                val calendar = calendarFromMillis(recordDataRepository.lastDeviceUpdateCheckTime)
                // A zero timestamp means no check has been recorded yet. That first call stores 1
                // and reports nothing, and later calls see a calendar at the epoch, which is not
                // today.
                if(recordDataRepository.lastDeviceUpdateCheckTime == 0L){
                    recordDataRepository.lastDeviceUpdateCheckTime = 1
                    view.showNoUpdate()
                }else if(!isPetCardFunctionGuideShow){
                    view.showNoUpdate()
                }else if (calendar.isToday) {
                    view.showNoUpdate()
                } else {
                    // The time is stored before the result is known, so an empty result also uses
                    // up the day's check.
                    recordDataRepository.lastDeviceUpdateCheckTime = System.currentTimeMillis()
                    if (currentVersion.isNotEmpty()) {
                        //获取对应最新版本的tracker列表，获取其绑定的宠物
                        val pids = LinkedList<Long>().apply {
                            // The pid order follows the order in which flatMap merged the finished
                            // version checks, not the order of user.pets.
                            addAll(currentVersion.map { currentTracker -> currentTracker.pid })
                        }
                        view.showUpdatablePets(pids)
                    } else {
                        view.showNoUpdate()
                    }
                }
            }, {
                view.showNoUpdate()
            }))
    }

    override fun queryLastUpdate(callback: ((DeviceUpdateStatus?) -> Unit)?) {
        val user = AppUser.getUser()
        val status = trackDataRepository.getUpdateStatus(user)
        Logger.d("DeviceUpdateStatus :${GsonsHolder.getGson().toJson(status)}")
        if(status == null){
            callback?.invoke(null)
            return
        }
        //只保留仍绑定tracker的宠物
        val pids = status.pidArray.filter {
            user.getPetsById(it)?.hasTracker() == true
        }
        // The status is cleared when the first pet has lost its tracker. For example, with
        // pidArray [5, 7], if pet 5 lost its tracker the filtered list is [7], 5 != 7, and the
        // status is wiped. If pet 7 lost it instead, the filtered list is [5], so the status is
        // saved back as [5].
        if (status.pidArray.isEmpty() || pids.isEmpty() || status.pidArray[0] != pids[0]) {
            trackDataRepository.saveUpdateStatus(user,null)
            callback?.invoke(null)
            return
        }else{
            status.pidArray = pids
            trackDataRepository.saveUpdateStatus(user,status)
            callback?.invoke(status)
            return
        }
    }
}

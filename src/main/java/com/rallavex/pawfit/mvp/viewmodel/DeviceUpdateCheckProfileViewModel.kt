package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getPetByTid
import com.rallavex.pawfit.ext.releaseNotesWithTitle
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerVersion
import com.rallavex.pawfit.mvp.model.jsonbean.VersionSuccessInfo
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.P3TrackerRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData
import java.util.LinkedList
import kotlinx.coroutines.launch

/**
 * The profile page's form of [DeviceUpdateCheckViewModel]: the same firmware check, with the
 * trackers that need an update handed to the page, and the updates that finished since the last
 * visit.
 */
class DeviceUpdateCheckProfileViewModel(
    recordDataRepository: RecordDataRepository,
    trackDataRepository: TrackDataRepository,
    private val trackerRepository: P3TrackerRepository
) : DeviceUpdateCheckViewModel(recordDataRepository, trackDataRepository, trackerRepository) {

    private val devicesUpdate = NoLiveData<LinkedList<Pair<Long, Long>>>()
    private val updateSuccess = NoLiveData<List<VersionSuccessInfo>>()

    fun devicesUpdateData(): NoLiveData<LinkedList<Pair<Long, Long>>> = devicesUpdate

    fun updateSuccessData(): NoLiveData<List<VersionSuccessInfo>> = updateSuccess

    fun checkUpdate() {
        queryAllUpdate()
        loadUpdateSuccess()
    }

    override fun onUpdatesFound(queue: LinkedList<Pair<Long, Long>>) {
        super.onUpdatesFound(queue)
        devicesUpdate.setNoLiveValue(LinkedList(queue))
    }

    /**
     * The user dismissed the update prompt: the queued trackers are dropped.
     */
    fun ignoreUpdate() {
        trackerRepository.clearLocationQueue()
    }

    /**
     * Each finished update is reported once; the records are removed after they are read.
     */
    private fun loadUpdateSuccess() {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            try {
                val records = trackerRepository.queryUserVersionSuccessList(user)
                if (records.isEmpty()) return@launch
                val infos = records.mapNotNull { record ->
                    val tracker = user.getPetByTid(record.tid)?.tracker ?: return@mapNotNull null
                    // The record keeps the installed version's details as JSON.
                    val version = record.versionInfo?.let {
                        GsonsHolder.getConvertor().fromJson(it, TrackerVersion::class.java)
                    } ?: return@mapNotNull null
                    VersionSuccessInfo(tracker, version, version.releaseNotesWithTitle)
                }
                trackerRepository.deleteUserVersionSuccessList(user)
                updateSuccess.setNoLiveValue(infos)
            } catch (e: Throwable) {
                AppLog.errorWithTag(TAG, AppLog.getStackTraceString2(e))
            }
        }
    }
}

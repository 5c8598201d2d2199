package com.rallavex.pawfit.mvp.viewmodel

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.getOrThrow
import com.rallavex.pawfit.ext.mapToAwaitAll
import com.rallavex.pawfit.mvp.model.jsonbean.ActivityStatistics
import com.rallavex.pawfit.mvp.model.jsonbean.HttpTimeOut
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.rx2.awaitSingle

/**
 * Runs every login init job in the receiver scope, so a job that cancels or fails that scope
 * ends the whole init.
 */
internal suspend fun CoroutineScope.loginInitTime(record: UserRecord, model: GetUserViewModel) {
    val startTime = System.currentTimeMillis()
    loginInitJobs(this, model, record)
    AppLog.debugWithTag(GetUserViewModel.LOG_TAG, "loginInitJobs usage time = ${System.currentTimeMillis() - startTime}")
}

internal suspend fun GetUserViewModel.queryCurrentUserWithRetry(retryCount: Int, timeOut: HttpTimeOut) {
    coroutineScope { queryCurrentUserTimed(this@queryCurrentUserWithRetry, this, retryCount, timeOut) }
}

/**
 * Fetches the user's own pets (the repository stores them on the record), then their location
 * caches; a failed cache request cancels [scope].
 */
internal suspend fun initPetJob(model: GetUserViewModel, scope: CoroutineScope, record: UserRecord) {
    val pets = model.petDataRepository.queryRemotePets(record).awaitSingle().getOrThrow()
    with(model) { scope.initPetList(scope, record, pets) }
}

internal suspend fun initInviteePetJob(model: GetUserViewModel, record: UserRecord, scope: CoroutineScope): List<InviteePetRecord> {
    return model.petDataRepository.getInviteePets(record).awaitSingle()
}

internal suspend fun initSettingJob(scope: CoroutineScope, model: GetUserViewModel, record: UserRecord) {
    model.userDataRepository.ensurePushSetting(record)
}

internal suspend fun pawfitVoiceJob(record: UserRecord, pets: Deferred<Unit>, model: GetUserViewModel) {
    pets.await() // the pets and their trackers' state, which the login's user does not carry
    record.pets.mapToAwaitAll(3) { pet ->
        model.trackDataRepository.queryPawfitAudio(record, pet).awaitSingle()
    }
}

internal suspend fun listWalkJob(model: GetUserViewModel, record: UserRecord, scope: CoroutineScope) {
    model.pawfitWalkDataRepository.refreshWalks(record)
}

/**
 * The MQTT host the server names is kept in the record repository, where the MQTT service reads
 * it.
 */
internal suspend fun queryMqttJob(model: GetUserViewModel, record: UserRecord, scope: CoroutineScope) {
    val recordDataRepository = model.recordDataRepository
    recordDataRepository.lastMqttHost = model.appDataRepository.queryMqttPath(record, recordDataRepository.lastMqttHost).awaitSingle()
}

internal suspend fun cleanTripCacheJob(inviteePets: Deferred<List<InviteePetRecord>>, model: GetUserViewModel, record: UserRecord) {
    inviteePets.await()
    model.tripDataRepository.clearExpireCache(record, ActivityStatistics.defaultMinDayCalendar().timeInMillis)
}

internal suspend fun cleanActivityCacheJob(inviteePets: Deferred<List<InviteePetRecord>>, model: GetUserViewModel, record: UserRecord) {
    inviteePets.await()
    model.activityDataRepository.deleteRecordsBefore(record, ActivityStatistics.defaultMinDayCalendar().timeInMillis)
}

internal suspend fun queryBadgeJob(scope: CoroutineScope, model: GetUserViewModel, record: UserRecord) {
    model.badgeDataRepository.listAvailableBadge(record)
}

internal suspend fun queryBindPetJob(scope: CoroutineScope, model: GetUserViewModel, record: UserRecord) {
    record.authPetInfoHolder.setHistories(model.bindPetDataRepository.getAuthPetHistories(record))
}

/**
 * The invitee pets must be on the record before their badges can be listed.
 */
internal suspend fun queryUserBadgeJob(inviteePets: Deferred<List<InviteePetRecord>>, scope: CoroutineScope, model: GetUserViewModel, record: UserRecord) {
    inviteePets.await()
    model.badgeDataRepository.listUserBadgeRecord(record)
    model.badgeDataRepository.listAllInviteePetBadge(record)
}

internal fun listFriendResponse(model: GetUserViewModel, record: UserRecord): suspend () -> Any? {
    return { model.pawfitWalkDataRepository.listFriends(record) }
}

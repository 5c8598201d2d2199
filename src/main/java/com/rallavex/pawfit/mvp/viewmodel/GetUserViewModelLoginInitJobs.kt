/*
 * Starts the post-login loading jobs for a user record concurrently on the given scope, waits for
 * all twelve, then fills in tracker ids on friends' pets. Some jobs receive another job's Deferred
 * (the pet job a or the invitee pet job b) rather than its result, so any dependency between them
 * is handled inside those jobs.
 */
package com.rallavex.pawfit.mvp.viewmodel

import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun loginInitJobs(scope: CoroutineScope, model: GetUserViewModel, record: UserRecord) {
    val a = scope.async { initPetJob(model, scope, record) }
    val b = scope.async { initInviteePetJob(model, record, scope) }
    val c = scope.async { initSettingJob(scope, model, record) }
    val d = scope.async { scope.walkFriendJob(model, record) }
    // Gets the pet job's Deferred a, not its result, so ordering against the pet job stays inside
    // pawfitVoiceJob.
    val f = scope.async { pawfitVoiceJob(record, a, model) }
    val g = scope.async { listWalkJob(model, record, scope) }
    val h = scope.async { queryMqttJob(model, record, scope) }
    // x, y and z3 get the invitee pet job's Deferred b in the same way.
    val x = scope.async { cleanTripCacheJob(b, model, record) }
    val y = scope.async { cleanActivityCacheJob(b, model, record) }
    val z = scope.async { queryBadgeJob(scope,  model,record) }
    val z2 = scope.async { queryBindPetJob(scope,  model,record) }
    val z3 = scope.async { queryUserBadgeJob(b,  scope,model,record) }
    // Every job is awaited before the patch below, so it reads the record after all loading has
    // ended; a failed job rethrows here and the patch is skipped.
    a.await()
    f.await()
    b.await()
    c.await()
    d.await()
    g.await()
    h.await()
    z.await()
    z3.await()
    x.await()
    y.await()
    z2.await()
    // Friends' pets without a device id take the tracker id of the matching invitee pet
    record.familyFriends.forEach {  friends->
        friends.pets.forEach {  pet->
            if (!pet.isUseMobile() && pet.deviceId.isNullOrEmpty()){
                // A pet with no matching invitee pet, or whose invitee pet has no tracker, keeps
                // its empty device id.
                record.getInviteePetById(pet.originPetId)?.let {
                    if (it.hasTracker()){
                        pet.deviceId = it.deviceId
                    }
                }
            }
        }
    }
}

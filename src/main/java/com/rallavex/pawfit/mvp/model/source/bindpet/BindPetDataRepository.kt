/*
 * Offers suspend operations on pet binding and authorisation history for a user, pet and walk
 * friend, but every body here is constant and keeps no state. The Boolean checks all return false,
 * getBusiUserId returns -1, both list getters return empty lists, and the save, remove, bind,
 * cancel and clear calls do nothing. Callers therefore see no binding, authorisation or history
 * whatever they pass, in any call order.
 */
package com.rallavex.pawfit.mvp.model.source.bindpet

import com.rallavex.pawfit.mvp.model.jsonbean.AuthPetHistory
import com.rallavex.pawfit.mvp.model.room.record.AuthHistoryRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord

class BindPetDataRepository {

    /**
     * Returns false for any friend, pet and start/end window, so a caller always treats the friend
     * as not bound.
     */
    suspend fun checkWalkFriendBinding(
            user: UserRecord,
            pet: PetRecord,
            friend: WalkFriendRecord,
            start: Long,
            end: Long
    ): Boolean {
        return false
    }

    private suspend fun saveBindPetAuth(
            user: UserRecord,
            pet: PetRecord,
            friend: WalkFriendRecord,
            start: Long,
            end: Long,
            acceptTime: Long
    ) {
    }

    suspend fun removePetAuth(
            user: UserRecord,
            pet: PetRecord
    ) {
    }

    suspend fun checkAuthPetHistory(
            user: UserRecord,
            authPetHistory: AuthPetHistory
    ): Boolean {
        return false
    }

    suspend fun checkPetsAuthTime(
            user: UserRecord,
            friend: WalkFriendRecord,
            pets: LongArray,
            start: Long,
            end: Long
    ): Boolean {
        return false
    }

    /**
     * The passed busiUserId is ignored; -1 comes back for every input.
     */
    suspend fun getBusiUserId(
            user: UserRecord,
            busiUserId: Long
    ): Long {
        return -1L
    }

    suspend fun checkFriendPetsBound(
            user: UserRecord,
            busifriend: Long,
            pets: List<PetRecord>
    ): Boolean {
        return false
    }

    /**
     * The given friend and pet id set are neither read nor stored.
     */
    suspend fun bindPetIds(
            user: UserRecord,
            busifriend: Long,
            pets: HashSet<Long>
    ) {
    }

    suspend fun cancelAuthPet(
            user: UserRecord,
            authPetHistory: AuthPetHistory,
            cancelTime: Long,
            endTime: Long?
    ) {
    }

    suspend fun clearAuthPets(user: UserRecord) {
    }

    suspend fun getAuthPetHistories(user: UserRecord): List<AuthPetHistory> {
        return emptyList()
    }

    suspend fun getAuthHistoryRecords(user: UserRecord): List<AuthHistoryRecord> {
        return emptyList()
    }

    suspend fun clearAuthHistory(user: UserRecord) {
    }
}

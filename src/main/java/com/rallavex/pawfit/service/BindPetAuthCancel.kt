/*
 * Cancels every authorized pet in the map through the bind-pet repository reached from
 * service.app.value, making one suspending call per entry.
 */
package com.rallavex.pawfit.service

import com.rallavex.pawfit.mvp.model.jsonbean.AuthPetHistory
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

internal suspend fun cancelAuthPets(
    map: HashMap<AuthPetHistory, Pair<Long, Long>>,
    service: BaseAppMessageService,
    record: UserRecord,
) {
    // Each Pair holds the cancel time first and the end time second. Entries run one after another
    // in map order, and an empty map makes no calls.
    map.forEach {
        service.app.value.bindPetRepository
            .cancelAuthPet(
                user = record,
                authPetHistory = it.key,
                cancelTime = it.value.first,
                endTime = it.value.second
            )
    }
}

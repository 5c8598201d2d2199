/*
 * Turns the server's invitee pet list into invitee pet records for the given user, handing the
 * converter each incoming pet together with the user's stored record of the same pid, or null when
 * none is stored.
 */
package com.rallavex.pawfit.mvp.model.source.pet.remote

import com.rallavex.pawfit.mvp.model.convert.InviteePetDataToRecordConverter
import com.rallavex.pawfit.mvp.model.jsonbean.InviteePetData
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

private class RefreshInviteePetListMapper(
    private val record: UserRecord
) : (JsonResponse<List<InviteePetData>>) -> List<InviteePetRecord> {
    override fun invoke(it: JsonResponse<List<InviteePetData>>): List<InviteePetRecord> {

        val data = it.data
        val inviteePets = record.inviteePets
        val converter = InviteePetDataToRecordConverter(record.id)

        // Output keeps the server's order and length, stored pets absent from the response are
        // dropped, and with duplicate stored pids the first match is used.
        return data.map { new ->
            // Reuse the stored record of the same pet, if there is one
            converter.parse(
                inviteePets.find { old -> old.pid == new.pid },
                new
            )
        }
    }
}

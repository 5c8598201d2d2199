package com.rallavex.pawfit.jobs

import com.rallavex.pawfit.mvp.contract.RequestSharingContract
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.viewmodel.AcceptSharingViewModel
import com.rallavex.pawfit.mvp.viewmodel.InviteeManagerViewModel
import com.rallavex.pawfit.mvp.viewmodel.PetInviteeViewModel
import com.rallavex.pawfit.mvp.viewmodel.ShareTokenViewModel
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.parameter.parametersOf

/** Job 40: the owner removes an invitee. */
class SharingJobsTest : AppJobTest() {

    /** Ann makes the token, Bob requests with it, Ann accepts Bob: Ann's pet Rex is shared with Bob. */
    private fun shared(ann: UserRecord, rex: PetRecord, bob: UserRecord) {
        AppUser.setCurrentUser(ann)
        val tokens = koin.get<ShareTokenViewModel>()
        val token = first(tokens.tokenEvent(), tokens.tagError) { tokens.createToken(rex) } as String

        AppUser.setCurrentUser(bob)
        assertEquals(listOf("RequestSharingSuccess"),
            shown { koin.get<RequestSharingContract.Presenter> { parametersOf(screen) }.requestSharing(token) })

        AppUser.setCurrentUser(ann)
        val accept = koin.get<AcceptSharingViewModel>()
        assertTrue(first(accept.tagSuccess, accept.tagError) { accept.acceptSharing(rex, "bob", bob.uid.toLong(), token) } is TagSuccess)
    }

    @Test
    fun theOwnerRemovesAnInvitee() {
        val bob = signedIn("bob")
        val ann = signedIn("ann")
        val rex = pet(ann, "Rex")
        shared(ann, rex, bob)
        val invitees = koin.get<PetInviteeViewModel>()
        assertTrue(first(invitees.tagSuccess, invitees.tagError) { invitees.queryInvitees(rex) } is TagSuccess)
        assertEquals(listOf(bob.uid.toLong()), rex.inviteeRecords.map { it.oid })

        val manager = koin.get<InviteeManagerViewModel>()
        assertTrue(first(manager.tagSuccess, manager.tagError) { manager.removeInvitee(rex, rex.inviteeRecords.single(), true) } is TagSuccess)
        assertEquals(emptyList<Any>(), koin.get<PetDataRepository>().getInviteePets(bob).blockingFirst())
    }
}

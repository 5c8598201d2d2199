package com.rallavex.pawfit.jobs

import com.rallavex.pawfit.mvp.db.AppDatabase
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.viewmodel.AddWalkFriendViewModel
import com.rallavex.pawfit.service.AppMessageService
import com.rallavex.pawfit.service.BaseAppMessageService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Jobs 38 and 42: a walk-friend request sent by Pawfit ID reaches the asked user through the app message service, which keeps it in the message centre. */
class AppMessageJobTest : AppJobTest() {

    @Test
    fun aFriendRequestReachesTheAskedUsersMessageCentre() {
        val bob = signedIn("bob")
        runBlocking(Dispatchers.IO) { koin.get<UserApi>().updatePawfitId("1", "1", bob.uid, bob.sid, "bob${bob.uid}") }
        loggedIn("ann")
        val add = koin.get<AddWalkFriendViewModel>()
        assertEquals(Unit, first(add.successEvent(), add.error) { add.sendFriendRequest("bob${bob.uid}", allow = true, mergeFriendId = null) })

        AppUser.setCurrentUser(loggedIn("bob", bob))
        Robolectric.buildIntentService(AppMessageService::class.java, BaseAppMessageService.createIntent(RuntimeEnvironment.getApplication()))
            .create().handleIntent()
        val stored = runBlocking(Dispatchers.IO) {
            koin.get<AppDatabase>().query("SELECT msgTypeId FROM message WHERE uid = ?", arrayOf<Any>(bob.id))
                .use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() }
        }
        assertEquals(listOf(30001L), stored)
    }
}

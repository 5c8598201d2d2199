package com.rallavex.pawfit.jobs

import com.rallavex.pawfit.mvp.db.AppDatabase
import com.rallavex.pawfit.mvp.model.jsonbean.PetAndMsgType
import com.rallavex.pawfit.mvp.model.room.record.MessageRecord
import com.rallavex.pawfit.mvp.model.source.message.MessageDataRepository
import com.rallavex.pawfit.mvp.viewmodel.MessageCenterViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 43: the message centre deletes the selected pet-and-type groups from the stored messages; the others stay. */
class MessageCentreJobTest : AppJobTest() {

    @Test
    fun deletingAGroupLeavesTheOtherGroups() {
        val user = signedIn("ann")
        val messages = koin.get<MessageDataRepository>()
        listOf(1L to 10L, 1L to 10L, 2L to 10L, 1L to 11L).forEachIndexed { i, (pid, type) ->
            messages.insertMessage(user, MessageRecord().apply {
                this.pid = pid; uid = user.id; msgTypeId = type; receiveTime = 1000L + i; seq = "s$i"
            }, null)
        }
        fun stored() = runBlocking(Dispatchers.IO) {
            koin.get<AppDatabase>().query("SELECT pid, msgTypeId FROM message WHERE uid = ? ORDER BY receiveTime", arrayOf<Any>(user.id))
                .use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) to c.getLong(1) else null }.toList() }
        }
        settle { stored().size == 4 }

        val centre = koin.get<MessageCenterViewModel>()
        val group = setOf(PetAndMsgType(1, 10))
        assertEquals(group, first(centre.deletedMessages, centre.tagError) { centre.deleteMessages(group) })
        assertEquals(listOf(2L to 10L, 1L to 11L), stored())
    }
}

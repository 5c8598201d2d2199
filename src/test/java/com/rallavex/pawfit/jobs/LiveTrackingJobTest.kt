package com.rallavex.pawfit.jobs

import com.rallavex.pawfit.broadcast.MessagePushBroadcast
import com.rallavex.pawfit.ext.isGps
import com.rallavex.pawfit.ext.isGpsAndOpenByMe
import com.rallavex.pawfit.ext.isGpsWaiting
import com.rallavex.pawfit.mvp.contract.TrackerLocationContract
import com.rallavex.pawfit.mvp.model.jsonbean.LiveTrackSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.RequestActiveState
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerActiveStatus
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.parameter.parametersOf
import org.robolectric.RuntimeEnvironment

/**
 * Live tracking (job 25) through the presenter App's Koin module makes for the map screen's
 * view: the switch reaches the tracker's starttracking / stoptracking on the local server, and
 * the tracker's answer (an MQTT push, handed on as the broadcast the presenter listens to) turns
 * the pet's live check on and off.
 */
class LiveTrackingJobTest : AppJobTest() {
    private val view = object : TrackerLocationContract.IView {
        override fun showSuccess(tag: String, msg: String?) { shown += tag }
        override fun showFail(tag: String, msg: String?) { shown += "$tag: $msg" }
        override fun showActiveStatus(statusLastActive: TrackerActiveStatus) { shown += statusLastActive }
        override fun showLiveCheck(isOpen: Boolean) { shown += "liveCheck $isOpen" }
        override fun showFunctionState(pet: BasePetRecord, type: Int, isOpen: Boolean) { shown += "function $type $isOpen" }
        override fun showLiveCheckerSuccess(pet: BasePetRecord, requestActiveState: RequestActiveState?, liveTrackSwitch: LiveTrackSwitch) {
            shown += "switched"
        }
        override fun showLiveCheckerFail(pet: BasePetRecord, liveTrackSwitch: LiveTrackSwitch, err: Throwable) { shown += err }
        override fun showPlayVoiceSuccess(pet: BasePetRecord, requestActiveState: RequestActiveState?) { shown += "voice" }
        override fun showPlayVoiceFail(pet: BasePetRecord, err: Throwable) { shown += err }
    }

    private fun trackerAnswers(push: MessagePushBroadcast, tid: Long, mode: String) = push.onReceive(
        RuntimeEnvironment.getApplication(),
        MessagePushBroadcast.buildDataIntent(tid, """{"TRACKER":$tid,"mode":"$mode"}""", 104)
    )

    @Test
    fun liveTrackingIsSwitchedOnAndOffOnTheTracker() {
        val pet = loggedInPet("t25")
        val presenter = koin.get<TrackerLocationContract.Presenter> { parametersOf(view) }
        val push = MessagePushBroadcast().apply { setListener(presenter) }
        val gps = LiveTrackSwitch(gps = true)

        assertEquals(listOf("function 0 true", "switched"), shown { presenter.openLiveCheckSwitch(pet, gps) })
        assertEquals("true", (server.trackerState("t25")["liveTrack"] as Map<*, *>)["gps"])
        assertTrue(pet.isGpsWaiting)
        trackerAnswers(push, pet.tid, "Live")
        assertTrue(pet.isGpsAndOpenByMe())
        assertFalse(pet.isGpsWaiting)

        assertEquals(listOf("function 0 false", "switched"), shown { presenter.closeLiveCheckSwitch(pet, gps) })
        assertEquals("true", (server.trackerState("t25")["liveTrackStop"] as Map<*, *>)["gps"])
        trackerAnswers(push, pet.tid, "Normal")
        assertFalse(pet.isGps())
        presenter.dispose()
    }
}

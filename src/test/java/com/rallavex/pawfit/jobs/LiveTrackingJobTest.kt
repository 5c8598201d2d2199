package com.rallavex.pawfit.jobs

import com.rallavex.pawfit.App
import com.rallavex.pawfit.broadcast.MessagePushBroadcast
import com.rallavex.pawfit.ext.isGps
import com.rallavex.pawfit.ext.isGpsAndOpenByMe
import com.rallavex.pawfit.ext.isGpsWaiting
import com.rallavex.pawfit.mvp.contract.TrackerLocationContract
import com.rallavex.pawfit.mvp.model.jsonbean.LiveTrackSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.RequestActiveState
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerActiveStatus
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Live tracking (job 25) through the presenter App's Koin module makes for the map screen's
 * view: the switch reaches the tracker's starttracking / stoptracking on the local server, and
 * the tracker's answer (an MQTT push, handed on as the broadcast the presenter listens to) turns
 * the pet's live check on and off.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class, qualifiers = "zh-rCN")
class LiveTrackingJobTest {
    companion object {
        private val stand = JobStand()

        @JvmStatic
        @BeforeClass
        fun stopEarlierKoin() = stopKoin()

        @JvmStatic
        @AfterClass
        fun stopServer() = stand.server.stop()
    }

    @After
    fun stopApp() {
        stand.endTest()
        stopKoin()
    }

    private val view = object : TrackerLocationContract.IView {
        override fun showSuccess(tag: String, msg: String?) { stand.seen += tag }
        override fun showFail(tag: String, msg: String?) { stand.seen += "$tag: $msg" }
        override fun showActiveStatus(statusLastActive: TrackerActiveStatus) { stand.seen += statusLastActive }
        override fun showLiveCheck(isOpen: Boolean) { stand.seen += "liveCheck $isOpen" }
        override fun showFunctionState(pet: BasePetRecord, type: Int, isOpen: Boolean) { stand.seen += "function $type $isOpen" }
        override fun showLiveCheckerSuccess(pet: BasePetRecord, requestActiveState: RequestActiveState?, liveTrackSwitch: LiveTrackSwitch) {
            stand.seen += "switched"
        }
        override fun showLiveCheckerFail(pet: BasePetRecord, liveTrackSwitch: LiveTrackSwitch, err: Throwable) { stand.seen += err }
        override fun showPlayVoiceSuccess(pet: BasePetRecord, requestActiveState: RequestActiveState?) { stand.seen += "voice" }
        override fun showPlayVoiceFail(pet: BasePetRecord, err: Throwable) { stand.seen += err }
    }

    private fun trackerAnswers(push: MessagePushBroadcast, tid: Long, mode: String) = push.onReceive(
        RuntimeEnvironment.getApplication(),
        MessagePushBroadcast.buildDataIntent(tid, """{"TRACKER":$tid,"mode":"$mode"}""", 104)
    )

    @Test
    fun liveTrackingIsSwitchedOnAndOffOnTheTracker() {
        val pet = stand.loggedInPet("t25@example.org", "t25")
        val presenter = GlobalContext.get().koin.get<TrackerLocationContract.Presenter> { parametersOf(view) }
        val push = MessagePushBroadcast().apply { setListener(presenter) }
        val gps = LiveTrackSwitch(gps = true)

        assertEquals(listOf("function 0 true", "switched"), stand.seen { presenter.openLiveCheckSwitch(pet, gps) })
        assertEquals("true", (stand.server.trackerState("t25")["liveTrack"] as Map<*, *>)["gps"])
        assertTrue(pet.isGpsWaiting)
        trackerAnswers(push, pet.tid, "Live")
        assertTrue(pet.isGpsAndOpenByMe())
        assertFalse(pet.isGpsWaiting)

        assertEquals(listOf("function 0 false", "switched"), stand.seen { presenter.closeLiveCheckSwitch(pet, gps) })
        assertEquals("true", (stand.server.trackerState("t25")["liveTrackStop"] as Map<*, *>)["gps"])
        trackerAnswers(push, pet.tid, "Normal")
        assertFalse(pet.isGps())
        presenter.dispose()
    }
}

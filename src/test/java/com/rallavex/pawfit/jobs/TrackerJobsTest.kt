package com.rallavex.pawfit.jobs

import com.rallavex.pawfit.App
import com.rallavex.pawfit.broadcast.DisconnectionRescueBroadcast
import com.rallavex.pawfit.broadcast.RemoteShutdownBroadcast
import com.rallavex.pawfit.broadcast.SavingModeBroadcast
import com.rallavex.pawfit.mvp.contract.DataUsageContract
import com.rallavex.pawfit.mvp.contract.DeletePetContract
import com.rallavex.pawfit.mvp.contract.PaceCounterContract
import com.rallavex.pawfit.mvp.contract.PetProfileEditContract
import com.rallavex.pawfit.mvp.contract.ResetDataUsageContract
import com.rallavex.pawfit.mvp.contract.TemperatureSettingContract
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.ResetDataRecord
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.viewmodel.DeviceUpdateCheckViewModel
import com.rallavex.pawfit.mvp.viewmodel.DisconnectionRescueViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3ShutdownOptionViewModel
import com.rallavex.pawfit.mvp.viewmodel.PowerSaveModeViewModel
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
 * The pet and tracker setting jobs through the view models and presenters their screens take
 * from App's Koin modules, for a logged-in user's pet with a bound tracker, against the local
 * server stand-in. Where a screen waits for the tracker's acknowledgement (an MQTT push turned
 * into a broadcast), the test hands the screen's receiver that broadcast once the server has the
 * command.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class, qualifiers = "zh-rCN")
class TrackerJobsTest {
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

    private val app get() = RuntimeEnvironment.getApplication() as App
    private val koin get() = GlobalContext.get().koin

    private fun pet(identity: String): PetRecord = stand.loggedInPet("$identity@example.org", identity)

    private fun tracker(identity: String) = stand.server.trackerState(identity)

    private fun remotePetNames() =
        koin.get<PetDataRepository>().queryRemotePets(AppUser.getInstance()).blockingFirst().data.map { it.name }

    @Test
    fun editingThePetThenDeletingItReachTheServer() {
        val pet = pet("t14")
        val edit = koin.get<PetProfileEditContract.Presenter> { parametersOf(stand.view) }
        assertEquals("UpdateSuccess", stand.seen { edit.updatePetProfile(pet, hashMapOf("name" to "Max")) }.last())
        assertEquals(listOf("Max"), remotePetNames())
        assertEquals("Max", pet.name)
        val delete = koin.get<DeletePetContract.Presenter> { parametersOf(stand.view, pet.pid) }
        assertEquals(listOf("DeletePetSuccess"), stand.seen { delete.deletePet() })
        assertEquals(emptyList<String>(), remotePetNames())
    }

    @Test
    fun powerSavingModeIsSetAndReadBack() {
        val pet = pet("t17")
        val powerSave = koin.get<PowerSaveModeViewModel>()
        val answer = stand.answer(powerSave.tagSuccess, powerSave.tagError) {
            powerSave.setPowerSaveMode(pet.tracker!!, true, pet.isLongBatteryLifeMode, SavingModeBroadcast())
        }
        assertEquals(TagSuccess("SetPowerSaveSuccess"), answer)
        assertEquals("true", tracker("t17")["savingMode"])
    }

    @Test
    fun temperatureThresholdGoesToTheTracker() {
        val pet = pet("t18")
        val temperature = koin.get<TemperatureSettingContract.Presenter> { parametersOf(stand.view) }
        assertEquals(listOf("RequestSuccess"), stand.seen { temperature.setTemperatureRange(pet, 39, 35) })
        val sent = tracker("t18")["warningTemperature"] as Map<*, *>
        assertEquals(listOf("39", "35"), listOf(sent["up"], sent["low"]))
    }

    @Test
    fun aNewerReleasedFirmwareIsFoundForTheTracker() {
        pet("t19")
        stand.server.trackerReport("t19", mapOf("version" to "1.0.9"))
        stand.server.releaseFirmware("1.0.10")
        val check = koin.get<DeviceUpdateCheckViewModel>()
        assertEquals(Unit, stand.answer(check.updateCheckLiveData, check.tagSuccess) { check.queryAllUpdate() })
    }

    @Test
    fun remoteShutdownIsSentAndAcknowledged() {
        val pet = pet("t20")
        val shutdown = koin.get<P3ShutdownOptionViewModel>()
        val ack = RemoteShutdownBroadcast()
        val answer = stand.answer(shutdown.successEvent, shutdown.errorEvent) {
            shutdown.checkTrackerStatus(pet, pet.tracker!!, false, false, ack) { false }
            stand.until { tracker("t20").containsKey("remoteShutdownRequest") }
            ack.onReceive(app, RemoteShutdownBroadcast.createIntent(pet.tid, true))
        }
        assertEquals(TagSuccess("RemoteShutdownSuccess"), answer)
    }

    @Test
    fun disconnectionRescueSwitchIsSavedOnTheServer() {
        val pet = pet("t21")
        val rescue = koin.get<DisconnectionRescueViewModel>()
        val ack = DisconnectionRescueBroadcast()
        val answer = stand.answer(rescue.tagSuccess, rescue.tagError) {
            rescue.switchDisconnectionRescue(pet, pet.tracker!!, true, false, false, ack)
            stand.until { tracker("t21").containsKey("networkOutageAlert") }
            ack.onReceive(app, DisconnectionRescueBroadcast.createIntent(pet.tid, true))
        }
        assertEquals(TagSuccess("SwitchDisconnectionRescueSuccess"), answer)
        assertEquals("true", tracker("t21")["networkOutageAlert"])
        assertTrue(pet.tracker!!.networkOutageAlert)
    }

    @Test
    fun dataUsageShowsWhatTheTrackerReportedAndResetsWhenOnline() {
        val pet = pet("t22")
        stand.server.trackerReport("t22", mapOf("usedData" to 1536))
        val usage = koin.get<DataUsageContract.Presenter> { parametersOf(stand.view) }
        assertEquals(listOf("1.50 KB"), stand.seen { usage.loadDataUsage(pet.tracker!!) })
        // The reset needs the tracker online: offline it fails and the usage stays.
        val reset = koin.get<ResetDataUsageContract.Presenter> { parametersOf(stand.view) }
        assertEquals(listOf("ResetDataUsageFail: null"), stand.seen { reset.resetDataUsage(pet.tracker!!) })
        assertEquals(1536, tracker("t22")["usedData"])
        stand.server.trackerReport("t22", mapOf("online" to true))
        val shown = stand.seen { reset.resetDataUsage(pet.tracker!!) }
        assertEquals(0L, tracker("t22")["usedData"])
        assertEquals("ResetDataUsageSuccess", shown.last())
        assertEquals(1536L, (shown.first() as ResetDataRecord).data)
    }

    @Test
    fun paceCounterSettingGoesToTheTracker() {
        val pet = pet("t23")
        val pace = koin.get<PaceCounterContract.Presenter> { parametersOf(stand.view) }
        assertEquals(listOf("PaceSuccess"), stand.seen { pace.startPace(pet.tid) })
        assertEquals("362", (tracker("t23")["paceCounterSetting"] as Map<*, *>)["minthresh"])
    }
}

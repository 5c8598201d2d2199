package com.rallavex.pawfit.jobs

import com.rallavex.pawfit.App
import com.rallavex.pawfit.broadcast.DisconnectionRescueBroadcast
import com.rallavex.pawfit.broadcast.RemoteShutdownBroadcast
import com.rallavex.pawfit.broadcast.SavingModeBroadcast
import com.rallavex.pawfit.mvp.contract.DataUsageContract
import com.rallavex.pawfit.mvp.contract.PaceCounterContract
import com.rallavex.pawfit.mvp.contract.ResetDataUsageContract
import com.rallavex.pawfit.mvp.contract.TemperatureSettingContract
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.ResetDataRecord
import com.rallavex.pawfit.mvp.viewmodel.DeviceUpdateCheckViewModel
import com.rallavex.pawfit.mvp.viewmodel.DisconnectionRescueViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3ShutdownOptionViewModel
import com.rallavex.pawfit.mvp.viewmodel.PowerSaveModeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import localserver.AppJobTest
import org.koin.core.parameter.parametersOf
import org.robolectric.RuntimeEnvironment

/**
 * The pet and tracker setting jobs through the view models and presenters their screens take
 * from App's Koin modules, for a logged-in user's pet with a bound tracker, against the local
 * server stand-in. Where a screen waits for the tracker's acknowledgement (an MQTT push turned
 * into a broadcast), the test hands the screen's receiver that broadcast once the server has the
 * command.
 */
class TrackerJobsTest : AppJobTest() {
    private val app get() = RuntimeEnvironment.getApplication() as App

    private fun pet(identity: String): PetRecord = loggedInPet(identity)

    private fun tracker(identity: String) = server.trackerState(identity)

    @Test
    fun powerSavingModeIsSetAndReadBack() {
        val pet = pet("t17")
        val powerSave = koin.get<PowerSaveModeViewModel>()
        val answer = first(powerSave.tagSuccess, powerSave.tagError) {
            powerSave.setPowerSaveMode(pet.tracker!!, true, pet.isLongBatteryLifeMode, SavingModeBroadcast())
        }
        assertEquals(TagSuccess("SetPowerSaveSuccess"), answer)
        assertEquals("true", tracker("t17")["savingMode"])
    }

    @Test
    fun temperatureThresholdGoesToTheTracker() {
        val pet = pet("t18")
        val temperature = koin.get<TemperatureSettingContract.Presenter> { parametersOf(screen) }
        assertEquals(listOf("RequestSuccess"), shown { temperature.setTemperatureRange(pet, 39, 35) })
        val sent = tracker("t18")["warningTemperature"] as Map<*, *>
        assertEquals(listOf("39", "35"), listOf(sent["up"], sent["low"]))
    }

    @Test
    fun aNewerReleasedFirmwareIsFoundForTheTracker() {
        pet("t19")
        server.trackerReport("t19", mapOf("version" to "1.0.9"))
        server.releaseFirmware("1.0.10")
        val check = koin.get<DeviceUpdateCheckViewModel>()
        assertEquals(Unit, first(check.updateCheckLiveData, check.tagSuccess) { check.queryAllUpdate() })
    }

    @Test
    fun remoteShutdownIsSentAndAcknowledged() {
        val pet = pet("t20")
        val shutdown = koin.get<P3ShutdownOptionViewModel>()
        val ack = RemoteShutdownBroadcast()
        val answer = first(shutdown.successEvent, shutdown.errorEvent) {
            shutdown.checkTrackerStatus(pet, pet.tracker!!, false, false, ack) { false }
            settle { tracker("t20").containsKey("remoteShutdownRequest") }
            ack.onReceive(app, RemoteShutdownBroadcast.createIntent(pet.tid, true))
        }
        assertEquals(TagSuccess("RemoteShutdownSuccess"), answer)
    }

    @Test
    fun disconnectionRescueSwitchIsSavedOnTheServer() {
        val pet = pet("t21")
        val rescue = koin.get<DisconnectionRescueViewModel>()
        val ack = DisconnectionRescueBroadcast()
        val answer = first(rescue.tagSuccess, rescue.tagError) {
            rescue.switchDisconnectionRescue(pet, pet.tracker!!, true, false, false, ack)
            settle { tracker("t21").containsKey("networkOutageAlert") }
            ack.onReceive(app, DisconnectionRescueBroadcast.createIntent(pet.tid, true))
        }
        assertEquals(TagSuccess("SwitchDisconnectionRescueSuccess"), answer)
        assertEquals("true", tracker("t21")["networkOutageAlert"])
        assertTrue(pet.tracker!!.networkOutageAlert)
    }

    @Test
    fun dataUsageShowsWhatTheTrackerReportedAndResetsWhenOnline() {
        val pet = pet("t22")
        server.trackerReport("t22", mapOf("usedData" to 1536))
        val usage = koin.get<DataUsageContract.Presenter> { parametersOf(screen) }
        assertEquals(listOf("1.50 KB"), shown { usage.loadDataUsage(pet.tracker!!) })
        // The reset needs the tracker online: offline it fails and the usage stays.
        val reset = koin.get<ResetDataUsageContract.Presenter> { parametersOf(screen) }
        assertEquals(listOf("ResetDataUsageFail: null"), shown { reset.resetDataUsage(pet.tracker!!) })
        assertEquals(1536, tracker("t22")["usedData"])
        server.trackerReport("t22", mapOf("online" to true))
        val result = shown { reset.resetDataUsage(pet.tracker!!) }
        assertEquals(0L, tracker("t22")["usedData"])
        assertEquals("ResetDataUsageSuccess", result.last())
        assertEquals(1536L, (result.first() as ResetDataRecord).data)
    }

    @Test
    fun paceCounterSettingGoesToTheTracker() {
        val pet = pet("t23")
        val pace = koin.get<PaceCounterContract.Presenter> { parametersOf(screen) }
        assertEquals(listOf("PaceSuccess"), shown { pace.startPace(pet.tid) })
        assertEquals("362", (tracker("t23")["paceCounterSetting"] as Map<*, *>)["minthresh"])
    }
}

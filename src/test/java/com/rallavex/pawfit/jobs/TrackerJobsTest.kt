package com.rallavex.pawfit.jobs

import com.rallavex.pawfit.mvp.contract.DataUsageContract
import com.rallavex.pawfit.mvp.contract.PaceCounterContract
import com.rallavex.pawfit.mvp.contract.ResetDataUsageContract
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.ResetDataRecord
import org.junit.Assert.assertEquals
import org.junit.Test
import localserver.AppJobTest
import org.koin.core.parameter.parametersOf

/**
 * The pet and tracker jobs that no screen test covers yet, through the presenters their screens
 * take from App's Koin modules: the data usage, whose row shows only in debug builds and whose
 * reset has no screen (22); the pace counter setting, sent within the tracker's bind (23). The
 * settings reached through their screens are in PetSettingsScreensTest.
 */
class TrackerJobsTest : AppJobTest() {
    private fun pet(identity: String): PetRecord = loggedInPet(identity)

    private fun tracker(identity: String) = server.trackerState(identity)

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

package com.rallavex.pawfit.jobs

import com.rallavex.pawfit.mvp.contract.DataUsageContract
import com.rallavex.pawfit.mvp.contract.ResetDataUsageContract
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.ResetDataRecord
import org.junit.Assert.assertEquals
import org.junit.Test
import localserver.AppJobTest
import org.koin.core.parameter.parametersOf

/**
 * Job 22, which no screen covers: the data usage, through the presenters App's Koin modules give
 * the pet settings. Its row shows only in debug builds (this build is a release one) and opens
 * ResetTrackerDataActivity, which restores a re-bound tracker's earlier settings; no screen
 * resets the usage. (Job 23, the pace counter setting, is sent within the tracker's bind, which
 * PetSetupScreensTest runs through its screens: the bind ends only once the tracker took it.)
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
}

package com.rallavex.pawfit.jobs

import com.rallavex.pawfit.ext.now
import com.rallavex.pawfit.mvp.contract.NeoTripContract
import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.TripRecord
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.parameter.parametersOf

/** Job 35: the trip tab's day shows the path the tracker reported that day, in time order. */
class TripJobTest : AppJobTest() {

    @Test
    fun theDaysTripIsThePathTheTrackerReported() {
        val pet = loggedInPet("t35")
        val today = System.currentTimeMillis()
        listOf(31.20 to 2, 31.21 to 1).forEach { (lat, secondsAgo) ->
            server.trackerReport("t35", mapOf("lat" to lat, "lng" to 121.4, "time" to today - secondsAgo * 1000L))
        }
        val shownTrips = ArrayList<List<TripRecord>>()
        val view = object : NeoTripContract.IView {
            override fun showSuccess(tag: String, msg: String?) { shown += tag }
            override fun showFail(tag: String, msg: String?) { shown += "$tag: $msg" }
            override fun showLoadTripFail() {}
            override fun showLoadTripFailToast() {}
            override fun showLoadTripEmpty() {}
            override fun showLoadTripSuccess() {}
            override fun showTrips(pet: BasePetRecord, trips: List<TripRecord>) { shownTrips += trips }
        }
        assertEquals(listOf("LoadTripSuccess"), shown { koin.get<NeoTripContract.Presenter> { parametersOf(view) }.loadTrips(pet, Day.fromCalendar(now())) })
        assertEquals(listOf(31.20, 31.21), shownTrips.last().map { it.latitude })
    }
}

package com.rallavex.pawfit.mvp.model.room.dao

import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord
import com.rallavex.pawfit.mvp.model.room.record.ActivityTimeRangeRecord
import com.rallavex.pawfit.mvp.model.room.record.TripRecord
import com.rallavex.pawfit.mvp.model.room.record.TripTimeRangeRecord
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TripAndActivityDaoTest {
    private lateinit var db: HostDatabase
    private lateinit var trips: TripDao
    private lateinit var activities: ActivityDao

    @Before
    fun setUp() {
        db = HostDatabase.open()
        trips = TripDao_Impl(db)
        activities = ActivityDao_Impl(db)
    }

    @After
    fun tearDown() = db.close()

    private fun trip(time: Long) = TripRecord().apply {
        uid = 1; tid = 7; updateTime = time; latitude = 22.5 + time; longitude = 114.0; LBSType = 2
    }

    private fun activity(time: Long) = ActivityRecord().apply {
        uid = 1; tid = 7; this.time = time; active = time / 10.0; pace = 3
    }

    @Test
    fun tripsWrittenWithTheirRangeReadBackInTimeOrder() {
        trips.replaceTripsInRange(listOf(trip(300), trip(100), trip(200)), TripTimeRangeRecord(1, 7, 100, 300))

        val read = trips.getTripsBetween(1, 7, 100, 300)
        assertEquals(listOf(100L, 200L, 300L), read.map { it.updateTime })
        assertEquals(122.5, read[0].latitude, 0.0)
        assertEquals(2, read[0].LBSType)
        val range = trips.getTimeRange(1, 7)
        assertEquals(100L, range.start)
        assertEquals(300L, range.end)
        assertNull(trips.getTimeRange(1, 8))
    }

    @Test
    fun cutsBeforeAndAfterATimeTrimTripsAndClipTheRange() {
        trips.replaceTripsInRange(listOf(trip(100), trip(200), trip(300), trip(400)), TripTimeRangeRecord(1, 7, 100, 400))

        trips.deleteBefore(1, 200)
        assertEquals(listOf(300L, 400L), trips.getTripsBetween(1, 7, 0, 1000).map { it.updateTime })
        assertEquals(200L, trips.getTimeRange(1, 7).start)

        trips.truncateAfter(1, 7, 350)
        assertEquals(listOf(300L), trips.getTripsBetween(1, 7, 0, 1000).map { it.updateTime })
        assertEquals(350L, trips.getTimeRange(1, 7).end)
    }

    @Test
    fun replacingAnActivityWindowDropsRowsMissingFromTheNewList() {
        activities.insertActivities(listOf(activity(100), activity(200), activity(300)))

        activities.replaceActivitiesInRange(1, 7, 100, 250, listOf(activity(150)), ActivityTimeRangeRecord(1, 7, 100, 250))

        val read = activities.getActivitiesBetween(1, 7, 0, 1000)
        assertEquals(listOf(150L, 300L), read.map { it.time })
        assertEquals(15.0, read[0].active, 0.0)
        assertEquals(250L, activities.getTimeRange(1, 7).end)
    }
}

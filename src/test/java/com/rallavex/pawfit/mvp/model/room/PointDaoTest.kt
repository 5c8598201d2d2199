package com.rallavex.pawfit.mvp.model.room

import androidx.room.Room
import com.rallavex.pawfit.mvp.db.PointDatabase
import com.rallavex.pawfit.mvp.model.room.record.PointRecord
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PointDaoTest {
    private lateinit var db: PointDatabase

    @Before
    fun setUp() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), PointDatabase::class.java)
            .allowMainThreadQueries().build()
    }

    @After
    fun tearDown() = db.close()

    private fun point(uid: Long, name: String) = PointRecord().apply {
        this.uid = uid; this.name = name; time = 1000L + name.length
    }

    @Test
    fun pointsQueueInOrderAndLeaveOnceUploadedOrTheirUserGoes() {
        val dao = db.pointDao()
        listOf("a", "bb", "ccc").forEach { dao.insertPoint(point(1, it)) }
        dao.insertPoint(point(2, "other"))

        val first = dao.getLatestPoints(2)
        assertEquals(listOf("a", "bb"), first.map { it.name })
        assertEquals(4, dao.count2())

        dao.deletePoints(first)
        assertEquals(listOf("ccc", "other"), dao.getLatestPoints(10).map { it.name })

        dao.deleteByUid(2)
        assertEquals(listOf("ccc"), dao.getLatestPoints(10).map { it.name })
        assertEquals(1003L, dao.getLatestPoints(1)[0].time)
    }
}

/*
 * Each test runs on a new in-memory PointDatabase. PointLocalDataSource over its DAO is the real
 * queue, and a local Upload class stands in for the remote side. Points are queued through the
 * repository and a batch is pushed. The test then checks what stays queued after an answered
 * upload and after a failed one, with both repositories sharing the same local source.
 */
package com.rallavex.pawfit.mvp.model.source.point

import androidx.room.Room
import com.rallavex.pawfit.mvp.db.PointDatabase
import com.rallavex.pawfit.mvp.model.jsonbean.PointRecordResp
import com.rallavex.pawfit.mvp.model.room.record.PointRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.point.local.PointLocalDataSource
import io.reactivex.Observable
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Pushing queued points through PointDataRepository over an in-memory PointDatabase: the points
 * leave the local queue only once the upload is answered; a failed upload keeps them queued.
 */
@RunWith(RobolectricTestRunner::class)
class PointDataRepositoryTest {
    private lateinit var db: PointDatabase

    @Before
    fun setUp() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), PointDatabase::class.java)
            .allowMainThreadQueries().build()
    }

    @After
    fun tearDown() = db.close()

    /** The server side of the upload: answers with the reply given, or fails. */
    private class Upload(private val reply: Observable<PointRecordResp>) : PointDataSource {
        // Only pushPointRecords is meant to be reached on this side, so any call to these members
        // throws and fails the test.
        override suspend fun deleteUserPoints(uid: Long) = throw UnsupportedOperationException()
        override fun deletePoints(points: List<PointRecord>) = throw UnsupportedOperationException()
        override fun countPoints(): Int = throw UnsupportedOperationException()
        override fun savePoint(point: PointRecord) = throw UnsupportedOperationException()
        override fun loadPoints(size: Int): List<PointRecord> = throw UnsupportedOperationException()
        // The same reply is returned whatever user and points are given.
        override fun pushPointRecords(user: UserRecord, points: List<PointRecord>) = reply
    }

    /**
     * Three points share uid 1 and time 1000, differing only by name.
     */
    private fun queue(repository: PointDataRepository) =
        listOf("pv", "clk", "ts").forEach { name ->
            repository.savePoint(PointRecord().apply { uid = 1; this.name = name; time = 1000L })
        }

    @Test
    fun pushedPointsLeaveTheQueueOnlyWhenTheUploadIsAnswered() {
        val local = PointLocalDataSource(db.pointDao())
        val answered = PointDataRepository(local, Upload(Observable.just(PointRecordResp(2))))
        queue(answered)

        // Two of the three queued points are taken: the test expects "pv" and "clk", leaving "ts".
        val batch = answered.loadPoints(2)
        // The 5 s timeout turns a reply that never comes into a failure rather than a hang.
        val reply = answered.pushPointRecords(UserRecord(), batch).timeout(5, TimeUnit.SECONDS).blockingFirst()
        assertEquals(2, reply.count)
        // After the answer, only the point left out of the batch is still queued.
        assertEquals(listOf("ts"), answered.loadPoints(10).map { it.name })

        // It uses the same local source, so the one remaining point is what this repository loads
        // and pushes.
        val failing = PointDataRepository(local, Upload(Observable.error(IOException("offline"))))
        failing.pushPointRecords(UserRecord(), failing.loadPoints(10)).test()
            .awaitDone(5, TimeUnit.SECONDS).assertError(IOException::class.java)
        // After the error, the pushed point stays in the queue.
        assertEquals(1, failing.countPoints())
    }
}

/*
 * Buffers point records in memory, saves them to the point repository on one background loop and
 * uploads them in fixed batches on another. enqueue puts a record on an unbounded
 * LinkedBlockingQueue, and the loop started by startSaver takes each record off that queue and
 * passes it to savePoint. The loop started by startUploader checks the repository's count, pushes
 * batches of BATCH_SIZE while the count is high enough, then sleeps for UPLOAD_INTERVAL. The
 * volatile running flag is set by startUploader and cleared by stop, and only the uploader checks
 * it.
 */
package com.rallavex.pawfit.mvp.holder

import android.util.Log
import com.rallavex.base.ext.observeOnNewThread
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.mvp.model.room.record.PointRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.LinkedBlockingQueue

class PointRecordPushHolder {
    companion object {
        const val UPLOAD_INTERVAL = 10 * 1000L
        const val BATCH_SIZE = 30
        const val TAG = "PointRecordPush"
    }
    /**
     * Volatile so the uploader thread sees the value written by stop() on another thread.
     */
    @Volatile
    private var running = false
    private val queue = LinkedBlockingQueue<PointRecord>()
    private var initDisposable: Disposable? = null
    private var startDisposable: Disposable? = null

    private fun uploadBatches() {
        while (running) {
            // A missing app, repository or user ends uploadBatches outright. The uploader then
            // stays stopped until startUploader is called again.
            val app = getApp() ?: return
            val repository = app.pointRepository ?: return
            val user = AppUser.currentUser() ?: return
            // The count is read again before each batch, so one round keeps pushing only while the
            // repository reports at least 30. For example, a count of 29 pushes nothing and goes
            // straight to the 10000 ms sleep.
            while (running) {
                val count = repository.countPoints()
                Logger.t(TAG).d("current count = $count")
                if (!running) {
                    break
                }
                if (count >= BATCH_SIZE) {
                    val buffer = repository.loadPoints(BATCH_SIZE)
                    try {
                        val resp = repository.pushPointRecords(user, buffer).blockingFirst()
                        Logger.t(TAG).d("upload resp.count = ${resp.count}")
                    } catch (e: Throwable) {
                        Logger.t(TAG).e(Log.getStackTraceString(e))
                        // A failed push ends only this round, and the next attempt comes after the
                        // sleep.
                        break
                    }
                } else {
                    break
                }
            }
            if (running) {
                Thread.sleep(UPLOAD_INTERVAL)
            }

        }
    }

    private fun saveNextRecord() {
        val app = getApp() ?: return
        val repository = app.pointRepository ?: return
        // take blocks until enqueue supplies a record.
        val record = queue.take()
        Logger.t(TAG).d("save $record")
        repository.savePoint(record)
    }

    fun startUploader() {
        running = true
        initDisposable = Observable.just(0)
            .observeOnNewThread()
            .subscribe({
                uploadBatches()
            }, {
                Logger.t(TAG).e(Log.getStackTraceString(it))
            })
    }

    fun enqueue(point: PointRecord) {
        Logger.t(TAG).d("push ${GsonsHolder.getGson().toJson(point)}")
        // put on an unbounded queue does not wait for the saver to catch up.
        queue.put(point)
    }

    fun startSaver() {

        startDisposable = Observable.just(0)
            .observeOnNewThread()
            .subscribe({
                while (true) {
                    saveNextRecord()
                }
            }, {
                Logger.t(TAG).e(Log.getStackTraceString(it))
            })
    }

    fun stop() {
        running = false
        initDisposable = initDisposable?.let { it.disposeAndNull() }
    }
}

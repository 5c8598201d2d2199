/*
 * Cycles through safe-zone records on a background thread: each one is shown on the touch view,
 * held for its time, then snapshotted, and a cropped image combined with the drawn zone is saved.
 * Callers fill a shared priority queue with put, putAll or replaceAll, call initMap, then start.
 * stop wakes the worker and ends it. The worker hops to the main thread for view and snapshot work
 * and blocks on each hop, so only one zone is in progress at a time. A first-pass job is requeued
 * with TIME_REPEAT, so a zone is normally captured twice, and onSaved fires after each successful
 * save.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.rallavex.base.ext.observeOnIo
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.observeOnNewThread
import com.rallavex.base.ext.subscribeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.IMap
import com.rallavex.pawfit.common.util.ShareUtils
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.hasSavedImage
import com.rallavex.pawfit.mvp.model.jsonbean.TimeJob
import com.rallavex.pawfit.mvp.model.room.record.ISafeZoneRecord
import com.rallavex.pawfit.mvp.ui.view.SafetyZoneTouchView
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.PriorityBlockingQueue

class SafetyZoneViewHolder(
    private val resources: Resources,
    private val zoneView: SafetyZoneTouchView
) {

    companion object {
        /**
         * TIME_DEFAULT and TIME_WITH_ICON serve both as sleep times in milliseconds and as markers
         * of a first pass. TIME_WITH_ICON is 1700, one more than the default.
         */
        const val TIME_DEFAULT = 1699L

        const val TIME_WITH_ICON = TIME_DEFAULT + 1

        /**
         * This is the delay for the second pass. Jobs with this time are not requeued, which ends
         * a zone's cycle.
         */
        const val TIME_REPEAT = 2600L

        private const val TAG = "SafetyZoneViewHolder"
    }

    // Emitted when a snapshot is skipped because the view is not visible
    class InvisibleSnap : Throwable()
    private lateinit var map: IMap
    /**
     * The worker thread reads this as well as callers. While it is false, the loop polls every
     * 2000 ms without taking jobs, and a snapshot attempted while it is false puts the job back.
     */
    var isVisible: Boolean = false


    /**
     * Shared between callers and the worker. take() blocks the worker until a job arrives, which
     * is why stop() enqueues an empty job.
     */
    private val queue: PriorityBlockingQueue<TimeJob<ISafeZoneRecord>> = PriorityBlockingQueue()


    /**
     * Its disposed state is the stop flag: null or disposed means stopped.
     */
    private var startDisposable: Disposable? = null
    /**
     * Holds only the latest save subscription, because each saved bitmap overwrites it.
     */
    private var loopDisposable: Disposable? = null


    private val dp16Px by lazy {
        appDpToPx(16f)
    }


    private val currentUser by lazy {
        getCurrentUserRecord()
    }

    /**
     * Height of the centred strip cut from each snapshot, and of the location area given to the
     * view.
     */
    private val pictureHeightPx by lazy {
        appDpToPx(149f)
    }


    fun stop() {
        // wakes up a worker blocked in queue.take()
        queue.put(TimeJob.empty())
        // The wake-up job is queued before disposing, so a worker woken by it sees isStopped()
        // true and returns. An empty job left queued is skipped later by isEmpty().
        startDisposable?.dispose()
        startDisposable = null
        loopDisposable?.dispose()
        loopDisposable = null
    }

    var onSaved: ((zone: ISafeZoneRecord) -> Unit)? = null


    /**
     * Must run before start, since the snapshot step reads the lateinit map. Without it, that read
     * throws inside the try and the zone is only logged as an error.
     */
    fun initMap(
        map: IMap
    ) {
        this.map = map
        zoneView.attachMap(map)
        zoneView.setShowMode(true)
        zoneView.locationHeight = pictureHeightPx
        zoneView.locationPadding = appDpToPx(16f)
        zoneView.setPaintSize(11)
    }

    fun isStopped(): Boolean {
        // True before start subscribes, after stop, and after the worker's error handler clears
        // the disposable.
        return startDisposable?.isDisposed ?: true
    }

    fun put(zone: ISafeZoneRecord, time: Long? = null) {

        // sid!! throws for a record without a sid. With no explicit time, a zone with a saved
        // image gets 1700 ms, otherwise 1699 ms.
        val item = TimeJob(
            zone.sid!!,
            zone,
            time ?: if (zone.hasSavedImage()) TIME_WITH_ICON else TIME_DEFAULT
        )
        // Removing a job equal to this one under TimeJob's equality first means re-putting
        // replaces it rather than adding a second copy.
        queue.remove(item)
        queue.put(item)
    }

    fun putAll(zones: List<ISafeZoneRecord>) {
        zones.forEach {
            put(it)
        }
    }

    fun removeBySid(sid: Long) {
        // Removes every queued job with this sid, including a pending repeat. A job the worker has
        // already taken still runs.
        queue.iterator().apply {
            while (hasNext()) {
                if (next().sid == sid) {
                    remove()
                }
            }
        }
    }

    fun replaceAll(zones: List<ISafeZoneRecord>) {
        queue.clear()
        putAll(zones)
    }

    private fun applyZone(zone: ISafeZoneRecord) {
        zoneView.showRecord(zone)
        zoneView.moveCameraToZone(false)
    }


    fun start() {
        // doOnSubscribe sets startDisposable during subscription, before the value reaches the new
        // thread, so the loop's first isStopped() check sees a live disposable.
        startDisposable = Observable.just<Int>(0)
            .observeOnNewThread()
            .doOnSubscribe { startDisposable = it }
            .subscribe({

                run start@{
                    while (!isStopped()) {
                        if (!isVisible) {
                            Thread.sleep(2000)
                            continue
                        }
                        val item = queue.take()
                        // take() may have returned stop's empty job, and this check ends the loop
                        // before that job is handled.
                        if (isStopped()) {
                            return@start
                        }
                        if (item.isEmpty()) {
                            continue
                        }
                        val zone = item.data
                        Logger.t(TAG).d("start item = ${item.sid}, ${zone.name}")
                        // For example, a zone taken with 1699 ms comes back with 2600 ms, and that
                        // repeat job is not requeued again.
                        if (item.time == TIME_WITH_ICON || item.time == TIME_DEFAULT) {
                            put(zone, TIME_REPEAT)
                        }
                        val icon = zone.icon
                        // blockingFirst holds the worker until the main thread has shown the zone,
                        // so the sleep starts after the view changed.
                        Observable.just(0).observeOnMainThread().doOnNext {
                            if (isVisible) {
                                applyZone(zone)
                            }
                        }.blockingFirst()

                        Thread.sleep(item.time)
                        zoneView.setMapMode(false)
                        if (isStopped()) {
                            return@start
                        }
                        // Each branch emits exactly one value and completes, with exceptions sent
                        // as values, so blockingFirst below returns them instead of throwing.
                        val obj = Observable.create<Any> { subscriber ->
                            try {
                                if (!isVisible) {
                                    subscriber.onNext(InvisibleSnap())
                                    subscriber.onComplete()
                                    return@create
                                }
                                map.snapshot { snapshot ->
                                    // A map that gives no snapshot ends this zone like a stop,
                                    // still emitting its one value.
                                    val original = snapshot
                                    if (isStopped() || original == null) {
                                        subscriber.onNext(Unit)
                                        subscriber.onComplete()
                                        return@snapshot
                                    }
                                    // Cuts a full-width strip centred vertically. For a 1000 px
                                    // snapshot and a 447 px strip, y = (1000 - 447) / 2 = 276.
                                    val bitmap =
                                        Bitmap.createBitmap(
                                            original,
                                            0,
                                            (original.height - pictureHeightPx) / 2,
                                            original.width,
                                            pictureHeightPx
                                        )
                                    original.recycle()

                                    // The zone is drawn onto a blank bitmap the size of the
                                    // snapshot, then cut at the same offset so both strips line
                                    // up.
                                    val other = Bitmap.createBitmap(
                                        original.width,
                                        original.height, Bitmap.Config.ARGB_8888
                                    )
                                    val canvas = Canvas(other)
                                    zoneView.drawZone(canvas)
                                    val overlayBitmap =
                                        Bitmap.createBitmap(
                                            other,
                                            0,
                                            (other.height - pictureHeightPx) / 2,
                                            original.width,
                                            pictureHeightPx
                                        )
                                    other.recycle()

                                    val bm = Bitmap.createBitmap(
                                        original.width,
                                        pictureHeightPx,
                                        Bitmap.Config.ARGB_8888
                                    )
                                    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                                    val canvas2 = Canvas(bm)

                                    canvas2.drawBitmap(bitmap, 0F, 0F, paint)
                                    canvas2.drawBitmap(overlayBitmap, 0f, 0f, paint)
                                    bitmap.recycle()
                                    overlayBitmap.recycle()
                                    subscriber.onNext(bm)
                                    subscriber.onComplete()

                                }
                            } catch (e: Exception) {
                                subscriber.onNext(e)
                                subscriber.onComplete()
                            }
                        }
                        val result: Any =
                            obj.subscribeOnMainThread().blockingFirst()
                        if (isStopped()) {
                            return@start
                        }
                        // result is the composed bitmap, an InvisibleSnap, Unit from a null
                        // snapshot, or an Exception. Unit and Exception both reach the error log.
                        if (result is Bitmap) {
                            Logger.t(TAG).d("finish item = ${item.sid}, ${zone.name}")
                            // The bitmap is recycled once the save emits or fails, and onSaved
                            // then runs on the main thread.
                            loopDisposable = ShareUtils.saveSafeZoneImageAsync(zone, result)
                                .observeOnIo().doOnNext {
                                    result.recycle()
                                }
                                .observeOnMainThread().subscribe({
                                    onSaved?.invoke(zone)
                                }, {
                                    AppLog.errorWithTag(
                                        TAG,
                                        "save error item = ${item.sid}, ${zone.name} ${it.message}"
                                    )
                                    result.recycle()
                                })
                        } else if (result is InvisibleSnap) {
                            // Puts the same job back with its time unchanged, so the zone is tried
                            // again once the view is visible.
                            queue.put(item)
                        } else {
                            AppLog.errorWithTag(
                                TAG,
                                "error item = ${item.sid}, ${zone.name} ${(result as? Exception)?.message}"
                            )
                        }
                    }
                }
            }, {
                it.printStackTrace()
                Logger.t(TAG).e("msg = ${it.message}")
                // Clearing the disposable makes isStopped() true, so the holder reports stopped
                // after a worker failure.
                startDisposable = null
            })
    }

}

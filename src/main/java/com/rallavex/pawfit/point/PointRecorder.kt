@file:JvmName("PointRecorder")

package com.rallavex.pawfit.point

import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.mvp.model.room.record.PointRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import java.util.concurrent.ConcurrentHashMap

/**
 * Start times of the running timings: by event name (startRecord) and by page (recordPageStart).
 */
private val eventStarts = ConcurrentHashMap<String, Long>()
private val pageStarts = ConcurrentHashMap<Int, Long>()

/**
 * Records one event point for the current user (uid 0 before login) and queues it for upload.
 * [configure] may change the record before it is queued.
 */
@JvmOverloads
fun recordPoint(
    event: String,
    params: Map<String, Any?>? = null,
    duration: Long = 0L,
    page: String? = null,
    configure: ((PointRecord) -> Unit)? = null
) {
    val record = PointRecord()
    record.uid = AppUser.currentUser()?.uid?.toLongOrNull() ?: 0L
    record.name = event
    record.page = page
    record.params = params?.takeIf { it.isNotEmpty() }?.let { GsonsHolder.getGson().toJson(it) }
    record.time = System.currentTimeMillis()
    record.duration = duration
    configure?.invoke(record)
    getApp().pointRecordPushHolder.enqueue(record)
}

/**
 * Records a timing point: [duration] milliseconds spent on [event].
 */
fun recordPoint(event: String, duration: Long, params: Map<String, Any?>? = null) {
    recordPoint(event, params, duration)
}

/**
 * Sets a debounced click that records [triggerUI] before running [listener].
 */
fun View.setClickListener(triggerUI: String, listener: (View) -> Unit) {
    onClick {
        recordPoint(triggerUI)
        listener(it)
    }
}

fun startRecord(event: String) {
    eventStarts[event] = System.currentTimeMillis()
}

/**
 * Records the time since [startRecord] of the same event; nothing when it was never started.
 */
fun stopRecord(event: String) {
    val start = eventStarts.remove(event) ?: return
    recordPoint(event, System.currentTimeMillis() - start)
}

/**
 * Records a page view ("pv") of a [UiPointor] screen; other screens record nothing.
 */
@JvmOverloads
fun Any.recordPageView(params: Map<String, Any?>? = null, configure: ((PointRecord) -> Unit)? = null) {
    val page = (this as? UiPointor)?.getPageName() ?: return
    recordPoint("pv", params, page = page, configure = configure)
}

/**
 * Starts the stay timing of a [UiPointor] screen.
 */
fun Any.recordPageStart() {
    if (this is UiPointor) {
        pageStarts[System.identityHashCode(this)] = System.currentTimeMillis()
    }
}

/**
 * Records the stay ("ts") since [recordPageStart] of a [UiPointor] screen.
 */
@JvmOverloads
fun Any.recordPageStay(params: Map<String, Any?>? = null) {
    val page = (this as? UiPointor)?.getPageName() ?: return
    val start = pageStarts.remove(System.identityHashCode(this)) ?: return
    recordPoint("ts", params, System.currentTimeMillis() - start, page)
}

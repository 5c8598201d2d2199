/*
 * Loads walk report content one record at a time: callers queue records through send or sendDelay,
 * and the loop begun by start takes each from a rendezvous channel, fetches the pet when the
 * record has none, then fetches the walk path for records not yet reported. A record that fails
 * either request goes to handleFailure, which counts its failures in failMap and either queues a
 * delayed resend or reports the error. The coroutines launched here share one scope on the main
 * dispatcher, which release cancels.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.ComponentCallbacks
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.cancelQuietly
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.ReportMessageContent
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import org.koin.android.ext.android.inject

class ShareReportLoadHolder(component: ComponentCallbacks) {

    companion object {
        /**
         * Failure count at which a record stops being resent and onError is called instead.
         */
        const val maxRetries = 3
        const val retryDelayMillis = 2000L
    }

    private val repository: PawfitWalkDataRepository by component.inject()

    var onContentLoaded : ((ReportMessageContent) -> Unit)? = null
    var onWalkLoaded : ((IWalkPet, ReportMessageContent) -> Unit)? = null
    var onError: ((Throwable) -> Unit)? = null

    private val user = getCurrentUserRecord()

    /**
     * Rendezvous, so each send suspends until the start loop receives; records sent before start
     * is called wait in their launched coroutines.
     */
    private var contentChannel: Channel<ReportMessageContent> = Channel(Channel.RENDEZVOUS)
    private val failMap = HashMap<ReportMessageContent, Int>()
    private var scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Main)

    private fun handleFailure(
        content: ReportMessageContent,
        err: Throwable,
    ) {
        // Worked count: the first failure gives n = 1 and a resend after 2000 ms, the second gives
        // 2 and another resend, and the third gives 3, reaching maxRetries, so onError fires and
        // nothing is resent.
        val n = (failMap[content] ?: 0) + 1
        if (n < maxRetries) {
            sendDelay(content, retryDelayMillis)
        } else {
            onError?.invoke(err)
        }
        // Stored in both branches, so a record sent again after reaching the limit goes straight
        // to onError on its next failure unless clearFail has reset the count.
        failMap[content] = n
    }

    fun clearFail() {
        scope.launch {
            // Keys of records that used all their retries are copied before clearing, so resent
            // records start again with no failures counted. Records with a delayed resend
            // pending are left to that resend.
            val waits = failMap.filterValues { it >= maxRetries }.keys.toList()
            failMap.clear()
            waits.forEach {
                send(it)
            }
        }
    }

    fun send(record: ReportMessageContent) {
        scope.launch {
            if (scope.isActive) {
                AppLog.debug("send record ${record.selectedPetId}")
                contentChannel.send(record)
            }
        }
    }

    fun sendDelay(record: ReportMessageContent, delayMillis: Long) {
        scope.launch {
            if (!scope.isActive) {
                return@launch
            }
            delay(delayMillis)
            contentChannel.send(record)
        }
    }

    fun start() {
        scope.launch {
            while (scope.isActive) {
                val record = contentChannel.receive()
                val selectedId = record.selectedPetId
                var error: Throwable? = null
                var pet = record.pet
                // The pet is fetched only when missing and is stored back on the record, so a
                // resend after a later path failure skips this request.
                if (pet == null) {
                    val walkReportResponse = suspendRequest {
                        repository.querySelectedPetInfoById(user, selectedId, record.contentId)
                    }
                    when (walkReportResponse) {
                        is HttpResponse.Content -> {
                            pet = walkReportResponse.value
                            record.pet = pet
                        }
                        is HttpResponse.Error -> {
                            error = walkReportResponse.error
                        }
                        else -> {}
                    }
                    if (pet == null) {
                        // Error responses pass on their own error; any other outcome, including
                        // content with no pet, falls back to a plain Throwable.
                        handleFailure(record, error ?: Throwable())
                        continue
                    }
                }
                // Runs each time the pet is known, so a record resent after a path failure
                // triggers this again.
                onContentLoaded?.invoke(record)
                AppLog.debug("send record walkstat ${record.selectedPetId}")
                val walk = pet.walkExtras?.walkCoords ?: listOf()
                // Records already marked reported skip the path request and go straight to
                // onWalkLoaded.
                if (!record.isReported()) {
                    val pathResponse = suspendRequest {
                        repository.listWalkCoor(user, pet)
                    }
                    var success = false
                    when (pathResponse) {
                        is HttpResponse.Content -> {
                            record.setReported(true)
                            pathResponse.value
                            success = true
                        }
                        is HttpResponse.Error -> {
                            error = pathResponse.error
                        }
                        else -> {}
                    }
                    if (!success) {
                        handleFailure(record, error ?: Throwable())
                        continue
                    }
                }
                onWalkLoaded?.invoke(pet, record)
            }
        }
    }

    fun release() {
        failMap.clear()
        onContentLoaded = null
        onWalkLoaded = null
        contentChannel.cancelQuietly()
        // Cancelling the scope stops the start loop and any delayed resends still waiting in
        // sendDelay.
        scope.cancel()
    }
}

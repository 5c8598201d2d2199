/*
 * Loads live-share walk tracks for message contents one at a time, through a rendezvous channel
 * consumed by a loop on a main-thread coroutine scope. Call start() once to launch the consumer,
 * then send() contents. Each content is checked against a cached stop flag, queried for its shared
 * pets, has every pet's walk state loaded concurrently, then has their coordinates loaded. Results
 * go out through contentListener and petsListener. Failures are counted per content and retried
 * after a delay until the limit, then reported through errorListener; stop() ends everything for
 * good.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.content.ComponentCallbacks
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.ext.cancelQuietly
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.sizeSafe
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.LiveShareMessageContent
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.WalkReportUnknowPet
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

/**
 * 通过api find或query来加载实时分享轨迹
 * 支持多并发
 * 失败后会再切中后面
 */
class LiveShareLoadHolder(component: ComponentCallbacks) {

    /**
     * With the value 3, handleFailure re-sends after the first and second failures and reports the
     * error on the third.
     */
    companion object {
        /**
         * 最多尝试3次
         */
        const val MAX_RETRY_COUNT: Int = 3
        const val RETRY_DELAY_MS: Long = 2000
    }

    /**
     * Koin lazy injection, so the repository is resolved on the first getRepository call.
     */
    private val repositoryLazy = component.inject<PawfitWalkDataRepository>()

    private fun getRepository() = repositoryLazy.value

    /**
     * Capacity 0 makes this a rendezvous channel: each send suspends in its own coroutine until
     * the start loop receives it, so contents sent before start() wait instead of being dropped.
     */
    private var channel: Channel<LiveShareMessageContent> = Channel(capacity = 0)

    var contentListener: ((LiveShareMessageContent) -> Unit)? = null

    var petsListener: ((List<IWalkPet>, content: LiveShareMessageContent) -> Unit)? = null

    var errorListener: ((Throwable) -> Unit)? = null

    /**
     * A plain Job rather than a SupervisorJob, so an uncaught exception in any launched coroutine
     * cancels the whole scope, the start loop included.
     */
    private var scope: CoroutineScope = CoroutineScope(Dispatchers.Main + Job())

    /**
     * Read once at construction; every repository query below uses this same record.
     */
    private val user = getCurrentUserRecord()

    /**
     * Keyed by the content object; an entry is removed only on a successful coordinate load or by
     * resendFailed.
     */
    private val failCounts = HashMap<LiveShareMessageContent, Int>()

    private fun handleFailure(
        content: LiveShareMessageContent, err: Throwable
    ) {
        // Example: first failure gives next=1, which is below 3, so a retry is scheduled; the
        // third gives next=3, so errorListener fires.
        val next = (failCounts[content] ?: 0) + 1
        if (next < MAX_RETRY_COUNT) {
            this.sendDelayed(content, RETRY_DELAY_MS)
        } else {
            errorListener?.invoke(err)
        }
        // Stored even after giving up, so resendFailed can still find the content.
        failCounts[content] = next
    }

    fun resendFailed() {
        this.scope.launch {
            // Keys are copied before clearing so that every re-sent content restarts its count at
            // zero.
            val values = failCounts.keys.toList()
            failCounts.clear()
            for (content in values) {
                this@LiveShareLoadHolder.send(content)
            }
        }
    }

    /**
     * 发送请求来加载此content的实时分享信息及加载内容
     */
    fun send(content: LiveShareMessageContent) {
        this.scope.launch {
            if (this@LiveShareLoadHolder.scope.isActive) {
                this@LiveShareLoadHolder.channel.send(content)
            }
        }
    }

    /**
     * 延迟该content的发送
     */
    fun sendDelayed(content: LiveShareMessageContent, delay: Long) {
        this.scope.launch {
            if (!this@LiveShareLoadHolder.scope.isActive) return@launch
            // The delay runs in its own coroutine, so the consumer loop keeps serving other
            // contents meanwhile.
            delay(delay)
            this@LiveShareLoadHolder.channel.send(content)
        }
    }

    /**
     * 开启此任务
     */
    fun start() {
        scope.launch {
            while (this@LiveShareLoadHolder.scope.isActive) {
                // Suspends until a content arrives; the loop ends only when the scope is
                // cancelled.
                val content = this@LiveShareLoadHolder.channel.receive()
                val walkId = content.walkId

                // A stop cached earlier by setLiveWorkStop skips all network work for this walk.
                if (this@LiveShareLoadHolder.getRepository().isLiveWorkStop(walkId)) {
                    content.outgoing = true
                    contentListener?.invoke(content)
                    AppLog.debug("Live share is  stop by cache $walkId")
                    continue
                }

                val query = this@LiveShareLoadHolder.getRepository().queryLiveShareForMe(user, walkId)
                // A null result or an empty pet list falls through to the else branch and is
                // treated as an ended share.
                if (query != null && query.pets.sizeSafe != 0) {
                    AppLog.debug("Live share not stop $walkId")
                    // Sorting keeps colour indexes stable: ids [7, 3] become pet 3 with colour 0
                    // and pet 7 with colour 1.
                    val targetPets = query.pets.orEmpty().asSequence().sortedBy { it }.mapIndexed { index, id ->
                        WalkReportUnknowPet().apply {
                            pid = id
                            walkExtras.selectedPetId = id
                            walkExtras.colorIndex = index
                        }
                    }.toList()
                    // Load every pet's walk state concurrently
                    when (val response = suspendRequest {
                        // withContext returns only after every launched loadSelectedPet finishes, so
                        // all pets are loaded before their state is read below.
                        withContext(Dispatchers.IO) {
                            for (pet in targetPets) {
                                launch {
                                    this@LiveShareLoadHolder.getRepository().loadSelectedPet(user, pet)
                                }
                            }
                        }
                    }) {
                        is HttpResponse.Content -> Unit

                        is HttpResponse.Error -> {
                            this@LiveShareLoadHolder.handleFailure(content, response.error)
                            // Skips the stop and sharing checks, because the pets' state was not
                            // loaded.
                            continue
                        }
                    }
                    // Only the first pet, the lowest id, decides whether the share has stopped or
                    // is still sharing.
                    val stop = targetPets[0].walkExtras.isStop()
                    val sharing = targetPets[0].walkExtras.stat.isSharing
                    if (stop) {
                        AppLog.debug("Live share not stop by query $walkId")
                        content.outgoing = true
                        contentListener?.invoke(content)
                        // Cached so that later sends of this walk return early at the stop check.
                        this@LiveShareLoadHolder.getRepository().setLiveWorkStop(walkId)
                        continue
                    }
                    if (!sharing) {
                        AppLog.debug("Live share not stop by query stop sharing $walkId")
                        content.outgoing = true
                        contentListener?.invoke(content)
                        continue
                    }
                    // The share's start time becomes the content's local id before listeners see
                    // it.
                    content.localId = targetPets[0].walkExtras.stat.startTime
                    content.outgoing = false
                    contentListener?.invoke(content)


                    when (val response = suspendRequest {
                        // A fresh map on each pass, so nothing from it carries over between loads.
                        val cache = HashMap<IWalkPet, Long>()
                        this@LiveShareLoadHolder.getRepository().
                        queryPetsWalkCoorsWithTime(user, targetPets, cache)
                    }) {
                        is HttpResponse.Content -> {
                            // Success resets the failure count.
                            this@LiveShareLoadHolder.failCounts.remove(content)
                            petsListener?.invoke(targetPets, content)
                        }

                        is HttpResponse.Error -> {
                            this@LiveShareLoadHolder.handleFailure(content, response.error)
                        }
                    }
                } else {
                    content.outgoing = true
                    AppLog.debug("Live share is  stop $walkId")
                    contentListener?.invoke(content)

                    continue
                }
            }
        }
    }

    /**
     * Listeners are cleared first, so no result reaches them while cancellation is underway; the
     * scope is never recreated, so launches after this do not run.
     */
    fun stop() {
        petsListener = null
        contentListener = null
        channel.cancelQuietly()
        scope.cancel()
    }
}

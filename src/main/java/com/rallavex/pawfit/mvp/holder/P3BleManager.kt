/*
 * Keeps a pool of BLE holders keyed by an identity string, with a set of caller tags per identity
 * that works as a reference count. A caller gets a holder through applyP3BleHolderWithConnected.
 * That call registers the tag, cancels any pending release for the identity, then creates or
 * reuses the pooled holder and connects it; if no password was sent yet, it also raises the MTU
 * and queries the password. Releasing a tag that leaves the set empty launches a coroutine. It
 * waits for any running request, disconnects, and drops the holder from the pool. connectedPool,
 * tagSets and deviceReleaseJob are each guarded by synchronizing on the map itself.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.model.exceptions.BLEConnectException
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class P3BleManager(private val app: App): IP3BleManager {

    companion object{
        const val LOG_TAG = "P3BleManager"

        /**
         * startApply refuses a new holder only once the pool already holds this many entries.
         */
        const val MAX_POOL_SIZE = Int.MAX_VALUE

        /**
         * Requested in applyWithConnected on a fresh connection, before the password query.
         */
        const val MTU_SIZE = 247
    }

    val scanBluetoothHolder by lazy {
        app.scanBluetoothHolder
    }

    val appKeepBleScanner by lazy {
        app.keepBleScanner
    }

    /**
     * identity -> tags
     */
    private val tagSets = HashMap<String,HashSet<String>>()

    /**
     * Release coroutines launched per identity; startApply cancels them, so a holder re-acquired
     * before its release finishes stays in the pool.
     */
    private val deviceReleaseJob = HashMap<String,MutableList<Job>>()

    /**
     * Release coroutines run here, and startApply switches into this context, so pool creation and
     * pool removal both run on the main dispatcher.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * identity-> p3BleHolder
     */
    private val connectedPool = HashMap<String,P3BleHolder>()

    /**
     * True only when a pooled holder exists and reports isLinked().
     */
    override fun isConnected(identity: String): Boolean {
        return synchronized(connectedPool) {
            val holder = connectedPool[identity]
            if (holder == null) {
                return@synchronized false
            } else {
                return@synchronized holder.isLinked()
            }
        }
    }

    override fun getConnectedIdentities(): Set<String> {
        return synchronized(connectedPool) {
            // filterValues builds a new map, so the returned keys are a snapshot of the holders
            // linked at call time.
            connectedPool.filterValues { it.isLinked() }.keys
        }
    }

    override suspend fun applyP3BleHolderWithConnected(
        identity: String,
        model: String?,
        timeout: Long?,
        count: Int?,
        tag: String
    ): BLEResponse<P3BleHolder> {
        appKeepBleScanner.findRecentDeviceByName(identity)
        // A null timeout or count falls back to 70000 or 80 before being handed to requestConnect.
        val meantimeTimeout = timeout ?: 70000L
        val meantimeCount = count ?: 80
        val result = applyWithConnected(identity,meantimeTimeout,meantimeCount,tag)
        // Suspends one millisecond before returning; delay also throws if the caller was cancelled
        // meanwhile.
        delay(1)
        return result
    }

    private suspend fun applyWithConnected(
        identity: String,
        timeout: Long,
        count: Int,
        tag: String = "TAG_APP"
    ): BLEResponse<P3BleHolder> {
        // The tag is registered here and is not removed by any later failure in this method, so a
        // failed connect still needs a matching release.
        val response = applyP3BleHolder(identity,tag)
        return when(response){
            is BLEResponse.Error -> response.error.toBLEResponseError()
            is BLEResponse.Content -> {
                val holder = response.value
                val responseConnect = holder.requestConnect(timeout,count)
                when(responseConnect){
                    is BLEResponse.Content -> {
                        val connectHolder = responseConnect.value
                        // A holder that has already sent its password returns at once. Otherwise
                        // the MTU change and password query run, and a query error replaces the
                        // connect success with that error.
                        if (connectHolder.isPwdSent()){
                            responseConnect
                        } else{
                            connectHolder.changeMtu(MTU_SIZE)
                            val responseQueryPassword = connectHolder.queryPassword()
                            when(responseQueryPassword){
                                is BLEResponse.Content -> responseConnect
                                is BLEResponse.Error -> responseQueryPassword.error.toBLEResponseError()
                            }
                        }
                    }
                    is BLEResponse.Error -> responseConnect.error.toBLEResponseError()
                }
            }
        }
    }

    override fun releaseIdentities(identitySet: Set<String>) {
        synchronized(connectedPool) {
            // releaseP3BleHolder only launches the removal coroutine, so the key set is not
            // changed inside this loop.
            connectedPool.keys.forEach {
                if (identitySet.contains(it).not()) {
                    releaseP3BleHolder(it)
                }
            }
        }
    }

    override fun releaseP3BleHolder(
        identity: String,
        tag: String?
    ) {
        // A null tag clears every tag of the identity. Example: tags {A, B}; releasing A leaves
        // {B} and keeps the link, and releasing B empties the set and starts releaseConnected. A
        // missing entry also counts as released, and an emptied set stays in the map.
        val release = synchronized(tagSets) {
            val tagSet = tagSets[identity]
            if (tag != null) {
                tagSet?.remove(tag)
            } else {
                tagSet?.clear()
            }
            AppLog.debugWithTag(LOG_TAG, "disconnect tag = $tag, tagSet = $tagSet")
            tagSet == null || tagSet.isEmpty()
        }
        if (release) {
            releaseConnected(identity)
        }
    }

    private fun cancelReleaseJobs(identity: String) {
        synchronized(deviceReleaseJob){
            // Every pending release job for the identity is cancelled and its list dropped.
            val jobs = deviceReleaseJob[identity] ?: mutableListOf<Job>()
            jobs.toList().forEach {
                it.cancel()
            }
            deviceReleaseJob.remove(identity)
        }
    }

    private fun releaseConnected(identity: String) {
        AppLog.infoWithTag(LOG_TAG, "releaseConnected " + identity)
        val job = scope.launch {
            val p3BleHolder = synchronized(connectedPool) {
                connectedPool[identity]
            }
            // Kept outside the try so the finally block can unregister the waiting callback if the
            // coroutine is cancelled while suspended.
            var remove: (() -> Unit)? = null
            // The holder leaves the pool only once the disconnect step was reached and not cancelled
            var removeFromPool = false
            try {

                AppLog.infoWithTag(
                    LOG_TAG,
                    "releaseConnected p3BleHolder  = " + p3BleHolder
                )
                if (p3BleHolder == null) return@launch
                // While a request is in flight, the release suspends until the holder invokes the
                // callback added to pendingTasks. That callback removes itself and resumes this
                // coroutine.
                if (p3BleHolder.isRequesting()) {
                    suspendCancellableCoroutine<Unit> { continuation ->
                        val wrapper = ContinuationWrapper(continuation)
                        val function: () -> Unit = {
                            p3BleHolder.pendingTasks.remove(remove)
                            wrapper.resume(Unit)
                        }
                        remove = function
                        p3BleHolder.pendingTasks.add(function)
                    }
                }
                removeFromPool = true
                AppLog.infoWithTag(
                    LOG_TAG,
                    "call disconnect " + identity + " P3BleHolder = " + p3BleHolder + ", " + identity
                )
                p3BleHolder.disconnect(immediate = true)
            } catch (e: CancellationException) {
                removeFromPool = false
                AppLog.infoWithTag(LOG_TAG, "releaseConnected cancel " + identity)
            } finally {
                if (p3BleHolder != null) {
                    remove?.let {
                        p3BleHolder.pendingTasks.remove(it)
                    }
                    if (removeFromPool) {
                        synchronized(connectedPool) {
                            AppLog.infoWithTag(
                                LOG_TAG,
                                "remove " + identity + " from connectedPool, P3BleHolder = " + connectedPool[identity]
                            )
                            connectedPool.remove(identity)
                        }
                    }
                }
            }
        }
        // The job is recorded after launch so that cancelReleaseJobs can stop it; jobs for one
        // identity accumulate until that cancel.
        synchronized(deviceReleaseJob){
            val jobs = deviceReleaseJob[identity] ?: mutableListOf<Job>()
            jobs.add(job)
            deviceReleaseJob[identity] = jobs
        }

    }



    override fun getBoundIdentities(): Set<String> {
        return synchronized(connectedPool) {
            // Returns the map's live key view, which reflects later additions and removals.
            connectedPool.keys
        }
    }

    override fun releaseAll() {
        synchronized(connectedPool) {
            connectedPool.keys.forEach {
                // With a null tag, every identity's tag set is cleared, so each pooled identity
                // gets a release coroutine.
                releaseP3BleHolder(it)
            }
        }
    }

   suspend fun applyP3BleHolder(
        identity: String,
        tag: String = "TAG_APP",
    ): BLEResponse<P3BleHolder> {
       // The tag is added before startApply, so a concurrent release sees a non-empty set. Being a
       // set, the same tag applied twice needs only one release.
       synchronized(tagSets) {
           var tagSet = tagSets[identity]
           if (tagSet == null){
               tagSet = HashSet<String>()
           }
           tagSet.add(tag)
           tagSets[identity] = tagSet
       }
       val p3BleHolder = startApply(identity)
       return if (p3BleHolder == null){
           BLEConnectException.BLEOutOfCountException.toBLEResponseError()
       } else {
           BLEResponse.Content(p3BleHolder)
       }
    }

    override fun getP3BleHolder(identity: String): P3BleHolder? {
        // Reads the pool without taking its lock.
        return connectedPool[identity]
    }

    private suspend fun startApply(identity: String): P3BleHolder? {
        // Pending releases are cancelled first, so a holder about to be disconnected is kept and
        // returned instead of replaced.
        cancelReleaseJobs(identity)
        return withContext(scope.coroutineContext){
            synchronized(connectedPool) {
                var p3BleHolder = connectedPool[identity]
                val tagSet = synchronized(tagSets) { tagSets[identity]?.toList() }
                AppLog.infoWithTag(LOG_TAG, "startApply " + identity + ",  p3BleHolder = " + p3BleHolder + ", tagSet = " + tagSet)
                if (p3BleHolder == null) {
                    // A missing identity gets a new holder stored in the pool; an existing one is
                    // returned as is, linked or not.
                    if (connectedPool.size < MAX_POOL_SIZE) {
                        val newP3BleHolder = P3BleHolder(app,identity)
                        AppLog.infoWithTag(
                            LOG_TAG,
                            "connectedPool[identity] = " + connectedPool[identity] + ", newP3BleHolder = " + newP3BleHolder + ", warning = " + (connectedPool[identity] != null)
                        )
                        connectedPool[identity] = newP3BleHolder
                        p3BleHolder = newP3BleHolder
                    }   else{
                        p3BleHolder = null
                    }
                }
                p3BleHolder
            }
        }
    }
}

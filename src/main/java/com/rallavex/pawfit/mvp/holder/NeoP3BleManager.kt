/*
 * Keeps one NeoP3BleHolder per device identity and lets several callers share it, each under its
 * own tag. applyP3BleHolderWithConnected fills in a default model, timeout and retry count. It
 * registers the caller's tag and gets or creates the pooled holder, then connects it. If the link
 * is not yet authorized, it queries the password before handing the holder back, and any failure
 * comes back as a BLEResponse error. releaseP3BleHolder drops a tag and closes the holder only
 * once no tags remain for that identity.
 */
package com.rallavex.pawfit.mvp.holder

import android.annotation.SuppressLint
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.model.exceptions.BLEConnectException
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import kotlinx.coroutines.delay
import java.util.concurrent.ConcurrentHashMap

@SuppressLint("MissingPermission")
class NeoP3BleManager(private val app: App) : IP3BleManager {

    companion object {
        const val TAG = "NeoP3BleManager"
    }

    val scanBluetoothHolder: ScanBluetoothHolder by lazy {
        app.scanBluetoothHolder
    }

    val appKeepBleScanner: AppKeepBleScanner by lazy {
        app.keepBleScanner
    }

    /**
     * Per identity, the tags of callers currently holding its holder; a holder may be closed only
     * when its set is empty or absent. This lock is taken either alone or inside connectedPool,
     * never the other way round.
     */
    private val tagSets = ConcurrentHashMap<String, HashSet<String>>()

    /**
     * At most one holder per identity; all checks and updates of it run under its own monitor.
     */
    private val connectedPool = ConcurrentHashMap<String, NeoP3BleHolder>()

    /**
     * 获取蓝牙实例并直接连接, 返回连接结果
     */
    private suspend fun _applyP3BleHolderWithConnected(
        identity: String,
        model: String,
        timeout: Long,
        count: Int,
        tag: String = "TAG_APP"
    ): BLEResponse<NeoP3BleHolder> {
        // Three steps, each short-circuiting on error: obtain the pooled holder, connect it with
        // the given timeout and count, then query the password when the connection is not yet
        // authorized. A successful password query still returns the connect result, not the
        // password result.
        return when (val applyHolder = applyP3BleHolder(identity, model, tag)) {
            is BLEResponse.Content -> {
                val holder = applyHolder.value
                when (val connected = holder.requestConnect(timeout, count)) {
                    is BLEResponse.Content -> {
                        val connectHolder = connected.value
                        if (connectHolder.authorized) {
                            connected
                        } else {
                            when (val password = connectHolder.queryPassword()) {
                                is BLEResponse.Content -> {
                                    connected
                                }
                                is BLEResponse.Error -> {
                                    password.error.toBLEResponseError()
                                }
                            }
                        }
                    }
                    is BLEResponse.Error -> {
                        connected.error.toBLEResponseError()
                    }
                }
            }
            is BLEResponse.Error -> {
                applyHolder.error.toBLEResponseError()
            }
        }
    }

    /**
     * 获取蓝牙实例并返回
     */
    private suspend fun applyP3BleHolder(
        identity: String,
        model: String,
        tag: String = "TAG_APP"
    ): BLEResponse<NeoP3BleHolder> {
        // The tag is recorded before the holder exists, so a failed apply still leaves the tag in
        // the set until it is released.
        synchronized(tagSets) {
            val tagSet = tagSets[identity] ?: HashSet()
            tagSet.add(tag)
            tagSets[identity] = tagSet
        }
        // A null holder is reported as BLEOutOfCountException.
        return getOrCreateHolder(identity, model)?.let {
            BLEResponse.Content(it)
        } ?: BLEConnectException.BLEOutOfCountException.toBLEResponseError()
    }

    private fun releaseHolder(identity: String) {
        synchronized(connectedPool) {
            // Closes before removing, so the holder leaves the pool only after close() has been
            // called on it.
            connectedPool[identity]?.close()
            connectedPool.remove(identity)
        }
    }

    private suspend fun getOrCreateHolder(
        identity: String,
        model: String
    ): NeoP3BleHolder? {
        synchronized(connectedPool) {
            val p3BleHolder = connectedPool[identity]
            AppLog.infoWithTag(
                TAG,
                "startApply $identity,  p3BleHolder = $p3BleHolder, tagSet = ${synchronized(tagSets) { tagSets[identity].toString() }}"
            )
            if (p3BleHolder == null) {
                // The null branch is reached only when the pool already holds Int.MAX_VALUE
                // entries.
                if (connectedPool.size < Int.MAX_VALUE) {
                    val newP3BleHolder = NeoP3BleHolder(app, identity, model)
                    AppLog.infoWithTag(
                        TAG,
                        "connectedPool[identity] = ${
                            connectedPool[identity]
                        }, newP3BleHolder = $newP3BleHolder, model = $model, warning = ${connectedPool[identity] != null}"
                    )
                    connectedPool[identity] = newP3BleHolder
                    return newP3BleHolder
                }
                return null
            }
            return p3BleHolder
        }
    }

    override fun isConnected(identity: String): Boolean {
        synchronized(connectedPool) {
            // A holder counts as connected while isLinked is true, so a pooled holder with
            // that flag false reports false.
            return connectedPool[identity]?.isLinked() ?: false
        }
    }

    override fun getConnectedIdentities(): Set<String> {
        synchronized(connectedPool) {
            // filterValues builds a new map, so the returned set is a snapshot that does not
            // follow later pool changes.
            return connectedPool.filterValues { it.isLinked() }.keys
        }
    }

    override suspend fun applyP3BleHolderWithConnected(
        identity: String,
        model: String?,
        timeout: Long?,
        count: Int?,
        tag: String
    ): BLEResponse<NeoP3BleHolder> {
        // The lookup's result is not used here; the call is made only for its effect inside the
        // scanner.
        appKeepBleScanner.findRecentDeviceByName(identity)
        // Defaults when null: model "", timeout 70000, count 80. After the result is built,
        // delay(1) runs before it is returned.
        return _applyP3BleHolderWithConnected(
            identity,
            model ?: "",
            timeout ?: 70000,
            count ?: 80,
            tag
        ).also {
            delay(1)
        }
    }

    /**
     * 释放未包含在给定的identity集合中的所有连接
     */
    override fun releaseIdentities(identitySet: Set<String>) {
        // Releases each pooled identity missing from identitySet under the interface's default
        // tag. ConcurrentHashMap iteration tolerates the removals this causes, and the nested lock
        // on connectedPool is reentrant.
        synchronized(connectedPool) {
            connectedPool.forEach { (t, _) ->
                if (!identitySet.contains(t)) {
                    releaseP3BleHolder(t)
                }
            }
        }
    }

    override fun getP3BleHolder(identity: String): NeoP3BleHolder? {
        return connectedPool[identity]
    }

    override fun releaseP3BleHolder(identity: String, tag: String?) {
        synchronized(connectedPool) {
            // With a tag, only that caller's claim is dropped; with null, every claim is cleared.
            // Example: tags {A, B}, releasing A leaves {B}, and the holder stays open.
            val releasable = synchronized(tagSets) {
                val tagSet = tagSets[identity]
                if (tag != null) {
                    tagSet?.remove(tag)
                } else {
                    tagSet?.clear()
                }
                AppLog.infoWithTag(TAG, "disconnect $identity tag = $tag, tagSet = $tagSet")
                tagSet.isNullOrEmpty()
            }
            if (releasable) {
                releaseHolder(identity)
            }
        }
    }

    override fun getBoundIdentities(): Set<String> {
        synchronized(connectedPool) {
            // Returns the map's live key view, so it reflects later additions and removals after
            // the lock is released.
            return connectedPool.keys
        }
    }

    override fun releaseAll() {
        synchronized(connectedPool) {
            // Each identity is released under the default tag, so the holder closes only if that
            // release leaves its tag set empty.
            connectedPool.forEach { (t, _) ->
                releaseP3BleHolder(t)
            }
        }
    }
}

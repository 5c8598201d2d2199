/*
 * Keeps P3 BLE holders keyed by tracker identity: callers look up bound or connected identities,
 * get an existing holder or one obtained through a connect attempt, and release holders by
 * identity, by set or all at once.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse

interface IP3BleManager {

    fun getBoundIdentities(): Set<String>

    fun getConnectedIdentities(): Set<String>

    fun isConnected(identity: String): Boolean

    fun getP3BleHolder(identity: String): IP3BleHolder?

    suspend fun applyP3BleHolderWithConnected(identity: String,
                                              model: String?,
                                              timeout: Long? = null,
                                              count: Int? = null,
                                              tag: String = "TAG_APP"): BLEResponse<IP3BleHolder>

    fun releaseP3BleHolder(identity: String, tag: String? = null)

    fun releaseIdentities(identitySet: Set<String>)

    fun releaseAll()

}

/*
 * Maps a body-less server response to the fixed list of wifi and location pairs given at
 * construction; the response itself is never read.
 */
package com.rallavex.pawfit.mvp.model.source.pet.remote

import com.rallavex.imap.DeviceLocation
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo

internal class ConstantWifis(
    private val wifis: List<Pair<WifiInfo, DeviceLocation>>
) : (JsonResponse<Void>) -> List<Pair<WifiInfo, DeviceLocation>> {
    override fun invoke(it: JsonResponse<Void>): List<Pair<WifiInfo, DeviceLocation>> {
        return wifis
    }
}

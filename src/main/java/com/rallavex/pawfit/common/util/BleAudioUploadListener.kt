/*
 * Receives audio create, download and transfer results from the notifiers, keyed by tracker
 * identity, with a tag naming the stage.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable

interface BleAudioUploadListener {

    fun onSuccess(identity: String, tag:TagSuccess)

    fun onError(identity: String, tag:TagThrowable)
}

/*
 * Relays audio-update outcomes over one broadcast action carrying either of two payloads: a raw
 * JSON string from createDataIntent, or a track id plus success flag from createResultIntent.
 * onReceive tries the JSON extra first, parsing it with the shared Gson convertor into
 * FireBaseUpdateAudioResponse, and otherwise reads the id/flag pair. Both paths end in the single
 * listener set by setListener. A JsonSyntaxException while parsing is caught, so that broadcast
 * never reaches the listener.
 */
package com.rallavex.pawfit.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseUpdateAudioResponse

class UpdateAudioBroadcast : BroadcastReceiver() {

    companion object {
        private const val updateAudioAction = "com.update.audio"
        // region data
        private const val respExtra = "UpdateAudioResp"

        fun createDataIntent(data: String): Intent {
            return Intent(updateAudioAction).apply {
                putExtra(respExtra, data)
            }
        }
        // endregion


        // region result

        private const val tidExtra = "Tid"
        private const val successExtra = "Success"

        fun createResultIntent(tid: Long, isSuccess: Boolean): Intent {
            return Intent(updateAudioAction).apply {
                putExtra(tidExtra, tid)
                putExtra(successExtra, isSuccess)
            }
        }
        // endregion

        fun createIntentFilter(): IntentFilter {
            return IntentFilter(updateAudioAction)
        }


    }

    private var listener: ((Long, Boolean) -> Unit)? = null

    fun setListener(listener: (Long, Boolean) -> Unit) {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        try {
            // When an intent carries both kinds of extras, the JSON payload is the one used.
            if (intent.hasExtra(respExtra)) {
                val resp = intent.getStringExtra(respExtra) ?: return
                val gson = GsonsHolder.getConvertor()
                val bean = gson.fromJson<FireBaseUpdateAudioResponse>(
                    resp,
                    object :
                        TypeToken<FireBaseUpdateAudioResponse>() {}.type
                )
                val trackId = bean.trackId
                val isSuccess = bean.isSuccess
                // On this path the id is passed on even when it is -1, but success is then forced
                // to false; e.g. trackId -1 with isSuccess true reports (-1, false).
                listener?.invoke(
                    bean.trackId,
                    trackId != -1L && isSuccess
                )
            } else if (intent.hasExtra(tidExtra)
                && intent.hasExtra(successExtra)
            ) {
                // -1 is the default if the extra is absent or not a long, and such results are not
                // delivered at all, unlike the JSON path.
                val tid = intent.getLongExtra(tidExtra, -1)
                val isSuccess = intent.getBooleanExtra(successExtra, false)
                if (tid != -1L) {
                    listener?.invoke(
                        tid,
                        isSuccess
                    )
                }
            }
        } catch (ignored: JsonSyntaxException) {

        }
    }
}

/*
 * Runs as a background service that takes the JSON text placed in its "Message" extra by
 * buildIntent. It decodes that text into a string map with Gson and passes the map to
 * FirebaseMessageProxy.handleMessageData. The service cannot be bound and is only started.
 */
package com.rallavex.pawfit.service

import android.app.Service
import android.content.Context
import android.content.Intent
import com.google.gson.reflect.TypeToken
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.util.GsonsHolder
import org.koin.android.ext.android.inject

class AliPushHandleService : Service() {


    /**
     * Resolved from Koin on first use, not at construction.
     */
    private val proxy: FirebaseMessageProxy by inject()

    private val convertor by lazy { GsonsHolder.getConvertor() }

    override fun onBind(intent: Intent?): Nothing? = null

    override fun onCreate() {
        super.onCreate()
        AppLog.infoWithTag(TAG, "onCreate")
    }

    override fun onDestroy() {
        AppLog.infoWithTag(TAG, "onDestroy")
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val msgString = intent?.getStringExtra(EXTRA_MESSAGE)
        if (!msgString.isNullOrBlank()) {
            AppLog.infoWithTag(TAG, "Message data payload: $msgString")
            // mapType keeps the Map<String, String> generic type, which plain class literals lose
            // to erasure.
            val map: Map<String, String> = convertor.fromJson(msgString, mapType)
            proxy.handleMessageData(map)
        }
        // Once the service is killed, the system does not recreate it just to replay this intent.
        return START_NOT_STICKY
    }


    companion object {
        const val TAG = "AliPushHandle"
        const val EXTRA_MESSAGE = "Message"

        @JvmStatic
        fun buildIntent(context: Context, message: String): Intent = Intent(context, AliPushHandleService::class.java)
            .putExtra(EXTRA_MESSAGE, message)

        /**
         * Map<String,String>
         */
        private val mapType = object : TypeToken<Map<String, String>>() {

        }.type
    }
}

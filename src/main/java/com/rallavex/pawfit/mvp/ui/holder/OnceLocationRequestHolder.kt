/*
 * Fetches one fresh location for a single tracker: request() asks the repository for the cached
 * location, then waits for a local broadcast push carrying coordinates for that tracker. The
 * shared MessagePushBroadcast receiver is registered and unregistered through register() and
 * unregister(). Its listener is installed only while request() is listening and is cleared on
 * release. Both the listening branch and the sending branch of the WaitJob yield an HttpResponse,
 * and the send branch turns a successful query into a timeout error after one reporting period.
 */
package com.rallavex.pawfit.mvp.ui.holder

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.MessagePushBroadcast
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.base.WaitJob
import com.rallavex.pawfit.common.base.join
import com.rallavex.pawfit.ext.getPetByTid
import com.rallavex.pawfit.ext.getBasePetByTid
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseLocationResponse
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseSwitchResponse
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine

class OnceLocationRequestHolder(
    private val app:App,
    private val user:UserRecord,
    private val trackerId:Long
) {
    private val messagePushBroadcast by lazy {
        MessagePushBroadcast()
    }
    private val trackDataRepository by lazy {
        app.trackDataRepository
    }
    /**
     * Guards against registering the same receiver twice or unregistering one that was never
     * registered; register() must run before request() for pushes to reach the listener.
     */
    private var registered = false
    private val localBroadcastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(app.applicationContext)
    }
    fun register(){
        if (!registered) {
            localBroadcastManager.registerReceiver(
                    messagePushBroadcast,
                    MessagePushBroadcast.getIntentFilter()
            )
            registered = true
        }
    }

    fun unregister(){
        if (registered) {
            localBroadcastManager.unregisterReceiver(messagePushBroadcast)
            registered = false
        }
    }

    suspend fun request():HttpResponse<ILatLng>{
        val response = (object : WaitJob<HttpResponse<ILatLng>>(){
            override val name: String = TAG

            override suspend fun onListen(): HttpResponse<ILatLng> {
                return suspendCancellableCoroutine {
                    val wrapper = ContinuationWrapper(it)
                    // Replaces any listener already on the receiver, so only one pending request
                    // per holder gets pushes.
                    messagePushBroadcast.setListener(object : MessagePushBroadcast.OnLocationUpdateListener {
                        override fun onVoiceResult(trackerId: Long, isSuccess: Boolean) {

                        }

                        override fun onLocationReceived(
                            trackerId: Long,
                            response: FireBaseLocationResponse?
                        ) {
                            AppLog.debugWithTag(TAG,"FireBaseLocationResponse = $response")
                            // Pushes for other trackers are ignored and leave the coroutine
                            // suspended; a matching push with a null payload ends the wait with
                            // the send-request error text.
                            if (this@OnceLocationRequestHolder.trackerId == trackerId) {
                                if (response != null) {
                                    wrapper.resume(HttpResponse.Content(ILatLng(response.lat,response.lng)))
                                } else{
                                    wrapper.resume(HttpResponse.Error(Throwable(getString2(R.string.error_send_request))))
                                }
                            }
                        }

                        override fun onTrackerNotified(trackerId: Long) {

                        }

                        override fun onSwitchResponse(
                            response: FireBaseSwitchResponse?,
                            type: Int,
                            isOpen: Boolean
                        ) {

                        }
                    })
                }
            }

            override suspend fun onListenRelease() {
                messagePushBroadcast.setListener(null)
            }

            override suspend fun onSend(): HttpResponse<ILatLng> {
                // When the user has no base pet for trackerId, the send fails at once with an
                // empty-message error, without querying.
                val res = trackDataRepository.queryLocationCache(user, user.getBasePetByTid(trackerId) ?: return HttpResponse.Error(Throwable(""))).toSuspendRequestSingle()
                AppLog.debugWithTag(TAG,"queryLocationResponse = $res")
                when(res){
                    is HttpResponse.Content -> {
                        // 等待一个上报周期的定位推送，超时则返回设备离线错误
                        delay(Const.getPetPeriod(user.getPetByTid(trackerId)) * 1000L)
                        // The period is in seconds and scaled to milliseconds above, so a period
                        // of 60 waits 60000 ms before this 400 error is returned.
                        return HttpResponse.Error(JsonResponse.createErrorResp<Unit>(400).error)
                    }
                    is HttpResponse.Error -> {
                        // A failed cache query is passed through unchanged as the result.
                        val err = res.error
                        return  HttpResponse.Error(err)
                    }
                }
            }

        }).join()


        // join() can yield null, which is mapped to an error with an empty message so callers
        // always get an HttpResponse.
        return response ?: HttpResponse.Error(Throwable(""))
    }

    companion object{
        const val TAG = "OnceLocationRequestHolder"
    }
}

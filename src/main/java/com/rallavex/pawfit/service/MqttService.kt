/*
 * Keeps one Paho MQTT client for the logged-in user, connected with the user id as client id and
 * username and the session id as password, and subscribed at QoS 1 to "/topic/<uid>".
 * onStartCommand reads the ids, and connect starts a one-second loop that retries the connection
 * on an IO thread and hands the first working client back to the main thread. JSON messages go to
 * the Firebase proxy on the UI thread. send publishes a ping payload to the same topic and waits
 * for it to come back; if it does not arrive, the receiver is queued as a FunctionTask and the
 * client is rebuilt. Queued tasks run when a new client is stored, or fail once they are more than
 * ten seconds old.
 */
package com.rallavex.pawfit.service

import android.app.Service
import android.content.Context
import android.content.Intent
import androidx.annotation.UiThread
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.google.gson.reflect.TypeToken
import com.rallavex.base.ext.observeOnIo
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.common.util.NetworkUtil
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.ext.isJson
import com.rallavex.pawfit.mvp.model.jsonbean.FunctionTask
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.messenger.message.FrontEndChangeMessage
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.MqttSecurityException
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Runs as a started service only, since onBind returns null; the static instance is set in
 * onCreate and cleared in onDestroy.
 */
@Suppress("DEPRECATION")
class MqttService : Service() {

    //<editor-fold desc="companion">
    companion object {
        const val TAG = "MqttService"

        /**
         * Intent extra keys for the ids; onStartCommand reads them with -1 as the default when
         * they are missing.
         */
        private const val UID_KEY = "Uid"
        private const val SID_KEY = "Sid"

        /**
         * Used twice: by onStartCommand and reconnect to ask for a clean session once
         * app.startTime is more than 720000 ms old, and as the createTimeOut delay.
         */
        private const val TIMEOUT_MINUTES = 12L
        /**
         * The client publishes to the topic it subscribes to, so this payload comes back through
         * messageArrived and marks the pending send receivers as delivered.
         */
        private const val PING_PAYLOAD = "1"

        private const val FUNCTION_TASK_TIMEOUT_MINUTES = 18L
        private const val SEND_TIMEOUT_SECONDS = 5L
        /**
         * Age limit for queued tasks, and the minimum gap between two reconnects started by
         * connectionLost.
         */
        private const val RECONNECT_DELAY_MILLIS = 10_000L

        private var instance: MqttService? = null

        fun getInstance(): MqttService? = instance

        /**
         * Returns false when no service instance exists as well as when the client is down.
         */
        @UiThread
        fun isConnected(): Boolean = this.getInstance()?.isConnected == true

        @JvmStatic
        @UiThread
        fun startIfNeeded() {
            val app = getApp()
            // Starts the service only inside a session, when not already connected, with a
            // logged-in user and the app in the foreground; any exception from startService is
            // printed and ignored.
            if (app.isInSession && !isConnected()) {
                val context = app.applicationContext
                val loginUser = AppUser.getCurrentUser()
                if (loginUser != null && app.isFrontEnd) {
                    try {
                        context.startService(createIntentWithIds(context, loginUser.id,
                            loginUser.sessionId))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        fun setInstance(value: MqttService?) {
            instance = value
        }

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context.applicationContext, MqttService::class.java)
        }

        @JvmStatic
        fun createIntentWithIds(
            context: Context,
            uid: Long,
            sid: Long,
        ): Intent {
            return Intent(context.applicationContext, MqttService::class.java).apply {
                putExtra(UID_KEY, uid)
                putExtra(SID_KEY, sid)
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="fields">
    private val hostLazy = lazy { "tcp://" + app.recordRepository.lastMqttHost }

    /**
     * Assigned only after a connect and subscribe succeed in start; disconnect(true) and reconnect
     * set it back to null.
     */
    private var client: MqttClient? = null
    private var uid: Long? = null
    private var sid: Long? = null
    /**
     * Null means there is no usable connection target, and send returns null without publishing.
     */
    private var topic: String? = null
    /**
     * The retry loop from start; connectionLost does not start a second loop while this one is
     * still live.
     */
    private var connectDisposable: Disposable? = null
    /**
     * While this is pending, any client that start produces is rejected and disconnected instead
     * of stored.
     */
    private var timeOutDisposable: Disposable? = null
    private var retryDisposable: Disposable? = null
    /**
     * Set in onDestroy and after an authentication failure; it stops later reconnects and drops
     * UI-thread work posted by the callback.
     */
    private var destroyed: Boolean = false
    /**
     * Time of the previous connectionLost, used to space out reconnect attempts.
     */
    private var lastConnectTime: Long = 0L
    /**
     * Receivers whose ping has been published but has not yet come back.
     */
    private val sendReceivers: MutableSet<OnSendByteReceiver> = mutableSetOf()
    /**
     * Receivers whose ping timed out, waiting for the next successful connection.
     */
    private val functionTasks: LinkedList<FunctionTask> = LinkedList()
    //</editor-fold>

    //<editor-fold desc="FrontEndMessage">
    @Subscribe(threadMode = ThreadMode.MAIN)
    @UiThread
    fun onFrontEndChange(message: FrontEndChangeMessage?) {
        // Only logs the foreground state; the connection is not changed here.
        message?.let {
            AppLog.infoWithTag(TAG, "onFrontEndChange = " + it.isFrontEnd)
        }
    }
    //</endregion>


    //<editor-fold desc="lifecycle">
    override fun onBind(intent: Intent?): Nothing? = null

    /**
     * The EventBus registration here must be matched by the unregister in onDestroy.
     */
    override fun onCreate() {
        setInstance(this@MqttService)
        AppLog.infoWithTag(TAG, "onCreate")
        super.onCreate()

        destroyed = false
        sendReceivers.clear()
        functionTasks.clear()
        EventBus.getDefault().register(this@MqttService)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLog.infoWithTag(TAG, "onStartCommand")
        // A null intent means the system restarted the sticky service, and nothing is reconnected.
        if (intent == null) {
            return Service.START_STICKY
        }
        uid = intent.getLongExtra(UID_KEY, -1L)
        sid = intent.getLongExtra(SID_KEY, -1L)
        // Both ids are -1 only for an intent without extras, such as one from createIntent; that
        // drops the client instead of connecting.
        if (uid == -1L && sid == -1L) {
            disconnect(true)
            return Service.START_STICKY
        }
        // Example: if the last successful connect set app.startTime 13 minutes ago, 780000 >
        // 720000 and the session is clean; after 5 minutes it is kept.
        val isClearSession = System.currentTimeMillis() - app.startTime > TIMEOUT_MINUTES * 60000
        if (client?.isConnected == true) {
            connect(isClearSession)
        } else {
            // A client that is not connected is first dropped with disconnect(true), so connect
            // starts from no client.
            disconnect(true)
            connect(isClearSession)
        }
        return Service.START_STICKY
    }

    /**
     * Receivers whose timer is still live get onError, and queued tasks all fail before the
     * connection is torn down.
     */
    override fun onDestroy() {
        sendReceivers.forEach { receiver ->
            //if not fired, fire first
            if (receiver.disposable?.isDisposed == false) {
                receiver.onError()
            }
            receiver.dispose()
        }
        runFunctionTasks(true)
        sendReceivers.clear()

        setInstance(null)
        uid = null
        destroyed = true
        try {
            // disconnect(false) keeps the client reference so the close below can still release
            // it.
            disconnect(false)
        } catch (e: MqttException) {
            AppLog.errorWithTag(
                TAG,
                "onDestroy disConnect() MqttException = " + e.message + " " + AppLog.getStackTraceString2(
                    e
                )
            )
        }
        try {
            // Closes only a client that is now disconnected.
            if (client?.isConnected == false) {
                client?.close()
            }
        } catch (e: MqttException) {
            AppLog.errorWithTag(
                TAG,
                "onDestroy close() MqttException = " + e.message + " " + AppLog.getStackTraceString2(e)
            )
        }
        client = null
        EventBus.getDefault().unregister(this@MqttService)
        AppLog.infoWithTag(TAG, "onDestroy")
        super.onDestroy()
    }
    //</endregion>

    //<editor-fold desc="func">

    fun reconnect() {
        val oldClient = client
        client = null
        if (oldClient != null) {
            Observable.just(oldClient)
                .observeOnIo()
                .subscribe({ closeQuietly(it) }, {})
        }
        val isClearSession = System.currentTimeMillis() - app.startTime > TIMEOUT_MINUTES * 60000
        AppLog.infoWithTag(TAG, "Client reconnect, isClearSession= $isClearSession")
        connect(isClearSession)
        AppLog.infoWithTag(TAG, "Client reconnect finish")
    }

    @UiThread
    private fun connect(isClearSession: Boolean) {
        app.lastNetworkTime = System.currentTimeMillis()
        disposeSubscriptions()
        cancelTimeOut()
        val uid = this.uid
        val sid = this.sid
        if (uid != null && sid != null) {
            topic = "/topic/$uid"
            start(uid, sid, isClearSession)//alive 20s,timeOut 30s in default
        }
    }

    @UiThread
    private fun createTimeOut() {
        cancelTimeOut()
        timeOutDisposable = Observable.just(0).delay(TIMEOUT_MINUTES, TimeUnit.MINUTES)
            .observeOnMainThread()
            .subscribe({
                disconnect(true)
            }, {
                disconnect(true)
            })
    }

    @UiThread
    private fun disconnect(isTotal: Boolean) {
        topic = null
        disposeSubscriptions()
        cancelTimeOut()
        client?.let {
            AppLog.infoWithTag(TAG, "try to disConnect ${it.isConnected}")
            if (it.isConnected) {
                it.disconnect(0L)
            }
            if (isTotal) {
                client = null
            }
        }

    }

    @UiThread
    fun queueReceiver(receiver: OnSendByteReceiver) {
        val task = FunctionTask.create({
            receiver.onSend()
        }, {
            receiver.onError()
        })
        functionTasks.add(task)
    }

    @UiThread
    fun send(
        receiver: OnSendByteReceiver? = null,
        timeOutSecond: Long = SEND_TIMEOUT_SECONDS,
    ): OnSendByteReceiverCancel? {
        val topic = this.topic ?: return null
        if (receiver != null) {
            sendReceivers.add(receiver)
            receiver.disposable = Observable.just(0)
                .observeOnIo()
                .doOnNext {
                    client?.publish(topic, PING_PAYLOAD.toByteArray(), 1, false)
                }
                .delay(timeOutSecond, TimeUnit.SECONDS)
                .observeOnMainThread()
                .subscribe({
                    sendReceivers.remove(receiver)
                    queueReceiver(receiver)
                    reconnect()
                }, {
                    sendReceivers.remove(receiver)
                    queueReceiver(receiver)
                    reconnect()
                })
        }
        return if (receiver != null) {
            // The returned handle removes the receiver and disposes its timer, so neither onSend
            // nor the queued path runs for it.
            object : OnSendByteReceiverCancel {
                override fun cancel() {
                    sendReceivers.remove(receiver)
                    receiver.dispose()
                }
            }
        } else {
            null
        }
    }

    @UiThread
    private fun disposeSubscriptions() {
        connectDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        connectDisposable = null
        retryDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        retryDisposable = null
    }

    @UiThread
    private fun cancelTimeOut() {
        timeOutDisposable?.dispose()
        timeOutDisposable = null
    }


    /**
     * With clearAll every task fails. Otherwise only tasks older than ten seconds fail: one
     * created 12000 ms ago fails and is removed, one created 4000 ms ago stays.
     */
    private fun runFunctionTasks(clearAll: Boolean) {
        val iterator = functionTasks.iterator()
        while (iterator.hasNext()) {
            val task = iterator.next()
            if (clearAll || System.currentTimeMillis() - task.createTime > RECONNECT_DELAY_MILLIS) {
                task.errorTask.run()
                iterator.remove()
            }
        }
    }

    /**
     * Called once a new client is stored: tasks ten seconds old or younger succeed, older ones
     * fail, and the list ends up empty.
     */
    private fun runPendingTasks() {
        val iterator = functionTasks.iterator()
        while (iterator.hasNext()) {
            val task = iterator.next()
            if (System.currentTimeMillis() - task.createTime > RECONNECT_DELAY_MILLIS) {
                //timeout
                task.errorTask.run()
            } else {
                //normal run
                task.successTask.run()
            }
            iterator.remove()
        }
    }

    @UiThread
    private fun start(uid: Long, sid: Long, isClearSession: Boolean) {
        AppLog.infoWithTag(TAG, "start uid  " + uid + ", sid = ")
        // Quits if disconnect has cleared the topic.
        val topic = this.topic ?: return
        val clientId = uid.toString()
        val sessionId = sid.toString()
        if (client != null && client!!.isConnected) {
            client!!.disconnect()
        }
        // Starting at 10 makes the first tick an attempt: index 11 / bd 10 = 1. After each attempt
        // index resets to 0 and the next attempt comes when index reaches bd, so attempts are 10 s
        // apart until tick 59, then 15, 20 and 30 s apart from ticks 59, 119 and 179.
        var index = 10
        connectDisposable = Observable.interval(0L, 1000L, TimeUnit.MILLISECONDS)
            .observeOnMainThread()
            .doOnNext {
                runFunctionTasks(false)
            }
            .observeOnIo()
            .flatMap { second ->
                Observable.create<MqttClient> { emitter ->
                    // retry interval grows with the number of seconds elapsed
                    val bd: Int = when {
                        second + 1 >= 180 -> 30
                        second + 1 >= 120 -> 20
                        second + 1 >= 60 -> 15
                        else -> 10
                    }
                    index++
                    val i = index / bd
                    if (i < 1) {
                        emitter.onComplete()
                        return@create
                    }
                    index = 0
                    AppLog.infoWithTag(TAG, "try to connect in ${second + 1} time")
                    // With no network the tick ends quietly and the loop goes on.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        emitter.onComplete()
                        return@create
                    }
                    var client: MqttClient? = null
                    try {
                        AppLog.infoWithTag(TAG, "try to connect null")
                        client = createClient(clientId, sessionId, isClearSession)
                        // If the loop was disposed during connect, the client is disconnected; the
                        // subscribe that follows then fails into the catch, which closes it.
                        if (emitter.isDisposed) {
                            client.disconnect()
                        }
                        val startTime = System.currentTimeMillis()
                        val qosArray = intArrayOf(1)
                        client.subscribe(arrayOf(topic), qosArray)
                        if (!emitter.isDisposed) {
                            val serverTime = System.currentTimeMillis() - startTime
                            AppLog.infoWithTag(TAG, "subscribeTime = ${serverTime}")
                            emitter.onNext(client)
                            emitter.onComplete()
                        } else {
                            closeQuietly(client)
                        }
                    } catch (e: Exception) {
                        AppLog.errorWithTag(
                            TAG,
                            "message = " + e.javaClass.name + " " + AppLog.getStackTraceString2(e)
                        )
                        // An authentication failure ends the loop with an error. Any other failure
                        // closes the half-built client and completes, so the loop keeps trying.
                        if (e is MqttSecurityException) {
                            if (!emitter.isDisposed) {
                                emitter.onError(e)
                            }
                        } else {
                            if (client != null) {
                                closeQuietly(client)
                            }
                            emitter.onComplete()
                        }
                    }
                }
            }
            .observeOnMainThread()
            .subscribe({ client ->
                if (timeOutDisposable != null && !timeOutDisposable!!.isDisposed) {
                    if (client.isConnected) {
                        //this client is invalid. make sure clean message queue
                        runFunctionTasks(true)
                        client.disconnect()
                    }
                } else {
                    app.startTime = System.currentTimeMillis()
                    this@MqttService.client = client
                    runPendingTasks()
                }
                disposeSubscriptions()
            }, {
                // Reached only through an authentication failure: the service stops, the user is
                // sent back to login if the app is in the foreground, and further reconnects are
                // blocked.
                if (!destroyed) {
                    stopSelf()
                    if (app.isFrontEnd) {
                        app.backToLogin(true)
                    }
                }
                destroyed = true
            });
    }


    @Throws(MqttException::class)
    private fun createClient(uid: String, sid: String, isClearSession: Boolean): MqttClient {
        val memoryPersistence = MemoryPersistence()
        val mqttConnectOptions = MqttConnectOptions()
        mqttConnectOptions.isCleanSession = isClearSession
        mqttConnectOptions.userName = uid
        mqttConnectOptions.password = sid.toCharArray()
        mqttConnectOptions.keepAliveInterval = 20
        mqttConnectOptions.connectionTimeout = 30
        val client = MqttClient(host, uid, memoryPersistence)
        AppLog.infoWithTag(TAG, "before connect")
        client.setCallback(PushCallback())
        val startTime = System.currentTimeMillis()
        client.timeToWait = 15000L
        try {
            client.connect(mqttConnectOptions)
        } catch (e: MqttException) {
            closeQuietly(client)
            throw e
        }
        val serverTime = System.currentTimeMillis() - startTime
        AppLog.infoWithTag(TAG, "connectTime = $serverTime")
        return client
    }

    /**
     * Disconnects only if still connected, then closes; MqttException is logged rather than
     * thrown.
     */
    private fun closeQuietly(client: MqttClient) {
        try {
            if (client.isConnected) {
                client.disconnect()
            }
            client.close()
        } catch (e: MqttException) {
            AppLog.errorWithTag(TAG, "close MqttException = " + e.message)
        }
    }
    //</editor-fold>

    val isConnected: Boolean
        get() = this.client?.isConnected == true

    /**
     * Paho calls these methods on its own thread, so state changes and UI work move to the main
     * thread.
     */
    private inner class PushCallback : MqttCallbackExtended {
        override fun connectComplete(reconnect: Boolean, serverURI: String?) {
            AppLog.infoWithTag(TAG, "Client reconnect = $reconnect")
        }

        /**
         * The reconnect is delayed so that losses are handled at most once per ten seconds: a loss
         * 3000 ms after the previous one waits 7000 ms, and one 15000 ms after waits 0. It
         * connects with the session kept, and only if the service is alive, no client is connected
         * and no connect loop is running.
         */
        override fun connectionLost(throwable: Throwable?) {
            app.lastNetworkTime = System.currentTimeMillis()
            val stackTrace = AppLog.getStackTraceString2(throwable)
            AppLog.errorWithTag(TAG, "cause = $throwable $stackTrace")
            val nowConnectTime = System.currentTimeMillis()
            val subConnectTime = nowConnectTime - lastConnectTime
            lastConnectTime = nowConnectTime

            Observable.just(0)
                .delay(if (subConnectTime > RECONNECT_DELAY_MILLIS) 0L else {
                    RECONNECT_DELAY_MILLIS - subConnectTime
                }, TimeUnit.MILLISECONDS)
                .observeOnMainThread()
                .subscribe({
                    AppLog.infoWithTag(TAG, "Client connectionLost = $destroyed")

                    if (!destroyed
                        && (client == null || !client!!.isConnected) && (connectDisposable == null || (connectDisposable!!.isDisposed))
                    ) {
                        connect(false)
                    }
                }, {

                })
        }

        override fun deliveryComplete(iMqttDeliveryToken: IMqttDeliveryToken?) {
            AppLog.infoWithTag(
                TAG,
                "deliveryComplete---------" + iMqttDeliveryToken?.isComplete.toString()
            )
        }

        /**
         * Blank and unrecognized payloads are ignored. JSON is parsed into a map on this thread
         * and handed to the proxy on the UI thread.
         */
        override fun messageArrived(topic: String?, mqttMessage: MqttMessage?) {
            AppLog.debugWithTag(TAG, "Client 接收消息主题 : $topic")
            AppLog.debugWithTag(TAG, "Client 接收消息Qos : " + mqttMessage?.qos.toString())
            val str = mqttMessage?.payload?.let { String(it, Charsets.UTF_8) }
            if (str.isNullOrBlank()) {
                return
            }
            AppLog.infoWithTag(TAG, str)
            if (str.isJson()) {
                val gson = GsonsHolder.getGson()
                val type = object : TypeToken<MutableMap<String?, Any?>?>() {}.type
                ThreadUtils.runOnUiThread {
                    if (!destroyed) {
                        firebaseProxy?.handleMessageData(gson.fromJson(str, type))
                    }
                }
                return
            }
            if (str == PING_PAYLOAD) {
                // The emptiness check runs under the set's monitor, and the draining runs later on
                // the UI thread. One echo completes every waiting receiver: live timers get
                // onSend, and all receivers are disposed and removed.
                synchronized(sendReceivers) {
                    if (sendReceivers.isNotEmpty()) {
                        ThreadUtils.runOnUiThread {
                            if (!destroyed) {
                                val iterator = sendReceivers.iterator()
                                while (true) {
                                    if (!iterator.hasNext()) {
                                        break
                                    }
                                    val receiver = iterator.next()
                                    if (receiver.disposable?.isDisposed == false) {
                                        receiver.onSend()
                                    }
                                    receiver.dispose()
                                    iterator.remove()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private val app: App
        get() = application as App

    private val firebaseProxy: FirebaseMessageProxy?
        get() = app.firebaseMessageProxy

    private val host: String
        get() = hostLazy.value

    interface OnSendByteReceiverCancel {
        fun cancel()
    }

    /**
     * send assigns disposable; dispose can be called more than once and only disposes a live
     * subscription.
     */
    abstract class OnSendByteReceiver @JvmOverloads constructor(
        val createTime: Long = System.currentTimeMillis(),
    ) {
        var disposable: Disposable? = null

        abstract fun onSend()

        open fun onError(exception: Throwable? = null) {}

        fun dispose() {
            if (disposable?.isDisposed == false) {
                disposable!!.dispose()
            }
        }
    }
}

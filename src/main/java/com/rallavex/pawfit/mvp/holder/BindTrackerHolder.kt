/*
 * Runs the I/O side of binding a tracker to one pet: a payment check, a Bluetooth path that can
 * hand off to Wi-Fi setup, a server bind confirmed by local broadcasts, and the setup after a
 * bind. The four local broadcast receivers must be registered first, because the bind waits listen
 * on them. startNormalBind requires trackerTypes to already hold the identity's TrackerType, which
 * checkPayment or startBind's fastTrackerType supplies. startBind routes to startP3Bind or
 * startNormalBind, and the isFirst/checkOpenBluetooth flags end that chain after at most one more
 * P3 attempt. While the bind result is awaited, a BindRecordStore is kept in the record repository
 * so restoreBind can finish the bind later; null results mean success.
 */
package com.rallavex.pawfit.mvp.holder

import android.app.NotificationManager
import android.content.Context
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.BindTrackerBroadcast
import com.rallavex.pawfit.broadcast.PaceBroadcast
import com.rallavex.pawfit.broadcast.QueryPowerBroadcast
import com.rallavex.pawfit.broadcast.TemperatureBroadcast
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.base.WaitJob
import com.rallavex.pawfit.common.base.join
import com.rallavex.pawfit.common.util.BleAudioUploadListener
import com.rallavex.pawfit.ext.getBasePetByTid
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.isForeverPlan
import com.rallavex.pawfit.ext.isNew
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.ext.supportsHardwareAudio
import com.rallavex.pawfit.ext.toSuspendRequestSingle
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.contract.BindTrackerShower
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.exceptions.BindTrackerTag
import com.rallavex.pawfit.mvp.model.exceptions.MqttTimeOutException
import com.rallavex.pawfit.mvp.model.jsonbean.AudioSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.BindRecordStore
import com.rallavex.pawfit.mvp.model.jsonbean.BindSuccessMsg
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.DeviceModel
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseBindingtResponse
import com.rallavex.pawfit.mvp.model.jsonbean.FireBasePowerResponse
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.P3WifiData
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.TempTrackerInfo
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerType
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.P3TrackerRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.trip.TripDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.fragment.P3DeviceStatusDialogFragment
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.rx2.awaitSingle
import kotlin.coroutines.resume
import org.greenrobot.eventbus.EventBus

/**
 * 处理绑定追踪器的io部分逻辑
 */
class BindTrackerHolder(
    private val petId: Long,
    private val context: Context,
    private val shower: BindTrackerShower,
) {

    companion object {
        /**
         * Used as the log tag and as the name of each WaitJob built here.
         */
        const val TAG = "BindTracker"
    }

    /**
     * Looked up from the user by petId on every access, so code that reads pet after a server call
     * sees whatever record the user holds at that moment.
     */
    val pet: PetRecord
        get() = user.getPetsById(petId)

    private val app = App.instance

    private val user = AppUser.getUser()

    /**
     * Only used for the MQTT connection check before a normal bind and for waiting on the initial
     * settings of trackers below Tr3.
     */
    private val mqttHolder = MqttFuncHolder()

    private val trackRepository: TrackDataRepository = app.trackDataRepository

    private val p3TrackerRepository: P3TrackerRepository = app.p3TrackerRepository

    private val tripRepository: TripDataRepository = app.tripRepository

    private val petRepository: PetDataRepository = app.petRepository

    private val walkRepository: PawfitWalkDataRepository = app.walkRepository

    private val paymentRepository: PaymentDataRepository = app.flavorsSources.paymentDataRepository

    /**
     * Listener slot that the power-query wait in startNormalBind replaces and then clears.
     */
    private val queryPowerBroadcast = QueryPowerBroadcast()
    /**
     * Callback slot shared by the bind wait in startNormalBind and the one in restoreBind; each
     * resets it to an empty callback in a finally block.
     */
    private val bindTrackerBroadcast = BindTrackerBroadcast()
    private val temperatureBroadcast by lazy { TemperatureBroadcast() }
    private val paceBroadcast by lazy { PaceBroadcast() }
    private val localBroadcastManager by lazy { LocalBroadcastManager.getInstance(context) }

    private val bleManager by lazy { app.p3BleManager }

    /**
     * True only while restoreBindWithFlag runs, which makes needsBaseSettings answer false during
     * a restore.
     */
    private var isRestoring = false

    /**
     * Time of the last failed payment request in checkPayment; starting at 0 makes the elapsed
     * time huge, so the first call never waits.
     */
    private var lastErrorTime = 0L

    /**
     * Tracker types cached by identity string, filled by checkPayment, queryTrackSubscribe,
     * startBind's fastTrackerType and unbindForUnbindTracker; accesses lock on the map itself.
     */
    private val trackerTypes = HashMap<String, TrackerType>()

    /**
     * 注册状态返回
     */
    fun registerBroadcasts() {
        // Must run before any bind, since the power and bind waits only complete through these
        // receivers; unregisterBroadcasts is the matching call.
        localBroadcastManager.registerReceiver(queryPowerBroadcast, QueryPowerBroadcast.createIntentFilter())
        localBroadcastManager.registerReceiver(bindTrackerBroadcast, BindTrackerBroadcast.createIntentFilter())
        localBroadcastManager.registerReceiver(temperatureBroadcast, TemperatureBroadcast.createIntentFilter())
        localBroadcastManager.registerReceiver(paceBroadcast, PaceBroadcast.createIntentFilter())
    }

    /**
     * 校验追踪器ID的格式
     */
    fun validateIdentity(identity: String): BindTrackerTag? {
        // Only the trimmed length is checked, e.g. " 1234567 " trims to 7 characters and is
        // rejected, while any 8 characters pass; null means valid.
        return if (
            identity.trim().length >= 8
        ) {
            null
        } else {
            BindTrackerTag.IdentifyFormatError(
                getString2(R.string.pet_bind_tracker_invaild_id)
            )
        }
    }

    /**
     * 检查设备的付费状态
     */
    suspend fun checkPaymentScoped(identity: String): BindTrackerTag? = coroutineScope {
        // Wrapped in coroutineScope so the checkPayment requests run as children of a scope that
        // ends before the result is returned.
        val result = checkPayment(identity)
        return@coroutineScope result
    }

    /**
     * 注销状态返回
     */
    fun unregisterBroadcasts() {
        // Also creates the lazy temperature and pace receivers if they were never registered,
        // since touching a lazy property initializes it.
        localBroadcastManager.unregisterReceiver(queryPowerBroadcast)
        localBroadcastManager.unregisterReceiver(bindTrackerBroadcast)
        localBroadcastManager.unregisterReceiver(temperatureBroadcast)
        localBroadcastManager.unregisterReceiver(paceBroadcast)
    }

    /**
     * 根据追踪器ID来获取追踪器的模型
     */
    fun getTrackerModel(identity: String): String? {
        // Returns null until the identity's type has been cached.
        return synchronized(trackerTypes) {
            trackerTypes[identity]?.model
        }
    }

    /**
     * Supported means a model this app binds (the same rule checkPayment turns into
     * BindUnSupportDevice); null when the tracker type was not fetched yet.
     */
    fun isTrackerSupported(identity: String): Boolean? {
        return synchronized(trackerTypes) {
            trackerTypes[identity]?.let { DeviceModel.isTr1To5(it.model) }
        }
    }

    /**
     * Null when the type has not been fetched yet; otherwise the cached subscribed flag.
     */
    fun isTrackerSubscribed(identity: String): Boolean? {
        return synchronized(trackerTypes) {
            trackerTypes[identity]?.subscribed
        }
    }

    /**
     * 到这步需要调用基础设置
     */
    fun needsBaseSettings(): Boolean {
        //如果绑定成功了，but 没有成功设置上基础设置，并且不是处于恢复模式那就返回true
        val petRecord = pet

        // Pet is re-read here, so a tracker stored by a just-finished bind is seen; during a
        // restore the answer is always false.
        if (petRecord.hasTracker() && !petRecord.isBaseSettingSuccess && !isRestoring) {
            return true
        }
        return false
    }

    /**
     * 选择P3选择是否进行语音上传
     */
    suspend fun needUploadP3Audio(): Boolean {

        // Returns false at once for pets whose hardware cannot play audio, before any Bluetooth
        // check or dialog.
        if (!pet.supportsHardwareAudio()) {
            return false
        }

        val bleError = shower.provideCheckBleHolder().checkBleError(
            getString2(R.string.open_ble_to_upload_audio)
        )
        // A Bluetooth problem is shown as a toast that combines the BLE error with the upload
        // failure text, and no upload happens.
        if (bleError != null) {
            context.showToast(
                getCurrentLanguage().formatError(
                    bleError,
                    getString2(R.string.upload_audio_fail),
                )
            )
            return false
        }

        val audioSwitch = AudioSwitch.create(user, pet)

        // When the audio can be updated directly no prompt is shown; otherwise the user confirms
        // through a warning dialog.
        if (IUploadAudioModuleHolder.canUpdateAudio(user, pet, audioSwitch)) {
            return true
        }

        // Suspends until the dialog answers: the positive button resumes with true, a dismissal
        // resumes with false.
        return suspendCancellableCoroutine { cont ->
            val wrapper = ContinuationWrapper(cont)

            AppInfoDialogFragment.Builder()
                .setTitleRes(R.string.title_warning)
                .setContentRes(R.string.content_lang_compat_warning)
                .setPositiveRes(R.string.choice_yes)
                .setPositiveListener {
                    wrapper.resume(true)
                }
                .setDismissListener {
                    wrapper.resume(false)
                }
                .setNegativeRes(R.string.choice_no)
                .build2()
                .showDialog(shower.provideFragmentManager())
        }
    }

    /**
     * 查询宠物是否有上一次的设置
     */
    suspend fun queryHasLastSettings(): Boolean {
        // Waits for the first value the observable emits.
        return petRepository.hasLastPetSettingObservable(user, petId)
            .awaitSingle()
    }

    suspend fun queryInitLocation() {
        // Nothing happens for a pet with no tracker.
        val tracker = pet.tracker ?: return

        val locationResponse = trackRepository
            .queryLocationCache(user, pet)
            .toSuspendRequestSingle()

        // Failed cache requests stop here without asking for a location.
        val locationCache = (locationResponse as? HttpResponse.Content)?.value ?: return

        // An invalid cache or a Bluetooth request already running leads to a plain location query
        // instead of another Bluetooth request.
        if (!locationCache.isValid() || pet.notNullTrackerExtras.isBlueToothRequesting()) {
            trackRepository.queryLocation(user, tracker.tid)
                .toSuspendRequestSingle()
            return
        }

        // Asks the tracker to open Bluetooth with the value 1800, and marks the request as running
        // only when the server accepted it.
        val response = trackRepository.openBlueTooth(user, pet, 1800L)
            .toSuspendRequestSingle()

        if (response is HttpResponse.Content) {
            pet.notNullTrackerExtras.isBlueToothRequesting = true
        }
    }

    /**
     * Returns the stored record only when it belongs to the given pet, so a leftover record of
     * another pet is ignored.
     */
    fun getBindRecordStore(pid: Long): BindRecordStore? {
        val record = app.recordRepository.bindRecordStore
        if (record == null) {
            return null
        }
        if (record.pid == pid) {
            return record
        }
        return null
    }

    suspend fun queryP3CurrentIsLte(identity: String): HttpResponse<Boolean> {
        // Connects over Bluetooth to the tracker by identity and the cached model, which may be
        // null if the type was not fetched.
        val holder = bleManager.applyP3BleHolderWithConnected(
            identity,
            getTrackerModel(identity),
            tag = "TAG_BIND",
        )
        val bleHolder = when (holder) {
            is BLEResponse.Content -> holder.value
            is BLEResponse.Error -> return HttpResponse.Error(holder.error)
        }
        // True means the tracker reported a signal that is not abnormal; any Bluetooth failure
        // becomes an HttpResponse.Error.
        return when (val signalResponse = bleHolder.querySignal()) {
            is BLEResponse.Content -> HttpResponse.Content(!signalResponse.value.isAbnormal())
            is BLEResponse.Error -> HttpResponse.Error(signalResponse.error)
        }
    }

    suspend fun querySubscriptionExpiry(identity: String): Long? {
        val response = paymentRepository.findBillingItem(user, identity)
            .toSuspendRequestSingle()

        if (response is HttpResponse.Content) {
            val billingItemRecord = response.value
            val payment = billingItemRecord.currentPayment

            //只有当前支付有效时才有到期时间
            val expirationTime = if (payment != null && payment.isActive) {
                // Only reached when currentPayment is non-null and active, so this read yields
                // that payment's expiration time.
                billingItemRecord.currentPayment?.expirationTime
            } else {
                null
            }

            if (expirationTime != null) {
                val plan = billingItemRecord.currentPlan
                // Forever plans report no expiry, even when the payment carries an expiration
                // time.
                if (plan != null && plan.isForeverPlan) {
                    return null
                }

                // Whole days left, truncated toward zero: 36 hours ahead gives 1, and 12 hours in
                // the past gives 0, so both are returned; 30 hours past gives -1 and null.
                val days = ((expirationTime - System.currentTimeMillis()) / (1000 * 60 * 60 * 24)).toInt()

                if (days >= 0) {
                    return expirationTime
                }
            }
        }
        return null
    }

    /**
     * 查询追踪器是否被订阅了
     */
    suspend fun queryTrackSubscribe(identity: String): Boolean {
        val trackerTypeResponse = trackRepository.getTrackerType(user, identity)
            .toSuspendRequestSingle()

        // Request failures count as not subscribed.
        if (trackerTypeResponse is HttpResponse.Error) {
            return false
        }

        val trackerType = (trackerTypeResponse as HttpResponse.Content).value

        // Caches the fetched type so later model and support queries answer without another
        // request.
        synchronized(trackerTypes) {
            trackerTypes[identity] = trackerType
        }

        return trackerType.subscribed
    }

    /**
     * 恢复绑定
     */
    suspend fun restoreBindWithFlag(bindRecordStore: BindRecordStore): BindTrackerTag? {
        // The flag is reset in finally, so it goes back to false even if the restore throws or is
        // cancelled.
        isRestoring = true
        try {
            return restoreBind(bindRecordStore)
        } finally {
            isRestoring = false
        }
    }

    /**
     * 绑定流程主体
     */
    suspend fun startBind(
        identity: String,
        fastTrackerType: TrackerType? = null,
        canScanWifi: Boolean = true,
        wifiList: List<P3WifiData>? = null,
    ): BindTrackerTag? {

        // A pre-fetched type is only cached when none exists, so a type fetched by checkPayment is
        // never replaced.
        fastTrackerType?.let {
            synchronized(trackerTypes) {
                if (!trackerTypes.containsKey(identity)) {
                    trackerTypes[identity] = fastTrackerType
                }
            }
        }

        return coroutineScope {
            val currentModel = getTrackerModel(identity)

            AppLog.debugWithTag(TAG, "current bind model = $currentModel")

            // Only trackers from Tr3 up get the Wi-Fi list and the Bluetooth-first path; older
            // ones always take the normal bind.
            val isNewTracker = TrackerExtras.isModelTr3OrAbove(currentModel)
            val bindWifiList = if (isNewTracker) wifiList else null

            // With Wi-Fi scanning turned off, a Tr3-or-newer tracker also takes the normal bind,
            // but still passes its Wi-Fi list.
            if (!canScanWifi || !isNewTracker) {
                return@coroutineScope startNormalBind(
                    identity = identity,
                    checkOpenBluetooth = false,
                    wifiList = bindWifiList,
                    isTr3OrAbove = isNewTracker,
                )
            }
            return@coroutineScope startP3Bind(
                identity = identity,
                isFirst = true,
                wifiList = bindWifiList
            )
        }
    }

    private suspend fun startNormalBind(
        identity: String,
        checkOpenBluetooth: Boolean,
        wifiList: List<P3WifiData>?,
        isTr3OrAbove: Boolean,
    ): BindTrackerTag? {

        //检查Mqtt再开始进行绑定
        val mqttError = suspendCancellableCoroutine<String?> { cont ->
            mqttHolder.checkMqttConnectFunction(
                {
                    cont.resume(null)
                },
                {
                    cont.resume(getString2(R.string.error_request_fail_by_network))
                },
                {
                    cont.resume(getString2(R.string.Network_unavailable))
                }
            )
        }
        if (mqttError != null) {
            return BindTrackerTag.MqttOffline(mqttError)
        }

        // Throws if no type was cached for this identity, so checkPayment or startBind's
        // fastTrackerType must have run first.
        val trackerType = trackerTypes[identity]!!
        val trackerId = trackerType.tid

        // Trackers needing the pay check that can still be bound normally are first unbound on the
        // server, then given 3 seconds before the next step.
        if (trackerType.isNormalBindable && trackerType.bindable && trackerType.needsPayCheck) {
            val unbindErrorTag = unbindForUnbindTracker(identity, trackerId)
            if (unbindErrorTag != null) {
                return unbindErrorTag
            }

            delay(3000)

            // Wi-Fi is only reset over Bluetooth when a list was passed and Bluetooth scanning is
            // ready; a failed reset ends the bind.
            if (wifiList != null && CheckBleHolder.isScanReady()) {
                val tag = resetTrackerWifiList(identity, wifiList)
                if (tag != null) {
                    return tag
                }
            }
        }

        // Waits for the tracker's power report as proof that it is online: onSend asks for the
        // power and waits one tracker period, onListen completes on a report for this tracker id.
        val queryResponse = object : WaitJob<HttpResponse<FireBasePowerResponse>>() {
            override val name: String = TAG

            override suspend fun onListen(): HttpResponse<FireBasePowerResponse> {
                // Reports for other trackers are ignored, so only a matching trackId resumes the
                // wait.
                return suspendCancellableCoroutine<FireBasePowerResponse> { cont ->
                    val waitResult = ContinuationWrapper(cont)
                    queryPowerBroadcast.setListener { response ->
                        if (response.trackId == trackerId) {
                            waitResult.resumeWith(Result.success(response))
                        }
                    }
                }.run {
                    HttpResponse.Content(this)
                }
            }

            override suspend fun onListenRelease() {
                super.onListenRelease()
                // A late power report no longer reaches a finished wait.
                queryPowerBroadcast.setListener { }
            }

            override suspend fun onSend(): HttpResponse<FireBasePowerResponse>? {
                val response = trackRepository.queryPower(user, trackerId)
                    .toSuspendRequestSingle()
                if (response is HttpResponse.Error) {
                    return HttpResponse.Error(response.error)
                }
                // The power report arrives through the listener; null means none came within the
                // tracker period.
                delay(Const.getTrackerPeriod(isTr3OrAbove) * 1000L)
                return null
            }
        }.join()

        //设备没有上线的场景
        if (queryResponse == null) {
            if (!checkOpenBluetooth) {
                return BindTrackerTag.DeviceOffline()
            }
            promptEnableBle(false)
            if (!CheckBleHolder.isScanReady()) {
                return BindTrackerTag.DeviceOffline()
            }
            // isFirst is false here, so startP3Bind falls back to startNormalBind with
            // checkOpenBluetooth false and cannot come back to this branch.
            return startP3Bind(identity, false, wifiList)
        }

        AppLog.debugWithTag(TAG, "queryPowerResult = $queryResponse")

        // Every error ends the bind here, since both branches return.
        if (queryResponse is HttpResponse.Error) {
            return if (
                (queryResponse.error as? JsonResponse.Error)?.code == 104
            ) {//设备被占用时，查询这个设备是否是自己的
                val ownerResponse = trackRepository.getTrackerOwner(user, identity)
                    .toSuspendRequestSingle()
                val owner = (ownerResponse as? HttpResponse.Content)?.value

                //如果这个设备是自己的且返回的是自己的petid那么也就继续进行绑定
                if (owner != null
                    && owner.petId == petId
                    && owner.userId == user.id
                ) {
                    queryAndInitBindResult(true, null)
                } else {
                    BindTrackerTag.HttpRequestError(
                        "QueryPowerError",
                        queryResponse.error
                    )
                }
            } else {
                BindTrackerTag.HttpRequestError(
                    "QueryPowerError",
                    queryResponse.error
                )
            }
        }

        //绑定开始
        val bindingErrorResponse = petRepository.bindPetIdentity(user, pet, identity)
            .toSuspendRequestSingle()

        if (bindingErrorResponse is HttpResponse.Error) {
            return BindTrackerTag.HttpRequestError(
                "RequestBindError",
                bindingErrorResponse.error
            )
        }

        // Recorded before waiting so that getBindRecordStore and restoreBind can resume a bind
        // that is left in this window; it is cleared once a result is known.
        app.recordRepository.bindRecordStore =
            BindRecordStore.createNow(
                petId,
                trackerId,
                identity,
                isTr3OrAbove,
            )

        // Waits one tracker period for a bind result with this tracker id; the isActive check
        // keeps a second broadcast from resuming again.
        val response = try {
            val timeOutMs = Const.getTrackerPeriod(isTr3OrAbove) * 1000L
            withTimeoutOrNull(timeOutMs) {
                suspendCancellableCoroutine<FireBaseBindingtResponse> { cont ->
                    bindTrackerBroadcast.setCallback { result ->
                        if (result.tid == trackerId && cont.isActive) {
                            cont.resume(result)
                        }
                    }
                }
            }
        } finally {
            // Resetting the callback means a late result cannot touch the finished wait.
            bindTrackerBroadcast.setCallback { }
        }

        //为空代表了在超时时间内没有拿到绑定结果
        if (response != null && !response.isBindingSuccess) {
            app.recordRepository.bindRecordStore = null
            return if (response.isAleryBounds) {
                BindTrackerTag.AlreadyBindError()
            } else {
                BindTrackerTag.HttpRequestError(
                    "RequestBindError",
                    JsonResponse.createErrorResp<Unit>(null).error
                )
            }
        }

        app.recordRepository.bindRecordStore = null

        // Null when the power query took the 104 path or had no content.
        val powerResponse = (queryResponse as? HttpResponse.Content)?.value

        return queryAndInitBindResult(response != null, powerResponse)
    }

    private suspend fun startP3Bind(
        identity: String,
        isFirst: Boolean,
        wifiList: List<P3WifiData>?,
    ): BindTrackerTag? {

        //第一次蓝牙不可用，那么就需要再进行弹窗提示去打开
        if (!CheckBleHolder.isScanReady() && isFirst) {
            // Asks for Bluetooth only on the first attempt; the state is checked again afterwards
            // since the user may have turned it on.
            promptEnableBle(true)
        }

        val canScan = CheckBleHolder.isScanReady()
        AppLog.debugWithTag(TAG, "CheckBleHolder.isScanReady() = $canScan")

        if (!canScan) {
            // Without Bluetooth the normal bind runs, and it may offer Bluetooth once more only
            // when this was the first attempt.
            return startNormalBind(identity, isFirst, wifiList, true)
        }

        val type = synchronized(trackerTypes) {
            trackerTypes[identity]
        }

        // A failed Bluetooth connection falls back to the normal bind without another Bluetooth
        // prompt.
        val holder = bleManager.applyP3BleHolderWithConnected(
            identity,
            getTrackerModel(identity),
            tag = "TAG_BIND",
        )

        if (holder is BLEResponse.Error) {
            return startNormalBind(identity, false, wifiList, true)
        }

        val resultAction: Boolean? = if (holder is BLEResponse.Content) {
            // The online-status result is only logged; the dialog is shown whether or not it
            // succeeded.
            val onlineResponse = holder.value.setOnlineStatus(true)
            AppLog.infoWithTag(TAG, "setonlinestatus ${onlineResponse is BLEResponse.Content}")

            // Suspends on the device status dialog: a result resumes with the user's choice and a
            // cancel resumes with null, which ends the bind as Cancel.
            suspendCancellableCoroutine { cont ->
                val wrapper = ContinuationWrapper(cont)
                P3DeviceStatusDialogFragment.newInstance(
                    identity,
                    type != null && type.canConnectToWifiReally(),
                    type?.model
                ).run {
                    setResultCallback { connected ->
                        wrapper.resume(connected)
                    }
                    setCancelCallback {
                        wrapper.resume(null)
                    }
                    showDialog(shower.provideFragmentManager())
                }
            }
        } else {
            null
        }

        if (resultAction == null) {
            return BindTrackerTag.Cancel()
        }

        // Trackers that cannot really join Wi-Fi, or whose type is unknown, go to the normal bind
        // whatever the user chose.
        if (type == null || !type.canConnectToWifiReally()) {
            return startNormalBind(identity, false, wifiList, true)
        }

        if (resultAction) {
            //去设置wifi
            return synchronized(trackerTypes) {
                val trackerType = trackerTypes[identity] ?: return@synchronized BindTrackerTag.Cancel()

                app.recordRepository.bindRecordStore =
                    BindRecordStore.createUnbound(
                        petId,
                        trackerType.tid,
                        identity,
                        true,
                    )

                val newType = trackerTypes[identity]!!
                val temp = TempTrackerInfo(identity, newType)
                return@synchronized BindTrackerTag.ToSettingWifi(
                    temp
                )
            }
        }

        return startNormalBind(identity, false, wifiList, true)
    }

    private suspend fun unbindForUnbindTracker(identity: String, trackerId: Long): BindTrackerTag? {
        // needListen is false, so the server reply is the only result; a null join result is
        // turned into an MqttTimeOutException.
        val successOrError = object : WaitJob<HttpResponse<Unit>>() {
            override val name: String = TAG

            // The server's answer is the result; there is no tracker report to wait for.
            override val needListen: Boolean = false

            // Never returns by itself; it only ends when cancelled.
            override suspend fun onListen(): HttpResponse<Unit> = awaitCancellation()

            override suspend fun onSend(): HttpResponse<Unit>? {
                return suspendRequest { p3TrackerRepository.unBindTrackerById(user, pet, trackerId) }
            }
        }.join() ?: HttpResponse.Error(MqttTimeOutException())

        return when (successOrError) {
            is HttpResponse.Content -> {
                // After a successful unbind the cached type is marked not bindable.
                synchronized(trackerTypes) {
                    trackerTypes[identity]?.bindable = false
                }
                null
            }

            is HttpResponse.Error -> {
                //拿一次TrackerType
                val typeResponse = trackRepository.getTrackerType(user, identity)
                    .toSuspendRequestSingle()
                if (typeResponse is HttpResponse.Content) {
                    val trackerType = typeResponse.value
                    synchronized(trackerTypes) {
                        trackerTypes[identity] = trackerType
                    }
                    if (!trackerType.needsPayCheck) {
                        return null
                    }
                }

                // A timeout reads as the tracker being offline; any other error becomes a
                // reset-tracker request error.
                if (successOrError.error is MqttTimeOutException) {
                    BindTrackerTag.DeviceOffline()
                } else {
                    BindTrackerTag.HttpRequestError("RequestResetTrackerError", successOrError.error)
                }
            }
        }
    }

    /**
     * The first attempt shows the activate message, later attempts the repeat message; the BLE
     * check's return value is ignored.
     */
    private suspend fun promptEnableBle(isFirst: Boolean) {
        shower.provideCheckBleHolder().checkBleError(
            if (isFirst) {
                getString2(R.string.turn_on_ble_to_active)
            } else {
                getString2(R.string.repeat_tip_ble_to_bind)
            }
        )
    }


    /**
     * 查询&绑定结果
     */
    private suspend fun queryAndInitBindResult(
        hasBindResult: Boolean,
        powerResponse: FireBasePowerResponse?
    ): BindTrackerTag? {

        // With no tracker on the pet, the pet is fetched from the server before tracker is read
        // below; a failed fetch ends here.
        if (!pet.hasTracker()) {
            val freshPetResponse = petRepository
                .getPet(user, petId)
                .toSuspendRequestSingle()
            if (freshPetResponse is HttpResponse.Error) {
                return BindTrackerTag.HttpRequestError(
                    "RequestGetPetError",
                    freshPetResponse.error
                )
            }
        }

        // Still no tracker: without a bind result this reads as the tracker being offline, with
        // one as a failed pet request.
        val tracker = pet.tracker ?: if (!hasBindResult) {
            return BindTrackerTag.DeviceOffline()
        } else {
            return BindTrackerTag.HttpRequestError(
                "RequestGetPetError",
                JsonResponse.createErrorResp<Unit>(null).error
            )
        }

        // Marks the pet as not yet synced; initSetting sets it back to synced when setup succeeds.
        petRepository.updatePetSyncState(user, pet, false).awaitSingle()

        app.walkGuideRepository.updateFirstBindEnterAppCount(app.feedbackRepository.getEnterAppCount())

        trackRepository.queryLocationCache(user, pet).toSuspendRequestSingle()

        //通知绑定成功
        EventBus.getDefault().post(BindSuccessMsg(petId))
        tracker.setFirstBinding(true)

        // Waits until tracker extras are observed once; the isActive check ignores later calls of
        // the callback.
        suspendCancellableCoroutine<Unit> { cont ->
            trackRepository.observeTrackerExtras(
                user,
                pet,
            ) {
                if (cont.isActive) {
                    cont.resume(Unit)
                }
            }
        }

        trackRepository.queryCurrentVersion(user, tracker, false)
            .toSuspendRequestSingle()

        AppLog.debugWithTag(TAG, "bind finish")

        // Null means the bind is finished.
        return null
    }

    suspend fun initSettingScoped(
        bindTrackerId: Long,
        isTr3OrAbove: Boolean
    ): BindTrackerTag? = coroutineScope {
        // Runs initSetting with this coroutineScope, so the launched wait is a child that finishes
        // before the result is returned.
        initSetting(this, bindTrackerId, isTr3OrAbove)
    }

    suspend fun initSetting(
        scope: CoroutineScope,
        bindTrackerId: Long,
        isTr3OrAbove: Boolean
    ): BindTrackerTag? {

        // Tr3-or-newer trackers skip waiting for initial settings and are marked synced at once.
        if (isTr3OrAbove) {
            petRepository.updatePetSyncState(user, pet, true).awaitSingle()
            return null
        }

        // Wait interval in milliseconds, taken from the period of the pet that holds this tracker
        // id.
        val activeIntervalInMs = Const.getPetPeriod(user.getBasePetByTid(bindTrackerId)) * 1000L

        var bindErrorTag: BindTrackerTag? = null
        // The launched job is joined at once, so bindErrorTag is set before it is read below.
        scope.launch {
            //等待初始设置返回的结果
            bindErrorTag = mqttHolder.waitInitSetting(user, bindTrackerId, activeIntervalInMs)
        }.join()

        // The pet is marked synced only when the initial settings arrived without error.
        if (bindErrorTag == null) {
            petRepository.updatePetSyncState(user, pet, true).awaitSingle()
        }
        return bindErrorTag
    }

    /**
     * 成功返回Null
     */
    suspend fun unBindTracker(): Throwable? {
        // Read before the request, since pet is looked up again on each access.
        val tid = pet.tid
        val identity = pet.identity
        val response = petRepository.unbindTracker(user, pet)
            .toSuspendRequestSingle()
        return when (response) {
            is HttpResponse.Content -> {
                //取消该追踪器的通知
                val id = (tid % Int.MAX_VALUE).toInt()
                val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.cancel(id)

                app.stepUpdateChecker.removeTid(tid)

                bleManager.releaseP3BleHolder(identity)

                walkRepository.clearWalkData(user, identity)

                app.bindPetRepository.removePetAuth(user, pet)

                // Errors while deleting safety-zone voice data are swallowed, so the unbind still
                // reports success.
                try {
                    app.neoSafeZoneRepository.deleteSafetyZoneVoiceByTid(user, tid)
                } catch (_: Throwable) {
                }

                null
            }
            is HttpResponse.Error -> {
                response.error
            }
        }
    }

    suspend fun restoreBind(bindRecordStore: BindRecordStore): BindTrackerTag? {
        if (!pet.hasTracker()) {
            val tid = bindRecordStore.tid
            // For a recent record, waits for the bind broadcast of this tid for at least 5
            // seconds: a bind started 2 s ago waits 5000 ms, one started 20 s ago waits 20000 ms.
            if (bindRecordStore.isRecent) {
                val result = try {
                    val tillInMs = maxOf(
                        System.currentTimeMillis() - bindRecordStore.bindTime, 5000L
                    )
                    withTimeoutOrNull(tillInMs) {
                        suspendCancellableCoroutine<FireBaseBindingtResponse> { cont ->
                            bindTrackerBroadcast.setCallback { response ->
                                if (response.tid == tid && cont.isActive) {
                                    cont.resume(response)
                                }
                            }
                        }
                    }
                } finally {
                    bindTrackerBroadcast.setCallback { }
                }

                // Mirrors startNormalBind: an explicit failure clears the record and returns; a
                // timeout still goes on to the final check.
                if (result != null && !result.isBindingSuccess) {
                    app.recordRepository.bindRecordStore = null
                    return if (result.isAleryBounds) {
                        BindTrackerTag.AlreadyBindError()
                    } else {
                        BindTrackerTag.HttpRequestError(
                            "RequestBindError",
                            JsonResponse.createErrorResp<Unit>(null).error
                        )
                    }
                }

                app.recordRepository.bindRecordStore = null

                return queryAndInitBindResult(result != null, null)

            } else {
                // An old record is dropped and the result is taken only from the pet record,
                // treating a missing tracker as offline.
                app.recordRepository.bindRecordStore = null
                return queryAndInitBindResult(false, null)
            }

        } else {
            // The pet already has a tracker, so only the post-bind steps run.
            app.recordRepository.bindRecordStore = null
            return queryAndInitBindResult(false, null)
        }
    }

    suspend fun uploadAudio() {
        // Nothing happens for a pet with no tracker.
        val tracker = pet.tracker ?: return
        val host = AudioSwitch.create(
            user,
            pet
        )

        // The audio settings go into the pet profile first; the audio is only sent to the tracker
        // if that update succeeded, and both failures are dropped.
        val response = petRepository.updatePetProfile(user, pet, HashMap<String, Any?>(host.toParamMap(user, pet)), true)
            .toSuspendRequestSingle()

        if (response is HttpResponse.Error) {
            return
        }

        trackRepository.transferTTSAudio(user, petId, tracker, true)
            .toSuspendRequestSingle()
    }

    suspend fun uploadAudioP3(
        progressPercentListener: ((needStart: Boolean, progress: Double) -> Unit)? = null
    ): HttpResponse<Unit> {
        AppLog.infoWithTag(TAG, "uploadAudioP3")
        val audioSwitch = AudioSwitch.create(
            user,
            pet
        )

        val bleAudioUploadHolder by lazy { app.bleAudioUploadHolder }
        var bleListener: BleAudioUploadListener? = null

        val error = try {
            // Suspends until the upload reports for this pet's identity: only the
            // TransAudioSuccess tag counts as success, and any error resumes with its tag.
            suspendCancellableCoroutine<TagThrowable?> { cont ->
                val wrapper = ContinuationWrapper(cont)
                val listener = object : BleAudioUploadListener {
                    override fun onSuccess(identity: String, tag: TagSuccess) {
                        if (identity == pet.identity
                            && tag.tag == "TransAudioSuccess"
                        ) {
                            wrapper.resume(null)
                        }
                    }

                    override fun onError(identity: String, tag: TagThrowable) {
                        if (identity == pet.identity) {
                            wrapper.resume(tag)
                        }
                    }
                }
                bleListener = listener

                bleAudioUploadHolder.addListener(listener)

                bleAudioUploadHolder.upload(
                    user,
                    pet,
                    audioSwitch,
                    progressPercentListener,
                )
            }
        } finally {
            // The listener is removed in finally, so it is dropped on success, error or
            // cancellation.
            bleListener?.let { bleAudioUploadHolder.removeListener(it) }
        }

        AppLog.infoWithTag(TAG, "uploadAudioP3 response = $error")

        return if (error == null) {
            HttpResponse.Content(Unit)
        } else {
            HttpResponse.Error(error.throwable)
        }
    }

    /**
     * Checks run in a fixed order: unsupported model, not bindable, bound to this user (success),
     * not subscribed, payment INACTIVE, and any status other than ACTIVE.
     */
    private suspend fun checkPayment(identity: String): BindTrackerTag? {
        val response = trackRepository.getTrackerType(user, identity)
            .toSuspendRequestSingle()
        if (response is HttpResponse.Error) {
            return BindTrackerTag.HttpRequestError(
                "QueryTrackTypeError",
                response.error
            )
        }

        val content = response as HttpResponse.Content

        val trackerType = content.value

        // Caches the type first, so startNormalBind finds it even when a later check rejects the
        // tracker.
        synchronized(trackerTypes) {
            trackerTypes[identity] = trackerType
        }

        if (!DeviceModel.isTr1To5(trackerType.model)) {
            return BindTrackerTag.BindUnSupportDevice()
        }

        if (!trackerType.bindable) {
            return BindTrackerTag.AlreadyBindError()
        }

        if (trackerType.isBoundToSelf()) {
            return null
        }

        if (!trackerType.subscribed) {
            return BindTrackerTag.NeedUpdate()
        }

        val paymentStatus = trackerType.paymentStatus

        if (paymentStatus == "INACTIVE") {
            return BindTrackerTag.NeedPay(
                identity
            )
        }

        if (paymentStatus != "ACTIVE") {
            return BindTrackerTag.DeviceRestricted()
        }

        // Only an ACTIVE payment reaches here, and a billing item is then looked up or created.
        val newBillingItem = paymentRepository.queryOrCreateBillingItem(
            user,
            identity,
            true,
        ).toSuspendRequestSingle()

        if (newBillingItem is HttpResponse.Error) {
            return BindTrackerTag.HttpRequestError(
                "CreateBillingItemError",
                newBillingItem.error
            )
        }

        val billingItem = (newBillingItem as HttpResponse.Content).value

        //不需要进行订阅，那么就直接返回成功的状态出去
        if (!billingItem.isNew || !trackerType.needsPayDelay) {
            return null
        }

        //距离上次失败不足3秒时等待剩余的时间
        val delayMs = minOf(maxOf(3000L - (System.currentTimeMillis() - lastErrorTime), 0L), 3000L)
        if (delayMs > 0) {
            delay(delayMs)
        }

        // Builds other than debug create a WeChat prepay for the billing item; debug builds only
        // load its payment id.
        if (!isDebugBuild()) {
            val neoPaymentRepository = app.neoPaymentRepository
            val response = suspendRequest(0) {
                neoPaymentRepository.wechatPrePay(user, billingItem.id)
            }
            return when (response) {
                is HttpResponse.Content -> {
                    null
                }

                is HttpResponse.Error -> {
                    val result = response.error
                    val errorCode = (result as? JsonResponse.Error)?.code
                    // Code 320 is treated as success; other errors record their time for the
                    // throttle above.
                    if (errorCode == 320) {
                        null
                    } else {
                        lastErrorTime = System.currentTimeMillis()
                        BindTrackerTag.HttpRequestError(
                            "CreateBillingItemError",
                            result
                        )
                    }
                }
            }
        } else {
            val result = suspendRequest(0) {
                paymentRepository.loadBillingItemId(user, billingItem.id)
            }

            return when (result) {
                is HttpResponse.Content -> {
                    val paymentId = result.value
                    if (paymentId != null) {
                        // A loaded payment id is stored in the long map under this identity.
                        app.recordRepository.applyLongMap {
                            this[identity] = paymentId
                        }
                    }
                    null
                }

                is HttpResponse.Error -> {
                    val errorCode = (result.error as? JsonResponse.Error)?.code
                    if (errorCode == 320) {
                        null
                    } else {
                        lastErrorTime = System.currentTimeMillis()
                        BindTrackerTag.HttpRequestError(
                            "CreateBillingItemError",
                            result.error
                        )
                    }
                }
            }
        }
    }

    private suspend fun resetTrackerWifiList(identity: String, wifiList: List<P3WifiData>): BindTrackerTag? {
        val holderResponse = bleManager.applyP3BleHolderWithConnected(
            identity,
            getTrackerModel(identity),
            tag = "TAG_BIND",
        )

        // Collects the first failure from connecting, sending the Wi-Fi list, or waiting for the
        // Wi-Fi connection; null means the tracker joined Wi-Fi.
        val result: Throwable? = when (holderResponse) {
            is BLEResponse.Error -> holderResponse.error

            is BLEResponse.Content -> {
                val bleHolderImpl = holderResponse.value

                when (val response = bleHolderImpl.setWifi(wifiList)) {
                    is BLEResponse.Error -> response.error

                    is BLEResponse.Content -> if (!response.value.success) {
                        // An unsuccessful set-Wi-Fi reply has no error of its own, so an empty
                        // Throwable stands for it.
                        Throwable("")
                    } else {
                        //等待设备连接wifi的结果
                        val connectResponse = withTimeoutOrNull(70 * 1000L) {
                            bleHolderImpl.awaitWifiConnect()
                        } ?: HttpResponse.Error(MqttTimeOutException())

                        when (connectResponse) {
                            is HttpResponse.Error -> connectResponse.error
                            is HttpResponse.Content -> null
                        }
                    }
                }
            }
        }

        // Every failure, including a timeout, is returned as a reset-tracker request error.
        if (result != null) {
            return BindTrackerTag.HttpRequestError("RequestResetTrackerError", result)
        }
        return null
    }
}

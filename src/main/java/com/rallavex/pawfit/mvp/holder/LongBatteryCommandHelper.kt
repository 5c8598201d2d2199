/*
 * Decides whether a pet tracker in long-battery mode can take a command and, when the server
 * reports it neither active nor offline, tries to wake it over Bluetooth. The result goes back
 * through a callback, and a sent or wait bottom dialog can be shown for it. checkStatus is the
 * entry point: it calls checkStatusWithMutex, which passes unsupported or non-long-battery devices
 * straight through and serializes the rest under a Mutex. The locked step is checkStatusHandle,
 * which reads the last active status, checks Bluetooth and calls wakeup. An active or last-active
 * result is kept in lastActiveStatus until popLastActiveStatus consumes it; hideDialog closes what
 * showStatus opened last.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isPetDeviceReachable
import com.rallavex.pawfit.ext.isSupportLongBatteryIgnoreVersion
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.contract.LongBatteryCommandShower
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.BLEResponse
import com.rallavex.pawfit.mvp.model.jsonbean.BluetoothNotOpenError
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerActiveStatus
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerStatusOfflineError
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerStatusUnknownError
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import com.rallavex.pawfit.mvp.ui.view.BottomCommandSentDialog
import com.rallavex.pawfit.mvp.ui.view.BottomCommandWaitDialog
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LongBatteryCommandHelper(
    private val app: App,
    private val fragmentManager: FragmentManager,
    private val shower: LongBatteryCommandShower,
    //是否是异步唤醒，当设置为true时返回原状态而不使用唤醒结果，当设置false时则等待唤醒结果后返回
    private val wakeUpAsync: Boolean = false,
) {
    companion object {
        const val TAG = "LongBatteryCommandHelper"

        /**
         * Maps a checkStatus error to display text. BluetoothNotOpenError gives null, so no text
         * is produced for it. An offline error picks between two strings by sendIfOffline, and any
         * other error uses its own message.
         */
        fun errorText(error:Throwable, sendIfOffline:Boolean):String?{
            if (error is BluetoothNotOpenError){
                return null
            }
            return if (error is TrackerStatusOfflineError){
                if (sendIfOffline){
                    getString2(R.string.tracker_offline)
                }else{
                    getString2(R.string.command_sent_fail_because_offline)
                }
            }else{
                error.getErrorMessage()
            }
        }

    }


    /**
     * Lazy, so app.p3BleManager is first read when wakeup runs.
     */
    private val p3BleManager by lazy {
        app.p3BleManager
    }


    /**
     * Lets a single checkStatus call show and hide its loading state somewhere other than shower.
     */
    interface LoadingShower{
        fun showLoading()
        fun hideLoading()
    }


    /**
     * Held around checkStatusHandle, so only one status check and wake-up runs at a time per
     * helper.
     */
    private val mutex = Mutex()
    /**
     * Set only for StatusActive or StatusLastActive results. Cleared at the start of every
     * checkStatus call and by popLastActiveStatus.
     */
    private var lastActiveStatus: TrackerActiveStatus? = null
    /**
     * Replaced at the start of each checkStatusHandle call; null means shower is used, both for
     * showing and for hiding.
     */
    private var currentLoadingShower: LoadingShower? = null

    /**
     * Returns the server status unchanged when it is Active or Offline, or when the request fails.
     * Only a LastActive or Unknown status leads on to the Bluetooth check and the wake-up. Every
     * return path calls hideLoadingDelay exactly once.
     */
    private suspend fun checkStatusHandle(
        user: UserRecord,
        pet: BasePetRecord,
        loadingShower: LoadingShower? = null,
    ): HttpResponse<TrackerActiveStatus> {
        currentLoadingShower = loadingShower
        (loadingShower?:shower).showLoading()
        val p3TrackerRepository = app.p3TrackerRepository
        val startTime = System.currentTimeMillis()
        // A var because a successful synchronous wake-up replaces it with StatusActive.
        var statusResponse: HttpResponse<TrackerActiveStatus> = suspendRequest {
            p3TrackerRepository.getLastActiveStatus(user, pet)
        }

        if (statusResponse is HttpResponse.Content<TrackerActiveStatus>) {
            val activeStatus = statusResponse.value
            if (activeStatus is TrackerActiveStatus.StatusActive
                || activeStatus is TrackerActiveStatus.StatusOffline
            ) {
                hideLoadingDelay(startTime)
                return statusResponse
            }
        } else if (statusResponse is HttpResponse.Error) {
            hideLoadingDelay(startTime)
            return statusResponse
        }

        // Readiness is sampled before and after checkBleError, so the code can tell whether
        // Bluetooth became ready during that call.
        val isBleOpenInit = CheckBleHolder.isBleReady()
        shower.checkBleHolder.checkBleError(
            getString2(R.string.turn_on_ble_to_wakeup),
            true
        )
        val isBleOpenNow = CheckBleHolder.isBleReady()

        //蓝牙未打开,恢复原状态
        if (!isBleOpenNow) {
            hideLoadingDelay(startTime)
            // In async mode the server status is kept. Otherwise the result is
            // BluetoothNotOpenError, which errorText turns into null.
            return if (wakeUpAsync) statusResponse else HttpResponse.Error(BluetoothNotOpenError())
        }


        // True only when Bluetooth was not ready before checkBleError and is ready after it;
        // wakeup then waits 5 seconds before connecting.
        val isOpenByThisTime = !isBleOpenInit && isBleOpenNow
        if (wakeUpAsync) {
            // coroutineScope returns only after the launched wakeup has finished. Loading is
            // therefore hidden after the wake-up, while the returned value stays the server
            // status.
            coroutineScope {
                launch {
                    wakeup(
                        pet,
                        isOpenByThisTime
                    )
                }
            }
        } else {
            // A failed synchronous wake-up keeps the server's LastActive or Unknown status.
            if (wakeup(pet, isOpenByThisTime)) {
                statusResponse = HttpResponse.Content(TrackerActiveStatus.StatusActive())
            }
        }
        hideLoadingDelay(startTime)
        return statusResponse
    }

    /**
     * Keeps loading visible for about 400 ms in total. Elapsed time is clamped to 0..400 ms. For
     * example, after 150 ms it waits 250 ms more; after 350 ms only 50 ms would remain, which is
     * not more than 100, so it hides at once.
     */
    private suspend fun hideLoadingDelay(startTime:Long){
        val loadingSurviveTime = (System.currentTimeMillis() - startTime).coerceAtLeast(0).coerceAtMost(400)
        val needShowTime = 400 - loadingSurviveTime
        if (needShowTime > 100){
            delay(needShowTime)
        }
        (currentLoadingShower?:shower).hideLoading()
    }


    /**
     * Devices without long-battery support, or not in long-battery mode, count as active at once.
     * They show no loading and skip the lock.
     */
    private suspend fun checkStatusWithMutex(
        user: UserRecord,
        pet: BasePetRecord,
        loadingShower: LoadingShower? = null,
    ): HttpResponse<TrackerActiveStatus> {
        if (!pet.isSupportLongBatteryIgnoreVersion()) {
            return HttpResponse.Content(TrackerActiveStatus.StatusActive())
        }
        if (!pet.isLongBatteryLifeMode()){
            return HttpResponse.Content(TrackerActiveStatus.StatusActive())
        }
        // Returning from inside withLock still releases the mutex.
        mutex.withLock {
            return checkStatusHandle(user, pet, loadingShower)
        }
    }


    /**
     * Identities of pets with an async wake-up in progress; read and written only when wakeUpAsync
     * is true.
     */
    private val identities = HashSet<String>()

    private fun markLastActiveStatus(lastActiveStatus: TrackerActiveStatus?) {
        this.lastActiveStatus = lastActiveStatus
        AppLog.debugWithTag(
            TAG,
            "markLastActiveStatus status = $lastActiveStatus"
        )
    }

    //唤醒
    private suspend fun wakeup(pet:BasePetRecord, isOpenByThisTime:Boolean):Boolean{
        // Returns true only when a connected BLE holder is obtained and setOnlineStatus(true)
        // answers with Content.
        val identity = pet.identity
        AppLog.debugWithTag(
            TAG,
            "isOpenByThisTime = $isOpenByThisTime, needActive = " +
                    "${CheckBleHolder.isBleReady() && pet.isPetDeviceReachable()}"
        )
        // A wake-up is tried when Bluetooth became ready just now, or when it is ready and the
        // device is reachable. Otherwise the holder is released and false is returned.
        if (isOpenByThisTime || (CheckBleHolder.isBleReady() && pet.isPetDeviceReachable())) {
            //等待5秒再唤醒，因为可能刚唤醒用户蓝牙
            if (isOpenByThisTime){
                delay(5000)
            }
            //异步唤醒，未收到唤醒回复前忽略唤醒操作
            if (wakeUpAsync && identities.contains(identity)){
                return false
            }
            if (wakeUpAsync){
                identities.add(identity)
            }
            try {
                // The same "TAG_LONG_BATTERY" tag is passed to releaseP3BleHolder on every exit
                // path of wakeup.
                val result = when (val holderResponse = p3BleManager.applyP3BleHolderWithConnected(
                    identity = identity,
                    model = pet.deviceModel(),
                    tag = "TAG_LONG_BATTERY"
                )) {
                    is BLEResponse.Content -> {
                        val holder = holderResponse.value
                        val setOnlineStatusResponse = holder.setOnlineStatus(true)
                        // Any BLEResponse that is neither Content nor Error counts as a failed
                        // wake-up.
                        when (setOnlineStatusResponse) {
                            is BLEResponse.Content -> {
                                AppLog.infoWithTag(
                                    TAG,
                                    "identity = $identity setOnlineStatusResponse = ${setOnlineStatusResponse.value}"
                                )
                                true
                            }
                            is BLEResponse.Error -> {
                                AppLog.errorWithTag(
                                    TAG,
                                    "identity = $identity ${AppLog.getStackTraceString2(setOnlineStatusResponse.error)}"
                                )
                                false
                            }
                            else -> {
                                false
                            }
                        }
                    }
                    is BLEResponse.Error -> {
                        AppLog.errorWithTag(
                            TAG,
                            "identity = $identity${AppLog.getStackTraceString2(holderResponse.error)}"
                        )
                        false
                    }
                    else -> {
                        false
                    }
                }
                // The identity is removed before release, so a later async wake-up for the same
                // pet is allowed again.
                if (wakeUpAsync) {
                    identities.remove(identity)
                }
                p3BleManager.releaseP3BleHolder(identity, "TAG_LONG_BATTERY")
                return result
            }catch (e:Throwable){
                // On any throwable, including coroutine cancellation, the identity and holder are
                // cleaned up the same way before rethrowing.
                if (wakeUpAsync){
                    identities.remove(identity)
                }
                p3BleManager.releaseP3BleHolder(identity, "TAG_LONG_BATTERY")
                throw e
            }
        } else {
            p3BleManager.releaseP3BleHolder(identity, "TAG_LONG_BATTERY")
            return false
        }
    }

    //检测在线状态
    suspend fun checkStatus(
        user: UserRecord,
        pet: BasePetRecord,
        loadingShower: LoadingShower? = null,
        command: (status: TrackerActiveStatus, error: Throwable?) -> Unit
    ) {
        // Clearing first means an Offline, Unknown or error result leaves no stale status from an
        // earlier call for popLastActiveStatus.
        markLastActiveStatus(null)
        //防抖动
        val startTime = System.currentTimeMillis()
        //检测在线状态
        val statusResponse = checkStatusWithMutex(user,pet,loadingShower)
        // A second ~400 ms floor, measured over the whole check. If the check already took 400 ms
        // or more, no further wait is added.
        val loadingSurviveTime = (System.currentTimeMillis() - startTime).coerceAtLeast(0).coerceAtMost(400)
        val needShowTime = 400 - loadingSurviveTime
        if (needShowTime > 100){
            delay(needShowTime)
        }

        // Active and LastActive reach command with a null error and are remembered. Offline and
        // Unknown get their own error types and are not remembered.
        if (statusResponse is HttpResponse.Content<TrackerActiveStatus>) {
            val activeStatus = statusResponse.value
            AppLog.debugWithTag(
                TAG,
                "statusResponse = $activeStatus"
            )
            when (activeStatus) {
                is TrackerActiveStatus.StatusActive -> {
                    markLastActiveStatus(activeStatus)
                    //命令发送成功
                    command(activeStatus, null)
                }

                is TrackerActiveStatus.StatusLastActive -> {
                    markLastActiveStatus(activeStatus)
                    //命令发送成功
                    command(activeStatus, null)
                }

                is TrackerActiveStatus.StatusOffline -> {
                    command(activeStatus, TrackerStatusOfflineError())
                }

                is TrackerActiveStatus.StatusUnknown -> {
                    command(activeStatus, TrackerStatusUnknownError())
                }
            }
        } else if (statusResponse is HttpResponse.Error) {
            AppLog.debugWithTag(
                TAG,
                "statusResponse.error = ${statusResponse.error}"
            )
            // A failed request is reported as StatusUnknown with the request's error. In
            // synchronous mode this includes BluetoothNotOpenError.
            command(TrackerActiveStatus.StatusUnknown() , statusResponse.error)
        }
    }

    /**
     * apply returns its receiver, the previous value, while the block clears the field. Each
     * stored status is therefore returned only once.
     */
    fun popLastActiveStatus():TrackerActiveStatus?{
        return lastActiveStatus.apply {
            lastActiveStatus = null
        }
    }

    /**
     * Nothing is shown when no status is stored. With the default false, a LastActive status opens
     * the wait dialog rather than the sent dialog.
     */
    fun popLastActiveStatusThenShow(context: Context, sendIfInactive:Boolean = false){
        val status = popLastActiveStatus()
        AppLog.debugWithTag(
            TAG,
            "popLastActiveStatusThenShow status = $status"
        )
        status?.let {
            showStatus(context,it,sendIfInactive)
        }
    }

    /**
     * LastActive opens the sent dialog with remainingMinutes when sendIfInactive is set, otherwise
     * the wait dialog. Active opens the sent dialog with no time, and Offline or Unknown open
     * nothing. shownDialog is overwritten without dismissing the previous dialog.
     */
    fun showStatus(context: Context, status: TrackerActiveStatus, sendIfInactive: Boolean = true){
        if (status is TrackerActiveStatus.StatusLastActive){
            val time = status.remainingMinutes
            if (sendIfInactive){
                shownDialog = BottomCommandSentDialog.create(time).also { it.showDialog(fragmentManager) }
            }else{
                shownDialog = BottomCommandWaitDialog.create(time).also { it.showDialog(fragmentManager) }
            }
        }else if (status is TrackerActiveStatus.StatusActive){
            shownDialog = BottomCommandSentDialog.create(null).also { it.showDialog(fragmentManager) }
        }
    }

    /**
     * The sent or wait dialog that showStatus opened last.
     */
    private var shownDialog: DialogFragment? = null

    /**
     * Closes the dialog showStatus opened last, if it is still added (state loss allowed, so this
     * also works after the host saved its state).
     */
    fun hideDialog() {
        val dialog = shownDialog ?: return
        // Cleared before dismissing, so a repeated call returns at once.
        shownDialog = null
        if (dialog.isAdded) {
            dialog.dismissAllowingStateLoss()
        }
    }
}

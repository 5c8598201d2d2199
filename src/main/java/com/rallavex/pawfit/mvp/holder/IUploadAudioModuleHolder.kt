/*
 * Runs the flow that sends an audio update to a pet's tracker and shows its progress to the UI
 * through `shower`. `requestAudioSwitch` stores the chosen switch and queries the tracker's power.
 * Once the query has been sent, a power broadcast or a 30-second timeout decides what happens
 * next: low power stops the flow, and enough power leads to a pet profile update. A successful
 * profile update triggers the audio update, and `onAudioDeleted` then starts the time-out service
 * and an estimated progress countdown until an update broadcast reports the result. The
 * `UploadStatus` flags decide which broadcasts are acted on, and `start` must run before `stop`
 * does any teardown.
 */
package com.rallavex.pawfit.mvp.holder

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.QueryPowerBroadcast
import com.rallavex.pawfit.broadcast.UpdateAudioBroadcast
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.PetProfileChecker
import com.rallavex.pawfit.common.util.UserProfileChecker
import com.rallavex.pawfit.ext.addOnEndCallback
import com.rallavex.pawfit.ext.decodeBitmap
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.getApp
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.getBasePetByTid
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getTopActivity
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.PetProfileEditContract
import com.rallavex.pawfit.mvp.contract.QueryPowerContract
import com.rallavex.pawfit.mvp.contract.UpdateAudioContract
import com.rallavex.pawfit.mvp.contract.UploadAudioModuleContract
import com.rallavex.pawfit.mvp.model.jsonbean.AudioSwitch
import com.rallavex.pawfit.mvp.model.jsonbean.AudioWorkerTask
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.service.TimeOutService
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * Serves as the view for three presenters at once and forwards loading dialogs and upload states
 * to `shower`; `isRegister` is only passed on to the audio update.
 */
open class IUploadAudioModuleHolder(
    protected val ctx: BaseSimpleActivity,
    protected val app: App,
    protected val shower: UploadAudioModuleContract.Shower,
    protected val user: UserRecord,
    protected val pet: PetRecord,
    protected val isRegister: Boolean
) : PetProfileEditContract.IView, QueryPowerContract.IView, UpdateAudioContract.IView {


    /**
     * Set only by `start`, so `stop` skips teardown (unregistering receivers, disposing
     * presenters) when `start` was never called.
     */
    private var started = false

    private val localBroadcastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(ctx)
    }
    private val queryPowerBroadcast: QueryPowerBroadcast by lazy {
        QueryPowerBroadcast()
    }
    private val updateAudioBroadcast: UpdateAudioBroadcast by lazy {
        UpdateAudioBroadcast()
    }



    /**
     * `querying` is true from a sent power query until its broadcast or timeout, and `updating` is
     * true while an audio update is awaited; each broadcast listener ignores events unless its
     * flag is set.
     */
    private val status: UploadStatus by lazy {
        UploadStatus()
    }

    /**
     * Evaluated at construction, so building a holder for a pet without a tracker throws
     * immediately.
     */
    private val tracker = pet.tracker!!

    private var queryPowerTimeout: Disposable? = null
    private var countDownDisposable: Disposable? = null
    private var finishAnimator: Animator? = null

    /**
     * Each presenter is resolved lazily from the activity's Koin scope with this holder as its
     * view parameter, so it is created on first use.
     */
    private val updateAudioPresenter: UpdateAudioContract.Presenter by ctx.inject {
        parametersOf(this)
    }

    private val petProfileEditPresenter: PetProfileEditContract.Presenter by ctx.inject {
        parametersOf(this)
    }

    private val queryPowerPresenter: QueryPowerContract.Presenter by ctx.inject {
        parametersOf(this)
    }

    override fun hideLoadingDialog(): Dialog? {
        return shower.hideLoadingDialog()
    }

    private fun registerBroadcasts() {
        // Acts only on power reports for this tracker while a query is pending. A power value
        // below 1 shows the low-power message and ends the flow; otherwise the stored switch is
        // sent as a pet profile update. Without a stored switch, only the dialog is hidden.
        queryPowerBroadcast.setListener { map ->
            if (map.trackId == tracker.tid && status.querying) {
                // Cancelling first keeps the 30-second timeout from also firing and reporting a
                // failure after this report has been handled.
                cancelQueryPowerTimeOut()
                status.querying = false
                val audioSwitch = status.audioSwitch
                if (audioSwitch != null) {
                    if (map.power < 1) {
                        hideLoadingDialog()
                        shower.showPowerLess()
                    } else {
                        petProfileEditPresenter.updatePetProfile(
                            pet,
                            audioSwitch.toParamMap(user, pet)
                        )
                    }
                } else {
                    hideLoadingDialog()
                }
            }
        }
        // Acts only while an update is awaited for this tracker; success animates the progress up
        // to 100, while failure clears the flags and reports a failed result.
        updateAudioBroadcast.setListener { notifyTid, success ->
            Logger.t(TAG).d("mqtt updateAudioBroadcast result = $success, tid = $notifyTid")
            if (notifyTid == tracker.tid && status.updating){
                destroyCountDown()
                Logger.t(TAG).d("mqtt updateAudioBroadcast result = $success")
                if (success) {
                    startFinishAnimation()
                } else {
                    status.clearState()
                    shower.showUploadResult(true, false)
                }
            }
        }
        // Receivers are registered after their listeners are set, so no broadcast reaches a
        // listener-less receiver.
        localBroadcastManager.registerReceiver(queryPowerBroadcast, QueryPowerBroadcast.createIntentFilter())
        localBroadcastManager.registerReceiver(updateAudioBroadcast, UpdateAudioBroadcast.createIntentFilter())
    }

    /**
     * Resets the flags, then resumes the countdown if the tracker's extras show an unfinished
     * audio update, so reopening the screen continues from `tracker.audioUpdateTime`.
     */
    fun start() {
        started = true
        status.reset()
        if (!tracker.trackerExtras.isAudioUpdateFinish()) {
            status.updating = true
            startCountDown()
        }
        registerBroadcasts()
    }


    /**
     * Cancels any running finish animation, reports a neutral result (`false`, `null`),
     * unregisters both receivers and disposes timers and presenters.
     */
    fun stop() {
        if (!started) return
        finishAnimator?.cancel()
        status.clearState()
        shower.showUploadResult(false, null)
        unregisterBroadcasts()
        release()

    }

    private fun unregisterBroadcasts() {
        localBroadcastManager.unregisterReceiver(updateAudioBroadcast)
        localBroadcastManager.unregisterReceiver(queryPowerBroadcast)
    }


    /**
     * Shows progress once at once and then every 500 ms on the main thread; the countdown disposes
     * itself once the tracker's extras report the update finished, and any stream error also ends
     * it.
     */
    private fun startCountDown() {
        fun updateCountDown() {
            if (!tracker.trackerExtras.isAudioUpdateFinish()) {
                val progress = computeProgress(tracker.audioUpdateTime)
                shower.showUploadProgress(progress)
                Logger.t(TAG).d("current progress = $progress")
            } else {
                destroyCountDown()
            }
        }

        updateCountDown()
        countDownDisposable = Observable.interval(500,TimeUnit.MILLISECONDS)
            .observeOnMainThread()
            .subscribe({
                updateCountDown()
            }, {
                destroyCountDown()
            })
    }

    // Estimated progress from the seconds elapsed since the upload started, capped at 99
    private fun computeProgress(startTime: Long): Int {
        // Piecewise estimate in seconds: 0–30 s maps to 0–60, 30–60 s to 60–80, 60–90 s to 80–90,
        // then a slow climb capped at 99. For example, 45 s gives 15*2/3 = 10, plus 60, so 70; 180
        // s gives 90*10/270 = 3, plus 90, so 93; 99 is reached at 333 s.
        val deltaTime = (System.currentTimeMillis() - startTime) / 1000.0
        return when {
            deltaTime <= 30.0 -> (deltaTime * 2).toInt()
            deltaTime <= 60.0 -> ((deltaTime - 30) * 2 / 3).toInt() + 60
            deltaTime <= 90.0 -> ((deltaTime - 60) / 3).toInt() + 80
            else -> min(((deltaTime - 90) * 10 / 270).toInt() + 90, 99)
        }
    }

    private fun destroyCountDown() {
        Logger.t(TAG).e("destoryCountDown")
        // Does nothing when no countdown is running, because of the null-safe call.
        countDownDisposable = countDownDisposable?.disposeAndNull()
    }

    private fun startFinishAnimation() {
        // Animates from the current estimate to 100 at 10 ms per step, so an estimate of 85 takes
        // 150 ms; if the extras already report the update finished, success is reported at once
        // with no animation.
        val inc = computeProgress(tracker.audioUpdateTime)
        if (inc < 100 && !tracker.trackerExtras.isAudioUpdateFinish()) {
            finishAnimator = ValueAnimator.ofInt(inc, 100).apply {
                duration = (100 - inc) * 10L
                interpolator = LinearInterpolator()
                addUpdateListener {
                    shower.showUploadProgress(it.animatedValue as Int)
                }
                addOnEndCallback {
                    finishAnimator = null
                    shower.showUploadResult(true, true)
                    status.clearState()
                }
            }
            finishAnimator?.start()

        } else {
            shower.showUploadResult(true, true)
            status.clearState()
        }
    }

    private fun startQueryPowerTimeOut() {
        // If no power broadcast arrives within 30 seconds, the upload UI returns to ready, a
        // failure is reported and the flags are cleared; a stream error takes the same path.
        queryPowerTimeout = Observable.just(0).delay(30L, TimeUnit.SECONDS).observeOnMainThread().subscribe({
            shower.showUploadReady()
            cancelQueryPowerTimeOut()
            hideLoadingDialog()
            shower.showUploadResult(false, false)
            status.clearState()
        }, {
            shower.showUploadReady()
            cancelQueryPowerTimeOut()
            hideLoadingDialog()
            shower.showUploadResult(false, false)
            status.clearState()
        })
    }

    /**
     * Clearing `querying` here makes the power listener ignore any report that arrives after the
     * timeout or cancellation.
     */
    private fun cancelQueryPowerTimeOut() {
        status.querying = false
        queryPowerTimeout?.dispose()
        queryPowerTimeout = null

    }

    /**
     * Stops both timers before disposing the presenters, so neither timer can call back into a
     * disposed flow.
     */
    private fun release() {
        cancelQueryPowerTimeOut()
        destroyCountDown()
        updateAudioPresenter.dispose()
        queryPowerPresenter.dispose()
        petProfileEditPresenter.dispose()
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        return shower.showLoadingDialog(title, msg)
    }

    override fun onUpdateResult(
        postData: HashMap<String, Any>,
        isDogTagApp: Boolean,
        theme: String?
    ) {
        super<PetProfileEditContract.IView>.onUpdateResult(postData, isDogTagApp, theme)
    }

    override fun onUpdateFinished() {
        super<PetProfileEditContract.IView>.onUpdateFinished()
    }

    /**
     * Sending the power query only means the request went out, so the result is awaited by
     * broadcast under a timeout. `UpdateSuccess` from the profile update moves on to the audio
     * update; other tags are ignored.
     */
    override fun showSuccess(tag: String, msg: String?) {
        if (tag == "QueryPowerSendSuccess") {
            status.querying = true
            startQueryPowerTimeOut()
        } else if (tag == "UpdateSuccess") {
            updateAudioPresenter.updateAudio(pet, isRegister)
        }

    }

    /**
     * A failure to send the power query or to update the profile ends the flow and shows the
     * presenter's message if there is one; other tags are ignored.
     */
    override fun showFail(tag: String, msg: String?) {
        if (tag == "QueryPowerSendFail" || tag == "UpdateFail") {
            status.clearState()
            shower.showUploadResult(false, false)
            hideLoadingDialog()
            msg?.let { ctx.showToastText(it) }
        }
    }

    /**
     * Hands the track to the time-out service as an audio task and sets `updating` so the update
     * broadcast is accepted. It then starts the progress countdown and disables the upload control
     * until a result arrives.
     */
    override fun onAudioDeleted(trackId: Long) {
        val intent = TimeOutService.createAudioIntent(ctx, AudioWorkerTask(trackId))
        ctx.startService(intent)
        status.updating = true
        hideLoadingDialog()
        startCountDown()
        shower.showUploadStart()
        shower.setUploadEnabled(false)
    }

    override fun onAudioSaved() {
        shower.setUploadEnabled(false)
        shower.showUploadDone()
    }

    /**
     * The audio update request failed, so the flags are cleared and a failed result is shown along
     * with the presenter's message if there is one.
     */
    override fun onAudioFailed(trackId: Long, msg: String?) {
        status.clearState()
        hideLoadingDialog()
        shower.showUploadResult(false, false)
        msg?.let { ctx.showToastText(it) }
    }

    /**
     * Entry point of the flow: reset drops flags left from an earlier attempt, and the switch is
     * kept until the power broadcast decides whether to send it.
     */
    fun requestAudioSwitch(audioSwitch: AudioSwitch) {
        showLoadingDialog(R.string.msg_requesting.getString2())
        status.reset()
        status.audioSwitch = audioSwitch
        queryPowerPresenter.queryPowerByTid(tracker.tid)
    }

    /**
     * Holds the flags that gate both broadcast listeners; `clearState` currently does exactly what
     * `reset` does.
     */
    class UploadStatus {
        var querying = false
        var audioSwitch: AudioSwitch? = null
        var updating = false
        fun reset() {
            querying = false
            audioSwitch = null
            updating = false
        }

        fun clearState() {
            reset()
        }


    }


    companion object {
        const val TAG = "UploadAudio"
        /**
         * Checks only the sections the switch enables: pet name, user address or user name with
         * spaces removed. A checker returning non-null marks that field invalid, and any single
         * invalid field makes the result false.
         */
        @JvmStatic
        fun canUpdateAudio(
            user: UserRecord,
            pet: PetRecord,
            switch: AudioSwitch
        ): Boolean {
            fun checkEnabled(): Boolean {
                val checker = PetProfileChecker()
                val userChecker = UserProfileChecker()
                var enabled = true

                if (switch.isPetName()) {
                    val name = checker.checkName(pet.name ?: "", false)
                    if (name != null) {
                        enabled = false
                    }
                }

                if (switch.isAddress()) {
                    val address = userChecker.checkAddress(
                        user.userSettingRecord.address1 ?: "",
                        user.userSettingRecord.address2 ?: "",
                        false
                    )
                    if (address != null) {
                        enabled = false
                    }
                }

                if (switch.isUserName()) {
                    val firstName = userChecker.checkName(
                        user.userSettingRecord.customer.replace(" ", ""), "", false
                    )
                    if (firstName != null) {
                        enabled = false
                    }
                }
                return enabled
            }

            return checkEnabled()
        }

        /**
         * Does nothing outside a session. In the foreground it shows a toast; on success for a pet
         * whose extras mark the update as done during registration and not language-compatible, it
         * clears the pending flag if a live top activity exists, and otherwise marks the result
         * pending.
         */
        @JvmStatic
        fun notifyUpdateResult(tid: Long, isSuccess: Boolean) {
            getApp()?.let {
                if (!it.isInSession) return
                if (it.isFrontEnd) {
                    if (isSuccess) {
                        getAppContext().showToastRes(R.string.msg_update_audio_success, 1)
                        val basePet = AppUser.getInstance().getBasePetByTid(tid) ?: return
                        if (basePet.notNullTrackerExtras.isAudioUpdateInRegister() && !basePet.notNullTrackerExtras.isAudioLangCompat()) {
                            val activity = getTopActivity() as? AppCompatActivity
                            if (activity == null || activity.isDestroyed) {
                                it.appHolder.setAudioResultPending(true)
                            } else {
                                clearUpdateState(activity)
                            }

                        }
                    } else {
                        getAppContext().showToastRes(R.string.msg_update_audio_fail)
                    }
                } else {
                    // In the background, the result is marked pending and reported through a
                    // notification instead of a toast.
                    it.appHolder.setAudioResultPending(true)
                    val notificationManager =
                        it.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Folds the tracker id into the Int range so each tracker gets its own
                    // notification slot; for example, tid 2147483650 gives id 3.
                    val notificationId = (tid % Int.MAX_VALUE).toInt()
                    val notification = if (isSuccess) {
                        NotificationCompat.Builder(it, "app_msg_channel")
                            .setSmallIcon(R.drawable.ic_notification_icon)
                            .setContentText(R.string.msg_update_audio_success.getString2())
                            .setContentTitle(R.string.msg_notification_title.getString2())
                            .setAutoCancel(true)
                            .setLargeIcon(decodeBitmap(R.mipmap.app_icon))
                            .build()
                    } else {
                        NotificationCompat.Builder(it, "app_msg_channel")
                            .setSmallIcon(R.drawable.ic_notification_icon)
                            .setContentText(R.string.msg_update_audio_fail.getString2())
                            .setContentTitle(R.string.msg_notification_title.getString2())
                            .setAutoCancel(true)
                            .setLargeIcon(decodeBitmap(R.mipmap.app_icon))
                            .build()
                    }
                    notificationManager.notify(notificationId, notification)
                }
            }
        }

        /**
         * Puts the trackers' unfinished audio updates back into the time-out service's queue;
         * the expired ones are marked finished.
         */
        @JvmStatic
        fun startRetryServiceByActivity(activity: AppCompatActivity) {
            TimeOutService.handleLastAudio()
        }

        @JvmStatic
        fun clearUpdateState(activity: AppCompatActivity) {
            // Throws if the application instance is unavailable; otherwise it only clears the
            // pending-result flag.
            getApp()!!.appHolder.setAudioResultPending(
                false
            )
        }
    }
}

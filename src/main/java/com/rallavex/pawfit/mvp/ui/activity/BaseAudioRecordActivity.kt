/*
 * Records a short MP3 voice clip for a pet's tracker, plays it back, and uploads it. When an
 * AudioData arrives in the launch intent, it instead shows and manages the clip already stored on
 * the tracker. The screen moves through ready, recording, finished, playing and existing-clip view
 * states, and each state rebinds the click and touch handlers of the same buttons. Saving is a
 * chain: name dialog, quota query, power query and wait for a matching power reply, file upload,
 * presenter upload of AudioData, then a wait for UpdateVoiceBroadcast or a 90 s check. Presenters
 * answer through showSuccess/showFail tags, and onRecycle tears everything down.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableString
import android.util.Log
import android.view.View
import com.czt.mp3recorder.MP3Recorder
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.UpdateVoiceBroadcast
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.common.interfaces.IMatcher
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.common.util.observable.QueryPowerListenerObservable
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.databinding.ActivityAudioRecordBinding
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getDecimalSeparatorString
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.hideKeyboard
import com.rallavex.pawfit.ext.isAudioUploading
import com.rallavex.pawfit.ext.isSpeakWorking
import com.rallavex.pawfit.ext.isVoiceWorking
import com.rallavex.pawfit.ext.runDelayed
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.AudioQuotaContract
import com.rallavex.pawfit.mvp.contract.DownloadAWSFileContract
import com.rallavex.pawfit.mvp.contract.PawfitAudioContract
import com.rallavex.pawfit.mvp.contract.QueryPowerContract
import com.rallavex.pawfit.mvp.contract.UploadFileContract
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.model.jsonbean.FireBasePowerResponse
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.AudioEditNameDialog
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.dialog.PawfitVoiceUnsupportedDialogCreator
import com.rallavex.pawfit.mvp.ui.dialog.PermissionDialog
import com.rallavex.pawfit.point.UiPointor
import com.rallavex.pawfit.point.recordPoint
import com.shuyu.waveview.AudioPlayer
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * Abstract base: createIntent targets AudioRecordActivity. It implements the view side of five
 * presenter contracts, and the IDisposables delegation supplies add()/dispose(), which hold the
 * power-reply subscription.
 */
abstract class BaseAudioRecordActivity : BaseSimpleActivity(),
    UploadFileContract.IView,
    PawfitAudioContract.IView,
    DownloadAWSFileContract.IView,
    AudioQuotaContract.IView,
    UiPointor,
    QueryPowerContract.IView,
    IDisposables by IDisposablesImpl(),
    HasEditListener {

    //布局
    private val layoutId = R.layout.activity_audio_record


    /**
     * Wall-clock ms at which recording began; updateRecordingProgress measures elapsed time from
     * it.
     */
    protected var recordStartTime = 0L
    /**
     * Length of the current clip in ms. It comes from elapsed recording time capped at
     * MAX_DURATION, or from the remote AudioData. It bounds playback progress and is sent in the
     * uploaded AudioData.
     */
    protected var recordDuration = 0L
    /**
     * Set when the playing view appears; updateProgressView measures playback time from it.
     */
    protected var playStartTime = 0L

    /**
     * Falls back to -1 when the extra is absent, and the pet lookup then runs with -1.
     */
    protected val pid: Long by lazy {
        intent.getLongExtra(EXTRA_PID, -1L)
    }
    /**
     * Slot number of the clip; it picks localFile, remoteFile and audioUrl, so one index always
     * maps to the same three locations.
     */
    protected val index: Long by lazy {
        intent.getLongExtra(EXTRA_INDEX, -1L)
    }
    /**
     * Only used as the format argument of the default clip name.
     */
    protected val position: Int by lazy {
        intent.getIntExtra(EXTRA_POSITION, -1)
    }
    /**
     * When present, the screen opens on this existing clip instead of the ready-to-record state.
     */
    protected val audioData: AudioData? by lazy {
        intent.getParcelableExtra<AudioData>(EXTRA_AUDIO_DATA)
    }


    /**
     * May be null; initContent finishes the activity when the pet or its tracker is null.
     */
    protected val pet by lazy { getCurrentUserRecord().getPetsById(pid) }

    /**
     * Non-null only between a successful start in startRecording and the next stopRecording.
     */
    protected var mp3Recorder: MP3Recorder? = null
    /**
     * Holds the fresh recording. startRecording deletes it first, uploads read it, and
     * saveAndFinish copies it over remoteFile.
     */
    protected val localFile: File by lazy {
        StoreConstant.localAudioFile(tracker.tid, index)
    }
    /**
     * Cached copy of the clip stored on the tracker. Remote playback reads it, and a missing file
     * is downloaded into it first.
     */
    protected val remoteFile: File by lazy {
        StoreConstant.remoteAudioFile(tracker.tid, index)
    }

    private val onEditExitDialogHolder by lazy {
        OnEditExitDialogHolder(this)
    }

    /**
     * Used when the user confirms a blank name, and as the fallback name in onUploadSuccess.
     */
    protected val defaultName: String by lazy {
        String.format(getString2(R.string.default_audio_name), position)
    }

    /**
     * Created on first use; its Handler turns playback events into view state changes.
     */
    protected val audioPlayer: AudioPlayer by lazy { createPlayer() }

    private val uploadFilePresenter: UploadFileContract.Presenter by inject { parametersOf(this) }

    protected val dialogHolder by lazy {
        LoadingDialogHolder(this)
    }

    /**
     * The `!!` relies on initContent having finished the activity before anything reads tracker
     * when the tracker is null.
     */
    protected val tracker: TrackerRecord by lazy {
        pet.tracker!!
    }
    /**
     * Upload destination handed to uploadFilePresenter.
     */
    protected val audioUrl: String by lazy { StoreConstant.audioMp3Path(tracker.tid, index) }

    /**
     * Carries the device's reply about the voice upload; registered in initContent and
     * unregistered in onRecycle.
     */
    protected val uploadVoiceBroadcast by lazy {
        UpdateVoiceBroadcast()
    }

    /**
     * Registered with the broadcaster in initContent; showQuota listens on it for a power reply
     * for this tracker.
     */
    protected val queryPowerObservable = QueryPowerListenerObservable()

    /**
     * Each presenter is injected with this activity as its view and is disposed in onRecycle.
     */
    protected val quotaPresenter: AudioQuotaContract.Presenter by inject { parametersOf(this) }
    protected val downloadPresenter: DownloadAWSFileContract.Presenter by inject { parametersOf(this) }
    protected val pawfitAudioPresenter: PawfitAudioContract.Presenter by inject { parametersOf(this) }

    protected val queryPowerPresenter: QueryPowerContract.Presenter by inject { parametersOf(this) }

    //无电弹窗
    private val powerlessDialog by lazy {
        // Shown when waiting for the power reply ends in an error.
        AppInfoDialogFragment.Builder().build2()
    }

    /**
     * Name confirmed in the edit dialog; onUploadSuccess falls back to defaultName when it is null
     * or blank.
     */
    protected var audioName: String? = null

    /**
     * Call-stream volume saved by maximizeVolume. It is non-null only while the volume is raised,
     * and restoreVolume writes it back and clears it.
     */
    protected var savedVolume: Int? = null

    /**
     * Last data passed to uploadAudio, read by the 90 s check. showUnsupportedVoice clears it, so
     * the check then only shows the no-response toast.
     */
    protected var currentAudioData: AudioData? = null

    /**
     * True while showing a clip from audioData. It decides which file plays and whether the
     * finished view's right button exits or starts saving. setReadyRecordView resets it.
     */
    protected var isRemoteAudio = false

    /**
     * Pending 90 s wait after the presenter upload; cancelled when the broadcast confirms the
     * upload, or in onRecycle.
     */
    protected var uploadTimeout: Disposable? = null

    /**
     * Live only during recording; stopRecording and onRecycle dispose it.
     */
    protected var recordTimeout: Disposable? = null

    /**
     * 40 ms recording ticker, live only during recording; disposed alongside recordTimeout.
     */
    protected var progressSubscription: Disposable? = null

    /**
     * Becomes true whenever a recording stops. It is cleared on save and on a successful remote
     * delete, and is exposed through HasEditListener.
     */
    override var isEditing: Boolean = false
        set(value) {
            field = value
            "hasEdit = $value"
        }

    override fun hideLoadingDialog(): Dialog? {
        return dialogHolder.hideLoadingDialog()
    }

    /**
     * lateinit, so any access before createView throws.
     */
    private lateinit var binding: ActivityAudioRecordBinding

    override fun createView(): View {
        binding = ActivityAudioRecordBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * RESULT_CANCELED is set first so every exit without a save reports a cancel. The steps are:
     * guard for a missing tracker, register receivers, pick the initial view from audioData, then
     * dispatchUpdate.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        setResult(Activity.RESULT_CANCELED)
        if (pet?.tracker == null) {
            finish()
            return
        }
        //注册
        queryPowerObservable.register(broadcaster)

        initViews()

        // Acts only on a successful reply for this tracker while an upload is awaited. It then
        // cancels the 90 s timeout, clears the flag and saves.
        uploadVoiceBroadcast.setOnUpdateListener {
            if (tracker.isVoiceUploading && it.isSuccess && it.trackId == tracker.tid) {
                uploadTimeout = uploadTimeout?.disposeAndNull()
                tracker.isVoiceUploading = false
                saveAndFinish()
            }
        }
        broadcaster.registerReceiver(uploadVoiceBroadcast, UpdateVoiceBroadcast.createIntentFilter())
        if (audioData == null) {
            isRemoteAudio = false
            setReadyRecordView()
        } else {
            isRemoteAudio = true
            // Taken from the stored clip so the existing-clip view can show its length and
            // progress.
            recordDuration = audioData!!.duration
            setLastRecordView()
        }
        dispatchUpdate(true)
    }

    override fun getPageName(): String {
        return "pawfit_voice_record"
    }

    /**
     * Consumes the back key and runs the same exit check as the toolbar arrow.
     */
    override fun onBackKeyIntercept(): Boolean {
        showExitDialog()
        return true
    }

    /**
     * Teardown order is subscriptions and presenters, then receivers and timers, then the player
     * and recorder. Player exceptions are caught so the remaining steps still run.
     */
    override fun onRecycle() {
        dispose()
        queryPowerPresenter.dispose()
        queryPowerObservable.unregister()
        broadcaster.unregisterReceiver(uploadVoiceBroadcast)
        uploadTimeout = uploadTimeout?.disposeAndNull()
        dialogHolder.destroy()
        quotaPresenter.dispose()
        pawfitAudioPresenter.dispose()
        downloadPresenter.dispose()
        uploadFilePresenter.dispose()
        progressSubscription = progressSubscription?.disposeAndNull()
        recordTimeout = recordTimeout?.disposeAndNull()
        try {
            audioPlayer.pause()
            audioPlayer.stop()
        } catch (e: Exception) {
            Log.getStackTraceString(e)
        }
        // Handles a null recorder and also restores any raised volume.
        stopRecording()
        super.onRecycle()
    }

    /**
     * Reapplies the day/dark colours to the toolbar, background, texts and circle buttons. The
     * progress view's theme is only reapplied when isInit is false.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        binding.tvTipRecord.setTextColor(getDarkUtils().getTextAlpha60Color())
        binding.tvTimeInComplete.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvAudioRecordTip.setTextColor(getDarkUtils().getTextAlpha60Color())
        binding.tvTimeInProgress.setTextColor(getDarkUtils().getTextPrimaryColor())
        if (!isInit) {
            binding.vAudioProgress.applyTheme(isInit)
        }
        binding.ivRecordLeft.setBackgroundResource(
            getDarkUtils().selectRes(
                R.drawable.bg_white_circle,
                R.drawable.bg_dark_circle
            )
        )
        binding.ivRecordRight.setBackgroundResource(
            getDarkUtils().selectRes(
                R.drawable.bg_white_circle,
                R.drawable.bg_dark_circle
            )
        )
    }

    /**
     * Touches anywhere in llCenter are forwarded to the progress view, so the whole centre area
     * acts as its circle.
     */
    private fun initViews() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener {
            showExitDialog()
        }
        binding.tvTipRecord.setText(R.string.tip_record)
        binding.llCenter.setOnTouchListener { _, event ->
            binding.vAudioProgress.dispatchTouchEvent(event)
            return@setOnTouchListener true
        }
    }

    /**
     * The flags value 0 changes the volume without showing UI. Clearing savedVolume makes a second
     * call do nothing.
     */
    private fun restoreVolume() {
        savedVolume?.let {
            (getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.setStreamVolume(
                AudioManager.STREAM_VOICE_CALL,
                it,
                0
            )
        }
        savedVolume = null
    }


    private fun showExitDialog() {
        onEditExitDialogHolder.exitAfterEditCheckFor(this)
    }

    /**
     * Copies the uploaded recording over remoteFile with overwrite, so the new clip plays later
     * without a download. RESULT_OK replaces the earlier RESULT_UPLOADED.
     */
    private fun saveAndFinish() {
        isEditing = false
        localFile.copyTo(remoteFile, true)
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * A remote clip plays only if its cached file exists, while a local clip always plays. Both
     * paths log the tap first.
     */
    private fun playAudio(isRemote: Boolean) {
        if (isRemote) {
            if (remoteFile.exists()) {
                recordPoint("clk_record_play", mapOf("isRemote" to true))
                audioPlayer.playUrl(remoteFile.path)
            }
        } else {
            recordPoint("clk_record_play", mapOf("isRemote" to false))
            audioPlayer.playUrl(localFile.path)
        }
    }

    /**
     * Confirming the dialog starts the save chain: it stores the name, a blank entry becomes
     * defaultName, and the quota query follows, whose answer arrives in showQuota.
     */
    private fun showEditNameDialog() {
        val dialog = AudioEditNameDialog.create(defaultName)
        dialog.setOnConfirmListener {
            audioName = if (it.isNotBlank()) {
                it
            } else {
                defaultName
            }
            showLoadingDialog()
            quotaPresenter.queryQuota()
        }
        dialog.setOnCancelListener {
            hideKeyboard()
        }
        dialog.showDialog(supportFragmentManager)
    }

    /**
     * A remote delete goes through the presenter and finishes in the PawfitAudioDeleteSuccess
     * branch. A local delete removes the file and resets the view at once. With no audioData, the
     * remote branch does nothing.
     */
    private fun showDeleteDialog() {
        val dialog = AppInfoDialogFragment.Builder()
            .setContentRes(R.string.content_delete_audio)
            .setPositiveRes(R.string.Delete)
            .setPositiveListener {
                if (isRemoteAudio) {
                    val data =
                        audioData ?: return@setPositiveListener
                    recordPoint("clk_record_delete", mapOf("isRemote" to true))
                    dialogHolder.showLoadingDialog()
                    pawfitAudioPresenter.deleteAudio(tracker, data)
                } else {
                    recordPoint("clk_record_delete", mapOf("isRemote" to false))
                    deleteLocalFile()
                    setReadyRecordView()
                }
            }.setNegativeRes(R.string.Cancel).build2()
        dialog.showDialog(supportFragmentManager)
    }

    /**
     * Every listed tag hides the loading dialog. Upload failures show the server message, if any,
     * followed by the generic upload error.
     */
    override fun showFail(tag: String, msg: String?) {
        when (tag) {
            "UploadFileFail" -> {
                msg?.let {
                    showToastText(it)
                }
                showToastRes(R.string.error_upload_audio)
                dialogHolder.hideLoadingDialog()
            }

            "DownloadFileFail" -> {
                msg?.let {
                    showToastText(it)
                }
                dialogHolder.hideLoadingDialog()
            }

            "DownloadFileMiss" -> {
                showToastRes(R.string.error_file_dont_exist)
                dialogHolder.hideLoadingDialog()
            }

            "PawfitAudioUploadFail" -> {
                msg?.let {
                    showToastText(it)
                }
                dialogHolder.hideLoadingDialog()
            }

            "PawfitAudioDeleteFail" -> {
                msg?.let {
                    showToastText(it)
                }
                dialogHolder.hideLoadingDialog()
            }

            "QueryFail" -> {
                msg?.let {
                    showToastText(it)
                }
                dialogHolder.hideLoadingDialog()
            }

            "UnsupportedPawfitVoice" -> {
                dialogHolder.hideLoadingDialog()
                PawfitVoiceUnsupportedDialogCreator.createDialog(this, pet)
                    .show(supportFragmentManager, "PawfitVoiceUnsupported")

            }

            else -> {

            }
        }
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        return dialogHolder.showLoadingDialog(title, msg)
    }

    /**
     * Second save step after the file upload: it wraps the uploaded url into AudioData and hands
     * it to the presenter. The local `tracker` shadows the field, so it returns quietly when the
     * pet has no tracker.
     */
    override fun onUploadSuccess(url: String) {
        val tracker = pet.tracker ?: return
        val data = AudioData(
            this.tracker.tid,
            audioName?.takeIf { it.isNotBlank() } ?: defaultName,
            index,
            recordDuration
        )
        data.path = url
        currentAudioData = data
        pawfitAudioPresenter.uploadAudio(tracker, data)
        dialogHolder.showLoadingDialog()
    }

    override fun showSuccess(tag: String, msg: String?) {
        when (tag) {
            "DownloadFileSuccess" -> {
                dialogHolder.hideLoadingDialog()
                if (remoteFile.exists()) {
                    setPlayingAudioView()
                    playAudio(true)
                }
            }

            "PawfitAudioUploadSuccess" -> {
                // Reports an upload even if the user leaves before the device confirms it.
                setResult(RESULT_UPLOADED)
                // the tracker's answer (UpdateVoiceBroadcast) is awaited from now on
                tracker.isVoiceUploading = true
                // If no broadcast arrives within 90 s, the presenter is asked to check the upload
                // and hides the loading dialog in its callback. Without data, a no-response toast
                // is shown instead.
                uploadTimeout = runDelayed(90L, TimeUnit.SECONDS) {
                    val data = currentAudioData
                    if (data != null) {
                        pawfitAudioPresenter.checkAudioUploaded(tracker, data) {
                            dialogHolder.hideLoadingDialog()
                        }
                    } else {
                        showToastRes(R.string.error_device_not_response)
                        dialogHolder.hideLoadingDialog()
                    }
                }
            }

            "PawfitAudioDeleteSuccess" -> {
                isEditing = false
                // Removes the stored clip from the intent, then falls back to the ready state,
                // which also clears isRemoteAudio.
                intent.removeExtra(EXTRA_AUDIO_DATA)
                setReadyRecordView()
                dialogHolder.hideLoadingDialog()
            }

            else -> {

            }
        }
    }

    /**
     * A quota of zero or below stops the chain with a toast. Otherwise the power query is sent,
     * and then the screen waits for a power reply for this tracker. A reply leads to
     * uploadRecording and an error shows powerlessDialog. The subscription is added to the
     * disposables so onRecycle ends it.
     */
    override fun showQuota(num: Int) {
        if (num <= 0) {
            hideLoadingDialog()
            showToastRes(R.string.error_over_quota, 1)
            return
        }
        queryPowerPresenter.queryPowerByTidWithCallback(tracker.tid) { _, e ->
            if (e != null) {
                hideLoadingDialog()
                showToastText(e.getErrorMessage())
                return@queryPowerByTidWithCallback
            }
            queryPowerObservable.listen(
                IMatcher<FireBasePowerResponse> {
                    // Ignores null replies and replies for other trackers.
                    it != null && it.trackId == tracker.tid
                }
            )
                .observeOnMainThread()
                .subscribe({
                    uploadRecording()
                }, {
                    hideLoadingDialog()
                    powerlessDialog.showDialog(supportFragmentManager)
                }).also {
                    add(it)
                }
        }
    }

    override fun showUnsupportedVoice() {
        currentAudioData = null
    }

    /**
     * Exceptions from the check or the delete are caught and dropped.
     */
    private fun deleteLocalFile() {
        try {
            if (localFile.exists()) {
                localFile.delete()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Disables both side buttons, makes the centre button do nothing and clears the circle touch,
     * so playback can't be restarted mid-play. It also restarts the playback clock.
     */
    private fun setPlayingAudioView() {
        binding.ivRecordLeft.isEnabled = false
        binding.ivRecordRight.isEnabled = false
        binding.ivRecordCenter.setImageResource(R.drawable.ic_record_restart_off)
        binding.ivRecordCenter.onClick {
        }
        binding.tvTimeInProgress.visibility = View.VISIBLE
        binding.ivPlayAudio.visibility = View.GONE
        binding.tvTimeInComplete.visibility = View.GONE
        binding.tvTimeInProgress.text = formatDuration(0f)
        binding.vAudioProgress.progress = 0f
        playStartTime = System.currentTimeMillis()
        binding.vAudioProgress.onCircleTouchListener = null
    }

    /**
     * Elapsed time is capped at the clip length and floored at 0. For example, 2500 ms into an
     * 1800 ms clip shows 1.80 s with progress 1800/4000 = 0.45.
     */
    private fun updateProgressView() {
        val time = min(
            System.currentTimeMillis() - playStartTime,
            recordDuration
        )
        val realDuration = max(time, 0L)
        binding.tvTimeInProgress.text = formatDuration(realDuration / 1000f)
        binding.vAudioProgress.progress = realDuration * 1f / MAX_DURATION
    }

    /**
     * Clears the duration and start time and disables the side buttons with empty handlers, so
     * only the centre button acts.
     */
    private fun setReadyRecordView() {
        isRemoteAudio = false
        recordDuration = 0L
        recordStartTime = 0L
        binding.ivRecordLeft.isEnabled = false
        binding.ivRecordRight.isEnabled = false
        binding.ivRecordCenter.setImageResource(R.drawable.ic_record)
        binding.tvTimeInProgress.text = formatDuration(0f)
        binding.tvTimeInProgress.visibility = View.VISIBLE
        binding.ivPlayAudio.visibility = View.GONE
        binding.tvTimeInComplete.visibility = View.GONE
        binding.vAudioProgress.progress = 0f
        binding.ivRecordCenter.onClick {
            checkSpeakerAvailable {
                startRecording()
            }
        }
        binding.ivRecordLeft.onClick {
        }
        binding.ivRecordRight.onClick {
        }
        binding.vAudioProgress.onCircleTouchListener = null
    }

    /**
     * View for a clip already on the tracker. The right button exits without saving. The circle
     * plays the cached file, or downloads it first and plays it from DownloadFileSuccess.
     */
    private fun setLastRecordView() {
        binding.ivRecordLeft.isEnabled = true
        binding.ivRecordRight.isEnabled = true
        binding.ivRecordCenter.setImageResource(R.drawable.ic_record_restart)
        binding.tvTimeInProgress.visibility = View.GONE
        binding.ivPlayAudio.visibility = View.VISIBLE
        binding.tvTimeInComplete.visibility = View.VISIBLE
        binding.tvTimeInComplete.text = formatDuration(recordDuration / 1000f)
        binding.vAudioProgress.progress = recordDuration * 1f / MAX_DURATION
        binding.ivRecordCenter.onClick {
            checkSpeakerAvailable {
                startRecording()
            }
        }
        binding.ivRecordLeft.onClick {
            showDeleteDialog()
        }
        binding.ivRecordRight.onClick {
            finish()
        }
        binding.vAudioProgress.onCircleTouchListener = {
            if (remoteFile.exists()) {
                setPlayingAudioView()
                playAudio(true)
            } else {
                dialogHolder.showLoadingDialog()
                downloadPresenter.downloadFile(
                    audioData!!.path,
                    remoteFile
                )
            }
        }
    }


    /**
     * Used both after recording and after playback ends. Its right button starts saving only for a
     * local recording and exits for a remote one.
     */
    private fun setRecordFinishView() {
        binding.ivRecordLeft.isEnabled = true
        binding.ivRecordRight.isEnabled = true
        binding.ivRecordCenter.setImageResource(R.drawable.ic_record_restart)
        binding.tvTimeInProgress.visibility = View.GONE
        binding.ivPlayAudio.visibility = View.VISIBLE
        binding.tvTimeInComplete.visibility = View.VISIBLE
        binding.tvTimeInComplete.text = formatDuration(recordDuration / 1000f)
        binding.vAudioProgress.progress = recordDuration * 1f / MAX_DURATION
        binding.ivRecordCenter.onClick {
            checkSpeakerAvailable {
                startRecording()
            }
        }
        binding.ivRecordLeft.onClick {
            showDeleteDialog()
        }
        binding.ivRecordRight.onClick {
            if (isRemoteAudio) {
                finish()
            } else {
                checkSpeakerAvailable {
                    showEditNameDialog()
                }
            }
        }
        binding.vAudioProgress.onCircleTouchListener = {
            setPlayingAudioView()
            playAudio(isRemoteAudio)
        }
    }

    /**
     * Elapsed time is capped at MAX_DURATION. For example, 4100 ms elapsed becomes 4000 ms, shown
     * as 04 + separator + 00 s with progress 1.0.
     */
    private fun updateRecordingProgress() {
        val time = min(
            System.currentTimeMillis() - recordStartTime,
            MAX_DURATION
        )
        recordDuration = max(time, 0L)
        binding.tvTimeInProgress.text = formatDuration(recordDuration / 1000f)
        binding.vAudioProgress.progress = recordDuration * 1f / MAX_DURATION
    }

    /**
     * The centre button only stops. The side buttons stop first and then open the delete or name
     * dialog, so a dialog never opens while the recorder runs.
     */
    private fun setRecordingView() {
        binding.ivRecordLeft.isEnabled = true
        binding.ivRecordRight.isEnabled = true
        binding.ivRecordCenter.setImageResource(R.drawable.ic_stop_record)
        binding.tvTimeInProgress.text = formatDuration(0f)
        binding.tvTimeInProgress.visibility = View.VISIBLE
        binding.ivPlayAudio.visibility = View.GONE
        binding.tvTimeInComplete.visibility = View.GONE
        binding.vAudioProgress.progress = 0f
        binding.ivRecordCenter.onClick {
            stopRecording()
        }
        binding.ivRecordLeft.onClick {
            stopRecording()
            checkSpeakerAvailable {
                showDeleteDialog()
            }
        }
        binding.ivRecordRight.onClick {
            stopRecording()
            checkSpeakerAvailable {
                showEditNameDialog()
            }
        }
        binding.vAudioProgress.onCircleTouchListener = null
        // Set before both timers start, so the first tick reads close to zero.
        recordStartTime = System.currentTimeMillis()
        // Stops the recording shortly after the maximum duration is reached
        recordTimeout = runDelayed(4100L, TimeUnit.MILLISECONDS) {
            progressSubscription = progressSubscription?.disposeAndNull()
            updateRecordingProgress()
            stopRecording()
        }

        // Refreshes the time and progress every 40 ms on the main thread; errors are ignored.
        progressSubscription = Observable.interval(40L, TimeUnit.MILLISECONDS)
            .observeOnMainThread()
            .subscribe({
                updateRecordingProgress()
            }, {
            })
    }

    private fun showPermissionDialog() {
        PermissionDialog.create(this).show(supportFragmentManager, "AudioPermissionDialog")
    }

    /**
     * Any exception from start is handled like a missing permission: the recorder is cleared, the
     * volume restored and the permission dialog shown.
     */
    private fun startRecording() {
        recordPoint("clk_record")
        deleteLocalFile()
        maximizeVolume()
        val recorder = MP3Recorder(localFile)
        mp3Recorder = recorder
        try {
            recorder.start()
        } catch (e: Exception) {
            mp3Recorder = null
            restoreVolume()
            showPermissionDialog()
            return
        }
        setRecordingView()
    }

    /**
     * Can run with nothing recording, for example from onRecycle or after the timeout. It still
     * restores the volume, sets isEditing and shows the finished view.
     */
    private fun stopRecording() {
        progressSubscription = progressSubscription?.disposeAndNull()
        recordTimeout = recordTimeout?.disposeAndNull()
        val recorder = mp3Recorder
        if (recorder != null && recorder.isRecording()) {
            recorder.setPause(false)
            recorder.stop()
        }
        mp3Recorder = null
        restoreVolume()
        isEditing = true
        setRecordFinishView()
    }

    /**
     * The loading dialog is cancelable here, unlike the other loading states. The result arrives
     * in onUploadSuccess or the UploadFileFail tag.
     */
    private fun uploadRecording() {
        dialogHolder.showLoadingDialog(
            msg = getString2(R.string.voice_upload),
            cancelable = true
        )
        uploadFilePresenter.uploadFile(localFile, audioUrl, false, false)
    }

    /**
     * Saves the current call-stream volume before raising it to the stream's maximum;
     * restoreVolume undoes this after recording.
     */
    private fun maximizeVolume() {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        savedVolume = audioManager?.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
        audioManager?.setStreamVolume(
            AudioManager.STREAM_VOICE_CALL,
            audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
            0
        )
    }

    private fun createPlayer(): AudioPlayer {
        return AudioPlayer(this, object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // 0 and -28 end the playback, 2 starts it, 1 advances the progress
                when (msg.what) {
                    0 -> setRecordFinishView()
                    2 -> setPlayingAudioView()
                    -28 -> setRecordFinishView()
                    1 -> updateProgressView()
                }
            }
        })
    }

    /**
     * Runs the callback only when the pet is neither speaking nor voice-working and no audio is
     * uploading; otherwise it shows the matching toast.
     */
    protected fun checkSpeakerAvailable(callback: () -> Unit) {
        if (!pet.isSpeakWorking() && !pet.isVoiceWorking()) {
            if (pet.isAudioUploading()) {
                showToastRes(R.string.msg_press_for_id_uploading)
            } else {
                callback.invoke()
            }
        } else {
            showToastRes(R.string.msg_speaker_is_working)
        }
    }

    override fun getLayoutResId(): Int = layoutId


    /**
     * Truncates to hundredths rather than rounding: 3.456 s gives 345, shown as 03 + separator +
     * 45 + s. Digits and separator get different typeface families.
     */
    private fun formatDuration(sec: Float): SpannableString {
        val hundredths = (sec * 100).toInt()
        return TextStyleBuilder().append(String.format("%02d", hundredths / 100))
            .fontFamily(Typeface.MONOSPACE).append(getDecimalSeparatorString())
            .fontFamily(Typeface.SANS_SERIF).append(String.format("%02d", hundredths % 100))
            .fontFamily(Typeface.MONOSPACE).append("s")
            .fontFamily(Typeface.SANS_SERIF).build()
    }


    companion object {
        /**
         * Result code set once the presenter upload succeeds, before the device confirms it.
         */
        const val RESULT_UPLOADED = 598
        /**
         * Recording cap in ms and the denominator of every progress fraction.
         */
        private const val MAX_DURATION = 4000L
        private const val EXTRA_PID = "Pid"
        private const val EXTRA_AUDIO_DATA = "AudioData"
        private const val EXTRA_INDEX = "Index"
        private const val EXTRA_POSITION = "Position"

        /**
         * Omitting audioData opens the screen ready to record; passing it opens the existing-clip
         * view.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            pid: Long,
            position: Int,
            index: Long,
            audioData: AudioData? = null
        ): Intent {
            return Intent(context, AudioRecordActivity::class.java).apply {
                putExtra(EXTRA_PID, pid)
                putExtra(EXTRA_INDEX, index)
                putExtra(EXTRA_POSITION, position)
                audioData?.let {
                    putExtra(EXTRA_AUDIO_DATA, it)
                }
            }
        }
    }

}

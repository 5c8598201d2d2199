/*
 * Records, plays back, names and uploads a short voice clip for a pet's tracker.
 * P3AudioRecordViewModel owns the recorder and player and publishes a numeric state. This activity
 * turns that state into button images, click handlers and progress display: 0 ready, 1 recording,
 * 2 finished, 3 playing. P3PawfitVoiceViewModel handles upload, delete and Bluetooth transfer
 * progress. Confirming a finished clip comes back through sendEventLiveData to setNameAndSend,
 * which checks Bluetooth, suspends on a naming dialog, then uploads; upload success sets RESULT_OK
 * and finishes. The hasEdit flag is raised by edit events and cleared on upload or delete success,
 * and is exposed as isEditing for the exit-confirmation dialog.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.databinding.ActivityAudioRecordBinding
import com.rallavex.pawfit.ext.clearTint
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getDecimalSeparatorString
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.hideKeyboard
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.model.exceptions.HttpCodeException
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.dialog.AudioEditNameDialog
import com.rallavex.pawfit.mvp.ui.dialog.BLETransDialog
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.dialog.PermissionDialog
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import com.rallavex.pawfit.mvp.ui.view.FixConstraintLayout
import com.rallavex.pawfit.mvp.viewmodel.P3AudioRecordViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3PawfitVoiceViewModel
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements HasEditListener by reporting hasEdit through isEditing.
 */
class P3AudioRecordActivity : BaseSimpleActivity(), HasEditListener {
    override fun getLayoutResId() = R.layout.activity_audio_record

    private val binding: ActivityAudioRecordBinding by lazy {
        ActivityAudioRecordBinding.inflate(layoutInflater)
    }

    /**
     * Falls back to 0 when the extra is missing. createIntent stores it as an Int, and the upload
     * converts it back to Long.
     */
    private val audioIndex: Int by lazy {
        intent.getIntExtra(AUDIO_INDEX_KEY, 0)
    }
    /**
     * user, pet, tracker and identity are lazy chains, each resolved on first access, so pid is
     * read from the intent only when pet is first needed.
     */
    private val user by lazy {
        getCurrentUserRecord()
    }
    private val pet by lazy {
        user.getPetsById(pid)
    }
    /**
     * The !! throws on first access if the pet has no tracker; the upload and delete paths both
     * reach it.
     */
    private val tracker by lazy {
        pet.tracker!!
    }
    /**
     * -1 when the extra is absent.
     */
    private val pid: Long by lazy {
        intent.getLongExtra(PID_KEY, -1)
    }
    private val identity by lazy {
        pet.identity
    }

    private val recordViewModel: P3AudioRecordViewModel by viewModel()//录音专用的
    private val voiceViewModel: P3PawfitVoiceViewModel by viewModel()//负责上传服务器，蓝牙发送相关的

    /**
     * Used only to fill the default audio name.
     */
    protected val position: Int by lazy {
        intent.getIntExtra(POSITION_KEY, -1)
    }

    /**
     * Starts as the formatted default and is replaced by the confirmed dialog text before each
     * upload; a blank entry in the dialog falls back to this value.
     */
    protected var audioName = ""//当前的名字

    private val loadingDialogHolder by lazy {
        LifeCycleLoadingDialogHolder(this)//等待时用的对话框
    }

    /**
     * When present, the screen starts as already recorded, and its url counts as a playable source
     * in setRecordFinishView.
     */
    protected val audioData by lazy {//传进来的声音，可能为空
        intent.getParcelableExtra<AudioData>(AUDIO_DATA_KEY)
    }

    private val checkBleHolder: CheckBleHolder by lazy {//检查蓝牙
        CheckBleHolder(-1, supportFragmentManager)
    }

    private val exitDialogHolder by lazy {//退出对话框，点击返回的时候
        OnEditExitDialogHolder(this)
    }

    /**
     * Shown instead of the loading dialog while voiceViewModel reports a Bluetooth transfer, and
     * fed percentages by onProgressChanged.
     */
    private val bleTransDialog: BLETransDialog by lazy {
        BLETransDialog.create(getString2(R.string.voice_upload))
    }

    private var hasEdit = false
    fun setHasEdit(hasEdit: Boolean) {
            this.hasEdit = hasEdit
    }

    /**
     * Passed to confirmRecord. It becomes true when audio is passed in or after a successful
     * upload, and false again when the view returns to the ready state.
     */
    private var recorded = false//是否录制过

    override fun initContent(savedInstanceState: Bundle?) {
        // The result stays cancelled unless an upload succeeds, so backing out never reports
        // success.
        setResult(RESULT_CANCELED)//每次进来时重置
        recorded = audioData != null
        checkBleHolder.setActivity(this)
        initViews()
        // Observers are attached before initData so that state and time values it posts are
        // rendered.
        observeViewModels()
        // format(position) fills the string's placeholder, so position 2 inserts 2.
        audioName =
            getString2(R.string.default_audio_name).format(position)//先存一份默认值
        recordViewModel.initData(audioIndex, pet, audioData)
        dispatchUpdate(true)
    }

    /**
     * Reapplies dark or light colours. The progress view is rethemed only on non-initial updates,
     * and both side buttons get the same circle background.
     */
    override fun onPostUpdate(isInit: Boolean) {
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
     * Always consumes the back key; handleExit decides between stopping a recording and the exit
     * check.
     */
    override fun onBackKeyIntercept(): Boolean {
        handleExit()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so checkBleHolder can complete a Bluetooth request it started from this
        // activity.
        checkBleHolder.onActivityResult(requestCode, resultCode, data)

    }

    override fun onStart() {
        super.onStart()
        checkBleHolder.runCancelCallback()
    }

    override fun createView(): FixConstraintLayout {
        return binding.root
    }

    /**
     * The holder is released before the base class tears down.
     */
    override fun onRecycle() {
        checkBleHolder.release()
        super.onRecycle()
    }

    override val isEditing: Boolean get() {
        return hasEdit
    }

    private fun showAudioPermissionDialog(@Suppress("UNUSED_PARAMETER") unit: Unit) {
        PermissionDialog.create(this).show(supportFragmentManager, "AudioPermissionDialog")
    }

    private fun showToast(text: String) {//吐司显示
        this.showToastText(text)
    }

    private fun onAudioLoaded(audio: AudioData) {//获取音频成功
        recordViewModel.updateAudio(audio)
    }

    /**
     * Upload errors hide both the loading dialog and the transfer dialog, because either may be on
     * screen at that point. The error is formatted with a fallback message and passed to
     * showToastText with 1 as its second argument. Delete errors hide only the loading dialog.
     */
    private fun onUploadError(tagThrowable: TagThrowable) {//上传或删除失败
        when (tagThrowable.tag) {
            "UploadPawFitAudioError" -> {
                loadingDialogHolder.hideLoadingDialog()
                bleTransDialog.dismissSafely()
                this.showToastText(getCurrentLanguage().formatError(
                        tagThrowable.throwable,
                        getString2(R.string.upload_voice_fail)
                    ),
                    1
                )
            }

            "ERROR_DELETE_PAWFIT_AUDIO" -> {
                loadingDialogHolder.hideLoadingDialog()
                this.showToastText(tagThrowable.throwable.getErrorMessage()
                )
            }
        }
    }

    /**
     * Upload success clears the edit flag before finishing, so nothing is left marked as edited.
     * Delete success leaves the screen open, turns the result back to cancelled and asks the view
     * model to reset the recording.
     */
    private fun onUploadSuccess(tagSuccess: TagSuccess) {//上传或删除成功
        when (tagSuccess.tag) {
            "UploadPawFitAudioSuccess" -> {
                recorded = true
                setHasEdit(false)
                loadingDialogHolder.hideLoadingDialog()
                bleTransDialog.dismissSafely()
                setResult(RESULT_OK)
                finish()
            }

            "SUCCESS_DELETE_PAWFIT_AUDIO" -> {
                setHasEdit(false)
                setResult(RESULT_CANCELED)
                loadingDialogHolder.hideLoadingDialog()
                recordViewModel.resetRecord()
                //删除相关
            }
        }
    }

    private fun onProgressChanged(progress: Double) {//蓝牙进度变化
        // Rounds to the nearest integer percentage: 42.5 becomes 43 and 42.4 becomes 42.
        bleTransDialog.updateProgress((progress + 0.5).toInt())
    }

    private fun onEditChanged(@Suppress("UNUSED_PARAMETER") unit: Unit) {
        setHasEdit(true)
    }

    /**
     * Each change first undoes what setRecordFinishView may have applied: the info banner, the
     * grey tint on the play icon and the disabled progress circle. A null or unknown state leaves
     * only this reset.
     */
    private fun onRecordStateChanged(state: Int?) {//状态变化显示
        binding.fevInfo.hideImmediately()

        binding.ivPlayAudio.clearTint()
        binding.vAudioProgress.showEnable = true
        when (state) {
            0 -> {//准备录制
                setReadyRecordView()
            }

            1 -> {//录制中
                setRecordingView()

            }

            2 -> {//录制结束
                setRecordFinishView()
            }

            3 -> {//播放中
                setPlayingAudioView()
            }
        }
    }

    /**
     * true closes the screen without uploading; false starts the naming and upload flow.
     */
    private fun onAudioReadyChanged(isReady: Boolean) {
        if (isReady) {
            finish()
        } else {
            setNameAndSend()
        }
    }

    private fun onDownloadSuccess(tagSuccess: TagSuccess) {//下载成功
        when (tagSuccess.tag) {
            "DownloadFileSuccess" -> {
                loadingDialogHolder.hideLoadingDialog()
            }
        }
    }

    private fun onDownloadError(tagThrowable: TagThrowable) {//下载失败
        when (tagThrowable.tag) {
            "DownloadFileError" -> {
                loadingDialogHolder.hideLoadingDialog()
                // A NotFound HTTP error gets a dedicated message; other errors show their own
                // message.
                if (tagThrowable.throwable is HttpCodeException.NotFound) {
                    this.showToastRes(R.string.error_file_dont_exist)
                } else {
                    this.showToastText(tagThrowable.throwable.getErrorMessage()
                    )
                }
            }
        }
    }

    private fun showLoading(@Suppress("UNUSED_PARAMETER") unit: Unit) {
        loadingDialogHolder.showLoadingDialog()
    }

    /**
     * The loading dialog shown here is hidden by the delete branches of onUploadSuccess and
     * onUploadError.
     */
    private fun deleteTrackerAudio(
        audio: AudioData
    ) {
        loadingDialogHolder.showLoadingDialog()
        voiceViewModel.deleteAudio(tracker, audio)
    }

    private fun handleExit() {//处理点击返回逻辑
      // Back is not allowed to leave during recording (state 1); it stops the recording instead.
      if (
            recordViewModel.stateLiveData.value != 1
        ) {
            exitDialogHolder.exitAfterEditCheckFor(this)
        } else {
            recordViewModel.stopRecord()

        }
    }

    private fun setNameAndSend() {//弹出输入名字的界面，结果保存后发送
        // The upload work runs in lifecycleScope, so it is cancelled if the activity is destroyed
        // while the dialog is open.
        recordViewModel.prepareSend {
            lifecycleScope.launch {
                // A null result means Bluetooth is usable. Otherwise the error is shown as a toast
                // and the flow ends before the name is asked for.
                var error =
                    checkBleHolder.checkBleError(getString2(R.string.open_ble_to_upload_audio))
                if (error != null) {
                    this@P3AudioRecordActivity.showToastText(getCurrentLanguage().formatError(
                            error,
                            getString2(R.string.upload_voice_fail)
                        )
                    )
                    return@launch
                }

                //蓝牙ok了
                val text = suspendCancellableCoroutine<String?> { continuation ->
                    val wrapper = ContinuationWrapper(continuation)
                    val dialog = AudioEditNameDialog.create(audioName)
                    dialog.setOnConfirmListener {
                        wrapper.resume(it.ifBlank { audioName })
                    }
                    dialog.setOnCancelListener {
                        wrapper.resume(null)
                        this@P3AudioRecordActivity.hideKeyboard()
                    }
                    dialog.showDialog(supportFragmentManager)
                }

                // Cancel yields null, which ends the flow with nothing uploaded.
                if (text.isNullOrEmpty()) {//没输名字
                    return@launch
                }

                audioName = text
                loadingDialogHolder.showLoadingDialog()
                // The AudioData is built from the tracker id, the chosen name, the index as Long
                // and the recorded duration in milliseconds, and is sent together with the
                // recorded file.
                voiceViewModel.uploadAudio(
                    tracker, AudioData(
                        tracker.tid, text, audioIndex.toLong(), recordViewModel.recordTimeLiveData.value
                    ), recordViewModel.recordFile
                )
            }

        }
    }


    /**
     * During playback both side buttons are disabled and the centre button does nothing. Time and
     * progress start at zero and are then advanced by onPlaybackTimeChanged.
     */
    private fun setPlayingAudioView() {//播放声音界面状态
        binding.ivRecordLeft.isEnabled = false
        binding.ivRecordRight.isEnabled = false

        binding.ivRecordCenter.setImageResource(R.drawable.ic_record_restart_off)
        binding.ivRecordCenter.onClick {

        }
        binding.tvTimeInProgress.visibility = View.VISIBLE
        binding.ivPlayAudio.visibility = View.GONE
        binding.tvTimeInComplete.visibility = View.GONE
        binding.tvTimeInProgress.text = formatTime(0f)
        binding.vAudioProgress.progress = 0f
        binding.vAudioProgress.onCircleTouchListener = null

    }

    /**
     * Only the centre button acts here, starting a recording; the side handlers are emptied so
     * stale actions from earlier states cannot fire.
     */
    private fun setReadyRecordView() {//准备录制状态view
        recorded = false
        binding.ivRecordLeft.isEnabled = false
        binding.ivRecordRight.isEnabled = false

        binding.ivRecordCenter.setImageResource(R.drawable.ic_record)
        binding.tvTimeInProgress.text = formatTime(0f)
        binding.tvTimeInProgress.visibility = View.VISIBLE
        binding.ivPlayAudio.visibility = View.GONE
        binding.tvTimeInComplete.visibility = View.GONE
        binding.vAudioProgress.progress = 0f
        binding.ivRecordCenter.onClick {
            recordViewModel.startRecord(this@P3AudioRecordActivity)
        }
        binding.ivRecordLeft.onClick {

        }
        binding.ivRecordRight.onClick {

        }
        binding.vAudioProgress.onCircleTouchListener = null
    }

    private fun setRecordFinishView() {//录制结束状态view
        // Playback is possible when the local recording exists or the passed-in audio has a
        // non-empty url.
        val hasLocalFile = recordViewModel.recordFile.exists() || !audioData?.url.isNullOrEmpty()
        binding.ivRecordLeft.isEnabled = true
        binding.ivRecordRight.isEnabled = true
        binding.ivRecordCenter.setImageResource(R.drawable.ic_record_restart)
        binding.tvTimeInProgress.visibility = View.GONE
        binding.ivPlayAudio.visibility = View.VISIBLE
        binding.tvTimeInComplete.visibility = View.VISIBLE


        // The duration is clamped to 0..4000 ms. For example, 2500 shows "02.50s" with progress
        // 0.625, and 5000 is clamped to 4000 and shows a full circle.
        val progress = max(
            min(
                recordViewModel.recordTimeLiveData.value, 4000L
            ), 0L
        )
        binding.tvTimeInComplete.text = formatTime(progress * 1f / 1000)
        binding.vAudioProgress.progress = progress * 1.0f / 4000L
        binding.ivRecordCenter.onClick {
            recordViewModel.restartRecord()
        }
        binding.ivRecordLeft.onClick {
            recordViewModel.discardRecord()
        }
        binding.ivRecordRight.onClick {
            recordViewModel.confirmRecord(recorded)
        }

        // Taps on the circle play the clip only when hasLocalFile is true.
        binding.vAudioProgress.onCircleTouchListener = {//点击录制的那里也能播放
            if (hasLocalFile) {
                recordViewModel.playAudio()
            }
        }

        // Without any source, a banner explains the clip is missing remotely, the play icon is
        // greyed and the circle is shown disabled; onRecordStateChanged undoes this on the next
        // state change.
        if (!hasLocalFile) {
            binding.fevInfo.show(
                getString2(R.string.tip_pawfit_voice_not_exists_in_remote),
                1
            )
            binding.ivPlayAudio.setTint(getColor2(R.color.colorGreyD6))
            binding.vAudioProgress.showEnable = false
        }

    }


    /**
     * Shared by recording and playback. It uses the same 0..4000 ms clamp, so 1000 ms shows
     * "01.00s" and 0.25 progress.
     */
    private fun updateProgressTime(progress: Long) {
        val newTime = max(
            min(
                progress, 4000L
            ), 0L
        )
        binding.tvTimeInProgress.text = formatTime(newTime * 1F / 1000)
        binding.vAudioProgress.progress = newTime * 1F / 4000L
    }

    /**
     * While recording, the centre button stops, the left button cancels and the right button calls
     * stopRecord(true). The circle ignores taps.
     */
    private fun setRecordingView() {//录制中状态view
        binding.ivRecordLeft.isEnabled = true
        binding.ivRecordRight.isEnabled = true

        binding.ivRecordCenter.setImageResource(R.drawable.ic_stop_record)
        binding.tvTimeInProgress.text = formatTime(0f)
        binding.tvTimeInProgress.visibility = View.VISIBLE
        binding.ivPlayAudio.visibility = View.GONE
        binding.tvTimeInComplete.visibility = View.GONE
        binding.vAudioProgress.progress = 0f
        binding.ivRecordCenter.onClick {
            recordViewModel.stopRecord()
        }
        binding.ivRecordLeft.onClick {
            recordViewModel.cancelRecord()
        }
        binding.ivRecordRight.onClick {
            recordViewModel.stopRecord(true)
        }
        binding.vAudioProgress.onCircleTouchListener = null
    }
    //观察相关
    private fun onLoadingShown(@Suppress("UNUSED_PARAMETER") unit: Boolean) {
        loadingDialogHolder.showLoadingDialog()
    }

    /**
     * true swaps the loading spinner for the transfer dialog; false swaps back, since loading
     * continues after the transfer ends.
     */
    private fun onUploadLoadingChanged(isShow: Boolean) {
        if (isShow) {
            loadingDialogHolder.hideLoadingDialog()
            bleTransDialog.showDialog(supportFragmentManager)
        } else {
            bleTransDialog.dismissSafely()
            loadingDialogHolder.showLoadingDialog()
        }
    }

    private fun onFileNotFound(@Suppress("UNUSED_PARAMETER") unit: Unit) {
        this.showToastRes(R.string.error_file_dont_exist)
    }

    /**
     * Playback times are applied only in state 3, so late events do not overwrite another state's
     * display.
     */
    private fun onPlaybackTimeChanged(duration: Long) {
        if (recordViewModel.stateLiveData.value == 3) {
            updateProgressTime(duration)
        }
    }

    /**
     * Recording times are applied only in state 1 for the same reason.
     */
    private fun onRecordingTimeChanged(duration: Long) {
        if (recordViewModel.stateLiveData.value == 1) {
            updateProgressTime(duration)
        }
    }

    private fun formatTime(sec: Float): SpannableString {
        // Seconds are truncated to hundredths: 2.5 gives 250, shown as "02", the locale decimal
        // separator, "50" and "s". Digits use a monospace font so the width stays steady while
        // counting; 4 s is the most the callers pass, so two whole digits suffice.
        val number = (sec * 100).toInt()
        return (TextStyleBuilder()
            .append(String.format("%02d", number / 100)).fontFamily(Typeface.MONOSPACE)
            .append(getDecimalSeparatorString()).fontFamily(Typeface.SANS_SERIF)
            .append(String.format("%02d", number % 100)).fontFamily(Typeface.MONOSPACE)
            .append("s").fontFamily(Typeface.SANS_SERIF))
            .build()

    }

    private fun initToolbar() {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener {
            handleExit()
        }
    }

    private fun initViews() {
        initToolbar()
        // Touches anywhere on llCenter are forwarded to the progress circle, so its touch listener
        // also works there. The event is always consumed.
        binding.llCenter.setOnTouchListener { _, event ->
            binding.vAudioProgress.dispatchTouchEvent(event)
            true
        }
    }

    /**
     * All observers are bound to this activity's lifecycle, so callbacks arrive only while it is
     * active.
     */
    private fun observeViewModels() {
        voiceViewModel.loadingLiveData.observe(this) { onLoadingShown(it) }
        voiceViewModel.bleTransLiveData.observe(this) { onUploadLoadingChanged(it) }
        voiceViewModel.progressLiveData.observe(this) { onProgressChanged(it) }
        recordViewModel.editLiveData.observe(this) { onEditChanged(it) }
        recordViewModel.stateLiveData.observe(this) { onRecordStateChanged(it) }
        recordViewModel.sendEventLiveData.observe(this) { onAudioReadyChanged(it) }
        recordViewModel.successLiveData.observe(this) { onDownloadSuccess(it) }
        recordViewModel.throwableLiveData.observe(this) { onDownloadError(it) }
        recordViewModel.loadingLiveData.observe(this) { showLoading(it) }
        recordViewModel.deleteAudioLiveData.observe(this) { deleteTrackerAudio(it) }
        recordViewModel.fileNotFoundLiveData.observe(this) { onFileNotFound(it) }
        recordViewModel.playTimeLiveData.observe(this) { onPlaybackTimeChanged(it) }
        recordViewModel.recordTimeLiveData.observe(this) { onRecordingTimeChanged(it) }
        recordViewModel.permissionLiveData.observe(this) { showAudioPermissionDialog(it) }
        recordViewModel.toastLiveData.observe(this) { showToast(it) }
        voiceViewModel.audioLiveData.observe(this) { onAudioLoaded(it) }
        voiceViewModel.throwableLiveData.observe(this) { onUploadError(it) }
        voiceViewModel.successLiveData.observe(this) { onUploadSuccess(it) }
    }


    companion object {
        private const val PID_KEY = "Pid"
        private const val AUDIO_INDEX_KEY = "AudioIndex"
        private const val POSITION_KEY = "Position"
        private const val AUDIO_DATA_KEY = "AudioData"

        /**
         * audioIndex is narrowed to Int for the extra. audio is added only when non-null, which
         * leaves audioData null and the screen unrecorded.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            pid: Long,
            position: Int,
            audioIndex: Long,
            audio: AudioData? = null,
        ): Intent {
            return Intent(
                context, P3AudioRecordActivity::class.java
            ).apply {
                putExtra(PID_KEY, pid)
                putExtra(AUDIO_INDEX_KEY, audioIndex.toInt())
                putExtra(POSITION_KEY, position)
                if (audio != null) {
                    putExtra(AUDIO_DATA_KEY, audio)
                }
            }
        }
    }
}

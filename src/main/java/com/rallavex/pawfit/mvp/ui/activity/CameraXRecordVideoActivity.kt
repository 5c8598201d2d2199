/*
 * Records a short video with CameraX and hands the resulting file back to the calling screen.
 * Camera binding runs asynchronously through bindCameraProvider, which publishes videoCapture;
 * taps on the progress circle then start or stop a Recording whose events arrive in onRecordEvent.
 * The busy flag is set before each asynchronous step and cleared when that step reports back, so
 * repeated taps are ignored in between. A finished clip opens a preview screen, and only its
 * RESULT_OK answer makes this activity return the file via RESULT_KEY; otherwise the file is
 * deleted.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.MirrorMode
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.common.util.concurrent.ListenableFuture
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.databinding.ActivityCameraxRecordVideoBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.File

class CameraXRecordVideoActivity : BaseViewBindingActivity<ActivityCameraxRecordVideoBinding>() {
    /**
     * Restored from the saved state so the clip survives activity recreation while the preview
     * screen is on top and can still be returned or deleted in onActivityResult.
     */
    private var recordFile: File? = null
    private var progressJob: Job? = null
    private var pendingJob: Job? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    private var recording: Recording? = null
    /**
     * True from the moment a recording is requested until resetState(true); it decides whether a
     * circle tap stops or starts recording.
     */
    private var recordStarted = false
    private var startTime = 0L
    /**
     * Used both as the recorder's duration limit and as the denominator of the progress fraction,
     * so the circle fills exactly when recording auto-stops.
     */
    private val maxDurationMs = 15000L
    /**
     * Set before an asynchronous camera or recording step and cleared when that step reports back;
     * while true, switch and record taps are ignored.
     */
    private var busy: Boolean = false
    private var front = false

    override fun initContent(savedInstanceState: Bundle?) {
        binding.tbTitle.initStyle()
        recordFile = savedInstanceState?.getSerializable(RECORD_FILE_KEY) as? File
        binding.ivSwitchCamera.onClick {
            if (busy) {
                return@onClick
            }
            busy = true
            front = !front
            // Binding is asynchronous; busy stays true until bindCameraToLifecycle finishes,
            // whether binding succeeds or fails.
            resetState(true)
            startCamera()
        }
        binding.ivCloseCamera.onClick {
            deleteRecordFile()
            resetState(true)
            finish()
        }
        startCamera()
        binding.vCircleProgress.onClick {
            if (busy) {
                return@onClick
            }
            if (recordStarted) {
                stopRecording()
            } else {
                toggleRecording()
            }
        }
    }

    private fun startCamera() {
        bindCameraProvider()
    }

    private fun toggleRecording() {
        busy = true
        // Before binding completes, or after it fails, there is no capture use case, so the tap is
        // dropped.
        val videoCapture = this.videoCapture ?: run {
            busy = false
            return
        }

        // If a recording is still active it is stopped instead; busy stays true until its Finalize
        // event arrives.
        recording?.let {
            it.stop()
            recording = null
            return
        }

        val (_, file) = createOutputFile()
        val metaData = ImageCapture.Metadata().apply {
            this.isReversedHorizontal = front
        }

        // 10 * 1024 * 1024 gives a 10485760-byte cap; hitting it or the 15000 ms limit ends
        // recording with a Finalize event treated as success.
        val outputOptions = FileOutputOptions.Builder(file)
            .setDurationLimitMillis(maxDurationMs)
            .setFileSizeLimit(10 * 1024 * 1024L)
            .build()

        recording = videoCapture.output.prepareRecording(this,outputOptions).apply {
            if (ContextCompat.checkSelfPermission(
                    this@CameraXRecordVideoActivity,
                    Manifest.permission.RECORD_AUDIO
                ) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                withAudioEnabled()
            }
        }
            .start(ContextCompat.getMainExecutor(this)) {
                onRecordEvent(this,it)
            }
        recordFile = file
        recordStarted = true
    }
    private fun onRecordEvent(activity: CameraXRecordVideoActivity,recordEvent: VideoRecordEvent) {
        if (recordEvent is VideoRecordEvent.Start){
            activity.onRecordStarted()
            activity.busy = false
        }else if (recordEvent is VideoRecordEvent.Finalize){
            activity.busy = false
            // Finalize errors caused by the duration or file-size limits still produce a usable
            // clip, so only other errors discard the file.
            if (recordEvent.hasError()
                && recordEvent.error != VideoRecordEvent.Finalize.ERROR_DURATION_LIMIT_REACHED
                && recordEvent.error != VideoRecordEvent.Finalize.ERROR_FILE_SIZE_LIMIT_REACHED
            ) {
                activity.onRecordFinished(false)
                // In case of error, close the current recording instance
                activity.recording?.close()
                activity.recording = null
            }else{
                activity.onRecordFinished(true)
                activity.recording?.close()
                activity.recording = null
            }
        }
    }

    private fun stopRecording() {
        busy =true
        if (videoCapture == null) {
            busy = false
        }
        // After stop() busy stays true until Finalize clears it; with no active recording it is
        // cleared here.
        recording?.let {
            it.stop()
            recording = null
        } ?: run {
            busy = false
        }
    }

    private fun onRecordStarted() {
        binding.vCircleProgress.animateIn()
        startTime = System.currentTimeMillis()
        progressJob?.cancel()
        progressJob = null
        pendingJob?.cancel()
        pendingJob = null
        // Every 100 ms the fraction of elapsed time is recomputed, e.g. 7500 ms elapsed gives 7500
        // / 15000 = 0.5, clamped to the range 0 to 1.
        progressJob = lifecycleScope.launch {
            while (isActive) {
                val value = (System.currentTimeMillis() - startTime) * 1f / maxDurationMs
                binding.vCircleProgress.progress = minOf(maxOf(0f, value), 1f)
                delay(100)
            }
        }
        binding.vCircleProgress.progress = 0f
    }

    private fun onRecordFinished(success : Boolean) {
        if (success){
            // Passing false keeps recordStarted set; onStart resets it when the preview screen
            // returns.
            resetState(false)
            recordFile?.also(StoreConstant::notifyMediaScanner)
            // The preview's answer arrives in onActivityResult under REQUEST_CODE_RECORD.
            startActivityForResult(SingleMediaViewActivity.createIntent(this, recordFile!!.absolutePath, true), REQUEST_CODE_RECORD)
        }else{
            resetState(true)
            deleteRecordFile()
        }
    }

    private fun deleteRecordFile() {
        try {
            // Failures while deleting are logged, and the field is cleared regardless so no stale
            // path is returned later.
            if (recordFile?.exists() == true) {
                recordFile?.delete()
            }
        } catch (th: Throwable) {
            AppLog.errorWithTag(className, AppLog.stackTraceString(th))
        }
        recordFile = null
    }

    /**
     * Both jobs are always cancelled; the true branch also clears the recording flag and hides the
     * progress ring.
     */
    private fun resetState(reset: Boolean) {
        progressJob?.cancel()
        progressJob = null
        pendingJob?.cancel()
        pendingJob = null
        if (reset){
            recordStarted = false
            startTime = 0
            binding.vCircleProgress.animateOut()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK returns the file to the caller and closes; any other result deletes it so the
        // user can record again.
        if (requestCode == REQUEST_CODE_RECORD) {
            if (resultCode == Activity.RESULT_OK) {
                val intent = Intent()
                intent.putExtra(RESULT_KEY, recordFile)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                if (recordFile?.exists() == true) {
                    recordFile?.delete()
                }
                recordFile = null
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(RECORD_FILE_KEY, recordFile)
    }

    private fun setBusy(busy: Boolean) {
        this.busy = busy
    }

    /**
     * Clears any busy flag left over from an interrupted step, so taps work again after returning
     * from the preview screen.
     */
    override fun onStart() {
        super.onStart()
        setBusy(false)
        resetState(true)
    }

    /**
     * Stops the progress loop and resets the ring while the activity is not visible.
     */
    override fun onStop() {
        resetState(true)
        super.onStop()
    }

    @SuppressLint("RestrictedApi")
    private fun bindCameraProvider() {
        // The selector follows front, which the switch button toggles before rebinding.
        val cameraSelector =
            if (front) {
                CameraSelector.DEFAULT_FRONT_CAMERA
            } else {
                CameraSelector.DEFAULT_BACK_CAMERA
            }

        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        val activity = this
        // The listener runs on the main thread once the provider future completes, so get() inside
        // it returns without blocking.
        cameraProviderFuture.addListener({
            bindCameraToLifecycle(cameraProviderFuture,activity,cameraSelector)
        },  ContextCompat.getMainExecutor(this))
    }

    /**
     * Builds a preview plus a 16:9 highest-quality recorder with a 2 * 1024 * 1024 = 2097152 bit/s
     * target bitrate and binds both to this activity's lifecycle, replacing the previous camera's
     * use cases.
     */
    private fun bindCameraToLifecycle(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,activity: CameraXRecordVideoActivity,cameraSelector : CameraSelector) {
        // CameraProvider
        val cameraProvider = cameraProviderFuture.get()
        val quality = Quality.HIGHEST
        // Preview
        val preview = Preview.Builder()
            .build()
        preview.setSurfaceProvider(activity.binding.viewFinder.surfaceProvider)
        // Recorder
        val recorder = Recorder.Builder()
            .setAspectRatio(AspectRatio.RATIO_16_9)
            .setTargetVideoEncodingBitRate(2 * 1024 * 1024)
            .setQualitySelector(QualitySelector.from(quality))
            .build()
        // The front camera's output is mirrored, the back camera's is not.
        activity.videoCapture = VideoCapture.Builder(recorder)
            .setMirrorMode(MirrorMode.MIRROR_MODE_ON_FRONT_ONLY)
            .build()
        try {
            // クラスにバインドされたユースケースをアンバインドします。
            cameraProvider.unbindAll()
            // Bind use cases to camera
            cameraProvider.bindToLifecycle(activity, cameraSelector,preview,activity.videoCapture)
            setBusy(false)
        } catch (exc: Exception) {
            AppLog.errorWithTag(className, AppLog.stackTraceString(exc))
            // An unbound capture cannot record, so it is dropped and recording taps are ignored.
            activity.videoCapture = null
            setBusy(false)
        }
    }

    /**
     * Names the file after the current millisecond, e.g. 1234567890123.mp4, and lets StoreConstant
     * decide where it lives.
     */
    private fun createOutputFile():  Pair<Uri,File>{
        val file = System.currentTimeMillis().toString() + ".mp4"
        return StoreConstant.mediaUriAndFile(file)
    }

    companion object {
        const val RECORD_FILE_KEY = "RecordFile"
        const val RESULT_KEY = "Result"
        const val REQUEST_CODE_RECORD = 1110

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, CameraXRecordVideoActivity::class.java)
        }

        @JvmStatic
        fun getResultFile(intent: Intent?): File? {
            return intent?.getSerializableExtra(RESULT_KEY) as? File
        }
    }
}

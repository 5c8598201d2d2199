/*
 * Records muted video clips of up to 15 seconds from a camera preview drawn in a GL view, then
 * opens SingleMediaViewActivity to preview each clip and returns the kept file to the caller. The
 * recorder is built in onResume when absent and torn down in onStop. A camera switch tears it down
 * with needsRecorderRestart set, and the camera-thread finish callback then rebuilds it. Tapping
 * the progress circle starts a recording plus two timers; a second tap or the 15-second timer ends
 * it through finishRecording. A rejected preview deletes the file, while an accepted one is put in
 * the result under RESULT_KEY.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.opengl.GLException
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.daasuu.camerarecorder.CameraRecordListener
import com.daasuu.camerarecorder.CameraRecorder
import com.daasuu.camerarecorder.CameraRecorderBuilder
import com.daasuu.camerarecorder.LensFacing
import com.rallavex.base.ext.onClick
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.databinding.ActivityWalkRecordVideoBinding
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.ext.deviceHeight
import com.rallavex.pawfit.ext.deviceWidth
import com.rallavex.pawfit.mvp.ui.view.SampleGLView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.nio.IntBuffer
import java.util.concurrent.TimeUnit
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL10

@StabilityInferred(parameters = 0)
class WalkRecordVideoActivity : BaseSimpleActivity() {

    companion object {

        const val RECORD_FILE_KEY = "RecordFile"
        const val RESULT_KEY = "Result"
        const val REQUEST_CODE_RECORD = 1110

        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, WalkRecordVideoActivity::class.java)
        }

        @JvmStatic
        fun getRecordedFile(intent: Intent?): File? {
            // Reads back the File that onActivityResult stores under RESULT_KEY; yields null when
            // the intent or the extra is missing or not a File.
            return intent?.getSerializableExtra(RESULT_KEY) as? File
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_walk_record_video

    private lateinit var binding: ActivityWalkRecordVideoBinding

    private var cameraRecorder: CameraRecorder? = null

    private var glView: SampleGLView? = null

    private var recordFile: File? = null

    /**
     * Written on the main thread and read in onCameraThreadFinish on the camera thread, so writes
     * must be visible across threads.
     */
    @Volatile
    private var needsRecorderRestart = false

    private var isRecording = false
    private var progressTimerDisposable: Disposable? = null
    private var stopTimerDisposable: Disposable? = null
    private var recordStartTime: Long = 0L

    private var lensFacing = LensFacing.BACK
    /**
     * Lazily reads the device size, so the camera size matches the screen while the encoded clip
     * stays 360x640.
     */
    private val cameraWidth by lazy { this.deviceWidth }
    private val cameraHeight by lazy { this.deviceHeight }
    private val videoWidth = 360
    private val videoHeight = 640
    private val maxRecordDurationMs = 15 * 1000L

    /**
     * Abandons an in-progress recording: it stops the timers and the recorder and deletes the
     * partial file, and it does nothing when no recording is running.
     */
    private fun resetRecordingState() {
        if (!isRecording) return
        progressTimerDisposable = progressTimerDisposable?.disposeAndNull()
        stopTimerDisposable = stopTimerDisposable?.disposeAndNull()
        isRecording = false
        cameraRecorder?.stop()
        recordFile?.let { if (it.exists()) it.delete() }
        recordFile = null
        recordStartTime = 0L
        binding.vCircleProgress.animateOut()
    }

    /**
     * Pixel reads need the GL context that is current only on the view's render thread, so the
     * capture is queued there and the bitmap is handed back on the UI thread.
     */
    private fun captureBitmap(onBitmapCaptured: (Bitmap) -> Unit) {
        glView?.queueEvent { captureOnGlThread(onBitmapCaptured) }
    }

    /**
     * Must run on the GL thread; it reads the pixels at the view's measured size.
     */
    private fun captureOnGlThread(onBitmapCaptured: (Bitmap) -> Unit) {
        val egl = EGLContext.getEGL() as EGL10
        val gl = egl.eglGetCurrentContext().gl as GL10
        val view = glView!!
        val bitmap = readPixelsToBitmap(view.measuredWidth, view.measuredHeight, gl)
        runOnUiThread { deliverBitmap(bitmap, onBitmapCaptured) }
    }

    private fun deliverBitmap(bitmap: Bitmap?, onBitmapCaptured: (Bitmap) -> Unit) {
        // A failed read yields null and the callback is skipped.
        if (bitmap != null) onBitmapCaptured(bitmap)
    }

    /**
     * glReadPixels fills rows bottom-up, so row y is written to row height-1-y; with width 2 and
     * height 3, input row 0 lands at offset 4. Each int read from RGBA bytes holds 0xAABBGGRR; the
     * mask keeps alpha and green, and the shifts swap red and blue, giving 0xAARRGGBB for
     * ARGB_8888.
     */
    private fun readPixelsToBitmap(width: Int, height: Int, gl: GL10): Bitmap? {
        val size = width * height
        val rawPixels = IntArray(size)
        val flippedPixels = IntArray(size)
        val pixelBuffer = IntBuffer.wrap(rawPixels)
        pixelBuffer.position(0)
        try {
            gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer)
            // Flip the rows vertically and swap the red and blue channels
            for (y in 0 until height) {
                val inputRow = y * width
                val outputRow = (height - y - 1) * width
                for (x in 0 until width) {
                    val pixel = rawPixels[inputRow + x]
                    flippedPixels[outputRow + x] = pixel and -0xff0100 or
                        (pixel shl 16 and 0x00ff0000) or
                        (pixel shr 16 and 0x000000ff)
                }
            }
        } catch (_: GLException) {
            // A GL read error yields no bitmap instead of a corrupt one.
            return null
        }
        return Bitmap.createBitmap(flippedPixels, width, height, Bitmap.Config.ARGB_8888)
    }

    private fun createOutputFile(): Pair<Uri, File> {
        // Names the clip by the current millisecond, so successive recordings get distinct names.
        val name = "${System.currentTimeMillis()}.mp4"
        return StoreConstant.mediaUriAndFile(name)
    }

    private fun startRecorder() {
        val view = createPreviewView()
        // Audio is muted. Only onCameraThreadFinish reacts to recorder events.
        cameraRecorder = CameraRecorderBuilder(this, view)
            .mute(true)
            .cameraRecordListener(object : CameraRecordListener {
                override fun onRecordComplete() = Unit

                override fun onGetFlashSupport(flash: Boolean) = Unit

                override fun onError(e: Exception?) = Unit

                override fun onRecordStart() = Unit

                override fun onCameraThreadFinish() {
                    // Set by switchCamera; posting defers the rebuild to the main thread, after
                    // switchCamera has already flipped lensFacing. The flag is cleared after any
                    // finish so a later release does not trigger another rebuild.
                    if (needsRecorderRestart) {
                        binding.wrapView.post { startRecorder() }
                    }
                    needsRecorderRestart = false
                }
            })
            .videoSize(videoWidth, videoHeight)
            .cameraSize(cameraWidth, cameraHeight)
            .lensFacing(lensFacing)
            .build()
    }

    private fun createPreviewView(): SampleGLView {
        // Drops any earlier GL view so only one preview surface is in the container.
        binding.wrapView.removeAllViews()
        glView = null
        val view = SampleGLView(applicationContext)
        // Forwards touches to the recorder's manual focus along with the view size; this does
        // nothing while no recorder exists.
        view.setTouchListener { event, width, height ->
            cameraRecorder?.changeManualFocusPoint(event.x, event.y, width, height)
        }
        binding.wrapView.addView(view)
        glView = view
        return view
    }

    private fun beginRecording() {
        // Returns early without marking a recording when no recorder exists.
        val recorder = cameraRecorder ?: return
        val (_, file) = createOutputFile()
        recorder.start(file.path)
        recordFile = file
        isRecording = true
    }

    private fun finishRecording() {
        // Mirrors resetRecordingState but keeps the file, because the clip is being kept for
        // preview.
        progressTimerDisposable = progressTimerDisposable?.disposeAndNull()
        stopTimerDisposable = stopTimerDisposable?.disposeAndNull()
        isRecording = false
        cameraRecorder?.stop()
        recordStartTime = 0L
        binding.vCircleProgress.animateOut()
        recordFile?.let(StoreConstant::notifyMediaScanner)
        // Without a file there is nothing to preview, so no screen is opened.
        val path = recordFile?.absolutePath ?: return
        startActivityForResult(
            SingleMediaViewActivity.createIntent(this, path, true),
            REQUEST_CODE_RECORD
        )
    }

    override fun createView(): View {
        binding = ActivityWalkRecordVideoBinding.inflate(layoutInflater)
        return binding.root
    }

    private fun switchCamera() {
        // The flag must be set before release so the camera-thread finish callback rebuilds the
        // recorder with the new lens.
        needsRecorderRestart = true
        releaseRecorder()
        resetRecordingState()
        lensFacing = if (lensFacing == LensFacing.BACK) LensFacing.FRONT else LensFacing.BACK
    }

    private fun releaseRecorder() {
        // Pauses GL rendering before the recorder is stopped and released, then detaches the view
        // so createPreviewView starts fresh.
        glView?.onPause()
        cameraRecorder?.stop()
        cameraRecorder?.release()
        cameraRecorder = null
        glView?.let(binding.wrapView::removeView)
        glView = null
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // Restores the clip path saved in onSaveInstanceState, so a result arriving after
        // recreation can still return or delete the file.
        recordFile = savedInstanceState?.getSerializable(RECORD_FILE_KEY) as? File

        binding.ivSwitchCamera.onClick { switchCamera() }
        binding.ivCloseCamera.onClick { finish() }
        binding.vCircleProgress.onClick {
            // The first tap starts a recording and the second tap ends it early.
            binding.vCircleProgress.progress = 0f
            if (isRecording) {
                finishRecording()
            } else {
                binding.vCircleProgress.animateIn()
                recordStartTime = System.currentTimeMillis()
                progressTimerDisposable = Observable.interval(100L, TimeUnit.MILLISECONDS)
                    .observeOnMainThread()
                    .subscribe({
                        // Progress is elapsed time over 15000 ms, clamped to 0..1; after 7500 ms
                        // it reads 0.5.
                        val progress =
                            ((System.currentTimeMillis() - recordStartTime) * 1F / maxRecordDurationMs).coerceAtLeast(0F)
                        binding.vCircleProgress.progress = progress.coerceAtMost(1f)
                    }, { })
                // Ends the recording automatically once the 15-second maximum elapses.
                stopTimerDisposable = Observable.just(0)
                    .delay(maxRecordDurationMs, TimeUnit.MILLISECONDS)
                    .observeOnMainThread()
                    .subscribe({
                        finishRecording()
                    }, {})
                binding.vCircleProgress.progress = 0f
                beginRecording()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_RECORD) {
            // Any answer other than OK discards the clip, so the user can record again.
            if (resultCode != Activity.RESULT_OK) {
                recordFile?.let { if (it.exists()) it.delete() }
                recordFile = null
                return
            }
            val resultIntent = Intent().apply {
                putExtra(RESULT_KEY, recordFile)
            }
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // A recorder is built on resume when none exists, because onStop always releases it.
        if (cameraRecorder == null) runOnUiThread(::startRecorder)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the clip path across recreation while the preview screen is open.
        outState.putSerializable(RECORD_FILE_KEY, recordFile)
    }

    override fun onStop() {
        super.onStop()
        releaseRecorder()
        resetRecordingState()
    }

    override fun onRecycle() {
        // Disposes both timers so neither can call back after the activity is gone.
        stopTimerDisposable = stopTimerDisposable?.disposeAndNull()
        progressTimerDisposable = progressTimerDisposable?.disposeAndNull()
        super.onRecycle()
    }
}

/*
 * Scans QR codes from the camera or from a picked photo, and returns an accepted code to the
 * caller as an activity result. The scanning view reports decoded text and ambient brightness
 * through delegate callbacks. Decoded text is checked against rules chosen by the launch type. If
 * it passes, it is returned with RESULT_OK; if not, an error dialog pauses scanning until it is
 * dismissed. A flashlight toggle fades in while the light is on or the camera reports darkness,
 * and fades out otherwise; onStart and onStop both reset it to off.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.base.QrCodeConst
import com.rallavex.pawfit.common.util.BarUtils
import com.rallavex.pawfit.databinding.ActivityQrCodeScanBinding
import com.rallavex.pawfit.ext.addOnEndCallback
import com.rallavex.pawfit.mvp.ui.dialog.ShowErrorDialogFragment
import com.rallavex.pawfit.mvp.ui.holder.QrCodeSoundHolder
import com.rallavex.pawfit.mvp.ui.view.PickPhotoView
import com.rallavex.pawfit.point.recordPoint
import java.io.File

/**
 * The class is open, so a subclass can replace isValidCode to accept other codes while keeping the
 * camera, album and flashlight handling.
 */
@Deprecated("")
open class QrCodeScanActivity : BaseSimpleActivity(), QRCodeView.Delegate {
    companion object {

        const val RESULT_TYPE_NONE = 0
        /**
         * RESULT_TYPE_TEXT is the only result type this activity puts into its result intent.
         */
        const val RESULT_TYPE_TEXT = 1


        const val TYPE_KEY = "Type"

        const val TYPE_DEFAULT = 0
        const val TYPE_PET_SHARE = 1
        const val RESULT_TYPE_KEY = "ResultType"

        const val RESULT_STRING_KEY = "ResultString"

        @JvmStatic
        fun createIntent(context: Context, scanType: Int): Intent {
            val intent = Intent(context, QrCodeScanActivity::class.java)
            intent.putExtra(TYPE_KEY, scanType)
            return intent
        }

    }

    private lateinit var binding: ActivityQrCodeScanBinding

    private val layoutId = R.layout.activity_qr_code_scan

    private val pickPhotoView by lazy {
        PickPhotoView()
    }

    protected val qrCodeSoundHolder by lazy {
        QrCodeSoundHolder(this)
    }


    private val qrCodeErrorDialog by lazy {
        ShowErrorDialogFragment.Builder().setMessage(R.string.error_parse_qr_code).build()
    }

    private var isDark = false

    //减少点击图库的概率
    private var startTime = 0L

    private var lightAnimator: Animator? = null

    private var lightOn = false


    private fun initTitle() {
        binding.tbTitle.setupTitle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener { finish() }
        pickPhotoView.attachActivity(this)
        binding.includeSave.tvSave.setText(R.string.title_albums)
        binding.includeSave.tvSave.onClick {
            // Album taps are ignored until more than 1000 ms have passed since initContent set
            // startTime; for example, a tap 600 ms after opening does nothing.
            if (System.currentTimeMillis() - startTime > 1000) {
                recordPoint("clk_scan_from_album")
                pickPhotoView.pickPhoto()
            }
        }
        if (scanType == TYPE_DEFAULT) {
            binding.tvTip.setText(R.string.qr_code_tip)
        } else {
            binding.tvTip.setText(R.string.pet_share_scan_qr_code_tip)
        }
    }

    /**
     * TYPE_DEFAULT accepts only share codes, and TYPE_PET_SHARE accepts codes with a token
     * parameter or map URLs. Any other type, including -1 from a missing extra, returns false.
     */
    open fun isValidCode(code: String?): Boolean {
        if (scanType == TYPE_DEFAULT) {
            return QrCodeConst.isValidShareCode(code)
        }
        if (scanType == TYPE_PET_SHARE) {
            return QrCodeConst.hasTokenParam(code) || QrCodeConst.isMapUrl(code)
        }
        return false
    }

    private fun hideLightIcon() {
        // Cancelling the running fade first stops two animators from writing alpha at the same
        // time.
        lightAnimator?.cancel()
        lightAnimator = ValueAnimator.ofFloat(binding.llLight.alpha, 0f)
            .apply {
                // Scaling the animator's default duration by the current alpha keeps the fade
                // speed constant; with the 300 ms default, fading out from alpha 0.5 takes 150 ms.
                duration = (binding.llLight.alpha * duration).toLong()
                interpolator = LinearInterpolator()
                addUpdateListener {
                    binding.llLight.alpha = it.animatedValue as Float
                }
                addOnEndCallback {
                    binding.llLight.visibility = View.GONE
                }
                start()
            }
    }

    private val scanType: Int by lazy {
        // Gives -1 when the launch intent has no type extra.
        intent.getIntExtra(TYPE_KEY, -1)
    }

    private fun showLightIcon() {
        lightAnimator?.cancel()
        // Made visible before fading in, because a finished fade-out leaves the view GONE.
        binding.llLight.visibility = View.VISIBLE
        lightAnimator = ValueAnimator.ofFloat(binding.llLight.alpha, 1f)
            .apply {
                duration = ((1 - binding.llLight.alpha) * duration).toLong()
                interpolator = LinearInterpolator()
                addUpdateListener {
                    binding.llLight.alpha = it.animatedValue as Float
                }
                start()
            }
    }

    /**
     * When the light is off, the toggle stays visible only if the camera last reported darkness.
     */
    private fun applyLightState(lightOn: Boolean) {
        this.lightOn = lightOn
        if (lightOn) {
            binding.tvLight.setText(R.string.tap_to_light_off)
            binding.ivLight.setImageResource(R.drawable.ic_scan_lighting)
            showLightIcon()
        } else {
            binding.tvLight.setText(R.string.tap_to_light_on)
            if (isDark) {
                binding.ivLight.setImageResource(R.drawable.ic_scan_light)
                showLightIcon()
            } else {
                hideLightIcon()
            }
        }
    }


    private fun showErrorDialog() {
        // The isAdded check keeps repeated failed scans from showing the same dialog fragment
        // twice. Scanning stops either way, and the dismiss callback restarts it.
        if (!qrCodeErrorDialog.isAdded) {
            qrCodeErrorDialog.showDialog(supportFragmentManager)
            qrCodeErrorDialog.setOnDismissCallback {
                binding.zxingview.startSpot()
            }
        }
        binding.zxingview.stopSpot()
    }


    override fun createView(): View {
        binding = ActivityQrCodeScanBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun onScanQRCodeOpenCameraError() {
        finish()
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initTitle()
        (binding.vBottom.layoutParams as ViewGroup.MarginLayoutParams).let {
            // Shortens the bottom spacer by the status bar height.
            it.height -= BarUtils.getStatusBarHeight(this)
        }
        // Prepared here so the sound is ready before the first successful decode.
        qrCodeSoundHolder.prepare()
        binding.zxingview.setDelegate(this)
        binding.llLight.onClick {
            if (lightOn) {
                binding.zxingview.closeFlashlight()
                applyLightState(false)
            } else {
                binding.zxingview.openFlashlight()
                applyLightState(true)
            }
        }
        startTime = System.currentTimeMillis()
    }

    /**
     * While the light is on, the toggle is left as it is so the user can still turn it off. The
     * stored flag decides whether turning the light off keeps the icon visible.
     */
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        this.isDark = isDark
        if (!lightOn) {
            if (isDark) {
                binding.ivLight.setImageResource(R.drawable.ic_scan_light)
                showLightIcon()
            } else {
                hideLightIcon()
            }
        }
    }

    override fun onScanQRCodeSuccess(result: String?) {
        // The sound plays for every decoded result, whether or not it is accepted.
        qrCodeSoundHolder.play()
        if (isValidCode(result)) {
            val intent = Intent()
            intent.putExtra(RESULT_TYPE_KEY, RESULT_TYPE_TEXT)
            intent.putExtra(RESULT_STRING_KEY, result)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            showErrorDialog()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // parseResultUri gives null for results the picker did not handle. Decoded text from a
        // photo goes through the same check and dialog path as camera results.
        pickPhotoView.parseResultUri(requestCode, resultCode, data)?.let {
            try {
                onScanQRCodeSuccess(QRCodeDecoder.syncDecodeQRCode(File(it.path!!).path))
            } catch (e: Exception) {
                // An image that cannot be read or decoded is ignored
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Brightness from an earlier session is cleared, so the toggle starts hidden until the
        // camera reports darkness again.
        isDark = false
        applyLightState(false)
        binding.zxingview.startCamera()
        binding.zxingview.startSpotAndShowRect()
    }


    override fun onStop() {
        binding.zxingview.stopCamera()
        // Closing the flashlight together with the camera, and clearing lightOn, means the next
        // onStart begins with the light off.
        binding.zxingview.closeFlashlight()
        isDark = false
        applyLightState(false)
        super.onStop()
    }

    override fun onRecycle() {
        // Detaches the photo picker and releases the scanning view before the base class finishes
        // teardown.
        pickPhotoView.detach()
        binding.zxingview.onDestroy()
        super.onRecycle()
    }

}

/*
 * Shows a splash ad and then forwards to an Intent passed in through createIntent. initContent
 * asks AdViewModel for a SPLASH ad. On success it shows the image, starts a one-shot delay of the
 * ad's duration that reports completion to the view model, and starts a half-second ticker that
 * redraws the skip countdown. The finished event, the skip button and a failed load all lead to
 * startMainActivity, which launches the stored Intent, finishes and disposes both timers.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityAdBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getPrimaryImageFile
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.performAction
import com.rallavex.pawfit.ext.disposeAndNull
import com.rallavex.pawfit.mvp.model.jsonbean.AdType
import com.rallavex.pawfit.mvp.viewmodel.AdViewModel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.concurrent.TimeUnit

class AdActivity : BaseSimpleActivity() {

    private lateinit var binding: ActivityAdBinding

    private val layoutRes = R.layout.activity_ad

    private val viewModel: AdViewModel by viewModel()

    private var countdownDisposable: Disposable? = null

    private var delayDisposable: Disposable? = null

    /**
     * The extra is read lazily, on first use. It is null if the launching Intent was not built by
     * createIntent.
     */
    private val mainIntent by lazy {
        intent.getParcelableExtra<Intent?>(INTENT_KEY)
    }

    override fun createView(): View {
        binding = ActivityAdBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
    }

    override fun getLayoutResId(): Int {
        return layoutRes
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // Drops timers left by any earlier run, so an old delay cannot fire alongside the new one.
        disposeTimers()
        viewModel.loadAd(AdType.SPLASH, { ad ->
            val startTimeStamp = System.currentTimeMillis()
            ad.getAdUrlWithAction().getPrimaryImageFile()?.let { file ->
                binding.ivAd.setImageURI(Uri.fromFile(file))
            }
            binding.ivAd.onClick {
                ad.performAction(this)
            }
            delayDisposable =
                Observable.just(0).delay(ad.duration, TimeUnit.SECONDS).observeOnMainThread()
                    .subscribe({
                        viewModel.onAdFinished()
                    }, {

                    })
            updateSkipText(ad.duration)
            countdownDisposable =
                Observable.interval(500, TimeUnit.MILLISECONDS).observeOnMainThread()
                    .subscribe({
                        // Elapsed time is floored by integer division. With a duration of 5 and
                        // 2700 ms elapsed, 5 - 2 shows 3. Overdue values are clamped to 0 by
                        // updateSkipText.
                        updateSkipText(ad.duration - (System.currentTimeMillis() - startTimeStamp) / 1000)
                    }, {

                    })

        }, {
            startMainActivity()
        })
        binding.tvSkip.onClick {
            startMainActivity()
        }
        // Each finish event posted by the view model ends the ad the same way the skip button
        // does.
        viewModel.getAdFinishedEvent().observe(this) {
            onSkipEvent(it)
        }
        dispatchUpdate(true)
    }

    private fun disposeTimers() {
        delayDisposable = delayDisposable?.disposeAndNull()
        countdownDisposable = countdownDisposable?.disposeAndNull()
    }

    private fun updateSkipText(time: Long) {
        binding.tvSkip.text =
            "${getString2(R.string.Skip)} ${(time).coerceAtLeast(0)}"
    }

    private fun onSkipEvent(event: Unit) {
        startMainActivity()
    }

    private fun startMainActivity() {
        // Restricts the forwarded Intent to this app's package so it resolves only within the app.
        mainIntent?.setPackage(packageName)
        startActivity(mainIntent)
        finish()
        // Stopping the timers here keeps the pending delay from reporting completion again after
        // the launch.
        disposeTimers()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed, so only skip, the finish event or a failed load leave this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRecycle() {
        disposeTimers()
        super.onRecycle()
    }

    companion object {
        private const val INTENT_KEY = "MainIntent"

        @JvmStatic
        fun createIntent(context: Context, mainIntent: Intent): Intent {
            return Intent(context, AdActivity::class.java).apply {
                putExtra(INTENT_KEY, mainIntent)
            }
        }
    }

}

/*
 * Shows an HTML file bundled in the app's assets web folder inside a WebView, under a toolbar
 * title. The title and file name come from the intent that createIntent builds. When a page
 * finishes loading, the WebView client injects body padding through a javascript: URL and fades
 * the view in. The animator is kept in a field so that onRecycle can cancel it.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityLocalHtmlBinding
import com.rallavex.pawfit.ext.appDpToPx

@StabilityInferred(parameters = 0)
class LocalHtmlActivity(): BaseSimpleActivity() {

    private lateinit var binding: ActivityLocalHtmlBinding

    override fun getLayoutResId(): Int = R.layout.activity_local_html

    private var animator: ObjectAnimator? = null

    /**
     * Null if the intent has no title extra.
     */
    private val title by lazy {
        intent.getStringExtra(EXTRA_TITLE)
    }

    private val html by lazy {
        intent.getStringExtra(EXTRA_HTML)
    }

    override fun createView(): View {
        binding = ActivityLocalHtmlBinding.inflate(layoutInflater)
        return binding.root
    }

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.initStyle()
        binding.tbTitle.setNavigationOnClickListener {
            finish()
        }
        binding.tvTitle.text = title
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        binding.wvHtml.settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(false)
            allowFileAccess = true
            builtInZoomControls = false
            displayZoomControls = false
            // Draws text at 180% of its normal size.
            textZoom = 180
        }

        binding.wvHtml.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Adds 8dp, converted to pixels by appDpToPx, as padding around the page body;
                // this needs JavaScript, which is enabled above.
                view?.loadUrl("javascript:(function(){ document.body.style.padding = '${8f.appDpToPx()}px'})();")
                // Fades the WebView from transparent to opaque over 360 ms after a 100 ms delay.
                // If onPageFinished fires more than once, the field keeps only the newest
                // animator.
                animator = ObjectAnimator.ofFloat(binding.wvHtml, "alpha", 0f, 1f).apply {
                    duration = 360
                    interpolator = AccelerateInterpolator()
                    startDelay = 100
                }
                animator?.start()
            }
        }
        binding.wvHtml.loadUrl("file:///android_asset/web/$html")
    }

    override fun onRecycle() {
        // Cancels the newest fade so it stops changing the view during teardown.
        animator?.cancel()
    }

    companion object {
        private const val EXTRA_TITLE = "Title"
        private const val EXTRA_HTML = "HTML"

        @JvmStatic
        fun createIntent(context: Context, title: String, html: String): Intent {
            return Intent(context, LocalHtmlActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_HTML, html)
        }
    }


}

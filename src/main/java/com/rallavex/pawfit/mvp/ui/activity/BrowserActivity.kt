/*
 * Displays a web page whose address comes from the intent, with a progress bar, the page title in
 * the toolbar, a share button and an error layout that retries the load. Two fields track
 * navigation. currentUrl holds the last real page started and feeds both sharing and retry. The
 * client's lastUrl holds the page currently loading, so only a failure of that page, not of its
 * sub-resources, brings up the error view. onRecycle blanks and destroys the WebView.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.ShareUtils
import com.rallavex.pawfit.databinding.ActivityBrowserBinding

class BrowserActivity : BaseSimpleActivity() {

    override fun getLayoutResId(): Int =
        R.layout.activity_browser

    /**
     * Null when the intent has no extra; in that case nothing is loaded and the share button does
     * nothing.
     */
    private val urlLazy: String? by lazy {
        intent.getStringExtra(EXTRA_HTML)
    }

    private val url: String?
        get() {
            return urlLazy
        }

    private var currentUrl:String? = null

    private lateinit var binding: ActivityBrowserBinding

    private var animator: ObjectAnimator? = null

    private fun hideErrorLayout() {
        binding.llErrorLoadWeb.visibility = View.GONE
    }

    private fun showErrorLayout() {
        binding.llErrorLoadWeb.visibility = View.VISIBLE
    }

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener { onToolbarBack(it) }
        binding.tvTitle.text = ""
        // Sharing requires a non-blank starting URL but prefers currentUrl, so after the user
        // navigates away from the first page the newer address is shared.
        binding.ivShare.onClick {
            val url = url
            if (!url.isNullOrBlank()){
                ShareUtils.shareText(this, currentUrl ?: url)
            }
        }
    }

    private fun onToolbarBack(view: View) {
        finish()
    }

    override fun createView(): View {
        binding = ActivityBrowserBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        binding.wvHtml.settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            allowFileAccess = true
        }
        binding.wvHtml.webChromeClient = object : WebChromeClient(){
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (newProgress == 100){
                    binding.pbLoading.visibility = View.GONE
                }else{
                    binding.pbLoading.visibility = View.VISIBLE
                }
                binding.pbLoading.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                binding.tvTitle.text = title
            }
        }
        binding.wvHtml.webViewClient = object : WebViewClient(){
            private var lastUrl:String? = null
            // This older callback only logs; the error layout is driven by the request-based
            // overload below.
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                AppLog.logE(TAG,"onReceivedError: errorCode version $errorCode $failingUrl ")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                AppLog.logD(TAG,"onPageFinished: $url")
                // Clearing lastUrl means an error reported after the page has finished no longer
                // matches, so it does not replace the page.
                lastUrl = null
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                AppLog.logD(TAG,"onPageStarted: $url")
                lastUrl = url
                // about:blank is loaded to clear a failed page, so it is kept out of currentUrl;
                // retry and share then still use the address that failed.
                if (url != "about:blank") {
                    currentUrl = url
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                val uri = request?.url
                AppLog.logE(TAG,"onReceivedError $uri $lastUrl ")
                // Compares the failing request with the page being loaded. If page A starts and
                // only image B inside it fails, the URLs differ and the page stays. If A itself
                // fails, they match, and the page is swapped for a blank one with the error layout
                // shown.
                if (request?.url?.toString()==lastUrl){
                    binding.wvHtml.loadUrl("about:blank")
                    showErrorLayout()
                }
            }
        }
        // Retry hides the error and reloads currentUrl, which still holds the failed address
        // because the blank page was skipped in onPageStarted.
        binding.llErrorLoadWeb.onClick {
            hideErrorLayout()
            currentUrl?.let { binding.wvHtml.loadUrl(it) }
        }
        // Set before loading so that share and retry have an address even before onPageStarted
        // fires.
        currentUrl = url
        url?.let { binding.wvHtml.loadUrl(it) }
    }

    override fun onRecycle() {
        binding.wvHtml.loadUrl("about:blank")
        binding.wvHtml.destroy()
        animator?.cancel()
    }


    companion object {
        const val TAG = "BrowserActivityTAG"

        private const val EXTRA_HTML = "HTML"

        @JvmStatic
        fun createIntent(context: Context, url:String): Intent {
            return Intent(context, BrowserActivity::class.java).apply {
                putExtra(EXTRA_HTML, url)
            }
        }
    }
}

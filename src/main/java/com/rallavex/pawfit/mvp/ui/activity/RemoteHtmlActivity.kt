/*
 * Shows a web page in a WebView under a toolbar, with a progress bar and a tappable error panel;
 * the title, address and type all come from intent extras. initContent sets up the WebView and
 * installs a chrome client that drives the progress bar. It also installs a view client that
 * tracks the main page, shows or hides the error panel and fades the WebView in, then loads the
 * starting address. The loadOk flag and currentUrl are shared by those callbacks and the retry
 * click. binding is assigned in createView, so everything else that touches it relies on that
 * having run first.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.internal.StabilityInferred

import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityRemoteHtmlBinding
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.point.UiPointor
import com.orhanobut.logger.Logger

/**
 * 远程Html 展示 Activity
 *
 */
@StabilityInferred(parameters = 0) class RemoteHtmlActivity :BaseSimpleActivity(),UiPointor {

    private val layoutId: Int = R.layout.activity_remote_html
    private lateinit var binding: ActivityRemoteHtmlBinding
    private val titleLazy: Lazy<String?> = lazy { intent.getStringExtra(EXTRA_TITLE) }
    /**
     * Only when the type extra equals UPDATE_TYPE_KEY is a fixed fragment appended to the address;
     * otherwise the extra is returned as is and may be null. Reading typeText here initialises
     * typeLazy on demand.
     */
    private val urlLazy: Lazy<String?> = lazy {
        val url = intent.getStringExtra(EXTRA_HTML)
        if(typeText == UPDATE_TYPE_KEY){
            url + "#fotats"
        }else{
            url
        }
    }
    private val typeLazy: Lazy<String?> = lazy { intent.getStringExtra(EXTRA_TYPE) }
    private val titleText by titleLazy
    private val typeText by typeLazy
    private val urlText by urlLazy
    private var animator: ObjectAnimator? = null
    /**
     * Set true whenever a page starts and false when an error hits the main page. onPageFinished
     * hides the error panel only while it is still true, so a failed load keeps the panel showing.
     */
    private var loadOk: Boolean = true
    /**
     * The last address sent to the WebView. It starts as urlText, is updated by
     * shouldOverrideUrlLoading, and is reloaded by the error panel's click.
     */
    private var currentUrl: String? = null

    override fun createView(): View {
        binding = ActivityRemoteHtmlBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        binding.tvErrLoadWeb.text = getString2(R.string.error_load_web)
        //设置WebView属性，能够执行Javascript脚本
        binding.wvHtml.settings.javaScriptEnabled = true
        //设置使用宽视口
        binding.wvHtml.settings.useWideViewPort = true
        //设置是否使用概述模式加载页面
        binding.wvHtml.settings.loadWithOverviewMode = true
        //设置可以访问文件
        binding.wvHtml.settings.allowFileAccess = true
        //设置是否支持缩放
        binding.wvHtml.settings.setSupportZoom(false)
        //设置是否使用内置缩放控件
        binding.wvHtml.settings.builtInZoomControls = false
        //设置是否显示缩放按钮
        binding.wvHtml.settings.displayZoomControls = false
        // The bar is visible for any progress below 100 and hidden at 100. For example, 40 shows
        // the bar filled to 40, and a later 100 hides it.
        binding.wvHtml.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (newProgress == 100) {
                    binding.pbLoading.visibility = View.GONE
                } else {
                    binding.pbLoading.visibility = View.VISIBLE
                }
                binding.pbLoading.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }
        }

        binding.wvHtml.webViewClient = object : WebViewClient() {

            // Address of the most recently started page. Errors are compared with it, so a failing
            // sub-resource such as an image does not raise the error panel.
            var pageUrl: String? = null

            override fun onPageFinished(webView: WebView?, s: String?) {
                if (loadOk) {
                    hideErrorView()
                }
                //webview显示透明度变换动画
                animator = ObjectAnimator.ofFloat(binding.wvHtml, "alpha", 0f, 1f)
                animator?.run {
                    duration = 360L
                    interpolator = AccelerateInterpolator()
                    startDelay = 100L
                    start()
                }
            }

            override fun onPageStarted(webView: WebView?, s: String?, icon: Bitmap?) {
                super.onPageStarted(webView, s, icon)
                loadOk = true
                pageUrl = s
                hideErrorView()
                Logger.d("onPageStarted: ${s}")
            }

            // This overload is only checked on API 23 and later. The full request URL must equal
            // pageUrl exactly for the error panel to appear.
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                //Android 6.0 之后才能监听到这个
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (request?.url?.toString() == this.pageUrl) {
                        loadOk = false
                        showErrorView()
                    }
                }
            }

            // The older error callback logs the failure and then applies the same exact comparison
            // with pageUrl.
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                Logger.e("onReceivedError: errorCode version " + errorCode + " " + failingUrl + " ")
                if (failingUrl == this.pageUrl) {
                    loadOk = false
                    showErrorView()
                }
            }


            // Records the address and loads it in this same WebView, then returns the superclass
            // result.
            override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
                currentUrl = url
                url?.let {
                    webView?.loadUrl(it)
                }
                Logger.i("shouldOverrideUrlLoading: " + url)
                return super.shouldOverrideUrlLoading(webView, url)
            }

        }

        // Retry hides the panel and reloads currentUrl. If currentUrl is null, it only hides the
        // panel.
        binding.llErrorLoadWeb.onClick {
            hideErrorView()
            if (currentUrl != null) {
                binding.wvHtml.loadUrl(currentUrl!!)
            }
        }
        currentUrl = urlText
        urlText?.let { binding.wvHtml.loadUrl(it) }
    }

    /**
     * Maps the displayed title to a page name by comparing it with localised strings. Only an
     * exact match gives a name; any other title, or a null one, gives null.
     */
    override fun getPageName(): String? = when (titleText) {
            getString2(R.string.title_help) -> {
                "faq"
            }
            getString2(R.string.title_terms_of_use) -> {
                "teams"
            }
            getString2(R.string.title_privacy_policy) -> {
                "privacy_policy"
            }
            getString2(R.string.title_services_html) -> {
                "pawfit_service_agreement"
            }
            else -> null
        }

    override fun onRecycle() {
        // The WebView is switched to a blank page before it is destroyed, so the loaded content is
        // dropped first.
        binding.wvHtml.loadUrl("about:blank");
        binding.wvHtml.destroy()
        animator?.cancel()
    }

    private fun initToolbar() {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener { finish() }
        binding.tvTitle.text = titleText
    }

    private fun hideErrorView() {
        binding.llErrorLoadWeb.visibility = View.GONE
    }

    private fun showErrorView() {
        binding.llErrorLoadWeb.visibility = View.VISIBLE
    }

    companion object {
        /**
         * 页面标题
         */
        private const val EXTRA_TITLE: String = "Title"

        /**
         * html的url 地址
         */
        private const val EXTRA_HTML: String = "HTML"

        /**
         * 页面类型
         */
        private const val EXTRA_TYPE: String = "Type"

        const val UPDATE_TYPE_KEY = "UpdateType"

        const val PET_SHARE_KEY = "PetShare"

        @JvmStatic
        fun createIntent(context: Context, title: String, url: String,type: String = ""): Intent {
            val intent = Intent(context, RemoteHtmlActivity::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_HTML, url)
            intent.putExtra(EXTRA_TYPE, type)
            return intent
        }

    }
}

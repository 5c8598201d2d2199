/*
 * Shows a referral page in a WebView and turns a page the site asks to share into an image to pass
 * on to ShareActivity. The main view wvHtml loads a URL built from the current user's uid and sid,
 * the code extra and the language tag, and shows a progress bar and a retry layout. The page calls
 * share through the "phone" JavaScript bridge; share loads the requested page into the second
 * WebView wvShare and waits for it to load. toShareWebView then asks that page for its size,
 * renders the view to a bitmap, caches it and opens ShareActivity. shareTitle is written by
 * wvShare's client during that wait and read when ShareActivity starts.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.createViewBitmap
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.util.ShareUtils
import com.rallavex.pawfit.databinding.ActivityReferralCodeBinding
import com.rallavex.pawfit.ext.currentLanguage
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.awaitFirst
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

class ReferralCodeActivity : BaseSimpleActivity(){

    companion object{
        const val EXTRA_CODE = "Code"
        const val TAG = "ReferralCodeActivity"

        /**
         * Builds the launch intent; the code travels as the EXTRA_CODE string extra and is read
         * lazily into code.
         */
        @JvmStatic
        fun createIntent(context: Context, code: String): Intent = Intent(context, ReferralCodeActivity::class.java)
            .putExtra(EXTRA_CODE, code)
    }

    override fun getLayoutResId(): Int =
        R.layout.activity_referral_code

    /**
     * Assigns binding as a side effect, so every later use of binding depends on createView having
     * run first.
     */
    override fun createView(): View = ActivityReferralCodeBinding.inflate(layoutInflater)
        .run {
            binding = this
            root
        }

    private lateinit var binding: ActivityReferralCodeBinding
    /**
     * Null when the extra is missing; string interpolation then puts the text null into url.
     */
    private val code by lazy {
        intent.getStringExtra(EXTRA_CODE)
    }

    private val langTag by lazy {
        currentLanguage.languageTag
    }


    private val user by lazy {
        AppUser.current()
    }

    /**
     * Resolved once on first use, so the user, code and language are fixed for this activity; the
     * retry button reloads this same string.
     */
    private val url by lazy {
        "https://referralcode.example/referral/referral-code/1/1/${user.uid}/${user.sid}/$code?language=${currentLanguage.languageTag}"
    }

    private var animator : ObjectAnimator ? = null

    private val dialogHolder by lazy { LoadingDialogHolder(this) }

    private var shareTitle = ""


    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        configureWebView(binding.wvHtml)
        configureWebView(binding.wvShare)

        // Exposes this activity's @JavascriptInterface methods, here share, to the page's scripts
        // under the name phone.
        binding.wvHtml.addJavascriptInterface(this,"phone")

        binding.wvHtml.webChromeClient = object : WebChromeClient(){
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The bar stays visible through every progress value below 100 and is hidden only
                // once the page reports full progress.
                if (newProgress == 100){
                    binding.pbLoading.visibility = View.GONE
                }else{
                    binding.pbLoading.visibility = View.VISIBLE
                }
                binding.pbLoading.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }
        }
        binding.wvHtml.webViewClient = object: WebViewClient(){

            // Holds the URL of the page currently loading; null after it finishes, so errors that
            // arrive later no longer match it.
            private var lastUrl : String ? = null

            override fun onPageFinished(view: WebView?, url: String?) {
                AppLog.debugWithTag(TAG,"onPageFinished: $url")
                lastUrl = null
                binding.tvTitle.text = view?.title ?: ""
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                AppLog.debugWithTag(TAG,"onPageStarted: $url")
                lastUrl = url
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                AppLog.errorWithTag(TAG,"onReceivedError: errorCode version $errorCode $failingUrl ")
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                AppLog.errorWithTag(TAG,"onReceivedError ${request?.url} $lastUrl ")
                // Only a failure of the page being loaded itself swaps in a blank page and the
                // error layout; failed images or scripts inside the page are only logged.
                if (request?.url?.toString() == lastUrl){
                    binding.wvHtml.loadUrl("about:blank")
                    showErrorLayout()
                }
            }
        }

        binding.llErrorLoadWeb.onClick {
            hideErrorLayout()
            binding.wvHtml.loadUrl(url)
        }
        binding.wvHtml.loadUrl(url)
    }

    /**
     * Loads a blank page before destroying wvHtml so the old page stops running first, then
     * cancels any running animator.
     */
    override fun onRecycle() {
        binding.wvHtml.loadUrl("about:blank")
        binding.wvHtml.destroy()
        animator?.cancel()
    }

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener {
            finish()
        }
    }

    private fun hideErrorLayout() {
        binding.llErrorLoadWeb.visibility = View.GONE
    }

    private fun showErrorLayout() {
        binding.llErrorLoadWeb.visibility = View.VISIBLE
    }

    private fun configureWebView(webView: WebView) {
        val webSettings: WebSettings = webView.settings
        webSettings.allowFileAccess = false
        webSettings.javaScriptEnabled = true // 让WebView能够执行javaScript
        webSettings.useWideViewPort = true // 让页面可以自适应屏幕
        webSettings.loadWithOverviewMode = true //  将页面缩放到合适的大小
        webSettings.setSupportZoom(false) // 设置不支持缩放
        webSettings.builtInZoomControls = false // 设置内置的缩放控件
        webSettings.displayZoomControls = false // 设置是否显示缩放控件
    }

    /**
     * Back steps through the page's history first and leaves the activity only when there is no
     * earlier page.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (binding.wvHtml.canGoBack()) {
                binding.wvHtml.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    // 由网页 JavaScript 调用
    @JavascriptInterface
    fun share(c: String?){
        // Bridge calls come in on a WebView background thread, not the main thread; the log
        // records which thread it was.
        AppLog.debug("webviewpicture ${Thread.currentThread().name} $c")
        // Only http and https links are loaded for sharing; a null c skips this check.
        if (c != null && !isWebUrl(c)) {
            AppLog.errorWithTag(TAG, "share: unsupported url $c")
            return
        }
        // lifecycleScope runs on the main thread, where the WebViews and dialog may be touched,
        // and cancels the work when the activity is destroyed.
        lifecycleScope.launch {
            dialogHolder.showLoadingDialog()
            // If wvShare already shows c, from an earlier share, the page is reused and the load
            // wait is skipped.
            if (binding.wvShare.url != c){
                try {
                    // The wait for the share page is capped at 10000 ms. On timeout, withTimeoutOrNull
                    // returns null and the finally block still runs.
                    withTimeoutOrNull(10000){
                        suspendCancellableCoroutine<Unit?> {
                            // Every callback below resumes through this wrapper: Unit when the
                            // page finishes cleanly, null when the page itself fails.
                            val wrapper = ContinuationWrapper(it)
                            binding.wvShare.webViewClient = object : WebViewClient(){

                                private var currentUrl : String ? = null

                                private var hasError = false

                                override fun onPageFinished(view: WebView?, url: String?) {
                                    AppLog.debugWithTag(TAG,"onPageFinished: $url")
                                    currentUrl = null
                                    shareTitle = view?.title ?: ""
                                    // onPageFinished also runs after a failed load, so hasError
                                    // keeps a failure from being resumed as a success.
                                    if (!hasError){
                                        pageLoaded = true
                                        wrapper.resume(Unit)
                                    }
                                }

                                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                                    super.onPageStarted(view, url, favicon)
                                    AppLog.debugWithTag(TAG,"onPageStarted: $url")
                                    currentUrl = url
                                    hasError = false
                                    pageLoaded = false
                                }

                                override fun onReceivedError(
                                    view: WebView?,
                                    errorCode: Int,
                                    description: String?,
                                    failingUrl: String?
                                ) {
                                    super.onReceivedError(view, errorCode, description, failingUrl)
                                    AppLog.errorWithTag(TAG,"onReceivedError: errorCode version $errorCode $failingUrl ")
                                    // Compares failingUrl with the page being loaded so that
                                    // failed subresources do not end the wait.
                                    if (failingUrl.toString() == currentUrl){
                                        hasError = true
                                        wrapper.resume(null)
                                    }
                                }

                                override fun onReceivedError(
                                    view: WebView?,
                                    request: WebResourceRequest?,
                                    error: WebResourceError?
                                ) {
                                    AppLog.errorWithTag(TAG,"onReceivedError ${request?.url} ${currentUrl} ")
                                    if (request?.url?.toString() == currentUrl){
                                        hasError = true
                                        wrapper.resume(null)
                                    }
                                }
                            }
                            // When c is null nothing is loaded, so the wait can end only through
                            // the timeout.
                            if (c != null) {
                                binding.wvShare.loadUrl(c)
                            }
                        }
                    }
                }finally {
                    // Replaces the waiting client with an empty one, so later loads in wvShare no
                    // longer resume this finished wait or overwrite shareTitle.
                    binding.wvShare.webViewClient = object : WebViewClient() {}
                }
            }
            // The image is made only when wvShare's current URL equals c; otherwise the dialog is
            // just hidden.
            if (binding.wvShare.url == c){
                toShareWebView()
            }
            dialogHolder.hideLoadingDialog()
        }
    }

    /**
     * Must run on the main thread, since it calls evaluateJavascript on wvShare and renders that
     * view.
     */
    suspend fun toShareWebView(){
        val size = suspendCancellableCoroutine<Point ?> {
            try {
                // Calls the page's getSize() function; the result comes back as a JSON-encoded
                // string, expected to look like "width,height" in quotes.
                binding.wvShare.evaluateJavascript("javascript:getSize()") { s ->
                    try {
                        // An empty or null result, for example when getSize returns nothing,
                        // yields a null size and the share stops.
                        if (s.isNullOrEmpty()) {
                            it.resume(null)
                            return@evaluateJavascript
                        }
                        AppLog.debug("webviewpicture size = $s ${Thread.currentThread().name}")
                        // Strips the JSON quotes and parses both parts; a missing part or a
                        // non-integer throws and is caught below as a null size.
                        val split = s.replace("\"", "").split(',')
                            .map { d -> d.toInt() }
                        val width = split[0]
                        val height = split[1]
                        val displayWidth = resources.displayMetrics.widthPixels
                        // 向上取整
                        val newHeight = 1 + displayWidth * height / width
                        it.resume(Point(displayWidth, newHeight))
                    }catch (ignore: Throwable){
                        it.resume(null)
                    }
                }
            }catch (ignore: Throwable){
                it.resume(null)
            }

        } ?: return

        // Renders wvShare into a bitmap of the computed size, full screen width by scaled page
        // height.
        val screenshot = binding.wvShare.createViewBitmap(size.x, size.y)

        val file =  try {
            // Saves the bitmap through an Rx source and waits for its first item; any error ends
            // the share without starting ShareActivity.
            ShareUtils.saveShareCacheAsync(this, screenshot).awaitFirst()
        }catch (ignore: Throwable){
            return
        }

        // Starts ShareActivity with the page title, the value 3 and the saved file, run through
        // launchWhenCreated and runOnce.
        lifecycleScope.launchWhenCreated {
            runOnce {
                startActivity(ShareActivity.createIntent(this@ReferralCodeActivity,shareTitle,3,file))
            }
        }
    }

    private var pageLoaded = false

    /**
     * Parses the string as a URI and compares its scheme ignoring case; a string without a scheme,
     * such as a relative path, is rejected.
     */
    private fun isWebUrl(value: String): Boolean {
        val scheme = Uri.parse(value).scheme?.lowercase()
        return scheme == "http" || scheme == "https"
    }
}

/*
 * Layers app-wide checks and lifecycle work on top of BaseActivity. onInitViews applies the
 * navigation bar theme, reports app status, finishes on a login-state mismatch, and either
 * restarts the app when its status is not NORMAL (unless this is a first launch) or hands over to
 * initContent. onStart and onStop record page view and stay time. onResume resets the runOnce and
 * result-wait flags, settles pending pet notifications and starts MQTT when required. onDestroy
 * flushes the file log and calls onRecycle only for screens that were not sent to restart.
 * Language wrapping, per-call density adaptation and back-key interception apply to every
 * subclass.
 */
package com.rallavex.pawfit.common.base

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.AutoSizeUtils
import com.rallavex.pawfit.common.util.FileLog
import com.rallavex.pawfit.common.util.LangUtils
import com.rallavex.pawfit.ext.applyNavigationBarTheme
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.hideKeyboard
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.mvp.model.jsonbean.AppStatus
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.callback.UnSupportLanguageChange
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder
import com.rallavex.pawfit.point.recordPageStart
import com.rallavex.pawfit.point.recordPageStay
import com.rallavex.pawfit.point.recordPageView
import com.rallavex.pawfit.service.MqttService
import com.rallavex.pawfit.value.ConstValue
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.internal.CancelAdapt

/**
 * 如果需要为返回键自定义逻辑，请重写[onBackKeyIntercept]方法
 */
abstract class BaseSimpleActivity: BaseActivity() {
    /**
     * Set by runOnce and cleared at the start of every onResume.
     */
    private var runOnceFired = false
    /**
     * Set after each startActivityForResult and cleared on the next onResume.
     */
    private var waitingForResult = false
    private var activityDestroyed = false
    private var mqttRequired = false
    /**
     * True only between onStart and onStop.
     */
    private var started = false

    /**
     * When true, the abnormal-status restart in onInitViews is skipped.
     */
    private var firstLaunch = false
    private var initFinished = false

    /**
     * Becomes false only on the restart path. onDestroy then skips onRecycle, because initContent
     * never ran.
     */
    private var appReady = true

    /**
     * Language tag recorded at init. onConfigurationChanged compares against it.
     */
    private var currentLanguage = ""

    private val edgeToEdge: Boolean = true

    /**
     * null skips the check. true requires a logged-in user and false requires none; for example,
     * true with no user calls finish. The mismatch only calls finish, and the rest of onInitViews
     * still runs.
     */
    open val expectedLoginState: Boolean? = null

    protected val broadcaster by lazy { LocalBroadcastManager.getInstance(this) }

    /**
     * Created on first access and kept for the life of the activity.
     */
    val mapHolder by lazy { ConstValue.createMapHolder() }

    val shareBox by lazy { app.shareBox }

    private fun reportAppStatus(){
        // Logs status in debug builds and in any build where recording is not disabled.
        if (isDebugBuild() || !RecordDataRepository.isRecordDisabled()){
            App.instance.bugReportTools.log(this, "AppStatus", app.appStatus.toString())
        }
    }

    override fun onPreUpdate(isInit: Boolean) {
        // The navigation bar theme is applied after the parent's pre-update step.
        super.onPreUpdate(isInit)
        if (isEdgeToEdge()){
            this.applyNavigationBarTheme()
        }
    }

    protected open fun isEdgeToEdge(): Boolean{
        return this.edgeToEdge
    }


    /**
     * Forwards the parent's layout hook to the subclass's getLayoutResId.
     */
    override fun getLayoutId() = getLayoutResId()

    override fun onInitViews(savedInstanceState: Bundle?) {
        if (isEdgeToEdge()){
            this.applyNavigationBarTheme()
        }

        reportAppStatus()
        expectedLoginState?.let {
            if (it != (AppUser.getCurrentUser() != null)){
                finish()
            }
        }

        val status = app.appStatus
        val isFirst = isFirstLaunch()
        val userState = if (AppUser.getCurrentUser() == null) "user is null" else ""
        AppLog.debugDefaultTag("MyApplication.APP_STATUS = $status, isFirst =  $isFirst, user = $userState")
        // Restarts only when both conditions hold. For example, status not NORMAL with
        // isFirstLaunch() true still takes the normal branch and runs initContent.
        if (app.appStatus != AppStatus.NORMAL && !isFirstLaunch()){ // 应用状态异常
            setAppReady(false)
            app.restartApp(this)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
            // Returning here keeps initContent from running on a screen that is being replaced.
            return
        } else {
            setAppReady(true)
            // Stored before initContent so a later configuration change can detect a language
            // switch.
            currentLanguage = LanguageBuilder.currentLanguage().languageTag
            activityDestroyed = false
            initContent(savedInstanceState)
        }
    }

    /**
     * Fill common parameters for the given record type.
     * Sub classes should append/override their own params.
     */
    protected open fun createRecordParams(recordType: String): HashMap<String, Any?> {
        // Called with "pv" in onStart and "ts" in onStop. The map is built fresh on each call.
        return HashMap()
    }

    /**
     * @param savedInstanceState if the Activity is being re-created from
     * a previous saved state, this is the state.
     */
    protected abstract fun initContent(savedInstanceState: Bundle?)

    protected open fun setMqttRequired(mqttRequired: Boolean) {
        this.mqttRequired = mqttRequired
    }

    val requestCode : Int
         get() = intent.getIntExtra("RequestCode", 0)

    protected abstract fun getLayoutResId(): Int

    fun isRunOnceFired(): Boolean {
        return runOnceFired
    }

    fun isWaitingForResult(): Boolean {
        return waitingForResult
    }

    protected fun isStarted(): Boolean {
        return started
    }

    override fun attachBaseContext(newBase: Context) {
        // Every base context passes through LangUtils.wrapContext before the activity uses it.
        val newContext = LangUtils.wrapContext(newBase)
        super.attachBaseContext(newContext)
    }

    protected fun isActivityDestroyed() = activityDestroyed

    open fun isFirstLaunch(): Boolean {
        return firstLaunch
    }

    open fun setFirstLaunch(firstLaunch: Boolean) {
        this.firstLaunch = firstLaunch
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val l = LanguageBuilder.currentLanguage().languageTag
        // Acts only when the language tag changed. Screens that implement UnSupportLanguageChange
        // then finish.
        if (l != currentLanguage){
            currentLanguage = l
            finishIfLanguageUnsupported()
        }
    }

    open fun finishIfLanguageUnsupported() {
        if (this is UnSupportLanguageChange){
            finish()
        }
    }


    override fun getResources(): Resources {
        // Runs on every getResources call. Screens marked CancelAdapt have density adaptation
        // cancelled instead of applied.
        if (this !is CancelAdapt) {
            AutoSizeCompat.autoConvertDensity(super.getResources(), AutoSizeUtils.DESIGN_HEIGHT_DP, false)
        } else {
            AutoSizeCompat.cancelAdapt(super.getResources())
        }
        return super.getResources()
    }

    /**
     * 返回[Boolean] 时拦截返回事件，返回null正常执行
     */
    open fun onBackKeyIntercept(): Boolean? {
        // A non-null value becomes onKeyDown's result for the back key (true consumes the key).
        // null falls through to the default handling.
        return null
    }

    open fun onRecycle(){
    }

    /**
     * 设置默认的白色背景
     */
    protected fun setWhiteBackground(){
        window.setBackgroundDrawable(ColorDrawable(getColor2(R.color.white)))
    }

    /**
     * 设置默认的启动页背景
     */
    protected fun setSplashBackground(){
        window.setBackgroundDrawable(getDrawableRes(R.drawable.bg_splash))
    }

    protected fun isLaunchedFromHistory(): Boolean{
        return intent.run {
            // Kotlin's infix `and` binds tighter than `==`, so this is true only when the
            // launched-from-history flag bit is set.
            flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
        }
    }

    @JvmOverloads
    protected open fun setActivityResult(resultCode: Int, data: Intent? = null) {
        setResult(resultCode, data)
    }

    override fun onDestroy() {
        // The log is flushed before super.onDestroy runs.
        FileLog.flush()
        super.onDestroy()
        setActivityDestroyed(true)
        // false only when onInitViews took the restart path, so onRecycle pairs with a completed
        // initContent.
        if (isAppReady()){
            onRecycle()
        }
    }

    protected fun setActivityDestroyed(activityDestroyed: Boolean) {
        this.activityDestroyed = activityDestroyed
    }

    open fun isAppReady(): Boolean {
        return appReady
    }

    open fun setAppReady(appReady: Boolean) {
        this.appReady = appReady
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK){
            onBackKeyIntercept() ?: super.onKeyDown(keyCode, event)
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onPause() {
        // The keyboard is hidden before the parent pauses.
        hideKeyboard()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Lets runOnce fire again, once per resume.
        runOnceFired = false
        waitingForResult = false
        if (AppUser.getCurrentUser() == null) {
            // With no user logged in, pending agree notifications are cleared and invitee
            // notifications are cancelled.
            app.petAgreeNotificationManager.clearNotifications()
            app.petInviteeNotificationManager.cancelAll()
        } else {
            // The pending state is read before openAndClear() runs, so the invitee dismissal sees
            // the earlier pending state and opens the profile only when no own message is shown.
            val hasOwn = !app.petAgreeNotificationManager.isEmpty
            app.petAgreeNotificationManager.openAndClear()
            app.petInviteeNotificationManager.dismiss(!hasOwn)
        }
        if (isMqttRequired()) {
            // Called on every resume while required, so the service is restarted if it stopped in
            // between.
            MqttService.startIfNeeded()
        }
    }

    /**
     * 在下次onResume之前[block]只会执行一次
     */
    fun runOnce(block: ()->Unit){
        // The flag is set before block runs. A runOnce call from inside block does nothing, and
        // the flag stays set if block throws. Two calls between resumes run only the first block.
        if (!runOnceFired){
            setRunOnceFired(true)
            block()
        }
    }

    protected fun setRunOnceFired(runOnceFired: Boolean) {
        this.runOnceFired = runOnceFired
    }

    /**
     * The screen has run its whole setup (views, observers, listeners).
     */
    protected fun isInitFinished(): Boolean {
        return initFinished
    }

    protected fun setInitFinished(initFinished: Boolean) {
        // The base class never writes this flag. Subclasses set it.
        this.initFinished = initFinished
    }

    /**
     * A screen that is not touchable lets no touch reach its window.
     */
    open fun setTouchable(touchable: Boolean) {
        if (touchable) {
            // FLAG_NOT_TOUCHABLE on the window blocks all touch input until it is cleared.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    override fun onStart() {
        super.onStart()
        if (!RecordDataRepository.isRecordDisabled() || isDebugBuild()) {
            // Uses the same condition as reportAppStatus. The view is recorded before the
            // page-start mark.
            this.recordPageView(createRecordParams("pv"))
            this.recordPageStart()
        }
        started = true
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        // Set after the parent call and cleared by the next onResume.
        waitingForResult = true
    }

    override fun onStop() {
        // Cleared before the stay time is recorded and before the parent stops.
        started = false
        if (!RecordDataRepository.isRecordDisabled() || isDebugBuild()) {
            this.recordPageStay(createRecordParams("ts"))
        }
        super.onStop()
    }

    open fun isMqttRequired(): Boolean {
        return mqttRequired
    }
}

/*
 * Gates app start-up on a splash screen and sends the user either to login or to the main screen.
 * On first creation it runs a fade-in animation and a current-user query side by side. Navigation
 * happens only once isCheckGooglePlay, isShowAni and either waitLoginResult or isCheckUser are all
 * set, so whichever of the two finishes last triggers it. Later requests arrive through
 * onNewIntent, because the intents from buildIntent and newRestartMainIntent carry CLEAR_TOP and
 * SINGLE_TOP. They can restart login, rerun the check, restart main or finish. lastCheck marks a
 * running check, and onRecycle tears the state down.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.lifecycleScope
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.UserStateDetails
import com.rallavex.base.utils.AppLog
import com.rallavex.base.ext.hasFlag
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivitySplashBinding
import com.rallavex.pawfit.ext.addOnEndOrCancelCallback
import com.rallavex.pawfit.ext.checkPlayServices
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setNavigationBarVisible
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.model.jsonbean.AppShortCutData
import com.rallavex.pawfit.mvp.model.jsonbean.AppStatus
import com.rallavex.pawfit.mvp.model.jsonbean.HttpTimeOut
import com.rallavex.pawfit.mvp.model.jsonbean.MapType
import com.rallavex.pawfit.mvp.viewmodel.GetUserViewModel
import com.rallavex.pawfit.value.ConstValue
import com.orhanobut.logger.Logger
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Subclasses only decide how the prepared main intent is launched; the whole splash flow lives
 * here.
 */
abstract class BaseSplashActivity : BaseSimpleActivity() {

    companion object {
        private const val TAG = "SplashActivity"
        /**
         * Extra keys written by buildIntent and newRestartMainIntent and read back in onNewIntent,
         * where only their presence or boolean value matters.
         */
        private const val EXTRA_IS_START_LOGIN = "isStartLogin"
        private const val EXTRA_IS_FRONT_END = "isFrontEnd"
        private const val EXTRA_FINISH_ALL = "finishAll"
        private const val EXTRA_RE_TO_MAIN = "RetoMain"
        private const val EXTRA_IS_OUT_OF_SESSION = "isOutOfSession"

        /**
         * Request code for ReQueryDataActivity; onActivityResult matches it together with one
         * specific result code.
         */
        private const val REQUEST_QUERY_DATA = 1624


        /**
         * A null argument leaves its extra out entirely, so onNewIntent's hasExtra checks can tell
         * "not given" apart from false. handleIntent runs before the flags are ORed in, so it can
         * add extras or flags of its own. With CLEAR_TOP and SINGLE_TOP, an existing splash in the
         * task has the activities above it cleared and receives the intent in onNewIntent. For
         * example, buildIntent(ctx, isStartLogin = false) reruns the user check if none is
         * running.
         */
        @JvmStatic
        @JvmOverloads
        fun buildIntent(
            context: Context,
            isStartLogin: Boolean? = null,
            finishAll: Boolean? = null,
            isOutSession: Boolean? = null, handleIntent: ((intent: Intent) -> Unit)? = null
        ): Intent {
            val intent = Intent(context, SplashActivity::class.java)
            if (isStartLogin != null) {
                intent.putExtra(EXTRA_IS_START_LOGIN, isStartLogin)
            }
            if (isOutSession != null) {
                intent.putExtra(EXTRA_IS_OUT_OF_SESSION, isOutSession)
            }
            if (finishAll != null) {
                intent.putExtra(EXTRA_FINISH_ALL, finishAll)
            }
            handleIntent?.invoke(intent)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            )
            return intent
        }

        /**
         * onNewIntent tests this extra before any other, so this intent always restarts main
         * whatever else it carries.
         */
        @JvmStatic
        fun newRestartMainIntent(context: Context): Intent {
            return Intent(context, SplashActivity::class.java).apply {
                putExtra(EXTRA_RE_TO_MAIN, true)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }


    private val layoutRes = R.layout.activity_splash

    private val userViewModel: GetUserViewModel by viewModel()
    private lateinit var binding: ActivitySplashBinding

    /**
     * Backs the isFirstLaunch/setFirstLaunch overrides; nothing in this class changes it besides
     * setFirstLaunch.
     */
    private var mFirstLaunch = true

    /**
     * Set when the query ends with no user or an expired session; tryStartLogin clears it before
     * launching login, so login opens once per result.
     */
    private var waitLoginResult = false

    /**
     * Remembers which login mode to open, because the launch may wait for the animation to end.
     */
    private var loginOutSession = false

    /**
     * Set only when queryUserInfo actually starts the query; while it is false, neither
     * tryStartLogin nor tryStartMain can proceed.
     */
    private var isCheckGooglePlay = false
    private var isCheckUser = false
    /**
     * Set when the fade-in ends and never cleared in this class, so later checks from onNewIntent
     * only wait for the query result.
     */
    private var isShowAni = false

    /**
     * Holds only the most recently started animator, which onRecycle cancels.
     */
    private var animator: Animator? = null

    /**
     * Stays false until any activity result arrives; until then onKeyDown swallows the back key.
     */
    private var resultReceived = false

    /**
     * True while a user check is running; any tagSuccess or tagError result and onRecycle clear
     * it, and onNewIntent will not start a second check while it is set.
     */
    private var lastCheck = false;

    private var appShortCutData: AppShortCutData? = null

    /**
     * Receives the intent built in tryStartMain, which already carries the shortcut handling taken
     * from the splash intent.
     */
    abstract fun startMainActivity(toMainIntent: Intent)


    /**
     * initContent reads the previous status before this overwrites it, so NORMAL at that point
     * means the process kept running, while KILL is left by onRecycle.
     */
    private fun initAppStatus() {
        AppLog.debugDefaultTag("initAppStatus")
        app.appStatus = AppStatus.NORMAL
    }

    /**
     * With the GMAP map type the query runs only if checkPlayServices passes; any other type skips
     * that check. When the query is skipped, isCheckGooglePlay stays false and the splash never
     * navigates on its own.
     */
    private fun queryUserInfo() {
        app.mapType = ConstValue.resolveMapType(app)
        val showLocation = MapType.GMAP != app.mapType || checkPlayServices()

        if (showLocation) {
            isCheckGooglePlay = true
            userViewModel.startQueryCurrentUser(
                3,
                timeOut = HttpTimeOut()
            )
        }
    }

    private fun configureWindow() {
        setNavigationBarVisible(false)
    }


    /**
     * Any result first clears lastCheck so onNewIntent may start another check. Unknown success
     * tags are ignored, and unknown error tags only show a toast. On QueryUserFail,
     * ReQueryDataActivity is opened for a result inside launchWhenCreated, which holds the launch
     * until the lifecycle is at least CREATED.
     */
    private fun initViewModel() {
        userViewModel.tagSuccess.observe(this) {
            lastCheck = false
            when (it.tag) {
                "QueryUserSuccess" -> onMainUserReady()

                "QueryUserNone" -> onLoginResult(false)

            }
        }

        userViewModel.tagError.observe(this) {
            lastCheck = false
            when (it.tag) {
                "QueryUserOutSession" -> onLoginResult(true)

                "QueryUserFail" -> {
                    lifecycleScope.launchWhenCreated {
                        this@BaseSplashActivity.startActivityForResult(
                            ReQueryDataActivity.createIntent(this@BaseSplashActivity),
                            REQUEST_QUERY_DATA
                        )
                    }
                    showToast(it.throwable.getErrorMessage())
                }

                else -> showToast(it.throwable.getErrorMessage())
            }
        }
    }

    /**
     * The flags are stored first, because tryStartLogin is blocked until the animation ends, and
     * the animation's end callback then calls it again with these values.
     */
    private fun onLoginResult(isOutSession: Boolean) {
        loginOutSession = isOutSession
        waitLoginResult = true
        tryStartLogin()
    }

    /**
     * Also reached from the restart-main path in onNewIntent, which skips the query; main opens
     * there only if an earlier check already set isCheckGooglePlay and isShowAni.
     */
    private fun onMainUserReady() {
        isCheckUser = true
        tryStartMain()
    }

    /**
     * The 300 ms fade's end-or-cancel callback sets isShowAni and then retries whichever result
     * arrived first. Login is tried before main when waitLoginResult is set.
     */
    private fun startFadeInAnimation() {
        val ani = ValueAnimator.ofFloat(0f, 1f)
        ani.duration = 300L
        Logger.d("Login fail isShowAni = $isShowAni")
        ani.interpolator = AccelerateInterpolator()
        ani.addUpdateListener(this::onAnimationUpdate)

        ani.addOnEndOrCancelCallback {
            isShowAni = true

            if (waitLoginResult) {
                tryStartLogin()
            } else if (isCheckUser) {
                tryStartMain()
            }
        }

        animator = ani
        ani.start()
    }

    private fun onAnimationUpdate(animation: ValueAnimator) {
        val value = (animation.animatedValue as Float)
    }

    /**
     * With showAniToLogin set, a 500 ms animation starts after a 200 ms delay. Login then opens
     * for a result with a shared-element transition on the app icon. Otherwise login opens at once
     * with startActivity. Both paths check isDestroyed before launching.
     */
    private fun startLoginWithAnimation(showAniToLogin: Boolean = false, isOutOfSession: Boolean) {
        if (showAniToLogin) {

            val anim = ValueAnimator.ofFloat(0f, 1f)
            anim.interpolator = AccelerateInterpolator()
            anim.duration = 500L
            anim.addUpdateListener { onScaleUpdate(anim, it) }
            anim.startDelay = 200
            anim.addOnEndOrCancelCallback {
                if (!isDestroyed) {
                    lifecycleScope.launchWhenCreated {
                        this@BaseSplashActivity.startActivityForResult(
                            BaseLoginKtActivity.createLoginIntent(this@BaseSplashActivity, isOutOfSession),
                            0,
                            ActivityOptionsCompat
                                .makeSceneTransitionAnimation(
                                    this@BaseSplashActivity, binding.ivAppIcon,
                                    getString2(R.string.view_app_icon)
                                )
                                .toBundle()
                        )
                    }
                }
            }

            animator = anim
            anim.start()
        } else {
            if (!isDestroyed) {
                lifecycleScope.launchWhenCreated {
                    startActivity(
                        BaseLoginKtActivity.createLoginIntent(this@BaseSplashActivity, isOutOfSession)
                    )
                }
            }
        }
    }

    private fun onScaleUpdate(anim: ValueAnimator, animation: ValueAnimator) {
        anim.interpolator = AccelerateInterpolator()
        val value = (animation.animatedValue as Float)
    }

    /**
     * Example: the query reports "QueryUserNone" at 100 ms and the fade ends at 300 ms. The first
     * call fails because isShowAni is still false, and the call from the animation callback
     * passes.
     */
    private fun tryStartLogin() {
        Logger.d("Login fail isCheckGooglePlay = $isCheckGooglePlay && isShowAni = $isShowAni && isCheckLoginUser = $waitLoginResult")
        if (isCheckGooglePlay && isShowAni && waitLoginResult) {
            waitLoginResult = false
            // All initial finish, can start login
            startLoginWithAnimation(false, loginOutSession)
        }
    }

    /**
     * Clearing isCheckUser before launching stops a second trigger (animation end or restart poll)
     * from opening main twice. Inside the createIntent lambda, the splash's own intent is parsed
     * for a shortcut and applied to the main intent, so a shortcut that opened the splash carries
     * through.
     */
    private fun tryStartMain() {
        Logger.d("Login fail isCheckGooglePlay = $isCheckGooglePlay && isShowAni = $isShowAni && isCheckMainUser = $isCheckUser isDestroyed = $isDestroyed")
        if (isCheckGooglePlay && isShowAni && isCheckUser) {
            isCheckUser = false

            if (!isActivityDestroyed()) {
                val shortcutManager = app.shortcutsManager
                startMainActivity(
                    BaseMainActivity.createIntent(this) { intent ->
                        val action = shortcutManager.parseShortcut(getIntent())
                        shortcutManager.handleShortcut(intent, action)
                    }
                )
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    /**
     * The binding kept here is used by onPostUpdate, initContent and onNewIntent.
     */
    override fun createView(): View {
        binding = ActivitySplashBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * The splash layout, window background and logos each pick between a light and a dark resource
     * through getDarkUtils; initContent triggers this with dispatchUpdate(true).
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        binding.restartMain.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.clRoot.setBackgroundResource(
            getDarkUtils().selectRes(R.drawable.bg_splash, R.drawable.bg_splash_dark)
        )
        window.setBackgroundDrawableResource(
            getDarkUtils().selectRes(R.drawable.bg_splash, R.drawable.bg_splash_dark)
        )
        binding.ivAppIcon.setImageResource(
            getDarkUtils().selectRes(R.drawable.ic_app_icon, R.drawable.ic_app_icon_dark)
        )
        binding.ivAppTextLogo.setImageResource(
            getDarkUtils().selectRes(R.drawable.ic_pet_tracking_specialists, R.drawable.ic_pet_tracking_specialists_dark)
        )
    }

    override fun getLayoutResId(): Int {
        return layoutRes
    }

    /**
     * checkDesktopLaunch runs first, so a duplicate launcher instance finishes before observers or
     * clients are set up. recreate must be read before initAppStatus overwrites the status.
     * Example: a restored instance with NORMAL status starts nothing, while one created after
     * onRecycle (KILL) starts the holder, the fade and the query.
     */
    @SuppressLint("CheckResult")
    override fun initContent(savedInstanceState: Bundle?) {
        Logger.d("Splash onNewIntent init ${savedInstanceState == null}")
        binding.restartMain.visibility = View.GONE
        if (checkDesktopLaunch()) {
            AppLog.debugDefaultTag("finishIfRoot return")
            return
        }
        resultReceived = false

        configureWindow()
        initViewModel()

        val recreate = app.appStatus == AppStatus.NORMAL

        initAppStatus()

        initAwsClient()

        lastCheck = false

        // 防止app运行中recreate()时又触发登录
        if (savedInstanceState == null || !recreate) {
            app.userOnlineStatusHolder.start()
            lastCheck = true
            dispatchUpdate(true)
            startFadeInAnimation()
            queryUserInfo()
        }
    }

    /**
     * Only a non-root instance launched as MAIN with the LAUNCHER category finishes here. Every
     * other launch, root or not, continues into initContent.
     */
    private fun checkDesktopLaunch(): Boolean {
        if (!isTaskRoot) {
            AppLog.debugDefaultTag("Splash onNewIntent not TaskRoot")
            // Android launched another instance of the root activity into an existing task
            // so just quietly finish and go away, dropping the user back into the activity
            // at that they left off
            val intent = intent
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    Logger.d("Splash start from desktop")
                    setAppReady(false)
                    finish()
                    return true
                }
            }
        } else {
            AppLog.debugDefaultTag("Splash onNewIntent TaskRoot")
        }
        return false
    }


    /**
     * The result is ignored and errors are only logged, so the splash flow never waits on this
     * client.
     */
    private fun initAwsClient() {
        // The served SDK's initialize reads res/raw/awsconfiguration.json and gives the client its
        // Cognito identity (its InitializeBuilder form leaves the client without one).
        AWSMobileClient.getInstance().initialize(applicationContext, object : Callback<UserStateDetails> {
            override fun onResult(result: UserStateDetails) {}
            override fun onError(e: Exception) = AppLog.e("AWSMobileClient", AppLog.getStackTraceString(e))
        })
    }


    override fun isFirstLaunch(): Boolean {
        return mFirstLaunch
    }

    override fun setFirstLaunch(firstLaunch: Boolean) {
        mFirstLaunch = firstLaunch
    }

    /**
     * Any result enables the back key. Only REQUEST_QUERY_DATA returning 899 opens login, in
     * out-of-session mode; every other result does nothing further.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultReceived = true
        AppLog.debugDefaultTag("splash onActivityResult $requestCode $resultCode")
        if (requestCode == REQUEST_QUERY_DATA && resultCode == 899) {
            startLoginWithAnimation(false, true)
        }
    }

    /**
     * Blocks back until an activity result has arrived, so the user cannot leave during the
     * initial check.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && !resultReceived) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Checks run in a fixed order: restart main first, then the start-login extra, then
     * finish-all. An intent carrying both the start-login and finish-all extras therefore does not
     * finish.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setNavigationBarVisible(false)

        var extra = intent?.extras;
        var clearTop = intent.hasFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        var singleTop = intent.hasFlag(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        var newTask = intent.hasFlag(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppLog.debug("onNewIntent $extra $clearTop $singleTop $newTask" )

        if (intent == null) {
            return
        }
        binding.restartMain.visibility = View.GONE
        Logger.d("Splash onNewIntent")
        if (intent.hasExtra(EXTRA_RE_TO_MAIN)) {
            AppLog.debugDefaultTag("onNewIntent intent.hasExtra(EXTRA_RE_TO_MAIN)")

            setNavigationBarVisible(true);
            binding.restartMain.visibility = View.VISIBLE
            val start = System.currentTimeMillis()
            // The loop runs in lifecycleScope, so destroying the activity cancels it through
            // isActive. The delay comes before each check. Example: if the callbacks stay busy for
            // 250 ms, the checks at about 100 and 200 ms fail and main is restarted at about 300
            // ms.
            lifecycleScope.launch {
                // poll every 100ms until the lifecycle callbacks are no longer busy, then restart main
                while (isActive) {
                    delay(100);
                    if (!app.lifeCycleCallbacks.isBusy()) {
                        AppLog.debugDefaultTag(
                            "restart main delay = ${System.currentTimeMillis() - start}ms"
                        )
                        this@BaseSplashActivity.onMainUserReady()
                        return@launch;
                    }
                }
            }
            return
        }

        if (intent.hasExtra(EXTRA_IS_START_LOGIN)) {
            if (intent.getBooleanExtra(EXTRA_IS_START_LOGIN, true)) {
                AppLog.debugDefaultTag("onNewIntent EXTRA_IS_START_LOGIN = true")
                Logger.d( "Splash onNewIntent true")
                // Login opens in out-of-session mode only when the intent asks for it, and
                // defaults to false otherwise.
                startLoginWithAnimation(
                    false,
                    intent.getBooleanExtra(EXTRA_IS_OUT_OF_SESSION, false)
                )
            } else {
                AppLog.debugDefaultTag("onNewIntent EXTRA_IS_START_LOGIN = false, startToCheck = $lastCheck")
                Logger.d( "Splash onNewIntent false")
                // Restarts the check only when none is running. The check's result clears
                // lastCheck so this can run again.
                if (!lastCheck) {
                    lastCheck = true
                    startFadeInAnimation()
                    queryUserInfo()
                }
            }
        } else if (intent.hasExtra(EXTRA_FINISH_ALL)) {
            AppLog.debugDefaultTag("onNewIntent FINISH_ALL")
            Logger.d("Splash onNewIntent null")
            finish()
        }
    }

    /**
     * Stops the online status holder, marks the app as killed and cancels the running animation.
     */
    override fun onRecycle() {
        // The KILL status set here is what initContent reads on the next creation to decide
        // whether to restart the check. Clearing lastCheck lets a later onNewIntent start a new
        // one.
        app.userOnlineStatusHolder.stop()
        app.appStatus = AppStatus.KILL
        lastCheck = false
        if (animator != null) {
            animator!!.cancel()
        }

    }
}

/*
 * Runs the login screen: it resets app-wide state left by an earlier session, fills the form from
 * a remembered account, and starts password, saved-session or social logins through
 * LoginViewModel, GetUserViewModel and the social presenter. Results come back through the
 * view-model observers, the presenter callbacks (showFail, showSuccess, showSocialUser,
 * showNewSocialUser) and onActivityResult, and every successful path ends in the subclass's
 * openMainScreen. While a request runs, touchEditVisible shows a touch-absorbing view and makes
 * every click handler return early. initContent registers with EventBus and onRecycle unregisters
 * and disposes both presenters, so the two must stay paired.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.annotation.LayoutRes
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.util.DoubleClickChecker
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ActivityLoginKtBinding
import com.rallavex.pawfit.ext.addTextChangedCallback
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.getStringValue
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.hideKeyboard
import com.rallavex.pawfit.ext.isDebugBuild
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.setOnNextListener
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.showToastRes
import com.rallavex.pawfit.login_socail
import com.rallavex.pawfit.mvp.contract.AccountContract
import com.rallavex.pawfit.mvp.contract.ActivityResultListener
import com.rallavex.pawfit.mvp.contract.LoginContract
import com.rallavex.pawfit.mvp.contract.SocialLoginContact
import com.rallavex.pawfit.mvp.holder.IThirdPartLoginContract
import com.rallavex.pawfit.mvp.model.jsonbean.LoginAccount
import com.rallavex.pawfit.mvp.model.jsonbean.SocialUser
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.SocialLoginDialog
import com.rallavex.pawfit.mvp.ui.holder.ProtocolDialog
import com.rallavex.pawfit.mvp.ui.messenger.message.ResetPwdMsg
import com.rallavex.pawfit.mvp.viewmodel.GetUserViewModel
import com.rallavex.pawfit.mvp.viewmodel.LoginViewModel
import com.rallavex.pawfit.point.UiPointor
import com.rallavex.pawfit.point.recordPageView
import com.rallavex.pawfit.point.recordPoint
import com.rallavex.pawfit.value.ConstValue
import com.rallavex.pawfit.value.TypeConst
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * 登录页面 Activity
 */
abstract class BaseLoginKtActivity : BaseSimpleActivity(), SocialLoginContact.IView,
    AccountContract.IView, UiPointor, IThirdPartLoginContract {

    companion object {
        /**
         * Shared by the sign-up and social-register screens, so onActivityResult handles both the
         * same way: RESULT_OK opens the main screen and anything else reloads the remembered
         * account.
         */
        private const val REQUEST_CODE_LOGIN = 2403
        private const val EXTRA_OUT_OF_SESSION = "isOutOfSession"

        @JvmStatic
        fun createLoginIntent(context: Context, isOutOfSession: Boolean = false): Intent {
            return Intent(context, LoginKtActivity::class.java).apply {
                putExtra(EXTRA_OUT_OF_SESSION, isOutOfSession)
            }
        }

    }


    /**
     * Assigned in createView. Every member that reads it depends on createView having run before
     * it.
     */
    protected lateinit var binding: ActivityLoginKtBinding
    @LayoutRes
    override fun getLayoutResId() = R.layout.activity_login_kt
    private val loginViewModel: LoginViewModel by viewModel()
    private val userViewModel: GetUserViewModel by viewModel()
    /**
     * Koin hands this activity to the presenter as its view. onRecycle disposes it together with
     * accountPresenter.
     */
    private val socialPresenter: SocialLoginContact.Presenter by inject { parametersOf(this) }
    private val accountPresenter: AccountContract.Presenter by inject { parametersOf(this) }
    private val socialLogin: login_socail by lazy {
        login_socail(this)
    }
    /**
     * Used only by onKeyDown for the press-back-twice-to-exit behaviour.
     */
    private val doubleClickChecker = DoubleClickChecker()
    /**
     * Created on first use in initContent, where its agree listener is set before showIfNeeded is
     * called.
     */
    private val protocolDialog: ProtocolDialog by lazy {
        ProtocolDialog(
            this,
            app.getUserStore()
        )
    }
    /**
     * Only showNewSocialUser sets this, and nothing in this class sets it back. Once it is true,
     * showLoadingDialog and hideLoadingDialog leave the confirm button and the keyboard alone.
     */
    private var loadingSuppressed = false

    /**
     * 用户是否操作过 社交账号 登录
     * 表示正在等待结果
     */
    private var loginInProgress: Boolean = false

    /**
     * 加载 第三方登录 对话框
     */
    private var socialDialog: SocialLoginDialog? = null

    /**
     * 是否显示 blocker TextView
     */
    private var touchEditVisible: Boolean = false

    /**
     * 上次选中的账号
     */
    private var savedAccount: LoginAccount? = null
    /**
     * Refreshed on creation and on each onStart. It becomes the time of the page-view record sent
     * after the terms are agreed.
     */
    protected var lastActiveTime = System.currentTimeMillis()

    override fun initContent(savedInstanceState: Bundle?) {
        setWhiteBackground()
        lastActiveTime = System.currentTimeMillis()
        // These steps clear state from any previous signed-in session (notifications, scanned
        // devices, locations, tasks, current user, MQTT host) before a new login can start.
        app.petInviteeNotificationManager.cancelAll()
        app.keepBleScanner.devicesMap.clear()
        app.p3PowerSaveModeNotificationManager.clear()
        // Keeps the app from logging itself back in while this screen is showing.
        app.recordRepository.autoLogin = false
        app.p3UpgradeSuccessManager.clear()
        observeViewModels()
        getDarkUtils().applyStatusBarDarkFont(this)
        setTouchEditVisible(false)
        initEvents()
        loadSavedAccount()
        app.isFrontEnd = false
        // Pairs with the unregister in onRecycle. The registration is what lets onMessage receive
        // ResetPwdMsg.
        EventBus.getDefault().register(this)

        app.currentUser = null
        app.recordRepository.lastMqttHost = ""
        AppUser.currentUser()?.familyFriends = null
        app.petAgreeNotificationManager.clearNotifications()
        app.deviceLocations.clear()
        app.taskLinkList.clear()
        // The listener runs only when the user agrees. The page view is recorded only in non-debug
        // builds, stamped with lastActiveTime.
        protocolDialog.setOnAgreeListener {
            // The terms are agreed: the map SDKs may run from now on (later starts set this up in App).
            ConstValue.setupMapPrivacy(this, "AMapSDk")
            if (!isDebugBuild()) {
                recordPageView {
                    it.time = lastActiveTime
                }
            }
        }
        protocolDialog.showIfNeeded()

        //系统退出登录 提示
        if (intent.getBooleanExtra(EXTRA_OUT_OF_SESSION, false)) {
            intent.removeExtra(EXTRA_OUT_OF_SESSION)
            showSessionExpiredDialog()
        }

        dispatchUpdate(true)
    }

    /**
     * When isInit is true, initContent has already set the status-bar font, so only later updates
     * reapply it. Background, field icons, text colours and the logo are re-themed every time.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        if (!isInit) {
            //初始化的时候已经调用
            getDarkUtils().applyStatusBarDarkFont(this)
        }
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.peivAccount.applyTheme(true)
        getDarkUtils().tintImage(
            binding.peivAccount.getIcon(),
            darkColor = getDarkUtils().getImageTint()
        )

        binding.peivPassword.applyTheme(true)
        getDarkUtils().tintImage(
            binding.peivPassword.getIcon(),
            darkColor = getDarkUtils().getImageTint()
        )
        binding.tvLoginWith.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.btnConfirm.applyTheme(isInit)
        binding.tvLoginWith.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.divLine.setBackgroundColor(getDarkUtils().getTextPrimaryColor())
        binding.tvNotRegister.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.ivLogo.setImageResource(getDarkUtils().selectRes(R.drawable.ic_app_icon_2,R.drawable.ic_app_icon_2_dark))
    }

    /**
     * loginInProgress is cleared for every type. The three named types also dismiss the social
     * dialog. Failures show msg in the persistent warning row, while cancel and miss only toast
     * it. A null msg shows nothing, and unknown types only reset the flag.
     */
    override fun showFail(type: String, msg: String?) {
        loginInProgress = false
        when (type) {
            LoginContract.loginFail, "SocialLoginFail" -> {
                socialDialog?.dismissAllowingStateLoss()
                socialDialog = null
                if (msg != null) {
                    showWarning(msg)
                }
            }
            "SocialLoginCancel" -> {
                socialDialog?.dismissAllowingStateLoss()
                socialDialog = null
                if (msg != null) {
                    showToast(msg)
                }
            }
            "SocialLoginMiss" -> {
                socialDialog?.dismissAllowingStateLoss()
                socialDialog = null
                if (msg != null) {
                    showToast(msg)
                }
            }
            else -> {
            }
        }
    }

    /**
     * "SocialLoginSuccess" only marks the login as in progress; the outcome arrives later through
     * showSocialUser, showNewSocialUser or showFail. loginSuccess opens the main screen unless the
     * activity is already destroyed.
     */
    override fun showSuccess(type: String, msg: String?) {
        when (type) {
            LoginContract.loginSuccess -> {
                if (isDestroyed) {
                    return
                }
                socialDialog?.dismissAllowingStateLoss()
                socialDialog = null
                openMainScreen(BaseMainActivity.createIntent(this))
            }
            "SocialLoginSuccess" -> {
                loginInProgress = true
            }
            else -> {
            }
        }
    }

    /**
     * Sends the social user to the register screen. The result comes back in onActivityResult
     * under REQUEST_CODE_LOGIN. launchWhenCreated plus the isDestroyed check keep
     * startActivityForResult from running on a dead activity.
     */
    override fun showSocialUser(user: SocialUser) {
        socialDialog?.dismissAllowingStateLoss()
        socialDialog = null
        lifecycleScope.launchWhenCreated {
            if (isDestroyed) {
                return@launchWhenCreated
            }
            startActivityForResult(SocialRegisterActivity.createIntent(this@BaseLoginKtActivity,user),REQUEST_CODE_LOGIN)
        }
    }

    /**
     * Logs in directly with the account, password and unionId carried by the social user.
     * runWithTitle calls showLoadingDialog before this lambda sets loadingSuppressed. So on the
     * first call the button spinner still starts and the keyboard is hidden, and from then on show
     * and hide skip the button.
     */
    override fun showNewSocialUser(user: SocialUser) {
        runWithTitle {
            loadingSuppressed = true
            loginViewModel.loginWithSocial(userViewModel, user.account, user.pwd, user.unionId)
        }
    }

    override fun getPageName(): String {
        return "login"
    }

    override fun getActivity(): Activity {
        return this
    }

    override fun createView(): View {
        binding = ActivityLoginKtBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Returns without touching the form when there is no current account or it is not remembered.
     * Otherwise it fills email and password and keeps the account in savedAccount for the shortcut
     * in the confirm handler. Focus moves to the hidden etHint so neither field opens the
     * keyboard.
     */
    fun loadSavedAccount() {
        val account = accountPresenter.currentAccount() ?: return
        if (!account.isRemembered) {
            return
        }
        savedAccount = account
        binding.peivAccount.content = account.email.orEmpty()
        binding.peivPassword.setContent(account.password.orEmpty())
        binding.includeHideText.etHint.requestFocus()
    }


    /**
     * Always returns null and never creates a Dialog. It clears the warning, shows the touch
     * blocker and parks focus on etHint. Unless loadingSuppressed is set, it also hides the
     * keyboard and puts the confirm button into its loading state.
     */
    fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        showWarning(null)
        setTouchEditVisible(true)
        binding.includeHideText.etHint.requestFocus()
        if (loadingSuppressed) {
            return null
        }
        hideKeyboard()
        binding.btnConfirm.isLoading = true
        return null
    }

    /**
     * Always returns null. It removes the touch blocker, and resets the button only when
     * loadingSuppressed is false.
     */
    fun hideLoadingDialog(): Dialog? {
        setTouchEditVisible(false)
        if (loadingSuppressed) {
            return null
        }
        binding.btnConfirm.isLoading = false
        return null
    }

    /**
     * Undoes what initContent set up: listeners, EventBus registration and both presenters.
     */
    override fun onRecycle() {
        getActivityResultListeners().clear()
        setSplashBackground()
        EventBus.getDefault().unregister(this)
        socialPresenter.dispose()
        accountPresenter.dispose()
    }

    /**
     * Only a back key-down counts. The first press shows a tip and a confirming second press exits
     * the whole app. Every other key goes to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val isWorked = doubleClickChecker.handleDoubleClick(needHandler = {
            keyCode == KeyEvent.KEYCODE_BACK && event?.action == MotionEvent.ACTION_DOWN
        }, onFirst = {
            showToastRes(R.string.tip_ensure_exit)
        }, onEnsure = {
            app.exitApp()
        })
        return if (isWorked) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(msg: ResetPwdMsg?){
        if (msg == null) {
            return
        }
        if (binding.peivAccount.content.equals(msg.account, true)){
            loadSavedAccount()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLog.debugWithTag("LoginResult", "requestCode=$requestCode, resultCode=$resultCode")
        // TypeConst handles the result before the login-specific branch and before the registered
        // listeners.
        TypeConst.onActivityResult(this, requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_LOGIN && !isDestroyed) {
            if (resultCode == Activity.RESULT_OK) {
                // Sets the eye flag back to false so that the next focus on the password field
                // clears it (see the focus listener in initEvents).
                binding.peivPassword.let {
                    it.setEyeVisiable(false)
                    openMainScreen(
                        BaseMainActivity.createIntent(
                            this,
                            true
                        )
                    )
                }
            } else {
                loadSavedAccount()
            }
        }
        // The try wraps the whole loop, so a throwing listener is logged and the listeners after
        // it are skipped.
        try {
            getActivityResultListeners().forEach {
                it.onActivityResult(requestCode, resultCode, data)
            }
        } catch (e: Throwable) {
            AppLog.errorWithTag("activityResultListeners", AppLog.getStackTraceString2(e))
        }
    }

    override fun onResume() {
        super.onResume()
        // Coming back without a success callback means the "Wechat" flow did not report a result,
        // so its waiting dialog is removed instead of staying over the form.
        if (!loginInProgress && socialDialog?.isAdded == true && socialDialog?.loginType() == "Wechat") {
            socialDialog?.dismissAllowingStateLoss()
            socialDialog = null
        }
    }

    override fun onStart() {
        super.onStart()
        lastActiveTime = System.currentTimeMillis()
    }

    override fun onStop() {
        // Unlike onResume, this dismisses the "Wechat" dialog whatever loginInProgress holds. It
        // runs before super.onStop.
        if (socialDialog?.isAdded == true && socialDialog?.loginType() == "Wechat") {
            socialDialog?.dismissAllowingStateLoss()
            socialDialog = null
        }
        super.onStop()
    }

    /**
     * The observers are tied to this activity's lifecycle, so results reach the UI only while it
     * is at least started.
     */
    private fun observeViewModels() {
        loginViewModel.tagError.observe(this) {
            onLoginFailed(it)
        }
        userViewModel.tagSuccess.observe(this) {
            onUserQuerySucceeded(it)
        }
        userViewModel.tagError.observe(this) {
            onUserQueryFailed(it)
        }
    }

    /**
     * Only the "Login Fail" tag resets the UI and shows the error. Any other tag just clears
     * loginInProgress.
     */
    private fun onLoginFailed(throwable: TagThrowable) {
        val tag = throwable.tag
        val throwable2 = throwable.throwable
        loginInProgress = false
        if (tag == "Login Fail") {
            hideLoadingDialog()
            socialDialog?.dismissAllowingStateLoss()
            socialDialog = null
            showWarning(throwable2.getErrorMessage())
        }
    }

    private fun onUserQuerySucceeded(success: TagSuccess) {
        if (success.tag == "QueryUserSuccess" && !isDestroyed) {
            openMainScreen(BaseMainActivity.createIntent(this))
        }
    }

    /**
     * "QueryUserOutSession" shows the session dialog and passes null, which clears the warning
     * row. Every other tag shows the throwable's message. Both ways the loading state and the
     * social dialog are cleared.
     */
    private fun onUserQueryFailed(throwable: TagThrowable) {
        val tag = throwable.tag
        val throwable2 = throwable.throwable
        val errorMsg = if (tag == "QueryUserOutSession") {
            showSessionExpiredDialog()
            null
        } else if (tag == "QueryUserFail") {
            throwable2.getErrorMessage()
        } else {
            throwable2.getErrorMessage()
        }
        loginInProgress = false
        hideLoadingDialog()
        socialDialog?.dismissAllowingStateLoss()
        socialDialog = null
        showWarning(errorMsg)
    }

    /**
     * 当用户 session 过期后，弹出 dialog 提示用户当前账号存在问题
     */
    private fun showSessionExpiredDialog() {
        // Debug builds get a clickable "learn more" link that opens the help page once through
        // runOnce. Release builds show plain text.
        AppInfoDialogFragment.Builder()
            .setTitleRes(R.string.title_session_id_expired_or_family_card)
            .apply {
                if (isDebugBuild()) {
                    setContent(
                        TextStyleBuilder()
                            .append(getString2(R.string.error_session_id_expired_or_family_card))
                            .append(" ")
                            .append(getString2(R.string.learn_more))
                            .colorRes(R.color.colorPrimaryDark)
                            .underline()
                            .clickable {
                                recordPoint("clk_carepet_learn_more")
                                runOnce {
                                    startActivity(
                                        RemoteHtmlActivity.createIntent(
                                            this@BaseLoginKtActivity,
                                            getString2(R.string.title_help),
                                            ConstValue.getHelpUrl(),
                                            "PetShare"
                                        )
                                    )
                                }
                            }
                            .build()
                    )
                } else {
                    setContent(getString2(R.string.error_session_id_expired_or_family_card))
                }
            }
            .setLink(true).setSignalMode(true).setPositiveRes(R.string.choice_ok).build2()
            .showDialog(supportFragmentManager)
    }

    /**
     * 配置所有监听
     */
    private fun initEvents() {
        binding.peivAccount.setMaxContentLength(1000)
        // Returning false leaves the IME action to its default handling after focus moves to the
        // password field.
        binding.peivAccount.editText.setOnNextListener {
            binding.peivPassword.editText.showKeyboardAndFocus()
            false
        }
        binding.peivPassword.setMaxContentLength(1000)
        // While the eye flag is false, the first focus on the password field clears its text and
        // sets the flag. A prefilled saved password is therefore wiped as soon as the user taps in
        // to type.
        binding.peivPassword.setEyeVisiable(false)
        // Consuming the long click and disabling long-click together keep the paste menu from
        // opening on the password field.
        binding.peivPassword.editText.setOnLongClickListener {
            //禁止 粘贴
            return@setOnLongClickListener true
        }
        binding.peivPassword.editText.setLongClickable(false)
        binding.peivPassword.editText
            .setOnFocusChangeListener { v: View?, hasFocus: Boolean ->
                if (hasFocus && !binding.peivPassword.getEyeVisiable()) {
                    binding.peivPassword.let {
                        it.setEyeVisiable(true)
                        it.editText.setText("")
                    }
                } else {
                    binding.peivPassword.onFocusStateChanged(hasFocus)
                }
            }
        // Routes the keyboard Done action through the confirm button, so it runs the same checks
        // and login.
        binding.peivPassword.editText.setOnDoneListener {
            binding.btnConfirm.callOnClick()
            true
        }

        binding.tvSignUp.onClick {
            // Click handlers return early while the touch blocker is up, so a second request
            // cannot start during the first.
            if (touchEditVisible) {
                return@onClick
            }
            lifecycleScope.launchWhenCreated {
                if (isDestroyed) {
                    return@launchWhenCreated
                }
                recordPoint("clk_login_sign_up")
                runOnce {
                    startActivityForResult(
                        UserRegisterActivity.createIntent(this@BaseLoginKtActivity),
                        REQUEST_CODE_LOGIN
                    )
                }
            }
        }

        binding.tvForgotPassword.onClick {
            if (touchEditVisible) {
                return@onClick
            }
            lifecycleScope.launchWhenCreated {
                recordPoint("clk_login_reset_pwd")
                if (isDestroyed) {
                    return@launchWhenCreated
                }
                runOnce {
                    startActivity(ResetPasswordActivity.newIntent(this@BaseLoginKtActivity))
                }
            }
        }

        // Checks run in order: an empty trimmed account warns with the email label before the
        // password is checked. A password of spaces counts as empty because it is trimmed here.
        binding.btnConfirm.onClick {
            if (touchEditVisible) {
                return@onClick
            }
            recordPoint("clk_login_login")
            showWarning(null)
            val account = getAccountText()
            val password = binding.peivPassword.getContent().trim()
            if (account.isEmpty()) {
                val msg = getCurrentLanguage().bindText(
                    "TYPE_NOT_BE_EMPTY", getStringValue(
                        R.string.email
                    )
                )
                showWarning(msg)
                return@onClick
            }
            if (password.isEmpty()) {
                val msg = getCurrentLanguage().bindText(
                    "TYPE_NOT_BE_EMPTY",
                    getStringValue(R.string.hint_user_password)
                )
                showWarning(msg)
                return@onClick
            }
            savedAccount?.let {
                if (it.loginType == 1 && it.email == getAccountText() && savedAccount?.password == binding.peivPassword.getContent()
                ) {
                    runWithTitle {
                        loginViewModel.login(userViewModel, it.sid.orEmpty(), Const.buildDigest(it.sid))
                    }
                    return@onClick
                }
            }
            runWithTitle {
                loginViewModel.login(
                    userViewModel,
                    getAccountText(),
                    binding.peivPassword.getContent()
                )
            }
        }

        // Consumes every touch, so while it is visible nothing under it reacts.
        binding.vTouchEdit.setOnTouchListener { _, _ -> true }

        // Either social view may be null, in which case that login option is not wired at all.
        socialLogin.placeholder?.let { tv ->
            tv.onClick {
                if (touchEditVisible) {
                    return@onClick
                }
                recordPoint("clk_login_by_facebook")
                showSocialLogin("Facebook")
            }
        }

        socialLogin.wechatIcon?.let { tv ->
            tv.onClick {
                if (touchEditVisible) {
                    return@onClick
                }
                recordPoint("clk_login_by_wechat")
                showSocialLogin("Wechat")
            }
        }

        binding.apply {
            // Sets the button state once for the prefilled values, then again after every change
            // to either field.
            updateConfirmButton()
            peivAccount.editText.addTextChangedCallback { _, _, _, _ ->
                updateConfirmButton()
            }
            peivPassword.editText.addTextChangedCallback { _, _, _, _ ->
                updateConfirmButton()
            }
        }
    }

    /**
     * Loading state comes first, so the blocker is up before the login call can report back.
     */
    private fun runWithTitle(login: () -> Unit) {
        showLoadingDialog(getString2(R.string.title_login), null)
        login()
    }

    private fun updateConfirmButton() {
        binding.btnConfirm.isButtonEnabled = (binding.peivAccount.editText.text?.isNotBlank() == true
                && binding.peivPassword.editText.text?.isNotBlank() == true)
    }

    private fun onTouchEditLongClick(view: View): Boolean {
        if (touchEditVisible) {
            return true
        }
        TypeConst.onLoginSuccess(this)
        return true
    }

    private fun onTypeLongClick(view: View): Boolean {
        TypeConst.onDestroy(this)
        return true
    }

    /**
     * 判断是否能够点击 blockerTextView
     */
    private fun setTouchEditVisible(value: Boolean) {
        touchEditVisible = value
        binding.vTouchEdit.setVisibility(if (value) View.VISIBLE else View.GONE)
    }

    /**
     * 显示第三方登录
     */
    private fun showSocialLogin(type: String) {
        // Shows a dialog for the chosen type and starts the presenter's flow. When the callback
        // reports first=true and that dialog is no longer added (for example, dismissed in
        // onStop), a new one with an empty type replaces it.
        val dialog = SocialLoginDialog.newInstance(type)
        dialog.show(supportFragmentManager)
        socialDialog = dialog
        socialPresenter.loginWithSocial(type, this) { first ->
            if (!first) {
                return@loginWithSocial
            }
            if (socialDialog?.isAdded != true) {
                val mgr = SocialLoginDialog.newInstance("")
                mgr.show(supportFragmentManager)
                socialDialog = mgr
            }
        }
    }
    /**
     * Null hides the icon with INVISIBLE, so the warning row keeps its space and the layout does
     * not shift.
     */
    private fun showWarning(warning: CharSequence?) {
        if (warning != null) {
            binding.ivWarning.setVisibility(View.VISIBLE)
            binding.tvWarningText.setText(warning)
        } else {
            binding.ivWarning.setVisibility(View.INVISIBLE)
            binding.tvWarningText.setText("")
        }
    }


    private fun getAccountText(): String {
        return binding.peivAccount.content.trim()
    }

    /**
     * Filled by callers through getActivityResultListeners. Every result is forwarded to it, and
     * onRecycle clears it.
     */
    private val activityResultListeners = ArrayList<ActivityResultListener>()

    override fun getActivityResultListeners(): MutableList<ActivityResultListener> {
        return activityResultListeners
    }

    /**
     * 加载 main screen
     */
    abstract fun openMainScreen(toMainIntent: Intent)

}

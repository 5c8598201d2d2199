package com.rallavex.pawfit.jobs

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.rallavex.pawfit.wxapi.WXEntryActivity
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.mvp.contract.AccountContract
import com.rallavex.pawfit.mvp.holder.ThirdPartLogin
import com.rallavex.pawfit.mvp.model.jsonbean.SocialUser
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.presenter.AccountPresenter
import com.rallavex.pawfit.mvp.ui.activity.AccountControlActivity
import com.rallavex.pawfit.mvp.ui.activity.BaseUserSettingActivity
import com.rallavex.pawfit.mvp.ui.activity.DarkModeActivity
import com.rallavex.pawfit.mvp.ui.activity.LangSettingActivity
import com.rallavex.pawfit.mvp.ui.activity.LoginKtActivity
import com.rallavex.pawfit.mvp.ui.activity.MainActivity
import com.rallavex.pawfit.mvp.ui.activity.MapSettingActivity
import com.rallavex.pawfit.mvp.ui.activity.PawfitIdEditActivity
import com.rallavex.pawfit.mvp.ui.activity.PushNotificationActivity
import com.rallavex.pawfit.mvp.ui.activity.ResetPasswordActivity
import com.rallavex.pawfit.mvp.ui.activity.SocialRegisterActivity
import com.rallavex.pawfit.mvp.ui.activity.SplashActivity
import com.rallavex.pawfit.mvp.ui.activity.UserEditTextActivity
import com.rallavex.pawfit.mvp.ui.activity.UserProfileActivity
import com.rallavex.pawfit.mvp.ui.activity.UserRegisterActivity
import com.rallavex.pawfit.mvp.ui.activity.UserSettingActivity
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.view.DarkUtils
import com.rallavex.pawfit.mvp.ui.view.PasswordInputView
import com.rallavex.pawfit.mvp.ui.view.PetEditorItemView
import com.rallavex.pawfit.mvp.ui.view.SwitchProfileItemView
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.coroutines.runBlocking
import localserver.AppJobTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * The account jobs (2-10) run through their screens as a user taps them, against the stand-in
 * server: each screen opened as the app opens it, its controls tapped, the result read on the
 * screen, the stand-in or the app's store.
 */
class AccountScreensTest : AppJobTest() {
    private val app get() = RuntimeEnvironment.getApplication() as App

    /** The splash, kept under the screens it opens as the app keeps it. */
    private lateinit var splash: ActivityController<SplashActivity>

    /** The screen the splash opens (the app's start). */
    private fun start(): Intent {
        splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(app, SplashActivity::class.java)).setup()
        return nextScreen(splash.get())
    }

    /** A logged-in user's start (the splash routes to Main); the screen [screen] then opened as its caller opens it. */
    private fun <A : Activity> startedAt(screen: Class<A>, intent: Intent): ActivityController<A> {
        assertEquals(MainActivity::class.java.name, start().component?.className)
        return Robolectric.buildActivity(screen, intent).setup().also { idle() }
    }

    /** Taps the dialog's button [id]. */
    private fun press(dialog: androidx.fragment.app.DialogFragment, id: Int) {
        dialog.requireDialog().findViewById<View>(id).performClick()
        idle()
    }

    /** The crash handler before a next start (whose crash reporter would outlive this test's app and end the test JVM). */
    private var crashHandler: Thread.UncaughtExceptionHandler? = null

    @After
    fun dropTheNextStartsCrashReporter() {
        crashHandler?.let { Thread.setDefaultUncaughtExceptionHandler(it) }
    }

    /** The app's next start: the process begins anew with what the last one stored. */
    private fun nextStart() {
        crashHandler = Thread.getDefaultUncaughtExceptionHandler()
        stopKoin()
        app.onCreate()
    }

    /** The login screen as the splash opens it, its terms agreed. */
    private fun loginScreen(): LoginKtActivity = open(LoginKtActivity::class.java, start()).also { agreeTerms(it) }

    /** Agrees to the terms the login screen asks for until they were agreed once. */
    private fun agreeTerms(screen: FragmentActivity) =
        screen.supportFragmentManager.fragments.filterIsInstance<AppInfoDialogFragment>().forEach { press(it, R.id.btn_positive) }

    /** A user logged in on this phone, as the login leaves it (stored as the app's last user). */
    private fun stored(name: String) = loggedIn(name).also { app.recordRepository.loginUserId = it.id }

    /** The step the screen shows now (its visible fragment's view). */
    private fun step(screen: FragmentActivity): View =
        screen.supportFragmentManager.fragments.single { it.id == R.id.fl_content && !it.isHidden }.requireView()

    /** Types [text] into the field [id] of [in]. */
    private fun type(`in`: View, id: Int, text: String) = when (val field = `in`.findViewById<View>(id)) {
        is PetEditorItemView -> field.editText.setText(text)
        is PasswordInputView -> field.setContent(text)
        else -> (field as android.widget.TextView).text = text
    }

    private fun tapIn(`in`: View, id: Int) = tap(`in`.findViewById(id))

    /** Steps through the email, its mailed code and the new password, tapping each step's own button. */
    private fun emailCodeAndPassword(screen: FragmentActivity, email: String, password: String, wrongCodeFirst: Boolean = false) {
        type(step(screen), R.id.peiv_user_email_verification, email)
        tapIn(step(screen), R.id.btn_bind)
        settle { step(screen).findViewById<View>(R.id.vcv_verification) != null }
        val code = step(screen).findViewById<com.tuo.customview.VerificationCodeView>(R.id.vcv_verification).editText
        if (wrongCodeFirst) { // refused with the warning under the field, the step stays
            code.setText("%06d".format((server.verificationCode(email).toInt() + 1) % 1_000_000))
            tapIn(step(screen), R.id.btn_bind)
            settle { step(screen).findViewById<android.widget.TextView>(R.id.tv_warning_text).text.toString() == app.getString(R.string.error_invalid_verification_code) }
        }
        code.setText(server.verificationCode(email))
        tapIn(step(screen), R.id.btn_bind)
        settle { step(screen).findViewById<View>(R.id.peiv_user_password_again) != null }
        type(step(screen), R.id.peiv_user_password, password)
        type(step(screen), R.id.peiv_user_password_again, password)
        tapIn(step(screen), R.id.btn_confirm)
    }

    private fun warning(screen: Activity) = screen.findViewById<android.widget.TextView>(R.id.tv_warning_text).text.toString()

    private fun typeLogin(login: LoginKtActivity, email: String, password: String) {
        login.findViewById<PetEditorItemView>(R.id.peiv_account).editText.setText(email)
        login.findViewById<PasswordInputView>(R.id.peiv_password).setContent(password)
        tap(login.findViewById(R.id.btn_confirm))
    }

    @Test
    fun aWrongPasswordIsRefusedWithTheWarningUnderTheFieldsThenTheRightOneOpensMain() {
        val email = signedIn("wes").account
        val login = loginScreen()
        typeLogin(login, email, "wrong")
        settle { warning(login).isNotBlank() }
        assertEquals(app.getString(R.string.error_invalid_account), warning(login))
        assertNull(shadowOf(login).nextStartedActivity)
        typeLogin(login, email, "pw")
        assertEquals(MainActivity::class.java.name, nextScreen(login).component?.className)
    }

    /** Signs in on the login screen with WeChat (the WeChat app answering for [openid]); the screen it opens next. */
    private fun wechatSignIn(openid: String): Intent {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        loginScreen() // the first start (the splash and the login screen turn auto-login off)
        nextStart()
        val login = loginScreen()
        login.findViewById<View>(R.id.iv_wechat).performClick()
        // the SDK hands the request to the WeChat app, which answers with an auth code through the SDK's channel
        assertEquals("com.tencent.mm", nextScreen(login).component?.packageName)
        val resp = SendAuth.Resp().apply { code = server.wechatAuthCode(openid, "Ann", "u$openid"); state = "wx_login" }
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXEntryActivity::class.java.name
            content = "weixin://sendresp?appid=" + ThirdPartLogin.WECHAT_ID
            bundle = Bundle().also { resp.toBundle(it) }
        })
        open(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token"))
        return nextScreen(login)
    }

    @Test
    fun aNewWechatUserIsRegisteredAndOpensMain() {
        assertEquals(MainActivity::class.java.name, wechatSignIn("onew").component?.className)
        assertEquals("3262-onew", AppUser.getInstance().account)
        assertEquals("3262-onew", server.account("3262-onew")!!["sn"])
    }

    @Test
    fun aKnownWechatAccountOpensMain() {
        // the account the WeChat user registered on an earlier sign-in
        val wechatUser = SocialUser.fromWechat(hashMapOf("openid" to "oann", "nickname" to "Ann", "unionid" to "uoann"))!!
        koin.get<UserApi>().registerUser("1", "1", wechatUser.toRequestMap()).blockingFirst()
        val uid = server.account("3262-oann")!!["userId"]
        assertEquals(MainActivity::class.java.name, wechatSignIn("oann").component?.className)
        assertEquals(uid.toString(), AppUser.getInstance().uid)
    }

    @Test
    fun aSocialLoginsAccountIsTheOneTheLoginScreenOffers() {
        signedIn("fay").loginType = 1 // logged in with a social account other than WeChat
        assertNotNull(AccountPresenter(object : AccountContract.IView {}).currentAccount())
    }

    @Test
    fun registerThroughEveryStepToMain() {
        val email = "neo${newId()}@example.org"
        val login = loginScreen()
        login.findViewById<View>(R.id.tv_sign_up).performClick()
        val toRegister = nextScreen(login)
        val register = open(UserRegisterActivity::class.java, toRegister)
        // a harmless mistake: the name left empty is refused under the field, the step stays
        tapIn(register.window.decorView, R.id.fl_next)
        assertTrue(step(register).findViewById<android.widget.TextView>(R.id.tv_warning_text).text.isNotBlank())
        type(step(register), R.id.peiv_user_first_name, "Neo")
        tapIn(register.window.decorView, R.id.fl_next)
        emailCodeAndPassword(register, email, "secret12", wrongCodeFirst = true)
        settle { step(register).findViewById<View>(R.id.peiv_user_contract_number) != null }
        tapIn(register.window.decorView, R.id.fl_next) // contact details left out
        settle { step(register).findViewById<View>(R.id.btn_take_photo) != null }
        tapIn(register.window.decorView, R.id.fl_next) // no photo: finish
        settle { register.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(register).resultCode)
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, null)
        val main = open(MainActivity::class.java, nextScreen(login))
        assertEquals(email, AppUser.getInstance().account)
        tap(main.findViewById<android.view.ViewGroup>(R.id.bottom_bar).getChildAt(main.PROFILE_PAGE))
        settle { main.findViewById<android.widget.TextView>(R.id.tv_user_name)?.text.toString().trim() == "Neo" } // the name typed
    }

    @Test
    fun socialRegisterSignsUpTheSocialUserAndLogsIn() {
        val login = loginScreen()
        // the social user the login screen hands on (showSocialUser)
        val social = SocialUser.fromWechat(hashMapOf("openid" to "osue", "nickname" to "Sue", "unionid" to "uosue"))!!
        val toRegister = SocialRegisterActivity.createIntent(login, social)
        val register = open(SocialRegisterActivity::class.java, toRegister)
        tapIn(register.window.decorView, R.id.fl_next) // its one page, the contact details left out: finish
        settle { register.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(register).resultCode)
        assertEquals("3262-osue", server.account("3262-osue")!!["sn"])
        assertEquals("3262-osue", AppUser.getInstance().account)
    }

    @Test
    fun resetThePasswordFromTheLoginScreenThenLogInWithTheNewOne() {
        val email = signedIn("rae").account
        val login = loginScreen()
        login.findViewById<View>(R.id.tv_forgot_password).performClick()
        val reset = open(ResetPasswordActivity::class.java, nextScreen(login))
        emailCodeAndPassword(reset, email, "secret34")
        settle { reset.isFinishing }
        assertEquals(app.getString(R.string.success_reset_password), ShadowToast.getTextOfLatestToast())
        typeLogin(login, email, "secret34")
        assertEquals(MainActivity::class.java.name, nextScreen(login).component?.className)
    }

    @Test
    fun thePasswordIsResetAfterTheResetScreenIsRecreated() {
        val email = signedIn("ria").account
        val login = loginScreen()
        login.findViewById<View>(R.id.tv_forgot_password).performClick()
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java, nextScreen(login)).setup()
            .recreate().get().also { idle() } // the phone turned
        emailCodeAndPassword(reset, email, "secret56")
        settle { reset.isFinishing }
        assertEquals(app.getString(R.string.success_reset_password), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logOutFromTheSettingsEndsTheSessionAndTheNextStartIsAtLogin() {
        val user = stored("lou")
        val settings = startedAt(UserSettingActivity::class.java, BaseUserSettingActivity.createIntent(app)).get()
        settings.findViewById<View>(R.id.btn_logout).performClick()
        idle()
        choose(settings, app.getString(R.string.choice_yes))
        // the app goes back to its splash, which closes it (finishAll)
        val back = nextScreen(settings)
        assertEquals(SplashActivity::class.java.name, back.component?.className)
        splash.newIntent(back)
        assertTrue(splash.get().isFinishing)
        assertNotEquals(user.sid, server.account(user.account)!!["sessionId"].toString())
        assertEquals(LoginKtActivity::class.java.name, start().component?.className)
    }

    @Test
    fun aStaleSessionIsSentBackToLoginWithTheSessionExpiredDialog() {
        val user = stored("sam")
        koin.get<UserApi>().login("1", "1", user.account, "pw").blockingFirst() // signed in on another phone
        val alerts = startedAt(PushNotificationActivity::class.java, PushNotificationActivity.newIntent(app)).get()
        alerts.findViewById<SwitchProfileItemView>(R.id.spiv_activity_goal_alert).findViewById<View>(R.id.sb_switch).performClick()
        // the server refuses the old session: the app goes back to its splash, which opens the login screen
        val back = nextScreen(alerts)
        splash.newIntent(back)
        val login = open(LoginKtActivity::class.java, nextScreen(splash.get()))
        val expired = dialog(login, AppInfoDialogFragment::class.java).requireDialog().window!!.decorView
        assertNotNull(withText(expired, app.getString(R.string.title_session_id_expired_or_family_card)))
    }

    @Test
    fun removeTheAccountFromAccountControl() {
        val user = stored("del")
        val control = startedAt(AccountControlActivity::class.java, AccountControlActivity.createIntent(app)).get()
        control.findViewById<View>(R.id.btn_delete_account).performClick()
        // no subscription renews: the screen asks to confirm
        settle { control.supportFragmentManager.fragments.any { it is AppInfoDialogFragment } }
        press(dialog(control, AppInfoDialogFragment::class.java), R.id.btn_positive)
        assertEquals(SplashActivity::class.java.name, nextScreen(control).component?.className)
        assertEquals(app.getString(R.string.delete_account_success), ShadowToast.getTextOfLatestToast())
        assertNull(server.account(user.account))
    }

    @Test
    fun nameAndPawfitIdEditedFromTheProfileShowInItsHeader() {
        val other = signedIn("pat")
        runBlocking { koin.get<UserApi>().updatePawfitId("1", "1", other.uid, other.sid, "pal01") }
        val user = stored("pia")
        val mainScreen = Robolectric.buildActivity(MainActivity::class.java, start()).setup()
        val main = mainScreen.get()
        val bar = main.findViewById<ViewGroup>(R.id.bottom_bar)
        listOf(main.PROFILE_PAGE, main.MAP_PAGE, main.PROFILE_PAGE).forEach { tap(bar.getChildAt(it)) } // shown, left and shown again
        tapIn(main.window.decorView, R.id.iv_header_card)
        val profileScreen = Robolectric.buildActivity(UserProfileActivity::class.java, nextScreen(main)).setup()
        val profile = profileScreen.get()
        tapIn(profile.window.decorView, R.id.ppiv_name)
        val name = open(UserEditTextActivity::class.java, nextScreen(profile))
        type(name.window.decorView, R.id.et_user_first_name, "Pia Lin")
        tapIn(name.window.decorView, R.id.tv_save)
        settle { name.isFinishing }
        profileScreen.pause().resume() // back on the profile

        tapIn(profile.window.decorView, R.id.ppiv_pawfit_id)
        val pawfitId = open(PawfitIdEditActivity::class.java, nextScreen(profile))
        type(pawfitId.window.decorView, R.id.et_pawfit_id, "pal01") // another user's
        tapIn(pawfitId.window.decorView, R.id.tv_save)
        settle { warning(pawfitId) == app.getString(R.string.error_pawfit_id_used) }
        type(pawfitId.window.decorView, R.id.et_pawfit_id, "pia01")
        tapIn(pawfitId.window.decorView, R.id.tv_save)
        settle { pawfitId.isFinishing }

        val account = server.account(user.account)!!
        assertEquals("Pia Lin", (account["userSetting"] as Map<*, *>)["customer"])
        assertEquals("pia01", account["pawfitId"])
        val header = texts(profile.window.decorView)
        assertTrue(header.toString(), header.containsAll(listOf("Pia Lin", "pia01", user.account)))
        profile.finish()
        mainScreen.pause().resume() // back on Main's profile tab
        assertTrue(texts(main.window.decorView).toString(), "Pia Lin" in texts(main.window.decorView))
    }

    @Test
    fun theNameIsSavedAfterTheEditScreenIsRecreated() {
        val user = stored("roy")
        val name = startedAt(UserEditTextActivity::class.java, UserEditTextActivity.createIntent(app, UserEditTextActivity.TYPE_CUSTOMER))
            .recreate().get() // the phone turned
        type(name.window.decorView, R.id.et_user_first_name, "Roy Lin")
        tapIn(name.window.decorView, R.id.tv_save)
        settle { name.isFinishing }
        assertEquals("Roy Lin", (server.account(user.account)!!["userSetting"] as Map<*, *>)["customer"])
    }

    @Test
    fun appSettingsChangedFromTheSettingsScreens() {
        val user = stored("uma")
        val settingsScreen = startedAt(UserSettingActivity::class.java, BaseUserSettingActivity.createIntent(app))
        val settings = settingsScreen.get()
        fun setting() = server.account(user.account)!!["userSetting"] as Map<*, *>

        tapIn(settings.window.decorView, R.id.ppiv_map)
        val map = open(MapSettingActivity::class.java, nextScreen(settings))
        tapIn(map.window.decorView, R.id.ppiv_trip_style)
        choose(map, app.getString(R.string.Paw))
        tapIn(map.window.decorView, R.id.tv_save)
        settle { map.isFinishing }
        assertEquals("1", setting()["tripMode"].toString())
        settingsScreen.pause().resume() // back on the settings screen

        tapIn(settings.window.decorView, R.id.ppiv_notification)
        val alerts = open(PushNotificationActivity::class.java, nextScreen(settings))
        val goal = alerts.findViewById<SwitchProfileItemView>(R.id.spiv_activity_goal_alert)
        val wasOn = goal.isChecked()
        goal.findViewById<View>(R.id.sb_switch).performClick()
        settle { setting()["goalAlert"].toString() == (!wasOn).toString() }
        assertEquals(!wasOn, goal.isChecked())
        alerts.finish()
        settingsScreen.pause().resume()

        tapIn(settings.window.decorView, R.id.ppiv_dark_mode)
        val dark = open(DarkModeActivity::class.java, nextScreen(settings))
        dark.findViewById<SwitchProfileItemView>(R.id.spiv_dark_mode).findViewById<View>(R.id.sb_switch).performClick() // off: choose
        tapIn(dark.window.decorView, R.id.item_dark_mode)
        tapIn(dark.window.decorView, R.id.tv_save)
        assertEquals(2, app.darkUtils.getThemeMode())
        settingsScreen.pause().resume()
        assertNotNull(withText(settings.window.decorView, DarkUtils.getModeName(2)))

        tapIn(settings.window.decorView, R.id.ppiv_language)
        val lang = open(LangSettingActivity::class.java, nextScreen(settings))
        // dark mode: the black navigation bar gets light icons
        assertEquals(0, lang.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
        var row = withText(lang.window.decorView, app.getString(R.string.lang_en))!!
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        tapIn(lang.window.decorView, R.id.tv_save)
        // the app starts again in the language chosen: the splash left under Main checks the stored user again
        val back = nextScreen(lang)
        assertEquals(SplashActivity::class.java.name, back.component?.className)
        assertEquals("en", setting()["language"])
        assertEquals("en", getCurrentLanguage().languageTag)
        splash.newIntent(back)
        val main = open(MainActivity::class.java, nextScreen(splash.get()))
        assertEquals("en", main.resources.configuration.locales[0].language)
        assertNotNull(withText(main.findViewById(R.id.bottom_bar), "Profile"))
    }
}
